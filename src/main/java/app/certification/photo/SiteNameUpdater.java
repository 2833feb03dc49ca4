/*
 * Writes the site name of one dive log through the edit fragment's resolver when the edited item
 * reports a value. The update runs only when the value passed in equals the item view's current
 * value, compared null-safely with TextUtils.equals. A null value clears the column, and the row
 * is addressed by the fragment's dive log number.
 */
package app.certification.photo;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import app.billing.upgrade.FenveTixContract;

import com.zenbevo.android.apps.divelogbook.view.FenveTixItemView;

public class SiteNameUpdater implements FenveTixItemView.ValueUpdatedListener {

    public final FenveTixEditFragment owner;
    public final FenveTixItemView itemView;

    public SiteNameUpdater(FenveTixEditFragment owner, FenveTixItemView itemView) {
        this.owner = owner;
        this.itemView = itemView;
    }

    @Override
    public void onValueUpdated(Object value) {

        // Both casts expect strings; a value of any other type throws ClassCastException.
        String originalValue = (String)itemView.getValue();
        String newValue = (String)value;

        if (!TextUtils.equals(originalValue, newValue)) {
            // the site name is only stored when it matches the value shown by the view
            return;
        }

        ContentValues values = new ContentValues();

        if (value == null) {
            values.putNull("siteName");
        } else {
            values.put("siteName", (String) value);
        }

        Uri updateLoc = ContentUris.withAppendedId(FenveTixContract.LogsContract.uri, owner.fenveTixNumber);
        owner.resolver.update(updateLoc, values, null, null);
    }

}
