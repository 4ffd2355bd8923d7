/*
 * Wraps the inflated search field and clear button and forwards the text to one TextListener. The
 * listener gets every edit after it is applied, and gets the current text when the keyboard's
 * search action fires. The clear button and setText both go through the field, so they also reach
 * onSearchTextChanged. With no listener set, the field still edits but the search action is left
 * to default handling.
 */
package com.evdarix.mlks.core.ui.search.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.mlks.databinding.ViewSearchEditTextBinding;

/**
 * The search field of the search screen: tells its listener each change of the text and the search
 * key; the clear button empties it.
 */
public class SearchEditText extends LinearLayout {

    public interface TextListener {
        void onSearchTextChanged(String text);

        void onSearchClick(String text);
    }

    @NonNull
    private final ViewSearchEditTextBinding binding;
    @Nullable
    private TextListener listener;

    public SearchEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Inflates the layout with this view as its parent.
        binding = ViewSearchEditTextBinding.inflate(LayoutInflater.from(context), this);
        binding.editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener, the change is simply not reported.
                if (listener != null) {
                    listener.onSearchTextChanged(s.toString());
                }
            }
        });
        binding.editTextSearch.setOnEditorActionListener((view, actionId, event) -> {
            // Only the search action is consumed. Returning false for any other action, or when no
            // listener is set, keeps the keyboard's default behaviour.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && listener != null) {
                listener.onSearchClick(getText());
                return true;
            }
            return false;
        });
        // Empties the field; the listener then gets an empty string through afterTextChanged.
        binding.imageButtonClear.setOnClickListener(view -> setText(""));
    }

    public void setListener(@Nullable TextListener listener) {
        this.listener = listener;
    }

    @NonNull
    public String getText() {
        return binding.editTextSearch.getText().toString();
    }

    public void setText(@NonNull String text) {
        binding.editTextSearch.setText(text);
    }

    public void openKeyboard() {
        // Focus is requested first so the keyboard attaches to this field.
        binding.editTextSearch.requestFocus();
        inputMethodManager().showSoftInput(binding.editTextSearch, 0);
    }

    public void closeKeyboard() {
        inputMethodManager().hideSoftInputFromWindow(binding.editTextSearch.getWindowToken(), 0);
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
