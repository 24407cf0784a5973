/*
 * Sets up a dialog fragment that takes its title from its arguments and its rows from the device's
 * country list. onCreateView builds AllCountries once and hands the adapter a separate list,
 * ShownCountries, which Search empties and refills in place on every edit of the search field, so
 * the adapter always draws the current matches. A tap looks the row up in that same filtered list
 * and passes the result to mListener without checking for null, so setListener has to be called
 * before the user can tap a row.
 */
package com.dralador.mobile.android.countrypicker;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.Util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Dialog listing every ISO country by its display name, sorted by name, with a search field that
 * narrows the list. A tap reports the country's name and ISO-2 code to the listener.
 */
public class CountryPicker extends DialogFragment {

    /**
     * newInstance stores the title under this key and onCreateView reads it back; fragment
     * arguments are kept when the system recreates the fragment.
     */
    private static final String ARG_TITLE = "dialogTitle";

    private CountryPickerListener mListener;
    /**
     * The full sorted list, filled once per view; Search always scans it from the start.
     */
    private List<Country> AllCountries;
    private List<Country> ShownCountries;
    private CountryAdapter mAdapter;

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_country_picker, container, false);
        getDialog().setTitle(getArguments().getString(ARG_TITLE));

        AllCountries = GetAllCountries();
        // A copy, so that Search clearing ShownCountries leaves AllCountries whole.
        ShownCountries = new ArrayList<>(AllCountries);
        // ArrayAdapter keeps a reference to the list it is given, so later changes Search makes to
        // ShownCountries are what the adapter shows.
        mAdapter = new CountryAdapter(getActivity(), ShownCountries);

        ListView lvCountries = (ListView) view.findViewById(R.id.lvCountries);
        lvCountries.setAdapter(mAdapter);
        lvCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the filtered list, the same list the adapter draws from, so
                // the tapped row and the reported country always match.
                Country country = ShownCountries.get(position);
                mListener.onSelectCountry(country.Name, country.Code);
            }
        });

        EditText txtCountrySearch = (EditText) view.findViewById(R.id.txtCountrySearch);
        txtCountrySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change with the whole text and scans all countries again each
                // time; it does not narrow the previous result.
                Search(s.toString());
            }
        });
        return view;
    }

    /** Keeps the countries whose name contains the text, ignoring case; empty text shows all. */
    private void Search(String text) {
        // Trimmed and lowercased in the same locale as the names, so " It " becomes "it" and
        // matches both "Italy" and "Haiti"; an empty query is contained in every name, so all
        // countries are shown.
        String query = text.trim().toLowerCase(Locale.getDefault());
        // Emptied in place, not replaced, because the adapter holds this exact list.
        ShownCountries.clear();
        for (Country country : AllCountries) {
            if (country.Name.toLowerCase(Locale.getDefault()).contains(query))
                ShownCountries.add(country);
        }
        mAdapter.notifyDataSetChanged();
    }

    /** Every ISO 3166 two-letter code with its name in the device language, sorted by name. */
    private static List<Country> GetAllCountries() {
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            Country country = new Country();
            country.Code = code;
            // A locale with no language and only this country gives the country's name in the
            // default locale's language.
            country.Name = new Locale("", code).getDisplayCountry();
            countries.add(country);
        }
        // The default-locale Collator orders names by that language's rules rather than by
        // character code, so accented names sort next to their plain letters.
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.Name, b.Name);
            }
        });
        return countries;
    }

    private static class Country {
        public String Name;
        public String Code;
    }

    private static class CountryAdapter extends ArrayAdapter<Country> {
        CountryAdapter(Context context, List<Country> countries) {
            super(context, 0, countries);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Country country = getItem(position);
            // Rows are inflated only when the list has no recycled row to hand back; a recycled
            // row keeps its views, which are filled again below.
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_country, parent, false);
            ImageView imgFlag = (ImageView) convertView.findViewById(R.id.imgFlag);
            TextView tvCountryName = (TextView) convertView.findViewById(R.id.tvCountryName);
            // Same drawable naming as the place rows: "IT" -> flag_it.
            imgFlag.setImageResource(Util.getResId("flag_" + country.Code.toLowerCase(Locale.ENGLISH), R.drawable.class));
            tvCountryName.setText(country.Name);
            return convertView;
        }
    }
}
