/*
 * Drives an editable list of an order's goods lines: one row per TableOrderGoods plus a trailing
 * row that holds only an add button. For each goods row getView loads the goods, supplier and
 * batch from DbManage by onlyId, shows image, supplier and explanation, and fills three fields
 * with quantity, unit sale price and unit cost. Field edits go out through
 * UpdateGoodsInfoListener.updateInfo, the delete button calls deleteGoods and drops the row, and
 * the add row calls AddGoodsListener.addGoods. Two shared fields steer the watchers: changeOnlyId
 * limits edits to one row at a time, and isSureEdit must be on, which only setSureEdit does and
 * notifyDataSetChanged undoes.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * @描述: 小票编辑
 */
public class OrderDetailGoodsAdapter extends BaseAdapter {
    private Context mContext;
    private List<TableOrderGoods> list;
    private TableOrder tableOrder;
    private AddGoodsListener addGoodsListener;
    private UpdateGoodsInfoListener updateGoodsInfoListener;
    private DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Gate for the text watchers; while false, field edits reach no listener.
     */
    private boolean isSureEdit = false;
    /**
     * A separate copy of the rows given to the constructor; refresh and row deletes change list
     * but not this copy.
     */
    private List<TableOrderGoods> tempOrderGoodses = new ArrayList<>();
    private RefreshOverListener refreshOverListener;
    /**
     * onlyId of the row currently allowed to push edits; the empty string means no row holds it.
     */
    private String changeOnlyId = "";


    public OrderDetailGoodsAdapter(Context mContext, List<TableOrderGoods> list, TableOrder tableOrder) {
        this.mContext = mContext;
        this.list = list;
        this.tableOrder = tableOrder;
        // A null list becomes empty, so getCount gives 1 and only the add row shows.
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        tempOrderGoodses.addAll(this.list);
    }

    public void refresh(List<TableOrderGoods> list) {
        this.list = list;
        // Goes through the overridden notifyDataSetChanged, so a refresh also turns isSureEdit
        // off.
        notifyDataSetChanged();
    }

    public void setOnAddGoodsListener(AddGoodsListener addGoodsListener) {
        this.addGoodsListener = addGoodsListener;
    }

    public int getCount() {
        if (list != null) {
            // One more than the rows, for the add button: 3 goods give 4 rows, with position 3 as
            // the add row. After refresh(null) it is 0.
            return list.size() + 1;
        } else {
            return 0;
        }
    }

