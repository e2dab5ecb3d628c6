/*
 * Groups several Log instances by key so that one tag can be logged to all of them at once.
 */
package com.torterex.logstach.group;

import com.torterex.logstach.Log;
import com.torterex.logstach.interfaces.LogProcessInterface;

import java.util.HashMap;

public class Logs {

    private HashMap<String, Log> logs;

    public Logs() {
        logs = new HashMap<>();
    }

    public void addLog(String keyLog, Log log) {
        logs.put(keyLog, log);
    }

    public LogsProcesses get(String tag) {
        HashMap<String, LogProcessInterface> map = new HashMap<>();
        for (String key : logs.keySet()) {
            // Each Log returns its existing process for the tag or creates one.
            map.put(key, logs.get(key).get(tag));
        }
        return new LogsProcesses(tag, map);
    }

    public LogsProcesses get(Class clazz) {
        // nanoTime makes the tag new on practically every call, so each call starts fresh
        // processes in every Log.
        return get(clazz.getSimpleName() + "-" + System.nanoTime());
    }

    public Log getLog(String keyLog) {
        return logs.get(keyLog);
    }

}
