/*
 * Turns each record into a value of type R on the parent's executor and sends it to the console,
 * log4j, the buffer and any observers. The caller's thread name, calling frame and time are
 * captured before the task is queued, because the task runs on another thread. close queues one
 * more task: it hands the buffer, timer and error count to the parent for writing, then removes
 * the process from the parent and resets it. Subclasses supply only the step that builds R from a
 * record.
 */
package com.torterex.logstach;

import com.torterex.logstach.buffer.LogBuffer;
import com.torterex.logstach.interfaces.LogInterface;
import com.torterex.logstach.interfaces.LogProcessInterface;
import com.torterex.logstach.interfaces.Loggable;
import com.torterex.logstach.observer.LogObserver;
import com.torterex.logstach.timer.Timer;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;

public abstract class LogProcess<R, Y extends LogObserver<R>, X extends LogBuffer<R, ?>> implements LogProcessInterface {

    private static final Logger log = org.apache.logging.log4j.LogManager.getLogger(LogProcess.class);
    private final Log<?, X> parent;
    private final String tag;
    private final Timer timer;
    private final Queue<Y> observers;
    /**
     * Counts error records, including ones the mode filter keeps out of the buffer, and is reset
     * to zero after the buffer is written.
     */
    private final AtomicInteger errors;
    private final X logBuffer;
    private Boolean closing = false;

    protected LogProcess(Log<?, X> parent, String tag, X logBuffer) {
        this.parent = parent;
        this.tag = tag;
        this.logBuffer = logBuffer;
        this.observers = new ConcurrentLinkedQueue<>();
        this.errors = new AtomicInteger(0);
        // The timer starts when the process is created and is finished by close.
        this.timer = new Timer(tag);
        this.timer.start();
    }

    public Log getParent() {
        return parent;
    }

    public int getErrors() {
        return errors.get();
    }

    @Override
    public Boolean isClosing() {
        return closing;
    }

    /**
     * The observer gets every record logged on this process from now on.
     */
    public void addObserver(Y observer) {
        observers.add(observer);
    }

    @Override
    public Timer getTimer() {
        return timer;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public final LogProcessInterface error(String... message) {
        return log(LogInterface.Mode.MODE_ERROR, message);
    }

    @Override
    public final LogProcessInterface info(String... message) {
        return log(LogInterface.Mode.MODE_INFO, message);
    }

    public final LogProcessInterface log(final LogInterface.Mode mode, final String... message) {
        // Each string becomes a StringLog; a null element makes valueOf throw NullPointerException
        // on the caller's thread.
        List<Loggable> collect = Arrays.stream(message)
                .map(StringLog::valueOf)
                .collect(Collectors.toList());
        return log(mode, collect);
    }

    @Override
    public final LogProcessInterface log(final LogInterface.Mode mode, final Loggable... message) {
        return log(mode, Arrays.asList(message));
    }

    public final LogProcessInterface log(final LogInterface.Mode mode, final List<Loggable> message) {
        // Captured here because inside the task the current thread and its stack would belong to
        // the executor.
        final String threadName = Thread.currentThread().getName();
        final StackTraceElement element = Log.getCurrentThreadStackTrace();
        final Calendar calendar = Calendar.getInstance();
        parent.getExecutor().execute(() -> {
            if (mode == LogInterface.Mode.MODE_ERROR) {
                errors.incrementAndGet();
            }
            try {
                final R value = log(this, mode, threadName, element, calendar, message);
                if (parent.isSout()) {
                    System.out.println(value);
                }
                // log4j gets every record at info level whatever its mode; only the buffer is
                // filtered by mode.
                log.info(value);
                if (isWritable(mode)) {
                    logBuffer.add(value);
                }
                // Each observer is called on its own new thread, so a slow observer does not hold
                // up the executor, and observers may run in any order.
                observers.forEach(observer -> new Thread(() -> observer.onLog(this, mode, value)).start());
            } catch (Throwable e) {
                // Any failure, including one from the subclass's log, goes to the manager and
                // stops handling of this record only.
                parent.getLogManager().onLogError(this, e);
            }
        });
        return this;
    }

    @Override
    public void close() {
        closing = true;
        // The timer is finished on the caller's thread, so the end time is the moment close is
        // called rather than when the queued write runs.
        timer.finish();
        getParent().getExecutor().execute(() -> {
            try {
                // Runs after every record queued before close, since the executor handles tasks in
                // order.
                parent.writeBuffer(this, logBuffer, timer, tag, errors.get());
                parent.remove(getTag());
                errors.set(0);
                logBuffer.clear();
                timer.clear();
            } catch (Throwable e) {
                parent.getLogManager().onLogError(this, e);
            }
        });

    }

    /**
     * A record is kept when the parent's mode value is at least the record's mode value. The
     * parent's mode is read when the task runs, not when log was called.
     */
    protected boolean isWritable(LogInterface.Mode mode) {
        return parent.getMode().getValue() >= mode.getValue();
    }

    /**
     * Builds the stored value for one record from the data captured in log. It runs on the
     * executor thread, and any Throwable it throws goes to onLogError.
     */
    protected abstract R log(LogProcessInterface logProcess, LogInterface.Mode mode, String thread, StackTraceElement element, Calendar date, List<Loggable> message) throws Throwable;
}
