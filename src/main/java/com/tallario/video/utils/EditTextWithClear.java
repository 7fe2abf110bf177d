package com.tallario.video.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tallario.video.interFace.OnItemClickListener;

/**
 * Clear buttons for EditTexts and submit buttons enabled only while every field has text.
 */
public class EditTextWithClear {
    /** Told (view = the clear button, position 0) after a clear button emptied its field. */
    private static OnItemClickListener sOnClearListener;

    public static void setOnItemClickListener(OnItemClickListener listener) {
        sOnClearListener = listener;
    }

    /**
     * The clear view shows while the field has text; a tap empties the field. The field's own
     * focus listener is left alone.
     */
    public static void bindEditTextAndClearView(final View clearView, final EditText editText) {
        if (clearView == null || editText == null) {
            return;
        }
        clearView.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
        editText.addTextChangedListener(new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                editText.requestFocus();
                if (sOnClearListener != null) {
                    sOnClearListener.onItemClick(v, 0);
                }
            }
        });
    }

    /**
     * The button is enabled while every field has text. Decided in onTextChanged, so a watcher the
     * screen adds afterwards (e.g. "the code needs 6 characters") has the last word.
     */
    public static void bindEditTextAndButton(final Button button, final EditText... editTexts) {
        if (button == null) {
            return;
        }
        TextWatcher watcher = new SimpleWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                button.setEnabled(allFilled(editTexts));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        for (EditText et : editTexts) {
            et.addTextChangedListener(watcher);
        }
        button.setEnabled(allFilled(editTexts));
    }

    private static boolean allFilled(EditText[] editTexts) {
        for (EditText et : editTexts) {
            if (et.getText().toString().trim().length() == 0) {
                return false;
            }
        }
        return true;
    }

    private abstract static class SimpleWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
