package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fm.standin.LocalAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.PersonBuffer;

/**
 * Part of the Google Play services stand-in (see Plus): the older Plus client. Connecting succeeds
 * once the app has chosen the account, else fails (see ConnectionResult), on the main thread;
 * clearing the default account forgets that choice; revoking access disconnects and reports
 * success.
 */
public class PlusClient {
	public interface OnPeopleLoadedListener {
		void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken);
	}

	public interface OnAccessRevokedListener {
		void onAccessRevoked(ConnectionResult status);
	}

	public static class Builder {
		final Context context;
		final GooglePlayServicesClient.ConnectionCallbacks callbacks;
		final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
			this.context = context.getApplicationContext();
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		public Builder setScopes(String... scopes) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(this);
		}
	}

	final Context context;
	final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	final GooglePlayServicesClient.OnConnectionFailedListener failedListener;
	final Handler handler = new Handler(Looper.getMainLooper());
	boolean connecting;
	boolean connected;

	PlusClient(Builder builder) {
		context = builder.context;
		callbacks = builder.callbacks;
		failedListener = builder.failedListener;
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

	public String getAccountName() {
		return LocalAccount.EMAIL;
	}

	public void clearDefaultAccount() {
		LocalAccount.setGoogleAccountChosen(context, false);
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
