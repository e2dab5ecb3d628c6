/*
 * Wraps plain text as a Loggable. valueOf takes any object's toString, and toString returns the
 * text unchanged.
 */
package com.torterex.logstach;

import com.torterex.logstach.interfaces.Loggable;

public class StringLog implements Loggable {

    private String text;

    public StringLog(String text) {
        this.text = text;
    }

    public static Loggable valueOf(Object log) {
        return new StringLog(log.toString());
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
