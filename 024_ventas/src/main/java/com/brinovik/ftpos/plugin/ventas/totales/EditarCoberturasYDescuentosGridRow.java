package com.brinovik.ftpos.plugin.ventas.totales;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.auditoria.AuditoriaEvent;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.TipoCoseguro;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

@Grid
@GridColumnOrder(order = {
		EditarCoberturasYDescuentosGridRow.COL_CONVENIO,
		EditarCoberturasYDescuentosGridRow.COL_PRODUCTO,
		EditarCoberturasYDescuentosGridRow.COL_CANTIDAD,
		EditarCoberturasYDescuentosGridRow.COL_PRECIO_UNITARIO_BRUTO,
		EditarCoberturasYDescuentosGridRow.COL_SALDO,
		EditarCoberturasYDescuentosGridRow.COL_A_CARGO_CONVENIO_CANTIDAD,
		EditarCoberturasYDescuentosGridRow.COL_DESCUENTO_PORC,
		EditarCoberturasYDescuentosGridRow.COL_DESCUENTO_MONTO,
		EditarCoberturasYDescuentosGridRow.COL_A_CARGO_CONVENIO_PORC,
		EditarCoberturasYDescuentosGridRow.COL_A_CARGO_CONVENIO_MONTO,
		EditarCoberturasYDescuentosGridRow.COL_TIPO_COSEGURO
})
public class EditarCoberturasYDescuentosGridRow {

	/** Columna Convenio */
	public static final String COL_CONVENIO = "convenio";
	/** Columna Producto */
	public static final String COL_PRODUCTO = "producto";
	/** Columna Cantidad */
	public static final String COL_CANTIDAD = "cantidad";
	/** Columna Precio unitario bruto */
	public static final String COL_PRECIO_UNITARIO_BRUTO = "precioUnitarioBruto";
	/** Columna Saldo */
	public static final String COL_SALDO = "saldo";
	/** Columna A cargo convenio Cantidad */
	public static final String COL_A_CARGO_CONVENIO_CANTIDAD = "cargoConvenioCantidad";
	/** Columna Decuento Porcentaje */
	public static final String COL_DESCUENTO_PORC = "descuentoPorcentaje";
	/** Columna Decuento Monto */
	public static final String COL_DESCUENTO_MONTO = "descuentoMonto";
	/** Columna A cargo convenio Porcentaje */
	public static final String COL_A_CARGO_CONVENIO_PORC = "cargoConvenioPorcentaje";
	/** Columna A cargo convenio Monto */
	public static final String COL_A_CARGO_CONVENIO_MONTO = "cargoConvenioMonto";
	/** Columna Tipo coseguro */
	public static final String COL_TIPO_COSEGURO = "tipoCoseguro";

	/**
	 * Validador para la cantidad cubierta: no puede superar la cantidad del item.
	 */
	public static class CantidadCubiertaValidator implements DataValidator<EditarCoberturasYDescuentosGridRow> {
		@Override
		public boolean validate(final Object newValue, final EditarCoberturasYDescuentosGridRow row) {
			if (newValue == null) {
				return false;
			}
			// Rejects null. The covered quantity may equal the item quantity but not exceed it.
			// The value is cast to BigDecimal.
			return BigDecimalUtils.biggerOrEquals(row.getCantidad(), (BigDecimal) newValue);
		}
	}

	/**
	 * Se puede editar unicamente si la operacion no fue validada online
	 */
	public static class CoberturasEditableChecker implements EditableChecker<EditarCoberturasYDescuentosGridRow> {

		@Override
		public boolean check(final EditarCoberturasYDescuentosGridRow row) {
			// Reads the original operation, not the clone. Once it is validated online, none of
			// the editable columns can change.
			return !(row.ovaConvenioOriginal.isValidadoOnline());
		}
	}

	/**
	 * Color de fondo para las filas con cobertura forzada o editadas
	 */
	public static class ModifiedCellColor implements CellColor<EditarCoberturasYDescuentosGridRow> {
		private static final Color COL_FORCED  = GUIHelper.COLOR_MAGENTA;
		private static final Color COL_EDITED = GUIHelper.COLOR_LIGHT_RED;

