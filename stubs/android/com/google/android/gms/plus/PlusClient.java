/*
 * Wraps a GoogleApiClient built on the builder's context, forwarding its connection and failure
 * callbacks to the older listener types; suspended connections reach no listener.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fm.standin.LocalAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.PersonBuffer;

/**
 * Part of the Google Play services stand-in (see Plus): the older Plus client, which connects as a
 * GoogleApiClient does; clearing the default account forgets the app's choice of the account;
 * revoking access disconnects and reports success.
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

		/**
		 * The scopes are ignored here, whereas the library's builder requests them on connect.
		 */
		public Builder setScopes(String... scopes) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(this);
		}
	}

	final Context context;
	final GoogleApiClient client;

	PlusClient(final Builder builder) {
		context = builder.context;
		client = new GoogleApiClient.Builder(context).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
				builder.callbacks.onConnected(connectionHint);
			}

			@Override
			public void onConnectionSuspended(int cause) {
			}
		}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				builder.failedListener.onConnectionFailed(result);
			}
		}).build();
	}

	public void connect() {
		client.connect();
	}

	public void disconnect() {
		client.disconnect();
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public String getAccountName() {
		return LocalAccount.EMAIL;
	}

	public void clearDefaultAccount() {
		LocalAccount.setGoogleAccountChosen(context, false);
	}

	public void revokeAccessAndDisconnect(final OnAccessRevokedListener listener) {
		disconnect();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAccessRevoked(new ConnectionResult());
			}
		});
	}
}
