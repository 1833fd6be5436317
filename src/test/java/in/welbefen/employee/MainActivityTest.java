/*
 * Robolectric tests that drive MainActivity through its controller and inspect the WebView shadow.
 * They cover start URLs, new intents, page callbacks and the offline view, pull-to-refresh, back
 * handling, the push token and notification permission, file choosing, downloads, update offers,
 * mark-read broadcasts and the app lock. Tests that need the network start a PortalServer and stop
 * it before checking what it recorded.
 */
package in.welbefen.employee;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;
import unnamed.AppBridge;
import unnamed.ScrollBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String LOGIN = "https://app.portal.example/employee/login.php";
    static final String TASKS = "https://app.portal.example/employee/tasks.php";
    /**
     * JUnit builds a fresh instance for each test, so every test starts with its own activity
     * already set up and idle.
     */
    final ActivityController<MainActivity> main = start(new Intent());
    final MainActivity activity = this.main.get();
    final Application app = this.activity.getApplication();
    final ShadowWebView web = shadowOf(this.activity.binding.webView);

    static ActivityController<MainActivity> start(final Intent intent) {
        // setup() takes the activity through creation to resumed and visible; idling then runs
        // whatever those steps posted.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Waits for the app's background threads, then runs what they posted
    static void background() throws Exception {
        // The first idle lets posted work start its threads before they are looked up. The last
        // idle runs what the threads posted back, such as the update dialog.
        idle();
        for (final Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("BackgroundRunner")) {
                // A thread still running after 20 seconds is not waited for any longer.
                thread.join(20000);
            }
        }
        idle();
    }

    static String loaded(final ActivityController<MainActivity> controller) {
        return shadowOf(controller.get().binding.webView).getLastLoadedUrl();
    }

    // Also the README's start: prints what the screen shows
    @Test
    public void startShowsLoginOrAnAllowedLaunchUrl() throws Exception {
        final PortalServer server = new PortalServer(443, "employee:armeabi-v7a:10:" + TASKS);
        // Three starts: one with no extras, one with an allowed launch_url, and one with a
        // disallowed data URI, which falls back to the login page.
        final Intent[] intents = { new Intent(), new Intent().putExtra("launch_url", TASKS), new Intent().setData(Uri.parse("https://evil.example/x")) };
        final String[] shown = { LOGIN, TASKS, LOGIN };
        for (int i = 0; i < 3; i++) {
            final ActivityController<MainActivity> started = start(intents[i]);
            // Waits for each start's background work against the server, so the final check can
            // see whether any dialog appeared.
            background();
            final String screen = loaded(started) + ", progress bar shown: " + started.get().binding.progressBar.isShown()
                + ", error view shown: " + started.get().binding.errorView.isShown();
            System.out.println(intents[i].toUri(0) + " shows " + screen);
            assertEquals(shown[i] + ", progress bar shown: true, error view shown: false", screen);
        }
        server.stop();
        // None of the three starts may have produced an update dialog.
        assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void newIntentLoadsOnlyAllowedUrlsAndRecreateRestores() {
        this.main.newIntent(new Intent().putExtra("url", "https://evil.example/x"));
        this.main.newIntent(new Intent().putExtra("url", "http://10.evil.example/x"));
        // Both url extras are rejected, so the login page loaded at start is still the last loaded
        // URL.
        assertEquals(LOGIN, loaded(this.main));
        this.main.newIntent(new Intent().putExtra("url", TASKS));
        // With TASKS in the history, the recreated activity is expected to show TASKS rather than
        // the login page.
        this.web.pushEntryToHistory(TASKS);
        assertEquals(TASKS, loaded(this.main.recreate()));
    }

    @Test
    public void pageLoadingLinksAndOfflineView() {
        final WebViewClient client = this.web.getWebViewClient();
        client.onPageFinished(this.activity.binding.webView, LOGIN);
        assertFalse(this.activity.binding.progressBar.isShown());
        // onPageFinished evaluates the scroll watcher first and the registration script second, so
        // the registration script is the last evaluated.
        assertEquals(this.activity.fcmRegisterScript, this.web.getLastEvaluatedJavascript());
        // tel: is not allowed, so the link goes to another app and the method returns true.
        assertTrue(client.shouldOverrideUrlLoading(null, "tel:123"));
        assertEquals("tel:123", shadowOf(this.activity).getNextStartedActivity().getDataString());
        // An allowed http link stays in the WebView and sets lastHttpUrl to TASKS, which the retry
        // below reloads.
        assertFalse(client.shouldOverrideUrlLoading(null, TASKS));
        client.onReceivedError(null, -2, "offline", TASKS);
        assertTrue(this.activity.binding.errorView.isShown());
        this.activity.binding.retryButton.performClick();
        assertEquals(TASKS, this.web.getLastLoadedUrl());
        client.onReceivedError(null, -2, "offline", TASKS);
        // Expects the error path to have registered a network callback, or next() throws. The
        // simulated new network retries, which hides the error view once the posted work runs.
        shadowOf(this.activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().iterator().next().onAvailable(null);
        idle();
        assertFalse(this.activity.binding.errorView.isShown());
    }

    @Test
    public void pullReloadsOnlyAtTheTop() {
        final WebViewSwipeRefreshLayout layout = this.activity.binding.swipeRefresh;
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        assertEquals(1, this.web.getReloadInvocations());
        ((ScrollBridge) this.web.getJavascriptInterface("AndroidScrollBridge")).onScrollState(false);
        idle();
        assertFalse(layout.isEnabled());
        // A WebView scrolled 50 pixels down counts as able to scroll up, which blocks the pull
        // gesture.
        this.activity.binding.webView.scrollTo(0, 50);
        assertTrue(layout.canChildScrollUp());
    }

    @Test
    public void backLeavesFullscreenThenGoesBackThenLeaves() {
        final View video = new View(this.activity);
        // The callback tags the view, which lets the test see that onHideCustomView called it.
        this.web.getWebChromeClient().onShowCustomView(video, () -> video.setTag("hidden"));
        assertEquals(this.activity.getWindow().getDecorView(), video.getParent());
        // The first back press leaves fullscreen instead of navigating.
        this.activity.onBackPressed();
        assertEquals("hidden", video.getTag());
        assertNull(video.getParent());
        this.web.setCanGoBack(true);
        // With history available, back steps the WebView back once.
        this.activity.onBackPressed();
        assertEquals(1, this.web.getGoBackInvocations());
        this.web.setCanGoBack(false);
        // With no history left, back finishes the activity.
        this.activity.onBackPressed();
        assertTrue(this.activity.isFinishing());
    }

    @Test
    public void pushTokenIsKeptAndPermissionAskedForUnlessGranted() {
        final String token = this.app.getSharedPreferences("welbefen_emp_prefs", 0).getString("fcm_token", "");
        assertFalse(token.isEmpty());
        // The token stored at start must be non-empty and identical to what the page gets through
        // the WelbeFenApp bridge.
        assertEquals(token, ((AppBridge) this.web.getJavascriptInterface("WelbeFenApp")).getFcmToken());
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(this.activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(this.app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // With the permission already granted, a fresh start requests nothing.
        assertNull(shadowOf(start(new Intent()).get()).getLastRequestedPermission());
    }

    @Test
    public void fileInputGetsThePickedFiles() {
        final List<Uri[]> answers = new ArrayList<>();
        final WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return 0; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        this.web.getWebChromeClient().onShowFileChooser(null, answers::add, params);
        // The picker result carries TASKS as its data URI, so the first answer is that single URI,
        // and the pending callback is cleared.
        shadowOf(this.activity).receiveResult(shadowOf(this.activity).getNextStartedActivityForResult().intent, -1, new Intent().setData(Uri.parse(TASKS)));
        this.web.getWebChromeClient().onShowFileChooser(null, answers::add, params);
        // The third request finds the second still pending and answers it with null. The third
        // stays open, so there are exactly two answers.
        this.web.getWebChromeClient().onShowFileChooser(null, answers::add, params);
        assertEquals(Uri.parse(TASKS), answers.get(0)[0]);
        assertTrue(answers.size() == 2 && answers.get(1) == null);
    }

    @Test
    public void downloadGoesToDownloadManagerWithCookie() {
        CookieManager.getInstance().setCookie("https://app.portal.example", "SID=s1");
        // The saved name must come from the Content-Disposition filename, not from the URL's last
        // path segment.
        this.web.getDownloadListener().onDownloadStart("https://app.portal.example/files/payslip.pdf", "UA", "attachment; filename=\"payslip-nov.pdf\"", "application/pdf", 1);
        final DownloadManager.Request request = shadowOf(this.activity.getSystemService(DownloadManager.class)).getRequest(0);
        // The header dump must contain the cookie set above, which DownloadHandler copies onto the
        // request.
        assertTrue(shadowOf(request).getRequestHeaders().toString().contains("Cookie SID=s1"));
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/payslip-nov.pdf"));
    }

    @Test
    public void updateIsOfferedOnlyForANewerBuild() throws Exception {
        // Drains background work left from this instance's own start before the server is running.
        background();
        final PortalServer server = new PortalServer(443, "employee:armeabi-v7a:11:" + TASKS);
        start(new Intent());
        // A start while the server is up produces the one update dialog this test expects.
        background();
        server.stop();
        start(new Intent());
        // With the server stopped, the check fails silently, so no second dialog appears.
        background();
        // Pressing Update opens apk_url, and the assertion below expects the server to have
        // answered with TASKS.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        idle();
        assertEquals(TASKS, shadowOf(this.app).getNextStartedActivity().getDataString());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void markReadCancelsTheNotificationAndPostsWithTheCookie() throws Exception {
        final PortalServer server = new PortalServer(443);
        final NotificationManager manager = this.app.getSystemService(NotificationManager.class);
        CookieManager.getInstance().setCookie("https://app.portal.example", "SID=s1");
        // Three broadcasts for notification 7: a real id, a blank id, and a third id sent after
        // the cookies are cleared.
        for (final String id : new String[] { "n-41", " ", "n-43" }) {
            manager.notify(7, new Notification());
            this.app.sendBroadcast(new Intent("in.welbefen.employee.MARK_READ").putExtra("os_id", 7).putExtra("notif_id", id).putExtra("scope", "task"));
            background();
            // Every broadcast cancels the notification, whether or not anything reaches the
            // server.
            assertNull(shadowOf(manager).getNotification(7));
            // Cookies are removed after each round, so only the first round carries SID=s1.
            CookieManager.getInstance().removeAllCookies(null);
        }
        server.stop();
        // Only the first id, with its cookie, reaches the server. The blank id and the cookieless
        // round leave no entry.
        assertEquals(List.of("SID=s1 id=n-41&scope=task"), server.markedRead);
    }

    @Test
    public void appLockAsksForThePinUntilUnlocked() {
        shadowOf(this.app).clearNextStartedActivities();
        this.main.pause().resume();
        // With no pin_hash stored, resuming starts no lock screen.
        assertNull(shadowOf(this.app).getNextStartedActivity());
        this.app.getSharedPreferences("welbefen_lock_emp", 0).edit().putString("pin_hash", "a388f562e286fdf28986f9253579f4d096446e01dd0c771996a51ff11b390fa2").commit();
        this.main.pause().resume();
        // Once a hash is stored, the next resume starts AppLockActivity, and the test builds it
        // from that started intent.
        final AppLockActivity screen = Robolectric.buildActivity(AppLockActivity.class, shadowOf(this.app).getNextStartedActivity()).setup().get();
        for (final String pin : new String[] { "1111", "4821" }) {
            screen.pinInput.setText(pin);
            // Fires the editor action that runs unlock; the assertion expects only 4821 to finish
            // the screen.
            screen.pinInput.onEditorAction(6);
            assertEquals(pin.equals("4821"), screen.isFinishing());
        }
        // The latest toast comes from the rejected first PIN.
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        this.main.pause().resume();
        // Right after unlocking, a pause and resume of the main screen starts no lock screen.
        assertNull(shadowOf(this.app).getNextStartedActivity());
    }
}