		@Override
		public Color getBackgroundColor(final EditarCoberturasYDescuentosGridRow row) {
			// A forced coverage takes precedence over the edited color. Null means the grid's
			// default color.
			if (row.ovaConvenioClone.isCoberturaForzada()) {
				return COL_FORCED;
			} else if (row.isEdited()) {
				return COL_EDITED;
			} else {
				return null;
			}
		}

		@Override
		public Color getForegroundColor(final EditarCoberturasYDescuentosGridRow row) {
			return null;
		}
	}


	// Shared by every row through the static field. Once a user authorizes a coverage edit, later
	// coverage edits on any row reuse that user without prompting, until reset() clears it.
	private static SegUsuario USUARIO_EDITARDESCUENTO = null;
	private static SegUsuario USUARIO_EDITARCOBERTURA = null;
	
	/** Cien */
	BigDecimal CIEN = BigDecimalUtils.BD_100;

	/** Copia del operacion valor adapter sobre la que se editan los valores */
	private final OperacionValorAdapterConvenio ovaConvenioClone;
	/** Operacion valor adapter hacia la operacion original */
	private final OperacionValorAdapterConvenio ovaConvenioOriginal;
	/** Numero de item */
	private final Short numeroItem;
	/** Indica si se modifico algun campo */
	private boolean edited = false;
	/** Indica si se requiere permiso para editar la fila o no */
	private final boolean requierePermisosParaEditar;
	
	private final TipoCoseguro tipoCoseguroCobertura; 
	private final TipoCoseguro tipoCoseguroDescuento; 

	/**
	 * Constructor.
	 *
	 * @param ovaConvenioOriginal Operacion valor adapter hacia la operacion original
	 * @param ovaConvenioClone Copia del operacion valor adapter que se edita
	 * @param numeroItem Numero de item
	 * @param requierePermisosParaEditar Indica si se requiere permiso para editar la fila
	 * @param tipoCoseguroCobertura Tipo de coseguro aplicado a la cobertura
	 * @param tipoCoseguroDescuento Tipo de coseguro aplicado al descuento
	 */
	protected EditarCoberturasYDescuentosGridRow(final OperacionValorAdapterConvenio ovaConvenioOriginal, 
			final OperacionValorAdapterConvenio ovaConvenioClone, final Short numeroItem, 
			final boolean requierePermisosParaEditar,
			final TipoCoseguro tipoCoseguroCobertura, final TipoCoseguro tipoCoseguroDescuento) {
		super();
		this.ovaConvenioOriginal = ovaConvenioOriginal;
		this.ovaConvenioClone = ovaConvenioClone;
		this.numeroItem = numeroItem;
		this.requierePermisosParaEditar = requierePermisosParaEditar;
		this.tipoCoseguroCobertura = tipoCoseguroCobertura;
		this.tipoCoseguroDescuento = tipoCoseguroDescuento;
	}

	public OperacionAdapter getOperacion() {
		return ovaConvenioOriginal.getOperacionAdapter();
	}

	public Short getNumeroItem() {
		return numeroItem;
	}
	
	// Clears both cached authorizers, so the next discount or coverage edit asks for a user again.
	public static void reset() {
		USUARIO_EDITARDESCUENTO = null;
		USUARIO_EDITARCOBERTURA = null;
	}

	public boolean isEdited() {
		return edited;
	}

	/**
	 * @return El item convenio 1er valor
	 */
	private ItemConvenio getItemConvenio() {
		// Reads from the clone, so the displayed values reflect pending edits.
		return (ItemConvenio) ovaConvenioClone.findItemPrimerValor(numeroItem);
	}

	// -----------------------------------------------------------
	// Getters
	// -----------------------------------------------------------

	/**
	 * @return Nombre de convenio
	 */
	@GridColumn(label="@@convenio", width=160, cellColor=ModifiedCellColor.class)
	public String getConvenio() {
		return ovaConvenioClone.getDescripcionConcepto();
	}

