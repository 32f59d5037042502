/*
 * Lets the user review a list of stock batches received in the intent and store them all as new
 * stock. The list lives in the batches field and is shown through QuickStockAdapter. Adding goods
 * round-trips the list through ChooseGoodsActivity, and the returned list replaces it in the
 * adapter. Tapping finish saves every adapter batch as a new record.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.QuickStockAdapter;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;

import java.util.ArrayList;

import org.xutils.ex.DbException;

/**
 * 批量进货页面
 * 
 * 
 */
public class QuickStockActivity extends BaseActivity {
	
	private ImageView title_bar_back;
	private TextView title_bar_name;
	private TextView title_bar_add;
	private ListView listView;
	
	private QuickStockAdapter quickStockAdapter;
	private ArrayList<TableBatch> batches;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quite_stock);
		initView();
		initData();
		// initEvent must follow initData because it registers a listener on the adapter that
		// initData creates.
		initEvent();
	}

	@Override
	protected void initView() {
		title_bar_back=(ImageView) findViewById(R.id.title_bar_back);
		title_bar_name=(TextView) findViewById(R.id.title_bar_name);
		title_bar_add=(TextView) findViewById(R.id.title_bar_add);
		listView=(ListView) findViewById(R.id.listView);
	}

	@Override
	protected void initEvent() {
		title_bar_back.setOnClickListener(this);
		title_bar_add.setOnClickListener(this);
		
		quickStockAdapter.setOnAddGoodsListener(new QuickStockAdapter.AddGoodsListener() {
			@Override
			public void addGoods() {
				Intent intent=new Intent(QuickStockActivity.this,ChooseGoodsActivity.class);
				intent.putExtra("isAdd", true);
				// The current list is sent along so ChooseGoodsActivity can return it extended
				// under the "batchs" key with result code 3.
				intent.putExtra("addBatchs", batches);
				intent.putExtra("isQuiteStockActivity", true);
				startActivityForResult(intent, 3);
			}
		});
	}

	@Override
	protected void initData() {
		title_bar_name.setText("批量进货");
		title_bar_add.setText("完成");
		
		batches=(ArrayList<TableBatch>) getIntent().getSerializableExtra("batchs");
		
		quickStockAdapter=new QuickStockAdapter(this,batches);
		listView.setAdapter(quickStockAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back:
			
			finish();
			break;
		case R.id.title_bar_add:
			for (TableBatch batch : quickStockAdapter.getBatches()) {
				// Each batch gets a fresh onlyId, so every save inserts a new row. Its stock
				// starts equal to the purchased quantity, and both date fields are cleared.
				batch.setOnlyId(String.valueOf(getCurrentTime().getTime()) + String.valueOf(getRandom()) + str_imei);
				batch.setStock_number(batch.getPurchase_number());
				batch.setDuedate(null);
				batch.setValideDate(null);
				batch.setIsBackup(0);
				batch.setIsDelete(0);
				// A failed save is only printed. The loop continues with the next batch and the
				// screen still closes.
				try {
					DbManage.manager.save(batch);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==3&&resultCode==3) {
			// Replaces the list with the one returned by ChooseGoodsActivity and refreshes the
			// adapter, so the finish loop uses the returned batches.
			batches=(ArrayList<TableBatch>) data.getSerializableExtra("batchs");
			quickStockAdapter.refresh(batches);
		}
	}

}
