/*
 * Records a purchase (stock-in) of a good and saves it to the local database. `onCreate` builds
 * the form and loads the goods and catalog lists, and it pre-fills the form when the intent
 * carries a batch. The save button either adds a new batch to an existing good whose name matches
 * exactly, or creates a new good together with its first batch. Either way it may also store a
 * barcode row. Form state is shared through fields: the chosen catalog positions, supplier,
 * payment type, picked image bitmap and passed-in batch are set by dialogs and `onActivityResult`,
 * and read at save time. `MyTextWatcher` keeps the total, paid, discount and debt fields
 * consistent as the user types, and `initStockItemView` shows or hides form rows from the user's
 * `TableConfig` settings.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.com.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.DialogChooseGoodsAdapter;
import com.sysazo.inventory.adapter.PopWindowAdapter;
import com.sysazo.inventory.adapter.StockClassifyAdapter;
import com.sysazo.inventory.constant.Constant;
import com.sysazo.inventory.model.SystemSetModel;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBarcode;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableConfig;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableGoodsCatalog;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.AlertDialog;
import com.sysazo.inventory.view.DateChooseWheelViewDialog;
import com.sysazo.inventory.view.NoScrollListview;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * Screen for entering one purchase. Every clickable view shares the single `onClick` switch, and
 * focus changes on the name, discount, real-pay and barcode fields go to `onFocusChange`.
 */
