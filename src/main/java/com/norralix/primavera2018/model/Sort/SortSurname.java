/*
 * Orders attendees by getLast_name_search, comparing the values as given. Surnames that begin with
 * a character from specialChars sort after all others. Between two such surnames, the character's
 * list index decides order, and a shared leading character falls back to a case-insensitive
 * compare.
 */
package com.norralix.primavera2018.model.Sort;

import android.content.Context;

import com.norralix.primavera2018.model.Attendee;

import java.text.Normalizer;
import java.util.Comparator;

public class SortSurname implements Comparator<Attendee> {
    /**
     * "_" sits at index 0 and the repeated "-" at index 28. Because the scan keeps its last match,
     * a surname starting with "-" ranks at 28.
     */
    private final String[] specialChars = new String[]{"_",">","!","#","$","%","&","(",")","{","}","|","~",":",";","<","=","?","@","*","+",",",".","-","/","'","^","\t","-"};
    private Context mContext;

    public SortSurname(Context context){
        mContext = context;
    }

    @Override
    public int compare(Attendee r1, Attendee r2) {
        String first= r1.getLast_name_search();
        String second= r2.getLast_name_search();


        boolean found1 = false;
        boolean found2 = false;

        int cha1=-1;
        int cha2=-1;
        // The scan runs over the whole list without stopping, so cha1 and cha2 hold the last
        // matching index.
        for(int k = 0; k <specialChars.length ; k++){
            if(first.startsWith(specialChars[k])) {
                found1=true;
                cha1=k;
            }
            if(second.startsWith(specialChars[k])){
                found2 = true;
                cha2=k;
            }
        }

        if(found1==true && found2==true && (cha1==cha2)) {
            return first.compareToIgnoreCase(second);
        } else if(found1==true && found2==true && (cha1!=cha2)){
            // A higher index sorts first: "(a" (index 7) against "@b" (index 18) returns 18 - 7 =
            // 11, so "@b" comes first.
            return cha2-cha1;
        } else if (found1==true ) {
            // Only the first surname starts with a special character, so it goes after the plain
            // one.
            return 1;
        } else if (found2==true) {
            return -1;
        } else {
            return first.compareToIgnoreCase(second);
        }

    }

    /**
     * NFD separates base letters from accents, and the regex strips the combining marks, so
     * "Núñez" becomes "Nunez".
     */
    public static String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

}
