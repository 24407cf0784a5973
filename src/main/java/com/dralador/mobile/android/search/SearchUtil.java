/*
 * Fills in default search preferences from the user's profile and saves them. It loads the stored
 * preferences or starts new ones. It sets the gender list and the sexual orientation list only
 * where each is null or empty. Then it writes the result back.
 */
package com.dralador.mobile.android.search;

import android.content.Context;

import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.profile.Models;

import java.util.ArrayList;

public class SearchUtil {
    public static void SetupDefaultSearchParams(Context Ctx, Models.UserProfile UserProfile) {
        AppPreferences AppPrefs = new AppPreferences(Ctx);
        Models.SearchPreferences SearchPreferences = AppPrefs.getSearchPreferences();
        if (SearchPreferences == null) {
            SearchPreferences = new Models.SearchPreferences();
        }

        //set Gender and the SexualOrientation if null or empty
        if (SearchPreferences.Gender == null || SearchPreferences.Gender.size() == 0) {
            SearchPreferences.Gender = new ArrayList<>();
            // A Male profile gives [Female] and a Female profile gives [Male]. Any other gender
            // leaves the list empty, so this block runs again on the next call.
            if (UserProfile.Gender == Models.Gender.Male) {
                SearchPreferences.Gender.add(Models.Gender.Female);
            }
            if (UserProfile.Gender == Models.Gender.Female) {
                SearchPreferences.Gender.add(Models.Gender.Male);
            }
        }
        if (SearchPreferences.SexualOrientation == null || SearchPreferences.SexualOrientation.size() == 0) {
            SearchPreferences.SexualOrientation = new ArrayList<>();
            SearchPreferences.SexualOrientation.add(Models.SexualOrientation.Straight);
        }
        // The preferences are saved on every call, even when no field changed.
        AppPrefs.saveSearchPreferences(SearchPreferences);
    }

}
