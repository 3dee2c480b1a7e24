/*
 * Checks the mode stored in PDec.Mode, the case-insensitive TV advisor lookup and clearing the
 * selected TV advisor.
 */
package application.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import application.classlib.Apps.TvAdvisor.TvAdvisorGroup;

@RunWith(RobolectricTestRunner.class)
public class PDecTest {

    @Test
    public void modeIsNoneOnAFreshInstallAndReadsBackWhatWasSet() {
        // Relies on no mode being stored at the start of the test.
        assertTrue(PDec.Mode.isNone());
        PDec.Mode.setMode(PDec.Mode.SHOW);
        assertTrue(PDec.Mode.isShow());
        assertFalse(PDec.Mode.isNone());
        PDec.Mode.setMode(PDec.Mode.PROTECTION);
        assertTrue(PDec.Mode.isProtection());
        assertFalse(PDec.Mode.isShow());
        PDec.Mode.setNone();
        assertTrue(PDec.Mode.isNone());
    }

    @Test
    public void tvAdvisorGroupIsFoundByIdIgnoringCaseAndSkippingNullIds() {
        TvAdvisorGroup noId = new TvAdvisorGroup();
        TvAdvisorGroup tv = new TvAdvisorGroup();
        tv.DeviceID = "AbC-1";
        ArrayList<TvAdvisorGroup> list = new ArrayList<>();
        list.add(noId);
        list.add(tv);
        // "abc-1" matches "AbC-1" case-insensitively, and the group with a null id is passed over
        // without failing.
        assertSame(tv, PDec.TvAdvisorPrefs.findById(list, "abc-1"));
        assertNull(PDec.TvAdvisorPrefs.findById(list, "other"));
        // A null search id finds nothing.
        assertNull(PDec.TvAdvisorPrefs.findById(list, null));
    }

    @Test
    public void selectedTvAdvisorIsClearedByAnEmptyId() {
        PDec.TvAdvisorPrefs.setSelectedId("tv-7");
        assertTrue(PDec.TvAdvisorPrefs.hasSelected());
        assertEquals("tv-7", PDec.TvAdvisorPrefs.getSelectedId());
        // An empty id counts as no selection, so hasSelected turns false.
        PDec.TvAdvisorPrefs.setSelectedId("");
        assertFalse(PDec.TvAdvisorPrefs.hasSelected());
    }
}
