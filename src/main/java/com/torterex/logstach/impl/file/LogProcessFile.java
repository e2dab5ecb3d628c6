/*
 * Formats one log record for a tag as text: log seeds a builder with a header made from the tag
 * and the formatted time, then fillBody appends the mode description and the messages. Each
 * process gets its own LogBufferFile, created in the constructor and handed to the LogProcess base
 * together with its LogFile parent. Messages that wrap an exception are expanded into stack trace
 * text through Log.getPrintStackTrace, and any other message uses its toString.
 */
package com.torterex.logstach.impl.file;

import com.torterex.logstach.Log;
import com.torterex.logstach.LogProcess;
import com.torterex.logstach.ThrowableLog;
import com.torterex.logstach.interfaces.LogInterface;
import com.torterex.logstach.interfaces.LogProcessInterface;
import com.torterex.logstach.interfaces.Loggable;
import com.torterex.logstach.utils.Formatter;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Processo de LOG em arquivo para uma tag.
 *
 * Cada registro recebe um cabecalho com o SWID (tag) e o horario,
 * seguido do modo e das mensagens.
 */
public class LogProcessFile extends LogProcess<String, LogObserverFile, LogBufferFile> {


	/**
	 * Package-private, so instances come from LogFile.getLogProcess, which passes itself as the
	 * parent.
	 */
	LogProcessFile(LogFile parent, String tag){
		super(parent, tag, new LogBufferFile(tag));
	}

	@Override
	public String toString() {
		return "TAG: " + this.getTag() + " Errors: " + this.getErrors();
	}

	/**
	 * The result looks like "\n[SWID: tag - time] *Mode* +{msg1\nmsg2}+". An empty message list
	 * gives "+{}+".
	 */
	@Override
	public String log(LogProcessInterface logProcessInterface, LogInterface.Mode mode, String threadName, StackTraceElement element, Calendar calendar, List<Loggable> messages) {
		// Seeding the builder with the header lets the mode and body follow right after its
		// trailing space.
		final StringBuilder buffer = new StringBuilder(this.getHeader(calendar));
		this.fillBody(mode, buffer, messages);
		return buffer.toString();
	}

	/**
	 * The leading newline starts every record on its own line, so for the tag "abc" the result
	 * begins "\n[SWID: abc - " followed by the time and "] ".
	 */
	private String getHeader(Calendar calendar){
		return String.format(
				"\n[SWID: %s - %s] ",
				this.getTag(),
				Formatter.time(calendar));
	}

	private String appendStackTraceElement(String threadName, StackTraceElement element){
		try{
			final String[] elementClass = element.getClassName().split(Pattern.quote("."));
			return String.format(
					"[%s:%s(%d)]",
					threadName,
					elementClass[elementClass.length-1],
					element.getLineNumber());
		}catch (Exception e){
			return "("+e.getMessage()+")";
		}
	}

	private void fillBody(LogInterface.Mode mode, StringBuilder buffer, List<Loggable> messages){
		buffer.append("*").append(mode.getDescription()).append("*");
		buffer.append(" +{");
		// A newline is added only between messages, so two messages give "a\nb" with no trailing
		// break and a single message gives just "a".
		for(int i = 0; i < messages.size(); i++){
			buffer.append( this.getObjectLog( messages.get(i) ) );
			if(i < messages.size()-1){
				buffer.append("\n");
			}
		}
		buffer.append("}+");
	}

	private String getObjectLog(Loggable object){
		// +--- Exceptions
		if (object instanceof ThrowableLog) {
			return Log.getPrintStackTrace(((ThrowableLog) object).getException());
		}
		// +--- Generic object
		return object.toString();
	}
}
