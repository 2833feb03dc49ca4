/*
 * Locates TSV files on external storage and hands a chosen one to an import task. getDirectory
 * builds the folder path from the app title string, listExportFiles reads that folder without
 * creating it, and newTask wraps a file in a TsvImportTask.
 */
package app.export.tsv;

import android.content.Context;
import android.os.Environment;

import app.export.ExportTask;
import app.export.Exporter;

import com.zenbevo.android.apps.divelogbook.R;

import kotlin.io.FilesKt;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * TSV データエクスポータ
 */
public class TsvExporter implements Exporter {
    public final Context context;
    /**
     * Pattern for entryTime cells in imported files, to minute precision; TsvImportTask parses
     * every non-empty entryTime cell with this shared instance.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public TsvExporter(Context context) {
        this.context = context;
    }


    @Override
    public File getDirectory(boolean force) throws IOException {
        // The path is external storage, then the toolbar_title string, then TSV; it is returned
        // whether or not it exists.
        File dir = new File(Environment.getExternalStorageDirectory(),
                context.getString(R.string.toolbar_title) + File.separator + "TSV");

        // With force false, a missing folder is returned as is, so callers must check exists()
        // themselves.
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
                    // Only plain files for which getExtension gives "txt" are listed.
                    if (FilesKt.getExtension(f).equals("txt")) {
                        files.add(f);
                    }
                }
            }
        }
        return files;
    }


    @Override
    public ExportTask newTask(File file, ExportTask.ExportListener listener) {
        return new TsvImportTask(context, file, listener);
    }
}
