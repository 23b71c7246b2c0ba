/*
 * Maps rows of the exhibitor table in the local SQLite database to Exhibitor objects and back,
 * through the GenericDAO contract. The three readers (select, getExhibitorFavorites and
 * selectExhibitor) run a raw query, walk the cursor and hand each row to parseExhibitor, which
 * looks columns up by name, so column order in the table does not matter. The writers each get the
 * writable database: insert upserts one exhibitor, delete empties the table and updateFavorite
 * changes one flag. The class keeps no state of its own, so the caller passes the EventDatabase
 * into every call.
 */
package com.norralix.primavera2018.exhibitor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class ExhibitorDAOImplem implements GenericDAO<Exhibitor> {

    @Override
    public ArrayList<Exhibitor> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Exhibitor> exhibitorArrayList = new ArrayList<Exhibitor>();
        Cursor cursor = db.rawQuery("SELECT * FROM exhibitor order by sort",null);
        // moveToFirst both positions the cursor on the first row and reports whether one exists,
        // so the do/while body runs only for a non-empty result and parses row 0 before moveToNext
        // advances.
        if (cursor.moveToFirst()) {
            do {
                Exhibitor exhibitor = parseExhibitor(cursor);
                exhibitorArrayList.add(exhibitor);
            } while (cursor.moveToNext());
        }
        // The list holds values already copied out of the rows, so it stays usable after the
        // cursor is closed here.
        cursor.close();
        return exhibitorArrayList;
    }

    @Override
    public boolean insert(Exhibitor exhibitor, EventDatabase eventDatabase) {
        // Returns false only when no writable handle is available; true means the replace call was
        // made.
        if(eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", exhibitor.getId());
            values.put("name", exhibitor.getName());
            values.put("stand", exhibitor.getStand());
            values.put("web", exhibitor.getWeb());
            values.put("phone", exhibitor.getPhone());
            values.put("mail", exhibitor.getMail());
            values.put("linkedin", exhibitor.getLinkedin());
            values.put("twitter", exhibitor.getTwitter());
            values.put("facebook", exhibitor.getFacebook());
            values.put("instagram", exhibitor.getInstagram());
            values.put("hidden", exhibitor.getHidden());
            values.put("categories", exhibitor.getCategories());
            values.put("logo", exhibitor.getLogo());
            values.put("sort", exhibitor.getSort());
            // The column is named desc while the object field is description; parseExhibitor reads
            // the same column name back.
            values.put("desc", exhibitor.getDescription());
            values.put("favorite", exhibitor.getFavorite());
            values.put("user", exhibitor.getUser());
            values.put("video", exhibitor.getVideo());
            values.put("video_platform", exhibitor.getVideo_platform());
            values.put("documents", exhibitor.getDocuments());
            values.put("html_activated", exhibitor.getHtml_activated());
            values.put("banner_activated", exhibitor.getBanner_activated());
            values.put("chat_activated", exhibitor.getChat_activated());
            values.put("docs_activated", exhibitor.getDocs_activated());
            values.put("video_activated", exhibitor.getVideo_activated());
            values.put("banner_height", exhibitor.getBanner_height());
            values.put("html", exhibitor.getHtml());
            values.put("banner", exhibitor.getBanner());
            values.put("meetings_activated", exhibitor.getMeetings_activated());
            db.replace("exhibitor", null, values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if(eventDatabase.getWritableDatabase() != null){
            // Removes every exhibitor row in one statement, including favorite flags, which live
            // in the same rows.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM exhibitor");
            return true;
        }
        return false;
    }

    /**
     * Same row loop as select, filtered on favorite = 1 and with no ORDER BY, so the order is
     * whatever SQLite returns.
     */
    public ArrayList<Exhibitor> getExhibitorFavorites(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Exhibitor> exhibitorArrayList = new ArrayList<Exhibitor>();

        Cursor cursor = db.rawQuery("SELECT * FROM exhibitor WHERE favorite = 1",null);
        if (cursor.moveToFirst()) {
            do {
                Exhibitor exhibitor = parseExhibitor(cursor);
                exhibitorArrayList.add(exhibitor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return exhibitorArrayList;
    }

    /**
     * Stores fav as given in the favorite column of the row whose id matches; only the value 1
     * makes the row appear in getExhibitorFavorites, so fav 0 removes it from that list. When no
     * row has that id nothing changes and true is still returned.
     */
    public boolean updateFavorite(EventDatabase eventDatabase, int id, int fav){
        if(eventDatabase.getWritableDatabase() != null){
            // SQLite matches table names without regard to case, so Exhibitor here is the same
            // table as exhibitor in the other queries.
            String update = "update Exhibitor set favorite = "+ fav + " WHERE id = "+ id;
            eventDatabase.getWritableDatabase().execSQL(update);
            return true;
        }
        return false;
   }

    /**
     * Returns the row with the given id, or a blank Exhibitor from the default constructor when
     * none matches, so the caller always gets an object. If several rows matched, the last one
     * parsed would be returned.
     */
    public Exhibitor selectExhibitor(EventDatabase eventDatabase, int id) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        String SELECT = "SELECT * FROM exhibitor WHERE id = " + id;

        Exhibitor exhibitor = new Exhibitor();
        Cursor cursor = db.rawQuery(SELECT,null);
        if (cursor.moveToFirst()) {
            do {
                exhibitor = parseExhibitor(cursor);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return exhibitor;
    }

    /**
     * Reads the row at the cursor's current position into a new Exhibitor without moving the
     * cursor, so the caller must position it first. Number columns go through getInt and text
     * columns through getString.
     */
    private Exhibitor parseExhibitor(Cursor cursor){
        Exhibitor exhibitor = new Exhibitor();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String stand = cursor.getString(cursor.getColumnIndex("stand"));
        String web = cursor.getString(cursor.getColumnIndex("web"));
        String mail = cursor.getString(cursor.getColumnIndex("mail"));
        String phone = cursor.getString(cursor.getColumnIndex("phone"));
        String linkedin = cursor.getString(cursor.getColumnIndex("linkedin"));
        String twitter = cursor.getString(cursor.getColumnIndex("twitter"));
        String facebook = cursor.getString(cursor.getColumnIndex("facebook"));
        String instagram = cursor.getString(cursor.getColumnIndex("instagram"));
        int hidden = cursor.getInt(cursor.getColumnIndex("hidden"));
        String categories = cursor.getString(cursor.getColumnIndex("categories"));
        String logo = cursor.getString(cursor.getColumnIndex("logo"));
        String description = cursor.getString(cursor.getColumnIndex("desc"));
        int sort = cursor.getInt(cursor.getColumnIndex("sort"));
        int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
        int user = cursor.getInt(cursor.getColumnIndex("user"));
        String video = cursor.getString(cursor.getColumnIndex("video"));
        String video_platform = cursor.getString(cursor.getColumnIndex("video_platform"));
        String documents = cursor.getString(cursor.getColumnIndex("documents"));
        int html_activated = cursor.getInt(cursor.getColumnIndex("html_activated"));
        int banner_activated = cursor.getInt(cursor.getColumnIndex("banner_activated"));
        int chat_activated = cursor.getInt(cursor.getColumnIndex("chat_activated"));
        int docs_activated = cursor.getInt(cursor.getColumnIndex("docs_activated"));
        // The local is named videos_activated, but it holds the video_activated column and is
        // passed to setVideo_activated.
        int videos_activated = cursor.getInt(cursor.getColumnIndex("video_activated"));
        int banner_height = cursor.getInt(cursor.getColumnIndex("banner_height"));
        String html = cursor.getString(cursor.getColumnIndex("html"));
        String banner = cursor.getString(cursor.getColumnIndex("banner"));
        int meetings_activated = cursor.getInt(cursor.getColumnIndex("meetings_activated"));


        exhibitor.setId(id);
        exhibitor.setName(name);
        exhibitor.setStand(stand);
        exhibitor.setWeb(web);
        exhibitor.setMail(mail);
        exhibitor.setPhone(phone);
        exhibitor.setLinkedin(linkedin);
        exhibitor.setTwitter(twitter);
        exhibitor.setFacebook(facebook);
        exhibitor.setInstagram(instagram);
        exhibitor.setHidden(hidden);
        exhibitor.setCategories(categories);
        exhibitor.setLogo(logo);
        exhibitor.setSort(sort);
        exhibitor.setDescription(description);
        exhibitor.setFavorite(favorite);
        exhibitor.setUser(user);
        exhibitor.setVideo(video);
        exhibitor.setVideo_platform(video_platform);
        exhibitor.setDocuments(documents);
        exhibitor.setHtml_activated(html_activated);
        exhibitor.setBanner_activated(banner_activated);
        exhibitor.setChat_activated(chat_activated);
        exhibitor.setDocs_activated(docs_activated);
        exhibitor.setVideo_activated(videos_activated);
        exhibitor.setBanner_height(banner_height);
        exhibitor.setHtml(html);
        exhibitor.setBanner(banner);
        exhibitor.setMeetings_activated(meetings_activated);

        return exhibitor;
    }
}
