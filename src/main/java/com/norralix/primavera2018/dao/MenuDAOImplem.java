/*
 * Reads and writes navigation menu entries in the menu table and builds the list of entries to
 * show. Several queries share parseMenu for the fifteen columns that insert writes and differ only
 * in their WHERE clause and ordering. The three-argument selectMenu combines the full ordered menu
 * with values from DynamicFieldsSingleton and settings from PreferencesNorralix. It drops entries
 * whose comma-separated filters match no dynamic value and hides networking screens under one
 * settings combination.
 */
package com.norralix.primavera2018.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Menu;
import com.norralix.primavera2018.singleton.DynamicFieldsSingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

public class MenuDAOImplem implements GenericDAO<Menu> {

    @Override
    public ArrayList<Menu> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Menu> list = new ArrayList<>();
        // order_menu holds Menu.getOrder, so this query and the social and home queries return
        // entries in the configured display order.
        String selectQuery = "SELECT * FROM menu ORDER BY order_menu";

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                list.add(parseMenu(c));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    public ArrayList<Menu> selectSocial(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Menu> list = new ArrayList<>();
        // Only rows whose social flag is exactly 1 are listed; 0 or any other value is left out.
        String selectQuery = "SELECT * FROM menu where social = 1  ORDER BY order_menu";

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                list.add(parseMenu(c));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    public ArrayList<Menu> selectAtHome(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Menu> list = new ArrayList<>();
        // Same pattern with the athome flag: entries stored with athome = 1, in order_menu order.
        String selectQuery = "SELECT * FROM menu where athome = 1  ORDER BY order_menu";

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                list.add(parseMenu(c));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    public Menu selectMenu(EventDatabase eventDatabase, String content ) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        // The content value is bound to the placeholder and compared as text, so "agenda" matches
        // only rows whose content is exactly agenda.
        String selectQuery = "SELECT * FROM menu WHERE content = ?";

        // No match returns this blank Menu, never null; if several rows share the same content,
        // the last one read is kept.
        Menu menu = new Menu();

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(content)});
        if (c.moveToFirst()) {
            do {
                menu = parseMenu(c);
            } while (c.moveToNext());
        }
        c.close();
        return menu;
    }

    public ArrayList<Menu> selectFavTabs(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Menu> list = new ArrayList<>();
        // Picks the entries whose content is one of five fixed keys; with no ORDER BY the row
        // order is whatever SQLite yields, and a key absent from the table adds nothing.
        String selectQuery = "SELECT * FROM menu where content = 'agenda' OR content = 'explore' OR content = 'speakers' OR content = 'exhibitors' OR content = 'sponsors'";

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                list.add(parseMenu(c));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    @Override
    public boolean insert(Menu menu, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", menu.getId());
            cv.put("id_nav", menu.getId_nav());
            cv.put("title", menu.getTitle());
            cv.put("icon", menu.getIcon());
            cv.put("type", menu.getType());
            cv.put("content", menu.getContent());
            cv.put("id_page", menu.getId_page());
            cv.put("admin", menu.getAdmin());
            cv.put("social", menu.getSocial());
            cv.put("location", menu.getLocation());
            cv.put("athome", menu.getAtHome());
            cv.put("pro", menu.getPro());
            cv.put("order_menu", menu.getOrder());
            cv.put("main", menu.getMain());
            cv.put("filters", menu.getFilters());
            // Plain insert, so an entry whose key already exists is not replaced; refilling the
            // menu therefore depends on delete having cleared the table.
            db.insert("menu", null, cv);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM menu");
            return true;
        }
        return false;
    }

    /**
     * Every query builds its Menu objects here, so the column names in this method must match
     * those used in insert.
     */
    private Menu parseMenu(Cursor c) {
        Menu menu = new Menu();

        int id = c.getInt(c.getColumnIndex("id"));
        int id_nav = c.getInt(c.getColumnIndex("id_nav"));
        String title = c.getString(c.getColumnIndex("title"));
        int icon = c.getInt(c.getColumnIndex("icon"));
        int type = c.getInt(c.getColumnIndex("type"));
        String content = c.getString(c.getColumnIndex("content"));
        int id_page = c.getInt(c.getColumnIndex("id_page"));
        int admin = c.getInt(c.getColumnIndex("admin"));
        int social = c.getInt(c.getColumnIndex("social"));
        int location = c.getInt(c.getColumnIndex("location"));
        int athome = c.getInt(c.getColumnIndex("athome"));
        int pro = c.getInt(c.getColumnIndex("pro"));
        int order = c.getInt(c.getColumnIndex("order_menu"));
        int main = c.getInt(c.getColumnIndex("main"));
        String filters = c.getString(c.getColumnIndex("filters"));

        menu.setId(id);
        menu.setId_nav(id_nav);
        menu.setTitle(title);
        menu.setIcon(icon);
        menu.setType(type);
        menu.setContent(content);
        menu.setId_page(id_page);
        menu.setAdmin(admin);
        menu.setSocial(social);
        menu.setLocation(location);
        menu.setAtHome(athome);
        menu.setPro(pro);
        menu.setOrder(order);
        menu.setMain(main);
        menu.setFilters(filters);
        return menu;
    }


    public ArrayList<Menu> selectMenu(EventDatabase eventDatabase, Context context, int init) {
        ArrayList<Menu> menuDB = new ArrayList();
        if(init == 0) {
            menuDB.addAll(select(eventDatabase));
        }else if(init == 2){
            menuDB.addAll(selectAtHome(eventDatabase));
        }
        ArrayList<Menu> menu = new ArrayList();
        ArrayList<String> dynamic = new ArrayList<>();
        // Collects the values of joins with type 2 and skips empty values, so only non-blank
        // dynamic values can satisfy a filter.
        for (Join join : DynamicFieldsSingleton.getInstance(context)) {
            if(join.getType() == 2) {
                if(!"".equals(join.getValue())) {
                    dynamic.add(join.getValue());
                }
            }

        }
        // The candidates are the whole table in order_menu order, so the output order follows that
        // column.
        ArrayList<Menu> allMenu = select(eventDatabase);
        for (Menu m : allMenu) {
            // A menu with filters is shown only if one of them matches a dynamic field value
            if (!m.getFilters().equals("")) {
                // Filters are split on commas and matched exactly: "vip,press" shows the entry if
                // dynamic holds "press", but "vip, press" would test " press" with its leading
                // space. getFilters() must be non-null, since equals is called on it directly.
                String[] filters = m.getFilters().split(",");
                boolean show = false;
                for (String filter : filters) {
                    if (dynamic.contains(filter)) {
                        show = true;
                        break;
                    }
                }
                if (!show) {
                    continue;
                }
            }
            // The networking entries (messages, board, meetings, slots and 1to1) are dropped only
            // when getNetworkingModule is false and getNetworkingActivated equals 2; either
            // condition alone keeps them.
            if (!PreferencesNorralix.getNetworkingModule(context) && PreferencesNorralix.getNetworkingActivated(context) == 2 &&
                    (m.getId_nav() == R.id.nav_messages || m.getId_nav() == R.id.nav_board
                            || m.getId_nav() == R.id.nav_meetings || m.getId_nav() == R.id.nav_meetings_slots
                            || m.getId_nav() == R.id.nav_1to1)) {
                continue;
            }
            // Entries that pass both checks keep the order they came in from select.
            menu.add(m);
        }
        return menu;
    }
}
