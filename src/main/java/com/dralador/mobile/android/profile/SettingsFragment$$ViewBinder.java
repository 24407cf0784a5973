/*
 * Binds the fragment's two notification check boxes and its logout button from a view hierarchy
 * onto the target's fields. It also clears those same fields again on unbind.
 */
package com.dralador.mobile.android.profile;

import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

import butterknife.ButterKnife;

import com.dralador.mobile.android.R;

public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent, and the description string names the field
        // in that error; castView then converts to the field's declared type.
        view = finder.findRequiredView(source, R.id.chkNewMsgPlaySound, "field 'chkNewMsgPlaySound'");
        target.chkNewMsgPlaySound = finder.castView(view, R.id.chkNewMsgPlaySound, "field 'chkNewMsgPlaySound'");
        view = finder.findRequiredView(source, R.id.chkNewMsgVibrate, "field 'chkNewMsgVibrate'");
        target.chkNewMsgVibrate = finder.castView(view, R.id.chkNewMsgVibrate, "field 'chkNewMsgVibrate'");
        view = finder.findRequiredView(source, R.id.btnLogout, "field 'btnLogout'");
        target.btnLogout = finder.castView(view, R.id.btnLogout, "field 'btnLogout'");
    }

    @Override
    public void unbind(T target) {
        // Nulls exactly the three fields bind assigned, so the fragment keeps no view references
        // after unbinding.
        target.chkNewMsgPlaySound = null;
        target.chkNewMsgVibrate = null;
        target.btnLogout = null;
    }
}
