/*
 * Collects records of type R and exposes them as a Y.
 */
package com.torterex.logstach.buffer;

public interface LogBuffer<R, Y> {

    LogBuffer add(R record);

    void clear();

    Y getBuffer();
}
