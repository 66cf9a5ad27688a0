/*
 * Shows a full-screen introduction of four swipeable pages with a dot indicator, and writes true
 * under the first-time-user key. onCreate sets that flag, builds the pages through setupPages, and
 * listens for page changes so the floating button appears only on the last page. Tapping that
 * button opens LoginActivity and finishes this screen.
 */
package in.prilafen.sam.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import in.prilafen.sam.utils.AppHelper;

import app.geofence.ui.FragmentSwitcherAdapter;
import c.a.a.constants.AppConstants;
import app.vehicle.analytics.IntroFragment1;
import app.vehicle.analytics.IntroFragment2;
import app.vehicle.analytics.IntroFragment3;
import app.vehicle.analytics.IntroFragment4;

import com.rd.PageIndicatorView;
import com.cyleto.prilafen.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class IntroActivity extends AppCompatActivity implements View.OnClickListener {

    public ViewPager viewPager;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy fonts apply to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed and full screen is set before setContentView, because window
        // features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intro);
        // The flag is written each time this screen is created, before any page is shown.
        AppHelper.putBoolean(this, AppConstants.firstTimeUserKey, true);
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(IntroActivity.this, LoginActivity.class));
                // Finishing here keeps the intro out of the back stack, so back from the login
                // screen does not return to it.
                finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.intro_viewpager);
        // A limit of 4 keeps all four intro pages in memory while swiping, so none of them are
        // recreated.
        viewPager.setOffscreenPageLimit(4);
        setupPages(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // the button is only shown on the last intro page
                if (position == 3) {
                    // Index 3 is the IntroImmobilize page, the last one added in setupPages.
                    fab.show();
                } else fab.hide();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }


    public void setupPages(ViewPager viewPager) {
        // Fragments and titles are appended to the adapter's two lists in the same order, so entry
        // i in one belongs to entry i in the other.
        FragmentSwitcherAdapter adapter = new FragmentSwitcherAdapter(getSupportFragmentManager());
        IntroFragment1 introFragment1 = new IntroFragment1();
        adapter.fragments.add(introFragment1);
        adapter.fragmentTitles.add("IntroSam");
        IntroFragment2 introFragment2 = new IntroFragment2();
        adapter.fragments.add(introFragment2);
        adapter.fragmentTitles.add("IntroRealTimeAlert");
        IntroFragment3 introFragment3 = new IntroFragment3();
        adapter.fragments.add(introFragment3);
        adapter.fragmentTitles.add("IntroAnalytics");
        IntroFragment4 introFragment4 = new IntroFragment4();
        adapter.fragments.add(introFragment4);
        adapter.fragmentTitles.add("IntroImmobilize");
        viewPager.setAdapter(adapter);
        PageIndicatorView pageIndicatorView = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
        // The indicator is bound after setAdapter, so the pager it attaches to already holds its
        // four pages.
        pageIndicatorView.setViewPager(viewPager);

        pageIndicatorView.setSelectedColor(ContextCompat.getColor(this, R.color.selected_dot_color));
        pageIndicatorView.setUnselectedColor(ContextCompat.getColor(this, R.color.unselected_dot_color));
        pageIndicatorView.setRadius(4);

    }
}
