package app.certification.photo;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.billing.upgrade.FenveTixContract;
import app.billing.upgrade.SignImageCache;
import app.fenvetix.dialogs.SignatureDialog;

import com.zenbevo.android.apps.divelogbook.R;
import com.zenbevo.android.apps.divelogbook.SignActivity;
import com.zenbevo.android.apps.divelogbook.view.FenveTixItemView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Edit screen for one dive log, identified by fenveTixNumber. Rows appear in ROW_LAYOUTS order,
 * built incrementally by RowLoadTask and FieldRowBinder; the signature views come from the last
 * row. Place, site and time changes are written straight back through the content resolver.
 */
public class FenveTixEditFragment extends Fragment {


    public static final String TAG = FenveTixEditFragment.class.getSimpleName();

    /**
     * Rows of layout and view ids for the dive log fields.
     * The first element of each row is the layout inflated for that row,
     * the following elements are the ids of the field views inside it.
     */

    public static final int[][] ROW_LAYOUTS = new int[][] {
            {R.layout.dive_log_number, R.id.bigFenveTixNumber, R.id.startTime},
            {R.layout.dive_log_margin},
            {R.layout.dive_log_sitelocation, R.id.placeName, R.id.siteName},
            {R.layout.dive_log_margin},
            {R.layout.dive_log_triple, R.id.entryTime, R.id.diveTime, R.id.bigFenveTixDiveTime},
            {R.layout.dive_log_depth, R.id.maxDepth, R.id.averageDepth, 2131296580},
            {R.layout.dive_log_others, R.id.suit},
            {R.layout.dive_log_temperature, R.id.airTemperature, R.id.waterTemperature,
                    R.id.weather, 2131296582, R.id.visibility,
                    2131296599},
            {R.layout.dive_log_gastanks, R.id.tankSize, R.id.tankOxygenRatio,
                    R.id.tankType},
            {R.layout.dive_log_presurre_and_buddies, R.id.tankStartPressure, R.id.tankEndPressure},
            {R.layout.dive_log_pic_buddies, R.id.buddyName},
            {R.layout.dive_log_notes, R.id.comment},
            {R.layout.dive_log_signatures, R.id.guideName}
    };


    /**
     * 0 until read in onCreate; every query and update uses it as the log row id.
     */
    public int fenveTixNumber = 0;
    public SharedPreferences prefs;
    public ContentResolver resolver;
    public LayoutInflater inflater;
    public ViewGroup rootView;

    /**
     * These stay null until their row is inflated; code using them either checks for null or runs
     * after the last row.
     */
    public FenveTixItemView placeNameView;
    public FenveTixItemView siteNameView;
    public FenveTixItemView diveTimeView;
    public FenveTixItemView startTimeView;
    public FenveTixItemView entryTimeView;

    /**
     * Loads the dive log in the background, then starts inflating the field rows.
     */
    public static class RowLoadTask extends AsyncTask<Void, Void, SparseArray> {
        public final FenveTixEditFragment owner;
        public final View progressView;
        public final LayoutInflater inflater;
        public final ViewGroup container;

        RowLoadTask(FenveTixEditFragment owner, View progressView, LayoutInflater inflater,
                    ViewGroup container) {
            this.owner = owner;
            this.progressView = progressView;
            this.inflater = inflater;
            this.container = container;
        }

