package com.brinovik.ftpos.herramientas;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.graphics.Rectangle;
import org.junit.Test;

public class DisenoPerspectivaHelperTest {

	private static final Rectangle PANTALLA = new Rectangle(0, 0, 1920, 1080);
	private static final Rectangle SHELL = new Rectangle(10, 10, 800, 600);

	@Test
	public void savedBoundsThatFitAreRestoredAsSaved() {
		assertEquals(new Rectangle(100, 50, 1024, 768),
				DisenoPerspectivaHelper.ajustarAPantalla(new Rectangle(100, 50, 1024, 768), PANTALLA, SHELL));
	}

	@Test
	public void savedBoundsAreFittedIntoASmallerOrMovedScreen() {
		// crosses the right and bottom edges: moved back inside, size kept
		assertEquals(new Rectangle(1520, 780, 400, 300),
				DisenoPerspectivaHelper.ajustarAPantalla(new Rectangle(1800, 900, 400, 300), PANTALLA, SHELL));
		// larger than the screen: cut to the screen and put at its origin
		assertEquals(new Rectangle(0, 0, 1920, 1080),
				DisenoPerspectivaHelper.ajustarAPantalla(new Rectangle(300, 200, 2500, 1400), PANTALLA, SHELL));
		// left of a second screen: moved onto it
		assertEquals(new Rectangle(1920, 0, 1024, 768),
				DisenoPerspectivaHelper.ajustarAPantalla(new Rectangle(-50, -20, 1024, 768),
						new Rectangle(1920, 0, 1280, 1024), SHELL));
		// no saved size: the shell's current size is kept
		assertEquals(new Rectangle(100, 100, 800, 600),
				DisenoPerspectivaHelper.ajustarAPantalla(new Rectangle(100, 100, 0, 0), PANTALLA, SHELL));
	}
}
