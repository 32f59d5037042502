/*
 * Drives the personal-center screen. It shows the signed-in user's avatar, nickname and membership
 * dates from shared preferences, toggles a gesture lock through GestureLockActivity, logs out,
 * opens account web pages, and runs member-only backup and restore against a remote service.
 * Backup walks numbered table types, asks BackupsData for each type's rows, posts them as JSON in
 * chunks of at most 500, and then uploads local image files one at a time. Restore walks the same
 * numbering, posting a SynchronBody per type, collecting each parsed reply in synchronListModel
 * and handing the whole list to SynchronData after the last type. Both walks keep their position
 * in the shared type field and advance by calling themselves again from network callbacks or
 * helper threads, so running both at once would mix their positions.
 */
package com.sysazo.inventory.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.BaseApplication;
import com.sysazo.inventory.R;
import com.sysazo.inventory.model.SynchronAddressModel;
import com.sysazo.inventory.model.SynchronBatchModel;
import com.sysazo.inventory.model.SynchronClientModel;
import com.sysazo.inventory.model.SynchronExpendClassifyModel;
import com.sysazo.inventory.model.SynchronExpendModel;
import com.sysazo.inventory.model.SynchronGoodsBarcodeModel;
import com.sysazo.inventory.model.SynchronGoodsCatalogModel;
import com.sysazo.inventory.model.SynchronGoodsModel;
import com.sysazo.inventory.model.SynchronGoodsSpecialModel;
import com.sysazo.inventory.model.SynchronOrderGoodsModel;
import com.sysazo.inventory.model.SynchronOrderModel;
import com.sysazo.inventory.model.SynchronPaybackCustomModel;
import com.sysazo.inventory.model.SynchronPaybackSupplierModel;
import com.sysazo.inventory.model.SynchronReceivableTypeModel;
import com.sysazo.inventory.model.SynchronSupplierModel;
import com.sysazo.inventory.model.SynchronUserConfigModel;
import com.sysazo.inventory.model.SynchronWarehouseModel;
import com.sysazo.inventory.request.boby.BackupsBody;
import com.sysazo.inventory.request.boby.SynchronBody;
import com.sysazo.inventory.service.CrashService;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.sqlite.TableBackUpTime;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.BackupsData;
import com.sysazo.inventory.util.DialogUtil;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.SynchronData;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.SwitchButton;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Clicks on every registered view come back to this activity's onClick, which dispatches on view
 * id. The activity also reads and writes shared-preference keys for login, avatar, nickname,
 * gesture state, membership and backup time.
 */
public class PersonActivity<T> extends BaseActivity {

