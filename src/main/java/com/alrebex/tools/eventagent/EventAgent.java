/*
 * Records analytics events either by posting them at once or by appending them as JSON lines to a
 * file under filesDir/log, then uploading whole files in batches. init sets the context, paths and
 * log file the rest relies on, then calls resendCachedLogs. writeEvent appends on TaskExecutor
 * under the write lock, then checkAndRotate renames the file to a timestamped "_unsend_" file once
 * 20 lines are pending or 10 minutes have passed since the last rotation. uploadLogFile reads such
 * a file under the read lock, posts its lines as one JSON array, and deletes the file only when
 * the server answers "ok". Last-rotation and last-resend times are kept in SharedPreferences, so
 * both intervals carry across restarts.
 */
package com.alrebex.tools.eventagent;

import android.content.Context;

import com.alrebex.Constants;
import com.alrebex.rcommonlib.HttpClient;
import com.alrebex.rcommonlib.nohttp.listener.HttpCallback;
import com.alrebex.rcommonlib.nohttp.rest.Response;
import com.alrebex.tools.CommonParams;
import com.alrebex.tools.Logger2;
import com.alrebex.tools.PrefsUtil;
import com.alrebex.tools.TaskExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventAgent {

    /**
     * Events are appended to temp_log_file; curr_log_file is only the prefix of rotated names,
     * such as log/curr_log_file_unsend_ followed by the rotation time in milliseconds.
     */
    private static String TEMP_LOG_FILE_NAME = "temp_log_file";
    private static String CURRENT_LOG_FILE_NAME = "curr_log_file";

    private static String logDir = "";
    /**
     * The write lock guards appends and the read lock guards reading a rotated file for upload;
     * rotation takes neither and synchronizes on the class instead.
     */
    private static ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private static Lock readLock = rwLock.readLock();
    private static Lock writeLock = rwLock.writeLock();

    /**
     * 20 pending lines force a rotation; 300000 ms (5 minutes) is the least gap between init
     * resends, and 600000 ms (10 minutes) the longest time between rotations.
     */
    private static final long MAX_UNSENT_COUNT = 20L;
    private static final long MIN_INIT_SEND_INTERVAL_MS = 300000L;
    private static final long MAX_SEND_INTERVAL_MS = 600000L;

    static Context appContext = null;
    static String appKey = "";
    static String tempLogPath = "";
    static String currentLogPath = "";
    static File currentLogFile = null;

    static String maxSendLastTimeKey = "SPU_MAX_SEND_INTERNAL_LASTTIME";
    static String minInitSendLastTimeKey = "SPU_MIN_SDKINIT_SEND_INTERVAL_LASTTIME";
    static String spuName = "REvent_SPU_NAME";
    /**
     * Counts lines appended since the last rotation; rotateLogFile resets it to 0.
     */
    private static AtomicInteger unsentCount = new AtomicInteger();

    /**
     * A repeated call replaces the context, key and paths but keeps an existing currentLogFile
     * object; failures to create the directory or file are only printed in debug builds.
     */
    public static void init(Context context, String appKey) {
        EventAgent.appKey = appKey;
        appContext = context;
        String baseDir = context.getApplicationContext().getFilesDir().getAbsolutePath();
        logDir = baseDir + File.separator + "log" + File.separator;

        tempLogPath = logDir + TEMP_LOG_FILE_NAME;
        currentLogPath = logDir + CURRENT_LOG_FILE_NAME;

        if (unsentCount == null) {
            unsentCount = new AtomicInteger(0);
        }
        if (currentLogFile == null) {
            currentLogFile = new File(tempLogPath);
            if (!currentLogFile.getParentFile().exists()) {
                currentLogFile.getParentFile().mkdirs();
            }
            if (!currentLogFile.exists()) {
                try {
                    currentLogFile.createNewFile();
                } catch (IOException e) {
                    if (Constants.DebugFlags.debug) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs on every init; resendCachedLogs itself enforces the 5-minute gap.
        resendCachedLogs();
    }

    /**
     * The submit-or-write step sits in finally, so even if a put fails partway the event still
     * goes out with the keys copied so far. trackEvent("x", m) caches to the file, while
     * trackEvent("x", m, true) posts at once.
     */
    public static void trackEvent(String eventName, Map<String, Object> params, boolean... needSubmit) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (params != null && params.size() > 0) {
                for (String key : params.keySet()) {
                    jsonObject.put(key, params.get(key));
                }
            }
        } catch (JSONException e) {
            if (Constants.DebugFlags.debug) {
                e.printStackTrace();
            }
        } finally {
            if (needSubmit != null && needSubmit.length > 0 && needSubmit[0]) {
                submitEvent(eventName, jsonObject);
            } else {
                writeEvent(eventName, jsonObject);
            }
        }
    }

    /**
     * Runs on TaskExecutor; if sending fails, EventSendTask and its callback write the event to
     * the file instead.
     */
    public static void submitEvent(String eventName, JSONObject eventValue) {
        TaskExecutor.execute(new EventSendTask(eventName, eventValue));
    }

    /**
     * Renames the current file to a timestamped "_unsend_" name and points currentLogFile at a new
     * File for the temp path, which the next FileWriter append creates; then it resets the count
     * and schedules the renamed file's upload.
     */
    private static void rotateLogFile() {
        String unsendFilename = currentLogPath + "_unsend_" + System.currentTimeMillis();
        synchronized (EventAgent.class) {
            final File unsendFile = new File(unsendFilename);
            currentLogFile.renameTo(unsendFile);
            currentLogFile = new File(tempLogPath);
            if (unsentCount != null) {
                unsentCount.getAndSet(0);
            }
            uploadLogFile(unsendFile);
        }
    }

    /**
     * Example trace: a count of 20 takes the else branch and rotates; a count of 5 with the stored
     * time T rotates only once now is at least T + 600000; with no stored time the default 0 makes
     * the gap huge, so the first write rotates at once.
     */
    private static void checkAndRotate() {
        long mCurrentMillis = System.currentTimeMillis();
        if (unsentCount == null || unsentCount.get() < MAX_UNSENT_COUNT) {
            Long lastTimeLong = PrefsUtil.getLong(appContext, spuName, maxSendLastTimeKey, 0L);
            if ((lastTimeLong == 0L && unsentCount != null && unsentCount.get() >= MAX_UNSENT_COUNT)
                    || mCurrentMillis - lastTimeLong >= MAX_SEND_INTERVAL_MS) {
                rotateLogFile();
                // Storing the time makes the 10-minute window start from this rotation, even after
                // a restart.
                PrefsUtil.putLong(appContext, spuName, maxSendLastTimeKey, mCurrentMillis);
            }
        } else {
            rotateLogFile();
            PrefsUtil.putLong(appContext, spuName, maxSendLastTimeKey, mCurrentMillis);
        }
    }

    /**
     * Yields {"key": name, "value": "..."} where value is the event object serialized to a string,
     * not nested, after "timestamp" in whole seconds is added as a string, e.g. 12345678 ms gives
     * "12345". The caller's object itself gains that key, so a retried event gets a fresh
     * timestamp.
     */
    static JSONObject buildEventJson(String key, JSONObject valueObj) {
        JSONObject eventJsonObj = new JSONObject();
        try {
            eventJsonObj.put("key", key);
            // With a null value the result holds only "key".
            if (valueObj != null) {
                valueObj.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                JSONObject jsonObject = new JSONObject(valueObj.toString());
                eventJsonObj.put("value", jsonObject.toString());
            }
        } catch (JSONException e) {
            if (Constants.DebugFlags.debug) {
                e.printStackTrace();
            }
        }
        return eventJsonObj;
    }

    // Caches the event in the log file, but only once the log file has been set up
    static void saveEventIfReady(String eventName, JSONObject eventValue) {
        if (currentLogFile != null) {
            writeEvent(eventName, eventValue);
        }
    }

    private static void writeEvent(final String eventName, final JSONObject eventValue) {
        final JSONObject eventJsonObj = buildEventJson(eventName, eventValue);
        // Before init there is no file yet, so the temp file is created here; if that fails the
        // event is posted directly instead.
        if (currentLogFile == null) {
            currentLogFile = new File(tempLogPath);
            try {
                currentLogFile.createNewFile();
            } catch (IOException e) {
                if (Constants.DebugFlags.debug) {
                    e.printStackTrace();
                }
                // currentLogFile stays assigned after a failed create, so if that post also fails
                // the event comes back through saveEventIfReady and the append path below rather
                // than through here.
                submitEvent(eventName, eventValue);
                return;
            }
        }
        TaskExecutor.execute(new Runnable() {
            public void run() {
                FileWriter fwriter = null;
                // Held across open, append and close, so no upload reads at the same time.
                EventAgent.writeLock.lock();
                try {
                    fwriter = new FileWriter(EventAgent.currentLogFile, true);
                    fwriter.append(eventJsonObj.toString());
                    fwriter.append("\n");
                    fwriter.flush();
                    // Counted only after a successful flush, so failed appends do not push toward
                    // the 20-line threshold.
                    EventAgent.unsentCount.incrementAndGet();
                } catch (Exception e) {
                    if (Constants.DebugFlags.debug) {
                        e.printStackTrace();
                    }
                } catch (OutOfMemoryError err) {
                    System.gc();
                } catch (StackOverflowError e2) {
                    System.gc();
                } catch (Error e3) {
                    if (Constants.DebugFlags.debug) {
                        e3.printStackTrace();
                    }
                } finally {
                    try {
                        if (fwriter != null) {
                            fwriter.close();
                        }
                    } catch (IOException e) {
                        if (Constants.DebugFlags.debug) {
                            e.printStackTrace();
                        }
                    }
                    EventAgent.writeLock.unlock();
                }
                // Runs after the lock is released and after every append, even a failed one, so
                // the 10-minute rotation can still fire.
                EventAgent.checkAndRotate();
            }
        });
    }

    /**
     * Lists the log directory, rotates the current file (which schedules its own upload), then
     * uploads the older rotated files found in the listing.
     */
    private static void resendCachedLogs() {
        long mCurrentMillis = System.currentTimeMillis();
        // With no stored time the default 0 makes the first init resend; later ones resend once the
        // last resend is at least 300000 ms old.
        Long lastTimeLong = PrefsUtil.getLong(appContext, spuName, minInitSendLastTimeKey, 0L);
        if (mCurrentMillis - lastTimeLong >= MIN_INIT_SEND_INTERVAL_MS) {
            // Listed before the rotation, whose own file rotateLogFile uploads.
            final File[] logFiles = new File(EventAgent.logDir).listFiles();
            rotateLogFile();
            PrefsUtil.putLong(appContext, spuName, minInitSendLastTimeKey, mCurrentMillis);
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    for (File f : logFiles) {
                        // indexOf greater than 0 selects rotated files, whose names hold
                        // "_unsend_" after the prefix; the temp file is skipped.
                        if (f.getName().indexOf("_unsend_") > 0) {
                            EventAgent.uploadLogFile(f);
                        }
                    }
                }
            });
        }
    }

    /**
     * Null and directories are skipped. Each line must parse as one JSONObject; a malformed line
     * aborts the whole file with a JSONException, leaving it on disk for a later resend.
     */
    private static void uploadLogFile(final File logFile) {
        if (logFile == null) {
            return;
        }
        if (!logFile.isDirectory()) {
            TaskExecutor.execute(new Runnable() {
                FileInputStream fis = null;
                BufferedReader reader = null;

                public void run() {
                    EventAgent.readLock.lock();
                    try {
                        fis = new FileInputStream(logFile);
                        reader = new BufferedReader(new InputStreamReader(fis));
                        JSONArray ja = new JSONArray();
                        while (true) {
                            String s = reader.readLine();
                            if (s == null) {
                                break;
                            }
                            JSONObject event = new JSONObject(s);
                            ja.put(event);
                        }
                        Logger2.info(EventAgent.class,"Cache report", ja.toString() );
                        // The payload goes out through errorParams under "message"; the code-error
                        // and request-failure callbacks do nothing, so the file stays on disk for
                        // the next init resend.
                        HttpClient.request("https://sdk-stat.example/sdk_analytics",
                                CommonParams.errorParams(ja.toString()), new HttpCallback<String>() {

                                    @Override
                                    public void onCodeError(int responseCode, Response<String> response) {
                                    }

                                    @Override
                                    public void onRequestFailed(int code, Response<String> response) {
                                    }

                                    @Override
                                    public void onRequestSucceed(int code, Response<String> response) {
                                        // Only a body equal to "ok", ignoring case, deletes the
                                        // file; any other reply keeps it for another try.
                                        if ("ok".equalsIgnoreCase(response.get())) {
                                            logFile.delete();
                                        }
                                    }

                                });
                    } catch (IOException | JSONException e1) {
                        if (Constants.DebugFlags.debug) {
                            e1.printStackTrace();
                        }
                    } catch (Throwable th) {
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                            if (reader != null) {
                                reader.close();
                            }
                        } catch (IOException e3) {
                            if (Constants.DebugFlags.debug) {
                                e3.printStackTrace();
                            }
                        }
                        EventAgent.readLock.unlock();
                        throw th;
                    }
                    // Both the normal path and the caught IO or JSON failure close the streams and
                    // release the lock here, right after the request is started; any deletion
                    // happens later in its callback.
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e4) {
                        if (Constants.DebugFlags.debug) {
                            e4.printStackTrace();
                        }
                    }
                    EventAgent.readLock.unlock();
                }
            });
        }
    }

}
