/*
 * Drives the search filter screen and its place pickers under Robolectric while signed in, and
 * checks that every change lands in the search preferences AppPreferences returns. Tests open the
 * screen through drawer item 2 and work its basic, advanced and location tabs with helpers that
 * imitate a finger: Click on list rows, and Drag with touch events on RangeSeekBar thumbs. Prefs,
 * Row, Text and PlaceRow read the results back. Frame idles the main looper before views are
 * looked up, so list children and dialog layouts exist. One test swaps in a shadow geocoder with a
 * fixed address, and another checks PrefListAdapter directly across twelve preference enums.
 */
package com.dralador.mobile.android.search;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralador.mobile.android.AppTestBase;
import com.dralador.mobile.android.MainActivity;
import com.dralador.mobile.android.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.countrypicker.CountryPicker;
import com.dralador.mobile.android.profile.Models;
import com.dralador.mobile.android.profile.ProfileBrowserFragment;
import com.google.android.gms.common.api.GoogleApiClient;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestBase {

    @Test
    public void SearchTabsSaveEachChangeAndTheMatchesFollow() throws Exception {
        SignIn("fb1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager matches = (ViewPager) main.findViewById(R.id.JazzyViewPager);
        // At least five matches must load before filtering, so the later drop to a single match
        // shows that the filter took effect.
        WaitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() >= 5);
        OpenSearch(main);

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());

        // basic: a value unchecks "not specified", "not specified" clears the filter
        ListView smokes = (ListView) main.findViewById(R.id.lvSmokes);
        // List positions equal enum ordinals, and position 0 is the "not specified" row.
        int yes = Models.Smokes.Yes.ordinal();
        Click(smokes, yes);
        assertEquals(Arrays.asList(Models.Smokes.Yes), Prefs().Smokes);
        assertTrue(!Row(smokes, 0).isChecked() && Row(smokes, yes).isChecked());
        Click(smokes, 0);
        assertNull(Prefs().Smokes);
        assertTrue(Row(smokes, 0).isChecked());
        // Yes is picked again so the final match check filters on smoking.
        Click(smokes, yes);

        RangeSeekBar age = (RangeSeekBar) ((ViewGroup) main.findViewById(R.id.AgeRangeContainer)).getChildAt(0);
        // The max thumb moves to three quarters of the bar's range; tvAges must then read "min -
        // max" from the saved values.
        Drag(age, false, 0.75);
        assertTrue(Prefs().MaxAge < 60);
        assertEquals(Prefs().MinAge + " - " + Prefs().MaxAge, Text(main, R.id.tvAges));

        // advanced: its lists and the height and weight bars
        tabs.getTabAt(1).select();
        Click((ListView) main.findViewById(R.id.lvIntent), Models.Intent.CasualNoCommitment.ordinal());
        assertEquals(Arrays.asList(Models.Intent.CasualNoCommitment), Prefs().Intent);
        // The min height thumb goes to 10% and the max weight thumb to 75%, while the untouched
        // ends keep the limits shown as 250cm and 35kg.
        Drag((RangeSeekBar) ((ViewGroup) main.findViewById(R.id.HeightRangeContainer)).getChildAt(0), true, 0.1);
        Drag((RangeSeekBar) ((ViewGroup) main.findViewById(R.id.WeightRangeContainer)).getChildAt(0), false, 0.75);
        Models.SearchPreferences prefs = Prefs();
        assertTrue(prefs.MinHeight > 120 && prefs.MaxWeight < 200);
        assertEquals(prefs.MinHeight + "cm - 250cm", Text(main, R.id.tvHeight));
        assertEquals("35kg - " + prefs.MaxWeight + "kg", Text(main, R.id.tvWeight));

        // back on the browser the matches were searched again: only Emma smokes and wants something casual
        main.onBackPressed();
        // Back returns to the browser, which searches again with the saved preferences; the poll
        // ends only when exactly one profile is left.
        WaitFor(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfileBrowserFragment);
        ViewPager refreshed = (ViewPager) main.findViewById(R.id.JazzyViewPager);
        WaitFor(() -> refreshed.getAdapter().getCount() == 1 && Text(main, R.id.NameNAge).startsWith("Emma"));
    }

    @Test
    @Config(shadows = GeocoderWithAddress.class)
    public void LocationTabAddsTheFixACityAndACountryAndRemovesAPlace() throws Exception {
        SignIn("fb1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OpenSearch(main);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        ListView places = (ListView) main.findViewById(R.id.lvPlaces);

        // no fix yet: the "no location" alert
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Without a fix, the button shows a platform AlertDialog. Comparing with the alert that
        // was latest before guards against an old dialog passing.
        main.findViewById(R.id.btnAddNearbycurrentLocation).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert != before && alert.isShowing());
        assertEquals(main.getString(R.string.dialogNoLocation), shadowOf(alert).getMessage().toString());

        // with a fix the dialog shows it, then the geocoder's address, and adds it with the radius
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        // simulateLocation feeds the fix to the shadow LocationManager, and Frame lets its
        // listener run before the button is pressed again.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Frame();
        main.findViewById(R.id.btnAddNearbycurrentLocation).performClick();
        MaterialDialog here = (MaterialDialog) ShadowDialog.getLatestDialog();
        TextView where = (TextView) here.getCustomView().findViewById(R.id.tvCurrentLocation);
        // The dialog first shows the raw coordinates, then replaces them with the shadow
        // geocoder's two address lines joined by a newline.
        assertEquals("Near 51.5, -0.12", where.getText().toString());
        WaitFor(() -> where.getText().toString().equals("10 Downing Street\nLondon SW1A 2AA"));
        // Radius drags the distance bar to half its range and returns the whole kilometres it then
        // shows.
        int radius = Radius(here, 0.5);
        here.getActionButton(DialogAction.POSITIVE).performClick();
        Models.CurrentLocation saved = Prefs().CurrentLocation;
        // The saved location must be active, carry the fix's latitude and the chosen radius, and
        // be named by the address text.
        assertTrue(saved.IsActive && saved.Lat == 51.5 && saved.Distance == radius && saved.Name.equals(where.getText().toString()));
        // Row 0 of the places list is the current location, with its radius as subtext.
        assertEquals(radius + " km", PlaceRow(places, 0, R.id.SubText));

        // a city: confirming with nothing picked says so; typing shows suggestions
        main.findViewById(R.id.btnAddCity).performClick();
        // The first city dialog's Places client is kept for the disconnect check at the end of the
        // test.
        GoogleApiClient first = PlacesClient((MaterialDialog) ShadowDialog.getLatestDialog());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(main.getString(R.string.toast_nothing_selected), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.btnAddCity).performClick();
        MaterialDialog city = (MaterialDialog) ShadowDialog.getLatestDialog();
        GoogleApiClient second = PlacesClient(city);
        AutoCompleteTextView name = (AutoCompleteTextView) city.getCustomView().findViewById(R.id.CityAutoComplete);
        name.setText("Lon");
        // Suggestions arrive asynchronously, so this polls until exactly one is listed.
        WaitFor(() -> name.getAdapter().getCount() == 1);
        assertEquals("London, England, United Kingdom", name.getAdapter().getItem(0).toString());
        name.showDropDown(); // the host gives the dialog no window focus, so the list is opened here
        // Clicking row 0 of the dropdown picks the suggestion the dialog will save.
        Click(ShadowListPopupWindow.getLatestListPopupWindow().getListView(), 0);
        radius = Radius(city, 0.25);
        city.getActionButton(DialogAction.POSITIVE).performClick();
        WaitFor(() -> Prefs().Cities != null);
        Models.City london = Prefs().Cities.get(0);
        // The suggestion is split at its first comma, e.g. "London, England, United Kingdom"
        // becomes name "London" and region "England, United Kingdom", stored with the radius.
        assertEquals("London|England, United Kingdom|" + radius, london.Name + "|" + london.Region + "|" + london.Distance);
        assertEquals("England, United Kingdom - " + radius + " km", PlaceRow(places, 1, R.id.SubText));

        // a country, picked twice, is added once
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.btnAddCountry).performClick();
            Frame();
            // The picker is a child fragment of the search fragment tagged COUNTRY_PICKER. Typing
            // filters its list so that row 0 is the match, and picking closes it, which isAdded
            // false confirms.
            CountryPicker picker = (CountryPicker) main.getFragmentManager().findFragmentById(R.id.content_frame)
                    .getChildFragmentManager().findFragmentByTag("COUNTRY_PICKER");
            ((EditText) picker.getDialog().findViewById(R.id.txtCountrySearch)).setText("Ireland");
            Click((ListView) picker.getDialog().findViewById(R.id.lvCountries), 0);
            Frame();
            assertFalse(picker.isAdded());
        }
        assertEquals("IE", Prefs().Countries.get(0).CountryCode);
        assertEquals(1, Prefs().Countries.size());
        assertEquals("Ireland", PlaceRow(places, 2, R.id.title));

        // tapping a place and confirming removes it
        Click(places, 1);
        MaterialDialog remove = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove London from your search?", remove.getContentView().getText().toString());
        remove.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(Prefs().Cities.isEmpty());
        assertEquals("Ireland", PlaceRow(places, 1, R.id.title));

        // leaving the screen leaves no Places client of the city dialogs connected
        main.onBackPressed();
        Frame();
        // Both clients come from the two city dialogs opened above.
        assertFalse(first.isConnected() || second.isConnected());
    }

    @Test
    public void PrefRowsNameEveryValueAndCheckNotSpecifiedOnlyWithoutAFilter() {
        for (Class<?> type : Arrays.asList(Models.Gender.class, Models.RelationshipStatus.class, Models.Smokes.class,
                Models.Drinks.class, Models.SexualOrientation.class, Models.Intent.class, Models.Ethnicity.class,
                Models.Religion.class, Models.Profession.class, Models.Education.class, Models.BodyFrame.class, Models.HasKids.class)) {
            List<Object> values = Arrays.asList(type.getEnumConstants());
            int last = values.size() - 1;
            Set<String> labels = new HashSet<>();
            // Each enum is tried with three filters: null, empty, and only the last value. Rows
            // must check only the last value when the filter is non-empty, and otherwise only row
            // 0.
            for (List<Object> checked : Arrays.asList(null, new ArrayList<>(), values.subList(last, last + 1))) {
                PrefListAdapter<Object> adapter = new PrefListAdapter<>(RuntimeEnvironment.getApplication(),
                        R.layout.search_pref_checkedtextview_item, values, checked);
                for (int i = 0; i <= last; i++) {
                    CheckedTextView row = (CheckedTextView) adapter.getView(i, null, null);
                    labels.add(row.getText().toString());
                    assertEquals(type + " " + i, checked != null && !checked.isEmpty() ? i == last : i == 0, row.isChecked());
                }
                // a recycled row shows the check of its new value only
                assertEquals(type + " recycled", checked != null && !checked.isEmpty(),
                        ((CheckedTextView) adapter.getView(last, adapter.getView(0, null, null), null)).isChecked());
            }
            // The label set collects every row, so its size equalling the value count means each
            // value has a distinct label.
            assertEquals(type + " labels " + labels, values.size(), labels.size());
        }
    }

    @Test
    public void UncheckingValuesOneByOneEndsInNoFilter() throws Exception {
        SignIn("fb1"); // searches women by default
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OpenSearch(main);
        ListView genders = (ListView) main.findViewById(R.id.lvGenders);
        int male = Models.Gender.Male.ordinal(), female = Models.Gender.Female.ordinal();
        // Adding male keeps the default female in the list, and removing values one by one leaves
        // a null filter, not an empty list, with row 0 checked again.
        Click(genders, male);
        assertEquals(Arrays.asList(Models.Gender.Female, Models.Gender.Male), Prefs().Gender);
        Click(genders, female);
        assertEquals(Arrays.asList(Models.Gender.Male), Prefs().Gender);
        Click(genders, male);
        assertNull(Prefs().Gender);
        assertTrue(Row(genders, 0).isChecked() && !Row(genders, male).isChecked());
    }

    /** The platform geocoder with one address of two lines. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAddress {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.UK);
            address.setAddressLine(0, "10 Downing Street");
            address.setAddressLine(1, "London SW1A 2AA");
            return Arrays.asList(address);
        }
    }

    /** The Places client behind a city dialog's suggestions. */
    private static GoogleApiClient PlacesClient(MaterialDialog city) throws Exception {
        // Reflection reads the private mGoogleApiClient of the adapter attached to the city field,
        // and this breaks if the field is renamed.
        Field field = PlaceAutocompleteAdapter.class.getDeclaredField("mGoogleApiClient");
        field.setAccessible(true);
        return (GoogleApiClient) field.get(((AutoCompleteTextView) city.getCustomView().findViewById(R.id.CityAutoComplete)).getAdapter());
    }

    /** Drags the radius bar of a place dialog; returns the radius it then shows. */
    private static int Radius(MaterialDialog dialog, double to) throws Exception {
        Drag((RangeSeekBar) dialog.getCustomView().findViewById(R.id.DistanceSeekBar), false, to);
        String shown = ((TextView) dialog.getCustomView().findViewById(R.id.tvDistance)).getText().toString();
        // The bar's text is assumed to be an integer followed by " km", e.g. "12 km" parses to 12.
        return Integer.parseInt(shown.replace(" km", ""));
    }

    private static String PlaceRow(ListView places, int position, int Id) {
        // getChildAt counts only the laid-out children, so positions hold only while every row is
        // on screen. Frame runs a layout first so that new rows exist.
        Frame();
        return ((TextView) places.getChildAt(position).findViewById(Id)).getText().toString();
    }

    private void OpenSearch(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Drawer item 2 opens SearchFragment, and Frame lets its tabs and lists lay out before a
        // test touches them.
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        WaitFor(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchFragment);
        Frame();
    }

    private static Models.SearchPreferences Prefs() {
        // Reads the stored preferences afresh on each call, so assertions see what each change
        // saved.
        return new AppPreferences(RuntimeEnvironment.getApplication()).getSearchPreferences();
    }

    /** Lets a layout pass run. */
    private static void Frame() {
        // idleFor advances the paused main looper by 100 ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static CheckedTextView Row(ListView list, int position) {
        Frame();
        return (CheckedTextView) list.getChildAt(position).findViewById(R.id.preference_checkbox);
    }

    private static String Text(MainActivity main, int Id) {
        return ((TextView) main.findViewById(Id)).getText().toString();
    }

    private static void Click(ListView list, int position) {
        Frame();
        // The position doubles as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Drags the min or max thumb of the bar to a place (0..1 of its range), as a finger does. */
    private static void Drag(RangeSeekBar bar, boolean min, double to) throws Exception {
        Frame();
        // The bar's horizontal padding is private and read by reflection. The track the thumbs
        // travel is the width minus that padding on both sides.
        Field field = RangeSeekBar.class.getDeclaredField("padding");
        field.setAccessible(true);
        float pad = field.getFloat(bar);
        float width = bar.getWidth() - 2 * pad;
        double low = bar.getAbsoluteMinValue().doubleValue(), high = bar.getAbsoluteMaxValue().doubleValue();
        // The thumb's current value becomes a fraction of the range, so the press lands on the
        // thumb and grabs it. E.g. width 400 and padding 20 give a 360 track; a max at the top of
        // the range is pressed at x 380, and to 0.75 releases at 20 + 270 = 290.
        double from = ((min ? bar.getSelectedMinValue() : bar.getSelectedMaxValue()).doubleValue() - low) / (high - low);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) (pad + from * width), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, (float) (pad + to * width), 10, 0));
    }
}
