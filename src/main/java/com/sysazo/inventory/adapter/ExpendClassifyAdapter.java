/*
 * Fills a grid of expense categories from a TableExpendClassify list and adds one extra trailing
 * cell for settings. Each category cell shows its icon, loaded by xUtils from the icon value, and
 * its name, with a highlighted background when its isCheck flag is set. The trailing cell takes
 * its image from the app assets.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.TableExpendClassify;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xutils.x;

public class ExpendClassifyAdapter extends BaseAdapter {
    private ArrayList<TableExpendClassify> mData;
    private Context mContext;

    public ExpendClassifyAdapter(ArrayList<TableExpendClassify> mData, Context mContext) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // One more than the category count, for the settings cell; for example, 4 categories give
        // 5 cells, with the settings cell at position 4.
        return mData.size() + 1;
    }

    @Override
    public TableExpendClassify getItem(int position) {
        // Valid only for positions below mData.size(); the settings position has no backing entry.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_expend, null);
        }
        ImageView mImageView = ViewHorldUtil.get(convertView, R.id.mImageView);
        TextView mTextView = ViewHorldUtil.get(convertView, R.id.mTextView);
        FrameLayout frameLayout = ViewHorldUtil.get(convertView, R.id.frameLayout);

        // The position equal to the list size is the extra settings cell.
        if (position == mData.size()) {
            // Try-with-resources closes the asset stream after decoding; a read failure is only
            // logged and leaves the previous image.
            try (InputStream in = mContext.getAssets().open("expend/shezhi.png")) {
                mImageView.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Resets to the unchecked background, since a recycled cell may have shown a checked
            // category.
            frameLayout.setBackgroundResource(R.drawable.bg_expend);
            mTextView.setText("设置");
        } else {
            // The adapter only reads isCheck and never changes it, so callers set the flag and
            // redraw.
            if (mData.get(position).isCheck) {
                frameLayout.setBackgroundResource(R.drawable.bg_expend_check);
            } else
                frameLayout.setBackgroundResource(R.drawable.bg_expend);
            x.image().bind(mImageView, mData.get(position).getIcon());//使用xutils获取图片
            mTextView.setText(mData.get(position).getName());
        }
        return convertView;
    }

}
