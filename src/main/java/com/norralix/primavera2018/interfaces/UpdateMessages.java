/*
 * Single-method callback asking a listener to refresh its messages.
 */
package com.norralix.primavera2018.interfaces;

public interface UpdateMessages {

    void updateMessages();

}
