package com.velreto.vsfilemanager;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;

/**
 * The start: does the host's part and prints the screen. Not part of the test run; the README's
 * start command runs it: mvn -q test -Dtest=Launcher -Droot=FOLDER (without -Droot, the host's own
 * storage).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        String root = System.getProperty("root");
        if (root != null)
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(root).toAbsolutePath());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(((TextView) activity.findViewById(R.id.file_patch)).getText());
        ListView listView = activity.findViewById(R.id.listView);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            System.out.println(text(row, R.id.file_name) + "  " + text(row, R.id.date) + "  " + text(row, R.id.size));
        }
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
