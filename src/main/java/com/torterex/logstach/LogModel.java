package com.torterex.logstach;

/**
 * The record a caller's LogStach.writer receives. No member of it is read yet.
 */
public class LogModel {
}
