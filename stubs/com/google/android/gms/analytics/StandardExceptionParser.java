// Stand-in for com.google.android.gms.analytics.StandardExceptionParser (Play services analytics):
// describes an exception as "Class (@file:method:line) {thread}" from its deepest cause.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser implements ExceptionParser {

    /**
     * Both arguments are ignored; the library uses them to pick the app's own frame, while this
     * stub always takes the top frame.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    @Override
    public String getDescription(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        StringBuilder sb = new StringBuilder(cause.getClass().getSimpleName());
        StackTraceElement[] trace = cause.getStackTrace();
        if (trace.length > 0) {
            StackTraceElement e = trace[0];
            sb.append(" (@").append(e.getFileName()).append(':').append(e.getMethodName())
                    .append(':').append(e.getLineNumber()).append(')');
        }
        if (threadName != null) {
            sb.append(" {").append(threadName).append('}');
        }
        return sb.toString();
    }
}
