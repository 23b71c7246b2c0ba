/*
 * Shows one exhibitor's profile, loaded from the local event database by the id passed through
 * newInstance. onCreate reads that id from the arguments. onCreateView then inflates the layout,
 * fetches the exhibitor through a DAO and fills the name, stand, logo and description. It shows
 * each web or social icon only when its link is non-empty and makes a tap open that link.
 * cargarCategorias runs last; it matches the exhibitor's category id string against the stored
 * categories and hands the matches to a TagsExhibitorAdapter in a wrapping flexbox list.
 */
package com.norralix.primavera2018.exhibitor;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProfileExhibitorFragment extends Fragment {

    private TextView name, stand, titleDesc, desc;
    private ImageView logo, phone, mail, linkedin, twitter, facebook, instagram;
    private RelativeLayout web;

    /**
     * Loaded in onCreateView and read again by the click listeners when they fire, so a tapped
     * link uses the value loaded with the view.
     */
    private Exhibitor exhibitor;
    /**
     * Stays 0 when the fragment was created without arguments, since onCreate only reads it when a
     * bundle exists.
     */
    private int idExhibitor;

    ///COSAS PARA TAGS
    private ArrayList<CatExhibitor> allCategories;
    /**
     * Subset of allCategories whose ids appear in the exhibitor's category string, kept in
     * allCategories order; this list backs the tag adapter.
     */
    private ArrayList<CatExhibitor> catExhibitors;

    private RecyclerView recyclerTags;
    private TagsExhibitorAdapter tagsAdapter;
    private FlexboxLayoutManager lManager;


    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;


    public ProfileExhibitorFragment(){

    }

    /**
     * Puts the id in the argument bundle rather than a field, so Android can restore it when it
     * recreates the fragment; onCreate reads it back under the same key.
     */
    public static ProfileExhibitorFragment newInstance(int idExhibitor){
        ProfileExhibitorFragment newFragment = new ProfileExhibitorFragment();
        Bundle args = new Bundle();
        args.putInt("idExhibitor",idExhibitor);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("HEEEEY", "onCreate: ");
        if(getArguments()!=null){
           // A bundle without the key also yields 0.
           idExhibitor = getArguments().getInt("idExhibitor",0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contexto = inflater.inflate(R.layout.layout_profile_exhibitor2,container,false);

        name = (TextView) contexto.findViewById(R.id.item_exhibitor_name);
        stand = (TextView) contexto.findViewById(R.id.item_exhibitor_stand);
        logo = (ImageView) contexto.findViewById(R.id.item_exhibitor_logo);
        phone = (ImageView) contexto.findViewById(R.id.item_exhibitor_phone);
        mail = (ImageView) contexto.findViewById(R.id.item_exhibitor_email);
        linkedin = (ImageView) contexto.findViewById(R.id.item_exhibitor_linkedin);
        twitter = (ImageView) contexto.findViewById(R.id.item_exhibitor_twitter);
        facebook = (ImageView) contexto.findViewById(R.id.item_exhibitor_facebook);
        instagram = (ImageView) contexto.findViewById(R.id.item_exhibitor_instagram);
        web = (RelativeLayout) contexto.findViewById(R.id.item_exhibitor_web);
        desc = (TextView) contexto.findViewById(R.id.item_exhibitor_desc);
        titleDesc = (TextView) contexto.findViewById(R.id.item_exhibitor_desc_title);

        GradientDrawable mGroupDrawable = new GradientDrawable();
        // A 100f corner radius gives the button pill-shaped ends; stroke and fill use the same
        // event colour, so the 1 px border blends into the fill.
        mGroupDrawable.setCornerRadius(100f);
        mGroupDrawable.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        mGroupDrawable.setColor(PreferencesNorralix.getColor(getActivity()));
        web.setBackground(mGroupDrawable);

        recyclerTags = contexto.findViewById(R.id.detail_exhibitor_recycler_tags);
        // Row direction lays tags left to right and wraps onto a new line when a row is full, each
        // line starting at the left edge.
        lManager = new FlexboxLayoutManager(getContext());
        lManager.setFlexDirection(FlexDirection.ROW); // Orientacion de las views
        lManager.setJustifyContent(JustifyContent.FLEX_START); // Justificacion
        recyclerTags.setLayoutManager(lManager);

        allCategories = new  ArrayList<>();
        catExhibitors = new ArrayList<>();

        eventDatabase = EventDatabase.getInstance(getContext());

        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();

        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();

        // The steps below read this exhibitor's fields directly, so they rely on this lookup
        // returning a row for idExhibitor.
        exhibitor = exhibitorDAOImplem.selectExhibitor(eventDatabase,idExhibitor);



        BottomSheetDialog callDialog = new BottomSheetDialog(getActivity());
        callDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null));


        // An empty description hides both the text and its heading instead of leaving a blank
        // section.
        if(!exhibitor.getDescription().equals("")){
            desc.setText(exhibitor.getDescription());
            titleDesc.setTextColor(PreferencesNorralix.getColor(getContext()));
        }else{
            desc.setVisibility(View.GONE);
            titleDesc.setVisibility(View.GONE);
        }

        stand.setVisibility(View.VISIBLE);
        // An empty stand shows "-" so the field is never blank.
        if(exhibitor.getStand().equals(""))
            stand.setText("-");
        else
        stand.setText(exhibitor.getStand());

        name.setText(exhibitor.getName());


        // Picasso loads the logo URL asynchronously into the view; with an empty URL the view
        // keeps its layout default.
        if(!exhibitor.getLogo().equals(""))
            Picasso.get().load(exhibitor.getLogo()).into(logo);

        // Each link below follows the same rule: an empty string hides the control, otherwise it
        // is shown and a tap passes the stored URL to PreferencesApp.openUrl.
        if(exhibitor.getWeb().equals("")){
            web.setVisibility(View.GONE);
        }else{
            web.setVisibility(View.VISIBLE);
            web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferencesApp.openUrl(exhibitor.getWeb(), getActivity());
                }
            });
        }

        if(exhibitor.getLinkedin().equals("")){
            linkedin.setVisibility(View.GONE);
        }else{
            linkedin.setVisibility(View.VISIBLE);
            linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(exhibitor.getLinkedin() , "linkedin");
                }
            });
        }

        // The mail icon is hidden whatever the exhibitor data holds.
        mail.setVisibility(View.GONE);

        if(exhibitor.getTwitter().equals("")){
            twitter.setVisibility(View.GONE);
        }else{
            twitter.setVisibility(View.VISIBLE);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(exhibitor.getTwitter() , "twitter");
                }
            });
        }

        if(exhibitor.getInstagram().equals("")){
            instagram.setVisibility(View.GONE);
        }else{
            instagram.setVisibility(View.VISIBLE);
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(exhibitor.getInstagram(), "instagram");
                }
            });
        }

        if(exhibitor.getFacebook().equals("")){
            facebook.setVisibility(View.GONE);
        }else{
            facebook.setVisibility(View.VISIBLE);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(exhibitor.getFacebook() , "facebook");
                }
            });
        }

        // Must run after the exhibitor is loaded, because it reads its category string.
        cargarCategorias();

        return contexto;
    }

    /**
     * Loads every stored category, keeps those whose id appears in the exhibitor's list and shows
     * them as tags; with no stored categories at all the tag list is hidden.
     */
    public void cargarCategorias() {

        // addAll appends to the list, which onCreateView has just created empty before calling
        // this method.
        allCategories.addAll(catExhibitorDAOImplem.select(eventDatabase));

        if (allCategories.size() > 0) {


            // Strips the brackets and splits on commas: "[3, 7]" becomes "3, 7", then ["3", " 7"],
            // and each piece is trimmed before parsing. "[]" yields [""], which the empty check
            // below skips.
            String ids1 = exhibitor.getCategories().replace("[", "");
            String ids = ids1.replace("]", "");
            String[] listIds = ids.trim().split(",");

            // The outer loop runs over categories, so matches come out in stored category order,
            // not in the order of the ids; an id listed twice adds its category twice.
            for (CatExhibitor c : allCategories) {
                for (String s : listIds) {
                    // A piece that is not a number makes Integer.parseInt throw
                    // NumberFormatException.
                    if (!s.equals("") && Integer.parseInt(s.trim()) == c.getId()) {
                        catExhibitors.add(c);
                    }
                }
            }

            tagsAdapter = new TagsExhibitorAdapter(catExhibitors, getContext());
            recyclerTags.setAdapter(tagsAdapter);
        } else {
            // If no id matches, the list stays visible but empty; only an empty category table
            // hides it.
            recyclerTags.setVisibility(View.GONE);
        }
    }

    public void openLink(String url,String network){
        PreferencesApp.openUrl(url, getActivity());
    }

}
