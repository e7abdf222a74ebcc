package org.vv.constellation.fortune;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits for the screens' worker threads: runs the main looper's messages until the condition holds.
 * A worker thread's uncaught exception, which on a device ends the app, fails the wait.
 */
final class Poll {

    static Throwable crash;

    /** records worker threads' uncaught exceptions from here on; until() calls it too */
    static void watch() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        watch();
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(crash);
        assertTrue(condition.getAsBoolean());
    }
}
