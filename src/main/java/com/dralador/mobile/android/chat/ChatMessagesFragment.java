/*
 * Shows and sends the conversation with one contact. The contact's id and name come from the
 * fragment arguments. onCreateView loads a page of stored messages through ChatUtil, records their
 * ids in DisplayedMessageIds and registers on the Otto bus. Two subscribers then append incoming
 * messages for this conversation and mark sent messages as delivered. Sending adds the message
 * locally first and then posts a SendMessageEvent. While the fragment is visible,
 * App.AppSettings.ActiveChatUser holds the contact id; onPause and onDestroyView clear it, and
 * onResume sets it again.
 */
package com.dralador.mobile.android.chat;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.otto.Subscribe;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.auth.Util;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.BusProvider;
import com.dralador.mobile.android.common.ImageUtil;
import com.dralador.mobile.android.fonts.FontAwesomeTextView;
import com.dralador.mobile.android.ottoevents.ChatMsgsDeliveredToServerEvent;
import com.dralador.mobile.android.ottoevents.NewChatMessagesEvent;
import com.dralador.mobile.android.ottoevents.RefreshChatContactsEvent;
import com.dralador.mobile.android.ottoevents.SendMessageEvent;
import com.dralador.mobile.android.profile.UserProfileFragment;
import com.dralador.mobile.android.sqldb.ChatContacts;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import uk.co.ribot.easyadapter.EasyAdapter;

public class ChatMessagesFragment  extends Fragment implements View.OnClickListener {
    @Bind(R.id.btnSend) FontAwesomeTextView btnSend;
    @Bind(R.id.inputMsg) EditText inputMsg;
    @Bind(R.id.list_view_messages) ListView ChatMessagesListView;


    /**
     * Backs the adapter. Pull-to-refresh replaces it with a larger query result.
     */
    List<Models.ChatsDTO> listChatMessage;
    EasyAdapter<Models.ChatsDTO> ChatMessagesAdapter;

    /**
     * Contact id from the "ContactId" argument. It serves as the message filter, the query key,
     * the picture id and the active-chat marker.
     */
    Long ChatBuddy;
    String ChatBuddyName;
    /**
     * String forms of the message UUIDs already in the adapter. Each insert path checks or updates
     * this list, so a message added locally is not added again when it arrives in a bus event.
     */
    ArrayList<String> DisplayedMessageIds = new ArrayList<>();

    SwipeRefreshLayout mSwipeRefreshLayout;
    ActionBar ActionBar;
    private Tracker mTracker;
    /**
     * The query limit is PageSize * PageNumber. Page 3, for example, asks ChatUtil for up to 300
     * messages.
     */
    private int PageSize=100;
    private int PageNumber = 1;

