/*
 * Lets the user edit an order's shipping details: pick a delivery mode with radio buttons, type or
 * pick a courier company from a filtered list, type or scan a tracking number, and attach a photo.
 * onCreate seeds the preference key "express_info" from the incoming intent. It then calls
 * initView to bind widgets, initData to fill them from intent extras and build the company
 * adapter, and initEvent to attach listeners. initEvent must come after initData because the text
 * watcher refreshes that adapter. Photos come from the camera (request 5) or the gallery (request
 * 6, cropped by UCrop as request 7), are saved as JPEGs, and their path replaces "express_info".
 * Confirming returns company, number, mode and that path to the caller with result code 2.
 */
package com.sysazo.inventory.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.com.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.CompanyAdapter;
import com.sysazo.inventory.constant.Constant;
import com.sysazo.inventory.util.CharacterParser;
import com.sysazo.inventory.util.ExpressCompanyUtil;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xutils.x;

public class OrderEditExpressActivity extends BaseActivity {
    private EditText et_express_company;
    private EditText et_express_card;
    private ImageView title_bar_back;
    private TextView title_bar_add;

    private TextView title_bar_name;
    private ListView lv_company_name;
    private CompanyAdapter adapter;
    private ImageView iv_scan;
    private Intent intent;
    private CharacterParser characterParser;
    private RadioGroup rg_type;
    private LinearLayout rl_company;
    private RadioButton rb_company;
    private RadioButton rb_visit;
    private RadioButton rb_oneself;

