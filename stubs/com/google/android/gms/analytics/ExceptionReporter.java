// Stand-in for com.google.android.gms.analytics.ExceptionReporter (Play services analytics): an
// uncaught-exception handler that gives the tracker a fatal exception hit (which sends nothing) and
// then passes the exception on to the handler that was in place before.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler previous;
    private ExceptionParser parser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.previous = previous;
        this.parser = new StandardExceptionParser(context, null);
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(parser.getDescription(thread.getName(), e))
                    .setFatal(true)
                    .build());
        } catch (RuntimeException ignored) {
            // reporting must never hide the original exception
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
