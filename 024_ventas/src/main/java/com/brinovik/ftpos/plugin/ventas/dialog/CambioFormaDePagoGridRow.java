/*
 * Builds a grid row that groups several payment-method operation values with their models and
 * shows their description, signed total, count and two action buttons, one to validate and one to
 * revert. The constructor chooses one representative operation value, preferring a non-annulling
 * one, and works out a block reason from the description. It then announces the new row through
 * Publisher. The row's state is the execution status and two flags. The revert state is not stored
 * but worked out on each call from that state and the representative value, and icons and tooltips
 * are read from both. The click handlers do not act on the sale themselves: they check the block
 * and negative-balance messages, then publish validation, skip or local-validation events.
 */
package com.brinovik.ftpos.plugin.ventas.dialog;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.ValidacionOnlineType;
import com.brinovik.ftpos.grid.IButtonClick;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.plugin.ventas.dialog.event.CambioFormaDePagoGridRowAdd;
import com.brinovik.ftpos.plugin.ventas.dialog.event.ValidacionConfMasivaOnlineRequest;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.totales.event.ExecutionIconChangedEvent;
import com.brinovik.ftpos.plugin.ventas.validaciononline.event.SkipExecution;
import com.brinovik.ftpos.plugin.ventas.validaciononline.event.ValidacionLocalRequest;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.valores.modelo.EstadoValidacionOnline;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * The order array lists the COL_ constants, whose values match the property names of the annotated
 * getters: getDescripcion, getImporte, getCantidad, getValidar and getRevertir.
 */
@GridColumnOrder(order = {
	CambioFormaDePagoGridRow.COL_DESCRIPCION, 
	CambioFormaDePagoGridRow.COL_IMPORTE, 
	CambioFormaDePagoGridRow.COL_CANTIDAD, 
	CambioFormaDePagoGridRow.COL_VALIDAR,
	CambioFormaDePagoGridRow.COL_REVERTIR })
public class CambioFormaDePagoGridRow implements DefaultFTPosConfiguredGridRow {

	public static final String COL_DESCRIPCION = "descripcion";
	public static final String COL_IMPORTE = "importe";
	public static final String COL_CANTIDAD = "cantidad";
	public static final String COL_VALIDAR = "validar";
	public static final String COL_REVERTIR = "revertir";

	// Compared with a case-sensitive equals in calcularMotivo and actualizarDescripcion, so only
	// this exact text blocks the row and freezes its description.
	public static final String DESCRIPCION_CUENTA_CORRIENTE_SIEMPRE = "CUENTA CORRIENTE (SIEMPRE)";

	// Returned by calcularMotivo and then shown both as the tooltip of the two button columns and
	// as the warning text when a button is clicked.
	static final String MOTIVO_BLOQUEADA_CTACTE = "Forma de pago bloqueada por Cuenta Corriente = SIEMPRE";

	// Chosen by getMensajeNoEjecutable only when the row is not blocked and getImporte is below
	// zero.
	static final String MENSAJE_IMPORTE_NEGATIVO = "Solo se permite validar con saldo POSITIVO";

	// Not final because actualizarDescripcion can replace it with the concept text of the
	// representative operation value.
	private String descripcion;

	// Every call to getImporte, getCantidad and getDetalleToolTipText reads this list again, so
	// all three always reflect its current contents.
	private final List<OperacionValorAdapterConvenio> ovacList;

	// RevertClick sends one SkipExecution or ValidacionLocalRequest event for each model in this
	// list.
	private final List<OperacionModel> models;

	// motivo de bloqueo, si no es nulo no se puede usar
	private final String motivoBloqueo;

	// Used by the description, amount and quantity columns. The fixed-width font keeps the
	// space-padded columns built by getDetalleToolTipText lined up.
	public static class DetalleToolTipText extends ToolTipTextAdapter<CambioFormaDePagoGridRow> {
		@Override
		public String getText(final CambioFormaDePagoGridRow row) {
			return row.getDetalleToolTipText();
		}

		public Font getFont() {
			return ApplicationConfigurations.FIXED_FONT_LARGE;
		}
	}

