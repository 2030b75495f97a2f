/*
 * Supplies one sleep bar view per entry of SleepData.sleepList. getView inflates a row or reuses
 * one, keeps its SleepTrendView_Pillar in a ViewHolder tag, and hands it that entry's rolls array.
 * Unlike the step adapter it precomputes nothing, so setData only swaps the stored data.
 */
package com.sz.vidonn.modle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.data.SleepData;

/**
 * 此类是元素的实现
 */
public class HorizontalScrollViewSleepAdapter{

    private LayoutInflater mInflater;
    private SleepData trendData;

    public HorizontalScrollViewSleepAdapter(Context context,SleepData trendData){
        mInflater = LayoutInflater.from(context);
        this.trendData=trendData;
    }

    /**
     * 当前有多少个项
     */
    public int getCount() {
        return trendData == null ? 0 : trendData.sleepList.size();
    }

    /**
     * 获取当前对应的项
     */

    public Object getItem(int position) {
        return trendData == null ? null : trendData.sleepList.get(position);
    }

    /**
     * 获取项的id
     */

    public long getItemId(int position) {
        return position;
    }

    /**
     * 设置数据
     */
    
    public  void setData(SleepData trendData){
    	// A null argument is ignored and the previous data is kept.
    	if(trendData!=null){
    		this.trendData=trendData;
    	}
    }
    
    
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            // 自定义的样式布局文件
            convertView = mInflater.inflate(R.layout.listitem_trend_sleep,
                    parent, false);
            viewHolder.mText = (SleepTrendView_Pillar) convertView.findViewById(R.id.listitem_trend_sleep_TextView);
            // Tagging the holder lets a recycled convertView skip findViewById on later calls.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // position indexes sleepList directly, so it must be below the size that getCount
        // reported.
        if(trendData!=null&&trendData.sleepList!=null){
        	viewHolder.mText.setData(trendData.sleepList.get(position).getRolls());
        }
        
        return convertView;
    }

    private class ViewHolder {
        SleepTrendView_Pillar mText;
    }
}
