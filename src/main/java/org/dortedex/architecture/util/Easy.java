package org.dortedex.architecture.util;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

@SuppressWarnings("WeakerAccess")
public class Easy
{
    public static final String LOG_NAME = "Easy";

    /**
     * Set minimum log level that can be written to the log system
     * (less value - more information)
     *
     * @param logLevel one of level constants from {@link Log} class
     */
    public static void setLogLevel(int logLevel)
    {
        // Messages whose level is below this value are dropped. The default VERBOSE lets every
        // level through.
        Easy.logLevel = logLevel;
    }

    private static int logLevel = Log.VERBOSE;
    /**
     * Start times nest: each finish pops the most recent start.
     */
    private static Stack<Long> times = new Stack<>();

    /**
     * Write to log system DEBUG message
     *
     * @param values values for logging. Call {@code toString()} method for each value.
     */
    public static void logD(final Object... values)
    {
        if (logLevel <= Log.DEBUG)
        {
            List<String> logStrings = createLogStrings(values);
            for (String string : logStrings)
                Log.d(LOG_NAME, string);
        }
    }

    /**
     * Write to log system ERROR message
     *
     * @param values values for logging. Call {@code toString()} method for each value.
     */
    public static void logE(Object... values)
    {
        if (logLevel <= Log.ERROR)
        {
            // The first line names the caller's stack frame, and the message lines follow.
            Log.e(LOG_NAME, Easy.getLocation());
            List<String> logStrings = createLogStrings(values);
            for (String string : logStrings)
                Log.e(LOG_NAME, string);
        }
    }

    /**
     * Write to log system INFO message
     *
     * @param values values for logging. Call {@code toString()} method for each value.
     */
    public static void logI(Object... values)
    {
        if (logLevel <= Log.INFO)
        {
            List<String> logStrings = createLogStrings(values);
            for (String string : logStrings)
                Log.i(LOG_NAME, string);
        }
    }

    /**
     * Write to log system ERROR message with information about {@linkplain Throwable}
     *
     * @param e {@linkplain Throwable}
     */
    public static void logE(Throwable e)
    {
        if (logLevel <= Log.ERROR)
            Log.e(LOG_NAME, Easy.getLocation() + '\n' + Log.getStackTraceString(e));
    }

    /**
     * Generate message with information about source of call log methods.
     *
     * @return information about source of call of log methods in format [&lt;stack trace element&gt;]: 
     */
    private static String getLocation()
    {
        // Frames are skipped until the first Easy frame, and then the first frame outside Easy is
        // returned. startsWith also treats nested Easy classes as Easy.
        final String className = Easy.class.getName();
        final StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        boolean found = false;
        for (StackTraceElement trace : traces)
        {
            try
            {
                if (found)
                {
                    if (!trace.getClassName().startsWith(className))
                    {
                        Class.forName(trace.getClassName());
                        return "[" + trace + "]: ";
                    }
                }
                else
                {
                    if (trace.getClassName().startsWith(className))
                        found = true;
                }
            }
            catch (ClassNotFoundException e)
            {
                Log.e("Error " + LOG_NAME, "Error in the logger=" + e);
            }
        }

        // Returned when no frame outside Easy follows an Easy frame.
        return "[]: ";
    }

    /**
     * Create strings for logging.
     * All values are joined into one message separated by spaces.
     * Large message will be split into some strings of about 4kb length.
     *
     * @param values values
     * @return strings for logging
     * @see #logD(Object...)
     * @see #logE(Object...)
     * @see #logI(Object...)
     */
    private static List<String> createLogStrings(Object[] values)
    {
        LinkedList<String> result = new LinkedList<String>();

        StringBuilder output = new StringBuilder();
        for (final Object v : values)
        {
            // Each value gets a trailing space, so the message always ends with a space. A null
            // value prints as "null".
            output.append(v).append(" ");
        }

        final int LIMIT = 4076;
        String message = output.toString();
        byte[] bytes = message.getBytes();

        if (bytes.length <= LIMIT)
        {
            result.add(message);
        }
        else
        {
            // The split is by character count, proportional to the byte size. For example, 10000
            // bytes gives parts = 3 and chunks of 3333 characters.
            double parts = Math.ceil(1.0 * bytes.length / LIMIT);
            int substringIndex = (int) (message.length() / parts);
            for (int i = 0; i <= message.length(); i += substringIndex)
            {
                result.add(message.substring(i, Math.min(i + substringIndex, message.length())));
            }
        }

        return result;
    }

    public static void start()
    {
        times.push(System.currentTimeMillis());
    }

    public static void finish(String description)
    {
        long now = System.currentTimeMillis();
        // Calling finish without a matching start throws EmptyStackException.
        logI(description + timeString(now - times.pop()));
    }

    public static String timeString(long milliseconds)
    {
        // 950 gives "950ms", 5250 gives "5s 250ms" and 61500 gives "1min 1s 500ms".
        if (milliseconds < 1000)
            return milliseconds + "ms";

        int seconds = (int) (milliseconds / 1000);
        if (seconds < 60)
            return seconds + "s " + (milliseconds - seconds * 1000) + "ms";

        int minutes = seconds / 60;
        return minutes + "min " + (seconds - minutes * 60) + "s " + (milliseconds - seconds * 1000) + "ms";
    }
}
