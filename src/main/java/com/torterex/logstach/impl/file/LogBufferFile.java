package com.torterex.logstach.impl.file;

import com.torterex.logstach.buffer.LogBuffer;

/**
 * 
 * Classe que contem o buffer de log (apenas para implementar a interface)
 * 
 * 
 */
public class LogBufferFile implements LogBuffer<String, String>{
	// Buffer
	private StringBuilder logBuff;
	
	LogBufferFile(final String tag){
		this.logBuff = new StringBuilder();
	}

	@Override
	public LogBufferFile add(String value) {
		this.logBuff.append(value);
		return this;
	}

	@Override
	public void clear() {
		this.logBuff = new StringBuilder();
	}

	@Override
	public String getBuffer() {
		return this.logBuff.toString();
	}
}
