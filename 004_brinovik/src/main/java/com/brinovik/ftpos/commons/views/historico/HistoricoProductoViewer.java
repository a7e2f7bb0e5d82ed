/*
 * Shows a selected product's monthly purchase and sales history in a grid, with a row of
 * replenishment figures above it. Histories are fetched in bulk through the web service client
 * only by an explicit preload, and are kept in a per-product cache. Displaying a selection only
 * reads that cache and never calls the service. Selection events update the current product,
 * rebuild the info labels and queue the grid refresh on the UI thread. The cache, the current
 * product and the success flag are shared by these paths. init must run before any selection
 * refresh or preload, because both read the cache map it creates.
 */
package com.brinovik.ftpos.commons.views.historico;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.commons.views.historico.HistoricoProductoGridRow.DescripcionHistorico;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.web.service.client.HistoricoMovimientosWebServiceClient;
import com.brinovik.ftweb.gestion.producto.ProductoHelper;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

public abstract class HistoricoProductoViewer extends ControlledView<HistoricoProductoViewer> implements ISelectionListener {
	private GridAnnotatedBuilder<HistoricoProductoGridRow> grid;
	private Producto producto;
	/**
	 * The cache is keyed by product id, and each entry holds the purchases row followed by the
	 * sales row. Entries are only ever added, so a cached product is never requested again during
	 * the life of this view.
	 */
	private Map<Long, List<HistoricoProductoGridRow>> historicoCache;
	private HistoricoMovimientosWebServiceClient historicoMovimientosWebServiceClient;
	/**
	 * Set to false when a preload fails, so the grid stays empty until a later preload succeeds.
	 */
	private boolean wsConfiguradoOk = true;
	/**
	 * This is the number of months shown. The row class sizes its header array from this value but
	 * has exactly 13 getters and label classes, so it has to stay 13 unless those change too.
	 */
	public static Integer CANTIDAD_MESES_HISTORICO_MOVIMIENTOS = 13;
	private Composite nxprArea;

	/**
	 * This separator is appended after each value, so the horizontal row of labels reads as
	 * separate fields.
	 */
	private final String SEPARADOR = "  |";

	public void setHistoricoMovimientosWebServiceClient(
			HistoricoMovimientosWebServiceClient historicoMovimientosWebServiceClient) {
		this.historicoMovimientosWebServiceClient = historicoMovimientosWebServiceClient;
	}

	public void init() {
		this.historicoCache = new HashMap<Long, List<HistoricoProductoGridRow>>();
	}

	/**
	 * The grid fills the single-column layout. The info area created on selection is moved above
	 * it.
	 */
	@Override
	public void create(Composite parent) {
		this.parent = parent;

		parent.setLayout(new GridLayout(1, false));

		try {
			grid = new GridAnnotatedBuilder<HistoricoProductoGridRow>(parent, HistoricoProductoGridRow.class,
					new HashMap<String, String>());
			grid.build();
		} catch (InvalidGridException e) {
			logger.error(e.getMessage(), e);
		}
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	}

	@Override
	protected boolean hasFooter() {
		return false;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	}

