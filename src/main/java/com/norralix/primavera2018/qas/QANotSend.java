package com.norralix.primavera2018.qas;

import com.norralix.primavera2018.qasNew.QA;

/**
 * A question asked on this device, kept in the "qaNotSend" table with its send flag (0 until the
 * backend has it): a QA, of which it uses id, name, question, anonymous, screen and send.
 */
public class QANotSend extends QA {
}
