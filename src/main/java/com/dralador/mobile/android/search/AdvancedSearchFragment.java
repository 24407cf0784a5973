/*
 * Lets the user edit advanced search filters: a height range, a weight range and seven
 * multi-choice lists, all held in one SearchPreferences object loaded from AppPreferences.
 * onCreateView binds the views, loads the saved preferences and builds each control. Every range
 * bar and list gets a listener that edits its part of the shared object, saves the whole object
 * back through AppPreferences and calls the host activity's OnSearchPreferencesChanged. In each
 * list filter, null stands for no choice, and the first row works as a "Not Specified" entry that
 * clears the selection. The host activity must implement SearchPreferencesChanged.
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

public class AdvancedSearchFragment extends Fragment {

    /**
     * Created in onCreateView from the application context; the initial load and every save in the
     * listeners go through this instance.
     */
    private AppPreferences AppPrefs;
    private Models.UserProfile mUserProfile;

    /**
     * Empty containers in the layout. SetUpHeightRangeBar and SetUpWeightRangeBar add the
     * RangeSeekBar they create into these at runtime.
     */
    @Bind(R.id.HeightRangeContainer) LinearLayout HeightRangeContainer;
    @Bind(R.id.WeightRangeContainer) LinearLayout WeightRangeContainer;

    /**
     * Labels that show the selected range, for example "150cm - 190cm". They are set once during
     * setup and again on every change of the matching bar.
     */
    @Bind(R.id.tvHeight) TextView tvHeight;
    @Bind(R.id.tvWeight) TextView tvWeight;

    /**
     * One checkable list per filter. Each row comes from the enum list of the same name, and its
     * checked state comes from the matching field of mSearchPreferences.
     */
    @Bind(R.id.lvIntent) ListView lvIntent;
    @Bind(R.id.lvEthnicity) ListView lvEthnicity;
    @Bind(R.id.lvReligion) ListView lvReligion;
    @Bind(R.id.lvProfession) ListView lvProfession;
    @Bind(R.id.lvEducation) ListView lvEducation;
    @Bind(R.id.lvBodyFrame) ListView lvBodyFrame;
    @Bind(R.id.lvHasKids) ListView lvHasKids;

    /**
     * Each list holds its enum's constants in values() order, so a row position maps directly to a
     * constant and position 0 is the first constant. They are fields because the click listeners
     * rebuild their adapters from these same lists.
     */
    ArrayList<Models.Intent> IntentList;
    ArrayList<Models.Ethnicity> EthnicityList;
    ArrayList<Models.Religion> ReligionList;
    ArrayList<Models.Profession> ProfessionList;
    ArrayList<Models.Education> EducationList;
    ArrayList<Models.BodyFrame> BodyFrameList;
    ArrayList<Models.HasKids> HasKidsList;

    /**
     * Host activity, cast in onCreateView. Every listener calls it after saving so the activity
     * can react to the new filters.
     */
    SearchPreferencesChanged mSearchPreferencesChanged;
    /**
     * Single shared state edited by all listeners. Each change saves the whole object, not only
     * the filter that was edited. The row-click path turns a list emptied by unchecking into null.
     */
    Models.SearchPreferences mSearchPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binding comes first because every setup method below reads the bound views.
        View v = inflater.inflate(R.layout.fragment_advanced_search, container, false);
        ButterKnife.bind(this, v);

        // Preferences are loaded before SetUpAdvancedSearchViews, because the range bars and list
        // adapters take their starting state from mSearchPreferences.
        AppPrefs = new AppPreferences(getActivity().getApplicationContext());
        mSearchPreferences = AppPrefs.getSearchPreferences();
        mUserProfile = AppPrefs.getUserProfile();

        SetUpAdvancedSearchViews();
        // The cast throws ClassCastException unless the host activity implements
        // SearchPreferencesChanged. Assigning it last still works: the range listeners are
        // registered after the initial thumb positions are set, and the list listeners fire only
        // on taps, so none of them runs before this line.
        mSearchPreferencesChanged = (SearchPreferencesChanged) getActivity();

        return v;
    }

    /**
     * Builds both range bars first, then repeats one pattern for each of the seven lists. The
     * pattern is: copy the enum constants, wrap them in a PrefListAdapter with that filter's saved
     * selection, size the list through Util, and attach that filter's click listener.
     */
    private void SetUpAdvancedSearchViews() {
        SetUpHeightRangeBar();
        SetUpWeightRangeBar();

        IntentList = new ArrayList<>();
        for(Models.Intent i : Models.Intent.values()){
            IntentList.add(i);
        }
        // The fourth argument is the saved list for this filter and is null when nothing is
        // chosen. The same adapter is handed to the listener, which uses it to map a tapped
        // position back to an enum constant.
        PrefListAdapter IntentAdapter = new PrefListAdapter(getActivity(),
                R.layout.search_pref_checkedtextview_item, IntentList, mSearchPreferences.Intent);
        lvIntent.setAdapter(IntentAdapter);
        Util.setListViewHeightBasedOnChildren(lvIntent);
        SetIntentClickListener(lvIntent, IntentAdapter);

        EthnicityList = new ArrayList<>();
        for(Models.Ethnicity e : Models.Ethnicity.values()){
            EthnicityList.add(e);
        }
        PrefListAdapter EthnicityAdapter = new PrefListAdapter(getActivity(),
                R.layout.search_pref_checkedtextview_item, EthnicityList, mSearchPreferences.Ethnicity);
        lvEthnicity.setAdapter(EthnicityAdapter);
        Util.setListViewHeightBasedOnChildren(lvEthnicity);
        SetEthnicityClickListener(lvEthnicity, EthnicityAdapter);

        ReligionList = new ArrayList<>();
        for(Models.Religion r : Models.Religion.values()){
            ReligionList.add(r);
        }
        PrefListAdapter ReligionAdapter = new PrefListAdapter(getActivity(),
                R.layout.search_pref_checkedtextview_item, ReligionList, mSearchPreferences.Religion);
        lvReligion.setAdapter(ReligionAdapter);
        Util.setListViewHeightBasedOnChildren(lvReligion);
        SetReligionClickListener(lvReligion, ReligionAdapter);

        ProfessionList = new ArrayList<>();
        for(Models.Profession p : Models.Profession.values()){
            ProfessionList.add(p);
        }
        PrefListAdapter ProfessionAdapter = new PrefListAdapter(getActivity(),
                R.layout.search_pref_checkedtextview_item, ProfessionList, mSearchPreferences.Profession);
        lvProfession.setAdapter(ProfessionAdapter);
        Util.setListViewHeightBasedOnChildren(lvProfession);
        SetProfessionClickListener(lvProfession, ProfessionAdapter);

        EducationList = new ArrayList<>();
        for(Models.Education e : Models.Education.values()){
            EducationList.add(e);
        }
        PrefListAdapter EducationAdapter = new PrefListAdapter(getActivity(),
                R.layout.search_pref_checkedtextview_item, EducationList, mSearchPreferences.Education);
        lvEducation.setAdapter(EducationAdapter);
        Util.setListViewHeightBasedOnChildren(lvEducation);
        SetEducationClickListener(lvEducation, EducationAdapter);

        BodyFrameList = new ArrayList<>();
        for(Models.BodyFrame bf : Models.BodyFrame.values()){
            BodyFrameList.add(bf);
        }
        PrefListAdapter BodyFrameAdapter = new PrefListAdapter(getActivity(),
                R.layout.search_pref_checkedtextview_item, BodyFrameList, mSearchPreferences.BodyFrame);
        lvBodyFrame.setAdapter(BodyFrameAdapter);
        Util.setListViewHeightBasedOnChildren(lvBodyFrame);
        SetBodyFrameClickListener(lvBodyFrame, BodyFrameAdapter);

        HasKidsList = new ArrayList<>();
        for(Models.HasKids hk : Models.HasKids.values()){
            HasKidsList.add(hk);
        }
        PrefListAdapter HasKidsAdapter = new PrefListAdapter(getActivity(),
                R.layout.search_pref_checkedtextview_item, HasKidsList, mSearchPreferences.HasKids);
        lvHasKids.setAdapter(HasKidsAdapter);
        Util.setListViewHeightBasedOnChildren(lvHasKids);
        SetHasKidsClickListener(lvHasKids, HasKidsAdapter);
    }

    /**
     * Creates a height bar spanning Models.MinHeight to Models.MaxHeight and places its thumbs at
     * the saved range. It then keeps mSearchPreferences, storage and tvHeight in step as the
     * thumbs move.
     */
    private void SetUpHeightRangeBar() {
        // Setting the standard values to the range.
        final RangeSeekBar<Integer> rangeSeekBar = new RangeSeekBar<>(getActivity());
        rangeSeekBar.setRangeValues(Models.MinHeight, Models.MaxHeight);
        // Thumbs start at the full range, so a missing or half-saved range still yields a complete
        // selection.
        rangeSeekBar.setSelectedMinValue(Models.MinHeight);
        rangeSeekBar.setSelectedMaxValue(Models.MaxHeight);

        if(mSearchPreferences != null){
            // Zero counts as unset, like null, and each bound is checked separately. With a saved
            // MinHeight of 0 and MaxHeight of 180, the min thumb stays at Models.MinHeight and
            // only the max thumb moves to 180.
            if(mSearchPreferences.MinHeight != null && mSearchPreferences.MinHeight != 0){
                rangeSeekBar.setSelectedMinValue(mSearchPreferences.MinHeight);
            }
            if(mSearchPreferences.MaxHeight != null && mSearchPreferences.MaxHeight != 0){
                rangeSeekBar.setSelectedMaxValue(mSearchPreferences.MaxHeight);
            }
        }

        // Registered after the initial thumb positions are set, so setup itself triggers no save.
        // Each call overwrites both bounds with the values the bar reports, even when only one
        // thumb moved.
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                mSearchPreferences.MinHeight = minValue;
                mSearchPreferences.MaxHeight = maxValue;
                // Saving comes before the callback, so the stored preferences already hold the new
                // range when the activity is notified.
                AppPrefs.saveSearchPreferences(mSearchPreferences);
                mSearchPreferencesChanged.OnSearchPreferencesChanged();
                // A min of 155 and a max of 185 give the label "155cm - 185cm".
                tvHeight.setText(minValue + "cm - " + maxValue + "cm");
            }
        });

        // Sets the label once from the thumbs' starting values, so it is correct before the first
        // drag.
        tvHeight.setText(rangeSeekBar.getSelectedMinValue() + "cm - " +
                rangeSeekBar.getSelectedMaxValue() + "cm");

        // With notify-while-dragging on, the listener runs repeatedly during a drag. Each
        // intermediate range is saved and reported, not only the final one.
        rangeSeekBar.setNotifyWhileDragging(true);
        rangeSeekBar.setTextAboveThumbsColorResource(R.color.primary_light_bg);
        // The bar exists only in code; adding it to the bound container is what puts it on screen.
        HeightRangeContainer.addView(rangeSeekBar);
    }

    /**
     * Same steps as the height bar, applied to the weight bounds and tvWeight with a "kg" suffix.
     */
    private void SetUpWeightRangeBar() {
        // Setting the standard values to the range.
        final RangeSeekBar<Integer> rangeSeekBar = new RangeSeekBar<>(getActivity());
        rangeSeekBar.setRangeValues(Models.MinWeight, Models.MaxWeight);
        rangeSeekBar.setSelectedMinValue(Models.MinWeight);
        rangeSeekBar.setSelectedMaxValue(Models.MaxWeight);

        if(mSearchPreferences != null){
            // As with height, a saved 0 keeps the default thumb. MinWeight 60 with MaxWeight 0
            // puts the thumbs at 60 and at Models.MaxWeight.
            if(mSearchPreferences.MinWeight != null && mSearchPreferences.MinWeight != 0){
                rangeSeekBar.setSelectedMinValue(mSearchPreferences.MinWeight);
            }
            if(mSearchPreferences.MaxWeight != null && mSearchPreferences.MaxWeight != 0){
                rangeSeekBar.setSelectedMaxValue(mSearchPreferences.MaxWeight);
            }
        }

        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                mSearchPreferences.MinWeight = minValue;
                mSearchPreferences.MaxWeight = maxValue;
                // Saving comes before the callback here too, so the activity sees the stored
                // weight range already updated.
                AppPrefs.saveSearchPreferences(mSearchPreferences);
                mSearchPreferencesChanged.OnSearchPreferencesChanged();
                // Values of 60 and 90 give "60kg - 90kg".
                tvWeight.setText(minValue + "kg - " + maxValue + "kg");
            }
        });

        tvWeight.setText(rangeSeekBar.getSelectedMinValue() + "kg - " +
                rangeSeekBar.getSelectedMaxValue() + "kg");

        // As with height, every step of a drag saves and notifies.
        rangeSeekBar.setNotifyWhileDragging(true);
        rangeSeekBar.setTextAboveThumbsColorResource(R.color.primary_light_bg);
        WeightRangeContainer.addView(rangeSeekBar);
    }

    /**
     * Attaches the row-tap handler for the intent list. The handler reads the tapped row's
     * CheckedTextView and updates mSearchPreferences.Intent. It then saves, notifies the activity
     * and gives the list a fresh adapter built from the updated selection.
     */
    private void SetIntentClickListener(ListView listView, final PrefListAdapter adapter){
        AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check state is read from and flipped on the row view itself, and that state
                // decides what is stored.
                CheckedTextView ctv = (CheckedTextView) view.findViewById(R.id.preference_checkbox);
                // Position 0 is the first constant of Models.Intent.values(). This branch treats
                // it as Not Specified and never adds it to the list.
                if(position == 0){ //Not Specified
                    // Because & binds tighter than &&, this reads as non-null && (non-empty &
                    // lacks NotSpecified). The size and contains calls therefore run only when the
                    // list exists, and the toggle happens only when specific values are stored.
                    if(mSearchPreferences.Intent != null &&
                            mSearchPreferences.Intent.size() > 0 &
                                    !mSearchPreferences.Intent.contains(Models.Intent.NotSpecified)){
                        ctv.toggle(); // Unchecking Not Specified
                    }
                    // A checked Not Specified row clears the filter to null. Example: Intent holds
                    // two values and the row was unchecked; the toggle checks it and the list
                    // becomes null. If the list was already null, nothing is toggled, and an
                    // already-checked row simply keeps it null.
                    if(ctv.isChecked()){
                        mSearchPreferences.Intent = null;
                    }
                } else {
                    // For any other row the tap flips its check, and the new state decides whether
                    // the constant is added or removed.
                    ctv.toggle();
                    // Created only when needed, because null is the stored form of no selection.
                    if (mSearchPreferences.Intent == null) {
                        mSearchPreferences.Intent = new ArrayList<>();
                    }
                    if (ctv.isChecked()) {
                        // The cast relies on the adapter's item at this position being a
                        // Models.Intent taken from IntentList.
                        mSearchPreferences.Intent.add((Models.Intent) adapter.getItem(position));
                    } else {
                        mSearchPreferences.Intent.remove((Models.Intent) adapter.getItem(position));
                    }
                    // Picking a specific value drops Not Specified, so this branch never stores
                    // the two together.
                    if (mSearchPreferences.Intent.contains(Models.Intent.NotSpecified)) {
                        mSearchPreferences.Intent.remove(Models.Intent.NotSpecified);
                    }
                    // Unchecking the last value turns the empty list back into null: [X] with X
                    // unchecked becomes [] and then null. This branch therefore always leaves
                    // either null or a non-empty list without Not Specified.
                    if (mSearchPreferences.Intent.size() == 0) {
                        mSearchPreferences.Intent = null;
                    }
                }
                // Both branches end here, so every tap saves and notifies, even one that changed
                // nothing.
                AppPrefs.saveSearchPreferences(mSearchPreferences);
                mSearchPreferencesChanged.OnSearchPreferencesChanged();
                // A new adapter is built from the updated list, so every row's check state is
                // recomputed from mSearchPreferences. lvIntent is the same ListView that was
                // passed in as listView.
                PrefListAdapter Adapter = new PrefListAdapter(getActivity(),
                        R.layout.search_pref_checkedtextview_item, IntentList, mSearchPreferences.Intent);
                lvIntent.setAdapter(Adapter);
                adapter.notifyDataSetChanged();
            }
        };
        listView.setOnItemClickListener(myOnItemClickListener);
    }

    /**
     * Same handling as the intent list, applied to mSearchPreferences.Ethnicity, EthnicityList and
     * lvEthnicity.
     */
    private void SetEthnicityClickListener(ListView listView, final PrefListAdapter adapter){
        AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckedTextView ctv = (CheckedTextView) view.findViewById(R.id.preference_checkbox);
                if(position == 0){ //Not Specified
                    // Not Specified is toggled only when specific ethnicities are stored; if the
                    // row ends up checked, the field is cleared to null.
                    if(mSearchPreferences.Ethnicity != null &&
                            mSearchPreferences.Ethnicity.size() > 0 &
                            !mSearchPreferences.Ethnicity.contains(Models.Ethnicity.NotSpecified)){
                        ctv.toggle(); // Unchecking Not Specified
                    }
                    if(ctv.isChecked()){
                        mSearchPreferences.Ethnicity = null;
                    }
                } else {
                    ctv.toggle();
                    if (mSearchPreferences.Ethnicity == null) {
                        mSearchPreferences.Ethnicity = new ArrayList<>();
                    }
                    if (ctv.isChecked()) {
                        mSearchPreferences.Ethnicity.add((Models.Ethnicity) adapter.getItem(position));
                    } else {
                        mSearchPreferences.Ethnicity.remove((Models.Ethnicity) adapter.getItem(position));
                    }
                    // Choosing a specific ethnicity removes Not Specified from the stored list.
                    if (mSearchPreferences.Ethnicity.contains(Models.Ethnicity.NotSpecified)) {
                        mSearchPreferences.Ethnicity.remove(Models.Ethnicity.NotSpecified);
                    }
                    // Removing the last chosen ethnicity stores null rather than an empty list.
                    if (mSearchPreferences.Ethnicity.size() == 0) {
                        mSearchPreferences.Ethnicity = null;
                    }
                }
                AppPrefs.saveSearchPreferences(mSearchPreferences);
                mSearchPreferencesChanged.OnSearchPreferencesChanged();
                // Rebuilt from the updated field so the row checks match what was just saved.
                PrefListAdapter Adapter = new PrefListAdapter(getActivity(),
                        R.layout.search_pref_checkedtextview_item, EthnicityList, mSearchPreferences.Ethnicity);
                lvEthnicity.setAdapter(Adapter);
                adapter.notifyDataSetChanged();
            }
        };
        listView.setOnItemClickListener(myOnItemClickListener);
    }

    /**
     * Same tap handling for religion: position 0 can clear mSearchPreferences.Religion to null,
     * and any other row adds or removes its constant.
     */
    private void SetReligionClickListener(ListView listView, final PrefListAdapter adapter){
        AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckedTextView ctv = (CheckedTextView) view.findViewById(R.id.preference_checkbox);
                if(position == 0){ //Not Specified
                    // Evaluated as non-null && (non-empty & no Not Specified), so no call is made
                    // on a null list.
                    if(mSearchPreferences.Religion != null &&
                            mSearchPreferences.Religion.size() > 0 &
                            !mSearchPreferences.Religion.contains(Models.Religion.NotSpecified)){
                        ctv.toggle(); // Unchecking Not Specified
                    }
                    if(ctv.isChecked()){
                        mSearchPreferences.Religion = null;
                    }
                } else {
                    ctv.toggle();
                    if (mSearchPreferences.Religion == null) {
                        mSearchPreferences.Religion = new ArrayList<>();
                    }
                    if (ctv.isChecked()) {
                        mSearchPreferences.Religion.add((Models.Religion) adapter.getItem(position));
                    } else {
                        mSearchPreferences.Religion.remove((Models.Religion) adapter.getItem(position));
                    }
                    if (mSearchPreferences.Religion.contains(Models.Religion.NotSpecified)) {
                        mSearchPreferences.Religion.remove(Models.Religion.NotSpecified);
                    }
                    // An emptied religion list is stored as null, the same as never choosing one.
                    if (mSearchPreferences.Religion.size() == 0) {
                        mSearchPreferences.Religion = null;
                    }
                }
                AppPrefs.saveSearchPreferences(mSearchPreferences);
                mSearchPreferencesChanged.OnSearchPreferencesChanged();
                // The fresh adapter replaces the one from SetUpAdvancedSearchViews. The adapter
                // passed in still maps later taps to constants correctly, since both are built
                // from ReligionList.
                PrefListAdapter Adapter = new PrefListAdapter(getActivity(),
                        R.layout.search_pref_checkedtextview_item, ReligionList, mSearchPreferences.Religion);
                lvReligion.setAdapter(Adapter);
                adapter.notifyDataSetChanged();
            }
        };
        listView.setOnItemClickListener(myOnItemClickListener);
    }

    /**
     * Profession version of the same handler. It writes only mSearchPreferences.Profession but
     * saves the whole preferences object.
     */
    private void SetProfessionClickListener(ListView listView, final PrefListAdapter adapter){
        AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckedTextView ctv = (CheckedTextView) view.findViewById(R.id.preference_checkbox);
                if(position == 0){ //Not Specified
                    if(mSearchPreferences.Profession != null &&
                            mSearchPreferences.Profession.size() > 0 &
                            !mSearchPreferences.Profession.contains(Models.Profession.NotSpecified)){
                        ctv.toggle(); // Unchecking Not Specified
                    }
                    // A checked Not Specified row drops every chosen profession by setting the
                    // field to null.
                    if(ctv.isChecked()){
                        mSearchPreferences.Profession = null;
                    }
                } else {
                    ctv.toggle();
                    if (mSearchPreferences.Profession == null) {
                        mSearchPreferences.Profession = new ArrayList<>();
                    }
                    if (ctv.isChecked()) {
                        mSearchPreferences.Profession.add((Models.Profession) adapter.getItem(position));
                    } else {
                        mSearchPreferences.Profession.remove((Models.Profession) adapter.getItem(position));
                    }
                    // Choosing a profession removes Not Specified from the stored list.
                    if (mSearchPreferences.Profession.contains(Models.Profession.NotSpecified)) {
                        mSearchPreferences.Profession.remove(Models.Profession.NotSpecified);
                    }
                    if (mSearchPreferences.Profession.size() == 0) {
                        mSearchPreferences.Profession = null;
                    }
                }
                AppPrefs.saveSearchPreferences(mSearchPreferences);
                mSearchPreferencesChanged.OnSearchPreferencesChanged();
                // Recreated from the saved field so the rows show the stored selection.
                PrefListAdapter Adapter = new PrefListAdapter(getActivity(),
                        R.layout.search_pref_checkedtextview_item, ProfessionList, mSearchPreferences.Profession);
                lvProfession.setAdapter(Adapter);
                adapter.notifyDataSetChanged();
            }
        };
        listView.setOnItemClickListener(myOnItemClickListener);
    }

    /**
     * Education version of the same handler, tied to EducationList and lvEducation.
     */
    private void SetEducationClickListener(ListView listView, final PrefListAdapter adapter){
        AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckedTextView ctv = (CheckedTextView) view.findViewById(R.id.preference_checkbox);
                if(position == 0){ //Not Specified
                    if(mSearchPreferences.Education != null &&
                            mSearchPreferences.Education.size() > 0 &
                            !mSearchPreferences.Education.contains(Models.Education.NotSpecified)){
                        ctv.toggle(); // Unchecking Not Specified
                    }
                    // If the first row ends checked, the education filter is cleared to null.
                    if(ctv.isChecked()){
                        mSearchPreferences.Education = null;
                    }
                } else {
                    ctv.toggle();
                    if (mSearchPreferences.Education == null) {
                        mSearchPreferences.Education = new ArrayList<>();
                    }
                    if (ctv.isChecked()) {
                        mSearchPreferences.Education.add((Models.Education) adapter.getItem(position));
                    } else {
                        mSearchPreferences.Education.remove((Models.Education) adapter.getItem(position));
                    }
                    if (mSearchPreferences.Education.contains(Models.Education.NotSpecified)) {
                        mSearchPreferences.Education.remove(Models.Education.NotSpecified);
                    }
                    // An empty education list is stored as null.
                    if (mSearchPreferences.Education.size() == 0) {
                        mSearchPreferences.Education = null;
                    }
                }
                AppPrefs.saveSearchPreferences(mSearchPreferences);
                mSearchPreferencesChanged.OnSearchPreferencesChanged();
                PrefListAdapter Adapter = new PrefListAdapter(getActivity(),
                        R.layout.search_pref_checkedtextview_item, EducationList, mSearchPreferences.Education);
                lvEducation.setAdapter(Adapter);
                adapter.notifyDataSetChanged();
            }
        };
        listView.setOnItemClickListener(myOnItemClickListener);
    }

    /**
     * Body-frame version of the same handler, writing mSearchPreferences.BodyFrame.
     */
    private void SetBodyFrameClickListener(ListView listView, final PrefListAdapter adapter){
        AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckedTextView ctv = (CheckedTextView) view.findViewById(R.id.preference_checkbox);
                if(position == 0){ //Not Specified
                    if(mSearchPreferences.BodyFrame != null &&
                            mSearchPreferences.BodyFrame.size() > 0 &
                            !mSearchPreferences.BodyFrame.contains(Models.BodyFrame.NotSpecified)){
                        ctv.toggle(); // Unchecking Not Specified
                    }
                    // A checked Not Specified row clears the body-frame filter to null.
                    if(ctv.isChecked()){
                        mSearchPreferences.BodyFrame = null;
                    }
                } else {
                    ctv.toggle();
                    if (mSearchPreferences.BodyFrame == null) {
                        mSearchPreferences.BodyFrame = new ArrayList<>();
                    }
                    if (ctv.isChecked()) {
                        mSearchPreferences.BodyFrame.add((Models.BodyFrame) adapter.getItem(position));
                    } else {
                        mSearchPreferences.BodyFrame.remove((Models.BodyFrame) adapter.getItem(position));
                    }
                    // Selecting a body frame strips Not Specified from the stored list.
                    if (mSearchPreferences.BodyFrame.contains(Models.BodyFrame.NotSpecified)) {
                        mSearchPreferences.BodyFrame.remove(Models.BodyFrame.NotSpecified);
                    }
                    // After the last body frame is unchecked, the field becomes null again.
                    if (mSearchPreferences.BodyFrame.size() == 0) {
                        mSearchPreferences.BodyFrame = null;
                    }
                }
                AppPrefs.saveSearchPreferences(mSearchPreferences);
                mSearchPreferencesChanged.OnSearchPreferencesChanged();
                PrefListAdapter Adapter = new PrefListAdapter(getActivity(),
                        R.layout.search_pref_checkedtextview_item, BodyFrameList, mSearchPreferences.BodyFrame);
                lvBodyFrame.setAdapter(Adapter);
                adapter.notifyDataSetChanged();
            }
        };
        listView.setOnItemClickListener(myOnItemClickListener);
    }

    /**
     * Handler for the has-kids list. Together with the six above it makes seven handlers that
     * differ only in the field, enum list and ListView they use, so a change to the selection
     * rules has to be made in each one.
     */
    private void SetHasKidsClickListener(ListView listView, final PrefListAdapter adapter){
        AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckedTextView ctv = (CheckedTextView) view.findViewById(R.id.preference_checkbox);
                if(position == 0){ //Not Specified
                    if(mSearchPreferences.HasKids != null &&
                            mSearchPreferences.HasKids.size() > 0 &
                                    !mSearchPreferences.HasKids.contains(Models.HasKids.NotSpecified)){
                        ctv.toggle(); // Unchecking Not Specified
                    }
                    // If the first row ends checked, the has-kids filter is cleared to null.
                    if(ctv.isChecked()){
                        mSearchPreferences.HasKids = null;
                    }
                } else {
                    ctv.toggle();
                    if (mSearchPreferences.HasKids == null) {
                        mSearchPreferences.HasKids = new ArrayList<>();
                    }
                    if (ctv.isChecked()) {
                        mSearchPreferences.HasKids.add((Models.HasKids) adapter.getItem(position));
                    } else {
                        mSearchPreferences.HasKids.remove((Models.HasKids) adapter.getItem(position));
                    }
                    // Choosing a specific has-kids value removes Not Specified from the list.
                    if (mSearchPreferences.HasKids.contains(Models.HasKids.NotSpecified)) {
                        mSearchPreferences.HasKids.remove(Models.HasKids.NotSpecified);
                    }
                    if (mSearchPreferences.HasKids.size() == 0) {
                        mSearchPreferences.HasKids = null;
                    }
                }
                // Saves and notifies after either branch, then redraws the list from the stored
                // has-kids selection.
                AppPrefs.saveSearchPreferences(mSearchPreferences);
                mSearchPreferencesChanged.OnSearchPreferencesChanged();
                PrefListAdapter Adapter = new PrefListAdapter(getActivity(),
                        R.layout.search_pref_checkedtextview_item, HasKidsList, mSearchPreferences.HasKids);
                lvHasKids.setAdapter(Adapter);
                adapter.notifyDataSetChanged();
            }
        };
        listView.setOnItemClickListener(myOnItemClickListener);
    }
}
