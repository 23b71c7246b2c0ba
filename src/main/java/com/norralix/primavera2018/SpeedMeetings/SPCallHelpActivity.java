/*
 * Shows advice to read before joining a video call, rendered as HTML in a WebView, with a button
 * that opens the call URL from the launching intent. onCreate picks one of four HTML fragments by
 * the device language, wraps it in a page and loads it as data. The help text therefore needs no
 * network fetch. The nested Callback class shows a toast when a page fails to load. The nested
 * ChromeClient class handles fullscreen custom views such as HTML5 video. It keeps the view it is
 * showing, plus the window state that view replaced, between its show and hide calls.
 */
package com.norralix.primavera2018.SpeedMeetings;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.util.Locale;

public class SPCallHelpActivity extends AppCompatActivity {

    private WebView webView;
    private Button open_videocall;
    /**
     * Read from the "url_videocall" extra and handed as-is to PreferencesApp.openUrl.
     */
    private String url_videocall;

    /**
     * One HTML fragment per supported language. Each is placed inside the page body, so it holds
     * markup only and no html or body tags.
     */
    String content_es = "<div>Estás a punto de entrar en la videollamada.  Para tener una buena experiencia, sigue las siguientes recomendaciones<br><ul><li><b>Permite que tu navegador utilice el audio y vídeo</b> aceptando los permisos.</li><li><b>Desconecta cualquier otro sistema de videollamada o programa que utilice tu cámara o micrófono</b> (Zoom, Microsoft Teams, Skype...).  Puede tener conflictos y que no funcione bien.  En caso de tener problemas cierra el navegador o incluso reinicia el dispositivo y vuelve a entrar.</li><li>Asegura que la ventana del <b>navegador tiene el zoom al 100% para que se vea bien</b>.</li><li><b>Desconecta Adblock</b> si lo tienes instalado.  No estamos vinculados a ningún sistema de publicidad, pero aún así, Adblock limita funcionalidades de videollamada a través de navegador.</li><li>No es posible enviar archivos durante la videollamada.  Sugerimos utilizar enlaces a los archivos y enviarlos por el chat.</li><li>Recomendamos utilizar el <b>navegador Chrome</b></li></ul></div>";
    String content_en = "<div>You are about to enter the video call. For a good experience, follow these recommendations<br><ul><li><b>Allow your browser to use audio and video</b> by accepting the permissions.</li><li><b>Disconnect any other video calling system or program that uses your camera or microphone</b> (Zoom, Microsoft Teams, Skype...). It may have conflicts and it may not work well. In case of problems, close the browser or even restart the device and go back in.</li><li>Make sure the <b>browser window has zoom at 100%</b> so it looks good.</li><li><b>Disconnect Adblock</b> if you have it installed. We are not tied to any advertising system, but Adblock still limits video calling functionality through the browser.</li><li>You cannot send files during the video call. We suggest using links to the files and sending them via chat.</li><li>We recommend using <b>Chrome browser</b></li></ul></div>";
    String content_ca = "<div>Estàs a punt d'entrar a la videotrucada. Per tenir una bona experiència, segueix les següents recomanacions:<br><ul><li><b>Permet que el teu navegador utilitzi l'àudio i vídeo</b> acceptant els permisos.</li><li><b>Desconnecta qualsevol altre sistema de trucada de vídeo o programa que utilitzi la teva càmera o micròfon</b> (Zoom, Microsoft Teams, Skype...). Pot tenir conflictes i que no funcioni bé. En cas de tenir problemes tanca el navegador o fins i tot reinicia el dispositiu i torna a entrar.</li><li>Assegura que la finestra de <b>el navegador té el zoom a 100%</b> perquè es vegi bé.</li><li><b>Desconnecta Adblock</b> si el tens instal·lat. No estem vinculats a cap sistema de publicitat, però tot i així, Adblock limita funcionalitats de videotrucada a través de navegador.</li><li>No és possible enviar arxius durant la videotrucada. Suggerim utilitzar enllaços als arxius i enviar-los per al xat.</li><li>Recomanem utilitzar el <b>navegador Chrome</b></li></ul></div>";
    String content_pt = "<div>Você está prestes a entrar na videochamada. Para ter uma boa experiência, siga as seguintes recomendações:<br><ul><li><b>Permita que o seu navegador use áudio e vídeo</b> aceitando as permissões.</li><li><b>Desconecte quaisquer outros sistemas de videochamada ou programas que usem a sua câmera ou microfone</b> (Zoom, Microsoft Teams, Skype...). Pode haver conflitos e não funcionar bem. Em caso de problemas, feche o navegador ou reinicie o dispositivo e volte para dentro.</li><li>Certifique-se de que a janela do <b>navegador tenha um zoom de 100%</b> para conseguir uma boa aparência.</li><li><b>Desconecte o Adblock</b> se o tiver instalado. Não estamos vinculados a nenhum sistema de publicidade, mas o Adblock pode limitar a funcionalidade de videochamada por meio do navegador.</li><li>Recomendamos o uso do <b>navegador Chrome</b></li></ul></div>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_p_call_help);

