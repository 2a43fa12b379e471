/*
 * Robolectric tests drive MainActivity through what a user does, on a temporary folder that
 * Robolectric's shadow reports as external storage. setUp writes fixed files with fixed
 * timestamps, clears the static FileListFragment.fileListAdapter and starts the activity. Helpers
 * read rows from the list's adapter, fire item clicks and long clicks, find dialog fragments by
 * tag in either of two fragment managers, and press their buttons. Work the app posts waits on the
 * main looper until idle() runs it. Service intents are only recorded by Robolectric, so
 * runService replays them through MainService. The selection is read straight from
 * MainApplication.
 */
package com.velreto.vsfilemanager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.velreto.vsfilemanager.fragments.AboutTheProgram;
import com.velreto.vsfilemanager.fragments.FileListFragment;
import com.velreto.vsfilemanager.service.MainService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does with the app, each through MainActivity as Robolectric starts it, on files in a
 * storage root made for the test: sub/inner.txt, a.txt (newest), b.txt (oldest), c.qqq (a type
 * nothing knows) and .hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * TemporaryFolder makes a new directory for each test and deletes it afterwards, so files a
     * test deletes or copies never reach another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File root;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws IOException {
        root = tmp.getRoot();
        // Times are in seconds: a.txt 9000, c.qqq 5000, .hidden 3000, b.txt 1000. The date-sort
        // expectations rest on this order. b.txt holds the five bytes "hello" that the size check
        // reads.
        write("sub/inner.txt", "inner", 2000);
        write("a.txt", "a", 9000);
        write("b.txt", "hello", 1000);
        write("c.qqq", "c", 5000);
        write(".hidden", "h", 3000);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Clears the static field so that each test starts without the adapter an earlier test
        // left there.
        FileListFragment.fileListAdapter = null;
        start(null);
    }

    /**
     * Parent folders are made first so names like sub/inner.txt work. setLastModified takes
     * milliseconds, hence the factor of 1000.
     */
    private void write(String name, String text, long seconds) throws IOException {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        file.setLastModified(seconds * 1000);
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before any test reads them.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    /** The screen is left and the app started again, by the user (null) or by the given intent. */
    private void restart(Intent intent) {
        // The old activity is fully torn down, so a setting the test sees afterwards must come
        // from a new MainActivity instance.
        controller.pause().stop().destroy();
        start(intent);
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as handler posts, fragment transactions
        // and dialog shows, that would otherwise not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return activity.findViewById(R.id.listView);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Adapter items are File objects. Reading the adapter rather than child views counts rows
        // even when the ListView has laid none out.
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            names.add(((File) list().getAdapter().getItem(i)).getName());
        return names;
    }

    private View row(String name) {
        // Has the adapter build a new row view for that name's position, so checks see what
        // getView makes from the current state.
        return list().getAdapter().getView(names().indexOf(name), null, list());
    }

    private void click(String name) {
        // A null view is enough to reach the list's item click listener with the position. indexOf
        // gives -1 for a name that is not listed.
        list().performItemClick(null, names().indexOf(name), 0);
        idle();
    }

    private void longClick(String name) {
        // The item long-click listener is called directly with the row's position.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, names().indexOf(name), 0);
        idle();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String label() {
        // The file_patch view shows the path of the folder being listed.
        return text(activity.getWindow().getDecorView(), R.id.file_patch);
    }

    private String selectDetail() {
        return text(activity.getWindow().getDecorView(), R.id.select_detail);
    }

    /** The menu's views; the menu is a nested fragment whose root carries the fragment's id. */
    private View menu(int id) {
        // Searching from the menu fragment's own root keeps ids such as checkBox, which list rows
        // also use, pointing at the menu's view.
        return activity.findViewById(R.id.right_menu_fragment).findViewById(id);
    }

    private void clickMenu(int id) {
        menu(id).performClick();
        idle();
    }

    private DrawerLayout drawer() {
        // The drawer layout is the view that carries the id file_list_fragment.
        return activity.findViewById(R.id.file_list_fragment);
    }

    /** Lets the drawer finish its slide, which it never does by itself here. */
    private void settle() {
        // Advancing the clock one second runs the slide's frames. computeScroll then moves the
        // drawer to where its scroller has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer().computeScroll();
        idle();
    }

    /** Dialogs of the file list are in the activity's manager, the menu's in the list's own. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T dialog(String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        // Falls back to the child manager of the fragment with id file_list_fragment. The result
        // is null if neither manager has the tag.
        if (fragment == null)
            fragment = manager.findFragmentById(R.id.file_list_fragment).getChildFragmentManager().findFragmentByTag(tag);
        return (T) fragment;
    }

    private ListView fileDialogList() {
        // The unchecked cast in dialog lets this call resolve straight to the Fragment whose view
        // holds the options list.
        return dialog("commonFileDialog").getView().findViewById(R.id.commons_list);
    }

    private List<String> fileDialogItems() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < fileDialogList().getAdapter().getCount(); i++)
            texts.add((String) fileDialogList().getAdapter().getItem(i));
        return texts;
    }

    private void choose(String item) {
        // indexOf gives -1 when the option is not offered for that row.
        fileDialogList().performItemClick(null, fileDialogItems().indexOf(item), 0);
        idle();
    }

    private String question(String tag) {
        // android.R.id.message is the TextView in which an AlertDialog shows its message.
        Dialog dialog = ((DialogFragment) dialog(tag)).getDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * button is a DialogInterface constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE, passed to
     * AlertDialog.getButton.
     */
    private void answer(String tag, int button) {
        ((AlertDialog) ((DialogFragment) dialog(tag)).getDialog()).getButton(button).performClick();
        idle();
    }

    private ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The host's part of startService: runs the recorded intent through MainService. */
    private void runService() {
        // Each call takes the next recorded startService intent off ShadowApplication's queue. A
        // test that expects no service started checks that this returns null.
        Intent intent = app().getNextStartedService();
        assertNotNull(intent);
        // Creates the service and delivers the intent with flags 0 and start id 1, as the system
        // would for a first start.
        Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        idle();
    }

    private List<String> selection() {
        List<String> names = new ArrayList<>();
        // selectFile is state shared through the application object, so it is read directly rather
        // than through the views.
        for (File file : MainApplication.getInstance().selectFile)
            names.add(file.getName());
        return names;
    }

    @Test
    public void startListsTheRootFoldersFirst() {
        // .hidden is not listed by default. The folder comes before the files, and the files are
        // in ascending name order.
        assertEquals(root.getAbsolutePath(), label());
        assertEquals(Arrays.asList("sub", "a.txt", "b.txt", "c.qqq"), names());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertNotNull(activity.findViewById(R.id.b_back));
        assertNotNull(activity.findViewById(R.id.b_menu));

        View file = row("b.txt");
        assertNotNull(((ImageView) file.findViewById(R.id.imageView)).getDrawable());
        assertEquals("b.txt", text(file, R.id.file_name));
        // 1000 s is 1000000 ms. Formatting it in the JVM's default zone makes the expected text
        // match wherever the test runs.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(1000000L), text(file, R.id.date));
        assertEquals("5 bytes", text(file, R.id.size));
        View folder = row("sub");
        assertNotNull(((ImageView) folder.findViewById(R.id.imageView)).getDrawable());
        assertEquals("", text(folder, R.id.size));
    }

    @Test
    public void tappingAFolderListsIt() {
        click("sub");
        assertEquals(Arrays.asList("inner.txt"), names());
        assertEquals(new File(root, "sub").getPath(), label());
    }

    @Test
    public void backButtonAndBackKeyGoUpAndBackPastTheTopEnds() throws Exception {
        click("sub");
        activity.findViewById(R.id.b_back).performClick();
        assertEquals(root.getAbsolutePath(), label());
        assertTrue(names().contains("sub"));

        // A back press at the storage root still climbs, to the root's parent folder.
        activity.onBackPressed();
        idle();
        assertEquals(root.getParent(), label());

        // A broadcast on an action named after the app's package, carrying SIGNAL=END, is sent
        // from a context of another installed package. The test expects it not to finish the
        // activity.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        activity.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(activity.getPackageName()).putExtra("SIGNAL", "END"));
        idle();
        assertFalse(activity.isFinishing());

        // Back presses keep climbing until the activity finishes. The cap of 50 makes a run that
        // never finishes fail on the assert instead of hanging.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            activity.onBackPressed();
            idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAFileViewsItWithItsTypeOrTheChosenOne() {
        click("b.txt");
        Intent view = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals(new File(root, "b.txt").getPath(), view.getData().getPath());

        click("c.qqq");
        assertEquals(null, app().getNextStartedActivity());
        dialog("contentTypeDialog").getView().findViewById(R.id.image).performClick();
        idle();
        view = app().getNextStartedActivity();
        assertEquals("image/*", view.getType());
        assertEquals(new File(root, "c.qqq").getPath(), view.getData().getPath());

        // With checkActivities(true), startActivity throws when no activity resolves the intent.
        // The test expects the app to keep running.
        app().checkActivities(true);
        click("b.txt");
        assertEquals(null, app().getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void longPressOffersTheFileDialogAndOpenAsChooses() {
        // Folders get two options, and files get a third one, "Open as".
        longClick("sub");
        assertEquals(Arrays.asList("Delete", "Select"), fileDialogItems());
        ((DialogFragment) dialog("commonFileDialog")).dismiss();
        idle();

        longClick("b.txt");
        assertEquals(Arrays.asList("Delete", "Select", "Open as"), fileDialogItems());
        choose("Open as");
        // "Open as" wraps the view intent in a chooser. EXTRA_INTENT holds the wrapped intent,
        // typed from the .txt extension.
        Intent chooser = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void deleteAskedFromTheDialogRemovesTheFileAndItsSelection() {
        // Two files are selected, so deleting one can be seen to drop only that one from the
        // selection.
        longClick("a.txt");
        choose("Select");
        longClick("b.txt");
        choose("Select");
        assertEquals("select 2 file", selectDetail());

        longClick("b.txt");
        choose("Delete");
        assertEquals("Delete file \"b.txt\" ?", question("delete_dialog"));
        // The negative answer keeps the file and starts no service.
        answer("delete_dialog", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(root, "b.txt").exists());
        assertEquals(null, app().getNextStartedService());

        longClick("b.txt");
        choose("Delete");
        answer("delete_dialog", DialogInterface.BUTTON_POSITIVE);
        // Deletion goes through MainService. The list, the selection and the count text all
        // reflect it afterwards.
        runService();
        assertFalse(new File(root, "b.txt").exists());
        assertFalse(names().contains("b.txt"));
        assertEquals(Arrays.asList("a.txt"), selection());
        assertEquals("select 1 file", selectDetail());

        longClick("sub");
        choose("Delete");
        assertEquals("Delete folder \"sub\" ?", question("delete_dialog"));
        answer("delete_dialog", DialogInterface.BUTTON_POSITIVE);
        runService();
        assertFalse(new File(root, "sub").exists());
        // Deleting sub removes the folder along with inner.txt. b.txt is already gone, so a.txt
        // and c.qqq remain.
        assertEquals(Arrays.asList("a.txt", "c.qqq"), names());
    }

    @Test
    public void selectingShowsCheckBoxesAndEnablesTheMenu() {
        assertEquals("", selectDetail());
        // While nothing is selected, the rows' checkboxes are hidden and every menu action except
        // select-all is disabled.
        assertEquals(View.INVISIBLE, row("a.txt").findViewById(R.id.checkBox).getVisibility());
        for (int id : new int[]{R.id.all_unselect, R.id.copy_select, R.id.past_select, R.id.delete_select})
            assertFalse(menu(id).isEnabled());
        assertTrue(menu(R.id.all_select).isEnabled());

        longClick("a.txt");
        choose("Select");
        assertEquals("select 1 file", selectDetail());
        assertEquals(View.VISIBLE, row("b.txt").findViewById(R.id.checkBox).getVisibility());
        assertTrue(((CheckBox) row("a.txt").findViewById(R.id.checkBox)).isChecked());
        for (int id : new int[]{R.id.all_unselect, R.id.copy_select, R.id.past_select, R.id.delete_select})
            assertTrue(menu(id).isEnabled());

        // Clicking a row's checkbox selects that file as well, without a long press.
        row("b.txt").findViewById(R.id.checkBox).performClick();
        idle();
        assertEquals("select 2 file", selectDetail());

        // A long press on a file that is already selected offers UnSelect in place of Select.
        longClick("a.txt");
        choose("UnSelect");
        row("b.txt").findViewById(R.id.checkBox).performClick();
        idle();
        assertEquals("", selectDetail());
        assertEquals(View.INVISIBLE, row("a.txt").findViewById(R.id.checkBox).getVisibility());
        assertFalse(menu(R.id.delete_select).isEnabled());
    }

    @Test
    public void menuButtonOpensTheMenuOnTheRight() {
        assertFalse(drawer().isDrawerOpen(Gravity.END));
        activity.findViewById(R.id.b_menu).performClick();
        // Without settle the drawer stays mid-slide, and isDrawerOpen reports false.
        settle();
        assertTrue(drawer().isDrawerOpen(Gravity.END));
    }

    @Test
    public void hideHiddenFilesIsSwitchedAndRemembered() {
        assertFalse(names().contains(".hidden"));
        assertTrue(((CheckBox) menu(R.id.checkBox)).isChecked());
        // The menu checkbox starts checked, hiding dot files. Unchecking it lists .hidden.
        clickMenu(R.id.checkBox);
        assertTrue(names().contains(".hidden"));

        restart(null);
        assertFalse(((CheckBox) menu(R.id.checkBox)).isChecked());
        assertTrue(names().contains(".hidden"));
    }

    @Test
    public void sortByNameOrDateReversesAndIsRemembered() {
        // The first date click puts newer files first: a.txt 9000, c.qqq 5000, b.txt 1000. The
        // second click reverses them. The folder stays first both times.
        clickMenu(R.id.date_sort);
        assertEquals(Arrays.asList("sub", "a.txt", "c.qqq", "b.txt"), names());
        clickMenu(R.id.date_sort);
        assertEquals(Arrays.asList("sub", "b.txt", "c.qqq", "a.txt"), names());

        // After a restart the order holds, and the arrow still marks date as the sort key.
        restart(null);
        assertEquals(Arrays.asList("sub", "b.txt", "c.qqq", "a.txt"), names());
        assertEquals(View.VISIBLE, menu(R.id.date_sort).findViewById(R.id.imageArrow).getVisibility());
        assertEquals(View.INVISIBLE, menu(R.id.name_sort).findViewById(R.id.imageArrow).getVisibility());

        // c.qqq now shares b.txt's 1000 s. With .hidden (3000 s) shown, ascending dates put b.txt
        // and c.qqq at positions 1 and 2, in whatever order the tie gives, .hidden at 3 and a.txt
        // at 4. Inserting .hidden into the captured order checks that showing it keeps the tie
        // order.
        new File(root, "c.qqq").setLastModified(1000000L);
        FileListFragment.fileListAdapter.updateDirectory();
        List<String> sameTime = names();
        clickMenu(R.id.checkBox);
        sameTime.add(3, ".hidden");
        assertEquals(sameTime, names());
        clickMenu(R.id.checkBox);

        // Expects names in descending order with the folder still first, and the arrow to leave
        // date.
        clickMenu(R.id.name_sort);
        assertEquals(Arrays.asList("sub", "c.qqq", "b.txt", "a.txt"), names());
        assertEquals(View.INVISIBLE, menu(R.id.date_sort).findViewById(R.id.imageArrow).getVisibility());
    }

    @Test
    public void selectAllAndUnselectAll() {
        // Five are selected although four rows are shown: sub, a.txt, b.txt, c.qqq and the hidden
        // .hidden.
        clickMenu(R.id.all_select);
        assertEquals(5, selection().size());
        assertEquals("select 5 file", selectDetail());
        assertTrue(menu(R.id.all_unselect).isEnabled());

        clickMenu(R.id.all_unselect);
        assertEquals(0, selection().size());
        assertEquals("", selectDetail());
        assertFalse(menu(R.id.copy_select).isEnabled());
    }

    @Test
    public void copyPutsTheSelectionIntoTheFolderShown() throws Exception {
        // dest is made after the activity started, so updateDirectory re-reads the root to list
        // it.
        new File(root, "dest").mkdir();
        FileListFragment.fileListAdapter.updateDirectory();
        longClick("b.txt");
        choose("Select");
        longClick("sub");
        choose("Select");
        // The selection is made in root and then dest is opened; the copy goes to the folder
        // shown.
        click("dest");

        clickMenu(R.id.copy_select);
        File dest = new File(root, "dest");
        // The message gives the count of selected files and the target folder's path.
        assertEquals("Copy 2 selected files to " + dest.getPath() + " ?", question("copy_dialog"));
        answer("copy_dialog", DialogInterface.BUTTON_POSITIVE);
        runService();
        // Polls every 10 ms, up to 500 times (about 5 s), idling the looper each time, until dest
        // lists two entries and the selection text is empty.
        for (int i = 0; i < 500 && !(names().size() == 2 && selectDetail().isEmpty()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(Arrays.asList("sub", "b.txt"), names());
        // The folder is copied with its contents and the source file stays in place. The selection
        // empties and the progress dialog is shown and then closed.
        assertTrue(new File(dest, "sub/inner.txt").isFile());
        assertEquals("hello", new String(Files.readAllBytes(new File(dest, "b.txt").toPath())));
        assertTrue(new File(root, "b.txt").exists());
        assertEquals(0, selection().size());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
    }

    @Test
    public void deleteSelectionFromTheMenu() {
        // Ticking the row checkboxes selects the files. The menu's delete then asks with the
        // count.
        row("a.txt").findViewById(R.id.checkBox).performClick();
        row("sub").findViewById(R.id.checkBox).performClick();
        idle();
        clickMenu(R.id.delete_select);
        assertEquals("Delete 2 selected files?", question("select_delete"));
        answer("select_delete", DialogInterface.BUTTON_POSITIVE);
        runService();
        assertFalse(new File(root, "a.txt").exists());
        assertFalse(new File(root, "sub").exists());
        assertEquals(Arrays.asList("b.txt", "c.qqq"), names());
        assertEquals("", selectDetail());
    }

    @Test
    public void aboutClosesTheMenuAndShowsTheProgram() {
        activity.findViewById(R.id.b_menu).performClick();
        settle();
        // About closes the drawer. The second settle lets the closing slide finish before the
        // check.
        clickMenu(R.id.about_the_program);
        settle();
        assertFalse(drawer().isDrawerOpen(Gravity.END));
        AboutTheProgram about = dialog("about_program");
        assertTrue(about.getDialog().isShowing());
        assertEquals("Version 1.0", ((TextView) about.getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void menuPositionRestartsWithTheMenuOnTheLeft() {
        // Menu position stores right_menu=false in the "main" preferences, finishes the activity
        // and starts MainActivity again.
        clickMenu(R.id.menu_position);
        assertFalse(activity.getSharedPreferences("main", Context.MODE_PRIVATE).getBoolean("right_menu", true));
        assertTrue(activity.isFinishing());
        Intent restart = app().getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // Starts from the recorded intent. The menu fragment now has START gravity, so the menu
        // button opens the left drawer.
        restart(restart);
        assertEquals(Gravity.START, ((DrawerLayout.LayoutParams) activity.findViewById(R.id.right_menu_fragment).getLayoutParams()).gravity);
        activity.findViewById(R.id.b_menu).performClick();
        settle();
        assertTrue(drawer().isDrawerOpen(Gravity.START));
    }
}
