/*
 * Renders one stored blank page by id and lists, below it, the pages that point to it as children.
 * onCreate reads the id from the arguments newInstance stored, and onCreateView makes a single
 * pass over every stored page to pick out the page and its children. Choosing a child retitles the
 * activity and replaces this fragment in its container with a new instance for that child.
 */
package com.norralix.primavera2018;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.adapter.BlankPageAdapter;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.BlankPage;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Shows one stored blank page (meetmap_get_bp): its HTML content, and below it the pages whose
 * "to" points at it. Tapping one of those opens it in place of this one.
 */
public class MapBlankPageFragment extends Fragment {

    private int idPage;

    public static MapBlankPageFragment newInstance(int idPage) {
        MapBlankPageFragment fragment = new MapBlankPageFragment();
        Bundle args = new Bundle();
        args.putInt("idPage", idPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once in onCreate from the arguments, which is the only way the id reaches this
        // fragment.
        idPage = getArguments().getInt("idPage");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_blank_page, container, false);

        BlankPage page = null;
        ArrayList<BlankPage> children = new ArrayList<>();
        for (BlankPage blankPage : new DAOFactory().createBlankPageDAOImplem().select(EventDatabase.getInstance(getActivity()))) {
            // The id test comes first, so a page that matches the id is shown even if its to also
            // points at the same id, and it is never listed as its own child.
            if (blankPage.getId() == idPage) {
                page = blankPage;
            } else if (blankPage.getTo() == idPage) {
                children.add(blankPage);
            }
        }

        WebView webView = view.findViewById(R.id.web_view_blank_page);
        // When no stored page has this id the web view stays blank while any children are still
        // listed.
        if (page != null) {
            // The null base URL and history URL load the content as plain HTML data with utf-8
            // encoding.
            webView.loadDataWithBaseURL(null, page.getContent(), "text/html", "utf-8", null);
        }

        RecyclerView recyclerView = view.findViewById(R.id.recycler_blank_page);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(new BlankPageAdapter(getActivity(), children, new BlankPageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BlankPage blankPage) {
                getActivity().setTitle(blankPage.getTitle());
                // replace uses this fragment's own container id, so the child takes the same
                // place; nothing is added to the back stack.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(getId(), MapBlankPageFragment.newInstance(blankPage.getId()))
                        .commit();
            }
        }));
        // Hidden when no page points here, leaving only the content.
        recyclerView.setVisibility(children.isEmpty() ? View.GONE : View.VISIBLE);
        return view;
    }
}
