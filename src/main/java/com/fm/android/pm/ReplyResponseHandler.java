/*
 * Completes a reply posted by FriendInvitationFragment.reply. On an HTTP success it parses the
 * body as a ReplyFIResponse. If the server reports success, the held entry takes the acceptance,
 * its database row is updated and the list is redrawn; otherwise a short toast reports the
 * failure. HTTP failures only show a toast, so in every failure case the entry stays as it was.
 */
package com.fm.android.pm;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.fm.android.framework.MemberFragment;
import com.fm.android.model.FriendInvitationEntry;
import com.fm.service.pm.ReplyFIResponse;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class ReplyResponseHandler extends AsyncHttpResponseHandler {
    final Context context;
    final RuntimeExceptionDao<FriendInvitationEntry, Long> friendInvitationDao;
    final ArrayAdapter<FriendInvitationEntry> adapter;
    final String acceptance;
    final FriendInvitationEntry entry;

    ReplyResponseHandler(Context context, RuntimeExceptionDao<FriendInvitationEntry, Long> friendInvitationDao,
            ArrayAdapter<FriendInvitationEntry> adapter, String acceptance, FriendInvitationEntry entry) {
        this.context = context;
        this.friendInvitationDao = friendInvitationDao;
        this.adapter = adapter;
        this.acceptance = acceptance;
        this.entry = entry;
    }

    @Override
    public void onSuccess(String response) {
        Log.d("FIListFragment", String.format("%s onSuccess", "json/pm/FIServiceV3/Reply"));
        ReplyFIResponse replyResponse = MemberFragment.gson.fromJson(response, ReplyFIResponse.class);
        if (replyResponse.isSuccess()) {
            Log.d("FIListFragment", String.format("replyFIResponse Success, acceptance=[%s]", acceptance));
            entry.setAcceptence(acceptance);
            friendInvitationDao.update(entry);
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(context, "Send Failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e,
                          String response) {
        // Status 0 means no HTTP response arrived; the code is appended to the message, giving
        // Server Unreachable0.
        if (statusCode == 0) {
            Toast.makeText(context, "Server Unreachable" + statusCode, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Server error", Toast.LENGTH_LONG).show();
        }
    }
}
