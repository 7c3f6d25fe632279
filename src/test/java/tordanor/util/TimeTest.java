/*
 * Checks TimeUtils' m:ss and h:mm:ss formatting, and that TimeAccumulator counts a run only once
 * when it is stopped twice.
 */
package tordanor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeTest
{
    @Test
    public void formatsSecondsMinutesAndHours()
    {
        assertEquals("0:05", TimeUtils.formatTimeString(5));
        assertEquals("1:15", TimeUtils.formatTimeString(75));
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds.
        assertEquals("1:02:05", TimeUtils.formatTimeString(3725));
    }

    @Test
    public void aSecondStopAddsNothing()
    {
        TimeAccumulator clock = new TimeAccumulator();
        clock.start();
        // startTime is moved 3 seconds back in nanoTime, so the first stop adds 3 seconds.
        clock.startTime = System.nanoTime() - 3_000_000_000L;
        clock.stop();
        assertEquals(3, clock.getTimeSeconds());
        clock.stop();
        assertEquals(3, clock.getTimeSeconds());
    }
}
