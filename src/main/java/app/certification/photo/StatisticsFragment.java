/*
 * Builds the statistics screen: a background task runs a fixed sequence of aggregate and top-ten
 * queries against the logs and places providers, turns each result into a StatisticsGroup, and
 * hands the list to StatisticsAdapter for an ExpandableListView. Groups without children show only
 * a summary, while groups with children list single rows whose dive numbers, when clicked, go to
 * the hosting activity through OnDiveSelectedListener. onResume() starts a load only the first
 * time or after the unit preference changes, and depths are converted to feet when it is imperial.
 * The progress bar replaces the list while a load runs.
 */
package app.certification.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.billing.upgrade.FenveTixContract;

import com.zenbevo.android.lib.photo.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragments which shows overall logs statistics (such as sum of diving time, deepest dives, dive
 * places)
 */
public class StatisticsFragment extends Fragment {

    /**
     * One row of the expandable list. Single-value groups set only title and summary and leave
     * children null; the top-ten groups set a children list and leave summary null, which
     * getGroupView() uses to hide the summary line and show the expand indicator.
     */
    public static class StatisticsGroup {

        /**
         * One entry under a group, shown as two text views. diveNumber is set only for dive rows;
         * a null value makes the row unselectable and ignored by the click listener, as for the
         * place rows.
         */
        public static class StatisticsChild {

            public String details;
            public String value;
            public Integer diveNumber;

        }

        public String title;
        public String summary;
        public List<StatisticsChild> children;

    }

    /**
     * Keeps the given list as its backing data without copying it. Group and child ids are always
     * 0 and hasStableIds() returns false, so rows are told apart by position only.
     */
    public static class StatisticsAdapter extends BaseExpandableListAdapter {

        /**
         * Stored in the row's tag when the view is inflated, so a recycled convertView skips the
         * findViewById lookups.
         */
        public static class GroupViewHolder {

            public ImageView indicator;
            public TextView titleView;
            public TextView summaryView;

        }

        public static class ChildViewHolder {

            public TextView detailsView;
            public TextView valueView;

        }

        public final LayoutInflater inflater;
        public final List<StatisticsGroup> groups;

        public StatisticsAdapter(Context context, List<StatisticsGroup> groups) {
            this.inflater = LayoutInflater.from(context);
            this.groups = groups;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int position, boolean isExpanded,
                View convertView, ViewGroup parent) {
            final View view;
            final GroupViewHolder viewHolder;
            if (convertView == null) {
                view = inflater.inflate(
                        2131492956, parent, false);
                viewHolder = new GroupViewHolder();
                viewHolder.indicator = (ImageView)view.findViewById(R.id.indicator);
                viewHolder.titleView = (TextView)view.findViewById(2131296594);
                viewHolder.summaryView = (TextView)view.findViewById(2131296595);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (GroupViewHolder)view.getTag();
            }

            final StatisticsGroup group = groups.get(position);
            // A group with children stays non-clickable so the list takes the tap and expands or
            // collapses it, and its indicator switches between the expanded and collapsed images.
            // A childless group is made clickable, so the row consumes its own taps and never
            // toggles; its indicator is hidden but keeps its space.
            if (group.children != null) {
                view.setClickable(false);
                viewHolder.indicator.setVisibility(View.VISIBLE);
                if (isExpanded) {
                    viewHolder.indicator.setImageResource(2131230812);
                } else {
                    viewHolder.indicator.setImageResource(2131230813);
                }
            } else {
                view.setClickable(true);
                viewHolder.indicator.setVisibility(View.INVISIBLE);
            }
            viewHolder.titleView.setText(group.title);
            // Both branches set visibility because a recycled row may still carry another group's
            // state; a null summary removes the line from layout.
            if (group.summary != null) {
                viewHolder.summaryView.setVisibility(View.VISIBLE);
                viewHolder.summaryView.setText(group.summary);
            } else {
                viewHolder.summaryView.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Precondition: the group has a children list. The list only asks for children of
            // groups where getChildrenCount() returned more than zero, which excludes null lists.
            List<StatisticsGroup.StatisticsChild> children = groups.get(groupPosition).children;
            return children.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null children list counts as zero, so summary-only groups never expand.
            return groups.get(groupPosition).children != null
                    ? groups.get(groupPosition).children.size()
                    : 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            final View view;
            final ChildViewHolder viewHolder;

            // Same recycling as group rows: the holder is created once per inflated view and read
            // back from the tag afterwards.
            if (convertView == null) {
                view = inflater.inflate(
                        2131492955, parent, false);
                viewHolder = new ChildViewHolder();
                viewHolder.detailsView = (TextView)view.findViewById(2131296594);
                viewHolder.valueView = (TextView)view.findViewById(2131296595);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ChildViewHolder)view.getTag();
            }

            final StatisticsGroup.StatisticsChild child =
                    (StatisticsGroup.StatisticsChild)getChild(groupPosition, childPosition);

            viewHolder.detailsView.setText(child.details);
            viewHolder.valueView.setText(child.value);

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Only dive rows, with a non-null diveNumber, are selectable; place rows return false.
            final StatisticsGroup.StatisticsChild child =
                    (StatisticsGroup.StatisticsChild)getChild(groupPosition, childPosition);
            //noinspection SimplifiableIfStatement
            if (child.diveNumber != null) {
                return true;
            }
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

    }

