/*
 * Retrieves the filter content for a filter group and an entity and hands the resulting
 * FilterData, or null, to a listener on the UI thread. doInBackground writes the query string into
 * the path text, sends the request through the shared HttpClient and converts the body with
 * HttpClient's JSON converter.
 */
package com.Lorrovia.M3.CLM.Detail;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.Lorrovia.M3.CLM.Model.FilterData;
import com.branerix.clm.common.provider.HttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Entity FilterRecordData Task
 */
public class EntityFilterRecordTask extends AsyncTask<String, Void, FilterData> {
    private Context mContext;

    private OnReceivedEntityFilterRecordListener mListener;

    public EntityFilterRecordTask(Context context) {
        mContext = context;
    }

    @Override
    protected FilterData doInBackground(String... params) {
        // Params are the filter group id, the entity primary key and the account id; the account
        // id may be null.
        String FilterGroupID = params[0];
        String EntityPrimaryKey = params[1];
        String AccountID = params[2];
        FilterData filterData = null;

        // Example: group "7", entity "42" and no account give
        // Filter/GetFilterContent?FilterGroupID=7&EntityID=42. AccountID is added only when it is
        // non-null, and the text goes in as given, without escaping.
        String subRoutes ="Filter/GetFilterContent?FilterGroupID=" + FilterGroupID + "&EntityID=" + EntityPrimaryKey
                + (AccountID == null ? "" : "&AccountID=" + AccountID);

        //build url of request
        Uri.Builder builder = HttpClient.newHttpUrlBuilder(mContext);
        builder.appendEncodedPath(subRoutes);
        String url = builder.build().toString();

        Request.Builder request = HttpClient.newRequestBuilder(mContext);
        request.url(url).get();

        Response response = HttpClient.INSTANCE.execute(request.build());

        // The body is converted only when execute returns a response; if reading the body fails,
        // filterData stays null.
        if (response != null) {
            try {
                filterData = HttpClient.newJSONConverter(response.body().string())
                        .getResult(FilterData.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (filterData == null) {
            // error happen
        }

        return filterData;
    }

    @Override
    protected void onPostExecute(FilterData result) {
        // The listener receives null when there was no response or the body could not be read.
        if (mListener != null) {
            mListener.onReceivedEntityFilterRecord(result);
        }
    }

    public void setOnReceivedEntityFilterRecord(OnReceivedEntityFilterRecordListener listener) {
        mListener = listener;
    }

    public interface OnReceivedEntityFilterRecordListener {
        void onReceivedEntityFilterRecord(FilterData filterData);
    }
}
