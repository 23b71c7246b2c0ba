/*
 * Gathers the constructors for the DAOs of every table in one object, including DAOs from feature
 * packages such as agenda, exhibitor, polls and Q&A, so callers need only this class to reach any
 * table. Each create method returns a new instance and nothing is cached, so two calls never give
 * the same object.
 */
package com.norralix.primavera2018.dao;

import com.norralix.primavera2018.DynamicJoin.JoinDAOImplem;
import com.norralix.primavera2018.GameQR.GameQRDAOImplem;
import com.norralix.primavera2018.agenda.AgendaDAOImplem;
import com.norralix.primavera2018.agenda.AgendaSlotDAOImplem;
import com.norralix.primavera2018.documents.DocumentsDAOImplem;
import com.norralix.primavera2018.exhibitor.CatExhibitorDAOImplem;
import com.norralix.primavera2018.exhibitor.ExhibitorDAOImplem;
import com.norralix.primavera2018.gallery.GalleryDAOImplem;
import com.norralix.primavera2018.iMaps.InteractiveMapsDAOImplem;
import com.norralix.primavera2018.messages.MessagesDAOImplem;
import com.norralix.primavera2018.messages.MessagesNotSendDAOImplem;
import com.norralix.primavera2018.polls.PollSessionDAOImplem;
import com.norralix.primavera2018.polls.PollsDAOImplem;
import com.norralix.primavera2018.polls.PollsNotSendDAOImplem;
import com.norralix.primavera2018.qas.QANativeDAOImplem;
import com.norralix.primavera2018.qas.QANativeNotSendDAOImplem;
import com.norralix.primavera2018.qas.ScreenDAOImplem;
import com.norralix.primavera2018.qasNew.QASessionDAOImplem;
import com.norralix.primavera2018.quiz.model.QuizDAOImplem;
import com.norralix.primavera2018.sections.SectionDAOImplem;
import com.norralix.primavera2018.sections.SectionPageDAOImplem;

/**
 * Hands out a new DAO for each table. The DAOs keep no state, so a fresh one per call is fine.
 */
public class DAOFactory {

    /**
     * AttendeeDAOImplem holds no fields, so a new one per call costs only the allocation.
     */
    public AttendeeDAOImplem createAttendeeDAO() { return new AttendeeDAOImplem(); }

    /**
     * The DAO returned here only empties attendee_chats.
     */
    public AttendeeChatsDAOImplem createAttendeeChatsDAOImplem() { return new AttendeeChatsDAOImplem(); }

    public MeetmapDAOImplem createMeetmapDAO() { return new MeetmapDAOImplem(); }

    public MenuDAOImplem createMenuDAOImplem() { return new MenuDAOImplem(); }

    /**
     * DynamicMenuDAOImplem extends MenuDAOImplem without adding members, so this behaves the same
     * as createMenuDAOImplem; callers choose by the name they use.
     */
    public DynamicMenuDAOImplem createDynamicMenuDAOImplem() { return new DynamicMenuDAOImplem(); }

    /**
     * Like AttendeeDAOImplem and BlankPageDAOImplem, EventsDAOImplem takes the EventDatabase on
     * each call rather than at creation, so one instance can work on any database passed to it.
     */
    public EventsDAOImplem createEventsDAOImplem() { return new EventsDAOImplem(); }

    public SessionsDAOImplem createSessionsDAOImplem() { return new SessionsDAOImplem(); }

    public MECategoriesDAOImplem createMECategoriesDAOImplem() { return new MECategoriesDAOImplem(); }

    public JoinDAOImplem createJoinDAOImplem() { return new JoinDAOImplem(); }

    /**
     * This method name lacks the Implem suffix that some others carry; it returns RolesDAOImplem.
     */
    public RolesDAOImplem createRolesDAO() { return new RolesDAOImplem(); }

    public SlotsDAOImplem createSlotsDAOImplem() { return new SlotsDAOImplem(); }

