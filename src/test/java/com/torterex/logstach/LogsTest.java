/*
 * Checks that Logs fans one tag out to every registered log: the group holds each log's process
 * and timer, and its records and close reach both folders.
 */
package com.torterex.logstach;

import com.torterex.logstach.group.Logs;
import com.torterex.logstach.group.LogsProcesses;
import com.torterex.logstach.impl.file.LogFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.*;

class LogsTest {

    @Test
    void groupProcessGoesToEveryRegisteredLog(@TempDir Path dir) throws Exception {
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        LogManager manager = (process, e) -> failures.add(e);
        LogFile first = LogFile.load(manager, dir.resolve("first").toString(), "app", "1.0");
        LogFile second = LogFile.load(manager, dir.resolve("second").toString(), "app", "1.0");
        Logs logs = new Logs();
        logs.addLog("first", first);
        logs.addLog("second", second);
        assertSame(second, logs.getLog("second"));

        // The group reuses each log's open process for the tag, so a direct get on a log returns
        // the same instance and timer.
        LogsProcesses group = logs.get("job");
        assertEquals(2, group.getTimers().size());
        assertSame(first.get("job"), group.getLogProcess("first"));
        assertSame(second.get("job").getTimer(), group.getTimer("second"));
        // Names that were never registered are rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> group.getTimer("unknown"));
        assertThrows(IllegalArgumentException.class, () -> group.getLogProcess("unknown"));

        // Under the default mode the info record is dropped in both logs, while the error and the
        // close reach both, each block counting one error.
        group.info("below the default mode");
        group.error("fan");
        group.close();
        LogFileTest.drain(first);
        LogFileTest.drain(second);
        assertTrue(failures.isEmpty(), failures.toString());
        for (Path log : new Path[]{dir.resolve("first"), dir.resolve("second")}) {
            String text = LogFileTest.read(log);
            assertTrue(text.contains("[SWID: job - ") && text.contains("*Error* +{fan}+") && text.contains("-Errors: 1"), text);
            assertFalse(text.contains("below the default mode"));
        }
        // get(Class) builds the tag from the simple class name, a dash and digits.
        assertTrue(logs.get(LogsTest.class).getTag().matches("LogsTest-\\d+"));
    }
}
