package com.Lorrovia.M3.CLM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Splashscreen shows only a logo during the loading process.
 */
public class SplashActivity extends Activity {
    /**
     * Flag stored in the saved instance state
     */
    private boolean mThreadRunning = false;

    /**
     * Saves the thread flag; a restored instance does not start the splash thread again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("THREAD", mThreadRunning);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        if (savedInstanceState == null) {
            final SplashActivity activity = this;
            // Waits 2 seconds, then opens the login screen
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        synchronized (this) {
                            wait(2 * 1000);
                        }
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }

                    final Intent i = new Intent(activity, LoginActivity.class);
                    startActivity(i);
                    finish();
                }
            };
            thread.start();
        }
    }
}
