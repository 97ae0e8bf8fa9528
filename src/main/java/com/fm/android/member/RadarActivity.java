/*
 * Shows a full-screen radar chart view as the whole content of a plain activity.
 */
package com.fm.android.member;

import android.os.Bundle;

import com.fm.android.framework.OrmLiteActivity;

public class RadarActivity extends OrmLiteActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(new RadarChartView(this));
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

}
