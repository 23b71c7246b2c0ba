/*
 * Renders a form as a RecyclerView. Each row comes from a Join item in one shared static list.
 * getItemViewType picks the row layout from the item's type, ref and value, and onBindViewHolder
 * fills it in. Typed input flows back into that same list: text watchers and the checkbox listener
 * write each change into the item at the position they were last pointed at, and the language
 * dialog writes its choice directly. Country, option, multiple-choice, date, file, photo, LinkedIn
 * and submit actions go to the OnItemClickListener, which gets the Join item to update. Text, URL,
 * file, selectable and tag rows are re-enabled on each bind, then locked again when join_type is 1
 * or when the adapter's type and the item's at_join or at_edit_profile flag require it.
 */
package com.norralix.primavera2018.DynamicJoin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenActivity;
import com.norralix.primavera2018.api.ParseLocalTime;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Meetmap;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Join Adapter
 * Joins adapter that handles the implemented types of joins
 */
public class JoinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //region Variables
    private final OnItemClickListener listener;
    /**
     * Static and public, so every JoinAdapter instance, all of their watchers and any outside
     * caller share one list, and each constructor call replaces it. The watchers and callbacks
     * index into it by adapter position, so its order must match the rows on screen.
     */
    public static ArrayList<Join> joinArrayList;
    /**
     * Used for string, color and drawable resources, as the context for the dialog builders and
     * for the theme color read from PreferencesNorralix.
     */
    private Context mContext;
    /**
     * Only compared with 1, in ViewHolderPhoto.bind, to decide whether the LinkedIn button may
     * show.
     */
    private int linkedin;
    /**
     * Supplies the custom policy flag and URL for privacy rows, the GDPR table JSON for privacy
     * table rows and the terms HTML for privacy text rows.
     */
    private Meetmap meetmap;
    /**
     * When 1, items whose at_join is 2 are locked. When 2, items whose at_edit_profile is 2 are
     * locked and the photo row hides the LinkedIn button. Other values lock nothing by themselves.
     */
    private int type;
    // 1: fields are shown read-only
    private int join_type;
    //endregion

    public JoinAdapter(int linkedin, Meetmap meetmap, Context mContext, ArrayList<Join> joins, int type, int join_type, final OnItemClickListener listener) {
        // Only stores its arguments; rows are built later, when the RecyclerView asks for them.
        // Assigning the static list here also changes what any earlier JoinAdapter instance reads.
        this.mContext = mContext;
        JoinAdapter.joinArrayList = joins;
        this.listener = listener;
        this.type = type;
        this.meetmap = meetmap;
        this.linkedin = linkedin;
        this.join_type = join_type;
    }

    //Devolvemos el tipo de vista (xml, ViewHolder)
    @Override
    public int getItemViewType(int position) {
        // View types follow the labels in onCreateViewHolder: 0 text, 1 textarea, 2 single choice,
        // 3 checkbox, 4 photo, 5 URL, 6 multiple choice, 7 date, 10 file, 20 button, 21 to 23
        // privacy, 30 tags, 40 header.
        int type = joinArrayList.get(position).getType();

        // A language row becomes a plain text row in read-only mode, and otherwise keeps its own
        // type even when it has a value, so it never becomes a tag row. Other single- and
        // multiple-choice items with a non-blank value become tag rows. For example, type 6 with
        // value "4,9" returns 30, while value "  " trims to empty and stays 6.
        if (joinArrayList.get(position).getRef().equals("lang") && join_type == 1)
            return 0;
        else if (joinArrayList.get(position).getRef().equals("lang"))
            return type;
        else if (type == 2 && !joinArrayList.get(position).getValue().trim().equals(""))
            return 30;
        else if (type == 6 && !joinArrayList.get(position).getValue().trim().equals(""))
            return 30;

        // All other types pass through unchanged; a type with no case in onCreateViewHolder is
        // drawn as a text row there.
        return type;
    }

    /**
     * Builds the holder for one view type. Each layout is inflated with attachToRoot false because
     * the RecyclerView adds the row view itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view_text = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_text, parent, false);
        View view_url = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_text, parent, false);
        View textarea = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_textarea, parent, false);
        View view_selectable = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_selectable, parent, false);
        View view_checkbox = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_checkbox, parent, false);
        View view_photo = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_photo, parent, false);
        View view_button = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_button, parent, false);
        View view_privacy = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_privacy, parent, false);
        View view_privacy_table = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_privacy_table, parent, false);
        View view_privacy_text = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_privacy_text, parent, false);
        View view_header = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_header, parent, false);
        View selectable_tags = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_selectable_tags, parent, false);
        View view_file = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_file, parent, false);


        RecyclerView.ViewHolder vh;

        // Text, textarea, URL and file holders each get their own new text watcher, and the
        // checkbox holder its own checkbox listener. A recycled holder keeps that one listener,
        // and onBindViewHolder only moves it to a new position.
        switch (viewType) {
            case 0://text
                vh = new ViewHolderText(view_text, new MyCustomEditTextListener());
                break;
            case 1://textarea
                vh = new ViewHolderTextArea(textarea, new MyCustomEditTextListener());
                break;
            case 2://selectable
            // Single-choice, multiple-choice and date rows share the selectable layout;
            // onBindViewHolder tells them apart by view type.
            case 6://selectable multichoice
            case 7://selectable date
                vh = new ViewHolderSelectable(view_selectable);
                break;
            case 3://checkbox
                vh = new ViewHolderCheckbox(view_checkbox, new MyCustomCheckBoxListener());
                break;
            case 4://photo
                vh = new ViewHolderPhoto(view_photo);
                break;
            case 5:
                // URL rows reuse the plain text layout, since view_url is inflated from
                // item_recycler_join_text.
                vh = new ViewHolderUrl(view_url, new MyCustomEditTextListener());
                break;
            case 10://file
                vh = new ViewHolderFile(view_file, new MyCustomEditTextListener());
                break;
            case 20:
                vh = new ViewHolderButton(view_button);
                break;
            case 21:
                vh = new ViewHolderPrivacy(view_privacy);
                break;
            case 22:
                vh = new ViewHolderPrivacyTable(view_privacy_table);
                break;
            case 23:
                vh = new ViewHolderPrivacyText(view_privacy_text);
                break;
            case 30:
                vh = new ViewHolderSelectableTags(selectable_tags);
                break;
            case 40:
                vh = new ViewHolderHeader(view_header);
                break;
            // An unknown view type still gets an editable text row, wired to a watcher like case
            // 0.
            default:
                vh = new ViewHolderText(view_text, new MyCustomEditTextListener());
                break;
        }

        return vh;
    }

    /**
     * Fills a holder for the item at position. Each case resets the state that a recycled holder
     * could carry over from another row before applying this item's values and lock rules.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // Switches on the holder's own view type, which matches getItemViewType(position) for this
        // bind. The click and dialog callbacks below capture position as it is at bind time.
        int viewType = holder.getItemViewType();

        switch (viewType) {
            case 10://file
                final ViewHolderFile view_file = (ViewHolderFile) holder;
                // Pointing the watcher at this row first keeps the file row's watcher from writing
                // into whichever item the recycled holder showed before.
                view_file.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());


                // Required items get "*" after the title. The EditText hint only carries the text
                // here: further down it is copied to the separate hint TextView and then cleared.
                if (joinArrayList.get(position).getRequired() == 1)
                    view_file.editText.setHint(joinArrayList.get(position).getTitle() + "*");
                else
                    view_file.editText.setHint(joinArrayList.get(position).getTitle());

                // A recycled holder may arrive locked from an earlier row, so the field is
                // re-enabled before the three lock rules below; any one of them disables it again.
                view_file.editText.setEnabled(true);
                view_file.editText.setFocusableInTouchMode(true);

                if (type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_file.editText.setEnabled(false);
                    view_file.editText.setFocusable(false);
                }

                if (type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_file.editText.setEnabled(false);
                    view_file.editText.setFocusable(false);
                }

                // Read-only mode also restyles the label in bold with the title color and greys
                // the value text.
                if (join_type == 1) {
                    view_file.editText.setEnabled(false);
                    view_file.editText.setFocusable(false);
                    view_file.hint.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos));
                    view_file.hint.setTypeface(Typeface.DEFAULT_BOLD);
                    view_file.editText.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                }

                // The upload itself is left to the listener, which receives this row's Join item
                // to fill in.
                view_file.pdf_upload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.uploadFile(joinArrayList.get(position));
                    }
                });

                // Removing a file clears the base64 content, the file name and the stored value,
                // so on the next bind all three checks below fall through to the empty state.
                view_file.pdf_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view_file.pdf_layout.setVisibility(View.GONE);
                        view_file.pdf_upload.setVisibility(View.VISIBLE);
                        joinArrayList.get(position).setPdf_file_base_64("");
                        joinArrayList.get(position).setPdf_file_name("");
                        joinArrayList.get(position).setValue("");
                    }
                });

                //nuevamente subido
                if (!joinArrayList.get(position).getPdf_file_base_64().equals("")) {
                    // A freshly picked file wins: its file name is shown even if an older stored
                    // value is also set.
                    view_file.pdf_layout.setVisibility(View.VISIBLE);
                    view_file.pdf_upload.setVisibility(View.GONE);
                    view_file.pdf_text.setText(joinArrayList.get(position).getPdf_file_name());
                }
                //el campo estaba completo
                else if (!joinArrayList.get(position).getValue().equals("")) {
                    // With no new upload, the stored value itself is shown as the file label.
                    view_file.pdf_layout.setVisibility(View.VISIBLE);
                    view_file.pdf_upload.setVisibility(View.GONE);
                    view_file.pdf_text.setText(joinArrayList.get(position).getValue());
                }
                //campo vacio
                else {
                    // Nothing uploaded and nothing stored: only the upload button shows.
                    view_file.pdf_layout.setVisibility(View.GONE);
                    view_file.pdf_upload.setVisibility(View.VISIBLE);
                }

                // The remove button follows the same lock rules as the field. It is visible by
                // default and hidden if any rule applies.
                view_file.pdf_close.setVisibility(View.VISIBLE);

                if (type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_file.pdf_close.setVisibility(View.GONE);
                }

                if (type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_file.pdf_close.setVisibility(View.GONE);
                }

                if (join_type == 1) {
                    view_file.pdf_close.setVisibility(View.GONE);
                }

                // Moves the computed hint into the label TextView and empties the EditText's own
                // hint so the text does not show twice.
                view_file.hint.setText(view_file.editText.getHint().toString());

                view_file.editText.setHint("");


                // The upload button gets a rounded background in the color from
                // PreferencesNorralix. The corner radius is in pixels, not dp.
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(10);
                shape.setColor(PreferencesNorralix.getColor(mContext));
                view_file.pdf_upload.setBackground(shape);
                break;
            case 0://text
                final ViewHolderText view_text = (ViewHolderText) holder;
                // Must run before setText below. setText fires onTextChanged, and the watcher
                // writes the text into joinArrayList at its stored position, so a stale position
                // would copy this row's value into another item.
                view_text.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());

                // Known social refs use a localized hint from string resources instead of the item
                // title, and any other ref uses the title. Required items get "*" either way.
                if (joinArrayList.get(position).getRequired() == 1) {
                    switch (joinArrayList.get(position).getRef()) {
                        case "facebook":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.facebook_hint) + "*");
                            break;
                        case "twitter":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.twitter_hint) + "*");
                            break;
                        case "instagram":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.instagram_hint) + "*");
                            break;
                        case "linkedin":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.linkedin_hint) + "*");
                            break;
                        case "youtube":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.youtube_hint) + "*");
                            break;
                        case "behance":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.behance_hint) + "*");
                            break;
                        case "soundcloud":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.soundcloud_hint) + "*");
                            break;
                        default:
                            view_text.editText.setHint(joinArrayList.get(position).getTitle() + "*");
                            break;
                    }
                } else {
                    switch (joinArrayList.get(position).getRef()) {
                        case "facebook":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.facebook_hint));
                            break;
                        case "twitter":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.twitter_hint));
                            break;
                        case "instagram":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.instagram_hint));
                            break;
                        case "linkedin":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.linkedin_hint));
                            break;
                        case "youtube":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.youtube_hint));
                            break;
                        case "behance":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.behance_hint));
                            break;
                        case "soundcloud":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.soundcloud_hint));
                            break;
                        default:
                            view_text.editText.setHint(joinArrayList.get(position).getTitle());
                            break;
                    }
                }

                // Through the watcher this writes the same value back into the item, so only the
                // language row below needs special handling.
                view_text.editText.setText(joinArrayList.get(position).getValue());

                // Reset for recycled holders before the lock rules, as in the file row.
                view_text.editText.setEnabled(true);
                view_text.editText.setFocusableInTouchMode(true);

                if (type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_text.editText.setEnabled(false);
                    view_text.editText.setFocusable(false);
                }

                //CHANGE LANGUAGE STRING TO RESOURCE
                if (joinArrayList.get(position).getRef().equals("lang")) {
                    // The watcher stores whatever text is shown, so showing the localized name
                    // would overwrite the code. The code is saved first and put back after
                    // setText. With value "es", the field shows R.string.es while the item keeps
                    // "es". Codes without a case are shown as they are.
                    String lang_value = "";
                    switch (joinArrayList.get(position).getValue()) {
                        case "es":
                            lang_value = mContext.getResources().getString(R.string.es);
                            break;
                        case "en":
                            lang_value = mContext.getResources().getString(R.string.en);
                            break;
                        case "ca":
                            lang_value = mContext.getResources().getString(R.string.ca);
                            break;
                        case "pt":
                            lang_value = mContext.getResources().getString(R.string.pt);
                            break;
                        default:
                            lang_value = joinArrayList.get(position).getValue();
                            break;
                    }
                    String lang_code = joinArrayList.get(position).getValue();
                    view_text.editText.setText(lang_value);
                    joinArrayList.get(position).setValue(lang_code);
                }

                if (type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_text.editText.setEnabled(false);
                    view_text.editText.setFocusable(false);
                }

                if (join_type == 1) {
                    view_text.editText.setEnabled(false);
                    view_text.editText.setFocusable(false);
                    view_text.hint.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos));
                    view_text.hint.setTypeface(Typeface.DEFAULT_BOLD);
                    view_text.editText.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                }

                // Same label move as the file row: hint text into the TextView, EditText hint
                // cleared.
                view_text.hint.setText(view_text.editText.getHint().toString());

                view_text.editText.setHint("");

                // Country fields open the listener's picker on focus and on tap, passing this
                // row's Join item.
                if (joinArrayList.get(position).getRef().equals("country")) {
                    view_text.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                listener.onCountrySelected(joinArrayList.get(position));
                            }
                        }
                    });

                    view_text.editText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onCountrySelected(joinArrayList.get(position));
                        }
                    });
                } else {
                    // Every other text row gets empty handlers, so a recycled holder that last
                    // showed the country row no longer opens the picker.
                    view_text.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                        }
                    });

                    view_text.editText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                break;
            case 1://textarea
                // The watcher is pointed at this row before setText, as for the text rows.
                final ViewHolderTextArea view_area = (ViewHolderTextArea) holder;
                // The hint goes on the TextInputLayout without a "*" for required items, and this
                // row applies none of the lock rules.
                view_area.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
                view_area.inputLayout.setHint(joinArrayList.get(position).getTitle());
                view_area.editText.setText(joinArrayList.get(position).getValue());
                break;
            case 5:
                final ViewHolderUrl view_url = (ViewHolderUrl) holder;
                // Same order as the text row: the watcher is moved to this position before setText
                // writes the value back through it.
                view_url.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());

                // Hint selection matches the text row: localized social hints or the title, with
                // "*" when required.
                if (joinArrayList.get(position).getRequired() == 1) {
                    switch (joinArrayList.get(position).getRef()) {
                        case "facebook":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.facebook_hint) + "*");
                            break;
                        case "twitter":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.twitter_hint) + "*");
                            break;
                        case "instagram":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.instagram_hint) + "*");
                            break;
                        case "linkedin":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.linkedin_hint) + "*");
                            break;
                        case "youtube":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.youtube_hint) + "*");
                            break;
                        case "behance":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.behance_hint) + "*");
                            break;
                        case "soundcloud":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.soundcloud_hint) + "*");
                            break;
                        default:
                            view_url.editText.setHint(joinArrayList.get(position).getTitle() + "*");
                            break;
                    }
                } else {
                    switch (joinArrayList.get(position).getRef()) {
                        case "facebook":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.facebook_hint));
                            break;
                        case "twitter":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.twitter_hint));
                            break;
                        case "instagram":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.instagram_hint));
                            break;
                        case "linkedin":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.linkedin_hint));
                            break;
                        case "youtube":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.youtube_hint));
                            break;
                        case "behance":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.behance_hint));
                            break;
                        case "soundcloud":
                            view_url.editText.setHint(mContext.getResources().getString(R.string.soundcloud_hint));
                            break;
                        default:
                            view_url.editText.setHint(joinArrayList.get(position).getTitle());
                            break;
                    }
                }

                view_url.editText.setText(joinArrayList.get(position).getValue());

                view_url.editText.setEnabled(true);
                // Re-enabled for recycled holders before the lock rules below.
                view_url.editText.setFocusableInTouchMode(true);

                if (type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_url.editText.setEnabled(false);
                    view_url.editText.setFocusable(false);
                }

                if (type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_url.editText.setEnabled(false);
                    view_url.editText.setFocusable(false);
                }

                // Unlike text and file rows, read-only mode here locks the field without changing
                // label or value colors.
                if (join_type == 1) {
                    view_url.editText.setEnabled(false);
                    view_url.editText.setFocusable(false);
                }

                // Label move as in the text row.
                view_url.hint.setText(view_url.editText.getHint().toString());

                view_url.editText.setHint("");

                break;
            case 30://selectable (tags)
                final ViewHolderSelectableTags view_tags = (ViewHolderSelectableTags) holder;

                view_tags.title.setText(joinArrayList.get(position).getTitle());

                // Required items get "*" appended to the title already set.
                if (joinArrayList.get(position).getRequired() == 1)
                    view_tags.title.setText(view_tags.title.getText().toString() + "*");

                // For example, value "3,7" with options 3, 5 and 7 gives tags for options 3 and 7,
                // in option order.
                ArrayList<JoinOption> joinOptionTags = new ArrayList<>();

                // An option counts as selected when the item's value lists the option id among its
                // comma-separated ids. Only selected options are passed to the tag list.
                for (JoinOption joinOption : joinArrayList.get(position).getJoinOptions()) {
                    if (hasOptionId(joinArrayList.get(position).getValue(), joinOption.getId())) {
                        joinOptionTags.add(joinOption);
                    }
                }

                // A new tag adapter and layout manager are made on every bind, so the tags always
                // match the item's current value. Tapping a tag does not edit the value here; it
                // asks the listener to open the matching picker.
                JoinTagsAdapter joinTagsAdapter = new JoinTagsAdapter(joinArrayList.get(position), joinOptionTags, mContext, new JoinTagsAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(JoinOption joinOption) {
                        // In read-only mode tag taps are ignored, on top of the tag list being
                        // disabled below.
                        if (join_type == 1)
                            return;

                        // The item's own type decides which picker opens, not the row's view type
                        // 30: type 2 opens the option picker and type 6 the multiple-choice
                        // picker.
                        if (joinArrayList.get(position).getType() == 2)
                            listener.onOptionSelected(joinArrayList.get(position));
                        else if (joinArrayList.get(position).getType() == 6)
                            listener.onMultiChoiceSelected(joinArrayList.get(position));
                    }
                });

                // Lays tags out along rows starting at the left edge instead of as a single
                // vertical list.
                FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext);
                flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
                flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);

                view_tags.recyclerView.setLayoutManager(flexboxLayoutManager);
                // With nested scrolling off, the tag list moves with the outer form instead of
                // scrolling on its own.
                view_tags.recyclerView.setNestedScrollingEnabled(false);

                view_tags.recyclerView.setAdapter(joinTagsAdapter);

                view_tags.recyclerView.setEnabled(true);
                view_tags.recyclerView.setFocusableInTouchMode(true);

                if (type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_tags.recyclerView.setEnabled(false);
                    view_tags.recyclerView.setFocusable(false);
                }

                if (type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_tags.recyclerView.setEnabled(false);
                    view_tags.recyclerView.setFocusable(false);
                }

                // Read-only tag rows also hide the arrow and show the title in bold with the title
                // color.
                if (join_type == 1) {
                    view_tags.recyclerView.setEnabled(false);
                    view_tags.recyclerView.setFocusable(false);
                    view_tags.arrow.setVisibility(View.GONE);
                    view_tags.title.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos));
                    view_tags.title.setTypeface(Typeface.DEFAULT_BOLD);
                }

                break;
            case 6://selectable multichoice (spinner)
                final ViewHolderSelectable view_text_multiple = (ViewHolderSelectable) holder;

                // The hint goes on the TextInputLayout, with "*" for required items.
                if (joinArrayList.get(position).getRequired() == 1)
                    view_text_multiple.inputLayout.setHint(joinArrayList.get(position).getTitle() + "*");
                else
                    view_text_multiple.inputLayout.setHint(joinArrayList.get(position).getTitle());

                // This case sees type 6 items whose ref is "lang" or whose value is blank, because
                // getItemViewType sends the rest to the tag row. Each comma-separated piece is
                // compared with the option id as text, without trimming, and matching option
                // values are joined with ", ".
                final ArrayList<String> values_multiple = new ArrayList<>();

                for (String option : joinArrayList.get(position).getValue().split(",")) {
                    for (JoinOption joinOption : joinArrayList.get(position).getJoinOptions()) {
                        if (String.valueOf(joinOption.getId()).equals(option))
                            values_multiple.add(joinOption.getValue());
                    }
                }

                view_text_multiple.editText.setText(TextUtils.join(", ", values_multiple));

                // The dialog lists every option value in option order, with ticks preset from the
                // item's value.
                AlertDialog.Builder adb_multiple = new AlertDialog.Builder(mContext);

                final ArrayList<String> answers_multiple = new ArrayList<>();

                for (JoinOption joinOption : joinArrayList.get(position).getJoinOptions())
                    answers_multiple.add(joinOption.getValue());

                final CharSequence[] items_seq = answers_multiple.toArray(new CharSequence[answers_multiple.size()]);
                // One flag per option: index i refers to the same option in items_seq, items_bool,
                // answers_multiple and getJoinOptions().
                final boolean[] items_bool = new boolean[answers_multiple.size()];

                for (int i = 0; i < items_bool.length; i++) {
                    // Initial ticks use the same rule as the tags row: the value lists the option
                    // id.
                    if (hasOptionId(joinArrayList.get(position).getValue(), joinArrayList.get(position).getJoinOptions().get(i).getId()))
                        items_bool[i] = true;
                    else
                        items_bool[i] = false;
                }

                adb_multiple.setMultiChoiceItems(items_seq, items_bool, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item, boolean isChecked) {
                        // Ticks are only recorded in the array. The item is not changed until the
                        // positive button is pressed, so cancel leaves the value as it was.
                        items_bool[item] = isChecked;
                    }
                });

                // The cancel label is upper-cased and the select label lower-cased, both with the
                // device's default locale.
                adb_multiple.setNegativeButton(mContext.getResources().getString(R.string.cancel).toUpperCase(), null);
                adb_multiple.setPositiveButton(mContext.getResources().getString(R.string.select).toLowerCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Example: options with ids 3, 5 and 8, with the first and last ticked,
                        // give the stored value "3,8" and field text "A, C" when those options'
                        // values are A and C.
                        final ArrayList<String> selectedIds = new ArrayList<>();
                        final ArrayList<String> selectedValues = new ArrayList<>();

                        for (int pos = 0; pos < items_bool.length; pos++) {
                            if (items_bool[pos]) {
                                selectedValues.add(answers_multiple.get(pos));
                                selectedIds.add(String.valueOf(joinArrayList.get(position).getJoinOptions().get(pos).getId()));
                            }

                        }

                        view_text_multiple.editText.setText(TextUtils.join(", ", selectedValues));
                        joinArrayList.get(position).setValue(TextUtils.join(",", selectedIds));
                    }
                });
                adb_multiple.setTitle(joinArrayList.get(position).getTitle());

                // Re-enabled for recycled holders before the lock rules.
                view_text_multiple.editText.setEnabled(true);
                view_text_multiple.editText.setFocusableInTouchMode(true);

                if (type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_text_multiple.editText.setEnabled(false);
                    view_text_multiple.editText.setFocusable(false);
                }

                if (type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_text_multiple.editText.setEnabled(false);
                    view_text_multiple.editText.setFocusable(false);
                }

                if (join_type == 1) {
                    view_text_multiple.editText.setEnabled(false);
                    view_text_multiple.editText.setFocusable(false);
                }

                // Focus and tap hand this item to the listener's multiple-choice picker.
                view_text_multiple.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            listener.onMultiChoiceSelected(joinArrayList.get(position));
                        }
                    }
                });

                view_text_multiple.editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMultiChoiceSelected(joinArrayList.get(position));
                    }
                });
                break;
            case 7://selectable date (spinner)
                final ViewHolderSelectable view_text_date = (ViewHolderSelectable) holder;

                // The hint goes on the TextInputLayout, with "*" for required items.
                if (joinArrayList.get(position).getRequired() == 1)
                    view_text_date.inputLayout.setHint(joinArrayList.get(position).getTitle() + "*");
                else
                    view_text_date.inputLayout.setHint(joinArrayList.get(position).getTitle());

                // The stored value is a date only. A fixed time of day is appended before it is
                // passed to ParseLocalTime.getNewsDate. An empty value clears the field text.
                if (!joinArrayList.get(position).getValue().equals(""))
                    view_text_date.editText.setText(ParseLocalTime.getNewsDate(joinArrayList.get(position).getValue() + " 16:00:00"));
                else
                    view_text_date.editText.setText("");

                // Re-enabled for recycled holders before the lock rules.
                view_text_date.editText.setEnabled(true);
                view_text_date.editText.setFocusableInTouchMode(true);

                if (type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_text_date.editText.setEnabled(false);
                    view_text_date.editText.setFocusable(false);
                }

                if (type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_text_date.editText.setEnabled(false);
                    view_text_date.editText.setFocusable(false);
                }

                if (join_type == 1) {
                    view_text_date.editText.setEnabled(false);
                    view_text_date.editText.setFocusable(false);
                }

                // Focus and tap ask the listener for a date picker for this item. Text typed here
                // never reaches the item, because the selectable holder has no watcher.
                view_text_date.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            listener.onDatePicker(joinArrayList.get(position));
                        }
                    }
                });

                view_text_date.editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDatePicker(joinArrayList.get(position));
                    }
                });
                break;
            case 2://selectable (spinner)
                final ViewHolderSelectable view_text_selectable = (ViewHolderSelectable) holder;

                // The hint goes on the TextInputLayout, with "*" for required items.
                if (joinArrayList.get(position).getRequired() == 1)
                    view_text_selectable.inputLayout.setHint(joinArrayList.get(position).getTitle() + "*");
                else
                    view_text_selectable.inputLayout.setHint(joinArrayList.get(position).getTitle());

                // This case sees type 2 items whose ref is "lang" or whose value is blank, since
                // the rest become tag rows. A blank or non-numeric value such as "" or "es" fails
                // to parse and falls back to 0, so an option with id 0, if one exists, is shown.
                int value = 0;

                try {
                    value = Integer.valueOf(joinArrayList.get(position).getValue());
                } catch (Exception e) {
                    value = 0;
                }

                // Cleared first, so a recycled holder does not keep the previous row's text when
                // no option id matches.
                view_text_selectable.editText.setText("");

                for (JoinOption joinOption : joinArrayList.get(position).getJoinOptions())
                    if (joinOption.getId() == value)
                        view_text_selectable.editText.setText(joinOption.getValue());

                //CHANGE LANGUAGE STRING TO RESOURCE
                if (joinArrayList.get(position).getRef().equals("lang")) {
                    // For the language row the value is a code, not an id, and it is shown as its
                    // localized name. A blank value gives an empty lang_value and leaves the text
                    // set above.
                    String lang_value = "";
                    switch (joinArrayList.get(position).getValue()) {
                        case "es":
                            lang_value = mContext.getResources().getString(R.string.es);
                            break;
                        case "en":
                            lang_value = mContext.getResources().getString(R.string.en);
                            break;
                        case "ca":
                            lang_value = mContext.getResources().getString(R.string.ca);
                            break;
                        case "pt":
                            lang_value = mContext.getResources().getString(R.string.pt);
                            break;
                        default:
                            lang_value = joinArrayList.get(position).getValue();
                            break;
                    }
                    if (!lang_value.equals(""))
                        view_text_selectable.editText.setText(lang_value);
                }

                // This built-in single-choice dialog is only shown for the language row; other
                // items go to the listener's option picker.
                AlertDialog.Builder adb = new AlertDialog.Builder(mContext);

                final ArrayList<String> answers = new ArrayList<>();

                // Labels are localized for the language row, but index k still matches
                // getJoinOptions().get(k), which the positive button relies on.
                if (joinArrayList.get(position).getRef().equals("lang")) {
                    for (JoinOption joinOption : joinArrayList.get(position).getJoinOptions()) {
                        switch (joinOption.getValue()) {
                            case "es":
                                answers.add(mContext.getResources().getString(R.string.es));
                                break;
                            case "en":
                                answers.add(mContext.getResources().getString(R.string.en));
                                break;
                            case "ca":
                                answers.add(mContext.getResources().getString(R.string.ca));
                                break;
                            case "pt":
                                answers.add(mContext.getResources().getString(R.string.pt));
                                break;
                            default:
                                answers.add(joinOption.getValue());
                                break;
                        }
                    }
                } else {
                    for (JoinOption joinOption : joinArrayList.get(position).getJoinOptions())
                        answers.add(joinOption.getValue());
                }

                CharSequence[] items = answers.toArray(new CharSequence[answers.size()]);

                // Item 0 is preselected every time, whatever the current value. No item listener
                // is needed because the positive button reads the checked position from the list
                // view.
                adb.setSingleChoiceItems(items, 0, null);

                adb.setNegativeButton(mContext.getResources().getString(R.string.cancel).toUpperCase(), null);
                adb.setPositiveButton(mContext.getResources().getString(R.string.select).toLowerCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The checked position comes from the dialog's list. With item 0
                        // preselected, it points at an option whenever the list has any.
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                        String value_select = answers.get(selectedPosition);

                        view_text_selectable.editText.setText(value_select);
                        Log.d("langgggggggggg", "onFocusChange: " + position + " - " + value_select);

                        // The language row stores the option's value, its code such as "en", while
                        // other items store the option id as text, such as "12".
                        if (joinArrayList.get(position).getRef().equals("lang")) {
                            String idValue = joinArrayList.get(position).getJoinOptions().get(selectedPosition).getValue();
                            Log.d("langgggggggggg", "onFocusChange: " + position + " - " + idValue);
                            joinArrayList.get(position).setValue(idValue);
                        } else {
                            int id = joinArrayList.get(position).getJoinOptions().get(selectedPosition).getId();
                            joinArrayList.get(position).setValue(String.valueOf(id));
                        }
                    }
                });
                adb.setTitle(joinArrayList.get(position).getTitle());

                // Re-enabled for recycled holders before the lock rules.
                view_text_selectable.editText.setEnabled(true);
                view_text_selectable.editText.setFocusableInTouchMode(true);

                if (type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_text_selectable.editText.setEnabled(false);
                    view_text_selectable.editText.setFocusable(false);
                }

                if (type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_text_selectable.editText.setEnabled(false);
                    view_text_selectable.editText.setFocusable(false);
                }

                if (join_type == 1) {
                    view_text_selectable.editText.setEnabled(false);
                    view_text_selectable.editText.setFocusable(false);
                }

                // Focus and tap take the same route: the local dialog for the language row, the
                // listener's option picker otherwise.
                view_text_selectable.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {

                            if (joinArrayList.get(position).getRef().equals("lang")) {
                                adb.show();
                            } else {
                                listener.onOptionSelected(joinArrayList.get(position));
                            }
                        }
                    }
                });

                view_text_selectable.editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (joinArrayList.get(position).getRef().equals("lang")) {
                            adb.show();
                        } else {
                            listener.onOptionSelected(joinArrayList.get(position));
                        }
                    }
                });
                break;
            case 3://checkbox
                final ViewHolderCheckbox view_checkbox = (ViewHolderCheckbox) holder;
                // Moved before setChecked, which fires the listener when the state changes and
                // writes "1" or "0" into the item at the stored position.
                view_checkbox.myCustomCheckBoxListener.updatePosition(holder.getAdapterPosition());

                // The title is the checkbox's own text, with "*" for required items.
                if (joinArrayList.get(position).getRequired() == 1)
                    view_checkbox.checkBox.setText(joinArrayList.get(position).getTitle() + "*");
                else
                    view_checkbox.checkBox.setText(joinArrayList.get(position).getTitle());

                // "1" checks the box. Any other value shows it unchecked and keeps the stored
                // value as it is.
                if (joinArrayList.get(position).getValue().equals("0"))
                    view_checkbox.checkBox.setChecked(false);
                else if (joinArrayList.get(position).getValue().equals("1"))
                    view_checkbox.checkBox.setChecked(true);
                else {
                    // If the recycled box was checked from an earlier row, setChecked(false) makes
                    // the listener store "0". The raw value is saved and put back, so an item
                    // holding "" still holds "" afterwards.
                    String raw_value = joinArrayList.get(position).getValue();
                    view_checkbox.checkBox.setChecked(false);
                    joinArrayList.get(position).setValue(raw_value);
                }
                break;
            case 4://photo
                final ViewHolderPhoto view_photo = (ViewHolderPhoto) holder;


                // A bitmap held on the item takes precedence over its URL value. With neither, the
                // default avatar is shown.
                if (joinArrayList.get(position).getBitmap() == null) {
                    if (!joinArrayList.get(position).getValue().equals("")) {
                        // Picasso loads the URL asynchronously into the avatar view.
                        Picasso.get().load(joinArrayList.get(position).getValue()).into(view_photo.circleImageView);
                        view_photo.rotate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Rotating needs the bitmap itself, so the URL is loaded again
                                // into a Target. Picasso keeps only a weak reference to a Target,
                                // so storing it on the holder keeps it alive until onBitmapLoaded
                                // passes the bitmap, a rotation of 1 and the item to the listener.
                                // Failures are ignored.
                                view_photo.rotateTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        listener.onItemRotate(((ViewHolderPhoto) holder).circleImageView, bitmap, 1, joinArrayList.get(position));
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }
                                };
                                Picasso.get().load(joinArrayList.get(position).getValue()).into(view_photo.rotateTarget);
                            }
                        });
                    } else {
                        view_photo.circleImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                    }
                } else {
                    // The held bitmap is shown directly and passed unchanged to the rotate
                    // listener.
                    view_photo.circleImageView.setImageBitmap(joinArrayList.get(position).getBitmap());
                    view_photo.rotate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemRotate(((ViewHolderPhoto) holder).circleImageView, joinArrayList.get(position).getBitmap(), 1, joinArrayList.get(position));
                        }
                    });
                }

                // bind adds the avatar tap and LinkedIn handlers that all three cases above share.
                view_photo.bind(joinArrayList.get(position), listener);

                break;
            // The button gets the whole shared list, so the listener sees every item's current
            // value.
            case 20://button
                ((ViewHolderButton) holder).bind(joinArrayList, listener);
                break;
            case 21://privacy
                ViewHolderPrivacy view_privacy = (ViewHolderPrivacy) holder;
                view_privacy.bind(joinArrayList, listener);
                // LinkMovementMethod makes the links in the HTML text tappable.
                view_privacy.checkBoxText.setMovementMethod(LinkMovementMethod.getInstance());

                // With a custom policy and a non-empty URL, the "$privacy" placeholder in
                // join_privacy_text1 is replaced by a link with join_privacy_text2 as its text and
                // the policy URL as its target. Otherwise the checkbox text from the layout stays
                // as it is.
                if (meetmap.getCustom_policy() == 1 && !meetmap.getUrl_policy().equals("")) {
                    String rawHtml;

                    //Create a clickable link
                    rawHtml = "<a href=\"" + meetmap.getUrl_policy() + "\">" + mContext.getResources().getString(R.string.join_privacy_text2) + "</a>";

                    //Create your sentence here
                    String plainTextSentence = "<span style=\"font-size: 15px; \"> " + mContext.getResources().getString(R.string.join_privacy_text1) + " </span>";

                    //Replace the "$privacy" by a clickable link
                    plainTextSentence = plainTextSentence.replace("$privacy", rawHtml);

                    //Set the text
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // API 24 and later use the flag-taking fromHtml; the one-argument form is
                        // deprecated there.
                        view_privacy.checkBoxText.setText(Html.fromHtml(plainTextSentence, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        view_privacy.checkBoxText.setText(Html.fromHtml(plainTextSentence));
                    }
                }

                break;
            case 22://privacy table GDPR
                ViewHolderPrivacyTable view_privacy_table = (ViewHolderPrivacyTable) holder;

                view_privacy_table.bind(joinArrayList, listener);

                // Each of the six cells may contain links, so each gets LinkMovementMethod.
                view_privacy_table.privacy_responsable.setMovementMethod(LinkMovementMethod.getInstance());
                view_privacy_table.privacy_finalidad.setMovementMethod(LinkMovementMethod.getInstance());
                view_privacy_table.privacy_legal.setMovementMethod(LinkMovementMethod.getInstance());
                view_privacy_table.privacy_destinatario.setMovementMethod(LinkMovementMethod.getInstance());
                view_privacy_table.privacy_rights.setMovementMethod(LinkMovementMethod.getInstance());
                view_privacy_table.privacy_additional.setMovementMethod(LinkMovementMethod.getInstance());

                // These reads from the layout are overwritten below, either by the JSON values or
                // by empty strings.
                String responsable_text = view_privacy_table.privacy_responsable.getText().toString();
                String finalidad_text = view_privacy_table.privacy_finalidad.getText().toString();
                String legal_text = view_privacy_table.privacy_legal.getText().toString();
                String destinatario_text = view_privacy_table.privacy_destinatario.getText().toString();
                String rights_text = view_privacy_table.privacy_rights.getText().toString();
                String additional_text = view_privacy_table.privacy_additional.getText().toString();

                // getString throws when a key is missing. So one missing key, like malformed JSON,
                // blanks all six cells, not just the one.
                try {
                    final JSONObject jsonobj = new JSONObject(meetmap.getGdpr_table());

                    responsable_text = jsonobj.getString("responsable");
                    finalidad_text = jsonobj.getString("purpose");
                    legal_text = jsonobj.getString("legitimation");
                    destinatario_text = jsonobj.getString("recipients");
                    rights_text = jsonobj.getString("rights");
                    additional_text = jsonobj.getString("additional_info");

                } catch (JSONException e) {
                    responsable_text = "";
                    finalidad_text = "";
                    legal_text = "";
                    destinatario_text = "";
                    rights_text = "";
                    additional_text = "";
                    e.printStackTrace();
                }

                // Each cell is parsed as HTML, with the flag-taking fromHtml on API 24 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view_privacy_table.privacy_responsable.setText(Html.fromHtml(responsable_text, Html.FROM_HTML_MODE_COMPACT));
                    view_privacy_table.privacy_finalidad.setText(Html.fromHtml(finalidad_text, Html.FROM_HTML_MODE_COMPACT));
                    view_privacy_table.privacy_legal.setText(Html.fromHtml(legal_text, Html.FROM_HTML_MODE_COMPACT));
                    view_privacy_table.privacy_destinatario.setText(Html.fromHtml(destinatario_text, Html.FROM_HTML_MODE_COMPACT));
                    view_privacy_table.privacy_rights.setText(Html.fromHtml(rights_text, Html.FROM_HTML_MODE_COMPACT));
                    view_privacy_table.privacy_additional.setText(Html.fromHtml(additional_text, Html.FROM_HTML_MODE_COMPACT));

                } else {
                    view_privacy_table.privacy_responsable.setText(Html.fromHtml(responsable_text));
                    view_privacy_table.privacy_finalidad.setText(Html.fromHtml(finalidad_text));
                    view_privacy_table.privacy_legal.setText(Html.fromHtml(legal_text));
                    view_privacy_table.privacy_destinatario.setText(Html.fromHtml(destinatario_text));
                    view_privacy_table.privacy_rights.setText(Html.fromHtml(rights_text));
                    view_privacy_table.privacy_additional.setText(Html.fromHtml(additional_text));
                }

                break;
            case 23://privacy text
                ViewHolderPrivacyText view_privacy_text = (ViewHolderPrivacyText) holder;
                view_privacy_text.text.setMovementMethod(LinkMovementMethod.getInstance());

                // The terms text from meetmap is rendered as HTML with tappable links.
                String terms_text_to = meetmap.getTerms_text();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view_privacy_text.text.setText(Html.fromHtml(terms_text_to, Html.FROM_HTML_MODE_COMPACT));

                } else {
                    view_privacy_text.text.setText(Html.fromHtml(terms_text_to));
                }
                break;
            case 40://header
                // Header rows show only their layout and have nothing to bind.
                break;
        }

    }

    /**
     * Interfaces
     * To return items to the dynamic join activity
     */
    public interface OnItemClickListener {
        /**
         * Called on a tap on the photo. The second argument is the rotate icon view, not the
         * avatar.
         */
        void onItemClick(Join join, ImageView imageView);

        /**
         * Called from the rotate icon with the avatar view, the bitmap to rotate and the item. The
         * calls in this adapter always pass 1 as rotate.
         */
        void onItemRotate(CircleImageView imageView, Bitmap bitmap, int rotate, Join join);

        /**
         * Called from the LinkedIn button on the photo row.
         */
        void onLinkedinClick();

        /**
         * Called on focus or tap of a date row, view type 7.
         */
        void onDatePicker(Join join);

        /**
         * Called for type 2 rows other than the language row, and for tag rows of type 2 items.
         */
        void onOptionSelected(Join join);

        /**
         * Called for multiple-choice rows, view type 6, and for tag rows of type 6 items.
         */
        void onMultiChoiceSelected(Join join);

        /**
         * Called on focus or tap of a text row whose ref is "country".
         */
        void onCountrySelected(Join join);

        /**
         * Called by the button row with the shared list of all items.
         */
        void onButtonClick(ArrayList<Join> joins);

        /**
         * Called with the new state whenever the privacy checkbox changes.
         */
        void onCheckboxListener(boolean active);

        /**
         * Called by the file row's upload button with that row's item.
         */
        void uploadFile(Join join);
    }

    /**
     * View holders
     * Implemented types of joins
     */
    class ViewHolderText extends RecyclerView.ViewHolder {

        /**
         * The field is typed into, and the label TextView shows the text moved out of the field's
         * hint during binding.
         */
        public EditText editText;
        public TextView hint;
        public MyCustomEditTextListener myCustomEditTextListener;

        public ViewHolderText(View itemView, MyCustomEditTextListener customEditTextListener) {
            super(itemView);

            editText = itemView.findViewById(R.id.dynamic_join_text);
            hint = itemView.findViewById(R.id.dynamic_join_hint);

            myCustomEditTextListener = customEditTextListener;

            // Attached once for the holder's life; each bind only changes which item the watcher
            // writes to.
            editText.addTextChangedListener(myCustomEditTextListener);

        }
    }

    /**
     * Same fields and wiring as ViewHolderText over the same layout ids, used for view type 5.
     */
    class ViewHolderUrl extends RecyclerView.ViewHolder {

        public EditText editText;
        public TextView hint;
        public MyCustomEditTextListener myCustomEditTextListener;

        public ViewHolderUrl(View itemView, MyCustomEditTextListener customEditTextListener) {
            super(itemView);

            editText = itemView.findViewById(R.id.dynamic_join_text);
            hint = itemView.findViewById(R.id.dynamic_join_hint);

            myCustomEditTextListener = customEditTextListener;

            editText.addTextChangedListener(myCustomEditTextListener);

        }
    }

    /**
     * Textarea holder; its watcher is attached once here, like the text holder's.
     */
    class ViewHolderTextArea extends RecyclerView.ViewHolder {

        public TextInputEditText editText;
        public TextInputLayout inputLayout;
        public MyCustomEditTextListener myCustomEditTextListener;

        public ViewHolderTextArea(View itemView, MyCustomEditTextListener customEditTextListener) {
            super(itemView);

            editText = itemView.findViewById(R.id.dynamic_join_text_area);
            inputLayout = itemView.findViewById(R.id.dynamic_join_text_area_input);

            myCustomEditTextListener = customEditTextListener;

            editText.addTextChangedListener(myCustomEditTextListener);

        }
    }

    /**
     * Shared by single-choice, multiple-choice and date rows. There is no watcher, so the value
     * changes only through a dialog or the listener.
     */
    class ViewHolderSelectable extends RecyclerView.ViewHolder {

        public TextInputEditText editText;
        public TextInputLayout inputLayout;

        public ViewHolderSelectable(View itemView) {
            super(itemView);

            editText = itemView.findViewById(R.id.dynamic_join_selectable);
            inputLayout = itemView.findViewById(R.id.dynamic_join_selectable_input);

        }
    }

    class ViewHolderCheckbox extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public MyCustomCheckBoxListener myCustomCheckBoxListener;

        /**
         * The checkbox listener is attached once here and moved to a new position on each bind.
         */
        public ViewHolderCheckbox(View itemView, MyCustomCheckBoxListener customCheckBoxListener) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.dynamic_join_checkbox);

            myCustomCheckBoxListener = customCheckBoxListener;

            checkBox.setOnCheckedChangeListener(myCustomCheckBoxListener);
        }
    }

    class ViewHolderPhoto extends RecyclerView.ViewHolder {

        public CircleImageView circleImageView;
        public LinearLayout linkedinButton;
        public ImageView rotate;
        public TextView noImage;
        /**
         * Holds the rotate Target so Picasso's weak reference does not let it be collected before
         * the bitmap arrives.
         */
        private Target rotateTarget;

        public ViewHolderPhoto(View itemView) {
            super(itemView);

            circleImageView = itemView.findViewById(R.id.dynamic_join_photo);
            rotate = itemView.findViewById(R.id.dynamic_join_rotate_img);
            linkedinButton = itemView.findViewById(R.id.dynamic_join_linkedin);
            noImage = itemView.findViewById(R.id.dynamic_join_noPhoto);
        }

        /**
         * Replaces the avatar and LinkedIn handlers on every bind, so a recycled holder always
         * reports the current item.
         */
        public void bind(final Join join, final OnItemClickListener listener) {

            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(join, rotate);
                }
            });

            // The rotate icon is made visible on every bind.
            rotate.setVisibility(View.VISIBLE);

            // The LinkedIn button shows only when type is not 2, LINKEDIN_ACTIVATED is set and
            // linkedin is 1. For example, type 1 with the flag set and linkedin 0 hides it.
            if (type == 2)
                linkedinButton.setVisibility(View.GONE);
            else if (SplashScreenActivity.LINKEDIN_ACTIVATED) {
                if (linkedin == 1)
                    linkedinButton.setVisibility(View.VISIBLE);
                else
                    linkedinButton.setVisibility(View.GONE);
            } else
                linkedinButton.setVisibility(View.GONE);

            linkedinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLinkedinClick();
                }
            });
        }
    }

    class ViewHolderButton extends RecyclerView.ViewHolder {

        public Button button;

        public ViewHolderButton(View itemView) {
            super(itemView);

            button = itemView.findViewById(R.id.dynamic_join_button);
        }

        public void bind(final ArrayList<Join> joins, final OnItemClickListener listener) {

            // The submit button takes the theme color from PreferencesNorralix.
            button.setBackgroundColor(PreferencesNorralix.getColor(mContext));

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClick(joins);
                }
            });
        }
    }

    class ViewHolderPrivacy extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView checkBoxText;

        public ViewHolderPrivacy(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.dynamic_join_checkbox);
            checkBoxText = itemView.findViewById(R.id.dynamic_join_checkbox_text);
        }

        public void bind(final ArrayList<Join> joins, final OnItemClickListener listener) {

            // Each bind replaces the previous checkbox listener, so a recycled holder does not
            // report twice.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    listener.onCheckboxListener(isChecked);
                }
            });
        }
    }

    class ViewHolderPrivacyTable extends RecyclerView.ViewHolder {

        public TextView privacy_responsable;
        public TextView privacy_finalidad;
        public TextView privacy_legal;
        public TextView privacy_destinatario;
        public TextView privacy_rights;
        public TextView privacy_additional;

        public ViewHolderPrivacyTable(View itemView) {
            super(itemView);

            privacy_responsable = itemView.findViewById(R.id.join_privacy_responsable);
            privacy_finalidad = itemView.findViewById(R.id.join_privacy_finalidad);
            privacy_legal = itemView.findViewById(R.id.join_privacy_legal);
            privacy_destinatario = itemView.findViewById(R.id.join_privacy_destinatario);
            privacy_rights = itemView.findViewById(R.id.join_privacy_rights);
            privacy_additional = itemView.findViewById(R.id.join_privacy_additional);

        }

        /**
         * Takes the same arguments as the other privacy bind but wires nothing.
         */
        public void bind(final ArrayList<Join> joins, final OnItemClickListener listener) {
        }
    }

    class ViewHolderPrivacyText extends RecyclerView.ViewHolder {

        public TextView text;

        public ViewHolderPrivacyText(View itemView) {
            super(itemView);

            text = itemView.findViewById(R.id.dynamic_join_privacy_text);

        }
    }

    /**
     * One per holder. position is the item it writes to, and it stays 0 until updatePosition first
     * runs.
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Writes the whole current text, not just the changed span, on every change, including
            // changes caused by setText during binding.
            joinArrayList.get(position).setValue(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }


    }

    /**
     * One per checkbox holder; writes "1" when ticked and "0" when unticked into the item at the
     * stored position.
     */
    private class MyCustomCheckBoxListener implements CompoundButton.OnCheckedChangeListener {

        private int position;


        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            // Any earlier value, for example "", is replaced with "1" or "0" as soon as the box
            // changes state.
            if (isChecked)
                joinArrayList.get(position).setValue("1");
            else
                joinArrayList.get(position).setValue("0");

        }
    }

    class ViewHolderHeader extends RecyclerView.ViewHolder {

        public ViewHolderHeader(View itemView) {
            super(itemView);
        }
    }

    class ViewHolderSelectableTags extends RecyclerView.ViewHolder {

        public TextView title;
        public RecyclerView recyclerView;
        /**
         * Hidden for read-only tag rows.
         */
        private ImageView arrow;

        public ViewHolderSelectableTags(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.dynamic_join_tag_title);
            recyclerView = itemView.findViewById(R.id.dynamic_join_tag_recycler);
            arrow = itemView.findViewById(R.id.dynamic_join_tag_arrow);
        }
    }

    class ViewHolderFile extends RecyclerView.ViewHolder {

        public EditText editText;
        public TextView hint;
        public MyCustomEditTextListener myCustomEditTextListener;

        /**
         * The file row's own views: the file name label, its container, the remove button and the
         * upload button.
         */
        private TextView pdf_text;
        private RelativeLayout pdf_layout;
        private ImageView pdf_close;
        private LinearLayout pdf_upload;

        public ViewHolderFile(View itemView, MyCustomEditTextListener customEditTextListener) {
            super(itemView);

            editText = itemView.findViewById(R.id.dynamic_join_text);
            hint = itemView.findViewById(R.id.dynamic_join_hint);

            myCustomEditTextListener = customEditTextListener;

            // The file row's field also carries a watcher, moved to the row's position on each
            // bind like the text rows.
            editText.addTextChangedListener(myCustomEditTextListener);

            pdf_text = itemView.findViewById(R.id.dynamic_join_pdf_text);
            pdf_layout = itemView.findViewById(R.id.dynamic_join_pdf_layout);
            pdf_close = itemView.findViewById(R.id.dynamic_join_pdf_close);
            pdf_upload = itemView.findViewById(R.id.dynamic_join_pdf_upload);
        }
    }

    /**
     * Rows already bound keep their lock state and layout until they are rebound. Because language
     * rows change view type with join_type, the adapter must be notified for the change to show.
     */
    void setJoinType(int join_type) {
        this.join_type = join_type;
    }

    /**
     * Splits value on commas, trims each piece and compares it with the id as decimal text. Value
     * "3, 12" gives true for id 12 and false for id 1, since parts of a piece do not match. An
     * empty value gives false.
     */
    private boolean hasOptionId(String value, int id) {
        for (String option : value.split(","))
            if (option.trim().equals(String.valueOf(id)))
                return true;
        return false;
    }

    @Override
    public int getItemCount() {
        // The count always comes from the shared static list, so replacing it through another
        // constructor call changes this adapter's count too.
        return joinArrayList.size();
    }
}