    /**
     * Suggestion list most recently handed to the adapter; rebuilt on typing and after a scan, and
     * read by item clicks to turn a list position into a company name.
     */
    private ArrayList<String> temp_strs = new ArrayList<>();
    /**
     * Per-company marker in the text watcher: set when a company matched by initials, so the
     * full-pinyin test does not add it a second time.
     */
    private boolean flag = false;
    /**
     * Photo currently shown; recycled before a camera or crop result replaces it.
     */
    private Bitmap bitmap;
    private ImageView expressInfoView;
    /**
     * Fixed file in the external storage root, used as the crop output and, when the gallery
     * returns only a bitmap, also as the crop input; read back on request 7 and deleted by
     * saveImage.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "tempImage.jpg");
    private final String DECODED_CONTENT_KEY = "codedContent";
    /**
     * View id of the selected delivery mode, starting at the company button; decides whether
     * company and number are required on confirm and is returned as the "type" extra.
     */
    private int radioCheckedId = R.id.rb_company;
    /**
     * Directory for saved photos, set only when express_view is tapped; until then it is empty and
     * saveImage writes nothing.
     */
    private String mFilePath = "";
    /**
     * Produces 14-digit photo names with one-second resolution.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Bottom sheet built by setDialog; its three buttons send clicks to onClick, which cancels it.
     */
    private Dialog mCameraDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_edit_client);
        // Only on a fresh start is "express_info" reset from the intent, so a photo path saved
        // before the activity was recreated is kept; a missing extra is stored as an empty string.
        if (savedInstanceState == null) {
            String incomingExpressInfo = getIntent().getStringExtra("expressInfo");
            SPUtils.put(this, "express_info", incomingExpressInfo == null ? "" : incomingExpressInfo);
        }
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        et_express_company = (EditText) findViewById(R.id.et_express_company);
        et_express_card = (EditText) findViewById(R.id.et_express_card);
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        title_bar_add = (TextView) findViewById(R.id.title_bar_add);
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        lv_company_name = (ListView) findViewById(R.id.lv_company_name);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        rg_type = (RadioGroup) findViewById(R.id.rg_type);
        rl_company = (LinearLayout) findViewById(R.id.rl_company);
        rb_company = (RadioButton) findViewById(R.id.rb_company);
        rb_visit = (RadioButton) findViewById(R.id.rb_visit);
        rb_oneself = (RadioButton) findViewById(R.id.rb_oneself);
        expressInfoView = (ImageView) findViewById(R.id.express_info_view);
    }

    @Override
    protected void initEvent() {
        // The activity is the click listener for all of these; onClick dispatches on the view id.
        title_bar_back.setOnClickListener(this);
        title_bar_add.setOnClickListener(this);
        et_express_company.setOnClickListener(this);
        iv_scan.setOnClickListener(this);
        expressInfoView.setOnClickListener(this);
        findViewById(R.id.express_view).setOnClickListener(this);
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // Kept for onClick; the company panel is visible only while the company mode is
                // selected.
                radioCheckedId = checkedId;
                if (checkedId == R.id.rb_company) {
                    rl_company.setVisibility(View.VISIBLE);
                } else {
                    rl_company.setVisibility(View.GONE);
                }
            }
        });
        et_express_company.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each keystroke rebuilds the suggestions from the full company list rather than
                // narrowing the previous result.
                temp_strs.clear();
                // For input shorter than 6 characters, each company's pinyin initials are tested;
                // a company that misses them is tested by full pinyin. Input of 6 or more
                // characters is matched by full pinyin only.
                for (String str : ExpressCompanyUtil.getExpressCompany(mContext)) {
                    // Reset for each company so a match by initials never carries over to the next
                    // one.
                    flag = false;
                    if (et_express_company.getText().toString().trim().length() < 6
                            && Util.getFirstPinYin(str).contains(Util.getFullPinYin(et_express_company.getText().toString().trim()))) {
                        temp_strs.add(str);
                        flag = true;
                    }
                    if (!flag && Util.getFullPinYin(str).contains(Util.getFullPinYin(et_express_company.getText().toString().trim()))) {
                        temp_strs.add(str);
                    }
                }
                // With no matches the list is hidden rather than shown empty.
                if (temp_strs.size() == 0) {
                    lv_company_name.setVisibility(View.GONE);
                } else {
                    lv_company_name.setVisibility(View.VISIBLE);
                }
                // Only for blank input is the last confirmed company moved to the top; removing it
                // first keeps it from appearing twice, and if it was absent it is simply
                // prepended.
                if (Util.isEmpty(et_express_company.getText().toString().trim()) && !Util.isEmpty((String) SPUtils.get(mContext, "快递公司", ""))) {
                    temp_strs.remove(SPUtils.get(mContext, "快递公司", ""));
                    temp_strs.add(0, (String) SPUtils.get(mContext, "快递公司", ""));
                }
                // Hands the rebuilt list to the adapter so the visible rows match temp_strs, which
                // item clicks index into.
                adapter.refush(temp_strs);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_express_company.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The list is shown while the field has focus and hidden when focus leaves.
                if (hasFocus) {
                    lv_company_name.setVisibility(View.VISIBLE);
                } else {
                    lv_company_name.setVisibility(View.GONE);
                }
            }
        });
        lv_company_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // temp_strs stays empty until the user types or scans, while the adapter holds the
                // list made in initData, so the same ordering is rebuilt here to make the clicked
                // position point at the row the user saw.
                if (temp_strs.size() == 0) {
                    temp_strs = ExpressCompanyUtil.getExpressCompany(mContext);
                    if (!Util.isEmpty((String) SPUtils.get(mContext, "快递公司", ""))) {
                        temp_strs.remove(SPUtils.get(mContext, "快递公司", ""));
                        temp_strs.add(0, (String) SPUtils.get(mContext, "快递公司", ""));
                    }
                }
                // setText fires the text watcher, which refilters temp_strs to names containing
                // the chosen one before the list is hidden.
                et_express_company.setText(temp_strs.get(position));
                lv_company_name.setVisibility(View.GONE);
                // Moves the cursor to the end of the inserted name.
                Selection.setSelection(et_express_company.getText(), et_express_company.getText().length());
            }
        });
    }

    @Override
    protected void initData() {
        title_bar_add.setText("完成");
        title_bar_name.setText("编辑快递信息");
        characterParser = CharacterParser.getInstance();
        // Without a "name" extra both fields show hints; otherwise company and number are
        // prefilled from "name" and "card".
        if (Util.isEmpty(getIntent().getStringExtra("name"))) {
            et_express_company.setHint("点击填写");
            et_express_card.setHint("点击填写");
        } else {
            et_express_company.setText(getIntent().getStringExtra("name"));
            et_express_card.setText(getIntent().getStringExtra("card"));
        }
        // Extra "type" 1 selects the company button, 3 the self button, 2 the visit button; any
        // other value, or none, falls back to the company button. Panel visibility is set by hand
        // because the radio listener is attached only later, in initEvent.
        if (getIntent().getIntExtra("type", 0) == 1) {
            rb_company.setChecked(true);
            rl_company.setVisibility(View.VISIBLE);
        } else if (getIntent().getIntExtra("type", 0) == 3) {
            rb_oneself.setChecked(true);
            rl_company.setVisibility(View.GONE);
        } else if (getIntent().getIntExtra("type", 0) == 2) {
            rb_visit.setChecked(true);
            rl_company.setVisibility(View.GONE);
        } else {
            rb_company.setChecked(true);
        }

        String expressInfo = getIntent().getStringExtra("expressInfo");
        if (expressInfo != null && !expressInfo.isEmpty()) {
            expressInfoView.setVisibility(View.VISIBLE);
            // Values containing an http or https scheme are loaded through the xUtils image
            // loader; anything else is treated as a local file path.
            if (expressInfo.contains("http://") || expressInfo.contains("https://")) {
                x.image().bind(expressInfoView, expressInfo);
            } else {
                expressInfoView.setImageURI(Uri.fromFile(new File(expressInfo)));
            }
        }
        // Initial suggestions are the full company list with the last confirmed company moved to
        // the front.
        ArrayList<String> temp = ExpressCompanyUtil.getExpressCompany(mContext);
        if (!Util.isEmpty((String) SPUtils.get(this, "快递公司", ""))) {
            temp.remove(SPUtils.get(this, "快递公司", ""));
            temp.add(0, (String) SPUtils.get(this, "快递公司", ""));
        }
        adapter = new CompanyAdapter(mContext, temp);
        lv_company_name.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back:
                // The first back tap closes an open suggestion list; only when it is hidden does
                // back finish the screen.
                if (lv_company_name.getVisibility() == View.VISIBLE) {
                    lv_company_name.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            case R.id.title_bar_add:
                // Company and number are required only in company mode; a blank field shows a
                // toast and the break leaves the screen open.
                if (radioCheckedId == R.id.rb_company) {
                    if (Util.isEmpty(et_express_company.getText().toString())) {
                        Toast.makeText(mContext, "快递公司不能为空!", Toast.LENGTH_SHORT).show();
                        break;
                    } else if (Util.isEmpty(et_express_card.getText().toString())) {
                        Toast.makeText(mContext, "快递单号不能为空!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // The trimmed company becomes the "last confirmed" value that later suggestion
                // lists put first.
                SPUtils.put(mContext, "快递公司", et_express_company.getText().toString().trim());
                intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("company", et_express_company.getText().toString());
                intent.putExtra("card", et_express_card.getText().toString());
                intent.putExtra("type", radioCheckedId);
                // The photo path is read from the preference, so it reflects the latest capture
                // or, if none, the value passed in.
                intent.putExtra("expressInfo", "" + SPUtils.get(this, "express_info", ""));
                setResult(2, intent);
                finish();
                break;
            case R.id.iv_scan:
                // The scanner is started with INTENT_SCAN_CODE; onActivityResult accepts its
                // answer only when the result code carries that same value.
                intent = new Intent(mContext, QrCodeActivity.class);
                intent.putExtra("isExpress", true);
                intent.putExtra("isOnlyOne", true);
                intent.putExtra("titleName", "扫一扫");
                intent.putExtra("markName", getString(R.string.qr_code_auto_scan_notification));
                startActivityForResult(intent, Constant.INTENT_SCAN_CODE);
                break;
            case R.id.express_info_view:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Decodes the image at the stored path, inserts it into the media store to obtain
                // a content URI, and opens it in a viewer. If the path does not decode (for
                // example a URL or an empty value) or the insert returns null, nothing happens.
                Bitmap bitmap = BitmapFactory.decodeFile("" + SPUtils.get(this, "express_info", ""));
                String insertedUri = bitmap == null ? null : MediaStore.Images.Media.insertImage(getContentResolver(),bitmap,null,null);
                if (insertedUri == null) {
                    break;
                }
                Uri uri = Uri.parse(insertedUri);
                intent.setDataAndType(uri,
                        "image/*");
                startActivity(intent);
                break;
            case R.id.et_express_company:
                if (lv_company_name.getVisibility() == View.GONE) {
                    lv_company_name.setVisibility(View.VISIBLE);
                } else {
                    lv_company_name.setVisibility(View.GONE);
                }
                break;
            case R.id.express_view:
                // Photos go to DCIM/Camera when external storage is mounted, otherwise to an
                // "image" folder under the app's files directory; then the source picker opens.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    mFilePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
                } else {
                    mFilePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/image/";
                }
                setDialog();
                break;
            //打开相机拍照
            case R.id.btn_open_camera:
                // Request 5 is handled in onActivityResult by reading the thumbnail bitmap from
                // the "data" extra.
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                startActivityForResult(getImageByCamera, 5);
                mCameraDialog.cancel();
                break;
            //打开相册选择图片
            case R.id.btn_choose_img:
                // Request 6 hands the picked image to resizeImage for cropping.
                Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                openAlbumIntent.setType("image/*");
                startActivityForResult(openAlbumIntent, 6);
                mCameraDialog.cancel();
                break;
            case R.id.btn_cancel:
                mCameraDialog.cancel();
                break;
        }
    }

    private void setDialog() {
        // Builds a full-width dialog anchored to the bottom; measure(0, 0) uses unspecified specs,
        // so the height is the layout's natural height.
        mCameraDialog = new Dialog(this, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.photo_bottom, null);
        root.findViewById(R.id.btn_choose_img).setOnClickListener(this);
        root.findViewById(R.id.btn_open_camera).setOnClickListener(this);
        root.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = getResources().getDisplayMetrics().widthPixels;
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        mCameraDialog.show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back behaves like the title-bar back button: close the list first, otherwise
        // finish. False is returned for every key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (lv_company_name.getVisibility() == View.VISIBLE) {
                    lv_company_name.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first scanned code fills the number field, and the courier is guessed from its
        // length and prefix. For example, a 12-character code starting "268" gives one entry, a
        // 12-character code with an unlisted prefix gives three candidates, and a code matching no
        // rule gives the full list.
        if (resultCode == Constant.INTENT_SCAN_CODE && requestCode == Constant.INTENT_SCAN_CODE) {
            temp_strs.clear();
            ArrayList<String> codes = data.getStringArrayListExtra("SCAN_CODE_RESULT_STRING");
            if (codes != null && codes.size() > 0) {
                String content = codes.get(0);
                et_express_card.setText(content);
                if (content.length() == 12) {
                    if (content.startsWith("268") || content.startsWith("368") || content.startsWith("58")) {
                        temp_strs.add("申通快递");
                    } else if (content.startsWith("2008") || content.startsWith("6") || content.startsWith("010")) {
                        temp_strs.add("中通快递");
                    } else {
                        temp_strs.add("顺丰快递");
                        temp_strs.add("申通快递");
                        temp_strs.add("中通快递");
                    }
                } else if (content.length() == 10 && (content.startsWith("1") || content.startsWith("2") || content.startsWith("6") || content.startsWith("8") || content.startsWith("D") || content.startsWith("V"))) {
                    temp_strs.add("圆通快递");
                } else if (content.length() == 13 && (content.startsWith("10") || content.startsWith("12") || content.startsWith("19"))) {
                    temp_strs.add("圆通快递");
                } else if (content.length() == 14 && (content.startsWith("6") || content.startsWith("5") || content.startsWith("00"))) {
                    temp_strs.add("天天快递");
                } else if (content.length() == 13 && Util.isEMS(content)) {
                    temp_strs.add("EMS");
                } else {
                    temp_strs = ExpressCompanyUtil.getExpressCompany(this);
                }
                // The last confirmed company is put first even when it was not among the guesses,
                // so it is then prepended to them.
                if (!Util.isEmpty((String) SPUtils.get(mContext, "快递公司", ""))) {
                    temp_strs.remove(SPUtils.get(mContext, "快递公司", ""));
                    temp_strs.add(0, (String) SPUtils.get(mContext, "快递公司", ""));
                }
                // The list is opened so the user can pick from the guesses.
                lv_company_name.setVisibility(View.VISIBLE);
                adapter.refush(temp_strs);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            // The camera returns only a thumbnail in the "data" extra; it is shown, saved under a
            // timestamp name, and that path replaces "express_info".
            bitmap = (Bitmap) data.getExtras().get("data");
            expressInfoView.setImageBitmap(bitmap);
            expressInfoView.setVisibility(View.VISIBLE);
            String filePath = saveImage(simpleDateFormat.format(new Date()), bitmap);
            SPUtils.put(this, "express_info", filePath);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 6) {
            //从相册处理完返回，对图片进行切边
            //data.getDataString() 取出原图的uri相对路径
            try {
                // Any failure while preparing the crop is only logged, and the screen stays
                // unchanged.
                resizeImage(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 7) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            // Request 7 is the UCrop result, written to tempFile; it is decoded, shown, saved as a
            // JPEG and recorded in "express_info" like a camera photo.
            bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
            expressInfoView.setImageBitmap(bitmap);
            expressInfoView.setVisibility(View.VISIBLE);
            String filePath = saveImage(simpleDateFormat.format(new Date()), bitmap);
            SPUtils.put(this, "express_info", filePath);
        }
    }

    /**
     * Finds the source image and starts UCrop with request 7. The gallery's data URI is used when
     * present; otherwise the "data" bitmap is written to tempFile as PNG and that file becomes the
     * source. If neither exists, no crop starts.
     */
    public void resizeImage(Intent intent) throws Exception {
        if (tempFile.exists()) {
            tempFile.mkdir();
        }
        //取出原图的uri相对路径
        Uri originalUri = null;//原图uri
        if (intent.getDataString() == null) {
            //没有uri时从返回的数据中取出图片并写入临时文件
            if (intent.getExtras() != null) {
                Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                FileOutputStream outputStream = new FileOutputStream(tempFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                originalUri = Uri.fromFile(tempFile);
            }
        } else {
            originalUri = Uri.parse(intent.getDataString());//原图uri
        }
        if (originalUri != null) {
            // The crop output always goes to tempFile, which in the bitmap case is also the input
            // file.
            UCrop uCrop = UCrop.of(originalUri, Uri.fromFile(tempFile));
            // basisConfig runs before advancedConfig, so the options object is attached last.
            uCrop = basisConfig(uCrop);
            uCrop = advancedConfig(uCrop);
            uCrop.start(this, 7);
        }
    }

    /**
     * 此方法用于修改切图页面的各种属性
     */
    private UCrop advancedConfig(UCrop uCrop) {
        // JPEG at quality 100 with a circular dimmed overlay, a 4x4 grid, black bars and hidden
        // bottom controls; free-style crop lets the user resize the frame.
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);//用于改变生成图片时的格式，这里是设置为JPEG
        options.setCircleDimmedLayer(true);//镂空改为圆形
        options.setStatusBarColor(ContextCompat.getColor(this, android.R.color.black));
        options.setCropGridColumnCount(4);//圆形裁剪效果方块虚线竖格子设置
        options.setCropGridRowCount(4);//圆形裁剪效果方块虚线横格子设置
        options.setImageToCropBoundsAnimDuration(1000);//以动画形式将图片移动到裁剪框需要的时间
        options.setToolbarColor(ContextCompat.getColor(this, android.R.color.black));
        options.setCompressionQuality(100);//最终图片的质量（该值在0～100之间）
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(true);

        return uCrop.withOptions(options);
    }

    /**
     * 裁剪的基本配置
     */
    private UCrop basisConfig(UCrop uCrop) {
        // withAspectRatio is called after useSourceImageAspectRatio, so the 1:1 ratio is the one
        // that applies; output is capped at 500x500 pixels.
        uCrop.useSourceImageAspectRatio();
        uCrop.withAspectRatio(1, 1);//裁剪窗口宽高比设置（此处是取宽高比为1：1）
        uCrop.withMaxResultSize(500, 500);//最终生成图片大小设置
        return uCrop;
    }

    /**
     * Returns null when mFilePath is empty (after a toast), an empty string when bmp is null or
     * the file cannot be written (after a toast), and otherwise the path of the JPEG written under
     * mFilePath. The name comes from a timestamp with one-second resolution, so two saves within
     * the same second write the same file.
     */
    private String saveImage(String imageName, Bitmap bmp) {
        String result = null;
        File appDir = null;
        FileOutputStream fos;
        if (Util.isEmpty(mFilePath)) {
            Toast.makeText(this, "图片保存失败，请确认您手机上是否安装存储卡后重试", Toast.LENGTH_SHORT).show();
        } else {
            if (bmp != null) {
                appDir = new File(mFilePath);
                if (!appDir.exists()) {
                    // Missing parent directories are created before the file is opened.
                    appDir.mkdirs();
                }
                String fileName = imageName + ".jpg";
                File file = new File(mFilePath, fileName);
                try {
                    fos = new FileOutputStream(file);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "图片保存失败，请确认您手机上是否安装存储卡后重试", Toast.LENGTH_SHORT).show();
                    return "";
                }
                // Besides the file, a copy is inserted into the media store and a scan broadcast
                // is sent so gallery apps list the new image; tempFile is then deleted because the
                // crop output has been copied.
                MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bmp, fileName, null);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                mContext.sendBroadcast(intent);
                tempFile.delete();
                result = file.getAbsolutePath();
            } else {
                result = "";
            }
        }
        return result;
    }
}
