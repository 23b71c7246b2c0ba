/*
 * A Room entity holding one downloaded document as a row of document_table. MapMyDocumentsFragment
 * fills every field from the API. The my, folder, session and event values are what DocumentDao's
 * queries filter on, and order is what they sort by.
 */
package com.norralix.primavera2018.documents.doc;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "document_table")

public class Document {
    public static final String TABLE_NAME = "documents";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_FILE = "file";
    public static final String COLUMN_FORMAT = "format";
    public static final String COLUMN_SESSION = "session";
    public static final String COLUMN_FOLDER = "folder";
    public static final String COLUMN_MY = "my";
    public static final String COLUMN_ORDER = "doc_order";

    /**
     * The server id alone is the primary key. A REPLACE insert of a document whose id is already
     * stored overwrites that row, even when the row belongs to another event.
     */
    @PrimaryKey
    @ColumnInfo(name = COLUMN_ID)
    private int id = 0;

    @ColumnInfo(name = COLUMN_NAME)
    private String name = "";

    @ColumnInfo(name = COLUMN_DESC)
    private String desc = "";

    @ColumnInfo(name = COLUMN_FILE)
    private String file = "";

    @ColumnInfo(name = COLUMN_FORMAT)
    private String format = "";

    /**
     * Only rows whose session, folder and my are all 0 are returned by getAllNoFolders.
     * getAllAgenda matches this value against its agenda argument.
     */
    @ColumnInfo(name = COLUMN_SESSION)
    private int session = 0;

    @ColumnInfo(name = COLUMN_FOLDER)
    private int folder = 0;

    /**
     * 1 puts the row in getAllMy's result whatever its folder or session.
     */
    @ColumnInfo(name = COLUMN_MY)
    private int my = 0;

    /**
     * The column name is the SQL keyword "order", which is why every DAO query quotes it in
     * backticks. The value is the position plus one in the server's result list.
     */
    @ColumnInfo(name = "order")
    private int order = 0;

    /**
     * Lets one table hold rows for several events. Deletes and filtered reads are limited to one
     * event through this column.
     */
    @ColumnInfo(name = "event")
    private int event = 0;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getFolder() {
        return folder;
    }

    public void setFolder(int folder) {
        this.folder = folder;
    }

    public int getMy() {
        return my;
    }

    public void setMy(int my) {
        this.my = my;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }
}
