/*
 * Shows each agenda day as a tab labelled with its weekday name and day number. The Agenda item's
 * getSelected flag decides the style. The selected day (value 1) gets white text on the
 * tabs_agenda background, and other days get half-transparent white text with no background. The
 * adapter never changes the selection itself. It only reports taps, with the view, position and
 * item, to a listener set through SetOnItemClickListener.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.agenda.Agenda;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DateAgendaAdapter extends RecyclerView.Adapter<DateAgendaAdapter.AnimeViewHolder> {

    private List<Agenda> items;
    private Context context;
    /**
     * Stays null until SetOnItemClickListener is called. Until then, taps are ignored.
     */
    OnItemClickListener mItemClickListener;

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public DateAgendaAdapter(List<Agenda> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_date, parent, false);
        return new AnimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {
        if(items.get(i).getSelected() == 1){
            viewHolder.textView.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.textView.setBackgroundResource(R.drawable.tabs_agenda);
        } else {
            // "#80ffffff" is white at about half opacity, used for days that are not selected.
            viewHolder.textView.setTextColor(Color.parseColor("#80ffffff"));
            // Resource 0 removes the background, so a recycled row does not keep the selected
            // style.
            viewHolder.textView.setBackgroundResource(0);
        }
        viewHolder.textView.setText(parseDate(items.get(i).getDate()));
    }

    /**
     * Expects a hyphen-separated date with at least three parts, e.g. "2018-05-31"; fewer parts
     * throw ArrayIndexOutOfBoundsException. The weekday name of the year-month-day date is followed
     * by part 2, giving "Thursday 31".
     */
    public String parseDate(String date){
        String[] dateStart = date.split("-");
        String weekday;
        try {
            // Both formats use the default locale, so the weekday name follows the device
            // language. A parse failure leaves the name empty, and "2018-05-31" would then come
            // out as " 31".
            weekday = new SimpleDateFormat("EEEE").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            weekday = "";
        }
        return weekday + " " + dateStart[2];
    }

    /**
     * Parses the value as a day of January 1970 and returns that day's weekday name in the default
     * locale: "05" becomes 5 January 1970, "Monday".
     */
    public String getWeekdayName(String day){
        Date date = null;
        try {
            date = new SimpleDateFormat("dd").parse(day);
            String dia = new SimpleDateFormat("EEEE").format(date);
            return dia;
        } catch (ParseException e) {
            // A value that does not parse as a day number returns an empty string.
            e.printStackTrace();
        }
        return "";
    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView textView;

        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.dateAgendaType);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(mItemClickListener != null){
                // getPosition gives the holder's current position, which is used both as the
                // reported index and to look up the tapped item.
                mItemClickListener.onItemCLick(view, getPosition(), items.get(getPosition()));
            }
        }
    }

    public interface OnItemClickListener{
        public void onItemCLick(View view, int position, Agenda agenda);
    }
}
