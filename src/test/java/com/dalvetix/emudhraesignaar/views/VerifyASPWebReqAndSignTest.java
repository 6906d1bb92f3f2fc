/*
 * Checks that links open the web request screen only for the service host. There, back goes
 * straight to the cancel with no confirmation step. The service's answer is shown in the plain
 * alert rather than returned, and with EmptyCancelNativeLib an empty answer just closes the
 * progress dialog.
 */
package com.dalvetix.emudhraesignaar.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.dalvetix.emudhraesignaar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VerifyASPWebReqAndSignTest {

    @Test
    public void aLinkOpensTheScreenAndBackCancelsWithTheService() {
        Intent link = link();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        // The manifest routes this link to the web screen; the host decides, as the next link
        // shows.
        assertEquals(VerifyASPWebReqAndSign.class.getName(), target.activityInfo.name);
        Intent elsewhere = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/esign?txn=TXN-42"));
        // Same path and query on another host resolves to no activity, so the link filter includes
        // the host.
        assertNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(elsewhere, 0));

        VerifyASPWebReqAndSign activity = Robolectric.buildActivity(VerifyASPWebReqAndSign.class, link).setup().get();
        activity.onBackPressed();
        // A plain idle is enough here, unlike the delayed posts the app-request screen needs.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog answer = ShadowDialog.getLatestDialog();
        // The shadow answers with its no-open-transaction failure even though the link names
        // TXN-42. tv_alert_msg is the plain alert's id, so the answer is displayed, not handed
        // back.
        assertEquals("No eSign transaction is open to cancel.",
                ((TextView) answer.findViewById(R.id.tv_alert_msg)).getText().toString());
    }

    @Test
    @Config(shadows = EmptyCancelNativeLib.class)
    public void anEmptyCancelAnswerClosesTheSpinner() {
        VerifyASPWebReqAndSign activity = Robolectric.buildActivity(VerifyASPWebReqAndSign.class, link()).setup().get();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the progress dialog's state is checked; back alone started the cancel.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The link that a browser hands over for transaction TXN-42. */
    private static Intent link() {
        // Builds a fresh intent on each call, so the two tests share no intent instance.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://esignmobileapi.vendor.example/esign?txn=TXN-42"));
    }
}