	/**
	 * @return Nombre de producto
	 */
	@GridColumn(label="@@producto", width=250, cellColor=ModifiedCellColor.class)
	public String getProducto() {
		// Null when the row has no agreement item.
		return getItemConvenio() != null ? getItemConvenio().getProducto().getNombre() : null;
	}

	/**
	 * @return Cantidad
	 */
	@GridColumn(label="@@Cant", width=50, toolTipText="@@Cantidad", cellColor=ModifiedCellColor.class,
			numberFormatPattern="#,##0")
	public BigDecimal getCantidad() {
		// Null when the row has no agreement item or the item has no modified item value.
		return getItemConvenio() != null
				? (getItemConvenio().getItemValorModificado() != null
						? getItemConvenio().getItemValorModificado().getCantidad()
						: null)
				: null;
	}

	/**
	 * @return Precio unitario base del producto
	 */
	@GridColumn(
			label="@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioBrutoLabel",
			width=60,
			toolTipText="@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioBruto",
			cellColor=ModifiedCellColor.class)
	public BigDecimal getPrecioUnitarioBruto() {
		// Null when the row has no agreement item.
		return getItemConvenio() != null ? getItemConvenio().getPrecioUnitarioBase() : null;
	}

	/**
	 * @return Saldo restando coberturas y descuentos previos
	 */
	@GridColumn(label="Saldo", width = 60, toolTipText = "Saldo luego de aplicar las coberturas/descuentos anteriores", cellColor=ModifiedCellColor.class)
	public BigDecimal getSaldo() {
		return ovaConvenioClone.getSaldoTotalRestandoCoberturasYDescuentosPrevios(numeroItem);
	}


	/**
	 * @return Cargo convenio (Cantidad)
	 */
	@GridColumn(label = "Cant. cubierta", width = 80,
			dataValidator = CantidadCubiertaValidator.class,
			editableChecker=CoberturasEditableChecker.class,
			toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioCargoConveniosUnidades",
			cellColor=ModifiedCellColor.class,
			numberFormatPattern="#,##0")
	public BigDecimal getCargoConvenioCantidad() {
		return ovaConvenioClone.getCantidad(numeroItem);
	}

	/**
	 * @return Forma de aplicacion del descuento y de la cobertura
	 */
	@GridColumn(
			label = "Aplicación % Dto / % Cob",
			width = 140,
			cellColor=ModifiedCellColor.class)
	public String getTipoCoseguro() {
		String tipoCoseguro = "";
		
		if (tipoCoseguroDescuento != null) {
			// Drops the "PORCENTAJE " prefix from the type name.
			tipoCoseguro = tipoCoseguroDescuento.getNombre().replaceAll("PORCENTAJE ", "");
		}

		// The coverage type is added only when it differs by id from the discount type. Equal
		// types show one name; different types show "discount/coverage".
		if (tipoCoseguroCobertura != null && (tipoCoseguroDescuento == null || !tipoCoseguroCobertura.getId().equals(tipoCoseguroDescuento.getId()))) {
			if (!tipoCoseguro.isEmpty()) {
				tipoCoseguro += "/";
			}
			tipoCoseguro += tipoCoseguroCobertura.getNombre().replaceAll("PORCENTAJE ", "");
		}
		return tipoCoseguro;
	}


	// -----------------------------------------------------------
	// Setters
	// -----------------------------------------------------------

	// -----------------------------------------------------------
	// Convenio
	/**
	 * @param cargoConvenioCantidad Cantidad cubierta
	 *
	 * cambiando la cantidad también se recalculan el descuento y el monto total cubierto
	 */
	public void setCargoConvenioCantidad(final BigDecimal cargoConvenioCantidad) {
		final String accion = Acciones.EDITARUNITARIOACARGOCONVENIOS.toString();
		// When no permission is needed, the audit records the user who created the original
		// operation, or the cached authorizer if there is one.
		SegUsuario usuarioAutorizante = (USUARIO_EDITARCOBERTURA!=null)?USUARIO_EDITARCOBERTURA:ovaConvenioOriginal.getObjUsuarioCreacion();
		
		// Asks for authorization only once. After the first success the user is cached for every
		// row.
		if (requierePermisosParaEditar && USUARIO_EDITARCOBERTURA == null) {
			usuarioAutorizante = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
					"Editar cantidad cubierta", accion, false);
			if (usuarioAutorizante == null) return;
			USUARIO_EDITARCOBERTURA = usuarioAutorizante;
		}
		// Audits before writing, so the getter still returns the previous value.
		auditar(accion, usuarioAutorizante, "cargoConvenioCantidad", getCargoConvenioCantidad(), cargoConvenioCantidad);
		ovaConvenioClone.setCantidad(numeroItem, cargoConvenioCantidad);

