package com.dralador.mobile.android.common;

import com.dralador.mobile.android.profile.Models.UserProfile;

/**
 * A holder class for the shared models: the API response envelope and the stored settings.
 */
public class Models {

    /**
     * Every API answer is {"Data": ...}. E is the error type; callers always use Object.
     */
    public static class ApiResponse<T, E> {
        public T Data;
    }

    public static class AuthTokenResponse {
        public String Token;
        public UserProfile Profile;
    }

    /**
     * Notification settings; both are on until the user turns them off.
     */
    public static class Settings {
        public boolean PlaySoundOnNewMessage = true;
        public boolean VibrateOnNewMessage = true;
    }

    /**
     * Cached referral link; null or empty means not fetched yet.
     */
    public static class AppInvitesSettings {
        public String AppInviteUrl;
    }

    public enum NotificationType {
        ChatMessage
    }
}
