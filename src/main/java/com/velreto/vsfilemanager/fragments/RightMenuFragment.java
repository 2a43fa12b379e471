/*
 * Builds the side menu that acts on the app-wide file selection held in MainApplication and on
 * display settings kept in the "main" SharedPreferences. Each control either saves a preference
 * and broadcasts a SIGNAL to listeners in this package, or starts MainService with a SIGNAL and
 * the data the service needs. Every broadcast uses the package name as its action and is limited
 * to this package. The fragment's own receiver is registered only between onStart and onStop, and
 * it listens for SELECT_LIST_UPDATE to enable or disable the selection buttons.
 */
package com.velreto.vsfilemanager.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velreto.vsfilemanager.MainApplication;
import com.velreto.vsfilemanager.R;
import com.velreto.vsfilemanager.facade.FileManager;
import com.velreto.vsfilemanager.service.MainService;
import com.velreto.vsfilemanager.views.SortView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RightMenuFragment extends Fragment implements View.OnClickListener {
    /**
     * Assigned in onActivityCreated and holds hide_hidden_files, sort_type, sort_arrow and
     * right_menu; the listeners set up in onCreateView read it only when an event fires.
     */
    private SharedPreferences mSettings;
    CheckBox hide_files_checkBox;
    Button all_unselect, copy_select, past_select,select_all,about,select_delete,menu_position;
    SortView sortView_name,sortView_date;
    private LocalBroadcastReceiver localBroadcastReceiver;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.right_menu, container, false);
        view.setOnClickListener(this);
        hide_files_checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        hide_files_checkBox.setOnCheckedChangeListener(new Hide_Files_OnCheckedChangeListener());
        all_unselect = (Button) view.findViewById(R.id.all_unselect);
        all_unselect.setOnClickListener(this);
        copy_select = (Button) view.findViewById(R.id.copy_select);
        copy_select.setOnClickListener(this);
        past_select = (Button) view.findViewById(R.id.past_select);
        past_select.setOnClickListener(this);
        select_all = (Button) view.findViewById(R.id.all_select);
        select_all.setOnClickListener(this);
        about = (Button) view.findViewById(R.id.about_the_program);
        about.setOnClickListener(this);
        select_delete = (Button) view.findViewById(R.id.delete_select);
        select_delete.setOnClickListener(this);
        sortView_name = (SortView) view.findViewById(R.id.name_sort);
        sortView_name.setSortViewListener(new SortView.SortViewListener() {
            @Override
            public void select(boolean arrow) {
                // Picking name sort clears the date control so only one sort stays highlighted,
                // saves the choice, then broadcasts SORT with TYPE name.
                sortView_date.unselect();
                mSettings.edit().putString("sort_type", "name").putBoolean("sort_arrow", arrow).apply();
                // Both branches send the same SORT broadcast and differ only in ARROW, so ARROW
                // always equals arrow.
                if (arrow)getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).setPackage(getContext().getPackageName())
                        .putExtra("SIGNAL", MainService.SIGNAL.SORT.name()).putExtra("TYPE", "name").putExtra("ARROW", true));
                else getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).setPackage(getContext().getPackageName())
                        .putExtra("SIGNAL", MainService.SIGNAL.SORT.name()).putExtra("TYPE", "name").putExtra("ARROW", false));
            }
        });
        sortView_date = (SortView) view.findViewById(R.id.date_sort);
        sortView_date.setSortViewListener(new SortView.SortViewListener() {
            @Override
            public void select(boolean arrow) {
                // Mirrors the name listener: it clears the name control, saves date with its
                // direction and broadcasts SORT with TYPE date.
                sortView_name.unselect();
                mSettings.edit().putString("sort_type", "date").putBoolean("sort_arrow", arrow).apply();
                if (arrow)getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).setPackage(getContext().getPackageName())
                        .putExtra("SIGNAL", MainService.SIGNAL.SORT.name()).putExtra("TYPE", "date").putExtra("ARROW", true));
                else getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).setPackage(getContext().getPackageName())
                        .putExtra("SIGNAL", MainService.SIGNAL.SORT.name()).putExtra("TYPE", "date").putExtra("ARROW", false));
            }
        });
        menu_position = (Button) view.findViewById(R.id.menu_position);
        menu_position.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The preferences must be opened before setChecked, because setChecked calls the checkbox
        // listener, which writes to mSettings, whenever the saved value differs from the current
        // state.
        mSettings = getContext().getSharedPreferences("main", Context.MODE_PRIVATE);
        hide_files_checkBox.setChecked(mSettings.getBoolean("hide_hidden_files", true));
        load_sort_setting();
        // The receiver is not registered until onStart, so the buttons get their first enabled
        // state from this direct call.
        select_list_update();
    }

    @Override
    public void onStart() {
        super.onStart();
        localBroadcastReceiver = new LocalBroadcastReceiver();
        // The filter's action is the package name, which matches every intent this class builds,
        // and only senders holding PERMISSION are delivered.
        getContext().registerReceiver(localBroadcastReceiver, new IntentFilter(getContext().getApplicationContext().getPackageName()), MainService.PERMISSION, null);
    }

    @Override
    public void onStop() {
        try{
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch logs it so super.onStop still runs.
            getContext().unregisterReceiver(localBroadcastReceiver);
        }catch (IllegalArgumentException t){
            t.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Dispatch goes by the identity of the clicked view; a view that matches no branch gets no
        // action.
        if (v == all_unselect){
            unselect_all();
        }
        else if (v == select_all){
            select_all();
        }
        else if (v == copy_select){
            copy();
        }
        else if (v == about){
            about();
        }
        else if (v == select_delete){
            select_delete();
        }
        else if (v == menu_position){
            change_menu_position();
        }
    }
    private void select_delete(){
        YesOrNoDialog yesOrNoDialog = new YesOrNoDialog();
        // The prompt puts the selection count between the two array entries, so three selected
        // files give "<entry 0> 3 <entry 1>".
        yesOrNoDialog.setText(getResources().getStringArray(R.array.delete_select_file)[0]
                + " " + MainApplication.getInstance().selectFile.size() +
                " " + getResources().getStringArray(R.array.delete_select_file)[1]);
        yesOrNoDialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {
            @Override
            public void yes() {
                // No paths are sent: the service deletes whatever MainApplication's selection
                // holds when the command runs.
                getContext().startService(new Intent(getContext(), MainService.class).putExtra("SIGNAL", MainService.SIGNAL.SELECT_DELETE.name()));
            }
            @Override
            public void no() {
            }
        });
        yesOrNoDialog.show(getFragmentManager(), "select_delete");
    }
    private void about(){
        // CLOSE_RIGHT_MENU is broadcast first so the menu closes before the dialog appears.
        getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).setPackage(getContext().getPackageName()).putExtra("SIGNAL", MainService.SIGNAL.CLOSE_RIGHT_MENU.name()));
        AboutTheProgram aboutTheProgram = new AboutTheProgram();
        aboutTheProgram.show(getFragmentManager(), "about_program");
    }
    private void copy(){
        YesOrNoDialog yesOrNoDialog = new YesOrNoDialog();
        // The prompt shows the count and the target directory as they are when the dialog is
        // built, followed by " ?".
        yesOrNoDialog.setText(getResources().getStringArray(R.array.copy_file)[0]
                + " " + MainApplication.getInstance().selectFile.size() + " "
                + getResources().getStringArray(R.array.copy_file)[1]
                + " " + MainApplication.getInstance().selectDirectory +" ?");
        yesOrNoDialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {
            @Override
            public void yes() {
                // Files are turned into absolute path strings in an ArrayList, which is
                // Serializable; the service reads it back with getStringArrayListExtra.
                List<String> file_list = new ArrayList<>();
                for (File f : MainApplication.getInstance().selectFile){
                    file_list.add(f.getAbsolutePath());
                }
                // selectDirectory is read again on confirmation, so the copy goes to the directory
                // selected at that moment.
                getContext().startService(new Intent(getContext(), MainService.class)
                        .putExtra("SIGNAL", MainService.SIGNAL.COPY.name())
                        .putExtra("file_list", (Serializable) file_list)
                        .putExtra("directory", MainApplication.getInstance().selectDirectory));
            }
            @Override
            public void no() {

            }
        });
        yesOrNoDialog.show(getFragmentManager(), "copy_dialog");
    }
    private void unselect_all(){
        // A new empty list replaces the selection. The SELECT_LIST_UPDATE broadcast then reaches
        // this fragment's own receiver, which disables the selection buttons.
        MainApplication.getInstance().selectFile = new ArrayList<>();
        getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).setPackage(getContext().getPackageName()).putExtra("SIGNAL", MainService.SIGNAL.SELECT_LIST_UPDATE.name()));
    }
    private void select_all(){
        // The selection becomes whatever FileManager lists for the current directory.
        MainApplication.getInstance().selectFile = FileManager.create().getFileList(MainApplication.getInstance().selectDirectory);
        getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).setPackage(getContext().getPackageName()).putExtra("SIGNAL", MainService.SIGNAL.SELECT_LIST_UPDATE.name()));
    }
    private void load_sort_setting(){
        // With nothing saved yet, the defaults select name sort in the true direction; a sort_type
        // other than name or date leaves both controls untouched.
        boolean arrow = mSettings.getBoolean("sort_arrow", true);
        String sort_type = mSettings.getString("sort_type", "name");
        if (sort_type.equals("name")){
            sortView_name.select(arrow);
        } else if (sort_type.equals("date")){
            sortView_date.select(arrow);
        }
    }
    private void select_list_update(){
        // With a non-empty selection the four selection actions are enabled; with an empty one
        // they are disabled and select_all is enabled.
        if (MainApplication.getInstance().selectFile.size() > 0){
            all_unselect.setEnabled(true);
            copy_select.setEnabled(true);
            past_select.setEnabled(true);
            select_delete.setEnabled(true);
        }else{
            all_unselect.setEnabled(false);
            copy_select.setEnabled(false);
            past_select.setEnabled(false);
            select_delete.setEnabled(false);
            select_all.setEnabled(true);
        }
    }
    private void change_menu_position(){
        // A missing key reads as true, so the first tap stores false; each later tap flips the
        // stored value.
        boolean right_menu = mSettings.getBoolean("right_menu", true);
        mSettings.edit().putBoolean("right_menu", !right_menu).apply();
        // RESTART_ACTIVITY is broadcast after the write is applied, so whoever reads right_menu
        // afterwards sees the new value.
        getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).setPackage(getContext().getPackageName())
                .putExtra("SIGNAL", MainService.SIGNAL.RESTART_ACTIVITY.name()));
    }
    /**
     * Saves the checkbox state and broadcasts SETTINGS_HIDE_HIDDEN_FILES with HIDE set to the new
     * value.
     */
    private class Hide_Files_OnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mSettings.edit().putBoolean("hide_hidden_files", isChecked).apply();
            getContext().sendBroadcast(new Intent(getContext().getApplicationContext().getPackageName()).setPackage(getContext().getPackageName())
                    .putExtra("SIGNAL", MainService.SIGNAL.SETTINGS_HIDE_HIDDEN_FILES.name())
                    .putExtra("HIDE", isChecked));
        }
    }
    private class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // A missing or unknown SIGNAL makes valueOf throw, and the catch logs and drops
                // that intent; every signal except SELECT_LIST_UPDATE is ignored here.
                MainService.SIGNAL signal = MainService.SIGNAL.valueOf(intent.getStringExtra("SIGNAL"));
                switch (signal){
                    case SELECT_LIST_UPDATE:
                        select_list_update();
                        break;
                }
            }catch (Throwable t){
                t.printStackTrace();
            }
        }
    }
}
