/*
 * Uses the common library's content providers the way a library client would: a small subclass of
 * each provider supplies its own authority and is registered through Robolectric. Tests of
 * server-backed providers first save the endpoint and the login in CurrentContext, then query
 * through the application's ContentResolver, and each provider's contract builds the URI and
 * converts the Cursor into model objects. The same contracts pass update values, and the test
 * compares the result code the provider returns. The local database providers are used with no
 * login: rows are inserted, changed and deleted with SQL-style selections, then read back. The
 * helpers build the query period and the ContentValues rows.
 */
package com.Lorrovia.M3.CLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.branerix.clm.common.CurrentContext;
import com.branerix.clm.common.ErrorCode;
import com.branerix.clm.common.database.AgendaTableHelper;
import com.branerix.clm.common.database.FilterLayoutDefTableHelper;
import com.branerix.clm.common.model.Agenda;
import com.branerix.clm.common.model.CustomerImage;
import com.branerix.clm.common.model.FilterLayoutDef;
import com.branerix.clm.common.model.FilterRow;
import com.branerix.clm.common.provider.BaseContentProvider;
import com.branerix.clm.common.provider.CustomerContentProvider;
import com.branerix.clm.common.provider.FieldServiceDbContentProvider;
import com.branerix.clm.common.provider.ProductContentProvider;
import com.branerix.clm.common.provider.ServiceAssignmentContentProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The common library's providers that the app does not subclass, as a library's caller uses them:
 * its own subclass registered under its authority, queried through the provider's contracts.
 */
public class LibraryProvidersTest extends AppTestSupport {

	/**
	 * The lower-cased name of the test class, shared by all four providers; each one appends its
	 * own suffix so their authorities stay distinct.
	 */
	private static final String AUTHORITY = LibraryProvidersTest.class.getName().toLowerCase();

	/** A caller's customer provider. */
	public static class Customers extends CustomerContentProvider {
		@Override
		public String getAuthority() {
			return AUTHORITY + ".customers";
		}
	}

	/** A caller's product provider. */
	public static class Products extends ProductContentProvider {
		@Override
		public String getAuthority() {
			return AUTHORITY + ".products";
		}
	}

	/** A caller's service assignment provider. */
	public static class Assignments extends ServiceAssignmentContentProvider {
		@Override
		public String getAuthority() {
			return AUTHORITY + ".assignments";
		}
	}

	/** A caller's local field service database provider. */
	public static class FieldServiceDb extends FieldServiceDbContentProvider {
		@Override
		public String getAuthority() {
			return AUTHORITY + ".fieldservicedb";
		}
	}

	/**
	 * Providers created through Robolectric.buildContentProvider are reachable through this
	 * application's resolver.
	 */
	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Registers the caller's provider under its authority; server providers also get the endpoint and the login. */
	private <P extends BaseContentProvider> void register(Class<P> provider, boolean server) throws Exception {
		// The endpoint and the login must be stored before the provider is created, so the
		// provider's server calls can use them.
		if (server) {
			saveEndpoint();
			CurrentContext.getInstance(RuntimeEnvironment.getApplication()).setUsername(USER);
			CurrentContext.getInstance(RuntimeEnvironment.getApplication()).setPassword(PASSWORD);
		}
		// A separate instance is created only to read the authority; buildContentProvider then
		// creates the instance that is registered under that authority.
		Robolectric.buildContentProvider(provider).create(provider.newInstance().getAuthority());
	}

	@Test
	public void customerProviderReturnsTheStoredImage() throws Exception {
		register(Customers.class, true);
		final CustomerContentProvider.CustomerImageContract contract = new CustomerContentProvider.CustomerImageContract(Customers.class);

		// The contract builds the image URI for account ACC-002, and convert() turns the returned
		// Cursor into a CustomerImage.
		final CustomerImage image = contract.convert(resolver().query(contract.createUri("ACC-002"), null, null, null, null));

		final Map<String, Object> stored = mServer.getStore().find("AccountImage", "ACI-002");
		assertEquals("ACI-002", image.getPrimaryKey());
		assertEquals("ACC-002", image.getAccountID());
		assertEquals(stored.get("ImageData"), image.getImageData());
		assertEquals("png", image.getImageSuffix());
		// The update date is compared as epoch milliseconds.
		assertEquals(1709366400000L, image.getUpdateDATE().getTimeInMillis());
	}

	@Test
	public void productProviderReturnsAPageOfProducts() throws Exception {
		register(Products.class, true);
		final ProductContentProvider.ProductListContract contract = new ProductContentProvider.ProductListContract(Products.class);

		// second page of three of the non-internal travel products: P-0013, P-0019, P-0022
		final List<Map<String, String>> page = contract.convert(resolver().query(contract.createUri("0", "TRAVEL", null, 3, 2), null, null, null, null));

		assertEquals(3, page.size());
		assertEquals("PRD-013", page.get(0).get("PrimaryKey"));
		assertEquals("P-0022", page.get(2).get("ProductNumber"));
		assertEquals("WH-2", page.get(2).get("WarehouseID"));
	}

