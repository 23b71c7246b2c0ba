package com.norralix.primavera2018.dao;

import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * The three operations every table DAO offers: read all rows, store one object, empty the table.
 */
public interface GenericDAO<T> {

    ArrayList<T> select(EventDatabase eventDatabase);

    boolean insert(T obj, EventDatabase eventDatabase);

    boolean delete(EventDatabase eventDatabase);
}
