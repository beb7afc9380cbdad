/*
 * Stand-in of the CRM REST server for tests (not the real server): the endpoints over stored
 * tables. Started in-process through CrmServer.start(port, office365) by the tests and by the
 * README's start command.
 */
package crmserver;

import crmserver.Call.Reply;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths "{X}/{action}" where X is a main table T or a table beside it (see {@link Tables}):
 * Get, GetMain, Create (CreateNotebook, CreateDefaultNotebook), Save, Update (SaveNotebook,
 * UpdateNotebook; each also as ".../Office365" with {"X":{...},"AccessToken":"..."}), RemoveByID,
 * Delete, DeleteByID (an AccessToken parameter is logged when not empty), Get{T}Image,
 * Get{T}Owner, Getrel{T}ContactList, Get{T}ExtendedList, ShareMetaDataList, DefaultNotebook and
 * DefaultNotebookDescription. Writes need the user's rights on the main record (their SecurityCode).
 */
class EntityApi {

	private final Store mStore;
	private final Tables mTables;

	EntityApi(Store store, Tables tables) {
		mStore = store;
		mTables = tables;
	}

	Reply handle(Call c) {
		Tables.Ref ref = mTables.ref(c.seg(0));
		if (ref == null)
			return Reply.notFound();
		String action = c.seg(1);
		boolean office365 = c.seg(2).equals("Office365");
		switch (action) {
		case "Get":
			return get(c, ref);
		case "GetMain":
			return getMain(c, ref);
		case "Create":
		case "CreateNotebook":
		case "CreateDefaultNotebook":
			return template(c, ref);
		case "Save":
		case "SaveNotebook":
			return save(c, ref, true, office365);
		case "Update":
		case "UpdateNotebook":
			return save(c, ref, false, office365);
		case "RemoveByID":
		case "Delete":
		case "DeleteByID":
			return delete(c, ref);
		case "ShareMetaDataList":
			return ref.mKind.equals(Tables.SHARE_KIND) ? shares(c, ref) : Reply.notFound();
		case "DefaultNotebook":
			return ref.mKind.equals(Tables.NOTEBOOK) ? defaultNotebook(c, ref) : Reply.notFound();
		case "DefaultNotebookDescription":
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("Description", ref.mMain.get("NotebookDescription"));
			return ref.mKind.equals(Tables.NOTEBOOK) ? Reply.json(m) : Reply.notFound();
		default:
			if (action.equals("Get" + ref.mName) && (ref.mKind.equals(Tables.IMAGE) || ref.mKind.equals(Tables.OWNER)))
				return byMainRecord(c, ref, true);
			if (ref.mKind.equals(Tables.MAIN) && action.equals("Getrel" + ref.mName + "ContactList"))
				return relContacts(c, ref);
			if (ref.mKind.equals(Tables.MAIN) && action.equals("Get" + ref.mName + "ExtendedList"))
				return byMainRecord(c, mTables.ref(ref.mName + Tables.EXTENDED), false);
			return Reply.notFound();
		}
	}

	/** The requesting user's rights on the main record a row of ref belongs to (0 when there is none). */
	private int rights(Call c, Tables.Ref ref, Map<String, Object> row) {
		Object key = ref.mKind.equals(Tables.MAIN) ? row.get("PrimaryKey") : row.get(ref.mainKey());
		return key == null ? 0 : mTables.securityCode(c.userId(), ref.mMain, Store.str(key));
	}

	/** The main record's key given as {T}ID, or null when it is missing or the user may not read the record. */
	private String readableMainKey(Call c, Tables.Ref ref) {
		String key = c.param(ref.mainKey());
		return key == null || mTables.securityCode(c.userId(), ref.mMain, key) == 0 ? null : key;
	}

