/*
 * Stand-in of the CRM REST server for tests (not the real server): one request and its reply.
 * Started in-process through CrmServer.start(port, office365) by the tests and by the README's
 * start command.
 */
package crmserver;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A request after the base path "/crm/": method, path segments, query parameters (names matched
 * case-insensitively, values URL-decoded), body and the authenticated user row.
 */
class Call {

	final String mMethod;
	final List<String> mSegments;
	final String mQuery;
	final String mBody;
	final Map<String, Object> mUser;
	private final Map<String, String> mParams = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/** The Office 365 access token the request carried, once checked. */
	String mAccessToken;

	Call(String method, String path, String query, String body, Map<String, Object> user) {
		mMethod = method;
		mSegments = new ArrayList<>(Arrays.asList(path.split("/")));
		mQuery = query == null ? "" : query;
		mBody = body;
		mUser = user;
		for (String pair : mQuery.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			mParams.putIfAbsent(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** Path segment i, or "" when there is none. */
	String seg(int i) {
		return i < mSegments.size() ? mSegments.get(i) : "";
	}

	/** A query parameter, or null when absent, empty or the text "null" (the app's missing value). */
	String param(String name) {
		String v = mParams.get(name);
		return v == null || v.isEmpty() || v.equals("null") ? null : v;
	}

	String userId() {
		return Store.str(mUser.get("PrimaryKey"));
	}

	/** The body as a JSON object, or null when it is not one. */
	Map<String, Object> jsonBody() {
		return parseObject(mBody);
	}

	/** A JSON object text as a map, or null when it is not one. */
	static Map<String, Object> parseObject(String json) {
		try {
			return Store.GSON.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
		} catch (JsonParseException | IllegalStateException e) {
			return null;
		}
	}

	/** A status code and body (JSON unless noted). */
	static class Reply {
		final int mStatus;
		final String mBody;

		Reply(int status, String body) {
			mStatus = status;
			mBody = body == null ? "" : body;
		}

		static Reply json(Object value) {
			return new Reply(200, Store.GSON.toJson(value));
		}

		static Reply text(String text) {
			return new Reply(200, text);
		}

		/** The bare body "true" that the app's Boolean.parseBoolean callers need. */
		static Reply ok() {
			return new Reply(200, "true");
		}

		/** A write or delete the user has no right to, or a missing Office 365 token. */
		static Reply refused() {
			return new Reply(400, "false");
		}

		static Reply notFound() {
			return new Reply(404, "");
		}
	}
}
