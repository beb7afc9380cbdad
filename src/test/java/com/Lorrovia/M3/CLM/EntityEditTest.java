/*
 * Changes records through the detail screen and checks the server's store, its request log, and
 * the list the user returns to. A test switches the screen into edit mode or starts it from the
 * list's New action, enters values through the form's controls, saves through the action bar, then
 * checks the stored row and what the screen and list show. Other tests cover the mandatory field
 * check, which stops the save before any request is sent, and the follow switch, which adds or
 * removes a subscription row that the Followed accounts sub-filter reads. The helpers tap views
 * anywhere in the window, select codes and sub-filters, and check that toolbar items get their
 * full width.
 */
package com.Lorrovia.M3.CLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.Controls.UIComboBox;
import com.Lorrovia.M3.CLM.Controls.UITextBox;
import com.branerix.clm.common.model.Code;
import com.branerix.clm.common.model.SubFilter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

/**
 * Changing records from the detail screen: edit and save (the list row follows), the mandatory
 * field check, a new record from the list's New action, and the follow switch (its label shown on
 * a narrow screen).
 */
public class EntityEditTest extends DetailTestSupport {

	@Test
	public void editedContactIsSavedAndItsListRowUpdated() throws Exception {
		final ActivityController<FilterListItemsActivity> list = openList(loginAs(USER, PASSWORD), "Contacts");
		final ActivityController<EntityDetailActivity> screen = openRow(list, "Berg");
		final EntityDetailActivity detail = screen.get();

		// Edit lives in the action bar, so click() searches the whole window; tapping it enables
		// the form's controls.
		click(detail, R.id.clm_entity_detail_edit);
		final UITextBox surname = field(detail, "Contact.Surname");
		assertTrue(surname.getEditText().isEnabled());
		surname.getEditText().setText("Bergstrom");
		// Selects the spinner position whose code id is DEC.
		pick(field(detail, "Contact.ContactTypeCODE"), "DEC");
		screenshot(detail.getWindow().getDecorView(), "edit-contact");
		click(detail, R.id.clm_cab_save);

		final Map<String, Object> stored = mServer.getStore().find("Contact", "CON-010");
		assertEquals("Bergstrom", stored.get("Surname"));
		assertEquals("DEC", stored.get("ContactTypeCODE"));
		// A field the user did not touch keeps its stored value after the save.
		assertEquals("Jonas", stored.get("FirstName"));
		// back in view mode with the new values
		assertFalse(surname.getEditText().isEnabled());
		assertEquals("Bergstrom", surname.getValue());
		assertEquals("DEC", ((UIComboBox) field(detail, "Contact.ContactTypeCODE")).getValue());
		// The header is rebuilt from the stored first name and the new surname.
		assertEquals("Jonas Bergstrom", ((TextView) detail.findViewById(R.id.entity_detail_title)).getText().toString());
		assertFalse(detail.isFinishing());

		// Before the result is handed back, the list has not reloaded and still shows the old name
		// four times.
		assertEquals(4, Collections.frequency(rowTitles(list.get()), "Berg"));
		returnResult(list, screen);
		// the seed has four Bergs; the edited one is now listed under its new name
		assertEquals(3, Collections.frequency(rowTitles(list.get()), "Berg"));
		assertTrue(rowTitles(list.get()).contains("Bergstrom"));
	}

	@Test
	public void emptyMandatoryFieldIsNamedAndNothingIsSent() throws Exception {
		final ActivityController<FilterListItemsActivity> list = openList(loginAs(USER, PASSWORD), "Contacts");
		final EntityDetailActivity detail = openRow(list, "Berg").get();

		click(detail, R.id.clm_entity_detail_edit);
		final UITextBox surname = field(detail, "Contact.Surname");
		// A value of only spaces is still expected to count as empty.
		surname.getEditText().setText("  ");
		click(detail, R.id.clm_cab_save);

		assertEquals("Surname is required.", ShadowToast.getTextOfLatestToast());
		// requests() matches on the path prefix, so no POST may have gone to either the Contact or
		// the ContactExtended resources.
		assertTrue(requests("Contact/").stream().noneMatch(r -> "POST".equals(r.get("Method"))));
		assertTrue(requests("ContactExtended/").stream().noneMatch(r -> "POST".equals(r.get("Method"))));
		assertEquals("Berg", mServer.getStore().find("Contact", "CON-010").get("Surname"));
		// A failed check keeps the screen in edit mode, so the user can correct the field.
		assertTrue("still editing", surname.getEditText().isEnabled());
	}

