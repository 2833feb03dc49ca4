/*
 * Handles edits of one dive log's place name. It writes the place to the log row through the
 * fragment's resolver and clears the stored site name, then empties the site field and rebinds
 * both histories. It relies on the resolver and fenveTixNumber set in the fragment's onCreate, and
 * skips the site step while siteNameView is still null.
 */
package app.certification.photo;

import android.content.ContentUris;
import android.content.ContentValues;
import android.text.TextUtils;

import app.billing.upgrade.FenveTixContract;

import com.zenbevo.android.apps.divelogbook.view.FenveTixItemView;

public class PlaceNameChangeListener implements FenveTixItemView.ValueUpdatedListener {

    public final FenveTixEditFragment fragment;
    public final FenveTixItemView view;
    public PlaceNameChangeListener(FenveTixEditFragment fenveTixEditFragment, FenveTixItemView fenveTixItemView) {
        this.fragment = fenveTixEditFragment;
        this.view = fenveTixItemView;
    }

    // Stores the place name, clears the site name and refreshes both histories
    @Override
    public void onValueUpdated(Object value) {
        String currentPlaceName = (String) view.getValue();
        String newPlaceName = (String) value;
        // The write runs only when the view's current value and the passed value are equal as
        // strings; TextUtils.equals treats two nulls as equal.
        if (TextUtils.equals(currentPlaceName, newPlaceName)) {
            ContentValues values = new ContentValues();
            if (newPlaceName == null) {
                values.putNull("placeName");
            } else {
                values.put("placeName", newPlaceName);
            }
            // Clearing siteName keeps the log from pairing the new place with a site chosen under
            // the earlier one.
            values.putNull("siteName");
            fragment.resolver.update(ContentUris.withAppendedId(FenveTixContract.LogsContract.uri, fragment.fenveTixNumber), values, null, null);

            // Refresh site field in editor
            if (fragment.siteNameView != null) {
                fragment.siteNameView.setValue(null, null, true);
                FenveTixEditFragment.refreshSiteField(this.fragment, newPlaceName);
            }
            fragment.bindHistoryField(view, "placeName", null);
        }
    }
}
