/*
 * Fetches sales teams and then CRM users from the server in the background, and hands the combined
 * JSON records to a listener on the UI thread. Each record gets an IsUser flag, false for teams
 * and true for users, so a consumer can tell the two kinds apart in one list. The two requests are
 * independent: a non-200 reply or an IOException on one leaves its records out while the other is
 * still tried, so the list can be partial or empty. The execute parameters are not read; only the
 * base URL from HttpClient is used.
 */
package com.Lorrovia.M3.CLM.SharePermission;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.common.collect.Lists;
import com.branerix.clm.common.provider.HttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This returns the list of user and sales team via CRM server
 */
public class UserAndSalesTeamRetrieverTask extends AsyncTask<String, Void, List<JSONObject>>{
    private OnReceivedUserAndSalesTeamListListener mListener;
    private Context mContext;

    public interface OnReceivedUserAndSalesTeamListListener{
        void OnReceivedUserAndSalesTeamList(List<JSONObject> records);
    }

    public UserAndSalesTeamRetrieverTask(Context context){
        mContext = context;
    }

    @Override
    protected List<JSONObject> doInBackground(String... params) {
        List<JSONObject> list = Lists.newArrayList();

        final Uri.Builder builder = HttpClient.newHttpUrlBuilder(mContext);
        String url = builder.build().toString();
        // The endpoint path is appended to the base URL built from the context.
        Request req = HttpClient.newRequestBuilder(mContext).url(url + "/SalesTeam/GetSalesTeamList").build();
        Response res;
        try {
            res = HttpClient.INSTANCE.execute(req);
            if (res.code() == HttpURLConnection.HTTP_OK) {
                List<JSONObject> salesTeams = HttpClient.newJSONConverter(res.body().string()).getResultAsList(JSONObject.class);
                for(JSONObject jo : salesTeams) {
                    addFlag(jo, false);
                    list.add(jo);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        req = HttpClient.newRequestBuilder(mContext).url(url + "/CRMUser/GetCRMUserList").build();
        try {
            res = HttpClient.INSTANCE.execute(req);
            if (res.code() == HttpURLConnection.HTTP_OK) {
                List<JSONObject> users = HttpClient.newJSONConverter(res.body().string()).getResultAsList(JSONObject.class);
                for(JSONObject jo : users) {
                    addFlag(jo, true);
                    list.add(jo);
                }
            }
        }catch(IOException e){
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<JSONObject> jsonObjects) {
        // With no listener set, the results are dropped.
        if(mListener != null)
            mListener.OnReceivedUserAndSalesTeamList(jsonObjects);
    }

    public void setOnReceivedUserAndSalesTeamList(OnReceivedUserAndSalesTeamListListener listener){
        mListener = listener;
    }

    /**
     * A JSONException from put is printed, and the record is still added without the flag.
     */
    private void addFlag(JSONObject data, boolean isUser){
        try {
            data.put("IsUser", isUser);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
}
