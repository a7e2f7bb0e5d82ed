package com.brinovik.ftpos.plugin.ventas.convenio;

import com.brinovik.ftpos.commons.dialog.AbstractOkCancelFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.valores.receta.modelo.DatosConsultaReceta;
import com.brinovik.ftpos.valores.receta.modelo.ItemReceta;
import com.brinovik.ftpos.valores.receta.modelo.LineaConsultaReceta;
import com.brinovik.ftpos.valores.receta.modelo.MatcheoPrescripcionHelper;
import com.brinovik.ftpos.valores.receta.modelo.PrescripcionDeItem;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.receta.modelo.RecetaHelper;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Vinculación manual entre los ítems de la receta y las líneas que devolvió
 * la consulta de receta electrónica.
 *
 * <p>La regla es ítem↔línea (uno a uno en los dos sentidos): una línea ya
 * asignada a OTRO ítem se avisa y, si se confirma, la asignación anterior se
 * libera. Confirmar con ítems o líneas pendientes requiere la autorización de
 * un supervisor; cerrar sin confirmar restaura lo que tenía cada ítem.
 */
public class MatcheoPrescripcionDialog extends AbstractOkCancelFTPosDialog {

	/**
	 * Custom button ids, matched in resolveCustomButtonPressed; they must stay distinct.
	 */
	private static final int ID_BTN_ASIGNAR = 121;
	private static final int ID_BTN_DESASIGNAR = 122;

	/** Plazo para seguir tecleando un número de línea antes de uno nuevo (ms). */
	private static final long MS_PARA_REINICIAR_TYPE_AHEAD = 1000;

	private static final String TITULO_AUTORIZACION = "Validar receta con datos de prescripción incompletos";
	private static final String MENSAJE_AUTORIZAR_CON_PENDIENTES =
			"Quedaron ítems o líneas recetadas sin asignar. Validar la receta así requiere la autorización "
					+ "de un supervisor.";

	private final Receta receta;

	/** Prescripción original de cada ítem, para restaurarla si se cierra sin confirmar. */
	private final Map<ItemReceta, PrescripcionDeItem> prescripcionesOriginales =
			new IdentityHashMap<ItemReceta, PrescripcionDeItem>();

	private GridAnnotatedBuilder<ItemRecetaMatcheoGridRow> gridItems;
	private GridAnnotatedBuilder<LineaConsultaMatcheoGridRow> gridLineas;

	/** true cuando la última grilla que tuvo foco fue la de líneas. */
	private boolean focoEnLasLineas;
	private boolean confirmado;

	/** Dígitos tecleados hasta ahora para saltar a una línea por su número. */
	private String numeroTecleado = "";
	private long ultimaTeclaMs;

	public MatcheoPrescripcionDialog(Shell parentShell, Receta receta) {
		super(parentShell);
		setWindowTitle("Datos de prescripción de la receta");
		setForceMaximizedWindow(true);
		this.receta = receta;
		// Snapshots are taken before any grid exists, so they hold the state from before this
		// dialog changed anything.
		for (ItemReceta item : itemsReceta()) {
			prescripcionesOriginales.put(item, PrescripcionDeItem.capturar(item));
		}
	}

	@Override
	protected void createDialogAreaControls(Composite composite) {
		try {
			composite.setLayout(new GridLayout(1, false));

			crearTitulo(composite, "Ítems de la receta a validar");
			gridItems = new GridAnnotatedBuilder<ItemRecetaMatcheoGridRow>(composite, ItemRecetaMatcheoGridRow.class);
			gridItems.build();
			gridItems.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			crearTitulo(composite, "Lo que devolvió la consulta de receta electrónica");
			gridLineas = new GridAnnotatedBuilder<LineaConsultaMatcheoGridRow>(composite, LineaConsultaMatcheoGridRow.class);
			gridLineas.build();
			gridLineas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			// Both grids must already be built, since the refresh fills both.
			refrescarGrillas();
		} catch (InvalidGridException e) {
			throw new RuntimeException(e);
		}
	}

