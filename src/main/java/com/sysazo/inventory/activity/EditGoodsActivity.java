/*
 * Edits one stock batch received through the intent, together with the goods row that owns it, and
 * saves, trims or soft-deletes them in the local xUtils database. onCreate first hides form rows
 * according to the user's TableConfig, then attaches listeners, then fills the form from the
 * batch, and last builds the two-level catalog picker; because the watchers are attached before
 * the fields are filled, loading the values already runs them. MyTextWatcher keeps purchase
 * quantity, total price, paid amount, discount and debt consistent as the user types. The
 * title_over handler copies every field back into the batch, renames the goods and its other
 * batches, and may change its catalog. Photos come from the camera, or from the gallery through a
 * UCrop step, into the shared bitmap field, and saveImage writes that bitmap to external storage
 * on save.
 */
package com.sysazo.inventory.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.com.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.StockClassifyAdapter;
import com.sysazo.inventory.constant.Constant;
import com.sysazo.inventory.model.SystemSetModel;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableConfig;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableGoodsCatalog;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.AlertDialog;
import com.sysazo.inventory.view.DateChooseWheelViewDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * onClick overrides a BaseActivity method and receives every setOnClickListener(this) registration
 * in this class, including buttons inside the two dialogs; focus changes of the paid and discount
 * fields come to onFocusChange.
 */
public class EditGoodsActivity extends BaseActivity implements View.OnFocusChangeListener {
    private TextView title_bar_name, title_bar_add, title_delete, tv_classify, et_code, et_receivable_type,et_batch
            ,valideView,produceDate,submitdata_view;
    private EditText et_name, et_paid, et_price, et_number, et_total_price,  et_explain,
            et_purchase, et_real_pay, et_debt, et_preferential, et_goods_number, proCompanyView;
    private TextView tv_supplier, title_over, tv_duedate;
    private LinearLayout ll_duedate, ll_classify, ll_receivable_type,submitdata_layout;
    /**
     * Batch being edited, deserialized from the "batch" extra; the form is read from and written
     * back into this one object, and both the delete and save paths persist it.
     */
    private TableBatch batch;
    /**
     * Starts from the "supplier" extra and is replaced by ChooseSupplierActivity's result; its
     * onlyId is copied into the batch on save only when it is non-null.
     */
    private TableSupplier supplier;
    private ImageView iv_img, iv_delete, title_bar_back;
    /**
     * Image picked or cropped in this session and not yet on disk; a non-null value makes save
     * call saveImage, and the delete button sets it back to null.
     */
    private Bitmap bitmap;
    private Dialog mCameraDialog;
    private Intent intent;
    /**
     * Directory on external storage where saveImage writes one <batch onlyId>.jpg per batch.
     */
    private String mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.sysazo.manage/image/";
    /**
     * Scratch file shared by the gallery and crop steps: resizeImage may write the picked bitmap
     * here, UCrop writes its output here, request 7 decodes it, and saveImage deletes it once the
     * image is saved.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "tempImage2.jpg");
    /**
     * Formats with at most two fraction digits and no trailing zeros, e.g. 32.50f gives "32.5" and
     * 3.0f gives "3"; many amounts are formatted with it and parsed back to float to round them.
     */
    private DecimalFormat df = new DecimalFormat("#.##");
    private AlertDialog classiifyDialog;
    private StockClassifyAdapter firstAdapter, secondAdapter;
    private ListView lv_first,
            lv_second;
    private List<TableGoodsCatalog> firstCatalog, secondCatalog;
    /**
     * Indexes into firstCatalog and secondCatalog picked in the catalog dialog, with -1 meaning
     * none; save changes the goods catalog only when both are set, and the dialog's confirm button
     * sets each untouched one to 0.
     */
    private int chooseFirstPosition = -1, chooseSecondPosition = -1;
    /**
     * Read by initClassifyDialog to decide which entries start highlighted; when null the first
     * entry of each list is highlighted.
     */
    private TableGoodsCatalog catalog = null;
    /**
     * Payment method chosen in ReceivableTypeActivity during this session; it is copied into the
     * batch on save only when it is set.
     */
    private TableReceivableType receivableType;
    /**
     * Goods row owning the batch, looked up by batch.getGoods_id() in initData; the confirm-delete
     * handler soft-deletes it together with the batch unless the screen was opened with isBatch
     * true.
     */
    private TableGoods good;
    private float orderNumber = -1;
    /**
     * Static so that BalanceActivity's callback, copied in onCreate, can be reached from here; it
     * is called once after a successful save.
     */
    public static EditGoodsActivity.GoodsChangedListener goodsChangedListener;

