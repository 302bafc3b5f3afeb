/*
 * Checks the static input rules of AppUtils with boundary pairs: forbidden password characters,
 * password length and plainness, phone numbers, emoji detection, emptiness, and the formatting of
 * a length given in milliseconds.
 */
package com.ralviria.tytv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppUtilsTest {

    @Test
    public void passwordRulesRejectForbiddenCharactersWrongLengthsAndPlainPasswords() {
        assertFalse(AppUtils.checkFalseChar("abc_123"));
        assertTrue(AppUtils.checkFalseChar("abc 123"));
        assertTrue(AppUtils.checkFalseChar("abc#123"));
        // Lengths 5, 6, 16 and 17 bracket the accepted range, which therefore runs from 6 to 16
        // characters inclusive.
        assertFalse(AppUtils.checkLength("a1b2c"));
        assertTrue(AppUtils.checkLength("a1b2c3"));
        assertTrue(AppUtils.checkLength("a1b2c3d4e5f6g7h8"));
        assertFalse(AppUtils.checkLength("a1b2c3d4e5f6g7h8i"));
        // checkAllChar is true for a password of only digits or only letters and false for a mix
        // of both.
        assertTrue(AppUtils.checkAllChar("12345678"));
        assertTrue(AppUtils.checkAllChar("abcdefgh"));
        assertFalse(AppUtils.checkAllChar("abcd1234"));
    }

    @Test
    public void phoneNumbersEmojiAndEmptiness() {
        assertTrue(AppUtils.checkPhoneNumber("13800000001"));
        assertFalse(AppUtils.checkPhoneNumber("1380000000"));
        assertFalse(AppUtils.checkPhoneNumber("23800000001"));
        assertTrue(AppUtils.containsEmoji("客厅\uD83D\uDE00"));
        assertTrue(AppUtils.containsEmoji("\u2600"));
        assertFalse(AppUtils.containsEmoji("客厅 Camera-1"));
        assertTrue(AppUtils.isEmpty(null));
        assertTrue(AppUtils.isEmpty(""));
        // A single space counts as non-empty, so isEmpty does not trim.
        assertFalse(AppUtils.isEmpty(" "));
    }

    @Test
    public void recordingLengthsReadAsMinutesAndSeconds() {
        // 5400 ms reads as 00:05, so partial seconds are dropped; 3601000 ms gains an hour field,
        // 01:00:01, while shorter lengths show only minutes and seconds.
        assertEquals("00:05", AppUtils.getTime(5400));
        assertEquals("02:05", AppUtils.getTime(125000));
        assertEquals("01:00:01", AppUtils.getTime(3601000));
    }
}
