/*
 * Tests of the SQLite DAOs for exhibitors and their categories, documents, photos, section pages
 * and QR game codes, run on a fresh EventDatabase in each test. Each test inserts a few rows,
 * inserts some ids a second time, and reads the rows back through the DAO selects. This checks
 * that a repeated id replaces the earlier row, that lists come back in their sort order, and that
 * each filtered select picks its rows. The small builders at the end set only the fields that the
 * selects depend on.
 */
package com.norralix.primavera2018.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norralix.primavera2018.GameQR.GameQR;
import com.norralix.primavera2018.GameQR.GameQRDAOImplem;
import com.norralix.primavera2018.documents.DocumentsDAOImplem;
import com.norralix.primavera2018.documents.doc.Document;
import com.norralix.primavera2018.gallery.Photo;
import com.norralix.primavera2018.gallery.PhotoDAOImplem;
import com.norralix.primavera2018.sections.SectionPage;
import com.norralix.primavera2018.sections.SectionPageDAOImplem;
import com.norralix.primavera2018.sqlite.EventDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Exhibitors, documents, photos, section pages and QR game codes: what the DAOs write comes back. */
@RunWith(RobolectricTestRunner.class)
public class ContentDAOTest {

    private EventDatabase db;

    @Before
    public void open() {
        // Clearing the static singleton makes getInstance build a new database for this test
        // instead of reusing the instance from an earlier test.
        EventDatabase.mInstance = null;
        db = EventDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void exhibitorsReplaceOnIdComeSortedAndKeepFavourites() {
        ExhibitorDAOImplem dao = new ExhibitorDAOImplem();
        dao.insert(exhibitor(1, "Old", 2), db);
        dao.insert(exhibitor(2, "Acme", 1), db);
        // Id 1 is inserted a second time, and "Bolt" replaces "Old": two rows remain, and sort 1
        // puts Acme (id 2) first.
        dao.insert(exhibitor(1, "Bolt", 2), db);
        assertEquals(2, dao.select(db).size());
        assertEquals("Acme", dao.select(db).get(0).getName());
        // With both numbers set to 1, exhibitor 1 (Bolt) becomes the favourite that the next line
        // reads.
        dao.updateFavorite(db, 1, 1);
        assertEquals("Bolt", dao.getExhibitorFavorites(db).get(0).getName());
        // An id that is not stored (9) yields an exhibitor whose id is 0, not a null.
        assertEquals(0, dao.selectExhibitor(db, 9).getId());
        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());

        CatExhibitorDAOImplem categories = new CatExhibitorDAOImplem();
        categories.insert(category(1, "Food", 2), db);
        categories.insert(category(2, "Tech", 1), db);
        // Id 1 is replaced by "Drinks"; order 1 puts Tech first, and selecting category 1 returns
        // the replacing name.
        categories.insert(category(1, "Drinks", 2), db);
        assertEquals("Tech", categories.select(db).get(0).getName());
        assertEquals("Drinks", categories.selectCategory(db, 1).getName());
    }

    @Test
    public void documentsComeByFolderSessionAndOwner() {
        DocumentsDAOImplem dao = new DocumentsDAOImplem();
        // The arguments are id, folder, session, my and order; each document differs in one of
        // these, so each select is expected to return a different one first. Document 2 has the
        // lowest order, 1, so select lists it first.
        dao.insert(document(1, 0, 0, 0, 3), db);
        dao.insert(document(2, 5, 0, 0, 1), db);
        dao.insert(document(3, 0, 8, 0, 2), db);
        dao.insert(document(4, 0, 0, 1, 4), db);
        assertEquals(2, dao.select(db).get(0).getId());
        assertEquals(1, dao.selectDocumentsNoFolders(db).get(0).getId());
        // Document 2 is the one in folder 5, and document 3 is the one in session 8.
        assertEquals(2, dao.selectDocumentsWithFolders(db, 5).get(0).getId());
        assertEquals(3, dao.selectAgendaDocuments(db, 8).get(0).getId());
        assertEquals(4, dao.selectMyDocuments(db).get(0).getId());
        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());
    }

    @Test
    public void photosPagesAndCodesReplaceOnId() {
        PhotoDAOImplem photos = new PhotoDAOImplem();
        // Five photos go into gallery 3, each with as many likes as its id.
        for (int id = 1; id <= 5; id++) {
            photos.insert(photo(id, 3, id), db);
        }
        // Photo 2 is stored again with 9 likes: the count stays 5, and photo 2 now leads the order
        // by likes (9 against 5 for photo 5).
        photos.insert(photo(2, 3, 9), db);
        assertEquals(5, photos.selectByGalley(db, 3).size());
        // The limited select returns 4 of the 5 photos in the gallery.
        assertEquals(4, photos.selectByGalleyLimit(db, 3).size());
        assertEquals(2, photos.getPhotosOrderByLikes(db).get(0).getId());

        SectionPageDAOImplem pages = new SectionPageDAOImplem();
        pages.insert(page(4, "Wifi"), db);
        // The same id 4 twice leaves one page, which carries the later title.
        pages.insert(page(4, "Wifi and parking"), db);
        assertEquals(1, pages.select(db).size());
        assertEquals("Wifi and parking", pages.selectSectionPage(db, 4).getTitle());

        GameQRDAOImplem codes = new GameQRDAOImplem();
        codes.insert(code(1, "AB12", 0), db);
        codes.insert(code(2, "CD34", 0), db);
        // Code 1 comes back with scanned set to 1: there are still two codes, and only this one
        // counts as completed.
        codes.insert(code(1, "AB12", 1), db);
        assertEquals(2, codes.select(db).size());
        // Looking up by the code string "AB12" finds id 1; looking up by id 2 finds "CD34".
        assertEquals(1, codes.selectGameQR(db, "AB12").getId());
        assertEquals("CD34", codes.selectIdGameQR(db, 2).getCode());
        assertEquals(1, codes.selectCompleted(db).size());
    }

    private static Exhibitor exhibitor(int id, String name, int sort) {
        Exhibitor exhibitor = new Exhibitor();
        exhibitor.setId(id);
        exhibitor.setName(name);
        exhibitor.setSort(sort);
        return exhibitor;
    }

    private static CatExhibitor category(int id, String name, int order) {
        CatExhibitor category = new CatExhibitor();
        category.setId(id);
        category.setName(name);
        category.setOrder(order);
        return category;
    }

    private static Document document(int id, int folder, int session, int my, int order) {
        Document document = new Document();
        document.setId(id);
        document.setFolder(folder);
        document.setSession(session);
        document.setMy(my);
        document.setOrder(order);
        return document;
    }

    private static Photo photo(int id, int gallery, int likes) {
        Photo photo = new Photo();
        photo.setId(id);
        photo.setGallery(gallery);
        photo.setLikes(likes);
        return photo;
    }

    private static SectionPage page(int id, String title) {
        SectionPage page = new SectionPage();
        page.setId(id);
        page.setTitle(title);
        return page;
    }

    private static GameQR code(int id, String code, int scanned) {
        GameQR game = new GameQR();
        game.setId(id);
        game.setCode(code);
        game.setScanned(scanned);
        return game;
    }
}
