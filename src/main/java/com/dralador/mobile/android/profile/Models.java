/*
 * Defines the data shapes a profile feature exchanges: numeric bounds for age, height and weight,
 * search filter objects seeded from those bounds, coded enumerations, user profile and photo
 * records, and plain records for album and photo data. Each enumeration pairs a constant with an
 * integer code and is serialized as that code in string form through Gson's @SerializedName. It
 * rebuilds a constant from a code through a map filled once when the enum class loads, and it
 * turns its code into a label by indexing an Android string-array resource. SearchPreferences
 * holds lists of these constants as filters, while UserProfile holds one constant of each as a
 * user's own answers.
 */
package com.dralador.mobile.android.profile;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A holder class for user profile related models
 */
public class Models
{

    //region Main Enumerations
    public static Byte MinAge = 18;
    /**
     * The bounds are mutable statics, not constants. SearchPreferences copies them when each
     * instance is built, so reassigning one here changes only preferences created afterwards, not
     * ones that already exist.
     */
    public static Byte MaxAge = 60;

    public static int MinHeight = 120;
    public static int MaxHeight = 250;

    public static int MinWeight = 35;
    public static int MaxWeight = 200;

    /**
     * Both flags are static, so one value is shared across the whole process and is read without
     * any instance. Being static, they are not part of an instance's serialized form.
     */
    public static class ApplicationSettings implements Serializable
    {
        public static boolean PlaySoundOnNotification = true;
        public static boolean VibrateOnNotification = true;
    }

    /**
     * Filter object for a search. The scalar ranges start at the Models bounds and PageNumber
     * starts at 1. Every list and the location stay null until a caller assigns them, so readers
     * must handle null as well as empty lists.
     */
    public static class SearchPreferences
    {
        public int PageNumber = 1;

        /**
         * Copied when the object is constructed, so a fresh instance holds MinAge 18 and MaxAge 60
         * unless the statics were changed first.
         */
        public Byte MinAge = Models.MinAge;
        public Byte MaxAge = Models.MaxAge;

        /**
         * The int bounds are autoboxed into these Integer fields, so a fresh instance holds 120 to
         * 250 and 35 to 200, and a caller may later set either end to null.
         */
        public Integer MinHeight = Models.MinHeight;
        public Integer MaxHeight = Models.MaxHeight;

        public Integer MinWeight = Models.MinWeight;
        public Integer MaxWeight = Models.MaxWeight;

        /**
         * Each City carries its own Distance and coordinates as well as its name parts, so a city
         * filter holds more than a label.
         */
        public List<Country> Countries;
        public List<City> Cities;

        //Preference Fields
        public List<Gender> Gender;

        //Preference Filters
        public List<Religion> Religion;
        public List<Ethnicity> Ethnicity;
        public List<Intent> Intent;
        public List<SexualOrientation> SexualOrientation;

        //Personal Details Filters
        public List<HasKids> HasKids;

        public List<BodyFrame> BodyFrame;
        public List<Education> Education;
        public List<Drinks> Drinks;
        public List<Smokes> Smokes;
        public List<RelationshipStatus> RelationshipStatus;

        //Work details
        public List<Profession> Profession;

        //Location Filter
        public CurrentLocation CurrentLocation;
    }

    /**
     * Location filter holding a named point (Lat, Lng) and a Distance that starts at 100. IsActive
     * starts false, so a freshly built instance is switched off until a caller sets it.
     */
    public static class CurrentLocation
    {
        public String Name;

        public int Distance = 100;

        public double Lat;
        public double Lng;

        public Boolean IsActive = false;
    }

    public static class Country
    {
        public String Name;
        public String CountryCode;
    }

    public static class City
    {
        public String Name;
        public String Region;
        public String Country;
        /**
         * Defaults to 100, the same starting value as CurrentLocation.Distance.
         */
        public int Distance = 100;
        public double Lat;
        public double Lng;

