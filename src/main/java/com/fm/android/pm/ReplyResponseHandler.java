package com.fm.android.pm;

import android.util.Log;
import android.widget.Toast;

import com.fm.android.framework.MemberFragment;
import com.fm.android.model.FriendInvitationEntry;
import com.fm.service.pm.ReplyFIResponse;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Handles the server answer to a reply. The entry is changed and persisted only when the response
 * reports success.
 */
class ReplyResponseHandler extends AsyncHttpResponseHandler {
    final FriendInvitationFragment fragment;
    final String acceptance;
    final FriendInvitationEntry entry;

    ReplyResponseHandler(FriendInvitationFragment fragment, String acceptance, FriendInvitationEntry entry) {
        this.fragment = fragment;
        this.acceptance = acceptance;
        this.entry = entry;
    }

    @Override
    public void onSuccess(String response) {
        Log.d("FIListFragment", String.format("%s onSuccess", "json/pm/FIServiceV3/Reply"));
        ReplyFIResponse replyResponse = MemberFragment.gson.fromJson(response, ReplyFIResponse.class);
        // The entry is changed in place, so notifyDataSetChanged redraws its row from the new
        // acceptance.
        if (replyResponse.isSuccess()) {
            Log.d("FIListFragment", String.format("replyFIResponse Success, acceptance=[%s]", acceptance));
            entry.setAcceptence(acceptance);
            fragment.friendInvitationDao.update(entry);
            fragment.adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(fragment.getActivity(), "Send Failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e,
                          String response) {
        // A status of 0 means no HTTP response arrived, which is reported differently from a
        // server error.
        if (statusCode == 0) {
            Toast.makeText(fragment.getActivity(), "Server Unreachable" + statusCode, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(fragment.getActivity(), "Server error", Toast.LENGTH_LONG).show();
        }
    }
}
