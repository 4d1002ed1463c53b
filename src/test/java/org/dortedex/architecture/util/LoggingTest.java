/*
 * Checks Easy's log level filter, the caller location line on errors, the splitting of long
 * messages and the time formatting. Entries are read back from Robolectric's ShadowLog under
 * Easy.LOG_NAME.
 */
package org.dortedex.architecture.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

/** Easy's logging and timing. Its name does not start with "Easy", which Easy takes for its own frames. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest
{
    @After
    public void resetLevel()
    {
        // The level is global in Easy, so a test that raises it would otherwise change the next
        // test's output.
        Easy.setLogLevel(Log.VERBOSE);
    }

    @Test
    public void logsAtOrAboveTheLevel()
    {
        Easy.setLogLevel(Log.INFO);
        Easy.logD("hidden");
        Easy.logI("shown", 1);

        List<LogItem> logs = ShadowLog.getLogsForTag(Easy.LOG_NAME);
        assertEquals(1, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        // Each argument is followed by one space, so "shown" and 1 become "shown 1 ".
        assertEquals("shown 1 ", logs.get(0).msg);
    }

    @Test
    public void errorsStartWithTheCallersLocation()
    {
        Easy.logE("failed");

        List<LogItem> logs = ShadowLog.getLogsForTag(Easy.LOG_NAME);
        assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("[" + LoggingTest.class.getName() + ".errorsStartWithTheCallersLocation("));
        // The error comes as two entries: the location first, then the message.
        assertEquals("failed ", logs.get(1).msg);
    }

    @Test
    public void longMessagesAreSplit()
    {
        String message = "x".repeat(10000);
        Easy.logD(message);

        List<LogItem> logs = ShadowLog.getLogsForTag(Easy.LOG_NAME);
        StringBuilder joined = new StringBuilder();
        for (LogItem log : logs)
        {
            // Each chunk stays at or under 4076 characters, so the 10000-character message needs
            // at least three.
            assertTrue(log.msg.length() <= 4076);
            joined.append(log.msg);
        }
        assertTrue(logs.size() > 1);
        // Joining the chunks gives back the message plus its trailing space, so nothing is lost or
        // repeated at the cuts.
        assertEquals(message + " ", joined.toString());
    }

    @Test
    public void timing()
    {
        assertEquals("950ms", Easy.timeString(950));
        assertEquals("5s 250ms", Easy.timeString(5250));
        // 61500 ms is 1 min, 1 s and 500 ms; larger units that come out as zero are left out, as
        // in 950ms.
        assertEquals("1min 1s 500ms", Easy.timeString(61500));

        Easy.start();
        Easy.finish("took ");
        assertTrue(ShadowLog.getLogsForTag(Easy.LOG_NAME).get(0).msg.matches("took \\d+ms "));
    }
}
