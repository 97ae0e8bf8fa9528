/*
 * Runs the launcher activity under Robolectric against the ServerRule replacement and checks where
 * each sign-in state leads. Each test sets up the stored login through the rule and then calls
 * start. start builds the splash and waits until it either starts a next screen or shows its error
 * dialog.
 */
package com.fm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.fm.android.member.HomeTest;
import com.fm.android.member.HomeFragment;
import com.fm.android.testing.ServerRule;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the launcher's splash and where it leads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * A JUnit rule around each test; tests sign in through it and can stop it to make the service
	 * unreachable.
	 */
	@Rule
	public ServerRule server = new ServerRule();
	/**
	 * Set by start so that tests can inspect the splash after it returns.
	 */
	SplashScreenActivity splash;

	/** Launches the app as the launcher does; the splash's next screen, once it has chosen one. */
	Intent start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Confirms that the manifest's launcher is the splash.
		assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
		splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
		assertTrue(((ImageView) splash.findViewById(R.id.imgLogo)).getDrawable() != null);
		// Advances the main looper's clock by 400 ms so that delayed work posted by the splash can
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// The splash's requests run on background threads, so waitFor keeps checking until a
		// screen has been started or the error dialog set.
		ServerRule.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || splash.errorDialog != null);
		// Unlike the peek above, this takes the started intent, and it is null if none was
		// started.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void signedOutMemberReachesSignup() throws Exception {
		assertEquals(SignupActivity.class.getName(), start().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void signedInMemberReachesTheHomeFilledFromTheReplacement() throws Exception {
		server.signIn(1);
		Intent next = start();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The home is built from the splash's own intent, so any extras it set carry over.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		View recent = HomeTest.section(ServerRule.shown(main, HomeFragment.class), R.id.member_by_recent);
		// Leo is expected as the first recent member in the replacement's data.
		assertEquals("Leo", ServerRule.text(recent.findViewById(R.id.member_item_1), R.id.nickname));
	}

	@Test
	public void memberWithoutFirstRunConfigReachesIt() throws Exception {
		// The test expects this member to land on the first-run config screen.
		server.signIn(10);
		assertEquals(InitConfigActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void replacementDownShowsTheErrorDialogWhoseButtonClosesTheApp() throws Exception {
		server.signIn(1);
		// Stopped after the sign-in, so a login is stored but the splash's request cannot reach
		// the service.
		server.stop();
		start();
		AlertDialog dialog = splash.errorDialog;
		assertEquals(splash.getString(R.string.error_server_unreachable), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before checking that the splash is
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}
}