        public String PlaceId;
    }

    public enum SexualOrientation
    {
        @SerializedName("0")
        NotSpecified(0),
        @SerializedName("1")
        Straight(1),
        @SerializedName("2")
        Gay(2),
        @SerializedName("3")
        Lesbian(3),
        @SerializedName("4")
        Bisexual(4),
        @SerializedName("5")
        Pansexual(5);

        /**
         * Set once by the constructor and never changed. It serves both as the key for fromValue
         * and as the array index for getDisplayString.
         */
        private int Value;

        SexualOrientation(int value)
        {
            this.Value = value;
        }

        /**
         * Filled by the static block below. That block must stay below this declaration, because
         * static initialisers run in textual order, and all run after every constant has been
         * built.
         */
        private static final Map<Integer, SexualOrientation> intToTypeMap = new HashMap<>();

        static
        {
            // If two constants shared a code, the later one would overwrite the earlier in the
            // map. Every code here is distinct, so each constant can be reached through fromValue.
            for (SexualOrientation type : SexualOrientation.values())
            {
                intToTypeMap.put(type.Value, type);
            }
        }

        public int getValue()
        {
            return Value;
        }

        /**
         * Looks the code up in the map. A code with no constant, such as 6 or -1, yields null
         * rather than an exception, so callers must check the result before using it.
         */
        public static SexualOrientation fromValue(int _Value)
        {
            SexualOrientation type = intToTypeMap.get(_Value);

            return type;
        }

        /**
         * Indexes the resource's string array directly by code, so the array must list labels in
         * code order with at least Value + 1 entries. For Pansexual (5) it needs six entries, and
         * a shorter array throws ArrayIndexOutOfBoundsException.
         */
        public String getDisplayString(Context Ctx, int ArrayResource)
        {
            String[] Array = Ctx.getResources().getStringArray(ArrayResource);

            return Array[this.Value];
        }
    }

    /**
     * Follows the same code, lookup and label pattern as SexualOrientation, with contiguous codes
     * 0 to 4, so its label array needs at least five entries.
     */
    public enum Intent
    {
        @SerializedName("0")
        NotSpecified(0),
        @SerializedName("1")
        Friendship(1),
        @SerializedName("2")
        CasualNoCommitment(2),
        @SerializedName("3")
        SeriousRelationship(3),
        @SerializedName("4")
        Marriage(4);
        private int Value;

        Intent(int value)
        {
            this.Value = value;
        }

        private static final Map<Integer, Intent> intToTypeMap = new HashMap<>();

        static
        {
            for (Intent type : Intent.values())
            {
                intToTypeMap.put(type.Value, type);
            }
        }

        public int getValue()
        {
            return Value;
        }

        public static Intent fromValue(int _Value)
        {
            Intent type = intToTypeMap.get(_Value);
            return type;
        }

        public String getDisplayString(Context Ctx, int ArrayResource)
        {
            String[] Array = Ctx.getResources().getStringArray(ArrayResource);

            return Array[this.Value];
        }
    }

    /**
     * Codes run 0 to 7 and then jump to 99 for Other. So fromValue(8) returns null, and a direct
     * array index for Other would overflow; getDisplayString below clamps the index instead.
     */
    public enum Ethnicity
    {

        @SerializedName("0")
        NotSpecified(0),
        @SerializedName("1")
        Caucasian(1),
        @SerializedName("2")
        Black(2),
        @SerializedName("3")
        Hispanic(3),
        @SerializedName("4")
        Indian(4),
        @SerializedName("5")
        MiddleEastern(5),
        @SerializedName("6")
        Asian(6),
        @SerializedName("7")
        MixedHeritage(7),
        @SerializedName("99")
        Other(99);

        private int Value;

        private static final Map<Integer, Ethnicity> intToTypeMap = new HashMap<>();

        static
        {
            for (Ethnicity type : Ethnicity.values())
            {
                intToTypeMap.put(type.Value, type);
            }
        }