        if(getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        url_videocall = getIntent().getStringExtra("url_videocall");

        webView = (WebView)findViewById(R.id.speedmeeting_call_help);
        open_videocall = (Button) findViewById(R.id.open_videocall);
        open_videocall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike SPCallHelp2Activity, tapping here only opens the URL and reports no
                // in/out status.
                PreferencesApp.openUrl(url_videocall, SPCallHelpActivity.this);
            }
        });

        // Settings are applied before loadDataWithBaseURL so the first render already uses them.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setLoadsImagesAutomatically(true);

        String content;

        // Pick the help text matching the device language, English otherwise
        switch (Locale.getDefault().getLanguage()){
            // getLanguage returns the lowercase language code. A Catalan device gives "ca" and
            // gets content_ca, while a French device gives "fr", matches no case and falls to
            // English.
            case "ca":
                content = content_ca;

                break;
            case "es":
                content = content_es;

                break;
            case "en":
                content = content_en;

                break;
            case "pt":
                content = content_pt;

                break;
            default:
                content = content_en;
                break;
        }

        // Wraps the chosen fragment in a full document and sets a 16px base font for the whole
        // body.
        String html = "<!DOCTYPE html><html><head><title></title></head><body style=\"font-size: 16px \" >"+ content + "</body></html>";

        // loadDataWithBaseURL is used instead of loadData because loadData would read the "%" in
        // "100%" as the start of a percent-escape. The explicit utf-8 encoding keeps the accented
        // text intact. With a null base URL, relative links resolve against about:blank.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8",null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This only delegates to the default handling and adds no behaviour of its own.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows a short toast when WebView reports a load failure through this older onReceivedError
     * signature.
     */
    public class Callback extends WebViewClient{
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getApplicationContext(), "Failed loading app!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * mCustomView is non-null exactly while a fullscreen view is attached to the decor view. The
     * two mOriginal fields hold the window state to restore when that view is hidden.
     */
    private class ChromeClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {}

        @Override
        public Bitmap getDefaultVideoPoster()
        {
            // Returns no poster while nothing is fullscreen. Otherwise it decodes a bitmap from a
            // fixed resource id.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), 2130837573);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout)getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            // The callback is told only after the window is restored, then cleared so a stale
            // callback is never reused.
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        @Override
        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
            // A second show request while a view is already up hides the current view and returns,
            // rather than swapping in the new one.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // Saved before any flags change, so onHideCustomView can return the window to exactly
            // this state.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            // Next, the view is added filling the decor view, and only then are the fullscreen UI
            // flags applied.
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Immersive fullscreen: hides the status and navigation bars and lays content out
            // beneath them.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

}
