/*
 * Shows one poll, loaded from the local database by the id in the launching intent, lists its
 * answers and lets the user pick one and send a vote. A vote is first stored as a pending record
 * with send set to 0 and then posted to the server. On success the record is stored again with
 * send set to 1, and the vote counts are adjusted locally. While the screen is resumed, a handler
 * loop fetches the poll from the server every 10 s. Local broadcasts can also push data in. Both
 * paths rewrite the shared poll and answer list, and the send button's text and enabled state are
 * recomputed from the selected answer, the voted answer and the closed and one-vote flags.
 */
package com.norralix.primavera2018.polls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state here is read and written from several callbacks, such as broadcasts, Volley
 * listeners, handler runnables and adapter clicks. All of them run on the main thread except the
 * parsePoll task's background step.
 */
public class DetailPollActivity extends AppCompatActivity {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    /**
     * Reads and writes Poll rows in eventDatabase; used for the initial load and to save the poll
     * after a successful vote.
     */
    private PollsDAOImplem pollsDAOImplem;
    /**
     * Stores pending votes, both before sending and again once the server accepts them.
     */
    private PollsNotSendDAOImplem pollsNotSendDAOImplem;

    /**
     * This list is handed to the adapter at creation and is only cleared and refilled afterwards,
     * never reassigned.
     */
    private ArrayList<PollAnswer> pollAnswerArrayList;

    /**
     * Set only from the "from_agenda" intent extra; read only by the refresh runnable in onResume.
     */
    private boolean from_agenda = false;
    /**
     * Id of the answer the user last tapped; 0 means nothing chosen yet. It is the value sent as
     * the "answer" parameter.
     */
    private int answer_selected = 0;
    /**
     * Id of the answer the user has voted for, 0 if none. It starts from the stored poll's
     * my_vote, becomes answer_selected after an accepted vote and is updated by server refreshes.
     */
    private int id_answer_voted = 0;

    /**
     * Session from the intent, defaulting to 0; stamped onto every Poll rebuilt from a server
     * response.
     */
    int pollSession = 0;

    private TextView title_poll;

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private PollAnswersAdapter pollAnswersAdapter;

    private Poll poll;

    /**
     * Poll id from the "id" extra, defaulting to 0; used for the local load and as the "poll"
     * parameter of poll_get.
     */
    private int id_poll = 0;

    /**
     * Each dialog builder and dialog is recreated every time its dialog is shown.
     */
    private AlertDialog.Builder builderWaiting;
    private AlertDialog alertWaiting;
    private AlertDialog.Builder builderConfirmation;
    private AlertDialog alertConfirmation;
    private AlertDialog.Builder builderTime;
    private AlertDialog alertTime;

    /**
     * Views of the waiting dialog, reassigned by each waitingLayout call; waitingChange reads
     * them, so it needs waitingLayout to have run first.
     */
    private SpinKitView spin;
    private ImageView icon;
    private TextView title;
    private TextView text;
    private ImageButton close;
    private Button retryBtn;
    private Button sendPoll;

    /**
     * Last pending vote passed to votePoll; the manual retry button sends it again.
     */
    private PollNotSend mPollNotSend;

    /**
     * Handler bound to the main thread at construction; it drives the periodic refresh and is
     * emptied in onPause.
     */
    private Handler handler =  new Handler();

    // Number of automatic vote retries already made
    private int retryCount = 0;


