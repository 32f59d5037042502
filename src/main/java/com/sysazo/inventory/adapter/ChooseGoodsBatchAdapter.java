/*
 * Backs a ListView row per batch of one goods item. The constructor reads the current user's
 * TableConfig and the batch stock-in mode flag once. getView then binds each row from batchs,
 * looks up the batch's supplier, marks the row checked from batchs1, and attaches the same pick
 * rule to both the check icon and the whole row. Picks change batchs1 and the batch objects'
 * stock_number in place, so the caller sees those changes without any callback. Last, the
 * per-field switches in TableConfig decide which text rows end up visible.
 */
package com.sysazo.inventory.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.activity.ChooseGoodsActivity;
import com.sysazo.inventory.activity.EditGoodsActivity;
import com.sysazo.inventory.activity.StockActivity;
import com.sysazo.inventory.model.SystemSetModel;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableConfig;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;
import com.sysazo.inventory.view.AlertDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Lists the batches of one goods item for picking. Tapping a row or its check icon adds the batch
 * to or removes it from batchs1, the caller's own list, which this adapter edits in place. Outside
 * batch stock-in mode, each pick also takes one unit off the batch's stock_number, and each un-pick
 * puts it back.
 */
public class ChooseGoodsBatchAdapter extends BaseAdapter {
    /**
     * The hosting activity; it supplies the intent extras, preferences and the Context used to
     * start StockActivity and EditGoodsActivity.
     */
    private ChooseGoodsActivity mContext;
    /**
     * Rows to show, one per batch; getCount and every position lookup in getView read this list.
     */
    private List<TableBatch> batchs;
    /**
     * Formats prices, stock and capital with at most two decimals and no trailing zeros, e.g.
     * 3.456 becomes "3.46" and 2.0 becomes "2".
     */
    private DecimalFormat df = new DecimalFormat("#.##");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String name;
    /**
     * The picked batches, shared with the caller; clicks add to and remove from it directly.
     */
    private ArrayList<TableBatch> batchs1;
    private TableGoods goods;
    private ArrayList<TableBatch> addBatchs;
    private SystemSetModel setModel = new SystemSetModel();
    /**
     * Stays non-null after the constructor, because getView reads getValidDay and the field
     * switches from it without a null check.
     */
    private TableConfig tableConfig = null;
    /**
     * Set once in the constructor from the intent and never changed afterwards.
     */
    private boolean isQuiteStock = false;

