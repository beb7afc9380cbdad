/*
 * Exercises the share dialog of an opportunity's detail screen as its owner, reading results from
 * the dialog's lists and from the server's OpportunityShare table. Each test logs in, opens an
 * opportunity from the list, taps the toolbar's share button and works in ShareListDialog. Tapping
 * a share opens a permission dialog under the tag "update_share_permission", which permissionList,
 * ticked and done find by that tag. The dialog's positive button first switches the list to
 * candidates, then applies the ticked ones. shareWithTeam seeds a team share straight into the
 * store before the screens open.
 */
package com.Lorrovia.M3.CLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;


import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The detail toolbar's Share, as the record's owner: the record's shares in ShareListDialog,
 * sharing with a user and a sales team, filtering and searching the shares, changing a share's
 * rights in UpdatePermissionDialog (none left deletes it) and deleting a share from its context menu.
 */
public class ShareTest extends ToolbarDialogSupport {

	@Test
	public void opportunitySharedWithAUserAndATeamIsListedAndReachesTheUser() throws Exception {
		final ActivityController<FilterListItemsActivity> list = openList(loginAs(USER, PASSWORD), "Opportunities");
		final EntityDetailActivity detail = openRow(list, "Deal 2 for Birch Logistics").get();
		final Dialog share = tapToolbar(detail, R.id.toolbar_share_button, "ShareListDialog").getDialog();
		final ListView rows = (ListView) share.findViewById(R.id.user_share_list);
		// Deal 2 starts with no shares.
		assertEquals(Arrays.asList(), rows(rows));

		final Button add = button(share, AlertDialog.BUTTON_POSITIVE);
		add.performClick();
		frames(detail, 200);
		// Add mode lists users and sales teams together, ordered by name.
		assertEquals(Arrays.asList("Anna Admin", "North Sales", "Rita Reader", "Sam Seller", "South Sales", "Tom Trader"), rows(rows));
		assertFalse("Apply before anything is checked", add.isEnabled());
		tapRow(detail, rows, "Sam Seller");
		tapRow(detail, rows, "South Sales");
		screenshot(share.getWindow().getDecorView(), "share-add");
		// The second press applies the two ticked candidates and returns to the share list.
		add.performClick();
		frames(detail, 200);

		screenshot(share.getWindow().getDecorView(), "share-list");
		assertEquals(Arrays.asList("Sam Seller", "South Sales"), rows(rows));
		final List<String> stored = new ArrayList<>();
		for (Map<String, Object> s : mServer.getStore().rows("OpportunityShare")) {
			if ("OPP-002".equals(s.get("OpportunityID")))
				stored.add(s.get("CRMUserID") + "/" + s.get("SalesTeamID") + "/" + s.get("SharedByCRMUserID") + "/" + s.get("AccessRights"));
		}
		assertEquals(Arrays.asList("U-SAM/null/U-ANNA/1", "null/ST-SOUTH/U-ANNA/1"), stored);
		// Add again offers only those not shared with yet
		add.performClick();
		frames(detail, 200);
		assertEquals(Arrays.asList("Anna Admin", "North Sales", "Rita Reader", "Tom Trader"), rows(rows));

		// sam may read opportunities of others only through a share
		final ActivityController<FilterListItemsActivity> samsList = openList(loginAs("sam", "sam123"), "Opportunities");
		// After a fresh login as sam, the shared deal must appear in his Opportunities list.
		assertTrue(rowTitles(samsList.get()).contains("Deal 2 for Birch Logistics"));
	}

