package com.norralix.primavera2018.model;

/**
 * A meeting booked in a slot (meetingsSlot table; order is stored as "meeting_slot_order"). It has
 * the fields of a Meeting.
 */
public class MeetingSlot extends Meeting {
}
