/*
 * Shows one sponsor's profile page from a Sponsor passed in its arguments: name, logo, phone,
 * description, contact and social buttons, and its category tag. newInstance stores the sponsor in
 * the argument bundle, onCreate reads it back, and onCreateView inflates the layout and fills it.
 * Each optional part is shown only when its string is non-empty and hidden otherwise. The category
 * is looked up in the local database by the sponsor's category id; when it has a name, it appears
 * both as a coloured label and as a tag row. The web and social buttons open their addresses
 * through PreferencesApp.openUrl.
 */
package com.norralix.primavera2018;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.CatSponsor2DAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.CatSponsor2;
import com.norralix.primavera2018.model.Sponsor;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

public class DetailSponsorFragment extends Fragment {
    private Sponsor sponsor;
    private TextView name;
    private TextView titleDesc;
    private TextView phone;
    private TextView web;
    private TextView desc;
    private ImageView logo;
    private FloatingActionButton mail;
    private FloatingActionButton twitter;
    private FloatingActionButton facebook;
    private FloatingActionButton instagram;
    private FloatingActionButton linkedin;
    private FloatingActionButton youtube;
    private TextView category;
    private RelativeLayout webIcon;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    public ConstraintLayout catLayout;
    public View color;
    public TextView textView;
    public View status;
    
