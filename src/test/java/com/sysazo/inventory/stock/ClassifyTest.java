/*
 * Robolectric tests of the two-level goods category screen. They add top-level categories and
 * subcategories through its name dialog, read the chips shown in the two wrap layouts, and check
 * the rows stored in TableGoodsCatalog. Each test calls Stock.start() first, so sign-in and the
 * database are ready before any activity is built. The first test reaches the screen from the
 * stock form's category picker and hands the result back with Stock.open and Stock.back. The other
 * tests seed categories with Stock.catalog and build the screen directly.
 */
package com.sysazo.inventory.stock;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.activity.ClassifyActivity;
import com.sysazo.inventory.activity.StockActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableGoodsCatalog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.sysazo.inventory.TestSupport.click;
import static com.sysazo.inventory.TestSupport.text;
import static com.sysazo.inventory.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassifyTest {

    @Before
    public void setUp() throws Exception {
        // Signs in as Stock.UID and initializes DbManage; the activities built later read and
        // write that database.
        Stock.start();
    }

    /**
     * Opens the name dialog with the given button, types the name and confirms with btn_neg. The
     * helper takes the latest dialog, so the click must be the one that just showed it.
     */
    private static void add(ClassifyActivity classify, int button, String name) {
        click(classify, button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_name)).setText(name);
        dialog.findViewById(R.id.btn_neg).performClick();
    }

    /**
     * Joins the tv_name text of each chip in the layout with commas, in child order, e.g. "水果,蔬菜".
     * An empty layout gives "".
     */
    private static String chips(ClassifyActivity classify, int layout) {
        ViewGroup wrap = classify.findViewById(layout);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < wrap.getChildCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(((TextView) wrap.getChildAt(i).findViewById(R.id.tv_name)).getText());
        }
        return sb.toString();
    }

    @Test
    public void categoriesAddedFromTheStockFormAreOfferedThereOnReturn() throws Exception {
        StockActivity s = Robolectric.buildActivity(StockActivity.class).setup().get();
        click(s, R.id.ll_classify);
        // The picker dialog is kept open so its second-level list and confirm button can be
        // checked after the category screen returns.
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.tv_classify_edit).performClick();
        // Stock.open fails unless the picker's edit link started ClassifyActivity for a result.
        ClassifyActivity classify = Stock.open(s, ClassifyActivity.class);
        assertEquals("商品类目管理", text(classify, R.id.title_bar_name));
        click(classify, R.id.tv_edit_two);
        // With no top-level category yet, adding a subcategory only shows this toast.
        assertEquals("请先添加一级分类", ShadowToast.getTextOfLatestToast());
        add(classify, R.id.tv_edit, "饮料");
        add(classify, R.id.tv_edit_two, "果汁");
        assertEquals("饮料", chips(classify, R.id.wrapLayout));
        assertEquals("果汁", chips(classify, R.id.wrapLayout2));
        click(classify, R.id.title_bar_back);
        // Leaving through the back button sets result code 4, and Stock.back passes it to the
        // stock form.
        assertEquals(4, shadowOf(classify).getResultCode());
        Stock.back(s, classify);

        TableGoodsCatalog drinks = DbManage.manager.selector(TableGoodsCatalog.class).where("name", "=", "饮料").findFirst();
        TableGoodsCatalog juice = DbManage.manager.selector(TableGoodsCatalog.class).where("name", "=", "果汁").findFirst();
        // Top-level rows are stored with father id "0", and a subcategory stores its parent's
        // onlyId.
        assertEquals("0", drinks.getFatherID());
        assertEquals(drinks.getOnlyId(), juice.getFatherID());
        assertEquals(Stock.UID, juice.getUId());
        // The second list holds one row after the return, which shows that the picker reloaded the
        // new subcategory.
        assertEquals(1, ((ListView) picker.findViewById(R.id.lv_second)).getAdapter().getCount());
        picker.findViewById(R.id.btn_neg).performClick();
        // Confirming the picker shows the chosen path as "first/second".
        assertEquals("饮料/果汁", text(s, R.id.tv_classify));
        type(s, R.id.et_name, "橙汁");
        click(s, R.id.title_bar_add);
        // The saved goods row takes the subcategory's id, not the top-level one.
        assertEquals(juice.getOnlyId(), DbManage.manager.selector(TableGoods.class).findFirst().getCatalogID());
    }

    @Test
    public void aChosenCategoryShowsItsSubcategoriesAndDeletedOnesAreHidden() throws Exception {
        Stock.catalog("c-1", "0", "水果");
        Stock.catalog("c-11", "c-1", "鲜果");
        Stock.catalog("c-12", "c-1", "干果");
        Stock.catalog("c-2", "0", "蔬菜");
        Stock.catalog("c-21", "c-2", "叶菜");
        ClassifyActivity classify = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        // On opening, the first top-level category is selected, so the second layout shows its
        // children.
        assertEquals("水果,蔬菜", chips(classify, R.id.wrapLayout));
        assertEquals("鲜果,干果", chips(classify, R.id.wrapLayout2));
        ViewGroup first = classify.findViewById(R.id.wrapLayout);
        // Clicking the second chip selects 蔬菜 and swaps the second layout to its children.
        first.getChildAt(1).performClick();
        assertEquals("叶菜", chips(classify, R.id.wrapLayout2));
        add(classify, R.id.tv_edit_two, "根菜");
        // A new subcategory attaches to the currently selected parent, here c-2.
        assertEquals("c-2", DbManage.manager.selector(TableGoodsCatalog.class).where("name", "=", "根菜").findFirst().getFatherID());

        ((ViewGroup) classify.findViewById(R.id.wrapLayout2)).getChildAt(0).findViewById(R.id.iv_delete).performClick();
        // Deleting 叶菜 leaves only the subcategory added above.
        assertEquals("根菜", chips(classify, R.id.wrapLayout2));
        // Deletes 水果, which is not the selected category, so the second layout is unchanged.
        first.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertEquals("蔬菜", chips(classify, R.id.wrapLayout));
        // Deleted categories stay in the table with status 2 rather than being removed. The
        // reopened screen below still hides them.
        assertEquals(2, DbManage.manager.selector(TableGoodsCatalog.class).where("onlyId", "=", "c-21").findFirst().getStatus());
        assertEquals(2, DbManage.manager.selector(TableGoodsCatalog.class).where("onlyId", "=", "c-1").findFirst().getStatus());
        // A fresh activity reads only from the database, so it shows what was stored.
        ClassifyActivity reopened = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        assertEquals("蔬菜", chips(reopened, R.id.wrapLayout));
        assertEquals("根菜", chips(reopened, R.id.wrapLayout2));
    }

    @Test
    public void deletingTheChosenCategoryChoosesTheNextForNewSubcategories() throws Exception {
        Stock.catalog("c-1", "0", "水果");
        Stock.catalog("c-11", "c-1", "鲜果");
        Stock.catalog("c-2", "0", "蔬菜");
        Stock.catalog("c-21", "c-2", "叶菜");
        Stock.catalog("c-3", "0", "粮油");
        ClassifyActivity classify = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        ViewGroup first = classify.findViewById(R.id.wrapLayout);
        // Deletes 粮油 at index 2, which is not selected, so 水果 stays chosen and its child 鲜果 stays
        // shown.
        first.getChildAt(2).findViewById(R.id.iv_delete).performClick();
        assertEquals("鲜果", chips(classify, R.id.wrapLayout2));
        // Deleting the selected 水果 moves the selection to the next category, 蔬菜.
        first.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertEquals("蔬菜", chips(classify, R.id.wrapLayout));
        assertEquals("叶菜", chips(classify, R.id.wrapLayout2));
        // The new subcategory goes under the newly selected c-2.
        add(classify, R.id.tv_edit_two, "根菜");
        assertEquals("c-2", DbManage.manager.selector(TableGoodsCatalog.class).where("name", "=", "根菜").findFirst().getFatherID());
    }
}
