/*
 * Shows the title, time and content of one message. newInstance puts the MsgInfo into the
 * arguments under "msgInfo". When the fragment is created, saved state is read first and the
 * arguments second. onSaveInstanceState writes the message back under the same key, so it survives
 * recreation.
 */
package com.zenneza.c12student.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.zenneza.c12student.R;
import com.zenneza.c12student.data.MsgInfo;
import com.zenneza.c12student.fragment.base.ToolBarFragment;

public class MessageDetailFragment extends ToolBarFragment {

    private MsgInfo mMsgInfo = null;

    public static MessageDetailFragment newInstance(MsgInfo msgInfo) {
        MessageDetailFragment messageDetailFragment = new MessageDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("msgInfo", msgInfo);
        messageDetailFragment.setArguments(bundle);
        return messageDetailFragment;
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        // Saved state takes priority over the arguments. If neither holds a message, the views
        // keep their layout contents.
        if (savedInstanceState != null) {
            mMsgInfo = (MsgInfo) savedInstanceState.getSerializable("msgInfo");
        } else if (getArguments() != null) {
            mMsgInfo = (MsgInfo) getArguments().getSerializable("msgInfo");
        }

        if (mMsgInfo != null) {
            TextView titleTV = (TextView) getRootView().findViewById(R.id.msg_title_tv);
            titleTV.setText(mMsgInfo.title);
            TextView timeTV = (TextView) getRootView().findViewById(R.id.msg_time_tv);
            timeTV.setText(mMsgInfo.time);
            TextView contentTV = (TextView) getRootView().findViewById(R.id.msg_content_tv);
            contentTV.setText(mMsgInfo.content);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is stored when no message was loaded, so a later restore falls back to the
        // arguments.
        if (mMsgInfo != null) {
            outState.putSerializable("msgInfo", mMsgInfo);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_message_detail;
    }
}
