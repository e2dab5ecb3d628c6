package com.torterex.logstach.observer;

import com.torterex.logstach.interfaces.LogInterface;
import com.torterex.logstach.interfaces.LogProcessInterface;

/**
 * Logs observable, observa os LOG entregues via Transacional.
 */
@FunctionalInterface
public interface LogObserver<T> {
    /**
     * This is called with the owning process, the mode and the message of each delivered log.
     */
    void onLog(LogProcessInterface logProcessInterface, LogInterface.Mode mode, final T message);
}
