/*
 * Shows the current event's quizzes. It posts a Volley request, parses the JSON reply on a
 * background AsyncTask, saves each quiz to the local database, then refills the list the adapter
 * shows on the main thread. When the request fails, it falls back to the quizzes already stored in
 * the database. A tap on a quiz opens a dialog if the quiz is done or closed, and otherwise starts
 * DetailQuizActivity. The result that activity returns can then open the results screen for the
 * matching quiz.
 */
package com.norralix.primavera2018.quiz;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.interfaces.MenuHomeClicked;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.quiz.model.Quiz;
import com.norralix.primavera2018.quiz.model.QuizAnswer;
import com.norralix.primavera2018.quiz.model.QuizDAOImplem;
import com.norralix.primavera2018.quiz.model.QuizQuestion;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapGameQuizFragment extends Fragment {

    /**
     * startHandler posts the polling runnable here; onPause removes every pending callback, so
     * polling stops while the fragment is paused.
     */
    private Handler handler = new Handler();
    private Runnable runnable;

    private DAOFactory daoFactory;
    private QuizDAOImplem quizDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;
    private Attendee attendee;
    private LinearLayout noQuizLayout;

    /**
     * QuizAdapter holds this exact list, so every update clears and refills it in place instead of
     * assigning a new one; onCreateView creates a fresh list each time the view is built.
     */
    public static ArrayList<Quiz> quizArrayList;

    /**
     * The list parseJSONgetQuizzes appends to; each parseQuiz task points it at the task's own
     * list before parsing.
     */
    private ArrayList<Quiz> parsedQuizList;

    private RecyclerView recyclerView;
    private QuizAdapter quizAdapter;
    private LinearLayoutManager linearLayoutManager;
    private ProgressBar progressBar;

    private MenuHomeClicked menuClick;

    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed so onPrepareOptionsMenu is called for this fragment; it then clears the menu,
        // leaving no action items on this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (quizAdapter != null){
            quizAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_game_quiz, container, false);

        // The hosting activity must implement MenuHomeClicked, or this cast throws.
        menuClick = (MenuHomeClicked) getActivity();

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_quiz);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_quiz);
        quizArrayList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        noQuizLayout = (LinearLayout) view.findViewById(R.id.no_quiz);

        eventDatabase = new EventDatabase(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        quizDAOImplem = daoFactory.createQuizDAOImplem();

        quizAdapter = new QuizAdapter(getActivity(), quizArrayList, new QuizAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Quiz quiz) {

                // A quiz with no question list ignores taps. The done check comes before the
                // closed check, so a quiz that is both done (maked 1) and closed (closed 1) shows
                // the already-done dialog.
                if (quiz.getQuizQuestionArrayList() == null){
                    return;
                }

                if (quiz.getMaked() == 1){
                    alreadyDone(quiz);
                }
                else if (quiz.getClosed() == 1) {
                    quizClosed(quiz);
                }
                else {
                    Intent intent = new Intent(getActivity(), DetailQuizActivity.class);
                    intent.putExtra("quiz", quiz);
                    // Request code 1 is the value onActivityResult checks before it reads the
                    // result.
                    startActivityForResult(intent, 1);
                }

            }
        });


        recyclerView.setAdapter(quizAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        quizAdapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);


        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshQuiz);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reruns the same request; the spinner is stopped either by the
                // error listener or by parseQuiz.onPostExecute.
                getQuizzes();
            }
        });

        getQuizzes();

        return view;
    }

    /**
     * The first run comes after 1 second, then each run re-posts itself every 10 seconds. runnable
     * is assigned before postDelayed runs, so run() can post the same object again.
     */
    private void startHandler() {
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                getQuizzes();

                handler.postDelayed(runnable, 10000);
            }
        }, 1000);
    }

    private void getQuizzes() {

        // The raw reply goes to a parseQuiz task, so JSON parsing and database inserts stay off
        // the main thread.
        StringRequest volleyRequest = new StringRequest(Request.Method.POST, "https://quiz-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                parseQuiz parse = new parseQuiz();
                parse.execute(response);



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The reply can arrive after the fragment has left its activity, when getString,
                // getContext and its views can no longer be used.
                if (getActivity() == null || !isAdded()){
                    return;
                }

                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }


                progressBar.setVisibility(View.GONE);

                // Fall back to the quizzes stored locally
                if (quizDAOImplem.select(eventDatabase).size() > 0){
                    // The list is replaced only when storage has rows, so quizzes already on
                    // screen stay if the database is empty.
                    quizArrayList.clear();
                    quizArrayList.addAll(quizDAOImplem.select(eventDatabase));
                    quizAdapter.notifyDataSetChanged();
                }


                if (quizArrayList.size() == 0){

                    // The dialog cannot be cancelled; its OK button asks the activity to go back
                    // to the main menu.
                    new AlertDialog.Builder(getContext())
                            .setTitle(getString(R.string.no_internet_popup_title))
                            .setMessage(getString(R.string.no_internet_popup_text))
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();
                                    if (menuHomeClicked != null){
                                        menuHomeClicked.clickMenuMain();
                                    }
                                }
                            }).show();

                    noQuizLayout.setVisibility(View.VISIBLE);
                }
                else {
                    noQuizLayout.setVisibility(View.GONE);
                }
                // The toast shows on every failed request, whether or not stored quizzes were
                // found.
                Toast.makeText(getActivity(), getContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // These form fields go in the POST body. The language is the default locale's
                // language code, for example "fr".
                Map<String, String> params = new HashMap<>();
                params.put("action", "quiz_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };


        // Volley delivers the response and error callbacks on the main thread, which is why the
        // listeners above can touch views directly.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(volleyRequest);

    }

    /**
     * Fills parsedQuizList from the server JSON. A missing key or a malformed launch_time throws,
     * and that stops the parse at that quiz. Quizzes added before that point stay in the list.
     * When "error" is non-zero, nothing is added.
     */
    private void parseJSONgetQuizzes(String response) throws JSONException, ParseException {


        Gson gson =  new Gson();
        JSONObject obj = new JSONObject(response);
        // getInt and getString throw JSONException when a key is missing, so a reply without
        // "error_name" fails even when error is 0.
        int error = obj.getInt("error");
        String errorName = obj.getString("error_name");


        if(error == 0){

            JSONArray results = obj.getJSONArray("results");

            for(int i = 0; i < results.length(); i++){
                JSONObject quizObj = results.getJSONObject(i);
                Quiz quiz = new Quiz();

                int idQuiz = quizObj.getInt("id");
                String QuizTitle = quizObj.getString("title");
                int limitTime = quizObj.getInt("limit_time");
                int maked = quizObj.getInt("maked");
                String launchTime = quizObj.getString("launch_time");
                String desc = quizObj.getString("desc");
                int closed = quizObj.getInt("closed");
                int showAnswer = quizObj.getInt("show_answers");

                ArrayList<QuizQuestion> quizQuestionArrayList = new ArrayList<>();

                // Each quiz must carry a "questions" array and each question an "answers" array,
                // or the parse throws at that quiz.
                JSONArray questions = quizObj.getJSONArray("questions");

                for (int a = 0; a< questions.length(); a++) {

                    JSONObject jsonObject = questions.getJSONObject(a);

                    QuizQuestion quizQuestion = new QuizQuestion();

                    int id = jsonObject.getInt("id");
                    int type = jsonObject.getInt("type");
                    String question = jsonObject.getString("question");

                    quizQuestion.setId(id);
                    quizQuestion.setType(type);
                    quizQuestion.setQuestion(question);

                    ArrayList<QuizAnswer> quizAnswerArrayList = new ArrayList<>();

                    JSONArray answers = jsonObject.getJSONArray("answers");

                    for (int b = 0; b < answers.length(); b++){

                        JSONObject jsonObjectAnswers = answers.getJSONObject(b);

                        QuizAnswer quizAnswer = new QuizAnswer();

                        int idAnswer = jsonObjectAnswers.getInt("id");
                        String answer = jsonObjectAnswers.getString("answer");
                        int correct = jsonObjectAnswers.getInt("correct");
                        int my = jsonObjectAnswers.getInt("my");

                        quizAnswer.setId(idAnswer);
                        quizAnswer.setAnswer(answer);
                        quizAnswer.setCorrect(correct);
                        quizAnswer.setMy(my);

                        quizAnswerArrayList.add(quizAnswer);
                    }

                    quizQuestion.setQuizAnswerArrayList(quizAnswerArrayList);

                    quizQuestionArrayList.add(quizQuestion);

                }

                quiz.setQuizQuestionArrayList(quizQuestionArrayList);

                quiz.setId(idQuiz);
                quiz.setTitle(QuizTitle);
                quiz.setLimit_time(limitTime);
                quiz.setMaked(maked);
                quiz.setLaunch_time(launchTime);
                quiz.setDesc(desc);
                quiz.setClosed(closed);
                quiz.setShow_answers(showAnswer);

                // Only quizzes with at least one question reach the shown list. launch_time is
                // parsed only for those quizzes, using the device's default time zone and the
                // pattern yyyy-MM-dd HH:mm:ss.
                if (quiz.getQuizQuestionArrayList().size() > 0){
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date launchTimeDate = df.parse(launchTime);
                    Date currentDate = new Date();

                    if (currentDate.after(launchTimeDate)){
                        parsedQuizList.add(quiz);
                    }
                    else{
                        parsedQuizList.add(quiz);
                    }
                }


                // This runs for every quiz that parsed without throwing, including quizzes with no
                // questions that were left out of parsedQuizList. The error listener reads these
                // rows back when the request fails.
                quizDAOImplem.insert(quiz, eventDatabase);


            }


        }

    }

    /**
     * Sets the fall-down layout animation, refreshes every row, and schedules the animation, so
     * the next layout pass animates the rows in.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Builds the dialog for a finished quiz. The close icon is hidden, OK only dismisses, and the
     * answers and leaderboard buttons open their screens with this quiz, then dismiss.
     */
    public void alreadyDone(final Quiz quiz){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_quiz_already_done, null);
        alertDialogBuilder.setView(layout);

        TextView textTitle = (TextView) layout.findViewById(R.id.quiz_done_title_text);
        textTitle.setText(quiz.getTitle());

        final AlertDialog alertDialog = alertDialogBuilder.create();

        ImageButton exit = (ImageButton) layout.findViewById(R.id.quiz_done_close);

        exit.setVisibility(View.GONE);

        final Button ok = (Button) layout.findViewById(R.id.quiz_done_button_ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        final Button answer = (Button) layout.findViewById(R.id.quiz_done_button_answer);

        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QuizResultsActivity.class);
                intent.putExtra("quiz", quiz);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });


        // The answers button appears only when show_answers is exactly 1.
        if (quiz.getShow_answers() == 1){
            answer.setVisibility(View.VISIBLE);
        }
        else{
            answer.setVisibility(View.GONE);
        }

        final Button leaderboard = (Button) layout.findViewById(R.id.quiz_done_button_leaderboard);

        leaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QuizLeaderboardActivity.class);
                intent.putExtra("quiz", quiz);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });

        // answer and leaderboard get a new background just below, so only ok keeps this tinted
        // background.
        ok.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        answer.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        leaderboard.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        // Makes an outline with no fill: a 2 px stroke in the event colour and 5 px rounded
        // corners. The same drawable object is set on both buttons below.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(2, PreferencesNorralix.getColor(getContext()));
        gradientDrawable.setCornerRadius(5);

        answer.setBackground(gradientDrawable);
        answer.setTextColor(PreferencesNorralix.getColor(getContext()));

        // setCompoundDrawableTintList exists only from API 23, so older devices keep the icons'
        // own colours.
        if (Build.VERSION.SDK_INT >= 23) {
            answer.setCompoundDrawableTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getContext())));
        }


        leaderboard.setBackground(gradientDrawable);
        leaderboard.setTextColor(PreferencesNorralix.getColor(getContext()));
        if (Build.VERSION.SDK_INT >= 23) {
            leaderboard.setCompoundDrawableTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getContext())));
        }

        alertDialog.show();
    }

    /**
     * Both the close icon and the OK button only dismiss this dialog; the dialog shows the quiz
     * title and nothing else.
     */
    public void quizClosed(Quiz quiz){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_quiz_closed, null);
        alertDialogBuilder.setView(layout);

        TextView textTitle = (TextView) layout.findViewById(R.id.quiz_closed_title_text);
        textTitle.setText(quiz.getTitle());

        final AlertDialog alertDialog = alertDialogBuilder.create();

        ImageButton exit = (ImageButton) layout.findViewById(R.id.quiz_closed_close);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        final Button ok = (Button) layout.findViewById(R.id.quiz_closed_button);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


        ok.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is acted on only for request code 1, a RESULT_OK code and a "results" extra
        // of 1 (missing counts as 0). The returned quiz is matched by id, and the matching
        // instance from quizArrayList is the one passed to the results screen.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                int etat = data.getIntExtra("results", 0);

                if (etat == 1){

                    Quiz quizResult = (Quiz) data.getSerializableExtra("quiz");


                    for (Quiz quiz : quizArrayList){
                        if (quiz.getId() == quizResult.getId()){
                            Intent intent = new Intent(getActivity(), QuizResultsActivity.class);
                            intent.putExtra("quiz", quiz);
                            startActivity(intent);
                        }
                    }

                }

            }
        }

    }
    /**
     * doInBackground parses the reply and writes to the database off the main thread.
     * onPostExecute then copies the result into the shared list on the main thread.
     */
    private class parseQuiz extends AsyncTask<String, String, String> {

        /**
         * The task keeps its own reference, so onPostExecute shows this task's list even if a
         * later task has already reassigned parsedQuizList.
         */
        private ArrayList<Quiz> parsed;

        @Override
        protected String doInBackground(String... arg0) {

            try {
                // The list is replaced after parsing, so a failed or error response leaves it
                // empty.
                parsed = new ArrayList<>();
                parsedQuizList = parsed;
                parseJSONgetQuizzes(arg0[0]);
            } catch (JSONException e) {
                // Errors are only printed; any quizzes added before the failure stay in parsed and
                // are still shown.
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return null;
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The task can finish after the fragment has left its activity, when its views may no
            // longer be valid.
            if (!isAdded() || getActivity() == null){
                return;
            }


            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            progressBar.setVisibility(View.GONE);

            // The list is refilled in place because the adapter keeps a reference to this same
            // list object.
            quizArrayList.clear();
            quizArrayList.addAll(parsed);
            quizAdapter.notifyDataSetChanged();

            // The empty-state layout is shown whenever the refreshed list has no quizzes,
            // including after a failed parse.
            if (quizArrayList.size() == 0){
                noQuizLayout.setVisibility(View.VISIBLE);
            }
            else {
                noQuizLayout.setVisibility(View.GONE);
            }

        }
    }

}
