/*
 * Shows the current event's documents flagged "my" in a list, reading them from the local Room
 * store through DocumentViewModel and refreshing that store from a POST API. On the first opening
 * (the docs-open flag unset) or a swipe refresh, getDocuments detaches the list observer and
 * requests the documents; its success listener then requests the folders, and the folders listener
 * reattaches the observer through createViewModels. Each response is parsed into entities that
 * replace the event's stored rows, and Room then pushes the new rows through LiveData to the
 * observer, which hands them to the adapter. documentArrayList and observerDocuments are shared
 * between the view setup and these callbacks.
 */
package com.norralix.primavera2018.documents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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

public class MapMyDocumentsFragment extends Fragment {

    private EmptyPage noDocs;
    private SpinKitView spinKitView;
    private SwipeRefreshLayout refreshLayout;

    private DocumentViewModel documentViewModel;
    private DocumentFolderViewModel documentFolderViewModel;

    private List<Document> documentArrayList;
    private Observer<List<Document>> observerDocuments;

    private RecyclerView recyclerViewDocuments;
    private DocumentsAdapter documentsAdapter;
    private LinearLayoutManager layoutManagerDocuments;

    /**
     * Stops the refresh indicator when the screen leaves the foreground, so a request still
     * running does not leave it spinning. refreshLayout is null until onCreateView has run, hence
     * the check.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    /**
     * Enabling the options menu is what makes the system call onPrepareOptionsMenu below for this
     * fragment.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item from the host's menu while this fragment is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_map_my_documents, container, false);

        // Both view models are scoped to this fragment, so they outlive a configuration change of
        // its view but not the fragment itself.
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);
        documentFolderViewModel = ViewModelProviders.of(this).get(DocumentFolderViewModel.class);

        spinKitView = (SpinKitView) rootView.findViewById(R.id.spin_kit_docs);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshDocs);
        noDocs = (EmptyPage) rootView.findViewById(R.id.no_docs);

        documentArrayList = new ArrayList<>();
        recyclerViewDocuments = (RecyclerView) rootView.findViewById(R.id.recycler_documents);

        // The adapter starts with the same empty list instance. Data arrives only later, through
        // setDocuments in the observer.
        documentsAdapter = new DocumentsAdapter(getActivity(), documentArrayList, new DocumentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Document item) {
                // Opens the file link with any app that handles ACTION_VIEW. Any exception, such
                // as no app for the link or a null link, tells the user and the click is not
                // reported.
                try{
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(item.getFile()));
                    startActivity(i);
                }catch (Exception e) {
                    Toast.makeText(getActivity(), "No app can open this document", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Reached only when startActivity did not throw, so a click is counted only for a
                // document that actually opened.
                new AccesPageAPI(getActivity(), item.getId()).addClickDoc();
            }
        });



        layoutManagerDocuments = new LinearLayoutManager(getActivity());
        recyclerViewDocuments.setAdapter(documentsAdapter);
        recyclerViewDocuments.setLayoutManager(layoutManagerDocuments);
        documentsAdapter.notifyDataSetChanged();

        recyclerViewDocuments.setNestedScrollingEnabled( false );

        // A swipe runs the same full download as the first opening: documents, then folders, then
        // reattaching the observer.
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getDocuments();
                    }
                }
        );

        // Called with each new result of the "my" query. Both the field and the adapter move to
        // the list Room delivered.
        observerDocuments = new Observer<List<Document>>() {
            @Override
            public void onChanged(final List<Document> documents) {
                documentArrayList = documents;
                documentsAdapter.setDocuments(documents);
            }
        };


        // The docs-open flag is set only when a folders response parses. Until then, every open
        // of this screen shows the loader and downloads first.
        if(PreferencesApp.getDocsOpen(getActivity())){
            createViewModels();
        }else{
            spinKitView.setVisibility(View.VISIBLE);
            getDocuments();
        }


        return rootView;
    }

    /**
     * Hides the loader and starts observing this event's "my" documents. Setting the filter is
     * what triggers the query through switchMap. The observation is tied to this fragment's
     * view lifecycle. Rows inserted later show up without another call.
     */
    public void createViewModels(){

        spinKitView.setVisibility(View.GONE);
        documentViewModel.setDocumentFilter(PreferencesNorralix.getIdEvent(getActivity()));
        documentViewModel.getAllMy().observe(getViewLifecycleOwner(), observerDocuments);
    }

