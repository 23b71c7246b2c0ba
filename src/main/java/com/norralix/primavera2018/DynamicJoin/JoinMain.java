package com.norralix.primavera2018.DynamicJoin;

/**
 * The value of one of an attendee's join fields, with the colour of its option ("" for none).
 */
public class JoinMain extends JoinOption {

    public JoinMain(String value, String color) {
        setValue(value);
        setColor(color);
    }
}
