/*
 * Lets the user manage where a search looks: the current device location with a radius, cities
 * with a radius, and whole countries, all kept in one Models.SearchPreferences loaded from
 * AppPreferences. Floating-menu buttons open a city dialog backed by Places autocomplete, a
 * country picker, or a current-location dialog with a distance bar, and tapping a listed place
 * asks whether to delete it. Each confirmed change edits the in-memory preferences, saves them,
 * notifies the host activity through SearchPreferencesChanged and rebuilds the list with
 * SetUpLocationViews. Both radius dialogs share the fields CoverageDistance, tvDistance and
 * DistanceSeekBar, so the bar of the most recently opened dialog sets the value read on confirm.
 */
package com.dralador.mobile.android.search;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.common.DialogUtil;
import com.dralador.mobile.android.common.Util;
import com.dralador.mobile.android.common.geo.FusedLocationService;
import com.dralador.mobile.android.common.geo.LocationManager;
import com.dralador.mobile.android.countrypicker.CountryPicker;
import com.dralador.mobile.android.countrypicker.CountryPickerListener;
import com.dralador.mobile.android.profile.Models;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * Implements OnConnectionFailedListener so the Places client built in InitCityPickerDialog can
 * report connection errors here.
 */
public class LocationSearchFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built on the first city dialog and reused after that; onDestroy disconnects it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Replaced each time a city dialog opens; the suggestion click listener reads items from
     * whichever adapter is current.
     */
    private PlaceAutocompleteAdapter mPlaceAutocompleteAdapter;

    FusedLocationService FusedLocationService;

    /**
     * Progress dialog shown while a place lookup runs; mUpdatePlaceDetailsCallback dismisses it.
     */
    ProgressDialog mProgress;
    /**
     * Radius in km shared by both radius dialogs: reset when a dialog opens, updated by the
     * distance bar listener, and read when a city or the current location is saved.
     */
    int CoverageDistance = 100;
    RangeSeekBar DistanceSeekBar;
    TextView tvDistance;
    /**
     * Id of the tapped autocomplete suggestion; null until one is tapped in the current city
     * dialog.
     */
    String SelectedPlaceId;

    /**
     * In-memory preferences that every add and delete changes before they are written back through
     * AppPrefs.
     */
    Models.SearchPreferences mSearchPreferences;
    private AppPreferences AppPrefs;
    SearchPreferencesChanged mSearchPreferencesChanged;
    /**
     * Rows shown in lvPlaces, rebuilt by SetUpLocationViews; its indices match list positions,
     * which the item click relies on.
     */
    ArrayList<SelectedPlace> lstSelectedPlaces;

    @Bind(R.id.FloatingActionMenu)
    FloatingActionMenu FloatingActionMenu;

    @Bind(R.id.btnAddCity)
    FloatingActionButton btnAddCity;

    @Bind(R.id.btnAddCountry)
    FloatingActionButton btnAddCountry;

    @Bind(R.id.btnAddNearbycurrentLocation)
    FloatingActionButton btnAddNearbycurrentLocation;


    @Bind(R.id.lvPlaces)
    ListView lvPlaces;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_search, container, false);

        // Binding has to come before any use of the @Bind fields below.
        ButterKnife.bind(this, view);

        // The callback caches each fix in mLocation so the current-location dialog can use it
        // without asking the service again.
        FusedLocationService = new FusedLocationService(this.getActivity(), new LocationManager() {
            @Override
            public void onLocationUpdated(Location Location) {
                mLocation = Location;
            }
        });
        AppPrefs = new AppPreferences(this.getActivity().getApplicationContext());
        // Loaded once per view creation; later changes work on this object and save it whole.
        mSearchPreferences = AppPrefs.getSearchPreferences();


        // Fills the list before the listeners are attached; it uses lvPlaces, so it needs the
        // binding above.
        SetUpLocationViews();

        btnAddCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitCityPickerDialog();
                FloatingActionMenu.close(true);
            }
        });

        btnAddCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitCountryPickerDialog();
                FloatingActionMenu.close(true);
            }
        });

        btnAddNearbycurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitCurrentLocationDialog();
                FloatingActionMenu.close(true);
            }
        });

        lvPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes lstSelectedPlaces directly, because SetUpLocationViews
                // built the adapter from that same list.
                final SelectedPlace selectedPlace = lstSelectedPlaces.get(position);

                new MaterialDialog.Builder(getActivity())
                        .content(String.format(getResources().getString(R.string.delete_place), selectedPlace.Name))
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Cities are matched by PlaceId and countries by CountryCode; only
                                // the first match is removed.
                                if (selectedPlace.PlaceType == SelectedPlaceType.City) {
                                    Models.City CityToDelete = null;
                                    for(Models.City mCity : mSearchPreferences.Cities) {
                                        if (mCity.PlaceId.equals(selectedPlace.PlaceId)) {
                                            CityToDelete = mCity;
                                            break;
                                        }
                                    }
                                    if(CityToDelete != null)
                                        mSearchPreferences.Cities.remove(CityToDelete);
                                }
                                else if(selectedPlace.PlaceType != SelectedPlaceType.CurrentLocation){
                                    Models.Country CountryToDelete = null;
                                    for(Models.Country mCountry : mSearchPreferences.Countries) {
                                        if(mCountry.CountryCode.equals(selectedPlace.CountryCode)) {
                                            CountryToDelete = mCountry;
                                            break;
                                        }
                                    }
                                    if(CountryToDelete != null)
                                        mSearchPreferences.Countries.remove(CountryToDelete);
                                }
                                else {
                                    // The current location is deactivated rather than removed, so
                                    // its coordinates and Distance stay, and
                                    // InitCurrentLocationDialog reuses that object next time.
                                    mSearchPreferences.CurrentLocation.IsActive = false;
                                }
                                // Saves, notifies the host, then rebuilds the list so it no longer
                                // shows the removed row.
                                AppPrefs.saveSearchPreferences(mSearchPreferences);
                                mSearchPreferencesChanged.OnSearchPreferencesChanged();
                                SetUpLocationViews();
                            }
                        })
                        .show();


            }
        });

        // The host activity must implement SearchPreferencesChanged or this cast throws
        // ClassCastException; the field is only used later, from click callbacks that run after
        // this assignment.
        mSearchPreferencesChanged = (SearchPreferencesChanged) this.getActivity();
        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The city dialog's Places client, if it was ever opened, is released with the fragment.
        if(mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    /**
     * Shows the country picker; its listener adds the chosen country unless one with the same code
     * is already stored.
     */
    private void InitCountryPickerDialog(){
        final CountryPicker picker = CountryPicker.newInstance("Select Country");
        picker.show(getFragmentManager(), "COUNTRY_PICKER");

        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code) {
                Models.Country Country = new Models.Country();
                Country.Name = name;
                Country.CountryCode = code;
                // Countries may be null in the stored preferences, so the list is created before
                // the duplicate check walks it.
                if(mSearchPreferences.Countries == null) {
                    mSearchPreferences.Countries = new ArrayList<>();
                }
                boolean AlreadyExists = false;
                for(Models.Country mCountry : mSearchPreferences.Countries){
                    if(mCountry.CountryCode.equals(code)) {
                        AlreadyExists = true;
                        break;
                    }
                }

                // A duplicate code leads to no save and no notification, but the picker is still
                // dismissed below.
                if(!AlreadyExists){
                    mSearchPreferences.Countries.add(Country);
                    AppPrefs.saveSearchPreferences(mSearchPreferences);
                    mSearchPreferencesChanged.OnSearchPreferencesChanged();
                    SetUpLocationViews();
                }
                picker.dismiss();
            }
        });
    }

    /**
     * Builds a current-location entry from the cached or freshly requested fix and shows a dialog
     * with its address and a radius bar; nothing is saved until the positive button is pressed.
     */
    private void InitCurrentLocationDialog(){
        CoverageDistance = 100;
        // mLocation is filled by the FusedLocationService callback; if no update has arrived yet,
        // the service is asked directly.
        if(mLocation == null)
            mLocation = FusedLocationService.getLocation();


        if(mLocation != null) {
            Models.CurrentLocation location;
            // Reuses the stored entry so an earlier Distance and IsActive carry over; only the
            // coordinates and name are refreshed.
            if(mSearchPreferences.CurrentLocation != null) {
                location = mSearchPreferences.CurrentLocation;
            }
            else
                location = new Models.CurrentLocation();
            location.Lat = mLocation.getLatitude();
            location.Lng = mLocation.getLongitude();
            // Until geocoding finishes, the name is the coordinate pair: Lat 48.85 and Lng 2.35
            // give "48.85, 2.35" inserted into the dialogLatLongLocation format.
            location.Name =String.format(getString(R.string.dialogLatLongLocation),location.Lat + ", " + location.Lng);
            // From here the preferences object holds the refreshed entry, but it is only persisted
            // when the dialog is confirmed.
            mSearchPreferences.CurrentLocation = location;
            CoverageDistance = location.Distance;
            // A final copy so the dialog and geocoder callbacks below can reach it.
            final Models.CurrentLocation CurrentLocation = location;
            MaterialDialog CurrentLocationPicker = new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_title_CurrentLocation)
                    .customView(R.layout.dialog_current_location, true)
                    .positiveText(R.string.dialog_btn_add_currentlocation)
                    .negativeText(R.string.dialog_btn_cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // CoverageDistance at click time is whatever the distance bar last
                            // reported.
                            CurrentLocation.Distance = CoverageDistance;
                            CurrentLocation.IsActive = true;
                            mSearchPreferences.CurrentLocation = CurrentLocation;
                            SetUpLocationViews();
                            AppPrefs.saveSearchPreferences(mSearchPreferences);
                            mSearchPreferencesChanged.OnSearchPreferencesChanged();
                        }
                    })
                    .show();

            // The label starts with the coordinate name and is overwritten if geocoding returns an
            // address.
            final TextView tvCurrentLocation = (TextView)CurrentLocationPicker.getCustomView().findViewById(R.id.tvCurrentLocation);
            tvCurrentLocation.setText(location.Name);
            // Resolve the coordinates to a readable address in the background
            Runnable trd = new Runnable() {
                @Override
                public void run() {

                    Geocoder geocoder;
                    geocoder = new Geocoder(getActivity(), Locale.getDefault());
                    try {
                        // getFromLocation blocks on a lookup, which is why it runs off the UI
                        // thread; only the best match is requested.
                        List<Address> addresses = geocoder.getFromLocation(CurrentLocation.Lat, CurrentLocation.Lng, 1);
                        if (addresses != null && addresses.size() > 0) {
                            final ArrayList<String> addressFragments = new ArrayList<String>();

                            Address address = addresses.get(0);
                            // Address line indices run up to and including getMaxAddressLineIndex,
                            // which is -1 when there are no lines, so such an address yields an
                            // empty list.
                            for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                addressFragments.add(address.getAddressLine(i));
                            }
                            Thread th = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Views may only be changed on the UI thread, so the name
                                    // update and label change are posted there.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Joining with the platform line separator puts each
                                            // address line on its own row; this also replaces the
                                            // coordinate name that is saved on confirm.
                                            CurrentLocation.Name = TextUtils.join(System.getProperty("line.separator"), addressFragments);
                                            tvCurrentLocation.setText(CurrentLocation.Name);
                                        }
                                    });
                                }
                            });
                            th.start();


                        }
                    } catch (IOException | IllegalArgumentException ex) {
                    }


                }
            };

            // The lookup starts after show(), so the dialog appears at once with the coordinate
            // text.
            Thread thread = new Thread(trd);
            thread.start();

            // Points the shared bar fields at this dialog's views; SetUpDistanceRangeBar needs
            // them set first.
            tvDistance = (TextView)CurrentLocationPicker.getCustomView().findViewById(R.id.tvDistance);
            DistanceSeekBar = (RangeSeekBar)CurrentLocationPicker.getCustomView().findViewById(R.id.DistanceSeekBar);
            if(location.Distance != 0)
                CoverageDistance = location.Distance;
            // Seeds the bar with CoverageDistance, which at this point equals the stored Distance.
            SetUpDistanceRangeBar(CoverageDistance);
        }
        else {
            // With no location fix the dialog is not shown, and only this message appears.
            DialogUtil.messageAlert(
                    getActivity(),
                    "",
                    getString(R.string.dialogNoLocation));
        }

    }

    /**
     * Opens the city dialog, builds the Places client on the first open and reuses it after, and
     * builds a new autocomplete adapter each time. A suggestion click only records its id; the
     * place details are fetched when the dialog is confirmed.
     */
    private void InitCityPickerDialog(){
        // Both resets stop a previous dialog's radius or suggestion from carrying into this one.
        CoverageDistance = 100;
        SelectedPlaceId = null;
        MaterialDialog CityPicker = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title_ChooseCity)
                .customView(R.layout.dialog_city_picker, true)
                .positiveText(R.string.dialog_btn_add_city)
                .negativeText(R.string.dialog_btn_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only a tapped suggestion sets SelectedPlaceId; typed text alone leads to
                        // the toast.
                        if(SelectedPlaceId != null){
                            mProgress = DialogUtil.showProgress(getActivity(), null,
                                    getResources().getString(R.string.processing));
                            // The lookup is asynchronous; mUpdatePlaceDetailsCallback dismisses
                            // mProgress and saves the city.
                            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                                    .getPlaceById(mGoogleApiClient, SelectedPlaceId);
                            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
                        }
                        else
                            Toast.makeText(getActivity(), R.string.toast_nothing_selected, Toast.LENGTH_LONG).show();

                    }
                })
                .show();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with SHOW_FORCED for the dialog's window so the user can type
        // into the autocomplete field straight away.
        imm.toggleSoftInputFromWindow(CityPicker.getCustomView().findViewById(R.id.CityAutoComplete).getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

        if(mGoogleApiClient == null)
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Places.GEO_DATA_API)
                    .addOnConnectionFailedListener(this)
                    .build();
        // Called on each open because the client may be reused from an earlier dialog.
        mGoogleApiClient.connect();
        AutoCompleteTextView mAutoCompleteTextView = (AutoCompleteTextView) CityPicker.getCustomView()
                .findViewById(R.id.CityAutoComplete);
        tvDistance = (TextView)CityPicker.getCustomView().findViewById(R.id.tvDistance);
        DistanceSeekBar = (RangeSeekBar)CityPicker.getCustomView().findViewById(R.id.DistanceSeekBar);
        // Bounds spanning every latitude and longitude, so suggestions are not limited to one
        // area.
        LatLngBounds WholeWorld = new LatLngBounds(new LatLng(-90, -180),
                new LatLng(90, 180));
        // A new adapter for each dialog, tied to the shared client; mAutocompleteClickListener
        // reads items through this field.
        mPlaceAutocompleteAdapter = new PlaceAutocompleteAdapter(getActivity(), android.R.layout.simple_list_item_1,
                mGoogleApiClient, WholeWorld, null);
        mAutoCompleteTextView.setAdapter(mPlaceAutocompleteAdapter);
        mAutoCompleteTextView.setOnItemClickListener(mAutocompleteClickListener);
        // The bar always starts at 100 km, matching the CoverageDistance reset above.
        SetUpDistanceRangeBar(100);
    }

    /**
     * Rebuilds lstSelectedPlaces and a new adapter from mSearchPreferences in a fixed order: the
     * active current location first, then cities, then countries. For example, an active current
     * location at 50 km plus one city and one country gives three rows, the first subtitled "50
     * km".
     */
    private void SetUpLocationViews()
            {
        lstSelectedPlaces = new ArrayList<>();
        // An inactive current location stays in the preferences but is not listed.
        if(mSearchPreferences.CurrentLocation != null && mSearchPreferences.CurrentLocation.IsActive){
            SelectedPlace mSelectedPlace = new SelectedPlace();
            mSelectedPlace.Name = getString(R.string.lbl_CurrentLocation);
            mSelectedPlace.SubText = mSearchPreferences.CurrentLocation.Distance + " km";
            mSelectedPlace.PlaceType = SelectedPlaceType.CurrentLocation;
            lstSelectedPlaces.add(mSelectedPlace);
        }
        if(mSearchPreferences.Cities != null) {
            for(Models.City mCity : mSearchPreferences.Cities){
                SelectedPlace mSelectedPlace = new SelectedPlace();
                mSelectedPlace.Name = mCity.Name;
                // City subtitle example: Region "France" and Distance 100 give "France - 100 km".
                mSelectedPlace.SubText = mCity.Region + " - " + mCity.Distance + " km";
                mSelectedPlace.PlaceType = SelectedPlaceType.City;
                mSelectedPlace.PlaceId = mCity.PlaceId;
                lstSelectedPlaces.add(mSelectedPlace);
            }
        }
        if(mSearchPreferences.Countries != null)
            for(Models.Country mCountry : mSearchPreferences.Countries){
                SelectedPlace mSelectedPlace = new SelectedPlace();
                mSelectedPlace.Name = mCountry.Name;
                mSelectedPlace.SubText = getResources().getString(R.string.subtext_country);
                mSelectedPlace.PlaceType = SelectedPlaceType.Country;
                mSelectedPlace.CountryCode = mCountry.CountryCode;
                lstSelectedPlaces.add(mSelectedPlace);
            }

        SelectedPlacesAdapter adapter = new SelectedPlacesAdapter(this.getActivity(), lstSelectedPlaces);
        lvPlaces.setAdapter(adapter);
        // Runs after setAdapter, so it works on the new rows.
        Util.setListViewHeightBasedOnChildren(lvPlaces);
    }

    /**
     * Row kind; the delete handler uses it to choose which preference entry to change.
     */
    private enum SelectedPlaceType {
        City,
        Country,
        CurrentLocation
    }

    /**
     * One list row; SetUpLocationViews always sets Name, SubText and PlaceType, sets PlaceId only
     * for cities and sets CountryCode only for countries.
     */
    private static class SelectedPlace{
        public String Name;
        public String PlaceId;
        public String CountryCode;
        public SelectedPlaceType PlaceType;
        public String SubText;
        public double Lat;
        public double Lng;
    }

    /**
     * Wraps the same list instance as lstSelectedPlaces, so adapter positions agree with the click
     * handler.
     */
    public class SelectedPlacesAdapter extends ArrayAdapter<SelectedPlace> {
        ArrayList<SelectedPlace> mSelectedPlaces;
        public SelectedPlacesAdapter(Context context, ArrayList<SelectedPlace> SelectedPlaces) {
            super(context, 0, SelectedPlaces);
            mSelectedPlaces = SelectedPlaces;

        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            SelectedPlace selectedPlace = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_places, parent, false);
            }
            // Lookup view for data population
            TextView tvPlace = (TextView) convertView.findViewById(R.id.title);
            TextView SubText = (TextView) convertView.findViewById(R.id.SubText);
            TextView LocationIcon = (TextView) convertView.findViewById(R.id.LocationIcon);
            ImageView FlagPlaceholder = (ImageView) convertView.findViewById(R.id.FlagPlaceholder);
            // Both icons are hidden first because convertView may be a recycled row that showed
            // the other icon.
            LocationIcon.setVisibility(View.GONE);
            FlagPlaceholder.setVisibility(View.GONE);
            // Populate the data into the template view using the data object
            if (selectedPlace.PlaceType == SelectedPlaceType.City || selectedPlace.PlaceType == SelectedPlaceType.CurrentLocation)
                LocationIcon.setVisibility(View.VISIBLE);
            else{
                FlagPlaceholder.setVisibility(View.VISIBLE);
                // The code is lowercased with Locale.ENGLISH so the resource name does not change
                // with the device locale; code "FR" gives "flag_fr", which is then looked up in
                // R.drawable through Util.getResId.
                String drawableName = "flag_"
                        + selectedPlace.CountryCode.toLowerCase(Locale.ENGLISH);
                FlagPlaceholder
                        .setImageResource(Util.getResId(drawableName, R.drawable.class));
            }


            tvPlace.setText(selectedPlace.Name);
            SubText.setText(selectedPlace.SubText);
            // Return the completed view to render on screen
            return convertView;
        }
    }

    /**
     * Listener that handles selections from suggestions from the AutoCompleteTextView that displays
     * Place suggestions.
     * Stores the place id of the selected item; the details are requested when the dialog is confirmed.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the current adapter's items, which match the suggestions on
            // screen.
            final PlaceAutocompleteAdapter.PlaceAutocomplete item = mPlaceAutocompleteAdapter.getItem(position);

            // Only the id is kept, and a later tap replaces it; the details are fetched on
            // confirm.
            SelectedPlaceId = String.valueOf(item.placeId);
        }
    };

    /**
     * Callback for results from a Places Geo Data API query that adds the first place result
     * as a city to the search preferences.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // The progress dialog is dismissed before the status check, so it also closes when the
            // lookup fails.
            DialogUtil.dismissProgress(mProgress);
            // On failure the buffer is released and nothing is saved or shown.
            if (!places.getStatus().isSuccess()) {
                // Call release when the buffer is not in use anymore.
                places.release();
                return;
            }
            // Selecting the first object buffer.
            final Place place = places.get(0);

            place.getPlaceTypes();
            place.getAddress();

            Models.City SelectedCity = new Models.City();
            SelectedCity.Name = place.getName().toString();
            // Region is the address with the place name removed: address "Paris, France" and name
            // "Paris" give ", France", which is trimmed and then loses its leading ", " to leave
            // "France". replace removes every occurrence of the name.
            SelectedCity.Region = place.getAddress().toString().replace(place.getName().toString(), "").trim();
            if(SelectedCity.Region.startsWith(", "))
             SelectedCity.Region = SelectedCity.Region.substring(2);

            SelectedCity.Lat = place.getLatLng().latitude;
            SelectedCity.Lng = place.getLatLng().longitude;
            // Distance comes from the shared CoverageDistance as it stands when the result
            // arrives.
            SelectedCity.Distance = CoverageDistance;
            SelectedCity.PlaceId = place.getId();
            if(mSearchPreferences.Cities == null)
                mSearchPreferences.Cities = new ArrayList<>();
            Models.City ExistingCity = null;
            for(Models.City mCity : mSearchPreferences.Cities){
                if(mCity.PlaceId.equals(SelectedCity.PlaceId)){
                    ExistingCity = mCity;
                    break;
                }
            }
            // A city with the same PlaceId is replaced, so adding a city again updates its
            // distance and moves it to the end of the list.
            if(ExistingCity != null)
                mSearchPreferences.Cities.remove(ExistingCity);
            mSearchPreferences.Cities.add(SelectedCity);
            // Released only after every field has been copied out of place, because the buffer
            // backs that object.
            places.release();
            AppPrefs.saveSearchPreferences(mSearchPreferences);
            mSearchPreferencesChanged.OnSearchPreferencesChanged();
            SetUpLocationViews();
        }
    };

    /**
     * Needs DistanceSeekBar and tvDistance already set to the open dialog's views. The listener
     * keeps the label and CoverageDistance in step with the max thumb; with notify-while-dragging
     * on, dragging to 250 sets the label to "250 km" and CoverageDistance to 250 before the thumb
     * is released.
     */
    private void SetUpDistanceRangeBar(int DefaultValue){
        DistanceSeekBar.setSelectedMaxValue(DefaultValue);
        DistanceSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,Integer minValue, Integer maxValue) {
                tvDistance.setText(maxValue + " km");
                CoverageDistance = maxValue;
            }
        });
        // The initial label is read from the bar, so it shows the value just set.
        tvDistance.setText(DistanceSeekBar.getSelectedMaxValue() + " km");
        DistanceSeekBar.setNotifyWhileDragging(true);
        DistanceSeekBar.setTextAboveThumbsColorResource(R.color.primary_light_bg);
    }

    /**
     * Latest fix from the FusedLocationService callback; null until one arrives.
     */
    Location mLocation;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Reports the failure code in a short toast; no retry or resolution is attempted.
        Toast.makeText(this.getActivity(),
                "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(),
                Toast.LENGTH_SHORT).show();
    }

}
