/*
 * Displays the speed-meeting instructions, an HTML fragment passed as the "instructions" intent
 * extra, inside a WebView. The action bar takes the event color and an empty title, and its up
 * arrow closes the screen.
 */
package com.norralix.primavera2018.SpeedMeetings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;

public class SpeedMeetingInstructionsActivity extends AppCompatActivity {

    private String instructions;
    private WebView webView;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_meeting_instructions);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        webView = findViewById(R.id.instructions_speedmeetings);

        // If the extra is missing this is null, and the string concatenation below then renders
        // the literal text "null" in the page body.
        instructions = getIntent().getStringExtra("instructions");

        // Scripts in the supplied HTML are allowed to run, the application cache is off, and
        // images load without a separate request.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setLoadsImagesAutomatically(true);

        // The fragment is wrapped in a minimal HTML document before loading.
        String htmlText = "<!DOCTYPE html><html><head><title></title></head><body>" + instructions + "</body></html>";
        // With a null base URL, relative links in the fragment have nothing to resolve against.
        // The utf-8 encoding keeps non-ASCII text intact.
        webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow just finishes the activity and returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
