/*
 * Runs one app screen under Robolectric the way an outside host would open it, then prints what
 * that screen and its open dialogs show. The start property picks one of three intents. The
 * package manager resolves that intent to an activity, so the manifest decides which screen opens.
 * The activity is built through setup(), the main looper is drained, and only then are the view
 * trees walked. Nothing is asserted; the output is the printed text.
 */
package com.dalvetix.emudhraesignaar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetix.emudhraesignaar.views.VerifyASPReqAndSign;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start example (see README): plays the host's part. -Dstart=main starts the app as the
 * launcher does, -Dstart=asp as a service-provider app does, -Dstart=link as a browser does with
 * the link in -Dlink; then it prints the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Any value other than asp or link, including a mistyped one, falls through to the
        // launcher branch.
        String start = System.getProperty("start", "main");
        Intent intent;
        if (start.equals("asp")) {
            // the request's extras, under the names the calling app knows them by
            intent = new Intent(context, VerifyASPReqAndSign.class)
                    .putExtra("aspId", System.getProperty("aspId", "ASP-1"))
                    .putExtra("txn", System.getProperty("txn", "TXN-1"));
        } else if (start.equals("link")) {
            // The default link is on the same host that VerifyASPWebReqAndSignTest shows resolving
            // to the web request screen.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("link",
                    "https://esignmobileapi.vendor.example/esign?txn=TXN-1")));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        // Resolving the intent, rather than naming a class, shows which screen a real launch would
        // reach. A null answer means no manifest entry matches, and the run prints that and stops
        // instead of failing.
        ResolveInfo target = context.getPackageManager().resolveActivity(intent, 0);
        if (target == null) {
            System.out.println("== no screen of the app opens " + intent);
            return;
        }
        String name = target.activityInfo.name;
        // asSubclass throws ClassCastException if the resolved name is not an Activity. setup()
        // carries it through create, start and resume until it is visible.
        Activity activity = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // Drains work posted to the main thread during setup, so dialogs shown from a post are
        // open before printing.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + name);
        print(activity.getWindow().getDecorView());
        // The shown-dialog list also keeps dialogs that have since been dismissed, so isShowing
        // filters them out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
        }
    }

    /**
     * Walks the tree depth-first, printing each non-empty text before its children's texts. A view
     * that is not shown is skipped with its whole subtree. Buttons are TextViews, so their labels
     * print too.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