        /**
         * The constructor sits after the static block, but its position does not matter, because
         * every constant is constructed before any static initialiser runs.
         */
        Ethnicity(int Value)
        {
            this.Value = Value;
        }

        public int getValue()
        {
            return Value;
        }

        public static Ethnicity fromValue(int _Value)
        {
            Ethnicity type = intToTypeMap.get(_Value);
            return type;
        }

        /**
         * Clamps the index so that any code at or past the array's last index returns the last
         * entry. With a nine-entry array (indices 0 to 8), Asian (6) reads index 6, and Other (99)
         * meets 99 >= 8 and reads index 8. A shorter array makes several codes share that last
         * label instead of throwing. An empty array still throws, since the clamp then reads index
         * -1.
         */
        public String getDisplayString(Context Ctx, int ArrayResource)
        {
            String[] Array = Ctx.getResources().getStringArray(ArrayResource);

            if(this.Value >= Array.length - 1)
            {
                return(Array[Array.length - 1]);
            }
            else
            {
                return (Array[this.Value]);
            }
        }
    }

    /**
     * Codes 0 to 9 plus 99 for Other. With the same clamp as Ethnicity, Other takes the array's
     * last label whenever the array has at most 100 entries, since 99 >= length - 1 holds exactly
     * then.
     */
    public enum Religion
    {
        @SerializedName("0")
        NotSpecified(0),
        @SerializedName("1")
        Christian(1),
        @SerializedName("2")
        Muslim(2),
        @SerializedName("3")
        Catholic(3),
        @SerializedName("4")
        Hindu(4),
        @SerializedName("5")
        Agnostic(5),
        @SerializedName("6")
        Buddhist(6),
        @SerializedName("7")
        Anglican(7),
        @SerializedName("8")
        Sikh(8),
        @SerializedName("9")
        Jewish(9),
        @SerializedName("99")
        Other(99);

        private int Value;

        private static final Map<Integer, Religion> intToTypeMap = new HashMap<>();

        static
        {
            for (Religion type : Religion.values())
            {
                intToTypeMap.put(type.Value, type);
            }
        }

        Religion(int Value)
        {
            this.Value = Value;
        }

        public int getValue()
        {
            return Value;
        }

        public static Religion fromValue(int _Value)
        {
            Religion type = intToTypeMap.get(_Value);

            return type;
        }

        public String getDisplayString(Context Ctx, int ArrayResource)
        {
            String[] Array = Ctx.getResources().getStringArray(ArrayResource);

            if(this.Value >= Array.length - 1)
            {
                return(Array[Array.length - 1]);
            }
            else
            {
                return (Array[this.Value]);
            }
        }
    }

    /**
     * Codes 0 to 14, then 99. With a sixteen-entry label array, SelfEmployed (14) reads index 14,
     * and Other (99) is clamped to index 15.
     */
    public enum Profession
    {
        @SerializedName("0")
        NotSpecified(0),
        @SerializedName("1")
        BusinessOwner(1),
        @SerializedName("2")
        SeniorManagement(2),
        @SerializedName("3")
        Management(3),
        @SerializedName("4")
        Professional(4),
        @SerializedName("5")
        Technical(5),
        @SerializedName("6")
        Executive(6),
        @SerializedName("7")
        AdminClericalSecretarial(7),
        @SerializedName("8")
        CustomerServiceRole(8),
        @SerializedName("9")
        Tradesperson(9),
        @SerializedName("10")
        Student(10),
        @SerializedName("11")
        Doctor(11),
        @SerializedName("12")
        Engineer(12),
        @SerializedName("13")
        Retired(13),
        @SerializedName("14")
        SelfEmployed(14),
        @SerializedName("99")
        Other(99);

        private int Value;

        private static final Map<Integer, Profession> intToTypeMap = new HashMap<>();

        static
        {
            for (Profession type : Profession.values())
            {
                intToTypeMap.put(type.Value, type);
            }
        }

