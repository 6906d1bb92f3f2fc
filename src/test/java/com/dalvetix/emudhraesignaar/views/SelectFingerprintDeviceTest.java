/*
 * Checks that the fingerprint device picker lists 11 devices and that tapping a row finishes the
 * screen with RESULT_OK and that row's index in the extras.
 */
package com.dalvetix.emudhraesignaar.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.emudhraesignaar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectFingerprintDeviceTest {

    @Test
    public void tappingADeviceHandsItsIndexBack() {
        SelectFingerprintDevice activity = Robolectric.buildActivity(SelectFingerprintDevice.class).setup().get();
        // Lets the RecyclerView lay out its rows; without it getChildAt(3) could be null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_biodevice);
        assertEquals(11, list.getAdapter().getItemCount());

        // Child 3 is adapter position 3 only because the list is unscrolled.
        list.getChildAt(3).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // contains(3) matches a boxed Integer, so the extra must be stored as an int, not a long
        // or a string.
        assertTrue(Results.values(shadowOf(activity).getResultIntent()).contains(3));
    }
}
