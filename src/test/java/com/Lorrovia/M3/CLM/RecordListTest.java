/*
 * Drives a tile's record list over a seeded server store and checks what it shows against
 * expectations rebuilt from that store. storedKeys reproduces the list's sort, with any sub-filter
 * or search passed in as a predicate. owner and contactValues supply a record's owner and shown
 * values, while requestedPages and storedImage read the server's request log and image table. Each
 * test first calls open, so the delayed load work is done, then acts on the views and compares
 * them with the store.
 */
package com.Lorrovia.M3.CLM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.Model.FilterRow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A start-menu tile's record list against the CRM stand-in: rows and sub-filters, paging, pull to
 * refresh, search, row images and leaving the list.
 */
public class RecordListTest extends DetailTestSupport {

	/** Logs in, taps the tile and lets the list's work 200 ms after its load run (row images, the search applied again). */
	private ActivityController<FilterListItemsActivity> open(String user, String password, String tile) {
		final ActivityController<FilterListItemsActivity> screen = openList(loginAs(user, password), tile);
		frames(screen.get(), 300);
		return screen;
	}

	/** Spinner.setSelection as on a device (Robolectric's own calls the listener at once, and again on layout). */
	@BeforeClass
	public static void realSpinnerSelection() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void robolectricSpinnerSelection() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The keys of the stored records that pass the test, in the list's order: by title, then key. */
	private List<String> storedKeys(String table, String titleColumn, Predicate<Map<String, Object>> test) {
		// Works on a copy, so filtering and sorting leave the list returned by the store
		// untouched.
		final List<Map<String, Object>> rows = new ArrayList<>(mServer.getStore().rows(table));
		rows.removeIf(test.negate());
		// Titles compare lower-cased and the key breaks ties: "alder" and "Alder" rank equal and
		// are then ordered by PrimaryKey.
		rows.sort(Comparator.comparing((Map<String, Object> r) -> ((String) r.get(titleColumn)).toLowerCase())
				.thenComparing(r -> (String) r.get("PrimaryKey")));
		final List<String> keys = new ArrayList<>();
		for (Map<String, Object> r : rows)
			keys.add((String) r.get("PrimaryKey"));
		return keys;
	}

	/** The owner (CRMUserID) of a stored record. */
	private String owner(String table, String key) {
		// Returns the CRMUserID of the first owner row naming the record, or null when none does.
		// Table "Contact" reads "ContactOwner" rows matched on "ContactID".
		for (Map<String, Object> o : mServer.getStore().rows(table + "Owner")) {
			if (key.equals(o.get(table + "ID")))
				return (String) o.get("CRMUserID");
		}
		return null;
	}

	/** The values a contact row shows, in the layout's card order: surname, first name, account, phone, e-mail. */
	private List<String> contactValues(Map<String, Object> contact) {
		// Looks up the contact's account to get its Name1, so every contact checked must point to
		// a stored account.
		final Map<String, Object> account = mServer.getStore().find("Account", (String) contact.get("AccountID"));
		return List.of((String) contact.get("Surname"), (String) contact.get("FirstName"), (String) account.get("Name1"),
				(String) contact.get("Phone"), (String) contact.get("EMail"));
	}

