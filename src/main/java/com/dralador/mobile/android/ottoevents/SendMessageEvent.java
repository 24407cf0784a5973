/*
 * Event holding a public, mutable list of chat message models to send.
 */
package com.dralador.mobile.android.ottoevents;

import com.dralador.mobile.android.chat.Models;

import java.util.ArrayList;

public class SendMessageEvent {
    public ArrayList<Models.ChatsDTO> ChatMessages;
}