	public static class ExecuteClick implements IButtonClick<CambioFormaDePagoGridRow> {
		/**
		 * Inicia el proceso de Validar el cobro en forma masiva
		 */
		@Override
		public void run(final CambioFormaDePagoGridRow row, final MouseEvent event) {
			// If the row is blocked or its total is negative, the handler shows that reason and
			// stops before any status check.
			final String mensaje = row.getMensajeNoEjecutable();
			if (mensaje != null) {
				NotifierDialog.notify("@@MassConfirmation", mensaje, NotificationType.WARN);
				return;
			}
			
			final EstadoValidacionOnline estado = row.getEstadoValidacionOnline();
			
			// Only these three states ask for a mass online validation. In any other state, for
			// example an authorized one, a click does nothing.
			if (estado.isAutorizar() || estado.isError() || estado.isAutorizando()) {
				// requiere validacion
				Publisher.pushEvent(new ValidacionConfMasivaOnlineRequest(row, EstadoValidacionOnline.AUTORIZAR));
			}
		}
	}

	public static class RevertClick implements IButtonClick<CambioFormaDePagoGridRow> {
		@Override
		public void run(final CambioFormaDePagoGridRow row, final MouseEvent event) {
			final String mensaje = row.getMensajeAlRevertir();
			if (mensaje != null) {
				NotifierDialog.notify("@@MassConfirmation", mensaje, NotificationType.WARN);
				return;
			}

			// verifico el estado de revertir
			final EstadoValidacionOnline estadoRevertir = row.getEstadoRevertir();
			
			// NO_VALIDAR makes the revert button skip validation: every model of the row gets its
			// own SkipExecution event, and the status is left unchanged.
			if (estadoRevertir.isNoValidar()) {
				// envia un evento por cada modelo para saltear la validacion
				for (OperacionModel m : row.getModels()) {
					Publisher.pushEvent(new SkipExecution(m, row));
				}
				return;
			}
			
			if (estadoRevertir.isRevertir()) {
				// puedeRevertir holds only for ignored or forced states, which were never
				// authorized by a service, so the undo is local. A service-authorized row goes
				// instead to the REVERTIR request in the else branch.
				if (row.puedeRevertir()) {
					// Without a pending service, the row returns to INDEFINIDO and local
					// validation is requested again for each model. With one, it goes back to
					// AUTORIZAR so that it must be executed again.
					if (!row.isNeedExecution()) {
						row.setEstadoValidacionOnline(EstadoValidacionOnline.INDEFINIDO);
						// debe generar la validacion local asociada a la OperacionValor
						for (OperacionModel m : row.getModels()) {
							Publisher.pushEvent(new ValidacionLocalRequest(null, m));
						}
					} else {
						row.setEstadoValidacionOnline(EstadoValidacionOnline.AUTORIZAR);
					}
					// getEstadoRevertir returns INDEFINIDO unless the representative value is an
					// OperacionValorAdapterConvenio, so on this REVERTIR path the cast matches.
					final OperacionValorAdapterConvenio ovaC = (OperacionValorAdapterConvenio) row.getOperacionValor();
					// la cobertura ya no se fuerza, y se puede ejecutar (y no se salta autorización)
					ovaC.setCoberturaForzada(false);
					ovaC.setSkipExecution(false);
				} else {
					Publisher.pushEvent(new ValidacionConfMasivaOnlineRequest(row, EstadoValidacionOnline.REVERTIR));
				}
			}
		}
	}

	public static class RevertirToolTipText extends ToolTipTextAdapter<CambioFormaDePagoGridRow> {
		@Override
		public String getText(final CambioFormaDePagoGridRow row) {
			// The block reason takes precedence over the tooltip of the revert state.
			if (row.isBloqueada()) {
				return row.getMotivoBloqueo();
			}
			return row.getRevert().getToolTipText();
		}
	}

	public static class ValidarToolTipText extends ToolTipTextAdapter<CambioFormaDePagoGridRow> {
		@Override
		public String getText(final CambioFormaDePagoGridRow row) {
			// Blocked rows show no validate icon (see getValidar), so the tooltip explains why
			// instead of describing a status.
			if (row.isBloqueada()) {
				return row.getMotivoBloqueo();
			}
			return row.getExecutionStatus().getToolTipText();
		}
	}

	// estado de ejecucion
	protected EstadoValidacionOnline execute = EstadoValidacionOnline.INDEFINIDO;

