/*
 * Checks that HashUtils.hash returns the lowercase hex MD5 of a string's UTF-8 bytes, for both
 * ASCII and non-ASCII input.
 */
package com.fentenix.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HashUtilsTest {

    @Test
    public void hashIsLowercaseMd5OfUtf8() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.hash("abc"));
        assertEquals("5b0520a9bf5e8d87c0b8c6e58766e184", HashUtils.hash("应用"));
    }
}
