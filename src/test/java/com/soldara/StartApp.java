/*
 * Finds the launcher activity from the package manager's launch intent rather than a fixed class,
 * so it follows whatever the manifest declares. It takes that activity to resumed and idles its
 * main looper so posted start-up work runs. It then prints the WebView's last loaded page, the
 * title and message of a dialog still showing, and the latest toast.
 */
package com.soldara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: opens the app as its launcher does, in Robolectric (the app's host here),
 * runs the main looper and prints what the user sees. It asserts nothing; the test command does
 * not pick it up by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is null if the manifest declares no launcher activity, and the next line then
        // throws NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(activity.getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("Page: " + (webView == null ? "none" : shadowOf(webView).getLastLoadedUrl()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed; only one still showing is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
