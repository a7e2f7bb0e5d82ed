/*
 * Confirms the goods control of returns, checked against the sales coverage per product id. When
 * the coverage map is empty, OK falls through to the inherited control flow. Otherwise any row
 * whose pending quantity exceeds its product's coverage blocks confirmation with an error
 * notification and keeps the dialog open. When every row is covered, the dialog accumulates
 * controlled quantities, records the uncontrolled remainders per product and Valor, marks all
 * operations as controlled and closes with OK. Callers read those remainders afterwards through
 * getUncontrolledByProductAndValor.
 */
package com.brinovik.ftpos.plugin.ventas.dialog.controlmercaderia;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog de control de mercadería para Devoluciones.
 *
 * Diferencia clave respecto al CMP genérico:
 * - El botón confirmar valida que la cantidad pendiente de control de cada producto
 *   no supere la cobertura (fcCoverageByProduct).
 * - Si algún producto tiene unidades sin cobertura de venta equivalente,
 *   el operador debe controlarlas físicamente antes de continuar.
 */
public class DevolucionesDialog extends ControlMercaderiaDialog {

	private final Map<Long, BigDecimal> fcCoverageByProduct;
	private final boolean continuaAEntregas;
	/**
	 * Stays an empty map unless a covered confirmation has run; the uncovered path through
	 * super.okPressed never assigns it.
	 */
	private Map<Long, Map<ValorBase, BigDecimal>> uncontrolledByProductAndValor = Collections.emptyMap();

	public DevolucionesDialog(Shell parentShell,
							  ICoreManager coreManager,
							  List<Operacion> anuladores,
							  Map<Long, BigDecimal> fcCoverageByProduct,
							  TipoOperacionVentaProvider tipoOperacionVentaProvider,
							  boolean isRescate,
							  boolean continuaAEntregas,
							  PostCMPOrigen origen) {
		super(parentShell, coreManager, anuladores, tipoOperacionVentaProvider,
			  isRescate, " (Devoluciones)", Collections.emptyMap(), origen);
		this.fcCoverageByProduct = fcCoverageByProduct;
		this.continuaAEntregas = continuaAEntregas;
	}

	@Override
	protected void createConfirmButton(Composite parent) {
		// With continuaAEntregas, the confirm button is built here under OK_ID with the
		// "ConfirmarYContinuar" label key and the F10 key; otherwise the inherited button is used.
		if (continuaAEntregas) {
			confirmButton = createFTPosButton(parent, IDialogConstants.OK_ID,
					"@@ConfirmarYContinuar", "F10", SWT.NONE,
					SWT.F10, false);
			confirmButton.setResizable(true);
		} else {
			super.createConfirmButton(parent);
		}
	}

	// -------------------------------------------------------------------------
	// Validación de cobertura antes de confirmar
	// -------------------------------------------------------------------------

	@Override
	protected void okPressed() {
		if (!hasCoverage()) {
			// Sin cobertura de ventas: flujo normal.
			super.okPressed();
			return;
		}

		// Any listed product aborts confirmation before any quantity is accumulated or any
		// operation is marked.
		List<String> sinCobertura = getProductosSinCoberturaCompleta();
		if (!sinCobertura.isEmpty()) {
			NotifierDialog.notify(
				"Control de Devoluciones",
				"Hay unidades sin cobertura de venta equivalente. Debe controlar físicamente: "
					+ String.join(", ", sinCobertura),
				NotificationType.ERROR);
			return;
		}

		// Todo cubierto → acumular cantidades controladas y confirmar
		for (ControlMercaderiaGridRow row : getGridRows()) {
			acumularCantidadControlada(row);
		}

		// Guardar remanentes NO controlados por Valor
		uncontrolledByProductAndValor = computeUncontrolledByProductAndValor();

		// The operations are added to the result and flagged as controlled before
		// setearDatosControlMercaderia receives that result list.
		getOperacionesResultado().addAll(getOperaciones());
		for (Operacion op : getOperaciones()) {
			op.setControlado(true);
		}
		setearDatosControlMercaderia(getOperacionesResultado());
		// Cierre con OK directamente
		closeOk();
	}

	private boolean hasCoverage() {
		return !fcCoverageByProduct.isEmpty();
	}

	// -------------------------------------------------------------------------
	// Lógica de validación de cobertura
	// -------------------------------------------------------------------------

	/**
	 * Devuelve los nombres de productos cuya cantidad pendiente
	 * supera la cobertura disponible.
	 */
	private List<String> getProductosSinCoberturaCompleta() {
		List<String> sinCobertura = new ArrayList<>();
		for (ControlMercaderiaGridRow row : getGridRows()) {
			// Only rows with a positive pending quantity are checked. A product missing from the
			// coverage map counts as zero coverage, so any pending unit lists it; pending 5
			// against coverage 3 also lists it, while 3 against 3 passes.
			BigDecimal noControlado = row.getCantidadPendiente();
			if (BigDecimalUtils.positive(noControlado)) {
				Long productId = row.getItemValor().getProducto().getId();
				BigDecimal cobertura = fcCoverageByProduct.getOrDefault(productId, BigDecimal.ZERO);
				if (BigDecimalUtils.biggerThan(noControlado, cobertura)) {
					sinCobertura.add(row.getNombreProducto());
				}
			}
		}
		return sinCobertura;
	}

	private Map<Long, Map<ValorBase, BigDecimal>> computeUncontrolledByProductAndValor() {
		Map<Long, Map<ValorBase, BigDecimal>> result = new LinkedHashMap<>();
		for (ControlMercaderiaGridRow row : getGridRows()) {
			Map<ValorBase, BigDecimal> uncontrolledByValor = new LinkedHashMap<>();
			for (ItemValor iv : row.getItems()) {
				// A null controlled quantity counts as zero. Items with quantities 4 and 2 under
				// the same Valor and nothing controlled merge into 6 for that Valor, and
				// non-positive remainders are dropped.
				BigDecimal controlled = iv.getCantidadControlada() != null ? iv.getCantidadControlada() : BigDecimal.ZERO;
				BigDecimal uncontrolled = iv.getCantidad().subtract(controlled);
				if (BigDecimalUtils.positive(uncontrolled)) {
					uncontrolledByValor.merge(iv.getValor(), uncontrolled, BigDecimal::add);
				}
			}
			// Products whose items are all fully controlled get no entry. The LinkedHashMap keeps
			// the grid's row order.
			if (!uncontrolledByValor.isEmpty()) {
				result.put(row.getItemValor().getProducto().getId(), uncontrolledByValor);
			}
		}
		return result;
	}

	public Map<Long, Map<ValorBase, BigDecimal>> getUncontrolledByProductAndValor() {
		return uncontrolledByProductAndValor;
	}
}
