/*
 * Shows the list of suppliers whose isDelete is 0. onCreateView inflates the layout, and initView
 * finds the ListView in it, so the inflate must come first. onStart calls initData on every start,
 * so rows changed elsewhere appear when the fragment returns to view. initData first reads rows
 * whose uid is "100" or empty, then, when a stored user id other than "100" or empty exists,
 * appends that user's rows. It then binds the result to a new SupplierAdapter.
 */
package com.sysazo.inventory.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sysazo.inventory.BaseFragment;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.SupplierAdapter;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.SPUtils;

import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class SupplierInventoryFragment extends BaseFragment {

    private View view;
    private ListView lv_supplier;
    private List<TableSupplier> suppliers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_custom_inventory, null);
        initView();
        initEvent();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading here rather than in onCreateView rebuilds the adapter each time the fragment
        // starts, not only when its view is created.
        initData();
    }

    @Override
    protected void initView() {
        lv_supplier = (ListView) view.findViewById(R.id.lv_supplier);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData() {
        try {
            // In xUtils the true flag on orderBy sorts create_time in descending order; findAll
            // may return null when no row matches.
            suppliers = DbManage.manager.selector(TableSupplier.class)
                    .where("isDelete", "=", 0)
                    .and(WhereBuilder.b("uid", "=", "100").or("uid", "=", ""))
                    .orderBy("create_time", true).findAll();

            // Both sides default to "100", so a missing id takes this branch only as "100", which
            // is skipped. For a stored id "42" a second query runs, and its rows follow the first
            // list, so the combined list is sorted within each part but not as a whole.
            if(!SPUtils.get(getActivity(), "用户id", "100").equals("100")&&!SPUtils.get(getActivity(), "用户id", "100").equals("")){
                // addAll needs a non-null list; when the first query returned null, the else
                // branch uses the user's rows alone.
                if (suppliers != null) {
                    suppliers.addAll(
                            DbManage.manager.selector(TableSupplier.class)
                                    .where("isDelete", "=", 0)
                                    .and("uid", "=", SPUtils.get(getActivity(), "用户id", "100"))
                                    .orderBy("create_time", true).findAll()
                    );
                } else {
                    suppliers = DbManage.manager.selector(TableSupplier.class)
                            .where("isDelete", "=", 0)
                            .and("uid", "=", SPUtils.get(getActivity(), "用户id", "100"))
                            .orderBy("create_time", true).findAll();
                }
            }
        } catch (DbException e) {
            // On a DbException suppliers keeps its previous value, which is null on the first
            // start, and the adapter below still receives it.
            e.printStackTrace();
        }
        lv_supplier.setAdapter(new SupplierAdapter(getActivity(), suppliers, false));
    }

    @Override
    public void onClick(View v) {

    }

}