    /**
     * Inner task, so it reads the fragment's contentResolver, dateFormat and useImperialUnits and
     * calls getString() on it. Queries run off the main thread in doInBackground(); views are
     * touched only in onPreExecute() and onPostExecute().
     */
    public class StatisticsLoadTask extends AsyncTask<Void, Void, List<StatisticsGroup>> {

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        public List<StatisticsGroup> doInBackground(Void... params) {
            // Groups are appended in a fixed order that is also the display order: total time,
            // average time, longest dives, average depth, deepest by average depth, deepest by
            // maximum depth, places.
            List<StatisticsGroup> groups = new ArrayList<>();
            Cursor cursor;
            StatisticsGroup statisticsGroup;

            // summary dive time
            cursor = contentResolver.query(FenveTixContract.LogsContract.uri,
                    new String[]{"SUM(diveTime)"}, null, null, null);
            statisticsGroup = new StatisticsGroup();
            statisticsGroup.title = getString(2131755197);
            // The summary is set only when the cursor has a row; otherwise it stays null and the
            // group shows just its title.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                final long minutes = cursor.getLong(0);
                // Minutes become hours and zero-padded minutes: 135 gives 135 / 60 = 2 and 135 %
                // 60 = 15, shown as 2:15, and 65 gives 1:05.
                statisticsGroup.summary = String.format("%d:%02d", minutes / 60, minutes % 60);
            }
            cursor.close();
            groups.add(statisticsGroup);

            // average dive time
            cursor = contentResolver.query(FenveTixContract.LogsContract.uri,
                    new String[]{"AVG(ALL diveTime)"}, null, null, null);
            statisticsGroup = new StatisticsGroup();
            statisticsGroup.title = getString(2131755041);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                // The average is read with getLong() and printed as whole minutes, for example 42
                // min.
                statisticsGroup.summary = String.format("%d min", cursor.getLong(0));
            }
            cursor.close();
            groups.add(statisticsGroup);

            // longest diving
            cursor = contentResolver.query(FenveTixContract.LogsContract.uri,
                    new String[]{"diveNo", "diveTime", "entryTime", "placeName", "siteName"},
                    null, null, "diveTime DESC LIMIT 10");
            // The sort argument carries LIMIT 10, so at most ten dives come back, longest first,
            // each becoming one child row with its dive number set.
            statisticsGroup = new StatisticsGroup();
            statisticsGroup.title = getString(2131755194);
            statisticsGroup.children = new ArrayList<>();
            while (cursor.moveToNext()) {
                StatisticsGroup.StatisticsChild child = new StatisticsGroup.StatisticsChild();
                child.diveNumber = cursor.getInt(0);
                child.value = String.format(
                        "%d min", cursor.getLong(1));

                // The entry time is parsed with the contract's stored format and re-rendered in
                // the device's date format. If parsing fails the error is logged and the date
                // stays empty, and the row is still added.
                String entryTime = "";
                try {
                    entryTime = dateFormat.format(FenveTixContract.dateFormat.parse(
                            cursor.getString(2)));
                } catch (ParseException e) {
                    Log.e("StatisticsFragment", "", e);
                }
                // details puts the date on the first line and place and site joined by a slash on
                // the second.
                child.details = String.format("%s\n%s/%s", entryTime,
                        cursor.getString(3),
                        cursor.getString(4));
                statisticsGroup.children.add(child);
            }
            cursor.close();
            groups.add(statisticsGroup);