	// Indica que requiere ejecutar un servicio
	private boolean needExecution = false;
	
	// indica que el cobro requiere completar datos y aún hay que revisarlo nuevamente.
	private boolean pendienteCompletarCompra = false;

	// instancia de operacion valor
	private OperacionValorAdapter operacionValor;

	public CambioFormaDePagoGridRow(final String descripcion, final Collection<OperacionValorAdapterConvenio> ovacList,
			final List<OperacionModel> models) {
		// Derives the block reason from the description, so only the current-account-always
		// description produces a blocked row.
		this(descripcion, ovacList, models, calcularMotivo(descripcion));
	}

	/**
	 * Si la descripcion es "Cuenta corriente (siempre)" se bloquea.
	 * 
	 * @param descripcion
	 * @return motivo de bloqueo
	 */
	private static String calcularMotivo(final String descripcion) {
		// A null description, or one that differs in case such as "Cuenta Corriente (siempre)",
		// gives null and the row is not blocked.
		return (DESCRIPCION_CUENTA_CORRIENTE_SIEMPRE.equals(descripcion)) ? MOTIVO_BLOQUEADA_CTACTE : null;
	}

	public CambioFormaDePagoGridRow(final String descripcion, final Collection<OperacionValorAdapterConvenio> ovacList,
			final List<OperacionModel> models, final String motivoBloqueo) {
		super();
		this.descripcion = descripcion;
		// The collection is kept as passed, not copied, and must really be a List for this cast to
		// succeed.
		this.ovacList = (List<OperacionValorAdapterConvenio>) ovacList;
		this.models = models;
		this.motivoBloqueo = motivoBloqueo;

		// ovacList must not be null, since isEmpty is called on it.
		if (!ovacList.isEmpty()) {
			final List<OperacionValorAdapterConvenio> list = new ArrayList<OperacionValorAdapterConvenio>(ovacList);
			OperacionValorAdapterConvenio preferido = null;
			// Takes the first non-annulling entry in iteration order, falling back to the first
			// entry. For example, [annulling A, B, C] gives B, and [annulling A, annulling B]
			// gives A.
			for (final OperacionValorAdapterConvenio o :list) {
				if (!o.isAnulador()) {
					preferido = o;
					break;
				}
			}
			setOperacionValor((preferido != null) ? preferido : list.get(0));
		}
		// publica el evento
		Publisher.pushEvent(new CambioFormaDePagoGridRowAdd(this));
	}

	public Collection<OperacionValorAdapterConvenio> getOperacionesValorAdapterConvenio() {
		return this.ovacList;
	}

	@GridColumn(label = "Descripción", width = 300, cellToolTipText = CambioFormaDePagoGridRow.DetalleToolTipText.class)
	public String getDescripcion() {
		return descripcion;
	}

	/**
	 * Actualiza la descripcion con la obtenida desde la OperacionValorAdapter. Se mantiene
	 * la descripcion original para la forma de pago Cuenta Corriente (siempre).
	 */
	public void actualizarDescripcion() {
		// The current-account-always row keeps its fixed text. Without a representative value
		// there is nothing to copy from.
		if (DESCRIPCION_CUENTA_CORRIENTE_SIEMPRE.equals(descripcion) || operacionValor == null) {
			return;
		}
		descripcion = operacionValor.getDescripcionConcepto(false);
	}
	
	@GridColumn(label = "Importe", width = 80, cellToolTipText = CambioFormaDePagoGridRow.DetalleToolTipText.class)
	public BigDecimal getImporte() {
		// Sums the signed amounts, so an empty list gives zero. For example, principals 100 and
		// 30, with the 30 annulling, give 70.
		BigDecimal suma = BigDecimal.ZERO;
		for (final OperacionValorAdapterConvenio ovac : ovacList) {
			suma = suma.add(montoConSigno(ovac));
		}
		return suma;
	}

	private static BigDecimal montoConSigno(final OperacionValorAdapterConvenio ovac) {
		// BigDecimalUtils.nullValue is applied to the principal amount before its sign is set.
		final BigDecimal monto = BigDecimalUtils.nullValue(ovac.getMontoPrincipal());
		return ovac.isAnulador() ? monto.negate() : monto;
	}

