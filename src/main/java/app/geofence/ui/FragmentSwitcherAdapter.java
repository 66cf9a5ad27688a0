/*
 * Serves a caller-built list of fragments as ViewPager pages. Each fragment is added on first use
 * under a tag built from the container id and position, and is later detached and reattached
 * rather than removed. instantiateItem and destroyItem queue their work in one shared
 * FragmentTransaction, which is created lazily. finishUpdate commits that transaction at once and
 * clears it, so page calls must fall between startUpdate and finishUpdate. setPrimaryItem tracks
 * the shown page in currentFragment and switches menu visibility and the user-visible hint
 * accordingly.
 */
package app.geofence.ui;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentSwitcherAdapter extends PagerAdapter {
    public final FragmentManager fragmentManager;
    /**
     * Pending transaction shared by instantiateItem and destroyItem; null when nothing is queued,
     * and reset to null by finishUpdate.
     */
    public FragmentTransaction transaction = null;
    /**
     * Kept in step with fragmentTitles by addFragment, so index i of each list describes the same
     * page.
     */
    public final List<Fragment> fragments;
    public final List<String> fragmentTitles;
    public Fragment currentFragment = null;

    public FragmentSwitcherAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        fragments = new ArrayList<>();
        fragmentTitles = new ArrayList<>();
    }

    // number of pages
    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Both the fragment tags and the add target use the container id, so a container without
        // an id is rejected before any page is created.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    /**
     * Appends one page and its title at the same index; getCount grows by one.
     */
    public void addFragment(Fragment fragment, String fragmentTitle) {
        fragments.add(fragment);
        fragmentTitles.add(fragmentTitle);
    }

    // marks the given page as the one shown
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            // The old page is cleared before the new one is marked, so at most one tracked page
            // has its menu shown.
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);

            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }


    // reattaches a page found by its tag or adds it
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = null;
        String fragmentName = makeFragmentName(container.getId(), position);
        // A fragment found under this tag was detached earlier by destroyItem and keeps its state,
        // so it is only reattached. Otherwise the list entry is added under the tag, for example
        // android:switcher:7:2 for container id 7 and position 2.
        if ((fragment = fragmentManager.findFragmentByTag(fragmentName)) != null) {
            transaction.attach(fragment);
        } else {
            fragment = fragments.get(position);
            transaction.add(container.getId(), fragment, makeFragmentName(container.getId(), position));
        }
        // Pages created off-screen start hidden until setPrimaryItem(container, position, object) marks one as
        // current.
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }


    // detaches a page
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment registered under its tag, which lets a later
        // instantiateItem for the same position find and reattach it.
        transaction.detach((Fragment) object);
    }

    @Override
    public Parcelable saveState() {
        // Returns null, so no adapter state is saved; restoreState ignores what it
        // receives.
        return null;
    }

    // runs the pending transaction
    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Runs the queued operations synchronously and does not throw if the host state was
            // already saved; clearing the field makes the next update start a new transaction.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // A view belongs to a page only if it is that fragment's own root view, compared by
        // identity.
        return ((Fragment) o).getView() == view;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    /**
     * The index is widened to long but prints the same as the int position passed in.
     */
    public static String makeFragmentName(int viewId, long index) {
        return "android:switcher:" + viewId + ":" + index;
    }
}
