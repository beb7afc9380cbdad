/*
 * Downloads the Outlook settings and turns them into an ExchangeItemsMapping in the background.
 * The response is JSON whose "FileData" is Base64 text of a UTF-16 XML document. That document is
 * converted to JSON with org.json's XML class and then mapped with Gson. The result goes to the
 * listener on the main thread, and OutlookSettings caches it.
 */
package com.Lorrovia.M3.CLM.Office365.Tasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.GsonBuilder;
import com.branerix.clm.common.model.Appointment;
import com.branerix.clm.common.model.CalendarEntryType;
import com.branerix.clm.common.model.CalendarEntryTypes;
import com.branerix.clm.common.model.ExchangeItemsMapping;
import com.branerix.clm.common.model.General;
import com.branerix.clm.common.provider.HttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

public class ExchangeItemTask extends
		AsyncTask<Void, Void, ExchangeItemsMapping> {

	public interface OnReceivedExchangeItemListener {
		void OnReceivedExchangeItem(ExchangeItemsMapping result);
	}

	private OnReceivedExchangeItemListener mListener;
	private Context mContext;

	public ExchangeItemTask(Context context) {

		mContext = context;
	}

	protected ExchangeItemsMapping doInBackground(Void... params) {
		Uri.Builder uri = HttpClient.newHttpUrlBuilder(mContext);
		uri.appendEncodedPath("Navigation/OutlookSettings");
		final Request req = HttpClient.newRequestBuilder(mContext)
				.url(uri.toString()).build();
		// Stays null if any step fails before the mapping is created. A later failure returns a
		// mapping that holds only the general section.
		ExchangeItemsMapping exchangeItemsMapping = null;
		try {
			Response res = HttpClient.INSTANCE.execute(req);
			JSONObject resObject = new JSONObject(res.body().string());
			byte[] base64DecodedBytes = Base64.decode(
					resObject.getString("FileData"), Base64.DEFAULT);
			// With the "UTF-16" charset, a byte-order mark chooses the byte order; without one,
			// big-endian is assumed.
			String fileDataString = new String(base64DecodedBytes, "UTF-16");
			// XML.toJSONObject turns repeated sibling elements into a JSONArray but a single
			// element into a JSONObject, which is why calendarentrytype is checked both ways
			// below.
			JSONObject jsonFileData = XML.toJSONObject(fileDataString);
			
			JSONObject exchangeitemsmappingJSONObject = jsonFileData.getJSONObject("exchangeitemsmapping");
		    JSONObject generalJSONObject = exchangeitemsmappingJSONObject.getJSONObject("general");
		    
		    General general = new GsonBuilder().create().fromJson(generalJSONObject.toString(),General.class);
		    
		    exchangeItemsMapping = new ExchangeItemsMapping();
		    exchangeItemsMapping.setGeneral(general);
		    
		    JSONObject appointmentJSONObject = exchangeitemsmappingJSONObject.getJSONObject("appointment");
		    // An empty calendarentrytypes element converts to empty text. In that case the
		    // appointment is never set and only the general section is returned.
		    String calendarEntryTypesText = appointmentJSONObject.getString("calendarentrytypes");
		    
		    if (calendarEntryTypesText != null && !calendarEntryTypesText.trim().isEmpty()) {
		    	
		    	JSONObject calendarentrytypesJSONObject = appointmentJSONObject.getJSONObject("calendarentrytypes");
		    
			    
			    // If the value is neither an array nor an object, the appointment is left unset.
			    Object obj = calendarentrytypesJSONObject.get("calendarentrytype");
		
			    if (obj instanceof JSONArray) {
			    	// Reparses the whole section with Gson, replacing the mapping built above, so
			    	// the general part comes from this parse as well.
			    	exchangeItemsMapping = (new GsonBuilder().create().fromJson(exchangeitemsmappingJSONObject.toString(),ExchangeItemsMapping.class));
			    }
			    else if (obj instanceof JSONObject) {
			    	// a single entry type is not an array, so wrap it in a list
			    	CalendarEntryType calendarEntryType = new GsonBuilder().create().fromJson(obj.toString(),CalendarEntryType.class);
			    	// The appointment built here holds only the one-item entry type list, and it
			    	// is attached to the mapping that already carries the general section.
			    	Appointment appointment = new Appointment();
			    	CalendarEntryTypes calendarEntryTypes = new CalendarEntryTypes();
			    	List<CalendarEntryType> list = new ArrayList<CalendarEntryType>();
			    	list.add(calendarEntryType);
			    	calendarEntryTypes.setCalendarentrytype(list);
			    	appointment.setCalendarentrytypes(calendarEntryTypes);
			    	exchangeItemsMapping.setAppointment(appointment);
			    	
			    }
		    }
		  
		} catch (Exception e) {
			// The exception is printed and the task returns whatever mapping was built up to this
			// point.
			e.printStackTrace();
		}

		return exchangeItemsMapping;
	}

	protected void onPostExecute(ExchangeItemsMapping result) {
		if (mListener != null) {
			mListener.OnReceivedExchangeItem(result);
		}
	}

	/**
	 * Must be set before the task finishes, because without a listener the result is dropped.
	 */
	public void setOnReceivedExchangeItemListener(
			OnReceivedExchangeItemListener l) {
		mListener = l;
	}
}
