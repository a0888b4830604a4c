/*
 * Copies one database file over another when a dialog button is pressed. Write-ahead logging on
 * the shared DebtDao connection is switched off for the copy and switched back on afterwards. A
 * failed copy is reported with a toast.
 */
package app.debt;

import android.content.DialogInterface;
import android.widget.Toast;

import app.data.DebtDao;

import com.torrinor.pdm.paid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class CopyDatabaseListener implements DialogInterface.OnClickListener {

    public final SettingsFragment settingsFragment;
    public final File sourceFile;
    public final File targetFile;
    public CopyDatabaseListener(SettingsFragment settingsFragment, File sourceFile, File targetFile) {
        this.settingsFragment = settingsFragment;
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            // The WAL switch-off happens before any file is touched. Both the success path and the
            // catch block turn WAL back on, so the connection never stays without it.
            DebtDao.getInstance(settingsFragment.getActivity()).db.disableWriteAheadLogging();

            // A missing source file is not an error: nothing is copied, WAL is restored and the
            // dialog closes as on success.
            if (sourceFile.exists()) {
                try (FileChannel src = new FileInputStream(sourceFile).getChannel();
                     FileChannel dst = new FileOutputStream(targetFile).getChannel()) {
                    // FileOutputStream empties the target, and the whole source length is
                    // requested in one transfer starting at position 0. Try-with-resources closes
                    // both channels, even when the transfer throws.
                    dst.transferFrom(src, 0, src.size());
                }
            }

            DebtDao.getInstance(settingsFragment.getActivity()).db.enableWriteAheadLogging();
            dialogInterface.dismiss();
        } catch (Exception e) {
            // A failed copy still turns WAL back on, and the user is told.
            DebtDao.getInstance(settingsFragment.getActivity()).db.enableWriteAheadLogging();
            Toast.makeText(settingsFragment.getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }
}
