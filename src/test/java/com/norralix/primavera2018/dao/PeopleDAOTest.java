/*
 * Writes attendees, speakers, sponsors and sponsor categories through their DAO classes into the
 * app's EventDatabase and reads them back. Attendees go through dynamicInsert, which also takes a
 * Context and uses the dynamic field definitions held in DynamicFieldsSingleton. One test installs
 * those definitions directly, and the @After clears them. The checks cover replace-on-id, which
 * rows each list leaves out, empty results for unknown ids, profile values taken from dynamic
 * fields, and sort order.
 */
package com.norralix.primavera2018.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.DynamicJoin.JoinOption;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.CatSponsor2;
import com.norralix.primavera2018.model.Speaker;
import com.norralix.primavera2018.model.Sponsor;
import com.norralix.primavera2018.singleton.DynamicFieldsSingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Attendees, speakers and sponsors: what the DAOs write comes back from the app's database. */
@RunWith(RobolectricTestRunner.class)
public class PeopleDAOTest {

    private Context context;
    private EventDatabase db;

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        // Clearing the static instance gives this test a database of its own instead of one from
        // an earlier test.
        EventDatabase.mInstance = null;
        db = EventDatabase.getInstance(context);
    }

    @After
    public void forgetFields() {
        // Drops the definitions set by the dynamic-field test so no other test sees them.
        DynamicFieldsSingleton.mInstance = null;
    }

    @Test
    public void attendeesReplaceOnIdAndTheListsLeaveOutDeactivatedOrInactiveOnes() {
        AttendeeDAOImplem dao = new AttendeeDAOImplem();
        // Arguments are id, name, status, deactivated and speaker: attendee 2 is deactivated, and
        // attendee 3, with status 1, is the speaker.
        dao.dynamicInsert(attendee(1, "Old", 3, 0, 0), db, context);
        dao.dynamicInsert(attendee(2, "Gone", 3, 1, 0), db, context);
        dao.dynamicInsert(attendee(3, "Speaker", 1, 0, 1), db, context);
        // Reinserting id 1 replaces Old with Ana, so three rows remain.
        dao.dynamicInsert(attendee(1, "Ana", 3, 0, 0), db, context);

        // select returns every row, the deactivated one included.
        assertEquals(3, dao.select(db).size());
        assertEquals("Ana", dao.selectAttendee(db, 1).getName());
        // An unknown id gives an empty attendee with id 0 rather than null.
        assertEquals(0, dao.selectAttendee(db, 9).getId());
        // Both lists leave out deactivated attendee 2; ids sorts the result, so the DAOs' order
        // does not matter.
        assertEquals(Arrays.asList(1, 3), ids(dao.getDelegates(db)));
        assertEquals(Arrays.asList(1, 3), ids(dao.onlyAttendees(db, context)));
        assertEquals(Arrays.asList(3), ids(dao.speakers(db)));
        PreferencesNorralix.setAttendeeStatusActive(context, 1);
        // Once the active-status preference is 1, onlyAttendees keeps only attendee 1, and
        // attendee 3 drops out.
        assertEquals(Arrays.asList(1), ids(dao.onlyAttendees(db, context)));

        dao.setFavorite(db, 3, 1);
        dao.setNote(db, 3, "met at lunch");
        assertEquals(1, dao.selectAttendee(db, 3).getFavorite());
        assertEquals("met at lunch", dao.selectAttendee(db, 3).getNote());
        dao.deleteAttendee(db, 1);
        // deleteAttendee removes only the given id.
        assertFalse(dao.attendeeExists(db, 1));
        assertTrue(dao.attendeeExists(db, 3));
        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());
    }

    @Test
    public void dynamicFieldsOverrideTheProfileAndFillTheSearchColumns() {
        ArrayList<Join> definitions = new ArrayList<>();
        // Field 7 feeds the name and is not the main field.
        definitions.add(join(7, "name", 0));
        // Field 8 is the main field, with two options: 2 (Food, red) and 3 (Tech, blue).
        Join sector = join(8, "sector", 1);
        sector.getJoinOptions().add(option(2, "Food", "#ff0000"));
        sector.getJoinOptions().add(option(3, "Tech", "#0000ff"));
        definitions.add(sector);
        // Set straight into the singleton, so dynamicInsert reads these definitions without
        // loading any.
        DynamicFieldsSingleton.mInstance = definitions;

        Attendee attendee = attendee(4, "Base", 3, 0, 0);
        // Values are keyed by field id; the sector value lists option ids, 3 then 2.
        attendee.setFields("[{\"id\":7,\"value\":\"Zoé\"},{\"id\":8,\"value\":\"3,2\"}]");
        AttendeeDAOImplem dao = new AttendeeDAOImplem();
        dao.dynamicInsert(attendee, db, context);

        Attendee stored = dao.selectAttendee(db, 4);
        // The search column holds the name value without its accent.
        assertEquals("Zoe", stored.getName_search());
        assertEquals("Zoé", stored.getName(context));
        // getName with a context gives the dynamic value; without one, it gives the base column.
        assertEquals("Base", stored.getName());
        // The main field maps ids 3,2 in written order to Tech,Food, and its color is that of the
        // first option, Tech.
        assertEquals("Tech,Food", stored.getMain(context).getValue());
        assertEquals("#0000ff", stored.getMain(context).getColor());
        // Picks option 2 of field 8 out of the stored choice.
        assertEquals("Food", stored.getMultichoice(context, 8, 2).getValue());
    }

    @Test
    public void speakersReplaceOnIdAndComeSortedBySort() {
        SpeakersDAOImplem dao = new SpeakersDAOImplem();
        dao.insert(speaker(5, "Old", 1), db);
        dao.insert(speaker(6, "Bea", 1), db);
        // Replaces speaker 5 with Carl at sort 0, so he comes first.
        dao.insert(speaker(5, "Carl", 0), db);
        assertEquals(2, dao.speakersSorted(db).size());
        assertEquals("Carl", dao.speakersSorted(db).get(0).getName());
        assertEquals("Bea", dao.selectSpeaker(db, 6).getName());
        // An unknown id gives an empty speaker with id 0.
        assertEquals(0, dao.selectSpeaker(db, 9).getId());
        dao.delete(db);
        assertTrue(dao.speakersSorted(db).isEmpty());
    }

    @Test
    public void sponsorsFromTheBackendListAndFavouritesLeaveOutHiddenOnes() throws Exception {
        SponsorDAOImplem dao = new SponsorDAOImplem();
        // The second constructor argument differs per sponsor (1, 0 and 2), and the en entry of
        // content gives the description.
        dao.insert(new Sponsor(sponsorJson(10, 0).put("content", new JSONObject("{\"en\":{\"desc\":\"Maker\"}}")), 1), db);
        dao.insert(new Sponsor(sponsorJson(11, 0), 0), db);
        dao.insert(new Sponsor(sponsorJson(12, 1), 2), db);
        // select lists 11 before 10, in line with their second arguments 0 and 1, and leaves out
        // 12, the only hidden one.
        assertEquals(Arrays.asList(11, 10), sponsorIds(dao.select(db)));
        assertEquals("Maker", dao.selectSponsor(db, 10).getDescription());
        // A hidden sponsor can still be read by id.
        assertEquals(12, dao.selectSponsor(db, 12).getId());

        dao.updateFavorite(db, 10, 1);
        dao.updateFavorite(db, 12, 1);
        // Both were marked favourite, but the favourites list leaves out hidden sponsor 12.
        assertEquals(Arrays.asList(10), sponsorIds(dao.getSponsorFavorites(db)));
        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());

        CatSponsor2DAOImplem cats = new CatSponsor2DAOImplem();
        // org.json accepts the unquoted keys and single-quoted strings used here.
        cats.insert(new CatSponsor2(new JSONObject("{id:1,name:Gold,color:'#fc0',columns:2}"), 1), db);
        cats.insert(new CatSponsor2(new JSONObject("{id:2,name:Silver,color:'#ccc',columns:3}"), 0), db);
        // Same id 1: Platinum replaces Gold, leaving two categories.
        cats.insert(new CatSponsor2(new JSONObject("{id:1,name:Platinum,color:'#fff',columns:1}"), 1), db);
        assertEquals(2, cats.select(db).size());
        // Silver, with second argument 0, comes before category 1.
        assertEquals("Silver", cats.select(db).get(0).getName());
        assertEquals("Platinum", cats.selectCategory(db, 1).getName());
    }

    private static Attendee attendee(int id, String name, int status, int deactivated, int speaker) {
        Attendee attendee = new Attendee();
        attendee.setId(id);
        attendee.setName(name);
        attendee.setStatus(status);
        attendee.setDeactivated(deactivated);
        attendee.setSpeaker(speaker);
        return attendee;
    }

    private static Join join(int id, String ref, int main) {
        Join join = new Join();
        join.setId(id);
        join.setRef(ref);
        join.setIs_main(main);
        return join;
    }

    private static JoinOption option(int id, String value, String color) {
        JoinOption option = new JoinOption();
        option.setId(id);
        option.setValue(value);
        option.setColor(color);
        return option;
    }

    private static Speaker speaker(int id, String name, int sort) {
        Speaker speaker = new Speaker();
        speaker.setId(id);
        speaker.setName(name);
        speaker.setSort(sort);
        return speaker;
    }

    private static JSONObject sponsorJson(int id, int hidden) throws Exception {
        // Every text key gets its own value, the key plus the id; the hidden flag comes from the
        // caller and the other flags are fixed.
        JSONObject json = new JSONObject();
        for (String key : new String[]{"name", "web", "mail", "phone", "linkedin", "twitter", "instagram",
                "facebook", "youtube", "logo"}) {
            json.put(key, key + id);
        }
        return json.put("id", id).put("hidden", hidden).put("category", 1).put("favorite", 0).put("exhibitor", 0);
    }

    private static ArrayList<Integer> ids(ArrayList<Attendee> attendees) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Attendee attendee : attendees) {
            ids.add(attendee.getId());
        }
        // Sorted because the attendee lists are checked only for which ids they hold.
        ids.sort(null);
        return ids;
    }

    private static ArrayList<Integer> sponsorIds(ArrayList<Sponsor> sponsors) {
        // Unlike ids, this keeps the DAO's order, since the sponsor checks are about order.
        ArrayList<Integer> ids = new ArrayList<>();
        for (Sponsor sponsor : sponsors) {
            ids.add(sponsor.getId());
        }
        return ids;
    }
}
