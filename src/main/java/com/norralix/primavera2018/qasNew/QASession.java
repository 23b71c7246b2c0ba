package com.norralix.primavera2018.qasNew;

import com.norralix.primavera2018.polls.PollSession;

/**
 * An agenda session that has Q&A (one row of "qa_session"; order is stored as "order_qa"). The
 * backend gives it in the same form as a poll session, so it is one.
 */
public class QASession extends PollSession {
}
