package in.co.cc.nsdk.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK log. Messages below the log level (android.util.Log priorities, DEBUG by default) are
 * dropped. With file logging on, each message is also appended to nsdk_log.txt in the app's
 * temporary directory (java.io.tmpdir, the cache dir on Android).
 */
public class NLog {

    private static final String TAG = "NSDK";
    private static final String LEVELS = "VDIWEA";
    private static int logLevel = Log.DEBUG;
    private static boolean fileLogging = false;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void enableFileLogging(boolean flag) {
        fileLogging = flag;
    }

    public static void d(String msg) {
        log(Log.DEBUG, msg);
    }

    public static void i(String msg) {
        log(Log.INFO, msg);
    }

    public static void e(String msg) {
        log(Log.ERROR, msg);
    }

    private static void log(int level, String msg) {
        if (level < logLevel) {
            return;
        }
        Log.println(level, TAG, String.valueOf(msg));
        if (fileLogging) {
            writeToFile(level, msg);
        }
    }

    private static synchronized void writeToFile(int level, String msg) {
        String dir = System.getProperty("java.io.tmpdir");
        if (dir == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(dir, "nsdk_log.txt"), true)) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + LEVELS.charAt(level - Log.VERBOSE) + "/" + TAG + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "Unable to write the log file: " + e.getMessage());
        }
    }
}
