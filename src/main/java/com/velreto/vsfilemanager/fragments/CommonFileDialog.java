/*
 * Shows a title-less list of actions for one file: Delete, Select or UnSelect, and for
 * non-directories also "Open as". Selection lives in the app-wide
 * MainApplication.getInstance().selectFile list, and entries are matched by absolute path. After
 * any change, the dialog broadcasts SELECT_LIST_UPDATE on an intent whose action is the package
 * name, so receivers such as FileListFragment refresh. Delete first asks for confirmation in a
 * YesOrNoDialog, which on yes starts MainService with a DELETE signal. setFile must be called
 * before the view is created; after recreation the file comes back from saved state.
 */
package com.velreto.vsfilemanager.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velreto.vsfilemanager.MainApplication;
import com.velreto.vsfilemanager.R;
import com.velreto.vsfilemanager.adapters.CommonsFileAdapter;
import com.velreto.vsfilemanager.service.MainService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonFileDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Set through setFile or restored from saved state; onCreateView dereferences it, so it must
     * be non-null by then.
     */
    File file;
    /**
     * True when the file is already in the shared selection; it decides both the label of item 1
     * and whether clicking that item selects or unselects.
     */
    boolean select = false;

    public void setFile(File file) {
        this.file = file;
    }

    LocalBroadcastReceiver localBroadcastReceiver;
    ArrayAdapter<String> arrayAdapter;
    ListView commonsList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated fragment has lost its file, so the path saved in onSaveInstanceState is
        // used. A confirmation dialog restored by the FragmentManager has lost its anonymous
        // listener, so it is re-initialised here. findFragmentByTag returns null when no
        // confirmation was showing, and initYesOrNoDialog ignores null.
        if (savedInstanceState != null) {
            String file_name = savedInstanceState.getString("file_name");
            if (file_name != null)
                file = new File(file_name);
            YesOrNoDialog yesOrNoDialog = (YesOrNoDialog) getFragmentManager().findFragmentByTag("delete_dialog");
            initYesOrNoDialog(yesOrNoDialog);
        }
        View view = inflater.inflate(R.layout.common_file_dialog, container, false);
        commonsList = (ListView) view.findViewById(R.id.commons_list);
        // Matching is by absolute path, so two distinct File objects for the same path count as
        // the same entry.
        for (File f : MainApplication.getInstance().selectFile) {
            if (f.getAbsolutePath().equals(file.getAbsolutePath()))
                select = true;
        }
        String[] items;
        if (select) {
            items = new String[]{"Delete", "UnSelect"};
        } else {
            items = new String[]{"Delete", "Select"};
        }
        // Only non-directories get the third entry, so positions 0, 1 and 2 line up with the
        // branches in onItemClick.
        if (!file.isDirectory())
            items = new String[]{items[0], items[1], "Open as"};
        arrayAdapter = new CommonsFileAdapter(getContext(), R.layout.item_commons_file_list, items);
        commonsList.setAdapter(arrayAdapter);
        commonsList.setOnItemClickListener(this);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog content is shown, so it is
        // set right after the dialog is built.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        localBroadcastReceiver = new LocalBroadcastReceiver();
        // Registers for the package-name action, limited to senders holding
        // MainService.PERMISSION; this is paired with the unregister call in onStop.
        getContext().registerReceiver(localBroadcastReceiver, new IntentFilter(getContext().getApplicationContext().getPackageName()), MainService.PERMISSION, null);
    }

    @Override
    public void onStop() {
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver was never
            // registered; that case is caught so onStop still reaches super.
            getContext().unregisterReceiver(localBroadcastReceiver);
        } catch (IllegalArgumentException t) {
            t.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the items array: 0 is Delete, 1 is Select or UnSelect, and 2 is "Open
        // as", which exists only for files.
        if (position == 2) {
            openAs();
        } else if (position == 0) {
            delete();
        } else if (position == 1) {
            if (select)
                unselect();
            else
                select();
        }
    }

    private void openAs() {
        // Dismisses first, then hands the absolute path to the OPEN_AS handler in
        // FileListFragment, which opens the file through a chooser.
        dismiss();
        getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).putExtra("SIGNAL", MainService.SIGNAL.OPEN_AS.name()).putExtra("file_name", file.getAbsolutePath()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the path that onCreateView reads back when the dialog is recreated.
        outState.putString("file_name", file.getPath());
        super.onSaveInstanceState(outState);
    }

    void select() {

        // The list is created lazily, and the file is added only if no entry has the same absolute
        // path, so repeated selects leave no duplicates.
        if (MainApplication.getInstance().selectFile == null)
            MainApplication.getInstance().selectFile = new ArrayList<File>();
        boolean add = true;
        for (File f : MainApplication.getInstance().selectFile) {
            if (file.getAbsolutePath().equals(f.getAbsolutePath()))
                add = false;
        }
        if (add)
            MainApplication.getInstance().selectFile.add(file);
        getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).putExtra("SIGNAL", MainService.SIGNAL.SELECT_LIST_UPDATE.name()));
        dismiss();
    }

    void unselect() {
        if (MainApplication.getInstance().selectFile == null)
            MainApplication.getInstance().selectFile = new ArrayList<File>();


        // Builds a new list without entries matching the path and replaces the shared reference.
        // Holders of the old list keep it until the SELECT_LIST_UPDATE broadcast makes
        // FileListFragment pass the new list to its adapter.
        List<File> newSelectFile = new ArrayList<>();
        for (File f : MainApplication.getInstance().selectFile) {
            if (!file.getAbsolutePath().equals(f.getAbsolutePath()))
                newSelectFile.add(f);
        }
        MainApplication.getInstance().selectFile = newSelectFile;
        getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).putExtra("SIGNAL", MainService.SIGNAL.SELECT_LIST_UPDATE.name()));
        dismiss();
    }

    void delete() {
        YesOrNoDialog yesOrNoDialog = new YesOrNoDialog();
        initYesOrNoDialog(yesOrNoDialog);
        yesOrNoDialog.show(getFragmentManager(), "delete_dialog");
    }

    void initYesOrNoDialog(final YesOrNoDialog yesOrNoDialog) {
        if (yesOrNoDialog != null) {
            // The delete_file array supplies the prompt prefix at index 0, the word for a file at
            // 1 and the word for a directory at 2. The prompt is built as "<prefix> <type> "name"
            // ?".
            String file_type = getResources().getStringArray(R.array.delete_file)[1];
            if (file.isDirectory())
                file_type = getResources().getStringArray(R.array.delete_file)[2];
            yesOrNoDialog.setText(getResources().getStringArray(R.array.delete_file)[0] + " " + file_type + " "
                    + "\"" + file.getName() + "\"" + " ?");
            yesOrNoDialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {
                @Override
                public void yes() {
                    // Deletion is delegated to MainService by path; this action dialog is
                    // dismissed after the request is sent.
                    getActivity().startService(new Intent(getContext(), MainService.class)
                            .putExtra("SIGNAL", MainService.SIGNAL.DELETE.name())
                            .putExtra("file_path", file.getPath()));
                    dismiss();
                }

                @Override
                public void no() {

                }
            });
        }
    }

    /**
     * Receives the package-name broadcasts while the dialog is started, but only logs each intent.
     */
    private class LocalBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("DEBUG", "intent " + intent.toString());

        }

    }
}
