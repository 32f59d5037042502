/*
 * Shows each courier company string as a row's text, through the shared one-name-per-row adapter.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Courier company names.
 */
public class CompanyAdapter extends NameListAdapter<String> {

    public CompanyAdapter(Context context, ArrayList<String> companies) {
        super(context, companies);
    }

    @Override
    protected String getName(String company) {
        return company;
    }
}
