/*
 * Stand-in of the CRM REST server for tests (not the real server): its fixed endpoints.
 * Started in-process through CrmServer.start(port, office365) by the tests and by the README's
 * start command.
 */
package crmserver;

import crmserver.Call.Reply;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Login chain, users and teams, strings, menus and settings, table descriptions, dialogs, codes,
 * follows, an account's contacts, products and service assignments; "Filter/..." goes to
 * {@link FilterApi} and every table path ({T}/Get, {T}Share/Save, ...) to {@link EntityApi}.
 */
class Api {

	private final Store mStore;
	private final Tables mTables;
	private final FilterApi mFilters;
	private final EntityApi mEntities;

	Api(Store store) {
		mStore = store;
		mTables = new Tables(store);
		mFilters = new FilterApi(store, mTables);
		mEntities = new EntityApi(store, mTables);
	}

	Reply handle(Call c) {
		switch (c.seg(0) + "/" + c.seg(1)) {
		case "CRMUser/GetCRMUserID":
			Map<String, Object> login = mStore.first("CRMUser", "LoginName", c.param("LoginName"));
			return login == null ? Reply.notFound() : Reply.json(Store.str(login.get("PrimaryKey")));
		case "CRMUser/Get":
			return user(c.param("CRMUserID"));
		case "CRMUser/EntityPermissionsForUser":
			return permissions(c.param("CRMUserID"));
		case "CRMUser/GetCRMUserList":
			return userList(null);
		case "CRMUser/UsersInOwnOrgUnitList":
			return userList(Store.str(c.mUser.get("OrganisationUnitID")));
		case "SalesTeam/GetSalesTeamList":
			return Reply.json(project(mStore.table("SalesTeam"), "PrimaryKey", "DescriptionSTRING"));
		case "StringTable/GetList":
			return strings(c);
		case "Navigation/StartMenu":
			return startMenu();
		case "Navigation/AccountMenu":
			return accountMenu();
		case "Navigation/OutlookSettings":
			return outlookSettings();
		case "DBRegistry/GetNotesOrOutlook":
			return Reply.text(mStore.setting("EmailType"));
		case "TableDescription/GetDescription":
			return tableDescription(c);
		case "Dialog/Get":
		case "Dialog/GetLatest":
			return dialog(c);
		case "Code/GetCodeDescriptionListFromCodeGroupName":
			return Reply.json(codes(c.param("CodeGroupName")));
		case "Code/GetCodeDescriptionListPerCodeGroupID":
			return codeGroups(c.param("CodeGroupIDList"));
		case "EntitySubscription/SetFollow":
			return follow(c, true);
		case "EntitySubscription/RemoveFollow":
			return follow(c, false);
		case "Account/GetAccountContactList":
			return Reply.json(copies(mStore.where("Contact", "AccountID", c.param("AccountID"))));
		case "Product/ListProduct":
			return products(c);
		case "ServiceAssignment/ByCustomer":
			return assignmentsByCustomer(c);
		case "ServiceAssignment/GetStatusList":
			return statusList();
		case "ServiceAssignment/UpdateStatus":
			return updateStatus(c);
		default:
			return c.seg(0).equals("Filter") ? mFilters.handle(c) : mEntities.handle(c);
		}
	}

	// ------------------------------------------------------------------ users, rights, strings

	private Reply user(String userId) {
		Map<String, Object> user = mStore.row("CRMUser", userId);
		if (user == null)
			return Reply.notFound();
		Map<String, Object> copy = new LinkedHashMap<>(user);
		copy.remove("Password");
		return Reply.json(copy);
	}

