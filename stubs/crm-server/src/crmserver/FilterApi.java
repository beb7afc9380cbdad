/*
 * Stand-in of the CRM REST server for tests (not the real server): filters, record lists and
 * charts. Started in-process through CrmServer.start(port, office365) by the tests and by the
 * README's start command.
 */
package crmserver;

import crmserver.Call.Reply;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * "Filter/..." endpoints. A "FilterGroup" row names its main table, its list columns and whether it
 * pages; its "SubFilter" rows hold a Condition, a list of clauses that all must hold:
 * {"Op":"OwnedByMe"}, {"Op":"FollowedByMe"}, {"Op":"FromToday","Column":c} (a date on or after the
 * app's Today) and {"Op":"Equals","Column":c,"Value":v}. A group with a "Chart" ({"GroupBy":c} and
 * optionally "Sum":c) answers one (label, number) row per value of the GroupBy column.
 */
class FilterApi {

	private static final DateTimeFormatter UTC_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);

	private final Store mStore;
	private final Tables mTables;

	FilterApi(Store store, Tables tables) {
		mStore = store;
		mTables = tables;
	}

	Reply handle(Call c) {
		Map<String, Object> group = mStore.row("FilterGroup", c.param("FilterGroupID"));
		if (group == null)
			return new Reply(404, "{\"FilterRow\":[]}");
		switch (c.seg(1)) {
		case "FilterLayout":
			return Reply.json(layout(group));
		case "FilterGroupMetaData":
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("MainTableID", group.get("MainTableID"));
			m.put("FilterGroupID", group.get("PrimaryKey"));
			m.put("Description", group.get("Description"));
			m.put("ChildFilterGroupID", group.get("ChildFilterGroupID"));
			m.put("UsePaging", Store.toInt(group.get("UsePaging")));
			m.put("SubFilterList", subFilters(group));
			return Reply.json(m);
		case "SubFilterList":
			return Reply.json(subFilters(group));
		case "GetFilterContent":
			return Reply.json(content(c, group, false));
		case "GetFilterContentByPage":
			return Reply.json(content(c, group, true));
		case "LayoutAndContent":
			Map<String, Object> both = new LinkedHashMap<>();
			both.put("Layout", layout(group));
			both.put("Content", content(c, group, false));
			return Reply.json(both);
		default:
			return Reply.notFound();
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> columns(Map<String, Object> group) {
		return (List<Map<String, Object>>) group.get("Columns");
	}

	private Map<String, Object> layout(Map<String, Object> group) {
		List<Map<String, Object>> columns = new ArrayList<>();
		for (Map<String, Object> col : columns(group)) {
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("ColumnOrder", Store.toInt(col.get("ColumnOrder")));
			c.put("Caption", col.get("Caption"));
			c.put("FilterFieldType", Store.toInt(col.get("FilterFieldType")));
			c.put("Type", "");
			c.put("QueryOrder", Store.toInt(col.get("ColumnOrder")));
			Map<String, Object> code = mStore.first("Code", "CodeGroupName", col.get("ColumnName"));
			c.put("CodeGroupID", code == null ? "" : code.get("CodeGroupID"));
			c.put("CardViewIndex", Store.toInt(col.get("CardViewIndex")));
			c.put("FilterGroupHeadingID", "");
			c.put("Hidden", Store.toInt(col.get("Hidden")));
			c.put("ColumnName", col.get("ColumnName"));
			c.put("ChildFilterParameter", "");
			columns.add(c);
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("FilterGroupID", group.get("PrimaryKey"));
		m.put("MainTableID", group.get("MainTableID"));
		m.put("FilterName", group.get("FilterName"));
		m.put("PrimaryKeyIndex", -1);
		m.put("DoneIndex", -1);
		m.put("DocumentIndex", -1);
		m.put("CrmUserIndex", -1);
		m.put("ColumnList", columns);
		m.put("RowLink", "");
		m.put("RowAction", 1);
		return m;
	}

	private List<Map<String, Object>> subFilterRows(Map<String, Object> group) {
		List<Map<String, Object>> rows = new ArrayList<>(mStore.where("SubFilter", "FilterGroupID", group.get("PrimaryKey")));
		rows.sort(Comparator.comparingInt(r -> Store.toInt(r.get("ViewIndex"))));
		return rows;
	}

	private List<Map<String, Object>> subFilters(Map<String, Object> group) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> s : subFilterRows(group)) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("FilterGroupID", s.get("FilterGroupID"));
			m.put("FilterID", s.get("PrimaryKey"));
			m.put("Description", s.get("Description"));
			m.put("ViewIndex", Store.toInt(s.get("ViewIndex")));
			list.add(m);
		}
		return list;
	}

	/**
	 * The FilterData of a group: the main table's records the user may read, through EntityID
	 * (any sub-filter) or the chosen sub-filter (the first when none is given), AccountID, sorted by
	 * the title column and, when paged, cut to PageNumber (1-based) of PageSize.
	 */
	private Map<String, Object> content(Call c, Map<String, Object> group, boolean paged) {
		Map<String, Object> main = mTables.byId(Store.str(group.get("MainTableID")));
		Tables.Ref ref = mTables.ref(Store.str(main.get("Name")));
		String entityId = c.param("EntityID"), accountId = c.param("AccountID");
		List<Map<String, Object>> condition = entityId == null ? condition(group, c.param("FilterID")) : List.of();
		long today = today(c.param("Today"));
		List<Map<String, Object>> views = new ArrayList<>();
		for (Map<String, Object> row : mStore.table(ref.mName)) {
			String pk = Store.str(row.get("PrimaryKey"));
			if ((entityId != null && !entityId.equals(pk)) || (accountId != null && !accountId.equals(row.get("AccountID")))
					|| mTables.securityCode(c.userId(), main, pk) == 0 || !matches(condition, ref, row, c.userId(), today))
				continue;
			views.add(mTables.view(ref, row, c.userId()));
		}
		List<Map<String, Object>> rows = group.get("Chart") != null ? chart(group, views) : projection(group, views);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("MainTableID", group.get("MainTableID"));
		m.put("FilterRow", paged ? page(rows, c.param("PageNumber"), c.param("PageSize") == null ? "50" : c.param("PageSize")) : rows);
		return m;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> condition(Map<String, Object> group, String filterId) {
		List<Map<String, Object>> subs = subFilterRows(group);
		Map<String, Object> sub = subs.isEmpty() ? null : subs.get(0);
		for (Map<String, Object> s : subs) {
			if (s.get("PrimaryKey").equals(filterId))
				sub = s;
		}
		return sub == null || sub.get("Condition") == null ? List.of() : (List<Map<String, Object>>) sub.get("Condition");
	}

	private boolean matches(List<Map<String, Object>> condition, Tables.Ref ref, Map<String, Object> row, String userId, long today) {
		String pk = Store.str(row.get("PrimaryKey"));
		for (Map<String, Object> clause : condition) {
			String column = Store.str(clause.get("Column"));
			boolean ok;
			switch (Store.str(clause.get("Op"))) {
			case "OwnedByMe":
				ok = userId.equals(mTables.owner(ref.mName, pk));
				break;
			case "FollowedByMe":
				ok = mTables.follows(userId, Store.str(ref.mMain.get("PrimaryKey")), pk);
				break;
			case "FromToday":
				Long date = Store.toLong(row.get(column));
				ok = date != null && date >= today;
				break;
			case "Equals":
				ok = Store.str(clause.get("Value")).equals(Store.str(row.get(column)));
				break;
			default:
				ok = false;
			}
			if (!ok)
				return false;
		}
		return true;
	}

	/**
	 * The app's Today: local midnight as a UTC instant ("yyyy-MM-ddTHH:mm:ss.SSS" then "Z" or
	 * "+0000"), or epoch milliseconds (the paged route); absent means the start of the current UTC day.
	 */
	static long today(String text) {
		if (text == null || text.length() < 10)
			return LocalDate.now(ZoneOffset.UTC).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
		if (text.matches("\\d+"))
			return Long.parseLong(text);
		return OffsetDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXX")).toInstant().toEpochMilli();
	}

	/** One FilterRow per record: a cell per layout column (dates as UTC text, codes as their description), sorted by title. */
	private List<Map<String, Object>> projection(Map<String, Object> group, List<Map<String, Object>> views) {
		String title = null;
		for (Map<String, Object> col : columns(group)) {
			if (Store.toInt(col.get("CardViewIndex")) == 0)
				title = Store.str(col.get("ColumnName"));
		}
		final String titleColumn = title;
		views.sort(Comparator.comparing((Map<String, Object> v) -> display(titleColumn, v.get(titleColumn), false).toLowerCase())
				.thenComparing(v -> Store.str(v.get("PrimaryKey"))));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> view : views) {
			List<Map<String, Object>> cells = new ArrayList<>();
			for (Map<String, Object> col : columns(group)) {
				String name = Store.str(col.get("ColumnName"));
				cells.add(cell(Store.toInt(col.get("ColumnOrder")),
						display(name, view.get(name), Store.toInt(col.get("FilterFieldType")) == 3)));
			}
			rows.add(row(Store.str(view.get("PrimaryKey")), cells));
		}
		return rows;
	}

	/** A row per value of the GroupBy column: its label (code description or value) and the count or the Sum. */
	private List<Map<String, Object>> chart(Map<String, Object> group, List<Map<String, Object>> views) {
		@SuppressWarnings("unchecked")
		Map<String, Object> chart = (Map<String, Object>) group.get("Chart");
		String groupBy = Store.str(chart.get("GroupBy")), sum = Store.str(chart.get("Sum"));
		Map<String, Double> totals = new TreeMap<>();
		for (Map<String, Object> view : views) {
			String label = display(groupBy, view.get(groupBy), false);
			Object value = sum == null ? Double.valueOf(1) : view.get(sum);
			totals.merge(label.isEmpty() ? "-" : label, value == null ? 0 : Double.parseDouble(Store.str(value)), Double::sum);
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map.Entry<String, Double> e : totals.entrySet())
			rows.add(row(e.getKey(), List.of(cell(0, e.getKey()), cell(1, Store.str(e.getValue())))));
		return rows;
	}

	/** A value as a list cell shows it: "" for none, UTC text for dates, a code's description for codes. */
	private String display(String column, Object value, boolean date) {
		if (value == null)
			return "";
		if (date && Store.toLong(value) != null)
			return UTC_DATE.format(Instant.ofEpochMilli(Store.toLong(value)));
		String description = mTables.codeDescription(column, value);
		return description != null ? description : Store.str(value);
	}

	private static Map<String, Object> cell(int order, String value) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ColumnOrder", order);
		m.put("Value", value);
		return m;
	}

	private static Map<String, Object> row(String primaryKey, List<Map<String, Object>> cells) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("PrimaryKey", primaryKey);
		m.put("Row", cells);
		return m;
	}

	/** Page number (1-based) of the given size; the whole list without a size. */
	static <T> List<T> page(List<T> list, String pageNumber, String pageSize) {
		if (pageSize == null)
			return list;
		int size = Integer.parseInt(pageSize), number = Math.max(1, pageNumber == null ? 1 : Integer.parseInt(pageNumber));
		int from = Math.min(list.size(), (number - 1) * size);
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
	}
}
