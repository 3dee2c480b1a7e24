/*
 * Checks that PmHelper.ExecuteOps runs a butler operation only when its timestamp is newer than
 * the one stored for its tag, and then stores that timestamp. receive mirrors the real path: sort
 * with OperationsComparator, then execute. The test databases are reset before and after each
 * test, so stored timestamps never carry over. Results are read from the charger lock preference,
 * which the enable and disable tags switch.
 */
package application.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import application.classlib.PmButlerOperation;
import application.classlib.db.PmButlerOperationTable;
import application.library.TestDbs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Butler operations (HandleMessages tags) run once per timestamp, recorded in ButlerOperations. */
@RunWith(RobolectricTestRunner.class)
public class ButlerOperationsTest {

    private static final String LOCK = PDec.Alarms.LOCK_CHARGER;

    @Before
    public void setUp() throws Exception {
        TestDbs.reset();
    }

    @After
    public void tearDown() throws Exception {
        TestDbs.reset();
    }

    /** As IntervalStatusAsync and UdpDiscovery hand them over: sorted, then executed. */
    private static void receive(PmButlerOperation... ops) {
        ArrayList<PmButlerOperation> list = new ArrayList<>(Arrays.asList(ops));
        Collections.sort(list, new OperationsComparator());
        PmHelper.ExecuteOps(list);
    }

    private static PmButlerOperation op(String tag, String timestamp) {
        return new PmButlerOperation(tag, timestamp);
    }

    @Test
    public void anOperationRunsOncePerTimestampAndAgainForANewerOne() {
        receive(op(HandleMessages.TAG_ENABLE_SECURITY, "1000"));
        assertTrue(Prefs.getBoolean(LOCK, false));

        // Cleared by hand so that a second run at the same timestamp would show up as true again.
        Prefs.setPref(LOCK, false);
        receive(op(HandleMessages.TAG_ENABLE_SECURITY, "1000"));
        assertFalse(Prefs.getBoolean(LOCK, false));
        // Timestamps compare as numbers: 999 is older than 1000.
        receive(op(HandleMessages.TAG_ENABLE_SECURITY, "999"));
        assertFalse(Prefs.getBoolean(LOCK, false));

        // 2000 is newer than the stored 1000, so the operation runs and its row now holds "2000".
        receive(op(HandleMessages.TAG_ENABLE_SECURITY, "2000"));
        assertTrue(Prefs.getBoolean(LOCK, false));
        assertEquals("2000", PmButlerOperationTable.getButlerOperation(HandleMessages.TAG_ENABLE_SECURITY)._Timestamp);
    }

    @Test
    public void aBatchRunsInTimestampOrderAndEachOperationKeepsItsOwnTimestamp() {
        // Sorting runs the enable at 2000 before the disable at 3000, so the lock ends false.
        receive(op(HandleMessages.TAG_DISABLE_CHARGER_SECURITY, "3000"), op(HandleMessages.TAG_ENABLE_CHARGER_SECURITY, "2000"));
        assertFalse(Prefs.getBoolean(LOCK, false));

        // The enable at 2000 was already run, so only the newer disable counts again.
        receive(op(HandleMessages.TAG_ENABLE_CHARGER_SECURITY, "2000"), op(HandleMessages.TAG_DISABLE_CHARGER_SECURITY, "1500"));
        // Neither operation is newer than its own tag's stored timestamp (2000 for enable, 3000
        // for disable), so both are skipped.
        assertFalse(Prefs.getBoolean(LOCK, false));
        // 4000 is newer than the enable's stored 2000, so it runs.
        receive(op(HandleMessages.TAG_ENABLE_CHARGER_SECURITY, "4000"));
        assertTrue(Prefs.getBoolean(LOCK, false));
    }
}