    /**
     * Detaches only observerDocuments, and only from the "my" LiveData. The folder view model is
     * never observed here.
     */
    public void removeObservers(){
        documentViewModel.getAllMy().removeObserver(observerDocuments);
    }

    // Connect to the API (POST METHOD) to get the documents
    private void getDocuments() {
        removeObservers();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The response can arrive after the fragment was detached, when
                        // getActivity() would be null. In that case the whole chain stops here.
                        if (!isAdded() || getActivity() == null) return;
                        try {
                            // The parser clears this event's rows just before the new ones are
                            // inserted, so documents dropped on the server vanish locally. Both
                            // writes go through AsyncTask.execute, which runs tasks one at a time
                            // in order, so the delete finishes first. If parsing throws, nothing
                            // is deleted and the stored documents stay.
                            parseJSONgetDocuments(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The folders are requested whether or not the documents parsed. The
                        // loader and refresh indicator are cleared only in that second request's
                        // callbacks.
                        getDocumentsFolder();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network error the folders request is skipped and the docs-open flag
                        // stays unset, so the next opening downloads again. Meanwhile the rows
                        // already stored are shown.
                        if (!isAdded() || getActivity() == null) return;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        createViewModels();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these POST fields form-encoded. "lang" is the device language code,
                // for example "fr" for a French locale.
                Map<String, String> params = new HashMap<>();
                params.put("action", "meetmap_get_documents");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetDocuments(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // Results are read only when "error" is 0. Any other value leaves the stored rows
        // unchanged. Reading "error_name" makes its absence throw a JSONException.
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            ArrayList<Document> documents = new ArrayList<>();
            // The order field is set to the position plus one, so results [A, B, C] get 1, 2, 3.
            // The DAO sorts by that column, which keeps the server's order.
            for (int i = 0; i < jsonArray.length(); i++) {
                Document document = new Document();
                JSONObject object = jsonArray.getJSONObject(i);

                // Each key is required. A missing key or a wrong type throws before the delete
                // below, so a partly parsed list is never stored.
                int id = object.getInt("id");
                String name = object.getString("name");
                String desc = object.getString("description");
                String file = object.getString("file");
                String format = object.getString("format");
                int session = object.getInt("session");
                int folder = object.getInt("folder");
                int my = object.getInt("my");

                document.setId(id);
                document.setName(name);
                document.setDesc(desc);
                document.setFile(file);
                document.setFormat(format);
                document.setSession(session);
                document.setFolder(folder);
                document.setMy(my);
                document.setOrder(i + 1);
                // The event comes from preferences, not from the JSON. This stamp is what
                // deleteAllEvent and the filtered queries match on.
                document.setEvent(PreferencesNorralix.getIdEvent(getActivity()));

                documents.add(document);
            }

            // Both calls are queued as background tasks in this order. They return before any row
            // has actually changed.
            documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
            documentViewModel.insertAll(documents);
        }
    }

    /**
     * Same request shape as getDocuments with the folders action. This is the last step of the
     * chain, and only its listeners hide the loader and reattach the observer.
     */
    private void getDocumentsFolder() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (!isAdded() || getActivity() == null) return;
                        try {
                            parseJSONgetDocumentsFolder(s);
                            // Set only after a response that parsed.
                            PreferencesApp.setDocsOpen(getActivity(), true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        // Runs after a parse failure too, so the list is shown from whatever rows
                        // are stored.
                        createViewModels();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (!isAdded() || getActivity() == null) return;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        createViewModels();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meetmap_get_documents_folders");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Follows the same rules as the documents parser: the results are read only when "error" is 0,
     * and any missing key aborts the parse before the event's folders are deleted. Each folder's
     * order field is its position plus one.
     */
    private void parseJSONgetDocumentsFolder(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            ArrayList<DocumentFolder> documentFolders = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                DocumentFolder documentFolder = new DocumentFolder();
                JSONObject object = jsonArray.getJSONObject(i);

                int id = object.getInt("id");
                String name = object.getString("name");

                documentFolder.setId(id);
                documentFolder.setName(name);
                documentFolder.setOrder(i + 1);
                documentFolder.setEvent(PreferencesNorralix.getIdEvent(getActivity()));

                documentFolders.add(documentFolder);
            }

            documentFolderViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
            documentFolderViewModel.insertAll(documentFolders);
        }
    }



}