        @Override
        protected SparseArray doInBackground(Void... params) {
            // Runs off the main thread. Returns null when the log row is missing, so onPostExecute
            // can close the screen.
            SparseArray diveData = new SparseArray();

            // Query database for all columns in the log corresponding to this fenveTixNumber
            final Cursor diveCursor = owner.resolver.query(
                    ContentUris.withAppendedId(FenveTixContract.LogsContract.uri, owner.fenveTixNumber),
                    null, null, null, null);

            // If there is no row for this fenveTixNumber, return null
            if (diveCursor == null || diveCursor.getCount() == 0) {
                if (diveCursor != null) {
                    diveCursor.close();
                }
                return null;
            }

            // Only the first row is read; the id in the URI selects a single log.
            diveCursor.moveToFirst();

            // Key each column value by the view id whose R.id field has the column's name
            for (int columnIndex = 0; columnIndex < diveCursor.getColumnCount(); columnIndex++) {

                String columnName = diveCursor.getColumnName(columnIndex);
                int fieldDataType = diveCursor.getType(columnIndex);

                Object fieldData = null;
                // BLOB columns match no case and are stored as null.
                switch (fieldDataType) {
                    case Cursor.FIELD_TYPE_NULL:
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                    case Cursor.FIELD_TYPE_FLOAT:
                        // All numbers are kept as Double
                        fieldData = diveCursor.getDouble(columnIndex);
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        fieldData = diveCursor.getString(columnIndex);
                        break;
                }
                try {
                    // Reflection on R.id maps a column to the view id of the same name, so
                    // renaming a column or a view id silently drops that field.
                    diveData.put(R.id.class.getField(columnName).getInt(null), new Object[]{columnName, fieldData});

                } catch (NoSuchFieldException noSuchFieldException) {
                    // Columns without a matching view are skipped
                } catch (IllegalAccessException e) {
                }
            }
            diveCursor.close();

            return diveData;
        }

        @Override
        protected void onPostExecute(SparseArray fieldValues) {

            // If there was no valid fenveTixNumber specified, finish the activity.
            if (fieldValues == null) {
                // The activity from getActivity() is finished when no log row exists.
                owner.getActivity().finish();
                return;
            }

            // Rows are inflated one per message so the screen can update in between
            final Handler handler = new Handler();

            // Wrap the current row index in an array, which can be modified in a Runnable.
            final int[] rowIndex = {0};

            // The first row is posted like every later one: at once when the host is ready, else
            // after 100 ms.
            Runnable taskLoadRow = new FieldRowBinder(this, rowIndex, fieldValues, handler);
            if (((DiveTabFragment) owner.getParentFragment()).selected) {
                handler.post(taskLoadRow);
            } else {
                handler.postDelayed(taskLoadRow, 100L);
            }
        }

        @Override
        protected void onPreExecute() {
            // Hidden again by FieldRowBinder after the last row.
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final
    Bundle savedInstanceState) {

        this.inflater = inflater;
        // No field rows are inflated here; the layout is returned with its progress bar and filled
        // in as rows arrive.
        rootView = (ViewGroup) inflater.inflate(R.layout.dive_detail, container, false);

        // Layout that receives the rows listed in ROW_LAYOUTS
        final ViewGroup parentLayout = (ViewGroup)
                rootView.findViewById(R.id.parentLayout);

        final View progressView = rootView.findViewById(R.id.progressBar);

        // RowLoadTask and FieldRowBinder read resolver and prefs, so both must be set before this
        // load starts.
        new RowLoadTask(this, progressView, inflater, parentLayout).execute();

        return rootView;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // fenveTixNumber keeps 0 when no bundle is available.
            this.fenveTixNumber = arguments.getInt("fenveTixNumber", 0);
        }

        resolver = getActivity().getContentResolver();

        // Saved settings from preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hide the soft keyboard
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(rootView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

        // Signatures are reloaded here as well as after the last row; showSignature loads nothing
        // while the signature row is absent.
        showSignature(SignImageCache.SignSide.GUIDE);
        showSignature(SignImageCache.SignSide.BUDDY);
    }

    @Override
    public void onPause() {
        rootView.requestFocus();
        super.onPause();
    }

