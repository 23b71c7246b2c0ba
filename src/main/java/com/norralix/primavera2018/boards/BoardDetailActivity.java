/*
 * Shows one board read from the local database by its "id_board" extra: its image or the boards
 * icon, its name and description, and its members. Members come from the board's users field, a
 * comma-separated string of ids, each looked up among the stored attendees. Tapping a member opens
 * DetailAttendeeActivity with the whole member list and that member's index, and the chat action
 * opens MessageActivity for that attendee. The action bar takes the event colour, and its up arrow
 * closes the screen.
 */
package com.norralix.primavera2018.boards;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.adapter.AttendeeAdapterRecycler;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.messages.MessageActivity;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Board;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Information on the board "id_board" as stored: image, name, description, and its members (the
 * stored attendees among the board's users), each opening their profile or a chat.
 */
public class BoardDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_detail);
        EventDatabase eventDatabase = EventDatabase.getInstance(this);
        DAOFactory daoFactory = new DAOFactory();
        // A missing extra gives id 0. The board is read once, so the screen shows what was stored
        // when it was created.
        Board board = daoFactory.createBoardsDAOImplem().selectBoard(eventDatabase, getIntent().getIntExtra("id_board", 0));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(board.getName());

        ImageView image = findViewById(R.id.board_detail_image);
        // Null and "" both fall back to the boards icon. With a URL, the icon also shows while
        // Picasso loads.
        if (board.getImage() != null && !board.getImage().equals("")) {
            Picasso.get().load(board.getImage()).placeholder(R.drawable.ic_menu_boards).into(image);
        } else {
            image.setImageResource(R.drawable.ic_menu_boards);
        }
        ((TextView) findViewById(R.id.board_detail_name)).setText(board.getName());
        ((TextView) findViewById(R.id.board_detail_desc)).setText(board.getDesc());

        // users is a csv of member ids, e.g. "4,12,30"; ids with no stored attendee are left out.
        AttendeeDAOImplem attendeeDAOImplem = daoFactory.createAttendeeDAO();
        final ArrayList<Attendee> members = new ArrayList<>();
        // With no users field the list stays empty and the title reports 0 members.
        if (board.getUsers() != null) {
            for (String id : board.getUsers().split(",")) {
                // Trimming lets " 12" from "4, 12" count. Entries that are empty or not all
                // digits, such as the "" left by a trailing comma, are skipped before parseInt.
                if (id.trim().matches("\\d+")) {
                    Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(id.trim()));
                    // An attendee that reads back with id 0 is treated as not stored and dropped,
                    // so the count covers only attendees known locally.
                    if (attendee.getId() != 0) {
                        members.add(attendee);
                    }
                }
            }
        }
        TextView membersTitle = findViewById(R.id.board_detail_members_title);
        // The string receives the member count, for example 3 for "4,12,30" when all three ids are
        // stored.
        membersTitle.setText(getResources().getString(R.string.board_detail_members, members.size()));
        membersTitle.setTextColor(PreferencesNorralix.getColor(this));

        RecyclerView recyclerView = findViewById(R.id.board_detail_members);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AttendeeAdapterRecycler(this, members, new AttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attendee, CircleImageView images) {
                Intent intent = new Intent(BoardDetailActivity.this, DetailAttendeeActivity.class);
                // A copy of the list goes in the extra so the detail screen pages through these
                // same members. indexOf finds the tapped attendee because it is one of the objects
                // in members.
                intent.putExtra("listaAttendees", new ArrayList<>(members));
                intent.putExtra("indexAttendee", members.indexOf(attendee));
                startActivity(intent);
            }

            @Override
            public void openMessageAttendee(Attendee attendee) {
                Intent intent = new Intent(BoardDetailActivity.this, MessageActivity.class);
                intent.putExtra("idUser", attendee.getId());
                intent.putExtra("name", attendee.getName(BoardDetailActivity.this));
                intent.putExtra("urlImage", attendee.getImg(BoardDetailActivity.this));
                intent.putExtra("attendee", attendee);
                intent.putExtra("detail", "detailActivity");
                startActivity(intent);
            }
        }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled above simply finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