    public static DetailSponsorFragment newInstance(Sponsor sponsor) {
        DetailSponsorFragment fragmentFirst = new DetailSponsorFragment();
        Bundle args = new Bundle();
        // The sponsor goes into the arguments as a Serializable, so a fragment recreated by the
        // system from its arguments still finds it.
        args.putSerializable("sponsor",sponsor);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments set by newInstance; the sponsor read here is used unchecked throughout
        // onCreateView.
        sponsor = (Sponsor) getArguments().getSerializable("sponsor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_profile_sponsor,container,false);
        // The database and DAO are fetched on each view creation, so a recreated view reads the
        // category again.
        eventDatabase=EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        catSponsor2DAOImplem=daoFactory.createCatSponsor2DAOImplem();

        logo = (ImageView) view.findViewById(R.id.item_backgorund_profile_sponsor);
        name = (TextView) view.findViewById(R.id.item_profile_sponsor_name);
        category = (TextView) view.findViewById(R.id.item_profile_sponsor_category);
        phone = (TextView) view.findViewById(R.id.item_profile_sponsor_phone);
        web = (TextView) view.findViewById(R.id.item_profile_sponsor_web);
        desc = (TextView) view.findViewById(R.id.sponsor_profile_description);
        mail = (FloatingActionButton) view.findViewById(R.id.sponsor_profile_mail);
        linkedin = (FloatingActionButton) view.findViewById(R.id.sponsor_profile_linkedin);
        facebook = (FloatingActionButton) view.findViewById(R.id.sponsor_profile_facebook);
        instagram = (FloatingActionButton) view.findViewById(R.id.sponsor_profile_instagram);
        twitter = (FloatingActionButton) view.findViewById(R.id.sponsor_profile_twitter);
        youtube = (FloatingActionButton) view.findViewById(R.id.sponsor_profile_youtube);
        webIcon = (RelativeLayout) view.findViewById(R.id.item_sponsor_web);
        titleDesc = (TextView) view.findViewById(R.id.item_sponsor_desc_title);

        textView = view.findViewById(R.id.agendaCategoria);
        status = view.findViewById(R.id.agenda_tag_status);
        color = view.findViewById(R.id.agenda_tag_color);
        catLayout = view.findViewById(R.id.agenda_tag_layout);

        name.setText(sponsor.getName());
        // Each optional field is tested by calling equals on it, so every string the sponsor
        // returns here must be non-null; an empty logo falls back to a placeholder drawable.
        if(!sponsor.getLogo().equals("")){
            Picasso.get().load(sponsor.getLogo()).into(logo);
        }else {
            logo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.emptybackground));
        }
        phone.setText(sponsor.getPhone());
        web.setText(sponsor.getWeb());
        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink(sponsor.getWeb(),"");
            }
        });
        // The web text is always hidden once its listener is set; the round webIcon is the visible
        // way to open the site, and it too is hidden when the address is empty.
        web.setVisibility(View.GONE);
        if(sponsor.getWeb().equals("")){
            webIcon.setVisibility(View.GONE);
        }else {
            // A large corner radius rounds the icon background; stroke and fill both use the event
            // colour.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(100);
            drawable.setStroke(1,PreferencesNorralix.getColor(getActivity()));
            drawable.setColor(PreferencesNorralix.getColor(getActivity()));
            webIcon.setBackground(drawable);
            webIcon.setVisibility(View.VISIBLE);
            webIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PreferencesApp.openUrl(sponsor.getWeb(),getActivity());
                }
            });
        }
        if(!sponsor.getMail().equals("")){
            mail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        String[] TO = {sponsor.getMail()};
                        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps, and the
                        // address is also put in EXTRA_EMAIL; any exception while starting it
                        // shows a short "Error" toast instead.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", sponsor.getMail(), null));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                        startActivity(Intent.createChooser(emailIntent,
                                "Send mail..."));
                    } catch (Exception e) {
                        Toast.makeText(getContext(),"Error",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            mail.setVisibility(View.GONE);
        }
        
        if(!sponsor.getLinkedin().equals("")){
            linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(sponsor.getLinkedin(),"linkedin");
                }
            });
        }else {
            linkedin.setVisibility(View.GONE);
        }

        if(!sponsor.getInstagram().equals("")){
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Instagram value is appended to the Instagram base address, while the
                    // other networks' values are opened as they are.
                    openLink("https://www.instagram.com/"+sponsor.getInstagram(),"instagram");
                }
            });
        }else {
            instagram.setVisibility(View.GONE);
        }

        if(!sponsor.getFacebook().equals("")){
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(sponsor.getFacebook(),"facebook");
                }
            });
        }else {
            facebook.setVisibility(View.GONE);
        }

        if(!sponsor.getYoutube().equals("")){
            youtube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(sponsor.getYoutube(),"youtube");
                }
            });
        }else {
            youtube.setVisibility(View.GONE);
        }

        if(!sponsor.getTwitter().equals("")){
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(sponsor.getTwitter(),"twitter");
                }
            });
        }else {
            twitter.setVisibility(View.GONE);
        }

        titleDesc.setTextColor(PreferencesNorralix.getColor(getContext()));

        // Title and text are shown or hidden together, so an empty description leaves no empty
        // heading.
        if(!sponsor.getDescription().equals("")){
            desc.setText(sponsor.getDescription());
            titleDesc.setVisibility(View.VISIBLE);
            desc.setVisibility(View.VISIBLE);
        }else {
            desc.setVisibility(View.GONE);
            titleDesc.setVisibility(View.GONE);
            desc.setVisibility(View.GONE);
        }

        
        // The returned category and its name must be non-null, since getName() is called at once;
        // an empty name hides both category views.
        CatSponsor2 catSpon = catSponsor2DAOImplem.selectCategory(eventDatabase,sponsor.getCategory());
        
        if(!catSpon.getName().equals("")){
            category.setText(catSpon.getName());
            GradientDrawable categoryDrawable = new GradientDrawable();
            // Color.parseColor throws IllegalArgumentException on a string it cannot read, so a
            // named category needs a valid colour string or this view fails to build.
            categoryDrawable.setColor(Color.parseColor(catSpon.getColor()));
            categoryDrawable.setCornerRadius(16);
            category.setBackground(categoryDrawable);
        }else {
            category.setVisibility(View.GONE);
        }
        
        // Repeats the name test so the tag row follows the same rule as the label; both small
        // blocks get one fixed colour whatever the category colour, and the row's background
        // becomes a GradientDrawable with no colour set.
        if(!catSpon.getName().equals("")){
            GradientDrawable status = new GradientDrawable();
            GradientDrawable color = new GradientDrawable();
            GradientDrawable cal = new GradientDrawable();
            int colorGris = Color.parseColor("#434343");
            status.setColor(colorGris);
            color.setColor(colorGris);
            status.setCornerRadius(8);
            color.setCornerRadius(8);
            this.color.setBackground(color);
            this.status.setBackground(status);
            catLayout.setBackground(cal);
            // Two spaces on each side pad the name inside the tag.
            textView.setText("  "+catSpon.getName()+"  ");
            catLayout.setVisibility(View.VISIBLE);
        }else {
            catLayout.setVisibility(View.GONE);
        }


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Hands url to PreferencesApp.openUrl with the fragment's context; callers pass a network
     * name, or an empty string for the web link, as tag.
     */
    public void openLink(String url,String tag){
        PreferencesApp.openUrl(url,getContext());
    }
}
