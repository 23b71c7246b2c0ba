/*
 * Gives screens access to stored documents and forwards writes to DocumentRepository. Most reads
 * take explicit arguments. getAllNoFolders and getAllMy instead follow a filter LiveData through
 * switchMap: they emit nothing until setDocumentFilter is called, and each new filter value swaps
 * them to fresh queries for that event.
 */
package com.norralix.primavera2018.documents.doc;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DocumentViewModel extends AndroidViewModel {

    private DocumentRepository mRepository;
    private LiveData<List<Document>> allDocuments;
    private LiveData<List<Document>> myDocuments;
    private MutableLiveData<DocumentFilter> allDocumentsFilter;

    public DocumentViewModel (Application application) {
        super(application);
        mRepository = new DocumentRepository(application);
        allDocumentsFilter = new MutableLiveData<>();

        // When the filter changes, switchMap drops the previous query and follows the new one. The
        // query runs only while the result is observed.
        allDocuments = Transformations.switchMap(allDocumentsFilter,
                input -> mRepository.getAllNoFolders(input.event));

        myDocuments  = Transformations.switchMap(allDocumentsFilter,
                input -> mRepository.getAllMy(input.event));
    }

    /**
     * Not filtered by event, and this method does not use the filter.
     */
    public LiveData<List<Document>> getAll() { return mRepository.getAll(); }

    public void deleteAll(){
        mRepository.deleteAll();
    }

    public void insert(Document document) { mRepository.insert(document); }

    public void insertAll(ArrayList<Document> documents) { mRepository.insertAll(documents); }

    public void update(Document document) { mRepository.update(document); }

    public void delete(Document doc) { mRepository.delete(doc); }

    public Document get(int id) throws Exception {
        return mRepository.get(id);
    }

    public void deleteAllEvent(int event) {
        mRepository.deleteAllEvent(event);
    }

    public LiveData<List<Document>> getAllEvent(int event) {
        return mRepository.getAllEvent(event);
    }

    public LiveData<List<Document>> getAllNoFolders() { return allDocuments; }

    public LiveData<List<Document>> getAllMy() { return myDocuments; }

    public LiveData<List<Document>> getAllFolders(int folder, int event) {
        return mRepository.getAllFolders(folder, event);
    }

    public LiveData<List<Document>> getAllAgenda(int agenda, int event) {
        return mRepository.getAllAgenda(agenda, event);
    }

    public void setDocumentFilter(int event) {
        DocumentViewModel.DocumentFilter update = new DocumentViewModel.DocumentFilter(event);
        // DocumentFilter keeps Object's identity equality, so this check matches only the same
        // instance. A freshly built filter always passes, and each call re-runs both queries even
        // for the same event.
        if (Objects.equals(allDocumentsFilter.getValue(), update)) {
            return;
        }
        // setValue has to be called on the main thread. The fragment calls this from onCreateView
        // or from Volley callbacks, which run on the main thread.
        allDocumentsFilter.setValue(update);
    }

    /**
     * Holds the event whose documents are queried.
     */
    static class DocumentFilter {
        final int event;

        DocumentFilter(int event) {
            this.event = event;
        }
    }

}