            // average depth
            cursor = contentResolver.query(FenveTixContract.LogsContract.uri,
                    new String[]{"AVG(ALL averageDepth)"}, null, null, null);
            statisticsGroup = new StatisticsGroup();
            statisticsGroup.title = getString(2131755040);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                // Set by onResume() before the task starts, so it is never null here.
                if (useImperialUnits) {
                    // Depths are converted for display: an average of 10 m gives 10 × 3.2808 =
                    // 32.808, printed with one decimal as 32.8 ft.
                    statisticsGroup.summary =
                            String.format("%.1f ft", METER_TO_FEET * cursor.getFloat(0));
                } else {
                    statisticsGroup.summary =
                            String.format(
                                    "%.1f m", cursor.getFloat(0)
                            );
                }
            }
            cursor.close();
            groups.add(statisticsGroup);

            // deepest by average depth
            cursor = contentResolver.query(FenveTixContract.LogsContract.uri,
                    new String[]{"diveNo", "averageDepth", "entryTime", "placeName", "siteName"},
                    null, null, "averageDepth DESC LIMIT 10");
            // Same shape as the longest-dives group, ordered by averageDepth, with each row's
            // value in the chosen unit.
            statisticsGroup = new StatisticsGroup();
            statisticsGroup.title = getString(2131755193);
            statisticsGroup.children = new ArrayList<>();
            while (cursor.moveToNext()) {
                StatisticsGroup.StatisticsChild child = new StatisticsGroup.StatisticsChild();
                child.diveNumber = cursor.getInt(0);
                if (useImperialUnits) {
                    child.value = String.format("%.1f ft", METER_TO_FEET * cursor.getFloat(1));
                } else {
                    child.value = String.format("%.1f m", cursor.getFloat(1));
                }

                String entryTime = "";
                try {
                    entryTime = dateFormat.format(FenveTixContract.dateFormat.parse(
                            cursor.getString(2)));
                } catch (ParseException e) {
                    Log.e("StatisticsFragment", "", e);
                }
                child.details = String.format("%s\n%s/%s", entryTime,
                        cursor.getString(3),
                        cursor.getString(4));
                statisticsGroup.children.add(child);
            }
            cursor.close();
            groups.add(statisticsGroup);

            // deepest by max depth
            cursor = contentResolver.query(FenveTixContract.LogsContract.uri,
                    new String[]{"diveNo", "maxDepth", "entryTime", "placeName", "siteName"},
                    null, null, "maxDepth DESC LIMIT 10");
            // Same again, ordered by maxDepth; each value is that dive's maximum depth.
            statisticsGroup = new StatisticsGroup();
            statisticsGroup.title = getString(2131755195);
            statisticsGroup.children = new ArrayList<>();
            while (cursor.moveToNext()) {
                StatisticsGroup.StatisticsChild child = new StatisticsGroup.StatisticsChild();
                child.diveNumber = cursor.getInt(0);
                if (useImperialUnits) {
                    child.value = String.format("%.1f ft", METER_TO_FEET * cursor.getFloat(1));
                } else {
                    child.value = String.format("%.1f m", cursor.getFloat(1));
                }

                String entryTime = "";
                try {
                    entryTime = dateFormat.format(FenveTixContract.dateFormat.parse(
                            cursor.getString(2)));
                } catch (ParseException e) {
                    Log.e("StatisticsFragment", "", e);
                }
                child.details = String.format("%s\n%s/%s", entryTime,
                        cursor.getString(3),
                        cursor.getString(4));
                statisticsGroup.children.add(child);
            }
            cursor.close();
            groups.add(statisticsGroup);

