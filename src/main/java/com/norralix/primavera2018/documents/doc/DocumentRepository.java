/*
 * Wraps DocumentDao for the view model. Reads return the DAO's LiveData directly. Each write runs
 * in a one-shot AsyncTask, and execute() queues these tasks on the shared serial executor, so they
 * complete in the order they are called. get() is the only method that waits for its task's
 * result.
 */
package com.norralix.primavera2018.documents.doc;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.norralix.primavera2018.sqlite.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

public class DocumentRepository {

    private DocumentDao dao;
    private LiveData<List<Document>> mAllDocuments;

    DocumentRepository(Application application) {
        RoomDatabase db = RoomDatabase.getDatabase(application);
        dao = db.documentDao();
        // Built once, so every getAll call returns the same LiveData instance.
        mAllDocuments = dao.getAll();
    }

    LiveData<List<Document>> getAll() {
        return mAllDocuments;
    }

    /**
     * Unlike the other writes, this calls the DAO directly on the caller's thread.
     */
    void deleteAll(){
        dao.deleteAll();
    }

    /**
     * execute() followed by get() blocks the calling thread until the background lookup finishes.
     * The id travels as a string and is parsed back in the task. Interruption or a failure in the
     * task reaches the caller as the thrown Exception.
     */
    public Document get(int id) throws Exception {
        return new DocumentRepository.getAsyncTask(dao).execute(String.valueOf(id)).get();
    }

    public void insert(Document document) {
        new insertAsyncTask(dao).execute(document);
    }

    /**
     * The parameter is an ArrayList because the task is typed on ArrayList, so it can pass the
     * list to execute.
     */
    public void insertAll(ArrayList<Document> documents) {
        new insertAllAsyncTask(dao).execute(documents);
    }

    public void update(Document document) {
        new updateAsyncTask(dao).execute(document);
    }

    /**
     * Only the id of the given document is used. The row is deleted by id, whatever the other
     * fields hold.
     */
    public void delete(Document document) {
        new deleteAsyncTask(dao).execute(document);
    }


    private static class insertAsyncTask extends AsyncTask<Document, Void, Void> {
        private DocumentDao dao;

        insertAsyncTask(DocumentDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final Document... params) {
            dao.insert(params[0]);
            return null;
        }
    }

    private static class insertAllAsyncTask extends AsyncTask<ArrayList<Document>, Void, Void> {
        private DocumentDao dao;

        insertAllAsyncTask(DocumentDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final ArrayList<Document>... params) {
            dao.insertAll(params[0]);
            return null;
        }
    }

    private static class getAsyncTask extends AsyncTask<String, Void, Document> {

        private DocumentDao dao;

        getAsyncTask(DocumentDao dao) {
            this.dao = dao;
        }

        @Override
        protected Document doInBackground(final String... params) {
            return dao.get(Integer.parseInt(params[0]));
        }
    }

    private static class updateAsyncTask extends AsyncTask<Document, Void, Void> {
        private DocumentDao dao;

        updateAsyncTask(DocumentDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final Document... params) {
            dao.update(params[0]);
            return null;
        }
    }

    private static class deleteAsyncTask extends AsyncTask<Document, Void, Void> {
        private DocumentDao dao;

        deleteAsyncTask(DocumentDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final Document... params) {
            dao.delete(params[0].getId());
            return null;
        }
    }

    /**
     * The event is given to the task's constructor because the task takes no execute arguments.
     */
    void deleteAllEvent(int event){
        new DocumentRepository.deleteAllEventAsyncTask(dao, event).execute();
    }

    private static class deleteAllEventAsyncTask extends AsyncTask<Void, Void, Void> {
        private int event;
        private DocumentDao dao;

        deleteAllEventAsyncTask(DocumentDao dao, int event) {
            this.dao = dao;
            this.event = event;
        }

        @Override
        protected Void doInBackground(final Void... voids) {
            dao.deleteAllEvent(event);
            return null;
        }
    }

    /**
     * Each call returns a new LiveData query. The filter-driven ones are built once in
     * DocumentViewModel.
     */
    LiveData<List<Document>> getAllEvent(int event) {
        return dao.getAllEvent(event);
    }

    LiveData<List<Document>> getAllNoFolders(int event) {
        return dao.getAllNoFolders(event);
    }

    LiveData<List<Document>> getAllMy(int event) {
        return dao.getAllMy(event);
    }

    LiveData<List<Document>> getAllFolders(int folder, int event) {
        return dao.getAllFolders(folder, event);
    }

    LiveData<List<Document>> getAllAgenda(int agenda, int event) {
        return dao.getAllAgenda(agenda, event);
    }

}
