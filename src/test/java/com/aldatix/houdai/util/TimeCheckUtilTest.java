package com.aldatix.houdai.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A product's stop-of-use date: usable until it passes; a date the app cannot read stops it. */
@RunWith(RobolectricTestRunner.class)
public class TimeCheckUtilTest {

    @Test
    public void terminatedProductFailsTheStopDateCheck() {
        assertTrue(TimeCheckUtil.checkTerminate("2099-12-31T23:59:59.000Z"));
        assertFalse(TimeCheckUtil.checkTerminate("2020-04-01T00:00:00.000Z"));
        assertFalse(TimeCheckUtil.checkTerminate("2099-12-31"));
    }
}