    public ChooseGoodsBatchAdapter(ChooseGoodsActivity mContext, List<TableBatch> batchs, String name, ArrayList<TableBatch> batchs1, TableGoods goods) {
        this.mContext = mContext;
        this.batchs = batchs;
        this.name = name;
        this.batchs1 = batchs1;
        this.goods = goods;
        addBatchs = addBatchs;
        // Either intent extra turns on batch stock-in mode. In this mode, picking never changes
        // stock_number.
        isQuiteStock = mContext.getIntent().getBooleanExtra("isQuiteStock", false) || mContext.getIntent().getBooleanExtra("isQuiteStockActivity", false);
        try {
            // Looks up the config row whose uid matches the user id kept in SPUtils under "用户id",
            // defaulting to an empty string.
            tableConfig = DbManage.manager.selector(TableConfig.class).where("uid", "=", SPUtils.get(mContext, "用户id", "")).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Covers both a missing row and a DbException, so each later read has defaults to work
        // with.
        if (tableConfig == null) {
            tableConfig = new TableConfig();
        }
    }

    @Override
    public int getCount() {
        return this.batchs.size();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when no view is offered for reuse; a reused view keeps its old text and
        // tags, so every field below is set again each time.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_goods_batch_item, null);
        }
        TextView tv_batch = ViewHorldUtil.get(convertView, R.id.tv_batch);
        TextView tv_time = ViewHorldUtil.get(convertView, R.id.tv_time);
        TextView tv_purchas_price = ViewHorldUtil.get(convertView, R.id.tv_purchas_price);
        TextView tv_inventory = ViewHorldUtil.get(convertView, R.id.tv_inventory);
        TextView tv_price = ViewHorldUtil.get(convertView, R.id.tv_price);
        TextView tv_supplier = ViewHorldUtil.get(convertView, R.id.tv_supplier);
        final ImageView iv_edit = ViewHorldUtil.get(convertView, R.id.iv_edit);
        LinearLayout ll_main = ViewHorldUtil.get(convertView, R.id.ll_main);
        TextView tv_explain = ViewHorldUtil.get(convertView, R.id.tv_explain);
        ImageView iv_dept = ViewHorldUtil.get(convertView, R.id.iv_dept);
        ImageView iv_img = ViewHorldUtil.get(convertView, R.id.iv_img);
        TextView valideView = ViewHorldUtil.get(convertView, R.id.valideDate_view);
        TextView tv_capital = ViewHorldUtil.get(convertView, R.id.tv_capital);
        TextView goodsbarcodeView = ViewHorldUtil.get(convertView, R.id.goodsbarcodeView);
        TextView goodscodeView = ViewHorldUtil.get(convertView, R.id.goodscodeView);
        TextView produceDate_view = ViewHorldUtil.get(convertView, R.id.produceDate_view);

        // With no image, the row shows the default drawable.
        if (batchs.get(position).getImage() == null || Util.isEmpty(batchs.get(position).getImage())) {
            iv_img.setImageResource(R.drawable.img_defualt);
        } else {
            // A value containing an http or https scheme is loaded with the xUtils image loader.
            // Any other value is treated as a local file path.
            if (batchs.get(position).getImage().contains("http://") || batchs.get(position).getImage().contains("https://")) {
                x.image().bind(iv_img, batchs.get(position).getImage());
            } else {
                String image = batchs.get(position).getImage();
                iv_img.setImageURI(Uri.fromFile(new File(image)));
            }
        }


        // single-digit batch numbers are zero-padded
        if (position + 1 < 10) {
            // The label is the 1-based position, not a stored batch number, e.g. position 0 shows
            // "批次:01" and position 11 shows "批次:12".
            tv_batch.setText("批次:" + "0" + (position + 1));
        } else {
            tv_batch.setText("批次:" + (position + 1));
        }
        // Tied-up capital is purchase price times current stock, e.g. 12.5 × 4 shows "占用资金:50".
        tv_capital.setText("占用资金:" + df.format(batchs.get(position).getPurchase_price() * batchs.get(position).getStock_number()));
        SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy-MM-dd");
        tv_time.setText(simpleformat.format(batchs.get(position).getSubmit_date()));
        tv_purchas_price.setText("进价:" + df.format(batchs.get(position).getPurchase_price()));
        tv_inventory.setText("库存量:" + df.format(batchs.get(position).getStock_number()) + "");
        tv_price.setText("售价:" + df.format(batchs.get(position).getSell_price()));

        // The explanation line is hidden when empty here, but the TableConfig switch further down
        // sets its final visibility.
        if (!Util.isEmpty(batchs.get(position).getExplain())) {
            tv_explain.setText("产品说明:" + batchs.get(position).getExplain());
            tv_explain.setVisibility(View.VISIBLE);
        } else {
            tv_explain.setText("产品说明:无");
            tv_explain.setVisibility(View.GONE);
        }

        if (Util.isEmpty(batchs.get(0).getGoodsBarcode())) {
            goodsbarcodeView.setText("商品条码:无");
        } else {
            goodsbarcodeView.setText("商品条码:" + batchs.get(position).getGoodsBarcode());
        }

        if (Util.isEmpty(batchs.get(0).getGoodsCode())) {
            goodscodeView.setText("商品货号:无");
        } else {
            goodscodeView.setText("商品货号:" + batchs.get(position).getGoodsCode());
        }
        // The date line shows the production date when set, and otherwise "无".
        if (batchs.get(position).getProduceDate() != null) {
            Calendar cal_valide = Calendar.getInstance();
            cal_valide.setTimeInMillis(System.currentTimeMillis());
            cal_valide.add(Calendar.DATE, tableConfig.getValidDay());
            produceDate_view.setText("生产日期:" + dateFormat.format(batchs.get(position).getProduceDate()));
        } else {
            produceDate_view.setText("生产日期:无");
        }

        // The expiry line is shown when the batch expires on or before today plus validDay days.
        // For example, with validDay 7, a batch expiring in 5 days is shown and one expiring in 10
        // days is hidden.
        if (batchs.get(position).getValideDate() != null) {
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());
            now.add(Calendar.DATE, tableConfig.getValidDay());
            valideView.setText("过期日期:" + dateFormat.format(batchs.get(position).getValideDate()));
            if (batchs.get(position).getValideDate().compareTo(now.getTime()) <= 0) {
                valideView.setVisibility(View.VISIBLE);
            } else {
                valideView.setVisibility(View.GONE);
            }
        } else {
            valideView.setText("过期日期:无");
            valideView.setVisibility(View.GONE);
        }

