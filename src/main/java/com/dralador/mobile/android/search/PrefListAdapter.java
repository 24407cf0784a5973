/*
 * Renders a list of search preference values as checkable rows. getView reuses a recycled row or
 * inflates a new one, and caches its CheckedTextView in a ViewHolder stored as the view's tag. It
 * then picks the row text from the item's runtime type, reading that type's own *_Pref string
 * array. Last it sets the check mark from mCheckedItems, which is held by reference and read on
 * every getView call. mPreferences is also given to the ArrayAdapter superclass, but count and
 * lookups here read the field directly.
 */
package com.dralador.mobile.android.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.dralador.mobile.android.R;
import com.dralador.mobile.android.profile.Models;

import java.util.List;

public class PrefListAdapter<T> extends ArrayAdapter
{
    /**
     * Every row is drawn from this list: getCount, getItem and getView all index into it.
     */
    List<T> mPreferences;
    public Context mContext;
    /**
     * The values to show as checked, tested with contains and so matched by equals. Null and empty
     * mean the same: only row 0 is checked.
     */
    List<T> mCheckedItems;

    public PrefListAdapter(Context context, int textViewResourceId, List<T> Preferences, List<T> CheckedItems) {
        super(context, textViewResourceId, Preferences);
        mPreferences = Preferences;
        mContext = context;
        mCheckedItems = CheckedItems;
    }

    @Override
    public int getCount() {
        return mPreferences.size();
    }

    @Override
    public T getItem(int index) {
        return mPreferences.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so an id names a different item once the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;

        // Inflation and the findViewById lookup happen only for a new row. A recycled row gets its
        // holder back from the tag set here.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_pref_checkedtextview_item, null);
            holder = new ViewHolder();
            holder.PreferenceName = (CheckedTextView) convertView.findViewById(R.id.preference_checkbox);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // The chain is tested in order and the first matching type sets the text. Each type passes
        // its own *_Pref array to getDisplayString, so adding a preference type means adding a
        // branch here.
        if (mPreferences.get(position) instanceof Models.Gender) {
            holder.PreferenceName.setText(((Models.Gender) mPreferences.get(position)).getDisplayString(mContext, R.array.GenderArray_Pref));
        } else if (mPreferences.get(position) instanceof Models.RelationshipStatus) {
            holder.PreferenceName.setText(((Models.RelationshipStatus) mPreferences.get(position)).getDisplayString(mContext, R.array.RelationshipStatus_Pref));
        } else if (mPreferences.get(position) instanceof Models.Smokes) {
            holder.PreferenceName.setText(((Models.Smokes) mPreferences.get(position)).getDisplayString(mContext, R.array.SmokesArray_Pref));
        } else if (mPreferences.get(position) instanceof Models.Drinks) {
            holder.PreferenceName.setText(((Models.Drinks) mPreferences.get(position)).getDisplayString(mContext, R.array.DrinksArray_Pref));
        } else if (mPreferences.get(position) instanceof Models.SexualOrientation) {
            holder.PreferenceName.setText(((Models.SexualOrientation) mPreferences.get(position)).getDisplayString(mContext, R.array.SexualOrientationArray_Pref));
        } else if (mPreferences.get(position) instanceof Models.Intent) {
            holder.PreferenceName.setText(((Models.Intent) mPreferences.get(position)).getDisplayString(mContext, R.array.IntentArray_Pref));
        } else if (mPreferences.get(position) instanceof Models.Ethnicity) {
            holder.PreferenceName.setText(((Models.Ethnicity) mPreferences.get(position)).getDisplayString(mContext, R.array.EthnicityArray_Pref));
        } else if (mPreferences.get(position) instanceof Models.Religion) {
            holder.PreferenceName.setText(((Models.Religion) mPreferences.get(position)).getDisplayString(mContext, R.array.ReligionArray_Pref));
        } else if (mPreferences.get(position) instanceof Models.Profession) {
            holder.PreferenceName.setText(((Models.Profession) mPreferences.get(position)).getDisplayString(mContext, R.array.ProfessionArray_Pref));
        } else if (mPreferences.get(position) instanceof Models.Education) {
            holder.PreferenceName.setText(((Models.Education) mPreferences.get(position)).getDisplayString(mContext, R.array.EducationArray_Pref));
        } else if (mPreferences.get(position) instanceof Models.BodyFrame) {
            holder.PreferenceName.setText(((Models.BodyFrame) mPreferences.get(position)).getDisplayString(mContext, R.array.BodyFrameArray_Pref));
        }else if (mPreferences.get(position) instanceof Models.HasKids) {
            holder.PreferenceName.setText(((Models.HasKids) mPreferences.get(position)).getDisplayString(mContext, R.array.HasKidsArray_Pref));
        }

        // A recycled row may still be checked from the item it showed before.
        holder.PreferenceName.setChecked(false);
        //Set the 0th element as check = true
        if (position == 0 && (mCheckedItems == null || (mCheckedItems != null && mCheckedItems.size() == 0))) {
            // For example, with items [A, B, C] and no checked items, only A is ticked. Once any
            // item is checked, row 0 is ticked only if its item is in the list.
            holder.PreferenceName.setChecked(true);
        }
        //Set checkbox for all checked items if available
        if (mCheckedItems != null && mCheckedItems.contains(this.mPreferences.get(position))) {
            holder.PreferenceName.setChecked(true);
        }

        // This returns either the newly inflated row or the recycled one, now holding this
        // position's text and check state.
        return convertView;
    }

    /**
     * Holds the looked-up CheckedTextView so a recycled row skips findViewById.
     */
    static class ViewHolder
    {
        CheckedTextView PreferenceName;
    }

}
