/*
 * Checks the consent flow that AppActivity runs at start under Robolectric. A first start shows a
 * dialog, and the game bridge is wired only after the user agrees. Refusing walks through two
 * follow-up dialogs that can return to the start or quit. A stored consent flag or the
 * "notification" channel skips the dialog. Each test drives buttons through tap, which idles the
 * main looper so posted handlers run. It reads the outcome from the "cocos_game" preferences, from
 * log lines and from started intents.
 */
package com.smart.game.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.hulumanor.R;
import com.smart.system.advertisement.JJAdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private AppActivity activity;

    @Before
    public void setUp() {
        // Clears any manager left by an earlier test, so bridgeSet reports false until this
        // activity sets a new one.
        JavaScriptToJavaBridge.setCocosGameManager(null);
    }

    @After
    public void tearDown() {
        // Tears down the ad SDK that agreeing or skipping the dialog started, so the next test
        // begins uninitialised.
        JJAdManager.getInstance().deinit(app);
    }

    private void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message(AlertDialog dialog) {
        TextView view = dialog.findViewById(R.id.message_view);
        // Prefers the dialog's custom message view and falls back to the platform message view
        // when the layout has no R.id.message_view.
        return String.valueOf((view != null ? view : (TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    private void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Button handlers post their follow-up work, such as the next dialog or finishing, so the
        // looper must idle before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean authorized() {
        // The consent flag AppActivity writes on agreeing; false when it was never written.
        return app.getSharedPreferences("cocos_game", 0).getBoolean("user_authorized_state", false);
    }

    /** The bridge reaches the game only once a CocosGameManager is set. */
    private boolean bridgeSet() {
        // Clearing first means only the probe's own log line can make this true.
        ShadowLog.clear();
        JavaScriptToJavaBridge.onEvent("probe");
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("StatsAgent").stream().anyMatch(l -> l.msg.equals("onEvent probe"));
    }

    @Test
    public void firstStartAsksAndAgreeStartsGame() {
        start();
        assertTrue(dialog().isShowing());
        assertEquals(app.getString(R.string.auth_message1), message(dialog()));
        // The bridge must not reach the game while consent is still pending.
        assertFalse(bridgeSet());

        tap(dialog(), AlertDialog.BUTTON_POSITIVE);

        assertTrue(authorized());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("JJAdManager: init")));
        assertTrue(bridgeSet());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusingLeadsToExitDialogThatCanGoBackOrQuit() {
        start();
        tap(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.auth_message2), message(dialog()));
        // The second dialog's links must be clickable, which needs LinkMovementMethod on the
        // message view.
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getMovementMethod() instanceof LinkMovementMethod);
        tap(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.auth_message3), message(dialog()));
        // The third dialog offers a way back to the first dialog through its positive button.
        assertEquals("查看协议", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
        tap(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.auth_message1), message(dialog()));

        tap(dialog(), AlertDialog.BUTTON_NEGATIVE);
        tap(dialog(), AlertDialog.BUTTON_NEGATIVE);
        // Having returned to the first dialog, two refusals reach the third dialog again, whose
        // negative button now quits.
        assertEquals("退出应用", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        tap(dialog(), AlertDialog.BUTTON_NEGATIVE);

        assertTrue(activity.isFinishing());
        assertFalse(authorized());
        assertFalse(bridgeSet());
    }

    @Test
    public void secondStartSkipsDialog() {
        // commit rather than apply, so the flag is on disk before the activity reads it.
        app.getSharedPreferences("cocos_game", 0).edit().putBoolean("user_authorized_state", true).commit();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(bridgeSet());
    }

    @Test
    public void notificationChannelSkipsDialog() {
        // Puts channel metadata on the app's own package info; AppActivity treats this channel as
        // consent already given and stores the flag.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("channel", "notification");
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(authorized());
        assertTrue(bridgeSet());
    }

    @Test
    public void privacyLinkOpensBrowser() {
        start();
        Spanned text = (Spanned) ((TextView) dialog().findViewById(R.id.message_view)).getText();
        // Takes the clickable spans overlapping characters 38 to 44 of the first message and
        // expects the first of them to cover the privacy policy title.
        ClickableSpan[] links = text.getSpans(38, 44, ClickableSpan.class);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // A null view is passed because the span only needs to start an activity.
        links[0].onClick(null);

        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the application shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://privacy.example/static/privacy/pubprivacy.html", intent.getDataString());
    }
}
