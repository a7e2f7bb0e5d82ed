/*
 * Collects an operation type, a card entity, an optional payment plan and a positive amount, and
 * hands them back to the caller through getters once OK succeeds. Choosing a card reloads the plan
 * box with that card's plans, and clearing it disables the box. On OK the inputs are validated and
 * copied into result fields; any type other than the integrated cash withdrawal closes the dialog
 * at once, while that one closes only from the success callback of a cashback flow run under a
 * wait dialog, which also stores the authorization id. Because open() blocks, the caller reads the
 * getters and getAuthID after it returns.
 */
package com.brinovik.ftpos.plugin.caja.search;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosBigDecimalText;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelFTPosDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchBox;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchBox;
import com.brinovik.ftpos.commons.search.tipo.planpago.PlanPagoSearchBox;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.commons.validadores.api.pm.token.IApiPmTokenCache;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.caja.events.CashbackJobFamily;
import com.brinovik.ftpos.plugin.caja.validaciononline.CashbackFlowHandler;
import com.brinovik.ftpos.plugin.caja.validaciononline.ValidationJobRunner;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.CuotaPlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialogo que dado un importe, permite el cambio de tipos de valor en las operaciones.
 * Se puede pasar de una operacion con efectivo a tarjeta (contracargo) o viceversa (cargo).
 *
 */
public class CambiarFormaPagoDialog extends AbstractOkCancelFTPosDialog {

	private static final String WAIT_DIALOG_TITLE = "Validación Integrada";
	private static final String WAIT_DIALOG_CASHBACK_MESSAGE = "Se cargó el retiro de efectivo en la terminal, esperando confirmación";
	private final ICoreManager coreManager;
	private final IGenericEntidadManager genericEntidadManager;
	private final ILocalSession localSession;
	/**
	 * Amount entry; its value is copied into importeFinal only when OK passes validation.
	 */
	private FTPosBigDecimalText importe;
	Composite importeComposite;
	private TipoOperacionSearchBox tipoOperacionSearchBox;
	private PlanPagoSearchBox planPagoSearchBox;
	private EntidadSearchBox entidadSearchBox;
	/**
	 * tipoOperacion, importeFinal, entidadTarjeta and planPago stay null until okPressed passes
	 * validar, so a cancelled dialog leaves their getters returning null.
	 */
	private TipoOperacion tipoOperacion;
	private BigDecimal importeFinal;
	private Entidad entidadTarjeta;
	private List<PlanPago> planesPago;
	private PlanPago planPago;
	/**
	 * Installments loaded by obtenerPlanesPago on each card selection and reset to null whenever
	 * the card selection changes; getEntidadCuotas returns this list as it stands.
	 */
	private List<CuotaPlanPago> entidadCuotas = null;
	private final IConvenioManager convenioManager;
	private final IApiPmTokenCache apiPmTokenCache;
	/**
	 * Set only inside the cashback completion callback, so it stays null for every other operation
	 * type and for a cancelled dialog.
	 */
	private String authID;

	public CambiarFormaPagoDialog(Shell parentShell, ICoreManager coreManager, ILocalSession localSession,
			boolean validaPorApiPm, IApiPmTokenCache apiPmTokenCache) {
		super(parentShell);
		// Used by validaPorApiPm to find the card's validating node.
		this.convenioManager = coreManager.getOperacionManager().getConvenioManager();
		this.coreManager = coreManager;
		this.localSession = localSession;
		this.apiPmTokenCache = apiPmTokenCache;
		this.genericEntidadManager = coreManager.getGenericEntidadManager();
		this.authID = null;
		// Blocking open makes the caller wait until the dialog closes before reading the results.
		setForceMaximizedWindow(true);
		setBlockOnOpen(true);
	}

	@Override
	protected void resolveCustomButtonPressed(int buttonId) {
	}

	@Override
	protected void createCustomButtonsForButtonBar(Composite parent) {
	}

