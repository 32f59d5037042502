/*
 * Shows one supplier passed in the "client" extra, lets the user edit its contact fields,
 * soft-delete it, and record payments against what is owed for its purchase batches. onCreate
 * binds the views, builds the payment dialog and wires the listeners. onStart then runs initData
 * once, which fills the fields, loads the supplier's batches and paybacks, and calls setData to
 * compute the totals. The total fields are shared by setData and the payment-commit branch of
 * onClick, which updates them in place after each saved payment. The title-bar back button and the
 * hardware back key both compare the fields with the stored supplier and offer to save any change.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.BatchAdapter;
import com.sysazo.inventory.constant.Constant;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TablePaybackSupplier;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.AlertDialog;
import com.sysazo.inventory.view.NoScrollListview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.ex.DbException;

/**
 * 商家详情
 *
 */
public class SupplierDetailActivity extends BaseActivity {

	private TextView title_bar_name;
	private ImageView title_bar_back, title_bar_add;
	private EditText tv_name, tv_tel, tv_weChat, tv_alipay, tv_bank,
			tv_address;
	private TextView tv_money, tv_goods_num, tv_stock,
			tv_payment,tv_pay,tv_total_pay,tv_discount,  tv_commit,tv_cancel;
	private TextView dialog_date,payWayView;
	private TableSupplier supplier;
	private TextView tv_real_total,tv_list_btn_buy,tv_list_btn_pay;
	private AlertDialog dialog;
	private BatchAdapter adapter;
	private LinearLayout ll_record,payWayLayout;
	/**
	 * Paybacks for this supplier, newest first. The commit branch prepends new entries, and the
	 * delete callback removes entries by position.
	 */
	private List<TablePaybackSupplier> paybackSuppliers;
	private List<TableBatch> batch;
	private NoScrollListview lv_record;
	private EditText tv_dialog_pay;
	/**
	 * The payment method picked in the picker screen. It is null until a pick arrives, and a
	 * payment saved while it is null gets no pay way.
	 */
	private TableReceivableType receivableType;
	private boolean dataLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supplier_detail);
		// Every handler dereferences supplier, so this screen needs the extra to be present.
		supplier = (TableSupplier) getIntent().getSerializableExtra("client");
		initView();
		// initDialog must run before initData (called from onStart), because setData writes into
		// tv_dialog_pay, which only exists after the dialog is built.
		initDialog();
		initEvent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loads the fields, lists and totals on the first start only, so unsaved edits survive a
		// return to the screen.
		if (!dataLoaded) {
			dataLoaded = true;
			initData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_add_address:
			Intent intent = new Intent(mContext,
					ClientAddressAddActivity.class);
			intent.putExtra("customId", supplier.getOnlyId());
			startActivity(intent);
			break;
		case R.id.title_bar_back:
			// Nulls become "" so the equals chain below cannot throw, and so an unset field
			// matches an empty text box.
			if (supplier.getName() == null) {
				supplier.setName("");
			}
			if (supplier.getTel() == null) {
				supplier.setTel("");
			}
			if (supplier.getAlipay() == null) {
				supplier.setAlipay("");
			}
			if (supplier.getWeChat() == null) {
				supplier.setWeChat("");
			}
			if (supplier.getBank_card() == null) {
				supplier.setBank_card("");
			}
			if (supplier.getAddress() == null) {
				supplier.setAddress("");
			}
			// Trimmed text is compared field by field. If nothing changed, the screen closes
			// without asking.
			if (supplier.getName().equals(tv_name.getText().toString().trim())
					&& supplier.getTel().equals(
							tv_tel.getText().toString().trim())
					&& supplier.getAlipay().equals(
							tv_alipay.getText().toString().trim())
					&& supplier.getWeChat().equals(
							tv_weChat.getText().toString().trim())
					&& supplier.getBank_card().equals(
							tv_bank.getText().toString().trim())
					&& supplier.getAddress().equals(
							tv_address.getText().toString().trim())) {
				finish();
			} else {
				// "Cancel" discards the edits and closes. "Confirm" copies the trimmed text back,
				// stamps the modify time, sets isBackup to 0 and saves. On a DbException it shows
				// a toast and leaves the screen open.
				new AlertDialog(mContext)
						.builder()
						.setMsg("本条记录已被修改，是否立即保存？")
						.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						})
						.setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									supplier.setName(tv_name.getText()
											.toString().trim());
									supplier.setTel(tv_tel.getText().toString()
											.trim());
									supplier.setAlipay(tv_alipay.getText()
											.toString().trim());
									supplier.setWeChat(tv_weChat.getText()
											.toString().trim());
									supplier.setAddress(tv_address.getText()
											.toString().trim());
									supplier.setBank_card(tv_bank.getText()
											.toString().trim());
									supplier.setModify_time(getCurrentTime());
									supplier.setIsBackup(0);
									DbManage.manager.saveOrUpdate(supplier);
									Toast.makeText(mContext, "修改客户信息成功！",
											Toast.LENGTH_SHORT).show();
									finish();
								} catch (DbException e) {
									e.printStackTrace();
									Toast.makeText(mContext, "保存供应商信息失败，请重试。", Toast.LENGTH_SHORT).show();
								}
							}
						}).show();
			}
			break;
		case R.id.title_bar_add:
			// Deletion only sets isDelete to 1 and saves. The record stays in the table, and
			// queries filtering on isDelete = 0 no longer return it. A failed save just prints the
			// trace.
			new AlertDialog(mContext).builder()
					.setMsg("您是否确定删除该条记录？")
					.setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								supplier.setIsDelete(1);
								supplier.setModify_time(getCurrentTime());
								supplier.setIsBackup(0);
								DbManage.manager.saveOrUpdate(supplier);
								finish();
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}).show();
			break;
		case R.id.tv_payment:
			// The amount box already holds the outstanding balance written by setData. Only the
			// date label is refreshed on each open.
			dialog.show();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.getDefault());
			dialog_date.setText("付款日期:" + sdf.format(new Date()));
			break;
		case R.id.tv_cancel:
			dialog.dismiss();
			break;
		case R.id.tv_commit:
			// An empty amount leaves payMoney at 0, which ends in the "no debt" toast below. A
			// value that does not parse shows an error, and the break leaves the dialog open.
			float payMoney=0;
			if(!Util.isEmpty(tv_dialog_pay.getText().toString().trim())){
				try {
					// The amount is parsed, formatted with df and reparsed, so it has the same
					// precision as the balance it is compared with.
					payMoney= Float.parseFloat(df.format(Float.parseFloat(tv_dialog_pay.getText().toString().trim())));
				} catch (NumberFormatException e) {
					Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			
			// For example, with totalMoney 100, discount 10 and already paid 30, the owed amount
			// is 60. An entry of 70 is rejected and 60 is accepted. The comparison uses absolute
			// values.
			if (Math.abs(payMoney) >Float.parseFloat(df.format(Math.abs(totalMoney-totalDiscount-totalRealPayMoney)))){
				Toast.makeText(this, "您所还金额已超过实际欠款，请重新输入。", Toast.LENGTH_SHORT).show();;
				break;
			}else if (payMoney==0){
				Toast.makeText(this, "您当前没有欠款", Toast.LENGTH_SHORT).show();;
				break;
			}
			TablePaybackSupplier paybackSupplier=new TablePaybackSupplier();
			paybackSupplier.setCreate_time(getCurrentTime());
			// The unique id joins the current time in milliseconds, getRandom() and str_imei.
			paybackSupplier.setOnlyId(getCurrentTime().getTime()+""+getRandom()+str_imei);
			// The user id is read from preferences under the key "用户id", falling back to "100".
			paybackSupplier.setUId((String) SPUtils.get(mContext, "用户id","100"));
			paybackSupplier.setSupplierID(supplier.getOnlyId());
			paybackSupplier.setPayAmount(payMoney);
			if (receivableType != null) {
				paybackSupplier.setPayWay(receivableType.getOnlyId());
			}
			paybackSupplier.setIsDelete(0);
			paybackSupplier.setIsBackup(0);
			// On a save failure the break skips every total and list update, so the screen keeps
			// matching the stored data.
			try {
				DbManage.manager.saveOrUpdate(paybackSupplier);
			} catch (DbException e) {
				e.printStackTrace();
				Toast.makeText(this, "付款保存失败", Toast.LENGTH_SHORT).show();
				break;
			}
			// Totals are adjusted in place instead of rerunning setData. Prepending keeps the list
			// in the newest-first order of the query.
			totalRealPayMoney+=paybackSupplier.getPayAmount();
			if(paybackSuppliers==null){
				paybackSuppliers=new ArrayList<>();
			}
			paybackSuppliers.add(0,paybackSupplier);
			tv_pay.setText("已付款: "+df.format(totalRealPayMoney));
			tv_total_pay.setText("应付款: "+df.format(totalMoney-totalDiscount-totalRealPayMoney));
			// The amount box is prefilled with the new balance for the next time the dialog opens.
			tv_dialog_pay.setText(""+df.format(totalMoney-totalDiscount-totalRealPayMoney));
			// The rounded balance is compared with zero, so a tiny float remainder still hides the
			// payment button.
			if(Float.parseFloat(df.format(totalMoney-totalDiscount-totalRealPayMoney)) == 0){
				tv_payment.setVisibility(View.GONE);
			}else{
				tv_payment.setVisibility(View.VISIBLE);
			}
			tv_dialog_pay.setSelection(tv_dialog_pay.getText().toString().length());
			tv_dialog_pay.clearFocus();
			adapter.notifyDataSetChanged();
			dialog.dismiss();
			break;
		case R.id.tv_list_btn_buy:
			tv_list_btn_buy.setTextColor(Color.BLACK);
			tv_list_btn_pay.setTextColor(Color.parseColor("#999999"));
			// The same adapter switches between the batch list and the payback list. The boolean
			// says which kind of rows it is given.
			adapter.refresh(true,batch);
			break;
		case R.id.tv_list_btn_pay:
			tv_list_btn_buy.setTextColor(Color.parseColor("#999999"));
			tv_list_btn_pay.setTextColor(Color.BLACK);
			adapter.refresh(false,paybackSuppliers);
			break;
		default:
			break;
		}
	}

	private InputFilter.LengthFilter[] lengthFilter = new InputFilter.LengthFilter[1];

	/**
	 * Builds the payment dialog once and keeps it for reuse. Because it cannot be cancelled, only
	 * tv_cancel or tv_commit close it, and both are routed to onClick.
	 */
	private void initDialog() {
		dialog = new AlertDialog(mContext).builder(R.layout.payment_dialog);
		dialog.setCancelable(false);
		dialog_date = (TextView) dialog.getLayoutView().findViewById(
				R.id.tv_date);
		tv_cancel = (TextView) dialog.getLayoutView().findViewById(
				R.id.tv_cancel);
		tv_commit = (TextView) dialog.getLayoutView().findViewById(
				R.id.tv_commit);
		tv_dialog_pay= (EditText) dialog.getLayoutView().findViewById(
				R.id.tv_pay);
		payWayLayout = (LinearLayout)dialog.getLayoutView().findViewById(R.id.payWayLayout);
		payWayView = (TextView) dialog.getLayoutView().findViewById(R.id.payWayView);
		payWayLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current choice is passed along so the picker can show it. The result comes
				// back through onActivityResult.
				Intent intent = new Intent(mContext, ReceivableTypeActivity.class);
				intent.putExtra("title", "付款方式");
				if (receivableType != null) {
					intent.putExtra("receivableChooseId", receivableType.getOnlyId());
				}
				startActivityForResult(intent, Constant.RECEIVABLE_TYPE_CODE);
			}
		});
		tv_cancel.setOnClickListener(this);
		tv_commit.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is only accepted when both the request code and the result code equal
		// RECEIVABLE_TYPE_CODE. The chosen type is stored and its name is shown.
		if(requestCode == Constant.RECEIVABLE_TYPE_CODE&&resultCode==Constant.RECEIVABLE_TYPE_CODE){
			receivableType=(TableReceivableType) data.getSerializableExtra("receivableTypeData");
			payWayView.setText(receivableType.getReceivableName());
		}
	}

	@Override
	protected void initView() {
		title_bar_name = (TextView) findViewById(R.id.title_bar_name);
		title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
		title_bar_add = (ImageView) findViewById(R.id.title_bar_add);
		tv_name = (EditText) findViewById(R.id.tv_name);
		tv_tel = (EditText) findViewById(R.id.tv_tel);
		tv_weChat = (EditText) findViewById(R.id.tv_weChat);
		tv_alipay = (EditText) findViewById(R.id.tv_alipay);
		ll_record = (LinearLayout) findViewById(R.id.ll_record);
		lv_record = (NoScrollListview) findViewById(R.id.lv_record);
		tv_bank = (EditText) findViewById(R.id.tv_bank);
		tv_address = (EditText) findViewById(R.id.tv_address);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_pay= (TextView) findViewById(R.id.tv_pay);
		tv_total_pay= (TextView) findViewById(R.id.tv_total_pay);
		tv_goods_num = (TextView) findViewById(R.id.tv_goods_num);
		tv_stock = (TextView) findViewById(R.id.tv_stock);
		tv_payment = (TextView) findViewById(R.id.tv_payment);
		tv_list_btn_buy= (TextView) findViewById(R.id.tv_list_btn_buy);
		tv_list_btn_pay= (TextView) findViewById(R.id.tv_list_btn_pay);
		tv_discount= (TextView) findViewById(R.id.tv_discount);
		tv_real_total= (TextView) findViewById(R.id.tv_real_total);

	}

	@Override
	protected void initEvent() {
		title_bar_back.setOnClickListener(this);
		title_bar_add.setOnClickListener(this);
		tv_payment.setOnClickListener(this);
		tv_list_btn_buy.setOnClickListener(this);
		tv_list_btn_pay.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		title_bar_name.setText("供应商详情");
		title_bar_add.setImageResource(R.drawable.icon_img_white_delete);
		title_bar_add.setVisibility(View.VISIBLE);
		tv_name.setText(supplier.getName());
		tv_tel.setText(supplier.getTel());
		tv_weChat.setText(supplier.getWeChat());
		tv_alipay.setText(supplier.getAlipay());
		tv_bank.setText(supplier.getBank_card());
		tv_address.setText(supplier.getAddress());
		try {
			// Loads this supplier's batches (by supplier_id) and paybacks (by SupplierID), both
			// excluding deleted rows and ordered newest first. On a DbException the lists keep
			// their earlier values, which are null on the first load.
			batch = DbManage.manager.selector(TableBatch.class)
					.where("supplier_id", "=", supplier.getOnlyId())
					.and("isDelete", "=", 0)
					.orderBy("create_time",true)
					.findAll();
			paybackSuppliers = DbManage.manager.selector(TablePaybackSupplier.class)
					.where("SupplierID", "=", supplier.getOnlyId())
					.and("isDelete", "=", 0)
					.orderBy("create_time",true)
					.findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		adapter=new BatchAdapter(mContext, batch,true);;
		// Deleting a row drops that position from the in-memory payback list and recomputes every
		// total.
		adapter.setOnDeleteClickListener(new BatchAdapter.DeleteClickListener() {
			@Override
			public void onDelete(int position) {
				paybackSuppliers.remove(position);
				adapter.notifyDataSetChanged();
				setData();
			}
		});
		lv_record.setAdapter(adapter);
		setData();
	}

	/**
	 * These running totals are shared between setData, which rebuilds them, and the payment
	 * commit, which adds to them.
	 */
	float totalMoney = 0, goodsNum= 0, goodsStock=0,totalDiscount=0,totalRealPayMoney=0;
	/**
	 * Resets and rebuilds every total, then refreshes the labels, the visibility of the payment
	 * button and the prefilled dialog amount.
	 */
	public void setData() {
		totalMoney = 0;
		goodsNum= 0;
		goodsStock=0;
		totalDiscount=0;
		totalRealPayMoney=0;
		if(batch!=null&&batch.size()>0){
			for (TableBatch data:batch) {
				// Only batches with a stock_number of 0 or more are counted.
				if (data.getStock_number()>= 0) {
					totalMoney += data.getPurchase_totle_price();
					goodsNum += data.getPurchase_number();
					totalDiscount += data.getDiscount();
					totalRealPayMoney+=data.getRealPayMoney();
					goodsStock += data.getStock_number();
				}
			}
			// Payback amounts are added only inside the branch that runs when at least one batch
			// exists. For example, batches totalling 100 with discount 10 and realPayMoney 20,
			// plus paybacks of 30, give paid 50 and owed 50.
			if(paybackSuppliers!=null){
				for (TablePaybackSupplier paybackSupplier:paybackSuppliers) {
					totalRealPayMoney+=paybackSupplier.getPayAmount();
				}
			}
		}
		tv_money.setText("总进货金额:"+ df.format(totalMoney));
		tv_goods_num.setText("总商品数量:"+ df.format(goodsNum));
		tv_stock.setText("剩余库存:" + df.format(goodsStock));
		tv_discount.setText("总商家优惠:"+df.format(totalDiscount));
		tv_real_total.setText("累计进货金额:"+df.format(totalMoney-totalDiscount));
		tv_pay.setText("已付款:" + df.format(totalRealPayMoney));
		tv_total_pay.setText("欠款:" + df.format(totalMoney-totalDiscount-totalRealPayMoney));
		if(Float.parseFloat(df.format(totalMoney-totalDiscount-totalRealPayMoney)) == 0){
			tv_payment.setVisibility(View.GONE);
		}else{
			tv_payment.setVisibility(View.VISIBLE);
		}
		tv_dialog_pay.setText(""+df.format(totalMoney-totalDiscount-totalRealPayMoney));
		tv_dialog_pay.setSelection(tv_dialog_pay.getText().toString().length());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs the same change check and save prompt as the title-bar back button. Because the key
		// is consumed, the screen closes only through finish() on one of these paths.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if (supplier.getName() == null) {
				supplier.setName("");
			}
			if (supplier.getTel() == null) {
				supplier.setTel("");
			}
			if (supplier.getAlipay() == null) {
				supplier.setAlipay("");
			}
			if (supplier.getWeChat() == null) {
				supplier.setWeChat("");
			}
			if (supplier.getBank_card() == null) {
				supplier.setBank_card("");
			}
			if (supplier.getAddress() == null) {
				supplier.setAddress("");
			}
			if (supplier.getName().equals(tv_name.getText().toString().trim())
					&& supplier.getTel().equals(
							tv_tel.getText().toString().trim())
					&& supplier.getAlipay().equals(
							tv_alipay.getText().toString().trim())
					&& supplier.getWeChat().equals(
							tv_weChat.getText().toString().trim())
					&& supplier.getBank_card().equals(
							tv_bank.getText().toString().trim())
					&& supplier.getAddress().equals(
							tv_address.getText().toString().trim())) {
				finish();
			} else {
				new AlertDialog(mContext)
						.builder()
						.setMsg("本条记录已被修改，是否立即保存？")
						.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						})
						.setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									supplier.setName(tv_name.getText()
											.toString().trim());
									supplier.setTel(tv_tel.getText().toString()
											.trim());
									supplier.setAlipay(tv_alipay.getText()
											.toString().trim());
									supplier.setWeChat(tv_weChat.getText()
											.toString().trim());
									supplier.setAddress(tv_address.getText()
											.toString().trim());
									supplier.setBank_card(tv_bank.getText()
											.toString().trim());
									supplier.setModify_time(getCurrentTime());
									supplier.setIsBackup(0);
									DbManage.manager.saveOrUpdate(supplier);
									finish();
								} catch (DbException e) {
									e.printStackTrace();
									Toast.makeText(mContext, "保存供应商信息失败，请重试。", Toast.LENGTH_SHORT).show();
								}
							}
						}).show();
			}
		}
		// Back is reported as handled; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
