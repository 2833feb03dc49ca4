/*
 * Writes a zip that holds a version entry, the database and the files in the backup folders,
 * reporting progress in kilobytes. It first sizes every source to get the progress total, then
 * creates the parent folder, writes the version entry, and streams each source into its own entry.
 * Returns null on success or on cancel, otherwise the error.
 */
package app.export.zip;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.export.ExportTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipBackupTask extends ExportTask {
    public final Context context;
    public final File file;
    public final ContentResolver resolver;
    public final File filesDir;


    public ZipBackupTask(Context context, File file, ExportTask.ExportListener listener) {
        this.context = context;
        this.file = file;
        this.resolver = context.getContentResolver();
        this.filesDir = context.getFilesDir();
        this.listener = listener;
    }


    @Override
    protected Throwable doInBackground(Void ... params) {
        BackupExporter exporter = new BackupExporter(context);
        // Copied into a mutable map because folder files are added below; exporter.uriMap itself
        // stays unchanged.
        Map<String, Uri> entryUris = new HashMap<String, Uri>(Collections.unmodifiableMap(exporter.uriMap));
        long size = 0;
        for (Uri uri : entryUris.values()) {
            // content Uris are sized through a file descriptor and file Uris through
            // File.length(); any other scheme adds nothing to the total here.
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r")) {
                    size += pfd.getStatSize();
                } catch (IOException io) {
                    return io;
                }
            } else if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
                File file = new File(uri.getPath());
                size += file.length();
            }
        }

        // Each direct child of an existing folder is added. For example, filesDir/signs/a.png
        // becomes entry signs/a.png with a file Uri.
        for (String name : BackupExporter.BACKUP_DIRS) {
            File dir = new File(filesDir, name);
            if (dir.isDirectory()) {
                for (File f : dir.listFiles()) {
                    size += f.length();
                    entryUris.put(name + File.separator + f.getName(), Uri.fromFile(f));
                }
            }
        }

        // Integer division, so 5000 bytes gives 4 and anything below 1024 bytes gives 0.
        final int totalKilobytes = (int) (size / 1024L);
        publishProgress(0, totalKilobytes);

        // The zip's folder is made if missing, and a failure is returned rather than thrown.
        File parent = file.getParentFile();
        if (!parent.exists()) {
            if (!parent.mkdirs()) {
                return new IOException("Couldn't make " + parent.getPath());
            }
        }

        byte[] buffer = new byte[1024];

        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(file));

            // The version entry holds the text "5"; ZipRestoreTask refuses archives whose version
            // is above 5.
            ByteArrayInputStream b = new ByteArrayInputStream(String.valueOf(5).getBytes());
            try {
                zos.putNextEntry(new ZipEntry("version"));

                for (int s; (s = b.read(buffer)) != -1; ) {
                    // Cancelling returns null just like success, and the finally block still
                    // closes zos, leaving a partial zip on disk.
                    if (isCancelled()) {
                        return null;
                    }
                    zos.write(buffer, 0, s);
                }
                zos.closeEntry();
            } finally {
                try {
                    b.close();
                } catch (IOException ioe) {
                    // do nothing.
                }
            }

            long totalCopied = 0;
            // HashMap iteration, so the order of entries in the zip is not fixed.
            for (Map.Entry<String, Uri> e : entryUris.entrySet()) {
                Uri uri = e.getValue();
                InputStream is;
                if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                    is = resolver.openInputStream(uri);
                } else if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
                    is = new FileInputStream(uri.getPath());
                } else {
                    // This is unchecked, so it leaves doInBackground instead of being returned
                    // like the IOExceptions.
                    throw new IllegalArgumentException("unknown uri " + uri);
                }
                try {
                    zos.putNextEntry(new ZipEntry(e.getKey()));

                    for (int s; (s = is.read(buffer)) != -1; ) {
                        if (isCancelled()) {
                            return null;
                        }
                        zos.write(buffer, 0, s);
                        totalCopied += s;
                        // Progress is the kilobytes copied across all entries against the kilobyte
                        // total; the version entry is not counted in either figure.
                        publishProgress((int)(totalCopied / 1024L), totalKilobytes);
                    }
                    zos.closeEntry();
                } finally {
                    try {
                        is.close();
                    } catch (IOException ioe) {
                        // do nothing.
                    }
                }
            }
        } catch (IOException e) {
            return e;
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException ioe) {
                    // do nothing
                }
            }
        }
        return null;
    }
}