        Profession(int value)
        {
            this.Value = value;
        }

        public int getValue()
        {
            return Value;
        }

        public static Profession fromValue(int _Value)
        {
            Profession type = intToTypeMap.get(_Value);
            return type;
        }

        public String getDisplayString(Context Ctx, int ArrayResource)
        {
            String[] Array = Ctx.getResources().getStringArray(ArrayResource);
            if(this.Value >= Array.length - 1)
            {
                return(Array[Array.length - 1]);
            }
            else
            {
                return (Array[this.Value]);
            }
        }
    }

    /**
     * Contiguous codes 0 to 6 with no clamp in getDisplayString, so the label array needs at least
     * seven entries, or Doctorate throws.
     */
    public enum Education
    {
        @SerializedName("0")
        NotSpecified(0),
        @SerializedName("1")
        HighSchool(1),
        @SerializedName("2")
        SomeCollege(2),
        @SerializedName("3")
        Diploma(3),
        @SerializedName("4")
        Degree(4),
        @SerializedName("5")
        PostGrad(5),
        @SerializedName("6")
        Doctorate(6);

        private int Value;

        private static final Map<Integer, Education> intToTypeMap = new HashMap<>();

        static
        {
            for (Education type : Education.values())
            {
                intToTypeMap.put(type.Value, type);
            }
        }

        Education(int value)
        {
            this.Value = value;
        }

        public int getValue()
        {
            return Value;
        }

        public static Education fromValue(int _Value)
        {
            Education type = intToTypeMap.get(_Value);
            return type;
        }

        public String getDisplayString(Context Ctx, int ArrayResource)
        {
            String[] Array = Ctx.getResources().getStringArray(ArrayResource);

            return Array[this.Value];
        }
    }

    /**
     * Codes 0 to 5 with a direct index, so its label array needs six entries in code order.
     */
    public enum BodyFrame
    {
        @SerializedName("0")
        NotSpecified(0),
        @SerializedName("1")
        Slim(1),
        @SerializedName("2")
        Athletic(2),
        @SerializedName("3")
        Average(3),
        @SerializedName("4")
        BitOverweight(4),
        @SerializedName("5")
        Largish(5);

        private int Value;

        private static final Map<Integer, BodyFrame> intToTypeMap = new HashMap<>();

        static
        {
            for (BodyFrame type : BodyFrame.values())
            {
                intToTypeMap.put(type.Value, type);
            }
        }

        BodyFrame(int value)
        {
            this.Value = value;
        }

        public int getValue()
        {
            return Value;
        }

        public static BodyFrame fromValue(int _Value)
        {
            BodyFrame type = intToTypeMap.get(_Value);
            return type;
        }

        public String getDisplayString(Context Ctx, int ArrayResource)
        {
            String[] Array = Ctx.getResources().getStringArray(ArrayResource);

            return Array[this.Value];
        }
    }

    public enum Drinks
    {
        @SerializedName("0")
        NotSpecified(0),
        @SerializedName("1")
        Yes(1),
        @SerializedName("2")
        No(2),
        @SerializedName("3")
        Occassionaly(3);

        private int Value;

        private static final Map<Integer, Drinks> intToTypeMap = new HashMap<>();

        static
        {
            for (Drinks type : Drinks.values())
            {
                intToTypeMap.put(type.Value, type);
            }
        }

        Drinks(int value)
        {
            this.Value = value;
        }

        public int getValue()
        {
            return Value;
        }

        public static Drinks fromValue(int _Value)
        {
            Drinks type = intToTypeMap.get(_Value);
            return type;
        }

        public String getDisplayString(Context Ctx, int ArrayResource)
        {
            String[] Array = Ctx.getResources().getStringArray(ArrayResource);

            return Array[this.Value];
        }
    }

