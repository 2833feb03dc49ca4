/*
 * Replaces all stored logs with rows read from a tab-separated file. The file may start with a
 * numeric version line, followed by a header that names the columns, and each later row becomes
 * one insert through the ContentResolver. The file is read twice: the first pass validates dates
 * and counts rows so progress has a total, and the second pass inserts. Returns null on success,
 * otherwise the first error.
 */
package app.export.tsv;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;

import app.billing.upgrade.FenveTixContract;
import app.export.ExportTask;

import kotlin.text.StringsKt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TSV インポートタスク
 */
public class TsvImportTask extends ExportTask {
    public final File file;
    public final ContentResolver resolver;


    public TsvImportTask(Context context, File file, ExportTask.ExportListener listener) {
        this.file = file;
        this.resolver = context.getContentResolver();
        this.listener = listener;
    }

    @Override
    protected Throwable doInBackground(Void... params) {
        try {
            // Stays 0 when the first line is not an integer, including when the file is empty and
            // line is null, which means the first line is taken as the header.
            int version = 0;
            BufferedReader reader = null;
            int max = 0;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line = reader.readLine();
                try {
                    version = Integer.parseInt(line);
                } catch (NumberFormatException nfe) {
                    // I won't care.
                }
                String columns = line;
                if (version != 0) {
                    columns = reader.readLine();
                }
                // An empty file, or one with only a version line, has no header to take.
                if (columns == null) {
                    return new Exception("No column diveNo");
                }
                // Quotes are stripped before splitting, so a quoted header cell "diveNo" still
                // matches diveNo.
                columns = columns.replace("\"", "");
                String[] header = columns.split("\t");
                // the header is not sorted, so search it linearly
                if (!Arrays.asList(header).contains("diveNo")) {
                    return new Exception("No column diveNo");
                }
                // This first pass counts data rows for the progress total and checks their entry
                // times. The file is then reopened and the header lines are skipped again.
                int entryTimeColumn = Arrays.asList(header).indexOf("entryTime");
                while ((line = reader.readLine()) != null) {
                    String[] cols = line.replace("\"", "").split("\t");
                    // The check is skipped when there is no entryTime column (indexOf gives -1),
                    // when the row is shorter than the header, or when the cell is empty.
                    if (entryTimeColumn >= 0 && entryTimeColumn < cols.length
                            && !cols[entryTimeColumn].equals("")) {
                        try {
                            TsvExporter.DATE_FORMAT.parse(cols[entryTimeColumn]);
                        } catch (ParseException pe) {
                            return pe;
                        }
                    }
                    // Every line after the header is counted, blank ones included.
                    ++max;
                }
                // Existing logs are removed only once the header and every entry time are
                // accepted.
                resolver.delete(FenveTixContract.LogsContract.uri, null, null);
                publishProgress(0, max);

                // This close is needed because reader is reassigned; the finally block closes only
                // the second reader.
                reader.close();
                reader = new BufferedReader(new FileReader(file));

                reader.readLine(); // first line again (version or header)
                if (version != 0) {
                    reader.readLine();
                }

                for (int index = 0; ; ++index) {
                    line = reader.readLine();
                    if (line == null || isCancelled()) {
                        break;
                    }
                    // Order matters: literal quotes are dropped before &quot; becomes a quote, so
                    // escaped quotes survive.
                    line = line.replace("\"", "");
                    line = line.replace("&quot;", "\"");
                    ContentValues values = new ContentValues();
                    String[] cols = line.split("\t");
                    int c;
                    // Cells beyond the header are ignored, and missing trailing cells are simply
                    // left out of values.
                    for (c = 0; c < Math.min(header.length, cols.length); ++c) {
                        String key = header[c];
                        // Empty cells are left out of values rather than stored as empty strings.
                        if (cols[c].equals("")) {
                            continue;
                        }
                        if (key.equals("entryTime")) {
                            Date date = null;
                            try {
                                // The first pass has checked every date, so this parse succeeds.
                                date = TsvExporter.DATE_FORMAT.parse(cols[c]);
                            } catch (ParseException pe) {
                                return pe;
                            }
                            // The date is rewritten from the file's pattern into
                            // FenveTixContract.dateFormat before it is stored.
                            values.put(key, FenveTixContract.dateFormat.format(date));
                        } else if (key.equals("timeZoneOffset")) {
                            // A non-integer offset gives null from toIntOrNull, and that null is
                            // put as the value.
                            values.put(key, StringsKt.toIntOrNull(cols[c]));
                        } else {
                            // Any <br>, <BR/> or < br /> marker in the text becomes a newline.
                            Pattern br = Pattern.compile("<\\s*br\\s*/?>", Pattern.CASE_INSENSITIVE);
                            Matcher m = br.matcher(cols[c]);
                            cols[c] = m.replaceAll("\n");
                            values.put(key, cols[c]);
                        }
                    }
                    // waterCondition is merged into condition. For example, waterCondition "calm"
                    // and condition "sunny" become condition "calm,sunny"; with no condition cell
                    // the result is just "calm".
                    if (values.containsKey("waterCondition")) {
                        List<String> joined = new ArrayList<String>();
                        String wv = values.getAsString("waterCondition");
                        String cv = values.getAsString("condition");
                        if (wv != null) {
                            joined.add(wv);
                        }
                        if (cv != null) {
                            joined.add(cv);
                        }
                        values.remove("waterCondition");
                        values.put("condition", TextUtils.join(",", joined));
                    }
                    try {
                        // Each row is inserted on its own, so a SQLException stops the import with
                        // the earlier rows already inserted.
                        resolver.insert(FenveTixContract.LogsContract.uri, values);
                    } catch (SQLException se) {
                        return se;
                    }
                    publishProgress(index, max);
                }
            } catch (FileNotFoundException fnfe) {
                return fnfe;
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (IOException io) {
            // Reached on read errors and also when close in the finally block fails.
            return io;
        }
        return null;
    }
}
