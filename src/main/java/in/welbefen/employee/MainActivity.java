/*
 * Hosts the employee web portal in a full-screen WebView and connects it to Android. onCreate
 * inflates and checks the layout, configures the WebView and its JavaScript bridges, fetches the
 * push token, starts an update check and loads a validated start URL. Every intent URL goes
 * through extractLaunchUrl and isAllowedUrl before it is loaded, both at launch and in
 * onNewIntent. showOfflineView swaps in the error view and registers a single network callback,
 * which onDestroy unregisters. The lifecycle methods flush cookies on pause and stop, save and
 * restore WebView state, and bring back the PIN lock on resume.
 */
package in.welbefen.employee;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;

import unnamed.AppBridge;
import unnamed.AppChromeClient;
import unnamed.AppInstance;
import unnamed.AppWebViewClient;
import unnamed.BackCallback;
import unnamed.BackgroundRunner;
import unnamed.BaseActivity;
import unnamed.Checks;
import unnamed.ClickHandler;
import unnamed.Compat;
import unnamed.DownloadHandler;
import unnamed.ListenerAdapter;
import unnamed.MainActivityListener;
import unnamed.MainBinding;
import unnamed.MainExecutor;
import unnamed.NetworkWatcher;
import unnamed.PendingTask;
import unnamed.PrefsCallback;
import unnamed.ResultContract;
import unnamed.ResultLauncher;
import unnamed.ScrollBridge;
import unnamed.ScrollListener;
import unnamed.SimpleCallback;
import unnamed.TaskRunnable;
import unnamed.TaskRunners;
import unnamed.TaskSource;
import unnamed.Texts;
import unnamed.UpdateCheckTask;

public final class MainActivity extends BaseActivity {

    public static final int STABLE = 0;

    public MainBinding binding;
    public ValueCallback filePathCallback;
    public int originalOrientation = -1;
    public Uri cameraImageUri;
    public String lastHttpUrl = "";
    public boolean fullscreen;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public int originalUiFlags;
    public NetworkWatcher networkCallback;
    public String fcmToken;
    public final ResultLauncher pickerLauncher;
    public final ResultLauncher fileChooserLauncher;
    public final ResultLauncher permissionLauncher;
    /**
     * Page script that reads the token through the WelbeFenApp bridge registered in onCreate. It
     * skips the request when localStorage already records that same token, and otherwise POSTs the
     * token as JSON to a same-origin endpoint. The token is cached only when the JSON reply has a
     * truthy ok, so a failed or rejected call is tried again the next time the script runs.
     */
    public final String fcmRegisterScript =
        "(function(){\n" +
        "    if (typeof WelbeFenApp === 'undefined') return;\n" +
        "    var token = WelbeFenApp.getFcmToken();\n" +
        "    if (!token) return;\n" +
        "    try {\n" +
        "        var cached = localStorage.getItem('_cr_emp_fcm_registered');\n" +
        "        if (cached === token) return;\n" +
        "    } catch(e) {}\n" +
        "    fetch('/api/register_fcm_token_emp.php', {\n" +
        "        method: 'POST',\n" +
        "        credentials: 'same-origin',\n" +
        "        headers: {'Content-Type': 'application/json'},\n" +
        "        body: JSON.stringify({token: token})\n" +
        "    }).then(function(r){ return r.json(); })\n" +
        "     .then(function(d){\n" +
        "        if (d && d.ok) {\n" +
        "            try { localStorage.setItem('_cr_emp_fcm_registered', token); } catch(e) {}\n" +
        "        }\n" +
        "     }).catch(function(){});\n" +
        "})();";
    /**
     * Page script that tells AndroidScrollBridge whether every scrollable element is at its top.
     * It keeps a set of elements whose scrollTop is above zero, and report sends true only when
     * that set is empty, and only when the value differs from the last one sent. The window flag
     * turns a second injection into a no-op. The one-second re-sweep rebuilds the set from
     * scratch, so elements scrolled without a captured event are still counted.
     */
    public final String scrollWatcherScript =
        "(function(){\n" +
        "    if (window.__welbefenScrollWatcherInstalled) return;\n" +
        "    window.__welbefenScrollWatcherInstalled = true;\n" +
        "    var scrolled = new Set();\n" +
        "    var lastReported = null;\n" +
        "    function report() {\n" +
        "        var atTop = scrolled.size === 0;\n" +
        "        if (atTop === lastReported) return;\n" +
        "        lastReported = atTop;\n" +
        "        try { AndroidScrollBridge.onScrollState(atTop); } catch(e) {}\n" +
        "    }\n" +
        "    function check(el) {\n" +
        "        if (!el || el.scrollTop === undefined) return;\n" +
        "        if (el.scrollTop > 0) scrolled.add(el); else scrolled.delete(el);\n" +
        "    }\n" +
        "    document.addEventListener('scroll', function(e){\n" +
        "        var t = e.target === document ? document.scrollingElement : e.target;\n" +
        "        check(t);\n" +
        "        report();\n" +
        "    }, true);\n" +
        "    // Initial sweep \u2014 find any element already mid-scroll on load\n" +
        "    (function sweep(){\n" +
        "        var all = document.querySelectorAll('*');\n" +
        "        for (var i=0;i<all.length;i++) check(all[i]);\n" +
        "        check(document.scrollingElement);\n" +
        "        report();\n" +
        "    })();\n" +
        "    // Re-sweep periodically in case JS programmatically scrolls\n" +
        "    // something without firing a scroll event we caught.\n" +
        "    setInterval(function(){\n" +
        "        scrolled.clear();\n" +
        "        var all = document.querySelectorAll('*');\n" +
        "        for (var i=0;i<all.length;i++) check(all[i]);\n" +
        "        check(document.scrollingElement);\n" +
        "        report();\n" +
        "    }, 1000);\n" +
        "})();";

