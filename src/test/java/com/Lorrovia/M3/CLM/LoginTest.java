/*
 * Tests that drive LoginActivity under Robolectric against the server in the inherited mServer.
 * Each test starts the screen either from a settings link carrying an EndPoint query value or with
 * a plain launch. It then checks the dialog the app shows, the host saved in AppSettings, or the
 * outcome of a login: the next started activity, the toast and the state of the form. Assertions
 * that read back the saved host or the started activity come after settle(), so the click handlers
 * and server replies have run first.
 */
package com.Lorrovia.M3.CLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.Lorrovia.M3.CLM.Controls.ProgressButton;
import com.Lorrovia.M3.CLM.StartMenu.StartMenuActivity;
import com.branerix.clm.common.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Setting the server endpoint from a link and logging in, against the CRM stand-in.
 */
public class LoginTest extends AppTestSupport {

	@Test
	public void endpointLinkAsksToSaveItAndYesSavesIt() {
		// Uri.encode keeps the endpoint's own ':' and '/' inside the one EndPoint query value
		// instead of splitting the link.
		final ActivityController<LoginActivity> login =
				openLoginWithLink("http://clm.link/settings?EndPoint=" + Uri.encode(mServer.getEndpoint()));
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Save the endpoint " + mServer.getEndpoint() + "?", shadowOf(dialog).getMessage().toString());
		// While the question is open the saved host is still "localhost", so opening the link
		// alone writes nothing.
		assertEquals("localhost", AppSettings.getInstance(login.get()).getHost());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the positive button's handler finish before the saved host is read back.
		settle();
		assertEquals(mServer.getEndpoint(), AppSettings.getInstance(login.get()).getHost());
	}

	@Test
	public void malformedEndpointLinkSaysSoAndSavesNothing() {
		final ActivityController<LoginActivity> login =
				openLoginWithLink("http://clm.link/settings?EndPoint=" + Uri.encode("http://127.0.0.1/crm"));
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("The endpoint http://127.0.0.1/crm is malformed.", shadowOf(dialog).getMessage().toString());
		// The malformed-endpoint message offers only an acknowledgement and no way to decline.
		assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// Acknowledging the message leaves the host at "localhost".
		assertEquals("localhost", AppSettings.getInstance(login.get()).getHost());
	}

	@Test
	public void launchWithoutALinkSaysSoOnlyWhileNoEndpointIsSaved() {
		// setup() runs the whole create, start and resume cycle with no link in the intent.
		Robolectric.buildActivity(LoginActivity.class).setup();
		settle();
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull("no dialog without an endpoint", dialog);
		assertEquals("No endpoint was given.", shadowOf(dialog).getMessage().toString());

		saveEndpoint();
		// The latest dialog is kept as a reference, so the check below can tell whether the second
		// launch raised a new one.
		final AlertDialog saved = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		Robolectric.buildActivity(LoginActivity.class).setup();
		settle();
		// assertSame passes only if no newer dialog appeared, i.e. the second plain launch asked
		// nothing once an endpoint was saved.
		assertSame("asked although an endpoint is saved", saved, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void loginOpensTheStartMenuAndWelcomesTheUser() {
		final ActivityController<LoginActivity> login = saveEndpoint();
		typeAndLogin(login.get(), USER, PASSWORD);

		final Intent next = shadowOf(login.get()).getNextStartedActivity();
		assertNotNull("login did not open the start menu", next);
		assertEquals(StartMenuActivity.class.getName(), next.getComponent().getClassName());
		// The login screen closes itself after opening the start menu.
		assertTrue(login.get().isFinishing());
		// The toast shows the display name the server holds for USER.
		assertEquals("Welcome Anna Admin", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordToastsLoginFailedAndClearsTheForm() {
		final ActivityController<LoginActivity> login = saveEndpoint();
		typeAndLogin(login.get(), USER, "wrong");

		assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login.get()).getNextStartedActivity());
		final EditText username = (EditText) login.get().findViewById(R.id.login_edittext_username);
		final EditText password = (EditText) login.get().findViewById(R.id.login_edittext_password);
		// A failed login empties both fields, not just the password.
		assertEquals("", username.getText().toString());
		assertEquals("", password.getText().toString());
		// Both fields are enabled again, so the form is ready for another attempt.
		assertTrue(username.isEnabled() && password.isEnabled());
		// Focus goes back to the username field.
		assertTrue(username.hasFocus());
	}

	@Test
	public void loginButtonStaysDisabledWhileAFieldIsEmptyOrBlank() {
		final ActivityController<LoginActivity> login = saveEndpoint();
		final EditText username = (EditText) login.get().findViewById(R.id.login_edittext_username);
		final EditText password = (EditText) login.get().findViewById(R.id.login_edittext_password);
		final ProgressButton button = (ProgressButton) login.get().findViewById(R.id.login_progressbutton_ok);
		// With both fields empty the button starts disabled.
		assertFalse(button.isEnabled());

		username.setText(USER);
		// Each check runs right after a setText, so the button must react to every text change.
		assertFalse("empty password enables login", button.isEnabled());
		password.setText("  ");
		// Whitespace-only text counts as empty.
		assertFalse("blank password enables login", button.isEnabled());
		password.setText(PASSWORD);
		// Only non-blank text in both fields enables the button.
		assertTrue(button.isEnabled());
		username.setText(" \t");
		// " \t" is blank, so the button is disabled again.
		assertFalse("blank username enables login", button.isEnabled());
		username.setText("");
		assertFalse("empty username enables login", button.isEnabled());
	}
}
