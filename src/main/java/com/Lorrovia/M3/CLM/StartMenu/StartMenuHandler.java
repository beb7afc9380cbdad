/*
 * Loads the start menu from the local menu content provider through a CursorLoader and passes the
 * decoded StartMenu to one registered listener. The loader framework calls onCreateLoader and then
 * onLoadFinished with the cursor. The cursor is wrapped in a ContentProviderResponse and decoded
 * with the same contract that built the query URI. An unsuccessful response, or no listener, ends
 * with nothing reported.
 */
package com.Lorrovia.M3.CLM.StartMenu;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalMenuContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.StartMenu;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.MenuContentProvider;

public class StartMenuHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {
        private final Context mCtx;
        private final MenuContentProvider.StartMenuContract mContract;
        
        public StartMenuHandler(final Context ctx) {
                mCtx = ctx;
                // The contract is bound to LocalMenuContentProvider and supplies both the query
                // URI and the decoding of results.
                mContract = new MenuContentProvider.StartMenuContract(LocalMenuContentProvider.class);
        }

        @Override
        public Loader<Cursor> onCreateLoader(final Bundle bundle) {
                // Only the URI is given; projection, selection and sort order
                // are all left null.
                return new CursorLoader(mCtx, mContract.createUri(MenuContentProvider.StartMenuContract.SMARTPHONE_FORMFACTOR), null, null, null, null);
        }

        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
                final ContentProviderResponse r = new ContentProviderResponse(cursor);
                // success() decides whether anything is decoded. On failure, the listener is not
                // called.
                if (r != null && r.success()) { // we have a valid result
                       StartMenu result = r.getResult(mContract);
                       
                       if( this.mListener != null )
                       {
                    	   mListener.onreceivedStartMenu( result );
                       }
                }
        }

        /**
         * Set after construction. A result that arrives while this is still null is dropped.
         */
        private OnReceivedStartMenuListener mListener = null;
        public interface OnReceivedStartMenuListener
        {
        	void onreceivedStartMenu( StartMenu menu );
        }
        
        public void setOnReceivedStartMenuListener( OnReceivedStartMenuListener pListener )
        {
        	this.mListener = pListener;
        }
        

        /**
         * Nothing from the cursor is kept, so a reset needs no cleanup.
         */
        @Override
        public void onLoaderReset(Loader<Cursor> loader) { }
}
