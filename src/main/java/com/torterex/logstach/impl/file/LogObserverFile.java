/*
 * Narrows the observer to String messages so it can be given as a lambda.
 */
package com.torterex.logstach.impl.file;

import com.torterex.logstach.observer.LogObserver;

@FunctionalInterface
public interface LogObserverFile extends LogObserver<String> {
}