	@GridColumn(label = "Cantidad", width = 80, cellToolTipText = CambioFormaDePagoGridRow.DetalleToolTipText.class)
	public int getCantidad() {
		// Counts every entry, including annulling ones, so it can differ from the number of
		// amounts that add to the total.
		return ovacList.size();
	}

	@GridColumn(label = "...", width = 85, buttonClick = CambioFormaDePagoGridRow.ExecuteClick.class, cellToolTipText = CambioFormaDePagoGridRow.ValidarToolTipText.class)
	public Image getValidar() {
		// The validate button has no icon on blocked rows. The revert column still draws its icon.
		if (isBloqueada()) {
			return null;
		} else {
			return getExecutionStatus().getImage();
		}
	}

	@GridColumn(label = "...", width = 85, buttonClick = CambioFormaDePagoGridRow.RevertClick.class, cellToolTipText = CambioFormaDePagoGridRow.RevertirToolTipText.class)
	public Image getRevertir() {
		return getRevert().getImage();
	}

	// Works in two passes: the first builds five strings per entry (voucher IVA code, voucher
	// code, concept, signed amount, discounts) and records the longest of each; the second pads
	// them into aligned lines. An empty list gives an empty string.
	public String getDetalleToolTipText() {
		final List<String[]> rows = new ArrayList<String[]>();
		int maxLengthTipoCmp = 0;
		int maxLengthCmp = 0;
		int maxLengthDesc = 0;
		int maxLengthMonto = 0;
		int maxLengthExtra = 0;
		for (final OperacionValorAdapterConvenio ovac : ovacList) {
			final Valor comp = ovac.getOperacion().getComprobante();
			final String tipoCmp = comp.getTipoValor().getCodigoIva();
			// A null codification becomes an empty string, so the padding still works for that
			// column.
			final String codCmp = Objects.toString(comp.getCodificacion(), "");
			final String desc = ovac.getDescripcionConcepto();
			final BigDecimal montoTooltip = montoConSigno(ovac);
			final String monto = ApplicationConfigurationsFormatters.formatDecimal(montoTooltip);
			final StringBuilder extra = new StringBuilder();
			// Up to three discounts, in this order: voucher general, member, and payment method.
			// Each is added only when BigDecimalUtils.nonZero accepts it, and they are separated
			// by two spaces.
			if (BigDecimalUtils.nonZero(comp.getDescuentoGeneral())) {
				extra.append("Dto. ").append("Gral.").append(" $ ")
						.append(ApplicationConfigurationsFormatters.formatDecimal(comp.getDescuentoGeneral()));
			}
			if (BigDecimalUtils.nonZero(ovac.getDescuentoAfiliado())) {
				if (extra.length() > 0) {
					extra.append("  ");
				}
				extra.append("Dto. ").append("Afil.").append(" $ ")
						.append(ApplicationConfigurationsFormatters.formatDecimal(ovac.getDescuentoAfiliado()));
			}
			if (BigDecimalUtils.nonZero(ovac.getDescuentoGeneral())) {
				if (extra.length() > 0) {
					extra.append("  ");
				}
				extra.append("Dto. ").append("Forma Pago").append(" $ ")
						.append(ApplicationConfigurationsFormatters.formatDecimal(ovac.getDescuentoGeneral()));
			}
			rows.add(new String[] { tipoCmp, codCmp, desc, monto, extra.toString() });
			maxLengthTipoCmp = java.lang.Integer.max(maxLengthTipoCmp, tipoCmp.length());
			maxLengthCmp = java.lang.Integer.max(maxLengthCmp, codCmp.length());
			maxLengthDesc = java.lang.Integer.max(maxLengthDesc, desc.length());
			maxLengthMonto = java.lang.Integer.max(maxLengthMonto, monto.length());
			maxLengthExtra = java.lang.Integer.max(maxLengthExtra, extra.length());
		}
		final StringBuilder sb = new StringBuilder();
		for (final String[] row : rows) {
			// Line breaks go only between rows, so there is no trailing newline.
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(StringUtils.rightPad(row[0], maxLengthTipoCmp));
			sb.append("  ");
			sb.append(StringUtils.rightPad(row[1], maxLengthCmp));
			sb.append("  ");
			sb.append(StringUtils.rightPad(row[2], maxLengthDesc));
			sb.append("  ").append("$ ");
			// Amounts are left-padded so they line up on the right. For example, with widths 6 and
			// 4, the shorter amount gets two leading spaces.
			sb.append(StringUtils.leftPad(row[3], maxLengthMonto));
			// The discount column is added only when that entry has a discount, so lines without
			// one end at the amount.
			if (StringUtils.isNotBlank(row[4])) {
				sb.append("  ");
				sb.append(StringUtils.rightPad(row[4], maxLengthExtra));
			}
		}
		return sb.toString();
	}

