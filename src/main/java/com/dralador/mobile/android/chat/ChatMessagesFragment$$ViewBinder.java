/*
 * Wires ChatMessagesFragment's send button, input box and message list to their views by resource
 * id. bind uses findRequiredView, so it fails if any of the three ids is missing from the source.
 * unbind sets the same three fields to null, so the fragment must not touch them after unbinding.
 */
package com.dralador.mobile.android.chat;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.dralador.mobile.android.R;
import com.dralador.mobile.android.fonts.FontAwesomeTextView;

public class ChatMessagesFragment$$ViewBinder<T extends ChatMessagesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnSend, "field 'btnSend'");
    target.btnSend = finder.castView(view, R.id.btnSend, "field 'btnSend'");
    view = finder.findRequiredView(source, R.id.inputMsg, "field 'inputMsg'");
    target.inputMsg = finder.castView(view, R.id.inputMsg, "field 'inputMsg'");
    view = finder.findRequiredView(source, R.id.list_view_messages, "field 'ChatMessagesListView'");
    target.ChatMessagesListView = finder.castView(view, R.id.list_view_messages, "field 'ChatMessagesListView'");
  }

  /**
   * Clearing the fields lets the views be released once the fragment's view is gone.
   */
  @Override public void unbind(T target) {
    target.btnSend = null;
    target.inputMsg = null;
    target.ChatMessagesListView = null;
  }
}
