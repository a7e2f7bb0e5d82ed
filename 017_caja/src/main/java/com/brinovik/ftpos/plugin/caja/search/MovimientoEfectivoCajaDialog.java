/*
 * Modal SWT dialog that records a cash movement: an outflow, an inflow, or a transfer to another
 * caja. createDialogAreaControls builds the fields and wires listeners so that picking an
 * operation, reason, entity type or entity keeps the dependent fields consistent and re-runs the
 * amount check. The movimientoEntreCajas flag, set by the operation listener, is shared state that
 * decides which extra rules validar applies. okPressed runs validar, rejects a zero amount, and
 * only then copies the amount and notes into fields that the caller reads after the blocking open
 * returns.
 */
package com.brinovik.ftpos.plugin.caja.search;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosBigDecimalText;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchBox;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.entidad.TipoEntidadSearchBox;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchBox;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftweb.domain.gestion.ITipoEntidadManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.MovimientoEfectivo;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MovimientoEfectivoCajaDialog extends AbstractOkCancelOnlyFTPosDialog{
	
	/**
	 * Bound used by bothZeroCondition: a limit between -0.00999 and 0.00999 counts as zero, so
	 * 0.005 is zero but 0.01 is not.
	 */
	public static final BigDecimal ZERO_THRESHOLD = new BigDecimal("0.00999");	
	
	private TipoOperacionSearchBox tipoOperacionSearchBox;
	private EntidadSearchBox entidadMotivoSearchBox;
	private FTPosBigDecimalText importe;
	private Label labelRangoImporte;
	Composite importeComposite;
	private TipoEntidadSearchBox tipoEntidadSearchBox;
	private EntidadSearchBox entidadSB;
	private final ICoreManager coreManager;
	private final IGenericEntidadManager genericEntidadManager;
	/**
	 * Set only by the operation listener and reset when the area is built; validar and
	 * validarImporteConfigurado read it to apply or skip the transfer rules.
	 */
	private boolean movimientoEntreCajas = false;
        
    /**
     * Filled only in okPressed, after validation passes and the amount is not zero, so it stays
     * null if the dialog is cancelled.
     */
    private BigDecimal monto;
    private FTPosFreeText observaciones;
    /**
     * Snapshot of the notes taken at OK time, unlike getObservacion, which reads the live widget.
     */
    private String observacionesText;
    
    /**
     * Origin caja of a transfer; the destination listener rejects any entity whose id equals this
     * one.
     */
    private Entidad cajaPropia;
	
	public MovimientoEfectivoCajaDialog(Shell parentShell, IGenericEntidadManager genericEntidadManager, ICoreManager coreManager, Entidad cajaPropia) {
		super(parentShell);
		this.genericEntidadManager = genericEntidadManager;
		this.coreManager = coreManager;
		this.cajaPropia  = cajaPropia;
		// Opens maximized; blocking open makes show() return only once the dialog is closed.
		setForceMaximizedWindow(true); //Maximizar vista 
		setBlockOnOpen(true);
	}

	/**
	 * Lays out the fields in one vertical RowLayout, most sharing a RowData of width 400. Any
	 * exception while building is logged, the shell is disposed and the error is rethrown, so a
	 * half-built dialog never stays open.
	 */
	@Override
	protected void createDialogAreaControls(Composite body) {
		try{	
			// A newly built area starts as a non-transfer until the operation listener says
			// otherwise.
			this.movimientoEntreCajas = false;
			Composite filtersArea = new Composite(body, 0);
			filtersArea.setLayoutData(new GridData(SWT.FILL, 0, true, false));
			RowLayout filtersLayout = new RowLayout(SWT.VERTICAL);
			filtersLayout.fill = true;
			filtersLayout.marginHeight = 0;
			filtersLayout.marginLeft = 5;
			filtersArea.setLayout(filtersLayout);
			RowData rowData = new RowData();
			rowData.width = 400;
			
			getShell().setText(MessagesManager.tra("@@MovimientoEfectivo"));
			// In-memory operation type not loaded from the manager; it exists only so the search
			// box can offer a transfer, and the listener recognises it by
			// ID_PMEC_MOVIMIENTO_ENTRE_CAJAS.
			TipoOperacion tipoOperFakeMovimientoEntreCajas = new TipoOperacion();
			tipoOperFakeMovimientoEntreCajas.setId(TipoOperacion.ID_PMEC_MOVIMIENTO_ENTRE_CAJAS);
			tipoOperFakeMovimientoEntreCajas.setDescripcion("MOVIMIENTO ENTRE CAJAS");
			ITipoOperacionManager tipoOperacionManager = coreManager.getOperacionManager().getTipoOperacionManager();
			// Exactly three choices are offered: the two types loaded by id plus the synthetic
			// transfer type.
			List<TipoOperacion> tipoOperaciones = Arrays.asList(	tipoOperacionManager.findById(TipoOperacion.ID_PEE_EGRESO_EFECTIVO),
																tipoOperacionManager.findById(TipoOperacion.ID_PIE_INGRESO_EFECTIVO),
																tipoOperFakeMovimientoEntreCajas
																);
			tipoOperacionSearchBox = new TipoOperacionSearchBox(filtersArea, SWT.NONE, tipoOperaciones);
			tipoOperacionSearchBox.setLayoutData(rowData);				

			entidadMotivoSearchBox = new EntidadSearchBox(MovimientoEfectivo.class, filtersArea, SWT.NONE, genericEntidadManager);
			entidadMotivoSearchBox.setLabel("            Motivo");
			entidadMotivoSearchBox.setLayoutData(rowData);
			
			importeComposite = new Composite(filtersArea, 0);
			importeComposite.setLayoutData(rowData);
			GridLayout importeLayout = new GridLayout(3, false);
			importeLayout.marginWidth = 0;
			importeLayout.marginHeight = 0;
			importeComposite.setLayout(importeLayout);
			Label labelEnvio = new Label(importeComposite, SWT.NONE);
			labelEnvio.setFont(ApplicationConfigurations.FONT_MEDIUM);
			labelEnvio.setText("          Importe");
			
			importe = new FTPosBigDecimalText(importeComposite);
			importe.setFont(ApplicationConfigurations.FONT_MEDIUM);
			GridData gridData = new GridData(SWT.NONE, SWT.NONE, false, false);
			gridData.widthHint = 100;
			importe.setLayoutData(gridData);

			labelRangoImporte = new Label(importeComposite, SWT.NONE);
			labelRangoImporte.setFont(ApplicationConfigurations.FONT_MEDIUM);
			labelRangoImporte.setText("");
			gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
			gridData.widthHint = 300;
			labelRangoImporte.setLayoutData(gridData);
			
			observaciones = new FTPosFreeText(filtersArea, "Observaciones", null);
			
			observaciones.setLayoutData(rowData);
			
			final ITipoEntidadManager tipoEntidadManager = coreManager.getClienteManager().getTipoEntidadManager();
			
			// The configured id list is copied into a new ArrayList before it is passed to
			// findByIds.
			List<Long> tipoEntidades = new ArrayList<Long>(TipoEntidad.IDS_TIPO_ENTIDAD_MOVIMIENTO_EFECTIVO);
			tipoEntidadSearchBox = new TipoEntidadSearchBox(filtersArea, 0, tipoEntidadManager.findByIds(tipoEntidades, "nombre"));
			// On a chosen entity type, the entity box is narrowed to that type's class and its
			// value is cleared, so a selection of another type cannot survive. The listener reads
			// the entidadSB field when the event fires, after the field has been assigned below.
			tipoEntidadSearchBox.addSelectionListener(new SelectionAdapter(){

				@Override
				public void widgetSelected(SelectionEvent e) {
					logger.trace("Se seleccionó un tipo de entidad en el diálogo de movimiento de efectivo");
					TipoBasicSearchGridRow<TipoEntidad> row = tipoEntidadSearchBox.getValue();
					if (row!=null){
						entidadSB.setClaseEntidad(tipoEntidadManager.getClaseEntidad(row.getTipo()));
						entidadSB.setValue(null);
					}
				}
				
			});
			
			entidadSB = new EntidadSearchBox(Entidad.class, filtersArea, 0, coreManager.getGenericEntidadManager());
			entidadSB.addSelectionListener(new SelectionAdapter(){

				@Override
				public void widgetSelected(SelectionEvent e) {
					logger.trace("Se seleccionó una entidad secundaria (caja destino) en el diálogo de movimiento de efectivo");
					//Tengo que validar que no se haya seleccionado la misma caja origen del movimiento entre cajas
					EntidadSearchGridRow cajaDestino = entidadSB.getValue();
					// The same-caja check runs for any operation type, not only transfers; a match
					// clears the selection instead of accepting it.
					if (cajaDestino != null && cajaDestino.getId().equals(getCajaPropia().getId())){
						logger.warn("En Movimiento entra Cajas, NO se puede seleccionar la propia como caja Destino");
						NotifierDialog.notify("@@SecondaryEntity", "@@TheSecondaryEntityFieldMustNotBeEntityItself", NotificationType.WARN);
						entidadSB.setValue(null);
					}else{
						super.widgetSelected(e);
						// A valid destination can enable the amount check that
						// validarImporteConfigurado skips while a transfer has no destination yet.
						validarImporteConfigurado(importe.getValue(), true);
					}
				}
				
			});
			tipoOperacionSearchBox.addSelectionListener(new SelectionAdapter(){
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					logger.trace("Se seleccionó un tipo de operación en el diálogo de movimiento de efectivo");
					//Si se eligio movimiento entre cajas, cargar por defecto TipoEntidad = CAJAS y que el usuario solo deba elegir la caja destino del envio
					super.widgetSelected(e);
					// Recomputed on every selection, so switching away from a transfer clears the
					// flag; a null selection also counts as not a transfer.
					MovimientoEfectivoCajaDialog.this.movimientoEntreCajas 	= MovimientoEfectivoCajaDialog.this.tipoOperacionSearchBox.getValue()!=null && TipoOperacion.ID_PMEC_MOVIMIENTO_ENTRE_CAJAS.equals( ((TipoBasicSearchGridRow)MovimientoEfectivoCajaDialog.this.tipoOperacionSearchBox.getValue()).getId() );
					if (MovimientoEfectivoCajaDialog.this.movimientoEntreCajas) {
						//Se fuerza el TipoEntidad a Cajas y se setea la clase entidad del campo "Entidad" para listar solo las cajas
						MovimientoEfectivoCajaDialog.this.tipoEntidadSearchBox.setValue(tipoEntidadManager.findById(TipoEntidad.ID_CAJAS));
						MovimientoEfectivoCajaDialog.this.entidadSB.setClaseEntidad(tipoEntidadManager.getClaseEntidad(tipoEntidadManager.findById(TipoEntidad.ID_CAJAS)));
						MovimientoEfectivoCajaDialog.this.entidadSB.setValue(null);
					}else{
						//se limpia el filtro de entidad de las CAJAS y queda con el ABIERTO
						MovimientoEfectivoCajaDialog.this.entidadSB.setClaseEntidad(null);
						MovimientoEfectivoCajaDialog.this.entidadSB.setValue(null);
					}
				}
				
			});
			
			entidadMotivoSearchBox.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					logger.trace("Se seleccionó un motivo en el diálogo de movimiento de efectivo");
					super.widgetSelected(e);
					// A new reason brings new limits, so the range label, the enabled state and
					// any fixed value of the amount field are refreshed at once.
					validarImporteConfigurado(importe.getValue(), true);
				}
				
			});
			
			
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			getShell().dispose();
			throw new RuntimeException(e);
		}	
	}
	
	public boolean esMovimientoEntreCajas(){
		return movimientoEntreCajas;
	}
	
	/**
	 * Reads the reason's limits from its NodoPorEntidad (MontoDescuento as minimum, MontoMaximo as
	 * maximum), updates the amount field and range label, and collects an error text; returns true
	 * when no text was collected. Example: minimum 100, maximum 500 and amount 50 yield "Debe
	 * ingresar un Importe dentro del rango: [ $100, $500 ]" and false.
	 */
	private boolean validarImporteConfigurado(BigDecimal currentAmount, boolean showNotification){
		// Limits are not checked until a transfer has its destination; other movements are checked
		// without an entity.
		if (movimientoEntreCajas && this.entidadSB.getValue() == null){//Si es movimiento entre cajas y todavia no se eligio la entidad ==> no se valida el importe.
			//Cuando no es mov. entre cajas, está bien que se valide aunque no esté seleccionada la entidad.
			return true;
		}
		StringBuffer sb = new StringBuffer();
		if (entidadMotivoSearchBox.getValue()!=null && entidadMotivoSearchBox.getValue().getEntidad()!=null) {
			Entidad motivo = entidadMotivoSearchBox.getValue().getEntidad();
			System.out.println(motivo.getRubroDefault());
			// The node data is loaded lazily for the reason's creation node; later calls reuse
			// what was filled into the entity.
			if (motivo.getNodoPorEntidad()==null){// Se carga el NodoPorEntidad solo si todavia no esta cargado
				this.coreManager.getNodoManager().getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(new Entidad[]{motivo}), motivo.getNodoCreacion());
			}
			NodoPorEntidad nxe = motivo.getNodoPorEntidad();
			// No decimal places: 1234.56 is shown as "1,235".
			DecimalFormat decimalFormat = new DecimalFormat("#,##0");
			boolean bothZeroCondition = bothZeroCondition(nxe);
			
			BigDecimal importeMinimo = nxe!=null ? nxe.getMontoDescuento() : null;//MontoDescuento se utiliza como Importe Minimo
			BigDecimal importeMaximo = nxe!=null ? nxe.getMontoMaximo() : null;//MontoMaximo se utiliza como Importe Maximo
			
			// Limits count only when at least one is set and they are not both about zero;
			// otherwise the field is freely editable with no label.
			if (nxe!=null && (importeMinimo!=null || importeMaximo!=null) && !bothZeroCondition){
				if (importeMaximo!=null && importeMinimo!=null){
					// Equal limits fix the amount: the field is disabled and given that value, so
					// no error can arise. Example: 200 and 200 show "Importe fijo configurado:
					// $200".
					if (BigDecimalUtils.equals(importeMinimo, importeMaximo)){
						this.importe.setEnabled(false);
						this.importe.setValue(importeMaximo);
						this.labelRangoImporte.setText(new StringBuilder("   Importe fijo configurado: $").append(decimalFormat.format(importeMaximo.doubleValue())).toString());
					} else if ( BigDecimalUtils.lowerThan(importeMinimo, importeMaximo) ){
						this.importe.setEnabled(true);
						String rangoValido = new StringBuilder("[ $").append( decimalFormat.format(importeMinimo.doubleValue()) ).append(", $")
								.append( decimalFormat.format(importeMaximo.doubleValue())).append(" ]").toString();
						this.labelRangoImporte.setText(new StringBuilder("   Rango válido: ").append(rangoValido).toString());
						if (	BigDecimalUtils.lowerThan(currentAmount, importeMinimo) 
								|| BigDecimalUtils.biggerThan(currentAmount, importeMaximo)){
							sb.append(new StringBuilder("Debe ingresar un Importe dentro del rango: ").append(rangoValido).toString());							
						}
					}
				}else if (importeMaximo!=null && importeMinimo==null){
					this.importe.setEnabled(true);
					String limiteMaximo = new StringBuilder("$").append( decimalFormat.format(importeMaximo.doubleValue()) ).toString();
					this.labelRangoImporte.setText(new StringBuilder("   Importe Máximo posible: ").append(limiteMaximo).toString());
					if ( BigDecimalUtils.biggerThan(currentAmount, importeMaximo) ){
						sb.append(new StringBuilder("Debe ingresar un Importe menor ó igual a: ").append(limiteMaximo).toString());		
					}
				}else if (importeMinimo!=null && importeMaximo==null){
					this.importe.setEnabled(true);
					String limiteMinimo = new StringBuilder("$").append( decimalFormat.format(importeMinimo.doubleValue()) ).toString();
					this.labelRangoImporte.setText(new StringBuilder("   Importe Mínimo posible: ").append(limiteMinimo).toString());
					if ( BigDecimalUtils.lowerThan(currentAmount, importeMinimo) ){
						sb.append(new StringBuilder("Debe ingresar un Importe mayor ó igual a: ").append(limiteMinimo).toString());	
					}
				}
				
			}else{
				this.importe.setEnabled(true);
				this.labelRangoImporte.setText("");				
			}
		}else{
			this.importe.setEnabled(true);
			this.labelRangoImporte.setText("");
		}
		// Every call passes true, so any range error is shown to the user.
		if (showNotification && sb.length()>0) {
			NotifierDialog.notify("@@ValidationAmount", sb.toString(), 
					NotificationType.ERROR);
		}
		if (sb.length()==0){
			return true;			
		}
		return false;
	}
	
	/**
	 * True only when both limits are set and both fall inside the ZERO_THRESHOLD band; a null node
	 * or either limit missing gives false. Example: 0.00 and 0.005 give true; 0 and 10 give false.
	 */
	private boolean bothZeroCondition(NodoPorEntidad nxe){
		if (nxe == null){//Avoid NPE
			return false;
		}
		BigDecimal importeMinimo = nxe.getMontoDescuento();//MontoDescuento se utiliza como Importe Minimo
		BigDecimal importeMaximo = nxe.getMontoMaximo();//MontoMaximo se utiliza como Importe Maximo
		if (importeMinimo!=null && importeMaximo!=null){
			if (BigDecimalUtils.between(importeMinimo, ZERO_THRESHOLD.negate(), ZERO_THRESHOLD) &&
					BigDecimalUtils.between(importeMaximo, ZERO_THRESHOLD.negate(), ZERO_THRESHOLD)){
				return true;
			}
		}
		return false;
	}

	/**
	 * After validar passes, a zero amount is still refused. This catches the case where no limits
	 * are configured and the range check cannot object. The dialog closes through super.okPressed
	 * only for a non-zero amount, and the notes are captured just before.
	 */
	@Override
	protected void okPressed() {
		if (validar()){
			monto = importe.getValue();
			if (BigDecimalUtils.zero(monto)){
				NotifierDialog.notify("@@ValidationAmount", "@@EnterAValidaMount", 
						NotificationType.ERROR);
			}else{
				observacionesText = observaciones.getText();
				super.okPressed();
			}
		}
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, which moves focus to the
	 * offending field: authorization (which may prompt for credentials), operation type, the
	 * transfer-only rules, the reason, then the amount limits.
	 */
	private boolean validar(){
		if (!isAuthorized(Acciones.MOVIMIENTO_EFECTIVO.toString())){
			return false;
		}
		if (tipoOperacionSearchBox.getValue()==null){
			tipoOperacionSearchBox.forceFocus();
			return false;
		}
		if (esMovimientoEntreCajas()){
			Entidad motivo = getMotivo();
			if (motivo==null){
				NotifierDialog.notify("@@Reason", "@@TheReasonFieldIsMandatory", 
						NotificationType.WARN);
				entidadMotivoSearchBox.setFocus();
				return false;
			}
			// A transfer reason must have default rubro 1; a null rubro fails too.
			if (!(motivo.getRubroDefault()!=null && motivo.getRubroDefault().shortValue() == (short)1)){
				NotifierDialog.notify("@@Reason", "@@TheReasonCategoryMustBe1", 
						NotificationType.WARN);
				entidadMotivoSearchBox.setFocus();
				return false;
			}
			TipoEntidad tipoEntidadSecundaria = getTipoEntidadSecundaria();
			if (tipoEntidadSecundaria == null) {
				NotifierDialog.notify("@@SecondaryEntityType", "@@TheSecondaryEntityTypeFieldIsMandatory", 
						NotificationType.WARN);
				tipoEntidadSearchBox.setFocus();
				return false;
			}else if (tipoEntidadSecundaria != null && !TipoEntidad.ID_CAJAS.equals(tipoEntidadSecundaria.getId()) ){
				NotifierDialog.notify("@@SecondaryEntityType", "@@TheSecondaryEntityTypeFieldMustBeCajaType", 
						NotificationType.WARN);
				tipoEntidadSearchBox.setFocus();
				return false;
			}			
			Entidad entidadSecundaria = getEntidadSecundaria();
			if (entidadSecundaria == null) {
				NotifierDialog.notify("@@SecondaryEntity", "@@TheSecondaryEntityFieldIsMandatory", 
						NotificationType.WARN);
				entidadSB.setFocus();
				return false;
			}else if (entidadSecundaria != null && !TipoEntidad.ID_CAJAS.equals(entidadSecundaria.getTipoEntidad().getId()) ){
				NotifierDialog.notify("@@SecondaryEntity", "@@TheSecondaryEntityFieldMustBeCajaType", 
						NotificationType.WARN);
				entidadSB.setFocus();
				return false;
			}
		}
		// Outside a transfer this is the only reason check, and it only moves focus without a
		// notification.
		if (entidadMotivoSearchBox.getValue()==null){
			entidadMotivoSearchBox.forceFocus();
			return false;
		}
		return validarImporteConfigurado(importe.getValue(), true);
	}
	
	/**
	 * No null check: callers should use this and getEntidad only after OK succeeded, since validar
	 * requires both selections.
	 */
	public TipoOperacion getTipoOperacion(){
		return tipoOperacionSearchBox.getValue().getTipo();
	}
	
	public Entidad getEntidad(){
		return this.entidadMotivoSearchBox.getValue().getEntidad();
	}
	
	/**
	 * The dialog is built, then opened; with blocking enabled this returns after it closes.
	 */
	public void show(){
		this.create();
		this.open();
	}

	public BigDecimal getMonto() {
		return monto;
	}

	/**
	 * Reads the widget's current text, unlike getObservacionesText, which returns the copy taken
	 * at OK.
	 */
	public String getObservacion() {
		return observaciones.getText();
	}
	
	public String getObservacionesText() {
		return observacionesText;
	}

	public void setObservacionesText(String observacionesText) {
		this.observacionesText = observacionesText;
	}

	public Entidad getMotivo(){
		return entidadMotivoSearchBox.getValue()!=null ? entidadMotivoSearchBox.getValue().getEntidad() : null;
	}

	public Entidad getEntidadSecundaria() {
		return entidadSB.getValue()!=null ? entidadSB.getValue().getEntidad() : null;
	}
	
	public TipoEntidad getTipoEntidadSecundaria() {
		return tipoEntidadSearchBox.getValue()!=null ? tipoEntidadSearchBox.getValue().getTipo() : null;
	}
	
	/**
	 * Asks IdentifyController, under the active shell, whether the action is allowed, prompting
	 * for credentials when needed; a refusal shows an invalid user or password notice.
	 */
	private boolean isAuthorized(String action) {
		if (!IdentifyController.isAuthorized(Display.getCurrent()
                        .getActiveShell(), "Movimiento Efectivo", action, IdentifyController.SHOW_MODE.WHEN_NEEDED)) {
			NotifierDialog.notify("@@seguridad", MessagesManager.tra("@@usuario_o_contrasena_no_valido"), NotificationType.ERROR);	
			return false;
		}
		return true;
	}

	public Entidad getCajaPropia() {
		return cajaPropia;
	}

	/**
	 * Changing this affects later same-caja checks in the destination listener.
	 */
	public void setCajaPropia(Entidad cajaPropia) {
		this.cajaPropia = cajaPropia;
	}

}