		// Recalcular el descuento automatico (En caso de que corresponda)
		calcularDescuentoAutomatico(getDescuentoPorcentaje());

		// Recalcula el monto de la cobertura
		recalcularMontoCobertura();

		edited = true;
	}

	/**
	 * @return Descuento porcentaje
	 */
	@GridColumn(
			label = "% Dto.",
			width = 60, 
			editableChecker=CoberturasEditableChecker.class,
			toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioGentilezaPercent",
			cellColor=ModifiedCellColor.class)
	public BigDecimal getDescuentoPorcentaje() {
		return calcularDescuentoPorcentaje(getDescuentoMonto());
	}

	
	/**
	 * Calcula el porcentaje para el monto dado.
	 * @param descuentoMonto Monto de descuento
	 * @return Porcentaje del monto sobre la base de descuento
	 */
	protected BigDecimal calcularDescuentoPorcentaje(final BigDecimal descuentoMonto) {
		final BigDecimal montoBase = getMontoBaseDescuento();
		if (BigDecimalUtils.nullOrZero(montoBase)) {
			return BigDecimal.ZERO;
		}
		// The percentage is rounded to two decimals, HALF_UP. For example, an amount of 15 on a
		// base of 200 gives 15*100/200 = 7.50. A null or zero base gives 0 and never divides.
		return descuentoMonto.multiply(CIEN).divide(montoBase, 2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * @param descuentoPorcentaje Descuento porcentaje
	 *
	 * cambiando el procentaje se modifica Monto
	 */
	public void setDescuentoPorcentaje(final BigDecimal descuentoPorcentaje) {
		// EDITARDESCUENTO is required only when the row needs permissions. Otherwise the check is
		// against the sales perspective action.
		final String accion = requierePermisosParaEditar ? Acciones.EDITARDESCUENTO.toString()
				: Acciones.COM_BRINOVIK_FTPOS_PLUGIN_VENTAS_PERSPECTIVEVENTAS.toString();
		final String title = "Ingrese un usuario con los permisos requeridos para realizar el descuento.";

		// A user cached from an earlier discount edit skips the first prompt, but it still has to
		// pass the limit check below.
		SegUsuario usuarioAutorizante = 
			USUARIO_EDITARDESCUENTO != null ? USUARIO_EDITARDESCUENTO : IdentifyController.isAuthorizedThreeState(Display.getCurrent().getActiveShell(), title, accion, false);

		// Keeps asking for another user, always showing the dialog, until one whose limits allow
		// this percentage signs in. A cancel, or a user without id, leaves the row unchanged.
		while (usuarioAutorizante != null && !porcentajePermitido(descuentoPorcentaje, usuarioAutorizante)) {
			usuarioAutorizante = IdentifyController.isAuthorizedThreeState(Display.getCurrent().getActiveShell(), title, accion, IdentifyController.SHOW_MODE.ALWAYS, true, false);
			if (usuarioAutorizante == null || usuarioAutorizante.getId() == null) return;
		}
		USUARIO_EDITARDESCUENTO = usuarioAutorizante;
		// Audits before recalculating, so the old percentage is logged.
		auditar(accion, usuarioAutorizante, "descuentoPorcentaje", getDescuentoPorcentaje(), descuentoPorcentaje);
		calcularDescuentoAutomatico(descuentoPorcentaje);

		edited = true;
	}

	/**
	 * Dado un porcentaje, calcula el monto del descuento y los almacena en la operacion adapter
	 * @param descuentoPorcentaje Porcentaje de descuento
	 */
	private void calcularDescuentoAutomatico(final BigDecimal descuentoPorcentaje) {
		ovaConvenioClone.setPorcentajeDescuento(numeroItem, descuentoPorcentaje);

		final BigDecimal montoBase = getMontoBaseDescuento();
		ovaConvenioClone.setBaseDescuento(numeroItem, montoBase);

		// Divides at scale 10 and then rounds to two decimals, so rounding happens once at the
		// end. For example, a base of 123.45 at 10% gives 12.345, stored as 12.35.
		ovaConvenioClone.setDescuentoAfiliado(numeroItem,
				montoBase.multiply(descuentoPorcentaje).divide(CIEN, 10, BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_HALF_UP));
	}


	/**
	 * @return Descuento (Monto)
	 */
	@GridColumn(
			label = "Monto Dto.",
			width = 90,
			editableChecker=CoberturasEditableChecker.class,
			toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioDescuentoAutomatico",
			cellColor=ModifiedCellColor.class)
	public BigDecimal getDescuentoMonto() {
		return ovaConvenioClone.getDescuentoAfiliado(numeroItem);
	}

	/**
	 * @param descuentoMonto Descuento
	 *
	 * Cambiando el descuento se modifica el porcentaje
	 */
	public void setDescuentoMonto(final BigDecimal descuentoMonto) {
		final String accion = requierePermisosParaEditar ? Acciones.EDITARDESCUENTO.toString() 
				: Acciones.COM_BRINOVIK_FTPOS_PLUGIN_VENTAS_PERSPECTIVEVENTAS.toString();
		final String title = "Ingrese un usuario con los permisos requeridos para realizar el descuento.";

		SegUsuario usuarioAutorizante = 
			USUARIO_EDITARDESCUENTO != null ? USUARIO_EDITARDESCUENTO : IdentifyController.isAuthorizedThreeState(Display.getCurrent().getActiveShell(), title, accion, false);

		// Same loop as for the percentage, but the amount is first turned into a percentage of the
		// discount base before it is checked against the limits.
		while (usuarioAutorizante != null && !montoPermitido(descuentoMonto, usuarioAutorizante)) {
			usuarioAutorizante = IdentifyController.isAuthorizedThreeState(Display.getCurrent().getActiveShell(), title, accion, IdentifyController.SHOW_MODE.ALWAYS, true, false);
			if (usuarioAutorizante == null || usuarioAutorizante.getId() == null) return;
		}
		USUARIO_EDITARDESCUENTO = usuarioAutorizante;
		// Audits before the write, so the old amount is logged.
		auditar(accion, usuarioAutorizante, "descuentoMonto", getDescuentoMonto(), descuentoMonto);
		// The typed amount is stored as given. Only the derived percentage is rounded to two
		// decimals.
		ovaConvenioClone.setPorcentajeDescuento(numeroItem, calcularDescuentoPorcentaje(descuentoMonto));
		ovaConvenioClone.setDescuentoAfiliado(numeroItem, descuentoMonto);

		edited = true;
	}


	/**
	 * @return Convenio (Porcentaje)
	 */
	@GridColumn(
			label = "% Cob.",
			width = 60,
			editableChecker=CoberturasEditableChecker.class,
			toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioCargoConveniosPorcentaje",
			cellColor=ModifiedCellColor.class)
	public BigDecimal getCargoConvenioPorcentaje() {
		return ovaConvenioClone.getPorcentajeCobertura(numeroItem);
	}

	/**
	 * @param porcentajeCobertura Porcentaje coberura
	 */
	public void setCargoConvenioPorcentaje(final BigDecimal porcentajeCobertura) {

		final String accion = Acciones.EDITARUNITARIOACARGOCONVENIOS.toString();
		SegUsuario usuarioAutorizante = (USUARIO_EDITARCOBERTURA!=null)?USUARIO_EDITARCOBERTURA:ovaConvenioOriginal.getObjUsuarioCreacion();

		if (requierePermisosParaEditar && USUARIO_EDITARCOBERTURA == null) {
			usuarioAutorizante = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
					"Editar porcentaje cobertura", accion, false);
			if (usuarioAutorizante == null) return;
			USUARIO_EDITARCOBERTURA = usuarioAutorizante;
		}
		// The audit goes first so it captures the previous percentage.
		auditar(accion, usuarioAutorizante, "cargoConvenioPorcentaje", getCargoConvenioPorcentaje(), porcentajeCobertura);
		ovaConvenioClone.setPorcentajeCobertura(numeroItem, porcentajeCobertura);
		recalcularMontoCobertura();

		edited = true;
	}

	/**
	 * Calcula el monto de la nueva cobertura y la almacena en la operacion adapter
	 */
	private void recalcularMontoCobertura() {
		final BigDecimal montoBase = getMontoBaseCobertura();
		ovaConvenioClone.setBaseCobertura(numeroItem, montoBase);
		ovaConvenioClone.setMontoTotalCubierto(numeroItem,
				montoBase.multiply(ovaConvenioClone.getPorcentajeCobertura(numeroItem)).divide(CIEN, 10, BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_HALF_UP));
	}

	/**
	 * @return La base para el calculo de cobertura
	 */
	BigDecimal getMontoBaseCobertura() {
		// Id 1 is the fallback when no copay type is set, and it lands in the default branch: the
		// balance after previous coverages and discounts.
		int idTipoCoseguro = 1;
		if (tipoCoseguroCobertura != null) {
			idTipoCoseguro = tipoCoseguroCobertura.getId().intValue();
		}
		
		switch(idTipoCoseguro) {
		case 2:
			return ovaConvenioClone.getPrecioUnitarioXCantidad(numeroItem);
		// With no previous agreement, this case falls through to default and uses the remaining
		// balance as the base.
		case 3:
			final OperacionValorAdapterConvenio convenioAnterior = ovaConvenioClone.getConvenioAnterior();
			if (convenioAnterior != null) {
				return convenioAnterior.getMontoTotalCubierto(numeroItem);
			}
		default:
			return ovaConvenioClone.getSaldoRestandoCoberturasYDescuentosPrevios(numeroItem);
		} 	
	}

	/**
	 * @return La base para el calculo de descuento
	 */
	BigDecimal getMontoBaseDescuento() {
		// Only id 2, price times quantity, changes the discount base. Every other id, or no type
		// at all, uses the balance after previous coverages and discounts.
		int idTipoCoseguro = 1;
		if (tipoCoseguroDescuento != null) {
			idTipoCoseguro = tipoCoseguroDescuento.getId().intValue();
		}
		
		switch(idTipoCoseguro) {
		case 2:
			return ovaConvenioClone.getPrecioUnitarioXCantidad(numeroItem);
		default:
			return ovaConvenioClone.getSaldoRestandoCoberturasYDescuentosPrevios(numeroItem);
		}
	}
	/**
	 * @return Precio unitario base por la cantidad cubierta
	 */
	public BigDecimal calcularPrecioXCantidad() {
		final BigDecimal precioUnitarioBase = ovaConvenioClone.getPrecioUnitarioBase(numeroItem);
		// A missing base price yields zero instead of failing on multiply.
		if (precioUnitarioBase == null){
			return BigDecimal.ZERO;
		}
		return precioUnitarioBase.multiply(ovaConvenioClone.getCantidad(numeroItem));
	}

	/**
	 * @return Convenio (Monto)
	 */
	@GridColumn(
			label = "Monto Cob.",
			width = 90,
			editableChecker=CoberturasEditableChecker.class,
			toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioCargoConveniosMonto",
			cellColor=ModifiedCellColor.class)
	public BigDecimal getCargoConvenioMonto() {
		return ovaConvenioClone.getMontoTotalCubierto(numeroItem);
	}

	/**
	 * @param montoTotalCubierto Monto total cubierto
	 *
	 * cambiando el monto se modifica el porcentaje
	 */
	public void setCargoConvenioMonto(final BigDecimal montoTotalCubierto) {
		final String accion = Acciones.EDITARUNITARIOACARGOCONVENIOS.toString();
		SegUsuario usuarioAutorizante = (USUARIO_EDITARCOBERTURA!=null)?USUARIO_EDITARCOBERTURA:ovaConvenioOriginal.getObjUsuarioCreacion();

		if (requierePermisosParaEditar && USUARIO_EDITARCOBERTURA == null) {
			usuarioAutorizante = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
					"Editar monto cobertura", accion, false);
			if (usuarioAutorizante == null) return;
			USUARIO_EDITARCOBERTURA = usuarioAutorizante;
		}
		// The audit goes first so it captures the previous amount. The percentage is then derived
		// from the new amount.
		auditar(accion, usuarioAutorizante, "cargoConvenioMonto", getCargoConvenioMonto(), montoTotalCubierto);
		ovaConvenioClone.setMontoTotalCubierto(numeroItem, montoTotalCubierto);
		recalcularPorcentajeCobertura();

		edited = true;
	}

	/**
	 * Calcula el nuevo porcentaje de cobertura y lo almacena en la operacion adapter
	 */
	void recalcularPorcentajeCobertura() {
		final BigDecimal montoBase = getMontoBaseCobertura();
		// A zero base stores 0% instead of dividing. Otherwise the percentage is the amount over
		// the base, rounded to two decimals. For example, 30 covered on 120 gives 25.00.
		if (BigDecimalUtils.zero(montoBase)) {
			ovaConvenioClone.setPorcentajeCobertura(numeroItem, BigDecimal.ZERO);
		} else {
			ovaConvenioClone.setPorcentajeCobertura(numeroItem,
					ovaConvenioClone.getMontoTotalCubierto(numeroItem).multiply(CIEN).divide(montoBase, 2, BigDecimal.ROUND_HALF_UP));
		}

	}
	
	/**
	 * Verifica que el monto de descuento introducido por el usuario sea valido
	 * @param dtoMonto Monto de descuento
	 * @param segUsuario Usuario autorizante
	 * @return true si el usuario puede aplicar el monto
	 */
	private boolean montoPermitido(final BigDecimal dtoMonto, final SegUsuario segUsuario) {
		final BigDecimal dtoPorcentaje = calcularDescuentoPorcentaje(dtoMonto);

		if (segUsuario == null || segUsuario.getId() == null) { //Se canceló el ingreso de usuario
			return false;
		}

		// A user with no gentileza maximum is capped at 100%.
		BigDecimal dtoMaxGentileza = segUsuario.getMaximoGentileza();
		if (dtoMaxGentileza == null) {
			dtoMaxGentileza = CIEN;
		}
		// The gentileza limit applies only when the agreement is not a payment method.
		if (!ovaConvenioClone.isFormaDePago() && BigDecimalUtils.biggerThan(dtoPorcentaje, dtoMaxGentileza)) {
			NotifierDialog.notify("@@com.brinovik.ftpos.plugin.ventas.MontoInvalido",
					MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.MontoSuperaMaximoPermitidoPorcentaje",
							new String[] { dtoMaxGentileza != null ? dtoMaxGentileza.setScale(2, BigDecimal.ROUND_UNNECESSARY).toString() : "" }),
					NotificationType.ERROR);
			return false;
		}

		BigDecimal dtoMaxFP = segUsuario.getMaximoDescuentoFP();
		if (dtoMaxFP == null) {
			dtoMaxFP = CIEN;
		}
		if (ovaConvenioClone.isFormaDePago() && BigDecimalUtils.biggerThan(dtoPorcentaje, dtoMaxFP)) {
			NotifierDialog.notify("@@com.brinovik.ftpos.plugin.ventas.MontoInvalido",
					MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.MontoSuperaMaximoPermitidoPorcentaje",
							new String[] { dtoMaxFP != null ? dtoMaxFP.setScale(2, BigDecimal.ROUND_UNNECESSARY).toString() : "" }),
					NotificationType.ERROR);
			return false;
		}

		return true;
	}

	/**
	 * Verifica que el porcentaje de descuento introducido por el usuario sea valido
	 * @param porcentaje Porcentaje de descuento
	 * @param segUsuario Usuario autorizante
	 * @return true si el usuario puede aplicar el porcentaje
	 */
	private boolean porcentajePermitido(final BigDecimal porcentaje, final SegUsuario segUsuario) {

		if (segUsuario == null || segUsuario.getId() == null) { //Se canceló el ingreso de usuario
			return false;
		}

		BigDecimal dtoMaxGentileza = segUsuario.getMaximoGentileza();
		if (dtoMaxGentileza == null) {
			dtoMaxGentileza = CIEN;
		}
		if (!ovaConvenioClone.isFormaDePago() && BigDecimalUtils.biggerThan(porcentaje, dtoMaxGentileza)) {
			NotifierDialog.notify(
					"@@com.brinovik.ftpos.plugin.ventas.PorcentajeInvalido",
					MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.PorcentajeSuperaMaximoPermitido", new String[] { dtoMaxGentileza.setScale(2, BigDecimal.ROUND_UNNECESSARY).toString() }),
					NotificationType.ERROR);
			return false;
		}

		BigDecimal dtoMaxFP = segUsuario.getMaximoDescuentoFP();
		if (dtoMaxFP == null) {
			dtoMaxFP = CIEN;
		}
		// The payment-method limit is checked here only when the agreement is a payment method.
		if (ovaConvenioClone.isFormaDePago() && BigDecimalUtils.biggerThan(porcentaje, dtoMaxFP)) {
			NotifierDialog.notify(
					"@@com.brinovik.ftpos.plugin.ventas.PorcentajeInvalido",
					MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.PorcentajeSuperaMaximoPermitido", new String[] { dtoMaxFP.setScale(2, BigDecimal.ROUND_UNNECESSARY).toString() }),
					NotificationType.ERROR);
			return false;
		}

		return true;
	}

	/**
	 * Copia los valores al objeto original
	 */
	public void applyChanges() {
		// Copies quantity, coverage base, coverage percentage, covered amount and discount amount
		// from the clone.
		ovaConvenioOriginal.setCantidad(numeroItem, ovaConvenioClone.getCantidad(numeroItem));
		ovaConvenioOriginal.setBaseCobertura(numeroItem, ovaConvenioClone.getBaseCobertura(numeroItem));
		ovaConvenioOriginal.setPorcentajeCobertura(numeroItem, ovaConvenioClone.getPorcentajeCobertura(numeroItem));
		ovaConvenioOriginal.setMontoTotalCubierto(numeroItem, ovaConvenioClone.getMontoTotalCubierto(numeroItem));
		ovaConvenioOriginal.setDescuentoAfiliado(numeroItem, ovaConvenioClone.getDescuentoAfiliado(numeroItem));

		// Marks the coverage as forced on every call, whether or not this row was edited.
		ovaConvenioOriginal.setCoberturaForzada(true);
		ovaConvenioOriginal.agregarObservacionItemConvenio(numeroItem);

		// Pregunta si la validacion online debe enviar el porcentaje de cobertura ingresado
		final boolean validarUsandoDatosUsuario = OptionDialog.openQuestion("Validación Online", "¿Desea validar con el porcentaje de cobertura ingresado?", 1);
		ovaConvenioOriginal.setEnviarPorcentajeCobertura(validarUsandoDatosUsuario);
	}
	
	private void auditar(final String accion, final SegUsuario usuarioAutorizante,
			final String atributo, final BigDecimal valorAnterior, final BigDecimal valorNuevo) {
		// The event key combines the action and the item number. The item is taken from the
		// original operation, not the clone.
		Publisher.pushEvent((Event) new AuditoriaEvent(accion + "." + numeroItem, 
				accion, ovaConvenioOriginal.getItemConvenioPrimerValor(numeroItem),
				usuarioAutorizante, 
				atributo, ApplicationConfigurationsFormatters.formatDecimal(valorAnterior),
				ApplicationConfigurationsFormatters.formatDecimal(valorNuevo)));
	}
}
