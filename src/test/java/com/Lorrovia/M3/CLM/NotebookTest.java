/*
 * Tests for a record's notebook dialog, run against the server in the inherited mServer and its
 * store. Each test opens a record from a list, taps the Notebook item and waits in drain() until
 * the dialog, its loaders and its query handler have finished. It then edits the content and saves
 * through tap(). Results are checked both on screen and in the store row that notebookOf() finds
 * by record key. Saving empty text brings up a confirmation, which confirmDelete() accepts. The
 * checks cover a notebook created on first opening, a save the server refuses, editing then
 * deleting, a read-only user, and the record's rights after the share dialog has been closed.
 */
package com.Lorrovia.M3.CLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/**
 * The notes of a record: the detail screen's Notebook item opens the record's default notebook
 * (made from the server's template when the record has none), which the user writes and saves,
 * edits, and deletes by saving it empty; a user who may only read sees the notes but cannot save.
 */
public class NotebookTest extends DetailTestSupport {

	/**
	 * Two lines, so the test also shows that the newline survives saving and reloading.
	 */
	private static final String NOTES = "Called about the offer.\nSend the price list.";

	@Test
	public void notebookOfAContactWithoutNotesIsCreatedAndSaved() throws Exception {
		final EntityDetailActivity detail = openRow(openList(loginAs(USER, PASSWORD), "Contacts"), "Berg").get();
		// Berg's contact, CON-010, has no notebook stored before the test.
		assertNull(notebookOf("ContactNotebook", "CON-010"));

		DialogFragment dialog = openNotebook(detail);
		// Opening a record without notes makes exactly one CreateDefaultNotebook request.
		assertEquals(1, requests("ContactNotebook/CreateDefaultNotebook").size());
		// The title "Contact notes" is the same text later stored as the notebook's Description.
		assertEquals("Contact notes", ((TextView) view(dialog, R.id.notebook_title)).getText().toString());
		final EditText content = (EditText) view(dialog, R.id.notebook_content);
		assertEquals("", content.getText().toString());
		content.setText(NOTES);
		screenshot(dialog.getDialog().getWindow().getDecorView(), "notebook-new");
		tap(dialog, R.id.notebook_save);

		// A successful save dismisses the dialog, so its fragment tag is no longer found.
		assertNull("dialog still open", detail.getFragmentManager().findFragmentByTag("NOTEBOOK_DIALOG"));
		final Map<String, Object> stored = notebookOf("ContactNotebook", "CON-010");
		assertNotNull("not stored", stored);
		assertEquals(NOTES, stored.get("Text"));
		assertEquals("Contact notes", stored.get("Description"));

		dialog = openNotebook(detail);
		assertEquals(NOTES, ((EditText) view(dialog, R.id.notebook_content)).getText().toString());
		// The count is still 1, so the second opening read the stored notebook instead of creating
		// another.
		assertEquals(1, requests("ContactNotebook/CreateDefaultNotebook").size());
	}

	@Test
	public void notesTheServerRefusesStayInTheOpenDialog() throws Exception {
		final EntityDetailActivity detail = openRow(openList(loginAs(USER, PASSWORD), "Contacts"), "Berg").get();
		final DialogFragment dialog = openNotebook(detail);
		((EditText) view(dialog, R.id.notebook_content)).setText(NOTES);
		// The contact is deleted on the server before saving, so the save is refused.
		mServer.getStore().delete("Contact", "CON-010");
		tap(dialog, R.id.notebook_save);

		assertNull("stored", notebookOf("ContactNotebook", "CON-010"));
		// After a refused save the dialog stays open with the typed text.
		assertNotNull("dialog closed as if saved", detail.getFragmentManager().findFragmentByTag("NOTEBOOK_DIALOG"));
		// The save button is enabled again, so the user can retry.
		assertTrue(view(dialog, R.id.notebook_save).isEnabled());
	}

	@Test
	public void savedNotesAreEditedAndDeleted() throws Exception {
		final EntityDetailActivity detail = openRow(openList(loginAs(USER, PASSWORD), "Contacts"), "Fossum").get();

		DialogFragment dialog = openNotebook(detail);
		EditText content = (EditText) view(dialog, R.id.notebook_content);
		assertEquals("Met at the trade fair.\nFollow up in May.", content.getText().toString());
		// The line is appended to the loaded text, so the saved value must keep the old lines.
		content.setText(content.getText() + "\nOffer sent.");
		tap(dialog, R.id.notebook_save);
		assertEquals("Met at the trade fair.\nFollow up in May.\nOffer sent.", notebookOf("ContactNotebook", "CON-001").get("Text"));
		// The key is still CON-NB-001, so the existing notebook was updated in place rather than
		// replaced.
		assertEquals("CON-NB-001", notebookOf("ContactNotebook", "CON-001").get("PrimaryKey"));

		dialog = openNotebook(detail);
		content = (EditText) view(dialog, R.id.notebook_content);
		assertEquals("Met at the trade fair.\nFollow up in May.\nOffer sent.", content.getText().toString());
		content.setText("");
		tap(dialog, R.id.notebook_save);
		// Saving empty text does not store an empty notebook; it asks to delete, and confirmDelete
		// accepts.
		confirmDelete();

		assertNull("still stored", notebookOf("ContactNotebook", "CON-001"));
		assertNull("dialog still open", detail.getFragmentManager().findFragmentByTag("NOTEBOOK_DIALOG"));
	}