	@Test
	public void assignmentProviderReturnsAPeriodByCustomerAndTheStatusList() throws Exception {
		register(Assignments.class, true);

		// One Agenda per customer with assignments in the period; each agenda lists its
		// assignments, and the first agenda's list starts with SA-001 and then SA-005.
		final List<Agenda> agendas = assignments(new Assignments.ServiceAssignmentByCustomerContract(Assignments.class));

		assertEquals(4, agendas.size());
		assertEquals("ACC-001", agendas.get(0).getCustomer().getPrimaryKey());
		assertEquals("Alder Logistics", agendas.get(0).getCustomer().getName1());
		assertEquals("SA-001", agendas.get(0).getAssignment().get(0).getPrimaryKey());
		assertEquals("SA-005", agendas.get(0).getAssignment().get(1).getPrimaryKey());
		assertEquals(Integer.valueOf(2), agendas.get(0).getAssignment().get(1).getStatus());
		assertEquals(1906876800000L, agendas.get(0).getAssignment().get(1).getAssignmentPlannedStartDATE().getTimeInMillis());
		assertEquals("ACC-004", agendas.get(3).getCustomer().getPrimaryKey());

		final Assignments.ServiceAssignmentGetStatusListContract statuses = new Assignments.ServiceAssignmentGetStatusListContract(Assignments.class);
		// Each status, as a string key, maps to the statuses it may change to.
		final Map<String, List<Integer>> statusList = statuses.convert(resolver().query(statuses.createUri(), null, null, null, null));
		assertEquals(4, statusList.size());
		assertEquals(Arrays.asList(1, 2), statusList.get("0"));
		assertEquals(Arrays.asList(3), statusList.get("2"));
	}

	@Test
	public void updatedStatusShowsInALaterQueryAndARefusedOneLeavesIt() throws Exception {
		register(Assignments.class, true);
		final Assignments.ServiceAssignmentUpdateStatusContract update = new Assignments.ServiceAssignmentUpdateStatusContract(Assignments.class);
		final Assignments.ServiceAssignmentByCustomerContract byCustomer = new Assignments.ServiceAssignmentByCustomerContract(Assignments.class);

		// The update answers with a status code rather than a count of changed rows.
		assertEquals(Assignments.ServiceAssignmentUpdateStatusContract.UPDATE_SUCCESS,
				resolver().update(update.createUri(), status("SA-001", 2), null, null));
		// status 0 may change to 1 or 2 only
		assertEquals(ErrorCode.HttpBadRequest.value, resolver().update(update.createUri(), status("SA-003", 3), null, null));

		// A fresh query shows the accepted change on SA-001, while SA-003, whose change was
		// refused, keeps status 0.
		final List<Agenda> agendas = assignments(byCustomer);
		assertEquals(Integer.valueOf(2), agendas.get(0).getAssignment().get(0).getStatus());
		assertEquals("SA-003", agendas.get(2).getAssignment().get(0).getPrimaryKey());
		assertEquals(Integer.valueOf(0), agendas.get(2).getAssignment().get(0).getStatus());
	}

	@Test
	public void agendaRowsAreWrittenAndReadBackInTheLocalDatabase() throws Exception {
		// The local database provider needs no endpoint or login, so none are saved.
		register(FieldServiceDb.class, false);
		// The table is created before the inserts; the two matches the two column values each
		// agendaRow gets, and the read-back row has two cells.
		new AgendaTableHelper(RuntimeEnvironment.getApplication()).createAgendaTable(2);
		final FieldServiceDbContentProvider.AgendaContract contract = new FieldServiceDbContentProvider.AgendaContract(FieldServiceDb.class);

		resolver().insert(contract.createUri(), agendaRow("SA-001", 0, "Alder Logistics", "Check unit 1"));
		resolver().insert(contract.createUri(), agendaRow("SA-002", 1, "Birch Media", "Check unit 2"));
		// The selection uses a ? placeholder, so SA-001 is passed as an argument, and only SA-002
		// remains.
		resolver().delete(contract.createUri(), AgendaTableHelper.COLUMN_PRIMARY_KEY + " = ?", new String[] { "SA-001" });

		final List<FilterRow> rows = contract.convert(resolver().query(contract.createUri(), null, null, null, null));
		assertEquals(1, rows.size());
		assertEquals("SA-002", rows.get(0).getPrimaryKey());
		assertEquals(2, rows.get(0).getRow().size());
		// The cell at index 1 is the second column value; index 0 holds the customer name.
		assertEquals("Check unit 2", rows.get(0).getRow().get(1).getValue());
	}

