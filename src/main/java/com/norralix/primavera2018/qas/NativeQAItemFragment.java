/*
 * Shows event questions in one of three layouts chosen by the type argument (0 live rows, 1 the
 * user's own rows, 2 both under "Live" and "My" header rows), with a local database as the source
 * every list is rebuilt from. Server fetches are POST requests whose replies are parsed on
 * background tasks into the database, after which updateData re-reads the database, filters by the
 * stored sala id and refreshes the adapters. When the stored QA flag is on, socket events push
 * status, like, play and edit changes into the lists and database; when it is off, type 2 instead
 * polls the live list every 15 s and the own list every 55 s while resumed. Asking a question
 * first stores a local not-sent record, then posts it and marks it sent on success. onCreate must
 * see the newInstance arguments, and onCreateView must have built the DAOs, views and adapters
 * before updateData or any socket handler runs.
 */
package com.norralix.primavera2018.qas;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.nkzawa.socketio.client.Socket;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.norralix.primavera2018.sqlite.SocketInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

/**
 * The type field decides which lists are filled, which adapter list is shown and whether the
 * not-sent list, polling and socket handlers are used at all; only type 2 polls or listens on the
 * socket.
 */
public class NativeQAItemFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView recyclerNotSend;
    private NativeQAAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Read once in onCreateView, before the layout manager has any items.
     */
    private int scrollPos;
    private QANotSendAdapter adapterNotSend;
    /**
     * Shown in place of the list when the shown list is empty; for types 1 and 2 a non-empty
     * not-sent list also hides it.
     */
    private EmptyPage emptyPage;

    private Button askBtn;
    private AlertDialog alertDialog;
    /**
     * Name and question of the last send press, trimmed; checkFields tests them and addQuestion
     * copies them into its request.
     */
    private String nameStr;
    private String questionStr;
    private AttendeeDAOImplem attendeeDAOImplem;
    private TextView screenText;

    /**
     * Blocks a second send press while one is being handled; cleared when the dialog opens, after
     * a local save, after a failed field check and in both request callbacks.
     */
    private boolean sending_qa = false;

    /**
     * Every row read from the database in the last updateData, before any filtering; onCreate
     * first fills it from the arguments.
     */
    private ArrayList<QANative> qasArray = new ArrayList<>();
    /**
     * Rows with state 1 that pass the sala filter; for type 2 it starts with the "Live" header row
     * when it has any rows.
     */
    private ArrayList<QANative> liveArray = new ArrayList<>();
    /**
     * For type 1, the user's own rows; for type 2, the whole combined list with both headers,
     * which is the list handed to the adapter.
     */
    private ArrayList<QANative> myArray = new ArrayList<>();
    /**
     * Locally stored questions from the not-sent DAO, shown in the second recycler; refilled in
     * place so its adapter keeps seeing the same list object.
     */
    private ArrayList<QANotSend> arrNotSend = new ArrayList<>();

    /**
     * 1 when the anonymous box was checked on the last valid send press, else 0; sent as the
     * anonymous parameter.
     */
    private int stateCheckBox = 0;
    // Database and DAO
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private QANativeDAOImplem qaNativeDAOImplem;
    private QANativeNotSendDAOImplem mQANativeNotSendDAOImplem;
    /**
     * Replaced in onCreate by the "type" argument, so the default 2 only applies before that.
     */
    private int type = 2;


    /**
     * Sent as the request action by likeQAs; which one is used depends on the row's my_like value
     * at press time.
     */
    private String action_like = "qa_set_like";
    private String action_unlike = "qa_unset_like";

    /**
     * One handler per polling loop, so onPause can drop each loop's pending runnable with a single
     * call.
     */
    private Handler handlerNotis = new Handler();
    private Handler handlerNotis2 = new Handler();

    /**
     * Socket event names registered by the last initSocket, removed in disconnectSocket.
     */
    private String[] socketEvents;

    /**
     * Application context for preference reads during background parsing.
     */
    private Context appContext;

    /**
     * onCreate reads both values back with getArguments(), so the fragment has to be created
     * through this method; a fragment without arguments fails there.
     */
    public static NativeQAItemFragment newInstance(ArrayList<QANative> qas, int type) {
        NativeQAItemFragment f = new NativeQAItemFragment();
        Bundle b = new Bundle();
        b.putParcelableArrayList("qas", qas);
        b.putInt("type", type);
        f.setArguments(b);
        return f;
    }

    /**
     * Each runnable reposts itself after running, so a loop keeps going until onPause clears its
     * handler; the first fetch comes 15 s or 55 s after resume, not at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (type == 2) {
            // With the QA flag on, updates arrive through the socket handlers, so no polling loop
            // is started.
            if (PreferencesNorralix.getNodeQA(getActivity())) {
                return;
            }
            handlerNotis.postDelayed(new Runnable() {
                public void run() {
                    // load_my 0 makes the live fetch end in updateData instead of chaining to the
                    // own-questions fetch, which has its own 55 s loop.
                    getQASessionsLive(0);
                    handlerNotis.postDelayed(this, 15000);
                }
            }, 15000);

            handlerNotis2.postDelayed(new Runnable() {
                public void run() {
                    getQASessionsMy();
                    handlerNotis2.postDelayed(this, 55000);
                }
            }, 55000);
        }
    }

    /**
     * Without these removals every resume would start two more loops next to the old ones.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (type == 2) {
            handlerNotis.removeCallbacksAndMessages(null);
            handlerNotis2.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes only this fragment's socket handlers; the socket from SocketInstance itself is
        // not closed here.
        disconnectSocket();
    }

    /**
     * Removes the names registered by the last initSocket, which were built from the event and
     * sala ids of that time. Example: event 12 and sala 3 give "qa_play_received_12_3".
     */
    public void disconnectSocket() {
        if (type != 2) {
            return;
        }
        Socket mSocket = SocketInstance.getInstance();
        // socketEvents stays null when initSocket never got a socket, so there is then nothing to
        // remove.
        if (mSocket != null && socketEvents != null) {
            // The five indexes match the five names stored by initSocket; their order does not
            // matter here since each is removed.
            mSocket.off(socketEvents[0]);
            mSocket.off(socketEvents[1]);
            mSocket.off(socketEvents[2]);
            mSocket.off(socketEvents[3]);
            mSocket.off(socketEvents[4]);
        }
    }

    /**
     * Registers five handlers whose names end in "_<event id>_<sala id>", read from preferences at
     * call time; a later sala change is not seen until initSocket runs again.
     */
    public void initSocket() {
        if (type != 2) {
            return;
        }
        // Handlers reach the fragment's fields through this reference and check isAdded, since the
        // socket can fire after the view is gone.
        final NativeQAItemFragment fragment = this;
        Socket mSocket = SocketInstance.getInstance();
        if (mSocket != null) {
            String eventB = "qa_change_status_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + PreferencesNorralix.getSalaId(getContext());
            String eventLike = "qa_add_like_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + PreferencesNorralix.getSalaId(getContext());
            String eventUnlike = "qa_remove_like_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + PreferencesNorralix.getSalaId(getContext());
            String eventPlay = "qa_play_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + PreferencesNorralix.getSalaId(getContext());
            String eventEditQuestion = "qa_edit_question_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + PreferencesNorralix.getSalaId(getContext());
            socketEvents = new String[]{eventLike, eventUnlike, eventB, eventPlay, eventEditQuestion};

            // Removing each name before adding it keeps a repeated initSocket from stacking two
            // handlers on the same event.
            mSocket.off(eventB);
            mSocket.off(eventLike);
            mSocket.off(eventUnlike);
            mSocket.off(eventPlay);
            mSocket.off(eventEditQuestion);

            // Socket callbacks arrive off the main thread; the work is posted to the UI thread
            // because it touches the adapter and views.
            mSocket.on(eventB, args -> ThreadUtils.runOnUiThread(() -> {
                if (!fragment.isAdded() || fragment.getActivity() == null) return;
                // Events are ignored while the QA flag is off, so polling alone drives updates in
                // that mode.
                if (!PreferencesNorralix.getNodeQA(fragment.getActivity())) {
                    return;
                }
                int question_id = 0;
                // args[0] is the question as a JSON string and args[1] its new state.
                String message_json = String.valueOf(args[0]);
                int state = Integer.parseInt(String.valueOf(args[1]));
                try {
                    JSONObject jsonObject = new JSONObject(message_json);
                    QANative questionData = new QANative();

                    int id = jsonObject.getInt("id");
                    String question = jsonObject.getString("question");
                    int user = jsonObject.getInt("user");
                    int play = jsonObject.getInt("play");
                    int anonymous = jsonObject.getInt("anonymous");

                    questionData.setId(id);
                    questionData.setQuestion(question);
                    questionData.setUser(user);
                    questionData.setPlay(play);
                    // The row is tagged with the current sala rather than a value from the
                    // message, so the sala filter in updateData always keeps it.
                    questionData.setScreen(PreferencesNorralix.getSalaId(fragment.getContext()));
                    questionData.setAnonymous(anonymous);

                    if (jsonObject.has("state")) {
                        questionData.setState(jsonObject.getInt("state"));
                    }
                    if (jsonObject.has("name")) {
                        questionData.setName(jsonObject.getString("name"));
                    }
                    // When both keys are present, user_name is written last and wins.
                    if (jsonObject.has("user_name")) {
                        questionData.setName(jsonObject.getString("user_name"));
                    }
                    if (jsonObject.has("my_like")) {
                        questionData.setMy_like(jsonObject.getInt("my_like"));
                    }
                    if (jsonObject.has("likes")) {
                        questionData.setLikes(jsonObject.getInt("likes"));
                    }

                    // The state from args[1] overrides any state inside the JSON.
                    questionData.setState(state);
                    question_id = questionData.getId();

                    // The row goes to the database, not straight into a list; updateData below
                    // re-reads the database, so the database decides what appears.
                    fragment.qaNativeDAOImplem.insert(questionData, fragment.eventDatabase);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                fragment.updateData();
                // question_id stays 0 when parsing failed; for a row that became live (state 1)
                // the full record is fetched again by id and stored with that state.
                if (question_id != 0 && state == 1) {
                    fragment.getQA(question_id, state);
                }
            }));

            mSocket.on(eventLike, args -> ThreadUtils.runOnUiThread(() -> {
                if (!fragment.isAdded() || fragment.getActivity() == null) return;
                if (!PreferencesNorralix.getNodeQA(fragment.getActivity())) {
                    return;
                }
                int qa_id = Integer.parseInt(String.valueOf(args[0]));
                // changeLikes only updates rows in liveArray, so a row shown only in the own
                // section keeps its count until the next reload.
                fragment.changeLikes(qa_id, 1);
            }));

            mSocket.on(eventUnlike, args -> ThreadUtils.runOnUiThread(() -> {
                if (!fragment.isAdded() || fragment.getActivity() == null) return;
                if (!PreferencesNorralix.getNodeQA(fragment.getActivity())) {
                    return;
                }
                int qa_id = Integer.parseInt(String.valueOf(args[0]));
                fragment.changeLikes(qa_id, -1);
            }));

            // args[0] is a question id and args[1] its play value; the matching row takes that
            // value and any other row with play 1 is reset to 0. Example: id 7 with play 1 sets
            // row 7 to 1 and turns a row 3 that had play 1 back to 0.
            mSocket.on(eventPlay, args -> {
                ThreadUtils.runOnUiThread(() -> {
                    if (!fragment.isAdded() || fragment.getActivity() == null) return;
                    if (!PreferencesNorralix.getNodeQA(fragment.getActivity())) {
                        return;
                    }

                    int id = Integer.parseInt(String.valueOf(args[0]));
                    int play = Integer.parseInt(String.valueOf(args[1]));

                    for (QANative q : liveArray) {
                        if (q.getId() == id) {
                            q.setPlay(play);
                            fragment.qaNativeDAOImplem.insert(q, fragment.eventDatabase);
                        } else {
                            // Only rows whose play actually changes are written back to the
                            // database.
                            if (q.getPlay() == 1) {
                                q.setPlay(0);
                                fragment.qaNativeDAOImplem.insert(q, fragment.eventDatabase);
                            }
                        }
                    }

                    // For type 2 myArray also holds the live rows and headers, so a row can be set
                    // twice; writing the same value again has no further effect.
                    for (QANative q : myArray) {
                        if (q.getId() == id) {
                            q.setPlay(play);
                            fragment.qaNativeDAOImplem.insert(q, fragment.eventDatabase);
                        } else {
                            if (q.getPlay() == 1) {
                                q.setPlay(0);
                                fragment.qaNativeDAOImplem.insert(q, fragment.eventDatabase);
                            }
                        }
                    }
                    // Only the adapter is refreshed; lists are not rebuilt from the database here.
                    fragment.adapter.notifyDataSetChanged();
                });
            });

            mSocket.on(eventEditQuestion, args -> {
                ThreadUtils.runOnUiThread(() -> {
                    if (!fragment.isAdded() || fragment.getActivity() == null) return;
                    if (!PreferencesNorralix.getNodeQA(fragment.getActivity())) {
                        return;
                    }

                    // args[0] is the question id and args[1] the new question text; each matching
                    // row in either list gets the text and is written back.
                    int id = Integer.parseInt(String.valueOf(args[0]));
                    String question = String.valueOf(args[1]);

                    for (QANative q : liveArray) {
                        if (q.getId() == id) {
                            q.setQuestion(question);
                            fragment.qaNativeDAOImplem.insert(q, fragment.eventDatabase);
                        }
                    }

                    for (QANative q : myArray) {
                        if (q.getId() == id) {
                            q.setQuestion(question);
                            fragment.qaNativeDAOImplem.insert(q, fragment.eventDatabase);
                        }
                    }
                    fragment.adapter.notifyDataSetChanged();
                });
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These clears act on the initial lists; qasArray is then replaced by the argument list
        // object.
        qasArray.clear();
        liveArray.clear();
        myArray.clear();
        qasArray = getArguments().getParcelableArrayList("qas");
        type = getArguments().getInt("type");

        // These first lists come from the arguments without the sala filter or header rows;
        // updateData replaces them once data is reloaded.
        if (type == 0) {
            for (QANative q : qasArray) {
                if (q.getState() == 1) {
                    liveArray.add(q);
                }
            }
        }

        if (type == 1) {
            for (QANative q : qasArray) {
                // A row is the user's own when its user equals the stored user id parsed as an
                // integer.
                if (q.getUser() == Integer.valueOf(PreferencesNorralix.getId(getContext()))) {

                    myArray.add(q);
                }
            }
        }

        if (type == 2) {
            for (QANative q : qasArray) {
                if (q.getState() == 1) {
                    liveArray.add(q);
                }
            }

            for (QANative q : qasArray) {
                // For type 2, own rows that are live are left out because they already appear
                // among the live rows.
                if (q.getUser() == Integer.valueOf(PreferencesNorralix.getId(getContext())) && q.getState() != 1) {
                    myArray.add(q);
                }
            }
        }
    }

    /**
     * Rebuilds the shown lists from the database for the current type and refreshes both adapters;
     * it needs onCreateView to have run, since it uses the not-sent recycler, the screen label and
     * both adapters.
     */
    public void updateData() {
        qasArray.clear();

        // The DAO is set only in onCreateView, so an earlier call stops here with qasArray already
        // emptied.
        if (qaNativeDAOImplem == null) return;

        qasArray.addAll(qaNativeDAOImplem.select(eventDatabase));

        if (type == 0) {
            liveArray.clear();
            for (QANative q : qasArray) {
                if (q.getState() == 1) {
                    // A nonzero sala id keeps only rows whose screen equals it; sala 0 keeps every
                    // live row. Example: with sala 3, a row with screen 3 is kept and one with
                    // screen 5 is dropped.
                    if (PreferencesNorralix.getSalaId(getContext()) != 0) {
                        if (q.getScreen() == PreferencesNorralix.getSalaId(getContext())) {
                            liveArray.add(q);
                        }
                    } else {
                        liveArray.add(q);
                    }
                }
            }

            checkEmpty(liveArray);
        }

        if (type == 1) {
            myArray.clear();
            arrNotSend.clear();
            arrNotSend.addAll(mQANativeNotSendDAOImplem.selectQasNotSend(eventDatabase));
            // The not-sent list is shown only while it has at least one row.
            if(arrNotSend.size()==0){
                recyclerNotSend.setVisibility(View.GONE);
            }else{
                recyclerNotSend.setVisibility(View.VISIBLE);
            }

            for (QANative q : qasArray) {
                if (q.getUser() == Integer.valueOf(PreferencesNorralix.getId(getContext()))) {
                    if (PreferencesNorralix.getSalaId(getContext()) != 0) {
                        if (q.getScreen() == PreferencesNorralix.getSalaId(getContext())) {
                            myArray.add(q);
                        }
                    } else {
                        myArray.add(q);
                    }
                }
            }
            checkEmpty(myArray);
        }

        // Builds [Live header, live rows, My header, own non-live rows]. Example: two live rows
        // and one own row give live_size 3 and a My header at index 3: Live, L1, L2, My, M1.
        if (type == 2) {
            ArrayList<QANative> allArray = new ArrayList<>();
            liveArray.clear();
            for (QANative q : qasArray) {
                if (q.getState() == 1) {
                    if (PreferencesNorralix.getSalaId(getContext()) != 0) {
                        if (q.getScreen() == PreferencesNorralix.getSalaId(getContext())) {
                            liveArray.add(q);
                        }
                    } else {
                        liveArray.add(q);
                    }
                }
            }
            // State 20 marks a section header row
            if (liveArray.size() > 0) {
                QANative header = new QANative();
                header.setState(20);
                header.setName("Live");
                header.setId(-1);

                // Added only when there is at least one live row, so an empty live section shows
                // no header.
                liveArray.add(0, header);
            }

            // Counts the live rows plus their header, if any; this is where the My header goes.
            int live_size = liveArray.size();

            for (QANative q : liveArray) {
                allArray.add(q);
            }

            myArray.clear();
            arrNotSend.clear();
            arrNotSend.addAll(mQANativeNotSendDAOImplem.selectQasNotSend(eventDatabase));
            if(arrNotSend.size()==0){
                recyclerNotSend.setVisibility(View.GONE);
            }else{
                recyclerNotSend.setVisibility(View.VISIBLE);
            }

            // With a sala selected, only that sala's own questions that are not live are added.
            // With sala 0, every own question that is not live is added.
            for (QANative q : qasArray) {
                if (q.getUser() == Integer.valueOf(PreferencesNorralix.getId(getContext()))) {
                    if (PreferencesNorralix.getSalaId(getContext()) != 0) {
                        if (q.getScreen() == PreferencesNorralix.getSalaId(getContext()) && q.getState() != 1) {
                            myArray.add(q);
                        }
                    } else if (q.getState() != 1) {
                        myArray.add(q);
                    }
                }
            }

            for (QANative q : myArray) {
                allArray.add(q);
            }

            // Only when at least one own row follows the live part; with no live rows live_size is
            // 0 and the My header goes first.
            if (allArray.size() > live_size) {
                QANative header2 = new QANative();
                header2.setState(20);
                header2.setName("My");
                header2.setId(-2);

                allArray.add(live_size, header2);
            }

            // The list handed to the adapter in onCreateView is refilled in place rather than
            // replaced by allArray.
            myArray.clear();
            myArray.addAll(allArray);

            // Header rows count as items, so the empty page is hidden whenever any header was
            // added.
            checkEmpty(myArray);
        }

        // Re-read each time so the label follows the stored sala chosen since the last refresh.
        if (PreferencesNorralix.getSalaId(getContext()) != 0) {
            screenText.setText(PreferencesNorralix.getSalaName(getContext()));
        } else {
            screenText.setText("-");
        }

        // adapterNotSend is created at the end of onCreateView; an updateData call before that
        // point would reach a null adapter.
        adapterNotSend.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_native_qaitem, container, false);
        emptyPage = view.findViewById(R.id.no_qas);

        askBtn = view.findViewById(R.id.chatBtnQA);
        screenText = view.findViewById(R.id.screenName);

        askBtn.setBackgroundColor(PreferencesNorralix.getColor(getContext()));
        askBtn.setAlpha(0.8f);

        if (PreferencesNorralix.getSalaId(getContext()) != 0) {
            screenText.setText(PreferencesNorralix.getSalaName(getContext()));
        } else {
            screenText.setText("-");
        }

        // The DAOs and database must exist before updateData, the socket handlers or the network
        // parsers use them.
        daoFactory = new DAOFactory();
        this.eventDatabase = EventDatabase.getInstance(getActivity());
        // The application context outlives this fragment, so background parsers can still read
        // preferences after the fragment detaches.
        this.appContext = getActivity().getApplicationContext();
        this.qaNativeDAOImplem = daoFactory.createQANativeDAOImplem();
        this.mQANativeNotSendDAOImplem = daoFactory.createQANativeNotSendDAOImplem();
        this.attendeeDAOImplem = daoFactory.createAttendeeDAO();
        recyclerView = view.findViewById(R.id.listQA);
        recyclerNotSend = view.findViewById(R.id.listNotSend);

        recyclerNotSend.setNestedScrollingEnabled(false);
        recyclerView.setNestedScrollingEnabled(false);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerNotSend.setLayoutManager(new LinearLayoutManager(getContext()));
        scrollPos = linearLayoutManager.findFirstVisibleItemPosition();
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        recyclerNotSend.addItemDecoration(new SimpleDividerItemDecoration(getContext()));


        // Type 0 shows liveArray and never uses the not-sent list, so it stays hidden for good.
        if (type == 0) {
            setAllEventsArray(liveArray);
            checkEmpty(liveArray);
            recyclerNotSend.setVisibility(View.GONE);
        } else if (type == 1) {
            setAllEventsArray(myArray);
            checkEmpty(myArray);
            arrNotSend.clear();
            // arrNotSend now points to the DAO's list, and that object is what the not-sent
            // adapter below is built on.
            arrNotSend = mQANativeNotSendDAOImplem.selectQasNotSend(eventDatabase);
            if(arrNotSend.size()==0){
                recyclerNotSend.setVisibility(View.GONE);
            }else{
                recyclerNotSend.setVisibility(View.VISIBLE);
            }
        } else if (type == 2) {
            setAllEventsArray(myArray);
            checkEmpty(myArray);
            arrNotSend.clear();
            arrNotSend = mQANativeNotSendDAOImplem.selectQasNotSend(eventDatabase);
            if(arrNotSend.size()==0){
                recyclerNotSend.setVisibility(View.GONE);
            }else{
                recyclerNotSend.setVisibility(View.VISIBLE);
            }
        }

        askBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared on every dialog open, so a press from an earlier dialog cannot block
                // this one.
                sending_qa = false;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.activity_add_question_qanative, null);

                dialogBuilder.setView(dialogView);
                dialogBuilder.setCancelable(false);

                alertDialog = dialogBuilder.create();

                final CheckBox anonymous = (CheckBox) dialogView.findViewById(R.id.checkbox_question);
                final EditText question_edit = (EditText) dialogView.findViewById(R.id.add_question);
                final EditText name_edit = (EditText) dialogView.findViewById(R.id.name_question);
                final TextView nameText = (TextView) dialogView.findViewById(R.id.title_name_question);
                final TextView text_counter = (TextView) dialogView.findViewById(R.id.qa_comment_counter);

                anonymous.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
                nameText.setTextColor(PreferencesNorralix.getColor(getContext()));

                // The name field is filled from the stored attendee with the current user id; the
                // user can still edit it.
                Attendee lastAtt = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.valueOf(PreferencesNorralix.getId(getContext())));

                name_edit.setText(lastAtt.getName(getContext()) + " " + lastAtt.getLastName(getContext()));

                question_edit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The counter shows the length out of 250; this listener only displays the
                        // count and does not block longer input.
                        text_counter.setText(question_edit.getText().length() + " / " + 250);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });

                ImageButton closeBtn = dialogView.findViewById(R.id.close_question);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                // Store the question locally as not sent, then send it
                Button sendBtn = dialogView.findViewById(R.id.send_question);
                sendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A press that arrives while the previous one is still being handled is
                        // dropped.
                        if (sending_qa) {
                            return;
                        }
                        sending_qa = true;
                        nameStr = name_edit.getText().toString().trim();
                        questionStr = question_edit.getText().toString().trim();
                        if (checkFields()) {
                            // Checked anonymous sends the localized anonymous text as the name in
                            // place of what was typed.
                            if (anonymous.isChecked()) {
                                stateCheckBox = 1;
                                nameStr = getContext().getResources().getString(R.string.anonymous);
                            } else {
                                stateCheckBox = 0;
                            }

                            QANotSend questionData = new QANotSend();

                            // Temporary negative id for the local row: nextInt(990) gives 0 to
                            // 989, so the result runs from -979 to 10. Example: 500 becomes -500 +
                            // 10 = -490.
                            int ran = new Random().nextInt(990);
                            ran = 0 - ran;

                            ran = ran + 10;

                            questionData.setId(ran);
                            questionData.setName(nameStr);
                            questionData.setQuestion(questionStr);
                            questionData.setAnonymous(stateCheckBox);
                            // 0 marks the row as not yet accepted by the server;
                            // parseJSONAddQuestion sets it to 1 after a reply with error 0.
                            questionData.setSend(0);
                            questionData.setScreen(PreferencesNorralix.getSalaId(getContext()));
                            mQANativeNotSendDAOImplem.insert(questionData, eventDatabase);

                            // The row is saved and the list refreshed before the request is sent,
                            // so it appears in the not-sent list even when the request fails.
                            alertDialog.dismiss();
                            sending_qa = false;
                            updateData();
                            addQuestion(questionData);
                        } else {
                            sending_qa = false;
                        }
                    }
                });
                sendBtn.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);

                alertDialog.show();
            }
        });


        // The adapter was created by setAllEventsArray earlier in this method for the list
        // matching the type.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapterNotSend = new QANotSendAdapter(arrNotSend, getContext());
        recyclerNotSend.setAdapter(adapterNotSend);
        adapterNotSend.notifyDataSetChanged();

        // load_my 1 makes the live fetch continue with the own-questions fetch, whose completion
        // runs updateData, so the first screen has both parts.
        getQASessionsLive(1);

        initSocket();

        return view;
    }

    /**
     * nameStr and questionStr are trimmed before this check, so text of only spaces counts as
     * empty.
     */
    private boolean checkFields() {
        if (nameStr.equals("") || questionStr.equals("")) {
            Toast.makeText(getContext(), getString(R.string.missing_fields), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Posts the question, marks the local record sent on success and then shares it on the socket
     * or reloads own questions, depending on the QA flag.
     */
    private void addQuestion(final QANotSend qa) {
        // Copied now so the request sends the values of the press that created it, even if another
        // press changes the fields before the body is built.
        final String qaQuestion = questionStr;
        final String qaName = nameStr;
        final int qaAnonymous = stateCheckBox;
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                if (!isAdded() || getActivity() == null) return;
                try {
                    // A reply that is not JSON, or lacks error or error_name, throws here, and the
                    // local record keeps send 0.
                    parseJSONAddQuestion(response, qa);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sending_qa = false;
                // With the flag on, the reply's result row is stored at once and the raw reply is
                // emitted with sala and event ids for the socket side; with the flag off, own
                // questions are fetched again.
                if(PreferencesNorralix.getNodeQA(getActivity())){
                    try {
                        parseJSONgetAddSingleQA(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final Socket mSocket = SocketInstance.getInstance();
                    mSocket.emit("qa_add", response, PreferencesNorralix.getSalaId(getActivity()), PreferencesNorralix.getIdEvent(getActivity()));
                }else{
                    getQASessionsMy();
                }
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog was already dismissed before the request was sent; the local
                        // record stays with send 0.
                        sending_qa = false;
                        alertDialog.dismiss();
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "qa_add");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                // Question, name and flag are those of the send press that created this request.
                // Screen and session both carry the sala id stored in qa.
                params.put("question", qaQuestion);
                params.put("name", qaName);
                params.put("anonymous", String.valueOf(qaAnonymous));
                params.put("screen", String.valueOf(qa.getScreen()));
                params.put("session", String.valueOf(qa.getScreen()));
                params.put("os", "android");

                return params;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(postRequest);
    }

    /**
     * On error 0 the same local record is written again with send set to 1; any other error value
     * leaves it unchanged.
     */
    private void parseJSONAddQuestion(String json, QANotSend qa) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            qa.setSend(1);
            mQANativeNotSendDAOImplem.insert(qa, eventDatabase);
        }
    }

    /**
     * Builds a new adapter over the given list; it is attached to the recycler only in
     * onCreateView. Item taps do nothing, and the like button toggles from the row's my_like
     * value.
     */
    public void setAllEventsArray(ArrayList<QANative> questions){
        adapter = new NativeQAAdapter(type,questions, getContext(), new NativeQAAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(QANative item) {
            }
            @Override
            public void likeMessage(QANative item) {
                // my_like 0 means the user has not liked the row yet, so the press likes it; any
                // other value unlikes it.
                if (item.getMy_like() == 0) {
                    likeQAs(NativeQAItemFragment.this.action_like, item);
                } else {
                    likeQAs(NativeQAItemFragment.this.action_unlike, item);
                }
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the empty page's visibility and texts for the current type; adapter must already exist
     * because it is refreshed at the end.
     */
    public void checkEmpty(ArrayList<QANative> questions) {
        if(questions.size()==0){
            emptyPage.setVisibility(View.VISIBLE);
        }else{
            emptyPage.setVisibility(View.GONE);
        }
        if (type == 0) {
            emptyPage.setTextView1(getString(R.string.empty_title_question_live));
            emptyPage.setTextView2(getString(R.string.empty_text_question_live));
        }

        if (type == 1) {
            emptyPage.setTextView1(getString(R.string.empty_title_question_my));
            emptyPage.setTextView2(getString(R.string.empty_text_question_my));


            // The not-sent list is shown above the main list, so its rows count as content even
            // when the given list is empty.
            if (arrNotSend.size() > 0) {
                emptyPage.setVisibility(View.GONE);
            }
        }


        if (type == 2) {
            emptyPage.setTextView1(getString(R.string.empty_title_question_my));
            emptyPage.setTextView2(getString(R.string.empty_text_question_my));

            if (arrNotSend.size() > 0) {
                emptyPage.setVisibility(View.GONE);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Sends a like or unlike for one row, then on success emits the change on the socket and
     * updates the row in the database and liveArray.
     */
    private void likeQAs(final String action, final QANative qa) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                if (!isAdded() || getActivity() == null) return;
                // Both emit and parse read my_like before clickLikeMsg changes it, so the emitted
                // event matches the action sent; swapping the order would emit the opposite event.
                if (responseOk(response) && PreferencesNorralix.getNodeQA(getActivity())) {
                    final Socket mSocket = SocketInstance.getInstance();

                    if (qa.getMy_like() == 0) {
                        mSocket.emit("qa_add_like", qa.getId(), PreferencesNorralix.getSalaId(getActivity()), PreferencesNorralix.getIdEvent(getActivity()));
                    } else {
                        mSocket.emit("qa_remove_like", qa.getId(), PreferencesNorralix.getSalaId(getActivity()), PreferencesNorralix.getIdEvent(getActivity()));
                    }
                }
                try {
                    parseJSONlikeQAs(response, action, qa);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener()
                {
                    // A failed request leaves the row's like flag and count as they were.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                params.put("qa", String.valueOf(qa.getId()));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                // session is taken from the row's screen, which the parsers set to the sala id
                // current at load time.
                params.put("session", String.valueOf(qa.getScreen()));
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getContext()).addToRequestQueue(postRequest);
    }

    /**
     * Any reply that is not JSON or has no integer error field counts as failed.
     */
    private boolean responseOk(String json) {
        try {
            return new JSONObject(json).getInt("error") == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    private void parseJSONlikeQAs(String json, String action, QANative qa) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        // Example: a row with my_like 0 becomes my_like 1, and with the QA flag off its likes go
        // up by one; my_like 1 goes back to 0 and the count down by one.
        if (error == 0) {
            if (qa.getMy_like() == 0) {
                clickLikeMsg(qa.getId(), 1, 1);
            } else {
                clickLikeMsg(qa.getId(), 0, -1);
            }
        }
    }

    /**
     * Updates rows in liveArray with the given id: stores the like flag, adjusts the count by n
     * only while the QA flag is off, then writes the row's totals.
     */
    public void clickLikeMsg(int which, int like, int n){
        for (QANative qa : liveArray) {
            if (qa.getId() == which) {
                qaNativeDAOImplem.likeMessage(eventDatabase, which, like);
                qa.setMy_like(like);
                // With the flag on, counts change only through the socket like events that call
                // changeLikes, so the count is not adjusted here.
                if (!PreferencesNorralix.getNodeQA(getActivity())) {
                    qa.setLikes(qa.getLikes() + n);
                }
                qaNativeDAOImplem.totalMessagesLiked(eventDatabase, qa);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds n (+1 or -1) to the like count of matching rows in liveArray and stores the new total.
     * Example: likes 4 and n -1 give 3.
     */
    public void changeLikes(int which, int n){
        for (QANative qa : liveArray) {
            if (qa.getId() == which) {
                qa.setLikes(qa.getLikes() + n);
                qaNativeDAOImplem.totalMessagesLiked(eventDatabase, qa);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches live questions for the current event and sala; the reply is parsed on a background
     * task, and a failed request still runs updateData with what the database has.
     */
    private void getQASessionsLive(final int load_my){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                if (!isAdded() || getActivity() == null) return;
                new parseQASessionsLive(load_my).execute(response);
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded() || getActivity() == null) return;
                        updateData();
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "qa_get_session_live");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("session", String.valueOf(PreferencesNorralix.getSalaId(getContext())));
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Stores each live result with the current sala as screen; each row's state is set to 1 after
     * the optional read, so the JSON's state does not change what is stored.
     */
    private void parseJSONgetQASessionsLive(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            JSONArray array = jsonObject.getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonQuestion = array.getJSONObject(i);
                QANative questionData = new QANative();

                int id = jsonQuestion.getInt("id");
                String question = jsonQuestion.getString("question");
                int user = jsonQuestion.getInt("user");
                int play = jsonQuestion.getInt("play");
                int anonymous = jsonQuestion.getInt("anonymous");

                questionData.setId(id);
                questionData.setQuestion(question);
                questionData.setUser(user);
                questionData.setPlay(play);
                questionData.setScreen(PreferencesNorralix.getSalaId(appContext));
                questionData.setAnonymous(anonymous);

                if (jsonQuestion.has("state")) {
                    questionData.setState(jsonQuestion.getInt("state"));
                }
                // This always overrides the value read just above, so every row of this reply is
                // stored as live.
                questionData.setState(1);
                if (jsonQuestion.has("name")) {
                    questionData.setName(jsonQuestion.getString("name"));
                }
                if (jsonQuestion.has("user_name")) {
                    questionData.setName(jsonQuestion.getString("user_name"));
                }
                if (jsonQuestion.has("my_like")) {
                    questionData.setMy_like(jsonQuestion.getInt("my_like"));
                }
                if (jsonQuestion.has("likes")) {
                    questionData.setLikes(jsonQuestion.getInt("likes"));
                }

                Log.d("Qaaaaaaaaaaaa LIVE", "parseJSONgetQASessionsMy: "+jsonQuestion.toString());

                qaNativeDAOImplem.insert(questionData, eventDatabase);
            }
        }
    }

    /**
     * Fetches the user's own questions for the current event and sala; as with the live fetch, a
     * failed request still refreshes from the database.
     */
    private void getQASessionsMy(){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                if (!isAdded() || getActivity() == null) return;
                new parseQASessionsMy().execute(response);
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded() || getActivity() == null) return;
                        updateData();
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "qa_get_session_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("session", String.valueOf(PreferencesNorralix.getSalaId(getContext())));
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Stores each own result with the current sala as screen; unlike the live parser, it keeps the
     * state the server sends when present.
     */
    private void parseJSONgetQASessionsMy(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            JSONArray array = jsonObject.getJSONArray("results");

            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonQuestion = array.getJSONObject(i);
                QANative questionData = new QANative();

                int id = jsonQuestion.getInt("id");
                String question = jsonQuestion.getString("question");
                int user = jsonQuestion.getInt("user");
                int play = jsonQuestion.getInt("play");
                int anonymous = jsonQuestion.getInt("anonymous");

                questionData.setId(id);
                questionData.setQuestion(question);
                questionData.setUser(user);
                questionData.setPlay(play);
                questionData.setScreen(PreferencesNorralix.getSalaId(appContext));
                questionData.setAnonymous(anonymous);

                if (jsonQuestion.has("state")) {
                    questionData.setState(jsonQuestion.getInt("state"));
                }
                if (jsonQuestion.has("name")) {
                    questionData.setName(jsonQuestion.getString("name"));
                }
                if (jsonQuestion.has("user_name")) {
                    questionData.setName(jsonQuestion.getString("user_name"));
                }
                if (jsonQuestion.has("my_like")) {
                    questionData.setMy_like(jsonQuestion.getInt("my_like"));
                }
                if (jsonQuestion.has("likes")) {
                    questionData.setLikes(jsonQuestion.getInt("likes"));
                }

                qaNativeDAOImplem.insert(questionData, eventDatabase);
            }
        }
    }

    /**
     * Runs the delete and insert off the main thread, then refreshes the lists on the main thread.
     */
    private class parseQASessionsMy extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Own rows for the current sala are removed before the reply is parsed; a reply
                // that fails to parse leaves them removed until the next successful fetch.
                qaNativeDAOImplem.deleteMy(eventDatabase, PreferencesNorralix.getSalaId(appContext));
                parseJSONgetQASessionsMy(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String _r) {
            super.onPostExecute(_r);
            // The fragment can detach while the task runs, so the view update is skipped in that
            // case.
            if (!isAdded() || getActivity() == null) return;
            updateData();
        }
    }

    /**
     * Replaces the stored live rows for the current sala with the reply, then either refreshes the
     * lists or chains to the own-questions fetch.
     */
    private class parseQASessionsLive extends AsyncTask<String, String, String> {

        int load_my = 0;

        public parseQASessionsLive(int load_my){
            this.load_my = load_my;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The delete comes first so live rows missing from the reply drop out of the
                // database.
                qaNativeDAOImplem.deleteLive(eventDatabase, PreferencesNorralix.getSalaId(appContext));
                parseJSONgetQASessionsLive(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String _r) {
            super.onPostExecute(_r);
            if (!isAdded() || getActivity() == null) return;


            // Example: onCreateView passes 1, so the own fetch runs next and its task ends in
            // updateData; the 15 s poll passes 0 and refreshes directly.
            if (load_my == 1) {
                getQASessionsMy();
            } else {
                updateData();
            }
        }
    }

    /**
     * Fetches one question by id; status is passed through to the parser and overrides the state
     * the server returns.
     */
    private void getQA(final int qa_id, final int status) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                if (!isAdded() || getActivity() == null) return;
                new parseQA(status).execute(response);
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded() || getActivity() == null) return;
                        updateData();
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "qa_get");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("qa", String.valueOf(qa_id));
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Reads the single object under "result" and stores it with the given status, whatever its own
     * state says.
     */
    private void parseJSONgetQA(String json, int status) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            JSONObject jsonQuestion = jsonObject.getJSONObject("result");
            QANative questionData = new QANative();

            int id = jsonQuestion.getInt("id");
            String question = jsonQuestion.getString("question");
            int user = jsonQuestion.getInt("user");
            int play = jsonQuestion.getInt("play");
            int anonymous = jsonQuestion.getInt("anonymous");

            questionData.setId(id);
            questionData.setQuestion(question);
            questionData.setUser(user);
            questionData.setPlay(play);
            questionData.setScreen(PreferencesNorralix.getSalaId(appContext));
            questionData.setAnonymous(anonymous);

            if (jsonQuestion.has("state")) {
                questionData.setState(jsonQuestion.getInt("state"));
            }
            questionData.setState(status);
            if (jsonQuestion.has("name")) {
                questionData.setName(jsonQuestion.getString("name"));
            }
            if (jsonQuestion.has("user_name")) {
                questionData.setName(jsonQuestion.getString("user_name"));
            }
            if (jsonQuestion.has("my_like")) {
                questionData.setMy_like(jsonQuestion.getInt("my_like"));
            }
            if (jsonQuestion.has("likes")) {
                questionData.setLikes(jsonQuestion.getInt("likes"));
            }

            qaNativeDAOImplem.insert(questionData, eventDatabase);
        }
    }

    /**
     * Parses a single-question reply off the main thread and refreshes the lists once it is
     * stored.
     */
    private class parseQA extends AsyncTask<String, String, String> {

        int status = 0;

        public parseQA( int status){
            this.status = status;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                parseJSONgetQA(strings[0], status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String _r) {
            super.onPostExecute(_r);
            if (!isAdded() || getActivity() == null) return;
            updateData();
        }
    }



    /**
     * Reads the qa_add reply's result, stores it under its server id and refreshes at once; it
     * runs inside the request callback on the main thread, not on a background task.
     */
    private void parseJSONgetAddSingleQA(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            JSONObject jsonQuestion = jsonObject.getJSONObject("result");
            QANative questionData = new QANative();

            int id = jsonQuestion.getInt("id");
            String question = jsonQuestion.getString("question");
            int user = jsonQuestion.getInt("user");
            int play = jsonQuestion.getInt("play");
            int anonymous = jsonQuestion.getInt("anonymous");

            questionData.setId(id);
            questionData.setQuestion(question);
            questionData.setUser(user);
            questionData.setPlay(play);
            // Uses the fragment's context rather than appContext; this runs only after the caller
            // has checked that the fragment is still added.
            questionData.setScreen(PreferencesNorralix.getSalaId(getContext()));
            questionData.setAnonymous(anonymous);

            if (jsonQuestion.has("state")) {
                questionData.setState(jsonQuestion.getInt("state"));
            }
            if (jsonQuestion.has("name")) {
                questionData.setName(jsonQuestion.getString("name"));
            }
            if (jsonQuestion.has("user_name")) {
                questionData.setName(jsonQuestion.getString("user_name"));
            }
            if (jsonQuestion.has("my_like")) {
                questionData.setMy_like(jsonQuestion.getInt("my_like"));
            }
            if (jsonQuestion.has("likes")) {
                questionData.setLikes(jsonQuestion.getInt("likes"));
            }

            qaNativeDAOImplem.insert(questionData, eventDatabase);
            updateData();
        }

    }


}
