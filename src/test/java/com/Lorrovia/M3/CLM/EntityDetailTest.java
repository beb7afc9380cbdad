/*
 * Opens records from their lists and checks what the detail screen builds from the server's dialog
 * layout and the record. The tests log in as different users, open a list through its start-menu
 * tile and a row by its title, then read the screen's views, form controls and the server's
 * request log. They cover a contact shown read-only, an account's related lists, which are fetched
 * only when their tab is tapped, the toolbar items that depend on the user's rights, and a record
 * whose read right is removed while its list is open.
 */
package com.Lorrovia.M3.CLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.Controls.SlidingTabLayout;
import com.Lorrovia.M3.CLM.Controls.UIComboBox;
import com.Lorrovia.M3.CLM.Controls.UISection;
import com.Lorrovia.M3.CLM.Controls.UITextBox;
import com.Lorrovia.M3.CLM.FilterList.FilterListItemFragment;
import com.branerix.clm.common.model.Code;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Opening a record from its list: the form built from the server's dialog layout, filled from the
 * record, its header and toolbar; an account's related lists as tabs; a record the user may not read.
 */
public class EntityDetailTest extends DetailTestSupport {

	@Test
	public void contactRowOpensItsRecordReadOnly() throws Exception {
		// The test expects this user to have read rights only, which is why every control below is
		// disabled.
		final ActivityController<FilterListItemsActivity> list = openList(loginAs("rita", "rita123"), "Contacts");
		final EntityDetailActivity detail = openRow(list, "Berg").get();
		screenshot(detail.getWindow().getDecorView(), "detail-contact");

		// the layout's sections, filled from Contact and ContactExtended
		final List<String> sections = new ArrayList<>();
		// Each child of the content view is one layout section, and its button carries the section
		// title, so the list follows the layout's order.
		final ViewGroup content = (ViewGroup) detail.findViewById(R.id.entity_detail_content);
		for (int i = 0; i < content.getChildCount(); i++)
			sections.add(((Button) content.getChildAt(i).findViewById(R.id.control_section_button)).getText().toString());
		assertEquals(Arrays.asList("Contact", "Communication"), sections);
		final UITextBox surname = field(detail, "Contact.Surname");
		assertEquals("Berg", surname.getValue());
		// Field keys take the form "Table.Column", so the LinkedIn value comes from the
		// ContactExtended record.
		assertEquals("linkedin.example.com/jonasberg", ((UITextBox) field(detail, "ContactExtended.LinkedIn")).getValue());

		// combo boxes: the stored codes and a blank, the record's code selected
		final UIComboBox type = field(detail, "Contact.ContactTypeCODE");
		// The adapter holds Code objects; the first one has a null code id, which is the blank
		// choice that lets the field stay empty.
		final List<String> codes = new ArrayList<>();
		for (int i = 0; i < type.getAdapter().getCount(); i++)
			codes.add(((Code) type.getAdapter().getItem(i)).getCodeID());
		assertEquals(Arrays.asList(null, "DEC", "INF", "USR"), codes);
		assertEquals("INF", type.getValue());
		assertEquals("DE", ((UIComboBox) field(detail, "ContactExtended.PreferredLanguageCODE")).getValue());

		// header, read-only controls, no edit for a user who may only read, no toolbar for contacts
		assertEquals("Jonas Berg", ((TextView) detail.findViewById(R.id.entity_detail_title)).getText().toString());
		// Read-only means the text box's EditText is disabled, and for the combo box the Spinner
		// found inside it is disabled.
		assertFalse(surname.getEditText().isEnabled());
		assertFalse(findView(type, Spinner.class).isEnabled());
		// The search starts at the decor view so the action bar is included; null means the edit
		// action was never added.
		assertNull(detail.getWindow().getDecorView().findViewById(R.id.clm_entity_detail_edit));
		assertEquals(View.GONE, detail.findViewById(R.id.clm_entity_detail_toolbar).getVisibility());
	}

	@Test
	public void accountRowOpensWithTabsThatLoadItsRelatedLists() throws Exception {
		final ActivityController<FilterListItemsActivity> list = openList(loginAs(USER, PASSWORD), "Accounts");
		final EntityDetailActivity detail = openRow(list, "Alder Logistics").get();

		assertEquals("Alder Logistics", ((TextView) detail.findViewById(R.id.entity_detail_title)).getText().toString());
		// The default test user may share and assign accounts, so both containers are visible.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.toolbar_share_container).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.toolbar_assign_container).getVisibility());

		final SlidingTabLayout strip = (SlidingTabLayout) detail.findViewById(R.id.clm_entity_detail_tab_strip);
		// The tab strip's first child holds one TextView for each tab, in display order.
		final ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
		final List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs.getChildCount(); i++)
			titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
		assertEquals(Arrays.asList("Info", "Contacts", "Activities", "Opportunities"), titles);
		// No filter load has used the account's id yet, so related lists are not fetched while
		// their tabs stay unopened.
		assertTrue(requests("Filter/GetFilterContent").stream().noneMatch(r -> String.valueOf(r.get("Query")).contains("AccountID")));

		// Tab 1 is Contacts; a second of frames lets the pager scroll and the list load finish.
		tabs.getChildAt(1).performClick();
		frames(detail, 1000);
		screenshot(detail.getWindow().getDecorView(), "detail-account-contacts");

		final List<Map<String, Object>> loads = requests("Filter/GetFilterContent");
		// The most recent filter load must be the contacts of ACC-001 for the account-contact
		// filter group.
		final String query = String.valueOf(loads.get(loads.size() - 1).get("Query"));
		assertTrue(query, query.contains("AccountID=ACC-001") && query.contains("FilterGroupID=FG-ACCOUNT-CONTACT"));
		FilterListItemFragment page = null;
		// The loop keeps the last list page that reports it is initialized; only the tapped tab's
		// page is expected to have loaded.
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (f instanceof FilterListItemFragment && ((FilterListItemFragment) f).isInitialize())
				page = (FilterListItemFragment) f;
		}
		assertEquals(Arrays.asList("Fossum", "Lie", "Olsen"),
				rowTitles((ListView) page.getView().findViewById(R.id.clm_filterlist_filter_items)));
	}

	@Test
	public void readOnlyUserSeesNoShareOrAssign() throws Exception {
		final ActivityController<FilterListItemsActivity> list = openList(loginAs("rita", "rita123"), "Accounts");
		final EntityDetailActivity detail = openRow(list, "Alder Logistics").get();

		// For a read-only user the toolbar itself stays visible and offers Follow, while only
		// Share and Assign are hidden.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.clm_entity_detail_toolbar).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.toolbar_follow).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.toolbar_share_container).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.toolbar_assign_container).getVisibility());
	}

	@Test
	public void recordTheUserMayNoLongerReadClosesTheScreen() throws Exception {
		// The test expects this user to see Fossum only through the share that is deleted next.
		final ActivityController<FilterListItemsActivity> list = openList(loginAs("sam", "sam123"), "Contacts");
		assertTrue(rowTitles(list.get()).contains("Fossum"));
		// the share that let sam read the contact is taken away while the list is open
		mServer.getStore().delete("ContactShare", "COS-001");

		// The row is still listed, but the detail load no longer finds the record readable, so the
		// screen finishes itself.
		final EntityDetailActivity detail = openRow(list, "Fossum").get();

		assertTrue(detail.isFinishing());
		// The result code tells the list why the screen closed.
		assertEquals(EntityDetailActivity.RESULT_ENTITY_ASSIGNED_NO_READ_PERMISSION,
				org.robolectric.Shadows.shadowOf(detail).getResultCode());
	}
}
