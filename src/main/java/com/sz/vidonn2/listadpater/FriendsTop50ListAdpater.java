/*
 * List adapter for a top-50 ranking: each row shows an avatar, a name, a rank number, weekly steps
 * and a sex label, all taken from one RankingTop50 object. Data is passed in with
 * setRankingListData. getCount returns 0 until that happens, but getItem, getRankingInfo and clear
 * need data to be set already. Views are reused through ViewHolder tags.
 */
package com.sz.vidonn2.listadpater;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.data.RankingTop50;
import com.sz.vidonn2.data.RankingTop50.RankingInfo;

public class FriendsTop50ListAdpater extends BaseAdapter {

    private Context context;
    private RankingTop50 rankingData;
    private LayoutInflater mInflator;
    private int sdk;

    /**
     * The context is cast to Activity to get its layout inflater, so any other kind of Context
     * fails here.
     */
    public FriendsTop50ListAdpater(Context c) {
        context = c;
        mInflator = ((Activity) context).getLayoutInflater();
        sdk = android.os.Build.VERSION.SDK_INT;
    }

    /**
     * A null argument is ignored, so the previous ranking stays on screen. A non-null argument is
     * held by reference.
     */
    public void setRankingListData(RankingTop50 data) {
        if (data != null) {
            this.rankingData = data;
        }
    }

    public RankingInfo getRankingInfo(int position) {
        return rankingData.rankingList.get(position);
    }

    public void clear() {
        rankingData.rankingList.clear();
    }


    @Override
    public int getCount() {

        return rankingData != null ? rankingData.rankingList.size()
                : 0;
    }


    @Override
    public Object getItem(int i) {
        return rankingData.rankingList.get(i);

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // General ListView optimization code.
        if (view == null) {
            view = mInflator.inflate(R.layout.listitem_top50info, null);
            viewHolder = new ViewHolder();

            viewHolder.friendsIcon = (ImageView) view.findViewById(R.id.listitem_top50info_friends_icon_Button);
            viewHolder.name = (TextView) view.findViewById(R.id.listitem_top50info_friends_name_TextView);
            viewHolder.listID = (TextView) view.findViewById(R.id.listitem_top50info_friends_listid_TextView);
            viewHolder.weekSteps = (TextView) view.findViewById(R.id.listitem_top50info_friends_weeksteps_TextView);
            viewHolder.sex = (TextView) view.findViewById(R.id.listitem_top50info_friends_sex_TextView);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        // Rows without an image get the default head drawable, so a recycled row drops the
        // previous avatar.
        if (rankingData.rankingList.get(i).getDrawableImg() != null) {
            BitmapDrawable bd = rankingData.rankingList.get(i).getDrawableImg();
            viewHolder.friendsIcon.setImageDrawable(bd);
        } else {
            viewHolder.friendsIcon.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.icon_user_head_nohead));
        }
        // The name is padded with one space on each side, so a name x shows as " x ".
        viewHolder.name.setText(" " + rankingData.rankingList.get(i).getName() + " ");
        // The rank comes from each entry's own number, not from its position in the list.
        viewHolder.listID.setText("" + rankingData.rankingList.get(i).getNum());
        viewHolder.weekSteps.setText(rankingData.rankingList.get(i).getStep());

        // Sex code "0" shows the man label, and every other value shows the woman label.
        if (rankingData.rankingList.get(i).getUsex().equals("0")) {
            viewHolder.sex.setText(context.getResources().getString(R.string.More_Personal_Tip_Man));
        } else {
            viewHolder.sex.setText(context.getResources().getString(R.string.More_Personal_Tip_Woman));
        }
        return view;
    }

    static class ViewHolder {
        ImageView friendsIcon;
        TextView name;
        TextView listID;
        TextView weekSteps;
        TextView sex;

    }


}
