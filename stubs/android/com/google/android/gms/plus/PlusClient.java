package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fm.standin.LocalAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.PersonBuffer;

/**
 * Part of the Google Play services stand-in (see Plus): the older Plus client. Connecting always
 * succeeds, on the main thread; revoking access disconnects and reports success.
 */
public class PlusClient {
	public interface OnPeopleLoadedListener {
		void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken);
	}

	public interface OnAccessRevokedListener {
		void onAccessRevoked(ConnectionResult status);
	}

	public static class Builder {
		final GooglePlayServicesClient.ConnectionCallbacks callbacks;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
			this.callbacks = callbacks;
		}

		public Builder setScopes(String... scopes) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(callbacks);
		}
	}

	final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	final Handler handler = new Handler(Looper.getMainLooper());
	boolean connecting;
	boolean connected;

	PlusClient(GooglePlayServicesClient.ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public void connect() {
		if (connected || connecting)
			return;
		connecting = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// a disconnect in the meantime cancels the connection
				if (!connecting)
					return;
				connecting = false;
				connected = true;
				callbacks.onConnected(null);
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

	public String getAccountName() {
		return LocalAccount.EMAIL;
	}

	/** The local account is the only one, so it stays the default. */
	public void clearDefaultAccount() {
	}

	public void revokeAccessAndDisconnect(final OnAccessRevokedListener listener) {
		disconnect();
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onAccessRevoked(new ConnectionResult());
			}
		});
	}
}
