/*
 * JUnit test that passes raw card track strings to PamiCardTrackParser and checks the account and
 * the track-presence flags in the returned CardData. The main method runs the same check without a
 * JUnit runner, so it must call init itself first.
 */
package com.brinovik.test.cardparser;

import com.brinovik.ftpos.commons.card.PamiCardTrackParser;
import com.brinovik.ftpos.valores.formaPago.modelo.CardData;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class PamiCardTrackParserTest {

	private PamiCardTrackParser parser;
	
	
	
	
	
	
	
	public static void main(String[] args) {
		PamiCardTrackParserTest t = new PamiCardTrackParserTest();
		t.init();
		t.testPami();
	}

	@Before
	public void init(){
		parser = new PamiCardTrackParser();
	}
	/**
	 * Helper that prints the input and the parsed result, then asserts on them.
	 */
	private void test(String st, String expectedAccount, 
			boolean expectedTrack1, boolean expectedTrack2){
		CardData datos = parser.parse(st);
		System.out.println("Input: "+st);
		System.out.println(datos);
		System.out.println('\n');
		Assert.assertNotNull("Falló parseo", datos); // check not null
		if (datos==null) return;
		// The account is trimmed before comparing, so any padding around it is ignored.
		Assert.assertEquals(expectedAccount, datos.getAccount().trim()); // check account
		Assert.assertEquals(expectedTrack1, datos.getHasTrack1());
		Assert.assertEquals(expectedTrack2, datos.getHasTrack2());
		
		
	}
	@Test
	public void testPami() {
		// both field separators ('&' and '^') must give the same result
		test("%B5008072879769701& 15040530950100&   _", "150405309501/00", true,false);
		test("%B5008072879769701^ 15040530950100^   _", "150405309501/00", true,false);
		
	}

}
