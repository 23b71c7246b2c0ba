/*
 * Orders exhibitors by name after stripping accents from both names. Names beginning with a
 * character from specialChars sort after names that do not. Among special-start names, the
 * character's index in the list decides order, and a shared leading character falls back to a
 * case-insensitive compare.
 */
package com.norralix.primavera2018.model.Sort;

import com.norralix.primavera2018.exhibitor.Exhibitor;

import java.text.Normalizer;
import java.util.Comparator;

public class SortAlphabeticalExhibitors implements Comparator<Exhibitor> {

    /**
     * A character's position in this list sets its rank. The "-" entry appears twice, and because
     * the scan keeps the last match, a name starting with "-" ranks at the final index.
     */
    private final String[] specialChars = new String[]{"¢","_",">","!","#","$","%","&","(",")","{","}","|","~",":",";","<","=","?","@","*","+",",",".","-","/","'","^","\t","-"};

    public SortAlphabeticalExhibitors(){

    }


    @Override
    public int compare(Exhibitor r1, Exhibitor r2) {
        String first= SortAlphabeticalExhibitors.removeDiacriticalMarks(r1.getName());
        String second= SortAlphabeticalExhibitors.removeDiacriticalMarks(r2.getName());


        boolean found1 = false;
        boolean found2 = false;
        int cha1=-1;
        int cha2=-1;
        // The loop never breaks, so each of cha1 and cha2 ends at the last list index whose entry
        // the name starts with.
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
            // A higher index sorts first: "#a" (index 4) against "@b" (index 19) returns 19 - 4 =
            // 15, so "@b" comes before "#a".
            return cha2-cha1;
        } else if (found1==true ) {
            // Only the first name starts with a special character, so it sorts after the plain
            // name.
            return 1;
        } else if (found2==true) {
            return -1;
        } else {
            return first.compareToIgnoreCase(second);
        }

    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex deletes
     * those marks, so "Éxito" becomes "Exito".
     */
    public static String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

}
