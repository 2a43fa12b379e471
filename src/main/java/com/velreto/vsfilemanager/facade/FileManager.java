/*
 * Declares an abstract set of java.io.File operations (listing, sizing, deleting, parent lookup,
 * per-folder listing, a set of path strings) and a static factory that always returns a
 * FileManager_v1 instance.
 */
package com.velreto.vsfilemanager.facade;

import java.io.File;
import java.util.HashSet;
import java.util.List;

public abstract class FileManager {

    public static FileManager create() {
        return new FileManager_v1();
    }

    public abstract List<File> getFileList(String dir);

    public abstract List<File> getFileList();

    public abstract String getRootPath();

    public abstract String getFileSize(File file);

    public abstract void delete(File file);

    public abstract File getParent(File file);

    public abstract List<File> getMusic(File folder);

    public abstract HashSet<String> getExternalMounts();
}
