/*
 * Builds the system keys help over four rows on a vertical shell and walks its row composites.
 * Within each row it picks the key labels: those in the bold medium font with data attached. For
 * each one it checks the label is no narrower than its preferred width, and that the keys come out
 * in order with their data.
 */
package com.brinovik.ftpos.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftweb.help.Help;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * The keys help (Ctrl+F1) lists each key of its group beside what it does; the key column is as wide as
 * the widest key's name, so that none ("Supr", "^F10", "Ctrl+Shift+C") is cut.
 */
public class HelpCompositeViewTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own shell, closed in
	 * tearDown.
	 */
	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void tearDown() {
		Fakes.close(shell);
	}

	/**
	 * Every row is in group "sistema" with perspective "*". Its command id equals its description,
	 * so the label data read below matches either one.
	 */
	private static Help fila(String alt, String descripcion) {
		Help help = new Help();
		help.setAlt(alt);
		help.setDescripcion(descripcion);
		help.setGrupo("sistema");
		help.setPerspectiva("*");
		help.setCommandId(descripcion);
		return help;
	}

	@Test
	public void listsEachKeyWholeBesideWhatItDoes() {
		HelpModel model = new HelpModel();
		List<Help> filas = new ArrayList<>(List.of(fila("F1", "Manual"), fila("Supr", "Suprimir"),
				fila("^F10", "Confirmar"), fila("Ctrl+Shift+C", "Consulta")));
		model.setFilas(filas);
		shell.setLayout(new RowLayout(SWT.VERTICAL));
		new HelpSistemaView(shell, model).buildHelp();
		// pack applies the layout, so each label's size can be compared with its preferred size.
		shell.pack();

		List<String> teclas = new ArrayList<>();
		for (Control fila : shell.getChildren()) {
			for (Control control : ((Composite) fila).getChildren()) {
				Label label = (Label) control;
				// The font is matched by identity, so only labels given that exact shared Font
				// instance count as key labels.
				if (label.getFont() == ApplicationConfigurations.FONT_MEDIUM_B && label.getData() != null) {
					teclas.add(label.getText() + " " + label.getData());
					// A width below the preferred width means the key's text is cut.
					assertTrue(label.getText() + " is cut",
							label.getSize().x >= label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
				}
			}
		}
		assertEquals("[F1 Manual, Supr Suprimir, ^F10 Confirmar, Ctrl+Shift+C Consulta]", teclas.toString());
	}
}
