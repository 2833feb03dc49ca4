package app.certification.photo;

import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import java.util.List;

public class TabChangeListener implements TabHost.OnTabChangeListener {

    public final FenveTixFragment.FenveTixPagerAdapter adapter;

    public TabChangeListener(FenveTixFragment.FenveTixPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onTabChanged(String currentTabTag) {
        // Every non-null entry is cast to DiveTabFragment, so the manager must hold only those.
        // Each fragment where isAdded() is true is moved to the tab just chosen.
        List<Fragment> fragments = adapter.fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment: fragments) {
                if (fragment != null && ((DiveTabFragment)fragment).isAdded()) {
                    if (((DiveTabFragment)fragment).tabHost != null) {
                        ((DiveTabFragment)fragment).tabHost.setCurrentTabByTag(currentTabTag);
                    }
                }
            }
        }
    }

}
