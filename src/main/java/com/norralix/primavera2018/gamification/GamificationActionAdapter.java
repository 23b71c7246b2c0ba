/*
 * Shows a list of gamification actions, each row with a tinted icon, a title and a points label,
 * and reports row taps to the listener given at construction. The list is stored by reference, so
 * the owner can fill it later and call notifyDataSetChanged to redraw. Each bind reads the theme
 * colour from PreferencesNorralix for the icon tint and for the points badge.
 */
package com.norralix.primavera2018.gamification;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.util.ArrayList;

public class GamificationActionAdapter extends RecyclerView.Adapter<GamificationActionAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<GamificationAction> arrayList;
    private final OnItemClickListener listener;

    /**
     * Multiplies by screen density and truncates toward zero, so 5 dp is 10 px at density 2.0 and
     * 7 px at density 1.5 (7.5 truncated); mContext must already be set.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density);
        return px;
    }

    public interface OnItemClickListener {
        void onItemClick(GamificationAction item);
    }

    /**
     * Looks up the three row views once per inflated row so later binds only set their contents.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView points, title;
        private ImageView icon;

        public MyViewHolder(View view) {
            super(view);
            points = (TextView) view.findViewById(R.id.gamification_actions_points);
            title = (TextView) view.findViewById(R.id.gamification_actions_title);
            icon = (ImageView) view.findViewById(R.id.gamification_actions_icon);
        }

        /**
         * Each bind replaces the row's click listener, so a recycled row reports the item it
         * currently shows and not the one it showed before.
         */
        public void bind(final GamificationAction item, final OnItemClickListener listener) {
            itemView.setOnClickListener(v -> listener.onItemClick(item));
        }
    }

    public GamificationActionAdapter(Context mContext, ArrayList<GamificationAction> arrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.arrayList = arrayList;
        this.listener = listener;
    }

    @Override
    public GamificationActionAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gamification_action, parent, false);

        return new GamificationActionAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final GamificationActionAdapter.MyViewHolder holder, final int position) {
        holder.bind(arrayList.get(position), listener);

        GamificationAction gamificationAction = arrayList.get(position);

        holder.icon.setImageResource(gamificationAction.getIcon());
        // setImageTintList exists only from API 21, so older devices show the icon in its own
        // colours.
        if (Build.VERSION.SDK_INT >= 21) {
            holder.icon.setImageTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(mContext)));
        }
        holder.title.setText(gamificationAction.getTitle());
        // Builds text such as "+ 10 points" from the item's points string, a space and the
        // localized R.string.points.
        holder.points.setText(gamificationAction.getPoints() + " " + mContext.getResources().getString(R.string.points));

        holder.points.setBackgroundColor(PreferencesNorralix.getColor(mContext));
        GradientDrawable gd = new GradientDrawable();
        // The array holds x/y radius pairs for top-left, top-right, bottom-right and bottom-left,
        // so the top corners stay square and the bottom corners are rounded by 5 dp.
        gd.setCornerRadii(new float[]{0, 0, 0, 0, dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5)});
        gd.setColor(PreferencesNorralix.getColor(mContext));
        holder.points.setBackground(gd);
    }

    @Override
    public int getItemCount() {
        // Follows the live size of the shared list, so items added by the owner count once it
        // notifies.
        return arrayList.size();
    }
}
