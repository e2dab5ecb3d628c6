package com.torterex.logstach.interfaces;

import com.torterex.logstach.timer.Timer;

/**
 * Interface para modelar o comportamento de uma transacao de LOG.
 */
public interface LogProcessInterface extends AutoCloseable {
    String getTag();
    Timer getTimer();
    Boolean isClosing();

    // Basic Logs
    LogProcessInterface info(String ...messages);
    LogProcessInterface error(String ...messages);
    LogProcessInterface log(final LogInterface.Mode mode, final Loggable ... logs);

    // Override of AutoCloseable
    @Override
    void close();

}
