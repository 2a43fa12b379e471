/*
 * Builds a one-button alert dialog titled with the app name, whose message joins the version label
 * resource, a space and the versionName of the installed package, looked up through the package
 * manager under the app's own package name.
 */
package com.velreto.vsfilemanager.fragments;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.velreto.vsfilemanager.R;

/**
 * Says what the program is: its name and version.
 */
public class AboutTheProgram extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stays empty if the lookup throws NameNotFoundException, so the message then shows only
        // the label and a trailing space.
        String version = "";
        try {
            version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.version) + " " + version)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