	@Test
	public void listShowsTheFirstSubFiltersRowsAndAnotherSubFilterOnPick() throws Exception {
		final ActivityController<FilterListItemsActivity> screen = open(USER, PASSWORD, "Contacts");
		final ListView list = listView(screen.get());
		final Spinner subFilter = (Spinner) screen.get().findViewById(R.id.clm_filterlist_subfilter);

		assertEquals("All contacts", ((TextView) subFilter.getSelectedView().findViewById(R.id.subfilter_text)).getText().toString());
		assertEquals(storedKeys("Contact", "Surname", c -> true), shownKeys(list));
		assertTrue(list.getChildCount() > 1);
		// Checks each laid-out child against the record at its position, skipping children whose
		// position lies past the last key.
		for (int i = 0; i < list.getChildCount() && list.getFirstVisiblePosition() + i < shownKeys(list).size(); i++) {
			final View row = list.getChildAt(i);
			final FilterRow shown = (FilterRow) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			final List<String> values = contactValues(mServer.getStore().find("Contact", shown.getPrimaryKey()));
			assertEquals(values.get(0), ((TextView) row.findViewById(R.id.filterlist_title)).getText().toString());
			// The subtitle is the other four values, each followed by "; ": for values A, B, C, D
			// it reads "A; B; C; D; ".
			assertEquals(String.join("; ", values.subList(1, values.size())) + "; ",
					((TextView) row.findViewById(R.id.filterlist_subtitle)).getText().toString());
		}
		screenshot(screen.get().getWindow().getDecorView(), "list-contacts");

		// Position 1 is expected to be "My contacts"; settle lets its reload finish.
		subFilter.setSelection(1);
		settle();
		assertEquals("My contacts", ((TextView) subFilter.getSelectedView().findViewById(R.id.subfilter_text)).getText().toString());
		// My contacts must hold the stored contacts owned by U-ANNA, in the same title order.
		final List<String> mine = storedKeys("Contact", "Surname", c -> "U-ANNA".equals(owner("Contact", (String) c.get("PrimaryKey"))));
		assertEquals(mine, shownKeys(list));
		// Guards against a vacuous pass: the owned contacts must differ in number from all
		// contacts.
		assertNotEquals(storedKeys("Contact", "Surname", c -> true).size(), mine.size());
	}

	/** The PageNumber of each list request the stand-in logged. */
	private List<String> requestedPages() {
		final List<String> pages = new ArrayList<>();
		for (Map<String, Object> r : mServer.getStore().rows("RequestLog")) {
			if ("Filter/GetFilterContentByPage".equals(r.get("Path")))
				pages.add(((String) r.get("Query")).replaceAll(".*PageNumber=(\\d+).*", "$1"));
		}
		return pages;
	}

	/** Swipes the list up until its end shows, as a user scrolls down to the last row. */
	private void scrollToEnd(ListView list) {
		// Makes at most 20 drags, each given four fifths and one fifth of the list's height, and
		// stops once the last position shows. The cap ends the loop if the list never reaches its
		// end.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++)
			drag(list, list.getWidth() / 2, list.getHeight() * 4 / 5, list.getHeight() / 5);
		settle();
	}

	@Test
	public void pagedGroupLoadsTheNextPageAtTheBottomUntilTheServerHasNoMore() throws Exception {
		final ActivityController<FilterListItemsActivity> screen = open(USER, PASSWORD, "Accounts");
		final ListView list = listView(screen.get());
		final List<String> all = storedKeys("Account", "Name1", a -> true);
		// 60 stored accounts against a first page of 50 shown rows means a second page is needed.
		assertEquals(60, all.size());
		assertEquals(all.subList(0, 50), shownKeys(list));

		scrollToEnd(list);
		assertEquals(all, shownKeys(list));
		// A second scroll to the end must add nothing. Across both scrolls, pages 1, 2 and 3 are
		// each requested exactly once and no further page is asked for.
		scrollToEnd(list);
		assertEquals(all, shownKeys(list));
		assertEquals(List.of("1", "2", "3"), requestedPages());
		for (Map<String, Object> r : mServer.getStore().rows("RequestLog")) {
			if ("Filter/GetFilterContentByPage".equals(r.get("Path")))
				assertTrue("no day sent: " + r.get("Query"), ((String) r.get("Query")).matches(".*&Today=\\d+.*"));
		}
	}

	@Test
	public void pullToRefreshReloadsTheSubFilterWithTheServersChanges() throws Exception {
		final ActivityController<FilterListItemsActivity> screen = open(USER, PASSWORD, "Contacts");
		final ListView list = listView(screen.get());
		final Map<String, Object> renamed = mServer.getStore().find("Contact", "CON-040");
		// Renames one contact and deletes another on the server only. The new surname is expected
		// to move CON-040 to the top.
		renamed.put("Surname", "Aaland");
		mServer.getStore().put("Contact", renamed);
		mServer.getStore().delete("Contact", "CON-010");
		// The open list must not yet show these changes, so only the refresh can make the next
		// checks pass.
		assertNotEquals(storedKeys("Contact", "Surname", c -> true), shownKeys(list));

		pullToRefresh(screen.get());
		assertEquals(storedKeys("Contact", "Surname", c -> true), shownKeys(list));
		assertEquals("CON-040", shownKeys(list).get(0));
	}