    /**
     * Registered for both the "GetData" action and the poll-specific "update_poll_<id>" action. It
     * copies only results, answers, one_vote and closed from the broadcast poll onto the current
     * poll, so fields such as my_vote and the question stay as they are.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without a serialized "poll" extra leaves everything unchanged, even when
            // "force" is set.
            Poll mPoll = (Poll) intent.getSerializableExtra("poll");
            boolean force = intent.hasExtra("force");
            if (isFinishing()) {return;}
            if (mPoll != null) {
                Log.d("pollll receiver", "onReceive: " + poll.getQuestion());
                poll.setResults(mPoll.getResults());
                poll.setAnswers(mPoll.getAnswers());
                poll.setOne_vote(mPoll.getOne_vote());
                poll.setClosed(mPoll.getClosed());
                // Refilled in place so the adapter, which holds this same list, sees the new
                // answers.
                pollAnswerArrayList.clear();
                pollAnswerArrayList.addAll(poll.getAnswersArrayList());

                // Example: with answer 4 tapped and 2 voted, the button is only enabled, and its
                // text and visibility stay as they were. With nothing new tapped and 2 voted, it
                // shows the confirmation text disabled. With nothing voted, it prompts the user to
                // select an answer.
                if (answer_selected != 0 && answer_selected != id_answer_voted) {
                    sendPoll.setEnabled(true);
                } else if (id_answer_voted != 0) {
                    sendPoll.setVisibility(View.VISIBLE);
                    sendPoll.setEnabled(false);
                    sendPoll.setText(R.string.confirmation_title);
                } else {
                    sendPoll.setVisibility(View.VISIBLE);
                    sendPoll.setEnabled(false);
                    sendPoll.setText(R.string.poll_select_answer);
                }

                // Runs after the branch above so that a closed poll, or a one-vote poll already
                // voted on, overrides the text set there.
                if (poll.getClosed() == 1) {
                    sendPoll.setText(getString(R.string.poll_closed));
                } else if (poll.getOne_vote() == 1) {
                    if (poll.getMy_vote() != 0) {
                        sendPoll.setText(getString(R.string.already_voted));
                        sendPoll.setClickable(false);
                    }
                }

                // With "force", getPoll fetches the full poll, and its response handler refreshes
                // the adapter itself; otherwise the adapter redraws from the merged data now.
                if (force) {
                    getPoll();
                } else {
                    pollAnswersAdapter.notifyDataSetChanged();
                }
            }

        }
    };



    @Override
    public void onPause(){
        // Passing null removes every pending runnable, which stops the refresh loop until the next
        // onResume.
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume(){
        // The first fetch comes 5 s after resume, and each run then reposts itself 10 s later.
        // Since onPause empties the handler, each resume starts one loop.
        super.onResume();
        // Refresh the poll periodically while the screen is visible
        handler.postDelayed(new Runnable() {
            public void run() {
                // Each of the three branches calls getPoll and reschedules, so the loop keeps
                // running whatever the flags are.
                if (!from_agenda && !PreferencesNorralix.getNodePolls(getApplicationContext())) {
                    getPoll();
                    handler.postDelayed(this, 10000);
                } else if (from_agenda && poll.getMy_vote() != 0 && poll.getResults() != 0) {
                    getPoll();
                    handler.postDelayed(this, 10000);
                } else {
                    getPoll();
                    handler.postDelayed(this, 10000);
                }

            }
        }, 5000);
    }


    @Override
    protected void onDestroy() {
        // LocalBroadcastManager is a process-wide instance, so this removes both registrations
        // made through the application context in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_poll);

        // Registered before the poll is loaded; the poll-specific action is added at the end once
        // the poll id is known.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, new IntentFilter("GetData"));

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        pollsDAOImplem = daoFactory.createPollsDAOImplem();
        pollsNotSendDAOImplem = daoFactory.createPollsNotSendDAOImplem();
        pollAnswerArrayList = new ArrayList<>();

        pollSession = getIntent().getIntExtra("pollSession", 0);
        id_poll = getIntent().getIntExtra("id", 0);

        // The poll is dereferenced right after this, so a row for id_poll has to exist in the
        // local database.
        poll = pollsDAOImplem.selectPoll(eventDatabase, id_poll);
        if (getIntent().hasExtra("from_agenda")) {
            from_agenda = getIntent().getBooleanExtra("from_agenda", false);
        }
        pollAnswerArrayList.addAll(poll.getAnswersArrayList());
        Log.e("answerList", "onCreate: " + pollAnswerArrayList.size());

        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            setTitle("");
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The button starts unclickable; only a tap on an answer of an open poll makes it
        // clickable.
        sendPoll = (Button) findViewById(R.id.send_poll_answer);
        sendPoll.setClickable(false);
        sendPoll.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));
        sendPoll.setAlpha((float) 0.8);

        // Same state rules as in the broadcast receiver, applied to the stored poll before any
        // server data arrives.
        id_answer_voted = poll.getMy_vote();
        if (id_answer_voted != 0) {
            sendPoll.setVisibility(View.VISIBLE);
            sendPoll.setEnabled(false);
            sendPoll.setText(R.string.confirmation_title);
        } else {
            sendPoll.setVisibility(View.VISIBLE);
            sendPoll.setEnabled(false);
            sendPoll.setText(R.string.poll_select_answer);
        }

        if (poll.getClosed() == 1) {
            sendPoll.setText(getString(R.string.poll_closed));
        } else if (poll.getOne_vote() == 1) {
            if (poll.getMy_vote() != 0) {
                sendPoll.setText(getString(R.string.already_voted));
                sendPoll.setClickable(false);
            }
        }

        title_poll = (TextView) findViewById(R.id.send_poll_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_poll_answers);
        linearLayoutManager = new LinearLayoutManager(DetailPollActivity.this);

        // Taps are ignored on closed polls and on one-vote polls the user already voted in.
        // Otherwise the tapped id becomes answer_selected and the button is updated.
        pollAnswersAdapter = new PollAnswersAdapter(DetailPollActivity.this, poll, id_answer_voted, pollAnswerArrayList, new PollAnswersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PollAnswer pollAnswer) {
                if (poll.getClosed() == 1) {
                    return;
                } else if (poll.getOne_vote() == 1) {
                    if (poll.getMy_vote() != 0) {
                        sendPoll.setClickable(false);
                        return;
                    }
                }
                sendPoll.setClickable(true);

                answer_selected = pollAnswer.getId();

                pollAnswersAdapter.updateOptionSelected(answer_selected);
                pollAnswersAdapter.notifyDataSetChanged();

                // Example: with 5 voted, tapping 5 shows the disabled confirmation text. Tapping 7
                // enables a change of answer. If nothing has been voted yet, tapping 7 enables a
                // first vote.
                if (pollAnswer.getId() == id_answer_voted) {
                    sendPoll.setVisibility(View.VISIBLE);
                    sendPoll.setEnabled(false);
                    sendPoll.setText(R.string.confirmation_title);
                } else if (id_answer_voted != 0) {
                    sendPoll.setVisibility(View.VISIBLE);
                    sendPoll.setEnabled(true);
                    sendPoll.setText(R.string.poll_change_answer);
                } else {
                    sendPoll.setVisibility(View.VISIBLE);
                    sendPoll.setEnabled(true);
                    sendPoll.setText(R.string.vote);
                }
            }
        });
        recyclerView.setAdapter(pollAnswersAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        pollAnswersAdapter.notifyDataSetChanged();

        title_poll.setText(poll.getQuestion());

        // The action name uses poll.getId() from the stored row, so broadcasts for other polls do
        // not reach this screen.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, new IntentFilter("update_poll_" + poll.getId()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only for closed polls. Returning true still shows the options menu,
        // which is empty otherwise.
        if (poll.getClosed() == 1) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_poll, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen, and the item is still passed on to the superclass.
        if(item.getItemId() == android.R.id.home) {
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    public void sendPoll(View view) {

        // Repeats the click-time checks in case the poll was closed or voted on after the button
        // became clickable.
        if (poll.getClosed() == 1) {
            sendPoll.setText(getString(R.string.poll_closed));
            return;
        } else if (poll.getOne_vote() == 1) {
            if (poll.getMy_vote() != 0) {
                sendPoll.setText(getString(R.string.already_voted));
                sendPoll.setClickable(false);
                return;
            }
        }


        // The pending record is inserted with send set to 0 before any network call, so the vote
        // is stored locally even if every request fails.
        PollNotSend pollNotSend = new PollNotSend();

        pollNotSend.setPoll(id_poll);
        pollNotSend.setAnswer(answer_selected);
        pollNotSend.setSend(0);

        pollsNotSendDAOImplem.insert(pollNotSend, eventDatabase);

        // The request reads answer_selected and poll.getId() when its parameters are built, not
        // the fields of pollNotSend.
        votePoll(pollNotSend);
        mPollNotSend = pollNotSend;

        // The waiting dialog opens after the request is queued; Volley delivers the response on
        // the main thread later, so the dialog exists by then.
        waitingLayout();

    }

    /**
     * Builds a dialog that cannot be cancelled and starts in the sending state: spinner on, close
     * and retry hidden. Retry switches back to sending and resends mPollNotSend. Close only
     * dismisses the dialog and leaves any queued request running.
     */
    private void waitingLayout() {
        builderWaiting = new AlertDialog.Builder(this);

        LayoutInflater inflaterWaiting = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayoutWaiting = inflaterWaiting.inflate(R.layout.custom_waiting_dialog, null);
        builderWaiting.setView(dialogLayoutWaiting);
        builderWaiting.setCancelable(false);

        spin = (SpinKitView) dialogLayoutWaiting.findViewById(R.id.spinkit_dots_waiting);
        icon = (ImageView) dialogLayoutWaiting.findViewById(R.id.waiting_dialog_icon);
        close = (ImageButton) dialogLayoutWaiting.findViewById(R.id.waiting_dialog_close);

        title = (TextView) dialogLayoutWaiting.findViewById(R.id.waiting_dialog_title_text);
        text = (TextView) dialogLayoutWaiting.findViewById(R.id.waiting_dialog_text);

        retryBtn = (Button) dialogLayoutWaiting.findViewById(R.id.waiting_dialog_button_retry);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waitingChange();
                votePoll(mPollNotSend);
            }
        });
        // Tints the retry button with the event colour from preferences.
        retryBtn.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertWaiting.dismiss();
            }
        });

        spin.setVisibility(View.VISIBLE);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_access_alarm_black_24dp));
        title.setText(R.string.waiting_title);
        text.setText(R.string.waiting_text);
        close.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);

        alertWaiting = builderWaiting.create();
        alertWaiting.show();
    }

    // Toggles the waiting dialog between the "sending" state and the "retry" state
    private void waitingChange() {
        if (spin.getVisibility() == View.VISIBLE) {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_alert));
            spin.setVisibility(View.INVISIBLE);
            title.setText(R.string.waiting_title_retry);
            text.setText(R.string.no_internet);
            close.setVisibility(View.VISIBLE);
            retryBtn.setVisibility(View.VISIBLE);
        } else {
            spin.setVisibility(View.VISIBLE);
            icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_access_alarm_black_24dp));
            title.setText(R.string.waiting_title);
            text.setText(R.string.waiting_text);
            close.setVisibility(View.GONE);
            retryBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the vote-accepted dialog; close and OK both just dismiss it, and it cannot be
     * cancelled otherwise.
     */
    private void confirmationLayout() {
        builderConfirmation = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayoutConfirmation = inflater.inflate(R.layout.custom_confirmation_dialog, null);
        builderConfirmation.setView(dialogLayoutConfirmation);
        builderConfirmation.setCancelable(false);

        ImageButton close = (ImageButton) dialogLayoutConfirmation.findViewById(R.id.confirmation_dialog_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertConfirmation.dismiss();
            }
        });

        Button okButton = (Button) dialogLayoutConfirmation.findViewById(R.id.confirmation_dialog_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertConfirmation.dismiss();
            }
        });
        okButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

        alertConfirmation = builderConfirmation.create();
        alertConfirmation.show();
    }

    /**
     * Plain dialog with the no-internet message and a single button that dismisses it.
     */
    private void timeExceeded() {
        builderTime = new AlertDialog.Builder(this);
        builderTime.setTitle("No se ha podido enviar la votación");
        builderTime.setMessage(R.string.no_internet);
        builderTime.setCancelable(false);

        builderTime.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertTime.dismiss();
            }
        });
        alertTime = builderTime.create();
        alertTime.show();
    }

    /**
     * Posts a poll_vote form request through the shared Volley queue. A response, even a rejecting
     * one, leads after 2 s to success handling or to the retry state. A network error leads to the
     * automatic retry logic below.
     */
    private void votePoll(final PollNotSend pollNotSend) {
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        boolean accepted = false;
                        try {
                            Log.d("uuuuuuuuuuuuuu", response + "");
                            // On a JSONException accepted stays false, so an unparseable body is
                            // handled like a rejected vote.
                            accepted = parseJSONvotePoll(response, pollNotSend);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final boolean voteAccepted = accepted;
                        Handler handler = new Handler();
                        // The success UI waits 2 s before changing, while the response is parsed
                        // right away above. updatePoll runs only if the server's "error" field is
                        // zero; otherwise the dialog switches to its retry state.
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                // Any server response ends the automatic retry run, so a later
                                // manual retry again gets two automatic attempts.
                                retryCount = 0;
                                if (!voteAccepted) {
                                    waitingChange();
                                    return;
                                }
                                // Success order: close the waiting dialog, show the confirmation,
                                // then apply the vote to the local counts.
                                alertWaiting.dismiss();
                                confirmationLayout();

                                updatePoll();

                            }
                        }, 2000);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Retry automatically twice, then let the user retry manually
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                // With the counter starting at 0, the first request plus two
                                // automatic retries go out, each 2 s apart. The third failure sees
                                // retryCount == 2, resets it and switches the dialog to its retry
                                // state. A manual retry then gets two more automatic attempts.
                                if (retryCount == 2) {
                                    retryCount = 0;
                                    waitingChange();
                                } else {
                                    votePoll(pollNotSend);
                                    retryCount++;
                                }

                            }
                        }, 2000);

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String,String>();
                params.put("action","poll_vote");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                // Uses the loaded poll's id, while poll_get sends id_poll from the intent.
                params.put("poll", String.valueOf(poll.getId()));
                params.put("answer", String.valueOf(answer_selected));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(strRequest);
    }

    /**
     * The response must hold "error" and "error_name", or JSONException is thrown and caught by
     * the caller. Returns whether the server took the vote (error 0).
     */
    private boolean parseJSONvotePoll(String json, PollNotSend pollNotSend) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            // The same record is inserted again, now with send set to 1, to mark it as delivered.
            pollNotSend.setSend(1);
            pollsNotSendDAOImplem.insert(pollNotSend, eventDatabase);
        }
        return error == 0;
    }

    /**
     * Applies the accepted vote locally without a fetch. Example: voted answer 3 has 10 votes and
     * selected answer 4 has 2, so they become 9 and 3 and the total stays the same. A first vote
     * for 4 gives 3 and adds 1 to the total.
     */
    public void updatePoll() {

        Gson gson = new Gson();

        for (PollAnswer pollAnswer : pollAnswerArrayList) {
            if (pollAnswer.getId() == id_answer_voted) {
                pollAnswer.setVotes(pollAnswer.getVotes() - 1);
                // Keeps a count from going below zero if the local tally was already 0.
                if (pollAnswer.getVotes() < 0) {
                    pollAnswer.setVotes(0);
                }
            }
            if (pollAnswer.getId() == answer_selected) {
                pollAnswer.setVotes(pollAnswer.getVotes() + 1);
            }
        }

        if (id_answer_voted == 0) {
            poll.setTotal_votes(poll.getTotal_votes() + 1);
        }

        // Both my_vote and id_answer_voted become the new answer, and the edited answer list is
        // written back into the poll as JSON before saving.
        poll.setMy_vote(answer_selected);

        id_answer_voted = answer_selected;
        poll.setAnswers(gson.toJson(pollAnswerArrayList));
        pollsDAOImplem.insert(poll, eventDatabase);

        // Gives the adapter the updated poll and marks the new answer as both voted and selected.
        pollAnswersAdapter.updatePoll(poll, 1);
        pollAnswersAdapter.updateOptionVoted(answer_selected);
        pollAnswersAdapter.updateOptionSelected(answer_selected);

        sendPoll.setVisibility(View.VISIBLE);
        sendPoll.setEnabled(false);
        sendPoll.setText(R.string.confirmation_title);
        // One-vote polls also block further clicks, on top of the disabled state set just before.
        if (poll.getOne_vote() == 1) {
            sendPoll.setClickable(false);
        }

        pollAnswersAdapter.notifyDataSetChanged();
    }

    /**
     * Posts a poll_get request for id_poll. Network errors are dropped, and the next tick of the
     * refresh loop simply asks again.
     */
    private void getPoll() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            parseJSONgetPoll(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String,String>();
                params.put("action","poll_get");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("poll", String.valueOf(id_poll));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(strRequest);
    }


    /**
     * Runs parseJSONgetPoll on a worker thread with the JSON in strings[0]. Then, on the main
     * thread and only if the activity is not finishing, it pushes the poll and the voted id to the
     * adapter and redraws.
     */
    private class parsePoll extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                parseJSONgetPoll(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strings) {
            super.onPostExecute(strings);
            if (isFinishing()) {return;}
            pollAnswersAdapter.updatePoll(poll, 0);
            pollAnswersAdapter.updateOptionVoted(id_answer_voted);

            pollAnswersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the poll with the server copy. id_answer_voted only changes when my_vote matches one
     * of the returned answers, so otherwise the previous value stays. Nothing happens when "error"
     * is non-zero, and a missing key throws JSONException to the caller.
     */
    private void parseJSONgetPoll(String json) throws JSONException {

        Gson gson = new Gson();

        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {

            JSONObject result = jsonObject.getJSONObject("result");

            // The session is not read from the response; it is copied from the intent value so the
            // rebuilt poll keeps it.
            Poll pollUpdated = new Poll(result, gson);
            pollUpdated.setSession(pollSession);

            // Refilled in place, because the adapter holds this list instance.
            pollAnswerArrayList.clear();
            pollAnswerArrayList.addAll(pollUpdated.getAnswersArrayList());

            poll = pollUpdated;

            // Example: with my_vote 7 and answers 5 and 7, id_answer_voted becomes 7. With my_vote
            // 0, or an id not among the answers, it keeps its previous value.
            for (PollAnswer pollAnswer : pollAnswerArrayList) {
                if (pollAnswer.getId() == pollUpdated.getMy_vote()) {
                    id_answer_voted = pollAnswer.getId();
                }
            }

            // Passes 0 where updatePoll passes 1 after a local vote, then marks the voted answer
            // and redraws.
            pollAnswersAdapter.updatePoll(pollUpdated, 0);
            pollAnswersAdapter.updateOptionVoted(id_answer_voted);
            pollAnswersAdapter.notifyDataSetChanged();
        }

    }

}
