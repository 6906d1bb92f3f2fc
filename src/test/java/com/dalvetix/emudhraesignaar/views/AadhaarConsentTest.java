/*
 * Checks both ways out of the consent screen. Accepting finishes with RESULT_OK and extras that
 * include the shown consent text. Back finishes with RESULT_CANCELED.
 */
package com.dalvetix.emudhraesignaar.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dalvetix.emudhraesignaar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AadhaarConsentTest {

    @Test
    public void acceptHandsTheConsentBackAndBackCancels() {
        AadhaarConsent accepted = Robolectric.buildActivity(AadhaarConsent.class).setup().get();
        // The click reaches the button's listener because setup() left the screen resumed and
        // visible.
        accepted.findViewById(R.id.btn_cac_accept_consent).performClick();
        assertTrue(accepted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());
        // the consent text shown, Base64-encoded: none was loaded here
        assertTrue(Results.values(shadowOf(accepted).getResultIntent()).contains(""));

        AadhaarConsent refused = Robolectric.buildActivity(AadhaarConsent.class).setup().get();
        // Back cancels at once, with no confirmation dialog, unlike VerifyASPReqAndSign.
        refused.onBackPressed();
        assertTrue(refused.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
    }
}
