package app.export;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * エクスポータ
 */
public interface Exporter {

    /**
     * Returns a directory for data export.
     *
     * @param force if true, directory will be made
     */
    File getDirectory(boolean force) throws IOException;


    /**
     * Returns files exported.
     */
    List<File> listExportFiles();


    /**
     * Returns an export task for this exporter.
     */
    ExportTask newTask(File file, ExportTask.ExportListener listener);

}
