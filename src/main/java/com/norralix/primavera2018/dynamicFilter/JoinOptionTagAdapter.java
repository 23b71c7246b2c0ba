/*
 * Binds a Join's options as tappable tags and keeps each option's selected flag, 1 or 0, in the
 * JoinOption itself. Type 6 joins toggle each option independently, while other types clear the
 * rest through updateState when one is chosen. After each tap the listener is told which option
 * was tapped and the whole list is redrawn. For joins whose ref is lang, known language codes are
 * shown as localized names.
 */
package com.norralix.primavera2018.dynamicFilter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.DynamicJoin.JoinOption;
import com.norralix.primavera2018.R;

import java.util.List;

public class JoinOptionTagAdapter extends RecyclerView.Adapter<JoinOptionTagAdapter.AnimeViewHolder>{

    private    List<JoinOption> items;
    private    Join join;
    /**
     * Called on every tap, after the selected flags have changed.
     */
    private final JoinOptionTagAdapter.OnItemClickListener listener;
    private  Context context;



    public JoinOptionTagAdapter(Join join , List<JoinOption> items , Context context,OnItemClickListener listener){
        this.join = join;
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_video_filter, parent, false);
        return new JoinOptionTagAdapter.AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AnimeViewHolder holder, final int position) {
        final JoinOption joinOption = items.get(position);

        // The border color marks state, #333333 for a selected tag and #e8e7e7 for an unselected
        // one, and both keep a white fill and 10 px corners.
        if(joinOption.getSelected() == 1 ){
            GradientDrawable shape =  new GradientDrawable();
            shape.setCornerRadius(10);
            shape.setStroke(4, Color.parseColor("#333333"));
            shape.setColor(Color.WHITE);
            holder.textView.setBackground(shape);

        }else{
            GradientDrawable shape =  new GradientDrawable();
            shape.setCornerRadius(10);
            shape.setStroke(4, Color.parseColor("#e8e7e7"));
            shape.setColor(Color.WHITE);
            holder.textView.setBackground(shape);
        }


            holder.textView.setText(joinOption.getValue());


            // Codes en, es, ca and pt, compared after trimming, are replaced by localized string
            // resources; any other value is shown unchanged.
            if (this.join.getRef().equals("lang")) {



                String text = "";

                switch (joinOption.getValue().trim()) {
                    case "en":
                        text = context.getResources().getString(R.string.en);
                        break;

                    case "es":
                        text = context.getResources().getString(R.string.es);
                        break;

                    case "ca":
                        text = context.getResources().getString(R.string.ca);
                        break;

                    case "pt":
                        text = context.getResources().getString(R.string.pt);
                        break;

                    default:
                        text = joinOption.getValue();
                        break;
                }

                if(!text.equals("")){
                    holder.textView.setText(text);
                }

            }




        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(join.getType() == 6){
                    // Multi-select: flips only this option and leaves the others as they are.
                    int selected = joinOption.getSelected() == 1 ? 0 :1;
                    joinOption.setSelected(selected);

                }
                else {
                    // Single-select: tapping the selected option clears it, and tapping another
                    // selects it and clears the rest.
                    if(joinOption.getSelected() == 1){
                        joinOption.setSelected(0);
                        cancelSelection(joinOption.getId());
                    }
                    else{
                        joinOption.setSelected(1);
                        updateState( joinOption.getId());

                    }

                }

                listener.onClick(join,joinOption);
                // Rebinds every row so the borders reflect all the flags changed above.
                notifyDataSetChanged();


            }
        });

    }


    /**
     * Sets selected to 1 on options with this ID and 0 on all others. Example: IDs 3, 5 and 8 with
     * 5 selected; tapping 8 leaves 3 at 0, 5 at 0 and 8 at 1.
     */
    void updateState(int joinOptionId){
        for(JoinOption joinOption: items){
            if(joinOption.getId() != joinOptionId){
              joinOption.setSelected(0);
            }else{
                joinOption.setSelected(1);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears only the options with this ID; the others keep their flags.
     */
    void cancelSelection(int joinOptionId){
        for(JoinOption joinOption: items){
            if(joinOption.getId() == joinOptionId){
                joinOption.setSelected(0);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * FilterOptionSelectionActivity implements this to either return the Join or keep the screen
     * open.
     */
    public interface OnItemClickListener {
        void onClick(Join join, JoinOption joinOption);
    }

    /**
     * Holds the tag's TextView, looked up once per inflated row.
     */
    public class AnimeViewHolder extends RecyclerView.ViewHolder{

        public TextView textView;

        public AnimeViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_recycler_video_filter_name);

        }
    }

}
