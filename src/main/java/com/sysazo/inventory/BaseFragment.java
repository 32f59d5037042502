/*
 * Fragment counterpart of the activity bases: subclasses supply three init steps and a click
 * handler, and must call the init steps themselves.
 */
package com.sysazo.inventory;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment 基类：子类自行调用 initView/initEvent/initData
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void initData();

    @Override
    public abstract void onClick(View v);
}
