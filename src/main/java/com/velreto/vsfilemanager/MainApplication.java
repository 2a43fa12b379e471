/*
 * Holds the state shared by the activity and the adapters: preferences, the progress flag, the
 * current directory path and the selected files. The constructor stores the instance in a static
 * field, so getInstance works from any class.
 */
package com.velreto.vsfilemanager;

import android.app.Application;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {
    private static MainApplication mainApplication;
    public SharedPreferences mSettings;
    public boolean progress_dialog =false;
    public String selectDirectory;
    public List<File> selectFile;

    public static MainApplication getInstance() {
        return mainApplication;
    }

    public MainApplication() {
        mainApplication=this;
        selectFile = new ArrayList<>();

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void end(){
        // Ends the whole process at once, without going through the activity lifecycle.
        System.exit(0);
    }

}
