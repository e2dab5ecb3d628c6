/*
 * Measures elapsed time in nanoseconds for a tag. start and finish mark the whole run once each,
 * while pointStart and pointFinish record named laps in two maps keyed by lap id. getTags pairs
 * those maps into lap durations, and toString and toObject turn the laps and the total into text,
 * with formatTime splitting a nanosecond count into units from hours down to nanoseconds. A
 * timeStart or timeEnd of 0 means that mark is unset, so start and finish act only while their
 * field is 0, and clear resets both.
 */
package com.torterex.logstach.timer;

import com.torterex.logstach.interfaces.Loggable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Because it is Loggable, a Timer can be logged as a message, and LogFile appends its toString
 * text after each written buffer, just before the error count.
 */
public class Timer implements Serializable, Loggable {
    /***
     * Converte os pontos finalizados em um HashMap ponto -> duracao em nanos
     */
    public HashMap<String, Long> getTags(){
        // The linked map keeps laps in the order pointStart first saw them, which it inherits from
        // the linked pointsStart, although callers only see the HashMap type.
        final HashMap<String, Long> tags = new LinkedHashMap<>();
        Iterator<String> keys = pointsStart.keySet().iterator();
        while (keys.hasNext()){
            final String key = keys.next();
            final Long tLS = pointsStart.get(key);
            final Long tLE = pointsEnd.get(key);
            // Laps that were started but never finished are left out, so with laps a and b started
            // and only a finished the result holds just a.
            if(tLS != null && tLE != null){
                final Long time = (tLE - tLS);
                tags.put(key, time);
            }
        }
        return tags;
    }

    private String tag;
    /**
     * Both marks use 0 for unset, which is what start, finish and the total calculation test.
     */
    private Long timeStart;
    private Long timeEnd;
    /**
     * Only this map needs insertion order, since pointsEnd is only ever looked up by key.
     */
    private final Map<String, Long> pointsStart;
    private final HashMap<String, Long> pointsEnd;

    public Timer(String tag) {
        this.tag = tag;
        this.timeStart = 0L;
        this.timeEnd = 0L;
        this.pointsStart = new LinkedHashMap<>();
        this.pointsEnd = new HashMap<>();
    }

    public boolean isEmpty(){
        return pointsStart.isEmpty();
    }

    public long getCurrentNanoTime(){
        // Before start is called, timeStart is 0, so this returns the raw System.nanoTime value
        // rather than an elapsed time.
        return System.nanoTime() - timeStart;
    }

    /**
     * The tag is kept, so a cleared timer can be started again under the same name.
     */
    public void clear(){
        this.timeStart = 0L;
        this.timeEnd = 0L;
        this.pointsStart.clear();
        this.pointsEnd.clear();
    }

    public boolean start(){
        // Only the first call records the time; later calls return false and leave the original
        // start in place until clear.
        if(this.timeStart == 0){
            this.timeStart = System.nanoTime();
            return true;
        }
        return false;
    }
    public boolean finish(){
        // As with start, only the first call records the end, and later calls return false.
        if(this.timeEnd == 0){
            this.timeEnd = System.nanoTime();
            return true;
        }
        return false;
    }


    /**
     * Inicia um ponto de calculo de tempo
     *
     * @param id Identificador dos processo
     */
    public void pointStart(String id){
        // A lap that has already been finished cannot be started again, while calling this twice
        // on an id that is only started overwrites its start time.
        if(pointsEnd.containsKey(id)){
            throw new IllegalArgumentException("The key already closed: "+ tag);
        }
        pointsStart.put(id, System.nanoTime());
    }

    /**
     * Finaliza um ponto de calculo de tempo e retorna a duracao em nanos
     *
     * @param id Identificador dos processo
     */
    public double pointFinish(String id){
        // Finishing the same id twice overwrites its end time, so the lap then runs up to the last
        // call.
        if(!pointsStart.containsKey(id)){
            throw new IllegalArgumentException("The key not found: "+ tag);
        }
        final long time = System.nanoTime();
        pointsEnd.put(id, time);
        final Long lTimeStart = pointsStart.get(id);
        if(lTimeStart != null){
            // The elapsed time is returned as a double, so a start of 1000 and an end of 4500 give
            // 3500.0.
            return (time - lTimeStart);
        }
        return -1;
    }

