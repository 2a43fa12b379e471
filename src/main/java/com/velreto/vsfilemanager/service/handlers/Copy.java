/*
 * Copies each selected file or directory into the application's current directory on a background
 * thread, reporting through broadcasts. The work reads the shared selection and selectDirectory
 * held by MainApplication, raises its progress_dialog flag while running, and sends MainService
 * signals whose action is the package name. The menu-close and progress-start signals go out
 * first, then progress-end and the file-list and selection-list refreshes after the loop.
 */
package com.velreto.vsfilemanager.service.handlers;

import android.content.Context;
import android.content.Intent;

import com.velreto.vsfilemanager.MainApplication;
import com.velreto.vsfilemanager.service.MainService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class Copy extends A_Copy {

    public Copy(Context context) {
        super(context);
    }

    @Override
    public void handler(final List<String> selectFile,
                        final String targetDirectory) {
        // The copy runs off the caller's thread, so handler returns at once and completion is
        // known only through the END_PROGRESS broadcast.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                MainApplication.getInstance().progress_dialog = true;
                getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).putExtra("SIGNAL", MainService.SIGNAL.CLOSE_RIGHT_MENU.name()));
                getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).putExtra("SIGNAL", MainService.SIGNAL.START_PROGRESS.name()));

                File folder_target_file = new File(MainApplication.getInstance().selectDirectory);

                // Entries that are neither directories nor regular files, such as paths that no
                // longer exist, are skipped without notice.
                for (File file : MainApplication.getInstance().selectFile) {
                    if (file.isDirectory()) {
                        try {
                            // The directory itself is placed under the target, so copying /a/docs
                            // into /b yields /b/docs.
                            FileUtils.copyDirectoryToDirectory(file, folder_target_file);
                        } catch (IOException e) {
                            // A failed copy is only logged; the loop moves on to the next entry
                            // and the closing signals are still sent.
                            e.printStackTrace();
                        }
                    } else if (file.isFile()) {
                        try {
                            FileUtils.copyFileToDirectory(file, folder_target_file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // This runs after the loop whatever the outcome, so the selection empties even
                // when some copies failed.
                MainApplication.getInstance().selectFile.clear();
                MainApplication.getInstance().progress_dialog = false;

                getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).putExtra("SIGNAL", MainService.SIGNAL.END_PROGRESS.name()));
                getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).putExtra("SIGNAL", MainService.SIGNAL.UPDATE_FILE_LIST.name()));
                getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).putExtra("SIGNAL", MainService.SIGNAL.SELECT_LIST_UPDATE.name()));
            }
        });
        thread.start();
    }
}
