package ru.sollenix.gymapp;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import ru.sollenix.gymapplib.service.RequestGymAppPortalTask;
import ru.sollenix.gymapplib.utils.RetroClient;
import standin.PortalServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the portal and cloud stand-in (stubs/standin) on a free port for a test and points the app at it. */
public final class StandIn {

    private StandIn() {
    }

    public static PortalServer start() {
        try {
            PortalServer server = PortalServer.start(0);
            String base = "http://127.0.0.1:" + server.port();
            System.setProperty(RequestGymAppPortalTask.URL_PROPERTY, base + "/portal/");
            System.setProperty(RetroClient.URL_PROPERTY, base + "/cloud/");
            return server;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static void stop(PortalServer server) {
        System.clearProperty(RequestGymAppPortalTask.URL_PROPERTY);
        System.clearProperty(RetroClient.URL_PROPERTY);
        server.stop();
    }

    /** Runs the main looper while the server's answers come in, until {@code done} holds (at most 30 s). */
    public static void await(String what, BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
