package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Part of the Google Play services stand-in (see com.google.android.gms.plus.Plus): the callbacks
 * of the older clients.
 */
public interface GooglePlayServicesClient {
	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
