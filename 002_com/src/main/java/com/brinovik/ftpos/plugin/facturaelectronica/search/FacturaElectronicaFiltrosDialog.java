/*
 * A maximized OK/Cancel dialog that edits list filters: event states chosen from those the
 * web-service manager supplies, a date range, a row limit and a preparation type. The constructor
 * stores the current values and builds two maps between type codes and translated descriptions.
 * createDialogAreaControls fills the controls from those values, and okPressed reads the controls
 * back into the fields that the getters expose. Until OK is pressed, the getters return the
 * constructor values.
 */
package com.brinovik.ftpos.plugin.facturaelectronica.search;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosDate;
import com.brinovik.ftpos.commons.controls.FTPosFreeTextFormatted;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.search.tipo.multiple.TipoBasicNodoMultipleSearchBox;
import com.brinovik.ftpos.commons.search.tipo.multiple.TipoBasicNodoMultipleSearchGridRow;
import com.brinovik.ftpos.commons.ws.facturaelectronica.IAfipFacturaElectronicaWSManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftweb.app.manager.TipoBasicNodo;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;
import org.eclipse.nebula.widgets.formattedtext.IntegerFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FacturaElectronicaFiltrosDialog extends AbstractOkCancelOnlyFTPosDialog {

	private final ICoreManager coreManager;
	/**
	 * Supplies the states offered in the states search box.
	 */
	private final IAfipFacturaElectronicaWSManager facturaElectronicaManager;
	
	// Estados a filtrar
	private TipoBasicNodoMultipleSearchBox<TipoBasicNodo> sbEstados;	
	private FTPosDate dateFrom;
	private FTPosDate dateTo;
	private FTPosFreeTextFormatted limite;
	
	private List<TipoBasicNodo> filtroEstados;
	private Date filtroDateFrom;
	private Date filtroDateTo;
	private Short filtroTipoPreparacion;
	private Integer limit;	
	/**
	 * Its items are the keys of mapTiposDesc2Id, in that map's order.
	 */
	private Combo tipoPreparacion;

	private final String todos = "";
	/**
	 * The descriptions are translated once, when the dialog object is built. The same strings
	 * serve as combo items and as keys of mapTiposDesc2Id, so two types with the same translated
	 * text would share one key in that map.
	 */
	private final String tipoFE = MessagesManager.tra("@@com.brinovik.ftpos.plugin.facturaElectronica.facturaElectronica");
	private final String tipoOpTxTemporal = MessagesManager.tra("@@com.brinovik.ftpos.plugin.facturaElectronica.operacionCruzadaGenerarTransferenciaTemporal");
	private final String tipoOpPedPendRecepcion = MessagesManager.tra("@@com.brinovik.ftpos.plugin.facturaElectronica.operacionCruzadaGenerarPedidoPendienteRecepcion");
	private final String tipoCuponPreparacion = MessagesManager.tra("@@com.brinovik.ftpos.plugin.facturaElectronica.cuponPreparacion");
	private final String tipoRobotPreparacion = MessagesManager.tra("@@com.brinovik.ftpos.plugin.facturaElectronica.robotPreparacion");
	private final String tipoIRSA = MessagesManager.tra("@@com.brinovik.ftpos.plugin.facturaElectronica.irsa");
	
	
	/**
	 * Maps type codes to descriptions. It is insertion-ordered, so the combo lists the types in
	 * the order fillMap adds them.
	 */
	private Map<Short,String> mapTiposId2Desc;
	private Map<String,Short> mapTiposDesc2Id;
	
	public FacturaElectronicaFiltrosDialog(Shell parentShell,
			int limit,
			List<TipoBasicNodo> filtroEstados, 
			Date filtroDateFrom, 
			Date filtroDateTo,
			Short filtroTipoPreparacion,
			ICoreManager coreManager,
			IAfipFacturaElectronicaWSManager facturaElectronicaManager) {
		super(parentShell);
		this.filtroEstados = filtroEstados;
		this.filtroDateFrom = filtroDateFrom;
		this.filtroDateTo = filtroDateTo;
		this.filtroTipoPreparacion = filtroTipoPreparacion;
		this.coreManager = coreManager;
		this.facturaElectronicaManager = facturaElectronicaManager;
		// The int parameter is boxed, so limit is never null after construction. okPressed
		// replaces it only when the limit control holds a value.
		this.limit = limit;
		// Must run before createDialogAreaControls, which reads both maps to fill the combo.
		fillMap();
		this.setForceMaximizedWindow(true);
	}	
	
	private void fillMap(){
		mapTiposId2Desc = new LinkedHashMap<>();
		mapTiposId2Desc.put((short)0, tipoFE);
		mapTiposId2Desc.put(FacturaElectronica.COD_MOTOR_WS_OPERACION_CRUZADA_GENERAR_ENVIO_MERCADERIA_NODO, tipoOpTxTemporal);
		mapTiposId2Desc.put(FacturaElectronica.COD_MOTOR_WS_OPERACION_CRUZADA_GENERAR_PEDIDO_NODO_PEND_RECEPCION, tipoOpPedPendRecepcion);
		mapTiposId2Desc.put(FacturaElectronica.COD_MOTOR_CUPON_PREPARACION, tipoCuponPreparacion);
		mapTiposId2Desc.put(FacturaElectronica.COD_MOTOR_ROBOT_PREPARACION, tipoRobotPreparacion);
		mapTiposId2Desc.put(FacturaElectronica.COD_MOTOR_IRSA, tipoIRSA);
		
		mapTiposDesc2Id = new LinkedHashMap<>();
		mapTiposDesc2Id.put(todos, null);
		for (Short tipo : mapTiposId2Desc.keySet()){
			mapTiposDesc2Id.put(mapTiposId2Desc.get(tipo), tipo);
		}
	}	
	
	public Integer getLimit() {
		return limit;
	}

	public List<TipoBasicNodo> getFiltroEstados() {
		return filtroEstados;
	}

	public Date getFiltroDateFrom() {
		return filtroDateFrom;
	}

	public Date getFiltroDateTo() {
		return filtroDateTo;
	}
	
	public Short getFiltroTipoPreparacion() {
		return filtroTipoPreparacion;
	}	
		
	protected void createDialogAreaControls(Composite composite) {

		Composite filtersArea = new Composite(composite, SWT.NONE);
		filtersArea.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		
		RowLayout filtersLayout = new RowLayout(SWT.VERTICAL);
		filtersLayout.fill = true;
		
		filtersLayout.marginHeight = 0;
		filtersLayout.marginLeft = 0;
						
		filtersArea.setLayout(filtersLayout);

		// The options come from getEstadosEventos each time the controls are built.
		sbEstados = new TipoBasicNodoMultipleSearchBox<>((Class) TipoBasicNodoMultipleSearchGridRow.class,
				filtersArea,
				SWT.NONE,
				this.facturaElectronicaManager.getEstadosEventos(),
				"Estados",
				"<Seleccione Estados>",
				"Estados de los EventosTrazabilidad a filtrar", SWT.NONE);
		
		// Preselects the states passed to the constructor.
		sbEstados.setValue(filtroEstados);
		
		
		Composite cDateFrom = new Composite(filtersArea, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 3;
		layout.verticalSpacing = 3;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// numColumns goes from 1 to 2, one column for the label and one for the date control.
		layout.numColumns += 1;
		
		cDateFrom.setLayout(layout);

		new FTPosLabel(cDateFrom, "Fecha Desde");
		dateFrom = new FTPosDate(cDateFrom);
		dateFrom.setSelection(filtroDateFrom);
		
		Composite cDateTo = new Composite(filtersArea, SWT.NONE);
		// Reuses the first row's GridLayout, so both date rows share the same columns and spacing.
		cDateTo.setLayout(layout);
		new FTPosLabel(cDateTo, "Fecha Hasta");
		dateTo = new FTPosDate(cDateTo);
		dateTo.setSelection(filtroDateTo);
		
		limite = new FTPosFreeTextFormatted(filtersArea, "Cantidad de registros :", "<Seleccione cantidad de registros>", new IntegerFormatter("###"));
		// Shows the current limit, which is never null here because the constructor boxes an int.
		limite.setValue(limit);
		
		Composite tipoComposite = new Composite(filtersArea, SWT.NONE);
		// Two columns, one for the label and one for the combo.
		GridLayout tipoLayout = new GridLayout(2, false);
		tipoLayout.marginWidth = 0;
		tipoLayout.marginHeight = 0;
		tipoComposite.setLayout(tipoLayout);
		Label labelTipo = new Label(tipoComposite, SWT.NONE);
		labelTipo.setFont(ApplicationConfigurations.FONT_MEDIUM);
		labelTipo.setText(MessagesManager.tra("@@com.brinovik.ftpos.plugin.facturaElectronica.tipoPreparacion"));

		// Created without SWT.READ_ONLY, so the text field is editable.
		tipoPreparacion = new Combo(tipoComposite, SWT.NONE);
		tipoPreparacion.setFont(ApplicationConfigurations.FONT_MEDIUM);
		for (String descTipo : mapTiposDesc2Id.keySet()){
			tipoPreparacion.add(descTipo);
			tipoPreparacion.setData(descTipo, mapTiposDesc2Id.get(descTipo));		
		}
		tipoPreparacion.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// Selects an item only for a known code. A null or unlisted code leaves nothing selected,
		// and okPressed then keeps the constructor value.
		if ((filtroTipoPreparacion != null) && (mapTiposId2Desc.containsKey(filtroTipoPreparacion))){
			tipoPreparacion.select(tipoPreparacion.indexOf(mapTiposId2Desc.get(this.filtroTipoPreparacion)));
		}
		
		
	}
	
	@Override
	protected void okPressed() {
		// Replaces the states with those currently chosen in the search box.
		this.filtroEstados = sbEstados.getTipos();

		if (dateFrom.getSelection() != null) {
			// Truncating to DATE clears the time. For example, 14:35 becomes 00:00:00.000 of the
			// same day.
			this.filtroDateFrom = DateUtils.truncate(dateFrom.getSelection(), java.util.Calendar.DATE);
		} else {
			this.filtroDateFrom = null;
		}
		
		if (dateTo.getSelection() != null) {
			// Together with the next three lines, this moves the end to 23:59:59 of the chosen
			// day, with milliseconds left at 0 by the truncation. For example, 09:10 becomes
			// 23:59:59.000.
			this.filtroDateTo = DateUtils.truncate(dateTo.getSelection(), java.util.Calendar.DATE);
			this.filtroDateTo = DateUtils.setHours(filtroDateTo, 23);
			this.filtroDateTo = DateUtils.setMinutes(filtroDateTo, 59);
			this.filtroDateTo = DateUtils.setSeconds(filtroDateTo, 59);
		} else {
			this.filtroDateTo = null;
		}

		// A null value leaves the previous limit in place. Otherwise the value is converted
		// through its string form, so 50 becomes Integer 50.
		if (limite.getValue() != null) {
			this.limit = new Integer(limite.getValue().toString());
		}
		
		int selectedIndex = tipoPreparacion.getSelectionIndex();
		// With no item selected the index is -1, and the previous type code is kept.
		if (selectedIndex >= 0) {
			String selectedNombre = tipoPreparacion.getItem(selectedIndex);
			this.filtroTipoPreparacion = (Short)tipoPreparacion.getData(selectedNombre);
		}
		// Called after every field is updated, so the getters already return the new values when
		// the base class finishes its OK handling.
		super.okPressed();
	}
}
