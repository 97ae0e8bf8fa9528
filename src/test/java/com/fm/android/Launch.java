package com.fm.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.fm.android.display.JsonResponseHandler;
import com.fm.android.framework.DatabaseHelper;
import com.fm.android.framework.OrmLiteActivity;
import com.fm.android.net.ApiClient;
import com.fm.server.StubServer;
import com.fm.service.SigninRequest;
import com.fm.service.SigninResponse;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.time.Duration;

import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app here: the web-service replacement, then the manifest's launcher activity in
 * Robolectric (the app's host on this machine), following each activity a screen starts and
 * printing each screen it reaches. Arguments: [username password] signs in first, so the start
 * finds a stored login. Not a test; see README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	static final String ARGS = "launch.args";

	public static void main(String[] args) throws Exception {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty(ARGS, String.join(" ", args));
		new StubServer().start(StubServer.configuredUrl());
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		GlobalState app = (GlobalState) RuntimeEnvironment.getApplication();
		String[] args = System.getProperty(ARGS, "").split(" ");
		if (args.length == 2) {
			signin(app, args[0], args[1]);
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			System.out.println("Screen: " + activity.getClass().getSimpleName());
			intent = null;
			// The screen's requests run on background threads; give it 5 seconds to move on.
			for (long end = System.currentTimeMillis() + 5000; intent == null && System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(10);
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
		}
	}

	/** Signs in as the sign-in screen does and stores the login. */
	static void signin(GlobalState app, String username, String password) throws Exception {
		JsonResponseHandler handler = new JsonResponseHandler(SigninResponse.class);
		ApiClient.getDefaultInstance().syncPost(app, "json/signinservice",
				new StringEntity(OrmLiteActivity.GSON.toJson(new SigninRequest(username, password))), "application/json", handler);
		SigninResponse response = (SigninResponse) handler.getResponse();
		System.out.println("Sign-in as " + username + ": " + (response.isSuccess() ? "done" : "refused"));
		if (response.isSuccess()) {
			app.saveLogin(username, response.getId(), OpenHelperManager.getHelper(app, DatabaseHelper.class));
		}
	}
}
