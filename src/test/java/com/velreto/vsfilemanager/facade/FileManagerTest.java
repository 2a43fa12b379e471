/*
 * Checks the FileManager given by FileManager.create against a temporary storage root holding an
 * album folder, with a 2048-byte mp3, a one-byte jpg and a folder named old.ogg, plus a five-byte
 * notes.txt. The tests cover listing, sizes, parents, deleting, missing folders, audio filtering
 * and removable mounts, each against what the temporary tree or the host's /proc/mounts holds.
 */
package com.velreto.vsfilemanager.facade;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Created with the test instance, before setUp points external storage at the temporary
     * folder.
     */
    FileManager fileManager = FileManager.create();
    File root;

    @Before
    public void setUp() throws IOException {
        root = tmp.getRoot();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        new File(root, "album").mkdir();
        Files.write(new File(root, "album/song.mp3").toPath(), new byte[2048]);
        Files.write(new File(root, "album/cover.jpg").toPath(), new byte[1]);
        // A folder with an audio extension, so the audio filter must look past the name and skip
        // directories.
        new File(root, "album/old.ogg").mkdir();
        Files.write(new File(root, "notes.txt").toPath(), "hello".getBytes());
    }

    @Test
    public void listsSizesAndDeletes() {
        assertEquals(root.getAbsolutePath(), fileManager.getRootPath());
        List<File> list = fileManager.getFileList();
        assertEquals(new HashSet<>(Arrays.asList(new File(root, "album"), new File(root, "notes.txt"))), new HashSet<>(list));
        // Clearing the returned list must not throw, so getFileList has to hand back a modifiable
        // list.
        list.clear();
        // Three entries, the folder old.ogg included.
        assertEquals(3, fileManager.getFileList(root + "/album").size());
        assertEquals(root, fileManager.getParent(new File(root, "album")));

        assertEquals("5 bytes", fileManager.getFileSize(new File(root, "notes.txt")));
        // 2048 bytes are shown as "2 KB".
        assertEquals("2 KB", fileManager.getFileSize(new File(root, "album/song.mp3")));

        // Deleting a folder also removes what it holds.
        fileManager.delete(new File(root, "album"));
        assertFalse(new File(root, "album").exists());
        assertEquals(Arrays.asList(new File(root, "notes.txt")), fileManager.getFileList());
    }

    @Test
    public void aMissingFolderThrowsNullPointerException() {
        // Both a null path and a folder that does not exist throw NullPointerException instead of
        // giving an empty list.
        for (String dir : new String[]{null, root + "/missing"}) {
            try {
                fileManager.getFileList(dir);
                fail(dir);
            } catch (NullPointerException expected) {
            }
        }
    }

    @Test
    public void musicIsTheAudioFilesOfAFolder() {
        assertEquals(Arrays.asList(new File(root, "album/song.mp3")), fileManager.getMusic(new File(root, "album")));
    }

    @Test
    public void externalMountsAreTheRemovableFileSystemsMounted() throws IOException {
        HashSet<String> removable = new HashSet<>();
        // Builds the expected set from /proc/mounts, where the second field is the mount point and
        // the third the file system type; on a host with no such file system the expected set is
        // empty.
        for (String line : Files.readAllLines(new File("/proc/mounts").toPath())) {
            String[] parts = line.split(" ");
            if (Arrays.asList("vfat", "exfat", "ntfs", "fuseblk", "sdfat").contains(parts[2]))
                removable.add(parts[1]);
        }
        assertEquals(removable, fileManager.getExternalMounts());
    }
}
