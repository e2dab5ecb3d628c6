/*
 * Sends each record and each close call to one process per Log, all sharing the same tag, and lets
 * callers reach a single member or its timer by the Log's key. String messages are wrapped as
 * StringLog once, and the same array is passed to every member.
 */
package com.torterex.logstach.group;

import com.torterex.logstach.StringLog;
import com.torterex.logstach.interfaces.LogInterface;
import com.torterex.logstach.interfaces.LogProcessInterface;
import com.torterex.logstach.interfaces.Loggable;
import com.torterex.logstach.timer.Timer;

import java.util.HashMap;
import java.util.Map;

public class LogsProcesses implements LogProcessInterface {

    private HashMap<String, LogProcessInterface> logProcesses;
    private String tag;
    /**
     * Set only by this group's close; the members keep their own closing state.
     */
    private boolean closing = false;

    LogsProcesses(String tag, HashMap<String, LogProcessInterface> logProcesses) {
        this.tag = tag;
        this.logProcesses = logProcesses;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public Timer getTimer(String keyLog) {
        LogProcessInterface logProcess = logProcesses.get(keyLog);
        if (logProcess == null) {
            // An unknown key throws instead of returning null.
            throw new IllegalArgumentException("No LogProcess with key: " + keyLog);
        }
        return logProcess.getTimer();
    }

    public Map<String, Timer> getTimers() {
        Map<String, Timer> map = new HashMap<>();
        for (String key : logProcesses.keySet()) {
            map.put(key, logProcesses.get(key).getTimer());
        }
        return map;
    }

    @Override
    public Timer getTimer() {
        // Returns the timer of whichever member the HashMap iterates first; an empty group throws
        // NoSuchElementException.
        return logProcesses.values().iterator().next().getTimer();
    }

    @Override
    public Boolean isClosing() {
        return closing;
    }

    public LogProcessInterface getLogProcess(String keyLog) {
        LogProcessInterface logProcess = logProcesses.get(keyLog);
        if (logProcess == null) {
            throw new IllegalArgumentException("No LogProcess with key: " + keyLog);
        }
        return logProcess;
    }

    @Override
    public final LogProcessInterface error(String... message) {
        return log(LogInterface.Mode.MODE_ERROR, message);
    }

    public final LogProcessInterface info(Loggable... message) {
        return log(LogInterface.Mode.MODE_INFO, message);
    }

    @Override
    public final LogProcessInterface info(String... message) {
        return log(LogInterface.Mode.MODE_INFO, message);
    }

    public final LogProcessInterface log(final LogInterface.Mode mode, final String... message) {
        Loggable[] log = new Loggable[message.length];
        for (int i = 0; i < message.length; i++) {
            log[i] = StringLog.valueOf(message[i]);
        }
        return log(mode, log);
    }

    @Override
    public LogProcessInterface log(LogInterface.Mode mode, Loggable... message) {
        for (LogProcessInterface logProcess : logProcesses.values()) {
            // Each member queues the record on its own Log's executor, so this returns without
            // waiting. Since Log.getCurrentThreadStackTrace skips LogsProcesses frames, each
            // member records the group's caller as the source.
            logProcess.log(mode, message);
        }
        return this;
    }

    @Override
    public void close() {
        closing = true;
        for (LogProcessInterface logProcess : logProcesses.values()) {
            // Each member queues its own buffer write and then removes itself from its Log.
            logProcess.close();
        }
    }
}
