/*
 * Restores app data from a backup zip, overwriting the database and replacing the backup folders
 * under the files directory. It opens the zip and sums entry sizes for a kilobyte progress total,
 * then reads the version entry before anything is deleted. Entries named in BackupExporter.uriMap
 * go to their Uri, and all others are written as files beneath filesDir after a path check.
 * Observers of the database Uri are notified when the task ends, whether or not it succeeded.
 */
package app.export.zip;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import app.billing.upgrade.FenveTixContract;
import app.export.ExportTask;

import kotlin.io.FilesKt;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 復元タスク
 */
public class ZipRestoreTask extends ExportTask {
    public final Context context;
    public final File file;
    public final ContentResolver resolver;
    public final File filesDir;


    public ZipRestoreTask(Context context, File file, ExportTask.ExportListener listener) {
        this.context = context;
        this.file = file;
        this.resolver = context.getContentResolver();
        filesDir = context.getFilesDir();
        this.listener = listener;
    }

    /**
     * Restores a zip made by ZipBackupTask. It checks the version, passes each BACKUP_DIRS folder
     * to deleteRecursively, then writes each entry to its mapped Uri or under filesDir. Returns null on
     * success, otherwise the error.
     */
    @Override
    protected Throwable doInBackground(Void ... params) {
        ZipFile zipFile;
        long totalSize = 0L;
        try {
            zipFile = new ZipFile(file);

            Enumeration<? extends ZipEntry> zipEnum = zipFile.entries();
            while (zipEnum.hasMoreElements()) {
                ZipEntry e = zipEnum.nextElement();
                // Sums the uncompressed size reported by each entry, the version entry included.
                totalSize += e.getSize();
            }
            // Converted to kilobytes before publishing, so 5,000,000 bytes gives 4882.
            totalSize /= 1024L;
            publishProgress(0, (int)totalSize);
        } catch (IOException e) {
            return e;
        }

        byte[] buffer = new byte[1024];

        InputStream in = null;
        try {
            // The version is checked before the folders are deleted, so a zip without the entry,
            // or with a higher number, leaves existing data untouched.
            ZipEntry entry = zipFile.getEntry("version");
            if (entry == null) {
                return new Exception("Invalid zip");
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream(1024);
            in = zipFile.getInputStream(entry);
            try {
                for (int s; (s = in.read(buffer)) != -1; ) {
                    b.write(buffer, 0, s);
                }
                b.flush();
                // The entry text is parsed as a decimal integer; 5 or lower is accepted, and only
                // higher values are refused.
                int version = Integer.valueOf(b.toString());
                if (version > 5) {
                    return new Exception("Invalid zip");
                }
            } finally {
                try {
                    b.close();
                } catch (IOException io) {
                    // do nothing.
                }
                try {
                    in.close();
                } catch (IOException io) {
                    // do nothing.
                }
            }

            // Deleting first means files absent from the zip are gone after restore rather than
            // merged with the restored ones.
            for (String name : BackupExporter.BACKUP_DIRS) {
                File dir = new File(filesDir, name);
                FilesKt.deleteRecursively(dir);
            }
            BackupExporter exporter = new BackupExporter(context);
            Map<String, Uri> uriMap = Collections.unmodifiableMap(exporter.uriMap);

            long totalCopied = 0L;
            Enumeration<? extends ZipEntry> zipEnum = zipFile.entries();
            while (zipEnum.hasMoreElements()) {
                ZipEntry e = zipEnum.nextElement();
                // For example, entry databases/log.db maps to the database Uri, while signs/a.png
                // has no mapping and goes to filesDir/signs/a.png.
                Uri uri = uriMap.get(e.getName());
                if (uri == null) {
                    File target = resolveEntry(e.getName());
                    File f;
                    // For a directory entry the folder itself is made; for a file entry its parent
                    // is made, since a zip need not list the folder before its files.
                    if (e.isDirectory()) {
                        f = target;
                    } else {
                        f = target.getParentFile();
                    }
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    if (e.isDirectory()) {
                        continue;
                    }
                    uri = Uri.fromFile(target);
                }
                OutputStream os;
                if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                    // openOutputStream can return null, which is turned into an unchecked
                    // exception here.
                    os = resolver.openOutputStream(uri);
                    if (os == null) {
                        throw new IllegalArgumentException("invalid uri " + uri);
                    }
                } else if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
                    os = new BufferedOutputStream(new FileOutputStream(uri.getPath()));
                } else {
                    throw new IllegalArgumentException("unknown uri " + uri);
                }
                InputStream is = zipFile.getInputStream(e);
                try {
                    for (int s; (s = is.read(buffer)) != -1; ) {
                        os.write(buffer, 0, s);
                        totalCopied += s;
                        // Published after each buffer as kilobytes written so far against the
                        // total.
                        publishProgress((int)(totalCopied / 1024L), (int)totalSize);
                    }
                    os.flush();
                } finally {
                    try {
                        is.close();
                    } catch (IOException e2) {
                        // do nothing.
                    }
                    try {
                        os.close();
                    } catch (IOException e2) {
                        // do nothing
                    }
                }
            }
        } catch (IOException e) {
            return e;
        } finally {
            try {
                zipFile.close();
            } catch (IOException io) {
                // do nothing.
            }
            // This sits in finally so that observers refresh even after a partial or failed
            // restore.
            resolver.notifyChange(FenveTixContract.DatabaseContract.uri, null);
        }
        return null;
    }

    /**
     * Maps an entry name to a File under filesDir and refuses any name whose canonical path falls
     * outside it. For example, "../x" or "signs/../../x" throws IOException, while "signs/a.png"
     * resolves to filesDir/signs/a.png.
     */
    private File resolveEntry(String name) throws IOException {
        File f = new File(filesDir, name);
        String base = filesDir.getCanonicalPath();
        String path = f.getCanonicalPath();
        // Appending the separator keeps a sibling folder such as files2 beside files from passing
        // the prefix test.
        if (!path.equals(base) && !path.startsWith(base + File.separator)) {
            throw new IOException("invalid entry " + name);
        }
        return f;
    }
}