        // The debt icon appears only when the batch's payables value is nonzero.
        if (batchs.get(position).getPayables() == 0.0f && batchs.get(position).getPayables() == 0.0) {
            iv_dept.setVisibility(View.GONE);
        } else {
            iv_dept.setVisibility(View.VISIBLE);
        }
        try {
            // Queries suppliers by the batch's supplier_id on every bind. A DbException here skips
            // all of the listener and visibility setup below for this row.
            final List<TableSupplier> suppliers = DbManage.manager.selector(TableSupplier.class).where("onlyId", "=", batchs.get(position).getSupplier_id()).findAll();

            if (suppliers != null && suppliers.size() > 0) {
                tv_supplier.setText("供应商:" + suppliers.get(0).getName());
            } else {
                tv_supplier.setText("供应商:无");
            }
            // Resets to unchecked first so a reused view does not keep the previous row's state.
            // The icon's tag is the only record of the row's checked state used by the click
            // handlers.
            iv_edit.setTag(false);
            iv_edit.setImageResource(R.drawable.uncheck);
            // The row shows as checked if any picked batch's onlyId contains this batch's onlyId.
            // Removal on click matches by id instead.
            for (TableBatch good : batchs1) {
                if (good.getOnlyId().contains(batchs.get(position).getOnlyId())) {
                    iv_edit.setTag(true);
                    iv_edit.setImageResource(R.drawable.check);
                }
            }
            // When the negativeStock preference is on (default true) or batch stock-in mode is on,
            // a tap always toggles. Otherwise, a tap that would pick a batch with stock at or
            // below zero opens a dialog instead of toggling.
            iv_edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The "negativeStock" preference is read on every click, so changing it takes
                    // effect without rebinding.
                    if ((Boolean) SPUtils.get(mContext, "negativeStock", true) || isQuiteStock) {
                        if ((Boolean) iv_edit.getTag()) {
                            iv_edit.setTag(false);
                            // The loop breaks straight after remove, because going on through a
                            // list changed during a for-each would throw
                            // ConcurrentModificationException. If no id matches, the icon is still
                            // cleared but batchs1 is left as it was.
                            for (TableBatch good : batchs1) {
                                if (good.getId() == batchs.get(position).getId()) {
                                    batchs1.remove(good);
                                    if (!isQuiteStock)
                                        ChooseGoodsAdapter.giveBack(batchs.get(position));
                                    break;
                                }
                            }
                            iv_edit.setImageResource(R.drawable.uncheck);
                        } else {

                            iv_edit.setTag(true);
                            // Picking adds the same object that batchs holds, so the stock change
                            // below is seen through both lists. The inventory text on screen is
                            // updated only when the row is bound again.
                            batchs1.add(batchs.get(position));
                            if (!isQuiteStock)
                                batchs.get(position).setStock_number(batchs.get(position).getStock_number() - 1);
                            iv_edit.setImageResource(R.drawable.check);
                        }
                    } else {
                        // Only picking is blocked. A checked batch can always be un-picked,
                        // whatever its stock. For example, stock 0 on an unchecked row opens the
                        // dialog, while stock 1 is picked and drops to 0.
                        if (batchs.get(position).getStock_number() <= 0 && !(Boolean) iv_edit.getTag()) {
                            new AlertDialog(mContext).builder()
                                    .setMsg("对不起，该商品已没有库存！")
                                    .setPositiveButton("新进", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(mContext, StockActivity.class);
                                            intent.putExtra("goodName", goods.getName());
                                            intent.putExtra("isInven", true);
                                            mContext.startActivity(intent);
                                        }
                                    }).setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).setNeutralButton("编辑", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, EditGoodsActivity.class);
                                    intent.putExtra("batch", batchs.get(position));
                                    intent.putExtra("batch_num", "01");
                                    intent.putExtra("good", goods);
                                    if (suppliers != null && suppliers.size() > 0) {
                                        intent.putExtra("supplier", suppliers.get(0));
                                    }
                                    mContext.startActivity(intent);
                                }
                            })
                                    .show();
                        } else {
                            // With stock above zero, or when un-picking, the tap toggles exactly
                            // as in the unrestricted branch above.
                            if ((Boolean) iv_edit.getTag()) {
                                iv_edit.setTag(false);
                                for (TableBatch good : batchs1) {
                                    if (good.getId() == batchs.get(position).getId()) {
                                        batchs1.remove(good);
                                        if (!isQuiteStock)
                                            ChooseGoodsAdapter.giveBack(batchs.get(position));
                                        break;
                                    }
                                }
                                iv_edit.setImageResource(R.drawable.uncheck);
                            } else {
                                iv_edit.setTag(true);
                                batchs1.add(batchs.get(position));
                                if (!isQuiteStock)
                                    batchs.get(position).setStock_number(batchs.get(position).getStock_number() - 1);
                                iv_edit.setImageResource(R.drawable.check);
                            }
                        }
                    }
                }
            });
            // A tap on the row body follows the same rules as the check icon. It reads and writes
            // the icon's tag, so both taps stay in step; only the order of the image change and
            // the stock change differs, and that changes nothing.
            ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((Boolean) SPUtils.get(mContext, "negativeStock", true) || isQuiteStock) {
                        if ((Boolean) iv_edit.getTag()) {
                            iv_edit.setTag(false);
                            for (TableBatch good : batchs1) {
                                if (good.getId() == batchs.get(position).getId()) {
                                    batchs1.remove(good);
                                    if (!isQuiteStock)
                                        ChooseGoodsAdapter.giveBack(batchs.get(position));
                                    break;
                                }
                            }
                            iv_edit.setImageResource(R.drawable.uncheck);
                        } else {
                            iv_edit.setTag(true);
                            batchs1.add(batchs.get(position));
                            iv_edit.setImageResource(R.drawable.check);
                            if (!isQuiteStock)
                                batchs.get(position).setStock_number(batchs.get(position).getStock_number() - 1);
                        }
                    } else {
                        // The same zero-stock rule as the icon: only a pick of a batch with stock
                        // at or below zero opens the dialog.
                        if (batchs.get(position).getStock_number() <= 0 && !(Boolean) iv_edit.getTag()) {
                            new AlertDialog(mContext).builder()
                                    .setMsg("对不起，该商品已没有库存！")
                                    .setPositiveButton("新进", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(mContext, StockActivity.class);
                                            intent.putExtra("goodName", goods.getName());
                                            intent.putExtra("isInven", true);
                                            mContext.startActivity(intent);
                                        }
                                    }).setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).setNeutralButton("编辑", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, EditGoodsActivity.class);
                                    intent.putExtra("batch", batchs.get(position));
                                    intent.putExtra("batch_num", "01");
                                    intent.putExtra("good", goods);
                                    if (suppliers != null && suppliers.size() > 0) {
                                        intent.putExtra("supplier", suppliers.get(0));
                                    }
                                    mContext.startActivity(intent);
                                }
                            })
                                    .show();
                        } else {
                            // The same toggle as the icon: un-pick removes by id and breaks at
                            // once, and pick adds the batch and takes one off its stock outside
                            // batch stock-in mode.
                            if ((Boolean) iv_edit.getTag()) {
                                iv_edit.setTag(false);
                                for (TableBatch good : batchs1) {
                                    if (good.getId() == batchs.get(position).getId()) {
                                        batchs1.remove(good);
                                        if (!isQuiteStock)
                                            ChooseGoodsAdapter.giveBack(batchs.get(position));
                                        break;
                                    }
                                }
                                iv_edit.setImageResource(R.drawable.uncheck);
                            } else {
                                iv_edit.setTag(true);
                                batchs1.add(batchs.get(position));
                                iv_edit.setImageResource(R.drawable.check);
                                if (!isQuiteStock)
                                    batchs.get(position).setStock_number(batchs.get(position).getStock_number() - 1);
                            }
                        }
                    }
                }
            });
            // These switches run after all content checks, so a FieldState with isOpen 0 hides its
            // row and any other value shows it, overriding the visibility chosen above.
            if (setModel.new FieldState(tableConfig.getPurchase_price()).isOpen == 0) {
                tv_purchas_price.setVisibility(View.GONE);
            } else {
                tv_purchas_price.setVisibility(View.VISIBLE);
            }
            if (setModel.new FieldState(tableConfig.getSell_price()).isOpen == 0) {
                tv_price.setVisibility(View.GONE);
            } else {
                tv_price.setVisibility(View.VISIBLE);
            }
            if (setModel.new FieldState(tableConfig.getSupply()).isOpen == 0) {
                tv_supplier.setVisibility(View.GONE);
            } else {
                tv_supplier.setVisibility(View.VISIBLE);
            }
            if (setModel.new FieldState(tableConfig.getExplain()).isOpen == 0) {
                tv_explain.setVisibility(View.GONE);
            } else {
                tv_explain.setVisibility(View.VISIBLE);
            }
            // For the expiry line, an open switch shows the date even when it is further off than
            // validDay days.
            if (setModel.new FieldState(tableConfig.getValidDate()).isOpen == 0) {
                valideView.setVisibility(View.GONE);
            } else {
                valideView.setVisibility(View.VISIBLE);
            }
            if (setModel.new FieldState(tableConfig.getGoodsbarcode()).isOpen == 0) {
                goodsbarcodeView.setVisibility(View.GONE);
            } else {
                goodsbarcodeView.setVisibility(View.VISIBLE);
            }
            if (setModel.new FieldState(tableConfig.getGoodscode()).isOpen == 0) {
                goodscodeView.setVisibility(View.GONE);
            } else {
                goodscodeView.setVisibility(View.VISIBLE);
            }
            if (setModel.new FieldState(tableConfig.getProduceDate()).isOpen == 0) {
                produceDate_view.setVisibility(View.GONE);
            } else {
                produceDate_view.setVisibility(View.VISIBLE);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return convertView;
    }

}