    /**
     * Registers the three result launchers while the activity is being constructed and keeps them
     * in final fields. permissionLauncher is the one onCreate launches for the notification
     * permission.
     */
    public MainActivity() {
        ResultContract pickerContract = new ResultContract(2);
        this.pickerLauncher = this.registerForResult(new MainActivityListener(this), pickerContract);
        ResultContract fileChooserContract = new ResultContract(1);
        this.fileChooserLauncher = this.registerForResult(new SimpleCallback(26), fileChooserContract);
        ResultContract permissionContract = new ResultContract(1);
        this.permissionLauncher = this.registerForResult(new SimpleCallback(26), permissionContract);
    }

    /**
     * Switches the screen to the error layout, stops the pull-to-refresh spinner and attaches the
     * retry handler. It can be called repeatedly: a network callback is created only while
     * networkCallback is null, and the field is set before registration, so a later call does not
     * create a second one.
     */
    public static final void showOfflineView(final MainActivity mainActivity) {
        mainActivity.binding.progressBar.setVisibility(View.GONE);
        mainActivity.binding.errorView.setVisibility(View.VISIBLE);
        mainActivity.binding.swipeRefresh.setRefreshing(false);
        mainActivity.binding.retryButton.setOnClickListener(new ClickHandler(3, mainActivity));
        // Watch for connectivity so the page can be retried once the network returns
        if (mainActivity.networkCallback == null) {
            // registerDefaultNetworkCallback exists only from API 24, so older devices get the
            // error view without any connectivity watcher.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final ConnectivityManager connectivityManager = (ConnectivityManager) mainActivity.getSystemService("connectivity");
                final NetworkWatcher networkCallback = new NetworkWatcher(mainActivity);
                mainActivity.networkCallback = networkCallback;
                try {
                    connectivityManager.registerDefaultNetworkCallback(networkCallback);
                }
                catch (final Exception ex) {}
            }
        }
    }

    /**
     * Takes the URL from the launch_url extra, else from the url extra, else from the intent's
     * data URI. It returns that URL only if it is non-blank and passes isAllowedUrl, and otherwise
     * returns null, which callers treat as nothing to load. A launch_url that is present but
     * rejected is not replaced by the url extra: with launch_url set to an ftp link and url set to
     * an https portal page, the result is null.
     */
    public static String extractLaunchUrl(Intent data) {
        if (data != null) {
            String s = data.getStringExtra("launch_url");
            if (s == null) {
                s = data.getStringExtra("url");
            }
            if (s == null) {
                final Uri uri = data.getData();
                s = ((uri != null) ? uri.toString() : null);
            }
            if (s != null && !Texts.isBlank(s) && isAllowedUrl(s)) {
                return s;
            }
        }
        return null;
    }

    // Plain http is only allowed for local hosts; https is allowed for the portal's domain and its subdomains
    public static boolean isAllowedUrl(final String s) {
        final boolean allowed = false;
        Uri parse;
        try {
            parse = Uri.parse(s);
        }
        catch (final Exception ex) {
            return allowed;
        }
        final String rawScheme = parse.getScheme();
        String scheme;
        if (rawScheme != null) {
            scheme = rawScheme.toLowerCase(Locale.ROOT);
        }
        else {
            scheme = null;
        }
        final String rawHost = parse.getHost();
        // URIs without a host, such as mailto: or other opaque strings, are rejected before any
        // scheme rule applies.
        if (rawHost == null) {
            return allowed;
        }
        final String host = rawHost.toLowerCase(Locale.ROOT);
        if (Checks.equal(scheme, "http")) {
            if (host.equals("localhost") || host.equals("127.0.0.1") || host.matches("10(\\.\\d{1,3}){3}|192\\.168(\\.\\d{1,3}){2}")) {
                return true;
            }
            return allowed;
        }
        else {
            if (!Checks.equal(scheme, "https")) {
                return allowed;
            }
            String baseHost = "";
            try {
                final String portalHost = Uri.parse("https://app.portal.example").getHost();
                if (portalHost != null) {
                    baseHost = portalHost.toLowerCase(Locale.ROOT);
                }
            }
            catch (final Exception ex2) {}
            if (baseHost.length() == 0) {
                return allowed;
            }
            // The parent domain drops the first label of the portal host. For a host a.b.c the
            // parent is b.c, so a.b.c, b.c and any host ending in .b.c pass, while xb.c fails
            // because it lacks the dot. A portal host with no dot is used as its own parent.
            final int dot = baseHost.indexOf('.', 0);
            String parentDomain;
            if (dot == -1) {
                parentDomain = baseHost;
            }
            else {
                parentDomain = baseHost.substring(dot + 1, baseHost.length());
            }
            if (host.equals(baseHost) || host.equals(parentDomain) || host.endsWith(".".concat(parentDomain))) {
                return true;
            }
            return allowed;
        }
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        CookieManager.getInstance().setAcceptCookie(true);
        // Each lookup first records its ID in missingId. If a view is absent, the chain stops and
        // the failure at the end names that first missing view.
        final View root = this.getLayoutInflater().inflate(R.layout.activity_main, null, false);
        int missingId = R.id.retry_button;
        final Button button = ViewFinder.find(root, R.id.retry_button);
        if (button != null) {
            missingId = R.id.error_view;
            final LinearLayout linearLayout = ViewFinder.find(root, R.id.error_view);
            if (linearLayout != null) {
                missingId = R.id.progress_bar;
                final ProgressBar progressBar = ViewFinder.find(root, R.id.progress_bar);
                if (progressBar != null) {
                    // The inflated root is itself the swipe-refresh layout, so it is passed to
                    // MainBinding both as the root and as the swipe view.
                    final WebViewSwipeRefreshLayout webViewSwipeRefreshLayout = (WebViewSwipeRefreshLayout) root;
                    missingId = R.id.web_view;
                    final WebView webView = ViewFinder.find(root, R.id.web_view);
                    if (webView != null) {
                        this.binding = new MainBinding(webViewSwipeRefreshLayout, button, linearLayout, progressBar, webViewSwipeRefreshLayout, webView);
                        this.setContentView(webViewSwipeRefreshLayout);
                        CookieManager.getInstance().setAcceptCookie(true);
                        // Third-party cookies are enabled per WebView, so this call needs the
                        // binding created above.
                        CookieManager.getInstance().setAcceptThirdPartyCookies(this.binding.webView, true);
                        final WebSettings settings = this.binding.webView.getSettings();
                        settings.setJavaScriptEnabled(true);
                        settings.setDomStorageEnabled(true);
                        settings.setDatabaseEnabled(true);
                        settings.setAllowFileAccess(true);
                        settings.setAllowContentAccess(true);
                        settings.setLoadWithOverviewMode(true);
                        settings.setUseWideViewPort(true);
                        settings.setSupportZoom(false);
                        settings.setBuiltInZoomControls(false);
                        settings.setDisplayZoomControls(false);
                        settings.setMediaPlaybackRequiresUserGesture(false);
                        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                        // Appends an app marker to the default user agent rather than replacing
                        // it, so the engine's standard tokens remain.
                        settings.setUserAgentString(settings.getUserAgentString() + " WelbeFenApp/1.0 (Employee)");
                        this.binding.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        this.binding.swipeRefresh.setWebView(this.binding.webView);
                        // These names are the globals the page scripts call: AndroidScrollBridge
                        // receives the onScrollState reports from scrollWatcherScript, and
                        // WelbeFenApp supplies getFcmToken to fcmRegisterScript.
                        this.binding.webView.addJavascriptInterface(new ScrollBridge(this), "AndroidScrollBridge");
                        this.binding.webView.addJavascriptInterface(new AppBridge(this), "WelbeFenApp");
                        this.binding.webView.getViewTreeObserver().addOnScrollChangedListener(new ScrollListener(this));
                        this.binding.webView.setWebViewClient(new AppWebViewClient(this));
                        this.binding.webView.setWebChromeClient(new AppChromeClient(this));
                        this.binding.webView.setDownloadListener(new DownloadHandler(this));
                        this.binding.swipeRefresh.setColorSchemeResources(R.color.refresh);
                        this.binding.swipeRefresh.setOnRefreshListener(new MainActivityListener(this));
                        this.backDispatcher().addCallback(this, new BackCallback(this));
                        final SharedPreferences sharedPreferences = this.getSharedPreferences("welbefen_emp_prefs", MODE_PRIVATE);
                        // The token saved on an earlier run is loaded first, so the page can use
                        // it before the fresh fetch below completes. It is null on a first launch.
                        this.fcmToken = sharedPreferences.getString("fcm_token", null);
                        final int sdkInt = Build.VERSION.SDK_INT;
                        // POST_NOTIFICATIONS is a runtime permission only from API 33, so the
                        // request is made only there and only while the permission is not yet
                        // granted.
                        if (sdkInt >= Build.VERSION_CODES.TIRAMISU && Compat.checkPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                            this.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                        }
                        // Fetch the FCM token and store it once it is available
                        FirebaseMessaging messaging;
                        // getInstance runs under the lock on the FirebaseMessaging class. The
                        // fetch is then queued on that instance's executor, and the success and
                        // failure listeners are both delivered on the TaskRunners.MAIN executor.
                        // PrefsCallback is given the same preferences that supplied the cached
                        // token.
                        synchronized (FirebaseMessaging.class) {
                            messaging = FirebaseMessaging.getInstance(AppInstance.get());
                        }
                        final TaskSource taskSource = new TaskSource();
                        messaging.executor.execute(new TaskRunnable(messaging, 6, taskSource));
                        final PendingTask task = taskSource.task;
                        final PrefsCallback prefsCallback = new PrefsCallback(this, 3, sharedPreferences);
                        final ListenerAdapter listener = new ListenerAdapter(3, prefsCallback);
                        final MainExecutor executor = TaskRunners.MAIN;
                        task.onSuccess(executor, listener);
                        task.onFailure(executor, new SimpleCallback(25));
                        String abi = "x86";
                        // If the package info cannot be read, the labelled break skips the whole
                        // update check and startup continues with the start URL.
                        versionCheck: {
                            PackageInfo packageInfo;
                            try {
                                packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                            }
                            catch (final Exception ex2) {
                                break versionCheck;
                            }
                            int versionCode;
                            // From API 28 the long version code is read and narrowed to an int for
                            // the update query.
                            if (sdkInt >= Build.VERSION_CODES.P) {
                                versionCode = (int) packageInfo.getLongVersionCode();
                            }
                            else {
                                versionCode = packageInfo.versionCode;
                            }
                            final String[] supportedAbis = Build.SUPPORTED_ABIS;
                            String primaryAbi;
                            if (supportedAbis.length == 0) {
                                primaryAbi = null;
                            }
                            else {
                                primaryAbi = supportedAbis[0];
                            }
                            if (primaryAbi == null) {
                                primaryAbi = "";
                            }
                            // Map the device's primary ABI to the matching update build
                            if (Texts.contains(primaryAbi, "arm64")) {
                                abi = "arm64-v8a";
                            }
                            else if (Texts.contains(primaryAbi, "armeabi") || Texts.contains(primaryAbi, "armv7")) {
                                abi = "armeabi-v7a";
                            }
                            else if (Texts.contains(primaryAbi, "x86_64")) {
                                abi = "x86_64";
                            }
                            else if (!primaryAbi.startsWith("x86")) {
                                abi = "universal";
                            }
                            // The query carries the chosen ABI build, the installed version code
                            // and the employee app name. The task also receives the same code and
                            // this activity.
                            final String versionUrl = "https://app.portal.example/api/app_version.php?abi=" + abi + "&current_code=" + versionCode + "&app=employee";
                            BackgroundRunner.start(new UpdateCheckTask(versionUrl, versionCode, this));
                        }
                        // When the intent has no valid launch URL, the employee login page is the
                        // start page.
                        String startUrl = extractLaunchUrl(this.getIntent());
                        if (startUrl == null) {
                            startUrl = "https://app.portal.example/employee/login.php";
                        }
                        // On recreation the saved WebView history is restored and the launch URL
                        // is not loaded, so the user comes back to the page they were on.
                        if (bundle != null) {
                            this.binding.webView.restoreState(bundle);
                            return;
                        }
                        else {
                            // lastHttpUrl is overwritten only by URLs that start with http.
                            if (startUrl.startsWith("http")) {
                                this.lastHttpUrl = startUrl;
                            }
                            this.binding.webView.loadUrl(startUrl);
                            return;
                        }
                    }
                }
            }
        }
        // Reached only when one of the four view lookups fails. getResourceName turns the recorded
        // ID into its resource name for the message.
        SimpleCallback.fail("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // A new intent reuses the existing WebView and goes through the same URL check as at
        // launch. An invalid or absent URL leaves the current page as it is.
        final String url = extractLaunchUrl(intent);
        if (url != null) {
            if (url.startsWith("http")) {
                this.lastHttpUrl = url;
            }
            this.binding.webView.loadUrl(url);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // flush writes the session cookies to persistent storage. NotifActionReceiver later reads
        // those cookies from CookieManager.
        CookieManager.getInstance().flush();
    }

    @Override
    public final void onResume() {
        super.onResume();
        final SharedPreferences sharedPreferences = this.getSharedPreferences("welbefen_lock_emp", MODE_PRIVATE);
        // Ask for the PIN again unless the app was unlocked within the last minute
        if (sharedPreferences.getString("pin_hash", null) != null) {
            final SharedPreferences lockPreferences = this.getSharedPreferences("welbefen_lock_emp", MODE_PRIVATE);
            // A missing last_unlocked_at reads as 0, so the elapsed time is huge and the lock
            // screen opens. An unlock 45 s ago gives 45000, which is below 60000, so nothing
            // happens.
            if (System.currentTimeMillis() - lockPreferences.getLong("last_unlocked_at", 0L) < 60000L) {
                return;
            }
            this.startActivity(new Intent(this, AppLockActivity.class));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only a callback created by showOfflineView is unregistered; none exists if the page
        // never went offline.
        if (this.networkCallback != null) {
            this.getSystemService(ConnectivityManager.class).unregisterNetworkCallback(this.networkCallback);
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Pairs with restoreState in onCreate, which reads this bundle when the activity is
        // recreated.
        this.binding.webView.saveState(bundle);
    }

    @Override
    public final void onStop() {
        super.onStop();
        CookieManager.getInstance().flush();
    }
}