    /**
     * Fills the field's history with values of earlier logs and shows it below
     * the form while the field has focus.
     */
    public final void bindHistoryField(final FenveTixItemView field, final String name,
                                  final String condition) {

        // Only autoCompletable fields load history; the focus listener below is set either way and
        // shows nothing while history is null.
        if (field.autoCompletable) {
            new AsyncTask<Void, Void, List<String>>() {
                @Override
                protected List<String> doInBackground(Void... params) {

                    // Query the distinct non-empty values of 'name' within the logs
                    // matching the supplied condition
                    String[] projection = {name};
                    StringBuilder selection = new StringBuilder();
                    // name and condition go into the SQL as raw text; callers must pass a column
                    // name and an already escaped condition, as refreshSiteField does.
                    selection.append(name).append(" <> \"\"");
                    if (condition != null) {
                        selection.append(" AND ").append(condition);

                    }
                    // GROUP BY is appended to the selection so each value appears once;
                    // MAX(diveNo) DESC puts values from the highest dive number first.
                    selection.append(" GROUP BY ").append(name);

                    final Cursor cursor = resolver.query(
                            FenveTixContract.LogsContract.uri,
                            projection,
                            selection.toString(),
                            null,
                            "MAX(diveNo) DESC");

                    List<String> history;
                    // If no results found, return an empty list
                    if (cursor == null || cursor.getCount() == 0) {
                        history = new ArrayList<String>();
                        if (cursor != null) {
                            cursor.close();
                        }
                    } else {
                        history = new ArrayList<String>();
                        while (cursor.moveToNext()) {
                            String value = cursor.getString(0);
                            // Empty and null values are dropped again here.
                            if (value != null && !value.equals("")) {
                                history.add(value);
                            }
                        }
                        cursor.close();
                    }

                    return history;
                }

                @Override
                protected void onPostExecute(List<String> autoCompleteOptions) {

                    // Append the field's default values that are not in the list yet
                    String[] defaultOptions = field.getDefaultHistory();
                    // Defaults go after the database values and are never duplicated.
                    if (defaultOptions != null) {
                        for (String defaultOption : defaultOptions) {
                            if (!autoCompleteOptions.contains(defaultOption)) {
                                autoCompleteOptions.add(defaultOption);
                            }
                        }
                    }
                    // An empty list becomes null, the same state as no history.
                    if (autoCompleteOptions == null ||
                            autoCompleteOptions.size() == 0) {
                        field.setHistory(null);
                    } else {
                        field.setHistory(
                                autoCompleteOptions.toArray(new String[autoCompleteOptions.size()]));
                    }
                }
            }.execute();
        }

        // While the field has focus, its history is shown as clickable options
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                LinearLayout autoCompleteLayout =
                        (LinearLayout) rootView.findViewById(R.id.autoCompleteFields);

                // Options are rebuilt each time focus arrives and removed when it leaves.
                if (hasFocus && field.getHistory() != null) {
                    autoCompleteLayout.setVisibility(View.VISIBLE);
                    for (final String autoCompleteOption : field.getHistory()) {
                        TextView fieldToComplete = (TextView) inflater.inflate(
                                R.layout.dive_item_history_option, autoCompleteLayout, false);
                        fieldToComplete.setText(autoCompleteOption);
                        fieldToComplete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                field.setValue(autoCompleteOption, /* unit: */null, true);
                            }
                        });