	/** Each right twice, under the lower-case and the upper-case table id (the app looks up both). */
	private Reply permissions(String userId) {
		if (mStore.row("CRMUser", userId) == null)
			return Reply.notFound();
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> r : mStore.where("UserRight", "CRMUserID", userId)) {
			String tableId = Store.str(r.get("TableID"));
			for (String id : new String[] { tableId.toLowerCase(), tableId.toUpperCase() }) {
				Map<String, Object> p = new LinkedHashMap<>();
				p.put("Organizationrights", Store.toInt(r.get("OrganizationRights")));
				p.put("Organizationunitchildrights", Store.toInt(r.get("OrganizationRights")));
				p.put("OroganizationUserRights", Store.toInt(r.get("OrganizationRights")));
				p.put("TableID", id);
				p.put("UserRights", Store.toInt(r.get("UserRights")));
				list.add(p);
			}
		}
		return Reply.json(list);
	}

	/** All users, or with a unit those of that organisation unit (in the UserInOrgUnit shape). */
	private Reply userList(String unit) {
		List<Map<String, Object>> users = new ArrayList<>(mStore.table("CRMUser"));
		users.sort(Comparator.comparing(u -> Store.str(u.get("Surname")) + " " + Store.str(u.get("FirstName"))));
		if (unit == null)
			return Reply.json(project(users, "PrimaryKey", "FirstName", "Surname", "OrganisationUnitID"));
		List<Map<String, Object>> list = new ArrayList<>();
		Map<String, Object> unitRow = mStore.row("OrganisationUnit", unit);
		for (Map<String, Object> u : users) {
			if (unit.equals(u.get("OrganisationUnitID"))) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("OrganisationUnitID", unit);
				m.put("CRMUserID", u.get("PrimaryKey"));
				m.put("OrganisationUnitDescription", unitRow == null ? null : unitRow.get("Description"));
				m.put("FirstName", u.get("FirstName"));
				m.put("Surname", u.get("Surname"));
				list.add(m);
			}
		}
		return Reply.json(list);
	}

	private Reply strings(Call c) {
		List<Map<String, Object>> list = new ArrayList<>();
		String application = c.param("Application");
		for (Map<String, Object> s : mStore.where("StringTable", "LanguageID", c.param("LanguageID"))) {
			if (application != null && s.get("Application") != null && !application.equals(Store.str(s.get("Application"))))
				continue;
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("Description", s.get("Description"));
			m.put("KeyValue", s.get("KeyValue"));
			m.put("LanguageId", s.get("LanguageID"));
			list.add(m);
		}
		return Reply.json(list);
	}

	// ------------------------------------------------------------------ menus and settings

	private List<Map<String, Object>> byViewIndex(String table) {
		List<Map<String, Object>> rows = new ArrayList<>(mStore.table(table));
		rows.sort(Comparator.comparingInt(r -> Store.toInt(r.get("ViewIndex"))));
		return rows;
	}

	/** The filter element of a menu entry: its filter group, the group's table id and name. */
	private void filter(Xml xml, String filterGroupId) {
		Map<String, Object> group = mStore.row("FilterGroup", filterGroupId);
		Map<String, Object> table = group == null ? null : mTables.byId(Store.str(group.get("MainTableID")));
		xml.open("filter", true, "id", filterGroupId, "maintableid", group == null ? "" : group.get("MainTableID"),
				"maintablename", table == null ? "" : table.get("Name"));
	}

	private static Map<String, Object> fileData(Xml xml) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("FileData", xml.base64());
		return m;
	}

	private Reply startMenu() {
		Xml xml = new Xml().open("startmenu", false).open("groups", false);
		for (Map<String, Object> g : byViewIndex("StartMenuGroup")) {
			xml.open("group", false, "type", g.get("Type"), "name", g.get("Name"), "description", g.get("Description"),
					"icon", g.get("Icon"), "hotkey", g.get("Hotkey"), "stringgenericid", "");
			filter(xml, Store.str(g.get("FilterGroupID")));
			xml.close("group");
		}
		return Reply.json(fileData(xml.close("groups").close("startmenu")));
	}

	private Reply accountMenu() {
		Xml xml = new Xml().open("accountmenu", false).open("items", false);
		for (Map<String, Object> item : byViewIndex("AccountMenuItem")) {
			String filterGroupId = Store.str(item.get("FilterGroupID"));
			xml.open("item", filterGroupId == null, "name", item.get("Name"), "type", item.get("Type"),
					"description", item.get("Description"), "icon", item.get("Icon"));
			if (filterGroupId != null) {
				filter(xml, filterGroupId);
				xml.close("item");
			}
		}
		return Reply.json(fileData(xml.close("items").close("accountmenu")));
	}

	private Reply outlookSettings() {
		Xml xml = new Xml().open("exchangeitemsmapping", false).open("general", false)
				.element("enableactivityexchangeserverintegration", mStore.setting("EnableActivityExchangeServerIntegration"))
				.element("outlookintegrationtype", mStore.setting("OutlookIntegrationType"))
				.element("office365smartofficeclientid", mStore.setting("Office365ClientID"))
				.element("office365endpoint", mStore.setting("Office365Endpoint"))
				.close("general").open("appointment", false).open("calendarentrytypes", false);
		for (Map<String, Object> t : mStore.table("CalendarEntryType")) {
			xml.open("calendarentrytype", false).element("codeid", t.get("CodeID"))
					.element("codedescription", t.get("CodeDescription"))
					.element("outlookcalendarentrytype", t.get("OutlookCalendarEntryType")).close("calendarentrytype");
		}
		return Reply.json(fileData(xml.close("calendarentrytypes").close("appointment").close("exchangeitemsmapping")));
	}

	// ------------------------------------------------------------------ tables, dialogs, codes

	private Reply tableDescription(Call c) {
		Map<String, Object> table = mTables.byId(c.param("TableID"));
		if (table == null)
			return Reply.notFound();
		Map<String, Object> dbTable = new LinkedHashMap<>();
		dbTable.put("Name", table.get("Name"));
		Map<String, Object> description = new LinkedHashMap<>();
		description.put("DbdescriptionTableId", table.get("PrimaryKey"));
		description.put("LanguageId", c.mUser.get("LanguageID"));
		description.put("SecurityCode", mTables.userRights(c.userId(), Store.str(table.get("PrimaryKey"))));
		description.put("SimpleName", table.get("SimpleName"));
		description.put("PrimaryKey", table.get("PrimaryKey"));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("DBdescriptionTable", dbTable);
		m.put("DBdescriptionTableDescription", description);
		return Reply.json(m);
	}

	/** The layout of a table as the dialog envelope; GetLatest leaves XML null when the Version given is current. */
	private Reply dialog(Call c) {
		Map<String, Object> layout = mStore.first("DialogLayout", "TableID", c.param("TableID"));
		Map<String, Object> table = mTables.byId(c.param("TableID"));
		if (layout == null || table == null)
			return new Reply(404, "{}");
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Name", layout.get("Name"));
		m.put("Version", layout.get("Version"));
		m.put("DialogLayoutID", layout.get("PrimaryKey"));
		m.put("FormFactor", c.param("FormFactor") == null ? "1" : c.param("FormFactor"));
		m.put("DialogID", layout.get("PrimaryKey"));
		m.put("ChangeDATE", layout.get("ChangeDATE"));
		boolean current = c.seg(1).equals("GetLatest") && Store.str(layout.get("Version")).equals(c.param("Version"));
		m.put("XML", current ? null : dialogXml(layout, table).base64());
		return Reply.json(m);
	}

	@SuppressWarnings("unchecked")
	private Xml dialogXml(Map<String, Object> layout, Map<String, Object> table) {
		String name = Store.str(table.get("Name"));
		Xml xml = new Xml().open("lclmdialog", false)
				.open("maintables", false).open("table", true, "tableid", table.get("PrimaryKey"), "name", name).close("maintables")
				.open("subtables", false).open("table", true, "tableid", table.get("ExtendedTableID"), "name", name + "Extended")
				.close("subtables").open("groups", false);
		for (Map<String, Object> group : (List<Map<String, Object>>) layout.get("Groups")) {
			xml.open("group", false, attributes(group, "stringgenericid", ""));
			for (Map<String, Object> section : (List<Map<String, Object>>) group.get("sections")) {
				xml.open("section", false, attributes(section, "stringgenericid", "")).open("fields", false);
				for (Map<String, Object> field : (List<Map<String, Object>>) section.get("fields"))
					xml.open("field", true, fieldAttributes(field));
				xml.close("fields").close("section");
			}
			xml.close("group");
		}
		return xml.close("groups").close("lclmdialog");
	}

	/** The plain (non-list) entries of a layout map as XML attributes, after the given defaults. */
	private static Map<String, String> attributes(Map<String, Object> source, String... defaults) {
		Map<String, String> attributes = new LinkedHashMap<>();
		for (int i = 0; i + 1 < defaults.length; i += 2)
			attributes.put(defaults[i], defaults[i + 1]);
		for (Map.Entry<String, Object> e : source.entrySet()) {
			if (!(e.getValue() instanceof List))
				attributes.put(e.getKey(), Store.str(e.getValue()));
		}
		return attributes;
	}

	/** A field's attributes, completed from its column (db type, length, id), its code group and its chart group. */
	private Map<String, String> fieldAttributes(Map<String, Object> field) {
		Map<String, String> a = attributes(field, "columnid", "", "mandatory", "0", "readonly", "0", "istimeenabled", "0",
				"conditional", "0", "height", "", "width", "", "codegroupid", "");
		String[] parts = a.get("name").split("\\.", 2);
		Map<String, Object> column = parts.length < 2 ? null : mTables.column(parts[0], parts[1]);
		a.putIfAbsent("dbtype", column == null ? "nvarchar" : Store.str(column.get("DbType")));
		a.putIfAbsent("length", column == null || column.get("Length") == null ? "36" : Store.str(column.get("Length")));
		if (column != null)
			a.put("columnid", Store.str(column.get("PrimaryKey")));
		if (parts.length == 2 && "ComboBox".equals(a.get("type"))) {
			Map<String, Object> code = mStore.first("Code", "CodeGroupName", parts[1]);
			if (code != null)
				a.put("codegroupid", Store.str(code.get("CodeGroupID")));
		}
		if ("GraphControl".equals(a.get("type"))) {
			Map<String, Object> chart = mStore.row("FilterGroup", a.get("chartfiltergroupid"));
			a.putIfAbsent("chartfiltergroupname", chart == null ? "" : Store.str(chart.get("Description")));
		}
		return a;
	}

	private List<Map<String, Object>> codes(String codeGroupName) {
		return project(mStore.where("Code", "CodeGroupName", codeGroupName), "CodeID", "GlobalCodeID", "Description", "Inactive");
	}

	private Reply codeGroups(String idList) {
		List<Map<String, Object>> groups = new ArrayList<>();
		for (String id : idList == null ? new String[0] : idList.split(",")) {
			Map<String, Object> code = mStore.first("Code", "CodeGroupID", id.trim());
			if (code == null)
				continue;
			Map<String, Object> g = new LinkedHashMap<>();
			g.put("CodeGroupID", code.get("CodeGroupID"));
			g.put("CodeGroupName", code.get("CodeGroupName"));
			g.put("Description", codes(Store.str(code.get("CodeGroupName"))));
			groups.add(g);
		}
		return Reply.json(groups);
	}

	// ------------------------------------------------------------------ follow

	private Reply follow(Call c, boolean follow) {
		Map<String, Object> table = mTables.byId(c.param("TableID"));
		String pk = c.param("EntityPrimaryKey");
		if (table == null || pk == null || mTables.securityCode(c.userId(), table, pk) == 0)
			return Reply.notFound();
		String tableId = Store.str(table.get("PrimaryKey"));
		boolean follows = mTables.follows(c.userId(), tableId, pk);
		if (follow && !follows) {
			Map<String, Object> s = new LinkedHashMap<>();
			s.put("PrimaryKey", Store.newKey());
			s.put("TableID", tableId);
			s.put("EntityPrimaryKey", pk);
			s.put("CRMUserID", c.userId());
			mStore.table("EntitySubscription").add(s);
		} else if (!follow) {
			mStore.table("EntitySubscription").removeIf(s -> pk.equals(s.get("EntityPrimaryKey"))
					&& c.userId().equals(s.get("CRMUserID")) && tableId.equalsIgnoreCase(Store.str(s.get("TableID"))));
		}
		return Reply.ok();
	}

	// ------------------------------------------------------------------ products, service assignments

	private Reply products(Call c) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> p : mStore.table("Product")) {
			if (matches(p, "InternalFlag", c.param("InternalFlag"))
					&& matches(p, "ServiceExpenseCategory", c.param("ServiceExpenseCategory"))
					&& matches(p, "WarehouseID", c.param("WarehouseID")))
				list.add(new LinkedHashMap<>(p));
		}
		list.sort(Comparator.comparing(p -> Store.str(p.get("ProductNumber"))));
		return Reply.json(FilterApi.page(list, c.param("PageNumber"), c.param("PageSize")));
	}

	private static boolean matches(Map<String, Object> row, String column, String value) {
		return value == null || value.equalsIgnoreCase(Store.str(row.get(column)));
	}

	/** The assignments planned to start in the period, grouped under their customer (the account). */
	private Reply assignmentsByCustomer(Call c) {
		Long begin = utc(c.param("PlannedStartBegin")), end = utc(c.param("PlannedStartEnd"));
		Tables.Ref accounts = mTables.ref("Account");
		Map<String, Map<String, Object>> agendas = new LinkedHashMap<>();
		for (Map<String, Object> a : mStore.table("ServiceAssignment")) {
			Long start = Store.toLong(a.get("AssignmentPlannedStartDATE"));
			Map<String, Object> account = mStore.row("Account", Store.str(a.get("AccountID")));
			if (start == null || (begin != null && start < begin) || (end != null && start > end) || account == null
					|| mTables.securityCode(c.userId(), accounts.mMain, Store.str(account.get("PrimaryKey"))) == 0)
				continue;
			Map<String, Object> agenda = agendas.computeIfAbsent(Store.str(account.get("PrimaryKey")), k -> {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("Assignment", new ArrayList<Map<String, Object>>());
				m.put("Customer", mTables.view(accounts, account, c.userId()));
				return m;
			});
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> list = (List<Map<String, Object>>) agenda.get("Assignment");
			list.add(new LinkedHashMap<>(a));
		}
		return Reply.json(new ArrayList<>(agendas.values()));
	}

	/** Epoch millis of a UTC time "yyyy-MM-ddTHH:mm:ss[.SSS]", or null. */
	private static Long utc(String text) {
		return text == null ? null : LocalDateTime.parse(text).toInstant(ZoneOffset.UTC).toEpochMilli();
	}

	/** Status to the statuses it may change to, e.g. {"0":[1,2]}. */
	private Map<String, List<Integer>> statuses() {
		Map<String, List<Integer>> m = new LinkedHashMap<>();
		for (Map<String, Object> s : mStore.table("ServiceAssignmentStatus")) {
			List<Integer> next = new ArrayList<>();
			for (Object n : (List<?>) s.get("NextStatus"))
				next.add(Store.toInt(n));
			m.put(Store.str(s.get("PrimaryKey")), next);
		}
		return m;
	}

	private Reply statusList() {
		return Reply.json(statuses());
	}

	private Reply updateStatus(Call c) {
		Map<String, Object> body = c.jsonBody();
		Map<String, Object> assignment = body == null ? null : mStore.row("ServiceAssignment", Store.str(body.get("ServiceAssignmentID")));
		if (assignment == null)
			return Reply.notFound();
		int status = Store.toInt(body.get("Status"));
		List<Integer> allowed = statuses().get(Store.str(assignment.get("Status")));
		if (allowed == null || !allowed.contains(status))
			return Reply.refused();
		assignment.put("Status", (long) status);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ServiceAssignmentID", assignment.get("PrimaryKey"));
		m.put("Status", status);
		return Reply.json(m);
	}

	// ------------------------------------------------------------------ helpers

	/** The rows reduced to the given columns. */
	static List<Map<String, Object>> project(List<Map<String, Object>> rows, String... columns) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (String column : columns)
				m.put(column, row.get(column));
			list.add(m);
		}
		return list;
	}

	static List<Map<String, Object>> copies(List<Map<String, Object>> rows) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> row : rows)
			list.add(new LinkedHashMap<>(row));
		return list;
	}
}
