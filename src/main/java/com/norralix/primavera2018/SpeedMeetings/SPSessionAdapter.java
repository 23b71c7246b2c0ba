/*
 * Lists sessions in a RecyclerView, one row per session, using a shared item layout in which only
 * the session section is made visible. Each row shows the session name. Closed sessions are dimmed
 * and not clickable, and taps on open ones go to the listener given to the constructor. When the
 * notification flag is set, each row's badge shows a count summed from the map activity's static
 * session list, matched by id.
 */
package com.norralix.primavera2018.SpeedMeetings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;

import java.util.ArrayList;

public class SPSessionAdapter extends RecyclerView.Adapter<SPSessionAdapter.MyViewHolder> {

    private ArrayList<SPSession> sessionArrayList;
    private final OnItemClickListener listener;
    private Context mContext;
    /**
     * When false, the badge is hidden on every row and no count is computed.
     */
    boolean show_notis;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title,notis;
        LinearLayout speedmeetingLayout,sessionLayout,attendeeLayout;
        public MyViewHolder(View view) {

            super(view);

            title = (TextView) view.findViewById(R.id.item_spsession_title);
            speedmeetingLayout = (LinearLayout) view.findViewById(R.id.layout_adapter_speedmeting);
            sessionLayout = (LinearLayout) view.findViewById(R.id.layout_adapter_spsession);
            attendeeLayout = (LinearLayout) view.findViewById(R.id.layout_adapter_sp_att);
            notis=(TextView) view.findViewById(R.id.item_sp_noti_2);
        }

        public void bind(final SPSession session, final OnItemClickListener listener) {
            // A closed value of 1 dims the row to 0.7 alpha and clears the click handler; any
            // other value restores full alpha and attaches a fresh handler. Both branches set both
            // properties because recycled views keep the previous row's alpha and listener.
            if (session.getClosed() == 1){
                itemView.setAlpha((float) 0.7);
                itemView.setOnClickListener(null);
            } else {
                itemView.setAlpha(1);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(session);
                    }
                });

            }

        }
    }

    public SPSessionAdapter(Context mContext, ArrayList<SPSession> sessionArrayList,boolean show_notis, OnItemClickListener listener) {
        this.mContext = mContext;
        this.sessionArrayList = sessionArrayList;
        this.listener = listener;
        this.show_notis=show_notis;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_speedmeeting, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.bind(sessionArrayList.get(position), listener);
        SPSession session = sessionArrayList.get(position);
        // The item layout holds three sections, and this adapter shows only the session one.
        holder.speedmeetingLayout.setVisibility(View.GONE);
        holder.sessionLayout.setVisibility(View.VISIBLE);
        holder.attendeeLayout.setVisibility(View.GONE);
        holder.title.setText(session.getName());
        if (show_notis){
            int notis=0;
            // Every entry with a matching id adds its manage and feedback counts, so duplicates
            // accumulate; two matches with 1+2 and 0+1 give a badge of 4.
            for(SPSession listed:MapNorralixActivity.meeting_sessions_notis){
                if (listed.getId()==session.getId()){
                    notis+=listed.getNotisManage()+listed.getNotisFeedback();
                }
            }
            // A total of zero hides the badge rather than showing "0".
            if (notis>0){
                holder.notis.setVisibility(View.VISIBLE);
                holder.notis.setText(""+notis);
            } else {
                holder.notis.setVisibility(View.GONE);
            }
        } else {
            holder.notis.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return sessionArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(SPSession session);
    }

}
