package com.norralix.primavera2018.dao;

import com.norralix.primavera2018.sqlite.EventDatabase;

/**
 * The attendee_chats table (the chat list: chat_to, news). The screens only empty it when the
 * event data is loaded again; the unread counts are read from chat_get_list each time.
 */
public class AttendeeChatsDAOImplem {

    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM attendee_chats");
            return true;
        }
        return false;
    }
}
