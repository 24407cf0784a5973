/*
 * Shows the locally stored chat contacts in a ListView through an EasyAdapter, with
 * ChatContactsViewHolder rows that call back onChatContactClicked. The list is reloaded from
 * ChatUtil.GetChatContacts on resume and whenever a RefreshChatContactsEvent arrives on the bus.
 * The fragment listens from view creation to view destruction. A click stacks a
 * ChatMessagesFragment for that contact over this screen.
 */
package com.dralador.mobile.android.chat;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.squareup.otto.Subscribe;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.BusProvider;
import com.dralador.mobile.android.ottoevents.RefreshChatContactsEvent;
import com.dralador.mobile.android.sqldb.ChatContacts;

import java.util.ArrayList;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * The chat list: stored contacts newest first with their unread counts; a tap opens the
 * conversation.
 */
public class ChatContactsFragment extends Fragment implements ChatContactsViewHolder.ChatContactsHolderListener {

    ListView ChatContactsListView;
    EasyAdapter<ChatContacts> ChatContactsAdapter;

    /**
     * Bound to the main looper, so events delivered on any thread are replayed on the UI thread.
     */
    private final Handler UiHandler = new Handler(Looper.getMainLooper());

    public ChatContactsFragment() {
    }

    /**
     * Posted by the sync from the hub's threads, so the list is reloaded on the main thread.
     */
    @Subscribe
    public void RefreshChatContacts(RefreshChatContactsEvent RefreshChatContactsEvent) {
        UiHandler.post(new Runnable() {
            @Override
            public void run() {
                LoadChatContacts();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_chat_contacts, container, false);
        ChatContactsListView = (ListView) layout.findViewById(R.id.lvChatContacts);
        // Starts empty and is filled by onResume. Passing this fragment as the listener routes row
        // taps to onChatContactClicked.
        ChatContactsAdapter = new EasyAdapter<ChatContacts>(getActivity(), ChatContactsViewHolder.class,
                new ArrayList<ChatContacts>(), this);
        ChatContactsListView.setAdapter(ChatContactsAdapter);
        getActivity().setTitle(R.string.title_chats);
        // Registered with the view and unregistered in onDestroyView, so events only arrive while
        // there is a list to fill.
        BusProvider.getInstance().register(this);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also picks up unread counts cleared by a conversation just closed.
        LoadChatContacts();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getInstance().unregister(this);
        // Clearing the adapter turns LoadChatContacts into a no-op for a refresh posted before
        // unregistering but run after it.
        ChatContactsAdapter = null;
        ChatContactsListView = null;
    }

    private void LoadChatContacts() {
        // isAdded keeps getActivity from being null when the posted reload runs after detaching.
        if (ChatContactsAdapter != null && isAdded()) {
            ChatContactsAdapter.setItems(ChatUtil.GetChatContacts(getActivity()));
        }
    }

    @Override
    public void onChatContactClicked(ChatContacts ChatContact) {
        ChatMessagesFragment fragment = new ChatMessagesFragment();
        Bundle args = new Bundle();
        // These argument keys must match the ones ChatMessagesFragment reads.
        args.putLong("ContactId", ChatContact.getUserId());
        args.putString("ContactName", ChatContact.getName());
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        // The back-stack entry lets Back return to this list, and onResume then reloads it.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("ChatMessages").commit();
    }
}