    /**
     * Holds the current table type for whichever walk is running, with 0 meaning not started.
     * backupsHttp and synchronHttp both advance it. onClick sets it to 0 before each run, so every
     * walk begins at type 1.
     */
    private int type = 0;
    /**
     * Request body for restore steps. A new one is made on each restore click, and synchronHttp
     * rewrites tableType, indexPage and backDate before every post.
     */
    private SynchronBody synchronBody;
    private TextView title_bar_name;
    private ImageView title_bar_back;
    private SwitchButton ss_gesture;
    private LinearLayout ll_backups;
    private LinearLayout ll_recovery;
    private TextView tv_upgrade_vip;
    private ImageView iv_face;
    private TextView tv_nickname;
    private TextView tv_vip_time;
    /**
     * Holds all rows of the current type returned by BackupsData. While isSplit is true it keeps
     * only the rows not yet sent, shrinking by 500 after each accepted chunk.
     */
    private BackupsBody backupsBody;
    /**
     * The body actually posted: either a copy of the first 500 rows of backupsBody or its whole
     * row list. It is rebuilt for every post and cleared after a successful one.
     */
    private BackupsBody tempBackupsBody;
    public DialogUtil dialogUtil;
    public NotificationManager mNotifyManager;
    public NotificationCompat.Builder mBuilder;
    /**
     * Parsed restore replies in the order they arrive, one entry per table type. The list is
     * cleared on each restore click and written to the database only after the last type.
     */
    private ArrayList<Object> synchronListModel = new ArrayList<>();
    /**
     * Set from the gesture-lock result so that the next programmatic setChecked on ss_gesture does
     * not open GestureLockActivity again. The listener clears it when it absorbs that change.
     */
    private boolean isFromPerson = false;
    /**
     * Reloaded from preferences in every onStart, so returning from VipActivity refreshes it. Any
     * nonzero value unlocks backup and restore.
     */
    private int isVip;//判断用户是否是贵宾
    private String vip_time;//VIP会员有效期
    private TextView tv_backups_time;
    private LinearLayout backNotifyLayout;
    /**
     * Date-only pattern used to read the stored backup time in initData. The stored value also
     * carries hours and minutes, which this pattern leaves unread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * True while the current type's rows are being sent in 500-row chunks. While it is set,
     * backupsHttp neither advances type nor fetches rows again.
     */
    private boolean isSplit = false;
    /**
     * Queue of TableBatch and TableOrder rows whose image path is local. uploadImg always sends
     * the head of the queue and removes it once it is sent, skipped or failed.
     */
    private ArrayList<Object> imgs = new ArrayList<>();
    /**
     * synchronHttp keeps the same type while this is true and advances to the next type while it
     * is false.
     */
    private boolean isHaveNext = false;
    /**
     * Page number sent as indexPage with every restore request.
     */
    private int page = 1;
    /**
     * Image count when uploading starts. It is the divisor for the upload progress percentage.
     */
    private int totalImgSize;
    private TextView tv_login_out;
    /**
     * Read once when the activity object is built, so the backup-time row and the image queries
     * use the user id stored at that moment.
     */
    private String uid = (String) SPUtils.get(BaseApplication.getInstance(), "用户id", "");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        dialogUtil = new DialogUtil(mContext);
        initView();
        // initData runs before initEvent, so ss_gesture is set from preferences before its change
        // listener exists, and that first setChecked cannot open GestureLockActivity.
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        ss_gesture = (SwitchButton) findViewById(R.id.ss_gesture);
        ll_backups = (LinearLayout) findViewById(R.id.ll_backups);
        ll_recovery = (LinearLayout) findViewById(R.id.ll_recovery);
        tv_upgrade_vip = (TextView) findViewById(R.id.tv_upgrade_vip);
        iv_face = (ImageView) findViewById(R.id.iv_face);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_vip_time = (TextView) findViewById(R.id.tv_vip_time);
        tv_login_out = (TextView) findViewById(R.id.tv_login_out);
        tv_backups_time = (TextView) findViewById(R.id.tv_backups_time);
        backNotifyLayout = (LinearLayout) findViewById(R.id.back_notify_layout);
    }

    @Override
    protected void initEvent() {
        // Each clickable view routes to onClick below. The three layouts that have no field are
        // looked up here only to attach the listener.
        title_bar_back.setOnClickListener(this);
        ll_backups.setOnClickListener(this);
        ll_recovery.setOnClickListener(this);
        tv_upgrade_vip.setOnClickListener(this);
        tv_login_out.setOnClickListener(this);
        findViewById(R.id.wMoney_layout).setOnClickListener(this);
        findViewById(R.id.onscreen_layout).setOnClickListener(this);
        findViewById(R.id.proud_layout).setOnClickListener(this);

        // Every change reaches this listener, whether it comes from a tap or from setChecked. User
        // changes open GestureLockActivity with request code 1: turning the switch on passes
        // isSetting, turning it off does not. A change made right after a failed result is
        // absorbed by the isFromPerson check instead.
        ss_gesture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!isFromPerson) {
                        Intent intent = new Intent(mContext, GestureLockActivity.class);
                        intent.putExtra("isSetting", true);
                        // onActivityResult later reads an isFromPerson extra from the returned
                        // data to decide whether the next switch change should be absorbed.
                        intent.putExtra("isFromPerson", true);
                        startActivityForResult(intent, 1);
                    } else {
                        isFromPerson = false;
                    }
                } else {
                    //关闭手势密码
                    if (!isFromPerson) {
                        Intent intent = new Intent(mContext, GestureLockActivity.class);
                        intent.putExtra("isFromPerson", true);
                        startActivityForResult(intent, 1);
                    } else {
                        isFromPerson = false;
                    }
                }
            }
        });
    }

    /**
     * Only request code 1 with result code 1 is handled. In that case data must be non-null,
     * because its extras are read without a check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 1) {
                // The flag is taken from the result first, so that on failure the setChecked below
                // reaches the listener with the flag set and restores the switch without opening
                // the lock screen again. Example: the user turns the switch on and then backs out,
                // and the result has isSuccess false and isFromPerson true; setChecked(false)
                // fires the listener, which only clears the flag.
                isFromPerson = data.getBooleanExtra("isFromPerson", false);
                //回调关闭手势密码
                if (data.getBooleanExtra("isSuccess", false)) {
                    // On success, the stored switch state becomes the result's isSetting extra, so
                    // the preference follows whatever the lock screen reports.
                    SPUtils.put(mContext, "手势密码是否开启", data.getBooleanExtra("isSetting", false));
                    isFromPerson = false;
                } else {
                    //回调没有成功关闭手势密码,重新设置开关状态
                    ss_gesture.setChecked((boolean) SPUtils.get(mContext, "手势密码是否开启", false));
                }
            }
        }
    }

    /**
     * Fills the header from preferences and decides whether the backup reminder banner is shown
     * and what it says.
     */
    @Override
    protected void initData() {
        title_bar_name.setText("个人中心");

        String face_url = (String) SPUtils.get(mContext, "用户头像", "");
        // With no stored URL, the bundled default avatar is shown instead of loading an image
        // through xUtils.
        if (!Util.isEmpty(face_url)) {
            x.image().bind(iv_face, face_url);
        } else {
            iv_face.setImageResource(R.drawable.icon_img_user);
        }
        tv_nickname.setText((String) SPUtils.get(mContext, "用户昵称", ""));
        ss_gesture.setChecked((boolean) SPUtils.get(mContext, "手势密码是否开启", false));
        // The default value doubles as the never-backed-up marker. backupsHttp replaces it with a
        // timestamp after the last type has been sent.
        String time = (String) SPUtils.get(mContext, "备份时间", "无");
        //如果没有备份过,就查询当前数据库中未备份的数据--有就直接显示对应条数
        if (time.equals("无")) {
            // Sums the rows with isBackup = 0 over seven local tables. For example, 3 goods rows
            // and 2 order rows give 5, and the banner reports 5 records not backed up.
            long count = 0;
            // Any database error leaves the banner as the layout set it, because the catch below
            // does nothing.
            try {
                count += DbManage.manager.selector(TableGoods.class).where("isBackup", "=", 0).count();
                count += DbManage.manager.selector(TableAddress.class).where("isBackup", "=", 0).count();
                count += DbManage.manager.selector(TableBatch.class).where("isBackup", "=", 0).count();
                count += DbManage.manager.selector(TableClient.class).where("isBackup", "=", 0).count();
                count += DbManage.manager.selector(TableOrder.class).where("isBackup", "=", 0).count();
                count += DbManage.manager.selector(TableOrderGoods.class).where("isBackup", "=", 0).count();
                count += DbManage.manager.selector(TableSupplier.class).where("isBackup", "=", 0).count();
                if (count > 0) {
                    backNotifyLayout.setVisibility(View.VISIBLE);
                    tv_backups_time.setText("您有" + Integer.parseInt("" + count) + "条记录未备份！");
                } else {
                    backNotifyLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        } else {
            //备份过-计算与现在的相差天数-判断是否需要显示
            try {
                // The stored value has the form yyyy-MM-dd HH:mm. Parsing with this date-only
                // pattern reads just the leading date, so backDate is midnight of the backup day.
                Date backDate = dateFormat.parse(time);
                Date currDate = new Date();
                //计算相差天数
                long diff = currDate.getTime() - backDate.getTime();
                // Gives whole days since that midnight, rounded down. A backup yesterday at 18:00,
                // checked today at 09:00, counts from yesterday's midnight: 33 hours, so diffDay
                // is 1 and the banner shows. The divisor 1000*60*60*24 is 86,400,000, within int
                // range.
                int diffDay = (int) (diff / (1000 * 60 * 60 * 24));
                if (diffDay >= 1) {
                    backNotifyLayout.setVisibility(View.VISIBLE);
                    tv_backups_time.setText("您已经有" + diffDay + "天未备份数据！");
                } else {
                    backNotifyLayout.setVisibility(View.GONE);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Dispatches on the clicked view id. Backup and restore both require isVip to be nonzero;
     * onStart loads it before the screen can be tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.ll_backups:
                if (isVip != 0) {
                    // The builder is recreated on every backup, so each run starts with fresh text
                    // and progress. backupsHttp and uploadImg reach it through the mBuilder field.
                    mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mBuilder = new NotificationCompat.Builder(this);
                    mBuilder.setContentTitle("微进销")
                            .setContentText("正在备份您的数据")
                            .setSmallIcon(R.drawable.icon);
                    // Resetting type makes backupsHttp clear isSplit and start at table type 1.
                    type = 0;
                    // The first step, including its BackupsData read, runs off the main thread.
                    // Later steps continue from network callbacks and helper threads, and all UI
                    // changes go through runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // Gives this thread a Looper so the Handler below can be created on
                            // it. Once backupsHttp returns, the loop runs the posted quit and
                            // ends, letting the thread finish.
                            Looper.prepare();
                            backupsHttp();
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Looper.myLooper().quit();
                                }
                            });
                            Looper.loop();
                        }
                    }.start();
                } else {
                    Toast.makeText(mContext, "只有成为贵宾才可以享用本功能", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_recovery:
                // Drops replies left from an earlier restore so they are not written again with
                // the new ones.
                if (synchronListModel != null) {
                    if (synchronListModel.size() > 0) {
                        synchronListModel.clear();
                    }
                }
                // The notification builder is set up even when the membership check below fails;
                // only members go on to synchronHttp.
                mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setContentTitle("微进销")
                        .setContentText("正在获取您的数据")
                        .setSmallIcon(R.drawable.icon);
                if (isVip != 0) {
                    // A fresh body for each run; synchronHttp fills in its fields before every
                    // request.
                    synchronBody = new SynchronBody();
                    type = 0;
                    synchronHttp();
                } else {
                    Toast.makeText(mContext, "只有成为贵宾才可以享用本功能", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_upgrade_vip:
                startActivity(new Intent(mContext, VipActivity.class));
                break;
            case R.id.tv_login_out:
                //清除用户登录信息
                SPUtils.put(mContext, "用户头像", "");
                SPUtils.put(mContext, "用户昵称", "");
                SPUtils.put(mContext, "是否登录", false);
                SPUtils.put(mContext, "微信登录id", "");
                SPUtils.put(mContext, "用户id", "");
                SPUtils.put(mContext, "token", "");
                //删除微信授权
                UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, umAuthListener);

                // NEW_TASK together with CLEAR_TASK removes every activity in the task before
                // DescribeActivity starts, so Back cannot return to screens of the logged-out
                // user. finish then ends this activity as well.
                Intent intent = new Intent();
                //注意本行的FLAG设置
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(this, DescribeActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.wMoney_layout://我的账户
                // The stored token is appended as the last path segment. The intent variable is
                // declared in the logout case above; because all cases share one switch block, it
                // is reassigned and reused here.
                String url = "https://service.example/app/userAcountSkip/" + SPUtils.get(this, "token", "");
                intent = new Intent();
                intent.putExtra("title", "我的账户");
                intent.putExtra("dataUrl", url);
                intent.setClass(this, WebViewActivity.class);
                startActivity(intent);
                break;
            case R.id.onscreen_layout://我要上屏
                // The list page and the page behind its right-hand button each get the token
                // appended. WebViewActivity receives both URLs plus the button label.
                String dataUrl = "https://service.example/app/userOnScreenList/" + SPUtils.get(this, "token", "");
                String rightBtnSkipUrl = "https://service.example/app/userOnScreenSkipAdd/" + SPUtils.get(this, "token", "");
                Intent intent2 = new Intent(mContext, WebViewActivity.class);
                intent2.putExtra("title", "我要上屏");
                intent2.putExtra("dataUrl", dataUrl);
                intent2.putExtra("rightBtnName", "申请上屏");
                intent2.putExtra("rightBtnSkipUrl", rightBtnSkipUrl);
                startActivity(intent2);
                break;
            case R.id.proud_layout://光荣榜
                // Reuses the url variable declared in the account case. This page gets no token.
                url = "http://service.example/app/userProudSkipList";
                intent = new Intent();
                intent.putExtra("title", "光荣榜");
                intent.putExtra("dataUrl", url);
                intent.setClass(this, WebViewActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Sends one backup step and chains to the next. Each call either steps over type 17, finishes
     * after type 18, or posts one chunk of one type. The next call comes from a new thread after
     * the server answers with status true. Types are sent in the order 1–7, 10–16, then 18; types
     * with no rows are passed over without a request.
     */
    private void backupsHttp() {
        //分批上传数据
        if (type == 16 && !isSplit) {//16传完后跳过17
            // This extra increment lands on 17, and the recursive call increments again, so the
            // next request is for type 18. During a split at 16 this branch is not taken, and the
            // next chunk of 16 goes out first.
            type++;
            backupsHttp();
        } else {
            final RequestParams params = new RequestParams("http://service.example/app/api/backup");
            params.setAsJsonContent(true);
            // A new run always discards any old split state.
            if (type == 0) {
                isSplit = false;
            }
            // While a split is in progress the type stays put, so the next chunk of the same rows
            // is sent.
            if (!isSplit) {
                type++;
            }
            // Type 8 jumps to 10, so types 8 and 9 are never requested.
            if (type == 8) {
                type = 10;
            }
            // Copied into a final local because the runnables below run later on the main thread,
            // by which time type may have moved on.
            final int currentType = type;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the first step opens the dialog and posts the first notification; later
                    // steps just update them. Progress is type times 5, so type 1 shows 5% and
                    // type 18 shows 90%.
                    if (currentType == 1) {
                        dialogUtil.showDialog();
                        dialogUtil.setMsg("正在备份数据");
                        mBuilder.setProgress(100, currentType * 5, false)
                                .setContentText(currentType * 5 + "%")
                                .setContentTitle("正在备份您的数据");
                        mNotifyManager.notify(1, mBuilder.build());
                    }
                }
            });

            // Past the last type, this branch records the time, hides the reminder, closes
            // progress, updates the per-user backup row and then queues the images.
            if (type > 18) {
                // Stored with hours and minutes; initData later reads only the date part.
                SPUtils.put(mContext, "备份时间", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));//记录备份时间
                final String s = (String) SPUtils.get(mContext, "备份时间", "无");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backNotifyLayout.setVisibility(View.GONE);
                        mBuilder.setProgress(0, 0, false).setContentText("备份数据").setContentText("已经备份完成");
                        mNotifyManager.notify(1, mBuilder.build());
                        mNotifyManager.cancelAll();
                        dialogUtil.closeDialog();
                        Toast.makeText(mContext, "备份成功", Toast.LENGTH_SHORT).show();
                        isSplit = false;
                        TableBackUpTime backUpTime = null;
                        try {
                            // Keeps one TableBackUpTime row per uid, updated when found and
                            // created otherwise. The time is getCurrentTime in milliseconds,
                            // stored as text; synchronHttp sends it as backDate.
                            backUpTime = DbManage.manager.selector(TableBackUpTime.class).where("uid", "=", uid).findFirst();
                            if (backUpTime != null) {
                                backUpTime.setUid(uid);
                                backUpTime.setTime(getCurrentTime().getTime() + "");
                                DbManage.manager.saveOrUpdate(backUpTime);
                            } else {
                                backUpTime = new TableBackUpTime();
                                backUpTime.setUid(uid);
                                backUpTime.setTime(getCurrentTime().getTime() + "");
                                DbManage.manager.save(backUpTime);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // backupTime marks the start of a three-day window. The first backup, or
                        // any backup more than 259,200,000 ms after the window start, sets
                        // isFirstBackup to 1 and starts a new window; a backup inside the window
                        // sets it to 0. Example: with a window started at hour 0, a backup at hour
                        // 47 gives 0 and one at hour 73 gives 1.
                        long backupTime = (long) SPUtils.get(mContext, "backupTime", 0L);
                        if (backupTime == 0) {//第一次备份
                            SPUtils.put(mContext, "isFirstBackup", 1);
                            SPUtils.put(mContext, "backupTime", System.currentTimeMillis());
                        } else {
                            if (System.currentTimeMillis() - backupTime > 3 * 24 * 60 * 60 * 1000) {//超出三天
                                SPUtils.put(mContext, "backupTime", System.currentTimeMillis());
                                SPUtils.put(mContext, "isFirstBackup", 1);
                            } else {//没有超出三天
                                SPUtils.put(mContext, "isFirstBackup", 0);
                            }
                        }
                    }
                });
                // type returns to 0 here, on the background thread, before the image queue is
                // built.
                type = 0;
                //检测是否有图片需要上传
                try {
                    // The where clauses drop rows whose image column is empty or the text null.
                    // The loops below also skip paths that start with http, which are already
                    // remote, so only local files are queued.
                    List<TableBatch> batches = DbManage.manager.selector(TableBatch.class)
                            .where("uid", "=", uid)
                            .and("Image", "!=", "null")
                            .and("Image", "!=", "").findAll();
                    List<TableOrder> orders = DbManage.manager.selector(TableOrder.class)
                            .where("uid", "=", uid)
                            .and("expressInfo", "!=", "null")
                            .and("expressInfo", "!=", "").findAll();
                    if (batches != null && batches.size() > 0) {
                        for (TableBatch batch : batches) {
                            if (batch.getImage() != null && !batch.getImage().isEmpty() && !batch.getImage().startsWith("http")) {
                                imgs.add(batch);
                            }
                        }
                    }
                    if (orders != null && orders.size() > 0) {
                        for (TableOrder tableOrder : orders) {
                            if (tableOrder.getExpressInfo() != null && !tableOrder.getExpressInfo().isEmpty() && !tableOrder.getExpressInfo().startsWith("http")) {
                                imgs.add(tableOrder);
                            }
                        }
                    }
                    // When no row has a local path, nothing is uploaded and the image dialog never
                    // opens.
                    if (imgs != null && imgs.size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialogUtil.showDialog();
                                dialogUtil.setMsg("正在备份图片");
                            }
                        });
                        // Fixed before the first upload so the percentage stays relative to the
                        // starting count.
                        totalImgSize = imgs.size();
                        uploadImg(imgs);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Updates both the notification and the dialog with the same type-times-5
                        // percentage before the request goes out.
                        mBuilder.setProgress(100, currentType * 5, false)
                                .setContentText(currentType * 5 + "%")
                                .setContentTitle("正在备份您的数据");
                        mNotifyManager.notify(1, mBuilder.build());
                        dialogUtil.setProgressMsg("已完成" + currentType * 5 + "%");
                    }
                });
                // A new type fetches its rows here. During a split, the rows left in backupsBody
                // are used instead.
                if (!isSplit) {
                    backupsBody = BackupsData.getBackupsData(false, this, type);
                    //如果取出的数据是空的，就重新去取下一个类型的数据
                    if (backupsBody == null || backupsBody.tabBeans == null || backupsBody.tabBeans.size() == 0) {
                        // The recursive call advances type again, so an empty type costs no
                        // request.
                        backupsHttp();
                        return;
                    }
                }
                // A fresh body for every post, so rows from the previous chunk are not carried
                // over.
                tempBackupsBody = new BackupsBody();
                //判断这个数据组中是否有超过如果有的话就判断条数，超过500条就分批上传
                if (backupsBody.tabBeans.size() > 500) {//超过500条，分批上传
                    isSplit = true;
                    // Indices 0–499 form the chunk. Example: 1,203 rows go out as 500, then 500,
                    // then the last 203, which take the else branch and clear isSplit.
                    for (int i = 0; i <= 499; i++) {
                        tempBackupsBody.tabBeans.add(backupsBody.tabBeans.get(i));
                    }
                    // The type goes out as text in tableType so the server knows which table the
                    // rows belong to.
                    tempBackupsBody.tableType = type + "";
                } else {//正常上传
                    isSplit = false;
                    // The whole remaining list is sent by reference, not copied.
                    tempBackupsBody.tabBeans = backupsBody.tabBeans;
                    tempBackupsBody.tableType = type + "";
                }
                Logger.myLog().e("----type:" + type + "--------size:" + backupsBody.tabBeans.size());
                Logger.myLog().e(gson.toJson(tempBackupsBody));
                params.setBodyContent(gson.toJson(tempBackupsBody));
                // Both timeouts are 600,000 ms, ten minutes, so a large chunk can wait that long
                // before onError runs.
                params.setReadTimeout(600000);
                params.setConnectTimeout(600000);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.myLog().e(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only status true moves on. False, unparsable replies and transport
                            // errors all stop the run with the failure notice.
                            if (jsonObject.getBoolean("status")) {//请求成功
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        // Sent rows are removed from the front only after the
                                        // server accepts them, so the remaining list always starts
                                        // with the next unsent row.
                                        if (isSplit) {
                                            for (int i = 0; i <= 499; i++) {
                                                backupsBody.tabBeans.remove(0);
                                            }
                                        } else {
                                            // Clearing backupsBody makes the next call fetch the
                                            // next type.
                                            backupsBody.tabBeans = null;
                                            backupsBody = null;
                                        }
                                        tempBackupsBody.tabBeans = null;
                                        tempBackupsBody = null;
                                        // Called from a new plain thread, not the callback's
                                        // thread, so the next BackupsData read and the following
                                        // request start in the background.
                                        backupsHttp();//开线程去完成下一步
                                    }
                                }.start();
                            } else {//请求失败
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogUtil.closeDialog();
                                        Toast.makeText(mContext, "备份失败，请重新备份", Toast.LENGTH_SHORT).show();
                                        mBuilder.setProgress(0, 0, false)
                                                .setContentText("备份失败，请重新备份");
                                        mNotifyManager.notify(1, mBuilder.build());
                                        mNotifyManager.cancelAll();
                                        isSplit = false;
                                    }
                                });
                                // type goes back to 0 here; isSplit is cleared in the runnable on
                                // the main thread.
                                type = 0;
                            }
                        } catch (JSONException e) {
                            // Passes the parse failure to CrashService before telling the user the
                            // backup failed.
                            saveErrorInfo(e);
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialogUtil.closeDialog();
                                    Toast.makeText(mContext, "备份失败，请重新备份", Toast.LENGTH_SHORT).show();
                                    mBuilder.setProgress(0, 0, false)
                                            .setContentText("备份失败，请重新备份");
                                    mNotifyManager.notify(1, mBuilder.build());
                                    mNotifyManager.cancelAll();
                                    isSplit = false;
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        saveErrorInfo(ex);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialogUtil.closeDialog();
                                Toast.makeText(mContext, "备份失败，请重新备份", Toast.LENGTH_SHORT).show();
                                mBuilder.setProgress(0, 0, false)
                                        .setContentText("备份失败，请重新备份");
                                mNotifyManager.notify(1, mBuilder.build());
                                mNotifyManager.cancelAll();
                                isSplit = false;
                            }
                        });
                        type = 0;
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        // A cancelled request only logs; no notice is shown and the chain stops
                        // there.
                        cex.printStackTrace();
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        }
    }

    /**
     * Throwable is Serializable, so the exception travels to CrashService as the ex extra of the
     * Intent.
     */
    private void saveErrorInfo(Throwable t) {
        Intent exIntent = new Intent(mContext, CrashService.class);
        exIntent.putExtra("ex", t);
        startService(exIntent);
    }

    /**
     * Runs one restore step per call and chains the next step from the reply. Types go 1–7, then
     * 10–18. After a status-true reply, the parsed model is appended to synchronListModel and the
     * method calls itself; once type passes 18, the collected list is written by SynchronData on a
     * helper thread. A false status or a failed request stops the chain, and the partly filled
     * list is cleared on the next restore click.
     */
    private void synchronHttp() {
        if (!isHaveNext) {
            type++;
        }
        if (type == 8) {//跳过8、9
            type = 10;
        }
        synchronBody.tableType = type;
        synchronBody.indexPage = page;
        // If this user has a backup row, its stored millisecond time goes out as backDate;
        // otherwise backDate keeps whatever the body already holds.
        TableBackUpTime backUpTime = null;
        try {
            backUpTime = DbManage.manager.selector(TableBackUpTime.class).where("uid", "=", uid).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (backUpTime != null) {
            synchronBody.backDate = backUpTime.getTime();
        }
        // Only the first step opens the dialog. Restore progress is type times 2, so type 1 shows
        // 2% and type 18 shows 36%.
        if (type == 1) {
            dialogUtil.showDialog();
            dialogUtil.setMsg("正在获取您的数据");
            mBuilder.setProgress(100, type * 2, false)
                    .setContentText(type * 2 + "%")
                    .setContentTitle("正在恢复您的数据");
            mNotifyManager.notify(2, mBuilder.build());
        }

        // Past type 18 all replies are in. The writes run on a helper thread that prepares its own
        // Looper, so the Toast created on that thread can be made there.
        if (type > 18) {
            dialogUtil.setMsg("正在存入您的数据");
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        // Writes every collected reply in list order. Any exception goes to the
                        // failure notice and to CrashService.
                        SynchronData.setSynchronData(synchronListModel, mContext);
                        Toast.makeText(mContext, synchronListModel.size() + "", Toast.LENGTH_SHORT).show();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "恢复成功", Toast.LENGTH_SHORT).show();
                                mBuilder.setProgress(0, 0, false)
                                        .setContentText("恢复数据")
                                        .setContentText("已经恢复完成");
                                mNotifyManager.notify(2, mBuilder.build());
                                mNotifyManager.cancelAll();
                            }
                        });
                    } catch (final Exception e) {
                        e.printStackTrace();
                        saveErrorInfo(e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                mBuilder.setProgress(0, 0, false)
                                        .setContentText("恢复失败，请重新尝试");
                                mNotifyManager.notify(2, mBuilder.build());
                                mNotifyManager.cancelAll();
                                type = 0;
                            }
                        });
                    }
                    // Runs after either outcome, closing the dialog and resetting type.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogUtil.closeDialog();
                            type = 0;
                        }
                    });
                    Looper.loop();
                }
            }.start();
        } else {
            mBuilder.setProgress(100, type * 2, false)
                    .setContentText(type * 2 + "%")
                    .setContentTitle("正在恢复您的数据");
            mNotifyManager.notify(2, mBuilder.build());
            dialogUtil.setProgressMsg("已完成" + type * 2 + "%");
            final RequestParams params = new RequestParams("http://service.example/app/api/synchron");
            params.setAsJsonContent(true);
            params.setConnectTimeout(600000);
            params.setReadTimeout(600000);
            Logger.myLog().e("---type:" + type + "----page:" + page);
            Logger.myLog().e(gson.toJson(synchronBody));
            params.setBodyContent(gson.toJson(synchronBody));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Logger.myLog().e(result);
                    try {
                        // The reply is parsed with the model class for the current type; otherwise
                        // every case does the same thing. Case 2 parses batches and case 6 parses
                        // orders, the same numbers uploadImg sends as tableType for their images.
                        switch (type) {
                            case 1:
                                SynchronGoodsModel synchronGoodsModel = gson.fromJson(result, SynchronGoodsModel.class);
                                if (synchronGoodsModel.isStatus()) {
                                    synchronListModel.add(synchronGoodsModel);
                                    synchronHttp();
                                } else {
                                    dialogUtil.closeDialog();
                                    Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    mBuilder.setProgress(0, 0, false)
                                            .setContentText("恢复失败，请重新尝试");
                                    mNotifyManager.notify(2, mBuilder.build());
                                    mNotifyManager.cancelAll();
                                }
                                break;
                            case 2:
                                SynchronBatchModel synchronBatchModel = gson.fromJson(result, SynchronBatchModel.class);
                                if (synchronBatchModel.isStatus()) {
                                    synchronListModel.add(synchronBatchModel);
                                    synchronHttp();
                                } else {
                                    dialogUtil.closeDialog();
                                    Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    mBuilder.setProgress(0, 0, false)
                                            .setContentText("恢复失败，请重新尝试");
                                    mNotifyManager.notify(2, mBuilder.build());
                                    mNotifyManager.cancelAll();
                                }
                                break;
                            case 3:
                                SynchronSupplierModel synchronSupplierModel = gson.fromJson(result, SynchronSupplierModel.class);
                                if (synchronSupplierModel.isStatus()) {
                                    synchronListModel.add(synchronSupplierModel);
                                    synchronHttp();
                                } else {
                                    dialogUtil.closeDialog();
                                    Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    mBuilder.setProgress(0, 0, false)
                                            .setContentText("恢复失败，请重新尝试");
                                    mNotifyManager.notify(2, mBuilder.build());
                                    mNotifyManager.cancelAll();
                                }
                                break;
                            case 4:
                                SynchronClientModel synchronClientModel = gson.fromJson(result, SynchronClientModel.class);
                                if (synchronClientModel.isStatus()) {
                                    synchronListModel.add(synchronClientModel);
                                    synchronHttp();
                                } else {
                                    dialogUtil.closeDialog();
                                    Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    mBuilder.setProgress(0, 0, false)
                                            .setContentText("恢复失败，请重新尝试");
                                    mNotifyManager.notify(2, mBuilder.build());
                                    mNotifyManager.cancelAll();
                                }
                                break;
                            case 5:
                                SynchronAddressModel synchronAddressModel = gson.fromJson(result, SynchronAddressModel.class);
                                if (synchronAddressModel.isStatus()) {
                                    synchronListModel.add(synchronAddressModel);
                                    synchronHttp();
                                } else {
                                    dialogUtil.closeDialog();
                                    Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    mBuilder.setProgress(0, 0, false)
                                            .setContentText("恢复失败，请重新尝试");
                                    mNotifyManager.notify(2, mBuilder.build());
                                    mNotifyManager.cancelAll();
                                }
                                break;
                            case 6:
                                SynchronOrderModel synchronOrderModel = gson.fromJson(result, SynchronOrderModel.class);
                                if (synchronOrderModel.isStatus()) {
                                    synchronListModel.add(synchronOrderModel);
                                    synchronHttp();
                                } else {
                                    dialogUtil.closeDialog();
                                    Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    mBuilder.setProgress(0, 0, false)
                                            .setContentText("恢复失败，请重新尝试");
                                    mNotifyManager.notify(2, mBuilder.build());
                                    mNotifyManager.cancelAll();
                                }
                                break;
                            case 7:
                                SynchronOrderGoodsModel synchronOrderGoodsModel = gson.fromJson(result, SynchronOrderGoodsModel.class);
                                if (synchronOrderGoodsModel.isStatus()) {
                                    synchronListModel.add(synchronOrderGoodsModel);
                                    synchronHttp();
                                } else {
                                    dialogUtil.closeDialog();
                                    Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    mBuilder.setProgress(0, 0, false)
                                            .setContentText("恢复失败，请重新尝试");
                                    mNotifyManager.notify(2, mBuilder.build());
                                    mNotifyManager.cancelAll();
                                }
                                break;
                            case 10:
                                SynchronUserConfigModel synchronUserConfigModel = gson.fromJson(result, SynchronUserConfigModel.class);
                                if (synchronUserConfigModel.isStatus()) {
                                    synchronListModel.add(synchronUserConfigModel);
                                    synchronHttp();
                                } else {
                                    dialogUtil.closeDialog();
                                    Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    mBuilder.setProgress(0, 0, false)
                                            .setContentText("恢复失败，请重新尝试");
                                    mNotifyManager.notify(2, mBuilder.build());
                                    mNotifyManager.cancelAll();
                                }
                                break;
                            case 11:
                                SynchronGoodsCatalogModel synchronGoodsCatalogModel = gson.fromJson(result, SynchronGoodsCatalogModel.class);
                                if (synchronGoodsCatalogModel.isStatus()) {
                                    synchronListModel.add(synchronGoodsCatalogModel);
                                    synchronHttp();
                                } else {
                                    dialogUtil.closeDialog();
                                    Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    mBuilder.setProgress(0, 0, false)
                                            .setContentText("恢复失败，请重新尝试");
                                    mNotifyManager.notify(2, mBuilder.build());
                                    mNotifyManager.cancelAll();
                                }
                                break;
                            case 12:
                                SynchronGoodsSpecialModel synchronGoodsSpecialModel = gson.fromJson(result, SynchronGoodsSpecialModel.class);
                                if (synchronGoodsSpecialModel.isStatus()) {
                                    synchronListModel.add(synchronGoodsSpecialModel);
                                    synchronHttp();
                                } else {
                                    dialogUtil.closeDialog();
                                    Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    mBuilder.setProgress(0, 0, false)
                                            .setContentText("恢复失败，请重新尝试");
                                    mNotifyManager.notify(2, mBuilder.build());
                                    mNotifyManager.cancelAll();
                                }
                                break;
                            case 13:
                                SynchronGoodsBarcodeModel synchronGoodsBarcodeModel = gson.fromJson(result, SynchronGoodsBarcodeModel.class);
                                if (synchronGoodsBarcodeModel.isStatus()) {
                                    synchronListModel.add(synchronGoodsBarcodeModel);
                                    synchronHttp();
                                } else {
                                    dialogUtil.closeDialog();
                                    Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    mBuilder.setProgress(0, 0, false)
                                            .setContentText("恢复失败，请重新尝试");
                                    mNotifyManager.notify(2, mBuilder.build());
                                    mNotifyManager.cancelAll();
                                }
                                break;
                            case 14:
                                SynchronWarehouseModel synchronWarehouseModel = gson.fromJson(result, SynchronWarehouseModel.class);
                                if (synchronWarehouseModel.isStatus()) {
                                    synchronListModel.add(synchronWarehouseModel);
                                    synchronHttp();
                                } else {
                                    dialogUtil.closeDialog();
                                    Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    mBuilder.setProgress(0, 0, false)
                                            .setContentText("恢复失败，请重新尝试");
                                    mNotifyManager.notify(2, mBuilder.build());
                                    mNotifyManager.cancelAll();
                                }
                                break;
                            case 15:
                                SynchronPaybackSupplierModel synchronPaybackSupplierModel = gson.fromJson(result, SynchronPaybackSupplierModel.class);
                                if (synchronPaybackSupplierModel.isStatus()) {
                                    synchronListModel.add(synchronPaybackSupplierModel);
                                    synchronHttp();
                                } else {
                                    dialogUtil.closeDialog();
                                    Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    mBuilder.setProgress(0, 0, false)
                                            .setContentText("恢复失败，请重新尝试");
                                    mNotifyManager.notify(2, mBuilder.build());
                                    mNotifyManager.cancelAll();
                                }
                                break;
                            case 16:
                                SynchronPaybackCustomModel synchronPaybackCustomModel = gson.fromJson(result, SynchronPaybackCustomModel.class);
                                if (synchronPaybackCustomModel.isStatus()) {
                                    synchronListModel.add(synchronPaybackCustomModel);
                                    synchronHttp();
                                } else {
                                    dialogUtil.closeDialog();
                                    Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    mBuilder.setProgress(0, 0, false)
                                            .setContentText("恢复失败，请重新尝试");
                                    mNotifyManager.notify(2, mBuilder.build());
                                    mNotifyManager.cancelAll();
                                }
                                break;
                            case 17:
                                SynchronReceivableTypeModel synchronReceivableTypeModel = gson.fromJson(result, SynchronReceivableTypeModel.class);
                                if (synchronReceivableTypeModel.isStatus()) {
                                    synchronListModel.add(synchronReceivableTypeModel);
                                    synchronHttp();
                                } else {
                                    dialogUtil.closeDialog();
                                    Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    mBuilder.setProgress(0, 0, false)
                                            .setContentText("恢复失败，请重新尝试");
                                    mNotifyManager.notify(2, mBuilder.build());
                                    mNotifyManager.cancelAll();
                                }
                                break;
                            case 18:
                                SynchronExpendModel synchronExpendModel = gson.fromJson(result, SynchronExpendModel.class);
                                if (synchronExpendModel.isStatus()) {
                                    synchronListModel.add(synchronExpendModel);
                                    synchronHttp();
                                } else {
                                    dialogUtil.closeDialog();
                                    Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    mBuilder.setProgress(0, 0, false)
                                            .setContentText("恢复失败，请重新尝试");
                                    mNotifyManager.notify(2, mBuilder.build());
                                    mNotifyManager.cancelAll();
                                }
                                break;
                            case 19:
                                SynchronExpendClassifyModel synchronExpendClassifyModel = gson.fromJson(result, SynchronExpendClassifyModel.class);
                                if (synchronExpendClassifyModel.isStatus()) {
                                    synchronListModel.add(synchronExpendClassifyModel);
                                    synchronHttp();
                                } else {
                                    dialogUtil.closeDialog();
                                    Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                    mBuilder.setProgress(0, 0, false)
                                            .setContentText("恢复失败，请重新尝试");
                                    mNotifyManager.notify(2, mBuilder.build());
                                    mNotifyManager.cancelAll();
                                }
                                break;
                        }
                    } catch (Exception e) {
                        // A parse failure, or an exception while handling the reply, ends the run
                        // and resets type.
                        saveErrorInfo(e);
                        type = 0;
                        e.printStackTrace();
                        dialogUtil.closeDialog();
                        Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                        mBuilder.setProgress(0, 0, false)
                                .setContentText("恢复失败，请重新尝试");
                        mNotifyManager.notify(2, mBuilder.build());
                        mNotifyManager.cancelAll();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // Transport errors close the dialog, show the failure notice, reset type and
                    // pass the error to CrashService.
                    dialogUtil.closeDialog();
                    Toast.makeText(mContext, "恢复失败，请重新尝试", Toast.LENGTH_SHORT).show();
                    mBuilder.setProgress(0, 0, false)
                            .setContentText("恢复失败，请重新尝试");
                    mNotifyManager.notify(2, mBuilder.build());
                    mNotifyManager.cancelAll();
                    type = 0;
                    saveErrorInfo(ex);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * A failed image upload closes the dialog and tells the user; the image is dropped and the
     * rest are still uploaded.
     */
    private void uploadImgFailed(final ArrayList<Object> imgs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogUtil.closeDialog();
                Toast.makeText(mContext, "备份图片失败，请重新尝试", Toast.LENGTH_SHORT).show();
                mBuilder.setProgress(0, 0, false).setContentText("备份图片失败，请重新备份");
                // Id 3 is the image-upload notification. cancelAll then removes it along with any
                // other notification this app has posted.
                mNotifyManager.notify(3, mBuilder.build());
                mNotifyManager.cancelAll();
            }
        });
        //删掉上传不成功的图片，继续上传-不继续-直接展示
        imgs.remove(0);
        if (imgs.size() > 0) {
            uploadImg(imgs);
        }
    }

    /**
     * Uploads the head of the queue, then calls itself from the reply until the queue is empty.
     * Each call first updates progress: with 4 images and 3 left, it shows 100*(4-3)/4 = 25%.
     * totalImgSize must be set to a nonzero count before the first call, since it is the divisor.
     */
    private void uploadImg(final ArrayList<Object> imgs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBuilder.setProgress(100, 100 * (totalImgSize - imgs.size()) / totalImgSize, false)
                        .setContentText((100 * (totalImgSize - imgs.size()) / totalImgSize) + "%")
                        .setContentTitle("正在备份您的数据");
                mNotifyManager.notify(3, mBuilder.build());
                dialogUtil.setProgressMsg("已完成" + (100 * (totalImgSize - imgs.size()) / totalImgSize) + "%");
            }
        });
        // An empty queue reaches this point only after a missing file was skipped; the normal last
        // upload shows completion in onSuccess instead.
        if (imgs.size() == 0) {//全部上传完成，展示备份完成
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBuilder.setProgress(0, 0, false).setContentText("备份数据").setContentText("图片已经备份完成");
                    mNotifyManager.notify(3, mBuilder.build());
                    mNotifyManager.cancelAll();
                    dialogUtil.closeDialog();
                    Toast.makeText(mContext, "图片备份成功", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            RequestParams params = new RequestParams("http://service.example/app/uploadPhoto");
            // Multipart fields are uid, the file, the row's onlyID, and tableType 2 for batch rows
            // or 6 for order rows.
            params.addBodyParameter("uid", uid);
            if (imgs.get(0) instanceof TableBatch) {
                TableBatch tableBatch = (TableBatch) imgs.get(0);
                File file = new File(tableBatch.getImage());
                // A missing local file counts as done and is removed without sending a request.
                if (!file.exists()) {//图片不存在，直接删掉视为传完
                    imgs.remove(0);
                    uploadImg(imgs);
                    return;
                }
                params.addBodyParameter("photoFile", file);//采购的image
                params.addBodyParameter("onlyID", tableBatch.getOnlyId());//采购的订单id
                params.addBodyParameter("tableType", "2");//采购的类别
            } else if (imgs.get(0) instanceof TableOrder) {
                TableOrder tableOrder = (TableOrder) imgs.get(0);
                File file = new File(tableOrder.getExpressInfo());
                if (!file.exists()) {//图片不存在，直接删掉视为传完
                    imgs.remove(0);
                    uploadImg(imgs);
                    return;
                }
                params.addBodyParameter("photoFile", file);//销售的image
                params.addBodyParameter("onlyID", tableOrder.getOnlyId());//销售的订单id
                params.addBodyParameter("tableType", "6");//销售的类别
            }

            // Multipart encoding is needed because a File is part of the body.
            params.setMultipart(true);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Logger.myLog().e(result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("status")) {
                            //删除掉已经上传成功的图片，继续上传，不继续-直接展示完成
                            imgs.remove(0);
                            if (imgs.size() == 0) {//传完-展示窗口上传完成
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBuilder.setProgress(0, 0, false).setContentText("备份数据").setContentText("图片已经备份完成");
                                        mNotifyManager.notify(3, mBuilder.build());
                                        mNotifyManager.cancelAll();
                                        dialogUtil.closeDialog();
                                        Toast.makeText(mContext, "图片备份成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {//继续上传
                                uploadImg(imgs);
                            }
                        } else {//上传失败
                            // A false status takes the same path as a transport error: the head is
                            // dropped and the remaining images continue.
                            uploadImgFailed(imgs);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        saveErrorInfo(e);
                        uploadImgFailed(imgs);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    saveErrorInfo(ex);
                    uploadImgFailed(imgs);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Reloaded on every start, so membership changes made in VipActivity show as soon as this
     * screen returns. The button label switches between renew and upgrade.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isVip = (int) SPUtils.get(mContext, "是否是贵宾", 0);
        vip_time = (String) SPUtils.get(mContext, "到期日期", "无");
        if (isVip != 0) {//是贵宾
            tv_upgrade_vip.setText("  续费贵宾  ");
        } else {
            tv_upgrade_vip.setText("  升级至贵宾  ");
        }
        // The expiry text falls back to the none marker when no date is stored.
        tv_vip_time.setText("有效期至:" + vip_time);
    }

    /**
     * Formats the current time with the inherited sdf and parses it back, so the result keeps only
     * the fields that pattern holds. If parsing fails, the full current time is used.
     */
    @Override
    public Date getCurrentTime() {
        Date date = null;
        try {
            date = sdf.parse(sdf.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * nextDouble is in [0, 1), so 90000 times it truncates to 0–89,999, and adding 10,000 gives a
     * five-digit number from 10,000 to 99,999.
     */
    @Override
    public int getRandom() {
        Random random = new Random();
        return (int) (90000 * random.nextDouble()) + 10000;
    }

    /**
     * Passed to deleteOauth at logout. Every callback is empty, so the outcome of removing the
     * WEIXIN authorization is not acted on.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };
}
