/*
 * Passes a click on a row's reply buttons to the adapter with the position fixed when the row was
 * bound; the adapter tells the buttons apart by view id.
 */
package com.fm.android.pm;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final int position, currentPosition;
    final FriendInvitationAdapter adapter;

    ButtonClickListener(FriendInvitationAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
        currentPosition = position;
    }

    @Override
    public void onClick(View view) {
        adapter.onRowButtonClick(currentPosition, view);
    }
}
