package app.geofence.ui;

import a.c.g.a.b_2;
import a.c.g.a.j;
import a.c.g.a.p;
import a.c.g.i.m;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a fixed list of fragments; each page is found again by a tag built from the
 * container id and position.
 */
public class FragmentSwitcherAdapter extends m {
    public final j fragmentManager;
    public p transaction = null;
    /**
     * fragments and fragmentTitles are parallel lists: addFragment appends to both, so index i of
     * each describes one page.
     */
    public final List<Fragment> fragments;
    public final List<String> fragmentTitles;
    public Fragment currentFragment = null;

    public FragmentSwitcherAdapter(j fragmentManager) {
        this.fragmentManager = fragmentManager;
        fragments = new ArrayList<>();
        fragmentTitles = new ArrayList<>();
    }

    // number of pages
    @Override
    public int a() {
        return fragments.size();
    }

    @Override
    public void b(ViewGroup container) {
        // Page tags include the container id, so without an id a page could not be found again.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    public void addFragment(Fragment fragment, String fragmentTitle) {
        fragments.add(fragment);
        fragmentTitles.add(fragmentTitle);
    }

    // marks the given page as the one shown
    @Override
    public void b(ViewGroup container, int position, Object object) {
        // The old page loses its menu and user-visible hint before the new one gets them;
        // repeating the call for the same page does nothing.
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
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
    public Object a(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.a();
        }
        Fragment fragment = null;
        String fragmentName = makeFragmentName(container.getId(), position);
        // A fragment already held under the tag is reused; otherwise position must be below
        // fragments.size().
        if ((fragment = fragmentManager.a(fragmentName)) != null) {
            transaction.a(fragment);
        } else {
            fragment = fragments.get(position);
            ((b_2) transaction).a(container.getId(), fragment, makeFragmentName(container.getId(), position), 1);
        }
        // Pages created off-screen start hidden until b(container, position, object) marks one as
        // current.
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }


    // detaches a page
    @Override
    public void a(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.a();
        }
        transaction.b((Fragment) object);
    }

    @Override
    public Parcelable d() {
        // Returns null, so no adapter state is saved; a(Parcelable, ClassLoader) ignores what it
        // receives.
        return null;
    }

    // runs the pending transaction
    @Override
    public void a(ViewGroup container) {
        // Clearing transaction makes the next page call start a new one; with nothing pending this
        // does nothing.
        if (transaction != null) {
            b_2 record = (b_2) transaction;
            record.c();
            record.a_5.b(record, true);
            transaction = null;
        }
    }

    @Override
    public boolean a(View view, Object o) {
        return ((Fragment) o).getView() == view;
    }

    @Override
    public void a(Parcelable parcelable, ClassLoader classLoader) {
    }

    /**
     * Example: viewId 2131 and index 3 give "android:switcher:2131:3".
     */
    public static String makeFragmentName(int viewId, long index) {
        return "android:switcher:" + viewId + ":" + index;
    }
}
