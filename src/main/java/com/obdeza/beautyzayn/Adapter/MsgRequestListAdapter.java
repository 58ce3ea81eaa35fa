/*
 * Renders the messages of a request as a chat list, choosing one of three row layouts per message.
 * Messages starting with Toolbox.CODE_COMMAND_MESSAGE get a system layout, messages whose sender
 * matches Toolbox.currentIdUser get the "me" layout, and all others get the default layout. System
 * messages are turned into readable text from string resources. addElement appends to the backing
 * list and refreshes the list.
 */
package com.obdeza.beautyzayn.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdeza.beautyzayn.Dto.MsgRequestDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Tools.Toolbox;

import java.util.List;

public class MsgRequestListAdapter extends ArrayAdapter<MsgRequestDto> {

    private Context context;
    private List<MsgRequestDto> items;

    public MsgRequestListAdapter(Context context, int resource, List<MsgRequestDto> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        MsgRequestDto msgReq = items.get(position);
        // A new row is inflated on every call and convertView is dropped, since a recycled row
        // could have a different layout from the one this message needs.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (msgReq != null && msgReq.message.startsWith(Toolbox.CODE_COMMAND_MESSAGE))
            view = inflater.inflate(R.layout.activity_msg_req_ad_sys_list_item, null);
        else if (msgReq.idUserFrom.equals("" + Toolbox.currentIdUser))
            view = inflater.inflate(R.layout.activity_msg_req_ad_me_list_item, null);
        else
            view = inflater.inflate(R.layout.activity_msg_req_ad_list_item, null);


        if (msgReq != null) {
            TextView msg = view.findViewById(R.id.req_ad_item_msg);
            TextView date = view.findViewById(R.id.req_ad_item_date);

            if (msg != null) {
                String msgStr = msgReq.message;
                if (msgStr.startsWith(Toolbox.CODE_COMMAND_MESSAGE)) {
                    // A system message is split on '#': part 1 is a code letter and part 2 a
                    // value. For a message shaped like prefix#A#value, A picks the accept text
                    // with the value filled in, R the refusal text, which takes no value, and C
                    // the confirm text with the value. Fewer than three parts or any other code
                    // leave the raw message.
                    String[] tabStr = msgStr.split("#");
                    if (tabStr.length > 2) {
                        if (tabStr[1].equals("A"))
                            msgStr = Toolbox.StringFormat(context.getString(R.string.msg_owner_accept_req), tabStr[2]);
                        else if (tabStr[1].equals("R"))
                            msgStr = context.getString(R.string.msg_owner_refuse_req);
                        else if (tabStr[1].equals("C"))
                            msgStr = Toolbox.StringFormat(context.getString(R.string.msg_user_confirm_req), tabStr[2]);

                    }
                }
                msg.setText(msgStr);
            }
            if (date != null)
                date.setText(Toolbox.ConvertToFRDateTime(msgReq.dateC));

        }
        return view;
    }

    /**
     * items is the list the superclass also holds, so adding here changes the row count;
     * notifyDataSetChanged then redraws the list.
     */
    public void addElement(MsgRequestDto requestDto) {
        this.items.add(requestDto);
        this.notifyDataSetChanged();
    }

}
