package com.velreto.vsfilemanager.facade;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Works on the device's own file system. A null or unreadable folder throws NullPointerException;
 * FileListFragment takes that as "above the top folder".
 */
public class FileManager_v1 extends FileManager {

    @Override
    public List<File> getFileList(String dir) {
        // A new ArrayList: callers add to it, clear it and sort it.
        return new ArrayList<>(Arrays.asList(new File(dir).listFiles()));
    }

    @Override
    public List<File> getFileList() {
        return getFileList(getRootPath());
    }

    @Override
    public String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Override
    public String getFileSize(File file) {
        return FileUtils.byteCountToDisplaySize(file.length());
    }

    @Override
    public void delete(File file) {
        FileUtils.deleteQuietly(file);
    }

    @Override
    public File getParent(File file) {
        return file.getParentFile();
    }

    @Override
    public List<File> getMusic(File folder) {
        List<File> music = new ArrayList<>();
        for (File file : getFileList(folder.getPath())) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath()));
            if (file.isFile() && type != null && type.startsWith("audio/"))
                music.add(file);
        }
        return music;
    }

    /**
     * Mount points of removable storage: the lines of "mount" with a FAT-family or NTFS file system,
     * each giving the first path after its device ("dev on /point type vfat" or "dev /point vfat").
     */
    @Override
    public HashSet<String> getExternalMounts() {
        HashSet<String> mounts = new HashSet<>();
        for (String line : mount_ls().split("\n")) {
            if (!line.matches("(?i).*\\b(vfat|exfat|ntfs|fuseblk|sdfat)\\b.*") || line.contains("asec"))
                continue;
            String[] parts = line.trim().split("\\s+");
            for (int i = 1; i < parts.length; i++) {
                if (parts[i].startsWith("/")) {
                    mounts.add(parts[i]);
                    break;
                }
            }
        }
        return mounts;
    }

    /**
     * Runs the "mount" command and returns its combined stdout and stderr as text. If starting or
     * reading the process fails, it returns whatever was collected, possibly an empty string.
     */
    private String mount_ls() {
        String output="";
        try {
            Process process;
            process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
            // Waits for the process to exit before reading any of its output.
            process.waitFor();
            InputStream is = process.getInputStream();
            int read;
            byte[] buffer = new byte[1024];
            while ((read=is.read(buffer)) != -1) {
                output += new String(buffer, 0, read);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }
}
