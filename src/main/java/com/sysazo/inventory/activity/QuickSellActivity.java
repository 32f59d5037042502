/*
 * Lets the user record a one-item sale in a single form and turns it into four linked records: a
 * goods entry, a stock batch, an order and one order line. saveData fills these shared fields from
 * the inputs and links them by onlyId. The finish button then writes all four and closes the
 * screen. The next button writes only the goods and batch, then passes the order, a one-item
 * order-line list and a one-item batch list to OrderInfoActivity. Scanner and customer-picker
 * results come back through onActivityResult and prefill the form or set the customer address.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.com.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.BaseApplication;
import com.sysazo.inventory.R;
import com.sysazo.inventory.constant.Constant;
import com.sysazo.inventory.model.SystemSetModel;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableConfig;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.DateChooseWheelViewDialog;
import com.sysazo.inventory.view.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 快速出售界面
 * 
 * 
 */
public class QuickSellActivity extends BaseActivity {
	
	private ImageView title_bar_back;
	private TextView title_bar_name;
	private LinearLayout ll_freight;
	private TextView tv_over;
	private LinearLayout ll_data;
	
	private TextView tv_date;
	private EditText et_name;
	private EditText tv_number;
	private EditText et_code;
	private TextView et_barcode;
	private EditText et_salenote;
	private EditText tv_purchase;
	private EditText tv_sell;
	private TextView tv_next,tv_total;
	private ImageView iv_scan;
	
	/**
	 * Created once per screen and reused by every saveData call, so tapping next and then finish
	 * works on the same objects. Their onlyIds are set only while empty, so repeated saves keep
	 * the same ids.
	 */
	private TableOrder order=new TableOrder();
	private TableOrderGoods orderGoods=new TableOrderGoods();
	private TableBatch batch=new TableBatch();
	/**
	 * Stays null until saveData looks up an existing goods entry by name or creates a new one.
	 */
	private TableGoods goods=null;
	
