package com.fm.android.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.fm.android.GlobalState;
import com.fm.android.MainActivity;
import com.fm.android.R;
import com.fm.android.cache.ImageCache;
import com.fm.android.member.HomeFragment;
import com.fm.android.net.ApiClient;
import com.fm.android.service.SyncService;
import com.fm.server.Store;
import com.fm.server.StubServer;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.greenrobot.event.EventBus;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs Robolectric tests against the web-service replacement: starts it once per JVM and, before
 * each test, resets its store and the app's statics that would outlive a test (the HTTP client
 * keeps the first test's context and cookies, the event bus and the broadcast manager their
 * subscribers). Its static helpers are the tests' shared steps.
 */
public class ServerRule extends ExternalResource {
	private static StubServer server;
	public Store store;

	@Override
	protected void before() throws Exception {
		if (server == null) {
			server = new StubServer();
			server.start(StubServer.configuredUrl());
		}
		store = server.store;
		store.reset();
		clear(ApiClient.class, "defaultInstance", "rawInstance");
		ApiClient.init(RuntimeEnvironment.getApplication());
	}

	/** Takes the replacement down, so requests fail to connect; the next test starts it again. */
	public void stop() {
		server.stop();
		server = null;
	}

	/**
	 * Requests still in flight deliver their replies here, not to the next test against a reset
	 * store. The next test's application registers on a new bus, caches a new profile and opens its
	 * own database.
	 */
	@Override
	protected void after() {
		CountDownLatch requestsDone = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(requestsDone::countDown);
		try {
			requestsDone.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		clear(EventBus.class, "defaultInstance");
		clear(LocalBroadcastManager.class, "mInstance");
		clear(ImageCache.class, "instance");
		OpenHelperManager.setHelper(null);
	}

	static void clear(Class<?> type, String... statics) {
		try {
			for (String name : statics) {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper until the condition holds: the app's requests run on background threads
	 * and deliver their replies there.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000;; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	/** Signs the member in, as the app keeps it: the session cookie and the member id. */
	public void signIn(int memberId) {
		Store.Member m = store.member(memberId);
		BasicClientCookie cookie = new BasicClientCookie(StubServer.COOKIE, store.newSession(m));
		cookie.setDomain("localhost");
		cookie.setPath("/");
		ApiClient.getDefaultInstance().getCookieStore().addCookie(cookie);
		((GlobalState) RuntimeEnvironment.getApplication()).saveLogin(m.username, m.id, null);
	}

	/** Signs the member in and opens MainActivity, once its home screen is there. */
	public MainActivity openHome(int memberId) throws InterruptedException {
		signIn(memberId);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shown(activity, HomeFragment.class);
		return activity;
	}

	/** Runs the background sync, as its alarm does, until it has broadcast and the condition holds. */
	public static void sync(BooleanSupplier done) throws InterruptedException {
		final boolean[] broadcast = {false};
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcast[0] = true;
			}
		}, new IntentFilter("SyncServiceBroadcast"));
		Robolectric.buildService(SyncService.class, new Intent()).create().startCommand(0, 1);
		// the broadcast goes out once the database holds what the sync brought
		waitFor(() -> broadcast[0] && done.getAsBoolean());
	}

	/** MainActivity's fragment of that type, once it is in the container. */
	public static <T extends Fragment> T shown(MainActivity activity, Class<T> type) throws InterruptedException {
		waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container)));
		return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.container));
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** The image chooser that the activity started returns a JPEG of that size, as a file. */
	public static void pickImage(Activity activity, Intent chooser, int width, int height) throws Exception {
		File image = new File(activity.getCacheDir(), width + ".jpg");
		Files.write(image.toPath(), jpeg(width, height));
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
	}
}
