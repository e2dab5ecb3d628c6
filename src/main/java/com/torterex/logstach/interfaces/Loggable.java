package com.torterex.logstach.interfaces;

/**
 * Objeto que pode ser registrado no LOG (usa o toString)
 */
public interface Loggable {
}