            // place
            cursor = contentResolver.query(FenveTixContract.PlacesContract.uri,
                    new String[]{"COUNT(placeNo)", "placeName"}, null, null,
                    "COUNT(placeNo) DESC LIMIT 10");
            // Place rows come from the places provider with a count column and the place name, at
            // most ten, highest count first.
            statisticsGroup = new StatisticsGroup();
            statisticsGroup.title = getString(2131755196);
            statisticsGroup.children = new ArrayList<>();
            while (cursor.moveToNext()) {
                StatisticsGroup.StatisticsChild child = new StatisticsGroup.StatisticsChild();
                // The count is read as text for value and no diveNumber is set, so these rows are
                // shown but cannot be selected or clicked through.
                child.value = cursor.getString(0);
                child.details = cursor.getString(1);
                statisticsGroup.children.add(child);
            }
            cursor.close();
            groups.add(statisticsGroup);

            return groups;
        }

        @Override
        public void onPostExecute(List<StatisticsGroup> groups) {
            // On the main thread, the progress bar is removed, the list is shown again and a new
            // adapter over the loaded groups replaces any earlier one.
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            StatisticsAdapter adapter = new StatisticsAdapter(getActivity(), groups);
            listView.setAdapter(adapter);
        }

    }

    /**
     * Implemented by the hosting activity, checked in onAttach(), and called with the dive number
     * of a clicked dive row.
     */
    public interface OnDiveSelectedListener {

        void onDiveSelected(int diveNumber);

    }

    /**
     * Feet per metre, applied to every depth shown when imperial units are chosen.
     */
    private static final double METER_TO_FEET = 3.2808001041412354;

    public ContentResolver contentResolver;
    public SharedPreferences preferences;
    /**
     * The activity's locale date format, used to render each dive's entry time.
     */
    public java.text.DateFormat dateFormat;

    public OnDiveSelectedListener listener;
    public ProgressBar progressBar;
    public ExpandableListView listView;

    /**
     * Null until the first onResume(), which forces the first load. Afterwards it holds the units the
     * current list was built with.
     */
    public Boolean useImperialUnits = null;

    /**
     * The most recently started load, kept so onDestroy() can cancel it.
     */
    public StatisticsLoadTask loadTask;

    public StatisticsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement OnDiveSelectedListener gets a ClassCastException
        // naming it. The resolver, preferences and date format are set here so they exist before
        // onResume() starts a load.
        try {
            listener = (OnDiveSelectedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        this.contentResolver = activity.getContentResolver();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.dateFormat = android.text.format.DateFormat.getDateFormat(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The unit preference is a string: "1" selects imperial and any other value, including the
        // default "0", selects metric.
        final String selectedUnits = preferences.getString(getString(2131755161), "0");
        final boolean isImperialUnits = selectedUnits.equals("1");
        // Statistics are reloaded only on the first onResume() or after a unit change, not on every onResume().
        if (useImperialUnits == null || useImperialUnits != isImperialUnits) {
            // reload statistics
            useImperialUnits = isImperialUnits;
            // A new task is made for each reload, since an AsyncTask can be executed only once.
            loadTask = new StatisticsLoadTask();
            loadTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        // A load still running when the section closes is cancelled, so it never reads resources
        // or views of the detached fragment.
        if (loadTask != null) {
            // With false the background work is not interrupted, but AsyncTask then calls
            // onCancelled() instead of onPostExecute(), so the result never reaches the list.
            loadTask.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131492946, container, false);
        // progressBar and listView are assigned here and used by StatisticsLoadTask;
        // onCreateView() runs before onResume() starts a load.
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        listView = (ExpandableListView)view.findViewById(R.id.list);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                // The child is read back through the list's adapter, and only rows with a dive
                // number reach the listener; place rows fall through.
                ExpandableListAdapter adapter = parent.getExpandableListAdapter();
                if (adapter != null) {
                    StatisticsGroup.StatisticsChild child =
                            (StatisticsGroup.StatisticsChild)adapter.getChild(groupPosition,
                                    childPosition);
                    Integer diveNumber = child.diveNumber;
                    if (diveNumber != null) {
                        if (listener != null) {
                            listener.onDiveSelected(diveNumber);
                        }
                    }
                }
                // Returning false reports the click as not handled.
                return false;
            }

        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here, so clicks arriving after onDetach() reach no activity.
        listener = null;
    }

}
