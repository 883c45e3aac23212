/*
 * Checks the app's handler for uncaught exceptions. A throw on a background thread must start
 * ExceptionHandlerActivity with the exception text in its error extra and kill the process. That
 * crash screen ignores back and is left only by restarting at the splash.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.gallazo.TestSupport;
import com.gallazo.navicarnausers.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** J6: an uncaught exception opens the crash screen, whose only way out restarts at the splash. */
@RunWith(RobolectricTestRunner.class)
public class CrashScreenTest {

    @After
    public void tearDown() {
        // Clears the default handler so it does not carry over into later tests that run in the
        // same process.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void uncaughtExceptionShowsCrashScreenThenRestartsAtSplash() throws Exception {
        // A screen is set up first, so the handler is in place before the thread throws.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Thread broken = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("broken screen");
            }
        });
        // join waits for the thread to end, so the handler has finished before the started intent
        // is read.
        broken.start();
        broken.join();

        Intent crash = shadowOf(screen).peekNextStartedActivity();
        assertEquals(ExceptionHandlerActivity.class.getName(), crash.getComponent().getClassName());
        assertTrue(crash.getStringExtra("error").contains("IllegalStateException: broken screen"));
        // Under Robolectric the kill is recorded by ShadowProcess instead of ending the test
        // process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ExceptionHandlerActivity crashScreen = TestSupport.next(screen);
        // Back is ignored, so the screen stays open.
        crashScreen.onBackPressed();
        assertFalse(crashScreen.isFinishing());
        crashScreen.findViewById(R.id.btn_restart_app).performClick();
        assertTrue(crashScreen.isFinishing());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(crashScreen).getNextStartedActivity().getComponent().getClassName());
    }
}
