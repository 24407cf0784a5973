/*
 * Renders one chat contact as a list row and reports taps on it. The constructor builds one set of
 * image options, holding a rounded-corner displayer and a placeholder image, and the holder reuses
 * that set each time it is bound. onSetValues fills the row from a ChatContacts item: profile
 * picture, name, last message preview, an unread badge and a relative "last sent" label.
 * onSetListeners sends a click on the whole row to the adapter's ChatContactsHolderListener, if
 * one is registered.
 */
package com.dralador.mobile.android.chat;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.ImageUtil;
import com.dralador.mobile.android.common.Util;
import com.dralador.mobile.android.sqldb.ChatContacts;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.contacts_list_row)
public class ChatContactsViewHolder extends ItemViewHolder<ChatContacts> {

    @ViewId(R.id.chat_msg_last_sent)
    TextView chat_msg_last_sent;

    @ViewId(R.id.chat_sender_name)
    TextView chat_sender_name;

    @ViewId(R.id.contacts_list_msg_preview)
    TextView contacts_list_msg_preview;

    @ViewId(R.id.chat_contact_profile_pic)
    ImageView imageViewPerson;

    @ViewId(R.id.chat_unread_msg_count)
    TextView chat_unread_msg_count;

    /**
     * Keeps the root row view so onSetListeners can attach the click handler to the whole row.
     */
    View ViewHolder;

    /**
     * The starting value of 100 is overwritten in the constructor before the displayer is built,
     * so it never reaches the image options.
     */
    private int dpRediusInPx=100;

    private DisplayImageOptions mDisplayImageOptions;

    public ChatContactsViewHolder(View view) {
        super(view);
        ViewHolder=view;
        // Converts a 33 dp corner radius to pixels for this context. The rounded displayer needs
        // the pixel value.
        dpRediusInPx= Util.dpToPx(33,getContext());
        // Shows the default image when the URI is empty or the load fails, and caches results in
        // memory and on disk. Building this once per holder avoids rebuilding it on every bind.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedBitmapDisplayer(dpRediusInPx))
                .build();
    }

    @Override
    public void onSetValues(ChatContacts ChatContact, PositionInfo positionInfo) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage("", imageViewPerson, mDisplayImageOptions);
        // The picture path comes only from the contact's user id; user 42 gives "tiny/42.jpg". The
        // fragment builds its action bar logo from the same tiny/<id>.jpg form.
        String ProfilePicUrl = "tiny/"+ChatContact.getUserId()+".jpg";
        ImageUtil.displayImageFromCDN(ProfilePicUrl,mDisplayImageOptions,imageViewPerson);

        chat_sender_name.setText(ChatContact.getName());
        contacts_list_msg_preview.setText(ChatContact.getLastMessage());
        int UnreadCount = ChatContact.getUnreadCount();
        // The badge shows only for positive counts. A count of zero or less hides it with GONE, so
        // it takes no space in the row.
        if (UnreadCount>0) {
            chat_unread_msg_count.setText(Integer.toString(UnreadCount));
            chat_unread_msg_count.setVisibility(View.VISIBLE);
        }else{
            chat_unread_msg_count.setVisibility(View.GONE);
        }
        Date LastSent=ChatContact.getLastReceivedOn();
        if (LastSent!=null) {
            String FormattedTime;
            // Calendar days in the default time zone, not whole 24-hour periods.
            long DaysDiff = Util.CalendarDaysAgo(LastSent);
            // Only 0 and 1 get special labels. A difference of 0 gives a short, locale-dependent
            // time of day, and 1 gives "Yesterday". Any other value, including a negative one for
            // a future date, falls through to the full date.
            if (DaysDiff==0) {
                DateFormat Formatter = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
                FormattedTime= Formatter.format(LastSent);
            }else if (DaysDiff ==1){
                FormattedTime= "Yesterday";
            }else{
                //all older days
                DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                // The pattern gives an abbreviated month, a two-digit day and a four-digit year,
                // with the month name in the default locale.
                FormattedTime= dateFormat.format(LastSent);
            }
            chat_msg_last_sent.setText(FormattedTime);
            chat_msg_last_sent.setVisibility(View.VISIBLE);
        }else{
            // With no last-received date, the label is hidden entirely rather than left showing an
            // earlier row's text.
            chat_msg_last_sent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSetListeners() {



        ViewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatContactsHolderListener listener = getListener(ChatContactsHolderListener.class);   // Getting the listener
                // The listener is looked up at click time. If the adapter has none of this type,
                // the tap is ignored.
                if (listener != null) {
                    listener.onChatContactClicked(getItem());
                }
            }
        });
    }

    /**
     * Implemented by whoever hosts the adapter. It receives the ChatContacts item bound to the
     * tapped row.
     */
    public interface ChatContactsHolderListener {
        void onChatContactClicked(ChatContacts ChatContact);
    }
}
