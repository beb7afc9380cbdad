package com.Lorrovia.M3.CLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.Lorrovia.M3.CLM.Controls.UITextBox;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import crmserver.CrmServer;

/**
 * The Office 365 path for activities, switched on by the server's settings (the stand-in started
 * with them): saving, deleting and sharing an activity of a calendar entry type and saving its
 * notes go through the Office 365 requests with the sign-in library's access token, those of a
 * task through the same requests without one; with the default settings the same save takes the
 * plain request.
 */
public class Office365Test extends ToolbarDialogSupport {

	private static final String TOKEN = "adal-standin-token";

	@Override
	protected boolean office365() {
		return true;
	}

	@Test
	public void editedMeetingIsSavedThroughOffice365WithTheToken() throws Exception {
		final List<Map<String, Object>> saves = saveMeetingInRoom9();
		assertEquals("Activity/Update/Office365", saves.get(0).get("Path"));
		assertEquals(TOKEN, saves.get(0).get("AccessToken"));
		assertEquals("Room 9", mServer.getStore().find("Activity", "ACT-004").get("Location"));
	}

	@Test
	public void meetingDeletedFromItsListGoesThroughOffice365WithTheToken() throws Exception {
		final ActivityController<FilterListItemsActivity> screen = openList(loginAs(USER, PASSWORD), "Activities");
		frames(screen.get(), 300);
		final ListView list = listView(screen.get());

		pressDelete(list, "ACT-004").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();

		final List<Map<String, Object>> deletes = requests("Activity/RemoveByID");
		assertEquals(1, deletes.size());
		assertEquals("ActivityID=ACT-004&AccessToken=" + TOKEN, deletes.get(0).get("Query"));
		assertEquals(TOKEN, deletes.get(0).get("AccessToken"));
		assertNull(mServer.getStore().find("Activity", "ACT-004"));
		assertFalse(shownKeys(list).contains("ACT-004"));
	}

	@Test
	public void meetingSharedWithAUserGoesThroughOffice365WithTheToken() throws Exception {
		final EntityDetailActivity detail = openRow(openList(loginAs(USER, PASSWORD), "Activities"), "Meeting 4").get();
		final ListView rows = shareWithSam(detail);

		final List<Map<String, Object>> saves = requests("ActivityShare/Save");
		assertEquals(1, saves.size());
		assertEquals("ActivityShare/Save/Office365", saves.get(0).get("Path"));
		assertEquals(TOKEN, saves.get(0).get("AccessToken"));
		assertTrue(sharedWithSam("ACT-004"));
		assertEquals(Arrays.asList("Sam Seller"), rows(rows));
	}

	@Test
	public void notesOfAMeetingAreSavedThroughOffice365WithTheToken() throws Exception {
		final EntityDetailActivity detail = openRow(openList(loginAs(USER, PASSWORD), "Activities"), "Meeting 4").get();
		saveNotes(detail, "Book the room.");

		final List<Map<String, Object>> saves = requests("ActivityNotebook/SaveNotebook");
		assertEquals(1, saves.size());
		assertEquals("ActivityNotebook/SaveNotebook/Office365", saves.get(0).get("Path"));
		assertEquals(TOKEN, saves.get(0).get("AccessToken"));
		assertEquals("Book the room.", notes("ACT-004"));
	}

	@Test
	public void taskIsSharedNotedAndDeletedThroughOffice365WithoutAToken() throws Exception {
		// a task is no calendar entry type, so the app acquires no token for it
		final ActivityController<FilterListItemsActivity> screen = openList(loginAs(USER, PASSWORD), "Activities");
		final EntityDetailActivity detail = openRow(screen, "Task 6").get();
		assertEquals(Arrays.asList("Sam Seller"), rows(shareWithSam(detail)));
		assertTrue(sharedWithSam("ACT-006"));
		saveNotes(detail, "Call back.");
		assertEquals("Call back.", notes("ACT-006"));
		final ListView list = listView(screen.get());
		pressDelete(list, "ACT-006").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();

		for (String path : new String[] { "ActivityShare/Save/Office365", "ActivityNotebook/SaveNotebook/Office365", "Activity/RemoveByID" }) {
			final List<Map<String, Object>> sent = requests(path);
			assertEquals(path, 1, sent.size());
			assertNull(path, sent.get(0).get("AccessToken"));
		}
		assertEquals("ActivityID=ACT-006&AccessToken=null", requests("Activity/RemoveByID").get(0).get("Query"));
		assertNull(mServer.getStore().find("Activity", "ACT-006"));
		assertFalse(shownKeys(list).contains("ACT-006"));
	}

