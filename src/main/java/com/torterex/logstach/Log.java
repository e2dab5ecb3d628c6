/*
 * Holds one log process per tag and runs every record task and close task of those processes on a
 * shared background executor. get builds a process through the subclass's getLogProcess the first
 * time a tag is requested and reuses it after that. A process removes its own entry once its close
 * task has written its buffer. Mode and console output are read inside each process's background
 * task, so a change affects records handled afterwards. A shutdown hook closes all open processes
 * and waits for queued tasks before the JVM exits.
 */
package com.torterex.logstach;

import com.torterex.logstach.buffer.LogBuffer;
import com.torterex.logstach.group.LogsProcesses;
import com.torterex.logstach.interfaces.LogInterface;
import com.torterex.logstach.interfaces.LogProcessInterface;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class Log<T extends LogProcessInterface, Y extends LogBuffer> implements LogInterface<T, Y> {

    private final LogManager logManager;
    /**
     * Keyed by tag. It is a concurrent map because get runs on caller threads, remove on the
     * executor thread and closeAll on the shutdown hook, possibly at the same time.
     */
    private final Map<String, T> processes;
    private final ExecutorService executor;
    private final String basename;
    private final String version;
    protected static final String VERSION = "0.0.1";
    /**
     * Volatile because processes read mode and sout on the executor thread while callers set them
     * on their own threads.
     */
    private volatile LogInterface.Mode mode;
    private volatile boolean sout;

    protected Log(LogManager logManager, String basename, String version) {
        if (logManager == null || basename == null || basename.isEmpty() || version == null || version.isEmpty()) {
            throw new IllegalArgumentException("SWAPLOG: Arguments {LogManager, BaseName, Version} can not be null or empty!");
        }

        this.logManager = logManager;
        this.basename = basename;
        this.version = version;

        this.processes = new ConcurrentHashMap<>();
        this.mode = LogInterface.Mode.MODE_WARNING;
        this.sout = false;
        // With an unbounded queue a ThreadPoolExecutor does not grow past its core size, so tasks
        // run one at a time in submission order. A process's records are therefore handled before
        // a close task queued after them.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 10, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
        threadPoolExecutor.setThreadFactory(runnable -> {
            Thread thread = new Thread(runnable);
            // Daemon threads do not keep the JVM alive, so queued work is drained by the shutdown
            // hook instead.
            thread.setDaemon(true);
            return thread;
        });
        this.executor = threadPoolExecutor;
        addShutdownHook();
    }

    private void addShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                // Passing true also stops the executor and waits for queued tasks, and only the
                // hook does that.
                closeAll(true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }, "addShutdownHook"));
    }

    @Override
    public void closeAll() {
        try {
            closeAll(false);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected void closeAll(boolean awaitTerminate) throws InterruptedException {
        for (T logProcess : processes.values()) {
            if (sout)
                System.out.println("D-- Closed swaplog: " + logProcess.getTag());
            // A process that is already closing has already queued its close task, and closing it
            // again would write its buffer a second time.
            if (!logProcess.isClosing()) {
                logProcess.close();
            }
        }
        if (awaitTerminate) {
            // Waits two seconds, then stops taking new tasks and blocks up to five minutes for
            // queued ones, such as the close tasks just submitted, to finish.
            Thread.sleep(2000);
            executor.shutdown();
            executor.awaitTermination(5, TimeUnit.MINUTES);
        }
    }

    public T get(String tag) {
        // requireNonNull throws NullPointerException on a null tag before the lookup.
        T process = processes.get(Objects.requireNonNull(tag));
        if (process == null) {
            // The process is built outside the lock, so two threads missing the same tag may each
            // build one. putIfAbsent keeps whichever was stored first, and both callers get that
            // one.
            process = getLogProcess(tag);
            synchronized (this) {
                T mapped = processes.putIfAbsent(tag, process);
                if (mapped != null) {
                    process = mapped;
                }
            }
        }
        return process;
    }

    /**
     * Called by a process's close task after its buffer is written, so a later get with the same
     * tag builds a fresh process.
     */
    protected void remove(String id) {
        processes.remove(id);
    }

    public static StackTraceElement getCurrentThreadStackTrace() {
        try {
            // The frames of the logging methods are skipped, whichever of them the caller used. A
            // shorter stack gives null.
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            // Index 0 is Thread.getStackTrace and index 1 is this method, so the scan starts at
            // the frame that called this method.
            int depth = 2;
            while (stack[depth].getClassName().equals(LogProcess.class.getName())
                    || stack[depth].getClassName().equals(LogsProcesses.class.getName())) {
                depth++;
            }
            return stack[depth];
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getPrintStackTrace(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // Renders the whole trace, causes included, as it would be printed to the console, so it
        // can be kept as text.
        throwable.printStackTrace(printWriter);
        return stringWriter.toString();
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    /**
     * Establece el nivel de profundidad del log, por defecto es MODE_WARNING.
     * Si esta en modo de ERROR solo se guardaran los Logs que sean ERROR.
     * Si esta en modo de WARNING se guardaran lor Log ERROR y WARNING.
     * Si esta en modo de INFO se guardaran todos los Log ERROR,WARNING e INFO.
     */
    @Override
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Activa la salida por consola de cada registro y al cerrar los procesos.
     */
    public void setSout(boolean sout) {
        this.sout = sout;
    }

    public boolean isSout() {
        return sout;
    }

    public LogManager getLogManager() {
        return logManager;
    }

    public String getBasename() {
        return basename;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Called by get only when the tag is not yet mapped; get stores whatever it returns under that
     * tag.
     */
    protected abstract T getLogProcess(String id);
}
