/*
 * Lists backup and TSV files that can be imported and runs the chosen file's source task on it.
 * onResume first needs READ_EXTERNAL_STORAGE. Once that is held, a background task asks each
 * source for its directory and files. It builds a FileListAdapter whose rows pair a File with the
 * Exporter that reads it, while directory rows carry null instead. onPostExecute installs the
 * adapter, checks the first file row and enables the import button only when a file exists. The OK
 * button starts the checked row's task through taskListener, which shows a progress dialog and
 * finishes the activity when the task ends.
 */
package com.zenbevo.android.apps.divelogbook.io;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.zenbevo.android.apps.divelogbook.R;

import app.fenvetix.dialogs.ProgressDialogFragment;
import app.export.ExportTask;
import app.export.Exporter;
import app.export.FileNameComparator;
import app.export.tsv.TsvExporter;
import app.export.zip.BackupExporter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * インポートアクティビティ。
 * インポート元ファイルの選択肢が並ぶ。
 */
public class ImportActivity extends AppCompatActivity {

    /**
     * Built once in onCreate and read by the scan on every resume.
     */
    public List<Exporter> sources;

    /**
     * Gets a new adapter, or null, after each scan.
     */
    public ListView listView;

    /**
     * Enabled by onPostExecute only when at least one file row exists.
     */
    public Button importButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The order is fixed, backup first and then TSV, and the list shows their groups in
            // this order.
            this.sources = Arrays.asList(new Exporter[]{
                new BackupExporter(getApplicationContext()),
                new TsvExporter(getApplicationContext())
            });

