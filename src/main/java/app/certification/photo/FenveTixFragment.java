package app.certification.photo;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.billing.upgrade.FenveTixContract;

import java.util.List;

/**
 * Provides the hosting UI for a set of dive logs.
 * <p>
 * This fragment allows the user to pick a specific dive and to switch between the contained data
 * fragments.
 */
public class FenveTixFragment extends Fragment {

    /**
     * A pager adapter showing one {@link DiveTabFragment} per dive log.
     */
    public static class FenveTixPagerAdapter extends PagerAdapter {

        /**
         * Page positions index this list. LoadDiveNumbersTask builds it in ascending dive number
         * order.
         */
        public final List<Integer> fenveTixNumbers;
        public final FragmentManager fragmentManager;
        public FragmentTransaction fragmentTransaction = null;
        public DiveTabFragment currentFragment = null;
        /**
         * Dive number of the page last passed to setPrimaryItem(container, position, object). It is saved as
         * instance state and used when the logs change to refresh the title.
         */
        public int currentFenveTixNumber;

        public FenveTixPagerAdapter(FragmentManager fragmentManager, List<Integer> fenveTixNumbers) {
            this.fragmentManager = fragmentManager;
            this.fenveTixNumbers = fenveTixNumbers;
        }

        /**
         * Lookup and creation must build the same tag, or a page fragment would be added twice.
         * For example, container id 7 and position 3 give "android:switcher:7:3".
         */
        public static String makeTag(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // One pending transaction is shared by every call until finishUpdate(ViewGroup) commits it and
            // clears this field.
            if (fragmentTransaction == null) {
                fragmentTransaction = fragmentManager.beginTransaction();
            }

            // Tags are keyed by page position, not by dive number.
            final long id = position;

            String tag = makeTag(container.getId(), id);
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                // A new page starts on the tab shown by the current page, so swiping keeps the
                // same tab. The tag is null while no page is current.
                final String tabTag;
                if (currentFragment != null && currentFragment.tabHost != null) {
                    tabTag = currentFragment.tabHost.getCurrentTabTag();
                } else {
                    tabTag = null;
                }

                final int fenveTixNumber = fenveTixNumbers.get(position);
                fragment = new DiveTabFragment();
                Bundle fragmentArgs = new Bundle();
                fragmentArgs.putInt("fenveTixNumber", fenveTixNumber);
                fragmentArgs.putString("tabTag", tabTag);
                fragment.setArguments(fragmentArgs);
                fragmentTransaction.add(container.getId(), fragment,
                        makeTag(container.getId(), id));
            }
            ((DiveTabFragment)fragment).tabChangeListener = new TabChangeListener(this);

            // Every page other than the current one gets the same false flags that setPrimaryItem(container,
            // position, object) sets on a page it deselects.
            if (fragment != currentFragment) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Runs for every change of the current page and records its dive number before the
            // fragments are swapped.
            currentFenveTixNumber = fenveTixNumbers.get(position);
            DiveTabFragment fragment = (DiveTabFragment)object;
            if (fragment != currentFragment) {
                if (currentFragment != null) {
                    currentFragment.setMenuVisibility(false);
                    currentFragment.setUserVisibleHint(false);
                    currentFragment.selected = false;
                    // onDestroyOptionsMenu() is called on the outgoing page only after its flags and selected state
                    // have been cleared.
                    currentFragment.onDestroyOptionsMenu();
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                    fragment.selected = true;
                }
                currentFragment = fragment;
            }
        }

