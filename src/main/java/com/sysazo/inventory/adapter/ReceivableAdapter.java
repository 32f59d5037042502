/*
 * Lists TableReceivableType entries as rows with an editable name, in one of two modes chosen at
 * construction. In setting mode each row shows a delete icon and an add row is appended; otherwise
 * each row shows a checkbox, checked for the type whose onlyId equals chooseId. Name edits made
 * while the field has focus are written into the type and reported through onEdit. Add, select and
 * delete taps go to the same OnClickListener.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.util.List;

/**
 * @title: ReceivableAdapter
 * @Decription: 回款方式类型Adapter
 */
public class ReceivableAdapter extends BaseAdapter {

	private Context context;
	private List<TableReceivableType> receivableTypes;
	private OnClickListener onClickListener = null;
	/**
	 * Fixed by the constructor; chooses between setting mode (delete icons plus add row) and
	 * choosing mode (checkboxes).
	 */
	private boolean isSetting = false;
	/**
	 * Compared with each type's onlyId to decide which row's checkbox starts checked.
	 */
	private String chooseId = "";

	public ReceivableAdapter(Context context, List<TableReceivableType> receivableTypes, boolean isSetting, String chooseId) {
		this.context = context;
		this.receivableTypes = receivableTypes;
		this.isSetting = isSetting;
		this.chooseId = chooseId;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		// Setting mode adds the "添加" row after the types.
		return receivableTypes == null ? 0 : receivableTypes.size() + (isSetting ? 1 : 0);
	}

	@Override
	public Object getItem(final int position) {
		// Returns null and id 0 for every row, so callers work from positions and the listener
		// arguments.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_receivable_type, null);
		}

		final EditText receivableNameView = ViewHorldUtil.get(convertView,
				R.id.receivableNameView);
		// The previous watcher is kept in a tag keyed by the field's id; removing it before adding
		// a new one keeps a recycled row from writing into the type at its earlier position.
		Object oldWatcher = receivableNameView.getTag(R.id.receivableNameView);
		if (oldWatcher instanceof TextWatcher) {
			receivableNameView.removeTextChangedListener((TextWatcher) oldWatcher);
		}
		TextView tv_add = ViewHorldUtil.get(convertView, R.id.tv_add);
		TextView tv_choose = ViewHorldUtil.get(convertView, R.id.tv_choose);
		final ImageView iv_choose = ViewHorldUtil.get(convertView, R.id.iv_choose);
		ImageView deleteView = ViewHorldUtil.get(convertView, R.id.deleteView);

		// This row exists only in setting mode, because only then does getCount add one past the
		// type count.
		if (position == receivableTypes.size()) {
			tv_add.setVisibility(View.VISIBLE);
			receivableNameView.setVisibility(View.GONE);
			iv_choose.setVisibility(View.GONE);
			deleteView.setVisibility(View.GONE);
		} else {
			// Picks the checkbox image by matching onlyId against chooseId; the image is visible
			// only outside setting mode.
			if(receivableTypes.get(position).getOnlyId().equals(chooseId)){
				iv_choose.setImageResource(R.drawable.checkbox_check);
			}else{
				iv_choose.setImageResource(R.drawable.checkbox_uncheck);
			}
			
			tv_add.setVisibility(View.GONE);
			if (isSetting) {
				iv_choose.setVisibility(View.GONE);
				deleteView.setVisibility(View.VISIBLE);
			} else {
				iv_choose.setVisibility(View.VISIBLE);
				deleteView.setVisibility(View.GONE);
			}
			receivableNameView.setVisibility(View.VISIBLE);
			receivableNameView.setText(receivableTypes.get(position)
					.getReceivableName());
		}

		TextWatcher nameWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The focus check ignores the setText call made while binding, so only typing by
				// the user changes the model and fires onEdit.
				if (receivableNameView.isFocused()) {
					receivableTypes.get(position).setReceivableName(
							s.toString());
					if (onClickListener != null) {
						onClickListener.onEdit(receivableTypes.get(position),
								position);
					}
				}
			}
		};
		receivableNameView.addTextChangedListener(nameWatcher);
		receivableNameView.setTag(R.id.receivableNameView, nameWatcher);

		tv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					// For the add row, position equals the number of types.
					onClickListener.onAdd(position);
				}
			}
		});

		tv_choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onSelect(receivableTypes.get(position));
				}
			}
		});

		iv_choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only this row's image changes here; other rows keep their images until getView
				// runs again.
				iv_choose.setImageResource(R.drawable.checkbox_check);
				if (onClickListener != null) {
					onClickListener.onSelect(receivableTypes.get(position));
				}
			}
		});

		deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onDelete(receivableTypes.get(position),
							position);
				}
			}
		});

		return convertView;
	}

	/**
	 * Callback for the row actions; each method gets the tapped type, and onAdd, onEdit and
	 * onDelete also get the row position.
	 */
	public interface OnClickListener {

		void onAdd(int position);

		void onEdit(TableReceivableType receivableType, int position);

		void onDelete(TableReceivableType receivableType, int position);
		
		void onSelect(TableReceivableType receivableType);
	}
}
