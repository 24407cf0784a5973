/*
 * Builds a search-filter screen with five multi-select lists, each listing every value of one
 * enum, and an age-range slider, all editing one shared Models.SearchPreferences object.
 * onCreateView binds the views, loads the preferences and the user profile from AppPreferences,
 * builds the lists and the slider, and then takes the hosting activity as the change callback.
 * Each row click edits that category's list, saves the whole object, notifies the activity, and
 * swaps in a fresh adapter built from the edited list. A null list means no specific choice, which
 * the first row ('Not Specified') stands for. Slider moves write the age bounds through the same
 * save-and-notify path.
 */
package com.dralador.mobile.android.search;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.common.Util;
import com.dralador.mobile.android.profile.Models;

import java.util.ArrayList;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class BasicSearchFragment extends Fragment {

    /**
     * Created in onCreateView; every load and save in this class goes through it.
     */
    private AppPreferences AppPrefs;
    /**
     * Shared by all click listeners and the slider listener, which mutate it in place and save it
     * whole. SetUpBasicSearchViews reads its list fields without a null check, so
     * getSearchPreferences must return a non-null object.
     */
    Models.SearchPreferences mSearchPreferences;
    private Models.UserProfile mUserProfile;
    /**
     * The hosting activity, cast in onCreateView; its OnSearchPreferencesChanged is called after
     * every saved change.
     */
    SearchPreferencesChanged mSearchPreferencesChanged;

    @Bind(R.id.lvGenders) ListView lvGenders;
    /**
     * Holds every Gender value in declaration order, so list position i is the i-th enum value.
     * The click handlers treat position 0 as 'Not Specified', which relies on that declaration
     * order; the same holds for the other four lists.
     */
    ArrayList<Models.Gender> GendersList;

    @Bind(R.id.lvSexualOrientation) ListView lvSexualOrientation;
    ArrayList<Models.SexualOrientation> SexualOrientationList;

    @Bind(R.id.lvSmokes) ListView lvSmokes;
    ArrayList<Models.Smokes> SmokesList;

    @Bind(R.id.lvDrinks) ListView lvDrinks;
    ArrayList<Models.Drinks> DrinksList;

    @Bind(R.id.lvRelationshipStatus) ListView lvRelationshipStatus;
    ArrayList<Models.RelationshipStatus> RelationshipStatusList;

    @Bind(R.id.tvAges) TextView tvAges;
    /**
     * Empty container in the layout; the slider is created in code and added to it.
     */
    @Bind(R.id.AgeRangeContainer) LinearLayout AgeRangeContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        View view = inflater.inflate(R.layout.fragment_basic_search, container, false);
        // Must run before any bound field is used, because SetUpBasicSearchViews touches the list
        // views directly.
        ButterKnife.bind(this, view);

        AppPrefs = new AppPreferences(getActivity().getApplicationContext());
        mSearchPreferences = AppPrefs.getSearchPreferences();
        mUserProfile = AppPrefs.getUserProfile();

        // Needs both the bound views and the loaded preferences and profile, so it comes after
        // both.
        SetUpBasicSearchViews();
        // Throws ClassCastException if the activity does not implement SearchPreferencesChanged.
        // Listeners only fire on later user input, so assigning the field after the setup call is
        // early enough.
        mSearchPreferencesChanged = (SearchPreferencesChanged) getActivity();

        return view;
    }

    /**
     * For each category, copies all enum values into a list, builds an adapter that receives the
     * current selection (possibly null) to draw checked rows, sizes the ListView, and attaches
     * that category's click listener. The age slider is set up between the gender and relationship
     * sections.
     */
    private void SetUpBasicSearchViews(){

        //Genders
        GendersList = new ArrayList<>();
        for (Models.Gender gender : Models.Gender.values()) {
            GendersList.add(gender);
        }
        // The adapter passed to the listener below is this first one; later clicks replace the
        // ListView's adapter but keep using this one for getItem.
        PrefListAdapter GendersAdapter = new PrefListAdapter<>(getActivity(), R.layout.search_pref_checkedtextview_item,
                GendersList, mSearchPreferences.Gender);
        lvGenders.setAdapter(GendersAdapter);
        Util.setListViewHeightBasedOnChildren(lvGenders);
        // The listener edits mSearchPreferences.Gender, which this adapter was built from.
        SetGenderClickListener(lvGenders, GendersAdapter);

        //Age
        SetUpAgeRangeBar();

        //RelationshipStatus
        RelationshipStatusList = new ArrayList<>();
        for (Models.RelationshipStatus relationshipStatus : Models.RelationshipStatus.values()) {
            RelationshipStatusList.add(relationshipStatus);
        }
        PrefListAdapter RelationshipStatusAdapter = new PrefListAdapter<>(getActivity(), R.layout.search_pref_checkedtextview_item,
                RelationshipStatusList, mSearchPreferences.RelationshipStatus);
        lvRelationshipStatus.setAdapter(RelationshipStatusAdapter);
        Util.setListViewHeightBasedOnChildren(lvRelationshipStatus);
        SetRelationshipStatusClickListener(lvRelationshipStatus, RelationshipStatusAdapter);

        //Smokes
        SmokesList = new ArrayList<>();
        for (Models.Smokes smoke : Models.Smokes.values()) {
            SmokesList.add(smoke);
        }
        PrefListAdapter SmokesAdapter = new PrefListAdapter<>(getActivity(), R.layout.search_pref_checkedtextview_item,
                SmokesList, mSearchPreferences.Smokes);
        lvSmokes.setAdapter(SmokesAdapter);
        Util.setListViewHeightBasedOnChildren(lvSmokes);
        SetSmokesClickListener(lvSmokes, SmokesAdapter);

        //Drinks
        DrinksList = new ArrayList<>();
        for (Models.Drinks drink : Models.Drinks.values()) {
            DrinksList.add(drink);
        }
        PrefListAdapter DrinksAdapter = new PrefListAdapter<>(getActivity(), R.layout.search_pref_checkedtextview_item,
                DrinksList, mSearchPreferences.Drinks);
        lvDrinks.setAdapter(DrinksAdapter);
        Util.setListViewHeightBasedOnChildren(lvDrinks);
        SetDrinksClickListener(lvDrinks, DrinksAdapter);

        //SexualOrientation
        SexualOrientationList = new ArrayList<>();
        for (Models.SexualOrientation sexualOrientation : Models.SexualOrientation.values()) {
            SexualOrientationList.add(sexualOrientation);
        }
        PrefListAdapter SexualOrientationAdapter = new PrefListAdapter<>(getActivity(), R.layout.search_pref_checkedtextview_item,
                SexualOrientationList, mSearchPreferences.SexualOrientation);
        lvSexualOrientation.setAdapter(SexualOrientationAdapter);
        Util.setListViewHeightBasedOnChildren(lvSexualOrientation);
        // All five lists share the row layout search_pref_checkedtextview_item, whose
        // CheckedTextView the listeners find by R.id.preference_checkbox.
        SetSexualOrientationClickListener(lvSexualOrientation, SexualOrientationAdapter);
    }

    /**
     * Row 0 works as 'clear all': it is toggled only when specific values are selected, and if it
     * ends up checked the Smokes list becomes null. Other rows toggle their own value in or out,
     * drop NotSpecified from the list, and collapse an empty list to null. For example, with
     * Smokes null, tapping row 2 makes it [value 2]; tapping row 2 again removes it, and the now
     * empty list becomes null. With Smokes null, tapping row 0 does not toggle, so 'Not Specified'
     * cannot be unchecked by tapping it.
     */
    private void SetSmokesClickListener(ListView listView, final PrefListAdapter adapter) {
        AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CheckedTextView checkbox = (CheckedTextView) view.findViewById(R.id.preference_checkbox);

                // Both operands of the single & are plain boolean checks without side effects, so
                // the result is the same as with &&; the null check before && guards the size and
                // contains calls.
                if(position == 0){
                    //Means they clicked on 'Not Specified'.

                    if (mSearchPreferences.Smokes != null &&
                            (mSearchPreferences.Smokes.size() > 0 &
                                    !mSearchPreferences.Smokes.contains(Models.Smokes.NotSpecified))){
                        checkbox.toggle();
                    }

                    // Reads the checkbox state after any toggle above, so a row 0 that was already
                    // checked also clears the list.
                    if (checkbox.isChecked()){
                        mSearchPreferences.Smokes = null;
                    }

                } else {
                    // The toggle flips the row's displayed state, and the list edit below follows
                    // that new state rather than whether the value is already in the list.
                    checkbox.toggle();

                    if(mSearchPreferences.Smokes == null){
                        // Created lazily because null is the stored form of 'no specific choice'.
                        mSearchPreferences.Smokes = new ArrayList<>();
                    }
                    if(checkbox.isChecked()){
                        // getItem maps the position through the captured setup adapter, which is
                        // correct because every Smokes adapter is built over the same SmokesList.
                        mSearchPreferences.Smokes.add((Models.Smokes)adapter.getItem(position));
                    } else {
                        mSearchPreferences.Smokes.remove((Models.Smokes)adapter.getItem(position));
                    }

                    // A specific choice and NotSpecified never stay in the list together;
                    // selecting any real value removes it.
                    if(mSearchPreferences.Smokes.contains(Models.Smokes.NotSpecified)){
                        mSearchPreferences.Smokes.remove(Models.Smokes.NotSpecified);
                    }

                    // Keeps the invariant that the stored list is either null or non-empty.
                    if (mSearchPreferences.Smokes.size() == 0){
                        mSearchPreferences.Smokes = null;
                    }
                }

                // The whole preferences object is saved, not just Smokes, and before the activity
                // is notified, so the callback runs after the change is stored.
                AppPrefs.saveSearchPreferences(mSearchPreferences);

                mSearchPreferencesChanged.OnSearchPreferencesChanged();

                // A new adapter over the edited list replaces the current one, so every row's
                // checked state is redrawn from the preferences rather than left as the toggled
                // views show it. The click listener stays on the ListView, since setAdapter does
                // not remove it.
                PrefListAdapter updatedSmokesAdapter = new PrefListAdapter<>(getActivity(), R.layout.search_pref_checkedtextview_item,
                        SmokesList, mSearchPreferences.Smokes);
                lvSmokes.setAdapter(updatedSmokesAdapter);

                adapter.notifyDataSetChanged();
            }
        };
        listView.setOnItemClickListener(myOnItemClickListener);
    }

    /**
     * Same steps as SetSmokesClickListener, applied to mSearchPreferences.Drinks, DrinksList and
     * lvDrinks.
     */
    private void SetDrinksClickListener(ListView listView, final PrefListAdapter adapter) {
        AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CheckedTextView checkbox = (CheckedTextView) view.findViewById(R.id.preference_checkbox);

                if(position == 0){
                    //Means they clicked on 'Not Specified'.

                    if (mSearchPreferences.Drinks != null &&
                            (mSearchPreferences.Drinks.size() > 0 &
                                    !mSearchPreferences.Drinks.contains(Models.Drinks.NotSpecified))){
                        checkbox.toggle();
                    }

                    if (checkbox.isChecked()){
                        mSearchPreferences.Drinks = null;
                    }

                } else {
                    checkbox.toggle();

                    if(mSearchPreferences.Drinks == null){
                        mSearchPreferences.Drinks = new ArrayList<>();
                    }
                    if(checkbox.isChecked()){
                        // The cast relies on the captured adapter being built over DrinksList.
                        mSearchPreferences.Drinks.add((Models.Drinks)adapter.getItem(position));
                    } else {
                        mSearchPreferences.Drinks.remove((Models.Drinks)adapter.getItem(position));
                    }

                    if(mSearchPreferences.Drinks.contains(Models.Drinks.NotSpecified)){
                        mSearchPreferences.Drinks.remove(Models.Drinks.NotSpecified);
                    }

                    if (mSearchPreferences.Drinks.size() == 0){
                        mSearchPreferences.Drinks = null;
                    }
                }

                // Saves, then notifies, then rebuilds the Drinks adapter, in the same order as the
                // Smokes handler.
                AppPrefs.saveSearchPreferences(mSearchPreferences);

                mSearchPreferencesChanged.OnSearchPreferencesChanged();

                PrefListAdapter updatedDrinksAdapter = new PrefListAdapter<>(getActivity(), R.layout.search_pref_checkedtextview_item,
                        DrinksList, mSearchPreferences.Drinks);
                lvDrinks.setAdapter(updatedDrinksAdapter);

                adapter.notifyDataSetChanged();
            }
        };
        listView.setOnItemClickListener(myOnItemClickListener);
    }

    /**
     * Same steps as SetSmokesClickListener, applied to mSearchPreferences.SexualOrientation,
     * SexualOrientationList and lvSexualOrientation.
     */
    private void SetSexualOrientationClickListener(ListView listView, final PrefListAdapter adapter) {
        AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CheckedTextView checkbox = (CheckedTextView) view.findViewById(R.id.preference_checkbox);

                if(position == 0){
                    //Means they clicked on 'Not Specified'.

                    if (mSearchPreferences.SexualOrientation != null &&
                            (mSearchPreferences.SexualOrientation.size() > 0 &
                                    !mSearchPreferences.SexualOrientation.contains(Models.SexualOrientation.NotSpecified))){
                        checkbox.toggle();
                    }

                    if (checkbox.isChecked()){
                        mSearchPreferences.SexualOrientation = null;
                    }

                } else {
                    checkbox.toggle();

                    if(mSearchPreferences.SexualOrientation == null){
                        mSearchPreferences.SexualOrientation = new ArrayList<>();
                    }
                    if(checkbox.isChecked()){
                        mSearchPreferences.SexualOrientation.add((Models.SexualOrientation)adapter.getItem(position));
                    } else {
                        mSearchPreferences.SexualOrientation.remove((Models.SexualOrientation) adapter.getItem(position));
                    }

                    if(mSearchPreferences.SexualOrientation.contains(Models.SexualOrientation.NotSpecified)){
                        mSearchPreferences.SexualOrientation.remove(Models.SexualOrientation.NotSpecified);
                    }

                    // An empty list is stored as null, so a later tap on row 0 sees no specific
                    // choices and does not toggle.
                    if (mSearchPreferences.SexualOrientation.size() == 0){
                        mSearchPreferences.SexualOrientation = null;
                    }
                }

                AppPrefs.saveSearchPreferences(mSearchPreferences);
                mSearchPreferencesChanged.OnSearchPreferencesChanged();

                // Rebuilt over SexualOrientationList so positions still match the enum order used
                // by the captured adapter.
                PrefListAdapter updatedSexualOrientationAdapter = new PrefListAdapter<>(getActivity(), R.layout.search_pref_checkedtextview_item,
                        SexualOrientationList, mSearchPreferences.SexualOrientation);
                lvSexualOrientation.setAdapter(updatedSexualOrientationAdapter);

                adapter.notifyDataSetChanged();
            }
        };
        listView.setOnItemClickListener(myOnItemClickListener);
    }

    /**
     * Chooses the starting selection in three layers, each overriding the last: the full
     * Models.MinAge to Models.MaxAge range, then a window around the profile age, then any
     * non-zero saved bounds. For example, a profile age of 30 gives 20 to 45, with each end
     * clamped into the model range, and a saved MaxAge of 40 then changes only the upper end,
     * giving 20 to 40. The listener is attached before the label is first set and before the
     * slider is added to the container.
     */
    private void SetUpAgeRangeBar() {

        // create RangeSeekBar as Integer range between the model's min and max age
        RangeSeekBar<Integer> rangeSeekBar = new RangeSeekBar<Integer>(getActivity());
        rangeSeekBar.setRangeValues((int)Models.MinAge, (int)Models.MaxAge);
        rangeSeekBar.setSelectedMinValue((int) Models.MinAge);
        rangeSeekBar.setSelectedMaxValue((int) Models.MaxAge);

        //If user's age has been set use that as default
        if(mUserProfile != null && mUserProfile.Age != null){
            // Window starts 10 years below the profile age and ends 15 above; each end is clamped
            // separately, so a profile near either limit gets a lopsided window.
            int MinAge = mUserProfile.Age - 10;
            if(MinAge < Models.MinAge){
                MinAge = Models.MinAge;
            }

            int MaxAge = mUserProfile.Age + 15;
            if(MaxAge > Models.MaxAge) {
                MaxAge = Models.MaxAge;
            }

            rangeSeekBar.setSelectedMinValue(MinAge);

            rangeSeekBar.setSelectedMaxValue(MaxAge);
        }

        //Use users saved prefs
        if(mSearchPreferences != null){
            // Zero counts as 'not saved', so a stored bound of 0 is never restored and the earlier
            // default stays.
            if(mSearchPreferences.MinAge != 0){
                rangeSeekBar.setSelectedMinValue((int)mSearchPreferences.MinAge);
            }
            if(mSearchPreferences.MaxAge != 0){
                rangeSeekBar.setSelectedMaxValue((int)mSearchPreferences.MaxAge);
            }
        }

        // Set a Listener to listen for changes
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

                // handle changed range values
                mSearchPreferences.MinAge = minValue.byteValue();
                mSearchPreferences.MaxAge = maxValue.byteValue();
                AppPrefs.saveSearchPreferences(mSearchPreferences);
                // With notify-while-dragging enabled below, this listener runs on each drag step,
                // so the save and the activity callback repeat during one drag.
                mSearchPreferencesChanged.OnSearchPreferencesChanged();

                // Always written first, then overwritten with a trailing '+' only when the top
                // thumb is at the model maximum.
                tvAges.setText(minValue + " - " + maxValue);

                // A max of exactly Models.MaxAge is shown as open-ended, for example "25 - 60+".
                if(maxValue.intValue() == Models.MaxAge){
                    tvAges.setText(minValue + " - " + maxValue + "+");
                }
            }
        });

        // Sets the label once from the initial selection, because the listener only runs on later
        // changes; it uses the same '+' rule as the listener.
        tvAges.setText(rangeSeekBar.getSelectedMinValue() + " - " + rangeSeekBar.getSelectedMaxValue());
        if (rangeSeekBar.getSelectedMaxValue().intValue() == Models.MaxAge){
            tvAges.setText(rangeSeekBar.getSelectedMinValue() + " - " + rangeSeekBar.getSelectedMaxValue() + "+");
        }

        // notify the listener while the thumbs are being dragged
        rangeSeekBar.setNotifyWhileDragging(true);

        //set color of the text above the thumbs
        rangeSeekBar.setTextAboveThumbsColorResource(R.color.primary_light_bg);

        // add RangeSeekBar to pre-defined layout
        AgeRangeContainer.addView(rangeSeekBar);
    }

    /**
     * Same steps as SetSmokesClickListener, applied to mSearchPreferences.RelationshipStatus,
     * RelationshipStatusList and lvRelationshipStatus.
     */
    private void SetRelationshipStatusClickListener(ListView listView, final PrefListAdapter adapter) {
        AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CheckedTextView checkbox = (CheckedTextView) view.findViewById(R.id.preference_checkbox);

                if(position == 0){
                    //Means they clicked on 'Not Specified'.

                    if (mSearchPreferences.RelationshipStatus != null &&
                            (mSearchPreferences.RelationshipStatus.size() > 0 &
                                    !mSearchPreferences.RelationshipStatus.contains(Models.RelationshipStatus.NotSpecified))){
                        // Reached only when specific statuses are selected, so a checked 'Not
                        // Specified' row clears them all.
                        checkbox.toggle();
                    }

                    if (checkbox.isChecked()){
                        mSearchPreferences.RelationshipStatus = null;
                    }

                } else {
                    checkbox.toggle();

                    if(mSearchPreferences.RelationshipStatus == null){
                        mSearchPreferences.RelationshipStatus = new ArrayList<>();
                    }
                    if(checkbox.isChecked()){
                        mSearchPreferences.RelationshipStatus.add((Models.RelationshipStatus)adapter.getItem(position));
                    } else {
                        mSearchPreferences.RelationshipStatus.remove((Models.RelationshipStatus)adapter.getItem(position));
                    }

                    if(mSearchPreferences.RelationshipStatus.contains(Models.RelationshipStatus.NotSpecified)){
                        mSearchPreferences.RelationshipStatus.remove(Models.RelationshipStatus.NotSpecified);
                    }

                    // Collapses an empty list to null, the same stored form that a row 0 tap
                    // produces.
                    if (mSearchPreferences.RelationshipStatus.size() == 0){
                        mSearchPreferences.RelationshipStatus = null;
                    }
                }

                AppPrefs.saveSearchPreferences(mSearchPreferences);
                mSearchPreferencesChanged.OnSearchPreferencesChanged();

                PrefListAdapter updatedRelationshipStatusAdapter = new PrefListAdapter<>(getActivity(), R.layout.search_pref_checkedtextview_item,
                        RelationshipStatusList, mSearchPreferences.RelationshipStatus);
                // The new adapter takes the edited RelationshipStatus list (possibly null) to draw
                // checked rows.
                lvRelationshipStatus.setAdapter(updatedRelationshipStatusAdapter);

                adapter.notifyDataSetChanged();
            }
        };
        listView.setOnItemClickListener(myOnItemClickListener);
    }

    /**
     * Same steps as SetSmokesClickListener, applied to mSearchPreferences.Gender, GendersList and
     * lvGenders. For example, with Gender holding two specific values, tapping row 0 toggles its
     * checkbox on and sets Gender to null; tapping one of those two rows instead removes just that
     * value.
     */
    private void SetGenderClickListener(ListView listView, final PrefListAdapter adapter) {
        AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CheckedTextView checkbox = (CheckedTextView) view.findViewById(R.id.preference_checkbox);

                if(position == 0){
                    //Means they clicked on 'Not Specified'.

                    if (mSearchPreferences.Gender != null &&
                            (mSearchPreferences.Gender.size() > 0 &
                            !mSearchPreferences.Gender.contains(Models.Gender.NotSpecified))){
                        checkbox.toggle();
                    }

                    if (checkbox.isChecked()){
                        mSearchPreferences.Gender = null;
                    }

                } else {
                    checkbox.toggle();

                    if(mSearchPreferences.Gender == null){
                        mSearchPreferences.Gender = new ArrayList<>();
                    }
                    if(checkbox.isChecked()){
                        mSearchPreferences.Gender.add((Models.Gender)adapter.getItem(position));
                    } else {
                        mSearchPreferences.Gender.remove((Models.Gender)adapter.getItem(position));
                    }

                    // Removes NotSpecified after every specific add or remove, so a list that was
                    // [NotSpecified] becomes just the tapped value.
                    if(mSearchPreferences.Gender.contains(Models.Gender.NotSpecified)){
                        mSearchPreferences.Gender.remove(Models.Gender.NotSpecified);
                    }

                    if (mSearchPreferences.Gender.size() == 0){
                        mSearchPreferences.Gender = null;
                    }
                }

                // Saves before notifying the activity, so the activity is told only about a stored
                // change.
                AppPrefs.saveSearchPreferences(mSearchPreferences);
                mSearchPreferencesChanged.OnSearchPreferencesChanged();

                PrefListAdapter updatedGendersAdapter = new PrefListAdapter<>(getActivity(), R.layout.search_pref_checkedtextview_item,
                        GendersList, mSearchPreferences.Gender);
                // Replaces the adapter on lvGenders with one built from the edited Gender list;
                // the captured adapter still serves getItem for later clicks.
                lvGenders.setAdapter(updatedGendersAdapter);

                adapter.notifyDataSetChanged();
            }
        };
        listView.setOnItemClickListener(myOnItemClickListener);
    }
}