        listView = (ListView) findViewById(R.id.list);
        importButton = (Button) findViewById(R.id.button_ok);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null importTask means no import is running, and onFinish sets it back to null,
                // so only one task runs at a time.
                if(importTask == null) {
                    // Directory rows are disabled by the adapter, so the checked row is normally a
                    // file row. Its entry holds the File at index 0 and its Exporter at index 1.
                    int position = listView.getCheckedItemPosition();
                    File file = (File) listView.getItemAtPosition(position);
                    Exporter source = (Exporter)
                            ((FileListAdapter) listView.getAdapter())
                            .entries.get(position)[1];
                    // The source is null only on directory header rows, and for those no task is
                    // started.
                    if(source != null) {
                        // Each Exporter builds its own task for the file, so one listener serves
                        // both backup and TSV imports.
                        importTask = source.newTask(file, taskListener);
                        importTask.execute();
                    }
                }
            }
        });
        findViewById(R.id.button_cancel).setOnClickListener(
                new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults)
    {
        // Only request code 0, the one sent from onResume, is handled.
        if(requestCode == 0) {
            // onCreate()をもう一度呼ぶ
            if(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // On a grant, an alarm relaunches this activity about 100 ms later and
                // System.exit(0) ends the current process. The new onResume then finds the
                // permission held and scans for files. FLAG_CANCEL_CURRENT replaces any earlier
                // pending intent with request code 1.
                Intent intent = new Intent(this, ImportActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                ((AlarmManager)getSystemService(ALARM_SERVICE)).set(
                        AlarmManager.RTC, System.currentTimeMillis() + 100,
                        pendingIntent);
                System.exit(0);
            } else {
                // 許可されなかった場合
                finish();
            }
        }
    }

    public ExportTask importTask;

    public final ExportTask.ExportListener taskListener =
            new ExportTask.ExportListener()
    {
        private ProgressDialogFragment progressFragment;

        @Override
        public void onStart() {
            // Reuses a dialog already registered under the "dialog" tag rather than showing a
            // second one.
            progressFragment = (ProgressDialogFragment) getFragmentManager()
                    .findFragmentByTag("dialog");
            if(progressFragment == null) {
                progressFragment = ProgressDialogFragment.newInstance(
                        getString(R.string.importing));
                progressFragment.show(getFragmentManager(), "dialog");
            }
        }

        @Override
        public void onProgress(Integer... values) {
            // values[0] is the current count and values[1] the maximum. The inner dialog may not
            // exist yet, so each setter checks for null.
            int max = values[1];
            ProgressDialog dialog = progressFragment.progressDialog;
            if(dialog != null) {
                dialog.setMax(max);
            }
            int current = values[0];
            dialog = progressFragment.progressDialog;
            if(dialog != null) {
                dialog.setProgress(current);
            }
        }

        @Override
        public void onFinish(Throwable result) {
            if(result != null) {
                Toast.makeText(getApplicationContext(), result.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
            // An IllegalStateException from dismissing is swallowed, so importTask is still
            // cleared and the activity still closes.
            try {
            progressFragment.dismiss();
            } catch (IllegalStateException e) {
            }
            importTask = null;
            finish();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // 読み込み許可の取得
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            // Returning leaves the list without an adapter until permission is granted and the
            // activity is relaunched.
            return;
        }

            // インポート元ファイルを探す
        new AsyncTask<Void, String, FileListAdapter>() {
            @Override
            public FileListAdapter doInBackground(Void... params) {
                // Each entry is a two-element array: {directory, null} for a group header, or
                // {file, source} for an importable file.
                List<Object[]> entries = new ArrayList<Object[]>();
                for(Exporter source : sources) {
                    try {
                        // A source whose directory lookup throws IOException is skipped, and the
                        // other sources are still listed.
                        File dir = source.getDirectory(true);
                        // A missing directory adds nothing. An existing but empty directory still
                        // adds its header row, with no files beneath it.
                        if(dir.exists()) {
                            entries.add(new Object[]{dir, null});
                            List<File> files = source.listExportFiles();
                            // Sorting happens within each directory only, so files are ordered
                            // inside their group while the groups keep the source order.
                            Collections.sort(files, new FileNameComparator());
                            for(File file : files) {
                                entries.add(new Object[]{file, source});
                            }
                        }
                    } catch (IOException e) {
                    }
                }
                // With no directory found at all, the result is null, which clears the list, and
                // onPostExecute then disables the button.
                if(entries.size() != 0){
                    FileListAdapter adapter = new FileListAdapter(
                            getApplicationContext());
                    adapter.entries = entries;
                    return adapter;
                }
                return null;
            }

            @Override
            public void onPostExecute(FileListAdapter result) {
                listView.setAdapter(result);
                // File rows carry their source and header rows none, so the first row with a
                // source is the first file, whichever folders exist or are empty.
                int firstFile = -1;
                // For example, with an empty backup directory and two TSV files, the rows are
                // [backupDir, tsvDir, f1, f2], so firstFile is 2. With only headers, firstFile
                // stays -1.
                for(int i = 0; result != null && i < result.getCount(); i++) {
                    if(result.entries.get(i)[1] != null) {
                        firstFile = i;
                        break;
                    }
                }
                if(firstFile != -1) {
                    importButton.setEnabled(true);
                    listView.setItemChecked(firstFile, true);
                } else {
                    importButton.setEnabled(false);
                }
            }
        }.execute();
    }

    /**
     * Renders the entries built by the scan. Directory rows are non-selectable headers showing the
     * full path, and file rows show only the file name.
     */
    public static class FileListAdapter extends BaseAdapter {

        /**
         * Must be assigned before the adapter is attached, because getCount and every other method
         * read it without a null check.
         */
        public List<Object[]> entries;
        public final LayoutInflater inflater;

        public FileListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position)[0];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers identify rows by position, as the import button
            // does.
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Makes directory headers unclickable and uncheckable, which keeps the checked
            // position on a file row.
            return !((File) entries.get(position)[0]).isDirectory();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a directory header and type 1 a file, matching the two types declared by
            // getViewTypeCount.
            return ((File) entries.get(position)[0]).isDirectory()?
                    0: 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch(getItemViewType(position)) {
                case 0:
                    // A recycled convertView always has the same view type as the row, so an
                    // existing view already has the matching layout.
                    if(convertView == null) {
                        convertView = inflater.inflate(
                                R.layout.section, parent, false);
                    }
                    File file = (File) entries.get(position)[0];
                    ((TextView) convertView.findViewById(android.R.id.text1))
                            .setText(file.getPath());
                    break;
                case 1:
                    if(convertView == null) {
                        convertView = inflater.inflate(
                                R.layout.list_file, parent, false);
                    }
                    file = (File) entries.get(position)[0];
                    ((TextView) convertView.findViewById(android.R.id.text1))
                            .setText(file.getName());
                    break;
            }
            return convertView;
        }
    }
}
