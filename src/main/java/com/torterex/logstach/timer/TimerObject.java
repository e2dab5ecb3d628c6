/*
 * Holds a snapshot built by Timer.toObject, with its tag, lap durations, total nanoseconds and
 * formatted text. It exposes them only through toString.
 */
package com.torterex.logstach.timer;

import com.torterex.logstach.interfaces.Loggable;

import java.util.HashMap;

public class TimerObject implements Loggable {

    private String tag;
    private long nanoTime;
    private HashMap<String, Long> timerTags;
    private String formatted;

    public TimerObject(String tag, HashMap<String, Long> timerTags, long nanoTime, String formatted) {
        this.tag = tag;
        // The lap map is kept as given, so it is whatever getTags returned.
        this.timerTags = timerTags;
        this.nanoTime = nanoTime;
        this.formatted = formatted;
    }

    @Override
    public String toString() {
        return "TimerObject{" +
                "tag='" + tag + '\'' +
                ", formatted='" + formatted + '\'' +
                ", nanoTime=" + nanoTime +
                ", timerTags=" + timerTags +
                '}';
    }
}
