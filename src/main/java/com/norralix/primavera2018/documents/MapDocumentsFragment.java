/*
 * Shows one event's documents that sit outside any folder, plus that event's document folders, in
 * two lists that a stored copy fills through LiveData observers. onCreateView builds both lists
 * and their observers. createViewModels then filters both view models by the event id from
 * preferences and starts observing, so each change to the stored data replaces the adapters'
 * contents. On the first open, or on a swipe, getDocuments posts to the API and replaces the
 * event's stored documents. It then always chains getDocumentsFolder, which does the same for
 * folders, hides both loading indicators and may mark the documents as opened. The docsParsed
 * field carries the outcome of the documents parse into the folders callback.
 */
package com.norralix.primavera2018.documents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.documents.doc.Document;
import com.norralix.primavera2018.documents.doc.DocumentViewModel;
import com.norralix.primavera2018.documents.folder.DocumentFolder;
import com.norralix.primavera2018.documents.folder.DocumentFolderViewModel;
import com.norralix.primavera2018.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class MapDocumentsFragment extends Fragment {

    private RecyclerView recyclerViewDocuments, recyclerViewDocumentsFolder;
    private LinearLayoutManager layoutManagerDocuments, layoutManagerDocumentsFolder;
    private DocumentsAdapter documentsAdapter;
    private List<Document> documentArrayList;
    private List<DocumentFolder> documentFolderArrayList;
    private DocumentsFolderAdapter documentsFolderAdapter;
    /**
     * Kept as fields so that removeObservers can detach the same observer instances that
     * createViewModels registered.
     */
    private Observer<List<DocumentFolder>> observerDocumentFolders;
    private Observer<List<Document>> observerDocuments;
    private SpinKitView spinKitView;
    private SwipeRefreshLayout refreshLayout;
    private EmptyPage noDocs;
    private DocumentViewModel documentViewModel;
    private DocumentFolderViewModel documentFolderViewModel;
    private TextView documentsFolder;
    /**
     * Written by the documents response and read by the folders response that it triggers. It
     * stays at its last value between fetches.
     */
    private boolean docsParsed;

    @Override
    public void onPause() {
        super.onPause();
        // The view may not exist yet when the fragment pauses, hence the null check. A response
        // that arrives later also stops the indicator through its own callback.
        if (refreshLayout!=null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this the framework never calls onPrepareOptionsMenu, and the host's menu items
        // would stay visible.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item, so no options menu shows while this fragment is displayed.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_documents, container, false);

        // Scoping to this fragment gives both models the fragment's lifetime, and they are kept
        // across configuration changes.
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);
        documentFolderViewModel = ViewModelProviders.of(this).get(DocumentFolderViewModel.class);

        documentsFolder = (TextView) view.findViewById(R.id.documents_folder);
        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_docs);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshDocs);
        noDocs = (EmptyPage) view.findViewById(R.id.no_docs);

        // Both lists start empty, so the adapters render nothing until an observer delivers stored
        // rows.
        documentArrayList = new ArrayList<>();
        documentFolderArrayList = new ArrayList<>();

        //RecyclerView documents
        recyclerViewDocuments = view.findViewById(R.id.recycler_documents);
        documentsAdapter = new DocumentsAdapter(getActivity(), documentArrayList, new DocumentsAdapter.OnItemClickListener() {
            @Override public void onItemClick(Document doc) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // startActivity throws when no installed app handles the file URI. The user is
                // told, and the tap is not reported.
                try {
                   i.setData(Uri.parse(doc.getFile()));
                   startActivity(i);
               } catch (Exception e) {
                   Toast.makeText(getActivity(), "No app can open this document", Toast.LENGTH_SHORT).show();
                   return;
               }
               // The click is reported only when a viewer was opened.
               AccesPageAPI acces = new AccesPageAPI(getActivity(), doc.getId());
               acces.addClickDoc();
            }
        });
        layoutManagerDocuments = new LinearLayoutManager(getActivity());
        recyclerViewDocuments.setAdapter(documentsAdapter);
        recyclerViewDocuments.setLayoutManager(layoutManagerDocuments);
        documentsAdapter.notifyDataSetChanged();
        // The list takes no part in nested scrolling, so it does not hand scroll gestures to a
        // nested-scrolling parent.
        recyclerViewDocuments.setNestedScrollingEnabled(false);

        //RecyclerView docs folders
        recyclerViewDocumentsFolder = view.findViewById(R.id.recycler_documents_folder);
        documentsFolderAdapter = new DocumentsFolderAdapter(getActivity(), documentFolderArrayList, new DocumentsFolderAdapter.OnItemClickListener() {
            @Override public void onItemClick(DocumentFolder doc) {
                // A folder's contents open in a separate activity, which receives the folder id as
                // "id" and its name as "title".
                Intent i = new Intent(getActivity(), MapDocumentsActivity.class);
                i.putExtra("id", doc.getId());
                i.putExtra("title", doc.getName());
                startActivity(i);
            }
        });
        layoutManagerDocumentsFolder = new LinearLayoutManager(getActivity());
        recyclerViewDocumentsFolder.setAdapter(documentsFolderAdapter);
        recyclerViewDocumentsFolder.setLayoutManager(layoutManagerDocumentsFolder);
        documentsFolderAdapter.notifyDataSetChanged();
        recyclerViewDocumentsFolder.setNestedScrollingEnabled(false);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // A swipe runs the same two-request chain as the first open. The swipe indicator
                // shows progress here, because the spinner is not made visible.
                getDocuments();
            }
        });

        observerDocuments = new Observer<List<Document>>() {
            @Override
            public void onChanged(@Nullable List<Document> docs) {
                Log.d("sizeeeeeeeeeeeee", "onChanged: " + docs.size());
                // The list the model delivers replaces the field and the adapter's data, so the
                // list passed when the adapter was built is no longer the one shown.
                documentArrayList = docs;
                documentsAdapter.setDocuments(docs);
            }
        };
        // Same replacement for folders. Each delivery swaps the whole list, never merging it.
        observerDocumentFolders =
            folders -> {
                documentFolderArrayList = folders;
                documentsFolderAdapter.setFolders(folders);
            };

        // This must run before the spinner is shown, because createViewModels hides it. Reversing
        // the order would hide the spinner during the first fetch.
        createViewModels();
        // Only the first open fetches from the network. Later opens show the stored rows until the
        // user swipes to refresh, because the flag is set once both responses have parsed.
        if (!PreferencesApp.getDocsOpen(getActivity())) {
            spinKitView.setVisibility(View.VISIBLE);
            getDocuments();
        }
        // The empty page is hidden on every open, and nothing here shows it again, even when both
        // lists are empty.
        noDocs.setVisibility(View.GONE);

        return view;
    }

    /**
     * Both models are filtered by the same event id from preferences, so the two lists always
     * describe one event.
     */
    public void createViewModels() {
        spinKitView.setVisibility(View.GONE);

        //Docs alone (no folders)
        documentViewModel.setDocumentFilter(PreferencesNorralix.getIdEvent(getActivity()));
        // The observers are bound to the view's lifecycle, so LiveData stops delivering once
        // the view is destroyed.
        documentViewModel.getAllNoFolders().observe(getViewLifecycleOwner(), observerDocuments);

        //Folders
        documentFolderViewModel.setFolderFilter(PreferencesNorralix.getIdEvent(getActivity()));
        documentFolderViewModel.getAllEvent().observe(getViewLifecycleOwner(), observerDocumentFolders);
    }

    /**
     * Uses the field observers because removeObserver matches by instance. A fresh lambda would
     * detach nothing.
     */
    public void removeObservers() {
        documentViewModel.getAllNoFolders().removeObserver(observerDocuments);
        documentFolderViewModel.getAllEvent().removeObserver(observerDocumentFolders);
    }

    //All docs
    private void getDocuments() {
        // Volley calls getParams when it builds the request body, so the event id, token and
        // language are read at send time, not when this method runs.
        StringRequest stringRequest = new
                StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        // A response that arrives after the fragment has left its activity is
                        // dropped. The folder request is then never sent.
                        if (!isAdded() || getActivity()==null) { return; }
                        try {
                            // Stored documents for this event are cleared only once the new list
                            // has parsed with no error.
                            parseJSONgetDocuments(response);
                            docsParsed = true;
                        } catch (JSONException e) {
                            docsParsed = false;
                            e.printStackTrace();
                        }
                        // Chained whether or not parsing failed, so the spinner and swipe
                        // indicator are cleared by the folders callback in both cases.
                        getDocumentsFolder();
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        // On a network failure the chain stops here. Folders are not requested and
                        // the opened flag is not set, so the next open fetches again.
                        if (!isAdded() || getActivity()==null) { return; }
                        spinKitView.setVisibility(View.GONE);
                        if (refreshLayout!=null) { refreshLayout.setRefreshing(false); }
                    }
                }
        ) {
            @Override protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only this action value differs from the folders request. The other four
                // parameters are identical.
                params.put("action", "meetmap_get_documents");
                params.put("event", String.valueOf(
                        PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token",
                        PreferencesNorralix.getToken(getActivity()));
                params.put("lang",
                        Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Nothing is stored unless the "error" field is 0. For example, {"error":1,"error_name":"x"}
     * returns normally, leaves the stored rows as they were, and still sets docsParsed to true.
     */
    private void parseJSONgetDocuments(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int error = jsonObject.getInt("error");
        // getString throws JSONException when the key is absent, so a response without
        // "error_name" counts as a failed parse even though its value is not read.
        jsonObject.getString("error_name");
        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            ArrayList<Document> docs = new ArrayList<>();
            // Any missing or mistyped field throws before the delete below runs. A malformed list
            // therefore never replaces the stored one, and no partial list is stored.
            for (int i = 0; i < jsonArray.length(); i++) {
                Document doc = new Document();
                JSONObject jsonsubObject = jsonArray.getJSONObject(i);
                int id = jsonsubObject.getInt("id");
                String name = jsonsubObject.getString("name");
                String desc = jsonsubObject.getString("description");
                String file = jsonsubObject.getString("file");
                String format = jsonsubObject.getString("format");
                int session = jsonsubObject.getInt("session");
                int folder = jsonsubObject.getInt("folder");
                int my = jsonsubObject.getInt("my");
                doc.setId(id);
                doc.setName(name);
                doc.setDesc(desc);
                doc.setFile(file);
                doc.setFormat(format);
                doc.setSession(session);
                doc.setFolder(folder);
                doc.setMy(my);
                // The order follows the response's position, starting at 1. The third result gets
                // order 3.
                doc.setOrder(i+1);
                doc.setEvent(PreferencesNorralix.getIdEvent(getActivity()));
                docs.add(doc);
            }
            // Delete then insert replaces this event's documents. With 5 stored and 3 returned, 3
            // remain. An empty "results" array clears the event's documents entirely.
            documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
            documentViewModel.insertAll(docs);
        }
    }

    //Folder alone
    private void getDocumentsFolder() {
        // Sent only from the documents callback, never on its own, so folders are always fetched
        // after documents.
        StringRequest stringRequest = new
                StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        if (!isAdded() || getActivity()==null) { return; }
                        try {
                            parseJSONgetDocumentsFolder(response);
                            // This is set only when both responses parsed, and it stops the
                            // automatic fetch on later opens.
                            if (docsParsed) { PreferencesApp.setDocsOpen(getActivity(), true); }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after both a successful parse and a JSON error, so neither
                        // indicator is left running in either case.
                        spinKitView.setVisibility(View.GONE);
                        if (refreshLayout!=null) { refreshLayout.setRefreshing(false); }
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        // Same guard as the documents request: after detachment nothing is
                        // touched, not even the indicators.
                        if (!isAdded() || getActivity()==null) { return; }
                        spinKitView.setVisibility(View.GONE);
                        if (refreshLayout!=null) { refreshLayout.setRefreshing(false); }
                    }
                }
        ) {
            @Override protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_get_documents_folders");
                params.put("event", String.valueOf(
                        PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token",
                        PreferencesNorralix.getToken(getActivity()));
                params.put("lang",
                        Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Follows the same rules as the document parser: a non-zero error stores nothing, and any
     * missing field throws before the delete. An empty "results" array removes all of the event's
     * folders.
     */
    private void parseJSONgetDocumentsFolder(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            ArrayList<DocumentFolder> folders = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                DocumentFolder folder = new DocumentFolder();
                JSONObject jsonsubObject = jsonArray.getJSONObject(i);
                int id = jsonsubObject.getInt("id");
                String name = jsonsubObject.getString("name");
                folder.setId(id);
                folder.setName(name);
                // Folders are numbered by response position, so the first folder returned gets
                // order 1.
                folder.setOrder(i+1);
                folder.setEvent(PreferencesNorralix.getIdEvent(getActivity()));
                folders.add(folder);
            }
            // This replaces only the folders stored for the current event. Other events' folders
            // are kept.
            documentFolderViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
            documentFolderViewModel.insertAll(folders);
        }
    }

}
