/*
 * Stand-in of the CRM REST server for tests (not the real server): the table registry and the
 * rights of each user on each record. Started in-process through CrmServer.start(port, office365)
 * by the tests and by the README's start command.
 */
package crmserver;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Main tables come from "TableDescription" (PrimaryKey = TableID, Name, SimpleName, ...). Each main
 * table T has the tables T+"Extended" (columns in "Column"), T+"Owner", T+"Share", T+"Notebook",
 * T+"Image" and, when seeded, "rel"+T+"Contact", all tied to T by the column T+"ID".
 */
class Tables {

	static final int READ = 1, WRITE = 2, DELETE = 4, CREATE = 8, ASSIGN = 16, SHARE = 32, APPEND = 64;

	/** Kinds of table beside a main table. */
	static final String MAIN = "", EXTENDED = "Extended", OWNER = "Owner", SHARE_KIND = "Share",
			NOTEBOOK = "Notebook", IMAGE = "Image", REL_CONTACT = "relContact";

	/** Fixed columns of the tables beside a main table ("#" stands for the main table's name). */
	private static final Map<String, String[]> AUX_COLUMNS = Map.of(
			OWNER, new String[] { "#ID", "CRMUserID", "OrganisationUnitID" },
			SHARE_KIND, new String[] { "#ID", "CRMUserID", "SalesTeamID", "SharedByCRMUserID", "AccessRights:int", "ShareCode" },
			NOTEBOOK, new String[] { "#ID", "Description", "Text" },
			IMAGE, new String[] { "#ID", "ImageSuffix", "ImagePath", "ImageData", "UpdateDATE:datetime" },
			REL_CONTACT, new String[] { "#ID", "ContactID" });

	/** A table name resolved to its main table and kind. */
	static class Ref {
		final String mName;
		final String mKind;
		final Map<String, Object> mMain;

		Ref(String name, String kind, Map<String, Object> main) {
			mName = name;
			mKind = kind;
			mMain = main;
		}

		/** The main table's name, e.g. "Contact" for "ContactShare". */
		String main() {
			return Store.str(mMain.get("Name"));
		}

		/** The column tying a row to its main record, e.g. "ContactID". */
		String mainKey() {
			return main() + "ID";
		}
	}

	private final Store mStore;

	Tables(Store store) {
		mStore = store;
	}

	Map<String, Object> byName(String name) {
		return mStore.first("TableDescription", "Name", name);
	}

	Map<String, Object> byId(String tableId) {
		return mStore.row("TableDescription", tableId);
	}

	/** Resolves a table name such as "Account", "AccountShare" or "relOpportunityContact"; null if unknown. */
	Ref ref(String name) {
		Map<String, Object> main = byName(name);
		if (main != null)
			return new Ref(name, MAIN, main);
		if (name.startsWith("rel") && name.endsWith("Contact") && mStore.hasTable(name)) {
			main = byName(name.substring(3, name.length() - "Contact".length()));
			if (main != null)
				return new Ref(name, REL_CONTACT, main);
		}
		for (String kind : new String[] { EXTENDED, OWNER, SHARE_KIND, NOTEBOOK, IMAGE }) {
			if (name.endsWith(kind) && (main = byName(name.substring(0, name.length() - kind.length()))) != null)
				return new Ref(name, kind, main);
		}
		return null;
	}

	/** Column name to db type ("nvarchar", "int", "double", "datetime", "bit") of a table. */
	Map<String, String> columns(Ref ref) {
		Map<String, String> columns = new LinkedHashMap<>();
		if (ref.mKind.equals(MAIN) || ref.mKind.equals(EXTENDED)) {
			for (Map<String, Object> c : mStore.where("Column", "TableName", ref.mName))
				columns.put(Store.str(c.get("ColumnName")), Store.str(c.get("DbType")));
		} else {
			for (String spec : AUX_COLUMNS.get(ref.mKind)) {
				String[] parts = spec.replace("#", ref.main()).split(":");
				columns.put(parts[0], parts.length > 1 ? parts[1] : "nvarchar");
			}
		}
		return columns;
	}

	/** The "Column" row of a table's column, or null. */
	Map<String, Object> column(String table, String columnName) {
		for (Map<String, Object> c : mStore.where("Column", "TableName", table)) {
			if (columnName.equals(c.get("ColumnName")))
				return c;
		}
		return null;
	}

