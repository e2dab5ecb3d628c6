/*
 * Wraps an exception as a Loggable. toString gives only the exception's class and message;
 * Log.getPrintStackTrace renders the full trace.
 */
package com.torterex.logstach;

import com.torterex.logstach.interfaces.Loggable;

public class ThrowableLog implements Loggable {

    private Throwable exception;

    ThrowableLog(Throwable exception) {
        this.exception = exception;
    }

    public static ThrowableLog valueOf(Throwable value) {
        return new ThrowableLog(value);
    }

    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        return exception.toString();
    }
}
