/*
 * Runs the login steps as a chain of local loads, each started from the previous step's callback:
 * the current user's record, then that user's profile details, then the string table for the
 * profile's language, then the entity permissions. Results are stored in the CLM object from
 * getCLM, namely the user id, display name, strings and user rights, and the strings and rights
 * are written on AsyncTask background threads. Only one handler is active at a time in mHandler.
 * Any null result or failed store ends the chain with onAttemptFailed on the host activity, and
 * storing all rights ends it with onAttemptSuccessful.
 */
package com.Lorrovia.M3.CLM.Login;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.utils.BaseFragment;
import com.Lorrovia.M3.CLM.utils.CLM;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.CRMUserID;
import com.branerix.clm.common.model.EntityPermissionMetaData;
import com.branerix.clm.common.model.EntityPermissionTable;
import com.branerix.clm.common.model.StringTableData;
import com.branerix.clm.common.model.User;

public class LoginDataLoader  extends BaseFragment
    implements  CRMUserIDHandler.GetCRMUserListener, GetCRMUserIdDetailsLoaderHandler.GetCRMUserIdDetailsLoaderHandlerListener,  StringHandler.OnGetStringListener, EntityPermissionHandler.OnGetEntityPermissionTableListener
{
    /**
     * Holds only the most recently started background task, so that onDestroy can cancel it.
     */
    private  AsyncTask<?,?,?> mAsyncTask;

    /**
     * Implemented by the host activity, which receives the outcome of an attempt when the chain
     * ends.
     */
    public static interface LoginAttemptListener {
        void onAttemptFailed();
        void onAttemptSuccessful();
    }

    /**
     * The handler for the step in progress, or null between steps. It identifies which loader to
     * destroy when that step reports back.
     */
    private LoaderCallbackHandler.LoaderHandler<Cursor> mHandler;
    private LoaderCallbackHandler<Cursor> mLoaderHandler;
    private LoginAttemptListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(mLoaderHandler == null)
        {
            // Created once and kept if onCreate runs again on this instance. All loads in the
            // chain go through this fragment's loader manager.
            mLoaderHandler = new LoaderCallbackHandler<Cursor>(getLoaderManager());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if(mListener == null)
        {
            try{
                // The host activity must implement LoginAttemptListener. If it does not, the stack
                // trace is printed and mListener stays null.
                mListener = (LoginAttemptListener)getActivity();
            }catch(ClassCastException e){
                e.printStackTrace();
            }
        }

        // If a step was in progress, its handler is registered with the loader handler again so
        // that step's callback can still arrive.
        if(mHandler != null)
        {
            mLoaderHandler.initLoader(mHandler, null);
        }
    }

    public void attemptLogin()
    {
        // Starts the chain; the user is looked up by the username that CRMUserIDHandler reads from
        // CurrentContext.
        mHandler = new CRMUserIDHandler(getActivity());
        ((CRMUserIDHandler)mHandler).setGetCRMUserListener(this);

        mLoaderHandler.initLoader(mHandler, null);
    }

    @Override
    public void onGetCRMUserIdDetailsLoaderHandlerLoadFinished(final CRMUserID crmUserId)
    {
        mLoaderHandler.destroyLoader(mHandler);
        mHandler = null;

        if (crmUserId == null) {
            mListener.onAttemptFailed();
        } else {

            final CLM clm = getCLM();
            // Builds the display name from first name and surname joined by one space, e.g. "Ana"
            // and "Silva" give "Ana Silva".
            clm.setCRMUserName(crmUserId.getFirstName() + " " + crmUserId.getSurname());
            // The string table is chosen by the profile's language id.
            mHandler = new StringHandler(getActivity(), crmUserId.getLanguageID());
            ((StringHandler )mHandler).setOnGetStringListener(this);

            mLoaderHandler.initLoader(mHandler, null);
        }
    }

    @Override
    public void getCRMUser(final User user)
    {
        // The finished step's loader is destroyed before mHandler is replaced, so the next
        // initLoader call starts from a new handler.
        mLoaderHandler.destroyLoader(mHandler);
        mHandler = null;

        if(user == null) {
            mListener.onAttemptFailed();
        }else {
            // The user id is stored in CLM here because the permission step later reads it back
            // with clm.getCRMUserID().
            getCLM().setCRMUserID(user.getId());
            mHandler = new GetCRMUserIdDetailsLoaderHandler(getActivity(), user.getId());
            ((GetCRMUserIdDetailsLoaderHandler )mHandler).setListener(this);

            mLoaderHandler.initLoader(mHandler, null);
        }
    }

    @Override
    public void onGetString(
        LoaderCallbackHandler.LoaderHandler<Cursor> handler,
        final StringTableData[] strings)
    {
        mLoaderHandler.destroyLoader(mHandler);
        mHandler = null;

        if(strings == null)
        {
            mListener.onAttemptFailed();
        }else{

            final CLM clm = getCLM();

            mAsyncTask = new AsyncTask<Void, Void, Boolean >(){
                @Override
                protected Boolean doInBackground(Void... params) {
                    try{
                        // An exception while storing any entry makes the task return false and
                        // fails the attempt, with the earlier entries already stored.
                        for(StringTableData str : strings) {
                            clm.putString(str.getKeyValue(), str.getDescription());
                        }
                        return true;
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result)
                {
                    // Permissions are loaded only after every string has been stored, because
                    // onPostExecute runs once doInBackground has returned.
                    if(result)
                    {
                        mHandler = new EntityPermissionHandler(getActivity(), clm.getCRMUserID());
                        ((EntityPermissionHandler )mHandler).setOnGetEntityPermissionTableListener(LoginDataLoader.this);

                        mLoaderHandler.initLoader(mHandler, null);
                    }
                    else
                        mListener.onAttemptFailed();
                }
            }.execute();
        }
    }

    @Override
    public void onGetEntityPermissionTable(
        LoaderCallbackHandler.LoaderHandler<Cursor> handler,
        final EntityPermissionTable permissionTable)
    {
        mLoaderHandler.destroyLoader(mHandler);
        mHandler = null;

        if(permissionTable == null)
        {
            mListener.onAttemptFailed();
        }else{

            final CLM clm = getCLM();

            mAsyncTask = new AsyncTask<Void, Void, Boolean>()
            {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                try{
                    // Each permission entry adds the rights for its table id. An exception
                    // part-way through leaves the earlier rights added and reports failure.
                    for(EntityPermissionMetaData per : permissionTable.getPermissions())
                    {
                        clm.addUserRights(per.getTableid(), per.getUserrights());
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                if(result)
                    mListener.onAttemptSuccessful();
                else
                    mListener.onAttemptFailed();
            }
        }.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the latest task is cancelled; cancel(true) also interrupts its background thread if
        // it is running.
        if(mAsyncTask != null && !mAsyncTask.isCancelled()) {
            mAsyncTask.cancel(true);
        }
    }
}
