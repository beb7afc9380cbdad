/*
 * Hosts the start menu screen and reacts to grid clicks and the logout menu option. A grid click
 * packs the chosen row into a JSON string extra and opens the filtered item list, with CanCreate
 * set only for the account table. The logout option clears the authentication token cache and
 * session cookie, clears both app contexts, and goes straight to login. A confirmation dialog,
 * shown when restored state holds a true LOGOUT flag, does only the context clearing and only
 * after the user confirms.
 */
package com.Lorrovia.M3.CLM.StartMenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;

import com.Lorrovia.M3.CLM.FilterListItemsActivity;
import com.Lorrovia.M3.CLM.LoginActivity;
import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.utils.CLM;
import com.Lorrovia.M3.CLM.utils.Constants;
import com.branerix.clm.common.CurrentContext;
import com.microsoft.aad.adal.AuthenticationContext;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the Start Menu. This activity serves as the container for the {@link StartMenuFragment}.
 */
public class StartMenuActivity extends Activity
							implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
        /**
         * Kept so that onStop can close the dialog if it is still showing.
         */
        private AlertDialog mLogoutDialog;
    private CLM mCLM;
        
        public final static int FILTER_LIST_LOADER_ID =  1;
        
        @Override
        protected void onSaveInstanceState(Bundle outState) {
        	super.onSaveInstanceState(outState);
        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                
                // Must be set before the restore block below, because logOut and the options menu
                // read localized strings from it.
                mCLM = CLM.getInstance(this);
                
                setContentView(R.layout.activity_start_menu);
                
                // Restore state
                if( savedInstanceState != null ) {
                	// The key is read here, but onSaveInstanceState adds no entries of its own.
                	if( savedInstanceState.getBoolean("LOGOUT") ) {
                		logOut();
                	}
                }
        }

        @Override
        public boolean onCreateOptionsMenu(final Menu menu) {
                getMenuInflater().inflate(R.menu.clm_menu_startmenu, menu);
                final MenuItem item = menu.findItem(R.id.clm_menu_item_logout);

                if (item != null)
                        item.setTitle(mCLM.getString("cred_text"));
                return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
        	boolean handled = false;
        	switch (item.getItemId()) {
            case R.id.clm_menu_item_logout:
            	// Logs out at once with no confirmation. The view argument is not read, so null is
            	// passed.
            	logOutFromCLM( null );
                handled = true;
            default: break;
        	}
        	// Returning false for any other item leaves it to the framework.
        	return handled;
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
          // The cast relies on the grid's adapter returning NavigationMenuRow items.
          // StartMenuFragment registers this activity as the grid's click listener.
          NavigationMenuRow menu = (NavigationMenuRow) parent.getItemAtPosition(position);

          // Navigate to the filterlistitems activity
          Intent i = new Intent(this, FilterListItemsActivity.class);

          // CanCreate is true only when the main table id is the account table id.
          boolean canCreate = false;
          menu.getMainTableId().toUpperCase();
          // This is an exact, case-sensitive match.
          if (menu.getMainTableId().equals(Constants.TABLE_ID_ACCOUNT)) {
                  canCreate = true;
          }

          // Setup the data that will be used by the FilterListItemsActivity
          JSONObject data = new JSONObject();
          try {
                  // The JSON travels as one string extra named data. If any put fails, the extra
                  // is never added and the activity still starts without it.
                  data.put("FilterGroupID", menu.getFilterGroupId());
                  data.put("MainTableID", menu.getMainTableId());
                  data.put("MainTableName", menu.getMainTableName());
                  data.put("Description", menu.getMenuItem());
                  data.put("Image", menu.getMenuImageID());
                  data.put("CanCreate", canCreate);
                  i.putExtra("data",data.toString());
          }
          catch (JSONException e) {

          e.printStackTrace();
          }

          // Navigate to the FilterListItemsActivity
          startActivity(i);
        }

        @Override
        public void onBackPressed() {
                finish();
        }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This listener serves the logout confirmation dialog. Confirming clears the CLM and user
		// contexts but, unlike logOutFromCLM, leaves the token cache and cookies in place.
		switch (which ) {
		case DialogInterface.BUTTON_POSITIVE:
			// Clear the context
		    mCLM.clearContext();
		    CurrentContext.getInstance(this).clearUserContext();

			
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			// Finishing removes the start menu from the back stack, so Back on the login screen
			// does not return here.
			finish();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.dismiss();
			break;
		}
		
	}

	@Override
	protected void onStop() {
		// Closes the dialog while the activity stops, so a showing dialog does not outlive the
		// activity's window.
		if( mLogoutDialog != null ) {
			if( mLogoutDialog.isShowing() ) {
				mLogoutDialog.dismiss();
			}
		}
		
		super.onStop();
	}
	
	/**
	 * Builds and shows the dialog immediately. The user's answer arrives later in onClick.
	 */
	private final void logOut() {
		mLogoutDialog = new AlertDialog.Builder(this, R.style.Soho_Theme_Dialog_MinWidth)
		.setTitle("CLM")
		.setMessage("Log out on CLM?")
		.setPositiveButton(mCLM.getString("Yes"), this)
		.setNegativeButton(mCLM.getString("No"), this)
		.show();
	}


	public void logOutFromCLM(View view)
	{
		try {
			// The ADAL context is created only to empty its token cache. Its constructor declares
			// these cipher exceptions; if one is thrown, the cookie step is skipped but the
			// contexts below are still cleared.
			AuthenticationContext ac = new AuthenticationContext(this, Constants.AUTHORITY, false);
			ac.getCache().removeAll();

			CookieManager cm = CookieManager.getInstance();
			cm.removeSessionCookie();

			// CookieSyncManager.getInstance throws unless createInstance has run first. sync then
			// flushes the cookie removal to storage.
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().sync();
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			e.printStackTrace();
		}

		mCLM.clearContext();
		CurrentContext.getInstance(this).clearUserContext();

		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
		finish();
	}
}