	/** Stores a value in the form of its column's db type: numbers and dates as numbers, the rest as text. */
	static Object coerce(String dbType, Object value) {
		String s = Store.str(value);
		if (s == null || s.equals("null") || (s.isEmpty() && !"nvarchar".equals(dbType)))
			return null;
		switch (String.valueOf(dbType)) {
		case "int":
		case "datetime":
			return Store.toLong(s);
		case "double":
		case "float":
			return Double.valueOf(s);
		case "bit":
			return s.equals("1") || s.equalsIgnoreCase("true") ? "1" : "0";
		default:
			return s;
		}
	}

	// ------------------------------------------------------------------ rights

	/** The "UserRight" row of a user on a table id, or null. */
	private Map<String, Object> right(String userId, String tableId) {
		for (Map<String, Object> r : mStore.where("UserRight", "CRMUserID", userId)) {
			if (tableId.equalsIgnoreCase(Store.str(r.get("TableID"))))
				return r;
		}
		return null;
	}

	/** The user's rights on the records of a table that the user owns (and creates). */
	int userRights(String userId, String tableId) {
		Map<String, Object> r = right(userId, tableId);
		return r == null ? 0 : Store.toInt(r.get("UserRights"));
	}

	/** The user's rights on the records of a table that others own. */
	int organizationRights(String userId, String tableId) {
		Map<String, Object> r = right(userId, tableId);
		return r == null ? 0 : Store.toInt(r.get("OrganizationRights"));
	}

	/** The owner (CRMUserID) of a main record, from its T+"Owner" row, or null. */
	String owner(String table, String primaryKey) {
		Map<String, Object> row = mStore.first(table + OWNER, table + "ID", primaryKey);
		return row == null ? null : Store.str(row.get("CRMUserID"));
	}

	Set<String> teams(String userId) {
		Set<String> teams = new HashSet<>();
		for (Map<String, Object> m : mStore.where("SalesTeamMember", "CRMUserID", userId))
			teams.add(Store.str(m.get("SalesTeamID")));
		return teams;
	}

	/**
	 * The user's rights on a main record (its SecurityCode): the table's user rights when the user
	 * owns it, otherwise the organisation rights, plus the access rights of every share to the user
	 * or to a team of the user. 0 (invisible) without read.
	 */
	int securityCode(String userId, Map<String, Object> main, String primaryKey) {
		String table = Store.str(main.get("Name"));
		String tableId = Store.str(main.get("PrimaryKey"));
		if (mStore.row(table, primaryKey) == null)
			return 0;
		int code = userId.equals(owner(table, primaryKey)) ? userRights(userId, tableId)
				: organizationRights(userId, tableId);
		Set<String> teams = teams(userId);
		for (Map<String, Object> share : mStore.where(table + SHARE_KIND, table + "ID", primaryKey)) {
			if (userId.equals(share.get("CRMUserID")) || teams.contains(Store.str(share.get("SalesTeamID"))))
				code |= Store.toInt(share.get("AccessRights"));
		}
		return (code & READ) == 0 ? 0 : code;
	}

	boolean follows(String userId, String tableId, String primaryKey) {
		for (Map<String, Object> s : mStore.where("EntitySubscription", "EntityPrimaryKey", primaryKey)) {
			if (userId.equals(s.get("CRMUserID")) && tableId.equalsIgnoreCase(Store.str(s.get("TableID"))))
				return true;
		}
		return false;
	}

	/**
	 * A main record as the app reads it: every column (null when unset), the requesting user's
	 * SecurityCode and Following, and AccountName1 (the account's name) for records of an account.
	 */
	Map<String, Object> view(Ref ref, Map<String, Object> row, String userId) {
		Map<String, Object> view = new LinkedHashMap<>();
		view.put("PrimaryKey", row.get("PrimaryKey"));
		for (String column : columns(ref).keySet())
			view.put(column, row.get(column));
		if (ref.mKind.equals(MAIN)) {
			String pk = Store.str(row.get("PrimaryKey"));
			view.put("SecurityCode", securityCode(userId, ref.mMain, pk));
			view.put("Following", follows(userId, Store.str(ref.mMain.get("PrimaryKey")), pk));
			if (view.containsKey("AccountID")) {
				Map<String, Object> account = mStore.row("Account", Store.str(row.get("AccountID")));
				view.put("AccountName1", account == null ? null : account.get("Name1"));
			}
		}
		return view;
	}

	/** The description of a code of the group named like the column, or null. */
	String codeDescription(String column, Object code) {
		if (code == null)
			return null;
		for (Map<String, Object> c : mStore.where("Code", "CodeGroupName", column)) {
			if (Store.str(code).equals(Store.str(c.get("CodeID"))))
				return Store.str(c.get("Description"));
		}
		return null;
	}
}
