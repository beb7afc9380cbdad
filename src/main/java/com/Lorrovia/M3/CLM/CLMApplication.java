/*
 * Keeps one process-wide Guava EventBus, created in onCreate and read through getEventBus, and
 * resets CLM state on terminate. As an uncaught-exception handler it prints the stack trace and
 * builds an error dialog whose Ok button opens LoginActivity and ends the process.
 */
package com.Lorrovia.M3.CLM;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.Lorrovia.M3.CLM.utils.CLM;
import com.google.common.eventbus.EventBus;

public class CLMApplication extends Application implements Thread.UncaughtExceptionHandler {

	@Override
	public void onTerminate() {
		CLM clm = CLM.getInstance(this);
		clm.clearContext();
		clm.cache("start_menu", null); // forces start menu to reload.
		super.onTerminate();
	}

	/**
	 * Static, so the bus is shared across the whole process; it stays null until onCreate runs.
	 */
	private static EventBus mBus;

	@Override
	public void onCreate() {
		super.onCreate();
		mBus = new EventBus();
	}

	public EventBus getEventBus() {
		return mBus;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		throwable.printStackTrace();

		new AlertDialog.Builder(getApplicationContext(), R.style.Soho_Theme_Dialog).setTitle("Error")
		.setMessage("Unexpected error has occured. Directing to Login.")
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent myIntent = new Intent(getApplicationContext(), LoginActivity.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Needed when starting from a non-activity context
					startActivity(myIntent);
					// Exits right after queuing the login activity so the failed process does not
					// keep running.
					System.exit(1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}
}
