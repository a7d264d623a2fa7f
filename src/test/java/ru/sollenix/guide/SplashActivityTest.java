/*
 * Follows the launcher path in one test: after a fresh install, the splash screen starts the
 * guide's main activity and finishes itself. A main screen is then built with GuideScreens.main
 * and checked for its three tabs, the first page's content and the switch to the calculators tab.
 * Finally, its toolbar icon must return the pager to the first tab, and its overflow item must
 * start the settings activity.
 */
package ru.sollenix.guide;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.sollenix.guide.main.MainActivity;
import ru.sollenix.gymapp.R;
import ru.sollenix.gymapp.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide's launcher opens its main screen; its tabs show exercises, programs and calculators. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startsTheGuideAndSwitchesTabs() {
        TestSupport.freshInstall();
        SplashActivity splash = TestSupport.start(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(splash));
        assertTrue(splash.isFinishing());

        // The main screen is built separately rather than from the splash's intent, on a fresh
        // database and calculator list.
        MainActivity main = GuideScreens.main();
        TabLayout tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.viewPagerL);
        assertEquals(3, tabs.getTabCount());
        assertEquals(List.of("Exercises", "Programs", "Calculators"), List.of(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        assertTrue(TestSupport.texts(pager).contains("Chest"));

        CalcMainFragment calculators = GuideScreens.tab(main, 2, CalcMainFragment.class);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(TestSupport.texts(calculators.getView()).contains("BMI CALCULATOR"));

        // the toolbar's icon goes back to the first tab, the menu opens the guide's settings
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The icon is reached as an ImageButton child of the toolbar; every such child gets a
        // click.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(0, pager.getCurrentItem());
        shadowOf(main).clickMenuItem(R.id.menu_settings_overflow);
        assertEquals(SettingsActivity.class.getName(), TestSupport.nextStarted(main));
    }
}
