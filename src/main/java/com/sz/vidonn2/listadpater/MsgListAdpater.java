/*
 * List adapter for friend and PK requests and for received encouragement or provocation entries,
 * with agree and refuse buttons on each row. It starts in message mode over a MsgData and switches
 * to GoodOrBadData entries once setGoodOrBad is called; nothing here switches it back. Button taps
 * are not handled here. Each tap posts a message to the supplied Handler, with what chosen by the
 * button and the constructor's type, and obj set to the row position. The handler then looks the
 * entry up with getFriendInfo or getGoodOrBadInfo.
 */
package com.sz.vidonn2.listadpater;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.function.MainHandler;
import com.sz.vidonn2.data.GoodOrBadData;
import com.sz.vidonn2.data.GoodOrBadData.GoodOrBadInfo;
import com.sz.vidonn2.data.MsgData;
import com.sz.vidonn2.data.MsgData.MsgDataInfo;

public class MsgListAdpater extends BaseAdapter {

    private Context context;
    private MsgData friendsData;
    private GoodOrBadData goodOrBadData;
    private Handler handler;
    private boolean isEvaluation = false;
    private LayoutInflater mInflater;
    /**
     * Chooses which messages a tap sends: 1 for friend requests, 2 for PK requests, 3 for deleting
     * an evaluation.
     */
    private int type;

    public MsgListAdpater(Context c, Handler h, int t) {
        this.context = c;
        this.handler = h;
        this.type = t;
        this.mInflater = ((Activity) this.context).getLayoutInflater();
    }

    public void setMsg(MsgData data) {
        this.friendsData = data;
    }

    /**
     * Switches to evaluation mode for good. From then on getCount, getItem and getView read
     * goodOrBadData, even if setMsg is called again.
     */
    public void setGoodOrBad(GoodOrBadData data) {
        this.isEvaluation = true;
        this.goodOrBadData = data;
    }

    public MsgDataInfo getFriendInfo(int position) {
        return this.friendsData.msgList.get(position);
    }

    public GoodOrBadInfo getGoodOrBadInfo(int position) {
        return this.goodOrBadData.goodOrBadInfoList.get(position);
    }

    public void clear() {
    }

    /**
     * In evaluation mode the count comes only from goodOrBadData, so a MsgData that was set is
     * ignored. In either mode the count is 0 while that mode's data is null.
     */
    public int getCount() {
        int i = 0;
        if (this.isEvaluation) {
            if (this.goodOrBadData != null) {
                i = this.goodOrBadData.goodOrBadInfoList.size();
            }
            return i;
        }
        if (this.friendsData != null) {
            i = this.friendsData.msgList.size();
        }
        return i;
    }

