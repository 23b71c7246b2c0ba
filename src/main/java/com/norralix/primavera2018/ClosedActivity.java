package com.norralix.primavera2018;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.primavera2018.api.PreferencesNorralix;
import com.squareup.picasso.Picasso;

/**
 * Shown instead of the app when the event settings say it is closed. The extra "text" is the
 * server's text_closed, shown as HTML; the only way on is leaving the app.
 */
public class ClosedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closed);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        TextView text = findViewById(R.id.closed_text);
        String closedText = getIntent().getStringExtra("text");
        // An empty server text falls back to the generic closed message of the layout.
        if (closedText != null && !closedText.equals("")) {
            text.setText(Html.fromHtml(closedText));
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }

        String url_logo = PreferencesNorralix.getAppLogo(this);
        if (!url_logo.equals("")) {
            Picasso.get().load(url_logo).into((ImageView) findViewById(R.id.closed_logo));
        }
        findViewById(R.id.closed_exit).setBackgroundColor(PreferencesNorralix.getColor(this));
    }

    /** Closes every screen of the app, since none can be used while the event is closed. */
    public void exit(View view) {
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
