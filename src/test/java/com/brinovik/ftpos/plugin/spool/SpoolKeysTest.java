package com.brinovik.ftpos.plugin.spool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.plugin.spool.controls.ToolbarHandler;
import com.brinovik.ftpos.plugin.spool.models.AsignacionModel;
import com.brinovik.ftpos.plugin.spool.views.AsignacionView;
import com.brinovik.ftpos.plugin.spool.views.ImpresionView;
import com.brinovik.ftpos.plugin.spool.views.InstalacionView;
import com.brinovik.ftpos.plugin.spool.views.ProgramacionView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The keys printed on the spool views' buttons do what their buttons do.
 */
public class SpoolKeysTest {

	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);

	@After
	public void tearDown() {
		Fakes.close(shell);
	}

	/**
	 * Impresiones' Online, Purge, Retry and Delete, Programación's Read, Status, Diagnostic and Cancel, Instalación's
	 * Instalar/Desinstalar, Arrancar/Detener, Nuevo and Eliminar did nothing (Ctrl+P opened the print dialog):
	 * nothing handled ToolbarHandler's command nor bound its keys. The spool's context binds each to the name its
	 * view's fireToolbarEvent takes, on that view (Shift+Supr, Delete and Eliminar, on the active one), and Ctrl+Z,
	 * the views' Deshacer, to their cancel.
	 */
	@Test
	public void losBotonesDeLasVistasTienenSusTeclasEnLaPerspectiva() throws Exception {
		Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("022_spool/src/main/bundles/com.brinovik.ftpos.plugin.spool/plugin.xml")).getDocumentElement();
		String comando = "com.brinovik.ftpos.plugin.spool.toolbar";
		Map<String, String> handlers = new HashMap<>();
		NodeList handler = plugin.getElementsByTagName("handler");
		for (int i = 0; i < handler.getLength(); i++) {
			Element h = (Element) handler.item(i);
			handlers.put(h.getAttribute("commandId"), h.getAttribute("class"));
		}
		assertEquals(ToolbarHandler.class.getName(), handlers.get(comando));
		Map<String, String> teclas = new HashMap<>();
		NodeList key = plugin.getElementsByTagName("key");
		for (int i = 0; i < key.getLength(); i++) {
			Element k = (Element) key.item(i);
			if (k.getAttribute("contextId").equals(PerspectiveSpool.ID) && k.getAttribute("commandId").equals(comando)) {
				NodeList p = k.getElementsByTagName("parameter");
				teclas.put(k.getAttribute("sequence"), ((Element) p.item(0)).getAttribute("value")
						+ (p.getLength() > 1 ? "@" + ((Element) p.item(1)).getAttribute("value") : ""));
			} else if (k.getAttribute("sequence").equals("M1+Z")) {
				teclas.put("M1+Z", k.getAttribute("commandId") + "@" + k.getAttribute("contextId"));
			}
		}
		Map<String, String> esperadas = new HashMap<>(Map.of("M1+D", ImpresionView.START + "@" + ImpresionView.ID,
				"M1+P", ImpresionView.PURGE + "@" + ImpresionView.ID, "M1+R", ImpresionView.RETRY + "@" + ImpresionView.ID,
				"M2+DEL", ImpresionView.DELETE, "M1+9", "read@" + ProgramacionView.ID, "F11", "stat@" + ProgramacionView.ID,
				"F12", "diag@" + ProgramacionView.ID, "M1+H", "cancel@" + ProgramacionView.ID,
				"M1+Z", "com.brinovik.ftpos.plugin.spool.cancel@" + PerspectiveSpool.ID));
		esperadas.putAll(Map.of("M1+5", "install@" + InstalacionView.ID, "M1+6", "uninstall@" + InstalacionView.ID,
				"M1+7", "start@" + InstalacionView.ID, "M1+8", "stop@" + InstalacionView.ID, "M2+INSERT", "new@" + InstalacionView.ID));
		assertEquals(esperadas, teclas);
	}

	/**
	 * Supr, Rollback's key, reached Impresiones (the spool's delete) and did nothing; it asks for the
	 * rollback as the button does, and with the button off (the job may not be rolled back) does nothing, as Retry.
	 */
	@Test
	public void suprPideElRollbackSoloConElBotonEncendido() throws Exception {
		ImpresionView view = Fakes.open(new ImpresionView(), shell);
		List<String> preguntas = new ArrayList<>();
		Runnable contestar = () -> {
			for (Shell s : display.getShells()) {
				if ("Confirmación".equals(s.getText())) {
					preguntas.add(textos(s));
					s.close();
				}
			}
		};
		display.timerExec(500, contestar);
		view.onDelete();
		Fakes.runUntil(() -> false, 700);
		view.btnRollBack.setEnabled(true);
		display.timerExec(500, contestar);
		view.onDelete();

		assertEquals(List.of("¿Está seguro de que desea realizar un Rollback del comprobante?"), preguntas);
	}

	/**
	 * Asignación's Editar (Space) did nothing once the view was chosen: its grid, whose key it is, had not
	 * the keyboard; it takes it, and Space with no cell chosen does nothing, as Editar (it failed on no cells).
	 */
	@Test
	public void asignacionDaElTecladoASuGrillaYElEspacioSinCeldaNoEdita() throws Exception {
		shell.open();
		shell.forceActive();
		AsignacionView view = Fakes.open(new AsignacionView(), shell);
		view.setRows(new AsignacionModel());
		new Text(shell, SWT.NONE).forceFocus();
		view.setFocus();

		assertTrue(Fakes.runUntil(() -> display.getFocusControl() instanceof NatTable, 5000));
		int ventanas = display.getShells().length;
		Event espacio = new Event();
		espacio.character = ' ';
		display.getFocusControl().notifyListeners(SWT.KeyDown, espacio);
		assertEquals(ventanas, display.getShells().length);
	}

	private static String textos(Composite c) {
		StringBuilder s = new StringBuilder();
		for (Control hijo : c.getChildren()) {
			s.append(hijo instanceof Label ? ((Label) hijo).getText() : hijo instanceof Composite ? textos((Composite) hijo) : "");
		}
		return s.toString();
	}
}
