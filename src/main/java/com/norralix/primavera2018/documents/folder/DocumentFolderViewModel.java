/*
 * Exposes folder data to the UI by forwarding writes and reads to the repository, and offers a
 * folder list filtered by an event number set through setFolderFilter. The filtered LiveData
 * switches to a new repository query each time a filter value is set, and emits nothing until the
 * first filter arrives.
 */
package com.norralix.primavera2018.documents.folder;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DocumentFolderViewModel extends AndroidViewModel {

    private DocumentFolderRepository mRepository;

    private LiveData<List<DocumentFolder>> allFolders;
    /**
     * Holds the current event filter; it starts without a value.
     */
    private MutableLiveData<FolderFilter> allFoldersFilter;

    public DocumentFolderViewModel(Application application) {
        super(application);
        mRepository = new DocumentFolderRepository(application);

        allFoldersFilter = new MutableLiveData<>();

        // switchMap drops the previous event's LiveData and observes the new one whenever the
        // filter changes.
        allFolders = Transformations.switchMap(allFoldersFilter,
                input -> mRepository.getAllEvent(input.event));

    }

    public LiveData<List<DocumentFolder>> getAll() { return mRepository.getAll(); }
    public void deleteAll() { mRepository.deleteAll(); }
    public void insert(DocumentFolder folder) { mRepository.insert(folder); }
    public void insertAll(ArrayList<DocumentFolder> folders) { mRepository.insertAll(folders); }
    public void update(DocumentFolder folder) { mRepository.update(folder); }
    public void delete(DocumentFolder folder) { mRepository.delete(folder); }
    /**
     * Blocks the calling thread until the repository's background lookup finishes.
     */
    public DocumentFolder get(int id) throws Exception { return mRepository.get(id); }

    public void deleteAllEvent(int event) { mRepository.deleteAllEvent(event); }
    public LiveData<List<DocumentFolder>> getAllEvent() {
        return allFolders;
    }

    public void setFolderFilter(int event) {

        FolderFilter filter = new FolderFilter(event);

        if (Objects.equals(allFoldersFilter.getValue(), filter)) {
            return;
        }
        // setValue must be called on the main thread; it triggers the switchMap above.
        allFoldersFilter.setValue(filter);
    }

    /**
     * Wraps the event number as the value that drives the switchMap.
     */
    static class FolderFilter {
        final int event;

        FolderFilter(int event) {
            this.event = event;
        }
    }
}
