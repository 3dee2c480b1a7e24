/*
 * Checks that a two-campaign server response written by CampaignSync is read back as one campaign
 * graph through CampaignRepository and Campaign's load calls. The database singletons are reset
 * around each test so the test starts from fresh files. The JSON gives campaign C1 playlists
 * nested two levels deep, unsorted item numbers, a questionnaire and a schedule. A second campaign
 * with its own nesting shows what must stay out of C1's playlists.
 */
package application.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import application.library.models.Campaign;
import application.library.models.Playlist;
import application.library.models.PlaylistItem;
import application.library.models.Questionnaire;
import application.library.repositories.CampaignRepository;
import application.productmedev.MyApplication;
import application.synchronize.CampaignSync;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A synchronised campaign graph stored through CampaignSync and read back by Campaign. */
@RunWith(RobolectricTestRunner.class)
public class CampaignStoreTest {

    // Campaign C1: page P1 (first page) shows playlist A = [Url, AskMe -> Q1, Playlist -> B];
    // B = [Playlist -> C]; C = [Url]. Campaign C2 has its own nested playlist X that C1 must not see.
    private static final String CAMPAIGNS = "["
            + "{'ID':'C1','Name':'Shop','IsContent':true,"
            + " 'ContentSettings':{'_CampaignID':'C1','_HasTryMe':true,'_ButtonsColor':'#112233'},"
            + " 'Pages':[{'ID':'P1','CampaignID':'C1','PlaylistID':'A','No':1}],"
            + " 'PageTriggers':[{'ID':'T1','CampaignPageID':'P1','TriggerType':0}],"
            + " 'Playlists':["
            + "  {'ID':'A','Name':'main','Type':'Media','PlaylistItems':["
            + "   {'ID':'I1','PlaylistID':'A','Type':'Url','No':2,'Name':'u','Repeat':1},"
            + "   {'ID':'I2','PlaylistID':'A','Type':'AskMe','No':1,'ForeignItemID':'Q1','Repeat':1},"
            + "   {'ID':'I3','PlaylistID':'A','Type':'Playlist','No':3,'ForeignItemID':'B','Repeat':1}]},"
            + "  {'ID':'B','Name':'inner','Type':'Media','PlaylistItems':["
            + "   {'ID':'I4','PlaylistID':'B','Type':'Playlist','No':1,'ForeignItemID':'C','Repeat':1}]},"
            + "  {'ID':'C','Name':'deepest','Type':'Media','PlaylistItems':["
            + "   {'ID':'I5','PlaylistID':'C','Type':'Url','No':1,'Name':'v','Repeat':1}]}],"
            + " 'Questionnaires':[{'_ID':'Q1','_CampaignID':'C1','_Name':'How?',"
            + "   '_Questions':[{'_ID':'QU1','_QuestionnaireID':'Q1','_Question':'Nice?'}],"
            + "   '_Answers':[{'_ID':'AN1','_QuestionnaireID':'Q1','_Answer':'Yes'}]}],"
            + " 'DateTimes':[{'_ID':'D1','_CampaignID':'C1','_Day':2,'_Active':true,"
            + "   '_Times':[{'_ID':'TI1','_DayID':'D1','_StartTime':'08:00','_FinishTime':'12:00'}]}]},"
            + "{'ID':'C2','Name':'Other',"
            + " 'ContentSettings':{'_CampaignID':'C2'},"
            + " 'Pages':[{'ID':'P2','CampaignID':'C2','PlaylistID':'W','No':1}],"
            + " 'PageTriggers':[],'Questionnaires':[],'DateTimes':[],"
            + " 'Playlists':["
            + "  {'ID':'W','Type':'Media','PlaylistItems':[{'ID':'I6','PlaylistID':'W','Type':'Playlist','No':1,'ForeignItemID':'X','Repeat':1}]},"
            + "  {'ID':'X','Type':'Media','PlaylistItems':[{'ID':'I7','PlaylistID':'X','Type':'Url','No':1,'Name':'w','Repeat':1}]}]}]";

    /**
     * Runs before the test so CampaignSync writes into freshly opened databases, not ones left
     * open by an earlier test class in the same process.
     */
    @Before
    public void setUp() throws Exception {
        TestDbs.reset();
    }

    /**
     * Resets again afterwards so the next test class does not inherit the databases this one
     * filled.
     */
    @After
    public void tearDown() throws Exception {
        TestDbs.reset();
    }

    @Test
    public void syncedCampaignGraphIsLoadedBack() {
        // The anonymous TypeToken subclass carries the generic type List<Campaign>, so Gson builds
        // Campaign objects rather than maps; Gson's fromJson parses leniently, which lets the
        // single-quoted JSON through.
        List<Campaign> fromServer = new Gson().fromJson(CAMPAIGNS, new TypeToken<List<Campaign>>(){}.getType());
        List<String> failures = new ArrayList<>();
        // Each failure the sync reports through the callback is kept as one "from msg exception"
        // string instead of being thrown.
        CampaignSync.synchronize(fromServer, (from, msg, ex) -> failures.add(from + " " + msg + " " + ex));
        // Comparing against an empty list, rather than asserting isEmpty, puts any collected
        // failure messages into the assertion error.
        assertEquals(new ArrayList<String>(), failures);

        // The lookup uses "c1" although the server sent "C1", because the test expects IDs to come
        // back lower-cased; with "C1" the filter matches nothing and get() throws
        // NoSuchElementException.
        Campaign c = CampaignRepository.getAll().stream().filter(x -> x.getID().equals("c1")).findFirst().get();
        // The schedule and the rest of the graph are loaded by these two calls before any of the
        // fields below are checked.
        c.loadSchedule();
        c.loadMyData(MyApplication.getAppCntx(), 1080);

        // Only C1's single day D1 is expected, with its 08:00 start time.
        assertEquals(1, c.DateTimes.size());
        assertEquals("08:00", c.DateTimes.get(0)._Times.get(0)._StartTime);
        assertTrue(c.ContentSettings._HasTryMe);
        assertEquals("#112233", c.ContentSettings._ButtonsColor);
        // Page playlist plus both nesting levels, and nothing of the other campaign.
        assertEquals(List.of("a", "b", "c"), c.Playlists.stream().map(Playlist::getID).sorted().collect(Collectors.toList()));
        // P1 is the page with No 1 and shows playlist A.
        Playlist first = c.FirstPage.Playlist;
        // The items are expected in order of their No values, not their order in the JSON: I2 has
        // No 1, I1 has No 2 and I3 has No 3, which gives i2, i1, i3.
        assertEquals(List.of("i2", "i1", "i3"), first.PlaylistItems.stream().map(PlaylistItem::getID).collect(Collectors.toList()));
        // Q1 is the only questionnaire C1 has, so index 0 is safe here.
        Questionnaire q = c.Questionnaires.get(0);
        assertEquals("Nice?", q._Questions.get(0)._Question);
        assertEquals("Yes", q._Answers.get(0)._Answer);
        // The web view gets the items with lower-cased IDs.
        assertTrue(first.getItemsJson(), first.getItemsJson().contains("\"ForeignItemID\":\"q1\""));
    }
}
