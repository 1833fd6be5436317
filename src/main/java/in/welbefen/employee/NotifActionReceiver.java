/*
 * Handles the mark-as-read action from a notification. onReceive checks the action and removes the
 * notification with the given ID. When both a notification id and a scope are present, it keeps
 * the broadcast alive with goAsync and passes the work and its PendingResult to MarkReadTask
 * through BackgroundRunner. markRead is the blocking HTTP call that posts the id and scope to the
 * portal with the cookies stored by the WebView.
 */
package in.welbefen.employee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import unnamed.BackgroundRunner;
import unnamed.Checks;
import unnamed.Compat;
import unnamed.Encodings;
import unnamed.MarkReadTask;
import unnamed.NotificationHelper;
import unnamed.Texts;

public final class NotifActionReceiver extends BroadcastReceiver {
    /**
     * Returns without sending anything when CookieManager holds no cookie for the portal. IO
     * errors reach the caller, and a 4xx or 5xx status also makes getInputStream throw. The
     * finally block disconnects in every case.
     */
    public static void markRead(final String notifId, final String scope) throws IOException {
        final String cookie = CookieManager.getInstance().getCookie("https://app.portal.example");
        if (cookie == null) {
            return;
        }
        final HttpURLConnection httpURLConnection = (HttpURLConnection) new URL("https://app.portal.example/api/notif_mark_read.php").openConnection();
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setConnectTimeout(6000);
        httpURLConnection.setReadTimeout(8000);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        httpURLConnection.setRequestProperty("Cookie", cookie);
        httpURLConnection.setRequestProperty("X-App-Client", "welbefen-app");
        try {
            // Both values are form-encoded, so an id of a&b becomes a%26b and cannot add an extra
            // parameter.
            final String body = "id=" + URLEncoder.encode(notifId, "UTF-8") + "&scope=" + URLEncoder.encode(scope, "UTF-8");
            final OutputStream outputStream = httpURLConnection.getOutputStream();
            try {
                outputStream.write(body.getBytes(Encodings.DEFAULT));
            }
            catch (final Throwable t) {
                // On a write failure the stream is closed with the original throwable kept as the
                // primary error, and that throwable is then rethrown.
                Compat.closeFinally(outputStream, t);
                throw t;
            }
            outputStream.close();
            final InputStream inputStream = httpURLConnection.getInputStream();
            try {
                // Drain the response so the request completes
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, inputStream.available()));
                // The response is read in 8 KB chunks until read returns -1, and the collected
                // bytes are then discarded.
                final byte[] array = new byte[8192];
                for (int i = inputStream.read(array); i >= 0; i = inputStream.read(array)) {
                    byteArrayOutputStream.write(array, 0, i);
                }
                byteArrayOutputStream.toByteArray();
            }
            catch (final Throwable t) {
                Compat.closeFinally(inputStream, t);
                throw t;
            }
            inputStream.close();
        }
        finally {
            httpURLConnection.disconnect();
        }
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (!Checks.equal(intent.getAction(), "in.welbefen.employee.MARK_READ")) {
            return;
        }
        // An os_id of 0 means there is no notification to cancel. Missing id or scope extras
        // become empty strings, which the blank check below treats as nothing to send.
        final int osId = intent.getIntExtra("os_id", 0);
        String notifId = intent.getStringExtra("notif_id");
        if (notifId == null) {
            notifId = "";
        }
        final String scopeExtra = intent.getStringExtra("scope");
        String scope;
        if (scopeExtra == null) {
            scope = "";
        }
        else {
            scope = scopeExtra;
        }
        if (osId != 0) {
            // Cancels with a null tag, which matches notifications posted by ID alone.
            new NotificationHelper(context).manager.cancel(null, osId);
        }
        if (!Texts.isBlank(notifId) && !Texts.isBlank(scope)) {
            // goAsync keeps the broadcast active after onReceive returns, so the network work can
            // finish. The pending result is passed on to the task.
            final PendingResult pendingResult = this.goAsync();
            BackgroundRunner.start(new MarkReadTask(this, notifId, scope, pendingResult));
        }
    }
}
