/*
 * Orders boards by getReaded, largest first, returning r2 minus r1; values 5 and 2 give -3, so the
 * board with 5 sorts first.
 */
package com.norralix.primavera2018.model.Sort;

import com.norralix.primavera2018.model.Board;

import java.util.Comparator;

public class SortBoards implements Comparator<Board> {

    public SortBoards(){
    }

    @Override
    public int compare(Board r1, Board r2) {
        return  r2.getReaded()-r1.getReaded();
    }
}
