/*
 * Follows or unfollows an entity for a user. The constructor flag chooses the SetFollow or
 * RemoveFollow route, and doInBackground sends a GET with the table id, primary key and user id as
 * query parameters. It parses the body as a boolean only on HTTP 200, and onPostExecute passes
 * that value to the listener on the UI thread.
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

/**
 * Entity Subscription Task
 */
public class EntitySubscribeTask extends AsyncTask<String, Void, Boolean> {

    private Context mContext;
    private OnEntitySubscribedListener mListener;
    /**
     * Fixed when the task is built, so one task instance only ever subscribes or only
     * unsubscribes.
     */
    private boolean mDoSubscribe;

    //Constructor to create a task
    public EntitySubscribeTask(Context context, boolean subscribe) {
        mContext = context;
        mDoSubscribe = subscribe;
    }

    //Send a request to add/remove subscription
    @Override
    protected Boolean doInBackground(String... params) {
        //Build request subRoutes
        String subRoutes = "EntitySubscription/" + (mDoSubscribe ? "SetFollow" : "RemoveFollow");
        // Params are the table id, the entity primary key and the CRM user id, in that order; all
        // three are sent.
        String entityTableId = params[0];
        String entityPrimaryKey = params[1];
        String crmUserId = params[2];

        //Create builder, add parameters and build http request
        Uri.Builder builder = HttpClient.newHttpUrlBuilder(mContext);
        builder.appendEncodedPath(subRoutes);
        builder.appendQueryParameter("TableID", entityTableId);
        builder.appendQueryParameter("EntityPrimaryKey", entityPrimaryKey);
        builder.appendQueryParameter("CRMUserID", crmUserId);
        Request req = HttpClient.newRequestBuilder(mContext)
                .url(builder.build().toString())
                .get()
                .build();

        // Stays false unless the status is 200 and the body reads "true" in any case. An I/O
        // failure and a refusal from the server therefore look the same to the listener.
        boolean result = false;

        //Execute http request and return new subscription task status
        try {
            final Response res = HttpClient.INSTANCE.execute(req);
            if (res.code() == HttpURLConnection.HTTP_OK) {
                result = Boolean.parseBoolean(res.body().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        //Provide added/removed subscription status to the listener
        if(mListener != null)
            mListener.OnEntitySubscribed(result);
    }

    //Provide a listener for "onpostexecute"
    public void setOnEntitySubscribedListener(OnEntitySubscribedListener listener) {
        mListener = listener;
    }

    public interface OnEntitySubscribedListener {
        void OnEntitySubscribed(boolean subscribed);
    }
}