public class StockActivity extends BaseActivity implements
		View.OnFocusChangeListener {
	private TextView  et_receivable_type, tv_classify, tv_duedate,
			produceDate, valideView, submitdata_view;


	private ImageView title_bar_back, goodsListReturnView,  code_scan;
	private ImageView  saveView, setView;
	private EditText et_name, et_paid, et_price, et_preferential,
			et_real_pay, et_debt,  et_goods_number, proCompanyView,
			et_number, et_total_price, et_code;
	private NoScrollListview lv_goods_name;
	private FrameLayout fl_else;
	private PopWindowAdapter adapter;
	/**
	 * Row indexes chosen in the two-level classify dialog. Both are -1 until the dialog is
	 * confirmed, and opening the dialog or reloading the catalog resets them to -1. Save only uses
	 * them to set a catalog when both are not -1.
	 */
	private int chooseFirstPosition = -1, chooseSecondPosition = -1;
	private LinearLayout  ll_supplier, ll_calculator, ll_duedate,
			ll_receivable_type, ll_classify;
	private EditText et_explain;
	private LinearLayout submitdata_layout;
	/**
	 * Top-level catalog rows (`fatherID` "0") and the children of the selected top-level row. The
	 * adapters hold these same list objects, so reloads clear and refill them in place instead of
	 * replacing them.
	 */
	private List<TableGoodsCatalog> secondCatalog, firstCatalog;
	private ListView lv_first, lv_second;
	private AlertDialog classiifyDialog;
	private TableSupplier supplier;
	/**
	 * All goods visible to the user, loaded in `initData`. It backs the name suggestion list and
	 * the name match at save time.
	 */
	private List<TableGoods> goods;
	/**
	 * Scratch file on external storage. It is both the crop source when an album result has no URI
	 * and the crop output, and `saveImage` deletes it after writing the final image.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory()
			.getAbsolutePath(), "tempImage.jpg");

	/**
	 * Folder where `saveImage` writes the final image. It is the DCIM Camera folder when external
	 * storage is mounted, and an image folder in app storage otherwise.
	 */
	private String mFilePath = "";
	private ImageView iv_img, iv_delete;
	/**
	 * Per-good marker inside the name filter: true once the good matched on initials, so the
	 * full-pinyin test is skipped for it.
	 */
	private boolean flag = false;
	/**
	 * Goods that match the typed name. When empty, the suggestion list shows the full `goods`
	 * list, and the item click handler uses that to pick which list a position indexes.
	 */
	private List<TableGoods> temp_goods = new ArrayList<TableGoods>();

	/**
	 * Rounds to at most two decimals with no trailing zeros. For example, 3.456 formats as "3.46"
	 * and 10.0 as "10". Amounts are formatted and parsed back so that stored floats carry the
	 * rounded value.
	 */
	private DecimalFormat df = new DecimalFormat("#.##");
	/**
	 * Batch passed in the intent under "batch", for example when coming from inventory. It
	 * supplies the pre-filled values and the old image, and it is distinct from the local `batch`
	 * variables built during save.
	 */
	private TableBatch batch;

	/**
	 * Catalog of the good last picked from the suggestion list, looked up by the good's catalog
	 * id. It stays null until such a pick happens.
	 */
	private TableGoodsCatalog catalog = null;
	/**
	 * Catalog of the good that owns the passed-in batch. A new good falls back to it when no
	 * classify choice was confirmed.
	 */
	TableGoodsCatalog tempCatalog;
	private StockClassifyAdapter firstAdapter, secondAdapter;
	private Dialog mCameraDialog;
	private AlertDialog chooseGoodsDialog;
	private Intent intent;
	/**
	 * Image picked by camera, album or crop. It is written to disk only at save time by
	 * `saveImage`, and cleared by the delete button.
	 */
	private Bitmap bitmap;
	private TextView title_bar_name;
	/**
	 * Payment type chosen on the payment-type screen, or loaded from the passed-in batch. Its id
	 * is stored on the batch.
	 */
	private TableReceivableType receivableType;
	/**
	 * Barcode rows found for the entered or scanned barcode. `initChooseGoodsDialog` binds its
	 * list to this field, so it must be set before that call.
	 */
	private List<TableBarcode> dialogBarcodes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock);
		initView();
		initStockItemView();
		initEvent();
		initData();
		initClassifyDialog();
		// Defaults the purchase date to the current time using `sdf`. At save time `sdf` is tried
		// first and `dateFormat` second, so either text form parses.
		submitdata_view.setText(sdf.format(getCurrentTime()));
		// Shows the settings hint dialog only on the first visit, then stores "1" under the same
		// key so it does not show again.
		if("0".equals(SPUtils.get(this, "isStockSetVisable", "0"))) {
			showStockSetDialog();
			SPUtils.put(this, "isStockSetVisable", "1");
		}
	}



	protected void initClassifyData() {
	}

	protected void initChooseGoodsDialog() {
		// Rebuilds the dialog on every call so the list adapter binds the current
		// `dialogBarcodes`. A tap copies that row's goods name into the name field and closes the
		// dialog.
		chooseGoodsDialog = new AlertDialog(this).builder(R.layout.dialog_choose_goods);
		ListView lv_goods = (ListView) chooseGoodsDialog.getLayoutView()
				.findViewById(R.id.lv_goods);
		lv_goods.setAdapter(new DialogChooseGoodsAdapter(this, dialogBarcodes));
		lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				et_name.setText(dialogBarcodes.get(position).getGoodsname());
				chooseGoodsDialog.dismiss();
			}
		});
	}
	protected void initClassifyDialog() {
		try {
			// Top-level catalogs are the user's rows with status 1 and `fatherID` "0". The user id
			// comes from preferences, with "100" as the default.
			firstCatalog = DbManage.manager
					.selector(TableGoodsCatalog.class)
					.where("UId", "=",
							SPUtils.get(mContext, "用户id", "100"))
					.and("status", "=", 1).and("fatherID", "=", "0")
					.findAll();

			// The second list initially holds the children of the first top-level row. It is not
			// queried when there are no top-level rows.
			if (firstCatalog != null && firstCatalog.size() > 0) {
				secondCatalog = DbManage.manager
						.selector(TableGoodsCatalog.class)
						.where("UId", "=",
								SPUtils.get(mContext, "用户id", "100"))
						.and("status", "=", 1)
						.and("fatherID", "=", firstCatalog.get(0).getOnlyId())
						.findAll();
			}
			classiifyDialog = new AlertDialog(this).builder(R.layout.dialog_choose_classify);
			classiifyDialog.getLayoutView().findViewById(R.id.btn_neg)
					.setOnClickListener(this);

			lv_first = (ListView) classiifyDialog.getLayoutView()
					.findViewById(R.id.lv_first);
			lv_second = (ListView) classiifyDialog.getLayoutView()
					.findViewById(R.id.lv_second);
			initClassifyData();
			// Null query results become empty lists so that the adapters, the later
			// `clear()`/`addAll()` calls and the size checks can all use them.
			if (firstCatalog == null) {
				firstCatalog = new ArrayList<TableGoodsCatalog>();
			}
			if (secondCatalog == null) {
				secondCatalog = new ArrayList<TableGoodsCatalog>();
			}
			// With a picked catalog, the highlight depends on level. A top-level catalog is
			// highlighted in the first list. A child highlights its parent in the first list and
			// itself in the second.
			if (catalog != null) {
				chooseFirstPosition = -1;
				chooseSecondPosition = -1;
				if (catalog.getFatherID().equals("0")) {
					firstAdapter = new StockClassifyAdapter(this, firstCatalog,
							catalog.getOnlyId());
					secondAdapter = new StockClassifyAdapter(this,
							secondCatalog, "0");
				} else {
					TableGoodsCatalog temp = DbManage.manager
							.selector(TableGoodsCatalog.class)
							.where("onlyId", "=", catalog.getFatherID())
							.and("status", "=", 1).findFirst();
					firstAdapter = new StockClassifyAdapter(this, firstCatalog,
							temp.getOnlyId());
					secondAdapter = new StockClassifyAdapter(this,
							secondCatalog, catalog.getOnlyId());
				}
			} else {
				// Without a picked catalog, the first row of each list is highlighted, or id "0"
				// when a list is empty.
				firstAdapter = new StockClassifyAdapter(this, firstCatalog,
						firstCatalog != null && firstCatalog.size() > 0 ? firstCatalog
								.get(0).getOnlyId() : "0");
				secondAdapter = new StockClassifyAdapter(this, secondCatalog,
						secondCatalog != null && secondCatalog.size() > 0 ? secondCatalog
								.get(0).getOnlyId() : "0");
			}

			lv_first.setAdapter(firstAdapter);
			lv_second.setAdapter(secondAdapter);
			lv_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// Choosing a top-level row resets the child choice to -1. The dialog's
						// confirm button then turns that -1 into 0, so the first child is used.
						chooseFirstPosition = position;
						chooseSecondPosition = -1;
						firstAdapter.setChooseId(firstCatalog.get(position)
								.getOnlyId());
						firstAdapter.notifyDataSetChanged();
						// Reloads the children of the tapped row and refills `secondCatalog` in
						// place, so the second adapter, which holds that list, shows them after
						// `notifyDataSetChanged`.
						List<TableGoodsCatalog> tempCatalog = DbManage.manager
								.selector(TableGoodsCatalog.class)
								.where("UId",
										"=",
										SPUtils.get(mContext, "用户id",
												"100"))
								.and("status", "=", 1)
								.and("fatherID", "=",
										firstCatalog.get(position).getOnlyId())
								.findAll();
						if (secondCatalog != null) {
							secondCatalog.clear();
						}
						if (tempCatalog != null && tempCatalog.size() > 0) {
							secondCatalog.addAll(tempCatalog);
						}
						// Highlights the first child, or id "0" when the tapped row has no
						// children.
						secondAdapter
								.setChooseId(secondCatalog != null
										&& secondCatalog.size() > 0 ? secondCatalog
										.get(0).getOnlyId() : "0");
						secondAdapter.notifyDataSetChanged();
					} catch (DbException e) {
						e.printStackTrace();
					}

				}
			});
			lv_second.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Records the child index for confirm and save, and moves the highlight to it.
					chooseSecondPosition = position;
					secondAdapter.setChooseId(secondCatalog.get(position)
							.getOnlyId());
					secondAdapter.notifyDataSetChanged();
				}
			});
			classiifyDialog.getLayoutView().findViewById(R.id.tv_classify_edit)
					.setOnClickListener(this);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initStockItemView();
		Logger.myLog().e("开始刷新");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.code_scan:
			// Opens the scanner for one code. The scan result is handled in `onActivityResult`
			// under `Constant.INTENT_SCAN_CODE`, which must match both the request code and the
			// result code.
			intent = new Intent(mContext, QrCodeActivity.class);
			intent.putExtra("isOnlyOne", true);
			intent.putExtra("titleName", "扫码添加");
			intent.putExtra("markName", " 已录入商品编码信息，如需修改到[订单管理]里修改");
			startActivityForResult(intent, Constant.INTENT_SCAN_CODE);
			break;
		case R.id.fl_else:
			lv_goods_name.setVisibility(View.GONE);
			goodsListReturnView.setVisibility(View.GONE);
			break;
		case R.id.goodsNameReturnView:
			lv_goods_name.setVisibility(View.GONE);
			goodsListReturnView.setVisibility(View.GONE);
			break;
		case R.id.title_bar_back:
			// Back in the title bar first closes an open suggestion list, and only finishes the
			// screen when the list is already hidden.
			if (lv_goods_name.getVisibility() == View.VISIBLE) {
				lv_goods_name.setVisibility(View.GONE);
				goodsListReturnView.setVisibility(View.GONE);
			} else {
				finish();
			}
			break;
		case R.id.title_bar_add:
			// Save. A name is required, and nothing is written without it.
			if (Util.isEmpty(et_name.getText().toString().trim())) {
				Toast.makeText(mContext, "商品名称不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// An existing good is matched by exact, case-sensitive equality with the trimmed
				// name. The first match gets a new batch, and the method returns without creating
				// a good.
				if (goods != null) {
					for (TableGoods good : goods) {
						if (good.getName().equals(
								et_name.getText().toString().trim())) {// 若商品已添加过，则添加批次信息
							// This local batch shadows the `batch` field. Below, `this.batch`
							// means the passed-in batch. Ids are the current time in milliseconds
							// followed by `getRandom()` and `str_imei`.
							TableBatch batch = new TableBatch();
							batch.setOnlyId(getCurrentTime().getTime() + ""
									+ getRandom() + str_imei);
							batch.setGoods_id(good.getOnlyId());
							if (supplier != null) {
								batch.setSupplier_id(supplier.getOnlyId());
							}
							// Each amount field that is empty becomes 0. Otherwise it is parsed,
							// rounded to two decimals by `df` and parsed again. A non-numeric
							// entry throws `NumberFormatException`, which is caught at the end of
							// the save case.
							batch.setPurchase_price(Util.isEmpty(et_paid.getText()
									.toString().trim()) ? 0 : Float
									.parseFloat(df.format(Float
											.parseFloat(et_paid.getText()
													.toString().trim()))));
							batch.setSell_price(Util.isEmpty(et_price.getText().toString()
									.trim()) ? 0 : Float
									.parseFloat(df.format(Float
											.parseFloat(et_price.getText()
													.toString().trim()))));
							// Purchase number is derived from the entered quantity together with
							// the purchase and stock numbers already held by this new batch
							// object. Stock number is then set to the entered quantity, or 0 when
							// it is empty.
							batch.setPurchase_number(Util.isEmpty(et_number
									.getText().toString().trim()) ? batch
									.getPurchase_number() : Float
									.parseFloat(et_number.getText().toString()
											.trim())
									- batch.getStock_number()
									+ batch.getPurchase_number());
							batch.setStock_number(Util.isEmpty(et_number
									.getText().toString().trim()) ? 0 : Float
									.parseFloat(et_number.getText().toString()
											.trim()));
							batch.setPurchase_totle_price(Util.isEmpty(et_total_price
									.getText().toString().trim()) ? 0
									: Float.parseFloat(df.format(Float
											.parseFloat(et_total_price
													.getText().toString()
													.trim()))));
							// `Fonlyid` "0" is written on every batch created here, in both
							// branches.
							batch.setFonlyid("0");
							batch.setGoodName(good.getName());
							batch.setProCompany(proCompanyView.getText().toString());
							if (receivableType != null) {
								batch.setReceivableType(receivableType
										.getOnlyId());
							}
							batch.setExplain(et_explain.getText().toString());
							try {
								// Submit date is parsed with `sdf` and then with `dateFormat`. If
								// both fail, the date is left unset and the save continues.
								batch.setSubmit_date(sdf.parse(submitdata_view
										.getText().toString()));
							} catch (ParseException e) {
								e.printStackTrace();
								try {
									batch.setSubmit_date(dateFormat
											.parse(submitdata_view.getText()
													.toString()));
								} catch (ParseException e1) {
									e1.printStackTrace();
								}
							}
							batch.setIsBackup(0);
							batch.setIsDelete(0);
							batch.setUid((String) SPUtils.get(mContext, "用户id",
									"100"));
							// Production and expiry dates are set only when their fields have
							// text. A parse failure leaves them unset.
							if (!produceDate.getText().toString().trim()
									.isEmpty()) {
								try {
									batch.setProduceDate(dateFormat
											.parse(produceDate.getText()
													.toString().trim()));
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							if (!valideView.getText().toString().trim()
									.isEmpty()) {
								try {
									batch.setValideDate(dateFormat
											.parse(valideView.getText()
													.toString().trim()));
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							batch.setCreate_time(getCurrentTime());
							batch.setModify_time(getCurrentTime());
							// Real pay, discount and debt are each 0 when empty, and otherwise
							// rounded to two decimals, as the watcher showed them.
							float realPay = 0;
							float discount = 0;
							float debt = 0;
							if (Util.isEmpty(et_real_pay.getText().toString()
									.trim())) {
								realPay = 0;
							} else {
								realPay = Float.parseFloat(df.format(Float
										.parseFloat(et_real_pay.getText()
												.toString().trim())));
							}
							if (Util.isEmpty(et_preferential.getText()
									.toString().trim())) {
								discount = 0;
							} else {
								discount = Float.parseFloat(df.format(Float
										.parseFloat(et_preferential.getText()
												.toString().trim())));
							}
							if (Util.isEmpty(et_debt.getText().toString()
									.trim())) {
								debt = 0;
							} else {
								debt = Float.parseFloat(df.format(Float
										.parseFloat(et_debt.getText()
												.toString().trim())));
							}
							batch.setRealPayMoney(realPay);
							batch.setDiscount(discount);
							batch.setPayables(debt);
							batch.setGoodsCode(et_goods_number.getText()
									.toString());
							batch.setGoodsBarcode(et_code.getText()
									.toString());
							try {
								if (!Util.isEmpty(tv_duedate.getText()
										.toString())) {
									batch.setDuedate(dateFormat.parse(tv_duedate
											.getText().toString()));
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
							batch.setGoodsBarcode(et_code.getText()
									.toString());
							// When opened from inventory ("isInven") with no newly picked image,
							// the old batch image is carried over. A URL is kept as is, while a
							// local path is decoded and saved again under this batch's id.
							if (getIntent().getBooleanExtra("isInven", false)) {
								if (bitmap != null) {
									batch.setImage(saveImage(batch.getOnlyId()));
								} else if (this.batch != null
										&& this.batch.getImage() != null
										&& !Util.isEmpty(this.batch.getImage())) {
									if (this.batch.getImage().contains(
											"http://") || this.batch.getImage().contains("https://")) {
										batch.setImage(this.batch.getImage());
									} else {
										bitmap = BitmapFactory
												.decodeFile(this.batch
														.getImage());
										batch.setImage(saveImage(batch
												.getOnlyId()));
									}
								}
							} else {
								// In a plain purchase, only a newly picked image is stored.
								if (bitmap != null) {
									batch.setImage(saveImage(batch.getOnlyId()));
								}
							}
							batch.setCreate_time(getCurrentTime());
							batch.setModify_time(getCurrentTime());
							// The batch is saved before the good is updated. If a later step
							// throws, the batch row stays saved.
							DbManage.manager.save(batch);
							// Outside the inventory flow, the inventory list is opened after
							// saving.
							if (!getIntent().getBooleanExtra("isInven", false)) {
								intent = new Intent(mContext,
										InventoryActivity.class);
								startActivity(intent);
							}
							// Both positions are -1 until the classify dialog is confirmed after
							// its last opening. An unconfirmed choice keeps the good's catalog.
							if (chooseFirstPosition != -1 && chooseSecondPosition != -1) {
								// A child index within range sets the child catalog. Otherwise the
								// top-level index is used, and an empty id when that is also out
								// of range.
								if (secondCatalog != null && secondCatalog.size() > 0) {
									if (secondCatalog.size() > chooseSecondPosition) {
										good.setCatalogID(secondCatalog.get(
												chooseSecondPosition).getOnlyId());
									} else {
										if (firstCatalog != null && firstCatalog.size() > 0
												&& firstCatalog.size() > chooseFirstPosition) {
											good.setCatalogID(firstCatalog.get(
													chooseFirstPosition).getOnlyId());
										} else {
											good.setCatalogID("");
										}
									}
								} else {
									if (firstCatalog != null && firstCatalog.size() > 0
											&& firstCatalog.size() > chooseFirstPosition) {
										good.setCatalogID(firstCatalog.get(
												chooseFirstPosition).getOnlyId());
									} else {
										good.setCatalogID("");
									}
								}
							}
							good.setIsBackup(0);
							// Saves the good again to store the catalog change and the backup flag
							// set to 0.
							DbManage.manager.saveOrUpdate(good);
							// A barcode row is added only when no row already pairs this barcode
							// with this goods name, so repeated saves create no duplicates.
							if (!Util.isEmpty(et_code.getText()
									.toString().trim())) {
								TableBarcode temp = DbManage.manager
										.selector(TableBarcode.class)
										.where("goodsBarcode", "=", et_code.getText().toString())
										.and("goodsname", "=", batch.getGoodName())
										.findFirst();
								if(temp == null) {
									TableBarcode barcode = new TableBarcode();
									barcode.setCreate_time(getCurrentTime());
									barcode.setGoodsBarcode(et_code.getText()
											.toString());
									barcode.setGoodsname(good.getName());
									barcode.setOnlyId(getCurrentTime().getTime()
											+ ""
											+ getRandom() + str_imei);
									barcode.setUId(
											(String) SPUtils.get(mContext, "用户id", "100"));
									barcode.setIsBackup(0);
									DbManage.manager.saveOrUpdate(barcode);
								}
							}
							Logger.myLog().e(
									"-------" + batch.getReceivableType());
							Toast.makeText(mContext, "添加批次成功！",
									Toast.LENGTH_SHORT).show();
							// Returning here skips the shared tail after the try block, so the
							// inventory screen is not started a second time.
							finish();
							return;
						}
					}

					// No good has this name, so a new good is created with the user id taken from
					// preferences.
					TableGoods good = new TableGoods();
					good.setOnlyId(getCurrentTime().getTime() + ""
							+ getRandom() + str_imei);
					good.setName(et_name.getText().toString().trim());
					good.setIsBackup(0);
					good.setIsDelete(0);
					good.setCreate_time(getCurrentTime());
					good.setModify_time(getCurrentTime());
					good.setUid((String) SPUtils.get(mContext, "用户id", "100"));
					// With a confirmed classify choice, the child catalog is used when its index
					// is in range, and the top-level one otherwise. In every other case the
					// catalog of the passed-in batch's good is used if known, and the catalog is
					// left unset if not.
					if (chooseFirstPosition != -1 && chooseSecondPosition != -1) {
						if (secondCatalog != null && secondCatalog.size() > 0) {
							if (secondCatalog.size() > chooseSecondPosition) {
								good.setCatalogID(secondCatalog.get(
										chooseSecondPosition).getOnlyId());
							} else {
								if(tempCatalog != null) {
									good.setCatalogID(tempCatalog.getOnlyId());
								}
							}
						} else {
							if (firstCatalog.size() > chooseFirstPosition) {
								good.setCatalogID(firstCatalog.get(
										chooseFirstPosition).getOnlyId());
							} else {
								if(tempCatalog != null) {
									good.setCatalogID(tempCatalog.getOnlyId());
								}
							}
						}
					} else {
						if(tempCatalog != null) {
							good.setCatalogID(tempCatalog.getOnlyId());
						}
					}
					TableBatch batch = new TableBatch();
					batch.setOnlyId(getCurrentTime().getTime() + ""
							+ getRandom() + str_imei);
					batch.setGoods_id(good.getOnlyId());
					if (supplier != null) {
						batch.setSupplier_id(supplier.getOnlyId());
					}
					batch.setGoodName(good.getName());
					batch.setPurchase_price(!Util.isEmpty(et_paid.getText().toString())
							? Float.parseFloat(df.format(Float
							.parseFloat(et_paid.getText().toString()))) : 0);
					batch.setSell_price(!Util.isEmpty(et_price.getText().toString())
							? Float.parseFloat(df.format(Float
							.parseFloat(et_price.getText().toString()))) : 0);
					batch.setPurchase_totle_price(!Util.isEmpty(et_total_price.getText()
							.toString()) ? Float.parseFloat(df
							.format(Float.parseFloat(et_total_price.getText()
									.toString()))) : 0);
					// A new good's first batch has purchase number and stock number both equal to
					// the entered quantity.
					batch
							.setPurchase_number(!Util.isEmpty(et_number.getText()
									.toString()) ? Float
									.parseFloat(et_number.getText().toString()) : 0);
					batch
							.setStock_number(!Util.isEmpty(et_number.getText()
									.toString()) ? Float
									.parseFloat(et_number.getText().toString()) : 0);
					batch.setExplain(et_explain.getText().toString());
					batch.setProCompany(proCompanyView.getText().toString());
					try {
						batch.setSubmit_date(sdf.parse(submitdata_view.getText()
								.toString()));
					} catch (ParseException e) {
						e.printStackTrace();
						try {
							batch.setSubmit_date(dateFormat.parse(submitdata_view
									.getText().toString()));
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
					}
					batch.setFonlyid("0");
					batch.setIsBackup(0);
					batch.setIsDelete(0);
					batch.setUid((String) SPUtils.get(mContext, "用户id", "100"));
					if (receivableType != null) {
						batch.setReceivableType(receivableType.getOnlyId());
					}

					// Production date accepts `dateFormat` first and a digits-only year-month-day
					// form second. If both fail, it is left unset.
					if (!produceDate.getText().toString().trim().isEmpty()) {
						try {
							batch.setProduceDate(dateFormat.parse(produceDate
									.getText().toString().trim()));
						} catch (ParseException e) {
							try {
								batch.setProduceDate(new SimpleDateFormat(
										"yyyyMMdd").parse(
										produceDate.getText()
												.toString().trim()));
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
							e.printStackTrace();
						}
					}
					if (!valideView.getText().toString().trim().isEmpty()) {
						try {
							batch.setValideDate(dateFormat.parse(valideView
									.getText().toString().trim()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					batch.setCreate_time(getCurrentTime());
					batch.setModify_time(getCurrentTime());
					float realPay = 0;
					float discount = 0;
					float debt = 0;
					if (Util.isEmpty(et_real_pay.getText().toString()
							.trim())) {
						realPay = 0;
					} else {
						realPay = Float.parseFloat(df.format(Float
								.parseFloat(et_real_pay.getText()
										.toString().trim())));
					}
					if (Util.isEmpty(et_preferential.getText().toString()
							.trim())) {
						discount = 0;
					} else {
						discount = Float.parseFloat(df.format(Float
								.parseFloat(et_preferential.getText()
										.toString().trim())));
					}
					if (Util
							.isEmpty(et_debt.getText().toString().trim())) {
						debt = 0;
					} else {
						debt = Float.parseFloat(df.format(Float
								.parseFloat(et_debt.getText().toString()
										.trim())));
					}
					batch.setRealPayMoney(realPay);
					batch.setDiscount(discount);
					batch.setPayables(debt);
					batch.setGoodsCode(et_goods_number.getText().toString());
					batch.setGoodsBarcode(et_code.getText().toString());
					try {
						if (!Util.isEmpty(tv_duedate.getText().toString())) {
							batch.setDuedate(dateFormat.parse(tv_duedate
									.getText().toString()));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Image rules match the existing-good branch: a new bitmap wins, then the
					// image of the passed-in batch.
					if (getIntent().getBooleanExtra("isInven", false)) {
						if (bitmap != null) {
							batch.setImage(saveImage(batch.getOnlyId()));
						} else if (this.batch != null
								&& this.batch.getImage() != null
								&& !Util.isEmpty(this.batch.getImage())) {
							if (this.batch.getImage().contains("http://") || this.batch.getImage().contains("https://")) {
								batch.setImage(this.batch.getImage());
							} else {
								bitmap = BitmapFactory.decodeFile(this.batch
										.getImage());
								batch.setImage(saveImage(batch.getOnlyId()));
							}
						}
					} else {
						if (bitmap != null) {
							batch.setImage(saveImage(batch.getOnlyId()));
						}
					}
					// The good is saved before its batch so that the batch's `goods_id` refers to
					// a stored row.
					DbManage.manager.save(good);
					DbManage.manager.save(batch);
					if (!Util.isEmpty(et_code.getText()
							.toString().trim())) {
						TableBarcode temp = DbManage.manager
								.selector(TableBarcode.class)
								.where("goodsBarcode", "=", et_code.getText().toString())
								.and("goodsname", "=", batch.getGoodName())
								.findFirst();
						if(temp == null) {
							TableBarcode barcode = new TableBarcode();
							barcode.setCreate_time(getCurrentTime());
							barcode.setGoodsBarcode(et_code.getText()
									.toString());
							barcode.setGoodsname(good.getName());
							barcode.setOnlyId(getCurrentTime().getTime()
									+ ""
									+ getRandom() + str_imei);
							barcode.setUId(
									(String) SPUtils.get(mContext, "用户id", "100"));
							barcode.setIsBackup(0);
							DbManage.manager.saveOrUpdate(barcode);
						}
					}
					Logger.myLog().e("-------" + batch.getReceivableType());
					// After this toast, control falls to the shared tail, which opens the
					// inventory list unless in the inventory flow and then finishes.
					Toast.makeText(mContext, "添加商品成功！", Toast.LENGTH_SHORT).show();
				}
			} catch (DbException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
				return;
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "请输入正确的数字", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!getIntent().getBooleanExtra("isInven", false)) {
				intent = new Intent(mContext, InventoryActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.ll_address:
			// Supplier picker. Its result arrives under request code 1 with result code 1.
			intent = new Intent(mContext, ChooseSupplierActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.ll_calculator:
			// Calculator screen, seeded with the current purchase price. It returns both purchase
			// and sale price under code 2.
			intent = new Intent(mContext, CalculatorActivity.class);
			intent.putExtra("bid", et_paid.getText().toString());
			startActivityForResult(intent, 2);
			break;
		case R.id.tv_classify_edit:
			// Catalog editor. Result code 4 reloads both catalog lists.
			intent = new Intent(mContext, ClassifyActivity.class);
			startActivityForResult(intent, 4);
			break;
		case R.id.ll_duedate:
			// Due-date picker. The chosen text is stored as is and parsed with `dateFormat` at
			// save time.
			DateChooseWheelViewDialog endDateChooseDialog = new DateChooseWheelViewDialog(
					this, new DateChooseWheelViewDialog.DateChooseInterface() {

						@Override
						public void getDateTime(String time, boolean longTime) {
							tv_duedate.setText(time);
						}
					}, false);
			// 只需要年月日，隐藏时分秒
			endDateChooseDialog.setTimePickerGone(true);
			endDateChooseDialog.setDateDialogTitle("选择时间");
			endDateChooseDialog.showDateChooseDialog();
			break;
		case R.id.ll_receivable_type:
			// Payment-type screen, passing the current choice so it can be preselected. The choice
			// comes back as "receivableTypeData".
			Intent receivableIntent = new Intent(this, ReceivableTypeActivity.class);
			receivableIntent.putExtra("title", "付款方式");
			if (receivableType != null) {
				receivableIntent.putExtra("receivableChooseId", receivableType.getOnlyId());
			}
			startActivityForResult(receivableIntent, Constant.RECEIVABLE_TYPE_CODE);
			break;
		case R.id.pro_produce_view:
			// The picker returns text in "yyyy-M-d" form. It is reformatted with `dateFormat`
			// because save parses this field with `dateFormat`.
			DateChooseWheelViewDialog endDateChooseDialog1 = new DateChooseWheelViewDialog(
					this, new DateChooseWheelViewDialog.DateChooseInterface() {

				@Override
				public void getDateTime(String time, boolean longTime) {
					Logger.myLog().e(time);
					try {
						produceDate.setText(dateFormat
								.format(new SimpleDateFormat("yyyy-M-d").parse(time)));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}, true);
			endDateChooseDialog1.setTimePickerGone(true);
			endDateChooseDialog1.setDateDialogTitle("选择生产日期");
			endDateChooseDialog1.showDateChooseDialog();
			break;
		case R.id.title_bar_calendar:
			Intent setIntent = new Intent();
			setIntent.setClass(this, StockSetActivity.class);
			startActivity(setIntent);
			break;
		case R.id.valide_view:
			// Expiry date, converted the same way as the production date so that save can parse it
			// with `dateFormat`.
			DateChooseWheelViewDialog endDateChooseDialog2 = new DateChooseWheelViewDialog(
					this, new DateChooseWheelViewDialog.DateChooseInterface() {

				@Override
				public void getDateTime(String time, boolean longTime) {
					Logger.myLog().e(time);
					try {
						valideView.setText(dateFormat
								.format(new SimpleDateFormat("yyyy-M-d").parse(time)));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}, false);
			endDateChooseDialog2.setTimePickerGone(true);
			endDateChooseDialog2.setDateDialogTitle("选择生产日期");
			endDateChooseDialog2.showDateChooseDialog();
			break;
		case R.id.submitdata_layout:
			// Purchase date, converted to `dateFormat` form. Save tries `sdf` first, so this form
			// is accepted by the fallback.
			DateChooseWheelViewDialog submitDate = new DateChooseWheelViewDialog(
					this, new DateChooseWheelViewDialog.DateChooseInterface() {

				@Override
				public void getDateTime(String time, boolean longTime) {
					Logger.myLog().e(time);
					try {
						submitdata_view.setText(dateFormat
								.format(new SimpleDateFormat("yyyy-M-d").parse(time)));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}, false);
			submitDate.setTimePickerGone(true);
			submitDate.setDateDialogTitle("选择进货日期");
			submitDate.showDateChooseDialog();
			break;

		case R.id.ll_classify:
			// Opening the classify dialog clears earlier choices, so only a choice confirmed in
			// this opening is used by save.
			chooseFirstPosition = -1;
			chooseSecondPosition = -1;
			classiifyDialog.show();
			break;
		case R.id.iv_img:
			// Picks the image folder before showing the photo sheet, using the same rule as
			// `initData`.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				mFilePath = Environment.getExternalStorageDirectory()
						+ File.separator + Environment.DIRECTORY_DCIM
						+ File.separator + "Camera" + File.separator;
			} else {
				mFilePath = getApplicationContext().getFilesDir()
						.getAbsolutePath() + "/image/";
			}
			setDialog();
			break;
		case R.id.btn_open_camera:
			// The camera returns a thumbnail bitmap in the "data" extra, handled under request
			// code 5.
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(getImageByCamera, 5);
			mCameraDialog.cancel();
			break;
		case R.id.delete:
			// Clearing the image of the passed-in batch as well stops the inventory save from
			// carrying the old image over.
			bitmap = null;
			iv_img.setImageResource(R.drawable.img_defualt);
			iv_delete.setVisibility(View.GONE);
			if (batch != null) {
				batch.setImage("");
			}
			break;
		case R.id.btn_choose_img:
			// Album pick under request code 6. The result goes through `resizeImage` and the
			// cropper before it becomes the bitmap.
			Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
			openAlbumIntent.setType("image/*");
			startActivityForResult(openAlbumIntent, 6);
			mCameraDialog.cancel();
			break;
		case R.id.btn_cancel:
			mCameraDialog.cancel();
			break;
		case R.id.btn_neg:
			// Confirm: an unchosen level defaults to index 0. For example, tapping nothing shows
			// "first top-level/first child", or only the top-level name when there are no
			// children.
			if (chooseFirstPosition == -1) {
				chooseFirstPosition = 0;
			}
			if (chooseSecondPosition == -1) {
				chooseSecondPosition = 0;
			}
			if (secondCatalog != null && secondCatalog.size() > 0
					&& secondCatalog.size() > chooseSecondPosition) {
				tv_classify.setText(firstCatalog.get(chooseFirstPosition)
						.getName()
						+ "/"
						+ secondCatalog.get(chooseSecondPosition).getName());
			} else {
				if (firstCatalog != null && firstCatalog.size() > 0
						&& firstCatalog.size() > chooseFirstPosition) {
					tv_classify.setText(firstCatalog.get(chooseFirstPosition)
							.getName());
				} else {
					tv_classify.setText("");
				}
			}
			classiifyDialog.dismiss();
			break;
		case R.id.et_name:
			// Tapping the name field shows the full suggestion list when any goods exist.
			if (goods.size() > 0) {
				lv_goods_name.setVisibility(View.VISIBLE);
				goodsListReturnView.setVisibility(View.VISIBLE);
			} else {
				lv_goods_name.setVisibility(View.GONE);
				goodsListReturnView.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void initView() {
		code_scan = (ImageView) findViewById(R.id.code_scan);
		title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
		title_bar_name = (TextView) findViewById(R.id.title_bar_name);
		et_name = (EditText) findViewById(R.id.et_name);
		et_paid = (EditText) findViewById(R.id.et_tel);
		et_price = (EditText) findViewById(R.id.et_price);
		et_number = (EditText) findViewById(R.id.et_number);
		et_total_price = (EditText) findViewById(R.id.et_total_price);
		lv_goods_name = (NoScrollListview) findViewById(R.id.lv_goods_name);
		fl_else = (FrameLayout) findViewById(R.id.fl_else);
		et_receivable_type = (TextView) findViewById(R.id.et_receivable_type);
		ll_supplier = (LinearLayout) findViewById(R.id.ll_address);
		tv_supplier = (TextView) findViewById(R.id.tv_supplier);
		et_explain = (EditText) findViewById(R.id.et_explain);
		tv_classify = (TextView) findViewById(R.id.tv_classify);
		ll_calculator = (LinearLayout) findViewById(R.id.ll_calculator);
		et_goods_number = (EditText) findViewById(R.id.et_goods_number);
		et_code = (EditText) findViewById(R.id.et_code);
		et_real_pay = (EditText) findViewById(R.id.et_real_pay);
		et_debt = (EditText) findViewById(R.id.et_debt);
		et_preferential = (EditText) findViewById(R.id.et_preferential);
		tv_duedate = (TextView) findViewById(R.id.tv_duedate);
		ll_classify = (LinearLayout) findViewById(R.id.ll_classify);
		ll_duedate = (LinearLayout) findViewById(R.id.ll_duedate);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		iv_delete = (ImageView) findViewById(R.id.delete);
		submitdata_layout = (LinearLayout) findViewById(R.id.submitdata_layout);
		submitdata_view = (TextView) findViewById(R.id.submitdata_view);
		ll_receivable_type = (LinearLayout) findViewById(R.id.ll_receivable_type);
		goodsListReturnView = (ImageView) findViewById(R.id.goodsNameReturnView);
		valideView = (TextView) findViewById(R.id.valide_view);
		produceDate = (TextView) findViewById(R.id.pro_produce_view);
		proCompanyView = (EditText) findViewById(R.id.pro_company_view);
		saveView = (ImageView) findViewById(R.id.title_bar_add);
		setView = (ImageView) findViewById(R.id.title_bar_calendar);
		title_bar_name.setText("进货");
		// Pre-fills the name from the "goodName" extra, or an empty string when it is absent.
		et_name.setText(Util.isEmpty(getIntent().getStringExtra("goodName")) ? ""
				: getIntent().getStringExtra("goodName"));
		saveView.setImageResource(R.drawable.icon_img_white_save);
		setView.setImageResource(R.drawable.icon_white_img_set);
		saveView.setVisibility(View.VISIBLE);
		setView.setVisibility(View.VISIBLE);
		if (Util.isEmpty(getIntent().getStringExtra("goodName"))) {
			et_name.setText(getIntent().getStringExtra("goodName"));
		}

	}

	@Override
	protected void initEvent() {
		title_bar_back.setOnClickListener(this);
		fl_else.setOnClickListener(this);
		goodsListReturnView.setOnClickListener(this);
		saveView.setOnClickListener(this);
		setView.setOnClickListener(this);
		et_name.setOnClickListener(this);
		ll_supplier.setOnClickListener(this);
		ll_calculator.setOnClickListener(this);
		ll_duedate.setOnClickListener(this);
		code_scan.setOnClickListener(this);
		ll_classify.setOnClickListener(this);
		iv_img.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		et_name.setOnFocusChangeListener(this);
		et_preferential.setOnFocusChangeListener(this);
		et_real_pay.setOnFocusChangeListener(this);
		et_code.setOnFocusChangeListener(this);
		produceDate.setOnClickListener(this);
		valideView.setOnClickListener(this);
		submitdata_layout.setOnClickListener(this);
		ll_receivable_type.setOnClickListener(this);

		// Only these five fields recalculate money fields. The total and debt fields get no
		// watcher, so writing them causes no further recalculation.
		et_paid.addTextChangedListener(new MyTextWatcher(et_paid));
		et_number.addTextChangedListener(new MyTextWatcher(et_number));
		et_price.addTextChangedListener(new MyTextWatcher(et_price));
		et_real_pay.addTextChangedListener(new MyTextWatcher(et_real_pay));
		et_preferential
				.addTextChangedListener(new MyTextWatcher(et_preferential));
		lv_goods_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no filter results the list shows all goods, so the position indexes
				// `goods`. Otherwise it indexes `temp_goods`.
				if (temp_goods.size() == 0) {
					try {
						// Looks up the picked good's active catalog for the label and for
						// `catalog`. When none is found, the label keeps its text.
						catalog = DbManage.manager
								.selector(TableGoodsCatalog.class)
								.where("onlyId", "=",
										goods.get(position).getCatalogID())
								.and("status", "=", 1).findFirst();
					} catch (DbException e) {
						e.printStackTrace();
					}
					if(catalog != null) {
						tv_classify.setText(catalog.getName());
					}
					et_name.setText(goods.get(position).getName());
				} else {
					try{
						catalog = DbManage.manager
								.selector(TableGoodsCatalog.class)
								.where("onlyId", "=",
										temp_goods.get(position).getCatalogID())
								.and("status", "=", 1).findFirst();
					} catch(Exception e) {
						e.printStackTrace();
					}
					if(catalog != null) {
						tv_classify.setText(catalog.getName());
					}
					et_name.setText(temp_goods.get(position).getName());
				}
				// Setting the name re-runs the filter, which can show the list again, so the list
				// is hidden after the cursor is moved to the end.
				et_name.setSelection(et_name.getText().toString().length());
				lv_goods_name.setVisibility(View.GONE);
				goodsListReturnView.setVisibility(View.GONE);
			}
		});
		et_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty name restores the full list in the adapter and hides the suggestions.
				if (et_name.getText().toString().isEmpty()) {
					temp_goods.clear();
					if (adapter != null) {
						adapter.refush(goods);
					}
					flag = false;
					lv_goods_name.setVisibility(View.GONE);
					goodsListReturnView.setVisibility(View.GONE);
				} else {
					// Filtering runs only once `initData` has created the adapter.
					if (adapter != null) {
						temp_goods.clear();
						if (goods != null) {
							for (TableGoods good : goods) {
								flag = false;
								// Inputs shorter than six characters are first matched against the
								// good's initials string, using `Util.getFirstPinYin`. A good that
								// matched is added once, and the full-pinyin test is skipped for
								// it.
								if (et_name.getText()
										.toString().trim().length() < 6) {
									if (Util.getFirstPinYin(good.getName())
											.contains(
													Util.getFullPinYin(et_name
															.getText()
															.toString().trim()))) {
										temp_goods.add(good);
										flag = true;
									}
								}
								// A good that missed on initials is tested on full pinyin.
								if (!flag) {
									if (Util.getFullPinYin(good.getName())
											.contains(
													Util.getFullPinYin(et_name
															.getText()
															.toString().trim()))) {
										temp_goods.add(good);
									}
								}
							}
						}
						// The list is shown only when something matches. In the inventory flow it
						// stays hidden.
						adapter.refush(temp_goods);
						if (temp_goods.size() > 0) {
							lv_goods_name.setVisibility(View.VISIBLE);
							goodsListReturnView.setVisibility(View.VISIBLE);
						} else {
							lv_goods_name.setVisibility(View.GONE);
							goodsListReturnView.setVisibility(View.GONE);
						}
						if (getIntent().getBooleanExtra("isInven", false)) {
							lv_goods_name.setVisibility(View.GONE);
							goodsListReturnView.setVisibility(View.GONE);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void initData() {
		// Picks the image folder. `saveImage` needs it to be non-empty.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mFilePath = Environment.getExternalStorageDirectory()
					+ File.separator + Environment.DIRECTORY_DCIM
					+ File.separator + "Camera" + File.separator;
		} else {
			mFilePath = getApplicationContext().getFilesDir().getAbsolutePath()
					+ "/image/";
		}
		try {
			batch = (TableBatch) getIntent().getSerializableExtra("batch");
			supplier = (TableSupplier) getIntent().getSerializableExtra(
					"supplier");
			// Loads goods that are not deleted and whose uid is "100" or empty. For a signed-in
			// user id that is neither, that user's goods are appended.
			goods = DbManage.manager.selector(TableGoods.class)
					.where("isDelete", "=", 0)
					.and(WhereBuilder.b("uid", "=", "100").or("uid", "=", ""))
					.findAll();
			if (!SPUtils.get(mContext, "用户id", "100").equals("100")
					&& !SPUtils.get(mContext, "用户id", "100").equals("")) {
				if (goods != null) {
					goods.addAll(DbManage.manager.selector(TableGoods.class)
							.where("isDelete", "=", 0)
							.and("uid", "=",
									SPUtils.get(mContext, "用户id", "100"))
							.findAll());
				} else {
					goods = DbManage.manager.selector(TableGoods.class)
							.where("isDelete", "=", 0)
							.and("uid", "=",
									SPUtils.get(mContext, "用户id", "100"))
							.findAll();
				}
			}
			// An empty list replaces null, because later code calls `size()` on `goods` and
			// iterates over it.
			if (goods == null) {
				goods = new ArrayList<TableGoods>();
			}
			adapter = new PopWindowAdapter(mContext, goods);
			lv_goods_name.setAdapter(adapter);
			// Pre-fill from a passed-in batch. Any exception here, including a missing good row,
			// stops the remaining pre-fill without a message.
			if (batch != null) {
				TableGoods tempGoods = DbManage.manager
						.selector(TableGoods.class)
						.where("onlyId", "=", batch.getGoods_id()).findFirst();
				receivableType = (DbManage.manager
						.selector(TableReceivableType.class).where("onlyId",
								"=", batch.getReceivableType()).findFirst());
				tempCatalog = (TableGoodsCatalog) DbManage.manager
						.selector(TableGoodsCatalog.class).where("onlyId", "=",
								tempGoods.getCatalogID()).findFirst();
				et_name.setText(tempGoods.getName());
				et_paid.setText(batch.getPurchase_price() + "");
				et_number.setText(batch.getPurchase_number() + "");
				et_total_price.setText(batch.getPurchase_totle_price() + "");
				et_price.setText(batch.getSell_price() + "");
				et_explain.setText(batch.getExplain());
				if (receivableType != null) {
					et_receivable_type.setText(receivableType
							.getReceivableName());
				}
				if (batch.getProduceDate() != null) {
					produceDate.setText(dateFormat.format(batch.getProduceDate()));
				}
				if (batch.getValideDate() != null) {
					valideView.setText(dateFormat.format(batch.getValideDate()));
				}
				et_real_pay.setText(batch.getRealPayMoney() + "");
				// Debt is the stored payables. When that is 0, debt is total minus real pay. For
				// example, a total of 100 with 60 paid shows "40".
				float dept = 0;
				if (batch.getPayables() == 0) {
					dept = batch.getPurchase_totle_price()
							- batch.getRealPayMoney();
				} else {
					dept = batch.getPayables();
				}
				et_debt.setText(df.format(dept) + "");
				et_preferential.setText(batch.getDiscount() + "");
				if (batch.getDuedate() != null) {
					tv_duedate.setText(dateFormat.format(batch.getDuedate()));
				}
				et_goods_number.setText(batch.getGoodsCode());
				et_code.setText(batch.getGoodsBarcode());
				if (tempCatalog != null) {
					tv_classify.setText(tempCatalog.getName());
				}
				if (supplier != null) {
					tv_supplier.setText(supplier.getName());
				}
				// A URL image is loaded remotely, and a local path only when the file exists. The
				// image path is kept as the view's tag.
				if (batch.getImage() != null
						&& !Util.isEmpty(batch.getImage())) {
					if (batch.getImage().contains("http://") || batch.getImage().contains("https://")) {
						Glide.with(mContext).load(batch.getImage()).into(iv_img);
					} else {
						File file = new File(batch.getImage());
						if (file.exists() && file.isFile()) {// 如果文件存在;
							Glide.with(mContext).load(file).into(iv_img);
						}
					}
					iv_delete.setVisibility(View.VISIBLE);
					iv_img.setTag(batch.getImage());
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key first closes an open suggestion list, and only finishes the screen when the
		// list is already hidden.
		case KeyEvent.KEYCODE_BACK:
			// 按下的如果是BACK
			if (lv_goods_name.getVisibility() == View.VISIBLE) {
				lv_goods_name.setVisibility(View.GONE);
				goodsListReturnView.setVisibility(View.GONE);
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
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == R.id.et_name) {
			if (hasFocus && goods.size() > 0) {
			}
		} else if (v.getId() == R.id.et_preferential) {

			// Discount and real pay depend on the total, so they refuse focus until a quantity is
			// entered.
			if (hasFocus && Util.isEmpty(et_number.getText().toString().trim())) {
				Toast.makeText(mContext, "请先填写进货数量和进价", Toast.LENGTH_SHORT).show();
				et_preferential.clearFocus();
			}
		} else if (v.getId() == R.id.et_real_pay) {
			if (hasFocus && Util.isEmpty(et_number.getText().toString().trim())) {
				Toast.makeText(mContext, "请先填写进货数量和进价", Toast.LENGTH_SHORT).show();
				et_real_pay.clearFocus();
			}
		}else if(v.getId() == R.id.et_code) {
			// When the barcode field loses focus, the goods names stored for that barcode are
			// looked up. One hit fills the name, and several hits open a chooser.
			if(!hasFocus && !Util.isEmpty(et_code.getText().toString().trim())) {
				try {
					dialogBarcodes = DbManage.manager.selector(TableBarcode.class).where("goodsBarcode", "=", et_code.getText().toString().trim()).findAll();
					if(dialogBarcodes != null && dialogBarcodes.size() > 0) {
						if(dialogBarcodes.size() == 1) {
							et_name.setText(dialogBarcodes.get(0).getGoodsname());
						} else {
							initChooseGoodsDialog();
							chooseGoodsDialog.show();
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch checks its own request and result codes. Supplier, calculator, scan, catalog
		// and payment-type screens return their own codes instead of `RESULT_OK`.
		if ((requestCode == 1) && (resultCode == 1)) {
			supplier = (TableSupplier) data
					.getSerializableExtra("supplier");
			tv_supplier.setText(supplier.getName());
		} else if ((requestCode == 2) && (resultCode == 2)) {
			et_price.setText(data.getStringExtra("price"));
			et_paid.setText(data.getStringExtra("bid"));
		} else if (resultCode == Constant.INTENT_SCAN_CODE && requestCode == Constant.INTENT_SCAN_CODE) {
			// Only the first scanned string is used.
			ArrayList<String> code = data.getStringArrayListExtra("SCAN_CODE_RESULT_STRING");
			if (code != null && code.size() > 0) {
				String content = code.get(0);
				// Scanned text split by the full-width comma is used only when it has at least five
				// parts. Otherwise the whole text is the barcode. The parts are barcode, name, two
				// parts joined into the explanation, and the producing company.
				if(content.contains("，") && content.split("，").length >= 5) {
					this.et_code.setText(content.split("，")[0]);
					this.et_name.setText(content.split("，")[1]);
					this.et_explain.setText(content.split("，")[2] + "," + content.split("，")[4]);
					this.proCompanyView.setText(content.split("，")[3]);
				} else {
					this.et_code.setText(content);
				}
				try {
					// The barcode table is queried with the whole scanned text. One hit fills the
					// name, and several open the chooser.
					dialogBarcodes = DbManage.manager.selector(TableBarcode.class).where("goodsBarcode", "=", content).findAll();
					if(dialogBarcodes != null && dialogBarcodes.size() > 0) {
						if(dialogBarcodes.size() == 1) {
							et_name.setText(dialogBarcodes.get(0).getGoodsname());
						} else {
							initChooseGoodsDialog();
							chooseGoodsDialog.show();
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
        } else if (resultCode == 4 && (requestCode == 4)) {
			// After catalog edits, both lists are emptied and reloaded in place so the adapters
			// see the new rows. The first top-level row and its first child are highlighted.
			secondCatalog.clear();
			firstCatalog.clear();
			chooseFirstPosition = -1;
			chooseSecondPosition = -1;
			try {
				List<TableGoodsCatalog> temp = DbManage.manager
						.selector(TableGoodsCatalog.class)
						.where("UId", "=",
								SPUtils.get(mContext, "用户id", "100"))
						.and("status", "=", 1).and("fatherID", "=", "0")
						.findAll();
				if (temp != null && temp.size() > 0) {
					firstCatalog.addAll(temp);
					if (chooseFirstPosition == -1) {
						chooseFirstPosition = 0;
						List<TableGoodsCatalog> temp1 = DbManage.manager
								.selector(TableGoodsCatalog.class)
								.where("UId", "=",
										SPUtils.get(mContext, "用户id", "100"))
								.and("status", "=", 1)
								.and("fatherID", "=", firstCatalog.get(chooseFirstPosition).getOnlyId())
								.findAll();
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
		}else if(resultCode == RESULT_OK && (requestCode == 5)) {
			// The previous bitmap is recycled before it is replaced by the camera thumbnail.
			if(bitmap != null) {
				bitmap.recycle();
			}
			Bundle extras = data.getExtras();
			bitmap = (Bitmap) extras.get("data");
			iv_img.setImageBitmap(bitmap);
			iv_delete.setVisibility(View.VISIBLE);

		} else if (resultCode == RESULT_OK && requestCode == 6) {
			try {
				// Album results go to the cropper. Errors are only logged, so the image stays
				// unchanged.
				resizeImage(data);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}else if(resultCode == RESULT_OK && (requestCode == 7)) {
			if(bitmap != null) {
				bitmap.recycle();
			}
			// The cropped image is read back from `tempFile`, where the cropper wrote it under
			// request code 7.
			bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
			iv_img.setImageBitmap(bitmap);
			iv_delete.setVisibility(View.VISIBLE);
		} else if((requestCode == Constant.RECEIVABLE_TYPE_CODE && resultCode == Constant.RECEIVABLE_TYPE_CODE)) {
			receivableType = (TableReceivableType) data.getSerializableExtra("receivableTypeData");
			et_receivable_type.setText(receivableType.getReceivableName());
		}
	}
	/**
	 * Sends a picked image to the cropper. When the result has no data URI, the bitmap in the
	 * extras is first written to `tempFile` as PNG and cropped from there. Nothing starts when
	 * neither source exists.
	 */
	public void resizeImage (Intent data) throws Exception {
		if (tempFile.exists()) {
			tempFile.mkdir();
		}

		Uri uri = null;
		if (data.getDataString() == null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap bitmap = (Bitmap) extras.get("data");
				FileOutputStream outputStream = new FileOutputStream(tempFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				outputStream.flush();
				outputStream.close();
				uri = Uri.fromFile(tempFile);
			}
		} else {
			uri = Uri.parse(data.getDataString());
		}
		if(uri != null) {
			// The crop output overwrites `tempFile`, which the request-code-7 branch then decodes.
			UCrop uCrop = UCrop.of(uri, Uri.fromFile(tempFile));
			uCrop = basisConfig(uCrop);
			advancedConfig(uCrop).start(this, 7);
		}
	}
	/**
	 * Crop screen options: JPEG output at quality 100, a 4×4 grid, black bars, free-style crop and
	 * no bottom controls.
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
	private UCrop basisConfig(UCrop uCrop) {
		// The later `withAspectRatio(1, 1)` call sets the starting ratio to square. Output is
		// limited to 500×500 pixels.
		uCrop.useSourceImageAspectRatio();
		uCrop.withAspectRatio(1, 1);
		uCrop.withMaxResultSize(500,500);
		return uCrop;
	}
	/**
	 * Writes the bitmap to mFilePath/<imageName>.jpg, adds a copy to the media store and asks the
	 * scanner to index the file. It then deletes the crop temp file. Returns the absolute path, ""
	 * when there is no bitmap or the file cannot be written, or null when mFilePath is empty.
	 */
	private String saveImage(String imageName) {
		String path = null;
		// An empty `mFilePath` makes the result null, and the toast is shown.
		if (Util.isEmpty(mFilePath)) {
			Toast.makeText(this, "图片保存失败，请确认您手机上是否安装存储卡后重试", Toast.LENGTH_SHORT).show();
		} else if(bitmap != null){
			File temprFile = new File(mFilePath);
			if (!temprFile.exists()) {// 创建当前文件夹
				temprFile.mkdirs();
			}
			File file = new File(mFilePath, imageName + ".jpg");
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "图片保存失败，请确认您手机上是否安装存储卡后重试", Toast.LENGTH_SHORT).show();
				return "";
			}
			// Besides the file, a copy is inserted into the media store, and the scanner is asked
			// to index the written file.
			MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
					bitmap, imageName + ".jpg", null);
			Intent localIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file);
			localIntent.setData(uri);
			mContext.sendBroadcast(localIntent);
			// The crop scratch file is no longer needed once the final image exists.
			tempFile.delete();
			path = file.getAbsolutePath();
		} else {
			path = "";
		}
		return path;
	}
	/**
	 * Bottom sheet with camera, album and cancel buttons. All three are routed to `onClick`. It
	 * spans the screen width, and its height comes from measuring the inflated layout.
	 */
	private void setDialog() {
		mCameraDialog = new Dialog(this, R.style.BottomDialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout root = (LinearLayout) inflater.inflate(
				R.layout.photo_bottom, null);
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

	/**
	 * Applies the user's field settings: a config field whose `FieldState.isOpen` is 0 hides that
	 * form row and its divider. When no config row exists, a new `TableConfig` supplies the
	 * values.
	 */
	private void initStockItemView() {
		try {
			TableConfig tableConfig = DbManage.manager.selector(TableConfig.class).where("uid", "=", SPUtils.get(this, "用户id", "") + "").findFirst();
			SystemSetModel setModel = new SystemSetModel();
			if(tableConfig == null) {
				tableConfig = new TableConfig();
			}
			SystemSetModel.FieldState state = setModel.new FieldState(tableConfig.getGoods_name());
			if(state.isOpen == 0) {
				findViewById(R.id.ll_name).setVisibility(View.GONE);
				findViewById(R.id.name_line).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_name).setVisibility(View.VISIBLE);
				findViewById(R.id.name_line).setVisibility(View.VISIBLE);
			}
			state = setModel.new FieldState(tableConfig.getGoods_catalog());
			if(state.isOpen == 0) {
				findViewById(R.id.ll_classify).setVisibility(View.GONE);
				findViewById(R.id.name_classify).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_classify).setVisibility(View.VISIBLE);
				findViewById(R.id.name_classify).setVisibility(View.VISIBLE);
			}
			state = setModel.new FieldState(tableConfig.getGoodscode());
			if(state.isOpen == 0) {
				findViewById(R.id.ll_number).setVisibility(View.GONE);
				findViewById(R.id.line_number).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_number).setVisibility(View.VISIBLE);
				findViewById(R.id.line_number).setVisibility(View.VISIBLE);
			}
			state = setModel.new FieldState(tableConfig.getGoodsbarcode());
			if(state.isOpen == 0) {
				findViewById(R.id.ll_code).setVisibility(View.GONE);
				findViewById(R.id.line_code).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_code).setVisibility(View.VISIBLE);
				findViewById(R.id.line_code).setVisibility(View.VISIBLE);
			}
			state = setModel.new FieldState(tableConfig.getPurchase_price());
			if(state.isOpen == 0) {
				findViewById(R.id.ll_tel).setVisibility(View.GONE);
				findViewById(R.id.tel_line).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_tel).setVisibility(View.VISIBLE);
				findViewById(R.id.tel_line).setVisibility(View.VISIBLE);
			}
			state = setModel.new FieldState(tableConfig.getPurchase_number());
			if(state.isOpen == 0) {
				findViewById(R.id.ll_weChat).setVisibility(View.GONE);
				findViewById(R.id.weChat_line).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_weChat).setVisibility(View.VISIBLE);
				findViewById(R.id.weChat_line).setVisibility(View.VISIBLE);
			}
			state = setModel.new FieldState(tableConfig.getPurchase_totle_price());
			if(state.isOpen == 0) {
				findViewById(R.id.ll_bank).setVisibility(View.GONE);
				findViewById(R.id.bank_line).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_bank).setVisibility(View.VISIBLE);
				findViewById(R.id.bank_line).setVisibility(View.VISIBLE);
			}
			state = setModel.new FieldState(tableConfig.getRealPayMoney());
			// Real pay and debt form one pair: both rows show only when both settings are open.
			if(state.isOpen  == 1 && setModel.new FieldState(tableConfig.getPayables()).isOpen == 1) {
				findViewById(R.id.ll_real_pay).setVisibility(View.VISIBLE);
				findViewById(R.id.real_pay_line).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_debt).setVisibility(View.VISIBLE);
				findViewById(R.id.debt_line).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ll_real_pay).setVisibility(View.GONE);
				findViewById(R.id.real_pay_line).setVisibility(View.GONE);
				findViewById(R.id.ll_debt).setVisibility(View.GONE);
				findViewById(R.id.debt_line).setVisibility(View.GONE);
			}
			state = setModel.new FieldState(tableConfig.getDiscount());
			if(state.isOpen == 0) {
				findViewById(R.id.ll_preferential).setVisibility(View.GONE);
				findViewById(R.id.preferential_line).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_preferential).setVisibility(View.VISIBLE);
				findViewById(R.id.preferential_line).setVisibility(View.VISIBLE);
			}
			state = setModel.new FieldState(tableConfig.getExplain());
			if(state.isOpen == 0) {
				findViewById(R.id.ll_explain).setVisibility(View.GONE);
				findViewById(R.id.explain_line).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_explain).setVisibility(View.VISIBLE);
				findViewById(R.id.explain_line).setVisibility(View.VISIBLE);
			}
			state = setModel.new FieldState(tableConfig.getSell_price());
			if(state.isOpen == 0) {
				findViewById(R.id.ll_alipay).setVisibility(View.GONE);
				findViewById(R.id.alipay_line).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_alipay).setVisibility(View.VISIBLE);
				findViewById(R.id.alipay_line).setVisibility(View.VISIBLE);
			}
			state = setModel.new FieldState(tableConfig.getImage());
			if(state.isOpen == 0) {
				findViewById(R.id.ll_img).setVisibility(View.GONE);
				findViewById(R.id.img_line).setVisibility(View.GONE);
			}  else {
				findViewById(R.id.ll_img).setVisibility(View.VISIBLE);
				findViewById(R.id.img_line).setVisibility(View.VISIBLE);
			}
			state = setModel.new FieldState(tableConfig.getDuedate());
			if(state.isOpen == 0) {
				findViewById(R.id.ll_duedate).setVisibility(View.GONE);
				findViewById(R.id.duedate_line).setVisibility(View.GONE);
			}  else {
				findViewById(R.id.ll_duedate).setVisibility(View.VISIBLE);
				findViewById(R.id.duedate_line).setVisibility(View.VISIBLE);
			}
			state = setModel.new FieldState(tableConfig.getProduceDate());
			if(state.isOpen == 0) {
				findViewById(R.id.pro_produce_layout).setVisibility(View.GONE);
				findViewById(R.id.pro_produce_line).setVisibility(View.GONE);
			}  else {
				findViewById(R.id.pro_produce_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.pro_produce_line).setVisibility(View.VISIBLE);
			}
			state = setModel.new FieldState(tableConfig.getValidDate());
			if(state.isOpen == 0) {
				findViewById(R.id.valide_layout).setVisibility(View.GONE);
				findViewById(R.id.valide_line).setVisibility(View.GONE);
			}  else {
				findViewById(R.id.valide_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.valide_line).setVisibility(View.VISIBLE);
			}
			state = setModel.new FieldState(tableConfig.getProCompanay());
			if(state.isOpen == 0) {
				findViewById(R.id.pro_company_layout).setVisibility(View.GONE);
				findViewById(R.id.pro_company_line).setVisibility(View.GONE);
			}  else {
				findViewById(R.id.pro_company_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.pro_company_line).setVisibility(View.VISIBLE);
			}
			state = setModel.new FieldState(tableConfig.getPayway());
			if(state.isOpen == 0) {
				findViewById(R.id.ll_receivable_type).setVisibility(View.GONE);
				findViewById(R.id.receivable_type_line).setVisibility(View.GONE);
			}  else {
				findViewById(R.id.ll_receivable_type).setVisibility(View.VISIBLE);
				findViewById(R.id.receivable_type_line).setVisibility(View.VISIBLE);
			}
			state = setModel.new FieldState(tableConfig.getPurchaseDate());
			if(state.isOpen == 0) {
				findViewById(R.id.submitdata_layout).setVisibility(View.GONE);
				findViewById(R.id.submitdate_line).setVisibility(View.GONE);
			}  else {
				findViewById(R.id.submitdata_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.submitdate_line).setVisibility(View.VISIBLE);
			}
			state = setModel.new FieldState(tableConfig.getSupply());
			if(state.isOpen == 0) {
				findViewById(R.id.ll_address).setVisibility(View.GONE);
				findViewById(R.id.address_line).setVisibility(View.GONE);
			}  else {
				findViewById(R.id.ll_address).setVisibility(View.VISIBLE);
				findViewById(R.id.address_line).setVisibility(View.VISIBLE);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	private TextView tv_supplier;
	/**
	 * Recalculates money fields after each edit to its own field. Real-pay and discount edits act
	 * only while that field has focus, so text written by code to those fields does not cascade.
	 */
	class MyTextWatcher implements TextWatcher {
		private EditText view;

		public MyTextWatcher(EditText view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each change is passed to `Util.numberFormat` together with the field being edited.
			Util.numberFormat(s, view);
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// Nothing is recalculated until both quantity and purchase price have text.
				if ((Util
						.isEmpty(et_number.getText().toString().trim()))
						|| (Util.isEmpty(et_paid.getText().toString()
								.trim()))) {
					return;
				}
				// A quantity or price change resets payment. For example, price 2.5 and quantity 4
				// set the total and real pay to "10" and debt and discount to "0".
				if (view == et_number) {
					et_total_price.setText(df.format(Float.parseFloat(df
							.format(Float.parseFloat(et_paid.getText().toString()
									.trim())))
							* Float.parseFloat(et_number.getText().toString()
									.trim()))
							+ "");
					et_real_pay.setText(et_total_price.getText().toString());
					et_debt.setText("0");
					et_preferential.setText("0");
				} else if (view == et_paid) {
					et_total_price.setText(df.format(Float.parseFloat(df
							.format(Float.parseFloat(et_paid.getText().toString()
									.trim())))
							* Float.parseFloat(et_number.getText().toString()
									.trim()))
							+ "");
					et_real_pay.setText(et_total_price.getText().toString());
					et_debt.setText("0");
					et_preferential.setText("0");
				} else if (view == et_real_pay) {
					// Real pay edited: an empty field gives debt = total − discount. Over the
					// total, a toast shows and real pay is reset to the total. Otherwise debt =
					// total − real − discount, or debt 0 and discount = total − real when that is
					// not positive. For example, total 100, paid 95 and discount 10 give debt 0
					// and discount 5.
					if (et_real_pay.isFocused()) {
						float realPay = 0;
						float discount = 0;
						float totalPrice = 0;
						if (Util.isEmpty(et_real_pay.getText().toString().trim())) {
							realPay = 0;
						} else {
							realPay = Float.parseFloat(df.format(Float
									.parseFloat(et_real_pay.getText().toString()
											.trim())));
						}
						if (Util
								.isEmpty(et_preferential.getText().toString()
										.trim())) {
							discount = 0;
						} else {
							discount = Float.parseFloat(df.format(Float
									.parseFloat(et_preferential.getText()
											.toString().trim())));
						}
						totalPrice = Float.parseFloat(et_total_price.getText()
								.toString().trim());
						if (Util.isEmpty(et_real_pay.getText().toString())) {
							if (Util
									.isEmpty(et_real_pay.getText().toString()
											.trim())) {
								realPay = 0;
							} else {
								realPay = Float.parseFloat(df.format(Float
										.parseFloat(et_real_pay.getText()
												.toString().trim())));
							}
							if (Util.isEmpty(et_preferential.getText().toString()
									.trim())) {
								discount = 0;
							} else {
								discount = Float.parseFloat(df.format(Float
										.parseFloat(et_preferential.getText()
												.toString().trim())));
							}
							totalPrice = Float.parseFloat(et_total_price
									.getText().toString().trim());
							et_debt.setText(df.format(totalPrice - realPay
									- discount)
									+ "");
						} else {
							if (Float.parseFloat(et_real_pay.getText().toString()
									.trim()) > Float.parseFloat(et_total_price
									.getText().toString().trim())) {
								if (Util.isEmpty(et_real_pay.getText().toString()
										.trim())) {
									realPay = 0;
								} else {
									realPay = Float.parseFloat(df.format(Float
											.parseFloat(et_real_pay.getText()
													.toString().trim())));
								}
								if (Util.isEmpty(et_preferential.getText()
										.toString().trim())) {
									discount = 0;
								} else {
									discount = Float.parseFloat(df.format(Float
											.parseFloat(et_preferential.getText()
													.toString().trim())));
								}
								totalPrice = Float.parseFloat(et_total_price
										.getText().toString().trim());
								Toast.makeText(mContext, "实付款不能超过进货总价", Toast.LENGTH_SHORT)
										.show();
								et_debt.setText(df.format(totalPrice - realPay
										- discount)
										+ "");
								et_real_pay.setText(totalPrice + "");
								et_preferential.setText("0");
							} else {
								if (Float.parseFloat(df.format(totalPrice
										- realPay - discount)) <= 0) {
									et_debt.setText("0");
									et_preferential.setText((totalPrice - realPay)
											+ "");
								} else {
									et_debt.setText(df.format(totalPrice - realPay
											- discount)
											+ "");
								}
							}
						}
					}
				} else if (view == et_preferential) {
					// Discount edited: when it is emptied and there is no debt, real pay returns
					// to the total, and debt is recomputed.
					if (et_preferential.isFocused()) {
						float realPay = 0;
						float discount = 0;
						float totalPrice = 0;
						if (Util.isEmpty(et_real_pay.getText().toString().trim())) {
							realPay = 0;
						} else {
							realPay = Float.parseFloat(df.format(Float
									.parseFloat(et_real_pay.getText().toString()
											.trim())));
						}
						if (Util
								.isEmpty(et_preferential.getText().toString()
										.trim())) {
							discount = 0;
						} else {
							discount = Float.parseFloat(df.format(Float
									.parseFloat(et_preferential.getText()
											.toString().trim())));
						}
						totalPrice = Float.parseFloat(et_total_price.getText()
								.toString().trim());
						if (Util.isEmpty(et_preferential.getText().toString()
								.trim())) {
							if (Util
									.isEmpty(et_real_pay.getText().toString()
											.trim())) {
								realPay = 0;
							} else {
								realPay = Float.parseFloat(df.format(Float
										.parseFloat(et_real_pay.getText()
												.toString().trim())));
							}
							if (Util.isEmpty(et_preferential.getText().toString()
									.trim())) {
								discount = 0;
							} else {
								discount = Float.parseFloat(df.format(Float
										.parseFloat(et_preferential.getText()
												.toString().trim())));
							}
							totalPrice = Float.parseFloat(et_total_price
									.getText().toString().trim());
							if(Util.isEmpty(et_debt.getText().toString()) || Float.parseFloat(et_debt.getText().toString()) == 0) {
								et_real_pay.setText(totalPrice + "");
								realPay = totalPrice;
							}
							et_debt.setText(df.format(totalPrice - realPay
									- discount)
									+ "");
						} else {
							// A discount above the total resets discount to 0 and real pay to the
							// total, leaving no debt.
							if (Float.parseFloat(et_preferential.getText()
									.toString().trim()) > Float.parseFloat(et_total_price
									.getText().toString().trim())) {
								et_preferential.setText("0");
								if (Util.isEmpty(et_preferential.getText()
										.toString().trim())) {
									discount = 0;
								} else {
									discount = Float.parseFloat(df.format(Float
											.parseFloat(et_preferential.getText()
													.toString().trim())));
								}
								totalPrice = Float.parseFloat(et_total_price
										.getText().toString().trim());
								Toast.makeText(mContext, "优惠金额不能超过进货总价", Toast.LENGTH_SHORT)
										.show();
								// Real pay goes back to the whole total, so nothing is owed.
								et_debt.setText("0");
								et_real_pay.setText(totalPrice + "");
							} else {
								// A zero discount sets real pay to total − discount.
								if(Math.abs(Float.parseFloat(et_preferential.getText().toString())) == 0 || Math.abs(Float.parseFloat(et_preferential.getText().toString())) == 0.0) {
									et_real_pay.setText(df.format(totalPrice
											 - discount)
											 + "");
								}else {
									// With real pay 0, the discount only reduces the debt. For
									// example, total 100 and discount 10 give debt "90".
									if (realPay == 0) {
										et_debt.setText(df.format(totalPrice - realPay
												- discount)
												+ "");
									} else {
										if (discount > Float.parseFloat(et_debt.getText().toString())+discount) {
											et_debt.setText("0");
											et_real_pay.setText(df.format(totalPrice
													 - discount)
													 + "");
										} else {
											// Otherwise debt = total − real − discount. A negative
											// result sets debt to 0 and real pay to total −
											// discount. For example, total 100, paid 100 and
											// discount 10 give real pay "90".
											et_debt.setText(df.format(totalPrice - realPay
													- discount)
													+ "");
											if(Float.parseFloat(et_debt.getText().toString()) < 0 ) {
												et_debt.setText("0");
												et_real_pay.setText(df.format(totalPrice
														- discount)
														+ "");
											}
										}
									}
								}

							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				et_total_price.setText("0");

			}
		}
	}
	private void showStockSetDialog() {
		// Hint overlay shown at the top of the screen with 10dp padding. A tap on it or outside it
		// closes it.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.stock_set_dialog);
		View view = LinearLayout.inflate(this, R.layout.stock_set_notify, null);
		final android.app.AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		int xSp = Util.dip2px(this, 10);
		alertDialog.setView(view, xSp, xSp, xSp, xSp);
		alertDialog.show();
		alertDialog.getWindow().setGravity(Gravity.TOP);
	}
}
