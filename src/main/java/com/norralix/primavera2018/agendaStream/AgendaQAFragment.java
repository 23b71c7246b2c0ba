/*
 * Inflates the agenda Q&A layout for the Agenda handed over through newInstance, which onCreate
 * reads back from the fragment's arguments.
 */
package com.norralix.primavera2018.agendaStream;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.agenda.Agenda;

public class AgendaQAFragment extends Fragment {

    private Agenda agendaSelected;


    public static AgendaQAFragment newInstance(Agenda agenda) {
        AgendaQAFragment fragment = new AgendaQAFragment();
        Bundle args = new Bundle();
        args.putSerializable("agenda", agenda);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments without a null check, so the fragment has to be created through
        // newInstance.
        agendaSelected = (Agenda) getArguments().getSerializable("agenda");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_agenda_q_a, container, false);

        return mView;
    }

}
