/*
 * Robolectric tests that fill in the stock-in form (StockActivity) through its views and then
 * check the toasts, the next started screen, and the TableGoods, TableBatch and TableBarcode rows
 * read back through DbManage.manager. Each test starts from Stock.start() in setUp and seeds rows
 * either by saving tables directly or through the Stock helpers. It then builds the form on its
 * own or reaches it from MainActivity. Screens the form opens for a result are fetched with
 * Stock.open and left with Stock.back before the form is checked again, so those two calls always
 * come as a pair in that order.
 */
package com.sysazo.inventory.stock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.com.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.activity.CalculatorActivity;
import com.sysazo.inventory.activity.ChooseSupplierActivity;
import com.sysazo.inventory.activity.InventoryActivity;
import com.sysazo.inventory.activity.MainActivity;
import com.sysazo.inventory.activity.ReceivableTypeActivity;
import com.sysazo.inventory.activity.StockActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBarcode;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableConfig;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.SPUtils;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static com.sysazo.inventory.TestSupport.click;
import static com.sysazo.inventory.TestSupport.find;
import static com.sysazo.inventory.TestSupport.inDialog;
import static com.sysazo.inventory.TestSupport.next;
import static com.sysazo.inventory.TestSupport.row;
import static com.sysazo.inventory.TestSupport.text;
import static com.sysazo.inventory.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StockInTest {

    @Before
    public void setUp() throws Exception {
        Stock.start();
    }

    /**
     * Walks the full path of a first stock-in: every optional row is filled, then the saved goods,
     * batch and barcode are checked field by field against what was typed and picked.
     */
    @Test
    public void stockInFromTheMainScreenSavesANewGoodsWithItsFirstBatch() throws Exception {
        // The supplier is owned by Stock.UID, and row 0 of the supplier list picked below is
        // expected to be this one, since the batch must end up with supplier_id s-1.
        TableSupplier supplier = new TableSupplier();
        supplier.setOnlyId("s-1");
        supplier.setName("果园");
        supplier.setUid(Stock.UID);
        DbManage.manager.save(supplier);
        // c-2 is given c-1 as its second argument, and the classify step below expects the path
        // 水果/鲜果 and the leaf id c-2 on the saved goods.
        Stock.catalog("c-1", "0", "水果");
        Stock.catalog("c-2", "c-1", "鲜果");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_stock);
        StockActivity s = next(main, StockActivity.class);
        type(s, R.id.et_name, "苹果");
        type(s, R.id.et_tel, "2.5");
        type(s, R.id.et_number, "4");
        type(s, R.id.et_code, "6901");
        // Total price is purchase price times quantity, 2.5 × 4 = 10, shown without decimals, and
        // real pay starts equal to the total.
        assertEquals("10", text(s, R.id.et_total_price));
        assertEquals("10", text(s, R.id.et_real_pay));

        click(s, R.id.ll_address);
        ChooseSupplierActivity suppliers = Stock.open(s, ChooseSupplierActivity.class);
        Stock.pick((ListView) suppliers.findViewById(R.id.lv_supplier), 0);
        Stock.back(s, suppliers);
        click(s, R.id.ll_receivable_type);
        ReceivableTypeActivity types = Stock.open(s, ReceivableTypeActivity.class);
        // A payment type is chosen through the row's iv_choose view, not by clicking the row
        // itself.
        row((ListView) types.findViewById(R.id.receivableTypesView), 0).findViewById(R.id.iv_choose).performClick();
        Stock.back(s, types);
        // the payment types are those the main screen fetched from the backend
        TableReceivableType paidBy = DbManage.manager.selector(TableReceivableType.class)
                .where("receivableName", "=", text(s, R.id.et_receivable_type)).findFirst();
        // Pressing btn_neg in the classify dialog is expected to accept the catalogue it offers,
        // leaving the parent/child path in tv_classify.
        click(s, R.id.ll_classify);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertEquals("水果/鲜果", text(s, R.id.tv_classify));
        // The validity date dialog is confirmed unchanged, so the batch date checked at the end is
        // today's.
        click(s, R.id.valide_view);
        inDialog("确定").performClick();

        click(s, R.id.iv_img);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_img).performClick();
        Intent gallery = shadowOf(s).getNextStartedActivityForResult().intent;
        // A real 60×40 PNG is written to the cache so the gallery result points at a file the crop
        // screen can load; the crop is then confirmed, and the visible delete button shows an
        // image is attached.
        File picture = new File(s.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(s).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        UCropActivity crop = Stock.open(s, UCropActivity.class);
        find(crop.getWindow().getDecorView(), "确定").performClick();
        Stock.back(s, crop);
        assertEquals(View.VISIBLE, s.findViewById(R.id.delete).getVisibility());

        // Saving a name that is not yet stored gives the goods-added toast and moves on to
        // InventoryActivity.
        click(s, R.id.title_bar_add);
        assertEquals("添加商品成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(InventoryActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        TableGoods goods = DbManage.manager.selector(TableGoods.class).findFirst();
        assertEquals("苹果", goods.getName());
        assertEquals("c-2", goods.getCatalogID());
        TableBatch batch = DbManage.manager.selector(TableBatch.class).findFirst();
        assertEquals(goods.getOnlyId(), batch.getGoods_id());
        assertEquals("s-1", batch.getSupplier_id());
        assertEquals(paidBy.getOnlyId(), batch.getReceivableType());
        // A new batch starts with all 4 purchased units in stock, and both money fields keep the
        // 10 computed above.
        assertEquals(4f, batch.getPurchase_number(), 0);
        assertEquals(4f, batch.getStock_number(), 0);
        assertEquals(10f, batch.getPurchase_totle_price(), 0);
        assertEquals(10f, batch.getRealPayMoney(), 0);
        assertEquals(Stock.UID, batch.getUid());
        // Only the day is compared, so the time of day at which the dialog was confirmed does not
        // matter.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), new SimpleDateFormat("yyyy-MM-dd").format(batch.getValideDate()));
        // The cropped image is kept as a file named after the batch's onlyId with a .jpg ending,
        // and that file must exist.
        assertTrue(batch.getImage().endsWith(batch.getOnlyId() + ".jpg") && new File(batch.getImage()).isFile());
        TableBarcode barcode = DbManage.manager.selector(TableBarcode.class).findFirst();
        assertEquals("6901", barcode.getGoodsBarcode());
        assertEquals("苹果", barcode.getGoodsname());
    }

    /**
     * Choosing an existing name from the suggestions adds a second batch to that goods instead of
     * creating a new goods.
     */
    @Test
    public void aNamePickedFromTheSuggestionsAddsABatchToThatGoods() throws Exception {
        Stock.catalog("c-1", "0", "水果");
        // 苹果 gets catalogue c-1 and an existing batch b-1, while 香蕉 has no catalogue.
        Stock.batch("b-1", Stock.goods("苹果", "c-1"), 5, 5, null);
        Stock.goods("香蕉", "");
        StockActivity s = Robolectric.buildActivity(StockActivity.class).setup().get();
        // "pg" is expected to match 苹果, whose pinyin starts with p and g, and not 香蕉.
        type(s, R.id.et_name, "pg");
        ListView suggestions = s.findViewById(R.id.lv_goods_name);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals("苹果", Stock.names(suggestions));
        // Picking the suggestion copies the goods' name and its catalogue name into the form.
        Stock.pick(suggestions, 0);
        assertEquals("苹果", text(s, R.id.et_name));
        assertEquals("水果", text(s, R.id.tv_classify));
        type(s, R.id.et_tel, "3");
        type(s, R.id.et_number, "2");
        click(s, R.id.title_bar_add);

        assertEquals("添加批次成功！", ShadowToast.getTextOfLatestToast());
        // The goods count stays at 2, and the new batch is the second of 苹果's batches, with its 2
        // units in stock; the query assumes Stock.goods gives its row the onlyId g- followed by
        // the name.
        assertEquals(2, DbManage.manager.selector(TableGoods.class).count());
        List<TableBatch> batches = DbManage.manager.selector(TableBatch.class).where("goods_id", "=", "g-苹果").findAll();
        assertEquals(2, batches.size());
        assertEquals(2f, batches.get(1).getStock_number(), 0);
        assertEquals("c-1", DbManage.manager.selector(TableGoods.class).where("name", "=", "苹果").findFirst().getCatalogID());
    }

    /**
     * Restocking from an inventory row must carry the old batch's payment type onto the new batch.
     */
    @Test
    public void restockingABatchFromTheInventoryKeepsItsPaymentType() throws Exception {
        TableReceivableType cash = new TableReceivableType();
        cash.setOnlyId("rt-1");
        cash.setReceivableName("现金");
        DbManage.manager.save(cash);
        // The type is set twice: on the object that travels in the intent, and through Stock.set
        // on the stored row b-1.
        TableBatch b = Stock.batch("b-1", Stock.goods("苹果", ""), 5, 5, null);
        b.setReceivableType("rt-1");
        Stock.set("b-1", "receivableType", "rt-1");
        // the extras the inventory row's tv_cover passes
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockActivity.class)
                .putExtra("batch", b).putExtra("isInven", true);
        StockActivity s = Robolectric.buildActivity(StockActivity.class, intent).setup().get();
        // The id rt-1 on the batch is expected to show as 现金, the name saved for it in
        // TableReceivableType.
        assertEquals("现金", text(s, R.id.et_receivable_type));
        click(s, R.id.title_bar_add);
        assertEquals("添加批次成功！", ShadowToast.getTextOfLatestToast());
        // The new batch is found as the row whose onlyId is not b-1.
        assertEquals("rt-1", DbManage.manager.selector(TableBatch.class).where("onlyId", "!=", "b-1").findFirst().getReceivableType());
    }

    /**
     * Checks both ways a barcode reaches the form: typed into et_code and followed by leaving the
     * field, or returned by the scan screen.
     */
    @Test
    public void aBarcodeFillsTheNameOrOffersItsGoodsAndAScanFillsTheForm() throws Exception {
        // Code 111 maps to one name and code 222 to two; each onlyId joins the code and the name,
        // so the three rows stay distinct.
        for (String[] code : new String[][]{{"111", "牛奶"}, {"222", "酸奶"}, {"222", "豆奶"}}) {
            TableBarcode barcode = new TableBarcode();
            barcode.setOnlyId(code[0] + code[1]);
            barcode.setGoodsBarcode(code[0]);
            barcode.setGoodsname(code[1]);
            barcode.setUId(Stock.UID);
            DbManage.manager.save(barcode);
        }
        StockActivity s = Robolectric.buildActivity(StockActivity.class).setup().get();
        EditText code = s.findViewById(R.id.et_code);
        // Moving focus from et_code to et_name is what triggers the lookup, and a code with one
        // match fills the name directly.
        code.requestFocus();
        code.setText("111");
        s.findViewById(R.id.et_name).requestFocus();
        assertEquals("牛奶", text(s, R.id.et_name));

        code.requestFocus();
        code.setText("222");
        s.findViewById(R.id.et_name).requestFocus();
        // A code with two matches opens a picker dialog instead; row 1 is expected to be 豆奶, the
        // second row saved for 222.
        Dialog picker = ShadowDialog.getLatestDialog();
        Stock.pick((ListView) picker.findViewById(R.id.lv_goods), 1);
        assertEquals("豆奶", text(s, R.id.et_name));

        click(s, R.id.code_scan);
        QrCodeActivity scanner = Stock.open(s, QrCodeActivity.class);
        // The scan text is split at full-width commas into code, name, spec, maker and packaging.
        // Spec and packaging are joined with an ASCII comma into et_explain, and the maker goes to
        // pro_company_view.
        Stock.scan(scanner, "333，花生，500克，乡里厂，袋装");
        Stock.back(s, scanner);
        assertEquals("333", text(s, R.id.et_code));
        assertEquals("花生", text(s, R.id.et_name));
        assertEquals("500克,袋装", text(s, R.id.et_explain));
        assertEquals("乡里厂", text(s, R.id.pro_company_view));
    }

    /**
     * Walks the form's checks: an empty name blocks saving, real pay needs a total first, and real
     * pay and discount are held so they never exceed the total.
     */
    @Test
    public void theFormChecksTheNameAndKeepsRealPayAndDiscountWithinTheTotal() throws Exception {
        // A config row for Stock.UID is saved before the form is built, so it is already in place
        // when the form starts.
        TableConfig config = new TableConfig();
        config.setUid(Stock.UID);
        config.setRealPayMoney("011100#9");
        config.setPayables("011100#11");
        config.setDiscount("011100#10");
        DbManage.manager.save(config);
        StockActivity s = Robolectric.buildActivity(StockActivity.class).setup().get();
        // With no name, saving stops at the first check, and no batch is written, as the last
        // assertion confirms.
        click(s, R.id.title_bar_add);
        assertEquals("商品名称不能为空", ShadowToast.getTextOfLatestToast());
        EditText realPay = s.findViewById(R.id.et_real_pay);
        EditText discount = s.findViewById(R.id.et_preferential);
        // Focusing real pay with no quantity or price gives a toast instead of a value.
        realPay.requestFocus();
        assertEquals("请先填写进货数量和进价", ShadowToast.getTextOfLatestToast());

        type(s, R.id.et_tel, "10");
        type(s, R.id.et_number, "10");
        realPay.requestFocus();
        // The total is 10 × 10 = 100, so real pay of 60 leaves a debt of 100 − 60 = 40.
        realPay.setText("60");
        assertEquals("40", text(s, R.id.et_debt));
        discount.requestFocus();
        // A discount of 10 lowers the debt to 100 − 60 − 10 = 30.
        discount.setText("10");
        assertEquals("30", text(s, R.id.et_debt));
        // A discount of 150 exceeds the total of 100, so the form warns, sets the discount back to
        // 0 and ends with real pay of 100 and no debt.
        discount.setText("150");
        assertEquals("优惠金额不能超过进货总价", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(s, R.id.et_preferential));
        // Real pay is compared as a number, so the check does not depend on how the form formats
        // it.
        assertEquals(100f, Float.parseFloat(text(s, R.id.et_real_pay)), 0);
        assertEquals("0", text(s, R.id.et_debt));
        realPay.requestFocus();
        // Real pay of 120 is refused the same way, and real pay stays at 100.
        realPay.setText("120");
        assertEquals("实付款不能超过进货总价", ShadowToast.getTextOfLatestToast());
        assertEquals(100f, Float.parseFloat(text(s, R.id.et_real_pay)), 0);
        assertEquals("0", text(s, R.id.et_debt));
        // a discount above the debt is taken from real pay
        realPay.setText("90");
        // Real pay of 90 leaves a debt of 10. A discount of 30 is 20 more than that debt, so real
        // pay drops to 90 − 20 = 70 and the debt stays 0.
        discount.requestFocus();
        discount.setText("30");
        assertEquals("70", text(s, R.id.et_real_pay));
        assertEquals("0", text(s, R.id.et_debt));
        assertNull(DbManage.manager.selector(TableBatch.class).findFirst());
    }

    /**
     * The calculator receives the purchase price, returns its sell price to et_price and keeps the
     * profit percentage for the next visit.
     */
    @Test
    public void theCalculatorReturnsItsSellPriceIntoTheForm() throws Exception {
        StockActivity s = Robolectric.buildActivity(StockActivity.class).setup().get();
        type(s, R.id.et_tel, "80");
        click(s, R.id.ll_calculator);
        CalculatorActivity calculator = Stock.open(s, CalculatorActivity.class);
        // The purchase price typed in the form arrives as et_bid.
        assertEquals("80", text(calculator, R.id.et_bid));
        type(calculator, R.id.et_profit, "25");
        // The sell price is the purchase price raised by the percentage: 80 × 1.25 = 100.
        assertEquals("100", text(calculator, R.id.et_price));
        type(calculator, R.id.et_other, "5");
        // Other costs are added after the markup: 100 + 5 = 105, not (80 + 5) × 1.25.
        assertEquals("105", text(calculator, R.id.et_price));
        click(calculator, R.id.title_bar_add);
        Stock.back(s, calculator);
        assertEquals("105", text(s, R.id.et_price));
        // The percentage is stored through SPUtils as the string "25".
        assertEquals("25", SPUtils.get(s, "利润百分比", ""));

        // the saved percentage comes back; without one the price is the purchase price
        click(s, R.id.ll_calculator);
        CalculatorActivity again = Stock.open(s, CalculatorActivity.class);
        assertEquals("25", text(again, R.id.et_profit));
        // With the percentage cleared, the price falls back to the purchase price of 80.
        type(again, R.id.et_profit, "");
        assertEquals("80", text(again, R.id.et_price));
    }
}
