/*
 * Receives exceptions thrown while a process builds, stores or writes records.
 */
package com.torterex.logstach;

import com.torterex.logstach.interfaces.LogProcessInterface;

public interface LogManager {

    void onLogError(LogProcessInterface logProcess, Throwable e);
}
