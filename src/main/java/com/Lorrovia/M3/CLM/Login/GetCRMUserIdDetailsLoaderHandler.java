/*
 * Fetches the profile details, as a CRMUserID, for a given CRM user id from the local user
 * provider and reports them to a listener. The final contract is shared by onCreateLoader, which
 * builds the query URI from the id, and by onLoadFinished, which decodes the cursor. Both
 * therefore use the same details contract.
 */
package com.Lorrovia.M3.CLM.Login;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalUserContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.CRMUserID;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.UserContentProvider;

public class GetCRMUserIdDetailsLoaderHandler  implements LoaderCallbackHandler.LoaderHandler<Cursor> {

    /**
     * Called with the decoded details, or with null when the response does not report success.
     */
    public interface GetCRMUserIdDetailsLoaderHandlerListener {
        void onGetCRMUserIdDetailsLoaderHandlerLoadFinished(CRMUserID crmUserId);
    }

    private GetCRMUserIdDetailsLoaderHandlerListener mListener = null;
    private final UserContentProvider.UserProfileDetailsContract mContract = new UserContentProvider.UserProfileDetailsContract(LocalUserContentProvider.class);
    private final Context mContext;
    private final String mCRMUserId;

    public GetCRMUserIdDetailsLoaderHandler(Context context, String crmUserId) {
        mContext = context;
        mCRMUserId = crmUserId;
    }

    @Override
    public Loader<Cursor> onCreateLoader(Bundle args) {
        return new CursorLoader(mContext, mContract.createUri(mCRMUserId), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The response is built and decoded before the listener check, so this work happens even
        // when no listener is set.
        ContentProviderResponse response = new ContentProviderResponse(data);
        CRMUserID details = null;
        // Only a successful response gives details; otherwise the listener gets null.
        if (response.success()) {
            details = response.getResult(mContract);
        }
        if (mListener != null) {
            mListener.onGetCRMUserIdDetailsLoaderHandlerLoadFinished(details);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Set this before the loader finishes, or its result is not delivered.
     */
    public void setListener(GetCRMUserIdDetailsLoaderHandlerListener listener) {
        mListener = listener;
    }
}