    /**
     * Keeps et_preferential and et_real_pay from taking focus while et_number is empty: on gaining
     * focus a toast is shown and the focus is cleared again, and losing focus is ignored.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        if (view.getId() == R.id.et_preferential) {
            if (b) {//获取焦点
                if (Util.isEmpty(et_number.getText().toString().trim())) {
                    Toast.makeText(mContext, "请先填写进货数量和进价", Toast.LENGTH_SHORT).show();
                    et_preferential.clearFocus();
                    return;
                }
            }
        } else if (view.getId() == R.id.et_real_pay) {
            if (b) {
                if (Util.isEmpty(et_number.getText().toString().trim())) {
                    Toast.makeText(mContext, "请先填写进货数量和进价", Toast.LENGTH_SHORT).show();
                    et_real_pay.clearFocus();
                }
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_goods);
        // Copies BalanceActivity's static callback when the screen is created; if that is null,
        // save simply skips the notification.
        goodsChangedListener = BalanceActivity.goodsChanged;
        // initView hides rows per config, initEvent attaches the text watchers, initData then
        // fills the fields (which runs those watchers), and initClassifyDialog runs last, after
        // batch and good have been loaded.
        initView();
        initEvent();
        initData();
        initClassifyDialog();
    }

    /**
     * Builds the catalog chooser from the current user's catalogs with status 1: top-level entries
     * have fatherID "0", and the second list holds the children of one top-level entry, at first
     * the first one. The user id comes from preferences with "100" as the fallback. A DbException
     * skips the rest, so the dialog and its lists are then not built.
     */
    protected void initClassifyDialog() {
        try {
            firstCatalog = DbManage.manager.selector(TableGoodsCatalog.class)
                    .where("UId", "=", SPUtils.get(mContext, "用户id", "100"))
                    .and("status", "=", 1)
                    .and("fatherID", "=", "0").findAll();

            if (firstCatalog != null && firstCatalog.size() > 0) {
                secondCatalog = DbManage.manager.selector(TableGoodsCatalog.class)
                        .where("UId", "=", SPUtils.get(mContext, "用户id", "100"))
                        .and("status", "=", 1)
                        .and("fatherID", "=", firstCatalog.get(0).getOnlyId()).findAll();
            }
            classiifyDialog = new AlertDialog(this).builder(R.layout.dialog_choose_classify);
            // The dialog's confirm button and its catalog-edit link both route to onClick, as
            // btn_neg and tv_classify_edit.
            classiifyDialog.getLayoutView().findViewById(R.id.btn_neg).setOnClickListener(this);
            lv_first = (ListView) classiifyDialog.getLayoutView().findViewById(R.id.lv_first);
            lv_second = (ListView) classiifyDialog.getLayoutView().findViewById(R.id.lv_second);

            // Null query results are swapped for empty lists so that the later clear, addAll and
            // size calls work on a real list.
            if (firstCatalog == null) {
                firstCatalog = new ArrayList<>();
            }
            if (secondCatalog == null) {
                secondCatalog = new ArrayList<>();
            }

            // With a known catalog, a top-level one is highlighted in the first list only; a child
            // one highlights its parent, looked up by fatherID, in the first list and itself in
            // the second.
            if (catalog != null) {
                chooseFirstPosition = -1;
                chooseSecondPosition = -1;
                if (catalog.getFatherID().equals("0")) {
                    firstAdapter = new StockClassifyAdapter(this, firstCatalog, catalog.getOnlyId());
                    secondAdapter = new StockClassifyAdapter(this, secondCatalog, "0");
                } else {
                    TableGoodsCatalog temp = DbManage.manager.selector(TableGoodsCatalog.class)
                            .where("onlyId", "=", catalog.getFatherID())
                            .and("status", "=", 1)
                            .findFirst();
                    firstAdapter = new StockClassifyAdapter(this, firstCatalog, temp.getOnlyId());
                    secondAdapter = new StockClassifyAdapter(this, secondCatalog, catalog.getOnlyId());
                }
            } else {
                // Otherwise the first entry of each list is highlighted, or the id "0" when a list
                // is empty.
                firstAdapter = new StockClassifyAdapter(this, firstCatalog, firstCatalog != null && firstCatalog.size() > 0 ? firstCatalog.get(0).getOnlyId() : "0");
                secondAdapter = new StockClassifyAdapter(this, secondCatalog, secondCatalog != null && secondCatalog.size() > 0 ? secondCatalog.get(0).getOnlyId() : "0");
            }
            lv_first.setAdapter(firstAdapter);
            lv_second.setAdapter(secondAdapter);

            // Choosing a top-level entry resets the second choice to -1, refills the same
            // secondCatalog list object with that entry's children, and highlights the first
            // child, or "0" when there are none.
            lv_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        chooseFirstPosition = position;
                        chooseSecondPosition = -1;
                        // setChooseId only moves the highlight by onlyId; the first list's
                        // contents stay the same.
                        firstAdapter.setChooseId(firstCatalog.get(position).getOnlyId());
                        firstAdapter.notifyDataSetChanged();

                        List<TableGoodsCatalog> tempCatalog = DbManage.manager.selector(TableGoodsCatalog.class)
                                .where("UId", "=", SPUtils.get(mContext, "用户id", "100"))
                                .and("status", "=", 1)
                                .and("fatherID", "=", firstCatalog.get(position).getOnlyId())
                                .findAll();

                        if (secondCatalog != null) {
                            secondCatalog.clear();
                        }
                        if (tempCatalog != null && tempCatalog.size() > 0) {
                            secondCatalog.addAll(tempCatalog);
                        }
                        secondAdapter.setChooseId(secondCatalog != null && secondCatalog.size() > 0 ? secondCatalog.get(0).getOnlyId() : "0");
                        secondAdapter.notifyDataSetChanged();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                }
            });

            // Choosing a child only records its position and highlight; the label and the closing
            // of the dialog are handled by btn_neg in onClick.
            lv_second.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    chooseSecondPosition = position;
                    secondAdapter.setChooseId(secondCatalog.get(position).getOnlyId());
                    secondAdapter.notifyDataSetChanged();
                }
            });

            classiifyDialog.getLayoutView().findViewById(R.id.tv_classify_edit).setOnClickListener(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single click dispatcher for the form, the catalog dialog and the photo bottom sheet, keyed
     * by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.tv_supplier:
                intent = new Intent(mContext, ChooseSupplierActivity.class);
                // Request code 1; onActivityResult accepts the supplier only when the result code
                // is also 1.
                startActivityForResult(intent, 1);
                break;
            case R.id.title_over:
                // Save path. Only a non-empty name is required. Numeric fields are read back with
                // empty ones taken as 0, and prices go through df, so "2.567" is stored as 2.57f.
                if (!Util.isEmpty(et_name.getText().toString().trim())) {
                    //名称
                    batch.setGoodName(et_name.getText().toString().trim());
                    //进货
                    try {

                        // The purchase date text is tried with sdf first and dateFormat second,
                        // both from BaseActivity; if both fail, the batch keeps the date it had.
                        batch.setSubmit_date(sdf.parse(submitdata_view.getText().toString()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        try {
                            batch.setSubmit_date(dateFormat.parse(submitdata_view.getText().toString()));
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                    batch.setPurchase_price(Util.isEmpty(et_paid.getText().toString().trim()) ? 0 : Float.parseFloat(df.format(Float.parseFloat(et_paid.getText().toString().trim()))));
                    batch.setSell_price(Util.isEmpty(et_price.getText().toString().trim()) ? 0 : Float.parseFloat(df.format(Float.parseFloat(et_price.getText().toString().trim()))));
                    batch.setPurchase_number(Float.parseFloat(et_purchase.getText().toString().trim()));
                    batch.setStock_number(Util.isEmpty(et_number.getText().toString().trim()) ? 0 : Float.parseFloat(et_number.getText().toString().trim()));
                    batch.setPurchase_totle_price(Util.isEmpty(et_total_price.getText().toString().trim()) ? 0 : Float.parseFloat(df.format(Float.parseFloat(et_total_price.getText().toString().trim()))));
                    batch.setExplain(et_explain.getText().toString());

                    //供应商
                    if (supplier != null) {
                        batch.setSupplier_id(supplier.getOnlyId());
                    }

                    // Production and expiry dates are overwritten only when their field has text;
                    // a value that fails to parse leaves the stored date unchanged.
                    if(!produceDate.getText().toString().trim().isEmpty()){
                        try {
                            batch.setProduceDate(dateFormat.parse(produceDate.getText().toString().trim()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    if(!valideView.getText().toString().trim().isEmpty()){
                        try {
                            batch.setValideDate(dateFormat.parse(valideView.getText().toString().trim()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    batch.setProCompany(proCompanyView.getText().toString().trim());
                    //实付款
                    float realPay = 0;
                    if (!Util.isEmpty(et_real_pay.getText().toString().trim())) {
                        realPay = Float.parseFloat(df.format(Float.parseFloat(et_real_pay.getText().toString().trim())));
                    }
                    //优惠
                    float discount = 0;
                    if (!Util.isEmpty(et_preferential.getText().toString().trim())) {
                        discount = Float.parseFloat(df.format(Float.parseFloat(et_preferential.getText().toString().trim())));
                    }
                    //欠款
                    float debt = 0;
                    if (!Util.isEmpty(et_debt.getText().toString().trim())) {
                        debt = Float.parseFloat(df.format(Float.parseFloat(et_debt.getText().toString().trim())));
                    }
                    //已付款
                    batch.setRealPayMoney(realPay);
                    //优惠
                    batch.setDiscount(discount);
                    //欠款
                    batch.setPayables(debt);
                    batch.setGoodsCode(et_goods_number.getText().toString());
                    batch.setGoodsBarcode(et_code.getText().toString());
                    // Payment method and supplier are written only when chosen or passed in;
                    // otherwise the batch keeps its stored values.
                    if (receivableType != null) {
                        batch.setReceivableType(receivableType.getOnlyId());
                    }
                    // The due-date text comes straight from the date dialog and is parsed as
                    // yyyy-MM-dd; on failure the stored due date stays.
                    try {
                        if (!Util.isEmpty(tv_duedate.getText().toString())) {
                            batch.setDuedate(new SimpleDateFormat("yyyy-MM-dd").parse(tv_duedate.getText().toString()));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    batch.setGoodsBarcode(et_code.getText().toString());
                    // A new image file is written only for a bitmap picked in this session. It is
                    // named after the batch onlyId, so a later save reuses the same file name.
                    if (bitmap != null) {
                        String img = saveImage(batch.getOnlyId());
                        batch.setImage(img);
                    }
                    batch.setModify_time(getCurrentTime());
                    // isBackup is reset to 0 on every row this class writes.
                    batch.setIsBackup(0);

                    try {
                        // The batch is saved first; if that throws, the goods row and the other
                        // batches are left unchanged and the screen stays open.
                        DbManage.manager.saveOrUpdate(batch);
                        Toast.makeText(mContext, "修改商品信息成功！", Toast.LENGTH_SHORT).show();

                        // The goods row is read again here, and its name is made to follow the
                        // batch name.
                        TableGoods good = DbManage.manager.selector(TableGoods.class).where("onlyId", "=", batch.getGoods_id()).findFirst();
                        good.setName(batch.getGoodName());
                        good.setIsBackup(0);
                        // The catalog changes only when both positions are set. The second-level
                        // entry is used when that list has entries, otherwise the top-level one,
                        // and with no catalogs at all the id becomes empty.
                        if (chooseFirstPosition != -1 && chooseSecondPosition != -1) {
                            if (secondCatalog != null && secondCatalog.size() > 0) {
                                good.setCatalogID(secondCatalog.get(chooseSecondPosition).getOnlyId());
                            } else if (firstCatalog != null && firstCatalog.size() > 0) {
                                good.setCatalogID(firstCatalog.get(chooseFirstPosition).getOnlyId());
                            } else {
                                good.setCatalogID("");
                            }
                        }
                        DbManage.manager.saveOrUpdate(good);

                        // Every batch of this goods, including the one just saved, gets the new
                        // name; rows that already match are skipped and not rewritten.
                        List<TableBatch> batchList = DbManage.manager.selector(TableBatch.class).where("goods_id", "=", good.getOnlyId()).findAll();

                        for (TableBatch batch : batchList) {
                            if (!batch.getGoodName().equals(good.getName())) {
                                batch.setGoodName(good.getName());
                                batch.setIsBackup(0);
                                DbManage.manager.saveOrUpdate(batch);
                            }
                        }
                        // Reached only after all writes succeed, so listeners never see a partial
                        // save.
                        if(goodsChangedListener != null){
                            goodsChangedListener.onGoodsChanger();
                        }
                        finish();
                    } catch (DbException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        Toast.makeText(mContext, "请输入正确的数字", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "商品名称不能为空!", Toast.LENGTH_SHORT).show();
                }

                break;
            // Delete path. When the batch was bought but has no stock left, it is first checked
            // for dependents: batches whose fonlyid points at it, then live order lines for this
            // batch and user. Either one shows a blocking dialog, and the break leaves the switch,
            // so the confirm dialog below is not shown.
            case R.id.title_delete:
                //判断该批次是否被出库了
                if (batch.getPurchase_number() > 0.0f && batch.getStock_number() == 0) {
                    try {
                        List<TableBatch> batches = DbManage.manager.selector(TableBatch.class).where("fonlyid", "=", batch.getOnlyId()).findAll();
                        if (batches != null && batches.size() > 0) {
                            AlertDialog dialog = new AlertDialog(mContext).builder();
                            dialog.setMsg("亲，该批次的商品已经退货，无法删除。如果要删除，请先恢复库存。");
                            dialog.setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            dialog.setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            dialog.show();
                            break;
                        } else {
                            // Only order lines with isDelete 0 that belong to the current user
                            // block deletion; this user-id lookup falls back to an empty string.
                            List<TableOrderGoods> orderGoods = DbManage.manager.selector(TableOrderGoods.class).where("goods_batch_id", "=", batch.getOnlyId()).and("isDelete", "=", 0).and("uid", "=", SPUtils.get(this, "用户id", "")).findAll();
                            if (orderGoods != null && orderGoods.size() > 0) {
                                AlertDialog dialog = new AlertDialog(mContext).builder();
                                dialog.setMsg("亲，该批次的商品已经出售，无法删除。如果要删除，请到订单管理先删除订单。");
                                dialog.setPositiveButton("去订单管理", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens the order list on top; this screen stays open
                                        // underneath.
                                        Intent intent = new Intent(mContext, OrderListActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                dialog.setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                dialog.show();
                                break;
                            }

                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when the batch still has stock, or when no dependents were found.
                AlertDialog dialog = new AlertDialog(mContext).builder();
                dialog.setMsg("您是否确定删除该条记录？");
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Partly sold batch: the unsold stock is removed and the sold part
                            // kept, e.g. purchase 10 with stock 4 becomes purchase 6 with stock 0,
                            // and the row survives. Any other case soft-deletes the batch through
                            // isDelete.
                            if (batch.getPurchase_number() > batch.getStock_number() && batch.getStock_number() > 0) {
                                batch.setPurchase_number(batch.getPurchase_number() - batch.getStock_number());
                                batch.setStock_number(0);
                                batch.setModify_time(getCurrentTime());
                                batch.setIsBackup(0);
                                DbManage.manager.saveOrUpdate(batch);
                            } else {
                                batch.setIsDelete(1);
                                batch.setModify_time(getCurrentTime());
                                batch.setIsBackup(0);
                                DbManage.manager.saveOrUpdate(batch);
                                // Unless the screen was opened with isBatch true, the owning goods
                                // row is soft-deleted as well.
                                if (!getIntent().getBooleanExtra("isBatch", false)) {
                                    good.setIsDelete(1);
                                    good.setIsBackup(0);
                                    good.setModify_time(getCurrentTime());
                                    DbManage.manager.saveOrUpdate(good);
                                }
                            }
                            finish();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.tv_classify_edit:
                // Request code 4; a result code of 4 reloads both catalog lists in
                // onActivityResult.
                intent = new Intent(mContext, ClassifyActivity.class);
                startActivityForResult(intent, 4);
                break;
            case R.id.ll_duedate:
                DateChooseWheelViewDialog endDateChooseDialog = new DateChooseWheelViewDialog(EditGoodsActivity.this, new DateChooseWheelViewDialog.DateChooseInterface() {
                    @Override
                    public void getDateTime(String time, boolean longTimeChecked) {
                        // The due date keeps the dialog's text exactly as given; save parses it
                        // with yyyy-MM-dd.
                        tv_duedate.setText(time);

                    }
                }, false);

                endDateChooseDialog.setTimePickerGone(true);
                endDateChooseDialog.setDateDialogTitle("选择时间");
                endDateChooseDialog.showDateChooseDialog();
                break;
            // Clears the picture. With bitmap null, save writes no new file, and the empty image
            // path is stored with the batch.
            case R.id.delete:
                iv_img.setImageResource(R.drawable.img_defualt);
                iv_delete.setVisibility(View.GONE);
                bitmap = null;
                batch.setImage("");
                break;
            case R.id.iv_img:
                setDialog();
                break;
            case R.id.ll_classify:
                // Positions are reset on each opening, so save changes the catalog only for
                // choices made or confirmed during this opening.
                chooseFirstPosition = -1;
                chooseSecondPosition = -1;
                classiifyDialog.show();
                break;
            case R.id.btn_open_camera:
                // Without an output extra, the camera returns a small bitmap in the result's
                // "data" extra, which is read for request code 5.
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 5);
                // The sheet is cancelled right after the launch, so it is gone when the picker
                // returns.
                mCameraDialog.cancel();
                break;
            case R.id.btn_choose_img:
                // A gallery pick uses request code 6 and goes through resizeImage and UCrop before
                // the bitmap is set.
                Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                openAlbumIntent.setType("image/*");
                startActivityForResult(openAlbumIntent, 6);
                mCameraDialog.cancel();
                break;
            case R.id.btn_cancel:
                mCameraDialog.cancel();
                break;
            case R.id.ll_receivable_type:
                Intent intent1 = new Intent(EditGoodsActivity.this, ReceivableTypeActivity.class);
                intent1.putExtra("title", "付款方式");
                startActivityForResult(intent1, Constant.RECEIVABLE_TYPE_CODE);
                break;
            // Confirm button of the catalog dialog. An untouched list defaults to index 0, and the
            // label shows the second-level name when that list has entries, otherwise the
            // top-level name, otherwise nothing.
            case R.id.btn_neg:
                if (chooseFirstPosition == -1) {
                    chooseFirstPosition = 0;
                }
                if (chooseSecondPosition == -1) {
                    chooseSecondPosition = 0;
                }
                if (secondCatalog != null && secondCatalog.size() > 0) {
                    tv_classify.setText(secondCatalog.get(chooseSecondPosition).getName());
                } else if (firstCatalog != null && firstCatalog.size() > 0) {
                    tv_classify.setText(firstCatalog.get(chooseFirstPosition).getName());
                } else {
                    tv_classify.setText("");
                }
                classiifyDialog.dismiss();
                break;
            case R.id.code_scan:
                // The extras set the scanner to a single code and give its title and notice text.
                // The result comes back with Constant.INTENT_SCAN_CODE as both request and result
                // code.
                intent = new Intent(mContext, QrCodeActivity.class);
                intent.putExtra("isOnlyOne", true);
                intent.putExtra("titleName", "扫码添加");
                intent.putExtra("markName", " 已录入商品编码信息，如需修改到[订单管理]里修改");
                startActivityForResult(intent, Constant.INTENT_SCAN_CODE);
                break;
            // Each date dialog below reports yyyy-M-d text, which is parsed and reformatted with
            // dateFormat, the same format that save and initData use for the field.
            case R.id.pro_produce_view://选择生产日期
                DateChooseWheelViewDialog endDateChooseDialog1 = new DateChooseWheelViewDialog(EditGoodsActivity.this, new DateChooseWheelViewDialog.DateChooseInterface() {
                    @Override
                    public void getDateTime(String time, boolean longTimeChecked) {
                        Logger.myLog().e(time);
                        try {
                            produceDate.setText(dateFormat.format(new SimpleDateFormat("yyyy-M-d").parse(time)));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, true);

                endDateChooseDialog1.setTimePickerGone(true);
                endDateChooseDialog1.setDateDialogTitle("选择生产日期");
                endDateChooseDialog1.showDateChooseDialog();
                break;
            case R.id.valide_view:

                DateChooseWheelViewDialog endDateChooseDialog2 = new DateChooseWheelViewDialog(EditGoodsActivity.this, new DateChooseWheelViewDialog.DateChooseInterface() {
                    @Override
                    public void getDateTime(String time, boolean longTimeChecked) {
                        Logger.myLog().e(time);
                        try {
                            valideView.setText(dateFormat.format(new SimpleDateFormat("yyyy-M-d").parse(time)));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, false);

                endDateChooseDialog2.setTimePickerGone(true);
                endDateChooseDialog2.setDateDialogTitle("选择有效日期");
                endDateChooseDialog2.showDateChooseDialog();
                break;
            case R.id.submitdata_layout:
                // The purchase date is stored in the field with dateFormat; save tries sdf first
                // and falls back to dateFormat.
                DateChooseWheelViewDialog endDateChooseDialog3 = new DateChooseWheelViewDialog(EditGoodsActivity.this, new DateChooseWheelViewDialog.DateChooseInterface() {
                    @Override
                    public void getDateTime(String time, boolean longTimeChecked) {
                        Logger.myLog().e(time);
                        try {
                            submitdata_view.setText(dateFormat.format(new SimpleDateFormat("yyyy-M-d").parse(time)));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, true);

                endDateChooseDialog3.setTimePickerGone(true);
                endDateChooseDialog3.setDateDialogTitle("选择进货日期");
                endDateChooseDialog3.showDateChooseDialog();
                break;
        }
    }

    /**
     * Binds the form views, then hides each row whose TableConfig entry has isOpen 0, with its
     * divider line. The config row is looked up by the current user id, and a missing row is
     * replaced by a new TableConfig.
     */
    @Override
    protected void initView() {
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        et_name = (EditText) findViewById(R.id.et_name);
        et_paid = (EditText) findViewById(R.id.et_paid);
        et_price = (EditText) findViewById(R.id.et_price);
        et_number = (EditText) findViewById(R.id.et_number);
        et_total_price = (EditText) findViewById(R.id.et_total_price);
        et_batch = (TextView) findViewById(R.id.et_batch);
        tv_supplier = (TextView) findViewById(R.id.tv_supplier);
        title_delete = (TextView) findViewById(R.id.title_delete);
        et_explain = (EditText) findViewById(R.id.et_explain);
        et_purchase = (EditText) findViewById(R.id.et_purchase);
        title_over = (TextView) findViewById(R.id.title_over);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        tv_duedate = (TextView) findViewById(R.id.tv_duedate);
        et_real_pay = (EditText) findViewById(R.id.et_real_pay);
        et_debt = (EditText) findViewById(R.id.et_debt);
        et_preferential = (EditText) findViewById(R.id.et_preferential);
        et_code = (TextView) findViewById(R.id.et_code);
        et_goods_number = (EditText) findViewById(R.id.et_goods_number);
        tv_classify = (TextView) findViewById(R.id.tv_classify);
        ll_duedate = (LinearLayout) findViewById(R.id.ll_duedate);
        ll_classify = (LinearLayout) findViewById(R.id.ll_classify);
        iv_delete = (ImageView) findViewById(R.id.delete);
        ll_receivable_type = (LinearLayout) findViewById(R.id.ll_receivable_type);

        valideView = (TextView) findViewById(R.id.valide_view);
        proCompanyView = (EditText) findViewById(R.id.pro_company_view);
        produceDate = (TextView) findViewById(R.id.pro_produce_view);
        et_receivable_type = (TextView) findViewById(R.id.et_receivable_type);
        submitdata_layout = ((LinearLayout) findViewById(R.id.submitdata_layout));
        submitdata_view = ((TextView) findViewById(R.id.submitdata_view));

        title_bar_add = (TextView) findViewById(R.id.title_bar_add);
        // The add button is hidden; title_over is the save action on this screen.
        title_bar_add.setVisibility(View.GONE);
        title_bar_add.setText("完成");

        try {
            // This lookup uses an empty-string fallback for the user id, while the catalog queries
            // fall back to "100".
            TableConfig tableConfig = DbManage.manager.selector(TableConfig.class).where("uid", "=", "" + SPUtils.get(this, "用户id", "")).findFirst();
            SystemSetModel setModel = new SystemSetModel();
            if (tableConfig == null) {
                tableConfig = new TableConfig();
            }
            Logger.myLog("tableConfig").e(gson.toJson(tableConfig));
            // FieldState is built from each config string and exposes isOpen; each check hides a
            // row and its line together.
            SystemSetModel.FieldState state = setModel.new FieldState(tableConfig.getGoods_name());
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.ll_name).setVisibility(View.GONE);
                findViewById(R.id.name_line).setVisibility(View.GONE);
            }
            state = setModel.new FieldState(tableConfig.getGoods_catalog());
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.ll_classify).setVisibility(View.GONE);
                findViewById(R.id.name_classify).setVisibility(View.GONE);
            }
            state = setModel.new FieldState(tableConfig.getGoodscode());
            Logger.myLog("set").e(tableConfig.getGoodscode() + "  " + state.isOpen);
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.ll_number).setVisibility(View.GONE);
                findViewById(R.id.line_number).setVisibility(View.GONE);
            }
            state = setModel.new FieldState(tableConfig.getGoodsbarcode());
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.ll_code).setVisibility(View.GONE);
                findViewById(R.id.line_code).setVisibility(View.GONE);
            }

            state = setModel.new FieldState(tableConfig.getGoodsbarcode());
            Logger.myLog("set").e(tableConfig.getGoodsbarcode() + "  " + state.isOpen);
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.ll_code).setVisibility(View.GONE);
                findViewById(R.id.line_code).setVisibility(View.GONE);
            }
            state = setModel.new FieldState(tableConfig.getPurchase_price());
            Logger.myLog("set").e(tableConfig.getPurchase_price() + "  " + state.isOpen);
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.ll_tel).setVisibility(View.GONE);
                findViewById(R.id.tel_line).setVisibility(View.GONE);
            }
            state = setModel.new FieldState(tableConfig.getPurchase_number());
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.ll_weChat).setVisibility(View.GONE);
                findViewById(R.id.weChat_line).setVisibility(View.GONE);
            }
            state = setModel.new FieldState(tableConfig.getPurchase_totle_price());
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.ll_bank).setVisibility(View.GONE);
                findViewById(R.id.bank_line).setVisibility(View.GONE);
            }
            state = setModel.new FieldState(tableConfig.getRealPayMoney());
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.ll_real_pay).setVisibility(View.GONE);
                findViewById(R.id.real_pay_line).setVisibility(View.GONE);
            }
            state = setModel.new FieldState(tableConfig.getDiscount());
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.ll_preferential).setVisibility(View.GONE);
                findViewById(R.id.preferential_line).setVisibility(View.GONE);
            }
            state = setModel.new FieldState(tableConfig.getPayables());
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.ll_debt).setVisibility(View.GONE);
                findViewById(R.id.debt_line).setVisibility(View.GONE);
            }
            state = setModel.new FieldState(tableConfig.getExplain());
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.ll_explain).setVisibility(View.GONE);
                findViewById(R.id.explain_line).setVisibility(View.GONE);
            }

            state = setModel.new FieldState(tableConfig.getProduceDate());
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.pro_produce_layout).setVisibility(View.GONE);
                findViewById(R.id.pro_produce_line).setVisibility(View.GONE);
            }

            state = setModel.new FieldState(tableConfig.getValidDate());
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.valide_layout).setVisibility(View.GONE);
                findViewById(R.id.valide_line).setVisibility(View.GONE);
            }
            state = setModel.new FieldState(tableConfig.getSell_price());
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.ll_alipay).setVisibility(View.GONE);
                findViewById(R.id.alipay_line).setVisibility(View.GONE);
            }
            state = setModel.new FieldState(tableConfig.getImage());
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.ll_img).setVisibility(View.GONE);
                findViewById(R.id.img_line).setVisibility(View.GONE);
                findViewById(R.id.lv_goods_name).setVisibility(View.GONE);
            }
            state = setModel.new FieldState(tableConfig.getDuedate());
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.ll_duedate).setVisibility(View.GONE);
                findViewById(R.id.duedate_line).setVisibility(View.GONE);
            }

            state = setModel.new FieldState(tableConfig.getProCompanay());
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.pro_company_layout).setVisibility(View.GONE);
                findViewById(R.id.pro_company_line).setVisibility(View.GONE);
            }
            state = setModel.new FieldState(tableConfig.getPayway());
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.ll_receivable_type).setVisibility(View.GONE);
                findViewById(R.id.receivable_type_line).setVisibility(View.GONE);
            }
            state = setModel.new FieldState(tableConfig.getPurchaseDate());
            if (state.isOpen == 0) {//不显示
                findViewById(R.id.submitdata_layout).setVisibility(View.GONE);
                findViewById(R.id.submitdate_line).setVisibility(View.GONE);
            }
            // Supplier is the only row that is also set visible when its setting is on.
            state = setModel.new FieldState(tableConfig.getSupply());
            if(state.isOpen==0){
                findViewById(R.id.ll_address).setVisibility(View.GONE);
                findViewById(R.id.address_line).setVisibility(View.GONE);
            }else{
                findViewById(R.id.ll_address).setVisibility(View.VISIBLE);
                findViewById(R.id.address_line).setVisibility(View.VISIBLE);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvent() {
        title_bar_back.setOnClickListener(this);
        tv_supplier.setOnClickListener(this);
        title_over.setOnClickListener(this);
        title_delete.setOnClickListener(this);
        ll_duedate.setOnClickListener(this);
        ll_classify.setOnClickListener(this);
        iv_img.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        ll_receivable_type.setOnClickListener(this);
        et_preferential.setOnFocusChangeListener(this);
        et_real_pay.setOnFocusChangeListener(this);
        submitdata_layout.setOnClickListener(this);

        // The watchers on et_price and et_total_price only pass input to Util.numberFormat; the
        // recalculation in afterTextChanged is driven by et_number, et_paid, et_real_pay and
        // et_preferential.
        et_paid.addTextChangedListener(new MyTextWatcher(et_paid));
        et_price.addTextChangedListener(new MyTextWatcher(et_price));
        et_total_price.addTextChangedListener(new MyTextWatcher(et_total_price));
        et_number.addTextChangedListener(new MyTextWatcher(et_number));
        et_real_pay.addTextChangedListener(new MyTextWatcher(et_real_pay));
        et_preferential.addTextChangedListener(new MyTextWatcher(et_preferential));
        // The scan button is not kept in a field and is wired directly by id.
        findViewById(R.id.code_scan).setOnClickListener(this);
        produceDate.setOnClickListener(this);
        valideView.setOnClickListener(this);
    }

    /**
     * One watcher per numeric field; it remembers which field it watches so afterTextChanged knows
     * which recalculation to run. Nothing is recalculated unless both et_paid and et_total_price
     * hold text, and any exception, such as a failed parse, is swallowed, leaving the other fields
     * as they were.
     */
    class MyTextWatcher implements TextWatcher {
        private EditText view;

        public MyTextWatcher(EditText view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Util.numberFormat(s, view);
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (!Util.isEmpty(et_paid.getText().toString().trim()) && !Util.isEmpty(et_total_price.getText().toString().trim())) {
                    // Quantity or unit price changed. The purchase quantity is rebuilt as entered
                    // stock minus the batch's saved stock plus its saved purchase, and the total
                    // is that quantity times the unit price; for purchase 10, stock 4, entered
                    // stock 7 and price 2.5 this gives purchase 13 and total 32.5. An empty
                    // et_number counts as 0.
                    if (view == et_number) {
                        if (Util.isEmpty(et_number.getText().toString().trim())) {
                            et_total_price.setText("" + df.format((0.0f - batch.getStock_number() + batch.getPurchase_number()) * Float.parseFloat(et_paid.getText().toString().trim())));
                            et_purchase.setText("" + df.format(0.0f - batch.getStock_number() + batch.getPurchase_number()));
                            // Paid and debt are both set to the total and the discount to 0. These
                            // setText calls run the et_real_pay and et_preferential watchers in
                            // turn, and for a positive total the discount branch then sets the
                            // debt to 0.
                            et_real_pay.setText(et_total_price.getText().toString());
                            et_debt.setText(et_total_price.getText().toString());
                            et_preferential.setText("0");
                        } else {
                            et_total_price.setText("" + df.format((Float.parseFloat(et_number.getText().toString().trim()) - batch.getStock_number() + batch.getPurchase_number()) * Float.parseFloat(et_paid.getText().toString().trim())));
                            et_purchase.setText("" + df.format(Float.parseFloat(et_number.getText().toString().trim()) - batch.getStock_number() + batch.getPurchase_number()));
                            et_real_pay.setText(et_total_price.getText().toString());
                            et_debt.setText(et_total_price.getText().toString());
                            et_preferential.setText("0");
                        }
                    } else if (view == et_paid) {
                        et_total_price.setText("" + df.format((Float.parseFloat(et_number.getText().toString().trim()) - batch.getStock_number() + batch.getPurchase_number()) * Float.parseFloat(et_paid.getText().toString().trim())));
                        et_purchase.setText("" + df.format(Float.parseFloat(et_number.getText().toString().trim()) - batch.getStock_number() + batch.getPurchase_number()));
                        et_real_pay.setText(et_total_price.getText().toString());
                        et_debt.setText(et_total_price.getText().toString());
                        et_preferential.setText("0");
                    }
                    // Paid amount changed: debt = total − paid − discount, e.g. total 100, paid 60
                    // and discount 10 give a debt of 30. A paid amount above the total is reset to
                    // the total, which runs this branch again before the discount is set to 0.
                    if (view == et_real_pay) {

                        float realPay = 0;
                        if (!Util.isEmpty(et_real_pay.getText().toString().trim())) {
                            realPay = Float.parseFloat(df.format(Float.parseFloat(et_real_pay.getText().toString().trim())));
                        }
                        //优惠
                        float discount = 0;
                        if (!Util.isEmpty(et_preferential.getText().toString().trim())) {
                            discount = Float.parseFloat(df.format(Float.parseFloat(et_preferential.getText().toString().trim())));
                        }
                        float totlePrice = Float.parseFloat(et_total_price.getText().toString().trim());
                        if (Util.isEmpty(et_real_pay.getText().toString())) {
                            et_debt.setText("" + df.format(totlePrice - realPay - discount));
                        } else {
                            if (Float.parseFloat(et_real_pay.getText().toString().trim()) > Float.parseFloat(et_total_price.getText().toString().trim())) {
                                Toast.makeText(mContext, "实付款不能超过进货总价", Toast.LENGTH_SHORT).show();
                                et_debt.setText("" + df.format(totlePrice - realPay - discount));
                                et_real_pay.setText("" + totlePrice);
                                et_preferential.setText("0");
                            } else {
                                et_debt.setText("" + df.format(totlePrice - realPay - discount));
                            }
                        }
                    } else if (view == et_preferential) {
                        float realPay = 0;
                        if (!Util.isEmpty(et_real_pay.getText().toString().trim())) {
                            realPay = Float.parseFloat(df.format(Float.parseFloat(et_real_pay.getText().toString().trim())));
                        }
                        //优惠
                        float discount = 0;
                        if (!Util.isEmpty(et_preferential.getText().toString().trim())) {
                            discount = Float.parseFloat(df.format(Float.parseFloat(et_preferential.getText().toString().trim())));
                        }
                        float totlePrice = Float.parseFloat(et_total_price.getText().toString().trim());
                        if (Util.isEmpty(et_preferential.getText().toString().trim())) {
                            et_debt.setText("" + df.format(totlePrice - realPay - discount));
                        } else {
                            if (Float.parseFloat(et_preferential.getText().toString().trim()) > Float.parseFloat(et_total_price.getText().toString().trim())) {
                                et_preferential.setText("0");
                                Toast.makeText(mContext, "优惠金额不能超过进货总价", Toast.LENGTH_SHORT).show();
                                et_debt.setText("" + df.format(totlePrice - discount));
                                et_real_pay.setText("" + totlePrice);
                            } else {
                                if (realPay == 0) {
                                    et_debt.setText("" + df.format(totlePrice - realPay - discount));
                                } else {
                                    // The new discount is compared with the debt still shown. If
                                    // it is larger, debt becomes 0 and paid drops to total −
                                    // discount, e.g. total 100, paid 95, debt 5 and discount 10
                                    // give paid 90 and debt 0; otherwise debt = total − paid −
                                    // discount.
                                    if (discount > Float.parseFloat(et_debt.getText().toString())) {
                                        et_debt.setText("0");
                                        et_real_pay.setText("" + df.format(totlePrice - discount));
                                    } else {
                                        et_debt.setText("" + df.format(totlePrice - realPay - discount));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initData() {
        try {
            title_bar_name.setText("修改商品");
            batch = (TableBatch) getIntent().getSerializableExtra("batch");
            supplier = (TableSupplier) getIntent().getSerializableExtra("supplier");
            good = DbManage.manager.selector(TableGoods.class).where("onlyId", "=", batch.getGoods_id()).findFirst();
            if (batch != null) {
                TableGoodsCatalog catalog = DbManage.manager.selector(TableGoodsCatalog.class).where("onlyId", "=", good.getCatalogID()).findFirst();
                TableReceivableType receivableType = DbManage.manager.selector(TableReceivableType.class).where("onlyId", "=", batch.getReceivableType()).findFirst();
                if (receivableType != null) {
                    et_receivable_type.setText(receivableType.getReceivableName());
                }
                // The batch number comes from its own "batch_num" extra and is shown only as a
                // hint.
                et_batch.setHint(getIntent().getStringExtra("batch_num"));
                et_name.setText(good.getName());
                // et_total_price is still empty when et_paid and et_number are filled, so the
                // watcher's quantity recalculation does not run for them; et_real_pay and
                // et_preferential are filled after it, so their branches do run and may rewrite
                // et_debt.
                et_paid.setText("" + df.format(batch.getPurchase_price()));
                et_price.setText("" + df.format(batch.getSell_price()));
                et_number.setText("" + df.format(batch.getStock_number()));
                et_total_price.setText("" + df.format(batch.getPurchase_totle_price()));
                et_purchase.setText((Util.isEmpty(batch.getPurchase_number() + "") ? 0.0f : batch.getPurchase_number()) + "");
                et_explain.setText(batch.getExplain());
                // The purchase date is formatted with sdf and falls back to dateFormat, the same
                // order in which save parses it.
                if(batch.getSubmit_date() != null){

                    try{
                        submitdata_view.setText(sdf.format(batch.getSubmit_date()));
                    }catch (Exception e){
                        e.printStackTrace();
                        try {
                            submitdata_view.setText(dateFormat.format(batch.getSubmit_date()));
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                }
                if (batch.getProduceDate() != null) {
                    try {
                        produceDate.setText(dateFormat.format(batch.getProduceDate()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (batch.getValideDate() != null) {
                    valideView.setText(dateFormat.format(batch.getValideDate()));
                }
                proCompanyView.setText(batch.getProCompany());
                et_real_pay.setText("" + batch.getRealPayMoney());
                et_debt.setText("" + batch.getPayables());
                et_preferential.setText("" + batch.getDiscount());
                et_code.setText(batch.getGoodsBarcode());
                et_goods_number.setText(batch.getGoodsCode());
                if (batch.getImage() != null && !Util.isEmpty(batch.getImage())) {
                    if (batch.getImage().contains("http://") || batch.getImage().contains("https://")) {
                        Glide.with(mContext).load(batch.getImage()).into(iv_img);
                    } else {
                        File file = new File(batch.getImage());
                        if (file.exists() && file.isFile()) {
                            Glide.with(mContext).load(file).into(iv_img);
                        }
                    }
                    iv_delete.setVisibility(View.VISIBLE);
                }
                if (catalog != null) {
                    tv_classify.setText(catalog.getName());
                }
                if (batch.getDuedate() != null) {
                    tv_duedate.setText(new SimpleDateFormat("yyyy-MM-dd").format(batch.getDuedate()));
                }
                if (supplier != null) {
                    tv_supplier.setText(supplier.getName());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {//选择供应商
            // Replaces the supplier for this session only; it reaches the batch when the user
            // saves.
            supplier = (TableSupplier) data.getSerializableExtra("supplier");
            tv_supplier.setText(supplier.getName());
        } else if (resultCode == Constant.INTENT_SCAN_CODE && requestCode == Constant.INTENT_SCAN_CODE) {
            ArrayList<String> code = data.getStringArrayListExtra("SCAN_CODE_RESULT_STRING");
            if (code != null && code.size() > 0) {
                String content = code.get(0);
                // A scan with at least five parts split on the full-width comma "，" fills several
                // fields: part 0 is the barcode, 1 the name, 3 the producer, and parts 2 and 4
                // joined by an ASCII comma form the note. For A，B，C，D，E this gives barcode A, name
                // B, producer D and note "C,E". Any other content becomes the barcode only.
                if (content.contains("，") && content.split("，").length >= 5) {
                    et_code.setText(content.split("，")[0]);
                    et_name.setText(content.split("，")[1]);
                    et_explain.setText(content.split("，")[2] + ","+content.split("，")[4]);
                    proCompanyView.setText(content.split("，")[3]);

                } else {
                    et_code.setText(content);
                }
            }
        } else if (resultCode == 4 && requestCode == 4) {
            // Catalogs were edited in ClassifyActivity. Both lists are refilled in place, the
            // first top-level entry and its first child are highlighted, the first position
            // becomes 0 and the second stays -1.
            secondCatalog.clear();
            firstCatalog.clear();
            chooseFirstPosition = -1;
            chooseSecondPosition = -1;
            try {
                List<TableGoodsCatalog> temp = DbManage.manager.selector(TableGoodsCatalog.class)
                        .where("UId", "=", SPUtils.get(mContext, "用户id", "100"))
                        .and("status", "=", 1)
                        .and("fatherID", "=", "0").findAll();
                if (temp != null && temp.size() > 0) {
                    firstCatalog.addAll(temp);
                    if (chooseFirstPosition == -1) {
                        chooseFirstPosition = 0;
                        List<TableGoodsCatalog> temp1 = DbManage.manager.selector(TableGoodsCatalog.class)
                                .where("UId", "=", SPUtils.get(mContext, "用户id", "100"))
                                .and("status", "=", 1)
                                .and("fatherID", "=", firstCatalog.get(chooseFirstPosition).getOnlyId()).findAll();
                        if (temp1 != null && temp1.size() > 0) {
                            secondCatalog.addAll(temp1);
                            secondAdapter.setChooseId(temp1.get(0).getOnlyId());
                        }
                        firstAdapter.setChooseId(firstCatalog.get(0).getOnlyId());
                    }
                }
                firstAdapter.notifyDataSetChanged();
                secondAdapter.notifyDataSetChanged();
            } catch (DbException e) {
                e.printStackTrace();
            }


        } else if (resultCode == RESULT_OK && requestCode == 5) {//拍照
            // The previous bitmap is recycled before it is replaced, which frees its pixels.
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = (Bitmap) data.getExtras().get("data"); // 获取相机返回的数据，并转换为Bitmap图片格式
            iv_img.setImageBitmap(bitmap);
            iv_delete.setVisibility(View.VISIBLE);

        } else if (resultCode == RESULT_OK && requestCode == 6) {//选择
            resizeImage(data);
        } else if (resultCode == RESULT_OK && requestCode == 7) {//剪切返回
            // For request 7 the crop file is decoded only when the result carries extras.
            Bundle extras = data.getExtras();
            if (extras != null) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                // UCrop wrote its output to tempFile, so the image is read from disk rather than
                // from the intent.
                bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
                iv_img.setImageBitmap(bitmap);
                iv_delete.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == Constant.RECEIVABLE_TYPE_CODE && resultCode == Constant.RECEIVABLE_TYPE_CODE) {
            // Only this field and the label change here; the batch gets the id on save.
            receivableType = (TableReceivableType) data.getSerializableExtra("receivableTypeData");
            et_receivable_type.setText(receivableType.getReceivableName());
        }

    }

    /**
     * 裁剪图片
     *
     * @param data
     */
    public void resizeImage(Intent data) {
        if (tempFile.exists()) {
            tempFile.mkdir();
        }
        // Finds a source uri for UCrop. It is the content uri from the result's data string, or,
        // when the result only carries a bitmap extra, that bitmap written to tempFile. With
        // neither, no crop starts.
        Uri uri = null;
        if (data.getDataString() == null) {
            if (data.getExtras() != null) {
                Bitmap bitmap2 = (Bitmap) data.getExtras().get("data");
                try {
                    FileOutputStream out = new FileOutputStream(tempFile);
                    // Written as PNG; Android ignores the quality value for PNG.
                    bitmap2.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    uri = Uri.fromFile(tempFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            uri = Uri.parse(data.getDataString());
        }

        if (uri != null) {
            // The crop reads from the source and writes over tempFile; its result comes back as
            // request code 7.
            UCrop uCrop = UCrop.of(uri, Uri.fromFile(tempFile));
            uCrop = basisConfig(uCrop);
            uCrop = advancedConfig(uCrop);
            uCrop.start(EditGoodsActivity.this, 7);
        }
    }

    /**
     * The crop output is JPEG at quality 100. The screen shows a 4×4 grid, black status and tool
     * bars, free-style cropping and no bottom controls.
     */
    private UCrop advancedConfig(UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();

        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setStatusBarColor(ContextCompat.getColor(this, android.R.color.black));

        options.setCropGridColumnCount(4);
        options.setCropGridRowCount(4);
        options.setImageToCropBoundsAnimDuration(1000);
        options.setToolbarColor(ContextCompat.getColor(this, android.R.color.black));

        options.setCompressionQuality(100);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(true);

        return uCrop.withOptions(options);
    }

    /**
     * Sets the crop aspect ratio and max size for the resulting image.
     *
     * @param uCrop - ucrop builder instance
     * @return - ucrop builder instance
     */
    private UCrop basisConfig(UCrop uCrop) {
        uCrop.useSourceImageAspectRatio();
        uCrop.withAspectRatio(1, 1);
        // The cropped result is capped at 500 by 500 pixels.
        uCrop.withMaxResultSize(500, 500);
        return uCrop;
    }

    /**
     * 保存图片
     *
     * @param imageName
     */
    private String saveImage(String imageName) {
        // Writes the bitmap as a quality-100 JPEG to mFilePath/<imageName>.jpg and returns its
        // absolute path. It returns "" when there is no bitmap or the write throws. The file at
        // the batch's old image path is deleted first.
        String path = null;
        //删除原来的图片
        if (!Util.isEmpty(batch.getImage())) {
            File temp = new File(batch.getImage());
            temp.delete();
        }

        if (Util.isEmpty(mFilePath)) {//出错了
            Toast.makeText(this, "图片保存失败，请确认您手机上是否安装存储卡后重试", Toast.LENGTH_SHORT).show();
        } else {
            if (bitmap != null) {
                //保存到本地
                File tempFile = new File(mFilePath);

                if (!tempFile.exists()) {
                    // mkdirs also creates any missing parent directories.
                    tempFile.mkdirs();
                }
                // The same name is used for each batch, so saving again replaces the file in
                // place.
                File file = new File(mFilePath, imageName + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // The inner finally closes the stream even when compress or flush throws,
                    // before the IOException is handled below.
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "图片保存失败，请确认您手机上是否安装存储卡后重试", Toast.LENGTH_SHORT).show();
                    return "";
                }

                // A second copy goes into the system gallery, and the scan broadcast makes the
                // written file visible to media apps.
                MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                        bitmap, imageName + ".jpg", null);

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                mContext.sendBroadcast(intent);
                // The crop scratch file is removed once its content is saved.
                this.tempFile.delete();
                path = file.getAbsolutePath();
            } else {
                path = "";
            }
        }
        return path;
    }

    /**
     * Implemented by whatever BalanceActivity.goodsChanged holds; onGoodsChanger is called after
     * the batch and goods have been saved.
     */
    public interface GoodsChangedListener{
        void onGoodsChanger();
    }

    /**
     * 弹出对话框
     */
    private void setDialog() {
        // Shows the photo-source sheet at the bottom of the screen, as wide as the display, with
        // its height taken from measuring the inflated layout unconstrained (measure(0, 0)). Its
        // camera, gallery and cancel buttons route back through onClick.
        mCameraDialog = new Dialog(this, R.style.BottomDialog);
        View root = LayoutInflater.from(this).inflate(R.layout.photo_bottom, null);
        root.findViewById(R.id.btn_choose_img).setOnClickListener(this);
        root.findViewById(R.id.btn_open_camera).setOnClickListener(this);
        root.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0;
        lp.y = 0;

        lp.width = this.getResources().getDisplayMetrics().widthPixels; // 宽度
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        mCameraDialog.show();
    }
}
