/*
 * Stores and reads Join records in the dynamicJoin SQLite table through the EventDatabase helper.
 * insert flattens the option list into a JSON string. The select variants run filtered SELECT *
 * queries and rebuild every row through parseJoin, so they all share one column mapping.
 * updatePhoto and updateField change only the value column. delete empties the whole table, so a
 * full refresh is delete followed by one insert per record.
 */
package com.norralix.primavera2018.DynamicJoin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.primavera2018.dao.GenericDAO;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinDAOImplem implements GenericDAO<Join> {

    @Override
    public ArrayList<Join> select(EventDatabase databaseHelper) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ArrayList<Join> listaActividad = new ArrayList<>();
        String sql = "SELECT * FROM " + Join.TABLE_NAME;
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                listaActividad.add(parseJoin(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return listaActividad;
    }

    @Override
    public boolean insert(Join registro, EventDatabase databaseHelper) {
        // true only means a writable database was obtained; the row id returned by insert below is
        // not inspected.
        if(databaseHelper.getWritableDatabase() != null){
            SQLiteDatabase dbWritable = databaseHelper.getWritableDatabase();

            // Builds the shape parseJoin expects, for example one option with id 3, value "es" and
            // colour "" becomes {"options":[{"id":3,"value":"es","color":""}]}.
            JSONArray JArray = new JSONArray();
            JSONObject JJoinOpionts = new JSONObject();
            try {
                for (JoinOption joinOption : registro.getJoinOptions()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", joinOption.getId());
                    jsonObject.put("value", joinOption.getValue());
                    jsonObject.put("color", joinOption.getColor());
                    JArray.put(jsonObject);
                }

                JJoinOpionts.put("options", JArray);
            } catch (JSONException e) {
                // If a put fails, the object written may lack "options", and parseJoin will then
                // give this record an empty option list.
                e.printStackTrace();
            }


            // This mapping mirrors parseJoin; the PDF fields, the bitmap and each option's
            // selected flag are not stored.
            ContentValues cv = new ContentValues();
            cv.put(Join.COLUMN_ID, registro.getId());
            cv.put(Join.COLUMN_TITLE, registro.getTitle());
            cv.put(Join.COLUMN_TYPE, registro.getType());
            cv.put(Join.COLUMN_REF, registro.getRef());
            cv.put(Join.COLUMN_PLACEHOLDER, registro.getPlaceholder());
            cv.put(Join.COLUMN_REQUIRED, registro.getRequired());
            cv.put(Join.COLUMN_IS_FILTER, registro.getIs_filter());
            cv.put(Join.COLUMN_IS_MAIN, registro.getIs_main());
            cv.put(Join.COLUMN_JOIN_OPTIONS, JJoinOpionts.toString());
            cv.put(Join.COLUMN_VALUE, registro.getValue());
            cv.put(Join.COLUMN_AT_JON, registro.getAt_join());
            cv.put(Join.COLUMN_AT_EDIT_PROFILE, registro.getAt_edit_profile());
            cv.put(Join.COLUMN_AT_PROFILE, registro.getAt_profile());


            dbWritable.insert(Join.TABLE_NAME, null, cv);

            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase databaseHelper) {
        if(databaseHelper.getWritableDatabase() != null){

            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // Removes every row, not one record; it returns true whenever a writable database is
            // available.
            db.execSQL("DELETE FROM " + Join.TABLE_NAME);
            return true;
        }
        return false;
    }

    public ArrayList<Join> selectMultichoice(EventDatabase databaseHelper) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ArrayList<Join> listaActividad = new ArrayList<>();
        // Type 6 is the multichoice code noted on Join.type.
        String sql = "SELECT * FROM " + Join.TABLE_NAME + " WHERE " + Join.COLUMN_TYPE + " = " + 6;
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                listaActividad.add(parseJoin(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return listaActividad;
    }

    public ArrayList<Join> selectFilters(EventDatabase databaseHelper) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ArrayList<Join> listaActividad = new ArrayList<>();
        // Matches is_filter exactly equal to 1, so other nonzero values are left out.
        String sql = "SELECT * FROM " + Join.TABLE_NAME + " WHERE " + Join.COLUMN_IS_FILTER + " = " + 1;
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                listaActividad.add(parseJoin(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return listaActividad;
    }

    public ArrayList<Join> selectAtEditProfile(EventDatabase databaseHelper) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ArrayList<Join> listaActividad = new ArrayList<>();
        // Any nonzero at_edit_profile counts here, unlike selectAtProfile, which requires exactly
        // 1.
        String sql = "SELECT * FROM " + Join.TABLE_NAME + " WHERE " + Join.COLUMN_AT_EDIT_PROFILE + " != 0";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                listaActividad.add(parseJoin(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return listaActividad;
    }

    public ArrayList<Join> selectAtProfile(EventDatabase databaseHelper) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ArrayList<Join> listaActividad = new ArrayList<>();
        String sql = "SELECT * FROM " + Join.TABLE_NAME + " WHERE " + Join.COLUMN_AT_PROFILE + " = 1";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                listaActividad.add(parseJoin(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return listaActividad;
    }

    /**
     * Writes the same path into the value of every row whose type is 4 (photo), not just one
     * field; the path is bound as a parameter.
     */
    public boolean updatePhoto(EventDatabase databaseHelper, String path) {
        if(databaseHelper.getWritableDatabase() != null){
            String sql = "update " + Join.TABLE_NAME + " set " + Join.COLUMN_VALUE + " = ?" +
                    " where " + Join.COLUMN_TYPE + " = 4";
            SQLiteDatabase dbWritable = databaseHelper.getWritableDatabase();
            dbWritable.execSQL(sql, new Object[]{path});
            return true;
        }

        return false;
    }

    /**
     * Only the value column changes, and the row is matched by the record's id; an id with no row
     * updates nothing and still returns true.
     */
    public boolean updateField(EventDatabase databaseHelper, Join joinRegister) {
        if(databaseHelper.getWritableDatabase() != null){
            String sql = "update " + Join.TABLE_NAME + " set " + Join.COLUMN_VALUE + " = ?" +
                    " where " + Join.COLUMN_ID + " = " + joinRegister.getId();
            SQLiteDatabase dbWritable = databaseHelper.getWritableDatabase();
            dbWritable.execSQL(sql, new Object[]{joinRegister.getValue()});
            return true;
        }

        return false;
    }

    /**
     * Looks up every column by name through getColumnIndex, so the table's physical column order
     * does not matter, but each name must exist in the result set.
     */
    private Join parseJoin(Cursor cursor){
        Join joinRegister = new Join();

        int id  = cursor.getInt(cursor.getColumnIndex(Join.COLUMN_ID));
        String title = cursor.getString(cursor.getColumnIndex(Join.COLUMN_TITLE));
        int type = cursor.getInt(cursor.getColumnIndex(Join.COLUMN_TYPE));
        String ref = cursor.getString(cursor.getColumnIndex(Join.COLUMN_REF));
        String placeholder  = cursor.getString(cursor.getColumnIndex(Join.COLUMN_PLACEHOLDER));
        int required = cursor.getInt(cursor.getColumnIndex(Join.COLUMN_REQUIRED));
        int is_filter = cursor.getInt(cursor.getColumnIndex(Join.COLUMN_IS_FILTER));
        int is_main = cursor.getInt(cursor.getColumnIndex(Join.COLUMN_IS_MAIN));
        String join_options  = cursor.getString(cursor.getColumnIndex(Join.COLUMN_JOIN_OPTIONS));
        String value = cursor.getString(cursor.getColumnIndex(Join.COLUMN_VALUE));
        int at_join = cursor.getInt(cursor.getColumnIndex(Join.COLUMN_AT_JON));
        int at_edit_profile = cursor.getInt(cursor.getColumnIndex(Join.COLUMN_AT_EDIT_PROFILE));
        int at_profile = cursor.getInt(cursor.getColumnIndex(Join.COLUMN_AT_PROFILE));

        joinRegister.setId(id);
        joinRegister.setTitle(title);
        joinRegister.setType(type);
        joinRegister.setRef(ref);
        joinRegister.setPlaceholder(placeholder);
        joinRegister.setRequired(required);
        joinRegister.setIs_filter(is_filter);
        joinRegister.setIs_main(is_main);
        joinRegister.setValue(value);
        joinRegister.setAt_join(at_join);
        joinRegister.setAt_edit_profile(at_edit_profile);
        joinRegister.setAt_profile(at_profile);

        ArrayList<JoinOption> joinOptions = new ArrayList<>();

        // Options are added one by one, so if the JSON breaks partway, the options parsed before
        // the bad element are kept; if the "options" key is missing, the list stays empty.
        try {
            JSONObject jsonObject = new JSONObject(join_options);
            JSONArray jsonArray = jsonObject.getJSONArray("options");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject option = jsonArray.getJSONObject(i);
                JoinOption joinOption = new JoinOption();
                joinOption.setId(option.getInt("id"));
                joinOption.setValue(option.getString("value"));
                joinOption.setColor(option.getString("color"));
                joinOptions.add(joinOption);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        joinRegister.setJoinOptions(joinOptions);

        return joinRegister;
    }
}