	@Test
	public void shareListFiltersToUsersThenTeamsAndSearches() throws Exception {
		// Adds a North Sales share, so Deal 1 has its seeded user share and a team share to filter
		// between.
		shareWithTeam("OPP-001", "ST-NORTH");
		final EntityDetailActivity detail = openRow(openList(loginAs(USER, PASSWORD), "Opportunities"), "Deal 1 for Alder Logistics").get();
		final Dialog share = tapToolbar(detail, R.id.toolbar_share_button, "ShareListDialog").getDialog();
		final ListView rows = (ListView) share.findViewById(R.id.user_share_list);
		assertEquals(Arrays.asList("North Sales", "Tom Trader"), rows(rows));

		final Spinner filter = (Spinner) share.findViewById(R.id.clm_share_list_filter);
		// Each pick narrows the same two shares: Users keeps Tom Trader and Sales teams keeps
		// North Sales.
		pick(detail, filter, "Users");
		assertEquals(Arrays.asList("Tom Trader"), rows(rows));
		pick(detail, filter, "Sales teams");
		assertEquals(Arrays.asList("North Sales"), rows(rows));

		pick(detail, filter, "All");
		((EditText) share.findViewById(R.id.clm_share_list_searchbox)).setText("tom");
		idleAllLoopers();
		frames(detail, 300);
		assertEquals(Arrays.asList("Tom Trader"), rows(rows));
	}

	@Test
	public void changedRightsAreStoredAndNoneLeftDeletesTheShare() throws Exception {
		final EntityDetailActivity detail = openRow(openList(loginAs(USER, PASSWORD), "Opportunities"), "Deal 1 for Alder Logistics").get();
		final Dialog share = tapToolbar(detail, R.id.toolbar_share_button, "ShareListDialog").getDialog();
		final ListView rows = (ListView) share.findViewById(R.id.user_share_list);

		// Tom's share: read, write and share
		tapRow(detail, rows, "Tom Trader");
		ListView rights = permissionList(detail);
		// The dialog offers five rights, and Tom's seeded share has three of them ticked.
		assertEquals(Arrays.asList("Read", "Write", "Delete", "Share", "Append"), rows(rights));
		assertEquals(Arrays.asList("Read", "Write", "Share"), ticked(rights));
		tapRow(detail, rights, "Share");
		done(detail);
		// Unticking Share and pressing Done stores 3 in OPS-001, while the share stays listed.
		assertEquals(3L, mServer.getStore().find("OpportunityShare", "OPS-001").get("AccessRights"));
		assertEquals(Arrays.asList("Tom Trader"), rows(rows));

		tapRow(detail, rows, "Tom Trader");
		rights = permissionList(detail);
		assertEquals(Arrays.asList("Read", "Write"), ticked(rights));
		tapRow(detail, rights, "Read");
		tapRow(detail, rights, "Write");
		done(detail);
		// With no right left, Done deletes the share row itself and the list empties.
		assertNull(mServer.getStore().find("OpportunityShare", "OPS-001"));
		assertEquals(Arrays.asList(), rows(rows));
	}

	@Test
	public void tickingAppendOnAReadOnlyShareAlsoTicksWrite() throws Exception {
		shareWithTeam("OPP-001", "ST-NORTH");
		final EntityDetailActivity detail = openRow(openList(loginAs(USER, PASSWORD), "Opportunities"), "Deal 1 for Alder Logistics").get();
		final Dialog share = tapToolbar(detail, R.id.toolbar_share_button, "ShareListDialog").getDialog();

		tapRow(detail, (ListView) share.findViewById(R.id.user_share_list), "North Sales");
		final ListView rights = permissionList(detail);
		// The North Sales share starts read only (rights 1); ticking Append also ticks Write.
		tapRow(detail, rights, "Append");
		assertEquals(Arrays.asList("Read", "Write", "Append"), ticked(rights));
		done(detail);

		final Map<String, Object> stored = mServer.getStore().rows("OpportunityShare").stream()
				.filter(s -> "ST-NORTH".equals(s.get("SalesTeamID"))).findFirst().get();
		// The rights stored after Done must be 67.
		assertEquals(67L, stored.get("AccessRights"));
	}

	@Test
	public void shareIsDeletedFromItsContextMenu() throws Exception {
		final EntityDetailActivity detail = openRow(openList(loginAs(USER, PASSWORD), "Opportunities"), "Deal 1 for Alder Logistics").get();
		final Dialog share = tapToolbar(detail, R.id.toolbar_share_button, "ShareListDialog").getDialog();
		final ListView rows = (ListView) share.findViewById(R.id.user_share_list);

		// Picks Delete from Tom's row's context menu, after which OPS-001 must be gone from the
		// store.
		deleteRow(detail, rows, "Tom Trader", "Delete");

		assertNull(mServer.getStore().find("OpportunityShare", "OPS-001"));
		assertEquals(Arrays.asList(), rows(rows));
	}

