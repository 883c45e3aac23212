package com.gallazo.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class HideSoftkeyboard {

    /**
     * Closes the soft keyboard of the window that holds view.
     */
    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
