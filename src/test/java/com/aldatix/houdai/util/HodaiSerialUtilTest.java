/*
 * Checks HodaiSerialUtil.formingSerial. Input with hyphens or spaces in any place and in either
 * case becomes the upper-cased first 5 characters, a hyphen and the remaining 16. Input with 20 or
 * 22 significant characters, an empty string, or null gives null.
 */
package com.aldatix.houdai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Serial validation and the 5-16 form sent to the licence server. */
@RunWith(RobolectricTestRunner.class)
public class HodaiSerialUtilTest {

    @Test
    public void serialIsFormedFrom21CharactersWhateverTheSeparators() {
        // "abcde-1234-5678-9012-3456" holds 5 + 16 = 21 characters once the hyphens are dropped.
        assertEquals("ABCDE-1234567890123456", HodaiSerialUtil.formingSerial("abcde-1234-5678-9012-3456"));
        assertEquals("ABCDE-1234567890123456", HodaiSerialUtil.formingSerial(" ABCDE 1234567890123456 "));
        assertNull(HodaiSerialUtil.formingSerial("ABCDE-1234-5678-9012-345"));
        assertNull(HodaiSerialUtil.formingSerial("ABCDE-1234-5678-9012-34567"));
        assertNull(HodaiSerialUtil.formingSerial(""));
        assertNull(HodaiSerialUtil.formingSerial(null));
    }
}
