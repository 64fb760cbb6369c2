/*
 * Shows the onboarding pages in a swipeable pager with an underline indicator and ends the intro
 * when the last page is reached. The "from_settings" extra selects one of two exits. When it is
 * set, the skip button is hidden, reaching the end simply closes the screen, and the go action
 * restarts MainActivity in a fresh task. Otherwise, ending, going or skipping records the intro as
 * seen and finishes with RESULT_OK.
 */
package net.cyrinia.belezuca.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.viewpagerindicator.UnderlinePageIndicator;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.preferences.UserPreferences;

public class IntroActivity extends BaseActivity {

    private ViewPager viewPager;
    private UnderlinePageIndicator pageIndicator;
    private boolean fromSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        
        Window window = getWindow();
        // A transparent window background plus, from KitKat on, translucent status and navigation
        // bars let the page layouts draw behind the system bars.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        
        Intent intent = getIntent();
        fromSettings = intent.getBooleanExtra("from_settings", false);
        if(fromSettings) {
            findViewById(R.id.skip_btn).setVisibility(View.GONE);
        }
        
        final IntroPagerAdapter adapter = new IntroPagerAdapter(this, getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        
        pageIndicator = (UnderlinePageIndicator) findViewById(R.id.pager_indicator);
        pageIndicator.setFades(false);
        pageIndicator.setViewPager(viewPager);
        // The listener goes on the indicator, which was just bound to the pager. Selecting the
        // last page, index 6 of the seven layouts, ends the intro immediately.
        pageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if(position == adapter.getCount() - 1) {
                    finishIntro();
                }
            }
        });
        
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    public void onSkipClick(View sender) {
        markIntroSeen();
    }
    
    /**
     * Closes directly when opened from settings, and otherwise records the intro as seen; the
     * fade-in transition applies to whichever screen appears next.
     */
    final void finishIntro() {
        if(fromSettings) {
            finish();
        } else {
            goToMain();
        }
        
        overridePendingTransition(android.R.anim.fade_in, 0);
    }
    
    public void onGoClick(View sender) {
        goToMain();
    }
    
    /**
     * From settings, MainActivity is started with NEW_TASK and CLEAR_TASK so it becomes the only
     * activity in a new task; otherwise this takes the same path as skipping.
     */
    private void goToMain() {
        if(fromSettings) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            markIntroSeen();
        }
    }
    
    /**
     * Persists the seen flag in UserPreferences, then reports RESULT_OK to the caller and closes.
     */
    private void markIntroSeen() {
        UserPreferences.setIntroShown(this, true);
        setResult(RESULT_OK);
        finish();
    }
    
    /**
     * Serves one IntroFragment per entry in pageLayouts, so the page count and the last-page check
     * in onCreate both follow the array length.
     */
    static class IntroPagerAdapter extends FragmentStatePagerAdapter {

        final IntroActivity activity;
        final int[] pageLayouts = {R.layout.intro1_layout, R.layout.intro2_layout, R.layout.intro3_layout,
                R.layout.intro4_layout, R.layout.intro5_layout, R.layout.intro6_layout, R.layout.intro7_layout};
        
        public IntroPagerAdapter(IntroActivity activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int position) {
            return IntroFragment.newInstance(pageLayouts[position]);
        }

        @Override
        public int getCount() {
            return pageLayouts.length;
        }
        
    }
}
