/*
 * Moves logs between sites on a background thread. For each source id it runs one ContentResolver
 * update that sets siteNo to the target on every log row whose siteNo equals that id. The resolver
 * comes from the owner's onAttach, so the owner must be attached first.
 */
package app.certification.photo;

import android.content.ContentValues;
import android.os.AsyncTask;

import app.billing.upgrade.FenveTixContract;

import java.util.ArrayList;

/** An async task that moves the logs of the source sites to the target site. */
public class MergeSitesTask extends AsyncTask<Void, Void, Void> {

    public final SiteListFragment owner;
    public final ArrayList<Integer> siteIds;
    public final int targetSiteNo;

    public MergeSitesTask(SiteListFragment owner, ArrayList<Integer> siteIds, int targetSiteNo) {
        this.owner = owner;
        this.siteIds = siteIds;
        this.targetSiteNo = targetSiteNo;
    }

    @Override
    public Void doInBackground(Void... params) {
        for (int siteId : siteIds) {
            ContentValues values = new ContentValues();
            values.put("siteNo", targetSiteNo);
            owner.contentResolver.update(FenveTixContract.LogsContract.uri, values, "siteNo = " + siteId, null);
        }
        return null;
    }
}