	@Test
	public void searchNarrowsTheRowsToThoseContainingTheTextAndClearingRestoresThem() throws Exception {
		final ActivityController<FilterListItemsActivity> screen = open(USER, PASSWORD, "Contacts");
		final ListView list = listView(screen.get());
		final List<String> all = shownKeys(list);
		final MenuItem search = shadowOf(screen.get()).getOptionsMenu().findItem(R.id.clm_filterlist_menu_search);
		assertTrue(search.expandActionView());
		final SearchView view = (SearchView) search.getActionView();

		// With submit false, only the query-text change reaches the list. The upper-case query
		// against the lower-cased expectation shows that matching ignores case and spans all five
		// shown values.
		view.setQuery("ALDER", false);
		final List<String> expected = storedKeys("Contact", "Surname", c -> String.join(" ", contactValues(c)).toLowerCase().contains("alder"));
		settle();
		assertEquals(expected, shownKeys(list));
		// The search must keep some rows and drop others, or the check above proves nothing.
		assertTrue(expected.size() > 0 && expected.size() < all.size());

		// An empty query must bring back the full list in its former order.
		view.setQuery("", false);
		settle();
		assertEquals(all, shownKeys(list));
	}

	/** The stored image data of a record, or null. */
	private byte[] storedImage(String table, String key) {
		// Reads the table's image rows ("AccountImage" for "Account") and Base64-decodes the first
		// one naming the record.
		for (Map<String, Object> image : mServer.getStore().rows(table + "Image")) {
			if (key.equals(image.get(table + "ID")))
				return Base64.decode((String) image.get("ImageData"), Base64.DEFAULT);
		}
		return null;
	}

	@Test
	public void accountRowsShowTheirStoredImageAndClearingTheCacheLoadsThemAgain() throws Exception {
		final ActivityController<FilterListItemsActivity> screen = open(USER, PASSWORD, "Accounts");
		final ListView list = listView(screen.get());
		final File files = screen.get().getFilesDir();
		String withImage = null;
		ImageView shown = null;
		// the list fetches images for the visible rows but the last two
		for (int i = 0; i < list.getChildCount() - 2; i++) {
			final String key = ((FilterRow) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).getPrimaryKey();
			final byte[] stored = storedImage("Account", key);
			final File file = new File(files, "Account-" + key + ".png");
			// A cached file Account-<key>.png must exist exactly when the store holds an image for
			// that row; the key serves as the failure message.
			assertEquals(key, stored != null, file.exists());
			if (stored != null) {
				withImage = key;
				assertArrayEquals(stored, Files.readAllBytes(file.toPath()));
				shown = (ImageView) list.getChildAt(i).findViewById(R.id.filterlist_imageview);
				// The row's image view must show a decoded bitmap 8 pixels wide.
				assertEquals(8, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
			}
		}
		assertTrue("no visible account with an image", withImage != null);
		screenshot(screen.get().getWindow().getDecorView(), "list-images");

		// a new image on the server, which the cached file hides until the cache is cleared
		final Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Replaces the stored image of the account found above with an 8 by 8 red PNG,
		// Base64-encoded without line breaks.
		for (Map<String, Object> image : mServer.getStore().rows("AccountImage")) {
			if (withImage.equals(image.get("AccountID"))) {
				image.put("ImageData", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
				mServer.getStore().put("AccountImage", image);
			}
		}
		final Menu menu = shadowOf(screen.get()).getOptionsMenu();
		assertTrue(menu.findItem(R.id.clm_filterlist_menu_clear_image_cache).isVisible());
		menu.performIdentifierAction(R.id.clm_filterlist_menu_clear_image_cache, 0);
		assertEquals("Image cache cleared", ShadowToast.getTextOfLatestToast());
		// The cached file is gone as soon as the toast shows; settle then lets the visible rows
		// fetch their images again.
		assertFalse(new File(files, "Account-" + withImage + ".png").exists());
		settle();
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(files, "Account-" + withImage + ".png").toPath()));
		// The ImageView found before clearing now shows red, so the reload reaches the row already
		// on screen.
		assertEquals(Color.RED, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void upLeavesTheList() throws Exception {
		final ActivityController<FilterListItemsActivity> screen = open(USER, PASSWORD, "Contacts");
		// Tapping the action bar's home item must finish the list activity.
		shadowOf(screen.get()).clickMenuItem(android.R.id.home);
		assertTrue(screen.get().isFinishing());
	}
}
