package com.fm.android.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.fm.android.cache.ImageCache;
import com.fm.android.net.ApiClient;
import com.fm.server.Store;
import com.fm.server.StubServer;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs Robolectric tests against the web-service replacement: starts it once per JVM and, before
 * each test, resets its store and the app's statics that would outlive a test (the HTTP client
 * keeps the first test's context and cookies, the event bus and the broadcast manager their
 * subscribers).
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
	 * The next test's application registers on a new bus, caches a new profile and opens its own
	 * database.
	 */
	@Override
	protected void after() {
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
}
