/*
 * Lists dive logs from the logs content URI, highest dive number first, and lets the user search,
 * open, renumber or delete them. Every search goes through performSearch, which restarts loader 0
 * with the query. The loader callbacks build a LIKE filter over nine text columns and swap the
 * result into the cursor adapter, which formats each row. A long press enters multi-choice mode,
 * where the checked rows' dive numbers feed either a delete confirmation, built in createDialog
 * through the dialog host, or a renumber dialog for a single row. The hosting context must
 * implement Listener, which receives selections and empty-view clicks.
 */
package app.certification.photo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.billing.upgrade.FenveTixContract;
import app.billing.upgrade.SignImageCache;
import app.fenvetix.dialogs.DialogHostFragment;
import app.fenvetix.dialogs.DiveNumberDialog;

import com.zenbevo.android.lib.photo.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FenveTixListFragment extends Fragment
        implements
            AdapterView.OnItemClickListener,
            AbsListView.MultiChoiceModeListener,
            DialogHostFragment.DialogProvider {

    /**
     * Request code the dialog host passes back to createDialog; any other code is rejected there.
     */
    private static final int DELETE_DIVES_DIALOG = 0;
    public ContentResolver contentResolver;

    /**
     * UI to Display search results
     */
    public ListView diveListView;

    /** UI to display when search result if empty */
    public TextView emptyMessage;

    /** UI to display when search result if empty */
    public ImageView emptyIcon;

    /** UI to display when no search query is entered */
    public View emptyView;

    public ProgressBar progressBar;

    /**
     * Set from the context in onAttach and cleared in onDetach, so every caller checks it for
     * null.
     */
    public Listener listener;

    /**
     * Callbacks for loader 0. The views they touch are set in onCreateView and the adapter in
     * onActivityCreated, which runs before the first load.
     */
    public LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        // Columns the adapter and click handlers read by name; CursorAdapter also needs the _id
        // column.
        private final String[] projection = {
                "diveNo",
                "siteName",
                "placeName",
                "entryTime",
                "_id"
        };

        // One LIKE clause and one selection argument are made for each column, so adding a column
        // here widens the search with no other change.
        private final String[] searchColumns = new String[] {
                "placeName",
                "siteName",
                "suit",
                "tankType",
                "condition",
                "weather",
                "comment",
                "guideName",
                "buddyName"
        };


        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

            progressBar.setVisibility(View.GONE);

            // Non-null selection arguments mean a search was run. The first argument is enough to
            // recover the query, because every argument holds the same pattern.
            String[] selectionArgs = ((CursorLoader)loader).getSelectionArgs();
            // An empty result without a search shows no message, because the empty view shown in
            // onCreateLoader covers that case.
            if (selectionArgs != null && data.getCount() == 0) {
                emptyIcon.setVisibility(View.VISIBLE);
                emptyMessage.setVisibility(View.VISIBLE);
                // strip the surrounding wildcards and the escapes added before % and _
                String searchQuery = selectionArgs[0].substring(1, selectionArgs[0].length() - 1).replace("\\%", "%").replace("\\_", "_");
                emptyMessage.setText(getString(R.string.msg_search_result_is_empty, searchQuery));
            } else {
                emptyIcon.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.GONE);
            }
            ((CursorAdapter)diveListView.getAdapter()).swapCursor(data);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            // The progress bar stays visible until onLoadFinished or onLoaderReset hides it.
            progressBar.setVisibility(View.VISIBLE);

            String selection = null;
            String[] selectionArgs = null;

            // In this class args always comes from performSearch, so it is non-null; a null query
            // means no search, and every log is loaded.
            String keyword = args.getString("searchQuery");
            if (keyword != null) {
                selectionArgs = new String[searchColumns.length];
                // % and _ are LIKE wildcards. They are prefixed with a backslash so they match
                // literally, e.g. "50%" becomes "50\%", and ESCAPE '\' names that prefix. A
                // backslash itself is doubled first.
                keyword = keyword.replace("\\", "\\\\");
                keyword = keyword.replace("%", "\\%");
                keyword = keyword.replace("_", "\\_");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < searchColumns.length; i++) {
                    // Builds placeName LIKE ? ESCAPE '\' OR siteName LIKE ? ESCAPE '\' and so on,
                    // with nine placeholders, one per column.
                    sb.append(searchColumns[i]).append(" LIKE ? ESCAPE '\\'");
                    if (i != searchColumns.length - 1) {
                        sb.append(" OR ");
                    }
                    // Each argument wraps the escaped keyword in % so it matches anywhere in the
                    // column: 50% becomes %50\%%.
                    selectionArgs[i] = "%" + keyword + "%";
                }
                selection = sb.toString();
                // The empty view, which starts the add flow, is shown only when no search is
                // active.
                emptyView.setVisibility(View.GONE); // hide the empty view
            } else {
                emptyView.setVisibility(View.VISIBLE); // show the empty view
            }

            Uri uri = FenveTixContract.LogsContract.uri;
            String defaultSortOrder = "diveNo DESC";

            // The loader uses the activity as its context; the sort keeps the highest dive number
            // at the top.
            return new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, defaultSortOrder);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            progressBar.setVisibility(View.GONE);
            emptyIcon.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.GONE);
            ((CursorAdapter)diveListView.getAdapter()).swapCursor(null);
        }
    };

    /**
     * Click listener for the empty view
     */
    private View.OnClickListener emptyViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Null after onDetach, so clicks on the empty view then do nothing.
            if (listener != null) {
                listener.onAddClicked();
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        contentResolver = context.getContentResolver();

        // A context that does not implement Listener fails at attach time with a message naming
        // that context.
        try {
            listener = (Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached activity.
        listener = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true); // support action bar

        View view = inflater.inflate(R.layout.fragment_dive_log_list, container, false);
        diveListView = (ListView) view.findViewById(R.id.diveListView);
        diveListView.setOnItemClickListener(this);
        diveListView.setMultiChoiceModeListener(this);
        // Modal multi-choice mode starts an action mode on long press, which drives the
        // MultiChoiceModeListener methods below.
        diveListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        emptyView = view.findViewById(R.id.emptyView);
        emptyView.setOnClickListener(emptyViewListener);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        emptyMessage = (TextView) view.findViewById(R.id.empty_message);
        emptyIcon = (ImageView) view.findViewById(R.id.imageView);

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with no cursor; performSearch(null) then loads the full list, which
        // the callbacks swap in.
        diveListView.setAdapter(new FenveTixCursorAdapter(getActivity(), null));
        performSearch(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_dive_log_list, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // set hint text
        searchView.setQueryHint(getString(R.string.hint_search));

        // Each text change restarts the loader. Submit returns false, so the search view handles
        // it itself.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Clearing the text passes an empty string rather than null, so it still runs as a
                // search with the pattern %% and keeps the empty view hidden.
                performSearch(query);
                return true;
            }
        });

        // Both handlers return true, so the search item may expand and collapse.
        MenuItem.OnActionExpandListener listener = new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        };

        searchItem.setOnActionExpandListener(listener);
    }

    /**
     * Initiate search using the query that a user inputs.
     * @param query a query string that a user input.
     */
    public final void performSearch(String query) {
        // The query travels in the bundle under searchQuery, where onCreateLoader reads it back.
        Bundle bundle = new Bundle();
        bundle.putString("searchQuery", query);
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // the current loader, if any, is destroyed before the new one is created
        // Loader id 0 is the only loader this fragment uses, so each search replaces the previous
        // result.
        loaderManager.restartLoader(0, bundle, loaderCallbacks);
    }


    @Override
    public Dialog createDialog(int requestCode, Bundle arguments) {
        if (requestCode == DELETE_DIVES_DIALOG) {

            // The list that onActionItemClicked stored; it is final so the button handler can use
            // it.
            final List<Integer> diveNos = arguments.getIntegerArrayList("fenveTixList");
            //Use the Builder class for convenient dialog construction
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.msg_confirm_deletion)
                    .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            // Dive numbers are joined into an IN list, so [3, 7] gives diveNo IN
                            // (3,7); they are integers and need no quoting.
                            String selection = "diveNo IN (" + TextUtils.join(",", diveNos) + ")";

                            int numOfDeleted = contentResolver.delete(FenveTixContract.LogsContract.uri,
                                    selection, null);

                            // If the number of rows deleted differs from the number of dives
                            // selected, this throws and the sign cache below is left untouched.
                            if (numOfDeleted != diveNos.size()) {
                                throw new IllegalStateException("The number of deleted logs is wrong. expected "
                                        + diveNos.size() + ", result " + numOfDeleted);
                            }

                            // Reached only when the count matched; null is stored for both sign
                            // sides of every deleted dive number.
                            SignImageCache cache = SignImageCache.getInstance(getContext());
                            for (int diveNo : diveNos) {
                                cache.storeSign(diveNo, SignImageCache.SignSide.BUDDY, null);
                                cache.storeSign(diveNo, SignImageCache.SignSide.GUIDE, null);
                            }
                        }
                    })
                    .setNegativeButton(getString(android.R.string.no), null)
                    .create();
        } else {
            throw new IllegalArgumentException("Dialog Request Code " + requestCode + " is not determined");
        }
    }

    /**
     * Cursor adapter that shows the dive number, place, site and entry time of each log.
     */
    public static class FenveTixCursorAdapter extends CursorAdapter {

        /**
         * Locale-dependent formats from the context, used to show each entry time as a date
         * followed by a time.
         */
        public final DateFormat dateFormat;
        public final DateFormat timeFormat;

        public final LayoutInflater inflater;

        public FenveTixCursorAdapter(Context context, Cursor c) {
            super(context, c, 0);
            dateFormat = android.text.format.DateFormat.getDateFormat(context);
            timeFormat = android.text.format.DateFormat.getTimeFormat(context);

            inflater = LayoutInflater.from(context);
        }

        /**
         * {@inheritDoc}
         * @param view view to bind
         * @param context context
         * @param cursor cursor with data representing a dive log.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            int columnIndex;

            String diveNo = cursor.getString(cursor.getColumnIndex("diveNo"));
            ((TextView)view.findViewById(R.id.diveNo)).setText(diveNo);

            // Each field is set on every bind, with empty text on failure, so a recycled row never
            // keeps an older log's value.
            try {
                columnIndex = cursor.getColumnIndex("placeName");
                ((TextView)view.findViewById(R.id.placeName))
                        .setText(cursor.getString(columnIndex));
            } catch (NullPointerException e) {
                ((TextView)view.findViewById(R.id.placeName)).setText("");
            }

            try {
                columnIndex = cursor.getColumnIndex("siteName");
                ((TextView)view.findViewById(R.id.siteName))
                        .setText(cursor.getString(columnIndex));
            } catch (NullPointerException e) {

                ((TextView)view.findViewById(R.id.siteName)).setText("");
            }
            try {
                columnIndex = cursor.getColumnIndex("entryTime");
                String entryTime = cursor.getString(columnIndex);
                // The stored text must match FenveTixContract.dateFormat. A null or unparsable
                // value leaves the field blank.
                Date date = FenveTixContract.dateFormat.parse(entryTime);
                // The output is the locale date, one space, then the locale time, both from the
                // same parsed Date.
                StringBuilder sb = new StringBuilder();
                ((TextView) view.findViewById(R.id.entryTime))
                        .setText(sb.append(dateFormat.format(date))
                                .append(" ")
                                .append(timeFormat.format(date)));
            } catch (NullPointerException | ParseException e) {
                ((TextView) view.findViewById(R.id.entryTime)).setText("");
            }
        }

        /**
         * {@inheritDoc}
         * @param context app context
         * @param cursor The cursor from which to get the data. The cursor is already
         * moved to the correct position.
         * @param parent The parent to which the new view is attached to
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Only inflates the view; bindView fills every field.
            return inflater.inflate(R.layout.viewgroup_item_dive_log, parent, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter returns its cursor moved to the clicked row. The listener receives the dive
        // number, not the row _id.
        Cursor cursor = (Cursor)parent.getItemAtPosition(position);
        if (cursor == null) {
            return;
        }
        int fenveTixNumber = cursor.getInt(
                cursor.getColumnIndex("diveNo"));
        if (listener != null) {
            listener.onDiveSelected(fenveTixNumber);
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Renumbering is offered only while exactly one row is checked.
        Menu menu = mode.getMenu();
        menu.findItem(R.id.modify_log).setVisible(
                diveListView.getCheckedItemCount() == 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {


        // Collects the dive numbers of checked rows. getCheckedItemPositions can hold false
        // entries for unchecked rows, which is why valueAt is tested.
        ArrayList<Integer> fenveTixNumberIds = new ArrayList<>();
        SparseBooleanArray selected = diveListView.getCheckedItemPositions();
        for (int i = 0; i < selected.size(); i++) {
            if (selected.valueAt(i)) {
                Cursor cursor = (Cursor)diveListView.getItemAtPosition(selected.keyAt(i));
                if (cursor != null) {
                    int diveNo = cursor.getInt(cursor.getColumnIndex("diveNo"));
                    fenveTixNumberIds.add(diveNo);
                }
            }
        }

        switch (item.getItemId()) {
            case R.id.delete_log:
                // The list goes into a bundle so the dialog host can rebuild the confirmation
                // through createDialog on this fragment.
                Bundle bundle = new Bundle();
                bundle.putIntegerArrayList("fenveTixList", fenveTixNumberIds);
                DialogHostFragment hostFragment = DialogHostFragment.newInstance(
                        FenveTixListFragment.this,
                        DELETE_DIVES_DIALOG,
                        bundle);
                hostFragment.show(getFragmentManager(), "deleteDialog");
                return true;

            case R.id.modify_log:
                // The item is visible only when one row is checked, so any other count here
                // throws.
                if (fenveTixNumberIds.size() != 1)
                    throw new IllegalArgumentException();

                // An existing dialog with this tag is reused rather than a second one being
                // created; a reused dialog keeps the number it was created with.
                DiveNumberDialog dialog = (DiveNumberDialog)getFragmentManager().findFragmentByTag(
                        "changeLogDialog");
                if (dialog == null) {
                    dialog = DiveNumberDialog.newInstance(fenveTixNumberIds.get(0));
                }
                dialog.show(getFragmentManager(), "changeLogDialog");
                // Renumbering closes the action mode; delete leaves it open.
                mode.finish();
                return true;

            default:
                return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.context_menu_dive_log, menu);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because nothing changes here; item visibility is handled in
        // onItemCheckedStateChanged.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        // Listeners are removed before the view is destroyed, so the list stops calling back into
        // this fragment.
        diveListView.setOnItemClickListener(null);
        diveListView.setMultiChoiceModeListener(null);
        super.onDestroyView();
    }

    /**
     * This is the interface that must be implemented by each activity that
     * these fragments are attached to.
     */
    public interface Listener {
        /**
         * Called when user selects a dive log.
         * @param fenveTixId the number of selected dive log
         */
        void onDiveSelected(int fenveTixId);

        /**
         * Called when user clicks the empty view.
         */
        void onAddClicked();
    }
}
