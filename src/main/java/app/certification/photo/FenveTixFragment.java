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

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.billing.upgrade.FenveTixContract;

import java.util.ArrayList;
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
    public static class FenveTixPagerAdapter extends d.v.a.a {

        /**
         * Page positions index this list. LoadDiveNumbersTask builds it in ascending dive number
         * order.
         */
        public final List<Integer> fenveTixNumbers;
        public final d.k.a.j fragmentManager;
        public d.k.a.p fragmentTransaction = null;
        public DiveTabFragment currentFragment = null;
        /**
         * Dive number of the page last passed to b(container, position, object). It is saved as
         * instance state and used when the logs change to refresh the title.
         */
        public int currentFenveTixNumber;

        public FenveTixPagerAdapter(d.k.a.j fragmentManager, List<Integer> fenveTixNumbers) {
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
        public void b(ViewGroup container) {
        }

        @Override
        public Object a(ViewGroup container, int position) {
            // One pending transaction is shared by every call until a(ViewGroup) commits it and
            // clears this field.
            if (fragmentTransaction == null) {
                fragmentTransaction = new d.k.a.a((d.k.a.k) fragmentManager);
            }

            // Tags are keyed by page position, not by dive number.
            final long id = position;

            String tag = makeTag(container.getId(), id);
            Fragment fragment = fragmentManager.a(tag);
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
                fragment.e(fragmentArgs);
                ((DiveTabFragment)fragment).tabChangeListener = new TabChangeListener(this);
                fragmentTransaction.a(container.getId(), fragment,
                        makeTag(container.getId(), id), 1);
            }

            // Every page other than the current one gets the same false flags that b(container,
            // position, object) sets on a page it deselects.
            if (fragment != currentFragment) {
                fragment.c(false);
                fragment.d(false);
            }
            return fragment;
        }

        @Override
        public void b(ViewGroup container, int position, Object object) {
            // Runs for every change of the current page and records its dive number before the
            // fragments are swapped.
            currentFenveTixNumber = fenveTixNumbers.get(position);
            DiveTabFragment fragment = (DiveTabFragment)object;
            if (fragment != currentFragment) {
                if (currentFragment != null) {
                    currentFragment.c(false);
                    currentFragment.d(false);
                    currentFragment.selected = false;
                    // C() is called on the outgoing page only after its flags and selected state
                    // have been cleared.
                    currentFragment.C();
                }
                if (fragment != null) {
                    fragment.c(true);
                    fragment.d(true);
                    fragment.selected = true;
                }
                currentFragment = fragment;
            }
        }

        /**
         * Removal is only queued into the shared transaction. Nothing takes effect until
         * a(ViewGroup) commits it.
         */
        @Override
        public void a(ViewGroup container, int position, Object object) {
            if (fragmentTransaction == null) {
                fragmentTransaction = new d.k.a.a((d.k.a.k) fragmentManager);
            }
            fragmentTransaction.b((Fragment)object);
        }

        @Override
        public void a(ViewGroup container) {
            // Commits at most once per batch. The field is reset so the next batch starts a new
            // transaction, and i() and j() are called on the manager afterwards.
            if (fragmentTransaction != null) {
                fragmentTransaction.b();
                fragmentTransaction = null;
                d.k.a.k fragmentManagerImpl = (d.k.a.k) fragmentManager;
                fragmentManagerImpl.i();
                fragmentManagerImpl.j();
            }
        }

        @Override
        public int a() {
            return fenveTixNumbers.size();
        }

        @Override
        public boolean a(View view, Object object) {
            // A page view belongs to a fragment only when it is that fragment's O field.
            return ((Fragment)object).O == view;
        }

        @Override
        public Parcelable b() {
            // No pager state is kept. After recreation the page comes from this fragment's own
            // "fenveTixNumber" entry.
            return null;
        }

        @Override
        public void a(Parcelable parcelable, ClassLoader classLoader) {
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

        // The context must be a d.b.a.l, otherwise the cast throws ClassCastException.
        d.b.a.l activity = (d.b.a.l) context;
        d.b.a.a actionBar = activity.m();
        if (actionBar != null) {
            actionBar.b((String) null);
        }
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        a(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131492942, container, false);
        pager = (ViewPager)view.findViewById(R.id.pager);
        // Keeps the action bar title in step with the page swiped to. Nothing happens once j()
        // returns null.
        ViewPager.i pageChangeListener = new ViewPager.i() {

                    // Listener to update ActionBar title on swiping between sub-views
                    @Override
                    public void b(int i) {
                        FenveTixPagerAdapter adapter = (FenveTixPagerAdapter)pager.getAdapter();
                        d.k.a.e_2 activity = ((d.k.a.e_2)j());
                        if (activity == null) {
                            return;
                        }
                        if (adapter != null) {
                            updateTitle(FenveTixFragment.this, (adapter.fenveTixNumbers.get(i)));
                        }
                        d.h.a.a.b(activity);
                    }

                    @Override
                    public void a(int i) {
                    }

                    @Override
                    public void a(int i, float v, int i1) {
                    }
                };
        // The pager's listener list is created on first use before this listener is added.
        if (pager.c0 == null) {
            pager.c0 = new ArrayList<>();
        }
        pager.c0.add(pageChangeListener);
        return view;
    }

    /**
     * Sets the title to the dive number and the subtitle from the log row. With a site name the
     * subtitle is place and site joined by a space; without one it is the place name only. It is
     * empty when both are null or no row matches. For example, dive 42 at place "A", site "B"
     * gives title "42" and subtitle "A B". The query runs on the calling thread.
     */
    public static void updateTitle(FenveTixFragment fragment, int fenveTixNumber) {
        d.b.a.l activity = ((d.b.a.l) fragment.j());
        if (activity == null || activity.m() == null) {
            return;
        }

        d.b.a.a actionBar = activity.m();

        ContentResolver contentResolver = fragment.contentResolver;
        Cursor cursor = contentResolver.query(ContentUris.withAppendedId(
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
        actionBar.b(String.valueOf(fenveTixNumber));
        actionBar.a(subTitle);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        M = true;

        int fenveTixNumber;
        // Saved state wins over the arguments, so after recreation the last page shown is restored
        // rather than the one first requested. A missing number in both throws
        // IllegalStateException.
        if (savedInstanceState != null && savedInstanceState.containsKey("fenveTixNumber")) {
            fenveTixNumber = savedInstanceState.getInt("fenveTixNumber", 0);
        } else {
            if (n_2 == null || !n_2.containsKey("fenveTixNumber")) {
                throw new IllegalStateException("fenveTixNumber was not set");
            }
            fenveTixNumber = n_2.getInt("fenveTixNumber", 0);
        }
        // The pager gets its adapter only when this task finishes, and until then it stays hidden.
        new LoadDiveNumbersTask(this, fenveTixNumber).execute();
    }

    @Override
    public void H() {
        M = true;
        // Descendant changes are included, so updates to a single log URI with an appended id also
        // trigger the observer. It is unregistered again in I().
        contentResolver.registerContentObserver(FenveTixContract.LogsContract.uri, true, dataObserver);
    }

    @Override
    public void I() {
        contentResolver.unregisterContentObserver(dataObserver);
        M = true;
    }

    @Override
    public void D() {
        M = true;
    }

    @Override
    public void d(Bundle outState) {
        // Before the dive list has loaded there is no adapter and nothing is saved, so a() falls
        // back to the arguments.
        final FenveTixPagerAdapter adapter = (FenveTixPagerAdapter)pager.getAdapter();
        if (adapter != null) {
            outState.putInt("fenveTixNumber", adapter.currentFenveTixNumber);
        }
    }

}