	private void crearTitulo(Composite composite, String texto) {
		Label titulo = new Label(composite, SWT.NONE);
		titulo.setText(texto);
		titulo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	@Override
	protected void addListeners() {
		super.addListeners();
		gridItems.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				focoEnLasLineas = false;
			}
		});
		gridLineas.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				focoEnLasLineas = true;
			}
		});
		// Confirmar la selección de una línea la asigna al ítem seleccionado.
		gridLineas.addConfirmRowSelectionKeyEventListener(event -> asignar());
		KeyAdapter saltoPorNumeroDeLinea = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				seleccionarLineaPorNumero(e);
			}
		};
		// The same listener is on both grids, so digits move the line selection even while the
		// items grid has focus.
		gridItems.addKeyListener(saltoPorNumeroDeLinea);
		gridLineas.addKeyListener(saltoPorNumeroDeLinea);
		posicionarEnElTrabajoPendiente();
	}

	@Override
	protected void createCustomButtonsForButtonBar(Composite parent) {
		createFTPosButton(parent, ID_BTN_ASIGNAR, "ASIGNAR", "F4", 0, SWT.F4);
		createFTPosButton(parent, ID_BTN_DESASIGNAR, "DESASIGNAR", "F6", 0, SWT.F6);
	}

	@Override
	protected void resolveCustomButtonPressed(int buttonId) {
		switch (buttonId) {
			case ID_BTN_ASIGNAR:
				logger.trace("Presionó ASIGNAR (F4) — vincula el ítem con la línea seleccionada");
				asignar();
				break;
			case ID_BTN_DESASIGNAR:
				logger.trace("Presionó DESASIGNAR (F6) — desvincula el ítem seleccionado");
				desasignar();
				break;
		}
	}

	// --------------------------------------------------------------- acciones

	private void asignar() {
		ItemRecetaMatcheoGridRow filaItem = gridItems.getSelectedRow();
		LineaConsultaMatcheoGridRow filaLinea = gridLineas.getSelectedRow();
		// An assignment needs one row selected in each grid.
		if (filaItem == null || filaLinea == null) {
			NotifierDialog.notify("Asignar línea", "Seleccione un ítem de la receta y una línea de la consulta.", NotificationType.WARN);
			return;
		}
		String nroLinea = filaLinea.getLinea().getNroLinea();
		// Links are kept by line number, so a line with no number could never be matched back.
		if (nroLinea == null || nroLinea.trim().isEmpty()) {
			NotifierDialog.notify("Asignar línea", "La línea no trae número y no se puede asignar.", NotificationType.WARN);
			return;
		}
		// The selected item is excluded so that re-assigning its own line is not reported as a
		// conflict.
		ItemReceta yaLaUsa = buscarItemQueUsaLaLinea(itemsReceta(), nroLinea, filaItem.getItemReceta());
		String advertencia = armarAdvertenciaDeReasignacion(
				filaItem.getNombreProducto(),
				filaItem.getItemReceta().getNroLineaConsulta(),
				nroLinea,
				yaLaUsa);
		// Nothing has changed yet, so declining leaves every link as it was.
		if (advertencia != null && !OptionDialog.openQuestion("Reasignar línea", advertencia)) {
			return;
		}
		// The previous holder is freed first, so the line ends up linked to a single item.
		if (yaLaUsa != null) {
			MatcheoPrescripcionHelper.vincular(yaLaUsa, null);
		}
		filaItem.vincularCon(filaLinea.getLinea());
		refrescarGrillas();
		posicionarEnElTrabajoPendiente();
	}

	/**
	 * Advertencia de reasignación, o null si la asignación es limpia.
	 * Puede haber dos cosas que avisar a la vez: que el ítem ya tenía OTRA línea
	 * asignada y que la línea ya pertenece a otro ítem (esa asignación cae).
	 */
	static String armarAdvertenciaDeReasignacion(
			String nombreProducto,
			String lineaActualDelItem,
			String nroLinea,
			ItemReceta yaLaUsa) {
		StringBuilder advertencia = new StringBuilder();
		// Example: an item linked to "2" that is given "3" is warned about. Giving it "2" again,
		// or giving a line to an item with no line or a blank one, is not.
		if (lineaActualDelItem != null && !lineaActualDelItem.trim().isEmpty()
				&& !lineaActualDelItem.equals(nroLinea)) {
			advertencia.append(nombreProducto).append(" ya está vinculado a la línea ")
					.append(lineaActualDelItem).append(".\n");
		}
		if (yaLaUsa != null) {
			advertencia.append("La línea ").append(nroLinea).append(" ya está asignada a ")
					.append(describir(yaLaUsa)).append(".\n");
		}
		// Null tells the caller that no question needs to be asked.
		if (advertencia.length() == 0) {
			return null;
		}
		return advertencia
				.append("\n¿Desea asignar la línea ").append(nroLinea).append(" a ").append(nombreProducto).append("?")
				.toString();
	}

	private void desasignar() {
		ItemReceta aDesasignar = itemSeleccionadoParaDesasignar();
		if (aDesasignar == null) {
			NotifierDialog.notify("Desasignar línea", "Seleccione un ítem con línea asignada, o una línea que esté siendo dispensada.", NotificationType.WARN);
			return;
		}
		MatcheoPrescripcionHelper.vincular(aDesasignar, null);
		refrescarGrillas();
		posicionarEnElTrabajoPendiente();
	}

	/**
	 * Desasignar se puede disparar desde cualquiera de las dos grillas:
	 * desde la de ítems se toma el ítem seleccionado; desde la de líneas se
	 * busca el ítem que usa el número de la línea seleccionada.
	 */
	private ItemReceta itemSeleccionadoParaDesasignar() {
		// From the lines grid, any item holding that number is the one freed. With no selection,
		// or an item with no holder, the result is null.
		if (focoEnLasLineas) {
			LineaConsultaMatcheoGridRow filaLinea = gridLineas.getSelectedRow();
			return filaLinea != null
					? buscarItemQueUsaLaLinea(itemsReceta(), filaLinea.getLinea().getNroLinea(), null)
					: null;
		}
		ItemRecetaMatcheoGridRow filaItem = gridItems.getSelectedRow();
		return filaItem != null ? filaItem.getItemReceta() : null;
	}

	private void seleccionarLineaPorNumero(KeyEvent evento) {
		char tecla = evento.character;
		// Only plain digits count; any key combined with Ctrl, Alt or Command is ignored.
		boolean esImprimible = Character.isDigit(tecla)
				&& (evento.stateMask & (SWT.CTRL | SWT.ALT | SWT.COMMAND)) == 0;
		if (!esImprimible) {
			return;
		}
		long ahora = System.currentTimeMillis();
		// A gap of more than 1000 ms starts a new number. The counter starts at 0, so the first
		// digit always starts fresh.
		if (ahora - ultimaTeclaMs > MS_PARA_REINICIAR_TYPE_AHEAD) {
			numeroTecleado = "";
		}
		ultimaTeclaMs = ahora;
		numeroTecleado += tecla;
		// Si lo acumulado no coincide con ninguna línea, se vuelve a empezar
		// con el último dígito tecleado.
		LineaConsultaMatcheoGridRow fila = buscarLineaPorNumero(gridLineas.getGridRows(), numeroTecleado);
		if (fila == null) {
			// Example: typing "1" then "2" within a second looks for line "12". If no line "12"
			// exists, the search restarts with "2".
			numeroTecleado = String.valueOf(tecla);
			fila = buscarLineaPorNumero(gridLineas.getGridRows(), numeroTecleado);
		}
		if (fila != null) {
			gridLineas.selectRow(fila);
		}
	}

	/**
	 * Primera línea cuyo número es EXACTAMENTE el tecleado.
	 */
	static LineaConsultaMatcheoGridRow buscarLineaPorNumero(List<LineaConsultaMatcheoGridRow> filas, String numero) {
		// The match is exact, so "1" does not select "12". With duplicate numbers, the first row
		// wins.
		if (filas == null || numero == null || numero.isEmpty()) {
			return null;
		}
		for (LineaConsultaMatcheoGridRow fila : filas) {
			if (numero.equals(fila.getLinea().getNroLinea())) {
				return fila;
			}
		}
		return null;
	}

	/**
	 * Selecciona el primer ítem pendiente y la primera línea libre (o la primera
	 * fila de cada grilla si no hay) y deja el foco en la grilla de ítems.
	 */
	private void posicionarEnElTrabajoPendiente() {
		ItemRecetaMatcheoGridRow itemPendiente = primerItemPendiente(gridItems.getGridRows());
		if (itemPendiente != null) {
			gridItems.selectRow(itemPendiente);
		} else if (!gridItems.getGridRows().isEmpty()) {
			gridItems.selectRow(gridItems.getRow(0));
		}
		LineaConsultaMatcheoGridRow lineaLibre = primeraLineaLibre(gridLineas.getGridRows());
		if (lineaLibre != null) {
			gridLineas.selectRow(lineaLibre);
		} else if (!gridLineas.getGridRows().isEmpty()) {
			gridLineas.selectRow(gridLineas.getRow(0));
		}
		// The flag is set directly to match the forced focus, so a following DESASIGNAR acts on
		// the items grid.
		gridItems.forceFocus();
		focoEnLasLineas = false;
	}

	static ItemRecetaMatcheoGridRow primerItemPendiente(List<ItemRecetaMatcheoGridRow> filas) {
		for (ItemRecetaMatcheoGridRow fila : filas) {
			if (fila.isPendiente()) {
				return fila;
			}
		}
		return null;
	}

	static LineaConsultaMatcheoGridRow primeraLineaLibre(List<LineaConsultaMatcheoGridRow> filas) {
		for (LineaConsultaMatcheoGridRow fila : filas) {
			if (fila.isPendiente()) {
				return fila;
			}
		}
		return null;
	}

	static String describir(ItemReceta item) {
		if (item == null || item.getProducto() == null) {
			return "otro ítem de la receta";
		}
		String descripcion = item.getProducto().getDescripcion();
		return descripcion != null && !descripcion.isEmpty() ? descripcion : item.getProducto().getNombre();
	}

	static ItemReceta buscarItemQueUsaLaLinea(Collection<ItemReceta> items, String nroLinea, ItemReceta excepto) {
		// A null number never matches, so items without a line are never reported as holders.
		// "excepto" is compared by identity.
		if (nroLinea == null || items == null) {
			return null;
		}
		for (ItemReceta item : items) {
			if (item != excepto && nroLinea.equals(item.getNroLineaConsulta())) {
				return item;
			}
		}
		return null;
	}

	private Collection<ItemReceta> itemsReceta() {
		// A receta without an item list is treated as having no items.
		return receta.getItemsReceta() != null ? receta.getItemsReceta() : Collections.<ItemReceta>emptyList();
	}

	private void refrescarGrillas() {
		Collection<ItemReceta> items = itemsReceta();
		List<ItemRecetaMatcheoGridRow> filasItems = new ArrayList<ItemRecetaMatcheoGridRow>();
		for (ItemReceta item : items) {
			filasItems.add(new ItemRecetaMatcheoGridRow(receta, item));
		}
		gridItems.setGridRows(filasItems);
		// Rows are rebuilt from the items after every change instead of being updated in place.
		gridItems.refresh();
		List<LineaConsultaMatcheoGridRow> filasLineas = new ArrayList<LineaConsultaMatcheoGridRow>();
		DatosConsultaReceta datosConsulta = RecetaHelper.getDatosConsulta(receta);
		// Without consultation data, the lines grid stays empty.
		if (datosConsulta != null) {
			for (LineaConsultaReceta linea : datosConsulta.getLineas()) {
				// Each line row gets the items so it can tell which item dispenses it.
				filasLineas.add(new LineaConsultaMatcheoGridRow(receta, linea, items));
			}
		}
		gridLineas.setGridRows(filasLineas);
		gridLineas.refresh();
	}

	// ------------------------------------------------------------ cierre / OK

	@Override
	public boolean close() {
		// Any close without an authorized OK, whether cancel or the window close, puts every
		// snapshotted item back as it was.
		if (!confirmado) {
			// Cierre sin confirmar: se restaura la prescripción original de cada ítem.
			for (Map.Entry<ItemReceta, PrescripcionDeItem> original : prescripcionesOriginales.entrySet()) {
				original.getValue().restaurarEn(original.getKey());
			}
		}
		return super.close();
	}

	@Override
	protected void okPressed() {
		// Authorization is asked only when something is pending. A refusal keeps the dialog open
		// with the links untouched.
		if (MatcheoPrescripcionHelper.hayPendientes(receta) && !autorizarConPendientes()) {
			return;
		}
		// This is set before super.okPressed, so a close that follows keeps the changes.
		confirmado = true;
		super.okPressed();
	}

	/**
	 * Validar con pendientes requiere la autorización de un supervisor con el
	 * permiso específico.
	 */
	private boolean autorizarConPendientes() {
		SegUsuario autorizante = IdentifyController.isAuthorized(
				getShell(),
				TITULO_AUTORIZACION,
				MENSAJE_AUTORIZAR_CON_PENDIENTES,
				Acciones.VALIDAR_RECETA_SIN_ASOCIAR_PRESCRIPCION.toString(),
				null,
				IdentifyController.SHOW_MODE.WHEN_NEEDED,
				true,
				true);
		// A null user means no authorization was given.
		if (autorizante == null) {
			logger.info("No se autorizó validar con datos de prescripción incompletos la " + RecetaHelper.describir(receta));
			return false;
		}
		logger.info("El usuario " + autorizante.getAlias() + " autorizó validar con datos de prescripción incompletos la " + RecetaHelper.describir(receta));
		return true;
	}
}
