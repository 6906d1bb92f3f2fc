/*
 * Checks the back path of the service-provider request screen. Back opens a confirmation dialog.
 * Yes cancels through NativeLib and hands the service's answer back with RESULT_FIRST_USER. No
 * closes the dialog and leaves the request open. With EmptyCancelNativeLib, an empty cancel answer
 * only closes the progress dialog.
 */
package com.dalvetix.emudhraesignaar.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VerifyASPReqAndSignTest {

    @Test
    public void backThenYesCancelsWithTheServiceAndHandsItsAnswerBack() {
        // Only aspId is set. The expected result below is the shadow's failure for no open
        // transaction, so this run never opens one.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), VerifyASPReqAndSign.class)
                .putExtra("aspId", "ASP-1");
        VerifyASPReqAndSign activity = Robolectric.buildActivity(VerifyASPReqAndSign.class, request).setup().get();

        activity.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation dialog has its own ids (tv_alert_msg_cancel, btn_dialog_yes,
        // btn_dialog_no), separate from the plain alert's.
        assertEquals(activity.getString(R.string.esign_cancel_error_msg),
                ((TextView) confirm.findViewById(R.id.tv_alert_msg_cancel)).getText().toString());
        confirm.findViewById(R.id.btn_dialog_yes).performClick();
        // Runs the main-thread work posted within the next second, where the cancel answer is
        // handled. Asserting before it would see the screen still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        // Even a failure message from the service is handed back as the result, not shown on
        // screen.
        assertTrue(Results.values(shadowOf(activity).getResultIntent())
                .contains("No eSign transaction is open to cancel."));
    }

    @Test
    public void noKeepsTheRequestOpen() {
        // No intent at all: the screen must still set up and show the confirmation on back.
        VerifyASPReqAndSign activity = Robolectric.buildActivity(VerifyASPReqAndSign.class).setup().get();
        activity.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_dialog_no).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(confirm.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    @Config(shadows = EmptyCancelNativeLib.class)
    public void anEmptyCancelAnswerClosesTheSpinner() {
        VerifyASPReqAndSign activity = Robolectric.buildActivity(VerifyASPReqAndSign.class).setup().get();
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_yes).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The latest dialog is now the one opened after Yes. It being closed while the screen
        // stays open means an empty answer neither finishes nor returns a result.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
