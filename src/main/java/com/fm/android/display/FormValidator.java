/*
 * Validates form inputs and tracks whether a form was edited. The validators mark an offending
 * view with an error. The require* methods also add a message to an internal list, while
 * validateField and validateProfileItem only mark the view. The watch and bind methods register
 * this object as a text, radio, value or range listener, and every callback sets one shared
 * changed flag. A caller typically fills the fields, calls resetChanged, and later asks isChanged.
 * The populate methods build radio buttons from Option lists, using each option key as the view
 * id.
 */
package com.fm.android.display;

import org.apache.commons.lang3.StringUtils;
import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fm.android.R;
import com.fm.android.profile.MultiChoicePicker;
import com.fm.android.profile.RangeChangeListener;
import com.fm.android.profile.RangeSelector;
import com.fm.android.profile.SingleChoicePicker;
import com.fm.android.profile.ValueChangeListener;
import com.obmetra.firstmeet.util.common.Option;
import com.obmetra.firstmeet.util.common.Options;

import java.util.LinkedList;
import java.util.List;

/**
 * validate fields
 * validate radio groups
 * watch fields for changes
 * watch radio groups for changes
 */
public class FormValidator implements TextWatcher
        , RadioGroup.OnCheckedChangeListener,
        RangeChangeListener, ValueChangeListener {

    /**
     * 2 to 30 characters, none of them a digit or one of the listed punctuation characters.
     */
    public static String namePattern = "[^0-9_@.,\\:;'\")(^]{2,30}";


    /**
     * track if there's any edited, all edit operations causes to invoke registered listeners
     */
    private boolean changed = false;

    /**
     * collected validation error messages.
     */
    private List<String> errors;

    /**
     * Used to create views and to resolve string resources.
     */
    Activity activity;


    public FormValidator(Activity activity){
        this.activity = activity;
        errors = new LinkedList<String>();
    }

    public Activity getActivity(){
        return activity;
    }

    /**
     * Flags the view as empty only when it loses focus. This replaces any focus listener the view
     * already had.
     */
    public void addFocusErrorCheck(final TextView view, final int errorResId){
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus && TextUtils.isEmpty(view.getText())){
                    view.setError(activity.getResources().getString(errorResId));
                }
            }
        });
    }

    /**
     * Adds buttons after any children the group already has, without clearing them. A null or
     * empty list leaves the group unchanged. Labels use the locale from Options.
     */
    public RadioGroup populateRadioGroup(RadioGroup radioGroup, List<Option> options) {
        if (options != null && options.size() > 0) {
            RadioButton radioButton[] = new RadioButton[options.size()];
            for (int i = 0; i < radioButton.length; i++) {
                radioButton[i] = new RadioButton(activity);
                radioButton[i].setId(options.get(i).getKey());
                radioButton[i].setText(options.get(i).getValue(Options.getLocale()));
                radioGroup.addView(radioButton[i]);
            }
        }
        return radioGroup;
    }

    /**
     * Puts an All button with id 0 first, without a check mark drawable. Option i-1 then fills
     * button i, so three options produce four buttons.
     */
    public RadioGroup populateRadioGroupWithAll(RadioGroup radioGroup, List<Option> options, int radioButtonLayoutResId) {
        if (options != null && options.size() > 0) {
            RadioButton radioButton[] = new RadioButton[options.size() + 1];

            radioButton[0] = (RadioButton) getActivity().getLayoutInflater().inflate(radioButtonLayoutResId, null);
            radioButton[0].setId(0);
            radioButton[0].setText(R.string.all);
            radioButton[0].setButtonDrawable(null);
            radioGroup.addView(radioButton[0]);

            for (int i = 1; i < radioButton.length; i++) {
                radioButton[i] = (RadioButton) getActivity().getLayoutInflater().inflate(radioButtonLayoutResId, null);
                radioButton[i].setId(options.get(i - 1).getKey());
                radioButton[i].setText(options.get(i - 1).getValue(Options.getLocale()));
                radioGroup.addView(radioButton[i]);
            }
        }
        return radioGroup;
    }

    public RadioGroup populateRadioGroupById(int radioGroupId, List<Option> options) {
        RadioGroup radioGroup = (RadioGroup) activity.findViewById(radioGroupId);
        populateRadioGroup(radioGroup, options);
        return radioGroup;
    }

    /**
     * checkedId may be null or -1, in which case nothing is checked
     */
    public static boolean checkRadioButton(RadioGroup radioGroup, Integer checkedId) {
        // Comparing against -1 unboxes checkedId, which is why the null check comes first.
        if (checkedId != null && checkedId != -1) {
            radioGroup.check(checkedId);
            return true;
        } else {
            return false;
        }
    }

    public static boolean setTextIfNotBlank(TextView view, String text) {
        if (StringUtils.isNotBlank(text)) {
            view.setText(text);
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param focusedView span the error to
     * @return true if valid
     */
    public boolean validatePattern(TextView focusedView, String pattern, int errorResId) {
        // empty is valid
        String value = focusedView.getText().toString();
        // Blank text passes. Otherwise matches needs the whole text to fit the pattern. With
        // namePattern, Al passes, while A and Al3 fail.
        if (StringUtils.isNotBlank(value) && !value.matches(pattern)) {
            focusedView.setError(activity.getResources().getString(errorResId));
            return false;
        }
        return true;
    }

    /**
     * @param focusedView span the error to
     * @return true if valid
     */
    public boolean requireNotBlank(TextView focusedView) {
        // Text made only of whitespace counts as blank.
        if (StringUtils.isBlank(focusedView.getText().toString())) {
            focusedView.setError(activity.getString(R.string.please_fill_in));
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param fieldNameResId string resource of the field name
     * @return true if valid
     */
    public boolean requireRadioChecked(RadioGroup radioGroup, int fieldNameResId) {
        String fieldName = activity.getResources().getString(fieldNameResId);
        return requireRadioCheckedMessage(radioGroup, fieldName);
    }

    /**
     * @param name field name for the error message
     * @return true if valid
     */
    public boolean requireRadioCheckedMessage(RadioGroup radioGroup, String name) {
        boolean valid = radioGroup.getCheckedRadioButtonId() != -1;
        // it is possible that there are no radios at all
        if (radioGroup.getChildCount() > 0) {
            // The error is shown on the last button of the group and is cleared again once the
            // group is valid.
            RadioButton lastRadioButton = (RadioButton) radioGroup.getChildAt(radioGroup.getChildCount() - 1);
            lastRadioButton.setError(valid ? null : "Required");
        }

        if (!valid) {
            errors.add(activity.getResources().getString(R.string.required, name));
        }
        return valid;
    }

    /**
     * @param fieldNameResId string resource of the field name
     * @return true if valid
     */
    public boolean requireField(SingleChoicePicker group, int fieldNameResId) {
        String fieldName = activity.getResources().getString(fieldNameResId);
        return requireFieldMessage(group, fieldName);
    }

    /**
     * @param name field name for the error message
     * @return true if valid
     */
    public boolean requireFieldMessage(SingleChoicePicker group, String name) {
        // A selected key of -1 means nothing is chosen.
        boolean valid = group.getSelectedKey() != -1;
        group.showError(valid ? null : "Required");

        if (!valid) {
            errors.add(activity.getResources().getString(R.string.field_required, name));
        }
        return valid;
    }

    /**
     * @return true if valid
     */
    public boolean validateField(SingleChoicePicker group) {
        // Uses the same check as requireFieldMessage but records no message.
        boolean valid = group.getSelectedKey() != -1;
        group.showError(valid ? null : "Required");
        return valid;
    }

    /**
     * @return true if valid
     */
    public boolean validateProfileItem(MultiChoicePicker profileItem) {
        boolean valid = !profileItem.isEmpty();
        profileItem.showError(valid ? null : "Required");
        return valid;
    }


    public void watchText(EditText editText) {
        // Text set from code after this call also marks the form changed. Fill fields first, or
        // call resetChanged afterwards.
        editText.addTextChangedListener(this);
    }

    public void watchRadioGroup(RadioGroup group) {
        // This replaces any checked-change listener the group already had.
        group.setOnCheckedChangeListener(this);
    }

    public void bindField(SingleChoicePicker group) {
        group.addListener(this);
    }

    public void bindGroup(RangeSelector rangeSelector) {
        rangeSelector.addListener(this);
    }

    public void bindProfileItem(MultiChoicePicker profileItem) {
        profileItem.addListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        changed = true;
    }

    @Override
    public void onChange(View v) {
        // Any call from a bound picker or selector counts as an edit.
        changed = true;
    }

    public void markChanged() {
        changed = true;
    }

    public boolean isChanged() {
        return changed;
    }

    public void resetChanged() {
        changed = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        changed = true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        changed = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        changed = true;
    }

    public static void setEnabledAll(RadioGroup rg, boolean enabled) {
        // Changes only the direct children, not the group itself.
        for (int i = 0; i < rg.getChildCount(); i++) {
            rg.getChildAt(i).setEnabled(enabled);
        }
    }
}
