package ru.sollenix.gymapplib.main;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;

@RunWith(RobolectricTestRunner.class)
public class BodyParamsActivityTest {

    private DBHelper db;

    @Before
    public void freshDb() {
        db = TestSupport.freshDb();
    }

    static void idle() {
        for (int i = 0; i < 40; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }
    }

    @Test
    public void explore() {
        for (BodyParam p : db.READ.getBodyParamsUserChosen(false)) System.out.println("ALL " + p + " pos " + p.getPosition());
        for (BodyParam p : db.READ.getBodyParamsUserChosen(true)) System.out.println("CHOSEN " + p);
        BodyParamsActivity a = org.robolectric.Robolectric.buildActivity(BodyParamsActivity.class).setup().get(); idle();
        ListView list = a.findViewById(R.id.body_param_list);
        System.out.println("COUNT " + list.getCount() + " children " + list.getChildCount() + " texts " + TestSupport.texts(list));
    }
}
