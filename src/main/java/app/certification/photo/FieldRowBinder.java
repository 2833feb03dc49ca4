/*
 * Builds the dive log edit form on the main thread from the values RowLoadTask read, one
 * ROW_LAYOUTS entry per run. For each field id in the current row it fills the view from
 * fieldValues, converting stored metric numbers and choosing a unit suffix. It then attaches a
 * listener that writes edits back, and stores the place, site, time and dive-time views on the
 * owning fragment. After each row it advances the shared index and reposts on handler. Once every
 * row is in, it hides the progress view, limits the site history to the shown place and loads both
 * signatures.
 */
package app.certification.photo;

import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import app.billing.upgrade.FenveTixContract;
import app.billing.upgrade.SignImageCache;

import com.zenbevo.android.apps.divelogbook.R;
import com.zenbevo.android.apps.divelogbook.view.FenveTixItemView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

// Inflates one row of dive log fields per run and posts itself again until all rows are added
public class FieldRowBinder implements Runnable {
    /**
     * Supplies the owning fragment, the inflater, the container that receives each row and the
     * progress view hidden at the end.
     */
    public final FenveTixEditFragment.RowLoadTask loadTask;
    /**
     * One-element array created by RowLoadTask; the same binder instance is reposted, so this slot
     * carries the next row to build from one run to the next, starting at 0.
     */
    public final int[] rowIndex;
    /**
     * Maps a view id to Object[]{columnName, value}; values are Double for numeric columns, String
     * for text and null for NULL columns.
     */
    public final SparseArray fieldValues;
    /**
     * Handler created in RowLoadTask.onPostExecute on the main thread, on which this binder
     * reposts itself after each row.
     */
    public final Handler handler;

    public FieldRowBinder(FenveTixEditFragment.RowLoadTask loadTask,
                          int[] rowIndex, SparseArray fieldValues, Handler handler) {
        this.loadTask = loadTask;
        this.rowIndex = rowIndex;
        this.fieldValues = fieldValues;
        this.handler = handler;
    }

