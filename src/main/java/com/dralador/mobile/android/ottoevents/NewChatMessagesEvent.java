/*
 * Event holding a public, mutable list of chat message models.
 */
package com.dralador.mobile.android.ottoevents;

import com.dralador.mobile.android.chat.Models;

import java.util.ArrayList;

public class NewChatMessagesEvent {
    public ArrayList<Models.ChatsDTO> ChatMessages;
}
