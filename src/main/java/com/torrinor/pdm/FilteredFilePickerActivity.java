package com.torrinor.pdm;

import android.support.annotation.Nullable;

import com.nononsenseapps.filepicker.AbstractFilePickerActivity;
import com.nononsenseapps.filepicker.AbstractFilePickerFragment;
import com.torrinor.pdm.util.FilteredFilePickerFragment;

import java.io.File;

/**
 * File picker (NoNonsense-FilePicker) that shows only .db files when picking files; the callers'
 * extras (mode, start path, allow create dir, allow multiple) are read by the parent, and the
 * chosen Uri comes back in the result's data.
 */
public class FilteredFilePickerActivity extends AbstractFilePickerActivity<File> {

    @Override
    protected AbstractFilePickerFragment<File> getFragment(@Nullable String startPath, int mode,
            boolean allowMultiple, boolean allowCreateDir, boolean allowExistingFile,
            boolean singleClick) {
        FilteredFilePickerFragment fragment = new FilteredFilePickerFragment();
        fragment.setArgs(startPath, mode, allowMultiple, allowCreateDir, allowExistingFile,
                singleClick);
        return fragment;
    }
}