    /**
     * Each call handles one row, or the final step once rowIndex[0] equals ROW_LAYOUTS.length;
     * both the final step and a fragment that is no longer added return without reposting, which
     * ends the chain.
     */
    @Override
    public void run() {

        // Only continue while the fragment is added and not being removed
        if (loadTask.owner.isAdded() && !loadTask.owner.isDetached()) {

            // If the current row index is equal to the number of rows
            if (FenveTixEditFragment.ROW_LAYOUTS.length == rowIndex[0]) {

                // Set the progress view visibility to gone
                loadTask.progressView.setVisibility(View.GONE);

                // Update the site field with the current placeName
                FenveTixEditFragment.refreshSiteField(loadTask.owner, (String) loadTask.owner.
                        placeNameView.getValue());

                // For each sign side, display the signature
                loadTask.owner.showSignature(SignImageCache.SignSide.GUIDE);
                // These run after the signatures row, the last in ROW_LAYOUTS, is in the
                // container; showSignature skips a side whose image or progress view is not found,
                // as when onResume runs before that row is built.
                loadTask.owner.showSignature(SignImageCache.SignSide.BUDDY);

            } else {

                // Otherwise, get the row IDs for the current row
                int[] rowIds = FenveTixEditFragment.ROW_LAYOUTS[rowIndex[0]];
                // Inflated with attachToRoot false so the returned view is the row itself, which
                // is then added; the id lookups below search only inside this row.
                View rowRootView = loadTask.inflater.inflate(rowIds[0], loadTask.container, false);
                loadTask.container.addView(rowRootView);

                // Index 0 of the row is the layout id, so field ids start at 1; a margin row such
                // as {dive_log_margin} has no field ids and never enters the loop.
                int fieldIndex = 1;
                // For each element of the row except the first,
                while (fieldIndex < rowIds.length) {

                    // get the field view of the row
                    View itemView = rowRootView.findViewById(rowIds[fieldIndex]);
                    Object[] diveDatum;

                    // This id, listed in the temperature row, gets static HTML text from a string
                    // resource instead of a stored value; API 24 and later use the fromHtml
                    // overload that takes a mode flag.
                    if (itemView.getId() == 2131296599) {
                        // Static text given as HTML
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            ((TextView) itemView).setText(Html.fromHtml(loadTask.owner.getString(2131755097), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            ((TextView) itemView).setText(Html.fromHtml(loadTask.owner.getString(2131755097)));
                        }
                    } else if (itemView.getId() == R.id.bigFenveTixNumber) {
                        TextView numberView = (TextView) itemView;
                        // The log number comes from the fragment rather than fieldValues, and a
                        // click opens the number dialog for it.
                        numberView.setText(String.valueOf(loadTask.owner.fenveTixNumber));
                        numberView.setOnClickListener(new ShowDialogClickListener(loadTask.owner));

                    } else if (itemView.getId() != R.id.entryTime && itemView.getId() != R.id.startTime) {
                        // entryTime and startTime go to the final branch instead. The dive time
                        // view must be stored before refreshDiveTime, which returns early while
                        // diveTimeView is null and shows entryTime plus diveTime read again from
                        // the database.
                        if (itemView.getId() == R.id.bigFenveTixDiveTime) {
                            loadTask.owner.diveTimeView = (FenveTixItemView) itemView;
                            loadTask.owner.refreshDiveTime();

                        } else if (itemView.getId() == R.id.placeName) {
                            diveDatum = (Object[]) fieldValues.get(R.id.placeName);
                            String placeName = (String) diveDatum[1];
                            loadTask.owner.placeNameView = (FenveTixItemView) itemView;
                            loadTask.owner.placeNameView.setValue(placeName, null, false);
                            loadTask.owner.placeNameView
                                    .setValueUpdatedListener(new PlaceNameChangeListener(
                                            loadTask.owner, loadTask.owner.placeNameView));
                            // Place history covers every earlier place; site history is not bound
                            // in the site branch but by refreshSiteField after the last row,
                            // filtered by the place shown then.
                            loadTask.owner.bindHistoryField(loadTask.owner.placeNameView,
                                    "placeName", null);

                        } else if (itemView.getId() == R.id.siteName) {
                            diveDatum = (Object[]) fieldValues.get(R.id.siteName);
                            String siteName = (String) diveDatum[1];
                            loadTask.owner.siteNameView = (FenveTixItemView) itemView;
                            loadTask.owner.siteNameView.setValue(siteName, null, false);
                            // The site view is stored on the fragment because refreshSiteField and
                            // PlaceNameChangeListener read it from there.
                            loadTask.owner.siteNameView
                                    .setValueUpdatedListener(new SiteNameUpdater(
                                            loadTask.owner, loadTask.owner.siteNameView));

                        } else if (itemView instanceof FenveTixItemView) {

                            // get the corresponding diveDatum of the item
                            diveDatum = (Object[]) fieldValues.get(itemView.getId());
                            // A view id with no matching column is left as inflated; fieldIndex
                            // must still advance before continue or the loop would never end.
                            if (diveDatum == null) {
                                ++fieldIndex;
                                continue;
                            }

                            String columnName = (String) diveDatum[0]; // column name
                            Object valueItem = diveDatum[1]; // stored value
                            FenveTixItemView.ValueType valueType = ((FenveTixItemView) itemView).getValueType();

                            String suffix = null; // unit shown after the value
                            // The unit system is read for each field; the preference value "1"
                            // selects imperial units, and anything else, including the default
                            // "0", keeps metric.
                            boolean imperialFlag = loadTask.owner.prefs.getString(
                                    loadTask.owner.getString(R.string.key_pref_unit_system), "0").equals("1");
                            // A view without a value type, or with a type not listed below, gets
                            // its stored value unchanged and no suffix.
                            if (valueType != null) {

                                // Imperial units convert the stored metric value
                                switch (valueType) {

                                    // A null stored value stays null in either system.
                                    case DURATION:
                                        suffix = "min";
                                        break;

                                    case PERCENT:
                                        suffix = "%";
                                        break;

                                    case LENGTH:
                                        // Example: 10.0 m is shown as about 32.81 with suffix ft.
                                        if (imperialFlag) {
                                            Object convertedValue;
                                            if (valueItem != null) {
                                                convertedValue = (Double) valueItem * 3.2808001041412354f;
                                            } else {
                                                convertedValue = null;
                                            }
                                            suffix = "ft";
                                            valueItem = convertedValue;
                                            break;
                                        } else {
                                            suffix = "m";
                                            break;
                                        }

                                    case PRESSURE:
                                        // Example: 200.0 bar is shown as about 2900.76 psi.
                                        if (imperialFlag) {
                                            Object convertedValue;
                                            if (valueItem != null) {
                                                convertedValue = (Double) valueItem * 14.503800392150879f;
                                            } else {
                                                convertedValue = null;
                                            }
                                            suffix = "psi";
                                            valueItem = convertedValue;
                                            break;
                                        } else {
                                            suffix = "bar";
                                            break;
                                        }

                                    case VOLUME:
                                        // Example: 12.0 L is multiplied by the factor to about
                                        // 85.31, and the suffix carries HTML superscript markup
                                        // for the cube.
                                        if (imperialFlag) {
                                            Object convertedValue;
                                            if (valueItem != null) {
                                                convertedValue = (Double) valueItem * 7.109499931335449f;
                                            } else {
                                                convertedValue = null;
                                            }
                                            suffix = "ft<sup><small>3</small></sup>";
                                            valueItem = convertedValue;
                                            break;
                                        } else {
                                            suffix = "L";
                                            break;
                                        }

                                    case MASS:
                                        // Example: 10.0 kg is shown as about 22.05 lb.
                                        if (imperialFlag) {
                                            Object convertedValue;
                                            if (valueItem != null) {
                                                convertedValue = (Double) valueItem * 2.2046000957489014f;
                                            } else {
                                                convertedValue = null;
                                            }
                                            suffix = "lb";
                                            valueItem = convertedValue;
                                            break;
                                        } else {
                                            suffix = "kg";
                                            break;
                                        }

                                    // Example: 20.0 gives 20 × 9 / 5 + 32 = 68.0 °F; being the
                                    // last case, it needs no break.
                                    case TEMPERATURE:
                                        if (imperialFlag) {
                                            if (valueItem != null) {
                                                valueItem = (Double) valueItem * 9.0D / 5.0D + 32.0D;
                                            }
                                            suffix = "°F";
                                        } else {
                                            suffix = "\u2103";
                                        }
                                }
                            }
                            ((FenveTixItemView) itemView).setValue(valueItem, suffix, false);
                            ((FenveTixItemView) itemView).setValueUpdatedListener(new DiveValueUpdater(
                                    loadTask.owner, columnName, ((FenveTixItemView) itemView)));

                            // Offer values of earlier logs as history for this field
                            loadTask.owner.bindHistoryField(((FenveTixItemView) itemView),
                                    columnName, null);
                        }
                    } else {
                        // Both the startTime and entryTime views are filled from the entryTime column.
                        // It arrives as a Double, so it is cast to long first; String.valueOf on
                        // the double would add ".0" or an exponent and fail to parse.
                        double entryTime = (Double) ((Object[]) fieldValues.get(R.id.entryTime))[1];
                        // Both time views are filled from the same column, so startTime and
                        // entryTime start out showing the same moment.
                        FenveTixItemView timeView = (FenveTixItemView) itemView;
                        Calendar calendarTime = new GregorianCalendar();

                        try {
                            calendarTime.setTime(FenveTixContract.dateFormat.parse(String.valueOf((long) entryTime)));
                        } catch (ParseException ex) {
                            Log.e(FenveTixEditFragment.TAG, "", ex);
                            // A value the date format cannot parse is logged and rethrown
                            // unchecked, so run() ends with that exception and no later row is
                            // built.
                            throw new RuntimeException(ex);
                        }
                        timeView.setValue(calendarTime, null, false);
                        // The fragment keeps both time views because DiveTimeChangeListener reads
                        // them together and does nothing until both are set; startTime is in the
                        // first row and entryTime in the fifth, so both exist only after row index
                        // 4.
                        if (timeView.getId() == R.id.entryTime) {
                            loadTask.owner.entryTimeView = timeView;
                        } else if (timeView.getId() == R.id.startTime) {
                            loadTask.owner.startTimeView = timeView;
                        }

                        // One listener serves both views: any change stores startTime's date with
                        // entryTime's hour and minute as the new entryTime.
                        timeView.setValueUpdatedListener(new DiveTimeChangeListener(loadTask.owner));
                    }

                    ++fieldIndex;
                }

                // The shared index is advanced before reposting so the next run builds the
                // following row.
                ++rowIndex[0];

                // Assumes the parent fragment is a DiveTabFragment; anything else throws ClassCastException.
                DiveTabFragment hostFragment = (DiveTabFragment) loadTask.owner.getParentFragment();

                // A selected tab gets the next row at once; otherwise rows are built 100 ms apart.
                if (hostFragment.selected) {
                    handler.post(this);
                } else {
                    handler.postDelayed(this, 100L);
                }
            }
        }
    }
}
