/*
 * Event with no fields, so its class alone is its content.
 */
package com.dralador.mobile.android.ottoevents;

public class RefreshChatContactsEvent {
}
