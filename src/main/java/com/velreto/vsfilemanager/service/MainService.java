/*
 * Carries out file commands that arrive as started-service intents naming a SIGNAL. DELETE and
 * COPY are passed to their handler classes, and SELECT_DELETE is done here against the shared
 * selection. The SIGNAL names also label the broadcasts that app components exchange.
 */
package com.velreto.vsfilemanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.velreto.vsfilemanager.MainApplication;
import com.velreto.vsfilemanager.service.handlers.A_Copy;
import com.velreto.vsfilemanager.service.handlers.A_Delete;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class MainService extends Service{
    /** Held only by apps signed like this one; SIGNAL receivers take broadcasts from them alone. */
    public static final String PERMISSION = "com.velreto.vsfilemanager.permission.SIGNAL";
    public enum SIGNAL{
        DELETE, SELECT_DELETE, UPDATE_FILE_LIST, SETTINGS_HIDE_HIDDEN_FILES,
        SELECT_LIST_UPDATE, SORT, COPY, CLOSE_RIGHT_MENU, OPEN_AS, START_PROGRESS,
        UPDATE_PROGRESS, END_PROGRESS, RESTART_ACTIVITY, BACK_KEY, END
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            // A null intent or a missing or unknown SIGNAL throws, and the catch logs it and drops
            // the command; signals without a case do nothing.
            SIGNAL signal = SIGNAL.valueOf(intent.getStringExtra("SIGNAL"));
            switch (signal){
                case DELETE:
                    A_Delete.create(this).handler(intent.getStringExtra("file_path"));
                    break;
                case SELECT_DELETE:
                    // Deletes each selected entry, directories recursively, on the thread that
                    // runs onStartCommand.
                    for (File f : MainApplication.getInstance().selectFile){
                        // A file that cannot be deleted is passed over; the refreshed list still
                        // shows it.
                        FileUtils.deleteQuietly(f);
                    }
                    // The selection is emptied once the loop ends. UPDATE_FILE_LIST and
                    // SELECT_LIST_UPDATE then tell listeners to reload the listing and refresh the
                    // selection buttons.
                    MainApplication.getInstance().selectFile = new ArrayList<>();
                    sendBroadcast(new Intent(getApplicationContext().getPackageName()).setPackage(getPackageName()).putExtra("SIGNAL", SIGNAL.UPDATE_FILE_LIST.name()));
                    sendBroadcast(new Intent(getApplicationContext().getPackageName()).setPackage(getPackageName()).putExtra("SIGNAL", SIGNAL.SELECT_LIST_UPDATE.name()));
                    break;
                case COPY:
                    A_Copy.create(this).handler(intent.getStringArrayListExtra("file_list"), intent.getStringExtra("directory"));
                    break;
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
        // The restart mode is left to Service's default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
