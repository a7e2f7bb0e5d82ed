/*
 * Checks how getPuestoVentaConfigurado turns the codigoPuesto system property into a puesto. It
 * runs against a session whose puesto manager is a JDK proxy that answers find with a chosen list.
 * With no property set the result is null. One match returns that same instance. An empty list or
 * two matches throw IllegalArgumentException.
 */
package com.brinovik.ftpos.commons.identify;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The puesto named by -DcodigoPuesto at login: none configured, exactly one found, or an error.
 */
public class PuestoVentaSerialMigrationHelperTest {

	@After
	public void clearProperty() {
		// Without this, the CAJA1 set by one test would still be set when the next test runs, and
		// the no-code test would see a configured code.
		System.clearProperty("codigoPuesto");
	}

	private static ILocalSession sessionFinding(List<PuestoVentaThin> found) {
		// Only a method named find answers, with the given list. Every other call on either proxy
		// returns null, so the helper is only given getPuestoVentaManager and find to rely on.
		IPuestoVentaManager manager = (IPuestoVentaManager) Proxy.newProxyInstance(
				IPuestoVentaManager.class.getClassLoader(), new Class<?>[] { IPuestoVentaManager.class },
				(proxy, method, args) -> method.getName().equals("find") ? found : null);
		return (ILocalSession) Proxy.newProxyInstance(ILocalSession.class.getClassLoader(),
				new Class<?>[] { ILocalSession.class },
				(proxy, method, args) -> method.getName().equals("getPuestoVentaManager") ? manager : null);
	}

	@Test
	public void noCodeConfiguredGivesNoPuesto() {
		assertNull(PuestoVentaSerialMigrationHelper.getPuestoVentaConfigurado(sessionFinding(null)));
	}

	@Test
	public void configuredCodeMustMatchExactlyOnePuesto() {
		System.setProperty("codigoPuesto", "CAJA1");
		PuestoVentaThin puesto = new PuestoVentaThin();
		assertSame(puesto, PuestoVentaSerialMigrationHelper.getPuestoVentaConfigurado(
				sessionFinding(Collections.singletonList(puesto))));
		// The two failing cases, zero and two matches, run in one loop; fail reports the list size
		// when no exception came.
		for (List<PuestoVentaThin> found : Arrays.asList(Collections.<PuestoVentaThin>emptyList(),
				Arrays.asList(new PuestoVentaThin(), new PuestoVentaThin()))) {
			try {
				PuestoVentaSerialMigrationHelper.getPuestoVentaConfigurado(sessionFinding(found));
				fail("expected IllegalArgumentException for " + found.size() + " puestos");
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
