/*
 * Lists one directory's files for a list view, with sorting, hiding filters and selection
 * checkboxes. The raw listing from FileManager stays in not_filter_data. Every
 * notifyDataSetChanged sorts that list in place, then rebuilds data by filtering it, and data is
 * the only list getCount and getView read. The current path lives in
 * MainApplication.selectDirectory, which openDirectory writes and back and updateDirectory read.
 */
package com.velreto.vsfilemanager.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreto.vsfilemanager.MainApplication;
import com.velreto.vsfilemanager.R;
import com.velreto.vsfilemanager.facade.FileManager;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
    Context context;
    /**
     * The filtered list shown in rows; it is replaced wholesale on every filter() call and never
     * edited in place.
     */
    List<File> data;
    FileManager fileManager;
    List<File> select_file;

    public enum SORT{
        NAME,DATE,
    }
    private SORT sort = SORT.NAME;
    /**
     * True gives ascending order for both sort modes, and false reverses it.
     */
    private boolean sort_arrow = true;

    boolean hideFile=false;
    boolean hideFolder=false;
    /**
     * Names starting with '.' are hidden by default.
     */
    boolean hideHidden=true;

    boolean checkBoxVisibility = false;
    /**
     * The full directory listing, sorted in place before each filter pass.
     */
    List<File> not_filter_data;

    public void setContext(Context context){
        this.context = context;
    }


    public interface FileListAdapterListener{
        void checkBoxClick(File file, boolean state);
    }
    private FileListAdapterListener fileListAdapterListener;


    public void setFileListAdapterListener(FileListAdapterListener fileListAdapterListener) {
        this.fileListAdapterListener = fileListAdapterListener;
    }

    public void setSelect_file(List<File> select_file) {
        // The list is held by reference, so later changes to it show up on the next redraw.
        this.select_file = select_file;
        notifyDataSetChanged();
    }

    public boolean isHideHidden() {
        return hideHidden;
    }

    public void setHideHidden(boolean hideHidden) {
        this.hideHidden = hideHidden;
        notifyDataSetChanged();
    }

    public boolean isHideFile() {
        return hideFile;
    }

    public void setHideFile(boolean hideFile) {
        this.hideFile = hideFile;
        notifyDataSetChanged();
    }

    public boolean isHideFolder() {
        return hideFolder;
    }

    public void setHideFolder(boolean hideFolder) {
        this.hideFolder = hideFolder;
        notifyDataSetChanged();
    }

    public FileListAdapter(Context context) {
        this.context = context;
        fileManager = FileManager.create();
        // The constructor calls filter() directly, not notifyDataSetChanged, so the first listing
        // is shown unsorted until the next notify.
        not_filter_data = fileManager.getFileList();
        filter();
        // Records the root path so back() and updateDirectory() have a starting directory.
        MainApplication.getInstance().selectDirectory = fileManager.getRootPath();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public File getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) view = View.inflate(context, R.layout.item_file_list,null);

        if (data.get(position)!=null) {

            ((TextView)view.findViewById(R.id.file_name)).setText(data.get(position).getName());

            if (data.get(position).isDirectory()) {

                ((ImageView) view.findViewById(R.id.imageView)).setImageDrawable(context.getResources().getDrawable(R.drawable.folder));
            }
            else if (data.get(position).isFile()) {
                ((ImageView) view.findViewById(R.id.imageView)).setImageDrawable(context.getResources().getDrawable(R.drawable.file));
            }
            else
                ((ImageView) view.findViewById(R.id.imageView)).setImageDrawable(null);



            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            ((TextView) view.findViewById(R.id.date)).setText(sdf.format(data.get(position).lastModified()));
            // Size text is set only for non-directories, and directory rows get an empty string.
            if (!data.get(position).isDirectory()) ((TextView) view.findViewById(R.id.size)).setText(FileManager.create().getFileSize(data.get(position)));
            else ((TextView) view.findViewById(R.id.size)).setText("");

            // The background and checkbox state are reset because a recycled row still holds the
            // previous position's state.
            view.setBackgroundColor(Color.WHITE);

            ((CheckBox)view.findViewById(R.id.checkBox)).setChecked(false);

            view.findViewById(R.id.checkBox).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // v is the checkbox itself, and findViewById on a view returns that view
                        // when the id matches. Read after the click, isChecked gives the new
                        // state.
                        boolean state = ((CheckBox)v.findViewById(R.id.checkBox)).isChecked();
                        if (fileListAdapterListener!=null) fileListAdapterListener.checkBoxClick(data.get(position),state);
                }
            });

            // Rows are matched by absolute path with a linear scan, so each row costs time in
            // proportion to the selection size.
            if (select_file !=null)
            for (File file :select_file) {
                if (file.getAbsolutePath().equals(data.get(position).getAbsolutePath()))
                    ((CheckBox)view.findViewById(R.id.checkBox)).setChecked(true);
            }

            // INVISIBLE rather than GONE keeps the checkbox's space, so the row layout does not
            // shift.
            if (checkBoxVisibility)
                view.findViewById(R.id.checkBox).setVisibility(View.VISIBLE);
            else view.findViewById(R.id.checkBox).setVisibility(View.INVISIBLE);

        }

        return view;
    }

    /**
     * Reloads the current directory from disk, picking up files that were added or removed.
     */
    public void updateDirectory(){ openDirectory(MainApplication.getInstance().selectDirectory); }
    public void openDirectory(File file){
        openDirectory(file.getPath());
    }
    public void openDirectory(String file){
        // Only the raw list is replaced here; the notify call below sorts and filters it.
        not_filter_data = fileManager.getFileList(file);
        MainApplication.getInstance().selectDirectory = file;

        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting runs before filtering, so the filtered copy keeps the sorted order.
        sort();
        filter();

        super.notifyDataSetChanged();
    }

    void filter(){
        data = new ArrayList<>();
        for (File file:not_filter_data) {
            // Both flags may be set together, which leaves the list empty.
            if ((hideFile && file.isFile())||(hideFolder && file.isDirectory()))continue;
            if ((hideHidden && (file.getName().charAt(0) == '.'))) continue;
            else data.add(file);
        }

    }

    public void back(){
        // Moves up one level by taking the parent path of the stored directory.
        openDirectory(new File(MainApplication.getInstance().selectDirectory).getParent());
    }

    public void setSort(SORT sort, boolean sort_arrow) {
        this.sort = sort;
        this.sort_arrow = sort_arrow;
        notifyDataSetChanged();
    }
    private void sort(){
        switch (sort){
            case NAME:
                sort_name();
                break;
            case DATE:
                sort_date();
                break;
        }
    }

    public void setCheckBoxVisibility(boolean visibility){
        checkBoxVisibility = visibility;
        notifyDataSetChanged();
    }

    private void sort_name(){
        Collections.sort(not_filter_data, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Collator compares names by the default locale's rules, not by raw char codes.
                Collator collator = Collator.getInstance();

                // Directories come before files whatever sort_arrow is.
                if (lhs.isDirectory()&&!rhs.isDirectory()) return -1;
                else if (!lhs.isDirectory()&&rhs.isDirectory()) return 1;

                    // With sort_arrow false the arguments are swapped, which reverses the name
                    // order within each group.
                    return sort_arrow?
                            collator.compare(lhs.getName(),rhs.getName())
                            :collator.compare(rhs.getName(),lhs.getName());


            }
        });
    }

    private void sort_date(){
        Collections.sort(not_filter_data, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                int sign = -1;

                if (lhs.isDirectory()&&!rhs.isDirectory()) return -1;
                else if (!lhs.isDirectory()&&rhs.isDirectory()) return 1;

                // Equal times keep their order. With sort_arrow true, a newer lhs returns 1 and
                // moves after rhs, so the oldest come first. With false, the newest come first.
                if (lhs.lastModified()==rhs.lastModified()) return 0;
                if (sort_arrow) {
                    // Example: lhs at 2000 and rhs at 1000 with sort_arrow true gives 1000 > 0, so
                    // sign is 1 and lhs sorts after. With false, rhs minus lhs is -1000, sign
                    // stays -1, and 2000 sorts first.
                    if (lhs.lastModified()-rhs.lastModified()>0) sign =1;
                }
                else if (rhs.lastModified()-lhs.lastModified()>0) sign =1;
                return sign;
            }
        });
    }


}
