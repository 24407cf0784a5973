package com.dralador.mobile.android.chat;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A holder class for chat related models, as sent through the hub and kept in the local store
 */
public class Models
{
    /**
     * One chat message. Sender and Receiver are primitive so that comparing them with a Long
     * compares values.
     */
    public static class ChatsDTO
    {
        public UUID Id;
        public long Sender;
        public long Receiver;
        public Date CreatedOn;
        public MsgDeliveryStatus MsgDeliveryStatus;
        public MsgDeliveryStatusAck MsgDeliveryStatusAck;
        public ArrayList<ChatMessageContentDTO> Messages;
    }

    public static class ChatMessageContentDTO
    {
        public ChatMessageType MessageType;
        public String Contents;
    }

    public enum ChatMessageType
    {
        @SerializedName("0")
        TextPlain
    }

    /**
     * Stored as a Byte column, so every code fits a byte.
     */
    public enum MsgDeliveryStatus
    {
        @SerializedName("0")
        NotDeliveredToServer((byte) 0),
        @SerializedName("1")
        DeliveredToServer((byte) 1),
        @SerializedName("2")
        DeliveredToDevice((byte) 2);

        private byte Value;

        MsgDeliveryStatus(byte value)
        {
            this.Value = value;
        }

        private static final Map<Byte, MsgDeliveryStatus> byteToTypeMap = new HashMap<>();

        static
        {
            for (MsgDeliveryStatus type : MsgDeliveryStatus.values())
            {
                byteToTypeMap.put(type.Value, type);
            }
        }

        public byte getValue()
        {
            return Value;
        }

        public static MsgDeliveryStatus fromValue(byte _Value)
        {
            // Null for a code without a constant.
            return byteToTypeMap.get(_Value);
        }
    }

    /**
     * Whether the sender has been told the message's delivery status. Nullable on a message.
     */
    public enum MsgDeliveryStatusAck
    {
        @SerializedName("0")
        NotAcknowledged((byte) 0),
        @SerializedName("1")
        Acknowledged((byte) 1);

        private byte Value;

        MsgDeliveryStatusAck(byte value)
        {
            this.Value = value;
        }

        private static final Map<Byte, MsgDeliveryStatusAck> byteToTypeMap = new HashMap<>();

        static
        {
            for (MsgDeliveryStatusAck type : MsgDeliveryStatusAck.values())
            {
                byteToTypeMap.put(type.Value, type);
            }
        }

        public byte getValue()
        {
            return Value;
        }

        public static MsgDeliveryStatusAck fromValue(byte _Value)
        {
            // Null for a code without a constant.
            return byteToTypeMap.get(_Value);
        }
    }
}
