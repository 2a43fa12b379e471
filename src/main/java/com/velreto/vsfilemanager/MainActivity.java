/*
 * Sets up the screen and a progress dialog that the user cannot dismiss, then turns broadcast
 * signals into UI actions. A receiver exists only between onStart and onStop. It maps each signal
 * to showing or hiding the dialog, restarting the activity or finishing it. The back key is not
 * handled here: it is broadcast as BACK_KEY for another receiver to act on. The shared
 * progress_dialog flag in MainApplication lets onStart bring the dialog back when the activity
 * returns to the foreground.
 */
package com.velreto.vsfilemanager;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velreto.vsfilemanager.service.MainService;

/**
 * Hosts the file list and reacts to SIGNAL broadcasts whose action equals the package name, the
 * same action onBackPressed sends on, from senders that hold MainService.PERMISSION.
 */
public class MainActivity extends AppCompatActivity {
    LocalBroadcastReceiver localBroadcastReceiver;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Puts the private "main" preferences on the application singleton, where other classes
        // read them through getInstance().
        MainApplication.getInstance().mSettings = getSharedPreferences("main", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_main);

        if (getSupportActionBar()!=null)getSupportActionBar().hide();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Копирование файлов");
    }

    @Override
    protected void onStart() {
        super.onStart();

        localBroadcastReceiver = new LocalBroadcastReceiver();
        // Each onStart creates a fresh receiver, and onStop unregisters it, so signals arrive only
        // while the activity is started.
        registerReceiver(localBroadcastReceiver, new IntentFilter(getApplicationContext().getPackageName()), MainService.PERMISSION, null);

        // The isShowing check avoids a second show() when the dialog is already up.
        if (MainApplication.getInstance().progress_dialog&&!progressDialog.isShowing()) progressDialog.show();

    }

    @Override
    protected void onStop() {
        // This must pair with the registration in onStart, since unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(localBroadcastReceiver);
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        // There is no super call, so the default finish never runs, and the activity closes only
        // when an END signal comes back.
        sendBroadcast(new Intent(getApplicationContext().getPackageName()).putExtra("SIGNAL", MainService.SIGNAL.BACK_KEY.name()));
    }

    private class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // valueOf throws on a missing extra or an unknown name; the catch below logs that
                // broadcast and ignores it.
                MainService.SIGNAL signal = MainService.SIGNAL.valueOf(intent.getStringExtra("SIGNAL"));
                switch (signal) {
                    case START_PROGRESS:
                        progressDialog.show();
                        break;
                    case END_PROGRESS:
                        progressDialog.hide();
                        break;

                    case RESTART_ACTIVITY:
                        // The restart relaunches with the same intent, so its extras carry over to
                        // the new instance.
                        Intent i = getIntent();
                        finish();
                        startActivity(i);
                        break;
                    case END:
                        finish();
                        break;

                    default:
                        break;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }


    }

}
