/*
 * Tests that FiscalUtil turns hexadecimal status text into zero-padded bits, tests single bits,
 * and pads or trims numbers to a format's width.
 */
package com.brinovik.ftpos.spool.fiscal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The fiscal printers' status words come as hexadecimal text; the drivers read them bit by bit. */
public class FiscalUtilTest {

	@Test
	public void statusWordIsReadBitByBit() {
		// "A" is 10, so 1010 padded on the left to 8 bits.
		String bits = FiscalUtil.hexa2Bin("A", 8);
		assertEquals("00001010", bits);
		int status = Integer.parseInt(bits, 2);
		// 10 = 8 + 2, so bits 1 and 3 are set, counting from 0 at the lowest bit.
		assertTrue(FiscalUtil.isBit(status, 1));
		assertTrue(FiscalUtil.isBit(status, 3));
		assertFalse(FiscalUtil.isBit(status, 0));
		// The width is a minimum: 0x8000 needs 16 bits and comes out whole.
		assertEquals("1000000000000000", FiscalUtil.hexa2Bin("8000", 4));
	}

	@Test
	public void numbersArePaddedToTheFormatAndKeepItsWidth() {
		assertEquals("0042", FiscalUtil.FormatNumber(42, "0000"));
		// A number longer than the format keeps its last four digits, dropping the leading 1.
		assertEquals("2345", FiscalUtil.FormatNumber("12345", "0000"));
	}
}
