/*
 * Builds one pager page with three tabs (form, location, photos) for one dive log and keeps the
 * tabs of all pages in step. Each tab fragment gets the page's fenveTixNumber in its arguments. A
 * tab change on the selected page goes once to tabChangeListener, which sets the same tab on every
 * page. The selected and forwarding flags stop the other pages, and this page's own echo, from
 * forwarding the change again.
 */
package app.certification.photo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

/**
 * One page of FenveTixFragment: the tabs of one dive log, the form, its location and its photos.
 * The page starts on the tab named by "tabTag" and reports each tab change to tabChangeListener,
 * so the other pages follow.
 */
public class DiveTabFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever this page has no
     * view.
     */
    public TabHost tabHost;
    /**
     * May be null, and then tab changes stay on this page.
     */
    public TabChangeListener tabChangeListener;
    /**
     * True while this page is the pager's current one; set by FenveTixPagerAdapter.
     */
    public boolean selected;
    /**
     * True while a change is passed on: TabChangeListener sets the tab on every page, this one too,
     * and a tab host that reports a set even to its current tab (Robolectric's does) would call
     * this listener again.
     */
    public boolean forwarding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dive_tab, container, false);

        // All three tabs get a copy of the same bundle, so each opens the same dive log.
        Bundle tabArgs = new Bundle();
        // getArguments() must hold "fenveTixNumber"; a missing key gives 0.
        tabArgs.putInt("fenveTixNumber", getArguments().getInt("fenveTixNumber"));

        FragmentTabHost host = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        // setup must run before the first addTab, because the tab host needs the child manager and
        // the content container to create the tab fragments.
        host.setup(getActivity(), getChildFragmentManager(), R.id.tabContent);
        host.addTab(host.newTabSpec("form").setIndicator(getString(R.string.tab_form)),
                FenveTixEditFragment.class, tabArgs);
        host.addTab(host.newTabSpec("location").setIndicator(getString(R.string.tab_location)),
                DiveLocationMapFragment.class, tabArgs);
        host.addTab(host.newTabSpec("photos").setIndicator(getString(R.string.tab_photos)),
                HostFragment.class, tabArgs);

        String tabTag = getArguments().getString("tabTag");
        // With no tag the page stays on its first tab, "form".
        if (tabTag != null) {
            host.setCurrentTabByTag(tabTag);
        }
        // Set after the first tab is chosen, so only later changes on the shown page reach the
        // other pages.
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // A change is passed on only when a listener is set, this page is the current one,
                // and no forwarding is already running.
                if (tabChangeListener != null && selected && !forwarding) {
                    forwarding = true;
                    tabChangeListener.onTabChanged(tabId);
                    forwarding = false;
                }
            }
        });
        tabHost = host;
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops the reference to the destroyed view, so code that reaches tabHost must check it
        // for null.
        tabHost = null;
        super.onDestroyView();
    }
}
