// Stand-in for the maker's download library (com.smart.system.download, not served here).
// The transfer is a plain HttpURLConnection on a background thread, not Aria (me.laoyuyu.aria:core):
// Aria reports its task events only to methods marked with its annotations, which need its annotation
// processor at build time. Files go to the app's external files dir (Download), callbacks run on the main thread.
package com.smart.system.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps one task and one callback list per url in maps guarded by this object's lock. startTask,
 * resumeTask and restartTask each mark the task waiting and hand it to a two-thread pool, where
 * transfer streams the url into a file named from the hex of the url's hash code, adding a Range
 * header when resuming from a partly written file. Every event is posted to the main thread and
 * sent to a copy of the url's callbacks, so callbacks added or removed meanwhile do not disturb a
 * delivery already under way.
 */
public class SmartDownload {

    private static final String TAG = "SmartDownload";
    private static final int WAITING = 1, RUNNING = 2, PAUSED = 4, FINISHED = 8, FAILED = 16;

    public interface DownloadTaskCallback {
        void onDownloadTaskStart(String url, long downloadStartTime, int taskState);

        void onDownloadTaskProgress(String url, int percent, long downloadSpeed, long downloadStartTime);

        void onDownloadTaskFinish(String url, String filePath, String newUrl, int icon);

        void onDownloadTaskFail(String url, int errorCode);

        void onDownloadWait(String url, boolean immediately);

        void onDownloadRedirect(String url, String redirectUrl);

        void onDownloadTastStop(String url);
    }

    private static class Task {
        SDTaskOption option;
        volatile int status;
        File file;
    }

    private static final SmartDownload instance = new SmartDownload();

    private final Map<String, Task> tasks = new HashMap<>();
    private final Map<String, List<DownloadTaskCallback>> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;

    public static SmartDownload getInstance() {
        return instance;
    }

    public synchronized void init() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
        }
    }

    /** The library takes no Context: it asks for the running Application. */
    private static Context app() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public synchronized SDTaskStatus queryTask(String url) {
        Task task = tasks.get(url);
        return task == null ? null : new SDTaskStatus(task.status);
    }

    public synchronized void addCallback(String url, DownloadTaskCallback callback) {
        List<DownloadTaskCallback> list = callbacks.get(url);
        if (list == null) {
            list = new ArrayList<>();
            callbacks.put(url, list);
        }
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    public synchronized void removeCallback(String url) {
        callbacks.remove(url);
    }

    public synchronized void startTask(SDTaskOption option, DownloadTaskCallback callback) {
        init();
        if (callback != null) {
            addCallback(option.url, callback);
        }
        Task task = new Task();
        task.option = option;
        task.file = new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                Integer.toHexString(option.url.hashCode()) + ".apk");
        tasks.put(option.url, task);
        submit(task, false);
    }

    /** Goes on from the bytes already in the file. */
    public synchronized void resumeTask(String url) {
        Task task = tasks.get(url);
        if (task != null) {
            submit(task, true);
        }
    }

    public synchronized void restartTask(String url) {
        Task task = tasks.get(url);
        if (task != null) {
            task.file.delete();
            submit(task, false);
        }
    }

    /** Starts the install of the finished file. */
    public synchronized void doTaskExtraWork(String url) {
        Task task = tasks.get(url);
        if (task == null || task.status != FINISHED) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(task.file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app().startActivity(intent);
    }

    private void submit(final Task task, final boolean resume) {
        task.status = WAITING;
        final String url = task.option.url;
        notify(url, new Event() {
            public void send(DownloadTaskCallback cb) {
                cb.onDownloadWait(url, true);
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                transfer(task, resume);
            }
        });
    }

    private void transfer(final Task task, boolean resume) {
        final String url = task.option.url;
        final long startTime = System.currentTimeMillis();
        task.status = RUNNING;
        toast(task, "开始下载");
        notify(url, new Event() {
            public void send(DownloadTaskCallback cb) {
                cb.onDownloadTaskStart(url, startTime, RUNNING);
            }
        });
        HttpURLConnection conn = null;
        try {
            task.file.getParentFile().mkdirs();
            long done = resume ? task.file.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            final int code = conn.getResponseCode();
            if (code != 200 && code != 206) {
                throw new IOException("HTTP " + code);
            }
            final String finalUrl = conn.getURL().toString();
            if (!finalUrl.equals(url)) {
                notify(url, new Event() {
                    public void send(DownloadTaskCallback cb) {
                        cb.onDownloadRedirect(url, finalUrl);
                    }
                });
            }
            // A 200 reply means the server sent the whole file, not the asked-for range, so the
            // count restarts at zero and the stream below overwrites the file instead of appending
            // to it.
            if (code == 200) {
                done = 0;
            }
            long total = done + conn.getContentLength();
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(task.file, done > 0)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final long speed = done * 1000 / Math.max(1, System.currentTimeMillis() - startTime);
                        notify(url, new Event() {
                            public void send(DownloadTaskCallback cb) {
                                cb.onDownloadTaskProgress(url, percent, speed, startTime);
                            }
                        });
                    }
                }
            }
            task.status = FINISHED;
            notify(url, new Event() {
                public void send(DownloadTaskCallback cb) {
                    cb.onDownloadTaskFinish(url, task.file.getAbsolutePath(), finalUrl, 0);
                }
            });
            if (task.option.needNormalInstall) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doTaskExtraWork(url);
                    }
                });
            }
        } catch (final Exception e) {
            Log.w(TAG, "download failed " + url, e);
            task.status = FAILED;
            toast(task, "下载失败");
            notify(url, new Event() {
                public void send(DownloadTaskCallback cb) {
                    cb.onDownloadTaskFail(url, -1);
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private interface Event {
        void send(DownloadTaskCallback cb);
    }

    /** Runs the event on the main thread for every callback registered for the url at that time. */
    private void notify(final String url, final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadTaskCallback> list;
                synchronized (SmartDownload.this) {
                    List<DownloadTaskCallback> registered = callbacks.get(url);
                    list = registered == null ? new ArrayList<DownloadTaskCallback>() : new ArrayList<>(registered);
                }
                for (DownloadTaskCallback cb : list) {
                    event.send(cb);
                }
            }
        });
    }

    private void toast(Task task, final String text) {
        if (task.option.needToast) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
