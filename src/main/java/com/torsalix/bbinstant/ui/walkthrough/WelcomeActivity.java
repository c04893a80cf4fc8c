/*
 * Runs a welcome flow built on plain layout slides. onCreate first checks the "walkThroughShown"
 * flag and opens SplashActivity if it is set, then sets up the views, four slides, dot indicator
 * and page listener. Next moves forward one page, while skip and the final button go to
 * openSplash, which sets the flag so later launches go straight to the splash. Each page change
 * redraws the dots and swaps between the two navigation bars.
 */
package com.torsalix.bbinstant.ui.walkthrough;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.app.kwik1.R;
import com.torsalix.bbinstant.storage.SharedPrefs;
import com.torsalix.bbinstant.ui.landing.SplashActivity;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager pager;
    private WelcomePagerAdapter adapter;
    private LinearLayout dotsLayout;
    /**
     * Rebuilt on every updateDots call.
     */
    private TextView[] dots;
    private int[] slideLayouts;

    LinearLayout navLayout;
    LinearLayout navEndLayout;
    private Button skipButton;
    private Button nextButton;
    private Button finalButton;
    private boolean finishOnSkip;

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);

            // The last index is length minus one, which is 3 for four slides; there the end bar
            // replaces next and skip.
            if (position == slideLayouts.length - 1) {
                navLayout.setVisibility(View.GONE);
                navEndLayout.setVisibility(View.VISIBLE);
            } else {
                navLayout.setVisibility(View.VISIBLE);
                navEndLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Recreates every dot instead of recolouring, so the dot count always follows
     * slideLayouts.length. With four slides and currentPage 2, the third dot gets colorPrimary and
     * the rest get primary_color_40. The length check avoids indexing an empty array.
     */
    private void updateDots(int currentPage) {
        dots = new TextView[slideLayouts.length];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(getResources().getColor(R.color.primary_color_40));
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0) {
            dots[currentPage].setTextColor(getResources()
                    .getColor(R.color.colorPrimary));
        }
    }

    /**
     * Offsets from the current page: getPageAfter(1) on page 3 gives 4.
     */
    private int getPageAfter(int rel) {
        return pager.getCurrentItem() + rel;
    }

    private void init() {
        skipButton = findViewById(R.id.btn_skip);
        nextButton = findViewById(R.id.btn_next);
        navLayout = findViewById(R.id.nav_layout);
        navEndLayout = findViewById(R.id.nav_end_layout);
        finalButton = findViewById(R.id.finalBtn);
        pager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);

        navLayout.setVisibility(View.VISIBLE);
        navEndLayout.setVisibility(View.GONE);

        skipButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        finalButton.setOnClickListener(this);
    }

    private void makeStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void openSplash() {
        SharedPrefs.getInstance().putBoolean("walkThroughShown", true);
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Skip finishes only when finishOnSkip is set and otherwise falls through to openSplash. Next
     * moves one page while a page remains; from page 3 the next index 4 is not below 4, so it also
     * falls through. The final button goes straight to openSplash, and any other view returns
     * without action.
     */
    @Override
    public void onClick(View v) {
        if (v == skipButton) {
            if (finishOnSkip) {
                finish();
                return;
            }
        } else if (v == nextButton) {
            int nextPage = getPageAfter(1);
            if (nextPage < slideLayouts.length) {
                pager.setCurrentItem(nextPage);
                return;
            }
        } else if (v != finalButton) {
            return;
        }
        openSplash();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() inside openSplash does not stop the rest of onCreate, so the layout is still
        // set up before the activity closes.
        if (SharedPrefs.getInstance().getBoolean("walkThroughShown")) {
            openSplash();
        }
        setContentView(R.layout.activity_welcome);
        // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN lets content draw under the status
        // bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        init();

        // Assigned after init but before updateDots and the adapter, since both read its length.
        slideLayouts = new int[]{R.layout.welcome_slide1, R.layout.welcome_slide2, R.layout.welcome_slide3, R.layout.welcome_slide4};
        updateDots(0);
        // setStatusBarColor exists only from Lollipop on. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
        // the transparent colour apply, so content drawn under the bar shows through.
        makeStatusBarTransparent();
        adapter = new WelcomePagerAdapter(this, slideLayouts);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageChangeListener);
    }
}
