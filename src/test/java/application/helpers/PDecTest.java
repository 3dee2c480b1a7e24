package application.helpers;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;

import org.junit.Test;

import application.classlib.Apps.TvAdvisor.TvAdvisorGroup;

public class PDecTest {

    @Test
    public void tvAdvisorGroupIsFoundByIdIgnoringCaseAndSkippingNullIds() {
        TvAdvisorGroup noId = new TvAdvisorGroup();
        TvAdvisorGroup tv = new TvAdvisorGroup();
        tv.DeviceID = "AbC-1";
        ArrayList<TvAdvisorGroup> list = new ArrayList<>();
        list.add(noId);
        list.add(tv);
        assertSame(tv, PDec.TvAdvisorPrefs.findById(list, "abc-1"));
        assertNull(PDec.TvAdvisorPrefs.findById(list, "other"));
        assertNull(PDec.TvAdvisorPrefs.findById(list, null));
    }
}