	@Test
	public void searchingWhileAddingDropsTheTicksMadeBefore() throws Exception {
		final EntityDetailActivity detail = openRow(openList(loginAs(USER, PASSWORD), "Opportunities"), "Deal 2 for Birch Logistics").get();
		final Dialog share = tapToolbar(detail, R.id.toolbar_share_button, "ShareListDialog").getDialog();
		final ListView rows = (ListView) share.findViewById(R.id.user_share_list);
		final Button add = button(share, AlertDialog.BUTTON_POSITIVE);
		add.performClick();
		frames(detail, 200);
		// Ticks Anna Admin, then searches "sa", which matches three candidates but not her.
		tapRow(detail, rows, "Anna Admin");
		((EditText) share.findViewById(R.id.clm_share_list_searchbox)).setText("sa");
		idleAllLoopers();
		frames(detail, 300);
		assertEquals(Arrays.asList("North Sales", "Sam Seller", "South Sales"), rows(rows));
		// The search dropped the earlier tick, so Apply is disabled again. Applying after ticking
		// Sam must share with Sam alone.
		assertFalse("Apply with the ticks gone", add.isEnabled());
		tapRow(detail, rows, "Sam Seller");
		add.performClick();
		frames(detail, 200);

		assertEquals(Arrays.asList("Sam Seller"), rows(rows));
	}

	/** Stores a share of the opportunity with a sales team, read only. */
	private void shareWithTeam(String opportunity, String team) {
		// The row goes straight to the store with rights 1 and sharer U-ANNA; no share ID is set
		// here.
		final Map<String, Object> row = new LinkedHashMap<>();
		row.put("OpportunityID", opportunity);
		row.put("SalesTeamID", team);
		row.put("SharedByCRMUserID", "U-ANNA");
		row.put("AccessRights", 1L);
		mServer.getStore().put("OpportunityShare", row);
	}

	/** Picks the spinner entry with this label. */
	private void pick(EntityDetailActivity detail, Spinner spinner, String label) {
		for (int i = 0; i < spinner.getCount(); i++) {
			// Compares the label with each spinner item, so the items must be the label strings
			// themselves; a label not found fails the test.
			if (label.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				// Lets 100 ms of frames pass so the selection can refresh the rows.
				frames(detail, 100);
				return;
			}
		}
		throw new AssertionError("no entry " + label);
	}

	/** The list of the permission dialog a tapped share opened. */
	private static ListView permissionList(EntityDetailActivity detail) {
		// Finds the dialog fragment by the tag a tapped share shows it under, so that dialog must
		// already be open.
		final DialogFragment rights = (DialogFragment) detail.getFragmentManager().findFragmentByTag("update_share_permission");
		return (ListView) rights.getDialog().findViewById(R.id.user_permission_update_dialog_list);
	}

	/** The labels of the ticked rows of the permission list. */
	private static List<String> ticked(ListView rights) {
		final List<String> ticked = new ArrayList<>();
		// Reads only the laid-out child rows, so a right scrolled out of view would not be
		// counted.
		for (int i = 0; i < rights.getChildCount(); i++) {
			final CheckBox box = (CheckBox) rights.getChildAt(i).findViewById(R.id.adapter_cbx_text1);
			if (box.isChecked())
				ticked.add(box.getText().toString());
		}
		return ticked;
	}

	/** Taps the permission dialog's Done. */
	private void done(EntityDetailActivity detail) {
		final DialogFragment rights = (DialogFragment) detail.getFragmentManager().findFragmentByTag("update_share_permission");
		rights.getDialog().findViewById(R.id.user_permission_update_dialog_btn_done).performClick();
		// Waits ANSWER_MILLIS of frames so the server's answer is handled before the caller checks
		// the store.
		frames(detail, ANSWER_MILLIS);
	}
}
