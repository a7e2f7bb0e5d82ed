/*
 * Reads the ventas plugin.xml from the working tree and takes the first control element's
 * with-expression. It evaluates that expression against two sets of active contexts: one with
 * Compras' perspective and one with ventas'. It then builds the label through TotalesView and
 * checks that the label shows the sale's kind.
 */
package com.brinovik.ftpos.plugin.ventas.totales;

import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.commons.views.Fakes;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A start straight into Compras showed the sale's label on "INICIALIZANDO OPERACIONES..." there:
 * the label shows in the sale only, as Compras' and Imagen's do in theirs, and made again on each return to the sale
 * it shows the sale's kind.
 */
public class OperacionLabelControlTest {

	@Test
	public void theSaleLabelShowsInTheSaleOnlyWithTheSalesKind() throws Exception {
		// The path is relative to the working directory, so the test must run from the folder that
		// holds 024_ventas.
		NodeList controles = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("024_ventas/src/main/bundles/com.brinovik.ftpos.plugin.ventas/plugin.xml")).getElementsByTagName("control");
		// Takes the first with element under the first control; the id assertion below confirms
		// that this control is the label's.
		Element visible = (Element) ((Element) controles.item(0)).getElementsByTagName("with").item(0);
		assertEquals(OperacionLabelControl.ID, ((Element) controles.item(0)).getAttribute("id"));
		// Converts the XML into a core Expression, so it can be evaluated without a running
		// workbench.
		Expression mostrar = ExpressionConverter.getDefault().perform(visible);
		assertEquals(EvaluationResult.FALSE, mostrar.evaluate(contextos("com.brinovik.ftpos.plugin.compras.PerspectiveCompras")));
		assertEquals(EvaluationResult.TRUE, mostrar.evaluate(contextos("com.brinovik.ftpos.plugin.ventas.PerspectiveVentas")));

		OperacionLabelControl label = new OperacionLabelControl();
		TotalesView totales = new TotalesView();
		totales.setLabelOperacion(label);
		// The kind is set on the view before the label's control exists, so createControl must
		// pick up the text already stored.
		totales.init();
		totales.setTipoOperacion("Venta con ticket");
		Shell shell = new Shell(Display.getDefault());
		try {
			Composite hecho = (Composite) label.createControl(shell);
			assertEquals("Venta con ticket", ((Label) hecho.getChildren()[0]).getText().trim());
		} finally {
			Fakes.close(shell);
		}
	}

	private static EvaluationContext contextos(String activo) {
		// Builds a context whose activeContexts variable holds the window context plus the given
		// one, which is what the with element tests.
		EvaluationContext contexto = new EvaluationContext(null, new Object());
		contexto.addVariable("activeContexts", List.of("org.eclipse.ui.contexts.window", activo));
		return contexto;
	}
}
