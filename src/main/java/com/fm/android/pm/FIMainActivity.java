/*
 * Hosts InvitationPagerFragment in a full-screen frame built in code. The frame has a fixed view
 * id, which is needed to add the fragment into it.
 */
package com.fm.android.pm;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.fm.android.framework.OrmLiteFragmentActivity;

public class FIMainActivity extends OrmLiteFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FrameLayout frame = new FrameLayout(this);
		frame.setId(30000);
		setContentView(frame, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would create a duplicate.
        if (savedInstanceState == null) {
        	InvitationPagerFragment fragment = new InvitationPagerFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(30000, fragment)
                    .commit();
        }
	}
	
}
