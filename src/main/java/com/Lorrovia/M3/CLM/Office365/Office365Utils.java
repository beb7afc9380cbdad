/*
 * Helpers that decide whether Office365 handling applies to an activity, and that fetch the
 * identifiers needed for that decision. The exchange-items mapping and the email type are read
 * back from the CLM cache, where OutlookSettings stores them. The activity id and the activity
 * code are fetched with GET requests through HttpClient. The tasks chain these calls: they get the
 * activity id, then its code, then check that code against the cached calendar entry types before
 * asking for a token.
 */
package com.Lorrovia.M3.CLM.Office365;

import android.content.Context;
import android.net.Uri;

import com.Lorrovia.M3.CLM.utils.CLM;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.branerix.clm.common.model.CalendarEntryType;
import com.branerix.clm.common.model.ExchangeItemsMapping;
import com.branerix.clm.common.provider.HttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Office365Utils {
	
	public static final String EMAIL_TYPE_KEY = "email_type";
	public static final String EXCHANGE_ITEM_KEY = "exchange_item";
	
	/**
	 * The cached email type must equal this value for isOffice365Enabled to return true.
	 */
	private static final int OUTLOOK_TYPE = 1;
	
	/**
	 * Only these table names can enable Office365 handling; any other table gives false.
	 */
	private static ArrayList<String> activityTables;
	
	static {
		activityTables = new ArrayList<String>();
		activityTables.add("Activity");
		activityTables.add("ActivityNotebook");
		activityTables.add("ActivityShare");
	}

	/**
	 * Returns true only when all of these hold: the table is in activityTables, the cached email
	 * type equals OUTLOOK_TYPE, the activity integration flag is set, and the integration type
	 * equals "Office365" exactly, with case counting. For example, a null table or "Contact"
	 * returns false before the cache is read.
	 */
	public static boolean isOffice365Enabled(Context context,
			String calledTable) {

		boolean isOffice365Enabled = false;

		if (calledTable != null && activityTables.contains(calledTable)) {
			int emailActiontype = getEmailApplicationFromCache(context);

			ExchangeItemsMapping exchangeItemsMapping = getExchangeItemsMappingFromCache(context);

			if (exchangeItemsMapping == null
					|| exchangeItemsMapping.getGeneral() == null
					|| exchangeItemsMapping.getGeneral()
							.getOutlookintegrationtype() == null)
				return isOffice365Enabled;

			if (emailActiontype == OUTLOOK_TYPE
					&& exchangeItemsMapping.getGeneral()
							.isEnableactivityexchangeserverintegration()
					&& exchangeItemsMapping.getGeneral()
							.getOutlookintegrationtype().equals("Office365")) {
				isOffice365Enabled = true;
			}
		}
		return isOffice365Enabled;

	}

	/**
	 * Compares the code with each cached calendar entry type's codeid, ignoring case, so "mtg"
	 * matches a codeid of "MTG". Null entries and null codeids are skipped. A missing mapping or a
	 * null code gives false.
	 */
	public static boolean isValidOffice365EntryType(Context context,
			String activityCode) {

		boolean isValidOffice365Type = false;
		ExchangeItemsMapping exchangeItemsMapping = getExchangeItemsMappingFromCache(context);

		if (exchangeItemsMapping == null
				|| exchangeItemsMapping.getAppointment() == null
				|| exchangeItemsMapping.getAppointment()
						.getCalendarentrytypes() == null
				|| exchangeItemsMapping.getAppointment()
						.getCalendarentrytypes().getCalendarentrytype() == null
				|| activityCode == null)
			return isValidOffice365Type;

		List<CalendarEntryType> calendarEntryTypes = exchangeItemsMapping
				.getAppointment().getCalendarentrytypes()
				.getCalendarentrytype();

		for (CalendarEntryType calendarEntryType : calendarEntryTypes) {

			if (calendarEntryType == null || calendarEntryType.getCodeid() == null)
				continue;
			
			if (calendarEntryType.getCodeid().equalsIgnoreCase(
					activityCode)) {
				isValidOffice365Type = true;
				break;
			}
		}

		return isValidOffice365Type;
	}

	/**
	 * Nests the values under the table name, next to the token. For table "Activity" the result is
	 * {"Activity": values, "AccessToken": token}. If a put throws, the object is returned as far
	 * as it was filled.
	 */
	public static JSONObject addTokenToJSONObject(String tableName,
			String accessToken, JSONObject values) {
		JSONObject newJSONObj = new JSONObject();
		try {

			newJSONObj.put(tableName, values);
			newJSONObj.put("AccessToken", accessToken);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return newJSONObj;
	}

	/**
	 * Returns null when nothing is cached. Otherwise Gson parses the JSON text that
	 * OutlookSettings wrote.
	 */
	public static ExchangeItemsMapping getExchangeItemsMappingFromCache(
			Context context) {
		String cachedString = CLM.getInstance(context).getCache(
				EXCHANGE_ITEM_KEY);

		if (cachedString == null)
			return null;

		Gson gson = new GsonBuilder().create();
		return gson.fromJson(cachedString, ExchangeItemsMapping.class);

	}

	/**
	 * Defaults to 0 when nothing is cached. A cached value that is not a number makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public static int getEmailApplicationFromCache(Context context) {
		String emailapp = CLM.getInstance(context).getCache(EMAIL_TYPE_KEY);
		
		if (emailapp == null)
			return 0;

		return Integer.parseInt(emailapp);
	}
	
	/**
	 * Sends GET Activity/Get with ActivityID as a query parameter and reads "ActivityTypeCODE"
	 * from the JSON body. A blank id returns null without a request. Any network, parse or
	 * missing-key failure is printed and yields null.
	 */
	public static String getActivityCode(Context context, String activityId) {
		String activityCode = null; 
		
		if (activityId == null || activityId.trim().isEmpty())
			return activityCode;
		
		Uri.Builder uri = HttpClient.newHttpUrlBuilder(context);
		uri.appendEncodedPath("Activity/Get").appendQueryParameter(
				"ActivityID", activityId);
		final Request req = HttpClient.newRequestBuilder(context)
				.url(uri.toString()).build();
		try {
			Response res = HttpClient.INSTANCE.execute(req);
			JSONObject resObject = new JSONObject(res.body().string());

			activityCode = resObject.getString("ActivityTypeCODE");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return activityCode;
	}
	
	/**
	 * The path and the parameter name are both built from the table name. For table
	 * "ActivityShare" and key 42 it requests ActivityShare/Get?ActivityShareID=42, then reads
	 * "ActivityID". Failures yield null, as in getActivityCode.
	 */
	public static String getActivityID(Context context, String primarykey, String calledTable) {
		String activityId = null; 
		
		if (primarykey == null || primarykey.trim().isEmpty() || calledTable == null || calledTable.trim().isEmpty())
			return activityId;
		
		Uri.Builder uri = HttpClient.newHttpUrlBuilder(context);
		uri.appendEncodedPath(calledTable+"/Get").appendQueryParameter(
				calledTable+"ID", primarykey);  // if calledTable is "ActivityNotebook"  "ActivityNotebookID"
		final Request req = HttpClient.newRequestBuilder(context)
				.url(uri.toString()).build();
		try {
			Response res = HttpClient.INSTANCE.execute(req);
			JSONObject resObject = new JSONObject(res.body().string());

			activityId = resObject.getString("ActivityID");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return activityId;
	}


}
