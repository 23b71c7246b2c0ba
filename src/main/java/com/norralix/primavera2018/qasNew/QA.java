/*
 * Plain data holder for one question entry, with public constants naming the qanative table and
 * its columns and one field per column, send included. It can travel between Android components by
 * Java serialization or as a Parcelable. writeToParcel writes all thirteen fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * Adding or moving a field therefore means changing both methods together.
 */
package com.norralix.primavera2018.qasNew;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class QA implements Serializable, Parcelable {

    /**
     * Lists send as a column too, although the qanative insert in QANativeDAOImplem puts no send
     * value.
     */
    public static final String TABLE_NAME = "qanative";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_QUESTION = "question";
    public static final String COLUMN_ANONYMOUS = "anonymous";
    public static final String COLUMN_SCREEN = "screen";
    public static final String COLUMN_SEND = "send";
    public static final String COLUMN_CREATED = "date_created";
    public static final String COLUMN_ACCEPTED = "date_accepted";
    public static final String COLUMN_USER = "user";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_PLAY = "play";
    public static final String COLUMN_MYLIKE = "my_like";
    public static final String COLUMN_LIKES = "likes";

    /**
     * For new QA() the int fields stay 0 and the String fields null until their setters are
     * called.
     */
    private int id;
    private String name;
    private String question;
    private int user;
    private int state;
    private int play;
    private String date_created;
    private String date_accepted;
    private int my_like;
    private int likes;
    private int screen;
    private int anonymous;
    private int send;

    public QA() { }

    /**
     * Must read in exactly the order writeToParcel writes, since a Parcel has no field names;
     * reading one value out of turn shifts or corrupts every later field.
     */
    protected QA(Parcel in) {
        id = in.readInt();
        name = in.readString();
        question = in.readString();
        user = in.readInt();
        state = in.readInt();
        play = in.readInt();
        date_created = in.readString();
        date_accepted = in.readString();
        my_like = in.readInt();
        likes = in.readInt();
        screen = in.readInt();
        anonymous = in.readInt();
        send = in.readInt();
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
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

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public String getDate_accepted() {
        return date_accepted;
    }

    public void setDate_accepted(String date_accepted) {
        this.date_accepted = date_accepted;
    }

    public int getMy_like() {
        return my_like;
    }

    public void setMy_like(int my_like) {
        this.my_like = my_like;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(question);
        dest.writeInt(user);
        dest.writeInt(state);
        dest.writeInt(play);
        dest.writeString(date_created);
        dest.writeString(date_accepted);
        dest.writeInt(my_like);
        dest.writeInt(likes);
        dest.writeInt(screen);
        dest.writeInt(anonymous);
        dest.writeInt(send);
    }

    /**
     * Android looks up this static CREATOR field to rebuild QA objects from a Parcel; newArray
     * supplies typed arrays of the requested size.
     */
    public static final Creator<QA> CREATOR = new Creator<QA>() {
        @Override
        public QA createFromParcel(Parcel in) {
            return new QA(in);
        }

        @Override
        public QA[] newArray(int size) {
            return new QA[size];
        }
    };
}
