package com.brinovik.ftpos.commons.views;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.ViewPart;

/**
 * What the screens' tests need in place of the workbench and the managers: interfaces that answer
 * the named methods and otherwise nothing (an interface result is another such object), views
 * created on a plain composite, and the display's events run until a condition holds.
 */
public final class Fakes {

	private Fakes() {
	}

	public static <T> T fake(Class<T> type) {
		return fake(type, Collections.emptyMap());
	}

	/** Answers the methods named in answers with their function of the arguments. */
	@SuppressWarnings("unchecked")
	public static <T> T fake(Class<T> type, Map<String, Function<Object[], Object>> answers) {
		return (T) Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			if (answers.containsKey(m.getName())) {
				return answers.get(m.getName()).apply(a);
			}
			if (m.getName().equals("equals")) {
				return p == a[0];
			}
			if (m.getName().equals("hashCode")) {
				return System.identityHashCode(p);
			}
			Class<?> r = m.getReturnType();
			if (r.isInterface()) {
				return fake(r);
			}
			return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
		});
	}

	/** A context service that keeps the ids of the contexts it has active in the given set. */
	public static IContextService contextService(Set<String> activos) {
		return fake(IContextService.class, Map.of("activateContext", a -> {
			activos.add((String) a[0]);
			return fake(IContextActivation.class, Map.of("getContextId", b -> a[0]));
		}, "deactivateContext", a -> activos.remove(((IContextActivation) a[0]).getContextId())));
	}

	/** Creates the view's controls as the workbench does, on a site that gives only its shell. */
	public static <V extends ViewPart> V open(V view, Composite parent) throws PartInitException {
		view.init(fake(IViewSite.class, Map.of("getShell", a -> parent.getShell())));
		view.createPartControl(parent);
		return view;
	}

	/**
	 * Runs what the views left for the display, disposes the shell and runs what that left, so no
	 * work of one test runs in a later one.
	 */
	public static void close(Shell shell) {
		runUntil(() -> false, 100);
		shell.dispose();
		runUntil(() -> false, 100);
	}

	/**
	 * Runs the display's events until the condition holds, at most the given milliseconds. A
	 * runnable that fails for want of the workbench (re-showing a view, say), or on a widget already disposed
	 * (a view's timer after its shell closed), is skipped.
	 */
	public static boolean runUntil(BooleanSupplier condition, long millis) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			boolean more;
			try {
				more = display.readAndDispatch();
			} catch (SWTException e) {
				boolean disposed = e.getCause() instanceof SWTException
						&& ((SWTException) e.getCause()).code == SWT.ERROR_WIDGET_DISPOSED;
				if (!disposed && (!(e.getCause() instanceof IllegalStateException)
						|| !String.valueOf(e.getCause().getMessage()).startsWith("Workbench has not been created"))) {
					throw e;
				}
				more = true;
			}
			if (!more) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return false;
				}
			}
		}
		return condition.getAsBoolean();
	}
}
