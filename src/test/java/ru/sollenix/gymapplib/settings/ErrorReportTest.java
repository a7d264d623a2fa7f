/*
 * Follows the error report flow from settings. The tap starts LangErrorActivity, and its send
 * button starts LangErrorSendActivity for a result. With an empty comment the form marks the field
 * and sends nothing, so the activity stays open. With a comment, the report reaches the
 * PortalServer that StandIn started, and the activity finishes. The recorded report is checked for
 * its comment and for an empty mistakes array.
 */
package ru.sollenix.gymapplib.settings;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.sollenix.gymapp.StandIn;
import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.report.LangErrorActivity;
import ru.sollenix.gymapplib.report.LangErrorSendActivity;
import standin.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings > error report: the form refuses an empty comment and sends the report to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

    /**
     * Records the reports it receives; started and stopped around each test.
     */
    private PortalServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    @Test
    public void anEmptyCommentIsRefusedAndAReportReachesTheServer() {
        TestSupport.freshDb();
        SettingsScreen settings = new SettingsScreen().tap("error_report");
        // Robolectric only records started activities, so each screen is started from its captured
        // intent.
        Intent marking = shadowOf(settings.activity).getNextStartedActivity();
        assertEquals(LangErrorActivity.class.getName(), marking.getComponent().getClassName());

        LangErrorActivity screenshot = TestSupport.start(LangErrorActivity.class, marking);
        screenshot.findViewById(R.id.btn_to_send).performClick();
        Intent sending = shadowOf(screenshot).getNextStartedActivityForResult().intent;
        LangErrorSendActivity send = TestSupport.start(LangErrorSendActivity.class, sending);
        assertEquals("Report a translation error", send.getTitle().toString());

        EditText comment = (EditText) send.findViewById(R.id.comment_field);
        send.findViewById(R.id.btn_send_screenshot).performClick();
        assertEquals("Fill in this field", comment.getError().toString());
        // Idling first means any send the click had posted would already have run, so the empty
        // report list shows that the send was refused.
        TestSupport.idle();
        assertTrue(server.reports().isEmpty());
        assertFalse(send.isFinishing());

        comment.setText("The rest timer button says Strat");
        send.findViewById(R.id.btn_send_screenshot).performClick();
        // Finishing marks the end of the send, so the server has the report by the time it is
        // read.
        StandIn.await("the report", send::isFinishing);
        JsonObject report = server.reports().get(0);
        assertEquals("The rest timer button says Strat", report.get("comment").getAsString());
        // No mistakes were marked on the screenshot screen, so the array is empty.
        assertEquals(0, report.getAsJsonArray("mistakes").size());
    }
}
