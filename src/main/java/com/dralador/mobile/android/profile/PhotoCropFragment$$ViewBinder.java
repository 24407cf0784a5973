/*
 * Looks up the crop view and the save and cancel buttons by ID in the given source and assigns
 * them to the fragment's fields; unbind sets the same three fields back to null.
 */
package com.dralador.mobile.android.profile;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.edmodo.cropper.CropImageView;
import com.dralador.mobile.android.R;

public class PhotoCropFragment$$ViewBinder<T extends PhotoCropFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the ID is absent, and the quoted field name is used in that
    // error message.
    view = finder.findRequiredView(source, R.id.CropImageView, "field 'mCropImageView'");
    target.mCropImageView = finder.castView(view, R.id.CropImageView, "field 'mCropImageView'");
    view = finder.findRequiredView(source, R.id.btnSaveCrop, "field 'btnSaveCrop'");
    target.btnSaveCrop = finder.castView(view, R.id.btnSaveCrop, "field 'btnSaveCrop'");
    view = finder.findRequiredView(source, R.id.btnCancelCrop, "field 'btnCancelCrop'");
    target.btnCancelCrop = finder.castView(view, R.id.btnCancelCrop, "field 'btnCancelCrop'");
  }

  @Override
  public void unbind(T target) {
    target.mCropImageView = null;
    target.btnSaveCrop = null;
    target.btnCancelCrop = null;
  }
}
