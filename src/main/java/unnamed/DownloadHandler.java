/*
 * Hands WebView downloads to the system DownloadManager. The file lands in the public Downloads
 * folder, with a notification that stays after completion.
 */
package unnamed;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import in.welbefen.employee.MainActivity;

public final class DownloadHandler implements DownloadListener {
    private final MainActivity activity;

    public DownloadHandler(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
        // A Content-Disposition filename wins over the URL. In the test, attachment;
        // filename="payslip-nov.pdf" yields payslip-nov.pdf rather than payslip.pdf.
        final String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // DownloadManager fetches outside the WebView, so the WebView's cookie for the URL and its
        // user agent are copied onto the request.
        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
        request.addRequestHeader("User-Agent", userAgent);
        request.setMimeType(mimeType);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        ((DownloadManager) this.activity.getSystemService("download")).enqueue(request);
    }
}
