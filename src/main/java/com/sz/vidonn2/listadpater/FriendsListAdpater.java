/*
 * List adapter for a friends ranking: each row shows an avatar, a nickname, a position number,
 * weekly steps, a level and a score, all taken from one FriendsData object. The caller supplies
 * the data through setFriendsListData before the list draws. getCount reports 0 until then, but
 * getItem, getFriendInfo and clear read friendsList directly, so they need data to be set first.
 * Rows reuse their views through ViewHolder tags.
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
import com.sz.vidonn2.data.FriendsData;
import com.sz.vidonn2.data.FriendsData.FriendInfo;

public class FriendsListAdpater extends BaseAdapter {

    private Context context;
    private FriendsData friendsData;
    private LayoutInflater mInflator;
    private int sdk;

    /**
     * The context must be an Activity, because its layout inflater is taken by casting.
     */
    public FriendsListAdpater(Context c) {
        context = c;
        mInflator = ((Activity) context).getLayoutInflater();
        sdk = android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Null input is replaced by a new FriendsData whose friend info nickname is set to an empty
     * string. Any other argument is kept by reference, so later changes to its list show in the
     * adapter once the adapter is notified.
     */
    public void setFriendsListData(FriendsData data) {
        if (data == null) {
            FriendsData data1 = new FriendsData();
            FriendInfo info = data1.getFriendInfo();
            info.setNicname("");
            this.friendsData = data1;
        } else {
            this.friendsData = data;


        }
    }

    public FriendInfo getFriendInfo(int position) {
        return friendsData.friendsList.get(position);
    }

    /**
     * Empties the list inside the held FriendsData, which is the caller's own object whenever one
     * was passed in.
     */
    public void clear() {
        friendsData.friendsList.clear();
    }


    @Override
    public int getCount() {

        return friendsData != null ? friendsData.friendsList.size()
                : 0;
    }


    @Override
    public Object getItem(int i) {
        return friendsData.friendsList.get(i);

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
            // Rows are inflated without a parent. Each new view stores its ViewHolder as its tag,
            // so recycled views skip the findViewById lookups.
            view = mInflator.inflate(R.layout.listitem_friendsinfo, null);
            viewHolder = new ViewHolder();
            viewHolder.friendsIcon = (ImageView) view.findViewById(R.id.listitem_friendsinfo_friends_icon_Button);
            viewHolder.friendName = (TextView) view.findViewById(R.id.listitem_friendsinfo_friends_name_TextView);
            viewHolder.listID = (TextView) view.findViewById(R.id.listitem_friendsinfo_friends_listid_TextView);
            viewHolder.weekSteps = (TextView) view.findViewById(R.id.listitem_friendsinfo_friends_weeksteps_TextView);
            viewHolder.level = (TextView) view.findViewById(R.id.listitem_friendsinfo_friends_level_TextView);
            viewHolder.score = (TextView) view.findViewById(R.id.listitem_friendsinfo_friends_score_TextView);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        // A friend without a loaded image gets the default no-head drawable, so a recycled row
        // never keeps another friend's avatar.
        if (friendsData.friendsList.get(i).getDrawableImg() != null) {
            BitmapDrawable bd = friendsData.friendsList.get(i).getDrawableImg();
            viewHolder.friendsIcon.setImageDrawable(bd);
        } else {
            viewHolder.friendsIcon.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.icon_user_head_nohead));
        }
        viewHolder.friendName.setText(friendsData.friendsList.get(i)
                .getNicname());
        // The number shown is the list position plus one: position 0 shows 1 and position 4 shows
        // 5. It follows list order, not any field of the friend.
        viewHolder.listID.setText("" + (i + 1));
        viewHolder.weekSteps.setText(friendsData.friendsList.get(i).getStep());
        viewHolder.level.setText(friendsData.friendsList.get(i).getUserLevelEn());
        viewHolder.score.setText(friendsData.friendsList.get(i).getUserScore());
        return view;
    }

    static class ViewHolder {
        ImageView friendsIcon;
        TextView friendName;
        TextView listID;
        TextView weekSteps;
        TextView level;
        TextView score;

    }


}
