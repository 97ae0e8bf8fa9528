/*
 * Robolectric tests of signing in, signing up and signing out by password, Google and Facebook,
 * against the test server through ServerRule. The static helpers are shared with other sign-in
 * tests. start builds and sets up a screen from an intent, next waits for the next started screen
 * and checks its class, and signinScreen, type, tapGoogle and acceptTerms drive the controls.
 * Tests chain them: a click starts an activity, next returns its intent, and start replays it into
 * a new activity. setUp grants the account permission before every test, so only the test that
 * denies it sees a refusal.
 */
package com.fm.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.fm.android.GlobalState;
import com.fm.android.InitConfigActivity;
import com.fm.android.MainActivity;
import com.fm.android.R;
import com.fm.android.SigninActivity;
import com.fm.android.SignupActivity;
import com.fm.android.SplashScreenActivity;
import com.fm.android.net.ApiClient;
import com.fm.android.testing.ServerRule;
import com.fm.server.Store;
import com.fm.server.StubServer;
import com.fm.standin.LocalAccount;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SigninTest {
	@Rule
	public ServerRule server = new ServerRule();
	/**
	 * The application, read for the signed-in member id and login state.
	 */
	GlobalState app;

	@Before
	public void setUp() {
		app = (GlobalState) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
	}

	/** The next screen the app starts, once it has been started. */
	static Intent next(Class<? extends Activity> screen) throws InterruptedException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Screens are often started from replies delivered on the main looper, so this polls; the
		// intent is then taken off the queue, so each call consumes exactly one started screen.
		ServerRule.waitFor(() -> app.peekNextStartedActivity() != null);
		Intent intent = app.getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup carries the activity through create, start and resume, so its startup work has
		// begun when this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The member taps the Google button and picks the account in the chooser it opens. */
	static void tapGoogle(SignupActivity signup) {
		signup.findViewById(R.id.google_sign_in_button).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(signup).getNextStartedActivityForResult();
		// The button must start the chooser for a result with request code 9000; the same intent
		// is drained from the application's queue so later next() calls see only the screens after
		// it.
		assertEquals(9000, chooser.requestCode);
		assertEquals(chooser.intent, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Answering RESULT_OK as if an account was picked lets the sign-up screen continue its
		// Google sign-in.
		shadowOf(signup).receiveResult(chooser.intent, Activity.RESULT_OK, null);
	}

	/** Ticks both boxes of the terms dialog once it shows; Sign up stays disabled until both are. */
	static AlertDialog acceptTerms() throws InterruptedException {
		// An earlier alert may still be the latest, so the wait also needs the chk18 box and the
		// dialog showing.
		ServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.chk18) != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		// The agreement web view must have loaded the server's terms page.
		assertEquals("http://localhost:8765/mobilestaticpage/terms",
				shadowOf((WebView) terms.findViewById(R.id.webAgreement)).getLastLoadedUrl());
		assertFalse(terms.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		terms.findViewById(R.id.chk18).performClick();
		assertFalse(terms.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		terms.findViewById(R.id.chkAgree).performClick();
		assertTrue(terms.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		return terms;
	}

	static SigninActivity signinScreen() throws InterruptedException {
		SignupActivity signup = start(SignupActivity.class, null);
		// Sign in on the sign-up screen starts the sign-in screen; start then builds it from that
		// intent.
		signup.findViewById(R.id.btnSignin).performClick();
		return start(SigninActivity.class, next(SigninActivity.class));
	}

	static void type(Activity screen, String username, String password) {
		((EditText) screen.findViewById(R.id.txtUsername)).setText(username);
		((EditText) screen.findViewById(R.id.txtPassword)).setText(password);
		// Tapping with empty strings leaves validation to the screen.
		screen.findViewById(R.id.btnSignin).performClick();
	}

	@Test
	public void passwordSigninReachesMainAndStaysSignedInAfterRestart() throws Exception {
		type(signinScreen(), "amy", "amy123");
		next(MainActivity.class);
		// Member 1 is the one signed in by the password.
		assertEquals(1, app.getMemberId());
		// the web views hold the session too
		assertTrue(CookieManager.getInstance().getCookie(app.getString(R.string.server_base_url)).startsWith(StubServer.COOKIE + "="));

		// A new splash screen, after 400 ms of main-looper time, goes straight to the main screen:
		// the saved login outlives the activities.
		start(SplashScreenActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		next(MainActivity.class);
	}

	@Test
	public void passwordOutsideLatin1ReachesTheServerIntact() throws Exception {
		// A password with characters outside Latin-1 lets the sign-in pass only if the request
		// keeps them intact.
		server.store.member(1).password = "żółw123";
		type(signinScreen(), "amy", "żółw123");
		next(MainActivity.class);
		assertEquals(1, app.getMemberId());
	}

	/**
	 * Play services has the account already, no member's: the sign-in screen's try with it fails as
	 * it connects, and the Google button then has no failure to resolve.
	 */
	@Test
	public void googleButtonAfterAConnectStartsNothing() throws Exception {
		// With the Google account marked chosen, the sign-in screen tries Google at once; no
		// member owns it, so the try fails with the toast awaited below.
		LocalAccount.setGoogleAccountChosen(app, true);
		SigninActivity signin = start(SigninActivity.class, null);
		ServerRule.waitFor(() -> "Signin Failed".equals(ShadowToast.getTextOfLatestToast()));
		signin.findViewById(R.id.google_sign_in_button).performClick();
		assertNull(shadowOf(signin).getNextStartedActivityForResult());
		assertFalse(app.isLoggedIn());
	}

	@Test
	public void passwordSigninShowsRequiredFieldsAndWrongPassword() throws Exception {
		SigninActivity signin = signinScreen();
		// Empty fields are caught on the screen: both get Required and no session reaches the
		// server store.
		type(signin, "", "");
		assertEquals("Required", ((EditText) signin.findViewById(R.id.txtUsername)).getError().toString());
		assertEquals("Required", ((EditText) signin.findViewById(R.id.txtPassword)).getError().toString());
		assertTrue(server.store.sessions.isEmpty());

		// A wrong password does reach the server, and the toast comes from its reply, so the test
		// polls for it.
		type(signin, "amy", "wrong");
		ServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Signin Failed", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isLoggedIn());
	}

	/**
	 * Signs up through the terms dialog, a new member of the account; once that member has done the
	 * first run, the next sign-up screen signs them in at once: Play services keeps the chosen
	 * account, and the Facebook login outlives the app's.
	 */
	Store.Member signUpAndInAgain(String account) throws InterruptedException {
		// Confirming the terms creates the member, and a new member is sent to the config form
		// rather than the main screen.
		acceptTerms().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(InitConfigActivity.class);
		Store.Member m = server.store.byAccount(account);
		assertEquals(m.id, app.getMemberId());
		// First run is marked done in the store directly, so the next sign-in goes to the main
		// screen.
		m.info.setAppInitConfigDone(true);
		// logout clears only the app's own login, so a new sign-up screen signs the member in
		// without a tap.
		app.logout();
		start(SignupActivity.class, null);
		next(MainActivity.class);
		assertEquals(m.id, app.getMemberId());
		return m;
	}

	@Test
	public void googleSignsUpANewMemberAndSignsInAKnownOne() throws Exception {
		tapGoogle(start(SignupActivity.class, null));
		// The new member's email comes from the Google account.
		assertEquals(LocalAccount.EMAIL, signUpAndInAgain(LocalAccount.googleToken()).info.getContact().getEmail());
	}

	@Test
	public void facebookSignsUpANewMemberAndSignsInAKnownOne() throws Exception {
		start(SignupActivity.class, null).findViewById(R.id.login_button).performClick();
		signUpAndInAgain(LocalAccount.facebookToken());
	}

	@Test
	public void refusedSignupLeavesTheMemberOnTheSignupScreen() throws Exception {
		tapGoogle(start(SignupActivity.class, null));
		// The terms are accepted while the account still has no member.
		AlertDialog terms = acceptTerms();
		// the account got a member in the meantime
		server.store.member(1).account = LocalAccount.googleToken();
		terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the refusal the latest dialog closes, no screen is started and no one is signed
		// in.
		ServerRule.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(app.isLoggedIn());
	}

	@Test
	public void deniedAccountPermissionEndsTheGoogleSignin() throws Exception {
		// With the permission denied, going on after the chooser asks for it; the test answers
		// through onRequestPermissionsResult with a denial.
		shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS);
		SignupActivity signup = start(SignupActivity.class, null);
		tapGoogle(signup);
		ServerRule.waitFor(() -> shadowOf(signup).getLastRequestedPermission() != null);
		signup.onRequestPermissionsResult(10003, new String[] {Manifest.permission.GET_ACCOUNTS},
				new int[] {PackageManager.PERMISSION_DENIED});
		// No progress dialog may be left showing after the denial.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
		assertFalse(app.isLoggedIn());
	}

	/** Signs out from the home screen, then starts the app again: it stays on the sign-up screen. */
	void signOutAndRestart(MainActivity main) throws InterruptedException {
		// Logout from the menu starts the sign-up screen with an isLogout extra; starting it from
		// that intent must clear both API clients' cookies and the web cookies.
		shadowOf(main).clickMenuItem(R.id.action_logout);
		Intent logout = next(SignupActivity.class);
		assertTrue(logout.getBooleanExtra("isLogout", false));
		start(SignupActivity.class, logout);
		assertFalse(app.isLoggedIn());
		assertTrue(ApiClient.getDefaultInstance().getCookieStore().getCookies().isEmpty());
		assertTrue(ApiClient.getRawInstance().getCookieStore().getCookies().isEmpty());
		assertNull(CookieManager.getInstance().getCookie(app.getString(R.string.server_base_url)));

		// A restart through the splash screen now lands on the sign-up screen.
		start(SplashScreenActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		start(SignupActivity.class, next(SignupActivity.class));
		// no sign-in starts by itself
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void signOutOfGoogle() throws Exception {
		// Member 1 owns the Google token, so tapGoogle signs in an existing member straight to the
		// main screen.
		server.store.member(1).account = LocalAccount.googleToken();
		tapGoogle(start(SignupActivity.class, null));
		signOutAndRestart(start(MainActivity.class, next(MainActivity.class)));
	}

	@Test
	public void signOutOfFacebook() throws Exception {
		server.store.member(1).account = LocalAccount.facebookToken();
		start(SignupActivity.class, null).findViewById(R.id.login_button).performClick();
		signOutAndRestart(start(MainActivity.class, next(MainActivity.class)));
		// Signing out also clears Facebook's current token.
		assertNull(AccessToken.getCurrentAccessToken());
	}
}