	/** A row as stored, every column present. */
	private Map<String, Object> copy(Tables.Ref ref, Map<String, Object> row) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("PrimaryKey", row.get("PrimaryKey"));
		for (String column : mTables.columns(ref).keySet())
			m.put(column, row.get(column));
		return m;
	}

	/**
	 * {X}/Get?{X}ID=: a main record with the user's SecurityCode (only PrimaryKey and SecurityCode 0
	 * when the user may not read it), or a row of another table; a notebook also by its record's key.
	 */
	private Reply get(Call c, Tables.Ref ref) {
		String key = c.param(ref.mName + "ID");
		Map<String, Object> row = mStore.row(ref.mName, key);
		if (row == null && ref.mKind.equals(Tables.NOTEBOOK))
			row = mStore.first(ref.mName, ref.mainKey(), c.param(ref.mainKey()));
		if (row == null)
			return Reply.notFound();
		if (ref.mKind.equals(Tables.MAIN)) {
			if (rights(c, ref, row) == 0) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("PrimaryKey", key);
				m.put("SecurityCode", 0);
				return Reply.json(m);
			}
			return Reply.json(mTables.view(ref, row, c.userId()));
		}
		return rights(c, ref, row) == 0 ? Reply.notFound() : Reply.json(copy(ref, row));
	}

	/** {T}Extended/GetMain?{T}ID=: the extended row of a main record; 404 when it has none yet. */
	private Reply getMain(Call c, Tables.Ref ref) {
		String key = c.param(ref.mainKey());
		if (!ref.mKind.equals(Tables.EXTENDED) || key == null || mStore.row(ref.main(), key) == null)
			return Reply.notFound();
		if (mTables.securityCode(c.userId(), ref.mMain, key) == 0) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put(ref.mainKey(), key);
			m.put("SecurityCode", 0);
			return Reply.json(m);
		}
		Map<String, Object> row = mStore.first(ref.mName, ref.mainKey(), key);
		return row == null ? Reply.notFound() : Reply.json(copy(ref, row));
	}

	/**
	 * A new row, not stored yet: a fresh PrimaryKey, every column at its default (date-times now,
	 * date-only columns null, check boxes "0"), the main key null for the tables beside a main table.
	 */
	private Reply template(Call c, Tables.Ref ref) {
		if (ref.mKind.equals(Tables.OWNER) || ref.mKind.equals(Tables.IMAGE))
			return Reply.notFound();
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("PrimaryKey", Store.newKey());
		long now = Instant.now().truncatedTo(ChronoUnit.MINUTES).toEpochMilli();
		for (Map.Entry<String, String> column : mTables.columns(ref).entrySet()) {
			Map<String, Object> def = mTables.column(ref.mName, column.getKey());
			Object value = null;
			if (def != null && def.containsKey("Default"))
				value = def.get("Default");
			else if ("datetime".equals(column.getValue()) && (def == null || !Boolean.TRUE.equals(def.get("DateOnly"))))
				value = now;
			else if ("bit".equals(column.getValue()))
				value = "0";
			row.put(column.getKey(), value);
		}
		switch (ref.mKind) {
		case Tables.MAIN:
			row.put("SecurityCode", mTables.userRights(c.userId(), Store.str(ref.mMain.get("PrimaryKey"))));
			row.put("Following", false);
			break;
		case Tables.SHARE_KIND:
			row.put("AccessRights", Tables.READ);
			break;
		case Tables.NOTEBOOK:
			row.put("Description", ref.mMain.get("NotebookDescription"));
			row.put("Text", "");
			break;
		default:
			break;
		}
		return Reply.json(row);
	}

	/** The right a write or delete of a row of this kind needs on its main record. */
	private static int needed(Tables.Ref ref, boolean delete) {
		switch (ref.mKind) {
		case Tables.MAIN:
			return delete ? Tables.DELETE : Tables.WRITE;
		case Tables.OWNER:
			return Tables.ASSIGN;
		case Tables.SHARE_KIND:
			return Tables.SHARE;
		case Tables.REL_CONTACT:
			return delete ? Tables.WRITE | Tables.DELETE : Tables.WRITE | Tables.APPEND;
		default:
			return delete && ref.mKind.equals(Tables.EXTENDED) ? Tables.DELETE : Tables.WRITE;
		}
	}

	/**
	 * Save (insert, or replace a row with the same key) and Update (replace; columns left out become
	 * null). A new main record needs the table's create right and gets the user as owner; every
	 * other write needs the kind's right on the main record. Answers the bare "true".
	 */
	private Reply save(Call c, Tables.Ref ref, boolean insert, boolean office365) {
		Map<String, Object> body = c.jsonBody();
		if (body != null && office365) {
			Object inner = body.get(ref.mName);
			token(c, Store.str(body.get("AccessToken")));
			body = inner instanceof Map ? cast(inner) : inner instanceof String ? Call.parseObject((String) inner) : null;
		}
		if (body == null || ref.mKind.equals(Tables.IMAGE))
			return Reply.refused();
		Map<String, Object> values = new LinkedHashMap<>();
		String pk = Store.str(body.get("PrimaryKey"));
		values.put("PrimaryKey", pk == null || pk.isEmpty() || pk.equals("null") ? Store.newKey() : pk);
		for (Map.Entry<String, String> column : mTables.columns(ref).entrySet())
			values.put(column.getKey(), Tables.coerce(column.getValue(), body.get(column.getKey())));
		Map<String, Object> existing = mStore.row(ref.mName, Store.str(values.get("PrimaryKey")));
		if (existing == null && !insert)
			return new Reply(404, "false");
		boolean newMain = ref.mKind.equals(Tables.MAIN) && existing == null;
		int need = needed(ref, false);
		if (newMain && (mTables.userRights(c.userId(), Store.str(ref.mMain.get("PrimaryKey"))) & Tables.CREATE) == 0)
			return Reply.refused();
		if (existing != null && (rights(c, ref, existing) & need) == 0)
			return Reply.refused();
		if (!ref.mKind.equals(Tables.MAIN) && (rights(c, ref, values) & need) == 0)
			return Reply.refused();
		if (existing == null) {
			mStore.table(ref.mName).add(values);
		} else {
			existing.clear();
			existing.putAll(values);
		}
		if (newMain) {
			Map<String, Object> owner = new LinkedHashMap<>();
			owner.put("PrimaryKey", Store.newKey());
			owner.put(ref.mainKey(), values.get("PrimaryKey"));
			owner.put("CRMUserID", c.userId());
			owner.put("OrganisationUnitID", c.mUser.get("OrganisationUnitID"));
			mStore.table(ref.main() + Tables.OWNER).add(owner);
		}
		return Reply.ok();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cast(Object map) {
		return (Map<String, Object>) map;
	}

	/**
	 * Keeps an Office 365 access token for the request log. An empty, missing or "null" one is
	 * taken as none: only an activity of a calendar entry type is sent with a token.
	 */
	private static void token(Call c, String token) {
		if (token != null && !token.trim().isEmpty() && !token.equals("null"))
			c.mAccessToken = token;
	}

	/**
	 * Removes a row by {X}ID (any letter case); a main record takes its extended, owner, share,
	 * notebook, image and related-contact rows and its follows with it, a contact its relations.
	 */
	private Reply delete(Call c, Tables.Ref ref) {
		token(c, c.param("AccessToken"));
		Map<String, Object> row = mStore.row(ref.mName, c.param(ref.mName + "ID"));
		if (row == null)
			return new Reply(404, "false");
		String key = Store.str(row.get("PrimaryKey"));
		if (ref.mKind.equals(Tables.OWNER) || ref.mKind.equals(Tables.IMAGE) || (rights(c, ref, row) & needed(ref, true)) == 0)
			return Reply.refused();
		mStore.table(ref.mName).remove(row);
		if (ref.mKind.equals(Tables.MAIN)) {
			for (String kind : new String[] { Tables.EXTENDED, Tables.OWNER, Tables.SHARE_KIND, Tables.NOTEBOOK, Tables.IMAGE })
				mStore.removeWhere(ref.mName + kind, ref.mainKey(), key);
			mStore.removeWhere("rel" + ref.mName + "Contact", ref.mainKey(), key);
			mStore.removeWhere("EntitySubscription", "EntityPrimaryKey", key);
			if (ref.mName.equals("Contact")) {
				for (Map<String, Object> table : mStore.table("TableDescription"))
					mStore.removeWhere("rel" + table.get("Name") + "Contact", "ContactID", key);
			}
		}
		return Reply.ok();
	}

	/** The rows tied to a main record given as {T}ID (only the first for images and owners). */
	private Reply byMainRecord(Call c, Tables.Ref ref, boolean single) {
		String key = readableMainKey(c, ref);
		if (key == null)
			return Reply.notFound();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : mStore.where(ref.mName, ref.mainKey(), key))
			rows.add(copy(ref, row));
		if (!single)
			return Reply.json(rows);
		if (rows.isEmpty())
			return Reply.notFound();
		rows.get(0).put("SecurityCode", mTables.securityCode(c.userId(), ref.mMain, key));
		return Reply.json(rows.get(0));
	}

	/** {T}/Getrel{T}ContactList?{T}ID=: the related-contact rows with the contacts' names. */
	private Reply relContacts(Call c, Tables.Ref ref) {
		Tables.Ref rel = mTables.ref("rel" + ref.mName + "Contact");
		String key = readableMainKey(c, ref);
		if (rel == null || key == null)
			return Reply.notFound();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : mStore.where(rel.mName, ref.mainKey(), key)) {
			Map<String, Object> contact = mStore.row("Contact", Store.str(row.get("ContactID")));
			Map<String, Object> m = copy(rel, row);
			m.put("FirstName", contact == null ? null : contact.get("FirstName"));
			m.put("Surname", contact == null ? null : contact.get("Surname"));
			rows.add(m);
		}
		return Reply.json(rows);
	}

	/** {T}Share/ShareMetaDataList?{T}ID=: the record's shares with the names of the user or team. */
	private Reply shares(Call c, Tables.Ref ref) {
		String key = readableMainKey(c, ref);
		if (key == null)
			return Reply.notFound();
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> share : mStore.where(ref.mName, ref.mainKey(), key)) {
			Map<String, Object> user = mStore.row("CRMUser", Store.str(share.get("CRMUserID")));
			Map<String, Object> team = mStore.row("SalesTeam", Store.str(share.get("SalesTeamID")));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("EntityID", share.get("PrimaryKey"));
			m.put("CRMUserID", share.get("CRMUserID"));
			m.put("FirstName", user == null ? null : user.get("FirstName"));
			m.put("Surname", user == null ? null : user.get("Surname"));
			m.put("SalesTeamID", share.get("SalesTeamID"));
			m.put("SalesTeamName", team == null ? null : team.get("DescriptionSTRING"));
			m.put("SharedByCRMUserID", share.get("SharedByCRMUserID"));
			m.put("ShareCode", share.get("ShareCode"));
			m.put("AccessRights", Store.toInt(share.get("AccessRights")));
			list.add(m);
		}
		return Reply.json(list);
	}

	/** {T}Notebook/DefaultNotebook?{T}ID=: the record's notebook, or an empty body when it has none. */
	private Reply defaultNotebook(Call c, Tables.Ref ref) {
		String key = readableMainKey(c, ref);
		if (key == null)
			return Reply.notFound();
		Map<String, Object> notebook = mStore.first(ref.mName, ref.mainKey(), key);
		return notebook == null ? Reply.text("") : Reply.json(copy(ref, notebook));
	}
}