    public Long getNanoTimeStart(){
        return this.timeStart;
    }

    public Long getNanoTimeEnd(){
        return this.timeEnd;
    }

    @Override
    public String toString() {
        final StringBuilder string = new StringBuilder();

        final HashMap<String, Long> tags = getTags();
        final Iterator<String> keys = tags.keySet().iterator();

        // Se a lista de pontos não estiver vazia, adiciona a lista para o LOG.
        if(!pointsStart.isEmpty()){
            // Adiciona a listagem de pontos de validações
            string.append("Laps: ");
            // Each finished lap becomes one line, such as "\n > load: " followed by its formatTime
            // text.
            while (keys.hasNext()){
                final String key = keys.next();
                final long time = tags.get(key);
                string.append("\n > ").append(key).append(": ").append(formatTime(time));
            }
            string.append("\n");
        }

        // A timeEnd of 0 means finish was not called, so the total runs up to now, and if start
        // was never called either, the total is just the current System.nanoTime value.
        final long total;
        // Se estiver com o tempo de inicio e fim marcado, CONTA as horas
        if(timeEnd > 0){
            // Finalizado!
            total = timeEnd - timeStart;
        }else{
            // Em andamento
            total = System.nanoTime() - timeStart;
        }
        // Formatar como "Tempo total (timeNNN): %hh:mm:%s:nSegundos:nMili:nnNano
        string.append("Tempo total (").append(total).append("): ").append(formatTime(total));
        return string.toString();
    }

    public TimerObject toObject() {
        final long total;
        // Se estiver com o tempo de inicio e fim marcado, CONTA as horas
        if(timeEnd > 0){
            // Finalizado!
            total = timeEnd - timeStart;
        }else{
            // Em andamento
            total = System.nanoTime() - timeStart;
        }
        // The formatted text calls toString, which reads the clock again, so for an unfinished
        // timer the total passed here can differ slightly from the total written inside that text.
        return new TimerObject(tag, this.getTags(), total, this.toString());
    }

    // --- Static
    public static String formatTime(long nanoTime){
        final StringBuilder string = new StringBuilder();

        // Each unit is taken from the largest to the smallest, and what was taken is subtracted so
        // the remainder feeds the next unit. For example, 3,723,004,005,006 ns gives
        // 1hh:2mm:3ss:4ml:5mr:6nn.
        long time = nanoTime;
        // Horas
        long hours = TimeUnit.HOURS.convert(time, TimeUnit.NANOSECONDS);
        if(hours > 0){
            time -= TimeUnit.NANOSECONDS.convert(hours, TimeUnit.HOURS);
        }
        string.append(hours).append("hh:");
        // Minutos
        long minutes = TimeUnit.MINUTES.convert(time, TimeUnit.NANOSECONDS);
        if(minutes > 0){
            time -= TimeUnit.NANOSECONDS.convert(minutes, TimeUnit.MINUTES);
        }
        string.append(minutes).append("mm:");
        // Segundos
        long seconds = TimeUnit.SECONDS.convert(time, TimeUnit.NANOSECONDS);
        if(seconds > 0){
            time -= TimeUnit.NANOSECONDS.convert(seconds, TimeUnit.SECONDS);
        }
        string.append(seconds).append("ss:");
        // Milisegundos
        long milis = TimeUnit.MILLISECONDS.convert(time, TimeUnit.NANOSECONDS);
        if(milis > 0){
            time -= TimeUnit.NANOSECONDS.convert(milis, TimeUnit.MILLISECONDS);
        }
        string.append(milis).append("ml:");
        // Microsegundos
        long micros = TimeUnit.MICROSECONDS.convert(time, TimeUnit.NANOSECONDS);
        if(micros > 0){
            time -= TimeUnit.NANOSECONDS.convert(micros, TimeUnit.MICROSECONDS);
        }
        string.append(micros).append("mr:");
        // Nanosegundos
        string.append(time).append("nn");
        return string.toString();
    }
}