	@Test
	public void filterLayoutRowsAreWrittenAndReadBackInTheLocalDatabase() throws Exception {
		register(FieldServiceDb.class, false);
		final FieldServiceDbContentProvider.FilterLayoutDefContract contract = new FieldServiceDbContentProvider.FilterLayoutDefContract(FieldServiceDb.class);

		// FG-1's rows are inserted with order 2 before order 1, so only the sort order of the
		// query puts them in place.
		resolver().insert(contract.createUri(), layoutRow("FG-1", 2, "Subject"));
		resolver().insert(contract.createUri(), layoutRow("FG-1", 1, "Name"));
		resolver().insert(contract.createUri(), layoutRow("FG-2", 1, "Other"));
		final ContentValues caption = new ContentValues();
		caption.put(FilterLayoutDefTableHelper.CAPTION, "Customer");
		// Only the FG-1 row with order 1 matches, so exactly one caption, "Name", becomes
		// "Customer".
		assertEquals(1, resolver().update(contract.createUri(), caption,
				FilterLayoutDefTableHelper.FILTER_GROUP_ID + " = ? AND " + FilterLayoutDefTableHelper.COLUMN_ORDER + " = ?", new String[] { "FG-1", "1" }));

		// Filtering on FG-1 leaves out FG-2's row, and sorting by column order puts the renamed
		// column first.
		final FilterLayoutDef layout = contract.convert(resolver().query(contract.createUri(), null,
				FilterLayoutDefTableHelper.FILTER_GROUP_ID + " = ?", new String[] { "FG-1" }, FilterLayoutDefTableHelper.COLUMN_ORDER));
		assertEquals("FG-1", layout.getFilterGroupID());
		assertEquals("Assignments", layout.getFilterName());
		assertEquals(2, layout.getColumnList().size());
		assertEquals("Customer", layout.getColumnList().get(0).getCaption());
		assertEquals("Subject", layout.getColumnList().get(1).getCaption());
		// A group with no rows converts to null rather than to an empty layout.
		assertNull(contract.convert(resolver().query(contract.createUri(), null,
				FilterLayoutDefTableHelper.FILTER_GROUP_ID + " = ?", new String[] { "FG-9" }, null)));
	}

	/** The assignments planned to start from 1 to 5 June 2030 (UTC), by customer. */
	private static List<Agenda> assignments(Assignments.ServiceAssignmentByCustomerContract contract) {
		final Calendar start = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the hour, minute, second and millisecond, so the period starts at
		// midnight UTC.
		start.clear();
		start.set(2030, Calendar.JUNE, 1);
		// A clone is needed because add() changes the calendar in place; the end lands at midnight
		// on 6 June, which closes a five-day period.
		final Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 5);
		return contract.convert(resolver().query(contract.createUri(start, end), null, null, null, null));
	}

	private static ContentValues status(String assignmentId, int status) {
		final ContentValues values = new ContentValues();
		// The values go under the contract's parameter keys, which name the assignment and its
		// requested status.
		values.put(Assignments.ServiceAssignmentUpdateStatusContract.PARAM_HTTP_SERVICE_ASSIGNMENT_ID, assignmentId);
		values.put(Assignments.ServiceAssignmentUpdateStatusContract.PARAM_HTTP_STATUS, status);
		return values;
	}

	private static ContentValues agendaRow(String primaryKey, int nthDay, String... columns) {
		final ContentValues values = new ContentValues();
		values.put(AgendaTableHelper.COLUMN_PRIMARY_KEY, primaryKey);
		values.put(AgendaTableHelper.COLUMN_NTH_DAY, nthDay);
		for (int i = 0; i < columns.length; i++)
			values.put(AgendaTableHelper.COLUMN_ORDER + (i + 1), columns[i]);
		return values;
	}

	private static ContentValues layoutRow(String filterGroupId, int columnOrder, String caption) {
		final ContentValues values = new ContentValues();
		values.put(FilterLayoutDefTableHelper.FILTER_GROUP_ID, filterGroupId);
		// Every row gets the same filter name and table settings; only the group, the order and
		// the caption differ, and the column name is built from the caption, as in
		// "ServiceAssignment.Subject".
		values.put(FilterLayoutDefTableHelper.FILTER_NAME, "Assignments");
		values.put(FilterLayoutDefTableHelper.MAIN_TABLE_ID, "T-SA");
		values.put(FilterLayoutDefTableHelper.PRIMARY_KEY_INDEX, 0);
		values.put(FilterLayoutDefTableHelper.COLUMN_ORDER_FOR_SORTING, 1);
		values.put(FilterLayoutDefTableHelper.COLUMN_ORDER_FOR_STATUS, 2);
		values.put(FilterLayoutDefTableHelper.COLUMN_ORDER, columnOrder);
		values.put(FilterLayoutDefTableHelper.CAPTION, caption);
		values.put(FilterLayoutDefTableHelper.COLUMN_NAME, "ServiceAssignment." + caption);
		return values;
	}
}
