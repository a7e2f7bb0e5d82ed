/*
 * An OK/Cancel dialog for editing traceability filters: states, event types, operation types,
 * products, a date range and a record limit. The constructor stores the current filter values.
 * createDialogAreaControls builds one input per filter and prefills each from those values.
 * okPressed reads the inputs back into the same fields, widens dates to whole days, and only then
 * calls the base okPressed. Callers read the results through the getters; the fields change only
 * inside okPressed.
 */
package com.brinovik.ftpos.plugin.trazabilidad.search;

import com.brinovik.ftpos.commons.controls.FTPosDate;
import com.brinovik.ftpos.commons.controls.FTPosFreeTextFormatted;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchBox;
import com.brinovik.ftpos.commons.search.tipo.multiple.TipoBasicMultipleSearchBox;
import com.brinovik.ftpos.commons.search.tipo.multiple.TipoBasicMultipleSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.multiple.TipoBasicNodoMultipleSearchBox;
import com.brinovik.ftpos.commons.search.tipo.multiple.TipoBasicNodoMultipleSearchGridRow;
import com.brinovik.ftpos.commons.trazabilidad.ITrazabilidadManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftweb.app.manager.TipoBasicNodo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.eclipse.nebula.widgets.formattedtext.IntegerFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class TrazabilidadFiltrosDialog extends AbstractOkCancelOnlyFTPosDialog {

	/**
	 * The widget fields are assigned only in createDialogAreaControls, so okPressed depends on
	 * that method having run first.
	 */
	private TipoBasicNodoMultipleSearchBox<TipoBasicNodo> sbEstados;
	private final ICoreManager coreManager;
	private final ITrazabilidadManager trazabilidadManager;
	private TipoBasicNodoMultipleSearchBox<TipoBasicNodo> sbTiposEvento;
	private TipoBasicMultipleSearchBox<TipoOperacion> sbTiposOperacion;
	private ProductoMultipleSearchBox sbProductos;
	private FTPosDate dateFrom;
	private FTPosDate dateTo;
	//Lista de Filtros
	private List<TipoBasicNodo> filtroEstados;
	private List<TipoBasicNodo> filtroTiposEvento;
	private List<TipoOperacion> filtroTiposOperacion;
	private List<Producto> filtroProductos;
	private Date filtroDateFrom;
	private Date filtroDateTo;

    /**
     * limite is the input widget and limit is the value the getter returns. limit keeps its
     * previous value when the widget is left empty.
     */
    private FTPosFreeTextFormatted limite;
    private Integer limit;

	public Integer getLimit() {
		return limit;
	}

	// Getters de Filtros
	public List<TipoBasicNodo> getFiltroEstados() {
		return filtroEstados;
	}

	public List<Producto> getFiltroProductos() {
		return filtroProductos;
	}

	public List<TipoBasicNodo> getFiltroTiposEvento() {
		return filtroTiposEvento;
	}

	public List<TipoOperacion> getFiltroTiposOperacion() {
		return filtroTiposOperacion;
	}

	public Date getFiltroDateFrom() {
		return filtroDateFrom;
	}

	public Date getFiltroDateTo() {
		return filtroDateTo;
	}

	/**
	 * The lists and dates are stored as given, with no copying or null checks. They are shown
	 * later in createDialogAreaControls.
	 */
	public TrazabilidadFiltrosDialog(final Shell parentShell,final int limit,
			final List<TipoBasicNodo> filtroEstados,
			final List<TipoBasicNodo> filtroTiposEvento,
			final List<TipoOperacion> filtroTiposOperacion,
			final List<Producto> filtroProductos,
			final Date filtroDateFrom,
			final Date filtroDateTo,
			final ICoreManager coreManager,
			final ITrazabilidadManager trazabilidadManager) {
		super(parentShell);
		this.filtroEstados = filtroEstados;
		this.filtroTiposEvento = filtroTiposEvento;
		this.filtroProductos = filtroProductos;
		this.filtroTiposOperacion = filtroTiposOperacion;
		this.filtroDateFrom =filtroDateFrom;
		this.filtroDateTo = filtroDateTo;
		this.coreManager = coreManager;
		this.trazabilidadManager = trazabilidadManager;
		this.limit =limit;
		setForceMaximizedWindow(true);
	}

	@Override
	protected void createDialogAreaControls(final Composite composite) {
		// A vertical RowLayout with fill set to true stacks the filters and gives each one the
		// same width.
		final Composite filtersArea = new Composite(composite, SWT.NONE);
		filtersArea.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		final RowLayout filtersLayout = new RowLayout(SWT.VERTICAL);
		filtersLayout.fill = true;
		filtersLayout.marginHeight = 0;
		filtersLayout.marginLeft = 0;
		filtersArea.setLayout(filtersLayout);

		// The raw Class cast is needed because a class literal cannot carry the generic type
		// argument the search box expects.
		sbEstados = new TipoBasicNodoMultipleSearchBox<>(
				(Class) TipoBasicNodoMultipleSearchGridRow.class,
				filtersArea,
				SWT.NONE,
				this.trazabilidadManager.getEstadosEventos(),
				"Estados",
				"<Seleccione Estados>",
				"Estados de los EventosTrazabilidad a filtrar",
				SWT.NONE);
		this.sbEstados.setValue(this.filtroEstados);

		sbTiposEvento = new TipoBasicNodoMultipleSearchBox<>(
				(Class) TipoBasicNodoMultipleSearchGridRow.class,
				filtersArea,
				SWT.NONE,
				this.trazabilidadManager.getTiposEvento(),
				"Evento Trazabilidad",
				"<Seleccione Tipo de Evento>",
				"Tipo de EventoTrazabilidad a filtrar",
				SWT.NONE);
		this.sbTiposEvento.setValue(this.filtroTiposEvento);



		// Operation types are not a full list: only the fixed set of ids below is loaded, and it
		// is fetched again each time the dialog area is built.
		ITipoOperacionManager tipoOperacionManager = this.coreManager.getOperacionManager().getTipoOperacionManager();

		List<TipoOperacion> tiposOperacion = tipoOperacionManager.findByIds(new Long[] {
				TipoOperacion.ID_EMITIR_REMITO,
				TipoOperacion.ID_VENTA_CON_TICKET_POS,
				TipoOperacion.ID_VENTA_CON_TICKET_ENVIO_DOMICILIO_POS,
				TipoOperacion.ID_VENTA_CON_FACTURA_POS,
				TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME,
				TipoOperacion.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_POS,
				TipoOperacion.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_MIPYME,
				TipoOperacion.ID_NOTA_DE_CREDITO_POS,
				TipoOperacion.ID_NOTA_DE_CREDITO_MIPYME,
				TipoOperacion.ID_NOTA_DE_CREDITO_ENVIO_DOMICILIO_POS,
				TipoOperacion.ID_NOTA_DE_CREDITO_ENVIO_DOMICILIO_MIPYME,
				TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL,
				TipoOperacion.ID_ANULAR_TRANSFERENCIA_SUCURSAL_ENVIO_DOMICILIO,
				TipoOperacion.ID_ENTREGAR_VALE
				});

		sbTiposOperacion = new TipoBasicMultipleSearchBox<>(
				(Class) TipoBasicMultipleSearchGridRow.class,
				filtersArea,
				SWT.NONE,
				tiposOperacion,
				"Tipo de Operacion",
				"<Seleccione Operación>",
				"Tipo de operación a filtrar",
				SWT.NONE);
		this.sbTiposOperacion.setValue(this.filtroTiposOperacion);

		this.sbProductos = new ProductoMultipleSearchBox(
				filtersArea, SWT.NONE, this.coreManager);
		this.sbProductos.setValue(this.filtroProductos);

		//DateFrom
		final Composite cDateFrom = new Composite(filtersArea, SWT.NONE);
		// numColumns starts at 1 and is then incremented to 2, so each label and its date picker
		// share one row. The same layout instance is reused for cDateTo below.
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 3;
		layout.verticalSpacing = 3;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns++;
		cDateFrom.setLayout(layout);
		new FTPosLabel(cDateFrom, "Fecha Desde");
		this.dateFrom = new FTPosDate(cDateFrom);
		this.dateFrom.setSelection(this.filtroDateFrom);
		//Date To
		final Composite cDateTo= new Composite(filtersArea, SWT.NONE);
		cDateTo.setLayout(layout);
		new FTPosLabel(cDateTo, "Fecha Hasta");
		this.dateTo = new FTPosDate(cDateTo);
		this.dateTo.setSelection(this.filtroDateTo);
        limite = new FTPosFreeTextFormatted(filtersArea, "Cantidad de registros :", "<Seleccione cantidad de registros>",
                new IntegerFormatter("###")); //$NON-NLS-1$
        limite.setValue(this.limit);

	}

	@Override
	protected void okPressed() {
		this.filtroEstados  = this.sbEstados.getTipos();
		this.filtroTiposEvento = this.sbTiposEvento.getTipos();
		this.filtroTiposOperacion = this.sbTiposOperacion.getTipos();
		this.filtroProductos = this.sbProductos.getproductos();

		// Truncating to DAY_OF_MONTH moves the start to midnight, so a selection of 14:35 on a
		// given day becomes 00:00:00.000 of that day. An empty picker clears the filter instead of
		// keeping the old date.
		if (this.dateFrom.getSelection() != null) {
			this.filtroDateFrom = DateUtils.truncate(this.dateFrom.getSelection(), Calendar.DAY_OF_MONTH);
		} else {
			this.filtroDateFrom = null;
		}
		// The end date is truncated and then set to 23:59:59, so a selection of 09:10 on a given
		// day becomes 23:59:59.000 of that day. This makes the range include the whole final day
		// up to its last second.
		if (this.dateTo.getSelection() != null) {
			this.filtroDateTo = DateUtils.truncate(this.dateTo.getSelection(), Calendar.DAY_OF_MONTH);
			this.filtroDateTo = DateUtils.setHours(this.filtroDateTo, 23);
			this.filtroDateTo = DateUtils.setMinutes(this.filtroDateTo, 59);
			this.filtroDateTo = DateUtils.setSeconds(this.filtroDateTo, 59);
		} else {
			this.filtroDateTo = null;
		}
		// The limit is parsed from the widget value's string form. A null value leaves the
		// previous limit unchanged, unlike the dates, which are cleared.
		if (this.limite.getValue() != null) {
			this.limit = new Integer(this.limite.getValue().toString());
		}
		// The base okPressed is called last so that every filter field is already updated when it
		// runs.
		super.okPressed();
	}


}
