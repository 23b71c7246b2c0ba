/*
 * Shows the body of one SectionPage as HTML inside a WebView. newInstance serializes the page into
 * the fragment's arguments, and onCreate reads it back. onCreateView wraps the body in a minimal
 * white-background document whose title is the page title, and loads it. While this fragment is
 * attached, the host's options menu is emptied.
 */
package com.norralix.primavera2018.sections;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.norralix.primavera2018.R;

public class MapSectionMenuFragment extends Fragment {

    private SectionPage sectionPage;
    private WebView webView;


    public static MapSectionMenuFragment newInstance(SectionPage sectionPage) {
        MapSectionMenuFragment mapSectionMenuFragment = new MapSectionMenuFragment();

        Bundle args = new Bundle();

        args.putSerializable("sectionPage",sectionPage);

        mapSectionMenuFragment.setArguments(args);
        return mapSectionMenuFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was not built with newInstance, and this line
        // then throws.
        sectionPage = (SectionPage) getArguments().getSerializable("sectionPage");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed so the framework calls onPrepareOptionsMenu, which removes all of the host's menu
        // items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map_section_menu, container, false);
        webView = (WebView) v.findViewById(R.id.web_view_section);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // The title is HTML-escaped and a null title becomes empty. The body is inserted as-is, so
        // its markup is rendered.
        String title = sectionPage.getTitle() == null ? "" : TextUtils.htmlEncode(sectionPage.getTitle());
        String html = "<!DOCTYPE html><html><head><title>"+title+"</title></head><body style=\"background-color:white;\" >" +sectionPage.getBody()+"</body></html>";
        // With a null base URL, the WebView loads the document as about:blank.
        webView.loadDataWithBaseURL(null, html,"text/html", "utf-8", null);
        return v;
    }
}
