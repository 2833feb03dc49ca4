/*
 * Counts, on a background thread, the photo rows whose photoService is 0, then saves whether any
 * exist as a boolean in default shared preferences.
 */
package app.billing.upgrade;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

public final class HasPhotosTask extends AsyncTask<Object, Void, Boolean> {
    public final Context context;

    public HasPhotosTask(Context context) {
        this.context = context;
    }

    @Override
    public Boolean doInBackground(Object[] params) {
        boolean contain = false;
        ContentResolver resolver = context.getContentResolver();
        // The COUNT(*) projection returns a single row holding one number rather than every photo
        // row; the "0" selection argument is bound as a string.
        Cursor cursor =
                resolver.query(FenveTixContract.PhotosContract.uri, new String[]{"COUNT(*)"},
                        "photoService = ?", new String[]{"0"}, null);

        // If the provider returns a null cursor, the result stays false. For example, a count of 3
        // gives true and a count of 0 gives false.
        if (cursor != null) {
            cursor.moveToFirst();
            contain = cursor.getInt(0) != 0;
            cursor.close();
        }

        return contain;
    }

    @Override
    public void onPostExecute(Boolean hasPhotos) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        String key = context.getString(R.string.has_photos);
        // Runs on the main thread after doInBackground returns; the preference key comes from a
        // string resource, and apply writes to disk asynchronously.
        editor.putBoolean(key, hasPhotos).apply();
    }
}