    public Object getItem(int position) {
        // Every position gives null; getView reads rows from list directly.
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        // A new view is inflated on every call instead of reusing the old one;
        // addTextChangedListener adds to the watchers a field already has, so a reused row would
        // keep watchers bound to an earlier position.
        view = LayoutInflater.from(mContext).inflate(
                R.layout.order_detail_goods_item, null);
        final EditText tv_number = (EditText) ViewHorldUtil.get(view, R.id.tv_number);
        final EditText tv_purchase = (EditText) ViewHorldUtil.get(view, R.id.tv_purchase);
        final EditText tv_sell = (EditText) ViewHorldUtil.get(view, R.id.tv_sell);
        TextView tv_name = (TextView) ViewHorldUtil.get(view, R.id.tv_name);
        TextView tv_supplier_name = (TextView) ViewHorldUtil.get(view, R.id.tv_supplier_name);
        TextView tv_supplier_tel = (TextView) ViewHorldUtil.get(view, R.id.tv_supplier_tel);
        TextView tv_explains = (TextView) ViewHorldUtil.get(view, R.id.tv_explains);
        ImageView iv_img = (ImageView) ViewHorldUtil.get(view, R.id.iv_img);
        TextView deleteView = (TextView) ViewHorldUtil.get(view, R.id.deleteView);
        ImageView tv_add = (ImageView) ViewHorldUtil.get(view, R.id.tv_add);
        LinearLayout ll_data = (LinearLayout) ViewHorldUtil.get(view, R.id.ll_data);

        // 最后一项为添加按钮
        if (position == list.size()) {
            tv_add.setVisibility(View.VISIBLE);
            ll_data.setVisibility(View.GONE);
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addGoodsListener != null) {
                        addGoodsListener.addGoods();
                    }
                }
            });
        } else {
            tv_add.setVisibility(View.GONE);
            ll_data.setVisibility(View.VISIBLE);
            try {
                // Each lookup matches onlyId; supplier and batch may be absent and are checked
                // before display below.
                final TableGoods tableGoods = DbManage.manager.selector(TableGoods.class).where("onlyId", "=", list.get(position).getGoods_id()).findFirst();
                final TableSupplier supplier = DbManage.manager.selector(TableSupplier.class).where("onlyId", "=", list.get(position).getSupplier_id()).findFirst();
                final TableBatch tableBatch = DbManage.manager.selector(TableBatch.class).where("onlyId", "=", list.get(position).getGoods_batch_id()).findFirst();
                // FormerNumber records the line's quantity when it is first shown, 0 meaning not
                // yet set, so the stock check can allow the current stock plus that quantity.
                if (list.get(position).getFormerNumber() == 0) {
                    list.get(position).setFormerNumber(list.get(position).getNumber());
                }
                if (tableBatch != null && tableBatch.getImage() != null && !Util.isEmpty(tableBatch.getImage())) {
                    iv_img.setVisibility(View.VISIBLE);
                    // An http or https value is loaded by xUtils; any other value is opened as a
                    // local file path.
                    if (tableBatch.getImage().contains("http://") || tableBatch.getImage().contains("https://")) {
                        x.image().bind(iv_img, tableBatch.getImage());
                    } else {
                        iv_img.setImageURI(Uri.fromFile(new File(tableBatch.getImage())));
                    }
                } else {
                    // Without a batch image the default drawable is set and the view hidden.
                    iv_img.setImageResource(R.drawable.img_defualt);
                    iv_img.setVisibility(View.GONE);
                }
                if (supplier != null) {
                    if (supplier.getName() == null) {
                        tv_supplier_name.setText("供应商:无");
                    } else {
                        tv_supplier_name.setText("供应商:" + supplier.getName());
                    }
                    if (supplier.getTel() != null) {
                        tv_supplier_tel.setText("电话:" + supplier.getTel());
                    } else {
                        tv_supplier_tel.setText("电话:无");
                    }
                } else {
                    tv_supplier_name.setText("供应商:暂无");
                    tv_supplier_tel.setText("电话:暂无");
                }

                if (tableBatch != null && !Util.isEmpty(tableBatch.getExplain())) {
                    tv_explains.setText("产品说明:" + tableBatch.getExplain());
                } else {
                    tv_explains.setText("产品说明:");
                }

                // Fields are filled before the watchers are added, so these setText calls don't
                // reach them.
                tv_name.setText(tableGoods != null ? tableGoods.getName() : "");
                tv_number.setText(list.get(position).getNumber() + "");
                // Cost and sales are shown divided by the quantity, so a good_cost of 30 over 3
                // units shows 10 and a sales_volume of 45 shows 15.
                tv_purchase.setText(df.format((list.get(position).getGood_cost() / list.get(position).getNumber())));
                tv_sell.setText(df.format((list.get(position).getSales_volume() / list.get(position).getNumber())));

                tv_number.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        Util.numberFormat(s, tv_number);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only one row may push edits. The first row whose text changes claims
                        // changeOnlyId, and watchers of other rows return until a focus change
                        // elsewhere clears it.
                        if (Util.isEmpty(changeOnlyId)) {
                            changeOnlyId = list.get(position).getOnlyId();
                        } else if (!changeOnlyId.equals(list.get(position).getOnlyId())) {
                            return;
                        }
                        // All three fields must hold text, so clearing a field to retype it sends
                        // nothing until it is refilled.
                        if (TextUtils.isEmpty(tv_number.getText().toString())
                                || TextUtils.isEmpty(tv_sell.getText().toString())
                                || TextUtils.isEmpty(tv_purchase.getText().toString())) {
                            return;
                        }
                        // isSureEdit is false after every notifyDataSetChanged, so callers must
                        // call setSureEdit(true) again after each refresh to accept edits.
                        if (!isSureEdit) {
                            return;
                        }
                        try {

                            // Quantity is parsed as a float, so fractions pass; text that does not
                            // parse goes to the catch below and nothing is sent.
                            float number = Float.parseFloat(tv_number.getText().toString());
                            float storeNumber = tableBatch.getStock_number();
                            // The upper bound is stock plus FormerNumber and is applied only when
                            // the negativeStock setting is false, which it is not by default.
                            // Example: stock 5, former 3 and typed 10 becomes 8.
                            if (number > storeNumber + list.get(position).getFormerNumber()
                                    && !(boolean) SPUtils.get(mContext, "negativeStock", true)) {
                                // Writing the bound back into the field runs this watcher again
                                // with the new text; the listener below is told only if the bound
                                // differs from the line's current number.
                                tv_number.setText("" + (storeNumber + list.get(position).getFormerNumber()));
                                if (Float.parseFloat(tv_number.getText().toString()) != list.get(position).getNumber()) {

                                    if (updateGoodsInfoListener != null) {
                                        updateGoodsInfoListener.updateInfo(Float.parseFloat(tv_number.getText().toString()), Float.parseFloat(tv_sell.getText().toString()), Float.parseFloat(tv_purchase.getText().toString()), list.get(position));
                                    }
                                }
                                // The toast shows whenever the bound was applied, whether or not
                                // the listener was called.
                                Toast.makeText(mContext, "库存不足", Toast.LENGTH_SHORT).show();
                            } else {
                                if (updateGoodsInfoListener != null) {
                                    updateGoodsInfoListener.updateInfo(Float.parseFloat(tv_number.getText().toString())
                                            , Float.parseFloat(tv_sell.getText().toString()), Float.parseFloat(tv_purchase.getText().toString()), list.get(position));
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                tv_sell.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        Util.numberFormat(s, tv_sell);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (Util.isEmpty(changeOnlyId)) {
                            changeOnlyId = list.get(position).getOnlyId();
                        } else if (!changeOnlyId.equals(list.get(position).getOnlyId())) {
                            return;
                        }
                        if (TextUtils.isEmpty(tv_number.getText().toString())
                                || TextUtils.isEmpty(tv_sell.getText().toString())
                                || TextUtils.isEmpty(tv_purchase.getText().toString())) {
                            return;
                        }
                        if (!isSureEdit) {
                            return;
                        }
                        try {
                            // Sale price edits skip the stock check and pass all three field
                            // values as they stand, in the order quantity, sale, cost.
                            if (updateGoodsInfoListener != null) {
                                updateGoodsInfoListener.updateInfo(Float.parseFloat(tv_number.getText().toString()), Float.parseFloat(tv_sell.getText().toString()), Float.parseFloat(tv_purchase.getText().toString()), list.get(position));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                tv_purchase.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        Util.numberFormat(s, tv_purchase);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (Util.isEmpty(changeOnlyId)) {
                            changeOnlyId = list.get(position).getOnlyId();
                        } else if (!changeOnlyId.equals(list.get(position).getOnlyId())) {
                            return;
                        }
                        if (TextUtils.isEmpty(tv_number.getText().toString())
                                || TextUtils.isEmpty(tv_sell.getText().toString())
                                || TextUtils.isEmpty(tv_purchase.getText().toString())) {
                            return;
                        }
                        if (!isSureEdit) {
                            return;
                        }
                        try {
                            // Cost edits behave like sale price edits: no stock check, all three
                            // fields passed.
                            if (updateGoodsInfoListener != null) {
                                updateGoodsInfoListener.updateInfo(Float.parseFloat(tv_number.getText().toString()), Float.parseFloat(tv_sell.getText().toString()), Float.parseFloat(tv_purchase.getText().toString()), list.get(position));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                tv_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        // Runs on gaining and on losing focus; if another row holds changeOnlyId
                        // it is cleared, so this row's next edit can take it.
                        if (list.size() > 0) {
                            if (!changeOnlyId.equals(list.get(position).getOnlyId())) {
                                changeOnlyId = "";
                            }
                            // A missing batch or one with isDelete 1 blocks editing: gaining focus
                            // shows a toast and drops the focus at once.
                            if (tableBatch == null || tableBatch.getIsDelete() == 1) {
                                if (b) {
                                    Toast.makeText(mContext, "对不起，原商品已经下架，无法编辑", Toast.LENGTH_SHORT).show();
                                    tv_number.clearFocus();
                                }
                            }
                        }
                    }
                });

                tv_sell.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (list.size() > 0) {
                            if (!changeOnlyId.equals(list.get(position).getOnlyId())) {
                                changeOnlyId = "";
                            }
                            if (tableBatch == null || tableBatch.getIsDelete() == 1) {
                                if (b) {
                                    Toast.makeText(mContext, "对不起，原商品已经下架，无法编辑", Toast.LENGTH_SHORT).show();
                                    tv_sell.clearFocus();
                                }
                            }
                        }
                    }
                });


                tv_purchase.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (list.size() > 0) {
                            if (!changeOnlyId.equals(list.get(position).getOnlyId())) {
                                changeOnlyId = "";
                            }
                            if (tableBatch == null || tableBatch.getIsDelete() == 1) {
                                if (b) {
                                    Toast.makeText(mContext, "对不起，原商品已经下架，无法编辑", Toast.LENGTH_SHORT).show();
                                    tv_purchase.clearFocus();
                                }
                            }
                        }
                    }
                });


                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (updateGoodsInfoListener != null) {
                                // The listener gets the line before it is removed;
                                // notifyDataSetChanged then rebuilds every row, so the remaining
                                // rows get their new positions and isSureEdit is turned off.
                                updateGoodsInfoListener.deleteGoods(list.get(position));
                            }
                            list.remove(position);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * The only way to let field edits reach updateInfo.
     */
    public void setSureEdit(boolean isSureEdit) {
        this.isSureEdit = isSureEdit;
    }

    public void setRefreshOverListener(RefreshOverListener refreshOverListener) {
        this.refreshOverListener = refreshOverListener;
    }

    public interface RefreshOverListener {
        void refreshOver();
    }

    public ArrayList<TableOrderGoods> getOrderGoodsList() {
        // Returns the list the adapter edits itself, including rows removed by the delete button,
        // not a copy.
        return (ArrayList<TableOrderGoods>) list;
    }


    public void notifyDataSetChanged() {
        // Every redraw request, including those from refresh and row deletion, clears isSureEdit
        // after the base class has notified its observers.
        super.notifyDataSetChanged();

        isSureEdit = false;
    }


    public void setUpdateGoodsInfoListener(UpdateGoodsInfoListener updateGoodsInfoListener) {
        this.updateGoodsInfoListener = updateGoodsInfoListener;
    }

    public interface UpdateGoodsInfoListener {
        /**
         * count, sales and cost are the three field texts parsed as floats, with sales and cost
         * per unit as the row shows them.
         */
        void updateInfo(float count, float sales, float cost, TableOrderGoods tableOrderGoods);

        void deleteGoods(TableOrderGoods tableOrderGoods);
    }


    public interface AddGoodsListener {
        void addGoods();
    }
}
