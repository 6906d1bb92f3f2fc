/*
 * Covers the CryptoUtils UI helpers and its payload encryption. One test checks that an alert
 * shows its message in the layout's own text view and closes on OK, and that a toast carries its
 * text in a custom view. Another checks that an alert aimed at a context without a window comes
 * out as a toast. The last checks the payload layout: the UTF-8 bytes of the request id, then the
 * AES-GCM ciphertext. The nonce and the other GCM input are both derived from that same id, so the
 * key and the prefix are enough to decrypt.
 */
package com.dalvetix.emudhraesignaar.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    @Test
    public void alertShowsTheMessageUntilOkAndToastShowsItsText() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CryptoUtils.showAlertDialog(activity, "Device is ready");
        Dialog alert = ShadowDialog.getLatestDialog();
        // The text lands in tv_alert_msg and the dialog closes through btn_dialog_ok, so the alert
        // uses the app's own layout.
        assertEquals("Device is ready", ((TextView) alert.findViewById(R.id.tv_alert_msg)).getText().toString());
        alert.findViewById(R.id.btn_dialog_ok).performClick();
        assertFalse(alert.isShowing());

        CryptoUtils.showToast(activity, "OTP sent");
        // The toast's text sits in its custom view's tv_toast_msg, so the test reads it from that
        // view.
        TextView toastText = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg);
        assertEquals("OTP sent", toastText.getText().toString());
    }

    @Test
    public void alertThatCannotBeShownFallsBackToAToast() {
        // An application context has no window to host a dialog; the test expects the message to
        // arrive as a toast instead.
        CryptoUtils.showAlertDialog(RuntimeEnvironment.getApplication(), "No window");
        assertEquals("No window", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payloadIsTheRequestIdFollowedByItsAesGcmCipherText() throws Exception {
        // A 32-byte key selects AES-256; the fill value only makes the key fixed.
        byte[] key = new byte[32];
        Arrays.fill(key, (byte) 7);
        String requestId = "2026-12-17T10:00:00";
        byte[] data = "<Pid/>".getBytes(StandardCharsets.UTF_8);

        byte[] payload = CryptoUtils.encryptPayload(data, key, requestId);

        byte[] prefix = requestId.getBytes(StandardCharsets.UTF_8);
        // For this ASCII id the prefix is its 19 characters, byte for byte.
        assertArrayEquals(prefix, Arrays.copyOf(payload, prefix.length));
        byte[] cipherText = Arrays.copyOfRange(payload, prefix.length, payload.length);
        // Passing false to gcmProcess decrypts, so getting the plain bytes back proves both the
        // layout and the parameters derived from the request id.
        assertArrayEquals(data, CryptoUtils.gcmProcess(false, key, CryptoUtils.nonceFromString(requestId),
                CryptoUtils.trailingTagBytes(requestId), cipherText));
    }
}
