/*
 * Deletes one path synchronously on the caller's thread after first removing it from the shared
 * selection in MainApplication, then broadcasts refreshes of the file list and selection list.
 */
package com.velreto.vsfilemanager.service.handlers;

import android.content.Context;
import android.content.Intent;

import com.velreto.vsfilemanager.MainApplication;
import com.velreto.vsfilemanager.service.MainService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class Delete extends A_Delete {
    public Delete(Context context) {
        super(context);
    }

    @Override
    public void handler(String file_path) {
        try {
            File source_file = new File(file_path);

            // Keeps only entries whose absolute path differs from file_path exactly, so a path
            // given in another form, such as a relative one, removes nothing from the selection.
            List<File> new_select_file = new ArrayList<>();
            for (File file : MainApplication.getInstance().selectFile) {
                if (!file.getAbsolutePath().equals(file_path)) {
                    new_select_file.add(file);
                }
            }
            // The field now points to a new list, leaving the old list object unchanged.
            MainApplication.getInstance().selectFile = new_select_file;

            // Deletes a directory recursively. If this throws, the list and selection are still
            // refreshed below, so they show what was left.
            FileUtils.forceDelete(source_file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).putExtra("SIGNAL", MainService.SIGNAL.UPDATE_FILE_LIST.name()));
        getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).putExtra("SIGNAL", MainService.SIGNAL.SELECT_LIST_UPDATE.name()));
    }
}
