/*
 * Checks that the tools panel launches the calculator on the key 'c' and then disposes itself. A
 * fake bundle context is placed in the platform so the OS reads as linux. The panel's KeyDown
 * listeners get the key, and the test polls the JVM's child processes until the calculator
 * appears. tearDown kills those processes, clears the context and closes the shell.
 */
package com.brinovik.ftpos.herramientas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.views.Fakes;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.osgi.framework.BundleContext;
import org.junit.Test;

/**
 * The tools panel (Ctrl+F2) starts the calculator with its key c, Debian's gnome-calculator, and closes.
 */
public class HerramientasViewTest {

	private final Shell shell = new Shell(Display.getDefault());

	/** The platform's context, which answers its OS (Platform.getOS) as Equinox does on this machine. */
	private static void contexto(BundleContext contexto) throws Exception {
		// Private field of the platform's default instance, replaced by reflection. Setting null
		// in tearDown removes the fake again.
		Field campo = InternalPlatform.class.getDeclaredField("context");
		campo.setAccessible(true);
		campo.set(InternalPlatform.getDefault(), contexto);
	}

	@After
	public void tearDown() throws Exception {
		// Kills the calculators this JVM started, so they do not outlive the test or add to the
		// next test's count.
		calculadoras().forEach(ProcessHandle::destroy);
		contexto(null);
		Fakes.close(shell);
	}

	@Test
	public void theKeyCStartsTheCalculatorAndClosesThePanel() throws Exception {
		contexto(Fakes.fake(BundleContext.class, Map.of("getProperty", a -> "osgi.os".equals(a[0]) ? "linux" : null)));
		Composite panel = new Composite(shell, SWT.NONE);
		Fakes.open(new HerramientasView(), panel);
		Event tecla = new Event();
		tecla.keyCode = 'c';
		panel.notifyListeners(SWT.KeyDown, tecla);

		// Polls for up to 5000 ms, then checks exactly one calculator was started.
		Fakes.runUntil(() -> !calculadoras().isEmpty(), 5000);
		assertEquals(1, calculadoras().size());
		assertTrue(panel.isDisposed());
	}

	private static List<ProcessHandle> calculadoras() {
		// Direct children of this JVM whose command is exactly that path. A process whose command
		// is unknown maps to "" and is left out.
		return ProcessHandle.current().children()
				.filter(p -> p.info().command().orElse("").equals("/usr/bin/gnome-calculator")).collect(Collectors.toList());
	}
}
