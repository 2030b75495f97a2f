/*
 * List adapter for heart-rate test results, with one row per Data_HeartRate showing its time and
 * value text, over a list the caller supplies through setData.
 */
package com.sz.vidonn2.listadpater;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.data.Data_HeartRate;

import java.util.List;

public class HeartRateListAdpater extends BaseAdapter {

    private Context context;
    private List<Data_HeartRate> heartRates;
    private LayoutInflater mInflater;

    public HeartRateListAdpater(Context c) {
        this.context = c;
        mInflater = ((Activity) this.context).getLayoutInflater();

    }

    /**
     * Keeps the caller's list by reference, so clear empties the caller's list as well. Null is
     * accepted and makes the count 0.
     */
    public void setData(List<Data_HeartRate> data) {
        this.heartRates = data;
    }

    public void clear() {
        heartRates.clear();
    }

    @Override
    public int getCount() {

        return heartRates != null ? heartRates.size() : 0;
    }

    /**
     * Returns null instead of failing when no list has been set.
     */
    @Override
    public Object getItem(int i) {

        return heartRates != null ? heartRates.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.listitem_hearttate, null);
            viewHolder = new ViewHolder();
            viewHolder.time = (TextView) view.findViewById(R.id.hearttate_test_time);
            viewHolder.heartRate = (TextView) view.findViewById(R.id.hearttate_test_value);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A position beyond the list leaves the row's texts untouched, so a recycled view keeps
        // showing its previous values.
        if (i < heartRates.size()) {
            viewHolder.time.setText(heartRates.get(i).getTime());
            viewHolder.heartRate.setText(heartRates.get(i).getHearRate());
        }
        return view;
    }

    static class ViewHolder {
        TextView time;
        TextView heartRate;

    }
}
