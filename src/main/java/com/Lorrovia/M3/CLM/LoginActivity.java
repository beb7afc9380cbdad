package com.Lorrovia.M3.CLM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.Lorrovia.M3.CLM.Login.LoginDataLoader;
import com.Lorrovia.M3.CLM.Login.LoginFormFragment;
import com.Lorrovia.M3.CLM.StartMenu.StartMenuActivity;
import com.Lorrovia.M3.CLM.utils.CLM;
import com.branerix.clm.common.AppSettings;
import com.branerix.clm.common.CurrentContext;

/**
 * Activity which controls the login process.
 * <p/>
 * <p>The Activity loads the login form fragment by its ID Resource.<p/>
 * <p>This Activity only controls the login process. Saves the entered username and password after the
 * Fragment informs this class, that these are clicked.<p/>
 */
public class LoginActivity extends Activity implements LoginFormFragment.AttemptLoginListener,
        LoginDataLoader.LoginAttemptListener, DialogInterface.OnClickListener {
    /** The login GUI Fragment */
    private LoginFormFragment mLoginForm;
    /** The Loader which handles the Login/Error process */
    private LoginDataLoader mLoader;
    /** The Current Context */
    private CurrentContext mCurrentContext;
    /** The AppSettings */
    private AppSettings mSettings;
    /** The current Endpoint URL */
    private String mEndpoint;
    /** The CLM API Class */
    private CLM mCLM;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        mCurrentContext = CurrentContext.getInstance(this);
        mSettings       = AppSettings.getInstance(this);
        mCLM            = CLM.getInstance(this);

        final FragmentManager fm = getFragmentManager();
        if (savedInstanceState == null) {
            mLoader         = new LoginDataLoader();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(mLoader, "LOADER").commit();
        } else
            mLoader         = (LoginDataLoader) fm.findFragmentByTag("LOADER");

        mLoginForm          = (LoginFormFragment)fm.findFragmentById(R.id.fragment_login_form);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        initializeEndPoint();
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);

        Log.d("TEST", intent.toUri(Intent.URI_INTENT_SCHEME));

        super.onNewIntent(intent);
    }

    /**
     * This method reads the Endpoint URL from the data of the Intent.
     * Shows an alert Dialog asking whether to save a valid endpoint, or informing about a missing
     * or malformed one.
     */
    private void initializeEndPoint() {
        final Intent i = getIntent();

        final Resources res = getResources();
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.Soho_Theme_Dialog);
        dialogBuilder.setTitle(res.getString(R.string.window_title_rest_url_change));

        // A launch without a link checks the saved host instead.
        if (i != null && i.getData() != null) {
            final Uri uri = i.getData();

            if (uri == null) {
                dialogBuilder.setMessage(res.getString(R.string.message_box_no_endpoint))
                        .setPositiveButton(res.getString(R.string.ok_text), null);
            } else {
                if (uri.toString().matches("^http{1}s?://{1}[a-zA-Z0-9.]+:{1}[0-9]+/[a-zA-Z0-9]+$"))
                    mEndpoint = uri.toString();
                else
                    mEndpoint = uri.getQueryParameter("EndPoint");

                if (mEndpoint == null)
                    mEndpoint = uri.getQueryParameter("endpoint");

                if (mEndpoint == null)
                    mEndpoint = uri.getQueryParameter("Endpoint");

                if (mEndpoint == null)
                    dialogBuilder.setMessage(res.getString(R.string.message_box_no_endpoint))
                            .setPositiveButton(res.getString(R.string.ok_text), null);
                else {
                    if (mEndpoint.charAt(mEndpoint.indexOf("/")+1) != '/')
                        mEndpoint = mEndpoint.replaceFirst("/", "//");

                    if (mEndpoint.matches("^http{1}s?://{1}[a-zA-Z0-9.]+:{1}[0-9]+/[a-zA-Z0-9]+$"))
                        dialogBuilder.setMessage(res.getString(R.string.message_box_save_endpoint).replace("{0}", mEndpoint))
                            .setPositiveButton(res.getString(R.string.yes_msg), this)
                            .setNegativeButton(res.getString(R.string.no_msg), this);
                    else
                        dialogBuilder.setMessage(res.getString(R.string.message_box_malformed_endpoint).replace("{0}", mEndpoint))
                                .setPositiveButton(res.getString(R.string.ok_text), null);
                }

                dialogBuilder.create().show();
            }
        } else {
            final String endpoint = mSettings.getHost();
            if (endpoint == null || endpoint.equalsIgnoreCase("localhost")) {
                dialogBuilder.setMessage(res.getString(R.string.message_box_no_endpoint))
                        .setPositiveButton(res.getString(R.string.ok_text), null);

                dialogBuilder.create().show();
            }
        }

        mCLM.cache("start_menu", null);
    }

    /**
     * The login attempt process listener, started by the Form fragment with the button click.
     * Store the username and password in the current context, because,
     * it is needed to be used from other class handlers.
     *
     * @param username The username which is inserted in the Form of the Fragment GUI.
     * @param password The password which is inserted in the Form of the Fragment GUI.
     */
    @Override
    public void attemptLogin(String username, String password) {
        mCurrentContext.setUsername(username);
        mCurrentContext.setPassword(password);

        mLoader.attemptLogin();
    }

    /**
     * This method is only called, when the login failed.
     * <p/>
     * <p>A toast is shown and the Form of the {@link com.Lorrovia.M3.CLM.Login.LoginFormFragment LoginFormFragment}
     * is cleared out, so that the user can reenter the values.</p>
     */
    @Override
    public void onAttemptFailed() {
        final Toast toast = Toast.makeText(this, "Login Failed", Toast.LENGTH_SHORT);
        toast.show();
        mLoginForm.clearInputs();
    }

    /**
     * This method is only called, when the login was successful.
     * <p/>
     * <p>The next Activity is the {@link com.Lorrovia.M3.CLM.StartMenu.StartMenuActivity StartMenuActivity}.
     * So end this activity and open the next Activity.</p>
     */
    @Override
    public void onAttemptSuccessful() {
        mCLM.setHasAuthentication(true);
        openStartMenu();

        final String welcomeMessage = mCLM.getString("Toast_WelcomeUser").replace("{0}", mCLM.getCRMUserName());
        final Toast toast = Toast.makeText(this, welcomeMessage, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Start the next Activity.
     * Start the next Activity and call the finish-Method of this current called activity
     */
    private final void openStartMenu() {
        final Intent i = new Intent(this, StartMenuActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * This activity is the listener for the AlertDialog if an endpoint url is inserted.
     * <p/>
     * <p/>
     * If yes, then the endpoint gets saved, mentioned by the {@link com.branerix.clm.common.AppSettings AppSettings} class.
     * If no, then if an Authentication is built, then the {@link com.Lorrovia.M3.CLM.StartMenu.StartMenuActivity Start Menu}
     * is opened.
     *
     * @param dialog The dialog interface which called this method
     * @param which  The value which Button was clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                AppSettings.getInstance(this).setHost(mEndpoint);
                dialog.dismiss();
                break;

            case AlertDialog.BUTTON_NEGATIVE:
                dialog.dismiss();
                if (mCLM.hasAuthentication())
                    openStartMenu();

                break;
        }
    }
}
