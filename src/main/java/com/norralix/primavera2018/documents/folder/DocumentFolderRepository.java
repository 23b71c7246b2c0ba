/*
 * Routes folder reads and writes from the view model to the DAO obtained through
 * RoomDatabase.getDatabase. Each write except deleteAll is handed to a fresh AsyncTask so it runs
 * off the calling thread, while the single-row read also uses an AsyncTask but waits for its
 * result. List reads return the DAO's LiveData directly.
 */
package com.norralix.primavera2018.documents.folder;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.norralix.primavera2018.sqlite.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

public class DocumentFolderRepository {

    private DocumentFolderDao dao;
    /**
     * Created once in the constructor and returned on every getAll call, so all callers share one
     * observed query.
     */
    private LiveData<List<DocumentFolder>> mAllDocumentFolders;

    DocumentFolderRepository(Application application) {
        RoomDatabase db = RoomDatabase.getDatabase(application);
        dao = db.documentFolderDao();
        mAllDocumentFolders = dao.getAll();
    }

    // Room executes all queries on a separate thread.
    // Observed LiveData will notify the observer when the data has changed.
    LiveData<List<DocumentFolder>> getAll() {
        return mAllDocumentFolders;
    }

    public void deleteAll(){
        // Calls the DAO directly, so the delete runs on the calling thread and blocks it until
        // done.
        dao.deleteAll();
    }

    public DocumentFolder get(int id) throws Exception{
        // The id travels as a String because the task's parameter type is String, and it is parsed
        // back in the background; get() blocks the caller until the task returns and throws if the
        // task failed or the wait was interrupted.
        return new getAsyncTask(dao).execute(String.valueOf(id)).get();
    }

    public void insert(DocumentFolder folder) {
        // Returns at once; observers of the LiveData see the new row after Room invalidates the
        // table.
        new insertAsyncTask(dao).execute(folder);
    }

    public void insertAll(ArrayList<DocumentFolder> folders) {
        new insertAllAsyncTask(dao).execute(folders);
    }

    public void update(DocumentFolder folder) {
        new updateAsyncTask(dao).execute(folder);
    }

    public void delete(DocumentFolder folder) {
        // Only the folder's id is used, so any object carrying that id deletes the row.
        new deleteAsyncTask(dao).execute(folder);
    }

    /**
     * The event is passed to the task constructor because this task's execute takes no parameters.
     */
    void deleteAllEvent(int event){new deleteAllEventAsyncTask(dao, event).execute();}

    LiveData<List<DocumentFolder>> getAllEvent(int event) {
        // Each call returns a new LiveData bound to that event.
        return dao.getAllEvent(event);
    }


    /**
     * Each task holds the DAO and makes one call in doInBackground; only getAsyncTask produces a
     * result.
     */
    private static class deleteAllEventAsyncTask extends AsyncTask<Void, Void, Void> {

        private DocumentFolderDao dao;
        private int event;

        deleteAllEventAsyncTask(DocumentFolderDao dao, int event) {
            this.dao = dao;
            this.event = event;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            dao.deleteAllEvent(event);
            return null;
        }

    }

    private static class getAsyncTask extends AsyncTask<String, Void, DocumentFolder> {

        private DocumentFolderDao dao;

        getAsyncTask(DocumentFolderDao dao) {
            this.dao = dao;
        }

        @Override
        protected DocumentFolder doInBackground(final String... params) {
            // Parses the id back from the string built in get(int).
            return dao.get(Integer.parseInt(params[0]));
        }

    }


    private static class deleteAsyncTask extends AsyncTask<DocumentFolder, Void, Void> {

        private DocumentFolderDao dao;

        deleteAsyncTask(DocumentFolderDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final DocumentFolder... params) {
            dao.delete(params[0].getId());
            return null;
        }

    }

    private static class updateAsyncTask extends AsyncTask<DocumentFolder, Void, Void> {

        private DocumentFolderDao dao;

        updateAsyncTask(DocumentFolderDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final DocumentFolder... params) {
            dao.update(params[0]);
            return null;
        }

    }

    /**
     * The list arrives as a single varargs element, and only params[0] is used.
     */
    private static class insertAllAsyncTask extends AsyncTask<ArrayList<DocumentFolder>, Void, Void> {

        private DocumentFolderDao dao;

        insertAllAsyncTask(DocumentFolderDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final ArrayList<DocumentFolder>... params) {
            dao.insertAll(params[0]);
            return null;
        }

    }

    private static class insertAsyncTask extends AsyncTask<DocumentFolder, Void, Void> {

        private DocumentFolderDao dao;

        insertAsyncTask(DocumentFolderDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final DocumentFolder... params) {
            dao.insert(params[0]);
            return null;
        }

    }
}
