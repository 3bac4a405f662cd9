// Stand-in for SimpleSearchView (com.ferfalk.simplesearchview; no registry serves the library): a
// search bar with a text field and a clear button. Typing goes to the listener's
// onQueryTextChange, the keyboard's search action to onQueryTextSubmit, the clear button empties the
// field and calls onQueryTextCleared.
package com.ferfalk.simplesearchview;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Emptying a non-empty field with the clear button sends the empty text to onQueryTextChange
 * before onQueryTextCleared is called. Any editor action, not just search, submits the current
 * text and is consumed. Each callback reads the listener field when it fires, so the listener can
 * be null or replaced at any time.
 */
public class SimpleSearchView extends LinearLayout {
    public interface OnQueryTextListener {
        void onQueryTextSubmit(String query);

        void onQueryTextChange(String newText);

        void onQueryTextCleared();
    }

    private final EditText searchEditText;
    private OnQueryTextListener listener;

    public SimpleSearchView(Context context) {
        this(context, null);
    }

    public SimpleSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        searchEditText = new EditText(context);
        searchEditText.setSingleLine(true);
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(searchEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView clear = new TextView(context);
        clear.setText("\u00d7");
        clear.setTextSize(20);
        clear.setPadding(24, 0, 24, 0);
        addView(clear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (listener != null) {
                listener.onQueryTextSubmit(searchEditText.getText().toString());
            }
            return true;
        });
        clear.setOnClickListener(v -> {
            searchEditText.setText("");
            if (listener != null) {
                listener.onQueryTextCleared();
            }
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }
}
