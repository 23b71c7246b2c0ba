/*
 * Reads the SectionPage from the "page" extra, uses its title and the event color in the action
 * bar, and places the page's fragment in the content container on first creation only.
 */
package com.norralix.primavera2018;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.sections.MapSectionMenuFragment;
import com.norralix.primavera2018.sections.SectionPage;

/**
 * Shows one HTML page of a section (extra "page", a SectionPage of type 0) with the page title in
 * the action bar; the page itself is MapSectionMenuFragment.
 */
public class SectionPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_page);

        // The caller must put a SectionPage under "page"; the title and the fragment are both
        // taken from it.
        SectionPage page = (SectionPage) getIntent().getSerializableExtra("page");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(page.getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // After recreation the fragment manager restores the existing fragment, and adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.section_page_content, MapSectionMenuFragment.newInstance(page))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
