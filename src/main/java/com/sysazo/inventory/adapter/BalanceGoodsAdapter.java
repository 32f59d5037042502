/*
 * Lists the goods batches chosen for a sale, with one editable row per batch plus a trailing row
 * holding an add button. Three lists run in parallel to batchs by index: nums (quantity, default
 * 1), sellPrices (starting at each batch's sell price) and onlyIds, which refresh uses to realign
 * the others when the batch list changes. Each edit of a quantity or price rewrites the slot at
 * that row's position and passes both lists to ChangedGoodsNumberListener, while isAllNotZreo
 * records whether every quantity is nonzero. Rows also query the local database for the supplier,
 * the goods record and, when a customer is set, that customer's last sale price of the item.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

import com.sysazo.inventory.R;
import com.sysazo.inventory.activity.EditGoodsActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;
import com.sysazo.inventory.view.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

public class BalanceGoodsAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<TableBatch> batchs;
    private ChangedGoodsNumberListener numberListener;
    private DeleteGoodsListener deleteGoodsListener;
    private AddGoodsListener addGoodsListener;
    /**
     * True when no quantity in nums is zero; recomputed on each quantity edit and read through
     * isAllNotZreo().
     */
    private boolean isAllNotZreo;
    /**
     * Index i of nums, sellPrices and onlyIds belongs to batchs.get(i); any code that adds or
     * removes a batch must update all four lists together.
     */
    private ArrayList<Float> nums;
    private ArrayList<Float> sellPrices;
    private ArrayList<String> onlyIds;
    /**
     * Mirrors the quantity most recently written into nums.
     */
    private float number = 1;
    private int position;
    private AlertDialog dialog;
    /**
     * Customer whose previous sale price is looked up for each row; null or empty turns the lookup
     * off.
     */
    private String customId;

    public BalanceGoodsAdapter(Context mContext, ArrayList<TableBatch> batchs, boolean isAllNotZreo) {
        this.mContext = mContext;
        this.batchs = batchs;
        this.isAllNotZreo = isAllNotZreo;
        this.nums = new ArrayList<>();
        this.onlyIds = new ArrayList<>();
        this.sellPrices = new ArrayList<>();
        // One dialog is built up front and reused for every stock-limit warning.
        dialog = new AlertDialog(mContext).builder();
        //默认每件为1
        if (this.batchs != null && this.batchs.size() > 0) {
            // A null or empty list leaves all three parallel lists empty.
            for (int i = 0; i < this.batchs.size(); i++) {
                nums.add(1f);
                sellPrices.add(this.batchs.get(i).getSell_price());
                onlyIds.add(this.batchs.get(i).getOnlyId());
            }
        }
    }

    public boolean isAllNotZreo() {
        return isAllNotZreo;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
        // Redraws every row so the last-price lookup runs again for the new customer.
        notifyDataSetChanged();
    }

    /**
     * 刷新数据
     *
     * @param batches
     */
    public void refresh(ArrayList<TableBatch> batches) {
        // Merges by onlyId: batches already known keep their edited quantity and price, new ones
        // get quantity 1 and their own sell price, and old entries missing from batches are
        // dropped. Example: old ids [A,B] and new batches [B,C] give tempPositions [1]; C is
        // appended, so tempIds is [A,B,C], then index 0 (A) is removed, leaving [B,C] with B's
        // earlier values.
        this.batchs = batches;
        ArrayList<Integer> tempPositions = new ArrayList<>();
        ArrayList<String> tempIds = new ArrayList<>();
        ArrayList<Float> nums = new ArrayList<>();
        ArrayList<Float> sellPrices = new ArrayList<>();

        tempIds.addAll(onlyIds);
        nums.addAll(this.nums);
        sellPrices.addAll(this.sellPrices);

        for (TableBatch temp : batches) {
            boolean isHave = false;
            // Records the old index of each batch that is still present; these indices refer to
            // the old lists.
            for (int position = 0; position < onlyIds.size(); position++) {
                if (onlyIds.get(position).equals(temp.getOnlyId())) {
                    isHave = true;
                    tempPositions.add(position);
                    break;
                }
            }
            if (!isHave) {
                nums.add(1f);
                sellPrices.add(temp.getSell_price());
                tempIds.add(temp.getOnlyId());
            }

        }
        // walk backwards so removing by index keeps the remaining old indices valid
        for (int position = onlyIds.size() - 1; position >= 0; position--) {
            boolean isHave = false;
            for (int tempPosition : tempPositions) {
                if (position == tempPosition)
                    isHave = true;
            }
            if (!isHave) {
                // Removing by old index works because every new entry was appended after all the
                // old ones.
                nums.remove(position);
                sellPrices.remove(position);
                // Removed by value, which drops the first equal id in tempIds.
                tempIds.remove(onlyIds.get(position));
            }
        }
        this.nums = nums;
        this.sellPrices = sellPrices;
        this.onlyIds = tempIds;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the add button, which is also the only row when batchs is null.
        return batchs != null ? batchs.size() + 1 : 1;
    }

    @Override
    public Object getItem(int position) {
        // Rows are addressed by position only; no item object or id is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // convertView is ignored and a fresh row is inflated on each call, so each row gets
            // new views and new text watchers bound to its own position.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.balance_goods_item, null);
            final TextView tv_name = ViewHorldUtil.get(convertView, R.id.tv_name);
            TextView tv_purchase = ViewHorldUtil.get(convertView, R.id.tv_purchase);
            final EditText tv_sell = ViewHorldUtil.get(convertView, R.id.tv_sell);
            ImageView iv_reduce = ViewHorldUtil.get(convertView, R.id.iv_reduce);
            ImageView iv_add = ViewHorldUtil.get(convertView, R.id.iv_add);
            final EditText et_num = ViewHorldUtil.get(convertView, R.id.et_num);
            TextView tv_delete = ViewHorldUtil.get(convertView, R.id.tv_delete);
            final ImageView iv_img = ViewHorldUtil.get(convertView, R.id.iv_img);
            final TextView last_price_view = ViewHorldUtil.get(convertView, R.id.last_price_view);
            LinearLayout ll_data = ViewHorldUtil.get(convertView, R.id.ll_data);
            ImageView tv_add = ViewHorldUtil.get(convertView, R.id.tv_add);
            // The last position, or the only one when batchs is null, shows just the add button.
            if (batchs == null || position == batchs.size()) {
                ll_data.setVisibility(View.GONE);
                tv_add.setVisibility(View.VISIBLE);
                tv_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (addGoodsListener != null) {
                            addGoodsListener.addGoods();
                        }
                    }
                });
            } else {
                // Supplier and goods records are loaded here so the stock-limit dialog can pass
                // them on to EditGoodsActivity.
                final List<TableSupplier> suppliers = DbManage.manager.selector(TableSupplier.class).where("onlyId", "=", batchs.get(position).getSupplier_id()).findAll();
                final TableGoods goods = DbManage.manager.selector(TableGoods.class).where("onlyId", "=", batchs.get(position).getGoods_id()).findFirst();
                ll_data.setVisibility(View.VISIBLE);
                tv_add.setVisibility(View.GONE);
                // Set before the quantity watcher is attached, so filling the field does not
                // trigger it.
                et_num.setText("" + String.valueOf(nums.get(position)));
                if (!Util.isEmpty(customId)) {
                    // quotes in values are doubled so they stay inside the SQL string literals
                    String sql = "select tog.sales_volume,tog.number from tb_order_goods tog left join tb_order tod on tog.order_id = tod.onlyId where tog.goods_id = '" + String.valueOf(batchs.get(position).getGoods_id()).replace("'", "''") + "' and tod.isDelete = 0 and tog.isDelete = 0 and tod.uid = '" + String.valueOf(SPUtils.get(mContext, "用户id", "")).replace("'", "''") +
                            "' and tod.custom_id = '" + customId.replace("'", "''") + "' order by tod.submit_date desc";
                    Logger.myLog().e("-------" + sql);
                    Cursor cursor = DbManage.manager.execQuery(sql);
                    // Rows are ordered by newest submit_date first, so the first row is this
                    // customer's most recent sale of the item.
                    if (cursor.moveToNext()) {
                        // The price is always computed; the "lastSalesPrice" preference only
                        // decides whether it is shown.
                        if ((boolean) SPUtils.get(mContext, "lastSalesPrice", false)) {
                            last_price_view.setVisibility(View.VISIBLE);
                        } else {
                            last_price_view.setVisibility(View.GONE);
                        }
                        // Unit price is sales_volume divided by number, e.g. 30 over 4 shows 7.5.
                        last_price_view.setText("上次销售价格：" + (cursor.getFloat(0) / cursor.getFloat(1)));
                        //点击同步
                        last_price_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Copies the text after the full-width colon into the price field,
                                // which fires tv_sell's watcher and updates sellPrices.
                                tv_sell.setText(last_price_view.getText().toString().split("：")[1]);
                            }
                        });
                    } else {
                        last_price_view.setVisibility(View.GONE);
                    }
                    cursor.close();
                } else {
                    last_price_view.setVisibility(View.GONE);
                }
                if (batchs.get(position).getImage() != null && !Util.isEmpty(batchs.get(position).getImage())) {
                    iv_img.setVisibility(View.VISIBLE);
                    // Strings containing an http or https scheme load through xUtils; anything
                    // else is treated as a local file path.
                    if (batchs.get(position).getImage().contains("http://") || batchs.get(position).getImage().contains("https://")) {
                        x.image().bind(iv_img, batchs.get(position).getImage());
                    } else {
                        iv_img.setImageURI(Uri.fromFile(new File(batchs.get(position).getImage())));
                    }
                } else {
                    iv_img.setVisibility(View.GONE);
                }
                et_num.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The value is read back from et_num after Util.numberFormat has handled
                        // the field, rather than taken from s.
                        Util.numberFormat(s, et_num);
                        Logger.myLog().e("-----" + et_num.getText().toString());
                        if (!Util.isEmpty(et_num.getText().toString().trim())) {
                            // With "negativeStock" on, which is the default, any quantity is
                            // accepted; otherwise it is capped at the batch's stock_number.
                            if ((boolean) SPUtils.get(mContext, "negativeStock", true)) {
                                nums.remove(position);
                                // Removing and then adding at the same index replaces the slot
                                // without shifting the other rows.
                                nums.add(position, Float.parseFloat(et_num.getText().toString().trim()));
                                number = nums.get(position);
                                String sellPrice = tv_sell.getText().toString();
                                // An empty price field falls back to the batch's own sell price
                                // rather than to zero.
                                if (TextUtils.isEmpty(sellPrice)) {
                                    sellPrices.remove(position);
                                    sellPrices.add(position, batchs.get(position).getSell_price());
                                } else {
                                    // 销售价格
                                    sellPrices.remove(position);
                                    sellPrices.add(position, Float.parseFloat(sellPrice));
                                }
                                if (numberListener != null) {
                                    numberListener.onGoodsNumber(nums, sellPrices);
                                }
                            } else {
                                // Example: with stock 5, an input of 3 is stored as typed; an
                                // input of 8 goes to the else branch.
                                if (Float.parseFloat(et_num.getText().toString().trim()) <= batchs.get(position).getStock_number()) {
                                    nums.remove(position);
                                    nums.add(position, Float.parseFloat(et_num.getText().toString().trim()));
                                    number = nums.get(position);
                                    String sellPrice = tv_sell.getText().toString();
                                    if (TextUtils.isEmpty(sellPrice)) {
                                        sellPrices.remove(position);
                                        sellPrices.add(position, batchs.get(position).getSell_price());
                                    } else {
                                        // 销售价格
                                        sellPrices.remove(position);
                                        sellPrices.add(position, Float.parseFloat(sellPrice));
                                    }
                                    if (numberListener != null) {
                                        numberListener.onGoodsNumber(nums, sellPrices);
                                    }
                                } else {
                                    nums.remove(position);
                                    // The quantity is clamped to the stock: input 8 with stock 5
                                    // stores 5 and rewrites the field, which fires this watcher
                                    // again with a value that now passes the check.
                                    nums.add(position, batchs.get(position).getStock_number());
                                    number = nums.get(position);
                                    et_num.setText(batchs.get(position).getStock_number() + "");
                                    if (numberListener != null) {
                                        numberListener.onGoodsNumber(nums, sellPrices);
                                    }
                                    // The dialog offers to open EditGoodsActivity for this batch,
                                    // with its goods record and first supplier, so the stock can
                                    // be raised there.
                                    dialog.setMsg("商品已达到最大库存，如需继续增加商品卖出数量，请编辑库存。").setCancelable(true).setPositiveButton("编辑", new View.OnClickListener() {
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
                                    }).setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).setCancelable(false).show();
                                }

                            }
                            // Checked after the current edit is stored, so the value typed counts.
                            isAllNotZreo = true;
                            for (float number : nums) {
                                if (number == 0) {
                                    isAllNotZreo = false;
                                    break;
                                }
                            }
                        } else {
                            // An empty quantity field counts as zero and makes isAllNotZreo false;
                            // no listener is notified in this case.
                            isAllNotZreo = false;
                            nums.remove(position);
                            nums.add(position, 0f);
                            number = 0;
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
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        Util.numberFormat(s, tv_sell);
                        // 销售价格
                        String sellPrice = tv_sell.getText().toString().trim();
                        // Here an empty price becomes 0, unlike the quantity watcher, which falls
                        // back to the batch's sell price.
                        if (TextUtils.isEmpty(sellPrice)) {
                            sellPrices.remove(position);
                            sellPrices.add(position, 0f);
                        } else {
                            sellPrices.remove(position);
                            sellPrices.add(position, Float.parseFloat(sellPrice));
                        }
                        if (numberListener != null) {
                            numberListener.onGoodsNumber(nums, sellPrices);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adds one back to the batch's stock and saves it before dropping the row;
                        // a failed save is only printed and the row is still removed.
                        batchs.get(position).setStock_number(batchs.get(position).getStock_number() + 1.0f);
                        try {
                            DbManage.manager.saveOrUpdate(batchs.get(position));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // All four parallel lists drop the same index so they stay aligned.
                        batchs.remove(position);
                        nums.remove(position);
                        sellPrices.remove(position);
                        onlyIds.remove(position);
                        notifyDataSetChanged();
                        // The listener is called here only once the last batch is gone; other
                        // deletes just redraw.
                        if (batchs.size() == 0 && numberListener != null) {
                            numberListener.onGoodsNumber(nums, sellPrices);
                        }
                    }
                });

                tv_name.setText(batchs.get(position).getGoodName());
                tv_purchase.setText("进价:" + batchs.get(position).getPurchase_price());
                // Set after the price watcher is attached, so this fires onTextChanged, which
                // writes the same value back into sellPrices and notifies numberListener.
                tv_sell.setText("" + String.valueOf(sellPrices.get(position)));
            }
        } catch (Exception e) {
            // Any failure while building a row is printed, and the partly filled view is still
            // returned.
            e.printStackTrace();
        }
        return convertView;
    }

    public void setOnChangedGoodsNumberListener(ChangedGoodsNumberListener numberListener) {
        this.numberListener = numberListener;
    }

    public void setOnDeleteGoodsListener(DeleteGoodsListener deleteGoodsListener) {
        this.deleteGoodsListener = deleteGoodsListener;
    }

    public void setOnAddGoodsListener(AddGoodsListener addGoodsListener) {
        this.addGoodsListener = addGoodsListener;
    }

    /**
     * Receives the adapter's own nums and sellPrices lists, not copies, after each change.
     */
    public interface ChangedGoodsNumberListener {
        void onGoodsNumber(ArrayList<Float> arrs, ArrayList<Float> sellPrices);
    }

    public interface DeleteGoodsListener {
        void deleteGoods(int position);
    }

    public interface AddGoodsListener {
        void addGoods();
    }
}