	/**
	 * Only non-empty selections are handled. The cast requires every selection delivered to this
	 * listener to be a ProductoSelection; any other type throws ClassCastException.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (selection.isEmpty())
			return;
		final ProductoSelection productoSelection = (ProductoSelection) selection;
		selectionChanged(productoSelection.producto);
	}

	/**
	 * Recibir la selección de un producto
	 */
	public void selectionChanged(final Producto p) {
		// A null product is replaced by an empty one, so a null selection clears the grid because
		// the replacement has no id.
		Producto producto = p;
		if (producto == null) {
			producto = new Producto();
		}
		// This has to come before mostrarHistoricoProducto, which ignores any product that is not
		// the current one by identity.
		setProducto(producto);
		if (parent != null && !parent.isDisposed()) {
			mostrarHistoricoProducto(producto, parent.isVisible());
			// The info area is created lazily and then reused. Moving it above the grid control
			// puts it first in the parent's grid layout.
			if (nxprArea == null || nxprArea.isDisposed()) {
				nxprArea = new Composite(parent, SWT.NONE);
				final GridData nxprLay = new GridData(SWT.FILL, SWT.NONE, true, false);
				nxprArea.setLayoutData(nxprLay);
				final RowLayout nxprLayout = new RowLayout(SWT.HORIZONTAL);
				nxprArea.setLayout(nxprLayout);

				nxprArea.moveAbove(grid.getControl());

			}
			// The old labels are disposed on every selection before the new set is added.
			for (final Control control : nxprArea.getChildren()) {
				control.dispose();
			}
			if (producto != null) {
				final NodoPorProductoReposicion nxpr = producto.getNodoPorProdRepos();
				final Font font = ApplicationConfigurations.FONT_LARGE_B;
				// The VMD and replenishment criterion captions are always added; the other fields
				// appear only when their values exist.
				Label rowVmd = new Label(nxprArea, SWT.NONE);
				rowVmd.setText(MessagesManager.tra("@@com.brinovik.ftpos.plugin.historico.vmd") + " :");
				rowVmd.setFont(font);

				if (nxpr == null || nxpr.getVmd() == null) {
					Label row = new Label(nxprArea, SWT.NONE);
					row.setText("---" + SEPARADOR);
				} else {
					Label row = new Label(nxprArea, SWT.NONE);
					String vmdPorDiaPorUnidad = "";
					// Only for a VMD below one, such as 0.25 but not 1 or 2.5, the helper's
					// per-unit-per-days figure is appended in parentheses.
					if (nxpr.getVmd().compareTo(BigDecimal.ONE) < 0) {
						vmdPorDiaPorUnidad = " ("+ProductoHelper.getVmdPorUnidadPorDias(nxpr.getVmd())+") ";
					}
					row.setText(nxpr.getVmd().toString() + vmdPorDiaPorUnidad + SEPARADOR);
				}

				if (nxpr != null && nxpr.getPpp() != null) {
					Label rowPPP = new Label(nxprArea, SWT.NONE);
					rowPPP.setText(MessagesManager.tra("@@com.brinovik.ftpos.plugin.historico.ppp") + " :");
					rowPPP.setFont(font);
					Label row = new Label(nxprArea, SWT.NONE);
					row.setText(nxpr.getPpp().toString() + SEPARADOR);
				}

				Label rowTR = new Label(nxprArea, SWT.NONE);
				rowTR.setText(MessagesManager.tra("@@com.brinovik.ftpos.plugin.historico.criterioReposicion") + " :");
				rowTR.setFont(font);
				if (nxpr == null || nxpr.getTipoReposicion() == null || nxpr.getTipoReposicion().getNombre() == null) {
					Label row = new Label(nxprArea, SWT.NONE);
					// With no replenishment type name, the configured default criterion is shown
					// with its underscores turned into spaces, so A_B becomes A B.
					row.setText(Parametro.getManagerInstance().getCriterioReposicionDefecto().toString().replace("_", " ") + SEPARADOR);
				} else {
					Label row = new Label(nxprArea, SWT.NONE);
					row.setText(nxpr.getTipoReposicion().getNombre() + SEPARADOR);
				}

				if (nxpr != null) {
					if (nxpr.getStockMinimo() != null) {
						Label rowSM = new Label(nxprArea, SWT.NONE);
						rowSM.setText(MessagesManager.tra("@@com.brinovik.ftpos.plugin.historico.stockMinimo") + " :");
						rowSM.setFont(font);
						Label row = new Label(nxprArea, SWT.NONE);
						// intValue drops any fraction, so 10.7 is shown as 10.
						row.setText(nxpr.getStockMinimo().intValue() + SEPARADOR);
					}

					if (nxpr.getStockMaximo() != null) {
						Label rowSMx = new Label(nxprArea, SWT.NONE);
						rowSMx.setText(MessagesManager.tra("@@com.brinovik.ftpos.plugin.historico.stockMaximo") + " :");
						rowSMx.setFont(font);
						Label row = new Label(nxprArea, SWT.NONE);
						row.setText(nxpr.getStockMaximo().intValue() + SEPARADOR);
					}

					if (nxpr.getDiasMin() != null) {
						Label rowDM = new Label(nxprArea, SWT.NONE);
						rowDM.setText(MessagesManager.tra("@@com.brinovik.ftpos.plugin.historico.diasMinimo") + " :");
						rowDM.setFont(font);
						Label row = new Label(nxprArea, SWT.NONE);
						row.setText(nxpr.getDiasMin().intValue() + SEPARADOR);
					}

					if (nxpr.getDiasMax() != null) {
						Label rowDMX = new Label(nxprArea, SWT.NONE);
						rowDMX.setText(MessagesManager.tra("@@com.brinovik.ftpos.plugin.historico.diasMaximo") + " :");
						rowDMX.setFont(font);
						Label row = new Label(nxprArea, SWT.NONE);
						row.setText(nxpr.getDiasMax().intValue() + SEPARADOR);
					}

					if (nxpr.getUnidadesLote() != null) {
						Label rowUL = new Label(nxprArea, SWT.NONE);
						rowUL.setText(MessagesManager.tra("@@com.brinovik.ftpos.plugin.historico.uniPorLote") + " :");
						rowUL.setFont(font);
						Label row = new Label(nxprArea, SWT.NONE);
						row.setText(nxpr.getUnidadesLote().intValue() + SEPARADOR);
					}

				}
				// Recalcular rowlayout
				if (nxprArea.getChildren().length == 0) {
					// An area without labels is disposed, and the null-or-disposed check above
					// recreates it on the next selection. parent.layout then reflows the grid
					// under it.
					nxprArea.dispose();
				} else {
					nxprArea.layout();
				}
				parent.layout();

			}

		}
	}