	@Test
	public void newAccountFromTheListIsStoredAndListed() throws Exception {
		final ActivityController<FilterListItemsActivity> list = openList(loginAs(USER, PASSWORD), "Accounts");
		// The New action starts the detail screen with no record, and startedDetail builds it from
		// that intent.
		shadowOf(list.get()).clickMenuItem(R.id.clm_filterlist_menu_new);
		final ActivityController<EntityDetailActivity> screen = startedDetail(list);
		final EntityDetailActivity detail = screen.get();

		final UITextBox name = field(detail, "Account.Name1");
		// A new record opens straight in edit mode, with no Edit tap needed.
		assertTrue(name.getEditText().isEnabled());
		name.getEditText().setText("Zephyr Traders");
		pick(field(detail, "Account.AccountGroupCODE"), "CUST");
		screenshot(detail.getWindow().getDecorView(), "new-account");
		click(detail, R.id.clm_cab_save);

		Map<String, Object> created = null;
		// The new row is found by name because its key is assigned on save; if several rows match,
		// the last one is kept.
		for (Map<String, Object> row : mServer.getStore().rows("Account")) {
			if ("Zephyr Traders".equals(row.get("Name1")))
				created = row;
		}
		assertNotNull("not stored", created);
		assertEquals("CUST", created.get("AccountGroupCODE"));
		final Object key = created.get("PrimaryKey");
		// Saving a new account must also create its AccountExtended row, linked through AccountID.
		assertTrue("no extended part", mServer.getStore().rows("AccountExtended").stream().anyMatch(r -> key.equals(r.get("AccountID"))));
		// After a record is created the screen closes itself, whereas a saved edit keeps it open.
		assertTrue(detail.isFinishing());

		returnResult(list, screen);
		assertTrue(rowTitles(list.get()).contains("Zephyr Traders"));
	}

	/**
	 * This test runs on a 320 by 470 dp screen, the same size the support class's layout pass uses
	 * as its minimum.
	 */
	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void followSwitchStoresAndRemovesTheSubscription() throws Exception {
		final ActivityController<FilterListItemsActivity> list = openList(loginAs(USER, PASSWORD), "Accounts");
		ActivityController<EntityDetailActivity> screen = openRow(list, "Birch Logistics");
		Switch follow = (Switch) screen.get().findViewById(R.id.toolbar_follow);
		assertFalse(follow.isChecked());
		// on a narrow screen the switch keeps its label beside Share and Assign
		frames(screen.get(), 100);
		screenshot(screen.get().getWindow().getDecorView(), "detail-account-toolbar");
		assertEquals("Follow", follow.getText().toString());
		for (int id : new int[] { R.id.toolbar_follow, R.id.toolbar_share_container, R.id.toolbar_assign_container })
			assertFullyShown(screen.get().findViewById(id));

		// The switch writes a subscription for ACC-002 at once, and follows() checks the store for
		// it.
		follow.performClick();
		settle();
		assertTrue(follows("ACC-002"));
		screen.get().onBackPressed();
		returnResult(list, screen);
		pickSubFilter(list.get(), "Followed accounts");
		assertTrue(rowTitles(list.get()).contains("Birch Logistics"));

		screen = openRow(list, "Birch Logistics");
		follow = (Switch) screen.get().findViewById(R.id.toolbar_follow);
		// The reopened screen reads back the stored subscription, so the switch starts checked.
		assertTrue(follow.isChecked());
		follow.performClick();
		settle();
		assertFalse(follows("ACC-002"));
		screen.get().onBackPressed();
		returnResult(list, screen);
		// Choosing the same spinner position again does not fire a selection change, so the test
		// switches away and back to make the followed list reload.
		pickSubFilter(list.get(), "All accounts");
		pickSubFilter(list.get(), "Followed accounts");
		assertFalse(rowTitles(list.get()).contains("Birch Logistics"));
	}

	/** Fails unless the view is shown at no less than the width its content asks for. */
	private static void assertFullyShown(View view) {
		// The laid-out width is read first, because measure() sets only the measured size and
		// leaves the laid-out width unchanged.
		final int width = view.getWidth();
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// isShown() also needs every ancestor to be visible, and the laid-out width must be at
		// least the width the content asks for when it is not limited.
		assertTrue(view + " squeezed to " + width, view.isShown() && width >= view.getMeasuredWidth());
	}

	/**
	 * True if any subscription row links this record key to the user U-ANNA, the id the test
	 * expects for the default login.
	 */
	private boolean follows(String key) {
		return mServer.getStore().rows("EntitySubscription").stream()
				.anyMatch(s -> key.equals(s.get("EntityPrimaryKey")) && "U-ANNA".equals(s.get("CRMUserID")));
	}

	/** Taps the view with this id anywhere in the window (action bar included). */
	private void click(Activity activity, int id) {
		final View view = activity.getWindow().getDecorView().findViewById(id);
		assertNotNull("nothing to tap", view);
		view.performClick();
		settle();
	}

	/** Picks the code in a combo box's drop-down. */
	private void pick(UIComboBox combo, String codeId) {
		// The index into the combo's adapter is used as the spinner position, and index 0 is the
		// blank choice.
		for (int i = 0; i < combo.getAdapter().getCount(); i++) {
			if (codeId.equals(((Code) combo.getAdapter().getItem(i)).getCodeID())) {
				findView(combo, Spinner.class).setSelection(i);
				settle();
				return;
			}
		}
		throw new AssertionError("no code " + codeId);
	}

	/** Picks a sub-filter of the list screen by its description. */
	private void pickSubFilter(Activity list, String description) {
		// The spinner's items are SubFilter objects, matched by their description.
		final Spinner spinner = (Spinner) list.findViewById(R.id.clm_filterlist_subfilter);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (description.equals(((SubFilter) spinner.getItemAtPosition(i)).getDescription())) {
				spinner.setSelection(i);
				// Frames give the reloaded list time to publish its rows and lay them out.
				frames(list, 100);
				return;
			}
		}
		throw new AssertionError("no sub-filter " + description);
	}
}