    /**
     * Matches Drinks code for code, but the two are separate types, so a Drinks value cannot be
     * stored in a Smokes field or list.
     */
    public enum Smokes
    {
        @SerializedName("0")
        NotSpecified(0),
        @SerializedName("1")
        Yes(1),
        @SerializedName("2")
        No(2),
        @SerializedName("3")
        Occassionaly(3);

        private int Value;

        private static final Map<Integer, Smokes> intToTypeMap = new HashMap<>();

        static
        {
            for (Smokes type : Smokes.values())
            {
                intToTypeMap.put(type.Value, type);
            }
        }

        Smokes(int value)
        {
            this.Value = value;
        }

        public int getValue()
        {
            return Value;
        }

        public static Smokes fromValue(int _Value)
        {
            Smokes type = intToTypeMap.get(_Value);
            return type;
        }

        public String getDisplayString(Context Ctx, int ArrayResource)
        {
            String[] Array = Ctx.getResources().getStringArray(ArrayResource);

            return Array[this.Value];
        }
    }

    /**
     * Three codes, 0 to 2, read by a direct index, so the label array needs at least three
     * entries.
     */
    public enum HasKids
    {
        @SerializedName("0")
        NotSpecified(0),
        @SerializedName("1")
        Yes(1),
        @SerializedName("2")
        No(2);

        private int Value;

        private static final Map<Integer, HasKids> intToTypeMap = new HashMap<>();

        static
        {
            for (HasKids type : HasKids.values())
            {
                intToTypeMap.put(type.Value, type);
            }
        }

        HasKids(int value)
        {
            this.Value = value;
        }

        public int getValue()
        {
            return Value;
        }

        public static HasKids fromValue(int _Value)
        {
            HasKids type = intToTypeMap.get(_Value);
            return type;
        }

        public String getDisplayString(Context Ctx, int ArrayResource)
        {
            String[] Array = Ctx.getResources().getStringArray(ArrayResource);

            return Array[this.Value];
        }
    }

    /**
     * Codes 0 to 11 with no clamp, so InADomesticPartnership (11) needs a label array of at least
     * twelve entries.
     */
    public enum RelationshipStatus
    {
        @SerializedName("0")
        NotSpecified(0),
        @SerializedName("1")
        Single(1),
        @SerializedName("2")
        InARelationship(2),
        @SerializedName("3")
        Engaged(3),
        @SerializedName("4")
        Married(4),
        @SerializedName("5")
        ItsComplicated(5),
        @SerializedName("6")
        InAnOpenRelationship(6),
        @SerializedName("7")
        Widowed(7),
        @SerializedName("8")
        Separated(8),
        @SerializedName("9")
        Divorced(9),
        @SerializedName("10")
        InACivilPartnership(10),
        @SerializedName("11")
        InADomesticPartnership(11);

        private int Value;

        private static final Map<Integer, RelationshipStatus> intToTypeMap = new HashMap<>();

        static
        {
            for (RelationshipStatus type : RelationshipStatus.values())
            {
                intToTypeMap.put(type.Value, type);
            }
        }

        RelationshipStatus(int value)
        {
            this.Value = value;
        }

        public int getValue()
        {
            return Value;
        }

        public static RelationshipStatus fromValue(int _Value)
        {
            RelationshipStatus type = intToTypeMap.get(_Value);
            return type;
        }

        public String getDisplayString(Context Ctx, int ArrayResource)
        {
            String[] Array = Ctx.getResources().getStringArray(ArrayResource);

            return Array[this.Value];
        }
    }

    /**
     * Uses the clamping label lookup, so Other (99) and any code past the array's end share the
     * array's last label. fromValue still returns null for gaps such as 7.
     */
    public enum Gender
    {
        @SerializedName("0")
        NotSpecified(0),
        @SerializedName("1")
        Male(1),
        @SerializedName("2")
        Female(2),
        @SerializedName("3")
        Agender(3),
        @SerializedName("4")
        Bigender(4),
        @SerializedName("5")
        TransgenderMale(5),
        @SerializedName("6")
        TransgenderFemale(6),
        @SerializedName("99")
        Other(99);

