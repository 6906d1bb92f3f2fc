/*
 * Checks that the launcher entry in the manifest opens MainActivity and that its screen shows the
 * title text eSign.
 */
package com.dalvetix.emudhraesignaar.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensTheMainScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // The launch intent is passed in so the activity sees the same intent the launcher would
        // send.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The cast assumes the first child placed in the content frame is itself a TextView.
        assertEquals("eSign", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