    /**
     * The method name is singular but it returns SpeakersDAOImplem, a different class from
     * AttendeeDAOImplem, whose speakers method also selects speakers.
     */
    public SpeakersDAOImplem createSpeakerDAOImplem() { return new SpeakersDAOImplem(); }

    public SponsorDAOImplem createSponsorDAOImplem() { return new SponsorDAOImplem(); }

    public CatSponsor2DAOImplem createCatSponsor2DAOImplem() { return new CatSponsor2DAOImplem(); }

    /**
     * Returns the blank_page DAO, whose insert replaces rows by id.
     */
    public BlankPageDAOImplem createBlankPageDAOImplem() { return new BlankPageDAOImplem(); }

    public NotisDAOImplem createNotisDAOImplem() { return new NotisDAOImplem(); }

    public AgendaDAOImplem createAgendaDAOImplem() { return new AgendaDAOImplem(); }

    public AgendaSlotDAOImplem createAgendaSlotDAOImplem() { return new AgendaSlotDAOImplem(); }

    public CatAgendaDAOImplem createCatAgendaDAOImplem() { return new CatAgendaDAOImplem(); }

    public ExhibitorDAOImplem createExhibitorDAOImplem() { return new ExhibitorDAOImplem(); }

    public CatExhibitorDAOImplem createCatExhibitorDAOImplem() { return new CatExhibitorDAOImplem(); }

    public InteractiveMapsDAOImplem createInteractiveMapsDAOImplem() { return new InteractiveMapsDAOImplem(); }

    public DocumentsDAOImplem createDocumentsDAOImplem() { return new DocumentsDAOImplem(); }

    public GalleryDAOImplem createGalleryDAOImplem() { return new GalleryDAOImplem(); }

    public GameQRDAOImplem createGameQRDAOImplem() { return new GameQRDAOImplem(); }

    public BoardsDAOImplem createBoardsDAOImplem() { return new BoardsDAOImplem(); }

    public BoardsMessagesDAOImplem createBoardsMessagesDAOImplem() { return new BoardsMessagesDAOImplem(); }

    public MeetingsDAOImplem createMeetingsDAOImplem() { return new MeetingsDAOImplem(); }

    public MeetingsSlotsDAOImplem createMeetingsSlotsDAOImplem() { return new MeetingsSlotsDAOImplem(); }

    /**
     * The method name is singular but the class is plural: this returns MessagesDAOImplem.
     */
    public MessagesDAOImplem createMessageDAOImplem() { return new MessagesDAOImplem(); }

    public MessagesNotSendDAOImplem createMessageNotSendDAOImplem() { return new MessagesNotSendDAOImplem(); }

    public PollSessionDAOImplem createPollSessionDAOImplem() { return new PollSessionDAOImplem(); }

    public PollsDAOImplem createPollsDAOImplem() { return new PollsDAOImplem(); }

    public PollsNotSendDAOImplem createPollsNotSendDAOImplem() { return new PollsNotSendDAOImplem(); }

    public QANativeDAOImplem createQANativeDAOImplem() { return new QANativeDAOImplem(); }

    public QANativeNotSendDAOImplem createQANativeNotSendDAOImplem() { return new QANativeNotSendDAOImplem(); }

    public QASessionDAOImplem createQASessionDAOImplem() { return new QASessionDAOImplem(); }

    public ScreenDAOImplem createScreenDAOImplem() { return new ScreenDAOImplem(); }

    public QuizDAOImplem createQuizDAOImplem() { return new QuizDAOImplem(); }

    public SectionDAOImplem createSectionDAOImplem() { return new SectionDAOImplem(); }

    public SectionPageDAOImplem createSectionPageDAOImplem() { return new SectionPageDAOImplem(); }

    public SurveysDAOImplem createSurveysDAOImplem() { return new SurveysDAOImplem(); }

    public TaskDAOImplem createTaskDAOImplem() { return new TaskDAOImplem(); }
}
