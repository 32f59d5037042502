// Stand-in for the QR code scanner library's QrCodeActivity (the camera is a device that is not here):
// own code written from the app's callers. The code is typed in place of scanning. Codes are looked up
// in the app's tables; the result lists are the app's GoodsScanListAdapter (adding goods) and
// GoodsScanChooseAdapter (selling batches). Returns result code 2457.
package com.com.kaola.qrcodescanner.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.adapter.GoodsScanChooseAdapter;
import com.sysazo.inventory.adapter.GoodsScanListAdapter;
import com.sysazo.inventory.model.GoodsModel;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBarcode;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 扫码界面。extras：titleName、markName、isOnlyOne（一个码即返回）、isSearch（检索）、isExpress（快递单号）、
 * isSales（出货，返回批次，各预留一件）；都没有时为扫码添加商品。
 * 返回 SCAN_CODE_RESULT_STRING（新扫的在前），添加时 SCAN_CODE_GOODS_RESULT，出货时 SCAN_SELECT_BATCH，
 * 并原样带回 isExpress、isSearch
 */
public class QrCodeActivity extends Activity implements View.OnClickListener {
    private static final int RESULT_SCAN = 2457;

    private boolean isOnlyOne, isSearch, isExpress, isSales;
    private final ArrayList<String> codes = new ArrayList<>();
    private EditText codeView;
    private Button addButton;
    private GoodsScanListAdapter goodsAdapter;
    private GoodsScanChooseAdapter batchAdapter;
    private ArrayAdapter<String> codeAdapter;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isOnlyOne = intent.getBooleanExtra("isOnlyOne", false);
        isSearch = intent.getBooleanExtra("isSearch", false);
        isExpress = intent.getBooleanExtra("isExpress", false);
        isSales = intent.getBooleanExtra("isSales", false);
        uid = (String) SPUtils.get(this, "用户id", "100");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(this);
        titleView.setText(intent.getStringExtra("titleName"));
        titleView.setTextSize(20);
        root.addView(titleView);
        TextView markView = new TextView(this);
        markView.setText(intent.getStringExtra("markName"));
        root.addView(markView);

        LinearLayout inputRow = new LinearLayout(this);
        // In this stub the code is typed into this field and confirmed with the button, unlike the
        // library's scanner, which decodes codes from the camera preview.
        codeView = new EditText(this);
        codeView.setHint("输入条码");
        codeView.setSingleLine();
        inputRow.addView(codeView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        addButton = new Button(this);
        addButton.setText("确定");
        addButton.setOnClickListener(this);
        inputRow.addView(addButton);
        root.addView(inputRow);

        ListView listView = new ListView(this);
        if (isSales) {
            batchAdapter = new GoodsScanChooseAdapter(this, null);
            listView.setAdapter(batchAdapter);
        } else if (!isSearch && !isExpress) {
            goodsAdapter = new GoodsScanListAdapter(this, null);
            listView.setAdapter(goodsAdapter);
        } else {
            codeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, codes);
            listView.setAdapter(codeAdapter);
        }
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button doneButton = new Button(this);
        doneButton.setText("完成");
        doneButton.setVisibility(isOnlyOne ? View.GONE : View.VISIBLE);
        doneButton.setOnClickListener(this);
        root.addView(doneButton);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            String code = codeView.getText().toString().trim();
            if (code.isEmpty()) {
                return;
            }
            codeView.setText("");
            if (codes.contains(code)) {
                Toast.makeText(this, "该条码已扫描", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                addCode(code);
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            returnResult();
        }
    }

    private void addCode(String code) throws DbException {
        // 只用全角逗号前的部分作条码
        String barcode = code.split("，")[0];
        if (isSales) {
            List<TableBatch> batches = DbManage.manager.selector(TableBatch.class)
                    .where("uid", "=", uid).and("isDelete", "=", 0).and("stock_number", ">", 0)
                    .and(WhereBuilder.b("goodsBarcode", "=", barcode).or("goodsCode", "=", barcode)).findAll();
            if (batches == null || batches.isEmpty()) {
                Toast.makeText(this, "没有找到有库存的商品", Toast.LENGTH_SHORT).show();
                return;
            }
            for (TableBatch batch : batches) {
                batchAdapter.addRefush(batch);
            }
        } else if (goodsAdapter != null) {
            goodsAdapter.addRefush(findGoods(code, barcode));
        }
        codes.add(0, code);
        if (codeAdapter != null) {
            codeAdapter.notifyDataSetChanged();
        }
        if (isOnlyOne) {
            returnResult();
        }
    }

    /**
     * 条码对应的商品：先找带此条码的批次所属商品，再按条码表登记的商品名找；
     * 找不到时是新商品（isExist 为 false），名称取扫描内容的第二段或条码表里的名称
     */
    private GoodsModel findGoods(String code, String barcode) throws DbException {
        GoodsModel model = new GoodsModel();
        model.goods_code = barcode;
        TableGoods goods = null;
        TableBatch batch = DbManage.manager.selector(TableBatch.class)
                .where("goodsBarcode", "=", barcode).and("uid", "=", uid).and("isDelete", "=", 0).findFirst();
        if (batch != null) {
            goods = DbManage.manager.selector(TableGoods.class)
                    .where("onlyId", "=", batch.getGoods_id()).and("isDelete", "=", 0).findFirst();
        }
        TableBarcode tableBarcode = DbManage.manager.selector(TableBarcode.class)
                .where("goodsBarcode", "=", barcode).and("UId", "=", uid).findFirst();
        if (goods == null && tableBarcode != null) {
            goods = DbManage.manager.selector(TableGoods.class).where("name", "=", tableBarcode.getGoodsname())
                    .and("uid", "=", uid).and("isDelete", "=", 0).findFirst();
        }
        if (goods != null) {
            model.isExist = true;
            model.onlyID = goods.getOnlyId();
            model.name = goods.getName();
            model.catalogID = goods.getCatalogID();
        } else {
            String[] parts = code.split("，");
            model.onlyID = System.currentTimeMillis() + "" + (new Random().nextInt(90000) + 10000) + Util.getImie(this);
            model.name = parts.length > 1 ? parts[1] : tableBarcode == null ? null : tableBarcode.getGoodsname();
            model.catalogID = "";
        }
        return model;
    }

    private void returnResult() {
        ArrayList<TableBatch> batches = isSales ? batchAdapter.getModels() : null;
        if (codes.isEmpty() || isSales && (batches == null || batches.isEmpty())) {
            finish();
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("SCAN_CODE_RESULT_STRING", codes);
        data.putExtra("isExpress", isExpress);
        data.putExtra("isSearch", isSearch);
        if (goodsAdapter != null) {
            data.putExtra("SCAN_CODE_GOODS_RESULT", goodsAdapter.getGoods());
        }
        if (isSales) {
            // 选出的批次各预留一件并保存，和出货界面勾选批次一样（结算界面返回或保存时加回）
            for (TableBatch batch : batches) {
                batch.setStock_number(batch.getStock_number() - 1);
                try {
                    DbManage.manager.saveOrUpdate(batch);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            data.putExtra("SCAN_SELECT_BATCH", batches);
        }
        setResult(RESULT_SCAN, data);
        finish();
    }
}
