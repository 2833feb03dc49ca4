/*
 * Describes the zip backup: where backups live, which files they hold, and which task restores
 * one. BACKUP_DIRS names folders under the app's files directory whose files become entries, and
 * uriMap ties a fixed entry name to the database Uri. ZipBackupTask and ZipRestoreTask both read
 * these, so they write and read the same entry names. newTask returns a restore task, not a backup
 * task.
 */
package app.export.zip;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import app.billing.upgrade.FenveTixContract;
import app.export.ExportTask;
import app.export.Exporter;

import com.zenbevo.android.apps.divelogbook.R;

import kotlin.io.FilesKt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * バックアップエクスポータ
 */
public class BackupExporter implements Exporter {
    /**
     * Folder names relative to Context.getFilesDir(); each file inside becomes an entry named
     * folder, separator, then file name.
     */
    public static final String[] BACKUP_DIRS = {
        "signs",
        "certifications",
    };
    public final Context context;
    /**
     * Maps an entry name to its source or destination Uri; the key uses File.separator, giving
     * databases/log.db on Android.
     */
    public final Map<String, Uri> uriMap;

    public BackupExporter(Context context) {
        this.context = context;
        Map<String, Uri> m = new HashMap<String, Uri>();
        m.put("databases" + File.separator + "log.db", FenveTixContract.DatabaseContract.uri);
        uriMap = m;
    }

    @Override
    public File getDirectory(boolean force) throws IOException {
        // Same layout as the TSV exporter, but the path ends in Backup.
        File dir = new File(Environment.getExternalStorageDirectory(),
                context.getString(R.string.toolbar_title) + File.separator + "Backup");

        if (!dir.exists() && force) {
            if (!dir.mkdirs()) {
                throw new IOException("couldn't make " + dir.getPath());
            }
        }
        return dir;
    }


    @Override
    public List<File> listExportFiles() {
        List<File> files = new ArrayList<File>();
        File dir;
        try {
            dir = getDirectory(false);
        } catch (IOException io) {
            return files;
        }
        if (dir.exists() && dir.isDirectory() && dir.canRead()) {
            for (File f : dir.listFiles()) {
                if (!f.isDirectory()) {
                    // Only plain files for which getExtension gives "zip" are listed.
                    if (FilesKt.getExtension(f).equals("zip")) {
                        files.add(f);
                    }
                }
            }
        }
        return files;
    }


    @Override
    public ExportTask newTask(File file, ExportTask.ExportListener listener) {
        return new ZipRestoreTask(context, file, listener);
    }
}
