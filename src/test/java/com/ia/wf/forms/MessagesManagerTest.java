package com.ia.wf.forms;

import static org.junit.Assert.assertEquals;

import java.util.MissingResourceException;

import org.junit.Before;
import org.junit.Test;

/** Screens pass "@@" keys and plain texts alike through tra; the bundle is chosen at start. */
public class MessagesManagerTest {

	@Before
	public void initialize() {
		MessagesManager.initialize("com.ia.wf.forms.lang_", "test_es_AR", getClass().getClassLoader());
	}

	@Test
	public void keysAreLookedUpAndPlainTextsComeBackUnchanged() {
		assertEquals("Hola", MessagesManager.tra("@@Saludo"));
		assertEquals("No se pudo realizar la Consulta", MessagesManager.tra("No se pudo realizar la Consulta"));
		assertEquals("Hola", MessagesManager.tra("Hola", new String[] { "x" }));
	}

	@Test
	public void argumentsFillThePlaceholders() {
		assertEquals("Controladas 3 de 5", MessagesManager.tra("@@UnidadesControladas", "3", "5"));
		assertEquals("Controladas 3 de 5", MessagesManager.tra("@@UnidadesControladas", new String[] { "3", "5" }));
	}

	@Test
	public void aMissingKeyGivesTheKey() {
		assertEquals("NoExiste", MessagesManager.tra("@@NoExiste"));
		assertEquals("NoExiste", MessagesManager.tra("@@NoExiste", "1"));
	}

	/** The start retries with es_AR only when the requested language has no bundle. */
	@Test(expected = MissingResourceException.class)
	public void aMissingBundleThrows() {
		MessagesManager.initialize("com.ia.wf.forms.lang_", "test_en_US", getClass().getClassLoader());
	}
}
