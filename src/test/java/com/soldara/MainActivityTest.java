/*
 * Drives MainActivity through Robolectric and checks each job the app does around its WebView.
 * These cover channels and topic on launch, the offline dialog, notification links, link routing,
 * UPI payments, file picking, downloads, pull-to-refresh, back handling, the JavaScript bridge,
 * system-bar insets and page permission requests. Every test starts with launch, which keeps the
 * controller, activity, WebView and its shadow in fields. The helpers then feed events straight
 * into the WebViewClient and WebChromeClient the activity installed, and read results back through
 * shadows.
 */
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

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The app's jobs, each through MainActivity as Robolectric launches it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page expected after a plain launch, and the fallback when a notification names no known
     * page.
     */
    private static final String HOME = "https://portal.example/home.php";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView web;

    /**
     * setup carries the activity to resumed; idling the main looper afterwards runs anything
     * posted during start-up before the test asserts. Calling launch again replaces all four
     * fields with the new activity's objects.
     */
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

    /**
     * Builds the intent a tapped notification would deliver, with a single string extra; the tests
     * use the keys link_url, type, push_type, url and notif_type.
     */
    private static Intent notification(String key, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(key, value);
    }

    /**
     * True means the activity handled the link itself; false leaves it to the WebView.
     */
    private boolean openLink(String url) {
        return web.getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /**
     * loadUrl first so the shadow's last loaded url matches, then onPageFinished by hand, then
     * idling for whatever that callback posts.
     */
    private void pageFinished(String url) {
        webView.loadUrl(url);
        web.getWebViewClient().onPageFinished(webView, url);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Subscriptions are observed only as messages logged under the FirebaseMessaging tag, so the
     * list holds every subscription logged so far in the test.
     */
    private static List<String> subscribedTopics() {
        return ShadowLog.getLogsForTag("FirebaseMessaging").stream()
                .map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * Idling after the click lets the button's handler, such as finishing the activity, take
     * effect before the caller asserts.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchSetsUpChannelsTopicWebViewAndHome() {
        launch();

        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // Channel ids and raw sounds pair up by index: market_v2 with notification, chat_v2 with
        // message, win_v2 with done.
        String[] channels = {"market_v2", "chat_v2", "win_v2"};
        int[] sounds = {R.raw.notification, R.raw.message, R.raw.done};
        for (int i = 0; i < channels.length; i++) {
            NotificationChannel channel = nm.getNotificationChannel(channels[i]);
            assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
            assertEquals(Uri.parse("android.resource://com.soldara/" + sounds[i]), channel.getSound());
            assertNotNull(activity.getResources().openRawResource(sounds[i]));
        }
        // The array must match exactly, so any extra permission in the same launch request fails
        // here.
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
        // A null active network makes the device look offline before launch, so the start-up check
        // finds no connection and no page is loaded.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet Connection Error", shadowOf(dialog).getTitle().toString());
        assertNull(web.getLastLoadedUrl());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationClickOpensItsPage() {
        // Each launch builds a fresh activity, and the extra picks its first page. A link_url on
        // the portal's host loads as given, while chat and Withdrawal_Approved map to fixed pages.
        // An unknown type falls back to home, and so does a url extra on another host.
        launch(notification("link_url", "https://portal.example/offer.php"));
        assertEquals("https://portal.example/offer.php", web.getLastLoadedUrl());

        launch(notification("type", "chat"));
        assertEquals("https://portal.example/live_chat.php", web.getLastLoadedUrl());

        launch(notification("push_type", "Withdrawal_Approved"));
        assertEquals("https://portal.example/user_wallet.php", web.getLastLoadedUrl());

        launch(notification("type", "birthday"));
        assertEquals(HOME, web.getLastLoadedUrl());

        launch(notification("url", "https://elsewhere.example/offer.php"));
        assertEquals(HOME, web.getLastLoadedUrl());

        // newIntent reaches the activity already running, the last one launched, instead of
        // creating one; notif_type=notice must still switch its page.
        controller.newIntent(notification("notif_type", "notice"));
        assertEquals("https://portal.example/notice_board.php", web.getLastLoadedUrl());
    }

    @Test
    public void linksStayInsideOrOpenOutside() {
        launch();
        assertFalse(openLink("https://portal.example/games.php"));

        // A tel link leaves the WebView as ACTION_VIEW carrying the same URI, and a chat link on
        // another host goes out the same way.
        assertTrue(openLink("tel:123"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:123"), dial.getData());

        assertTrue(openLink("https://wa.me/911234"));
        assertEquals(Uri.parse("https://wa.me/911234"), shadowOf(activity).getNextStartedActivity().getData());

        // checkActivities(true) makes startActivity throw when nothing resolves the intent. The
        // mailto link is still reported handled, and the user gets the App not found toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(openLink("mailto:help@portal.example"));
        assertEquals("App not found", ShadowToast.getTextOfLatestToast());
    }

    private Uri payAndAnswer(int resultCode, Intent reply) {
        assertTrue(openLink("upi://pay?pa=shop@upi&pn=Shop&am=150.00&tr=ORD1&cu=INR"));
        Intent upi = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("upi://pay?pa=shop@upi&pn=Shop&am=150.00&tr=ORD1&cu=INR"), upi.getData());
        shadowOf(activity).receiveResult(upi, resultCode, reply);
        ShadowLooper.idleMainLooper();
        return Uri.parse(web.getLastLoadedUrl());
    }

    @Test
    public void upiResultGoesToWalletReturnThenWallet() {
        launch();
        // A UPI app replies with one response extra in query-string form. Status=SUCCESS is shown
        // as Done, and txnRef, txnId and ApprovalRefNo become order_id, txn_id and appr.
        Intent reply = new Intent().putExtra("response",
                "txnId=T123&responseCode=00&Status=SUCCESS&txnRef=ORD1&ApprovalRefNo=R9");
        Uri back = payAndAnswer(Activity.RESULT_OK, reply);
        assertEquals("Transaction: Done", ShadowToast.getTextOfLatestToast());
        assertEquals("/api_update_balance.php", back.getPath());
        assertEquals("Done", back.getQueryParameter("status"));
        assertEquals("ORD1", back.getQueryParameter("order_id"));
        assertEquals("T123", back.getQueryParameter("txn_id"));
        assertEquals("R9", back.getQueryParameter("appr"));

        // The wallet step waits for that return page to finish, then for 1200 ms. At 1199 ms the
        // page is unchanged; one more millisecond loads the wallet with upi=SUCCESS.
        web.getWebViewClient().onPageFinished(webView, back.toString());
        ShadowLooper.idleMainLooper(1199, TimeUnit.MILLISECONDS);
        assertEquals(back.toString(), web.getLastLoadedUrl());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals("https://portal.example/user_wallet.php?upi=SUCCESS", web.getLastLoadedUrl());

        // A cancelled result with no reply intent is reported as Failed.
        assertEquals("Failed", payAndAnswer(Activity.RESULT_CANCELED, null).getQueryParameter("status"));

        assertTrue(openLink("intent://pay?pa=shop@upi&tr=ORD3#Intent;scheme=upi;component=com.upi.app/.Pay;end"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());
    }

    @Test
    public void upiWithoutAppShowsNotFound() {
        launch();
        // With activity checking on and no UPI app registered, starting the request throws, and
        // the activity answers with a UPI Not Found dialog rather than a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(openLink("upi://pay?pa=shop@upi&tr=ORD2"));
        assertEquals("UPI Not Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void fileChooserHandsPickedFilesToPage() {
        launch();
        WebChromeClient chrome = web.getWebChromeClient();
        // A one-slot array lets the lambda store what the callback receives. The chooser params
        // are null, so the accepted types checked below cannot come from them.
        Uri[][] received = new Uri[1][];
        assertTrue(chrome.onShowFileChooser(webView, value -> received[0] = value, null));
        // The started activity is a chooser wrapping an ACTION_GET_CONTENT intent in EXTRA_INTENT,
        // limited to images and PDFs.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertArrayEquals(new String[]{"image/*", "application/pdf"},
                content.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        // A multi-file pick arrives as ClipData rather than getData, and both URIs must reach the
        // page in pick order.
        Intent picked = new Intent();
        ClipData clip = ClipData.newRawUri("files", Uri.parse("content://files/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://files/2")));
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
        assertArrayEquals(new Uri[]{Uri.parse("content://files/1"), Uri.parse("content://files/2")}, received[0]);

        // Setting a non-null value first lets the cancel case prove the callback was called with
        // null, not merely left uncalled.
        received[0] = new Uri[0];
        chrome.onShowFileChooser(webView, value -> received[0] = value, null);
        Intent cancelled = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void downloadIsEnqueuedWithHeaders() {
        launch();
        String url = "https://portal.example/files/statement.pdf";
        // The cookie is set for the file's url so the download request can carry it as its Cookie
        // header, checked below.
        CookieManager.getInstance().setCookie(url, "sid=42");
        // The arguments are url, user agent, content disposition, mime type and length. The
        // expected title matches both the disposition's filename and the url's last segment.
        web.getDownloadListener().onDownloadStart(url, "TestAgent",
                "attachment; filename=\"statement.pdf\"", "application/pdf", 100);

        DownloadManager dm = activity.getSystemService(DownloadManager.class);
        ShadowDownloadManager shadowDm = shadowOf(dm);
        assertEquals(1, shadowDm.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowDm.getRequest(0));
        assertEquals("statement.pdf", request.getTitle().toString());
        assertEquals("application/pdf", request.getMimeType().toString());
        List<Pair<String, String>> headers = request.getRequestHeaders();
        assertTrue(headers.contains(Pair.create("Cookie", "sid=42")));
        assertTrue(headers.contains(Pair.create("User-Agent", "TestAgent")));
        assertTrue(request.getDestination().getPath().endsWith("/Download/statement.pdf"));
        assertEquals("Downloading: statement.pdf", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullToRefreshReloadsExceptOnLiveChat() {
        launch();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        // SwipeRefreshLayout has no public getter for its listener, so it is read from the private
        // mListener field; a rename of that field in the library breaks this line.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        pageFinished(HOME);
        assertTrue(swipe.isEnabled());
        // Calling the listener directly bypasses the disabled layout. The unchanged count on live
        // chat therefore shows the activity itself skips the reload, not just the gesture.
        refresh.onRefresh();
        assertEquals(1, web.getReloadInvocations());

        pageFinished("https://portal.example/live_chat.php");
        assertFalse(swipe.isEnabled());
        refresh.onRefresh();
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void backGoesBackThenAsksToExit() {
        launch();
        // canGoBack decides the outcome: true goes back in the WebView; false shows an EXIT dialog
        // whose positive button finishes the activity.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());

        web.setCanGoBack(false);
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("EXIT", shadowOf(exit).getTitle().toString());
        click(exit, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeServesThePage() {
        launch();
        MainActivity.AndroidNotifyBridge bridge =
                (MainActivity.AndroidNotifyBridge) web.getJavascriptInterface("AndroidNotify");
        // On a device, bridge methods run off the main thread, so the test idles before reading
        // the toast.
        bridge.showToast("Welcome");
        ShadowLooper.idleMainLooper();
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());

        // Login data is served only while the page set through onPageStarted is on the portal's
        // host. After a page start on another host, the same saved values read back as empty
        // strings.
        web.getWebViewClient().onPageStarted(webView, HOME, null);
        bridge.saveLoginPref("9876543210", "secret");
        assertEquals("9876543210:::secret", bridge.getLoginPref());
        assertEquals("9876543210", bridge.getSavedMobile());
        assertEquals("secret", bridge.getSavedPass());
        web.getWebViewClient().onPageStarted(webView, "https://elsewhere.example/", null);
        assertEquals("", bridge.getLoginPref());
        assertEquals("", bridge.getSavedPass());
        web.getWebViewClient().onPageStarted(webView, HOME, null);
        // An empty password makes getLoginPref return an empty string, not the mobile joined to
        // nothing.
        bridge.saveLoginPref("9876543210", "");
        assertEquals("", bridge.getLoginPref());
        bridge.clearLoginPref();
        assertEquals("", bridge.getSavedMobile());

        bridge.subscribeUserTopic(" DM00009 ");
        assertTrue(subscribedTopics().contains("Subscribed to topic DM00009"));

        // The settings intent is started through the application context, which is why it is read
        // from the application's shadow; it names this package.
        bridge.openNotificationSettings();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.soldara", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void systemBarBackgroundsTakeInsetHeights() {
        launch();
        // The status-bar inset is 48 at the top and the navigation-bar inset 36 at the bottom.
        // Each background view's height must become exactly its bar's inset.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 48, 0, 0))
                .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 36))
                .build();
        ViewCompat.dispatchApplyWindowInsets(activity.getWindow().getDecorView(), insets);
        View status = activity.findViewById(R.id.statusBarBackground);
        View nav = activity.findViewById(R.id.navigationBarBackground);
        assertEquals(48, status.getLayoutParams().height);
        assertEquals(36, nav.getLayoutParams().height);

        // Both bars are transparent (color 0) and neither light-appearance flag is set, so the
        // system draws light icons over the app's own background views.
        assertEquals(0, activity.getWindow().getStatusBarColor());
        assertEquals(0, activity.getWindow().getNavigationBarColor());
        assertEquals(0, activity.getWindow().getInsetsController().getSystemBarsAppearance()
                & (WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS));
    }

    @Test
    public void portalPagePermissionRequestsAreGranted() {
        launch();
        String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        assertArrayEquals(asked, permissionsGranted("https://portal.example", asked));
        assertArrayEquals(new String[0], permissionsGranted("https://elsewhere.example", asked));
    }

    /**
     * Feeds a hand-made PermissionRequest to onPermissionRequest and returns what grant received.
     * It returns an empty array on deny and null when neither was called, so a denial stays
     * distinct from no answer.
     */
    private String[] permissionsGranted(String origin, String[] asked) {
        String[][] granted = new String[1][];
        web.getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(origin); }
            @Override public String[] getResources() { return asked; }
            @Override public void grant(String[] resources) { granted[0] = resources; }
            @Override public void deny() { granted[0] = new String[0]; }
        });
        return granted[0];
    }
}
