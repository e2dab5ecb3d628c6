/*
 * Checks Timer's laps, total and text form, including the split of a nanosecond count into
 * hour-to-nanosecond fields.
 */
package com.torterex.logstach;

import com.torterex.logstach.timer.Timer;
import org.junit.jupiter.api.Test;

import java.util.Collections;

import static org.junit.jupiter.api.Assertions.*;

class TimerTest {

    @Test
    void lapsAndTotalAreMeasuredAndFormatted() {
        Timer timer = new Timer("t");
        assertTrue(timer.toString().startsWith("Tempo total ("));
        timer.start();
        timer.pointStart("lap");
        // "open" is never finished, and only "lap" shows in getTags and the text, so unfinished
        // laps are left out.
        timer.pointStart("open");
        assertTrue(timer.pointFinish("lap") >= 0);
        timer.finish();

        assertEquals(Collections.singleton("lap"), timer.getTags().keySet());
        String text = timer.toString();
        assertTrue(text.matches("Laps: \n > lap: \\d+hh:\\d+mm:\\d+ss:\\d+ml:\\d+mr:\\d+nn\nTempo total \\("
                + (timer.getNanoTimeEnd() - timer.getNanoTimeStart()) + "\\): [^\n]+nn"), text);
        assertTrue(timer.toObject().toString().contains("formatted='" + text + "'"));
        // 3723004005006 ns is 3723 s, that is 1 h 2 min 3 s, plus 4 ms, 5 microseconds and 6 ns.
        assertEquals("1hh:2mm:3ss:4ml:5mr:6nn", Timer.formatTime(3723004005006L));
    }

    @Test
    void finishedLapCannotRestartAndUnknownLapCannotFinish() {
        Timer timer = new Timer("t");
        timer.pointStart("lap");
        timer.pointFinish("lap");
        // A finished lap cannot be started again, and finishing a never-started one throws.
        assertThrows(IllegalArgumentException.class, () -> timer.pointStart("lap"));
        assertThrows(IllegalArgumentException.class, () -> timer.pointFinish("unknown"));
    }
}