        /**
         * Removal is only queued into the shared transaction. Nothing takes effect until
         * finishUpdate(ViewGroup) commits it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (fragmentTransaction == null) {
                fragmentTransaction = fragmentManager.beginTransaction();
            }
            fragmentTransaction.remove((Fragment)object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Commits at most once per batch. The field is reset so the next batch starts a new
            // transaction, and executePendingTransactions() is called on the manager afterwards.
            if (fragmentTransaction != null) {
                fragmentTransaction.commitAllowingStateLoss();
                fragmentTransaction = null;
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public int getCount() {
            return fenveTixNumbers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page view belongs to a fragment only when it is that fragment's root view.
            return ((Fragment)object).getView() == view;
        }

        @Override
        public Parcelable saveState() {
            // No pager state is kept. After recreation the page comes from this fragment's own
            // "fenveTixNumber" entry.
            return null;
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        }

    }

    public ViewPager pager;
    public ContentResolver contentResolver;

    /**
     * Posts to a Handler created on the thread that builds the fragment. On any change to the logs
     * it reloads the title of the page currently shown.
     */
    public final ContentObserver dataObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            FenveTixPagerAdapter adapter = (FenveTixPagerAdapter)pager.getAdapter();
            if (adapter != null) {
                updateTitle(FenveTixFragment.this, adapter.currentFenveTixNumber);
            }
        }

    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        contentResolver = context.getContentResolver();

        // The context must be a AppCompatActivity, otherwise the cast throws ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) context;
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131492942, container, false);
        pager = (ViewPager)view.findViewById(R.id.pager);
        // Keeps the action bar title in step with the page swiped to. Nothing happens once getActivity()
        // returns null.
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

                    // Listener to update ActionBar title on swiping between sub-views
                    @Override
                    public void onPageSelected(int position) {
                        FenveTixPagerAdapter adapter = (FenveTixPagerAdapter)pager.getAdapter();
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        if (adapter != null) {
                            updateTitle(FenveTixFragment.this, (adapter.fenveTixNumbers.get(position)));
                        }
                        ActivityCompat.invalidateOptionsMenu(activity);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }
                };
        pager.addOnPageChangeListener(pageChangeListener);
        return view;
    }

    /**
     * Sets the title to the dive number and the subtitle from the log row. With a site name the
     * subtitle is place and site joined by a space; without one it is the place name only. It is
     * empty when both are null or no row matches. For example, dive 42 at place "A", site "B"
     * gives title "42" and subtitle "A B". The query runs on the calling thread.
     */
    public static void updateTitle(FenveTixFragment fragment, int fenveTixNumber) {
        AppCompatActivity activity = ((AppCompatActivity) fragment.getActivity());
        if (activity == null || activity.getSupportActionBar() == null) {
            return;
        }

        ActionBar actionBar = activity.getSupportActionBar();

        Cursor cursor = fragment.contentResolver.query(ContentUris.withAppendedId(
                FenveTixContract.LogsContract.uri, fenveTixNumber),
                new String[]{"placeName", "siteName"}, null, null, null);
        String subTitle = "";
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                if (!cursor.isNull(1)) {
                    subTitle = cursor.getString(0) + " " +
                            cursor.getString(1);
                } else if (!cursor.isNull(0)) {
                    subTitle = cursor.getString(0);
                }
            }
            cursor.close();
        }
        actionBar.setTitle(String.valueOf(fenveTixNumber));
        actionBar.setSubtitle(subTitle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int fenveTixNumber;
        // Saved state wins over the arguments, so after recreation the last page shown is restored
        // rather than the one first requested. A missing number in both throws
        // IllegalStateException.
        if (savedInstanceState != null && savedInstanceState.containsKey("fenveTixNumber")) {
            fenveTixNumber = savedInstanceState.getInt("fenveTixNumber", 0);
        } else {
            if (getArguments() == null || !getArguments().containsKey("fenveTixNumber")) {
                throw new IllegalStateException("fenveTixNumber was not set");
            }
            fenveTixNumber = getArguments().getInt("fenveTixNumber", 0);
        }
        // The pager gets its adapter only when this task finishes, and until then it stays hidden.
        new LoadDiveNumbersTask(this, fenveTixNumber).execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Descendant changes are included, so updates to a single log URI with an appended id also
        // trigger the observer. It is unregistered again in onStop().
        contentResolver.registerContentObserver(FenveTixContract.LogsContract.uri, true, dataObserver);
    }

    @Override
    public void onStop() {
        contentResolver.unregisterContentObserver(dataObserver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Before the dive list has loaded there is no adapter and nothing is saved, so onActivityCreated() falls
        // back to the arguments.
        final FenveTixPagerAdapter adapter = (FenveTixPagerAdapter)pager.getAdapter();
        if (adapter != null) {
            outState.putInt("fenveTixNumber", adapter.currentFenveTixNumber);
        }
    }

}
