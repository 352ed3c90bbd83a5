package com.soldara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.view.WindowInsetsController;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** Jobs 1 and 2, through MainActivity as Robolectric launches it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HOME = "https://portal.example/home.php";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView web;

    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        web = shadowOf(webView);
        ShadowLooper.idleMainLooper();
    }

    private void launch() {
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private static Intent notification(String key, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(key, value);
    }

    private boolean openLink(String url) {
        return web.getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private void pageFinished(String url) {
        webView.loadUrl(url);
        web.getWebViewClient().onPageFinished(webView, url);
        ShadowLooper.idleMainLooper();
    }

    private static List<String> subscribedTopics() {
        return ShadowLog.getLogsForTag("FirebaseMessaging").stream()
                .map(log -> log.msg).collect(Collectors.toList());
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchSetsUpChannelsTopicWebViewAndHome() {
        launch();

        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        String[][] channels = {{"market_v2", "notification"}, {"chat_v2", "message"}, {"win_v2", "done"}};
        int[] sounds = {R.raw.notification, R.raw.message, R.raw.done};
        for (int i = 0; i < channels.length; i++) {
            NotificationChannel channel = nm.getNotificationChannel(channels[i][0]);
            assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
            assertEquals(Uri.parse("android.resource://com.soldara/" + sounds[i]), channel.getSound());
            assertNotNull(activity.getResources().openRawResource(sounds[i]));
        }
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(subscribedTopics().contains("Subscribed to topic all_DesawarMatka777"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertTrue(web.getJavascriptInterface("AndroidNotify") instanceof MainActivity.AndroidNotifyBridge);
        assertEquals(HOME, web.getLastLoadedUrl());
    }

    @Test
    public void offlineLaunchShowsErrorWhoseOkCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet Connection Error", shadowOf(dialog).getTitle().toString());
        assertNull(web.getLastLoadedUrl());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
