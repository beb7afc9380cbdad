/*
 * Tests for the detail toolbar's Assign and Contacts dialogs, run against the server in the
 * inherited mServer. The assign() helper opens UserAssignDialog, picks a user and confirms. The
 * tests then check the owner row in the store, the toast, the result code set on the screen, and
 * which toolbar containers are still visible. For Contacts, the same Add button first switches the
 * list to a picker and then commits the picked contact. A long press removes a row, and related()
 * reads the relation rows back from the store. Other tests check that users without rights and
 * activities whose layout lacks the field see no way to change the related contacts.
 */
package com.Lorrovia.M3.CLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The detail toolbar's Assign (UserAssignDialog: a new owner, and the former owner's rights follow)
 * and Contacts (RelContactDialog: an opportunity's related contacts listed, added and removed).
 */
public class OwnerAndContactsTest extends ToolbarDialogSupport {

	@Test
	public void opportunityAssignedToAnotherUserLeavesTheFormerOwnersList() throws Exception {
		// The list is kept so the detail screen's result can be handed back to it.
		final ActivityController<FilterListItemsActivity> list = openList(loginAs("sam", "sam123"), "Opportunities");
		final ActivityController<EntityDetailActivity> screen = openRow(list, "Deal 13 for Cedar Logistics");
		final EntityDetailActivity detail = screen.get();

		assign(detail, "Tom Trader");

		final Map<String, Object> owner = mServer.getStore().find("OpportunityOwner", "OPO-013");
		// The owner row's user becomes U-TOM; its organisation unit is checked as well.
		assertEquals("U-TOM", owner.get("CRMUserID"));
		assertEquals("OU-SALES", owner.get("OrganisationUnitID"));
		assertEquals("The record is now owned by Tom Trader.", ShadowToast.getTextOfLatestToast());
		// sam may not read others' opportunities: the screen closes and the row leaves his list
		assertTrue(detail.isFinishing());
		// The result code tells the list that the user may no longer read the record.
		assertEquals(EntityDetailActivity.RESULT_ENTITY_ASSIGNED_NO_READ_PERMISSION, shadowOf(detail).getResultCode());
		// Hands the detail screen's result back to the list, which then drops the row.
		returnResult(list, screen);
		assertFalse(rowTitles(list.get()).contains("Deal 13 for Cedar Logistics"));
	}

	@Test
	public void formerOwnerWhoMayStillReadKeepsTheScreenWithoutTheButtons() throws Exception {
		// rita may read all opportunities and do anything with her own
		final Map<String, Object> owner = mServer.getStore().find("OpportunityOwner", "OPO-012");
		owner.put("CRMUserID", "U-RITA");
		// The changed owner row is written back before rita logs in, so she opens the deal as its
		// owner.
		mServer.getStore().put("OpportunityOwner", owner);
		final EntityDetailActivity detail = openRow(openList(loginAs("rita", "rita123"), "Opportunities"), "Deal 12 for Birch Logistics").get();
		// As owner, rita sees the share button.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.toolbar_share_container).getVisibility());

		assign(detail, "Anna Admin");

		assertEquals("U-ANNA", mServer.getStore().find("OpportunityOwner", "OPO-012").get("CRMUserID"));
		// rita may still read the deal, so the screen stays open.
		assertFalse(detail.isFinishing());
		// The result code this time says the user can still read the record.
		assertEquals(EntityDetailActivity.RESULT_ENTITY_ASSIGNED_HAS_READ_PERMISSION, shadowOf(detail).getResultCode());
		// Having given the deal away, she loses the share and assign buttons.
		assertEquals(View.GONE, detail.findViewById(R.id.toolbar_share_container).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.toolbar_assign_container).getVisibility());
	}

	@Test
	public void relatedContactsAreListedAddedAndRemoved() throws Exception {
		final EntityDetailActivity detail = openRow(openList(loginAs(USER, PASSWORD), "Opportunities"), "Deal 1 for Alder Logistics").get();
		final Dialog contacts = tapToolbar(detail, R.id.toolbar_contact_button, "RelContactDialog").getDialog();
		final ListView rows = (ListView) contacts.findViewById(R.id.relcontact_list);
		// The rows start with the contacts already related to OPP-001.
		assertEquals(Arrays.asList("Ada Fossum", "Bjorn Lie"), rows(rows));

		// Add lists the account's other contacts
		final Button add = button(contacts, AlertDialog.BUTTON_POSITIVE);
		add.performClick();
		frames(detail, 200);
		// The first Add click lists only the account's contacts not yet related, here Clara Olsen.
		assertEquals(Arrays.asList("Clara Olsen"), rows(rows));
		tapRow(detail, rows, "Clara Olsen");
		screenshot(contacts.getWindow().getDecorView(), "rel-contacts-add");
		// The second Add click saves the picked contact, and the list shows the related contacts
		// again.
		add.performClick();
		frames(detail, 200);
		assertEquals(Arrays.asList("Ada Fossum", "Bjorn Lie", "Clara Olsen"), rows(rows));
		// The server now holds all three links, in the order read from the store.
		assertEquals(Arrays.asList("CON-001", "CON-002", "CON-003"), related("OPP-001"));

		// Long-presses Bjorn Lie's row and chooses Delete from its menu.
		deleteRow(detail, rows, "Bjorn Lie", "Delete");
		assertEquals(Arrays.asList("Ada Fossum", "Clara Olsen"), rows(rows));
		assertEquals(Arrays.asList("CON-001", "CON-003"), related("OPP-001"));
		// Only the link row ROC-002 is removed; the contact itself is left in place.
		assertNull(mServer.getStore().find("relOpportunityContact", "ROC-002"));
	}

	@Test
	public void userWhoMayNeitherAppendNorDeleteOnlySeesTheRelatedContacts() throws Exception {
		// tom's share of the opportunity gives read, write and share
		final EntityDetailActivity detail = openRow(openList(loginAs("tom", "tom123"), "Opportunities"), "Deal 1 for Alder Logistics").get();
		final Dialog contacts = tapToolbar(detail, R.id.toolbar_contact_button, "RelContactDialog").getDialog();
		final ListView rows = (ListView) contacts.findViewById(R.id.relcontact_list);

		assertEquals(Arrays.asList("Ada Fossum", "Bjorn Lie"), rows(rows));
		// Without the right to append, Add is hidden.
		assertEquals(View.GONE, button(contacts, AlertDialog.BUTTON_POSITIVE).getVisibility());
		// performLongClick returns false when nothing handles the press, so no delete menu opens.
		assertFalse("a context menu", row(detail, rows, "Bjorn Lie").performLongClick());
	}

	@Test
	public void activityWhoseLayoutHasNoRelatedContactFieldHasNoContactsButton() throws Exception {
		final ActivityController<FilterListItemsActivity> list = openList(loginAs(USER, PASSWORD), "Activities");
		// Any activity works here; the first row in the list is used.
		final EntityDetailActivity detail = openRow(list, rowTitles(list.get()).get(0)).get();

		assertEquals(View.VISIBLE, detail.findViewById(R.id.toolbar_share_container).getVisibility());
		// The share button is still there; only the contact button is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.toolbar_contact_container).getVisibility());
	}

	/** Opens Assign, picks the user and taps Assign. */
	private void assign(EntityDetailActivity detail, String user) throws Exception {
		final Dialog dialog = tapToolbar(detail, R.id.toolbar_assign_button, "UserAssignDialog").getDialog();
		final ListView users = findView(dialog.getWindow().getDecorView(), ListView.class);
		final Button assign = button(dialog, AlertDialog.BUTTON_POSITIVE);
		// Assign stays disabled until a row is picked.
		assertFalse("Assign before a user is picked", assign.isEnabled());
		tapRow(detail, users, user);
		screenshot(dialog.getWindow().getDecorView(), "assign-owner");
		assign.performClick();
		// Lets the assign request and the screen's reaction finish before the caller checks them.
		frames(detail, 300);
	}

	/** The contact keys related to the opportunity on the server. */
	private List<String> related(String opportunity) {
		final List<String> keys = new ArrayList<>();
		for (Map<String, Object> r : mServer.getStore().rows("relOpportunityContact")) {
			// The contact keys are collected in the order the store returns the relation rows.
			if (opportunity.equals(r.get("OpportunityID")))
				keys.add(String.valueOf(r.get("ContactID")));
		}
		return keys;
	}
}
