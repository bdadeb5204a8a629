/*
 * Hides a tip TextView as soon as the watched text changes.
 */
package com.selsatix.tallyapp.toolUtils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * 输入变化时隐藏提示
 */
public class EditTextWatcher implements TextWatcher {
    private TextView tip;

    public EditTextWatcher(TextView tip) {
        this.tip = tip;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // INVISIBLE rather than GONE, so the tip keeps its space and the layout doesn't shift.
        tip.setVisibility(View.INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
