/*
 * Tests LogFile and LogProcessFile end to end: each test loads a log into a JUnit temporary
 * folder, writes records through process handles, drains the log's executor, then matches the
 * written files with regular expressions. The shared manager collects every failure the log
 * reports, and tests assert it stays empty or holds the expected exceptions.
 */
package com.torterex.logstach;

import com.torterex.logstach.impl.file.LogFile;
import com.torterex.logstach.impl.file.LogProcessFile;
import com.torterex.logstach.interfaces.LogInterface;
import com.torterex.logstach.interfaces.Loggable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

class LogFileTest {

    /**
     * The manager adds to this list from whichever thread reports a failure, hence a copy-on-write
     * list.
     */
    private final List<Throwable> failures = new CopyOnWriteArrayList<>();
    private final LogManager manager = (process, e) -> failures.add(e);

    /** Tasks run one at a time in submission order, so this returns once every earlier task ran. */
    static void drain(Log<?, ?> log) throws Exception {
        // The get waits 10 seconds at most, so a stuck queue fails the test with a
        // TimeoutException instead of hanging.
        log.getExecutor().submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    static String read(Path dir) throws IOException {
        StringBuilder text = new StringBuilder();
        // listFiles gives no order, so callers only check content that does not depend on which
        // file comes first.
        for (File file : dir.toFile().listFiles()) {
            text.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        return text.toString();
    }

    static int count(String text, String part) {
        // The limit -1 keeps trailing empty pieces, so a match at the very end still counts:
        // "x-Errors: 1-Errors: " splits into three pieces, giving 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void loadMakesFoldersSharesInstancesAndRejectsBadArguments(@TempDir Path dir) throws Exception {
        String folder = dir.resolve("a/b").toString();
        LogFile log = LogFile.load(manager, folder, "app", "1.0");
        assertTrue(new File(folder).isDirectory());
        // The same folder with a different int argument and version returns the first instance
        // unchanged.
        assertSame(log, LogFile.load(manager, folder, "app", 10, "2.0"));

        assertThrows(IllegalArgumentException.class, () -> LogFile.load(manager, folder, "", "1.0"));
        assertThrows(IllegalArgumentException.class, () -> LogFile.load(manager, folder, null, "1.0"));
        assertThrows(IllegalArgumentException.class, () -> LogFile.load(manager, folder, "other", ""));
        // A path under a regular file cannot become a folder, which load reports as
        // IllegalStateException.
        Path file = Files.createFile(dir.resolve("file"));
        assertThrows(IllegalStateException.class, () -> LogFile.load(manager, file.resolve("sub").toString(), "app", "1.0"));

        // Two threads load a new folder at the same moment and must get one instance.
        ExecutorService threads = Executors.newSingleThreadExecutor();
        // Twenty rounds, each on a fresh folder, give a race in creating the shared instance
        // several chances to show.
        for (int round = 0; round < 20; round++) {
            String together = dir.resolve("together" + round).toString();
            CountDownLatch ready = new CountDownLatch(2);
            Callable<LogFile> load = () -> {
                ready.countDown();
                // Spinning until both threads have counted down makes the two load calls start as
                // close together as possible.
                while (ready.getCount() > 0) { }
                return LogFile.load(manager, together, "app", "1.0");
            };
            Future<LogFile> other = threads.submit(load);
            assertSame(load.call(), other.get());
        }
        threads.shutdown();
    }

    @Test
    void recordsAreFilteredByModeAndCloseWritesHeaderRecordsTimerAndErrors(@TempDir Path dir) throws Exception {
        LogFile log = LogFile.load(manager, dir.toString(), "app", "1.0");
        // With MODE_INFO the verbose record is dropped while info and both error records are kept,
        // giving job-1 its "-Errors: 2".
        log.setMode(LogInterface.Mode.MODE_INFO);
        LogProcessFile first = log.get("job-1");
        first.getTimer().pointStart("db");
        first.info("hello", "world");
        first.error("bad thing");
        first.log(LogInterface.Mode.MODE_ERROR, ThrowableLog.valueOf(new IllegalStateException("boom")));
        first.log(LogInterface.Mode.MODE_VERBOSE, StringLog.valueOf("hidden"));
        first.getTimer().pointFinish("db");
        first.close();
        drain(log);
        first.close(); // the cleared buffer writes nothing
        drain(log);
        // After close, get builds a new process for the tag instead of returning the closed one.
        assertNotSame(first, log.get("job-1"));
        log.get("job-2").info("second");
        log.get("job-2").close();
        // A process closed with no records adds no block: only two "-Errors:" lines appear, for
        // job-1 and job-2.
        log.get("idle").close();
        drain(log);

        assertTrue(failures.isEmpty());
        String[] files = dir.toFile().list();
        assertEquals(1, files.length);
        // In the default save mode every tag shares one file, named "app" followed by an 8-digit
        // and a 4-digit group.
        assertTrue(files[0].matches("app_\\d{8}_\\d{4}\\.log"), files[0]);
        String text = read(dir);
        // The header follows a blank line and carries the "Log" version 0.0.1, the caller's 1.0,
        // the mode and the echo flag.
        assertTrue(Pattern.compile("\n\nLOG START \\| \\d\\d/\\d\\d/\\d{4} - \\d\\d:\\d\\d:\\d\\d:\\d{3}"
                + " - Version - Log: 0\\.0\\.1 - Version - System: 1\\.0\n\tMODE: Info\n\tSOUT: OFF\n").matcher(text).find(), text);
        // A record with two strings puts them on separate lines inside one "+{ }+" pair.
        assertTrue(Pattern.compile("\n\\[SWID: job-1 - \\d\\d:\\d\\d:\\d\\d:\\d{3}\\] \\*Info\\* \\+\\{hello\nworld\\}\\+\n")
                .matcher(text).find(), text);
        assertTrue(text.contains("*Error* +{java.lang.IllegalStateException: boom\n\tat com.torterex.logstach.LogFileTest."), text);
        assertFalse(text.contains("hidden"));
        // On close the timer's laps and total come first, then the error count, and job-2's record
        // starts right after it.
        assertTrue(Pattern.compile("\n\nLaps: \n > db: \\d+hh:\\d+mm:\\d+ss:\\d+ml:\\d+mr:\\d+nn\nTempo total \\(\\d+\\): [^\n]+\n\t-Errors: 2\n\\[SWID: job-2 ")
                .matcher(text).find(), text);
        assertTrue(text.endsWith("\t-Errors: 0"), text);
        assertEquals(2, count(text, "-Errors:"));
        // Every "[SWID:" must follow a newline, so no record starts mid-line.
        Matcher record = Pattern.compile("\\[SWID:").matcher(text);
        while (record.find()) {
            assertEquals('\n', text.charAt(record.start() - 1));
        }
    }

    @Test
    void saveByIdWritesOneFilePerTagWithTheHeaderOnce(@TempDir Path dir) throws Exception {
        LogFile log = LogFile.load(manager, dir.toString(), "app", "1.0");
        // In this mode the file name holds the tag lowercased, "Job-A" to "job-a", and the info
        // record is dropped because the default mode is above info.
        log.setSaveMode(LogFile.FILE_SAVE_BY_ID);
        LogProcessFile process = log.get("Job-A");
        process.info("below the default mode");
        process.error("one");
        process.close();
        drain(log);
        // A second process for the same tag appends to the same file, and the header still appears
        // only once.
        log.get("Job-A").error("two");
        log.get("Job-A").close();
        drain(log);

        String[] files = dir.toFile().list();
        assertEquals(1, files.length);
        assertTrue(files[0].matches("app_job-a_\\d{8}\\.log"), files[0]);
        String text = read(dir);
        assertEquals(1, count(text, "LOG START"));
        assertTrue(text.contains("+{one}+") && text.contains("+{two}+"), text);
        assertFalse(text.contains("below the default mode"));
    }

    @Test
    void fullFileIsClosedAndTheNextWriteOpensItAnew(@TempDir Path dir) throws Exception {
        // The int argument 1 makes the file count as full after the first block, so the next write
        // closes it with a "Fechamento do swaplog" line and starts a fresh header.
        LogFile log = LogFile.load(manager, dir.toString(), "app", 1, "1.0");
        log.get("a").error("first");
        log.get("a").close();
        drain(log);
        log.get("b").error("second");
        log.get("b").close();
        drain(log);

        String text = read(dir);
        assertEquals(2, count(text, "LOG START"));
        assertTrue(Pattern.compile("\\+\\{first\\}\\+.*\nFechamento do swaplog: \\d\\d/\\d\\d/\\d{4} - \\d\\d:\\d\\d:\\d\\d:\\d{3}.*\\+\\{second\\}\\+",
                Pattern.DOTALL).matcher(text).find(), text);
    }

    @Test
    void closeAllClosesEveryProcessAndWaitsForTheQueue(@TempDir Path dir) throws Exception {
        LogFile log = LogFile.load(manager, dir.toString(), "app", "1.0");
        log.setSout(true);
        String out = captureOut(() -> {
            log.get("a").error("one");
            log.get("b").error("two");
            // closeAll(true) closes both open processes and waits for the queue, which is why the
            // files are read below with no drain.
            log.closeAll(true);
        });

        assertTrue(out.contains("D-- Closed swaplog: a") && out.contains("D-- Closed swaplog: b"), out);
        assertTrue(out.contains("*Error* +{one}+") && out.contains("*Error* +{two}+"), out);
        String text = read(dir);
        assertTrue(text.contains("SOUT: ON"), text);
        assertEquals(2, count(text, "-Errors: 1"));
    }

    @Test
    void virtualLogPrintsItsRecordsAndWritesNoFile() throws Exception {
        // An empty folder makes the log virtual: records still reach System.out, and closing
        // prints a warning instead of writing a file.
        LogFile log = LogFile.load(manager, "", "virtual-test", "1.0");
        String out = captureOut(() -> {
            log.get("t").info("hello");
            log.get("t").close();
            // The drain stays inside captureOut so output written on the log's thread arrives
            // before System.out is restored.
            drain(log);
        });

        assertTrue(Pattern.compile("\\[SWID: t - [\\d:]+\\] \\*Info\\* \\+\\{hello\\}\\+\n(.|\n)*WARNING: LOG is virtual, no file to save!")
                .matcher(out).find(), out);
        // A file of a log without a path would land in the root folder: new File("", name).
        assertEquals(0, new File("/").list((folder, name) -> name.startsWith("virtual-test")).length);
    }

    @Test
    void observerGetsEachRecordOfItsProcess(@TempDir Path dir) throws Exception {
        LogFile log = LogFile.load(manager, dir.toString(), "app", "1.0");
        CountDownLatch received = new CountDownLatch(1);
        StringBuilder seen = new StringBuilder();
        LogProcessFile process = log.get("t");
        // The observer receives the process, the mode and the formatted record, which starts with
        // a newline.
        process.addObserver((source, mode, record) -> {
            seen.append(source == process).append(' ').append(mode).append(record);
            received.countDown();
        });
        process.error("boom");

        // The latch both waits for the observer and makes its writes to seen visible to this
        // thread.
        assertTrue(received.await(10, TimeUnit.SECONDS));
        assertTrue(seen.toString().matches("true MODE_ERROR\n\\[SWID: t - [\\d:]+\\] \\*Error\\* \\+\\{boom\\}\\+"), seen.toString());
    }

    @Test
    void failuresToFormatOrWriteReachTheManager(@TempDir Path dir) throws Exception {
        // The folder "gone" exists after load; a null Loggable makes formatting fail, and the
        // NullPointerException reaches the manager rather than the caller.
        LogFile log = LogFile.load(manager, dir.resolve("gone").toString(), "app", "1.0");
        log.get("t").log(LogInterface.Mode.MODE_ERROR, (Loggable) null);
        drain(log);
        assertEquals(1, failures.size());
        assertTrue(failures.get(0) instanceof NullPointerException);

        // With the folder deleted, the write on close fails with FileNotFoundException, reported
        // as the second failure.
        Files.delete(dir.resolve("gone"));
        log.get("t").error("lost");
        log.get("t").close();
        drain(log);
        assertEquals(2, failures.size());
        assertTrue(failures.get(1) instanceof FileNotFoundException, failures.get(1).toString());
    }

    @Test
    void tagFromClassIsSimpleNameAndNanoTime() {
        // LogStach has one abstract method, so a no-op lambda is enough to test get(Class): simple
        // class name, a dash, then digits.
        LogStach stach = model -> { };
        assertTrue(stach.get(LogFileTest.class).matches("LogFileTest-\\d+"));
    }

    interface Action {
        void run() throws Exception;
    }

    /**
     * Restoring System.out in finally keeps a failing action from leaving the stream redirected;
     * autoflush makes every print reach the buffer.
     */
    static String captureOut(Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString("UTF-8");
    }
}
