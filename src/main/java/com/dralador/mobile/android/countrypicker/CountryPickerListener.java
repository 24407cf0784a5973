/*
 * Callback that receives the name and code of the country the user selected.
 */
package com.dralador.mobile.android.countrypicker;

public interface CountryPickerListener {
    public void onSelectCountry(String name, String code);
}
