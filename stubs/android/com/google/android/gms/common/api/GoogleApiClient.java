package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fm.standin.LocalAccount;
import com.google.android.gms.common.ConnectionResult;

/**
 * Part of the Google Play services stand-in (see com.google.android.gms.plus.Plus): connecting
 * succeeds once the app has chosen the account, else fails (see ConnectionResult), on the main
 * thread.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		final Context context;
		ConnectionCallbacks callbacks;
		OnConnectionFailedListener failedListener;

		public Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListener = listener;
			return this;
		}

		/**
		 * Ignores the API, which is a String here rather than the library's Api object.
		 */
		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		/**
		 * Builds even when no API was added, whereas the library's build throws
		 * IllegalStateException.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	final Context context;
	final ConnectionCallbacks callbacks;
	final OnConnectionFailedListener failedListener;
	boolean connecting;
	boolean connected;

	GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = builder.callbacks;
		failedListener = builder.failedListener;
	}

	public void connect() {
		if (connected || connecting)
			return;
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// a disconnect in the meantime cancels the connection
				if (!connecting)
					return;
				connecting = false;
				connected = LocalAccount.isGoogleAccountChosen(context);
				if (connected)
					callbacks.onConnected(null);
				else
					failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, context));
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}
}
