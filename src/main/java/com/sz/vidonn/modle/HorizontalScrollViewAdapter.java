/*
 * Supplies one bar view per day of trend data, each bar scaled against the largest step count in
 * the data. setData parses each entry's step string into data_Steps and tracks max_Data. getView
 * inflates a row or reuses one, keeps its SportTrendView_Pillar in a ViewHolder tag, and passes it
 * the maximum and that position's steps. The constructor only stores the data, so bars get values
 * only after setData has run.
 */
package com.sz.vidonn.modle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.data.TrendData;

/**
 * 此类是元素的实现
 */
public class HorizontalScrollViewAdapter{

    private LayoutInflater mInflater;
    private TrendData trendData;
    private int[] data_Steps;
    /**
     * Starts at 1 so the bar height never divides by a zero maximum; setData starts it again at 1
     * and raises it to the largest step count of the new data.
     */
    private float max_Data=1f;

    public HorizontalScrollViewAdapter(Context context,TrendData trendData){
        mInflater = LayoutInflater.from(context);
        this.trendData=trendData;
    }

    /**
     * 当前有多少个项
     */
    public int getCount() {
        return trendData == null ? 0 : trendData.trendDataList.size();
    }

    /**
     * 获取当前对应的项
     */

    public Object getItem(int position) {
        return trendData == null ? null : trendData.trendDataList.get(position);
    }

    /**
     * 获取项的id
     */

    public long getItemId(int position) {
        return position;
    }

    /**
     * 设置数据，并记录每项的步数和最大步数
     */
    
    public  void setData(TrendData trendData){
    	if(trendData!=null){
    		this.trendData=trendData;
    		int count=trendData.trendDataList.size();
    		data_Steps=new int[count];
    		max_Data=1f;
    		for(int i=0;i<count;i++){
    			int step=0;
    			try {
    				// A step string that fails to parse leaves step at 0, so one bad entry gives a
    				// bar of zero height and the loop goes on.
    				step=Integer.parseInt(trendData.trendDataList.get(i).getStep());
				} catch (Exception e) {
				}
    			data_Steps[i]=step;
        		// Example: steps 3000, 8000 and 5000 leave max_Data at 8000, and every bar is
        		// scaled against that.
        		if(step>max_Data){
        			max_Data=step;
        		}
    		}
    	}
    }
    
    
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            // 自定义的样式布局文件
            convertView = mInflater.inflate(R.layout.listitem_trend_day,
                    parent, false);
            viewHolder.mText = (SportTrendView_Pillar) convertView.findViewById(R.id.listitem_trend_sleep_TextView);
            // Tagging the holder lets a recycled convertView skip findViewById on later calls.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Until setData fills data_Steps, a reused view keeps its old bar. position must be below
        // data_Steps.length, which holds when getCount and setData read the same list.
        if(data_Steps!=null&&data_Steps.length!=0){
        	viewHolder.mText.setData(max_Data, data_Steps[position]);
        }
        
        return convertView;
    }

    private class ViewHolder {
        SportTrendView_Pillar mText;
    }
}
