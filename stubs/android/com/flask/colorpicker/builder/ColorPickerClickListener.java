// Stand-in for ColorPicker (com.github.QuadFlask:colorpicker), which no registry serves: own code, written from the
// app's callers.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/** The positive button's callback with the picked colour. */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
