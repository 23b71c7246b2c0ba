package com.norralix.primavera2018.DynamicJoin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.util.List;

/**
 * Shows the filter options in use as chips, in the option's colour (the event colour when it has
 * none), as CategoriaSelectedAdapter does for agenda categories.
 */
public class FieldsSelectedAdapter extends RecyclerView.Adapter<FieldsSelectedAdapter.FieldViewHolder> {

    private List<JoinOption> items;
    private Context context;

    public FieldsSelectedAdapter(List<JoinOption> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_categories, parent, false);
        return new FieldViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FieldViewHolder viewHolder, int i) {
        JoinOption option = items.get(i);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(option.getColor().equals("") ? PreferencesNorralix.getColor(context) : Color.parseColor(option.getColor()));
        gradientDrawable.setCornerRadius(7);
        gradientDrawable.setStroke(1, Color.parseColor("#626262"));
        viewHolder.textView.setBackground(gradientDrawable);
        viewHolder.textView.setText(option.getValue());
    }

    public class FieldViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public FieldViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.agendaCategoria);
        }
    }
}
