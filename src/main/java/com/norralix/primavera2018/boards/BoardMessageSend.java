/*
 * Declares one callback that receives a reply as a MessageBoard.
 */
package com.norralix.primavera2018.boards;

import com.norralix.primavera2018.model.MessageBoard;

public interface BoardMessageSend {
    void boardMessageReplySend(MessageBoard messageBoard);
}