	public List<OperacionValorAdapter> getOperacionesValor() {
		return null;
	}

	public List<OperacionModel> getModels() {
		return models;
	}

	public OperacionModel getFirstModel() {
		// Returns null both when models is null and when it is empty.
		return (models != null) && (!models.isEmpty()) ? models.get(0) : null;
	}

	/**
	 * Establece la OperacionValor
	 *
	 * @param operacionValor
	 */
	public void setOperacionValor(final OperacionValorAdapter operacionValor) {
		this.operacionValor = operacionValor;
	}

	/**
	 * Tipo de validacion online segun el estado de ejecucion
	 *
	 * @return ValidacionOnlineType
	 */
	private ValidacionOnlineType getExecutionStatus() {
		// The validate column's icon and tooltip both come from the stored status through
		// ValidacionOnlineType.fromEstado.
		return ValidacionOnlineType.fromEstado(getEstadoValidacionOnline());
	}

	/**
	 * Get estado de validacion online
	 *
	 * @return EstadoValidacionOnline
	 */
	public EstadoValidacionOnline getEstadoValidacionOnline() {
		return execute;
	}

	/**
	 * Establece el estado de validacion online
	 *
	 * @param status
	 *            EstadoValidacionOnline
	 */
	public void setEstadoValidacionOnline(final EstadoValidacionOnline status) {
		this.execute = status;
		// The event is pushed on every call, even when the status does not change, so views
		// refresh their icon.
		Publisher.pushEvent(new ExecutionIconChangedEvent<CambioFormaDePagoGridRow>(this));
	}

	/**
	 * Tipo de validacion online segun el estado de revertir
	 */
	private ValidacionOnlineType getRevert() {
		return ValidacionOnlineType.fromEstado(this.getEstadoRevertir());
	}

	/**
	 * Get estado de revertir
	 */
	public EstadoValidacionOnline getEstadoRevertir() {
		// The checks run in this order. A value that is not a convenio, including null, gives
		// INDEFINIDO. An authorized status with a pending service, on an operation that is not
		// annulling, gives REVERTIR. If the value can validate locally, is not a payment method,
		// already has a validation, or the status is forced, then AUTORIZAR or error gives
		// NO_VALIDAR, ignored or forced gives REVERTIR, and anything else gives INDEFINIDO. All
		// remaining cases give INDEFINIDO.
		EstadoValidacionOnline estaRet = EstadoValidacionOnline.NO_VALIDAR;
		if (!(getOperacionValor() instanceof OperacionValorAdapterConvenio)) {
			return EstadoValidacionOnline.INDEFINIDO;
		}
		final OperacionValorAdapterConvenio ovac = (OperacionValorAdapterConvenio) this.getOperacionValor();
		EstadoValidacionOnline estado = getEstadoValidacionOnline();
		if (ovac != null && estado.isAutorizado() && isNeedExecution() && !ovac.isOperacionAnuladora()) {
			estaRet = EstadoValidacionOnline.REVERTIR;
		} else {
			if ((ovac == null) || (ovac.isPuedeValidarLocal()) || (!ovac.isFormaDePago()) || (ovac.existsValidation())
					|| estado.isForzado()) {
				if (estado.isAutorizar() || estado.isError()) {
					estaRet = EstadoValidacionOnline.NO_VALIDAR;
				}
				else {
					if (estado.isIgnorado() || estado.isForzado()) {
						estaRet = EstadoValidacionOnline.REVERTIR;
					} else {
						estaRet = EstadoValidacionOnline.INDEFINIDO;
					}
				}
			} else {
				estaRet = EstadoValidacionOnline.INDEFINIDO;
			}
		}
		return estaRet;
	}

