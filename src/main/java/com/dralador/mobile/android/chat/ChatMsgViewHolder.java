/*
 * Binds one chat message to a row that holds two mirrored speech bubbles. Messages whose Sender
 * equals the current user's id go on the right, and all others go on the left. onSetValues first
 * turns the creation time into a label: a short time for today, a localized "yesterday" string, or
 * a month-day-year date. It then hides the other side's views and fills the chosen bubble from the
 * first plain-text content item. Only the right-hand branch sets a delivery status label.
 */
package com.dralador.mobile.android.chat;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.Util;
import com.dralador.mobile.android.fonts.FontAwesomeTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.chat_message_row)
public class ChatMsgViewHolder extends ItemViewHolder<Models.ChatsDTO>
{
    /**
     * There are time labels for both sides, and after a bind at most one of them is visible.
     */
    @ViewId(R.id.lblMsgTimeLeft)
    TextView lblMsgTimeLeft;

    @ViewId(R.id.lblMsgTimeRight)
    TextView lblMsgTimeRight;

    /**
     * Only the branch for the user's own messages sets or shows this label.
     */
    @ViewId(R.id.lblMsgDeliveryStatus)
    FontAwesomeTextView lblMsgDeliveryStatus;

    @ViewId(R.id.lLeftSpeechBubble)
    LinearLayout lLeftSpeechBubble;

    @ViewId(R.id.lRightSpeechBubble)
    LinearLayout lRightSpeechBubble;

    @ViewId(R.id.txtMsgRight)
    TextView txtMsgRight;

    @ViewId(R.id.txtMsgLeft)
    TextView txtMsgLeft;

    public ChatMsgViewHolder(View view)
    {
        super(view);
    }

    @Override
    public void onSetValues(Models.ChatsDTO ChatMessage, PositionInfo positionInfo)
    {
        // App.AppSettings.Me is compared with each message's Sender to choose the side.
        long myUserId = App.AppSettings.Me;
        // This stays empty when CreatedOn is null, but then neither time label is made visible, so
        // the empty value is never shown.
        String formattedTime = "";

       Date receivedOn = ChatMessage.CreatedOn;
        if (receivedOn != null)
        {
            // Counts calendar days in the default time zone, not whole 24-hour periods: earlier
            // today shows the time, any time on the day before shows "yesterday". A timestamp
            // later today also gives 0.
            long daysDiff = Util.CalendarDaysAgo(receivedOn);

            if (daysDiff == 0)
            {
                // SHORT gives hours and minutes in the default locale's style, such as 12-hour or
                // 24-hour form.
                @SuppressLint("SimpleDateFormat") DateFormat formatter =
                        DateFormat.getTimeInstance( DateFormat.SHORT, Locale.getDefault() );

                formattedTime = formatter.format(receivedOn);
            }
            else if (daysDiff == 1)
            {
                formattedTime = getContext().getString(R.string.label_yesterday);
            }
            else
            {
                // Fixed pattern with month names in the default locale, used for anything two or
                // more days old or on a later day.
                @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                formattedTime = dateFormat.format(receivedOn);
            }
        }

        // The id match is exact: a message with the user's own Sender id uses the right bubble,
        // and any other id uses the left.
        if (ChatMessage.Sender == myUserId)
        {
            // Both time labels and the status label are hidden before any view is shown, so each
            // bind starts from a known state. Each label then becomes visible again only when its
            // own condition holds.
            lLeftSpeechBubble.setVisibility(View.GONE);
            txtMsgLeft.setVisibility(View.GONE);
            lblMsgTimeLeft.setVisibility(View.GONE);
            lblMsgTimeRight.setVisibility(View.GONE);
            lblMsgDeliveryStatus.setVisibility(View.GONE);

            lRightSpeechBubble.setVisibility(View.VISIBLE);
            txtMsgRight.setVisibility(View.VISIBLE);
            txtMsgRight.setTextIsSelectable(true);
            // The text is cleared first, so a message with no content items, or with a
            // non-plain-text first item, shows an empty bubble rather than text from an earlier
            // bind.
            txtMsgRight.setText("");

            // Only the first content item is shown, and only when it is plain text; else the
            // bubble stays empty.
            if (ChatMessage.Messages != null && ChatMessage.Messages.size() > 0)
            {
                Models.ChatMessageContentDTO firstMessage = ChatMessage.Messages.get(0);
                if (firstMessage.MessageType == Models.ChatMessageType.TextPlain)
                {
                    txtMsgRight.setText(firstMessage.Contents);
                }
            }

            // Time
            if (receivedOn != null)
            {
                lblMsgTimeRight.setVisibility(View.VISIBLE);
                lblMsgTimeRight.setText(formattedTime);
            }

            // Message Delivery Status
            if (ChatMessage.MsgDeliveryStatus == Models.MsgDeliveryStatus.NotDeliveredToServer)
            {
                lblMsgDeliveryStatus.setText(getContext().getString(R.string.fa_clock_o));
                lblMsgDeliveryStatus.setVisibility(View.VISIBLE);
            }
            else if (ChatMessage.MsgDeliveryStatus == Models.MsgDeliveryStatus.DeliveredToServer)
            {
                lblMsgDeliveryStatus.setText(getContext().getString(R.string.fa_check));
                lblMsgDeliveryStatus.setVisibility(View.VISIBLE);
            }
            else if (ChatMessage.MsgDeliveryStatus == Models.MsgDeliveryStatus.DeliveredToDevice)
            {
                lblMsgDeliveryStatus.setText(getContext().getString(R.string.fa_check));
                lblMsgDeliveryStatus.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // This mirrors the sent branch: the right-side views and both time labels are hidden,
            // and the left bubble is then filled the same way.
            lRightSpeechBubble.setVisibility(View.GONE);
            txtMsgRight.setVisibility(View.GONE);
            lblMsgTimeLeft.setVisibility(View.GONE);
            lblMsgTimeRight.setVisibility(View.GONE);

            lLeftSpeechBubble.setVisibility(View.VISIBLE);
            txtMsgLeft.setVisibility(View.VISIBLE);
            txtMsgLeft.setTextIsSelectable(true);
            txtMsgLeft.setText("");

            if (ChatMessage.Messages != null && ChatMessage.Messages.size() > 0)
            {
                Models.ChatMessageContentDTO firstMessage = ChatMessage.Messages.get(0);
                if (firstMessage.MessageType == Models.ChatMessageType.TextPlain)
                {
                    txtMsgLeft.setText(firstMessage.Contents);
                }
            }

            // Time
            if (receivedOn != null)
            {
                // This is the same formattedTime that the right-side label would get, so both
                // sides show a given timestamp identically.
                lblMsgTimeLeft.setVisibility(View.VISIBLE);
                lblMsgTimeLeft.setText(formattedTime);
            }
        }
    }
}
