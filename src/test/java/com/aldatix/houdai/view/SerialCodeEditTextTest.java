package com.aldatix.houdai.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.SerialInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The serial field's visible formatting while a serial is typed. */
@RunWith(RobolectricTestRunner.class)
public class SerialCodeEditTextTest {

    @Test
    public void typedSerialIsGroupedUpperCasedAndCappedAt21Characters() {
        SerialInputActivity activity = TestSupport.launch(SerialInputActivity.class, new Intent());
        EditText serial = activity.findViewById(R.id.editText_serial);

        type(serial, "abcde1234");
        assertEquals("ABCDE-1234-", serial.getText().toString());
        assertEquals(10, serial.getSelectionEnd());

        type(serial, "567890123456xy");
        assertEquals("ABCDE-1234-5678-9012-3456", serial.getText().toString());

        // a character typed inside the serial moves the rest along, the cursor stays after it
        serial.setText("ABCDE-1234-");
        serial.setSelection(2);
        type(serial, "z");
        assertEquals("ABZCD-E123-4", serial.getText().toString());
        assertEquals(3, serial.getSelectionEnd());
    }

    /** Types each character at the cursor, as a keyboard does. */
    private static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
        }
    }
}
