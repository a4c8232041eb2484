/*
 * Limits an EditText to an optional leading minus and at most length digits. beforeTextChanged
 * snapshots the text and the edit position, and afterTextChanged puts that snapshot back when the
 * new text fails the pattern.
 */
package com.velrotro.haierfreezer.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextNumberWatcher implements TextWatcher {

    private EditText et;
    private String matchRegular;
    private String oldStr;
    private int oldStart;

    public TextNumberWatcher(EditText et, int length, boolean signed) {
        // Zero or negative lengths become 1; with length 3 and unsigned, "123" and "" pass and
        // "1234" is reverted.
        if (length <= 0) {
            length = 1;
        }
        this.et = et;
        if (signed) {
            matchRegular = "[-]?[0123456789]{0," + length + "}";
        } else {
            matchRegular = "[0123456789]{0," + length + "}";
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        oldStart = start;
        oldStr = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        String newStr = s.toString();
        // Text ending in 米 or ℃ skips the check entirely.
        if (newStr.endsWith("米") || newStr.endsWith("℃")) {
            return;
        }
        boolean matches = newStr.matches(matchRegular);
        if (!matches) {
            setText(oldStr, oldStart);
        }
    }

    private void setText(String str, int index) {
        // Detached while writing so the restore does not trigger this watcher again and overwrite
        // the snapshot.
        et.removeTextChangedListener(this);
        et.setText(str);
        et.setSelection(index);
        et.addTextChangedListener(this);
    }
}
