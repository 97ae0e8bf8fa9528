/*
 * Keeps a boolean array of ticked options in step with a text view. The constructor ticks the
 * indices of the given keys and shows their labels. A click opens a dialog whose ticks write
 * straight into that array. OK rebuilds selectedIndices, selectedKeys and the text from the array,
 * then notifies every listener with the clicked view.
 */
package com.fm.android.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fm.android.R;
import com.obmetra.firstmeet.util.common.Option;
import com.obmetra.firstmeet.util.common.Options;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lets the user tick any number of options in a dialog opened from a text view, which then lists
 * the choices.
 */
public final class MultiChoicePicker implements View.OnClickListener {
  final TextView valueView;
  private final Activity activity;
  private final ArrayAdapter<Option> adapter;
  List<Option> options;
  List<Integer> selectedKeys;
  private int titleRes;
  /**
   * A HashSet, so a listener added twice is called once per change, in no set order.
   */
  Set<ValueChangeListener> listeners = new HashSet<ValueChangeListener>();
  /**
   * One flag per option, by index, shared with the dialog as its checked-state array.
   */
  boolean[] checked;
  List<Integer> selectedIndices;

  public MultiChoicePicker(Activity activity, TextView textView, List<Option> options,
      List<Integer> selectedKeys, int titleRes, ValueChangeListener listener) {
    this.activity = activity;
    this.adapter = new ArrayAdapter<Option>(this.activity, android.R.layout.select_dialog_multichoice, options);
    this.valueView = textView;
    this.selectedKeys = selectedKeys;
    this.options = options;
    this.listeners.add(listener);
    this.titleRes = titleRes;
    checked = new boolean[options.size()];
    for (int x = 0; x < checked.length; x++) {
      checked[x] = false;
    }
    selectedIndices = new ArrayList<Integer>();
    String preSelectedValue = null;
    if (selectedKeys != null) {
      for (Integer key : selectedKeys) {
        // Keys that are null or not in the list map to NOT_SELECTED and are skipped.
        int index = Options.keyToIndex(options, key);
        if (index != Options.NOT_SELECTED) {
          selectedIndices.add(index);
          if (index < checked.length) {
            checked[index] = true;
          }
          // Labels are joined with a comma and a space. For example, keys at indices 0 and 2
          // labelled A and C give "A, C".
          preSelectedValue =
              (preSelectedValue == null) ? options.get(index).getValue(Options.getLocale())
                  : preSelectedValue + ", " + options.get(index).getValue(Options.getLocale());
        }
      }
    }

    if (preSelectedValue == null) {
      // No key matched, so the blank label is shown.
      this.valueView.setText(R.string.blanklabel);
    } else {
      this.valueView.setText(preSelectedValue);
    }

    this.valueView.setOnClickListener(this);
  }

  public void onClick(final View view) {
    // Labels are rebuilt on every open in the current locale, so a locale change shows on the next
    // click.
    String[] items = new String[options.size()];
    for (int i = 0; i < options.size(); i++) {
      items[i] = options.get(i).getValue(Options.getLocale());
    }

    new AlertDialog.Builder(this.activity)
        .setTitle(this.activity.getResources().getString(titleRes))
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            selectedIndices.clear();
            // A new list is made on each OK, so a list returned earlier by getSelectedKeys keeps
            // its old contents.
            selectedKeys = new ArrayList<Integer>();
            String value = null;
            for (int i = 0; i < checked.length; i++) {
              if (checked[i]) {
                selectedIndices.add(i);
                // Here labels are joined by a bare comma. For example, ticks on A and C give
                // "A,C".
                value = (value == null) ? options.get(i).getValue(Options.getLocale()) : value
                    + "," + options.get(i).getValue(Options.getLocale());
                selectedKeys.add(options.get(i).getKey());
              }
            }
            if (value == null) {
              valueView.setText(R.string.blanklabel);
            } else {
              valueView.setText(value);
            }

            
            // The dialog is dismissed before the listeners run, so they read the new keys through
            // getSelectedKeys.
            dialog.dismiss();
            for (ValueChangeListener listener : listeners) {
              listener.onChange(view);
            }
          }
        }).setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
          public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            // Writes the tick straight into the shared array that OK later reads.
            checked[which] = isChecked;

          }
        }).create().show();
  }

  public List<Integer> getSelectedKeys() {
    // Null while the picker was built with null keys and OK has not been pressed.
    return selectedKeys;

  }

  public void addListener(ValueChangeListener listener) {
    listeners.add(listener);
  }

  public boolean isEmpty() {
    // True for both a null list and an empty one.
    return getSelectedKeys() == null || getSelectedKeys().size() == 0;
  }

  public void showError(String msg) {
    valueView.setError(msg);
  }
}