    public Object getItem(int i) {
        return this.isEvaluation ? this.goodOrBadData.goodOrBadInfoList.get(i) : this.friendsData.msgList.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // The listener is created once per inflated row and kept in the holder. Its position
            // is overwritten on every bind.
            ItemButtonClickListener clickListener = new ItemButtonClickListener(i);
            view = this.mInflater.inflate(R.layout.listitem_msg, null);
            viewHolder = new ViewHolder();
            viewHolder.friendName = (TextView) view.findViewById(R.id.listitem_msg_username_TextView);
            viewHolder.msgType = (TextView) view.findViewById(R.id.listitem_msg_mgstype_TextView);
            viewHolder.agreeButton = (Button) view.findViewById(R.id.listitem_msg_agree_button);
            viewHolder.refuseButton = (Button) view.findViewById(R.id.listitem_msg_refuse_button);
            viewHolder.agreeButton.setOnClickListener(clickListener);
            viewHolder.refuseButton.setOnClickListener(clickListener);
            viewHolder.clickListener = clickListener;
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A recycled row acts for the message it now shows.
        viewHolder.clickListener.positon = i;
        if (this.isEvaluation) {
            if (this.goodOrBadData != null) {
                // An empty evaluation list leaves the row's texts as they were.
                if (this.goodOrBadData.goodOrBadInfoList.size() == 0) {
                    this.goodOrBadData.goodOrBadInfoList.clear();
                } else {
                    // The name line joins the nickname and the supporter id with a colon, for
                    // example nickname x and id 42 give "x:42".
                    viewHolder.friendName.setText(new StringBuilder(String.valueOf(this.goodOrBadData.goodOrBadInfoList.get(i).getGoodNicname())).append(":").append(this.goodOrBadData.goodOrBadInfoList.get(i).getGoodSupportUserId()).toString());
                    // Good type "1" shows the encourage label, and any other value shows the
                    // provocation label.
                    if (this.goodOrBadData.goodOrBadInfoList.get(i).getGoodType().equals("1")) {
                        viewHolder.msgType.setText(this.context.getResources().getString(R.string.Friends_Msg_Btn_Item_Encourage));
                    } else {
                        viewHolder.msgType.setText(this.context.getResources().getString(R.string.Friends_Msg_Btn_Item_Provocation));
                    }
                    // The agree button is hidden but keeps its space, so
                    // evaluation rows offer only the refuse button.
                    viewHolder.agreeButton.setVisibility(View.INVISIBLE);
                    viewHolder.refuseButton.setText(this.context.getResources().getString(R.string.Friends_Msg_Btn_Refuse));
                }
            } else {
                this.goodOrBadData.goodOrBadInfoList.clear();
            }
        } else if (this.friendsData != null) {
            // Message rows join the nickname and the login id with a colon. Type 1 shows the
            // friend-request label and any other type shows the PK label.
            viewHolder.friendName.setText(new StringBuilder(String.valueOf(this.friendsData.msgList.get(i).getNicname())).append(":").append(this.friendsData.msgList.get(i).getLoginID()).toString());
            if (this.friendsData.msgList.get(i).getType() == 1) {
                viewHolder.msgType.setText(this.context.getResources().getString(R.string.Friends_Msg_Btn_Type_Add_Friends));
            } else {
                viewHolder.msgType.setText(this.context.getResources().getString(R.string.Friends_Msg_Btn_Type_Add_PK));
            }
        }
        return view;
    }

    private class ItemButtonClickListener implements View.OnClickListener {
        private int positon;

        public ItemButtonClickListener(int p) {
            this.positon = 0;
            this.positon = p;
        }

        /**
         * Agree taps send u200 for type 1 and u202 for type 2. Refuse taps send u201, u203 or u204
         * for types 1, 2 and 3. Any other pair of type and button sends nothing.
         */
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.listitem_msg_agree_button:

                    if (MsgListAdpater.this.type == 1) {//通知 同意
                        MsgListAdpater.this.handler.obtainMessage(MainHandler.u200_AddFriends_Agree, Integer.valueOf(positon)).sendToTarget();
                        return;
                    } else if (MsgListAdpater.this.type == 2) {//消息 同意
                        MsgListAdpater.this.handler.obtainMessage(MainHandler.u202_PK_Agree, Integer.valueOf(positon)).sendToTarget();
                        return;
                    }
                    break;

                case R.id.listitem_msg_refuse_button:
                    if (MsgListAdpater.this.type == 1) {//通知 拒绝
                        MsgListAdpater.this.handler.obtainMessage(MainHandler.u201_AddFriends_Refuse, Integer.valueOf(positon)).sendToTarget();
                    } else if (MsgListAdpater.this.type == 2) { //消息 拒绝
                        MsgListAdpater.this.handler.obtainMessage(MainHandler.u203_PK_Refuse, Integer.valueOf(positon)).sendToTarget();
                    } else if (MsgListAdpater.this.type == 3) {
                        MsgListAdpater.this.handler.obtainMessage(MainHandler.u204_Dele_Evaluation, Integer.valueOf(positon)).sendToTarget();
                    }
                // The refuse case has no break and falls into this return, which ends the method
                // in either case.
                default:
                    return;
            }
        }
    }

    static class ViewHolder {
        ItemButtonClickListener clickListener;
        Button agreeButton;
        TextView friendName;
        TextView msgType;
        Button refuseButton;

        ViewHolder() {
        }
    }
}
