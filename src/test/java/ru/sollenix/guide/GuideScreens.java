package ru.sollenix.guide;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import java.lang.reflect.Field;

import ru.sollenix.guide.main.MainActivity;
import ru.sollenix.gymapp.R;
import ru.sollenix.gymapp.TestSupport;

/** Drives the guide's main screen for the guide's tests: its tabs and the pages they show. */
public final class GuideScreens {

    private GuideScreens() {
    }

    /** A fresh database and calculator list, and the guide's main screen on it. */
    public static MainActivity main() {
        TestSupport.freshDb();
        try {
            Field instance = DataParser.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return TestSupport.start(MainActivity.class);
    }

    /** Taps the tab {@code index} and returns the page it shows. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F tab(MainActivity activity, int index, Class<F> type) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).select();
        TestSupport.idle();
        ViewPager pager = activity.findViewById(R.id.viewPagerL);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null && f.getView().getParent() == pager) {
                return (F) f;
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }
}
