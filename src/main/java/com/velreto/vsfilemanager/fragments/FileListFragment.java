/*
 * Main file-browser screen. It shows a directory through a static FileListAdapter, opens
 * directories or files on tap, opens CommonFileDialog on long press, and drives back and drawer
 * buttons. Selection is shared through MainApplication.selectFile and the current path through
 * MainApplication.selectDirectory. While started, it reacts to package-name broadcasts carrying
 * MainService.SIGNAL values. onCreateView loads settings and views, onActivityCreated wires the
 * adapter using them, onStart loads the ad and registers the receiver, and onStop unregisters it.
 */
package com.velreto.vsfilemanager.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velreto.vsfilemanager.MainApplication;
import com.velreto.vsfilemanager.R;
import com.velreto.vsfilemanager.adapters.FileListAdapter;
import com.velreto.vsfilemanager.service.MainService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
    /**
     * Static, so the adapter and its navigation state outlive fragment recreation;
     * onActivityCreated rebinds it to the current context.
     */
    public static FileListAdapter fileListAdapter;
    ListView listView;
    View b_back, b_menu;
    DrawerLayout drawerLayout;
    LocalBroadcastReceiver localBroadcastReceiver;
    int first_Visible_Item;
    TextView select_detail, file_patch;
    private SharedPreferences mSettings;

    public FileListFragment() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (fileListAdapter == null)
            fileListAdapter = new FileListAdapter(getContext());
        // Called on every creation because the static adapter may still hold the context of an
        // earlier fragment.
        fileListAdapter.setContext(getContext());
        select_list_update();
        fileListAdapter.setFileListAdapterListener(new FileListAdapter.FileListAdapterListener() {
            @Override
            public void checkBoxClick(File f, boolean checked) {
                // Checking adds without a duplicate test. Unchecking filters by path and then
                // clears and refills the same list object, so the adapter's reference stays valid;
                // the broadcast then updates the counter and checkbox visibility.
                if (checked)
                    MainApplication.getInstance().selectFile.add(f);
                else {
                    List<File> newSelectFile = new ArrayList<>();
                    for (File selectedFile : MainApplication.getInstance().selectFile) {
                        if (!selectedFile.getAbsolutePath().equals(f.getAbsolutePath()))
                            newSelectFile.add(selectedFile);
                    }
                    MainApplication.getInstance().selectFile.clear();
                    MainApplication.getInstance().selectFile.addAll(newSelectFile);
                }
                getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).putExtra("SIGNAL", MainService.SIGNAL.SELECT_LIST_UPDATE.name()));
            }
        });
        // Defaults apply when a key is absent: hidden files are hidden, and sorting is by "name"
        // with arrow true.
        fileListAdapter.setHideHidden(mSettings.getBoolean("hide_hidden_files", true));
        sort(mSettings.getString("sort_type", "name"), mSettings.getBoolean("sort_arrow", true));
        listView.setAdapter(fileListAdapter);
        listView.setOnItemClickListener(FileListFragment.this);
        listView.setOnItemLongClickListener(FileListFragment.this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int s) {
            }

            @Override
            public void onScroll(AbsListView v, int f, int vi, int t) {
                // Records the index of the first visible row on each scroll.
                first_Visible_Item = f;
            }
        });
        b_back.setOnClickListener(FileListFragment.this);
        b_menu.setOnClickListener(FileListFragment.this);
        file_patch.setText(MainApplication.getInstance().selectDirectory);
    }

    @Override
    public void onStop() {
        try {
            getContext().unregisterReceiver(localBroadcastReceiver);
        } catch (IllegalArgumentException t) {
            t.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getView() != null) {
            AdView mAdView = (AdView) getView().findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        localBroadcastReceiver = new LocalBroadcastReceiver();
        getContext().registerReceiver(localBroadcastReceiver, new IntentFilter(getContext().getApplicationContext().getPackageName()), MainService.PERMISSION, null);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mSettings is read here because onActivityCreated runs later and depends on it. If
        // "right_menu" is false, the left-menu layout is used.
        mSettings = MainApplication.getInstance().mSettings;
        int view_id = R.layout.fragment_file_list;
        if (!mSettings.getBoolean("right_menu", true))
            view_id = R.layout.fragment_file_list_left_menu;
        View view = inflater.inflate(view_id, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        b_back = view.findViewById(R.id.b_back);
        b_menu = view.findViewById(R.id.b_menu);
        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        select_detail = (TextView) view.findViewById(R.id.select_detail);
        file_patch = (TextView) view.findViewById(R.id.file_patch);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        try {
            File file = fileListAdapter.getItem(position);
            // Directories are opened in the adapter, and the path label is refreshed from the
            // shared selectDirectory. A NullPointerException on a missing item is caught and only
            // logged.
            if (file.isDirectory()) {
                fileListAdapter.openDirectory(file);
                file_patch.setText(MainApplication.getInstance().selectDirectory);
            } else if (file.isFile()) {
                openFile(file);
            }
        } catch (NullPointerException t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == b_back) {
            try {
                fileListAdapter.back();
                file_patch.setText(MainApplication.getInstance().selectDirectory);
            } catch (NullPointerException t) {
                t.printStackTrace();
            }
        } else if (v == b_menu) {
            try {
                // The inflated layout may hold the drawer on either side, so both sides are tried.
                // DrawerLayout.openDrawer throws when no drawer has that gravity, and separate
                // catches let the second attempt still run.
                if (!drawerLayout.isDrawerOpen(Gravity.END))
                    drawerLayout.openDrawer(Gravity.END);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                if (!drawerLayout.isDrawerOpen(Gravity.START))
                    drawerLayout.openDrawer(Gravity.START);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    void openFile(File file) {
        openFile(file, false);
    }

    ContentTypeDialog contentTypeDialog;

    void openFile(final File file, final boolean open_with) {
        final String[] dataType = {getMimeType(file.getAbsolutePath())};
        if (dataType[0] == null) {
            // Closes any earlier type dialog before showing a new one, so only one listener is
            // pending.
            if (contentTypeDialog != null)
                contentTypeDialog.dismiss();
            contentTypeDialog = new ContentTypeDialog();
            contentTypeDialog.setContentTypeSelectListener(new ContentTypeDialog.ContentTypeSelectListener() {
                @Override
                public void select(ContentTypeDialog.CONTENT_TYPE content_type) {
                    switch (content_type) {
                        case TEXT:
                            dataType[0] = "text/*";
                            break;
                        case IMAGE:
                            dataType[0] = "image/*";
                            break;
                        case AUDIO:
                            dataType[0] = "audio/*";
                            break;
                        case VIDEO:
                            dataType[0] = "video/*";
                            break;
                    }
                    openFile(file, open_with, dataType[0]);
                }
            });
            contentTypeDialog.show(getFragmentManager(), "contentTypeDialog");
        } else
            openFile(file, open_with, dataType[0]);
    }

    void openFile(File file, boolean open_with, String dataType) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), dataType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (!open_with)
                startActivity(intent);
            else {
                Intent chooser = Intent.createChooser(intent, "Choose an application to open with:");
                startActivity(chooser);
            }
        } catch (ActivityNotFoundException t) {
            t.printStackTrace();
        }
    }

    String getMimeType(String url) {
        String type = null;
        // The extension comes without the dot, for example "/sdcard/a.mp3" gives "mp3", which
        // MimeTypeMap maps to "audio/mpeg". An unmapped extension leaves type null and triggers
        // the type dialog.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        return type;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        File file = fileListAdapter.getItem(position);
        CommonFileDialog commonFileDialog = new CommonFileDialog();
        commonFileDialog.setFile(file);
        commonFileDialog.show(getFragmentManager(), "commonFileDialog");
        return true;
    }

    private void select_list_update() {
        // A non-empty selection shows checkboxes and a count, for example 3 entries give "select 3
        // file". The current list reference is also handed to the adapter, which matters after
        // CommonFileDialog.unselect has replaced the list.
        if (MainApplication.getInstance().selectFile.size() > 0) {
            fileListAdapter.setCheckBoxVisibility(true);
            select_detail.setText("select " + MainApplication.getInstance().selectFile.size() + " file");
        } else {
            fileListAdapter.setCheckBoxVisibility(false);
            select_detail.setText("");
        }
        fileListAdapter.setSelect_file(MainApplication.getInstance().selectFile);
    }

    private void sort(String type, boolean arrow) {
        // Only "name" and "date" are recognised; any other value leaves the adapter's sort
        // unchanged.
        if (type.equals("name"))
            fileListAdapter.setSort(FileListAdapter.SORT.NAME, arrow);
        if (type.equals("date"))
            fileListAdapter.setSort(FileListAdapter.SORT.DATE, arrow);
    }

    private class LocalBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // valueOf throws for a missing or unknown SIGNAL extra, and the outer Throwable
                // catch absorbs it. Signals without a case here are ignored.
                MainService.SIGNAL signal = MainService.SIGNAL.valueOf(intent.getStringExtra("SIGNAL"));
                switch (signal) {
                    case UPDATE_FILE_LIST:
                        fileListAdapter.updateDirectory();
                        break;
                    case SETTINGS_HIDE_HIDDEN_FILES:
                        fileListAdapter.setHideHidden(intent.getBooleanExtra("HIDE", true));
                        break;
                    case SELECT_LIST_UPDATE:
                        select_list_update();
                        break;
                    case SORT:
                        sort(intent.getStringExtra("TYPE"), intent.getBooleanExtra("ARROW", true));
                        break;
                    case CLOSE_RIGHT_MENU:
                        drawerLayout.closeDrawers();
                        break;
                    case OPEN_AS:
                        openFile(new File(intent.getStringExtra("file_name")), true);
                        break;
                    case BACK_KEY:
                        try {
                            // If back() throws NullPointerException, the static adapter is
                            // replaced with a fresh one and an END signal is broadcast.
                            fileListAdapter.back();
                            file_patch.setText(MainApplication.getInstance().selectDirectory);
                        } catch (NullPointerException t) {
                            t.printStackTrace();
                            fileListAdapter = new FileListAdapter(getContext());
                            getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).putExtra("SIGNAL", MainService.SIGNAL.END.name()));

                        }
                        break;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
