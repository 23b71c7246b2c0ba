/*
 * Orders strings alphabetically, ignoring case, so "apple" and "Apple" compare as equal.
 */
package com.norralix.primavera2018.model.Sort;

import java.util.Comparator;

public class SortStrings implements Comparator<String> {


    public SortStrings(){

    }

    @Override
    public int compare(String r1, String r2) {
        return r1.compareToIgnoreCase(r2);
    }
}