	/**
	 * Calls for a product other than the current one are dropped. The rest runs later on the UI
	 * thread, so the product is checked again there in case another selection arrived in the
	 * meantime. A hidden tab, a product without an id, or a failed last preload each clear the
	 * grid. Otherwise the cached rows are passed on, and these are null for a product that was
	 * never preloaded.
	 */
	protected void mostrarHistoricoProducto(final Producto producto, final boolean tabHistoricoIsVisible) {
		if (producto != this.producto) {
			return;
		}

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!tabHistoricoIsVisible) {
					setRows(new ArrayList<HistoricoProductoGridRow>());
					return;
				}

				if (producto == null || producto.getId() == null) {
					setRows(new ArrayList<HistoricoProductoGridRow>());
					return;
				}

				// la selección cambió mientras tanto
				if (producto != HistoricoProductoViewer.this.producto) {
					return;
				}

				if (!wsConfiguradoOk) {
					setRows(new ArrayList<HistoricoProductoGridRow>());
					return;
				}

				if (historicoCache.get(producto.getId()) == null) {
					logger.debug("No se encuentra cargado el producto " + producto.getId() + "-" + producto.getNombre());
				}

				setRows(historicoCache.get(producto.getId()));
			}
		});

	}

	/**
	 * create has to run first, because grid is only assigned there.
	 */
	public void setRows(List<HistoricoProductoGridRow> rows) {
		grid.setGridRows(rows);
	}

	/**
	 * @param producto
	 *            the producto to set
	 */
	private void setProducto(final Producto producto) {
		this.producto = producto;
	}

	/**
	 * Interconsultar histórico de ventas y compras
	 */
	public void interconsultaHistoricoComprasYVentas(final List<Producto> productos) {
		// The range runs from the first day of the month twelve months back up to now, which is
		// thirteen calendar months inclusive. If today is day 17, fromDate is day 1 of this month
		// a year ago, at the current time of day.
		Calendar calendar;
		calendar = Calendar.getInstance();
		Date toDate = calendar.getTime();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, -12);
		Date fromDate = calendar.getTime();

		Map<String, Map<Long, Map<String, Integer>>> result = null;
		Collection<Long> idsProductos = new ArrayList<Long>();
		// Only products without cached rows are requested. If all of them are cached, the method
		// returns before asking the user anything.
		for (final Producto producto : productos) {
			if (historicoCache.get(producto.getId()) == null) {
				idsProductos.add(producto.getId());
			}
		}

		if(idsProductos.isEmpty()){
			return;
		}

		if (!OptionDialog.openQuestion("@@com.brinovik.ftpos.plugin.historico.precargaHistorico",
				"Se solicitar\u00e1n los datos hist\u00f3ricos para los " + idsProductos.size()
				+ " productos presentes en la grilla de \u00edtems, esta operaci\u00f3n puede demorar bastante tiempo. \u00bfConfirma la precarga?")) {
			return;
		}

		// Any exception leaves result null, and it is then handled exactly like a null reply.
		try {
			result = historicoMovimientosWebServiceClient.executeAPI(idsProductos, fromDate, toDate);

		} catch (Exception e) {
			logger.error("Error " + e.getMessage(), e);
		}
		// A failed call clears the flag, so mostrarHistoricoProducto shows empty grids until a
		// later preload succeeds.
		if (result == null) {
			this.wsConfiguradoOk = false;
			OptionDialog.openError(MessagesManager.tra("@@com.brinovik.ftpos.plugin.historico.titulo"),
					"@@com.brinovik.ftpos.plugin.historico.error.zweb");
			return;
		}

		// A reply that has neither the purchases code nor the sales code also counts as a failure;
		// either one is enough to continue.
		if (result.get(DescripcionHistorico.COMPRA.getKey()) == null && result.get(DescripcionHistorico.VENTA.getKey()) == null) {
			this.wsConfiguradoOk = false;
			OptionDialog.openError(MessagesManager.tra("@@com.brinovik.ftpos.plugin.historico.titulo"),
					"@@com.brinovik.ftpos.plugin.historico.error.olap");
			return;
		}

		this.wsConfiguradoOk = true;
		// si tiene algo, iterar, por cada producto buscarlo en el resultado
		for (final Producto p : productos) {
			if (historicoCache.get(p.getId()) != null)
				continue;

			// tratando de unir el resultado de la invocación a ZWeb con la grilla de visualización
			Map<Long, Map<String, Integer>> datosCompra = result.get(DescripcionHistorico.COMPRA.getKey());
			// The result maps the purchase or sale code to the product id, and the product id to
			// year-month keys. A missing block or a missing product gives null, and null becomes
			// zeros.
			Map<String, Integer> datosCompraProducto = datosCompra == null ? null : datosCompra.get(p.getId());
			Calendar fechaDesde = Calendar.getInstance();
			fechaDesde.setTime(fromDate);
			List<BigDecimal> valuesCompra = parseDatosOlap(datosCompraProducto, fechaDesde);
			HistoricoProductoGridRow rowCompra = new HistoricoProductoGridRow(DescripcionHistorico.COMPRA, valuesCompra);

			Map<Long, Map<String, Integer>> datosVenta = result.get(DescripcionHistorico.VENTA.getKey());
			Map<String, Integer> datosVentaProducto = datosVenta == null ? null : datosVenta.get(p.getId());
			// parseDatosOlap moves the calendar forward 13 months, so it is reset to fromDate
			// before the sales pass.
			fechaDesde.setTime(fromDate);
			List<BigDecimal> valuesVenta = parseDatosOlap(datosVentaProducto, fechaDesde);
			HistoricoProductoGridRow rowVenta = new HistoricoProductoGridRow(DescripcionHistorico.VENTA, valuesVenta);

			List<HistoricoProductoGridRow> rows = new ArrayList<HistoricoProductoGridRow>();
			rows.add(rowCompra);
			rows.add(rowVenta);
			historicoCache.put(p.getId(), rows);
		}
		NotifierDialog.notify("@@com.brinovik.ftpos.plugin.historico.precargaHistorico",
				"@@com.brinovik.ftpos.plugin.historico.precargaFinalizada", NotificationType.INFO);
	}

	/**
	 * Returns exactly 13 values, oldest month first, in the same order as Mes1 to Mes13 of the
	 * row. Each key is the year followed by a two-digit month. Calendar.MONTH is zero-based, so
	 * index 0 gives 01 and index 9 gives 10, and the padding zero is added only below 10. A month
	 * missing from the map, or a null map, contributes zero. The calendar passed in is advanced
	 * one month per step and ends 13 months later.
	 */
	private List<BigDecimal> parseDatosOlap(Map<String, Integer> datosProducto, Calendar fechaDesde) {
		List<BigDecimal> values = new ArrayList<BigDecimal>();
		if (datosProducto == null) {
			for (int i = 0; i < HistoricoProductoViewer.CANTIDAD_MESES_HISTORICO_MOVIMIENTOS; i++) {
				values.add(BigDecimal.ZERO);
			}
			return values;
		}

		for (int i = 0; i < HistoricoProductoViewer.CANTIDAD_MESES_HISTORICO_MOVIMIENTOS; i++) {
			Integer year = fechaDesde.get(Calendar.YEAR);
			Integer month = fechaDesde.get(Calendar.MONTH) + 1;
			// estamos tratando de tomar el año y el mes desde la fecha desde, para luego buscar un registro con el año y el mes
			String key = year.toString();
			if (month < 10) {
				key += "0" + month.toString();
			} else {
				key += month.toString();
			}
			Integer cant = datosProducto.get(key);

			if (cant == null) {
				values.add(BigDecimal.ZERO);
			} else {
				values.add(new BigDecimal(cant));
			}

			fechaDesde.add(Calendar.MONTH, 1);

		}
		return values;
	}
}
