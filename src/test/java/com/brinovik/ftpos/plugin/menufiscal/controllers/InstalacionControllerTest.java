package com.brinovik.ftpos.plugin.menufiscal.controllers;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.plugin.menufiscal.PerspectiveECF;
import com.brinovik.ftpos.plugin.menufiscal.controls.ToolbarHandler;
import com.brinovik.ftpos.plugin.menufiscal.listener.InstalacionActionEvent;
import com.brinovik.ftpos.plugin.menufiscal.models.ImpressoraECFModel;
import com.brinovik.ftpos.plugin.menufiscal.views.ECFRow;
import com.brinovik.ftpos.plugin.menufiscal.views.ECFView;
import com.brinovik.ftpos.plugin.menufiscal.views.InstalacionView;
import com.brinovik.ftpos.spool.manager.IECFManager;
import com.brinovik.ftpos.spool.manager.IECFModeloManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFFabricante;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFModelo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Installing the Brazilian fiscal printer (ECF) of this sale point: the ECF chosen in the device
 * list is shown for editing and can be taken offline; saving reads the printer's own data first,
 * and a printer that does not answer is not saved (here no printer driver loads).
 */
public class InstalacionControllerTest {

	private final Shell shell = new Shell(Display.getDefault());
	private final List<String> llamadas = new ArrayList<>();
	private final ECFView ecfView = new ECFView();
	private final InstalacionView instalacionView = new InstalacionView();
	private final PuestoVentaThin puesto = new PuestoVentaThin();
	private final InstalacionController controller = new InstalacionController();

	@Before
	public void setUp() throws Exception {
		puesto.setId(2L);
		instalacionView.setEcfModeloManager(fake(IECFModeloManager.class));
		Fakes.open(instalacionView, shell);
		controller.setEcfView(ecfView);
		controller.setInstalacionView(instalacionView);
		controller.setLocalSession(fake(ILocalSession.class, Map.of("getPuestoVenta", a -> puesto)));
		controller.setEcfManager(fake(IECFManager.class, Map.of(
				"offline", a -> llamadas.add("offline " + ((ImpressoraECF) a[0]).getId()),
				"salvar", a -> llamadas.add("salvar"))));
		controller.init();
	}

	@After
	public void tearDown() {
		Fakes.close(shell);
	}

	private void elegir() {
		ecfView.selection(new GridCellSelectionEvent<>(new CellSelectionEvent(null, 0, 0, false, false), new ECFRow(ecf(12L, false)), 0, 0,
				"descricao"));
	}

	private ImpressoraECF ecf(Long id, boolean ativo) {
		ECFFabricante fabricante = new ECFFabricante();
		fabricante.setNome("DARUMA");
		ECFModelo modelo = new ECFModelo();
		modelo.setId(400L);
		modelo.setNome("MACH02");
		modelo.setEcfFabricante(fabricante);
		ImpressoraECF ecf = new ImpressoraECF();
		ecf.setId(id);
		ecf.setDescricao("ECF CAIXA 1");
		ecf.setEcfModelo(modelo);
		ecf.setPuestoVenta(puesto);
		ecf.setStatus(ativo);
		return ecf;
	}

	/** What the view does once the user confirms the action. */
	private void confirmar(InstalacionView.Action action) {
		controller.actionExecute(new InstalacionActionEvent(action));
	}

	@Test
	public void elEcfElegidoSeMuestraYSeDesactiva() {
		elegir();
		assertEquals("ECF CAIXA 1", instalacionView.getECFRow().getSource().getDescricao());

		confirmar(InstalacionView.Action.DELETAR);
		assertEquals(Arrays.asList("offline 12"), llamadas);
	}