	/**
	 * Builds one vertical column in this order: operation type box, card box, plan box, and an
	 * amount row of label plus text.
	 */
	@Override
	protected void createDialogAreaControls(Composite composite) {

		Composite filtersArea = new Composite(composite, SWT.NONE);
		filtersArea.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		RowLayout filtersLayout = new RowLayout(SWT.VERTICAL);
		filtersLayout.fill = true;
		filtersLayout.marginHeight = 0;
		filtersLayout.marginLeft = 5;
		filtersArea.setLayout(filtersLayout);

		RowData rowData = new RowData();
		// This single RowData with a 400 px width is shared by the operation type box and the
		// amount row.
		rowData.width = 400;

		// Only three operation types are offered, each looked up by a fixed id; the cashback path
		// in okPressed depends on ID_RETIRO_DE_EFECTIVO_INTEGRADO being among them.
		List<TipoOperacion> tipoOperaciones = new ArrayList<>();
		tipoOperaciones.add(coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_CAMBIAR_EFECTIVO_POR_TARJETA));
		tipoOperaciones.add(coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_CAMBIAR_TARJETA_POR_EFECTIVO));
		tipoOperaciones.add(coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_RETIRO_DE_EFECTIVO_INTEGRADO));

		tipoOperacionSearchBox = new TipoOperacionSearchBox(filtersArea, SWT.NONE, tipoOperaciones);
		tipoOperacionSearchBox.setLayoutData(rowData);

		entidadSearchBox = new EntidadSearchBox(Tarjeta.class, filtersArea, SWT.NONE, this.genericEntidadManager);
		// The listener uses planPagoSearchBox, which is assigned a few lines below; this works
		// because it runs only on a user selection, after this method has finished.
		entidadSearchBox.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se seleccionó una entidad tarjeta en el diálogo de cambio de forma de pago");
				// Any card change drops the previous plan and installments first, so a plan chosen
				// for another card cannot reach okPressed.
				planPagoSearchBox.clearSelection();
				entidadCuotas = null;
				if (entidadSearchBox.getValue() != null) {
					planPagoSearchBox.setEnabled(true);
					planesPago = obtenerPlanesPago(entidadSearchBox.getValue().getEntidad());
					planPagoSearchBox.setPlanesPago(planesPago);
				} else {
					planPagoSearchBox.setEnabled(false);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Disabled until a card is chosen in the listener above.
		planPagoSearchBox = new PlanPagoSearchBox(PlanPago.class, filtersArea, SWT.NONE, this.genericEntidadManager);
		planPagoSearchBox.setEnabled(false);

		/* importe */

		importeComposite = new Composite(filtersArea, SWT.NONE);
		importeComposite.setLayoutData(rowData);

		Label labelEnvio = new Label(importeComposite, SWT.NONE);
		labelEnvio.setFont(ApplicationConfigurations.FONT_MEDIUM);
		labelEnvio.setText("Importe");

		// Two columns put the label and the amount text side by side.
		GridLayout importeLayout = new GridLayout(2, false);
		importeLayout.marginWidth = 0;
		importeLayout.marginHeight = 0;

		importeComposite.setLayout(importeLayout);

		importe = new FTPosBigDecimalText(importeComposite);
		importe.setFont(ApplicationConfigurations.FONT_MEDIUM);

		//Data del importe
		GridData gridData	= new GridData(SWT.FILL, SWT.NONE, false, false);
		gridData.widthHint	= 100;

		importe.setLayoutData(gridData);
	}

	public BigDecimal getImporteFinal() {
		return importeFinal;
	}

	public TipoOperacion getTipoOperacion() {
		return tipoOperacion;
	}

	public Entidad getEntidadTarjeta() {
		return entidadTarjeta;
	}

	public PlanPago getPlanPago() {
		return planPago;
	}

	public List<CuotaPlanPago> getEntidadCuotas() {
		return entidadCuotas;
	}

	@Override
	protected void okPressed() {

		// On failure validar has already focused the empty box or shown the amount error, and the
		// dialog stays open.
		if (!validar()) {
			NotifierDialog.notify("@@ChangePaymentMethod", "@@SomeDataIsMissing", NotificationType.ERROR);
			return;
		}

		importeFinal = importe.getValue();
		tipoOperacion = tipoOperacionSearchBox.getValue().getTipo();
		entidadTarjeta = entidadSearchBox.getValue().getEntidad();
		// The plan is optional and becomes null when none is picked.
		planPago = (null != planPagoSearchBox.getValue()) ? planPagoSearchBox.getValue().getTipo() : null;

		// Three outcomes: an integrated withdrawal whose card has an API_PM node closes later from
		// the cashback callback; any other type closes now; an integrated withdrawal without that
		// node stays open after validaPorApiPm's error notice. Example:
		// ID_CAMBIAR_TARJETA_POR_EFECTIVO makes validaPorApiPm return false and the id test below
		// true, so super.okPressed runs.
		if(validaPorApiPm()) {
			executeIntegratedCashback();
		}else if(!TipoOperacion.ID_RETIRO_DE_EFECTIVO_INTEGRADO.equals(this.tipoOperacion.getId())) {
			super.okPressed();
		}
	}

	private void executeIntegratedCashback() {
		// Closing the dialog is passed as a callback, so the dialog stays open while the cashback
		// flow runs under the wait dialog.
		// the approved withdrawal's authorization goes to the card payment (getAuthID)
		CashbackFlowHandler cashback = new CashbackFlowHandler(coreManager, localSession, apiPmTokenCache);
		ValidationJobRunner.runWithWaitDialog(WAIT_DIALOG_TITLE, WAIT_DIALOG_CASHBACK_MESSAGE,
			monitor -> cashback.execute(entidadTarjeta, importeFinal, getShell()),
			() -> {
				// The id is stored before closing so that getAuthID already holds it when open()
				// returns.
				authID = cashback.getAuthID();
				super.okPressed();
			},
			getShell(),
			CashbackJobFamily.INSTANCE);
	}

	/**
	 * Returns true only for the integrated withdrawal type when the node found through
	 * ValidadorHelper for API_PM exists and its format id is API_PM; for that type without such a
	 * node it notifies the user before returning false.
	 */
	private boolean validaPorApiPm() {
		if(!TipoOperacion.ID_RETIRO_DE_EFECTIVO_INTEGRADO.equals(this.tipoOperacion.getId())) {
			return false;
		}

		final NodoPorEntidad nxev = ValidadorHelper.getNodoPorEntidadValidadora(this.entidadTarjeta, TipoFormato.API_PM, convenioManager);
		if(null != nxev && TipoFormato.API_PM.equals(nxev.getTipoFormato().getId())) {
			return true;
		}

		NotifierDialog.notify("@@Operation", "Tarjeta no configurada para cashback integrado", NotificationType.ERROR);
		return false;
	}


	/**
	 * Checks in screen order and stops at the first failure; the plan box is not checked, so a
	 * plan is optional. An empty search box gets focus, while an amount failing
	 * BigDecimalUtils.positive gets its own notice, which okPressed follows with the missing-data
	 * notice.
	 */
	private boolean validar() {
		if (tipoOperacionSearchBox.getValue() == null) {
			tipoOperacionSearchBox.forceFocus();
			return false;
		}
		if (entidadSearchBox.getValue() == null) {
			entidadSearchBox.forceFocus();
			return false;
		}
		final BigDecimal importeValor = importe.getValue();
		if (!BigDecimalUtils.positive(importeValor)) {
			NotifierDialog.notify("@@ValidationAmount", "@@EnterAValidAmount", NotificationType.ERROR);
			return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private List<PlanPago> obtenerPlanesPago(Entidad entidad) {
		// Reloads the CuotaPlanPago entities matching the "%" search and keeps them in
		// entidadCuotas, so getEntidadCuotas reflects the latest card selection; getPlanesPago
		// then receives both the card and that list.
		entidadCuotas = genericEntidadManager.findForSearchs(CuotaPlanPago.class,"%");
		return genericEntidadManager.getPlanesPago(entidad,entidadCuotas);
	}

	public String getAuthID() {
		return this.authID;
	}
}
