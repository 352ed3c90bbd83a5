/*
 * Wraps one web portal in a full-screen WebView and adds native services around it. Every
 * navigation passes through handleUrl, which keeps http(s) pages in the view and hands UPI, phone,
 * mail, chat and other schemes to outside apps. A UPI payment is started through upiLauncher; its
 * result is parsed into an outcome, sent to a callback page, and then followed by a delayed jump
 * to the wallet page. Each finished page load also tries to read a user id from the page, store
 * it, subscribe a push topic for it and upload the push token. The pending order fields,
 * lastUpiStatus and pendingWalletRedirect are shared by launchUpiIntent, the result callback and
 * onPageFinished, and are set in that order.
 */
package com.soldara;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    // ✅ Home URL
    private static final String START_URL = "https://portal.example/home.php";

    // ✅ APIs
    private static final String SAVE_TOKEN_URL =
            "https://portal.example/update_token.php";

    // ✅ ✨ Callback URL API
    private static final String WALLET_RETURN_URL =
            "https://portal.example/api_update_balance.php";
    /**
     * Wallet page: the target of wallet-type notification taps, the next parameter of the payment
     * callback and the page shown after a UPI result.
     */
    private static final String WALLET_URL =
            "https://portal.example/user_wallet.php";

    // ✅ API key sent with balance updates
    private static final String API_SECRET_KEY = "YOUR_API_SECRET_KEY";

    // ✅ SharedPreferences
    private static final String PREFS = "dm777_prefs";
    /**
     * Holds the normalized user id; once it is set, attemptAutoSetUserIdFromPage stops probing
     * pages.
     */
    private static final String KEY_USER_ID = "user_id";
    /**
     * Stores "userId|token" from the last upload the server accepted, so page loads with an
     * unchanged pair send nothing.
     */
    private static final String KEY_LAST_TOKEN = "last_fcm_token_sig";

    // ✅ STRING PATHS
    private static final String LIVE_CHAT_PATH = "/live_chat.php";

    private WebView webView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Holds the WebView's chooser callback from onShowFileChooser until pickFileLauncher answers
     * it; it is cleared after a single use.
     */
    private ValueCallback<Uri[]> filePathCallback;

    // ✅✅✅ Notification channel IDs
    public static final String CHANNEL_MARKET = "market_v2";
    /**
     * Channel IDs shared by createOrUpdateNotificationChannels; each ID carries its own fixed
     * sound.
     */
    public static final String CHANNEL_CHAT   = "chat_v2";
    public static final String CHANNEL_WIN    = "win_v2";

    /**
     * Order reference of the UPI payment in progress, read from the payment link at launch; empty
     * when no payment is pending.
     */
    private String pendingOrderId = "";
    private String pendingUpiUrl = "";
    /**
     * Armed only after a UPI result has been sent to the callback page; onPageFinished consumes it
     * once to move on to the wallet page.
     */
    private boolean pendingWalletRedirect = false;

    // "SUCCESS" | "FAILED" | "PENDING"
    private String lastUpiStatus = "PENDING";

    // Page now loading in the WebView (set on the UI thread, read by the JS bridge's thread)
    private volatile String pageUrl = "";

    /**
     * Result of one UPI payment; decideUpiOutcome picks it, and its name is later passed to the
     * wallet page as the upi parameter.
     */
    enum UpiOutcome { SUCCESS, FAILED, PENDING }

    /**
     * Launchers are registered in field initializers because the Activity Result API requires
     * registration before the activity is started.
     */
    private final ActivityResultLauncher<Intent> pickFileLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // A result with no waiting chooser callback is dropped.
                        if (filePathCallback == null) return;

                        // Stays null when the user backs out or nothing comes back; null tells the
                        // WebView that no file was picked.
                        Uri[] results = null;
                        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                            // A multi-select arrives as ClipData and a single pick as the data
                            // URI, so ClipData is checked first.
                            if (result.getData().getClipData() != null) {
                                int itemCount = result.getData().getClipData().getItemCount();
                                results = new Uri[itemCount];
                                for (int i = 0; i < itemCount; i++) {
                                    results[i] = result.getData().getClipData().getItemAt(i).getUri();
                                }
                            } else if (result.getData().getData() != null) {
                                results = new Uri[]{result.getData().getData()};
                            }
                        }
                        // The WebView waits for exactly one answer per chooser; clearing the field
                        // afterwards keeps a stale callback from being answered twice.
                        filePathCallback.onReceiveValue(results);
                        filePathCallback = null;
                    }
            );

    /**
     * The grant result is ignored; if it is denied, notifications stay blocked.
     */
    private final ActivityResultLauncher<String> postNotifPerm =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    granted -> { }
            );

    // ✅ Storage permission launcher (not used)
    private final ActivityResultLauncher<String> storagePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> { });
    /**
     * Only the download listener launches this; after a grant nothing resumes, so the download
     * starts only when tapped again.
     */
    private final ActivityResultLauncher<String> writeStoragePermLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                granted -> { /* after grant, user taps download again */ }
    );

    // ✅✅✅ UPI RESULT LAUNCHER (PAYTM / PHONEPE / GPAY etc)
    private final ActivityResultLauncher<Intent> upiLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {

                        // The order id saved at launch wins; otherwise tr, tid, txnref or order_id
                        // is read again from the stored link, and "" results when neither gives
                        // one.
                        String oid = (pendingOrderId != null && !pendingOrderId.trim().isEmpty())
                                ? pendingOrderId.trim()
                                : extractOrderIdFromUpiUrl(pendingUpiUrl);

                        Intent data = result.getData();
                        int rc = result.getResultCode();

                        // All result extras and the data URI are joined into one decoded "k=v&..."
                        // string, which is then split into a lowercase-keyed map.
                        String rawResp = collectUpiRawResponse(data);
                        Map<String, String> kv = parseUpiKeyValues(rawResp);

                        UpiOutcome outcome = decideUpiOutcome(rawResp, kv, rc);

                        // Maps the outcome to the status words the callback endpoint receives:
                        // Done, Failed or Pending.
                        String apiStatus;
                        if (outcome == UpiOutcome.SUCCESS) apiStatus = "Done";
                        else if (outcome == UpiOutcome.FAILED) apiStatus = "Failed";
                        else apiStatus = "Pending";

                        // Kept for onPageFinished, which appends it to the wallet URL; setting
                        // pendingWalletRedirect arms that step.
                        lastUpiStatus = outcome.name();
                        pendingWalletRedirect = true;

                        Toast.makeText(MainActivity.this, "Transaction: " + apiStatus, Toast.LENGTH_SHORT).show();

                        // Each value is tried under several key spellings, all lowercase because
                        // parseUpiKeyValues lowercases keys; firstNonEmpty gives null when none
                        // match, and the null checks below turn that into an empty parameter.
                        String txnId  = firstNonEmpty(valueOrEmpty(kv, "txnid"),
                                valueOrEmpty(kv, "txn_id"),
                                valueOrEmpty(kv, "transactionid"),
                                valueOrEmpty(kv, "transaction_id"));

                        String txnRef = firstNonEmpty(valueOrEmpty(kv, "txnref"),
                                valueOrEmpty(kv, "txn_ref"),
                                valueOrEmpty(kv, "ref"),
                                valueOrEmpty(kv, "refid"));

                        String appr = firstNonEmpty(valueOrEmpty(kv, "approvalrefno"),
                                valueOrEmpty(kv, "approval_ref_no"),
                                valueOrEmpty(kv, "approvalref"),
                                valueOrEmpty(kv, "rrn"));

                        String respCode = firstNonEmpty(valueOrEmpty(kv, "responsecode"),
                                valueOrEmpty(kv, "respcode"),
                                valueOrEmpty(kv, "response_code"));
                        String rawShort = rawResp == null ? "" : rawResp;
                        // Caps the raw text at 500 characters to keep the callback URL bounded; a
                        // 740-character response is sent as its first 500.
                        if (rawShort.length() > 500) rawShort = rawShort.substring(0, 500);

                        // The URL starts with WALLET_RETURN_URL, which onPageFinished matches with
                        // startsWith to run the wallet redirect; each value is Uri.encode'd so an
                        // & or = inside a response cannot split the query.
                        String redirect =
                                WALLET_RETURN_URL
                                        + "?key=" + Uri.encode(API_SECRET_KEY)
                                        + "&status=" + Uri.encode(apiStatus)
                                        + "&order_id=" + Uri.encode(oid)
                                        + "&method=UPI_INTENT"
                                        + "&client_rc=" + Uri.encode(String.valueOf(rc))
                                        + "&resp_code=" + Uri.encode(respCode == null ? "" : respCode)
                                        + "&txn_id=" + Uri.encode(txnId == null ? "" : txnId)
                                        + "&txn_ref=" + Uri.encode(txnRef == null ? "" : txnRef)
                                        + "&appr=" + Uri.encode(appr == null ? "" : appr)
                                        + "&raw=" + Uri.encode(rawShort)
                                        + "&next=" + Uri.encode(WALLET_URL);

                        if (webView != null) webView.loadUrl(redirect);

                        // Cleared so a later result without a fresh launch cannot reuse this order
                        // id.
                        pendingOrderId = "";
                        pendingUpiUrl = "";
                    }
            );

    /**
     * setContentView must come before setupSystemBarPaddings, which finds the bar background
     * views, and initWebView must come before notification routing, which loads pages into the
     * WebView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ✅✅ Keyboard hidden at start; layout resizes when keyboard shows
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );

        setContentView(R.layout.activity_main);

        // ✅ IMPORTANT: edge-to-edge padding support (prevents bottom-nav cut)
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // With decor no longer fitting system windows, content draws under the bars; this sizes
        // the placeholder views to the bar heights.
        setupSystemBarPaddings();
        updateSystemBars();

        // ✅ Check internet
        if (!CheckNetwork.isInternetAvailable(this)) {
            // With no connection a dialog closes the activity, and the return skips all setup, so
            // webView stays null.
            new AlertDialog.Builder(this).setTitle("Internet Connection Error").setMessage("Please check your Mobile Data or Wi-Fi.").setPositiveButton("OK", (dialog, which) -> finish()).show(); return;
        }

        // ✅ Create channels (safe on Android 8+)
        createOrUpdateNotificationChannels();

        // ✅ POST_NOTIFICATIONS handle
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                postNotifPerm.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        // ✅ Subscribe to the broadcast topic
        FirebaseMessaging.getInstance().subscribeToTopic("all_DesawarMatka777");

        swipeRefresh = findViewById(R.id.swipeContainer);
        webView = findViewById(R.id.webView);

        initWebView();
        attachSwipeToRefresh();

        // Runs at startup so a stored user id can upload a changed token before any page loads.
        trySaveTokenIfPossible();

        // A routed notification tap loads its own page instead of home, so exactly one URL is
        // loaded either way.
        boolean openedFromNotif = handleNotificationIntent(getIntent());
        if (!openedFromNotif) webView.loadUrl(START_URL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // System bar styling is reapplied on every resume and whenever window focus returns.
        updateSystemBars();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) updateSystemBars();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest tap; an unmatched tap leaves the
        // current page in place rather than loading home.
        setIntent(intent);
        handleNotificationIntent(intent);
    }

    /**
     * ✅ ONLY NOTIFICATION CLICK NAVIGATION:
     * Supports BOTH:
     *  - data payload keys: link_url / url / type
     *  - plus click_action from notification payload
     *
     * Priority:
     * 1) link_url/url (http/https on the portal) -> open directly
     * 2) type ->
     *    - live_chat -> /live_chat.php
     *    - notice -> /notice_board.php
     *    - deposit.. withdrawal..(wallet) -> /user_wallet.php
     *    - win_alert/lose -> open HOME
     */
    private boolean handleNotificationIntent(Intent intent) {
        // Returns whether a route matched, even when webView is null; a null intent returns false,
        // so onCreate loads the home page.
        if (intent == null) return false;

        // ✅ Support multiple keys
        String linkUrl = firstNonEmpty(
                intent.getStringExtra("link_url"),
                intent.getStringExtra("url"),
                intent.getStringExtra("target_url"),
                intent.getStringExtra("click_action")
        );

        String type = firstNonEmpty(
                intent.getStringExtra("type"),
                intent.getStringExtra("notif_type"),
                intent.getStringExtra("push_type")
        );

        // 1) Direct link to the portal
        if (linkUrl != null && !linkUrl.isEmpty() && (linkUrl.startsWith("http://") || linkUrl.startsWith("https://")) && isPortalUrl(linkUrl)) {
            // A link counts only when it is http(s) and its host equals the home page's host; any
            // other link falls through to type routing, so an outside link with type "notice"
            // still opens the notice board.
            if (webView != null) webView.loadUrl(linkUrl);
            return true;
        }

        // 2) Type-based routing
        if (type != null) {
            // Types are trimmed and lowercased in the ROOT locale, so " Live_Chat " matches;
            // unknown types fall through and return false.
            String t = type.trim().toLowerCase(Locale.ROOT);

            // ✅ Live chat
            if (t.equals("chat") || t.equals("live_chat") || t.equals("message") || t.equals("livechat")) {
                if (webView != null) {
                    webView.loadUrl("https://portal.example" + LIVE_CHAT_PATH);
                }
                return true;
            }

            // ✅ Notice board
            if (t.equals("notice") || t.equals("admin_notice") || t.equals("announcement")) {
                if (webView != null) {
                    webView.loadUrl("https://portal.example/notice_board.php");
                }
                return true;
            }

            // ✅ Deposit / Withdrawal / Wallet
            // Covers multiple backend notification types: deposit_*, withdrawal_*, wallet_*, credit, debit, transaction, etc.
            boolean isDeposit =
                    equalsAnyIgnoreCase(t,
                            "deposit", "deposit_approved", "deposit_done", "deposit_success", "deposit_rejected",
                            "wallet_credit", "wallet_add", "credit", "add_money",
                            "deposit_withdrawal", "transaction", "wallet"
                    );

            // Both lists share some names and both lead to the wallet page, so matching either one
            // is enough.
            boolean isWithdraw =
                    equalsAnyIgnoreCase(t,
                            "withdraw", "withdrawal", "withdrawal_approved", "withdraw_done", "withdraw_success",
                            "withdrawal_rejected", "wallet_debit", "wallet_withdraw", "debit", "payout",
                            "withdraw_request_approved", "deposit_withdrawal", "transaction", "wallet"
                    );

            if (isDeposit || isWithdraw) {
                if (webView != null) {
                    webView.loadUrl(WALLET_URL);
                }
                return true;
            }

            // ✅ Win / Lose
            if (t.equals("win") || t.equals("win_alert") || t.equals("lose") || t.equals("result") || t.equals("market_result")) {
                if (webView != null) {
                    webView.loadUrl(START_URL);
                }
                return true;
            }
        }

        // 3) Not handled
        return false;
    }

    /**
     * Returns the first argument that is non-blank, trimmed; (null, "  ", " a ") gives "a", and
     * all-blank or all-null input gives null.
     */
    private String firstNonEmpty(String... arr) {
        if (arr == null) return null;
        for (String s : arr) {
            if (s != null) {
                s = s.trim();
                if (!s.isEmpty()) return s;
            }
        }
        return null;
    }

    /**
     * A null value gives false and null entries in the list are skipped.
     */
    private boolean equalsAnyIgnoreCase(String v, String... arr) {
        if (v == null) return false;
        for (String a : arr) {
            if (a != null && v.equalsIgnoreCase(a)) return true;
        }
        return false;
    }

    /**
     * ✅✅✅ ONLY 3 CHANNELS (customer-friendly)
     * ✅✅✅ importance high always
     * ✅✅✅ sound/vibration locked by channel
     */
    private void createOrUpdateNotificationChannels() {
        // Channels exist only from API 26; older versions skip this step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return; // ✅ channel optional on below 8

        NotificationManager nm =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;

        // ✅ your sound filenames in res/raw
        Uri marketSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification);
        // Each sound is an android.resource URI built from the package name and a raw resource id.
        Uri chatSound   = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.message);
        Uri winSound    = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.done);

        // Notification usage and sonification content type play the channel sound on the
        // notification stream.
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // ✅ Market / Notice
        NotificationChannel marketCh =
                new NotificationChannel(CHANNEL_MARKET, "Market Updates", NotificationManager.IMPORTANCE_HIGH);
        marketCh.setDescription("Market / Notice notifications");
        marketCh.enableVibration(true);
        marketCh.setSound(marketSound, attrs);

        // ✅ Live Chat
        NotificationChannel chatCh =
                new NotificationChannel(CHANNEL_CHAT, "Live Chat", NotificationManager.IMPORTANCE_HIGH);
        chatCh.setDescription("Live chat message notifications");
        chatCh.enableVibration(true);
        chatCh.setSound(chatSound, attrs);

        // ✅ Wallet / Win-Lose
        NotificationChannel winCh =
                new NotificationChannel(CHANNEL_WIN, "Wallet / Win", NotificationManager.IMPORTANCE_HIGH);
        winCh.setDescription("Wallet + Win/Lose notifications");
        winCh.enableVibration(true);
        winCh.setSound(winSound, attrs);

        // Creating an ID that already exists only updates its name and description; sound,
        // vibration and importance apply only when the ID is first created, so changing them needs
        // new channel IDs.
        nm.createNotificationChannel(marketCh);
        nm.createNotificationChannel(chatCh);
        nm.createNotificationChannel(winCh);

        Log.d(TAG, "✅ Notification Channels created/updated with IMPORTANCE_HIGH");
    }

    // =========================
    // ✅ LIVE CHAT HELPERS
    // =========================
    private boolean isLiveChatUrl(String url) {
        // A substring test, so any URL with that path anywhere, query strings included, counts;
        // null gives false.
        return (url != null && url.contains(LIVE_CHAT_PATH));
    }

    private static boolean isPortalUrl(String url) {
        // Compares only hosts, ignoring case, scheme, port and path, so http and https on the same
        // host both pass; a URL with no host, such as about:blank, gives false.
        return url != null && Uri.parse(START_URL).getHost().equalsIgnoreCase(Uri.parse(url).getHost());
    }

    private void attachSwipeToRefresh() {
        swipeRefresh.setOnRefreshListener(() -> {
            // A pull on the live chat page just stops the spinner without reloading;
            // onPageFinished also disables the gesture on that page.
            String current = webView.getUrl();
            if (isLiveChatUrl(current)) {
                swipeRefresh.setRefreshing(false);
                return;
            }
            webView.reload();
        });
    }

    private void initWebView() {
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);

        s.setAllowFileAccess(true);
        s.setAllowContentAccess(true);

        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);

        s.setSupportZoom(true);
        s.setBuiltInZoomControls(false);
        s.setDisplayZoomControls(false);

        s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        s.setJavaScriptCanOpenWindowsAutomatically(true);

        // ✅ Allow autoplay media (may help some pages)
        s.setMediaPlaybackRequiresUserGesture(false);

        // ✅ IMPORTANT: Cookies allow for sessions
        CookieManager cm = CookieManager.getInstance();
        // Third-party cookies are accepted for this WebView too; the same cookie store is later
        // copied into download requests.
        cm.setAcceptCookie(true);
        cm.setAcceptThirdPartyCookies(webView, true);

        // ✅ Pull-to-refresh ka fight na ho
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // ✅ Inject a web bridge so JS can call native code (toast, user id, topics, settings, login prefs)
        webView.addJavascriptInterface(new AndroidNotifyBridge(this), "AndroidNotify");

        webView.setWebViewClient(new WebViewClient() {

            // Both overloads route to handleUrl, the request form on newer platform versions and
            // the String form on older ones; returning true stops the WebView from loading the
            // URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String url = (uri != null) ? uri.toString() : "";
                return handleUrl(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Updated at the start of every load so the bridge's portal check sees the page
                // whose scripts are calling it.
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // ✅ ensure cookies get saved on some devices
                try { CookieManager.getInstance().flush(); } catch (Exception ignored) {}

                // Disables the swipe gesture on live chat and enables it elsewhere; the spinner is
                // always stopped, ending a pull-triggered reload.
                boolean onLiveChat = isLiveChatUrl(url);
                swipeRefresh.setEnabled(!onLiveChat);
                swipeRefresh.setRefreshing(false);

                // ✅ try userId from DOM (auto)
                attemptAutoSetUserIdFromPage();

                // ✅ try save token whenever page loads (in case userId injected late)
                trySaveTokenIfPossible();

                // -------------------------
                // ✅ UPI -> API -> wallet redirect after page paint
                // -------------------------
                if (url != null && url.startsWith(WALLET_RETURN_URL) && pendingWalletRedirect) {
                    // Runs once per payment: after 1200 ms the page must still be the callback
                    // URL, then the wallet page opens with the outcome, so FAILED loads the wallet
                    // URL with ?upi=FAILED.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        try {
                            String cur = (webView != null) ? webView.getUrl() : "";
                            // If the user has already left the callback page, no redirect happens;
                            // the flag is cleared on every path, errors included, so it never
                            // fires twice.
                            if (cur != null && cur.startsWith(WALLET_RETURN_URL)) {
                                pendingWalletRedirect = false;
                                if (webView != null) {
                                    String st = (lastUpiStatus == null || lastUpiStatus.trim().isEmpty())
                                            ? "PENDING" : lastUpiStatus.trim();
                                    webView.loadUrl(WALLET_URL + "?upi=" + Uri.encode(st));
                                }
                            } else {
                                pendingWalletRedirect = false;
                            }
                        } catch (Exception ignored) {
                            pendingWalletRedirect = false;
                        }
                    }, 1200);
                }
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                runOnUiThread(()-> {
                    // Every requested resource is granted only when the requesting origin's host
                    // matches the portal host; all others are denied, and the decision runs on the
                    // UI thread.
                    if (isPortalUrl(request.getOrigin().toString())) request.grant(request.getResources());
                    else request.deny();
                });
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Stored for pickFileLauncher; returning true tells the WebView this activity will
                // answer the callback.
                MainActivity.this.filePathCallback = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");

                String[] mimetypes = {"image/*", "application/pdf"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);

                pickFileLauncher.launch(Intent.createChooser(intent, "Select File"));
                return true;
            }
        });

        // ✅✅✅ Download Listener (URL download safely)
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // ✅ If Android 9 or below, storage permission may be needed
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    // Writing to the public Downloads folder needs this permission only on API 28
                    // and below; without it the permission is requested and this tap ends.
                    if (ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        writeStoragePermLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        Toast.makeText(MainActivity.this, "Download: allow storage permission", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                try {
                    // The name comes from Content-Disposition, the URL and the MIME type; if it is
                    // blank the fallback is "download" plus the MIME extension, so application/pdf
                    // gives "download.pdf" and an unknown type gives "download".
                    String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);

                    if (filename == null || filename.trim().isEmpty()) {
                        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
                        filename = "download" + (ext != null ? ("." + ext) : "");
                    }

                    DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));

                    // DownloadManager fetches the file itself, outside the WebView, so the session
                    // cookies and user agent are copied to let login-bound files download.
                    String cookies = CookieManager.getInstance().getCookie(url);
                    if (cookies != null) req.addRequestHeader("Cookie", cookies);

                    if (userAgent != null) req.addRequestHeader("User-Agent", userAgent);
                    if (mimetype != null) req.setMimeType(mimetype);

                    req.setTitle(filename);
                    req.setDescription("Downloading…");

                    // ✅ show download in system notification
                    req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    // ✅ Save in Downloads (best effort)
                    req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

                    // ✅ allow scanning to system gallery/files (helps sometimes)
                    req.allowScanningByMediaScanner();

                    // enqueue returns at once, so the toast means queued, not finished; an error
                    // while building the request, such as an unparsable URL, shows "Download
                    // failed" instead.
                    DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    if (dm != null) dm.enqueue(req);

                    Toast.makeText(MainActivity.this, "Downloading: " + filename, Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns true when the URL is handled outside the WebView and false to let it load; a null
     * URL is blocked; checks run in order: UPI or intent links, phone, mail and chat schemes,
     * chat-host substrings, then any non-http(s) scheme.
     */
    private boolean handleUrl(WebView view, String url) {
        if (url == null) return true;
        String lower = url.toLowerCase(Locale.ROOT);

        if (lower.startsWith("upi://pay") || lower.startsWith("intent://")) {
            launchUpiIntent(url);
            return true;
        }

        if (lower.startsWith("tel:") || lower.startsWith("mailto:") || lower.startsWith("whatsapp:")) {
            try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); }
            catch (Exception e) { Toast.makeText(this, "App not found", Toast.LENGTH_SHORT).show(); }
            return true;
        }

        // Matches these substrings anywhere in the lowercased URL, http(s) links included, and
        // opens them in an outside app; a missing app shows a toast.
        if (lower.contains("wa.me") || lower.contains("api.whatsapp.com") || lower.contains("t.me")) {
            try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); }
            catch (Exception e) { Toast.makeText(this, "App not found", Toast.LENGTH_SHORT).show(); }
            return true;
        }

        Uri uri = null;
        try { uri = Uri.parse(url); } catch (Exception ignored) {}
        String scheme = (uri != null && uri.getScheme() != null) ? uri.getScheme() : "";

        // Only http and https reach the WebView.
        if (scheme.equals("http") || scheme.equals("https")) return false;

        // Any other scheme is offered to an outside app; a failure is ignored and the WebView
        // still does not load it.
        try { startActivity(new Intent(Intent.ACTION_VIEW, uri)); } catch (Exception ignored) {}
        return true;
    }

    private void launchUpiIntent(String upiUrl) {
        try {
            // Set first so the raw link is kept even if parsing fails; for an intent link with upi
            // data it is replaced below by the inner upi link.
            pendingUpiUrl = upiUrl;

            Intent i;
            if (upiUrl != null && upiUrl.toLowerCase(Locale.ROOT).startsWith("intent://")) {
                i = Intent.parseUri(upiUrl, Intent.URI_INTENT_SCHEME);
                // Clearing the component and selector means the target is resolved only from the
                // action and data, not from a component named in the link.
                i.setComponent(null);
                i.setSelector(null);

                String dataStr = (i.getDataString() != null) ? i.getDataString() : "";
                if (dataStr.toLowerCase(Locale.ROOT).startsWith("upi://pay")) {
                    pendingOrderId = extractOrderIdFromUpiUrl(dataStr);
                    pendingUpiUrl = dataStr;
                } else {
                    pendingOrderId = extractOrderIdFromUpiUrl(upiUrl);
                }
            } else {
                pendingOrderId = extractOrderIdFromUpiUrl(upiUrl);
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(upiUrl));
            }

            // Reset for each launch: the status goes back to PENDING and the wallet redirect stays
            // disarmed until a result arrives.
            lastUpiStatus = "PENDING";
            pendingWalletRedirect = false;

            // ✅ keep your result callback
            upiLauncher.launch(i);

        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles the link; the pending fields keep their values
            // until the next launch.
            Toast.makeText(this, "UPI app not found", Toast.LENGTH_SHORT).show();
            new AlertDialog.Builder(this).setTitle("UPI Not Found").setMessage("No UPI apps like PhonePe, Paytm, or GPay found. Please install one to pay.").setPositiveButton("OK", null).show();
        } catch (Exception e) { Toast.makeText(this, "UPI open failed", Toast.LENGTH_SHORT).show(); }
    }

    private String extractOrderIdFromUpiUrl(String upiUrl) {
        if (upiUrl == null) return "";
        try {
            Uri u = Uri.parse(upiUrl);
            String tr  = safeParam(u, "tr");
            String tid = safeParam(u, "tid");
            String tx  = safeParam(u, "txnref");
            String oid = safeParam(u, "order_id");

            String ref = !tr.isEmpty() ? tr : (!tid.isEmpty() ? tid : (!tx.isEmpty() ? tx : oid));
            return ref.trim();
        } catch (Exception ignored) {
            return "";
        }
    }

    private String safeParam(Uri u, String key) {
        try {
            // getQueryParameter throws on opaque URIs; that and a missing key both become "", so
            // callers can test isEmpty without a null check.
            String v = (u != null) ? u.getQueryParameter(key) : null;
            return (v != null) ? v.trim() : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds "key=value&" for every extra with a non-empty string form, then the bare "response"
     * extra, then the data URI; an extra response="txnId=1&Status=SUCCESS" gives
     * "response=txnId=1&Status=SUCCESS&txnId=1&Status=SUCCESS".
     */
    private String collectUpiRawResponse(Intent data) {
        try {
            StringBuilder sb = new StringBuilder();

            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        Object val = extras.get(key);
                        if (val != null) {
                            String vStr = val.toString().trim();
                            if (!vStr.isEmpty()) {
                                sb.append(key).append("=").append(vStr).append("&");
                            }
                        }
                    }
                }

                String r = data.getStringExtra("response");
                // The bare response value is appended so its own pairs become top-level keys; it
                // is skipped if that exact value already sits between & separators.
                if (r != null && !r.trim().isEmpty() && !("&" + sb).contains("&" + r.trim() + "&")) {
                    sb.append(r.trim()).append("&");
                }

                if (data.getData() != null) {
                    String ds = data.getData().toString();
                    if (ds != null && !ds.trim().isEmpty()) sb.append(ds.trim()).append("&");
                }
                if (data.getDataString() != null) {
                    String ds = data.getDataString();
                    if (ds != null && !ds.trim().isEmpty()) sb.append(ds.trim()).append("&");
                }
            }

            String raw = sb.toString().trim();
            if (raw.endsWith("&")) raw = raw.substring(0, raw.length() - 1);

            // Decodes the joined string once, so an encoded %26 inside a value becomes & and
            // splits it later; malformed escapes leave the text unchanged, and any other error
            // makes the whole method return "".
            raw = safeDecode(raw);
            Log.d(TAG, "UPI raw=" + raw);
            return raw;

        } catch (Exception e) {
            return "";
        }
    }

    private String safeDecode(String s) {
        if (s == null) return "";
        try { return URLDecoder.decode(s, "UTF-8"); }
        catch (Exception e) { return s; }
    }

    private Map<String, String> parseUpiKeyValues(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;

        String s = raw.trim();
        if (s.isEmpty()) return map;

        int q = s.indexOf('?');
        if (q >= 0 && q + 1 < s.length()) s = s.substring(q + 1);

        // "Status=SUCCESS&txnRef=AB" becomes {status=SUCCESS, txnref=AB}.
        String[] parts = s.split("&");
        for (String p : parts) {
            if (p == null) continue;
            p = p.trim();
            if (p.isEmpty()) continue;

            int idx = p.indexOf('=');
            // Pieces with no '=' or a leading '=' are skipped; the value is everything after the
            // first '=', so "response=txnId=1" maps response to "txnId=1".
            if (idx <= 0) continue;

            // Keys are lowercased so valueOrEmpty lookups ignore case; a later repeat of a key
            // overwrites the earlier value.
            String k = p.substring(0, idx).trim().toLowerCase(Locale.ROOT);
            String v = p.substring(idx + 1).trim();

            // Braces and double quotes are stripped from values, so "\"SUCCESS\"}" becomes
            // SUCCESS.
            v = v.replace("}", "").replace("{", "").replace("\"", "");
            if (!k.isEmpty()) map.put(k, v);
        }
        return map;
    }

    /**
     * Lowercases the key to match the map; a missing key or null input gives "".
     */
    private String valueOrEmpty(Map<String, String> m, String k) {
        if (m == null || k == null) return "";
        String v = m.get(k.toLowerCase(Locale.ROOT));
        return (v == null) ? "" : v.trim();
    }

    private UpiOutcome decideUpiOutcome(String raw, Map<String, String> kv, int resultCode) {
        String lowRaw = (raw == null) ? "" : raw.trim().toLowerCase(Locale.ROOT);

        // A cancelled result is FAILED whatever the response says.
        if (resultCode == RESULT_CANCELED) return UpiOutcome.FAILED;

        // The response code is read under five key spellings and the status under five more; each
        // stays null when none is present.
        String respCode = firstNonEmpty(
                valueOrEmpty(kv, "responsecode"),
                valueOrEmpty(kv, "respcode"),
                valueOrEmpty(kv, "response_code"),
                valueOrEmpty(kv, "code"),
                valueOrEmpty(kv, "rc")
        );

        String status = firstNonEmpty(
                valueOrEmpty(kv, "status"),
                valueOrEmpty(kv, "txnstatus"),
                valueOrEmpty(kv, "transactionstatus"),
                valueOrEmpty(kv, "result"),
                valueOrEmpty(kv, "state")
        );

        if (status != null) status = status.toLowerCase(Locale.ROOT);
        if (respCode != null) respCode = respCode.toLowerCase(Locale.ROOT);

        // A response code of "0" or "00", or one containing "success", means SUCCESS.
        if (respCode != null) {
            if (respCode.equals("0") || respCode.equals("00") || respCode.contains("success"))
                return UpiOutcome.SUCCESS;
        }

        // Success words in status are checked before failure words; "s" and "submitted" also count
        // as success.
        if (status != null) {
            if (status.contains("success") || status.equals("00") || status.equals("s") || status.equals("submitted")
                    || status.contains("approved") || status.contains("completed") || status.contains("successful"))
                return UpiOutcome.SUCCESS;
        }

        // These search the whole lowercased raw text, so they also see pairs the map dropped or
        // overwrote.
        if (lowRaw.contains("status=success")
                || lowRaw.contains("status=00")
                || lowRaw.contains("result=success")
                || lowRaw.contains("status=submitted")
                || lowRaw.contains("status=captured")
                || lowRaw.contains("status=done")
                || lowRaw.contains("status=approved")
                || lowRaw.contains("status=completed")
                || lowRaw.contains("status=successful")) return UpiOutcome.SUCCESS;

        // Failure words in status count only after no success signal was found.
        if (status != null) {
            if (status.contains("fail") || status.contains("decline") || status.contains("cancel"))
                return UpiOutcome.FAILED;
        }

        // With RESULT_OK and no other signal the outcome is SUCCESS, unless the raw text is
        // exactly "status=failed" or "status=failure"; RESULT_OK with an empty response gives
        // SUCCESS.
        if (resultCode == RESULT_OK) {
            if (lowRaw.equals("status=failed") || lowRaw.equals("status=failure")) return UpiOutcome.FAILED;
            return UpiOutcome.SUCCESS;
        }

        // Result codes other than OK and CANCELED reach here: failure substrings give FAILED,
        // anything else PENDING, so code 5 with empty text gives PENDING.
        if (lowRaw.contains("status=fail")
                || lowRaw.contains("result=fail")
                || lowRaw.contains("status=cancel")) return UpiOutcome.FAILED;

        return UpiOutcome.PENDING;
    }

    @Override
    public void onBackPressed() {
        // Steps back through web history first; the exit prompt appears only when there is no page
        // to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("EXIT")
                    .setMessage("Are you sure you want to close this app?")
                    .setPositiveButton("Yes", (dialog, which) -> finish())
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    // -------------------------
    // ✅✅✅ AUTO USER ID (FROM DOM -> prefs + topic + token)
    // -------------------------
    private void attemptAutoSetUserIdFromPage() {
        if (webView == null) return;

        // If already saved, do nothing
        String already = prefs().getString(KEY_USER_ID, "");
        // After a user id is stored this is skipped on every later load; the bridge's setUserId
        // can still replace it.
        if (already != null && !already.trim().isEmpty()) return;

        try {
            // Looks in body data attributes, then localStorage keys, then window globals, and the
            // first non-empty value wins; any script error returns "".
            String js =
                    "(function(){try{"
                            + "var d=document.body&&document.body.dataset?document.body.dataset:{};"
                            + "var v=(d.dmUserId||d.dsUserId||d.userId||d.user_id||d.rkUserId||d.rkUser||'');"
                            + "if(!v){try{v=localStorage.getItem('dm_user_id')||localStorage.getItem('ds_user_id')||localStorage.getItem('user_id')||'';}catch(e){}}"
                            + "if(!v){v=window.__DM_USER_ID||window.__DS_USER_ID||window.__RK_USER_ID||'';}"
                            + "return String(v||'').trim();"
                            + "}catch(e){return ''}})();";

            // The callback receives the result JSON-encoded, hence cleanJsString before
            // normalizing.
            webView.evaluateJavascript(js, value -> {
                String uid = cleanJsString(value);
                uid = normalizeUserId(uid);

                if (uid.isEmpty()) return;

                // Save + Topic + Token
                setUserId(uid);
            });

        } catch (Exception e) {
            // ignore
        }
    }

    // ✅ User ID normalize (DM00001 / 00001 / DS00001 / RK00001 / DPB00001/KL00001/KB00001)
    private String normalizeUserId(String raw) {
        if (raw == null) return "";
        // The id is trimmed and uppercased before any check.
        String s = raw.trim().toUpperCase(Locale.ROOT);
        if (s.isEmpty()) return "";

        // Digits only gives "DM" plus a five-digit pad: "7" gives "DM00007" and "123456" gives
        // "DM123456"; numbers beyond int range throw here and end in "".
        try {
            // digits only
            if (s.matches("^\\d+$")) {
                // sirf numbers -> DM default
                return "DM" + String.format(Locale.ROOT, "%05d", Integer.parseInt(s));
            }

            // DM1 -> DM00001 etc
            if (s.startsWith("DM") || s.startsWith("DS") || s.startsWith("RK")||
                    s.startsWith("DP")||s.startsWith("DB")||s.startsWith("DPB")||
                    s.startsWith("KL")||s.startsWith("KLY")||s.startsWith("KB")||
                    s.startsWith("KBT")) {
                // The prefix is every non-digit and the number every digit, wherever they sit:
                // "dm12" gives "DM00012", "KLY3" gives "KLY00003" and "DM000012" gives "DM00012";
                // normalizing a result again returns the same value.
                String prefix = s.replaceAll("[0-9]", "");
                String numPart = s.replaceAll("[^0-9]", "");
                if (!numPart.isEmpty()) {
                    int n = Integer.parseInt(numPart);
                    return prefix + String.format(Locale.ROOT, "%05d", n);
                }
            }

            // fallback: keep as-is if looks like id
            if (s.length() >= 3) return s;

        } catch (Exception ignored) {}

        // Reached for blank input, for anything shorter than three characters without digits, and
        // for overflowing numbers.
        return "";
    }

    /**
     * evaluateJavascript delivers a JSON value, so a string DM7 arrives as "\"DM7\""; the outer
     * quotes are stripped and common escapes undone, and literal null or undefined gives "".
     */
    private String cleanJsString(String v) {
        if (v == null) return "";
        String s = v.trim();
        if (s.equals("null") || s.equals("undefined")) return "";
        // Remove quotes if JS returns "\"DM00001\""
        if (s.startsWith("\"") && s.endsWith("\"") && s.length() >= 2) {
            s = s.substring(1, s.length() - 1);
        }
        return s.replace("\\\"", "\"")
                .replace("\\n", "\n")
                .replace("\\t", "\t")
                .replace("\\\\", "\\")
                .trim();
    }

    // -------------------------
    // ✅ USER ID + TOPIC + TOKEN
    // -------------------------
    private SharedPreferences prefs() {
        // One private preferences file holds the user id, the token signature and the saved login.
        return getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    // ✅ Bridge can call this
    private void setUserId(String uid) {
        // Normalized here too, so bridge input gets the same format; input that normalizes to ""
        // is ignored.
        String s = normalizeUserId(uid);
        if (s.isEmpty()) return;

        String existing = prefs().getString(KEY_USER_ID, "");
        // The same id is not rewritten or resubscribed, but an upload is still tried, and the
        // signature check stops exact repeats.
        if (existing != null && existing.equals(s)) {
            // ensure backend update still
            trySaveTokenIfPossible();
            return;
        }

        // The topic name is the normalized id itself, such as DM00007.
        prefs().edit().putString(KEY_USER_ID, s).apply();

        // ✅ topic subscribe so notification hits this user
        FirebaseMessaging.getInstance().subscribeToTopic(s);

        // ✅ save token for this user
        trySaveTokenIfPossible();

        Log.d(TAG, "UserId set: " + s);
    }

    /**
     * ✅✅✅ This will call update_token.php if userId + token available.
     */
    private void trySaveTokenIfPossible() {
        String uid = prefs().getString(KEY_USER_ID, "");
        if (uid == null || uid.trim().isEmpty()) return; // not logged in yet

        // getToken is asynchronous; uid is captured now, and the listener runs later when the task
        // completes.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) return;

            String token = task.getResult();
            // A failed task or a token shorter than 20 characters is dropped without retry until
            // the next call.
            if (token == null || token.trim().length() < 20) return;

            // ✅ dedupe so same token is not spammed to server
            String sig = uid + "|" + token;
            // The signature is stored only after a 2xx reply, so failed uploads retry on the next
            // page load, and a new id or a rotated token changes it and triggers a send.
            String lastSig = prefs().getString(KEY_LAST_TOKEN, "");
            if (sig.equals(lastSig)) return;

            sendTokenToServer(uid, token, sig);
        });
    }

    private void sendTokenToServer(String userId, String fcmToken, String sig) {
        // Network I/O runs on a new plain thread for each call, off the main thread.
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                // The form body holds the user id, the token, the device model as device_id and a
                // fixed platform, each URL-encoded.
                String post =
                        "user_id="   + URLEncoder.encode(userId, "UTF-8") +
                                "&fcm_token=" + URLEncoder.encode(fcmToken, "UTF-8") +
                                "&device_id=" + URLEncoder.encode(Build.MODEL, "UTF-8") +
                                "&platform=" + URLEncoder.encode("android", "UTF-8");

                URL url = new URL(SAVE_TOKEN_URL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Both timeouts are 15 s; a timeout lands in the catch and only logs.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

                OutputStream os = conn.getOutputStream();
                os.write(post.getBytes("UTF-8"));
                os.flush();
                os.close();

                // getResponseCode sends the request and waits for the status; only a 2xx status
                // records the signature.
                int code = conn.getResponseCode();
                if (code >= 200 && code < 300) {
                    prefs().edit().putString(KEY_LAST_TOKEN, sig).apply();
                    Log.d(TAG, "Token saved OK: " + userId);
                } else {
                    Log.e(TAG, "Failed token save. HTTP: " + code + " userId=" + userId);
                }

            } catch (Exception e) {
                Log.e(TAG, "Error saving token: " + e.getMessage());
            } finally {
                // The connection is closed on every path, failures included.
                if (conn != null) conn.disconnect();
            }
        }).start();
    }

    // =========================
    // ✅ INSETS (status/nav bar background heights)
    // =========================
    private void setupSystemBarPaddings() {
        View statusBarBg = findViewById(R.id.statusBarBackground);
        View navBarBg = findViewById(R.id.navigationBarBackground);

        // Runs on every insets change, such as rotation or bars appearing, and sizes the two
        // background views to the status bar top and navigation bar bottom insets; a 24 px status
        // bar gives statusBarBg a height of 24, and missing views are skipped.
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> {

            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            int bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;

            if (statusBarBg != null) {
                ViewGroup.LayoutParams lp = statusBarBg.getLayoutParams();
                lp.height = top;
                statusBarBg.setLayoutParams(lp);
            }

            if (navBarBg != null) {
                ViewGroup.LayoutParams lp = navBarBg.getLayoutParams();
                lp.height = bottom;
                navBarBg.setLayoutParams(lp);
            }

            // The insets are returned unconsumed so child views still receive them.
            return insets;
        });
    }

    private void updateSystemBars() {
        Window w = getWindow();
        if (w == null) return;

        // ✅ Make sure Android doesn't add contrast scrim often
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 the system scrim behind the bars is turned off, so the transparent
            // colors show as set.
            w.setStatusBarContrastEnforced(false);
            w.setNavigationBarContrastEnforced(false);
        }

        w.setStatusBarColor(Color.TRANSPARENT);
        w.setNavigationBarColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = w.getInsetsController();
            if (controller != null) {
                // An appearance value of 0 with this mask clears only the light bit, so the bar
                // icons draw light.
                controller.setSystemBarsAppearance(0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                controller.setSystemBarsAppearance(0,
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);

                // Shows both bars again if anything had hidden them.
                controller.show(WindowInsets.Type.statusBars()
                        | WindowInsets.Type.navigationBars());
            }
        } else {
            // Before API 30, layout flags let content draw behind the bars, and each light flag is
            // cleared only on the API level that defines it.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }

            w.getDecorView().setSystemUiVisibility(flags);
        }
    }

    // =========================
    // ✅✅✅ JS BRIDGE CLASS
    // =========================
    public static class AndroidNotifyBridge {
        /**
         * The bridge holds the activity as its context; WebView calls its methods on a background
         * thread, not the main one.
         */
        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());

        AndroidNotifyBridge(Context ctx) {
            this.context = ctx;
        }

        // Saved login goes only to the portal's own pages
        private boolean onPortalPage() {
            // True only when the context is this activity and the last load started on the portal
            // host; pageUrl is volatile, so this thread sees the latest value.
            return context instanceof MainActivity && isPortalUrl(((MainActivity) context).pageUrl);
        }

        @JavascriptInterface
        public void showToast(String msg) {
            if (msg == null) return;
            // Posted to the main looper because bridge calls arrive on another thread.
            handler.post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }

        // ✅ JS can set the user id (prefs + topic + token)
        @JavascriptInterface
        public void setUserId(String userId) {
            // Hands the id to the activity's setUserId, which normalizes, stores and subscribes
            // it, then uploads the token.
            if (!(context instanceof MainActivity)) return;
            ((MainActivity) context).setUserId(userId);
        }

        // ✅ JS can subscribe to a user topic
        @JavascriptInterface
        public void subscribeUserTopic(String rkCode) {
            // Subscribes to the trimmed name exactly as given, with no normalization, unlike
            // setUserId.
            if (rkCode == null) return;
            String topic = rkCode.trim();
            if (topic.isEmpty()) return;
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        @JavascriptInterface
        public void openNotificationSettings() {
            try {
                Intent intent = new Intent();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // ✅ Open this app's notification settings directly
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                } else {
                    // ✅ Older Android fallback: app details settings
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                }

                // NEW_TASK lets the start work even when the context is not an Activity; any
                // failure is ignored.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } catch (Exception ignored) {
            }
        }
        
        // ✅ Save login
        @JavascriptInterface
        public void saveLoginPref(String mobile, String password) {
            // Null arguments are stored as "", in the same preferences file as the user id.
            if (context == null) return;
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("saved_mobile", mobile != null ? mobile : "");
            editor.putString("saved_password", password != null ? password : "");
            editor.apply();
        }

        @JavascriptInterface
        public String getSavedMobile() {
            // Returns "" unless the current page is on the portal host.
            if (!onPortalPage()) return "";
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String mobile = prefs.getString("saved_mobile", "");
            return mobile != null ? mobile : "";
        }

        @JavascriptInterface
        public String getSavedPass() {
            if (!onPortalPage()) return "";
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String password = prefs.getString("saved_password", "");
            return password != null ? password : "";
        }

        // ✅ Get combined login ("mobile:::password")
        @JavascriptInterface
        public String getLoginPref() {
            if (!onPortalPage()) return "";
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String mobile   = prefs.getString("saved_mobile", "");
            String password = prefs.getString("saved_password", "");
            if (mobile == null) mobile = "";
            if (password == null) password = "";
            // Combined only when both parts are non-empty, so "abc" and "xyz" give "abc:::xyz";
            // otherwise "".
            if (!mobile.isEmpty() && !password.isEmpty()) {
                return mobile + ":::" + password;
            }
            return "";
        }

        // ✅ CLEAR saved LOGIN pref
        @JavascriptInterface
        public void clearLoginPref() {
            // Removes only the two login keys; the user id and token signature stay.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .remove("saved_mobile")
                    .remove("saved_password")
                    .apply();
        }
    }
}