	/** The list of the sale point's ECFs, reloaded after an action, shows the one saved (active) at once. */
	@Test
	public void laListaMuestraElEcfGuardado() throws Exception {
		List<ImpressoraECF> guardadas = new ArrayList<>(Arrays.asList(ecf(12L, false)));
		ImpressoraECFModel modelo = new ImpressoraECFModel();
		ecfView.setImpressoraECFModel(modelo);
		Fakes.open(ecfView, shell);
		ImpresionController lista = new ImpresionController();
		lista.setImpressoraECFModel(modelo);
		lista.setEcfView(ecfView);
		lista.setLocalSession(fake(ILocalSession.class, Map.of("getPuestoVenta", a -> puesto)));
		lista.setEcfManager(fake(IECFManager.class, Map.of("getEcfs", a -> new ArrayList<>(guardadas))));
		lista.run();
		guardadas.add(ecf(13L, true));
		lista.actionExecute(new InstalacionActionEvent(InstalacionView.Action.SALVAR));
		Field grid = ECFView.class.getDeclaredField("gridECF");
		grid.setAccessible(true);
		assertTrue(Fakes.runUntil(() -> ((GridAnnotatedBuilder<?>) get(grid)).getGridRows().size() == 2, 5000));
		assertEquals("Ativo", ((ECFRow) ((GridAnnotatedBuilder<?>) get(grid)).getGridRows().get(1)).getStatus());
	}

	/**
	 * No key picked an ECF of the list that the perspective gives the keyboard, since the table moves
	 * only a selection it has and it has none on entry: Down picks the first ECF, which the form then shows.
	 */
	@Test
	public void laFlechaEligeElPrimerEcf() throws Exception {
		ImpressoraECFModel modelo = new ImpressoraECFModel();
		modelo.setEcfs(Arrays.asList(ecf(12L, true), ecf(13L, false)));
		ecfView.setImpressoraECFModel(modelo);
		ecfView.addSelectionEventListener(e -> llamadas.add("elegido"));
		Fakes.open(ecfView, shell);
		ecfView.refresh();
		shell.open();
		shell.forceActive();
		Fakes.runUntil(() -> Display.getDefault().getActiveShell() == shell, 5000);
		ecfView.setFocus();
		Event abajo = new Event();
		abajo.keyCode = SWT.ARROW_DOWN;
		Display.getDefault().getFocusControl().notifyListeners(SWT.KeyDown, abajo);

		assertTrue(Fakes.runUntil(() -> !llamadas.isEmpty(), 5000));
		assertEquals(Long.valueOf(12L), instalacionView.getECFRow().getSource().getId());
	}

	private Object get(Field field) {
		try {
			return field.get(ecfView);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void unaImpresoraQueNoRespondeNoSeGuarda() {
		elegir();
		confirmar(InstalacionView.Action.SALVAR);
		assertTrue(llamadas.toString(), llamadas.isEmpty());
	}

	/**
	 * The keys the installation form's buttons show (Save F10, the auxiliary file c6, New c5, Delete
	 * sSupr) press them from either view of the ECF perspective: its context binds them to ToolbarHandler with the
	 * button and the form (from the ECF grid they did nothing, nothing handled them).
	 */
	@Test
	public void losBotonesDelFormularioTienenSusTeclasEnLaPerspectiva() throws Exception {
		String xml = Files.readString(Path.of("014_plugin/src/main/bundles/com.brinovik.ftpos.plugin.menufiscal/plugin.xml"));
		String comando = "com.brinovik.ftpos.plugin.menufiscal.toolbar";
		assertTrue(xml.contains("<handler commandId=\"" + comando + "\" class=\"" + ToolbarHandler.class.getName() + "\""));
		Map<String, InstalacionView.Action> teclas = new HashMap<>();
		Matcher key = Pattern.compile("<key sequence=\"([^\"]+)\" commandId=\"" + comando + "\" contextId=\"" + PerspectiveECF.ID
				+ "\"[^>]*><parameter id=\"com.brinovik.ftpos.plugin.menufiscal.button\" value=\"(\\w+)\"/><parameter id=\""
				+ "com.brinovik.ftpos.plugin.menufiscal.view\" value=\"" + InstalacionView.ID + "\"/></key>").matcher(xml);
		while (key.find()) {
			teclas.put(key.group(1), InstalacionView.Action.valueOf(key.group(2)));
		}
		assertEquals(Map.of("F10", InstalacionView.Action.SALVAR, "M1+F6", InstalacionView.Action.GERAR_ARQUIVO_AUX, "M1+F5",
				InstalacionView.Action.NOVO, "M2+DEL", InstalacionView.Action.DELETAR), teclas);
	}
}
