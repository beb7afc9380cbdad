/*
 * Shows the username and password form and hands the entered credentials to the host activity once
 * a login is started. The login button stays disabled until both trimmed fields are non-empty and
 * the configured host is not "localhost". Starting a login, from the button or from the password
 * field's editor action, disables both inputs until clearInputs restores them. If the host is
 * missing or "localhost" at click time, an alert is shown instead of starting a login.
 */
package com.Lorrovia.M3.CLM.Login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.Controls.ProgressButton;
import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.utils.BaseFragment;
import com.branerix.clm.common.AppSettings;

/**
 * This class displays the Login form for the
 * user to enter their credentials and
 * attempt to log in to the system.
 */

public class LoginFormFragment
	extends BaseFragment
	implements
	TextView.OnEditorActionListener,
	ProgressButton.OnProgressButtonClickListener,
	TextWatcher,
	DialogInterface.OnClickListener
{
	
	/**
	 * Implemented by the host activity. The username and password are passed untrimmed, exactly as
	 * typed.
	 */
	public static interface AttemptLoginListener {
		public abstract void attemptLogin(
				String username, 
				String password);
	}
	
	private EditText mIUsername;
	private EditText mIPassword;
	private ProgressButton mProgressBtn;
	private AttemptLoginListener mListener;		


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
            Bundle savedInstanceState) 
	{
		
		// The view is inflated and wired only once. Later calls return the same view with its
		// fields and listeners unchanged.
		if(getBaseView() == null){
			inflateView(inflater,
					R.layout.fragment_login_form,
					container,
					false);
			
			mIUsername = 
					(EditText)findViewById(
							R.id.login_edittext_username);
			
			mIPassword = 
					(EditText)findViewById(
							R.id.login_edittext_password);
			
			mProgressBtn = 
				(ProgressButton)findViewById(
						R.id.login_progressbutton_ok);
			
			mIUsername.addTextChangedListener(this);
			
			mIPassword.addTextChangedListener(this);
			
			mIPassword.setOnEditorActionListener(this);
			
			mProgressBtn.setOnProgressButtonClickListener(this);
			mProgressBtn.setText(R.string.login_text);
			// Starts disabled because both fields are empty; onTextChanged enables it.
			mProgressBtn.setEnabled(false);
		}
		
		return getBaseView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
			
		try{
			// If the activity does not implement AttemptLoginListener, mListener stays null and
			// button clicks do nothing.
			mListener = (AttemptLoginListener )getActivity();
		}catch(ClassCastException e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onEditorAction(
			TextView v, 
			int actionId,
			KeyEvent event) 
	{
		
		boolean handled = false;
		
		switch(v.getId())
		{
		// Only the password field's editor action is handled. The action is consumed even when the
		// button is disabled and nothing else happens.
		case R.id.login_edittext_password:
		
			if(mProgressBtn.isEnabled() == true)
			{
				mIPassword.setEnabled(false);
				mIUsername.setEnabled(false);
				
				mProgressBtn.performButtonClick();
			}
			
			handled = true;
			break;
		}
		
		return handled;
	}
	
	public void clearInputs()
	{
		// Clearing the text fires onTextChanged, which disables the button again because both
		// fields are now empty.
		mIUsername.setText("");
		mIPassword.setText("");
		
		mIPassword.setEnabled(true);
		mIUsername.setEnabled(true);
		
		mProgressBtn.progressFinished();
		
		mIUsername.requestFocus();
	}

	@Override
	public void onProgressButtonClick() {
		
		if(mListener !=  null)
		{
			AppSettings settings = AppSettings.getInstance(getActivity());
			
			String url = settings.getHost();
			
			// The host is compared ignoring case here, while onTextChanged compares exactly. A
			// host of "LocalHost" therefore enables the button, but the click is rejected here
			// with the alert.
			if(url == null || url.equalsIgnoreCase("localhost"))
			{
				// Stops the button's progress state so the user can try again after dismissing the
				// alert.
				mProgressBtn.progressFinished();
				
				AlertDialog.Builder build = new AlertDialog.Builder(
						getActivity(), R.style.Soho_Theme_Dialog);
				
				build.setTitle("No Url Endpoint")
						.setMessage("Url endpoint not set")
						.setPositiveButton("Ok", null)
						.create()
						.show();
			}else{
				// The inputs stay disabled until clearInputs re-enables them.
				mIUsername.setEnabled(false);
				mIPassword.setEnabled(false);
				
				mListener.attemptLogin(
						mIUsername.getText().toString(), 
						mIPassword.getText().toString());
			}
		}
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Ends the button's progress state when a dialog that uses this fragment as its click
		// listener is clicked.
		mProgressBtn.progressFinished();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs for edits in either field and re-checks both. For example, a username of "  " trims
		// to empty and keeps the button disabled.
		String username = mIUsername.getText().toString().trim();
		String password = mIPassword.getText().toString().trim();

		if(username.isEmpty() || password.isEmpty()){
			mProgressBtn.setEnabled(false);
		}else{
			if(!getSettings().getHost().equals("localhost")) {
				mProgressBtn.setEnabled(true);
			}else{
				mProgressBtn.setEnabled(false);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
