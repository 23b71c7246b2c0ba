/*
 * Holds one poll as stored in the poll table and passed between screens. It carries the column
 * names for that table, integer flags and counters, and the answers kept as a single JSON array
 * string. A poll is either filled through setters, as the session fetch does, or built from a
 * server JSON object by the second constructor. getAnswersArrayList turns the stored string back
 * into PollAnswer objects with Gson. Because it implements Serializable, a poll can be put in an
 * Intent extra.
 */
package com.norralix.primavera2018.polls;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.primavera2018.singleton.GsonSingleton;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poll implements Serializable {

    public static final String TABLE_NAME = "poll";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_QUESTION = "question";
    public static final String COLUMN_RESULTS = "results";
    public static final String COLUMN_CLOSED = "closed";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_PLAY = "play";
    /**
     * The total_votes field is stored in a column named votes.
     */
    public static final String COLUMN_TOTAL_VOTES = "votes";
    public static final String COLUMN_MY_VOTE = "my_vote";
    public static final String COLUMN_ANSWERS = "answers";
    public static final String COLUMN_ONE_VOTE = "one_vote";
    public static final String COLUMN_ORDER =  "poll_order";
    public static final String COLUMN_SESSION = "session";
    public static final String COLUMN_SCREEN = "screen";
    public static final String COLUMN_HIDDEN = "hidden";


    /**
     * All fields start at 0 or an empty string. order and session are never read from JSON, so the
     * caller must set them.
     */
    private int id, screen, results, closed, state, play, total_votes, my_vote, one_vote, order, session, hidden;
    private String question, answers;

    public Poll(){
        id = 0;
        question = "";
        screen = 0;
        results = 0;
        closed = 0;
        state = 0;
        play = 0;
        total_votes = 0;
        my_vote = 0;
        answers = "";
        one_vote = 0;
        order = 0;
        session = 0;
        hidden=0;
    }

    /**
     * Reads a poll from one server object. id, question, results, closed, state, play,
     * total_votes, one_vote and answers are required, and a missing one throws JSONException.
     * screen, my_vote and hidden are optional and stay 0 when absent.
     */
    public Poll(JSONObject json, Gson gson) throws JSONException {

        // Uses the same defaults as the no-argument constructor, so any field the JSON leaves out
        // keeps its default.
        id = 0;
        question = "";
        screen = 0;
        results = 0;
        closed = 0;
        state = 0;
        play = 0;
        total_votes = 0;
        my_vote = 0;
        answers = "";
        one_vote = 0;
        order = 0;
        session = 0;
        hidden=0;

        // Required values are read into locals and copied to the fields only at the end, after
        // every answer has parsed.
        int id = json.getInt("id");
        String question = json.getString("question");
        if (json.has("screen")) {
          this.screen = json.getInt("screen");
        }
        int results = json.getInt("results");
        int closed = json.getInt("closed");
        int state = json.getInt("state");
        int play = json.getInt("play");
        int total_votes = json.getInt("total_votes");
        if (json.has("my_vote")) {
          this.my_vote = json.getInt("my_vote");
         }
        if (json.has("hidden")) {
          this.hidden = json.getInt("hidden");
         }

        int one_vote = json.getInt("one_vote");

        ArrayList<PollAnswer> pollAnswerArrayList = new ArrayList<>();

        JSONArray indexPollsAnswers = json.getJSONArray("answers");
        for (int x = 0; x<indexPollsAnswers.length(); x++) {

          JSONObject indexAnswers = indexPollsAnswers.getJSONObject(x);
          PollAnswer pollAnswer = new PollAnswer();
          int idAnswers = indexAnswers.getInt("id");
          String answer = indexAnswers.getString("answer");
          int votes = indexAnswers.getInt("votes");

          pollAnswer.setId(idAnswers);
          pollAnswer.setAnswer(answer);
          pollAnswer.setVotes(votes);

          pollAnswerArrayList.add(pollAnswer);
        }

        // Serialized as a JSON array of PollAnswer objects, the same shape the session fetch
        // stores.
        this.answers = gson.toJson(pollAnswerArrayList);

        this.id = id;
        this.question = question;
        this.results = results;
        this.closed = closed;
        this.state = state;
        this.play = play;
        this.total_votes = total_votes;

        this.one_vote = one_vote;

    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOne_vote() {
        return one_vote;
    }

    public void setOne_vote(int one_vote) {
        this.one_vote = one_vote;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public int getResults() {
        return results;
    }

    public void setResults(int results) {
        this.results = results;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPlay() {
        return play;
    }

    public void setPlay(int play) {
        this.play = play;
    }

    public int getTotal_votes() {
        return total_votes;
    }

    public void setTotal_votes(int total_votes) {
        this.total_votes = total_votes;
    }

    public int getMy_vote() {
        return my_vote;
    }

    public void setMy_vote(int my_vote) {
        this.my_vote = my_vote;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    /**
     * Parses the stored answers string back into a list. The TypeToken keeps the element type
     * PollAnswer, which a plain ArrayList.class would lose to type erasure. An empty answers
     * string, the default, gives null rather than an empty list.
     */
    public ArrayList<PollAnswer> getAnswersArrayList(){

        final Gson gson  = GsonSingleton.getInstance();

        Type type = new TypeToken<ArrayList<PollAnswer>>(){}.getType();
        return gson.fromJson(this.getAnswers(), type);
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }


}
