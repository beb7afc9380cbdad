/*
 * Saves a set of edited entity tables in order, main table first, by POSTing each table's JSON to
 * "<table>/<action>" and recording a per-table success flag read from the response body. While
 * processing the main table it captures that table's primary key, then copies the key into each
 * detail table whose link field holds the text "null". Tables enabled for Office365 that have a
 * valid activity type get a "/Office365" route and an access token added to their JSON. The map of
 * table name to success goes to the listener.
 */
package com.Lorrovia.M3.CLM.Detail;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.Lorrovia.M3.CLM.Office365.Authentication;
import com.Lorrovia.M3.CLM.Office365.Office365Utils;
import com.Lorrovia.M3.CLM.utils.CLMUtils;
import com.branerix.clm.common.provider.HttpClient;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EntitySaveTask extends AsyncTask<String, Void, Map<String, Boolean>> {

    /**
     * Keyed by table name; the JSON objects are changed in place (AccountID, link to the main key)
     * before they are sent.
     */
    private Map<String, JSONObject> mEntityData;
    private OnSavingCompletedListener mListener;

    private Context mContext;

    public EntitySaveTask(Context context, Map<String, JSONObject> entityData) {
        mContext = context;
        mEntityData = entityData;
    }

    @Override
    protected Map<String, Boolean> doInBackground(String... params) {
        Map<String, Boolean> tableStatuses = new HashMap<>();

        // Params are the action, the main table name and the account id, which may be null;
        // origAction holds the action without the Office365 suffix so it can be restored.
        String action = params[0],
                origAction = params[0],
                mainEntityTableName = params[1],
                AccountID = params[2],
                mainEntityPrimaryKey = "",
                jsonContent;

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        String[] keysArray = new String[mEntityData.size()];
        // Example: keys Notes, Contract, Addresses with main table Contract sort to Contract,
        // Addresses, Notes.
        mEntityData.keySet().toArray(keysArray);
        // The main table comes first, then the others in alphabetical order, so each detail table
        // sees the main table's primary key.
        Arrays.sort(keysArray, (a, b) -> a.equals(mainEntityTableName) ? -1 : b.equals(mainEntityTableName) ? 1 : a.compareTo(b));
        // save main entity firstly
        for (String key : keysArray) {
            JSONObject finalJSON;

            JSONObject entityJson = mEntityData.get(key);
            if (!key.equals(mainEntityTableName)) {
                // detail entity does not have primary key
                try {
                    String pk = entityJson.getString(mainEntityTableName + "ID");
                    // Once this branch runs, action and origAction stay "Save" for every later
                    // table as well. If the main table is absent from the map, the key copied here
                    // is the empty string.
                    if (pk.equals("null")) {
                        action = "Save";
                        origAction = action;
                        entityJson.put(mainEntityTableName + "ID", mainEntityPrimaryKey);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Already set by the time any detail table is read, because the sort puts the main
                // table first.
                mainEntityPrimaryKey = CLMUtils.getStringFromJSONObject(entityJson, "PrimaryKey");

                if (AccountID != null) { //This is for entities that need a parent account
                    // AccountID is only overwritten when the JSON already has that field; it is
                    // never added.
                    if (entityJson.has("AccountID")) {
                        try {
                            entityJson.put("AccountID", AccountID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (Office365Utils.isOffice365Enabled(mContext, key)) {
                try {
                    String entryType = entityJson.getString("ActivityTypeCODE");
                    if (Office365Utils.isValidOffice365EntryType(mContext, entryType)) {
                        String accessToken = Authentication.acquireAccessToken(mContext);
                        // The suffix sends this table to the Office365 route; origAction keeps the
                        // plain action so tables that are not enabled can switch back.
                        action += "/Office365";
                        finalJSON = Office365Utils.addTokenToJSONObject(key, accessToken, entityJson);
                    } else
                        finalJSON = entityJson;
                } catch (JSONException e) {
                    e.printStackTrace();
                    finalJSON = entityJson;
                }
            } else {
                // Restores the plain action for a table that is not Office365-enabled.
                action = origAction;
                finalJSON = entityJson;
            }

            final Uri.Builder uriBuilder = HttpClient.newHttpUrlBuilder(mContext);
            uriBuilder.appendEncodedPath(key + "/" + action);
            String savePath = uriBuilder.build().toString();
            Log.d(getClass().getName(), savePath);

            RequestBody body = RequestBody.create(JSON, finalJSON.toString());
            Request request = HttpClient.newRequestBuilder(mContext).url(savePath).post(body).build();
            try {
                Response response = HttpClient.INSTANCE.execute(request);
                jsonContent = response.body().string();
                // parseBoolean gives true only for the text "true" in any case, so any other body
                // counts as a failed save.
                boolean saveResult = Boolean.parseBoolean(jsonContent);
                tableStatuses.put(key, saveResult);
            } catch (IOException e) {
                // An I/O failure records false for this table, and the loop goes on to the next
                // one.
                tableStatuses.put(key, false);
                e.printStackTrace();
            }
        }

        return tableStatuses;
    }

    @Override
    protected void onPostExecute(Map<String, Boolean> result) {
        if (mListener != null)
            mListener.onSavingCompleted(result);
    }

    public void setOnSavingCompletedListener(OnSavingCompletedListener l) {
        mListener = l;
    }

    public interface OnSavingCompletedListener {
        void onSavingCompleted(Map<String, Boolean> results);
    }
}
