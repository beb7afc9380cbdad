/*
 * Checks deleting from a record list. Each test opens a tile's list, opens the delete confirmation
 * of the second shown row through pressDelete and answers it. The server's RequestLog table, read
 * through logged, shows which DELETE calls went out and with what status. The store and shownKeys
 * show whether the record and its row survived. The three cases cover confirming, declining, and
 * confirming as a user whose delete the server refuses.
 */
package com.Lorrovia.M3.CLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Deleting a record from its list through the row's context menu, against the CRM stand-in.
 */
public class RecordDeleteTest extends DetailTestSupport {

	/** Logs in, taps the tile and lets the list's work 200 ms after its load run (row images, the search applied again). */
	private ActivityController<FilterListItemsActivity> open(String user, String password, String tile) {
		final ActivityController<FilterListItemsActivity> screen = openList(loginAs(user, password), tile);
		// Waits 300 ms, longer than the 200 ms delay, so the list's delayed work has run before a
		// test reads rows.
		frames(screen.get(), 300);
		return screen;
	}

	/** The requests the stand-in logged with this method, as "Path?Query Status". */
	private List<String> logged(String method) {
		final List<String> requests = new ArrayList<>();
		// Keeps the store's row order and formats each row like
		// "Contact/RemoveByID?ContactID=<key> 200". Tests compare the whole list, so any extra or
		// missing call with this method fails them.
		for (Map<String, Object> r : mServer.getStore().rows("RequestLog")) {
			if (method.equals(r.get("Method")))
				requests.add(r.get("Path") + "?" + r.get("Query") + " " + r.get("Status"));
		}
		return requests;
	}

	@Test
	public void yesDeletesTheRecordOnTheServerAndItsRowGoes() throws Exception {
		final ActivityController<FilterListItemsActivity> screen = open(USER, PASSWORD, "Contacts");
		final ListView list = listView(screen.get());
		// Takes the second row, so the list must hold at least two keys.
		final String key = shownKeys(list).get(1);

		pressDelete(list, key).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(List.of("Contact/RemoveByID?ContactID=" + key + " 200"), logged("DELETE"));
		assertNull(mServer.getStore().find("Contact", key));
		assertFalse(shownKeys(list).contains(key));
		// Apart from the one row gone, the list must match the store in count, so no other row was
		// dropped or duplicated.
		assertEquals(mServer.getStore().rows("Contact").size(), shownKeys(list).size());

		// A reload from the server must not bring the deleted row back.
		pullToRefresh(screen.get());
		assertEquals(mServer.getStore().rows("Contact").size(), shownKeys(list).size());
		assertFalse(shownKeys(list).contains(key));
	}

	@Test
	public void noKeepsTheRecordAndItsRow() throws Exception {
		final ActivityController<FilterListItemsActivity> screen = open(USER, PASSWORD, "Contacts");
		final ListView list = listView(screen.get());
		final List<String> before = shownKeys(list);

		final AlertDialog confirm = pressDelete(list, before.get(1));
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(confirm.isShowing());
		// Declining must send no DELETE at all.
		assertEquals(List.of(), logged("DELETE"));
		assertNotNull(mServer.getStore().find("Contact", before.get(1)));
		assertEquals(before, shownKeys(list));
	}

	@Test
	public void aUserWithoutTheDeleteRightIsToldSoAndKeepsTheRow() throws Exception {
		final ActivityController<FilterListItemsActivity> screen = open("rita", "rita123", "Accounts");
		final ListView list = listView(screen.get());
		final List<String> before = shownKeys(list);

		pressDelete(list, before.get(1)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("You do not have permission to delete this Account.", ShadowToast.getTextOfLatestToast());
		// The request still goes out, the server answers 400, and both the record and its row
		// stay.
		assertEquals(List.of("Account/RemoveByID?AccountID=" + before.get(1) + " 400"), logged("DELETE"));
		assertNotNull(mServer.getStore().find("Account", before.get(1)));
		assertEquals(before, shownKeys(list));
	}
}
