/*
 * Groups a challenge's fields with its tasks. The task list is created with the object, and its
 * getter returns that same list, so callers fill it by adding to it.
 */
package com.norralix.primavera2018.gamification;

import com.norralix.primavera2018.model.Task;

import java.util.ArrayList;

/**
 * A gamification challenge: title, description, the module its tasks open, and its tasks.
 */
public class Gamification {

    private int id;
    private String title;
    private String desc;
    private int module;
    /**
     * Starts empty rather than null, so getTasks works before any task is added.
     */
    private ArrayList<Task> taskArrayList = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getModule() {
        return module;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public ArrayList<Task> getTaskArrayList() {
        return taskArrayList;
    }

    public void setTaskArrayList(ArrayList<Task> taskArrayList) {
        this.taskArrayList = taskArrayList;
    }

    /**
     * Number of tasks in the challenge (the progress bar's maximum).
     */
    public int getTasks() {
        // Counts every task in the list, done or not; a challenge with no tasks gives 0.
        return taskArrayList.size();
    }
}
