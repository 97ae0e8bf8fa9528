/*
 * Logs a click on a row's container and passes it, with the position fixed when the row was bound,
 * to the adapter's row handler, which branches on the clicked view's id.
 */
package com.fm.android.pm;

import android.util.Log;
import android.view.View;

class ContainerClickListener implements View.OnClickListener {
    final int position, currentPosition;
    final FriendInvitationAdapter adapter;

    ContainerClickListener(FriendInvitationAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
        currentPosition = position;
    }

    @Override
    public void onClick(View view) {
        Log.d("FIListAdapter", String.format("container clicked at [%d]", currentPosition));
        adapter.onRowButtonClick(currentPosition, view);
    }
}
