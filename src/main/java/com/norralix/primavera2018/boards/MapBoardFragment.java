package com.norralix.primavera2018.boards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.BoardsDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Board;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

/**
 * The event's channels. board_get_channels refills the board table on each open and on swipe,
 * parsed as MapAgendaFragment does; the channels not tied to a session are listed with their
 * unread count (readed). A tap opens the channel's messages. The message screens mark a channel
 * read in boardArrayList and refresh newBoardRecyclerAdapter; both are set together here.
 */
public class MapBoardFragment extends Fragment {

    public static ArrayList<Board> boardArrayList;
    public static NewBoardRecyclerAdapter newBoardRecyclerAdapter;

    private EventDatabase eventDatabase;
    private BoardsDAOImplem boardsDAOImplem;
    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitView;
    private EmptyPage emptyPage;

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
        View view = inflater.inflate(R.layout.fragment_map_board, container, false);
        eventDatabase = EventDatabase.getInstance(getActivity());
        boardsDAOImplem = new DAOFactory().createBoardsDAOImplem();

        emptyPage = view.findViewById(R.id.no_boards);
        emptyPage.setTextView1(getString(R.string.boards_empty_title));
        spinKitView = view.findViewById(R.id.spin_kit_boards);
        spinKitView.setVisibility(View.VISIBLE);
        refreshLayout = view.findViewById(R.id.swipeRefreshBoards);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBoards();
            }
        });

        boardArrayList = new ArrayList<>();
        newBoardRecyclerAdapter = new NewBoardRecyclerAdapter(getActivity(), boardArrayList, new NewBoardRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Board board) {
                Intent intent = new Intent(getActivity(), BoardMessagesActivity.class);
                intent.putExtra("idBoard", board.getId());
                intent.putExtra("name", board.getName());
                intent.putExtra("chatDisabled", board.getUnableChat());
                startActivity(intent);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_boards);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(newBoardRecyclerAdapter);

        getBoards();
        return view;
    }

    private void getBoards() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseJSONgetBoards(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            loadBoards();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    loadBoards();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_get_channels");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Replaces the stored boards with results[{id, name, description, color, icon, image,
     * chat_disabled, private, n_users, n_messages, n_news, chat_images, chat_pdf, in_session,
     * users[int]}]; n_news is the unread count.
     */
    private void parseJSONgetBoards(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.getInt("error") != 0) {
            return;
        }
        JSONArray results = jsonObject.getJSONArray("results");
        boardsDAOImplem.delete(eventDatabase);
        for (int i = 0; i < results.length(); i++) {
            JSONObject object = results.getJSONObject(i);
            Board board = new Board();
            board.setId(object.getInt("id"));
            board.setName(object.getString("name"));
            board.setDesc(object.getString("description"));
            board.setColor(object.getString("color"));
            board.setIcon(object.getString("icon"));
            board.setImage(object.getString("image"));
            board.setUnableChat(object.getInt("chat_disabled"));
            board.setPrivate(object.getInt("private"));
            board.setN_users(object.getInt("n_users"));
            board.setN_messages(object.getInt("n_messages"));
            board.setN_news(object.getInt("n_news"));
            board.setReaded(object.getInt("n_news"));
            board.setChat_images(object.getInt("chat_images"));
            board.setChat_pdf(object.getInt("chat_pdf"));
            board.setIn_session(object.getInt("in_session"));
            JSONArray users = object.getJSONArray("users");
            ArrayList<String> userIds = new ArrayList<>();
            for (int j = 0; j < users.length(); j++) {
                userIds.add(String.valueOf(users.getInt(j)));
            }
            board.setUsers(TextUtils.join(",", userIds));
            board.setOrder(i + 1);
            boardsDAOImplem.insert(board, eventDatabase);
        }
    }

    private void loadBoards() {
        boardArrayList.clear();
        boardArrayList.addAll(boardsDAOImplem.boards(eventDatabase));
        newBoardRecyclerAdapter.notifyDataSetChanged();
        spinKitView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        emptyPage.setVisibility(boardArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
