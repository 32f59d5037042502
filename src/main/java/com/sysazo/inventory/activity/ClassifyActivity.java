/*
 * Shows and edits a two-level goods category list for the user id stored in SPUtils: top-level
 * entries (fatherID "0") appear in wrapLayout and the children of the highlighted top-level entry
 * appear in wrapLayout2. initData loads both levels from DbManage.manager and builds one clickable
 * tile per row. Clicking a top-level tile records its onlyId in classifyId and reloads the second
 * level through setChooseSecondData. The shared dialog's button saves a new entry at the level
 * chosen by isFirst. Deleting a tile only marks its row with status 2.
 */
package com.sysazo.inventory.activity;

import am.widget.wraplayout.WrapLayout;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableGoodsCatalog;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;
import com.sysazo.inventory.view.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * Each tile's click listener updates the shared highlight fields, so at most one tile per level
 * shows the checked background.
 */
public class ClassifyActivity extends BaseActivity {

	/**
	 * Top-level rows in screen order; delete handlers and the add button keep it in step with
	 * wrapLayout's children.
	 */
	private List<TableGoodsCatalog> catalogs;
	/**
	 * Children of the highlighted top-level entry; setChooseSecondData replaces the whole list
	 * when the selection changes.
	 */
	private List<TableGoodsCatalog> catalogsTwo;
	private TextView tv_edit,tv_edit_two;
	private AlertDialog dialog;
	private EditText et_name;
	private WrapLayout wrapLayout,wrapLayout2;
	private TextView title_bar_name;
	private ImageView title_bar_back;
	/**
	 * onlyId of the highlighted top-level entry, used as fatherID for new second-level entries;
	 * stays "0" until a top-level entry is highlighted.
	 */
	private String classifyId = "0";
	/**
	 * Label and tile currently highlighted in each level; a click recolours the previous pair
	 * black and the new pair white before replacing them.
	 */
	private TextView chooseFirstName;
	private TextView chooseSecondName;
	private View chooseFirstView;
	private View chooseSecondView;
	/**
	 * Set by whichever add button opened the dialog and read by the dialog button to pick the
	 * level of the new entry.
	 */
	private boolean isFirst = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify);
		// The dialog must be built before initView, because et_name is looked up inside the
		// dialog's layout.
		dialog = new AlertDialog(this);
		dialog.builder(R.layout.dialog_classify);
		initView();
		initData();
		initEvent();
	}
	
	@Override
	protected void initView() {
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit_two = (TextView) findViewById(R.id.tv_edit_two);
		title_bar_name = (TextView) findViewById(R.id.title_bar_name);
		title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
		et_name = (EditText)dialog.getLayoutView().findViewById(R.id.et_name);
		wrapLayout = (WrapLayout) findViewById(R.id.wrapLayout);
		wrapLayout2 = (WrapLayout) findViewById(R.id.wrapLayout2);
		// Both layouts use 10dp gaps converted to pixels for the current screen density.
		wrapLayout.setHorizontalSpacing(Util.dip2px(this, 10));
		wrapLayout.setVerticalSpacing(Util.dip2px(this, 10));
		wrapLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		wrapLayout2.setHorizontalSpacing(Util.dip2px(this, 10));
		wrapLayout2.setVerticalSpacing(Util.dip2px(this, 10));
		wrapLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	@Override
	protected void initEvent() {
		title_bar_back.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		tv_edit_two.setOnClickListener(this);
		// The dialog's own button shares this activity's onClick, where it is handled as the save
		// action.
		dialog.getLayoutView().findViewById(R.id.btn_neg).setOnClickListener(this);
	}

	@Override
	public void initData() {
		try {
			// Only rows of the current user with status 1 are listed, so entries marked 2 by a
			// delete no longer appear after a reload.
			catalogs = DbManage.manager
					.selector(TableGoodsCatalog.class)
					.where("UId", "=",
							SPUtils.get(mContext, "用户id", "100"))
					.and("status", "=", Integer.valueOf(1))
					.and("fatherID", "=", "0").findAll();
			if (catalogsTwo != null) {
				catalogsTwo.clear();
			}
			// The first top-level row is highlighted in the loop below, so its children are loaded
			// here to fill the second level.
			if (catalogs != null && catalogs.size() > 0) {
				catalogsTwo = DbManage.manager
						.selector(TableGoodsCatalog.class)
						.where("UId", "=",
								SPUtils.get(mContext, "用户id",
										"100"))
						.and("status", "=", Integer.valueOf(1))
						.and("fatherID", "=", catalogs.get(0).getOnlyId())
						.findAll();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A failed query leaves the lists null; empty lists let the loops run zero times and later
		// add or remove calls work.
		if (catalogs == null) {
			catalogs = new ArrayList<>();
		}
		if (catalogsTwo == null) {
			catalogsTwo = new ArrayList<>();
		}
		title_bar_name.setText("商品类目管理");
		for (int i = 0; i < catalogs.size(); i++) {
			final TableGoodsCatalog catalog = catalogs.get(i);
			final View view = LayoutInflater.from(this).inflate(R.layout.classify_item, null);
			TextView tv_name = ViewHorldUtil.get(view, R.id.tv_name);
			final TextView tv_classify_two = tv_name;
			ImageView iv_delete = ViewHorldUtil.get(view, R.id.iv_delete);
			tv_name.setText(catalog.getName());
			// The first tile starts highlighted and its onlyId becomes classifyId, matching the
			// children loaded above.
			if (i == 0) {
				view.setBackgroundResource(R.drawable.classify_btn_bg_check);
				tv_name.setTextColor(Color.WHITE);
				chooseFirstName = tv_name;
				chooseFirstView = view;
				classifyId = catalog.getOnlyId();
			} else {
				view.setBackgroundResource(R.drawable.classify_btn_bg);
				tv_name.setTextColor(Color.BLACK);
			}
			// Deleting removes the row from the list and layout, then saves it with status 2 and
			// isBackup 0 instead of removing it from the table.
			iv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					catalogs.remove(catalog);
					wrapLayout.removeView(view);
					catalog.setStatus(2);
					catalog.setIsBackup(0);
					try {
						DbManage.manager.saveOrUpdate(catalog);
					} catch (DbException e) {
						e.printStackTrace();
					}
					// When the selected item is deleted, its children are cleared from the screen and
					// the first remaining item is selected. The children's rows keep their own status.
					if (view == chooseFirstView) {
						wrapLayout2.removeAllViews();
						catalogsTwo.clear();
						if (wrapLayout.getChildCount() > 0) {
							wrapLayout.getChildAt(0).performClick();
						}
					}
				}
			});
			// Moves the highlight to this tile, then reloads the second level with this entry's
			// children.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					classifyId = catalog.getOnlyId();
					catalogsTwo.clear();
					chooseFirstName.setTextColor(Color.BLACK);
					chooseFirstView.setBackgroundResource(R.drawable.classify_btn_bg);
					chooseFirstName = tv_classify_two;
					chooseFirstName.setTextColor(Color.WHITE);
					chooseFirstView = view;
					chooseFirstView.setBackgroundResource(R.drawable.classify_btn_bg_check);
					setChooseSecondData(catalog);
				}
			});
			wrapLayout.addView(view);
		}
		
		// Same tile construction for the children; the first child starts highlighted, and clicks
		// here only move the second-level highlight.
		for (int i = 0; i < catalogsTwo.size(); i++) {
			final TableGoodsCatalog catalog = catalogsTwo.get(i);
			final View view = LayoutInflater.from(this).inflate(R.layout.classify_item, null);
			TextView tv_name = ViewHorldUtil.get(view, R.id.tv_name);
			final TextView tv_classify_two = tv_name;
			ImageView iv_delete = ViewHorldUtil.get(view, R.id.iv_delete);
			tv_name.setText(catalog.getName());
			if (i == 0) {
				view.setBackgroundResource(R.drawable.classify_btn_bg_check);
				tv_name.setTextColor(Color.WHITE);
				chooseSecondName = tv_name;
				chooseSecondView = view;
			} else {
				view.setBackgroundResource(R.drawable.classify_btn_bg);
				tv_name.setTextColor(Color.BLACK);
			}
			iv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					catalogsTwo.remove(catalog);
					wrapLayout2.removeView(view);
					catalog.setIsBackup(0);
					catalog.setStatus(2);
					try {
						DbManage.manager.saveOrUpdate(catalog);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseSecondName.setTextColor(Color.BLACK);
					chooseSecondView.setBackgroundResource(R.drawable.classify_btn_bg);
					chooseSecondName = tv_classify_two;
					chooseSecondName.setTextColor(Color.WHITE);
					chooseSecondView = view;
					chooseSecondView.setBackgroundResource(R.drawable.classify_btn_bg_check);
				}
			});
			wrapLayout2.addView(view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key returns the same result code 4 as the title bar's back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(4);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back:
			setResult(4);
			finish();
			break;
		case R.id.btn_neg:
			TableGoodsCatalog catalog = new TableGoodsCatalog();
			// The id joins the current time in milliseconds, getRandom() and str_imei as text;
			// with a time of 1000 and a random value of 7 it starts with "10007".
			catalog.setOnlyId(String.valueOf(getCurrentTime().getTime()) + String.valueOf(getRandom()) + str_imei);
			catalog.setCreate_time(getCurrentTime());
			catalog.setModify_time(getCurrentTime());
			catalog.setOrder(0);
			catalog.setStatus(1);
			catalog.setUId((String)SPUtils.get(mContext, "用户id", "100"));
			// A top-level entry gets fatherID "0"; a child is filed under the highlighted
			// top-level entry through classifyId.
			if (isFirst) {
				catalog.setFatherID("0");
			} else {
				catalog.setFatherID(classifyId);
			}
			// The name is trimmed and saved as is, even when the field is empty.
			catalog.setName(et_name.getText().toString().trim());
			try {
				catalog.setIsBackup(0);
				// The tile is built only after the save succeeds; if save throws, nothing is added
				// to the screen or the lists.
				DbManage.manager.save(catalog);
				final View view = LayoutInflater.from(this).inflate(
						R.layout.classify_item, null);
				TextView tv_name = ViewHorldUtil.get(view, R.id.tv_name);
				final TextView tv_classify_two = tv_name;
				ImageView iv_delete = ViewHorldUtil.get(
						view, R.id.iv_delete);
				tv_name.setText(catalog.getName());
				if (isFirst) {
					wrapLayout.addView(view);
					catalogs.add(catalog);
					// When the list was empty before this add, the new tile becomes the
					// highlighted one and its onlyId becomes classifyId, so later children are
					// filed under it.
					if (catalogs.size() == 1) {
						view.setBackgroundResource(R.drawable.classify_btn_bg_check);
						tv_name.setTextColor(Color.WHITE);
						chooseFirstView = view;
						chooseFirstName = tv_name;
						classifyId = catalog.getOnlyId();
					} else {
						view.setBackgroundResource(R.drawable.classify_btn_bg);
						tv_name.setTextColor(Color.BLACK);
					}

					iv_delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							catalogs.remove(catalog);
							wrapLayout.removeView(view);
							// Removing the highlighted top-level tile clears the children and
							// clicks the first remaining tile, which highlights it and loads its
							// children.
							if (view == chooseFirstView) {
								wrapLayout2.removeAllViews();
								catalogsTwo.clear();
								if (wrapLayout.getChildCount() > 0) {
									wrapLayout.getChildAt(0).performClick();
								}
							}
							catalog.setStatus(2);
							catalog.setIsBackup(0);
							try {
								DbManage.manager
										.saveOrUpdate(catalog);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					});
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							classifyId = catalog.getOnlyId();
							chooseFirstName.setTextColor(Color.BLACK);
							chooseFirstView.setBackgroundResource(R.drawable.classify_btn_bg);
							chooseFirstName = tv_classify_two;
							chooseFirstName.setTextColor(Color.WHITE);
							chooseFirstView = view;
							chooseFirstView.setBackgroundResource(R.drawable.classify_btn_bg_check);
							
							setChooseSecondData(catalog);
						}
					});
				} else {
					wrapLayout2.addView(view);
					catalogsTwo.add(catalog);
					// A new child becomes highlighted only when it is the first one in the second
					// level.
					if (catalogsTwo.size() == 1) {
						view.setBackgroundResource(R.drawable.classify_btn_bg_check);
						tv_name.setTextColor(Color.WHITE);
						chooseSecondView = view;
						chooseSecondName = tv_name;
					} else {
						view.setBackgroundResource(R.drawable.classify_btn_bg);
						tv_name.setTextColor(Color.BLACK);
					}

					iv_delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							catalogsTwo.remove(catalog);
							wrapLayout2.removeView(view);
							catalog.setStatus(2);
							catalog.setIsBackup(0);
							try {
								DbManage.manager
										.saveOrUpdate(catalog);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					});
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							chooseSecondName.setTextColor(Color.BLACK);
							chooseSecondView.setBackgroundResource(R.drawable.classify_btn_bg);
							chooseSecondName = tv_classify_two;
							chooseSecondName.setTextColor(Color.WHITE);
							chooseSecondView = view;
							chooseSecondView.setBackgroundResource(R.drawable.classify_btn_bg_check);
						}
					});
				}
				
				// The input is cleared only after a successful save; the dialog is dismissed in
				// both cases.
				et_name.setText("");
			} catch (DbException e) {
				e.printStackTrace();
			}
			dialog.dismiss();
			break;
		case R.id.tv_edit:
			isFirst = true;
			dialog.show();
			break;
		case R.id.tv_edit_two:
			// The level is set before the check below, so an empty top level still leaves isFirst
			// false for any later save.
			isFirst = false;
			// With no top-level entry, classifyId may still be "0", which would save the new child
			// as a top-level row.
			if (catalogs == null || catalogs.size() == 0) {
				Toast.makeText(ClassifyActivity.this, "请先添加一级分类", Toast.LENGTH_SHORT).show();
				break;
			}
			dialog.show();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Queries the status-1 children of data for the current user, rebuilds wrapLayout2 from the
	 * result and highlights its first tile.
	 */
	private void setChooseSecondData(final TableGoodsCatalog data) {
		try {
			catalogsTwo = DbManage.manager
					.selector(TableGoodsCatalog.class)
					.where("UId", "=", SPUtils.get(mContext, "用户id","100"))
					.and("status", "=", "1")
					.and("fatherID", "=", data.getOnlyId()).findAll();
			// Old tiles are removed before rebuilding; when the result is empty, the second-level
			// highlight fields keep their previous tiles.
			wrapLayout2.removeAllViews();
			for (int i = 0; i < catalogsTwo.size(); i++) {
				final TableGoodsCatalog catalog = catalogsTwo.get(i);
				final View view = LayoutInflater.from(mContext).inflate(R.layout.classify_item, null);
				TextView tv_name = ViewHorldUtil.get(view, R.id.tv_name);
				final TextView tv_classify_two = tv_name;
				ImageView iv_delete = ViewHorldUtil.get(view, R.id.iv_delete);
				tv_name.setText(catalog.getName());
				if (i == 0) {
					view.setBackgroundResource(R.drawable.classify_btn_bg_check);
					tv_name.setTextColor(Color.WHITE);
					chooseSecondName = tv_name;
					chooseSecondView = view;
				} else {
					view.setBackgroundResource(R.drawable.classify_btn_bg);
					tv_name.setTextColor(Color.BLACK);
				}
				// A child's delete handler only marks its row with status 2 and drops its tile,
				// without changing the second-level highlight.
				iv_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						catalogsTwo.remove(catalog);
						wrapLayout2.removeView(view);
						catalog.setIsBackup(0);
						catalog.setStatus(2);
						try {
							DbManage.manager
									.saveOrUpdate(catalog);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				});
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						chooseSecondName.setTextColor(Color.BLACK);
						chooseSecondView.setBackgroundResource(R.drawable.classify_btn_bg);
						chooseSecondName = tv_classify_two;
						chooseSecondName.setTextColor(Color.WHITE);
						chooseSecondView = view;
						chooseSecondView.setBackgroundResource(R.drawable.classify_btn_bg_check);
					}
				});
				wrapLayout2.addView(view);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
}
