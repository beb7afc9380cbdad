/*
 * Fetches one entity record as JSON on a background thread and hands it, with its table name, to a
 * listener on the UI thread. doInBackground builds the URL from the table name and action, sends
 * it through the shared HttpClient, and parses the body only on HTTP 200. mTableName is written in
 * the background step and read in onPostExecute, so the callback names the table of the request
 * just run.
 */
package com.Lorrovia.M3.CLM.Detail;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.branerix.clm.common.provider.HttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityDetailDataTask extends AsyncTask<String, Void, JSONObject> {

    private final Context mContext;
    /**
     * Optional; when none is set, onPostExecute drops the result.
     */
    private OnReceivedEntityDataListener mListener;

    private String mTableName;

    public EntityDetailDataTask(Context context) {
        mContext = context;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        Uri.Builder builder = HttpClient.newHttpUrlBuilder(mContext);

        // Params are the table name and the action, then an id label and a primary key; the last
        // two are read only when the action is not "Create".
        String tableName = params[0];
        String action = params[1];

        if (!action.equals("Create")) {
            String idLabel = params[2];
            String primaryKey = params[3];
            // Example: label "Contract" and key "42" add the query parameter ContractID=42.
            builder.appendQueryParameter(idLabel + "ID", primaryKey);
        }

        mTableName = tableName;
        // Example: table "Contract" with action "Edit" appends the path Contract/Edit to the base
        // URL.
        String subRoute = tableName + "/" + action;
        builder.appendEncodedPath(subRoute);

        Request req = HttpClient.newRequestBuilder(mContext)
                .url(builder.toString())
                .build();

        // Stays null on a non-200 status, an I/O failure or an unparseable body, so the listener
        // gets null in each of those cases.
        JSONObject json = null;

        try {
            final Response res = HttpClient.INSTANCE.execute(req);
            if (res.code() == HttpURLConnection.HTTP_OK)
                json = new JSONObject(res.body().string());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (mListener != null)
            mListener.OnReceivedEntityData(mTableName, result);
    }

    public void setOnReceivedEntityDataListener(OnReceivedEntityDataListener l) {
        mListener = l;
    }

    public interface OnReceivedEntityDataListener {
        void OnReceivedEntityData(String tableName, JSONObject object);
    }
}
