/*
 * Decides whether a profile is filled in enough. It needs a photo list of at least five photos and
 * a bio that is not blank after trimming. Beyond that, at most three of thirteen optional details
 * may be left unspecified.
 */
package com.dralador.mobile.android.profile;

public class ProfileUtils {

    /**
     * Checks if user has already complete his profile enough
     * @param userProfile profile to check
     * @return true if profile is complete, false - otherwise
     */
    public static boolean IsProfileComplete(Models.UserProfile userProfile)
    {
        // A null photo list, fewer than five photos, a null bio or a whitespace-only bio returns
        // false without counting the other fields; a null userProfile throws.
        if (userProfile.Photos != null && (userProfile.Photos == null || userProfile.Photos.size() >= 5) &&
                userProfile.Bio != null && !userProfile.Bio.trim().isEmpty())
        {
            // Counts enum fields still at NotSpecified plus a null height or weight. For example,
            // missing height, weight, religion and ethnicity gives 4, so the profile is
            // incomplete, while a count of 3 would pass.
            int InCompleteCount = 0;

            if (userProfile.SexualOrientation== Models.SexualOrientation.NotSpecified){
                InCompleteCount++;
            }
            if (userProfile.Intent== Models.Intent.NotSpecified){
                InCompleteCount++;
            }
            if (userProfile.RelationshipStatus==Models.RelationshipStatus.NotSpecified){
                InCompleteCount++;
            }
            if (userProfile.HasKids==Models.HasKids.NotSpecified){
                InCompleteCount++;
            }
            if (userProfile.Smokes==Models.Smokes.NotSpecified){
                InCompleteCount++;
            }
            if (userProfile.Drinks==Models.Drinks.NotSpecified){
                InCompleteCount++;
            }
            if (userProfile.Height==null){
                InCompleteCount++;
            }
            if (userProfile.Weight==null){
                InCompleteCount++;
            }
            if (userProfile.BodyFrame==Models.BodyFrame.NotSpecified){
                InCompleteCount++;
            }
            if (userProfile.Education==Models.Education.NotSpecified){
                InCompleteCount++;
            }
            if (userProfile.Profession==Models.Profession.NotSpecified){
                InCompleteCount++;
            }
            if (userProfile.Religion==Models.Religion.NotSpecified){
                InCompleteCount++;
            }
            if (userProfile.Ethnicity==Models.Ethnicity.NotSpecified){
                InCompleteCount++;
            }

            //profile considered complete if < 4 required fields have not been specified
            return (InCompleteCount <= 3);
        }
        else
        {
            return false;
        }
    }
}
