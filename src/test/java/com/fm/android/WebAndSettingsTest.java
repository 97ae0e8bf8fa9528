/*
 * Robolectric tests of three separate screens: the settings screen opened from the main menu, the
 * in-app web page opened from the purchase history's help item, and the radar screen's chart. In
 * each test, a launch is only recorded as an intent, which is read back and used to build the next
 * activity. The web test checks which URLs the WebViewClient keeps in its own WebView and which it
 * hands to the system through an ACTION_VIEW intent. The radar test draws the screen's content
 * into a canvas and counts the recorded strokes.
 */
package com.fm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fm.android.member.PurchaseHistoryActivity;
import com.fm.android.member.RadarActivity;
import com.fm.android.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings, the app's web pages and the radar chart. */
@RunWith(RobolectricTestRunner.class)
public class WebAndSettingsTest {
	/**
	 * JUnit builds a new instance of the test class for each test method, so each test gets its
	 * own ServerRule object.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void settingsOpenFromTheMainMenuWithTheirPreferences() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		// clickMenuItem only records the launch, so the intent is read back here; pointing the
		// menu item at another class fails the class-name check.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
		assertNotNull(settings.getPreferenceScreen());
	}

	@Test
	public void ownPagesOpenInsideWithJavaScriptAndOtherHostsOutside() {
		PurchaseHistoryActivity history = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
		shadowOf(history).clickMenuItem(R.id.action_help);
		// The help item's recorded intent is replayed to build the WebActivity, and the loaded URL
		// is the server base string followed by the help path.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webContent);
		String base = web.getString(R.string.server_base_url);
		assertEquals(base + "m/staticpage/help", shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());

		WebViewClient client = shadowOf(view).getWebViewClient();
		// Returning false leaves the load to the WebView and starts no activity; returning true
		// for another host means the client gave the URL to an ACTION_VIEW intent instead.
		assertFalse(client.shouldOverrideUrlLoading(view, base + "m/staticpage/terms"));
		assertNull(shadowOf(web).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(view, "http://example.org/"));
		Intent outside = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://example.org/", outside.getDataString());
	}

	@Test
	public void radarIsDeclaredAndDrawsItsChart() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadarActivity.class);
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
		// The bitmap gives the canvas a real 500 by 700 size; Robolectric's shadow canvas records
		// each line and path draw so they can be counted.
		Canvas canvas = new Canvas(Bitmap.createBitmap(500, 700, Bitmap.Config.ARGB_8888));
		((ViewGroup) radar.findViewById(android.R.id.content)).getChildAt(0).draw(canvas);
		// the background's 6 spokes and hexagon, the 5 rings of 6 spokes and the web
		assertEquals(36, shadowOf(canvas).getLinePaintHistoryCount());
		// Six spokes plus five rings of six make 6 + 5 × 6 = 36 lines, so the hexagon and the web
		// account for the two path draws.
		assertEquals(2, shadowOf(canvas).getPathPaintHistoryCount());
	}
}
