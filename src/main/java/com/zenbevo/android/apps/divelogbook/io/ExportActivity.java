/*
 * Shows where a timestamped backup zip will be written and, when OK is tapped, runs a
 * ZipBackupTask that writes it there. The screen is only set up once WRITE_EXTERNAL_STORAGE is
 * held. If the permission has to be asked for, a grant restarts the activity in a new process.
 * Progress, errors and completion come back through taskListener. That listener owns the progress
 * dialog, clears exportTask and closes the activity.
 */
package com.zenbevo.android.apps.divelogbook.io;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.zenbevo.android.apps.divelogbook.R;

import app.fenvetix.dialogs.ProgressDialogFragment;
import app.export.ExportTask;
import app.export.zip.BackupExporter;
import app.export.zip.ZipBackupTask;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** データ出力アクティビティ。 */
public class ExportActivity extends AppCompatActivity {

    /**
     * Produces twelve digits: a four-digit year, then month, day, hour and minute as two digits
     * each, so the names sort by time. Locale.US keeps the digits Western whatever the device
     * locale is.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat(
            "yyyyMMddHHmm", Locale.US);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 書き込み許可の取得
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 is what onRequestPermissionsResult checks. On this path the OK button
            // gets no listener, so only cancel does anything until the result arrives.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            // 出力先ファイル名を取得して表示
            // yyyyMMddHHmm.zip
            String fileName = dateFormat.format(new Date()) + ".zip";
            try {
                BackupExporter exporter = new BackupExporter(getApplicationContext());
                // getDirectory may throw IOException, which is handled below by closing the screen
                // with an error toast.
                File exportFile = new File(exporter.getDirectory(true), fileName);
                ((TextView) findViewById(R.id.export_file)).setText(
                        exportFile.getPath());
                findViewById(R.id.button_ok).setOnClickListener(
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null exportTask means no export is running, and onFinish sets it back
                        // to null. Repeated taps while the zip is being written therefore start
                        // nothing.
                        if(exportTask == null) {
                                BackupExporter exporter =
                                        new BackupExporter(getApplicationContext());
                                // exportFile is the same path shown on screen, so the zip is
                                // written exactly where the user was told.
                                exportTask = new ZipBackupTask(
                                        exporter.context, exportFile, taskListener);
                                exportTask.execute();
                        }
                    }
                });
            } catch (IOException e) {
                Toast.makeText(ExportActivity.this,
                        getString(R.string.errDirNotFound), Toast.LENGTH_LONG).show();
                finish();
                // Returning here leaves the cancel button unwired, since the activity is already
                // finishing.
                return;
            }
        }
        findViewById(R.id.button_cancel).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public ExportTask exportTask;

    public final ExportTask.ExportListener taskListener =
            new ExportTask.ExportListener()
    {
        private ProgressDialogFragment progressFragment;

        @Override
        public void onStart() {
            // Reuses a dialog already registered under the "dialog" tag, so a second onStart does
            // not stack another one.
            progressFragment = (ProgressDialogFragment) getFragmentManager()
                    .findFragmentByTag("dialog");
            if(progressFragment == null) {
                progressFragment = ProgressDialogFragment.newInstance(
                        getString(R.string.exporting));
                progressFragment.show(getFragmentManager(), "dialog");
            }
        }

        @Override
        public void onProgress(Integer... values) {
            // values[0] is the current count and values[1] the maximum; for example, (3, 10) shows
            // 3 of 10. The fragment's inner dialog can still be null, so each setter is guarded.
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
            // An IllegalStateException from dismissing is swallowed, so exportTask is still
            // cleared and the activity still finishes.
            try {
            progressFragment.dismiss();
            } catch (IllegalStateException e) {
            }
            exportTask = null;
            finish();
        }
    };

    /** ActionBar ナビゲーションボタン押下時の処理。 */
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
        // Only request code 0, the one sent from onCreate, is handled.
        if(requestCode == 0) {
            // onCreate()をもう一度呼ぶ
            if(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Intent intent = new Intent(this, ExportActivity.class);
                // On a grant, an alarm fires this PendingIntent about 100 ms later and
                // System.exit(0) ends the current process. The relaunched onCreate then finds the
                // permission held and builds the export screen. FLAG_CANCEL_CURRENT replaces any
                // earlier pending intent with request code 1.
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
}
