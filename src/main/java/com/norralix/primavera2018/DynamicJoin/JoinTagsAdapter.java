/*
 * Shows a Join's options as rounded, coloured, read-only tags. Each tag takes its fill from the
 * option's own colour string, or from the preference colour when that string is empty. Taps are
 * passed to the listener through the view holder's bind. There is no selection state. When the
 * Join's ref is "lang", language codes are shown through string resources.
 */
package com.norralix.primavera2018.DynamicJoin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.util.List;

public class JoinTagsAdapter extends RecyclerView.Adapter<JoinTagsAdapter.AnimeViewHolder> {

    private List<JoinOption> items;
    private Join join;
    private Context context;
    private final OnItemClickListener listener;

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LinearLayout layout;

        public AnimeViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.joinOptionFilter);
            layout = v.findViewById(R.id.layoutFilterJoin);
        }

        /**
         * Sets the listener on the whole row; rebinding a recycled holder replaces the old
         * listener, so a tap always reports the item currently shown.
         */
        public void bind(final JoinOption item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(item);
                }
            });
        }
    }

    public JoinTagsAdapter(Join join, List<JoinOption> items, Context context, OnItemClickListener listener) {
        this.join = join;
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_join_tag, parent, false);

        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder holder, int position) {

        final JoinOption item = items.get(position);
        holder.bind(item, listener);

        holder.textView.setTextColor(Color.WHITE);
        holder.textView.setText(item.getValue());
        GradientDrawable shape = new GradientDrawable();
        // The second setCornerRadius replaces the first, so the drawn radius is 400 px, which
        // gives typical tag heights fully rounded ends.
        shape.setCornerRadius(convertDpToPixels(context.getResources().getDimension(R.dimen.margin_10), context));
        shape.setCornerRadius(400);
        shape.setStroke(1, Color.WHITE);
        // An empty colour falls back to the preference colour; otherwise Color.parseColor takes
        // #RRGGBB, #AARRGGBB or a colour name it knows, and throws IllegalArgumentException for
        // anything else.
        if (item.getColor().equals("")){
            shape.setColor(PreferencesNorralix.getColor(context));
        }else {
            shape.setColor(Color.parseColor(item.getColor()));
        }
        holder.layout.setBackground(shape);

        // This mapping matches the one in JoinOptionAdapter: trimmed en, es, ca and pt become
        // string resources, and other values keep their raw text.
        if (join.getRef().equals("lang")) {
            String newValue = item.getValue();

            switch (newValue.trim()) {
                case "en":
                    newValue = context.getResources().getString(R.string.en);
                    break;
                case "es":
                    newValue = context.getResources().getString(R.string.es);
                    break;
                case "ca":
                    newValue = context.getResources().getString(R.string.ca);
                    break;
                case "pt":
                    newValue = context.getResources().getString(R.string.pt);
                    break;
            }

            if (!newValue.equals("")) {
                holder.textView.setText(newValue);
            }
        }

    }

    /**
     * Multiplies by the display density and truncates to int; for example, 10 dp at density 2.0
     * gives 20 px, and 10 dp at 1.5 gives 15 px.
     */
    public static int convertDpToPixels(float dp, Context context){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onClick(JoinOption item);
    }
}
