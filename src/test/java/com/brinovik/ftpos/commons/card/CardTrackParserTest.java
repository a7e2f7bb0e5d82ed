/*
 * Tests that card track parsers turn swiped text into CardData. The general parser reads track 1
 * and track 2 and normalises their separators; with only track 1 it builds a track 2; it gives
 * null when no track is found. The ISJ, Issn and Osde parsers each read their own layout. The pad
 * helper supplies the fixed-width name fields those layouts need.
 */
package com.brinovik.ftpos.commons.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.valores.formaPago.modelo.CardData;

import org.junit.Test;

public class CardTrackParserTest {

	private final CardTrackParser parser = new CardTrackParser();

	@Test
	public void bothTracksWrittenWithTheAlternateSeparators() {
		// The alternate separators map to the standard ones: '&' to '^', '_' to '?', 'ñ' to ';'
		// and '¡' to '='. The stored tracks are rewritten with the standard marks.
		CardData data = parser.parse("%B501057000000000001&GOMEZ/ANA LUCIA          &49121200000000840000000000000_"
				+ "ñ501057000000000001¡491212000000008400_");
		assertTrue(data.getHasTrack1());
		assertTrue(data.getHasTrack2());
		assertEquals("501057000000000001", data.getAccount());
		assertEquals("GOMEZ", data.getSurname());
		assertEquals("ANA LUCIA          ", data.getFirstname());
		assertEquals("12", data.getExpMonth());
		// Expiry is YYMM after the separator: "4912" gives year "2049" and month "12".
		assertEquals("2049", data.getExpYear());
		assertEquals("B501057000000000001^GOMEZ/ANA LUCIA          ^49121200000000840000000000000?", data.getTrack1());
		assertEquals(";501057000000000001=491212000000008400?", data.getTrack2());
	}

	@Test
	public void track1AloneBuildsTrack2FromAccountAndExpiry() {
		CardData data = parser.parse("%B4507990000001234^PEREZ/JUAN^2508101?");
		assertTrue(data.getHasTrack1());
		assertFalse(data.getHasTrack2());
		assertEquals("4507990000001234", data.getAccount());
		// The built track 2 keeps only the first four characters after the second caret ("2508")
		// and fills the rest with twelve ones, so the "101" that followed is lost.
		assertEquals(";4507990000001234=2508111111111111?", data.getTrack2());
	}

	@Test
	public void track2AloneGivesAccountAndExpiry() {
		CardData data = parser.parse(";4507990000001234=25081011234?");
		assertEquals("4507990000001234", data.getAccount());
		assertEquals("08", data.getExpMonth());
		assertEquals("2025", data.getExpYear());
	}

	@Test
	public void inputWithoutTracksIsRejected() {
		// Blank input and a bare account number, with no track start mark, both give null.
		assertNull(parser.parse("   "));
		assertNull(parser.parse("4507990000001234"));
	}

	@Test
	public void isjAccountIsFormattedAsAffiliateNumber() {
		CardData data = new ISJCardTrackParser().parse("%B5045211234567890123^" + pad("LOPEZ MARIA", 30) + "^123456789?");
		assertEquals("LOPEZ MARIA", data.getAccountName().trim());
		// Here the account comes from the field after the name, not from the number after 'B'.
		// "123456789" is split 6-2-1 into "123456-78/9".
		assertEquals("123456-78/9", data.getAccount());
	}

	@Test
	public void issnFixedWidthFields() {
		// Offsets are 0-22 filler, 22-52 name, 52-67 blank, 67-75 account, 75-77 surname, 77-79
		// skipped, 79-83 expiry as YYMM, 83-85 version. Unlike the general parser, the year stays
		// at two digits.
		String track = pad("6034", 22) + pad("DIAZ PEDRO", 30) + pad("", 15) + "00123456" + "TI" + "00" + "2612" + "03";
		CardData data = new IssnCardTrackParser().parse(track);
		assertEquals("DIAZ PEDRO", data.getAccountName().trim());
		assertEquals("00123456", data.getAccount());
		assertEquals("TI", data.getSurname());
		assertEquals("26", data.getExpYear());
		assertEquals("12", data.getExpMonth());
		assertEquals("03", data.getVersion());
	}

	@Test
	public void osdeNameExpiryAndAccount() {
		// After the 30-character name, six characters are skipped, then come year "2027" and month
		// "11". The eleven-digit account starts seven characters later.
		String track = "B^" + pad("FERNANDEZ CARLOS", 30) + "/00ABC20271106105311234567890199?";
		CardData data = new OsdeCardTrackParser().parse(track);
		assertEquals("FERNANDEZ CARLOS", data.getAccountName().trim());
		assertEquals("2027", data.getExpYear());
		assertEquals("11", data.getExpMonth());
		assertEquals("12345678901", data.getAccount());
	}

	/**
	 * Right-pads with spaces up to width. A string already that long comes back unchanged.
	 */
	private static String pad(String s, int width) {
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < width) {
			sb.append(' ');
		}
		return sb.toString();
	}
}