        private int Value;

        private static final Map<Integer, Gender> intToTypeMap = new HashMap<>();

        static
        {
            for (Gender type : Gender.values())
            {
                intToTypeMap.put(type.Value, type);
            }
        }

        Gender(int value)
        {
            this.Value = value;
        }

        public int getValue()
        {
            return Value;
        }

        public String getDisplayString(Context Ctx, int ArrayResource)
        {
            String[] Array = Ctx.getResources().getStringArray(ArrayResource);
            if(this.Value >= Array.length - 1)
            {
                return(Array[Array.length - 1]);
            }
            else
            {
                return (Array[this.Value]);
            }
        }

        public static Gender fromValue(int _Value)
        {
            Gender type = intToTypeMap.get(_Value);
            return type;
        }

    }

    //endregion

    public class UserProfile implements Serializable
    {
        /**
         * UserProfile is a non-static inner class, so new UserProfile() needs an enclosing Models
         * instance. UserId is a primitive long and reads 0 when unset, unlike the boxed fields
         * below, which read null.
         */
        public long UserId;

        public String FirstName;

        /**
         * Each enum field holds one coded answer. Null means no value was set, which differs from
         * the NotSpecified constant with code 0.
         */
        public Gender Gender;

        /**
         * DOB and Age are independent fields, and nothing in this class keeps Age in step with
         * DOB.
         */
        public Date DOB;

        public String Bio;

        public RelationshipStatus RelationshipStatus;
        public SexualOrientation SexualOrientation;
        public HasKids HasKids;
        public Smokes Smokes;
        public Drinks Drinks;
        public Intent Intent;
        public Religion Religion;
        public Profession Profession;
        public Ethnicity Ethnicity;
        public Education Education;
        public BodyFrame BodyFrame;

        public String City;

        public String Country;

        public String RegionName;

        public Integer Height; //In Centimeters
        public Integer Weight; //In Kilograms

        /**
         * PrimaryPic is held separately from the IsPrimary flags in Photos, and nothing here keeps
         * the two in agreement.
         */
        public String PrimaryPic;

        public Integer Income;
        /**
         * Age and NumKids are boxed Byte, so each holds -128 to 127, or null when unset. The
         * search bounds of 18 to 60 fit that range.
         */
        public Byte Age;
        public Byte NumKids;
        /**
         * LikeScore is a primitive int, so an unset score reads as 0, not null.
         */
        public int LikeScore;
        public Date LastSeen;
        public Date ModifiedOn;

        public List<UserPhoto> Photos;
    }

    /**
     * Also a non-static inner class. Id is a boxed Long that may be null, while IsPrimary defaults
     * to false.
     */
    public class UserPhoto implements Serializable
    {
        public Long Id;

        public String FileName;

        public boolean IsPrimary;
    }

    /**
     * All three counters are primitive long, so a missing value reads as 0 rather than null.
     */
    public static class PendingRequestsDTO
    {
        public long PendingRequests;
        public long MaxRequests;
        public long TimeToNextRequestSeconds;
    }

    public static class FBPhoto
    {
        public int width;
        public int height;
        public String source;
        public Date created_time;
        public String picture;
        public String id;
        public String icon;
        public FBImagesSizes[] images;
    }

    public static class FBImagesSizes
    {
        public int width;
        public int height;
        public String source;
    }

    /**
     * Holds only a creation time and an id. FBAlbum refers to it through cover_photo.
     */
    public static class FBCoverPhoto
    {
        public Date created_time;
        public String id;
    }

    /**
     * count is a primitive int, so an absent count reads as 0. cover_photo stays null unless it is
     * supplied.
     */
    public static class FBAlbum
    {
        public String id;
        public String privacy;
        public String name;
        public Date created_time;
        public FBCoverPhoto cover_photo;
        public int count;
    }
}
