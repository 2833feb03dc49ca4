/*
 * Loads every dive number from the logs provider on a background thread, then builds a
 * FenveTixPagerAdapter over them and moves the pager to the requested dive. The pager is hidden in
 * onPreExecute() and shown again only after the adapter and page are set.
 */
package app.certification.photo;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import app.billing.upgrade.FenveTixContract;

import java.util.ArrayList;
import java.util.List;

public class LoadDiveNumbersTask extends AsyncTask<Void, Void, List<Integer>> {

    public final FenveTixFragment fragment;
    public final int fenveTixNumber;

    public LoadDiveNumbersTask(FenveTixFragment fragment, int fenveTixNumber) {
        this.fragment = fragment;
        this.fenveTixNumber = fenveTixNumber;
    }

    @Override
    public void onPreExecute() {
        fragment.pager.setVisibility(View.INVISIBLE);
    }

    @Override
    public List<Integer> doInBackground(Void... params) {
        Cursor cursor = fragment.contentResolver.query(FenveTixContract.LogsContract.uri,
                new String[]{"diveNo"}, null, null, "diveNo DESC");
        List<Integer> fenveTixNumbers = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The query sorts descending and each row is inserted at the front, so the list
                // ends up ascending: rows 12, 7, 3 give [12], then [7, 12], then [3, 7, 12].
                fenveTixNumbers.add(0, cursor.getInt(0));
            }
            cursor.close();
        }
        return fenveTixNumbers;
    }

    @Override
    public void onPostExecute(List<Integer> fenveTixNumbers) {
        // When fragment.isAdded() is false the result is dropped and the pager stays hidden.
        if (!fragment.isAdded()) {
            return;
        }

        FenveTixFragment.FenveTixPagerAdapter adapter =
                new FenveTixFragment.FenveTixPagerAdapter(fragment.getChildFragmentManager(), fenveTixNumbers);
        fragment.pager.setAdapter(adapter);
        // The page index is the position of the requested number in that ascending list; indexOf
        // gives -1 when the number is absent.
        int fenveTixIndex = fenveTixNumbers.indexOf(fenveTixNumber);
        if (fragment.pager.getCurrentItem() != fenveTixIndex) {
            fragment.pager.setCurrentItem(fenveTixIndex, false);
        }
        fragment.pager.setVisibility(View.VISIBLE);

        // The title uses the requested dive number; later swipes update it through the fragment's
        // page listener.
        FenveTixFragment.updateTitle(fragment, fenveTixNumber);
    }

}