	/**
	 * Get OperacionValor
	 */
	public OperacionValorAdapter getOperacionValor() {
		return operacionValor;
	}

	/**
	 * Indica si requiere ejecucion de un servicio.
	 *
	 * @param needExecution
	 */
	public void setNeedExecution(final boolean needExecution) {
		this.needExecution = needExecution;
	}

	/**
	 * Indica si requiere ejecucion de un servicio
	 */
	public boolean isNeedExecution() {
		return needExecution;
	}
	
	public void setPendienteCompletarCompra(boolean pendienteCompletarCompra) {
		this.pendienteCompletarCompra = pendienteCompletarCompra;
	}
	
	public boolean isPendienteCompletarCompra() {
		return pendienteCompletarCompra;
	}

	/**
	 * indica si ya se hicieron ejecuciones
	 */
	public boolean tieneCobroEnCurso() {
		EstadoValidacionOnline estado = getEstadoValidacionOnline();
		// True for an authorized or authorizing status, or while the purchase still needs its data
		// completed.
		if(estado.isAutorizado() || estado.isAutorizando() || isPendienteCompletarCompra()) {
			return true;
		}
		return false;
	}


	/**
	 * indica si la formaDePago no se autorizo todavia
	 */
	public boolean hasPendingExecution() {
		// Blocked rows and rows with a negative total are never pending. Authorized, ignored,
		// forced and undefined statuses count as settled, and any other status, such as AUTORIZAR
		// or AUTORIZANDO, counts as pending.
		if(!esEjecutable()) {
			return false;
		}
		EstadoValidacionOnline estado = getEstadoValidacionOnline();
		if(estado.isAutorizado() || estado.isIgnorado() || estado.isForzado() || estado.isIndefinido()) {
			return false;
		}
		return true;
	}

	/**
	 * indica si la formaDePago se puede revertir o no
	 */
	public boolean puedeRevertir() {
		// Both conditions are needed. An authorized row can also have the REVERTIR revert state,
		// but it must be reverted through the REVERTIR request in RevertClick, not locally.
		if(getEstadoRevertir().isRevertir() && (getEstadoValidacionOnline().isIgnorado() || getEstadoValidacionOnline().isForzado())) {
			return true;
		}
		return false;
	}

	/**
	 * Indica si la operacion se puede ejecutar: no esta bloqueada y el saldo no es negativo.
	 */
	public boolean esEjecutable() {
		// A zero total is still executable; only a negative one blocks it. For example, a normal
		// 100 with an annulling 150 gives -50, which is not executable.
		if (!isBloqueada() && !BigDecimalUtils.negative(getImporte())) {
			return true;
		}
		return false;
	}

	/**
	 * Indica el motivo por el cual la forma de pago es bloqueada para
	 * ejecutar. Se devuelve NULL sino hay motivo que bloquee.
	 *
	 * @return motivo de bloqueo o null
	 */
	public String getMensajeNoEjecutable() {
		String mensaje = null;
		// The block reason is checked before the negative balance, so a blocked row with a
		// negative total reports the block reason.
		if (isBloqueada()) {
			mensaje = getMotivoBloqueo();
		} else if (BigDecimalUtils.negative(getImporte())) {
			mensaje = MENSAJE_IMPORTE_NEGATIVO;
		}
		return mensaje;
	}

	/**
	 * Indica el motivo por el cual se bloquea el boton <b>Revertir</b>.
	 * Si no hay motivo devuelve <b>null</b>.
	 *
	 * @return motivo por el cual bloquea la ejecucion.
	 */
	public String getMensajeAlRevertir() {
		// puede revertir si esta autorizado, no revisa el resto si esta autorizado
		if (getEstadoValidacionOnline().isAutorizado()) {
			// An authorized row skips the block and balance checks, so it can still be reverted
			// even if it is blocked or its total is negative.
			return null;
		}
		// revisa las limitaciones para ejecutar (que no sea negativo ni bloqueado)
		return getMensajeNoEjecutable();
	}

	public boolean isBloqueada() {
		// motivoBloqueo is final, so the blocked state is fixed when the row is built.
		return motivoBloqueo != null;
	}

	public String getMotivoBloqueo() {
		return motivoBloqueo;
	}
}
