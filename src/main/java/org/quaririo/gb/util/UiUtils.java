package org.quaririo.gb.util;

import android.content.Context;
import android.widget.Toast;
import android.widget.ViewFlipper;

public class UiUtils {

    public static void showToast(Context context, int textId) {
        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the flipper's child that has the given id; an unknown id leaves the flipper as it is.
     */
    public static void showFlipperChild(int id, ViewFlipper flipper) {
        for (int i = 0; i < flipper.getChildCount(); i++) {
            if (flipper.getChildAt(i).getId() == id) {
                flipper.setDisplayedChild(i);
            }
        }
    }
}
