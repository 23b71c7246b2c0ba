/*
 * Screen that lists the documents of one folder, whose id and title arrive as the "id" and "title"
 * intent extras. onCreate colours the action bar and enables its up button, attaches a
 * DocumentsAdapter to an empty list, then observes the DocumentViewModel result for that folder
 * and the current event, handing each new list to the adapter. Tapping a row opens the document's
 * file with an ACTION_VIEW intent and, when that succeeds, records the access through
 * AccesPageAPI.
 */
package com.norralix.primavera2018.documents;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.documents.doc.Document;
import com.norralix.primavera2018.documents.doc.DocumentViewModel;

import java.util.ArrayList;
import java.util.List;

public class MapDocumentsActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity instance; it is reassigned on each onCreate and on each
     * observed change.
     */
    public static List<Document> documentArrayList;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager lManager;
    private DocumentsAdapter documentsAdapter;
    private DocumentViewModel documentViewModel;
    private int id_folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_document);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);

        // A missing "id" extra gives folder id 0.
        id_folder = getIntent().getIntExtra("id", 0);
        this.setTitle(getIntent().getStringExtra("title"));

        // Starts empty so the adapter has a non-null list and shows no rows until the first
        // observed result arrives.
        documentArrayList = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_documents);

        lManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lManager);

        documentsAdapter = new DocumentsAdapter(this, documentArrayList, new DocumentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Document item) {
                // startActivity throws if no app can view the file's URI. The user is told, and
                // the tap is not recorded.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The stored file string is parsed as a URI and opened by whichever app
                    // handles it.
                    intent.setData(Uri.parse(item.getFile()));
                    startActivity(intent);
                }catch(Exception e){
                    // The document could not be opened
                    Toast.makeText(MapDocumentsActivity.this, "No app can open this document", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The click is recorded only when the document opened.
                AccesPageAPI accesPageAPI = new AccesPageAPI(getApplicationContext(), item.getId());
                accesPageAPI.addClickDoc();

            }
        });

        recyclerView.setAdapter(documentsAdapter);

        documentsAdapter.notifyDataSetChanged();

        // Passing this activity to observe ties the delivery of changes to the activity's
        // lifecycle.
        documentViewModel.getAllFolders(id_folder, PreferencesNorralix.getIdEvent(this)).observe(this, new Observer<List<Document>>() {
            @Override
            public void onChanged(List<Document> documentArrayList_bis) {
                // The static field and the adapter both point at the list from the view model;
                // neither makes a copy.
                documentArrayList = documentArrayList_bis;

                documentsAdapter.setDocuments(documentArrayList);
            }
        });


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes this activity, which returns to the screen below it in the
            // back stack.
            case android.R.id.home:
                this.finish();
                return(true);
            default:
                return super.onOptionsItemSelected(item);
        }
    }



}
