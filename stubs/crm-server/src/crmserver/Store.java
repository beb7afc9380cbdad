/*
 * Stand-in of the CRM REST server for tests (not the real server): its in-memory data.
 * Started in-process through CrmServer.start(port, office365) by the tests and by the README's
 * start command; the data come from the JSON seed files in stubs/crm-server/seed.
 */
package crmserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * All data of the stand-in as named tables of rows. A row is a map of column name to value
 * (String, Long, Double, Boolean, or lists and maps for layouts); every row has a "PrimaryKey".
 * Tables are keyed by name, e.g. "Account", "AccountOwner", "ContactShare", "relOpportunityContact",
 * "CRMUser", "UserRight", "FilterGroup".
 */
public class Store {

	/** Gson that keeps whole numbers as Long, writes nulls and leaves characters unescaped. */
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	private final Map<String, List<Map<String, Object>>> mTables = new LinkedHashMap<>();

	/**
	 * Loads every *.json file of the folder (each an object of table name to rows), except the
	 * settings files, of which only settings.json or, with office365, settings-office365.json is read.
	 */
	static Store load(File folder, boolean office365) throws IOException {
		Store store = new Store();
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".json") && !name.startsWith("settings"));
		if (files == null)
			throw new IOException("No seed folder " + folder.getAbsolutePath());
		Arrays.sort(files);
		for (File file : files)
			store.read(file);
		store.read(new File(folder, office365 ? "settings-office365.json" : "settings.json"));
		return store;
	}

	private void read(File file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			Map<String, List<Map<String, Object>>> tables = GSON.fromJson(reader,
					new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
			for (Map.Entry<String, List<Map<String, Object>>> e : tables.entrySet())
				table(e.getKey()).addAll(e.getValue());
		}
	}

	/** Copies of the rows of a table (empty for an unknown table). */
	public synchronized List<Map<String, Object>> rows(String table) {
		List<Map<String, Object>> copy = new ArrayList<>();
		for (Map<String, Object> row : mTables.getOrDefault(table, List.of()))
			copy.add(new LinkedHashMap<>(row));
		return copy;
	}

	/** A copy of the row with this primary key, or null if absent. */
	public synchronized Map<String, Object> find(String table, String primaryKey) {
		Map<String, Object> row = row(table, primaryKey);
		return row == null ? null : new LinkedHashMap<>(row);
	}

	/** Inserts the row, or replaces the row with the same "PrimaryKey"; a row without one gets a new key. */
	public synchronized void put(String table, Map<String, Object> row) {
		Map<String, Object> copy = new LinkedHashMap<>(row);
		if (str(copy.get("PrimaryKey")) == null)
			copy.put("PrimaryKey", newKey());
		Map<String, Object> old = row(table, str(copy.get("PrimaryKey")));
		if (old == null) {
			table(table).add(copy);
		} else {
			old.clear();
			old.putAll(copy);
		}
	}

	/** Removes the row with this primary key; false if there was none. */
	public synchronized boolean delete(String table, String primaryKey) {
		return removeWhere(table, "PrimaryKey", primaryKey);
	}

	/** Removes the rows whose column equals the value (as text); false if there were none. */
	boolean removeWhere(String table, String column, Object value) {
		String text = str(value);
		List<Map<String, Object>> rows = mTables.get(table);
		return text != null && rows != null && rows.removeIf(r -> text.equals(str(r.get(column))));
	}

	/** The live rows of a table, created empty when unknown. */
	List<Map<String, Object>> table(String name) {
		return mTables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	boolean hasTable(String name) {
		return mTables.containsKey(name);
	}

	/** The live row with this primary key, or null. */
	Map<String, Object> row(String table, String primaryKey) {
		return first(table, "PrimaryKey", primaryKey);
	}

	/** The live rows whose column equals the value (compared as text, case-insensitive). */
	List<Map<String, Object>> where(String table, String column, Object value) {
		List<Map<String, Object>> result = new ArrayList<>();
		String text = str(value);
		for (Map<String, Object> row : mTables.getOrDefault(table, List.of())) {
			String v = str(row.get(column));
			if (text == null ? v == null : text.equalsIgnoreCase(v))
				result.add(row);
		}
		return result;
	}

	/** The first live row whose column equals the value, or null. */
	Map<String, Object> first(String table, String column, Object value) {
		if (value == null)
			return null;
		List<Map<String, Object>> rows = where(table, column, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The value of a setting row, or "" when absent. */
	String setting(String key) {
		Map<String, Object> row = row("Setting", key);
		return row == null || str(row.get("Value")) == null ? "" : str(row.get("Value"));
	}

	static String newKey() {
		return UUID.randomUUID().toString();
	}

	/** A value as text: null stays null, whole doubles lose their ".0". */
	static String str(Object value) {
		if (value == null)
			return null;
		if (value instanceof Double)
			return BigDecimal.valueOf((Double) value).stripTrailingZeros().toPlainString();
		return value.toString();
	}

	/** A value as long (numbers or numeric text), or null. */
	static Long toLong(Object value) {
		String s = str(value);
		if (s == null || s.isEmpty() || s.equals("null"))
			return null;
		return new BigDecimal(s).longValue();
	}

	/** A value as int, or 0. */
	static int toInt(Object value) {
		Long l = toLong(value);
		return l == null ? 0 : l.intValue();
	}
}
