/*
 * Collects search words in a dialog and hands them to the listener given to newInstance. The
 * keyboard's search action, an Enter key event and the validate button all go through validate.
 * validate calls handlePositiveButtonClick and dismisses the dialog only when that method returns
 * true. The method trims the typed text and rejects a blank result before calling the listener.
 */
package com.e_i.presse.view.search;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.view.DialogFragmentBase;

/**
 * Asks for the words to search. Validating words gives them to the listener and closes the
 * dialog; an empty query is not validated.
 */
public class SearchDialog extends DialogFragmentBase<SearchDialog.SearchDialogListener> {

    public interface SearchDialogListener extends com.e_i.presse.core.view.DialogFragmentBase.DialogFragmentBaseListener {
        void userHasValidateResearch(String research);
    }

    private EditText searchEditText;

    /**
     * The listener goes straight into the inherited field. handlePositiveButtonClick checks it for
     * null, so a dialog without one still closes on valid words.
     */
    public static SearchDialog newInstance(SearchDialogListener listener) {
        SearchDialog dialog = new SearchDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_search_layout;
    }

    @Override
    public View createView() {
        View view = super.createView();
        searchEditText = view.findViewById(R.id.search_edittext);
        searchEditText.setOnEditorActionListener((textView, actionId, event) -> {
            // IME actions may arrive with a null event, so the key code is read only when an event
            // exists. Returning true consumes the action; other actions fall through to the
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                validate();
                return true;
            }
            return false;
        });
        view.findViewById(R.id.search_validate_button).setOnClickListener(v -> validate());
        return view;
    }

    @Override
    public boolean handlePositiveButtonClick() {
        // Trimming makes "  news " pass "news" to the listener. Text made only of spaces becomes
        // empty and is refused.
        String research = searchEditText.getText().toString().trim();
        if (StringUtils.isEmpty(research)) {
            // Returning false leaves the dialog open, because validate dismisses only on true.
            return false;
        }
        if (listener != null) {
            listener.userHasValidateResearch(research);
        }
        return true;
    }

    private void validate() {
        if (handlePositiveButtonClick()) {
            dismiss();
        }
    }
}
