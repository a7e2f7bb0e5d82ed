package com.brinovik.ftpos.plugin.ventas.convenio;

import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.commons.views.Fakes;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.contexts.IContextService;
import org.junit.Test;

/**
 * The agreements view (F8) takes its keys' contexts (F4 validates a prescription, F3 queries the beneficiary's
 * prescriptions) while it is shown and gives them back when it is left, so F4 in the customer view is the customer's
 * receipt again.
 */
public class ConvenioViewTest {

	@Test
	public void leavingTheAgreementsViewGivesBackItsKeys() throws Exception {
		Set<String> activos = new TreeSet<>();
		ConvenioView view = new ConvenioView() {
			@Override
			protected IContextService getContextService() {
				return Fakes.contextService(activos);
			}
		};
		Shell shell = new Shell(Display.getDefault());
		try {
			Fakes.open(view, shell);
			try {
				view.onActivation();
			} catch (IllegalStateException sinWorkbench) {
				// publishing the view's activation afterwards asks the workbench (once some handler is registered)
			}
			assertEquals(Set.of(ConvenioView.contextIdConsRecetas, ConvenioView.contextIdValRec), activos);
			try {
				view.onDeactivation(true, false);
			} catch (IllegalStateException sinWorkbench) {
				// as does showing the sale's default view afterwards
			}
			assertEquals(Set.of(), activos);
		} finally {
			Fakes.close(shell);
		}
	}
}
