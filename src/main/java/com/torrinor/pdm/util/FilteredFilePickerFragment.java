/*
 * Shows only files ending in ".db" (any letter case) in the file-picking modes, keeping whatever
 * the parent already hides hidden.
 */
package com.torrinor.pdm.util;

import android.support.annotation.NonNull;

import com.nononsenseapps.filepicker.FilePickerFragment;

import java.io.File;

/**
 * File picker that, when picking files, displays only files with the db extension.
 */
public class FilteredFilePickerFragment extends FilePickerFragment {

    private final static String EXTENSION = ".db";


    /**
     * Cuts at the last dot in the whole path, so "/a.b/data" yields ".b/data" and fails the match;
     * returns null when there is no dot.
     */
    private String getExtension(@NonNull File file){
        String path = file.getPath();
        int i = path.lastIndexOf(".");
        if(i < 0){
            return null;
        }
        else {
            return path.substring(i);
        }
    }

    @Override
    protected boolean isItemVisible(final File file) {
        boolean ret = super.isItemVisible(file);

        // Directories skip the extension test.
        if(ret && !(isDir(file)) && (mode == MODE_FILE || mode == MODE_FILE_AND_DIR)){
            String ext = getExtension(file);
            ret = (ext!= null && EXTENSION.equalsIgnoreCase(ext));
        }
        return ret;
    }
}