	@Test
	public void readOnlyUserSeesTheNotesButCannotSave() throws Exception {
		// rita may read the contact but not write its notes.
		final EntityDetailActivity detail = openRow(openList(loginAs("rita", "rita123"), "Contacts"), "Fossum").get();

		final DialogFragment dialog = openNotebook(detail);
		final EditText content = (EditText) view(dialog, R.id.notebook_content);
		assertEquals("Met at the trade fair.\nFollow up in May.", content.getText().toString());
		assertFalse(content.isEnabled());
		assertFalse(view(dialog, R.id.notebook_save).isEnabled());
		// Opening the notebook read-only sends no POST to any ContactNotebook path.
		assertTrue(requests("ContactNotebook/").stream().noneMatch(r -> "POST".equals(r.get("Method"))));
	}

	@Test
	public void notesCanStillBeDeletedAfterTheShareDialogHandedBackTheRights() throws Exception {
		final EntityDetailActivity detail = openRow(openList(loginAs(USER, PASSWORD), "Accounts"), "Alder Logistics").get();
		// closing the share dialog hands the record's rights back to the form
		detail.findViewById(R.id.toolbar_share_button).performClick();
		// Lets the share dialog show so its fragment can be found by tag.
		settle();
		final DialogFragment share = (DialogFragment) detail.getFragmentManager().findFragmentByTag("ShareListDialog");
		share.dismiss();
		// Lets the dismissal finish before the notebook is opened.
		settle();

		final DialogFragment dialog = openNotebook(detail);
		((EditText) view(dialog, R.id.notebook_content)).setText("");
		tap(dialog, R.id.notebook_save);
		confirmDelete();

		// The delete went through, so the form had its rights back.
		assertNull("still stored", notebookOf("AccountNotebook", "ACC-001"));
	}

	/** Taps the detail screen's Notebook item and returns the dialog once it has loaded. */
	private DialogFragment openNotebook(EntityDetailActivity detail) {
		// The item is looked up in the whole window's decor view, not only the content view.
		final View item = detail.getWindow().getDecorView().findViewById(R.id.clm_entity_detail_notebook);
		assertNotNull("no Notebook item", item);
		item.performClick();
		drain();
		final DialogFragment dialog = (DialogFragment) detail.getFragmentManager().findFragmentByTag("NOTEBOOK_DIALOG");
		assertNotNull("no notebook dialog", dialog);
		// Checks that the dialog is actually showing, not just that the fragment is added.
		assertTrue(dialog.getDialog().isShowing());
		return dialog;
	}

	private static View view(DialogFragment dialog, int id) {
		// Ids are looked up in the fragment's dialog window, where the notebook views live, not in
		// the activity.
		return dialog.getDialog().findViewById(id);
	}

	private void tap(DialogFragment dialog, int id) {
		final View view = view(dialog, id);
		// performClick runs the listener even on a disabled view, so the check keeps the test from
		// clicking something a user could not.
		assertTrue("not enabled", view.isEnabled());
		view.performClick();
		drain();
	}

	private void confirmDelete() {
		final Dialog confirm = ShadowAlertDialog.getLatestDialog();
		// The latest dialog must be a showing AlertDialog, or the empty save asked for nothing.
		assertTrue("no confirmation", confirm instanceof AlertDialog && confirm.isShowing());
		((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		drain();
	}

	/** Lets the loaders and the notebook's query handler (its own worker thread) finish. */
	private void drain() {
		// A reply handled on one looper can post further work to another, so the loopers are idled
		// several times.
		for (int i = 0; i < 3; i++)
			idleAllLoopers();
	}

	/** The stored notebook of a record, or null. */
	private Map<String, Object> notebookOf(String table, String recordKey) {
		final List<Map<String, Object>> rows = mServer.getStore().rows(table);
		// The key column comes from the table name, e.g. "ContactNotebook" gives "ContactID" and
		// "AccountNotebook" gives "AccountID".
		final String column = table.replace("Notebook", "ID");
		for (Map<String, Object> row : rows) {
			// The first row whose key column equals the record key is returned; if no row matches,
			// the method returns null.
			if (recordKey.equals(row.get(column)))
				return row;
		}
		return null;
	}
}