	@Test
	public void withOffice365OffTheSameSaveGoesThroughThePlainUpdate() throws Exception {
		// the stand-in again, with the default seed's settings
		mServer.stop();
		mServer = CrmServer.start(0, false);
		final List<Map<String, Object>> saves = saveMeetingInRoom9();
		assertEquals("Activity/Update", saves.get(0).get("Path"));
		assertNull(saves.get(0).get("AccessToken"));
		assertEquals("Room 9", mServer.getStore().find("Activity", "ACT-004").get("Location"));
	}

	/** Shares the shown activity with Sam Seller through the toolbar's dialog; returns its share list. */
	private ListView shareWithSam(EntityDetailActivity detail) {
		final Dialog share = tapToolbar(detail, R.id.toolbar_share_button, "ShareListDialog").getDialog();
		final ListView rows = (ListView) share.findViewById(R.id.user_share_list);
		final Button add = button(share, AlertDialog.BUTTON_POSITIVE);
		add.performClick();
		frames(detail, 200);
		tapRow(detail, rows, "Sam Seller");
		add.performClick();
		frames(detail, 200);
		share.dismiss();
		return rows;
	}

	private boolean sharedWithSam(String activityId) {
		return mServer.getStore().rows("ActivityShare").stream()
				.anyMatch(s -> activityId.equals(s.get("ActivityID")) && "U-SAM".equals(s.get("CRMUserID")));
	}

	/** Types the text into the shown activity's notebook and saves it. */
	private void saveNotes(EntityDetailActivity detail, String text) {
		click(detail, R.id.clm_entity_detail_notebook);
		drain();
		final DialogFragment dialog = (DialogFragment) detail.getFragmentManager().findFragmentByTag("NOTEBOOK_DIALOG");
		assertNotNull("no notebook dialog", dialog);
		((EditText) dialog.getDialog().findViewById(R.id.notebook_content)).setText(text);
		dialog.getDialog().findViewById(R.id.notebook_save).performClick();
		drain();
	}

	/** The stored notebook text of this activity. */
	private String notes(String activityId) {
		final Map<String, Object> stored = mServer.getStore().rows("ActivityNotebook").stream()
				.filter(r -> activityId.equals(r.get("ActivityID"))).findFirst().orElse(null);
		assertNotNull("not stored", stored);
		return (String) stored.get("Text");
	}

	/** Edits Meeting 4's location and saves it; returns the one save request the server got. */
	private List<Map<String, Object>> saveMeetingInRoom9() throws Exception {
		final EntityDetailActivity detail = openRow(openList(loginAs(USER, PASSWORD), "Activities"), "Meeting 4").get();

		click(detail, R.id.clm_entity_detail_edit);
		((UITextBox) field(detail, "Activity.Location")).getEditText().setText("Room 9");
		click(detail, R.id.clm_cab_save);

		final List<Map<String, Object>> saves = requests("Activity/Update");
		assertEquals(1, saves.size());
		return saves;
	}

	/** Lets the loaders and the notebook's query handler (its own worker thread) finish. */
	private void drain() {
		for (int i = 0; i < 3; i++)
			idleAllLoopers();
	}

	/** Taps the view with this id anywhere in the window (action bar included). */
	private void click(Activity activity, int id) {
		final View view = activity.getWindow().getDecorView().findViewById(id);
		assertNotNull("nothing to tap", view);
		view.performClick();
		settle();
	}
}