                        autoCompleteLayout.addView(fieldToComplete);

                    }

                } else {
                    // Otherwise, flush any displayed options
                    autoCompleteLayout.removeAllViews();
                    autoCompleteLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    // Limits the site name history to sites of the given place
    public static void refreshSiteField(FenveTixEditFragment fragment, String placeName) {
        FenveTixItemView siteNameView = fragment.siteNameView;
        if (siteNameView != null) {
            // sqlEscapeString keeps the name one SQL literal: Reef's End becomes 'Reef''s End'.
            if (placeName != null) {
                fragment.bindHistoryField(siteNameView, "siteName",
                        "placeName = " + DatabaseUtils.sqlEscapeString(placeName));
            } else {
                // No place means no site history at all.
                siteNameView.setHistory(null);
            }
        }
    }

    /**
     * Shows the entry time plus the dive time in the dive time view.
     */
    public final void refreshDiveTime() {
        // Also called before the dive time row exists; nothing happens then.
        if (diveTimeView == null) {
            return;
        }

        // This query runs on the calling thread.
        final Cursor cursor = resolver.query(
                ContentUris.withAppendedId(FenveTixContract.LogsContract.uri, fenveTixNumber),
                new String[]{"entryTime", "diveTime"},
                null, null, null);

        if (cursor != null) {
            if (cursor.getCount() != 0) {
                try {
                    cursor.moveToFirst();

                    // If either value is missing, clear the view
                    if (cursor.isNull(0) || cursor.isNull(1)) {
                        diveTimeView.setValue(null, null, false);
                    } else {
                        Calendar diveTime = new GregorianCalendar();
                        diveTime.setTime(FenveTixContract.dateFormat.parse(cursor.getString(0)));

                        // Add the duration in minutes to the entry time
                        int diveDuration = cursor.getInt(1);
                        // diveTime counts whole minutes: entryTime 10:15 with diveTime 45 shows
                        // 11:00.
                        diveTime.add(Calendar.MINUTE, diveDuration);
                        diveTimeView.setValue(diveTime, null, false);
                    }
                } catch (ParseException pe) {
                    // On a parse failure the view keeps its previous value.
                    Log.e(TAG, "", pe);
                }
            }
            cursor.close();
        }
    }

    public final void showSignature(SignImageCache.SignSide signType) {

        ImageView imageView;
        View progressView;

        switch (signType) {
            case GUIDE:
                imageView = ((ImageView) rootView.findViewById(R.id.guideSignatureResultView));
                progressView = rootView.findViewById(R.id.guideSignatureProgressView);
                break;
            case BUDDY:
                imageView = ((ImageView) rootView.findViewById(R.id.buddySignatureResultView));
                progressView = rootView.findViewById(R.id.buddySignatureProgressView);
                break;
            // Only GUIDE and BUDDY have views; any other side throws.
            default:
                throw new IllegalArgumentException();
        }

        // The views are absent until the signature row is inflated, so earlier calls load nothing.
        if (imageView != null && progressView != null) {
            SignImageCache.getInstance(getActivity()).loadSign(
                    fenveTixNumber, signType, new SignLoadCallback(this, progressView, imageView, signType));
        }
    }


    /**
     * Shows the loaded signature, or the progress view as a tap target when there is none.
     */
    private static class SignLoadCallback implements SignImageCache.BitmapCallback {

        private final FenveTixEditFragment owner;
        private final View progressView;
        private final ImageView imageView;
        private final SignImageCache.SignSide side;

        private SignLoadCallback(
                FenveTixEditFragment owner,
                View progressView,
                ImageView imageView,
                SignImageCache.SignSide side) {
            this.owner = owner;
            this.progressView = progressView;
            this.imageView = imageView;
            this.side = side;
        }

        @Override
        public void onLoaded(Bitmap bitmap) {
            if (bitmap != null) {
                progressView.setVisibility(View.GONE);

                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
                // With a signature, tapping it opens SignatureDialog for this log and side.
                imageView.setOnClickListener(new SignDialogOpener(this));
            } else {
                imageView.setVisibility(View.GONE);

                progressView.setVisibility(View.VISIBLE);
                // Without a signature, tapping the progress view opens SignActivity to capture
                // one.
                progressView.setOnClickListener(new SignActivityLauncher(this));
            }
        }

        private class SignDialogOpener implements View.OnClickListener {
            private final SignLoadCallback callback;

            private SignDialogOpener(SignLoadCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(View view) {
                int fenveTixNumber = callback.owner.fenveTixNumber;
                SignImageCache.SignSide signType = callback.side;

                SignatureDialog dialog = new SignatureDialog();

                Bundle args = new Bundle();
                // SignatureDialog gets the log and side under the keys "fenveTixNumber" and
                // "signType".
                args.putInt("fenveTixNumber", fenveTixNumber);
                args.putSerializable("signType", signType);

                dialog.setArguments(args);
                dialog.show(callback.owner.getFragmentManager(), "signDialog");
            }
        }

        private class SignActivityLauncher implements View.OnClickListener {
            private final SignLoadCallback callback;

            private SignActivityLauncher(SignLoadCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(callback.owner.getActivity(), SignActivity.class);
                // SignActivity gets the log and side under EXTRA_DIVE_LOG_NUMBER and
                // EXTRA_SIGN_TYPE.
                intent.putExtra("EXTRA_DIVE_LOG_NUMBER", callback.owner.fenveTixNumber);
                intent.putExtra("EXTRA_SIGN_TYPE", callback.side);

                callback.owner.startActivity(intent);
            }
        }
    }
}
