/*
 * Runs the app's start end to end in one test. The splash screen is built and the intent it starts
 * is used to build the login screen. A view intent carrying the server endpoint is then delivered
 * to that running login, and logging in starts the start menu. Each next activity is built from
 * the intent the previous one started, and each screen is captured with screenshot.
 */
package com.Lorrovia.M3.CLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.Lorrovia.M3.CLM.Controls.ProgressButton;
import com.Lorrovia.M3.CLM.StartMenu.StartMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, as the README's start command runs it: the launcher's SplashActivity opens the login
 * screen after its 2 s wait; the endpoint link of the CRM stand-in is applied there, and the seed
 * user logs in to the start menu. Writes a PNG of each screen under target/screens/.
 */
public class StartAppTest extends AppTestSupport {

	@Test
	public void splashOpensLoginWhereTheEndpointIsSavedAndTheUserLogsIn() throws Exception {
		// Prints the server's endpoint and the seed login so a run's output shows where the app
		// was pointed.
		System.out.println("CRM stand-in listens at " + mServer.getEndpoint() + "; seed login " + USER + " / " + PASSWORD);

		final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		screenshot(splash.get().getWindow().getDecorView(), "01-splash");
		assertNotNull(splash.get().findViewById(android.R.id.content));

		Intent next = null;
		// Polls at most 100 times with 50 ms sleeps, up to 5 s of real time, until the splash has
		// started an activity and is finishing; the intent is kept once seen.
		for (int i = 0; i < 100 && (next == null || !splash.get().isFinishing()); i++) {
			Thread.sleep(50);
			if (next == null)
				next = shadowOf(splash.get()).getNextStartedActivity();
		}
		assertNotNull("splash opened nothing", next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());

		final ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next).setup();
		settle();
		final ProgressButton button = (ProgressButton) login.get().findViewById(R.id.login_progressbutton_ok);
		final EditText username = (EditText) login.get().findViewById(R.id.login_edittext_username);
		final EditText password = (EditText) login.get().findViewById(R.id.login_edittext_password);
		screenshot(login.get().getWindow().getDecorView(), "02-login");
		// With both fields empty the login button starts disabled.
		assertFalse(button.isEnabled());

		// the endpoint link, delivered to the running login screen
		final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://clm.link/settings?EndPoint=" + Uri.encode(mServer.getEndpoint())));
		// Pausing, delivering the intent and resuming mimics a link opened while the login screen
		// is already running. The endpoint is URI-encoded as the EndPoint query value.
		login.pause().newIntent(link).resume();
		settle();
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		screenshot(dialog.getWindow().getDecorView(), "03-endpoint-link");
		// Confirming the dialog applies the endpoint, and settle lets that finish before the
		// fields are filled.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();

		username.setText(USER);
		password.setText(PASSWORD);
		// Filling both fields enables the button.
		assertTrue(button.isEnabled());
		screenshot(login.get().getWindow().getDecorView(), "04-login-filled");

		button.performButtonClick();
		settle();
		next = shadowOf(login.get()).getNextStartedActivity();
		assertNotNull("login opened nothing", next);
		assertEquals(StartMenuActivity.class.getName(), next.getComponent().getClassName());
		final ActivityController<StartMenuActivity> menu = Robolectric.buildActivity(StartMenuActivity.class, next).setup();
		settle();
		// The start menu must show one grid child for each stored StartMenuGroup row.
		assertEquals(mServer.getStore().rows("StartMenuGroup").size(),
				((GridView) menu.get().getFragmentManager().findFragmentById(R.id.fragment_startmenu).getView()).getChildCount());
		screenshot(menu.get().getWindow().getDecorView(), "05-start-menu");
	}
}
