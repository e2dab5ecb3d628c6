package com.torterex.logstach.interfaces;

import com.torterex.logstach.buffer.LogBuffer;
import com.torterex.logstach.timer.Timer;

import java.io.IOException;

/**
 * Interface para modelar o LOG. Define os comandos utilizados para
 * controlar o log e as configuracoes iniciais.
 */
public interface LogInterface<T, Y extends LogBuffer> {

    // Define o nível de LOG, APP - ou nivel de modo ativo
    void setMode(LogInterface.Mode mode);
    // Retorna o nível de LOG ativo
    LogInterface.Mode getMode();

    void closeAll();
    /**
     * This writes a finished buffer together with its timer summary, tag and error count.
     */
    void writeBuffer(LogProcessInterface logProcess, Y buffer, Timer timer, final String tag, final int errors) throws IOException;


    /**
     * ERROR and VERBOSE take the int extremes, so they order below and above every other mode
     * value.
     */
    enum Mode {
        MODE_ERROR(Integer.MIN_VALUE, "Error"),// Pega apenas inputs de Erros em qualquer parte do log
        MODE_WARNING(12, "Warning"),// Pega apenas erros e alertas
        MODE_INFO(13, "Info"),
        MODE_VERBOSE(Integer.MAX_VALUE, "Verbose");// Mode detalhado, usado em DEBUG
        // --- INFRA
        int value;
        String description;

        Mode(int value, final String description) {
            this.value = value;
            this.description = description;
        }
        // GET INFRA
        public String getDescription() {
            return description;
        }
        public int getValue() {
            return value;
        }
    }
}
