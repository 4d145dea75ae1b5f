/*
 * Drives the whole app under Robolectric as a scripted session rather than an assertion test. It
 * starts an ad server on a fixed port, builds AppActivity, prints the consent dialog and taps
 * agree. It then replays bridge calls read by calls one at a time. After each step, settle runs
 * queued work until the log goes quiet and prints new log lines, started intents and the content
 * view tree when it changed. invoke maps each text line onto a static JavaScriptToJavaBridge
 * method by reflection.
 */
package com.smart.game.cocos2dx;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import adserver.StubAdServer;

/**
 * Starts the app under Robolectric with the stand-in ad server on 127.0.0.1:8780, agrees to the consent dialog and
 * plays the engine: each call ("method arg..." a line, missing trailing arguments default to ""/0/false) goes to
 * JavaScriptToJavaBridge. Run: mvn -q test -Dtest=AppStart -Dcalls=<file or ';'-separated calls>
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private AppActivity activity;
    /**
     * Number of ShadowLog entries already printed, so each settle prints only lines logged since
     * the previous one.
     */
    private int logIndex;
    /**
     * Last printed content dump; a screen is printed only when it differs from this.
     */
    private String screen = "";

    @Test
    public void run() throws Exception {
        // Fixed port 8780, unlike the tests that use 0, so the app's configured host can reach the
        // server without patching URLs.
        StubAdServer server = StubAdServer.start(8780);
        try {
            System.out.println("ad server: " + server.baseUrl());
            activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            // The consent dialog is shown through posted work, so the looper must run before the
            // dialog can be read.
            settle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            System.out.print("== dialog\n" + dump(dialog.getWindow().getDecorView(), "  ") + "== user taps 同意\n");
            // Tapping agree is what lets the bridge calls reach the game.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            for (String call : calls()) {
                System.out.println("== " + call);
                invoke(call);
                settle();
            }
        } finally {
            server.stop();
        }
    }

    /** -Dcalls: a file, or calls separated by ';'; without it src/test/resources/calls.txt. '#' starts a comment line. */
    private static List<String> calls() throws Exception {
        String calls = System.getProperty("calls", "");
        // Resolution order: no property reads the bundled calls.txt resource; a property naming an
        // existing file reads that file; any other value is itself the call text.
        String text = calls.isEmpty() ? new String(AppStart.class.getResourceAsStream("/calls.txt").readAllBytes(), "UTF-8")
                : new File(calls).isFile() ? new String(Files.readAllBytes(new File(calls).toPath()), "UTF-8") : calls;
        // Splitting on both ';' and newlines lets the command line and a file use the same parser;
        // blank lines and lines starting with '#' are dropped.
        return Stream.of(text.split("[;\n]")).map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#"))
                .collect(Collectors.toList());
    }

    /** Arguments are split at spaces; "double quotes" keep spaces, null gives null. */
    private static void invoke(String call) throws Exception {
        List<String> words = new ArrayList<>();
        // Group 1 holds a double-quoted argument without its quotes, and group 2 holds a bare run
        // of non-spaces; for example `showRewardAd app "a b"` yields showRewardAd, app and a b.
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(call);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        // The first word is the method name and the rest are its arguments.
        String[] args = words.subList(1, words.size()).toArray(new String[0]);
        Method best = null;
        // Picks the overload with the fewest parameters that can still take every given argument;
        // with onEvent(String) and onEvent(String, String), "onEvent x" picks the first and
        // "onEvent x y" the second.
        for (Method method : JavaScriptToJavaBridge.class.getMethods()) {
            if (method.getName().equals(words.get(0)) && method.getParameterCount() >= args.length
                    && (best == null || method.getParameterCount() < best.getParameterCount())) {
                best = method;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("no such bridge call: " + call);
        }
        Class<?>[] types = best.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Parameters beyond the given arguments get null here and are defaulted by type below.
            String a = i < args.length ? args[i] : null;
            // int becomes 0 when missing and is parsed otherwise; boolean uses parseBoolean, so a
            // missing value or any word but "true" gives false; strings become "" when missing,
            // and the literal word null gives a real null.
            values[i] = types[i] == int.class ? (a == null ? 0 : Integer.parseInt(a))
                    : types[i] == boolean.class ? Boolean.parseBoolean(a)
                    : a == null ? "" : "null".equals(a) ? null : a;
        }
        // Bridge methods are static, so the receiver is null.
        best.invoke(null, values);
    }

    /** Runs posted work until the log has been quiet for 1.5 s (at most 10 s); prints new log lines, intents, screen. */
    private void settle() throws InterruptedException {
        // Each round advances the looper by 100 ms of scheduled time and sleeps 100 ms of real
        // time so background threads can log; quiet counts consecutive rounds with no new log
        // line, so 15 quiet rounds end the wait and 100 rounds cap it.
        int quiet = 0;
        for (int i = 0; i < 100 && quiet < 15; i++) {
            int before = ShadowLog.getLogs().size();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            quiet = ShadowLog.getLogs().size() == before ? quiet + 1 : 0;
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logIndex < logs.size(); logIndex++) {
            ShadowLog.LogItem item = logs.get(logIndex);
            System.out.println("  log " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
        }
        Intent intent;
        // Drains every recorded start, so each intent is printed once.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("  started " + intent.toUri(0));
        }
        String now = dump(activity.findViewById(android.R.id.content), "  ");
        if (!now.equals(screen)) {
            System.out.print("  screen:\n" + now);
            screen = now;
        }
    }

    private static String dump(View view, String indent) {
        // An invisible view and its whole subtree are left out of the dump.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Each line is the class name, with text for a TextView or progress/max for a ProgressBar,
        // e.g. ProgressBar 4/10.
        StringBuilder out = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof ProgressBar) {
            out.append(' ').append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax());
        }
        out.append('\n');
        // The instanceof test in the loop condition means a plain View adds no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(dump(((ViewGroup) view).getChildAt(i), indent + "  "));
        }
        return out.toString();
    }
}
