/*
 * Checks the start menu activity that loginAs returns against the rows held in mServer's store.
 * storedGroups puts the StartMenuGroup rows in ViewIndex order, so list index i matches grid
 * position i. grid reaches the GridView of the fragment with id fragment_startmenu. The tests
 * cover three things: tile names, the JSON data extra that each tile tap sends, and a logout that
 * must empty the token cache, the authentication and the user fields.
 */
package com.Lorrovia.M3.CLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.StartMenu.StartMenuActivity;
import com.Lorrovia.M3.CLM.utils.CLM;
import com.branerix.clm.common.CurrentContext;
import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The start menu after a real login against the CRM stand-in: its tiles, opening a list from a
 * tile, and logging out.
 */
public class StartMenuTest extends AppTestSupport {

	/** The stand-in's stored menu groups in their view order. */
	private List<Map<String, Object>> storedGroups() {
		// Sorting a copy leaves the list that rows returned untouched.
		final List<Map<String, Object>> groups = new ArrayList<>(mServer.getStore().rows("StartMenuGroup"));
		// Casting to Number accepts Integer or Long values; for example, rows with ViewIndex 2 and
		// 0 come out as [0, 2].
		groups.sort(Comparator.comparingInt(g -> ((Number) g.get("ViewIndex")).intValue()));
		return groups;
	}

	/** The fragment's grid; the fragment tag gives it the id fragment_startmenu. */
	private static GridView grid(StartMenuActivity menu) {
		return (GridView) menu.getFragmentManager().findFragmentById(R.id.fragment_startmenu).getView();
	}

	@Test
	public void gridShowsOneNamedTilePerStoredMenuGroup() {
		final ActivityController<StartMenuActivity> menu = loginAs(USER, PASSWORD);
		final GridView grid = grid(menu.get());
		final List<Map<String, Object>> groups = storedGroups();

		assertEquals(groups.size(), grid.getCount());
		// Equal child and item counts mean every tile has a laid-out view, which getChildAt(i)
		// relies on below.
		assertEquals(groups.size(), grid.getChildCount());
		for (int i = 0; i < groups.size(); i++)
			assertEquals(groups.get(i).get("Name"), ((TextView) grid.getChildAt(i).findViewById(R.id.txtMenu)).getText().toString());
	}

	@Test
	public void tappingATileOpensItsFilterList() throws Exception {
		final ActivityController<StartMenuActivity> menu = loginAs(USER, PASSWORD);
		final GridView grid = grid(menu.get());
		final List<Map<String, Object>> groups = storedGroups();

		for (int i = 0; i < groups.size(); i++) {
			// Passes the tile's view, position and id, as a real tap would.
			grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// intent its own tap started.
			final Intent next = shadowOf(menu.get()).getNextStartedActivity();
			assertEquals(FilterListItemsActivity.class.getName(), next.getComponent().getClassName());

			final String groupId = (String) groups.get(i).get("FilterGroupID");
			// The expected values follow a chain: the group row's FilterGroupID leads to the
			// FilterGroup row's MainTableID, which leads to the TableDescription row's Name.
			final String tableId = (String) mServer.getStore().find("FilterGroup", groupId).get("MainTableID");
			final JSONObject data = new JSONObject(next.getStringExtra("data"));
			assertEquals(groupId, data.getString("FilterGroupID"));
			assertEquals(tableId, data.getString("MainTableID"));
			assertEquals(mServer.getStore().find("TableDescription", tableId).get("Name"), data.getString("MainTableName"));
			assertEquals(groups.get(i).get("Description"), data.getString("Description"));
			// CanCreate must be true exactly when the main table's name is Account, and false for
			// every other table.
			assertEquals("Account".equals(data.getString("MainTableName")), data.getBoolean("CanCreate"));
		}
	}

	@Test
	public void logOutClearsTokensAndUserAndReturnsToLogin() throws Exception {
		final ActivityController<StartMenuActivity> menu = loginAs(USER, PASSWORD);
		final Context app = RuntimeEnvironment.getApplication();
		// Acquiring a token for USER fills the token cache, so the logout has something to clear;
		// the callbacks ignore the outcome, and the next assertion confirms the cache filled.
		new AuthenticationContext(app, "https://login.windows.net/common", false).acquireToken("https://outlook.office365.com",
				"client", "redirect", USER, null, null, new AuthenticationCallback<AuthenticationResult>() {
					@Override
					public void onSuccess(AuthenticationResult result) {
					}

					@Override
					public void onError(Exception e) {
					}
				});
		assertFalse(app.getSharedPreferences("adal-standin-token-cache", Context.MODE_PRIVATE).getAll().isEmpty());
		assertTrue(CLM.getInstance(app).hasAuthentication());

		final RoboMenu options = new RoboMenu(menu.get());
		// The options menu is built into a RoboMenu, so its logout item can be looked up and
		// selected directly.
		assertTrue(menu.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options));
		final MenuItem logout = options.findItem(R.id.clm_menu_item_logout);
		assertEquals("Log out", logout.getTitle().toString());
		assertTrue(menu.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, logout));
		settle();

		final Intent next = shadowOf(menu.get()).getNextStartedActivity();
		// The message makes a missing intent fail here rather than with a NullPointerException on
		// the next line.
		assertNotNull("log out opened nothing", next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(menu.get().isFinishing());
		assertTrue(app.getSharedPreferences("adal-standin-token-cache", Context.MODE_PRIVATE).getAll().isEmpty());
		assertFalse(CLM.getInstance(app).hasAuthentication());
		// Logout must leave the user id, username and password as empty strings rather than null.
		assertEquals("", CLM.getInstance(app).getCRMUserID());
		assertEquals("", CurrentContext.getInstance(app).getUsername());
		assertEquals("", CurrentContext.getInstance(app).getPassword());
	}
}