    /**
     * Otto delivers on the posting thread, so the work is moved to the UI thread before the
     * adapter is touched.
     */
    @Subscribe
    public void RefreshIncomingMessages(final NewChatMessagesEvent NewChatMessagesEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run(){
                ArrayList<Models.ChatsDTO> MessagesToAdd = new ArrayList<>();
                if (ChatMessagesListView != null && ChatMessagesAdapter != null && NewChatMessagesEvent!=null) {
                    for (Models.ChatsDTO Chatmessage : NewChatMessagesEvent.ChatMessages) {
                        // Keeps a message if the contact sent it, or if the current user sent it
                        // to the contact. Messages from any other conversation are dropped.
                        if (Chatmessage.Sender==ChatBuddy || (Chatmessage.Receiver==ChatBuddy && Chatmessage.Sender==Util.GetUserId(getActivity()))) {
                            // Skips ids already shown, such as a message this fragment sent and
                            // added itself. The id is recorded at once, so a duplicate within the
                            // same event is also skipped.
                            if (!DisplayedMessageIds.contains(Chatmessage.Id.toString())) {
                                MessagesToAdd.add(Chatmessage);
                                DisplayedMessageIds.add(Chatmessage.Id.toString());
                            }
                        }
                    }
                    // New messages are appended after the existing items in arrival order. No
                    // re-sorting happens.
                    ChatMessagesAdapter.addItems(MessagesToAdd);
                    ChatMessagesAdapter.notifyDataSetChanged();
                    if (ChatMessagesListView != null) {
                        ChatMessagesListView.invalidate();
                    }
                }
            }
        });
    }

    /**
     * Marks shown messages as delivered when the server acknowledges their ids. Only messages
     * still NotDeliveredToServer change; any other status is left alone.
     */
    @Subscribe
    public void RefreshDeliveredMsgsStatus(final ChatMsgsDeliveredToServerEvent ChatMsgsDeliveredToServerEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run(){
                ArrayList<Models.ChatsDTO> DisplayedMessages = new ArrayList<>();
                if (ChatMessagesListView != null && ChatMessagesAdapter != null && ChatMsgsDeliveredToServerEvent!=null) {
                    DisplayedMessages.addAll(ChatMessagesAdapter.getItems());
                    // Every acknowledged id is compared with every shown message, so the cost
                    // grows as ids × messages.
                    for (UUID MessageId : ChatMsgsDeliveredToServerEvent.MessageIds) {
                        for (Models.ChatsDTO Chatmessage : DisplayedMessages) {
                            if (Chatmessage.Id.equals(MessageId) && Chatmessage.MsgDeliveryStatus == Models.MsgDeliveryStatus.NotDeliveredToServer) {
                                Chatmessage.MsgDeliveryStatus = Models.MsgDeliveryStatus.DeliveredToServer;
                            }
                        }
                    }
                    // Puts the edited list back into the adapter, so the delivery-status change
                    // shows in the rows when they are redrawn.
                    ChatMessagesAdapter.setItems(DisplayedMessages);
                    ChatMessagesAdapter.notifyDataSetChanged();
                    if (ChatMessagesListView != null) {
                        ChatMessagesListView.invalidate();
                    }
                }
            }
        });
    }

    /**
     * Runs before onCreateView, so ChatBuddy and ChatBuddyName are set before the query, the title
     * and the picture URL use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ChatBuddy = getArguments().getLong("ContactId");
            ChatBuddyName = getArguments().getString("ContactName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_chat_messages, container, false);
        // Must run before btnSend, inputMsg or ChatMessagesListView is used below.
        ButterKnife.bind(this,layout);

        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });
        // Each new view starts from the first page, however far earlier refreshes went.
        PageNumber=1;
        listChatMessage = ChatUtil.GetChatMessages(getActivity(),ChatBuddy,PageSize*PageNumber);
        // Seeds the duplicate guard with every loaded message, so bus events that repeat stored
        // messages are ignored.
        for (Models.ChatsDTO ChatMessage : listChatMessage) {
            DisplayedMessageIds.add(ChatMessage.Id.toString());
        }
        ChatMessagesAdapter = new EasyAdapter<Models.ChatsDTO>(getActivity(),ChatMsgViewHolder.class,listChatMessage);
        ChatMessagesListView.setAdapter(ChatMessagesAdapter);
        btnSend.setOnClickListener(this);
        getActivity().setTitle(ChatBuddyName);
        // Registers only after the adapter exists, so the subscribers' null checks pass. The
        // matching unregister is in onDestroyView.
        BusProvider.getInstance().register(this);
        App.AppSettings.ActiveChatUser=ChatBuddy;

        ActionBar= ((AppCompatActivity)getActivity()).getSupportActionBar();
        ImageUtil.loadImage(App.AppSettings.PhotosBaseUrl+"tiny/"+ ChatBuddy.toString()+".jpg", new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The image may finish loading after the fragment is detached. Without this check,
                // getResources would be called on a fragment that is not added.
                if (isAdded()) {
                    Drawable d = new BitmapDrawable(getResources(), ImageUtil.getRoundedBitmap(loadedImage));
                    ActionBar.setLogo(d);
                }
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // Tapping the toolbar opens the contact's profile. The listener is set in onStart and
        // removed in onStop, so it only works while this fragment is started.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("UserId", ChatBuddy);
                Fragment profileFragment = new UserProfileFragment();
                profileFragment.setArguments(bundle);
                // Replaces the content frame and adds the change to the back stack, so Back
                // returns to this chat.
                getFragmentManager().beginTransaction().replace(R.id.content_frame, profileFragment).addToBackStack(getString(R.string.title_user_profile)).commit();
            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();
        App.AppSettings.ActiveChatUser=null;
    }

    @Override
    public void onStop() {
        super.onStop();
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setOnClickListener(null);
    }

    /**
     * Undoes what onCreateView set up: the bus registration, the active-chat marker and the action
     * bar logo. It also resets the contact's unread count through ChatUtil.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getInstance().unregister(this);
        ChatUtil.ResetUnreadCount(getActivity(), ChatBuddy);
        App.AppSettings.ActiveChatUser=null;
        ActionBar.setLogo(null);
    }

    /**
     * Called by pull-to-refresh. It loads one more page by asking for a larger total rather than
     * only the next slice.
     */
    private void refreshContent() {
        int index = ChatMessagesListView.getFirstVisiblePosition();
        View v = ChatMessagesListView.getChildAt(0);
        int topOffset = (v == null) ? 0 : v.getTop() - ChatMessagesListView.getPaddingTop();
        android.os.Parcelable ListViewState = ChatMessagesListView.onSaveInstanceState();
        PageNumber++;
        // With 100 messages shown, page 2 asks for 200. If 180 come back, the list jumps to
        // position 80, which is where the earlier first message now sits, placed half the list
        // height from the top.
        int CurrentItemsCount = listChatMessage.size();
        listChatMessage = ChatUtil.GetChatMessages(getActivity(), ChatBuddy, PageSize * PageNumber);
        ChatMessagesAdapter.setItems(listChatMessage);
        mSwipeRefreshLayout.setRefreshing(false);
        // keep the previously first message in view after older ones are loaded above it
        ChatMessagesListView.setSelectionFromTop(listChatMessage.size()-CurrentItemsCount, ChatMessagesListView.getHeight()/2);
    }

    /**
     * Redraws the list only after the adapter exists. The adapter's own state is not changed here.
     */
    private void RefreshChatMessagesListView(){
        if (ChatMessagesAdapter!=null) {
            ChatMessagesAdapter.notifyDataSetChanged();
            ChatMessagesListView.invalidate();
        }
    }

    /**
     * Stores the contact through ChatUtil as a one-element ChatContacts array with only the id and
     * name set. It then posts RefreshChatContactsEvent for any contact-list subscriber.
     */
    private void AddBuddyAsContact(){
        ArrayList<ChatContacts> chatContactList=new ArrayList<>();
        ChatContacts ChatContact = new ChatContacts();
        ChatContact.setUserId(ChatBuddy);
        ChatContact.setName(ChatBuddyName);
        chatContactList.add(ChatContact);
        ChatUtil.AddOrUpdateChatContacts(chatContactList.toArray(new ChatContacts[chatContactList.size()]),getActivity());
        BusProvider.getInstance().post(new RefreshChatContactsEvent());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnSend:
                String Msg = inputMsg.getText().toString();
                Msg=Msg.trim();
                // Text that is empty or only whitespace is ignored. The input keeps its content in
                // that case.
                if (Msg.length()>0){
                    // An empty adapter means no stored or received messages with this contact, so
                    // the first send also records them as a contact.
                    if (ChatMessagesAdapter.getCount() == 0){
                        AddBuddyAsContact();
                    }
                    inputMsg.setText("");
                    try {
                        // The new message has the current user as sender, a random UUID, one
                        // TextPlain content entry and NotDeliveredToServer status. The status
                        // stays so until RefreshDeliveredMsgsStatus sees its id.
                        Models.ChatsDTO sentMessage = new Models.ChatsDTO();
                        sentMessage.Sender = Util.GetUserId(getActivity());
                        sentMessage.Receiver = ChatBuddy;
                        sentMessage.CreatedOn = new Date();
                        sentMessage.Id = UUID.randomUUID();
                        ArrayList<Models.ChatMessageContentDTO> ChatMessageContents = new ArrayList<>();
                        Models.ChatMessageContentDTO ChatMessageContent = new Models.ChatMessageContentDTO();
                        ChatMessageContent.Contents= Msg;
                        ChatMessageContent.MessageType = Models.ChatMessageType.TextPlain;
                        ChatMessageContents.add(ChatMessageContent);
                        sentMessage.Messages = ChatMessageContents;
                        sentMessage.MsgDeliveryStatus = Models.MsgDeliveryStatus.NotDeliveredToServer;
                        // The message is stored through ChatUtil before it is shown or posted.
                        ChatUtil.AddSentMessage(getActivity(),sentMessage);
                        // The id is recorded before the post, so if RefreshIncomingMessages later
                        // gets this message back it is not added again.
                        DisplayedMessageIds.add(sentMessage.Id.toString());
                        if (ChatMessagesAdapter != null) {
                            ChatMessagesAdapter.addItem(sentMessage);
                            RefreshChatMessagesListView();
                            // Scrolls to the message just added at the end.
                            ChatMessagesListView.setSelection(ChatMessagesAdapter.getCount() - 1);
                        }

                        // Shown first: the hub's delivery tick may come back within this post.
                        SendMessageEvent sendEvent = new SendMessageEvent();
                        sendEvent.ChatMessages = new ArrayList<>();
                        sendEvent.ChatMessages.add(sentMessage);
                        BusProvider.getInstance().post(sendEvent);
                    } catch (Exception ex) {

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks this contact as the active chat again after onPause cleared it. If the application
     * supplies a tracker, it also sends a screen view named after this class.
     */
    @Override
    public void onResume() {
        super.onResume();
        App.AppSettings.ActiveChatUser=ChatBuddy;
        App application = (App) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        if (mTracker!=null) {
            mTracker.setScreenName(getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