	private EditText et_freight;
	private SwitchButton ss_postage;
	private LinearLayout ll_custom;
	private TextView tv_custom;
	/**
	 * Null until a customer address is returned from ChooseAddressActivity; saveData then copies
	 * its ids onto the order.
	 */
	private TableAddress address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quitesell);
		Util.setActivity(this);
		// initView must run first because initData and initEvent both use the views it looks up.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		
		title_bar_name=(TextView) findViewById(R.id.title_bar_name);
		title_bar_back=(ImageView) findViewById(R.id.title_bar_back);
		ss_postage=(SwitchButton) findViewById(R.id.ss_postage);
		ll_freight=(LinearLayout) findViewById(R.id.ll_freight);
		tv_over=(TextView) findViewById(R.id.tv_over);
		ll_data=(LinearLayout) findViewById(R.id.ll_data);
		
		tv_date=(TextView) findViewById(R.id.tv_date);
		et_name=(EditText) findViewById(R.id.et_name);
		tv_number=(EditText) findViewById(R.id.tv_number);
		et_code=(EditText) findViewById(R.id.et_code);
		et_barcode=(TextView) findViewById(R.id.et_barcode);
		et_salenote=(EditText) findViewById(R.id.et_salenote);
		tv_purchase=(EditText) findViewById(R.id.tv_purchase);
		tv_sell=(EditText) findViewById(R.id.tv_sell);
		et_freight=(EditText) findViewById(R.id.et_freight);
		tv_next=(TextView) findViewById(R.id.tv_next);
		tv_total=(TextView) findViewById(R.id.tv_total);
		iv_scan=(ImageView) findViewById(R.id.iv_scan);
		ll_custom=(LinearLayout) findViewById(R.id.ll_custom);
		tv_custom=(TextView) findViewById(R.id.tv_custom);
		
		//设置屏显商品编码
		try {
			// Reads the current user's config row to decide whether the goods-barcode row is
			// shown. With no row, a default TableConfig is used, and any exception leaves the row
			// visible.
			TableConfig config=DbManage.manager.selector(TableConfig.class).where("uid","=",""+SPUtils.get(this,"用户id","") ).findFirst();
			SystemSetModel model=new SystemSetModel();
			if(config==null){
				config=new TableConfig();
			}
			SystemSetModel.FieldState goodBarCode = model.new FieldState(config.getGoodsbarcode());
			// An isOpen value of 0 hides the barcode layout; any other value leaves it as laid
			// out.
			if (goodBarCode.isOpen==0) {
				findViewById(R.id.good_bar_code_layout).setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		
	}

	@Override
	protected void initEvent() {
		
		title_bar_back.setOnClickListener(this);
		tv_over.setOnClickListener(this);
		ll_data.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		iv_scan.setOnClickListener(this);
		ll_custom.setOnClickListener(this);
		
		ss_postage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
				if(isChecked)
					ll_freight.setVisibility(View.VISIBLE);
				else{
					// Turning postage off also clears freight on the order. saveData uses "0" for
					// freight whenever the switch is off, whatever et_freight holds.
					order.setFreight(0);
					ll_freight.setVisibility(View.GONE);
				}
			}
		});
		
		tv_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputes only while this field has focus, so text set from code does not
				// trigger it. The total is quantity × sell price, with an empty field counted as
				// 0. For example, 3 × 12.5 shows 37.5 after rounding through df. A half-typed
				// number that fails to parse is printed and the total is left unchanged.
				if (tv_number.hasFocus()) {					
					try {
						float purchase_number = Util.isEmpty(tv_number.getText().toString().trim()) ? 0 : Float.parseFloat(tv_number.getText().toString().trim());
						float purchase_price = Util.isEmpty(tv_sell.getText().toString().trim()) ? 0 : Float.parseFloat(tv_sell.getText().toString().trim());
						
						tv_total.setText(""+Float.parseFloat(df.format(purchase_number * purchase_price)));	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		tv_sell.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same total calculation as the quantity field, triggered while the sell price
				// field has focus.
				if (tv_sell.hasFocus()) {					
					try {
						float purchase_number = Util.isEmpty(tv_number.getText().toString().trim()) ? 0 : Float.parseFloat(tv_number.getText().toString().trim());
						float purchase_price = Util.isEmpty(tv_sell.getText().toString().trim()) ? 0 : Float.parseFloat(tv_sell.getText().toString().trim());
						tv_total.setText(""+Float.parseFloat(df.format(purchase_number * purchase_price)));	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		et_barcode.setOnClickListener(this);
		
	}

	@Override
	protected void initData() {
		title_bar_name.setText("快捷出货");
		// Uses the app-wide date in BaseApplication.baseDate when it is set; otherwise it uses
		// today as yyyy-MM-dd.
		if (TextUtils.isEmpty(BaseApplication.baseDate)) {
			tv_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		}else {
			tv_date.setText(BaseApplication.baseDate);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back:
			finish();
			break;
	        case R.id.tv_over:
	        	// Saves goods, batch, order and order line in that order, then closes. If
	        	// validation or parsing in saveData throws, nothing is written and the screen
	        	// stays open.
	        	try {
    				saveData();
    				DbManage.manager.saveOrUpdate(goods);
    				DbManage.manager.saveOrUpdate(batch);
    				DbManage.manager.saveOrUpdate(order);
    				DbManage.manager.saveOrUpdate(orderGoods);
    				finish();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
	        	break;
		case R.id.ll_data: // 选择时间
			DateChooseWheelViewDialog endDateChooseDialog = new DateChooseWheelViewDialog(
					QuickSellActivity.this, new DateChooseWheelViewDialog.DateChooseInterface() {
						@Override
						public void getDateTime(String time, boolean longTimeChecked) {
							// The chosen text becomes the order date; saveData parses it when
							// building the order timestamps.
							tv_date.setText(time);
						}
					}, true);
			endDateChooseDialog.setTimePickerGone(true);
			endDateChooseDialog.setDateDialogTitle("选择时间");
			endDateChooseDialog.showDateChooseDialog();
			break;
		case R.id.iv_scan:
			// The scan icon and the barcode field both open the same single-result scanner. The
			// answer is handled in onActivityResult under INTENT_SCAN_CODE.
			Intent intent=new Intent(mContext,QrCodeActivity.class);
			intent.putExtra("isOnlyOne",true);
			intent.putExtra("titleName", "扫码添加");
			intent.putExtra("markName", " 已录入商品编码信息，如需修改到[订单管理]里修改");
			startActivityForResult(intent,Constant.INTENT_SCAN_CODE);
			break;
		case R.id.tv_next:
			try {
				// Only goods and batch are written here. The order and its line travel to
				// OrderInfoActivity unsaved, flagged with isQuick, for that screen to complete.
				saveData();
				DbManage.manager.saveOrUpdate(goods);
				DbManage.manager.saveOrUpdate(batch);
				Intent intent1=new Intent(mContext,OrderInfoActivity.class);
				
				intent1.putExtra("order", order);
				ArrayList<TableOrderGoods> orderGoodses=new ArrayList<>();
				orderGoodses.add(orderGoods);
				intent1.putExtra("orderGoodses",orderGoodses);
				intent1.putExtra("isQuick", true);
				ArrayList<TableBatch> batches=new ArrayList<>();
				batches.add(batch);
				intent1.putExtra("batchs",batches);
				startActivity(intent1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.ll_custom:
			Intent intent1=new Intent(mContext,ChooseAddressActivity.class);
			// Request code 2 pairs with result code 1 in onActivityResult, which reads the chosen
			// address.
			startActivityForResult(intent1,2);
			break;
		case R.id.et_barcode:
	    	Intent intent2=new Intent(mContext,QrCodeActivity.class);
			intent2.putExtra("isOnlyOne",true);
			intent2.putExtra("titleName", "扫码添加");
			intent2.putExtra("markName", " 已录入商品编码信息，如需修改到[订单管理]里修改");
			startActivityForResult(intent2,Constant.INTENT_SCAN_CODE);
			break;
		default:
				break;
		}

	}
	
	/**
	 * When the name or the quantity is empty, this shows a toast, fills in no record and throws. A
	 * non-numeric quantity, price or freight throws NumberFormatException to the caller.
	 */
	private void saveData() throws Exception{
		// The name is checked before the quantity, so when both are empty only the name toast is
		// shown.
		if (Util.isEmpty(et_name.getText().toString().trim())) {
			Toast.makeText(this,"商品名称不能为空",Toast.LENGTH_SHORT).show();
			throw new Exception("商品名称不能为空");
		}else if (Util.isEmpty(tv_number.getText().toString().trim())) {
			Toast.makeText(this,"商品销售数量不能为0",Toast.LENGTH_SHORT).show();
			throw new Exception("商品销售数量不能为0");
		}else{
			// 创建GOOD
						String freight="";
						String purchase_price="";//进货价
						String sell_price="";//出货价
						
						
						
						// Freight is "0" when postage is off or the field is empty. Purchase and
						// sell prices also fall back to "0" when empty.
						freight=(!ss_postage.isChecked()||Util.isEmpty(et_freight.getText().toString().trim()))?"0":et_freight.getText().toString().trim();
						purchase_price=Util.isEmpty(tv_purchase.getText().toString().trim())?"0":tv_purchase.getText().toString().trim();
						sell_price=Util.isEmpty(tv_sell.getText().toString().trim())?"0":tv_sell.getText().toString().trim();
						
						// Reuses the first non-deleted goods entry whose name matches exactly.
						// Only when none exists is a new one built with a fresh onlyId and the
						// current user's uid.
						goods = DbManage.manager.selector(TableGoods.class).where("isDelete", "=", 0).where("name", "=", et_name.getText().toString().trim()).findFirst();
						if (goods == null) {
							goods = new TableGoods();
							goods.setCreate_time(getCurrentTime());
							goods.setCatalogID("");
							goods.setModify_time(getCurrentTime());
							goods.setIsBackup(0);
							goods.setIsDelete(0);
							goods.setName(et_name.getText().toString().trim());
							// Local ids are the current time in milliseconds, followed by a random
							// value, followed by str_imei.
							goods.setOnlyId(String.valueOf(getCurrentTime().getTime()) + String.valueOf(getRandom()) + str_imei);
							goods.setUid((String) SPUtils.get(mContext,"用户id", "100"));
						}
						
						if (Util.isEmpty(batch.getOnlyId())) {
							batch.setOnlyId(String.valueOf(getCurrentTime().getTime()) + String.valueOf(getRandom()) + str_imei);// 本地产生
						}
						batch.setUid((String) SPUtils.get(mContext, "用户id", "100"));
						batch.setGoodName(et_name.getText().toString().trim());
						batch.setGoodsCode(et_code.getText().toString().trim());
						batch.setGoods_id(goods.getOnlyId());
						batch.setIsBackup(0);
						batch.setIsDelete(0);
						// The quantity has already been checked as non-empty, but non-numeric text
						// throws NumberFormatException here. Stock is set to 0 because the whole
						// quantity is sold at once.
						batch.setPurchase_number(Float.parseFloat(tv_number.getText().toString().trim()));
						batch.setStock_number(0);
						batch.setPurchase_price(Float.parseFloat(purchase_price));
						// Cost total = quantity × purchase price, rounded through df. For example,
						// 3 × 8 = 24. It is also used as the amount actually paid, with no
						// discount or payable.
						batch.setPurchase_totle_price(Float.parseFloat(df.format(batch.getPurchase_number() * batch.getPurchase_price())));
						
						batch.setSell_price(Float.parseFloat(sell_price));
						batch.setSubmit_date(getCurrentTime());
						batch.setCreate_time(getCurrentTime());
						batch.setModify_time(getCurrentTime());
						batch.setRealPayMoney(batch.getPurchase_totle_price());
						batch.setDiscount(0);
						batch.setPayables(0);
						//商品编码
						batch.setGoodsBarcode(et_barcode.getText().toString().trim());
						
						if (Util.isEmpty(order.getOnlyId())) {
							order.setOnlyId(String.valueOf(getCurrentTime().getTime()) + String.valueOf(getRandom()) + str_imei);
						}
						order.setCreate_time(getCurrentTime());
						order.setModify_time(getCurrentTime());
						order.setSubmit_date(getCurrentTime());
						order.setUid((String) SPUtils.get(mContext, "用户id", "100"));
						order.setCourier_company("");
						order.setCourier_number("");
						// Without a chosen customer, both customer ids are stored as empty strings
						// rather than left unset.
						if (address!=null) {
							order.setCustom_id(address.getCustomId());
							order.setCustom_address_id(address.getOnlyId());
						}else {
							order.setCustom_address_id("");
							order.setCustom_id("");
						}
						order.setIs_send(0);
						order.setIs_payment(0);
						order.setIs_receivables(0);
						order.setDelivery_type(0);

						// Sales price = sell price × quantity, and real receive equals it. For
						// example, 12 × 3 = 36.
						order.setSales_price(Float.parseFloat(df.format(batch.getSell_price() * batch.getPurchase_number())));
						order.setCost_price(batch.getPurchase_totle_price());
						order.setFreight(Float.parseFloat(df.format(Float.parseFloat(freight))));
						order.setRealReceive(order.getSales_price());
						order.setDiscount(0);
						order.setDebt(0);
						order.setIsBackup(0);
						// Profit = sales − cost − freight. For example, 36 − 24 − 5 = 7, and this
						// value is copied to the order line.
						order.setProfit(Float.parseFloat(df.format((batch.getSell_price() * batch.getPurchase_number() - batch.getPurchase_totle_price() - order.getFreight()))));
						// When the chosen date matches the current date according to these
						// helpers, the order keeps the current timestamps. Otherwise all three
						// timestamps become the chosen day at 00:00:01, parsed with sdf.
						if (getCurrentDate()==getAppointDate(tv_date.getText().toString())) {
							order.setCreate_time(getCurrentTime());
							order.setModify_time(getCurrentTime());
							order.setSubmit_date(getCurrentTime());
						} else {
							order.setCreate_time(sdf.parse(tv_date.getText().toString()+" 00:00:01"));
							order.setModify_time(sdf.parse(tv_date.getText().toString()+" 00:00:01"));
							order.setSubmit_date(sdf.parse(tv_date.getText().toString()+" 00:00:01"));
						}
						
						order.setSalenote(et_salenote.getText().toString().trim());
						
						// The order line is tied to the order, batch and goods through their
						// onlyIds. Those ids must already be set above, so this block has to stay
						// after them.
						if (Util.isEmpty(orderGoods.getOnlyId())) {
							orderGoods.setOnlyId(String.valueOf(getCurrentTime().getTime()) + String.valueOf(getRandom()) + str_imei);
						}
						
						orderGoods.setCreate_time(getCurrentTime());
						orderGoods.setModify_time(getCurrentTime());
						orderGoods.setSubmit_date(getCurrentTime());
						orderGoods.setIsBackup(0);
						orderGoods.setIsDelete(0);
						orderGoods.setOrder_id(order.getOnlyId());
						orderGoods.setGoods_batch_id(batch.getOnlyId());
						orderGoods.setGoods_id(goods.getOnlyId());
						orderGoods.setGood_cost(batch.getPurchase_totle_price()); //成本
						orderGoods.setSales_volume(order.getSales_price()); //卖了多少钱
						orderGoods.setNumber(batch.getPurchase_number());
						orderGoods.setFormerNumber(batch.getPurchase_number());
						orderGoods.setProfit(order.getProfit());
						orderGoods.setUid((String) SPUtils.get(mContext, "用户id", "100"));

						orderGoods.setSubmit_date(getCurrentTime());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a scanner result that returns INTENT_SCAN_CODE as its result code is used; its
		// first string is taken.
		if (requestCode==Constant.INTENT_SCAN_CODE&&resultCode==Constant.INTENT_SCAN_CODE) {
			ArrayList<String> list=data.getStringArrayListExtra("SCAN_CODE_RESULT_STRING");
			if (list!=null&&list.size()>0) {
				String result = list.get(0);
				// A result with at least five parts separated by full-width commas is split into
				// fields. Part 0 becomes the barcode, part 1 the name, and parts 2 and 4 joined
				// with "," the sale note. For example, "A，B，C，D，E" gives barcode A, name B and
				// note "C,E". Any other result goes into the barcode field as it is.
				if (result.contains("，")&&result.split("，").length>=5) {
					et_barcode.setText(result.split("，")[0]);
					et_name.setText(result.split("，")[1]);
					et_salenote.setText(result.split("，")[2]+","+result.split("，")[4]);
				}else {
					et_barcode.setText(result);
				}
			}
		}else if (requestCode==2&&resultCode==1) {
			// The returned address is kept for saveData, and its name is shown as the chosen
			// customer.
			address=(TableAddress) data.getSerializableExtra("address");
			tv_custom.setText(address.getName());
		}
	}

}
