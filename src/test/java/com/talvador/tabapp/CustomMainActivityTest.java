/*
 * Robolectric tests of the launch flow. On a first start an agreement dialog with two linked
 * titles holds the app back; agreeing stores a flag in shared preferences, loads the launch URL
 * and starts the component logging under tag appx5, declining ends the process without saving, and
 * later starts skip the dialog. Helpers build the activity through its full lifecycle, preset the
 * flag, read the preferences and find the web view by id 100. That start-up is detected from its
 * log, process exit is caught with a temporary security manager, and a last test checks the SDK
 * client was given the application context.
 */
package com.talvador.tabapp;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvSDKClient;

import org.apache.cordova.shilinxpolyv.PolyvApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CustomMainActivityTest {

    static final String LAUNCH_URL = "https://localhost/index.html";

    /**
     * setup() runs create, start, resume and makes the activity visible, so the dialog or web view
     * exists when this returns.
     */
    static CustomMainActivity launch(Intent intent) {
        return Robolectric.buildActivity(CustomMainActivity.class, intent).setup().get();
    }

    static void agreedBefore() {
        // commit() writes synchronously, so the launch that follows reads false and skips the
        // dialog.
        prefs().edit().putBoolean("FIRST_START", false).commit();
    }

    /**
     * File NB_FIRST_START, key FIRST_START; a missing key means the user never agreed.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("NB_FIRST_START", MODE_PRIVATE);
    }

    static WebView webView(CustomMainActivity activity) {
        return activity.findViewById(100);
    }

    /**
     * True once any message under tag appx5 begins with this prefix, the line that marks that
     * start-up.
     */
    private static boolean x5Initialised() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("appx5")) {
            if (item.msg.startsWith("当前内核版本号")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The latest dialog Robolectric recorded; the assertion fails the test when startup showed no
     * dialog.
     */
    private static AlertDialog agreement() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static TextView view(AlertDialog dialog, int id) {
        return dialog.getWindow().findViewById(id);
    }

    @Test
    public void firstStartShowsAgreementWithTwoLinksOverWhiteWindow() {
        CustomMainActivity activity = launch(null);
        Spanned text = (Spanned) view(agreement(), R.id.tv_content).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two clickable spans, in text order, covering the two bracketed titles.
        assertEquals(2, links.length);
        assertEquals("《服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // A white decor background and no web view show the page is held back until the user
        // answers.
        assertEquals(Color.WHITE, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        assertNull(webView(activity));
    }

    @Test
    public void eachLinkShowsToastAndOpensItsTermsPage() {
        CustomMainActivity activity = launch(null);
        TextView content = view(agreement(), R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] toasts = {"《服务协议》", "《隐私政策》"};
        for (int i = 0; i < 2; i++) {
            // Calling onClick directly skips touch handling; each link must both toast its own
            // title and start a view intent.
            links[i].onClick(content);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // The first link's URL ends in /id/3 and the second's in /id/4.
            assertTrue(intent.getDataString().endsWith("/id/" + (i + 3)));
        }
    }

    @Test
    public void agreeSavesFlagLoadsLaunchPageInitsX5AndCloses() {
        CustomMainActivity activity = launch(null);
        AlertDialog dialog = agreement();
        // Checked before the click to show start-up waits for the agreement.
        assertFalse(x5Initialised());
        view(dialog, R.id.tv_agree).performClick();
        // The default true makes this fail if the flag was never written.
        assertFalse(prefs().getBoolean("FIRST_START", true));
        assertEquals(LAUNCH_URL, shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(x5Initialised());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void declineEndsProcessWithoutSavingSoDialogReturns() {
        launch(null);
        SecurityManager before = System.getSecurityManager();
        // checkExit throwing turns System.exit into a catchable exception; the empty
        // checkPermission lets the old manager be restored afterwards.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            view(agreement(), R.id.tv_cancel).performClick();
            // Reached only if the decline click returned without exiting.
            throw new AssertionError("the process did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Declining must not write the flag, so the next launch shows the dialog again and still
        // has no web view.
        assertFalse(prefs().contains("FIRST_START"));
        CustomMainActivity again = launch(null);
        agreement();
        assertNull(webView(again));
    }

    @Test
    public void laterStartSkipsDialogInitsX5AndLoadsLaunchPage() {
        agreedBefore();
        CustomMainActivity activity = launch(null);
        // Robolectric resets state between tests, so null here means this run created no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(x5Initialised());
        assertEquals(LAUNCH_URL, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void startInBackgroundMovesTaskBackAndStillStarts() {
        agreedBefore();
        // With cdvStartInBackground the task must move to the back while the page still loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomMainActivity.class)
                .putExtra("cdvStartInBackground", true);
        CustomMainActivity activity = launch(intent);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertEquals(LAUNCH_URL, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void applicationConfiguresVideoClientBeforeAnyActivity() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PolyvApplication);
        // The singleton already holds the application context before any activity is built, so it
        // was configured during application start.
        assertSame(app, PolyvSDKClient.getInstance().getContext());
    }
}
