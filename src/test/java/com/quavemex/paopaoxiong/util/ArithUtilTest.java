/*
 * Checks that formatRoundMoney rounds half cents up. 1.005, a double just below the half cent,
 * gives 1.01, the string 2.675 gives 2.68, and 9.9 × 3 gives 29.7.
 */
package com.quavemex.paopaoxiong.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArithUtilTest {

    @Test
    public void halfCentsRoundUpThoughStoredBelow() {
        assertEquals(1.01, ArithUtil.formatRoundMoney(1.005), 0);
        assertEquals(2.68, ArithUtil.formatRoundMoney("2.675"), 0);
        assertEquals(29.7, ArithUtil.formatRoundMoney(9.9 * 3), 0);
    }
}
