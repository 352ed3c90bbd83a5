/*
 * Checks how a user id reaches the dm777_prefs preferences, the messaging topic and
 * update_token.php on a local HTTPS server. Each test starts that PortalStandIn server when it
 * needs it, and stopPortal closes it. The id arrives either from the page, through the callback of
 * the script evaluated when a page finishes, or from the bridge's setUserId. Its digits are padded
 * to five behind DM, so 7 gives DM00007. Each successful send is remembered as a user|token
 * signature, so the same pair is posted once.
 */
package com.soldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import portal.example.PortalStandIn;

/** The user id read from the page, and the push token sent to the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserIdAndTokenTest {
    private PortalStandIn portal;
    private WebView webView;
    private ShadowWebView web;

    @After
    public void stopPortal() {
        // Closing frees port 443 for the next test's server; a test that never started one leaves
        // nothing to close.
        if (portal != null) portal.close();
    }

    private MainActivity.AndroidNotifyBridge launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        web = shadowOf(webView);
        ShadowLooper.idleMainLooper();
        return (MainActivity.AndroidNotifyBridge) web.getJavascriptInterface("AndroidNotify");
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dm777_prefs", Context.MODE_PRIVATE);
    }

    /** The POST runs on its own thread; the token's listener on the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 s. Each round runs pending main-looper work and
        // sleeps to give the POST time; the final assert fails if the condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void userIdFromPageIsSavedSubscribedAndRegistered() throws Exception {
        portal = new PortalStandIn();
        MainActivity.AndroidNotifyBridge bridge = launch();
        web.getWebViewClient().onPageFinished(webView, "https://portal.example/home.php");
        // Evaluated script values arrive JSON-quoted, so this is an empty string from the page,
        // and it saves no id.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"\"");
        assertEquals("", prefs().getString("user_id", ""));

        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"7\"");
        assertEquals("DM00007", prefs().getString("user_id", ""));
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").stream()
                .anyMatch(log -> log.msg.equals("Subscribed to topic DM00007")));
        await(() -> portal.tokens.containsKey("DM00007"));

        bridge.setUserId("dm1");
        assertEquals("DM00001", prefs().getString("user_id", ""));
        // An id with no digits is ignored, and the earlier id stays.
        bridge.setUserId("ab");
        assertEquals("DM00001", prefs().getString("user_id", ""));
        await(() -> portal.tokens.containsKey("DM00001"));
    }

    @Test
    public void tokenIsSentOnceAndAgainAfterAnError() throws Exception {
        prefs().edit().putString("user_id", "DM00012").commit();
        MainActivity.AndroidNotifyBridge bridge = launch();
        // No portal yet: the POST fails and nothing is stored.
        await(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.msg.startsWith("Error saving token")));
        // No signature is kept after a failed POST, which is what lets the next call send again.
        assertEquals("", prefs().getString("last_fcm_token_sig", ""));

        portal = new PortalStandIn();
        bridge.setUserId("DM12");
        await(() -> !prefs().getString("last_fcm_token_sig", "").isEmpty());
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Map<String, String> form = portal.tokens.get("DM00012");
        assertEquals(token, form.get("fcm_token"));
        assertEquals(Build.MODEL, form.get("device_id"));
        assertEquals("android", form.get("platform"));
        assertEquals("DM00012|" + token, prefs().getString("last_fcm_token_sig", ""));

        // Same id and token again: the saved signature matches, so after a second's wait the
        // server has still seen only the one POST.
        bridge.setUserId("DM12");
        ShadowLooper.idleMainLooper();
        Thread.sleep(1000);
        assertEquals(1, portal.posts.get());
    }
}
