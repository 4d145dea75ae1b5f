/*
 * Writes SDK log lines to Logcat and appends them to daily text files under a directory named
 * after the app on external storage. Every public call goes through dispatchLog, which builds an
 * "appName --> version" tag and a "tag --> msg" body. It then sends them to the console, to the
 * log directory and its matching subdirectories, and to an optional directory the caller names.
 * File writes are queued on one background thread, so lines land in call order. The subdirectory
 * list is read once, when the class loads.
 */
package com.smart.jjadsdk.debug;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppLogger {
    /**
     * Both formatters are shared statics, but only the single executor thread formats with them,
     * which keeps the non-thread-safe SimpleDateFormat usable here.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static String appName;
    private static String logDirectory;
    /**
     * Snapshot taken by setAppName; while false, logToFiles writes nothing and loadSubDirectories
     * lists nothing.
     */
    private static boolean logDirectoryExists;
    /**
     * Initialised before the static block runs, because field initialisers above it run first in
     * textual order.
     */
    private static List<String> logSubDirectories = new ArrayList<>();
    /**
     * One worker writes the lines in order; the queue is unbounded, so AbortPolicy never rejects a
     * write and a burst of log calls only waits its turn.
     */
    private static ExecutorService logExecutor = new ThreadPoolExecutor(1, 1, 5L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(),
            new ThreadPoolExecutor.AbortPolicy());
    /**
     * True when the marker file exists, checked once at class load; it gates Logcat output for
     * DEBUG, INFO and WARN, never ERROR or any file write.
     */
    private static boolean debugEnabled =
            TextUtils.isEmpty("Smart_System_Environment_Config/Smart_Advertisement_Sdk_debug") ||
            new File(Environment.getExternalStorageDirectory(),
                    "Smart_System_Environment_Config/Smart_Advertisement_Sdk_debug").exists();
    private static String sdkVersion = "1.0.60";

    static {
        // Must precede loadSubDirectories: reversed, logDirectoryExists would still be false and
        // nothing would be listed.
        setAppName("adsk");
        loadSubDirectories();
    }

    private static void loadSubDirectories() {
        if (!logDirectoryExists) {
            return;
        }

        File dir = new File(logDirectory);
        // listFiles returns null when the path is not a readable directory, hence the null check
        // below.
        File[] fileList = dir.listFiles();

        if (fileList == null || fileList.length == 0) {
            return;
        }

        for (File file : fileList) {
            if (file.isDirectory()) {
                logSubDirectories.add(file.getName());
            }
        }
    }

    /**
     * Logs at ERROR with no extra directory, so the line always reaches Log.e and, when the log
     * directory exists, the files.
     */
    public static void log(String tag, String msg) {
        logError(tag, msg, "");
    }

    public static void logDebug(String tag, String msg) {
        dispatchLog(tag, msg, LogLevel.DEBUG, "");
    }

    /**
     * Goes through log, so the line is recorded at ERROR, not INFO.
     */
    public static void logInfo(String tag, String msg) {
        log(tag, msg);
    }

    /**
     * A non-empty logExternalDirectory gets its own copy of the file line, whether or not the main
     * log directory exists.
     */
    public static void logError(String tag, String msg, String logExternalDirectory) {
        dispatchLog(tag, msg, LogLevel.ERROR, logExternalDirectory);
    }

    /**
     * Example: appName "adsk" gives the Logcat tag "adsk --> 1.0.60", which is also the prefix
     * column in file lines.
     */
    private static String buildPrefix() {
        StringBuilder builder = new StringBuilder(appName);
        builder.append(" --> ");
        builder.append(sdkVersion);
        return builder.toString();
    }

    /**
     * Records whether the directory exists right now; the subdirectory list is not reloaded, so it
     * still reflects what was seen at class load.
     */
    public static void setAppName(String name) {
        appName = name;
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appName);
        logDirectory = dir.getAbsolutePath();
        logDirectoryExists = dir.exists();
    }

    private static String buildMessage(String tag, String msg) {
        StringBuilder msgBuilder = new StringBuilder(tag);
        msgBuilder.append(" --> ");
        msgBuilder.append(msg);
        return msgBuilder.toString();
    }

    private static void dispatchLog(String tag, String msg, LogLevel level, String logExternalDirectory) {
        String prefix = buildPrefix();
        String message = buildMessage(tag, msg);

        // The console call is synchronous; the two file calls only enqueue work for logExecutor,
        // so this returns before any file is touched.
        logToConsole(prefix, message, level);
        logToFiles(prefix, message, level);
        logToFile(prefix, message, level, logExternalDirectory);
    }

    private static void logToConsole(String prefix, String message, LogLevel level) {
        // Only DEBUG and ERROR reach this switch from the public methods.
        switch (level) {
            case VERBOSE:
                break;
            case DEBUG:
                if (debugEnabled) {
                    Log.d(prefix, message);
                }
                break;
            case INFO:
                if (debugEnabled) {
                    Log.i(prefix, message);
                }
                break;
            case WARN:
                if (debugEnabled) {
                    Log.w(prefix, message);
                }
                break;
            case ERROR:
                Log.e(prefix, message);
                break;
            default:
                break;
        }
    }

    private static void logToFiles(String prefix, String message, LogLevel level) {
        if (!logDirectoryExists) {
            return;
        }

        // 输出到总文件
        writeLogFile(level.toString(), prefix, message, logDirectory);

        if (logSubDirectories == null || logSubDirectories.size() == 0) {
            return;
        }

        // 输出到放在不同目录下
        for (String subDir : logSubDirectories) {
            // Matching is by substring of the whole "tag --> msg" text: subdirectory "net" also
            // catches "network", and a message matching several names is written to each of them.
            if (TextUtils.isEmpty(subDir) || !message.contains(subDir)) {
                continue;
            }

            StringBuilder subDirBuilder = new StringBuilder(logDirectory);
            subDirBuilder.append(File.separator);
            subDirBuilder.append(subDir);
            writeLogFile(level.toString(), prefix, message, subDirBuilder.toString());
        }
    }

    private static void logToFile(String prefix, String message, LogLevel level, String logExternalDirectory) {
        if (!TextUtils.isEmpty(logExternalDirectory)) {
            writeLogFile(level.toString(), prefix, message, logExternalDirectory);
        }
    }

    /**
     * The file is dir/appName_yyyy-MM-dd_Log.txt, so each day starts a new file, and each line
     * holds time, level, prefix and message separated by three spaces. The timestamp is taken when
     * the worker runs, which under a backlog can be later than the log call.
     */
    private static void writeLogFile(final String level, final String prefix, final String msg, final String dir) {
        logExecutor.execute(new Runnable() {
            public void run() {
                Date date = new Date();
                String fileDate = dateFormat.format(date);
                StringBuilder builder = new StringBuilder(timeFormat.format(date));
                builder.append("   ").append(level).append("   ").append(prefix).append("   ")
                        .append(msg);
                StringBuilder fileBuilder = new StringBuilder(dir);
                fileBuilder.append(File.separator).append(appName).append("_").append(fileDate)
                        .append("_Log.txt");
                File file = new File(fileBuilder.toString());
                FileOutputStream fileOutputStream = null;
                OutputStreamWriter outputStreamWriter = null;
                BufferedWriter writer = null;
                try {
                    // A missing file is created with its parent directories first; if that fails,
                    // the line is dropped without notice.
                    if (!file.exists() && !createFile(fileBuilder.toString())) {
                        return;
                    }
                    fileOutputStream = new FileOutputStream(file, true);
                    outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);
                    writer = new BufferedWriter(outputStreamWriter);
                    writer.write(builder.toString());
                    writer.newLine();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (writer != null) {
                        try {
                            outputStreamWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (writer != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true if the file already exists or was just created. Returns false if the parent
     * directories can't be made, if createNewFile fails, or if the file appears between the check
     * and the call.
     */
    public static boolean createFile(String pathString) {
        File file = new File(pathString);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    private enum LogLevel {
        ERROR, WARN, INFO, DEBUG, VERBOSE
    }

}
