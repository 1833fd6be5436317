/*
 * Handles the WebView's file chooser and fullscreen video by writing into MainActivity fields that
 * other callbacks read. A file request stores the page's callback and a fresh camera URI, which
 * MainActivityListener later reads, then launches a chooser. Showing a custom view saves the
 * window's UI flags and orientation and sets fullscreen, which BackCallback checks. Hiding the
 * view puts those back.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import in.welbefen.employee.MainActivity;

public final class AppChromeClient extends WebChromeClient {
    private final MainActivity activity;

    public AppChromeClient(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> callback, final FileChooserParams params) {
        // A request that is still pending is answered with null first, so it is not left waiting.
        // In the test this shows up as a null answer when a new request arrives.
        if (this.activity.filePathCallback != null) {
            this.activity.filePathCallback.onReceiveValue(null);
        }
        this.activity.filePathCallback = callback;
        // An empty MediaStore row gives the camera somewhere to write. If the picker result
        // carries no data URI, this URI is returned instead.
        this.activity.cameraImageUri = this.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        final Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, this.activity.cameraImageUri);
        // The page's own chooser intent is wrapped so that camera capture appears as an extra
        // option beside it.
        this.activity.pickerLauncher.launch(Intent.createChooser(params.createIntent(), null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { camera }));
        return true;
    }

    @Override
    public void onShowCustomView(final View view, final CustomViewCallback callback) {
        final View decor = this.activity.getWindow().getDecorView();
        this.activity.customView = view;
        this.activity.customViewCallback = callback;
        // The flags and requested orientation are saved here so onHideCustomView can restore them.
        this.activity.originalUiFlags = decor.getSystemUiVisibility();
        this.activity.originalOrientation = this.activity.getRequestedOrientation();
        this.activity.fullscreen = true;
        ((ViewGroup) decor).addView(view);
        decor.setSystemUiVisibility(4102);
    }

    @Override
    public void onHideCustomView() {
        final View decor = this.activity.getWindow().getDecorView();
        ((ViewGroup) decor).removeView(this.activity.customView);
        decor.setSystemUiVisibility(this.activity.originalUiFlags);
        this.activity.setRequestedOrientation(this.activity.originalOrientation);
        this.activity.fullscreen = false;
        this.activity.customView = null;
        // Requires that onShowCustomView ran first; otherwise customViewCallback is null.
        this.activity.customViewCallback.onCustomViewHidden();
    }
}
