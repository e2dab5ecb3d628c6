/*
 * Writes a LogModel; get builds a tag from the class name and nanoTime.
 */
package com.torterex.logstach;

public interface LogStach {

    void writer(LogModel log);

    default String get(Class clazz) {
        return clazz.getSimpleName() + "-" + System.nanoTime();
    }
}
