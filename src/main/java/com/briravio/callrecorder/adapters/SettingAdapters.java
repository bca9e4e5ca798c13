/*
 * Adapts two parallel string arrays to the platform's two-line list row, indexing both by the
 * row's position.
 */
package com.briravio.callrecorder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briravio.callrecorder.utils.CustomTypeface;

/**
 * SettingActivity's list: a row per option, its title over its description, in array order.
 */
public class SettingAdapters extends BaseAdapter {

    private Context mContext;
    private String[] mTitles;
    /**
     * Must be at least as long as mTitles, because the row count comes from the titles and getView
     * reads both arrays at the same index.
     */
    private String[] mDescriptions;

    public SettingAdapters(Context context, String[] titles, String[] descriptions) {
        mContext = context;
        mTitles = titles;
        mDescriptions = descriptions;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow array order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no recycled row; a recycled row keeps its views, and
            // both texts are overwritten below.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TextView tvTitle = (TextView) convertView.findViewById(android.R.id.text1);
        TextView tvDescription = (TextView) convertView.findViewById(android.R.id.text2);
        // The typeface is applied on every bind, so recycled rows get it too.
        CustomTypeface objCustomTypeface = new CustomTypeface();
        tvTitle.setTypeface(objCustomTypeface.getRegularTypeface(mContext));
        tvDescription.setTypeface(objCustomTypeface.getRegularTypeface(mContext));
        tvTitle.setText(mTitles[position]);
        tvDescription.setText(mDescriptions[position]);
        return convertView;
    }
}
