/*
 * Event holding a public, mutable list of chat message UUIDs.
 */
package com.dralador.mobile.android.ottoevents;

import java.util.ArrayList;
import java.util.UUID;

public class ChatMsgsDeliveredToServerEvent {
    public ArrayList<UUID> MessageIds;
}
