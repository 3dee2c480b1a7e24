package elraRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import application.helpers.PDec;
import application.helpers.Prefs;

/** PhilipsHelper against the display stand-in (stubs/philips) on localhost:5000. */
@RunWith(RobolectricTestRunner.class)
public class PhilipsHelperTest {
    private Process display;
    private BufferedReader displayLog;

    /**
     * Launches the process with the current JDK's java executable, which runs a single source file
     * directly. stderr is merged into stdout so both can be read in order. The blocking readLine
     * waits for the first line, so the test goes on only once the address has been printed.
     */
    private void startDisplay() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        display = new ProcessBuilder(java, "stubs/philips/PhilipsDisplay.java").redirectErrorStream(true).start();
        displayLog = new BufferedReader(new InputStreamReader(display.getInputStream()));
        assertTrue(displayLog.readLine().contains("127.0.0.1:5000"));
    }

    @After
    public void stopDisplay() {
        // Destroying the process after each test frees port 5000 for the next one.
        if (display != null) display.destroy();
    }

    /**
     * Polls up to 200 times at 100 ms, about 20 s, idling the main looper between checks.
     */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }

    @Test
    public void philipsModelIsDetectedOnlyWhereTheDisplayAnswers() throws Exception {
        // Before the process is started, nothing listens on the port and setVolume returns false.
        assertFalse(PhilipsHelper.setVolume(20));
        PhilipsHelper.setIsPhilips();
        // The default true means this passes only after setIsPhilips has stored false.
        assertTrue(await(() -> !Prefs.getBoolean(PDec.PHILIPS_BUSINESS_MODEL, true)));

        startDisplay();
        PhilipsHelper.setIsPhilips();
        assertTrue(await(() -> Prefs.getBoolean(PDec.PHILIPS_BUSINESS_MODEL, false)));
    }

    @Test
    public void volumeMuteAndOrientationReachTheDisplayAndAreAcknowledged() throws Exception {
        startDisplay();

        assertTrue(PhilipsHelper.setVolume(35));
        // The whole line, the bytes received and the bytes answered, must match exactly; the mute
        // and orientation lines are checked only by their prefix.
        assertEquals("got 07 01 00 44 23 23 42 -> 06 01 00 44 06 45", displayLog.readLine());
        assertTrue(PhilipsHelper.setMuteOn());
        assertTrue(displayLog.readLine().startsWith("got 04 01 00 05 -> "));
        assertTrue(PhilipsHelper.setMuteOff());
        assertTrue(displayLog.readLine().startsWith("got 04 01 00 05 -> "));

        // This test never runs setIsPhilips, so the model flag is set directly before the
        // orientation call.
        Prefs.setPref(PDec.PHILIPS_BUSINESS_MODEL, true);
        PhilipsHelper.setOrientationAsync("p");
        // The default "a" means this passes only once "p" has been stored.
        assertTrue(await(() -> "p".equals(Prefs.getString(PDec.PHILIPS_ORIENTATION, "a"))));
        assertTrue(displayLog.readLine().startsWith("got 04 01 00 05 -> "));
    }
}
