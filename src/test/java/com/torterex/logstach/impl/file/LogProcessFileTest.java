/*
 * Checks that each record carries the stack frame of the code that logged it, using a subclass
 * that captures the element passed to the overridable log method.
 */
package com.torterex.logstach.impl.file;

import com.torterex.logstach.StringLog;
import com.torterex.logstach.interfaces.LogInterface;
import com.torterex.logstach.interfaces.LogProcessInterface;
import com.torterex.logstach.interfaces.Loggable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class LogProcessFileTest {

    @Test
    void eachRecordGetsTheFrameOfItsCaller(@TempDir Path dir) throws Exception {
        LogFile log = LogFile.load((process, e) -> fail(e), dir.toString(), "app", "1.0");
        List<StackTraceElement> callers = new CopyOnWriteArrayList<>();
        CountDownLatch logged = new CountDownLatch(2);
        LogProcessFile process = new LogProcessFile(log, "t") {
            // Both the String and the Loggable entry points reach this method; it records the
            // frame, then keeps the normal behaviour through super.
            @Override
            public String log(LogProcessInterface source, LogInterface.Mode mode, String thread, StackTraceElement element, Calendar calendar, List<Loggable> messages) {
                callers.add(element);
                logged.countDown();
                return super.log(source, mode, thread, element, calendar, messages);
            }
        };
        process.info("string");
        process.log(LogInterface.Mode.MODE_INFO, StringLog.valueOf("loggable"));

        // The count of two confirms both entry points reached log before any frame is checked.
        assertTrue(logged.await(10, TimeUnit.SECONDS));
        for (StackTraceElement caller : callers) {
            // The frame must be this test method, not a library frame lying between the caller and
            // log.
            assertEquals(LogProcessFileTest.class.getName(), caller.getClassName());
            assertEquals("eachRecordGetsTheFrameOfItsCaller", caller.getMethodName());
        }
    }
}
