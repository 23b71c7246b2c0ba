/*
 * Writes roles, slots, surveys and tasks through their DAO classes into the app's EventDatabase
 * and reads them back. Roles, surveys and tasks replace a row on a repeated id, while slots keep
 * every row. The checks cover the order of each select and the count of done tasks per
 * gamification.
 */
package com.norralix.primavera2018.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norralix.primavera2018.model.Roles;
import com.norralix.primavera2018.model.Slot;
import com.norralix.primavera2018.model.Survey;
import com.norralix.primavera2018.model.Task;
import com.norralix.primavera2018.sqlite.EventDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Roles, slots, surveys and tasks: what the DAOs write comes back from the app's database. */
@RunWith(RobolectricTestRunner.class)
public class RolesSlotsSurveysTasksDAOTest {

    private EventDatabase db;

    @Before
    public void open() {
        // Clearing the static instance gives this test a new database rather than one held from an
        // earlier test.
        EventDatabase.mInstance = null;
        db = EventDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void rolesReplaceOnIdAndComeBackByIdUntilDeleted() {
        RolesDAOImplem dao = new RolesDAOImplem();
        dao.insert(role(5, "Speaker"), db);
        dao.insert(role(2, "Press"), db);
        // Replaces role 5, so two roles remain; Press, id 2, comes before Staff.
        dao.insert(role(5, "Staff"), db);
        assertEquals(2, dao.select(db).size());
        assertEquals("Press", dao.select(db).get(0).getName());
        assertEquals("Staff", dao.select(db).get(1).getName());
        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());
    }

    @Test
    public void slotsKeepEveryRowInWrittenOrder() {
        SlotsDAOImplem dao = new SlotsDAOImplem();
        // Slot ids repeat (0 twice), yet all three rows are kept in the order written: the header
        // row first, then 10:00 before 09:00.
        dao.insert(slot(0, 1, "2018-06-02", ""), db);
        dao.insert(slot(0, 0, "2018-06-02", "10:00:00"), db);
        dao.insert(slot(1, 0, "2018-06-02", "09:00:00"), db);
        assertEquals(3, dao.select(db).size());
        assertEquals(1, dao.select(db).get(0).getHeader());
        assertEquals("10:00:00", dao.select(db).get(1).getTime_start());
        assertEquals(1, dao.select(db).get(2).getId());
        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());
    }

    @Test
    public void surveysReplaceOnIdAndComeBackBySort() {
        SurveysDAOImplem dao = new SurveysDAOImplem();
        dao.insert(survey(7, "Old", 2), db);
        dao.insert(survey(3, "First", 1), db);
        // Replaces survey 7. select sorts by sort, so First (1) precedes Second (2), whose desc
        // and uri from the helper are kept.
        dao.insert(survey(7, "Second", 2), db);
        assertEquals(2, dao.select(db).size());
        Survey second = dao.select(db).get(1);
        assertEquals("Second", second.getName());
        assertEquals("desc Second", second.getDesc());
        assertEquals("https://s/7", second.getUri());
        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());
    }

    @Test
    public void doneTasksAreCountedPerGamification() {
        TaskDAOImplem dao = new TaskDAOImplem();
        dao.insert(task(1, 10, 1), db);
        dao.insert(task(2, 10, 0), db);
        dao.insert(task(3, 11, 1), db);
        // Only task 1 counts: task 2 is not done and task 3 belongs to gamification 11.
        assertEquals(1, dao.getAllDoneTasks(10, db));
        // Reinserting task 2 as done replaces its row, so the count rises to 2 while the table
        // still holds three tasks.
        dao.insert(task(2, 10, 1), db);
        assertEquals(2, dao.getAllDoneTasks(10, db));
        assertEquals(3, dao.select(db).size());
        dao.delete(db);
        // After delete the count is 0, not an error.
        assertEquals(0, dao.getAllDoneTasks(10, db));
    }

    private static Roles role(int id, String name) {
        Roles roles = new Roles();
        roles.setId(id);
        roles.setName(name);
        return roles;
    }

    private static Slot slot(int id, int header, String date, String start) {
        Slot slot = new Slot();
        slot.setId(id);
        slot.setHeader(header);
        slot.setDate(date);
        slot.setTime_start(start);
        return slot;
    }

    private static Survey survey(int id, String name, int sort) {
        Survey survey = new Survey();
        survey.setId(id);
        survey.setName(name);
        // Desc and uri are built from the name and id so each survey's stored values can be told
        // apart.
        survey.setDesc("desc " + name);
        survey.setUri("https://s/" + id);
        survey.setSort(sort);
        return survey;
    }

    private static Task task(int id, int gamification, int done) {
        Task task = new Task();
        task.setId(id);
        task.setGamification(gamification);
        task.setDone(done);
        return task;
    }
}
