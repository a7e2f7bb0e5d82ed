/*
 * Collects purchase-order search filters in a maximized dialog and hands them to the controller's
 * consulta-de-pedidos helper. createDialogAreaControls builds the search boxes, four
 * checkbox-gated date ranges, three numeric ranges and an order-number field, and the checkbox
 * listeners keep each date pair's enabled state in step with its Boolean flag. On OK, okPressed
 * reads the controls and turns each enabled date pair into day-aligned bounds. It warns and stops
 * if range text is not an integer or no filter is set; otherwise it calls filterByThisParameters
 * and then the base okPressed. The node search box is filled by listaNodosSucursal, which merges
 * each node with its commercial-entity data and drops nodes whose branch transfer is NOAPLICA.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.controls.FTPosDate;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.search.nodo.multiple.NodoMultipleSearchBox;
import com.brinovik.ftpos.commons.search.nodo.multiple.NodoMultipleSearchGridRow;
import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchBox;
import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchGridRow;
import com.brinovik.ftpos.commons.search.proveedor.multiple.ProveedorMultipleSearchBox;
import com.brinovik.ftpos.commons.search.proveedor.multiple.ProveedorMultipleSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicNodoSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.transmision.TipoTransmisionSearchBox;
import com.brinovik.ftpos.commons.search.tipo.valor.EstadoValorSearchBox;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoEntidadComercial;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Filter dialog for the multiple order query; all widgets are created in createDialogAreaControls,
 * so the widget fields stay null until the dialog area is built.
 */
public class ConsultaMultipleDialog extends AbstractOkCancelOnlyFTPosDialog {

	/**
	 * Used only for trace messages when a date checkbox changes state.
	 */
	private final Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Multi-select and single-select search boxes whose chosen rows okPressed turns into ids or
	 * entities for the helper.
	 */
	private ProveedorMultipleSearchBox proveedor;
	private NodoMultipleSearchBox nodo;
	private EstadoValorSearchBox estado;
	private TipoTransmisionSearchBox tipoTransmision;
	private ProductoMultipleSearchBox producto;
	
	/**
	 * Each date range has a Desde/Hasta pair plus a flag; the flag, not the widgets' enabled
	 * state, decides in okPressed whether the range is sent.
	 */
	private FTPosDate fGeneracionDesde;
	private FTPosDate fGeneracionHasta;
	/**
	 * Starts false to match the date widgets being created disabled; only the checkbox listener
	 * changes it.
	 */
	private Boolean fGeneracion = false;
	private FTPosDate fTransmisionDesde;
	private FTPosDate fTransmisionHasta;
	private Boolean fTransmision = false;
	private FTPosDate fRecepcionDesde;
	private FTPosDate fRecepcionHasta;
	private Boolean fRecepcion = false;
	private FTPosDate fFacturaDesde;
	private FTPosDate fFacturaHasta;
	private Boolean fFactura = false;
	
	/**
	 * Range inputs kept to digits by getOnlyNumbersKeyListener and parsed as Integer in okPressed;
	 * empty text means no bound.
	 */
	private Text lineas_desde;
	private Text lineas_hasta;
	private Text unidades_desde;
	private Text unidades_hasta;
	private Text importe_desde;
	private Text importe_hasta;

	/**
	 * Free-text order number, sent as codigoExterno when not empty.
	 */
	private Text nro_pedido;
	
	/**
	 * Supplies the managers that feed the search boxes and the helper that receives the final
	 * filter.
	 */
	private final ItemValorComprasController controller;
	
	
	/**
	 * Stores the controller for use once the dialog area is built, since the controls that need
	 * its managers are created later.
	 */
	public ConsultaMultipleDialog(Shell parentShell, ItemValorComprasController controller) {
		super(parentShell);
		this.setForceMaximizedWindow(true);
		
		this.controller = controller;
	}

	/**
	 * Builds all filter controls on a two-column, equal-width grid; children fill it left to
	 * right, so the pairs per row are proveedor/estado, nodo/tipoTransmision, producto/número de
	 * pedido, generación/transmisión, recepción/factura, líneas/unidades, and importe alone.
	 */
	protected void createDialogAreaControls(Composite parent) {

		this.getShell().setText("Consulta Múltiple de Pedidos - Filtros de Búsqueda");
		
		parent.setLayout(new GridLayout(2, true));
		
		proveedor = new ProveedorMultipleSearchBox(parent, SWT.NONE, controller.getProveedorManager());
		proveedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// The state box receives the full list from the EstadoValor manager up front rather than a
		// manager to search with.
		estado = new EstadoValorSearchBox(parent, SWT.NONE, controller.getCoreManager().getEstadoValorManager().list());
		estado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Nodes are loaded and filtered before the node box is built because the box takes a ready
		// list.
		List<Nodo> list = listaNodosSucursal();
		nodo = new NodoMultipleSearchBox(parent, SWT.NONE,
				list,
				MessagesManager.tra("@@nodo"),
				MessagesManager.tra("@@SeleccioneNodos"),
				MessagesManager.tra("@@nodos"),
				0);
		nodo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// The transmission-type box offers exactly the two types loaded by these ids; if findById
		// returns null for one, that null is added to the list as is.
		List<TipoTransmision> tiposTransmision = new ArrayList<TipoTransmision>();
		tiposTransmision.add(controller.getTipoTransmisionManager().findById(Long.valueOf(2L)));
		tiposTransmision.add(controller.getTipoTransmisionManager().findById(Long.valueOf(6L)));
		
		tipoTransmision = new TipoTransmisionSearchBox(parent, SWT.NONE, tiposTransmision);
		tipoTransmision.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// The product box gets the product, node and group managers so it can run its own
		// searches.
		producto = new ProductoMultipleSearchBox(parent, SWT.NONE, controller.getProductoManager(), controller.getNodoManager(), controller.getGrupoManager());
		producto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// One GridData with a 150-pixel width is reused for the row labels so their input fields
		// line up across rows.
		GridData gd_Labels = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_Labels.widthHint = 150;
		
		// Inner two-column composite: label in the first cell, order-number text stretched in the
		// second.
		Composite composite_NPED = new Composite(parent, SWT.NONE);
		composite_NPED.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		composite_NPED.setLayout(new GridLayout(2, false));

		Label lblNumeroPedido = new Label(composite_NPED, SWT.NONE);
		lblNumeroPedido.setLayoutData(gd_Labels);
		lblNumeroPedido.setText("Número Pedido");
		
		GridData gd_numeroPedido = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_numeroPedido.widthHint = 160;
		nro_pedido = new Text(composite_NPED, SWT.BORDER);
		nro_pedido.setLayoutData(gd_numeroPedido);
		
		// Four-column composite for the generation range; the checkbox and the two dates take
		// three of the cells.
		Composite composite_FGen = new Composite(parent, SWT.NONE);
		composite_FGen.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		composite_FGen.setLayout(new GridLayout(4, false));
		
		// Declared final so the anonymous listener can read its selection; it enables or disables
		// both dates and mirrors the choice in fGeneracion.
		final Button checkFGeneracion = new Button(composite_FGen,SWT.CHECK);
		checkFGeneracion.setText("Fecha Generación");
		checkFGeneracion.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Checkbox 'Fecha Generación' seleccionado: "+ checkFGeneracion.getSelection());
				// The date fields are read here on click but assigned a few lines below; this
				// works because the listener runs only after the method has finished building
				// them.
				if(checkFGeneracion.getSelection()){
					fGeneracionDesde.setEnabled(true);
					fGeneracionHasta.setEnabled(true);
					fGeneracion = true;
				}else{
					fGeneracionDesde.setEnabled(false);
					fGeneracionHasta.setEnabled(false);
					fGeneracion = false;
				}
				
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) { }
		});
		
		fGeneracionDesde = new FTPosDate(composite_FGen);
		fGeneracionDesde.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Disabled until the checkbox is ticked, matching fGeneracion starting false.
		fGeneracionDesde.setEnabled(false);
		fGeneracionHasta = new FTPosDate(composite_FGen);
		fGeneracionHasta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		fGeneracionHasta.setEnabled(false);
		
		Composite composite_FTran = new Composite(parent, SWT.NONE);
		composite_FTran.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		composite_FTran.setLayout(new GridLayout(4, false));
		
		// Same pattern as the generation range: the checkbox drives both transmission dates and
		// the fTransmision flag.
		final  Button checkFTran = new Button(composite_FTran,SWT.CHECK);
		checkFTran.setText("Fecha Transmisión");
		checkFTran.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Checkbox 'Fecha Transmisión' seleccionado: "+ checkFTran.getSelection());
				if(checkFTran.getSelection()){
					fTransmisionDesde.setEnabled(true);
					fTransmisionHasta.setEnabled(true);
					fTransmision = true;
				}else{
					fTransmisionDesde.setEnabled(false);
					fTransmisionHasta.setEnabled(false);
					fTransmision = false;
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) { }
		});
		
		fTransmisionDesde = new FTPosDate(composite_FTran);
		fTransmisionDesde.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		fTransmisionDesde.setEnabled(false);
		fTransmisionHasta = new FTPosDate(composite_FTran);
		fTransmisionHasta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		fTransmisionHasta.setEnabled(false);
	
		Composite composite_FRec = new Composite(parent, SWT.NONE);
		composite_FRec.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		composite_FRec.setLayout(new GridLayout(4, false));
	
		// Same pattern for the reception range and the fRecepcion flag.
		final Button checkFRec = new Button(composite_FRec,SWT.CHECK);
		checkFRec.setText("Fecha Recepción");
		checkFRec.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Checkbox 'Fecha Recepción' seleccionado: "+ checkFRec.getSelection());
				if(checkFRec.getSelection()){
					fRecepcionDesde.setEnabled(true);
					fRecepcionHasta.setEnabled(true);
					fRecepcion = true;
				}else{
					fRecepcionDesde.setEnabled(false);
					fRecepcionHasta.setEnabled(false);
					fRecepcion = false;
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) { }
		});

		fRecepcionDesde = new FTPosDate(composite_FRec);
		fRecepcionDesde.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		fRecepcionDesde.setEnabled(false);
		fRecepcionHasta = new FTPosDate(composite_FRec);
		fRecepcionHasta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		fRecepcionHasta.setEnabled(false);
		
		Composite composite_FFac = new Composite(parent, SWT.NONE);
		composite_FFac.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		composite_FFac.setLayout(new GridLayout(4, false));
	
		// Same pattern for the invoice range and the fFactura flag.
		final Button checkFFac = new Button(composite_FFac,SWT.CHECK);
		checkFFac.setText("Fecha Factura");
		checkFFac.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Checkbox 'Fecha Factura' seleccionado: "+ checkFFac.getSelection());
				if(checkFFac.getSelection()){
					fFacturaDesde.setEnabled(true);
					fFacturaHasta.setEnabled(true);
					fFactura = true;
				}else{
					fFacturaDesde.setEnabled(false);
					fFacturaHasta.setEnabled(false);
					fFactura = false;
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) { }
		});

		fFacturaDesde = new FTPosDate(composite_FFac);
		fFacturaDesde.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		fFacturaDesde.setEnabled(false);
		fFacturaHasta = new FTPosDate(composite_FFac);
		fFacturaHasta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		fFacturaHasta.setEnabled(false);
		
		// Four-column row for a numeric range: label, Desde text, " - " separator, Hasta text.
		Composite composite_LINEA = new Composite(parent, SWT.NONE);
		composite_LINEA.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		composite_LINEA.setLayout(new GridLayout(4, false));
		
		Label lblLineas = new Label(composite_LINEA, SWT.NONE);
		lblLineas.setText("Cantidad de Líneas");
		lblLineas.setLayoutData(gd_Labels);
		
		lineas_desde = new Text(composite_LINEA, SWT.BORDER);
		lineas_desde.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Each field gets its own listener instance from getOnlyNumbersKeyListener; the listener
		// works out its Text from the event source.
		lineas_desde.addKeyListener(getOnlyNumbersKeyListener());
		
		Label lblSeparador = new Label(composite_LINEA, SWT.NONE);
		lblSeparador.setText(" - ");
		
		lineas_hasta = new Text(composite_LINEA, SWT.BORDER);
		lineas_hasta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lineas_hasta.addKeyListener(getOnlyNumbersKeyListener());
		
		// Same label/desde/separator/hasta layout for the unit range, though this composite fills
		// its cell horizontally while the others align left.
		Composite composite_UNI = new Composite(parent, SWT.NONE);
		composite_UNI.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		composite_UNI.setLayout(new GridLayout(4, false));
		
		Label lblUnidades = new Label(composite_UNI, SWT.NONE);
		lblUnidades.setText("Cantidad de Unidades");
		lblUnidades.setLayoutData(gd_Labels);
		
		unidades_desde = new Text(composite_UNI, SWT.BORDER);
		unidades_desde.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		unidades_desde.addKeyListener(getOnlyNumbersKeyListener());
		
		Label lblSeparador2 = new Label(composite_UNI, SWT.NONE);
		lblSeparador2.setText(" - ");
		
		unidades_hasta = new Text(composite_UNI, SWT.BORDER);
		unidades_hasta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		unidades_hasta.addKeyListener(getOnlyNumbersKeyListener());
		
		// Same layout for the estimated-amount range; it also goes through the digit-only listener
		// and the integer check in okPressed.
		Composite composite_IMP = new Composite(parent, SWT.NONE);
		composite_IMP.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		composite_IMP.setLayout(new GridLayout(4, false));
		
		Label lblImporteEstimado = new Label(composite_IMP, SWT.NONE);
		lblImporteEstimado.setText("Importe Estimado");
		lblImporteEstimado.setLayoutData(gd_Labels);
		
		importe_desde = new Text(composite_IMP, SWT.BORDER);
		importe_desde.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		importe_desde.addKeyListener(getOnlyNumbersKeyListener());

		Label lblSeparador3 = new Label(composite_IMP, SWT.NONE);
		lblSeparador3.setText(" - ");
		
		importe_hasta = new Text(composite_IMP, SWT.BORDER);
		importe_hasta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		importe_hasta.addKeyListener(getOnlyNumbersKeyListener());
	}
	
	/**
	 * Finds the NodoEntidadComercial records whose nodoCreacion equals the session node's, loads
	 * the Nodo with the same ids, and copies each record's data, with its addresses and phones
	 * initialized, onto its node. Nodes whose transfer setting is then NOAPLICA are left out of
	 * the result.
	 */
	private List<Nodo> listaNodosSucursal() {
		// Obtengo una lista de NodoEntidadComercial que cumplen con los siguientes parámetros
		List<NodoEntidadComercial> list = controller.getProveedorManager().getNodoManager().getNodoEntidadComercialManager().find(
				controller.getProveedorManager().getNodoManager().map("nodoCreacion", controller.getProveedorManager().getNodoManager().getNodoSesion().getNodoCreacion()));

		// Y los transformo en un diccionario
		Map<Long, NodoEntidadComercial> nodosEC = new HashMap<Long, NodoEntidadComercial>();
		// Indexes the records by id so each Nodo can find its record in one map lookup.
		for (NodoEntidadComercial nodoEC : list) {
			nodosEC.put(nodoEC.getId(), nodoEC);
		}

		// Obtengo la lista de nodos
		List<Nodo> listNodos = controller.getProveedorManager().getNodoManager().findByIds(controller.getProveedorManager().getNodoManager().getIds(list));

		// y para cada uno de los nodos obtengo sus direcciones y telefonos y lo armo como entidad comercial contra el NodoEntidadComercial que le corresponde
		List<Nodo> listNodosARemover = new ArrayList<Nodo>();
		// Relies on each returned Nodo id being a key in nodosEC, because the ids used to load the
		// nodes came from the same list.
		for (Nodo nodo : listNodos) {
			NodoEntidadComercial ec = nodosEC.get(nodo.getId());
			// Addresses and phones are initialized before copyTo so the copy carries them onto the
			// node.
			controller.getProveedorManager().getNodoManager().initialize(ec, ec.getDirecciones());
			controller.getProveedorManager().getNodoManager().initialize(ec, ec.getTelefonos());
			ec.copyTo(nodo);
			// The check is made after copyTo, so it reads the transfer setting the node received
			// from its commercial-entity record.
			if (EntidadComercial.TransferenciaSucursal.NOAPLICA.equals(nodo.getTransferenciaSucursalEnum())) {
				listNodosARemover.add(nodo);
			}
		}
		// Removal happens after the loop because removing from listNodos while iterating it with
		// for-each would throw ConcurrentModificationException.
		listNodos.removeAll(listNodosARemover);

		return listNodos;
	}
	
	/**
	 * Returns a listener that strips the just-typed character from the field when that character
	 * is not a digit. For example, typing "12a" leaves "12", because on releasing 'a' every 'a' in
	 * the text is removed.
	 */
	private KeyListener getOnlyNumbersKeyListener() {
		return new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
				// e.character is a single char, so the key becomes a one-character string to
				// search for in the digit list.
				String tecla = new String(new char[]{e.character});
				if("1234567890".contains(tecla) == false){
					Text text = (Text) e.getSource();
					// Removes every occurrence of the character in the whole text, not just the
					// one at the caret.
					text.setText(text.getText().replace(tecla,""));
				}
			}
			@Override
			public void keyPressed(KeyEvent e) { }
		};

	}

	
	
	/**
	 * Builds the filter from the controls, validates it, and only on success calls the helper and
	 * the base okPressed; each warning path returns without the base call, so the dialog stays
	 * open.
	 */
	@Override
	public void okPressed() {

		// Converts the chosen supplier rows to their entity ids; a null or empty selection leaves
		// the list empty.
		List<ProveedorMultipleSearchGridRow> provRows = proveedor.getValues();
		List<Long> proveedores = new ArrayList<Long>();
		if (provRows != null && provRows.size()>0) {
			for (ProveedorMultipleSearchGridRow p : provRows) {
				proveedores.add(p.getBaseEntity().getId());
			}
		}
		
		List<NodoMultipleSearchGridRow> nodosRows = nodo.getValues();
		if (nodosRows != null && nodosRows.size()>0) {
			for (NodoMultipleSearchGridRow n : nodosRows) {
				proveedores.add(n.getBaseEntity().getId());
			}
		}
		
		// Product rows become a separate id list, empty when nothing is chosen.
		List<ProductoMultipleSearchGridRow> prodRows = producto.getValues();
		List<Long> productos = new ArrayList<Long>();
		if (prodRows != null && prodRows.size()>0) {
			for (ProductoMultipleSearchGridRow p : prodRows) {
				productos.add(p.getBaseEntity().getId());
			}
		}
		
		// State and transmission type stay null unless a row is chosen; the rows are cast to the
		// base grid-row types to reach the entity.
		EstadoValor estadoValor = null;
		if (estado.getValue() != null) {
			estadoValor = (EstadoValor) ((TipoBasicNodoSearchGridRow) estado.getValue()).getBaseEntity();
		}
			
		TipoTransmision modoTransmision = null;
		if (tipoTransmision.getValue() != null) {
			modoTransmision = (TipoTransmision) ((TipoBasicSearchGridRow) tipoTransmision.getValue()).getBaseEntity();
		}
		
		// Both bounds stay null unless the checkbox flag is true, so an unticked range is sent as
		// no filter.
		Date fGeneracionD = null;
		Date fGeneracionH = null;
		if (fGeneracion) {
			Calendar fD = Calendar.getInstance();
			// Desde is set to midnight of the chosen day; getMonth returns the zero-based Calendar
			// month, which is what Calendar.set expects.
			fD.set(getYear(fGeneracionDesde), getMonth(fGeneracionDesde), getDay(fGeneracionDesde), 0, 0, 0);
			fGeneracionD = fD.getTime();
			
			Calendar fH = Calendar.getInstance();
			fH.set(getYear(fGeneracionHasta), getMonth(fGeneracionHasta), getDay(fGeneracionHasta), 0, 0, 0);
			// Hasta is moved to midnight of the following day. For example, choosing 10 March
			// gives 11 March 00:00:00, so the range reaches the end of the selected day when the
			// bound is compared as exclusive.
			fH.add(Calendar.DATE, 1);
			fGeneracionH = fH.getTime();
		}
		
		// Transmission, reception and invoice dates follow the same rule: midnight of Desde,
		// midnight of the day after Hasta.
		Date fTransmisionD = null;
		Date fTransmisionH = null;
		if (fTransmision) {
			Calendar fD = Calendar.getInstance();
			fD.set(getYear(fTransmisionDesde), getMonth(fTransmisionDesde), getDay(fTransmisionDesde), 0, 0, 0);
			fTransmisionD = fD.getTime();
			
			Calendar fH = Calendar.getInstance();
			fH.set(getYear(fTransmisionHasta), getMonth(fTransmisionHasta), getDay(fTransmisionHasta), 0, 0, 0);
			fH.add(Calendar.DATE, 1);
			fTransmisionH = fH.getTime();
		}
		
		Date fRecepcionD = null;;
		Date fRecepcionH = null;;
		if (fRecepcion) {
			Calendar fD = Calendar.getInstance();
			fD.set(getYear(fRecepcionDesde), getMonth(fRecepcionDesde), getDay(fRecepcionDesde), 0, 0, 0);
			fRecepcionD = fD.getTime();
			
			Calendar fH = Calendar.getInstance();
			fH.set(getYear(fRecepcionHasta), getMonth(fRecepcionHasta), getDay(fRecepcionHasta), 0, 0, 0);
			fH.add(Calendar.DATE, 1);
			fRecepcionH = fH.getTime();
		}
		
		Date fFacturaD = null;;
		Date fFacturaH = null;;
		if (fFactura) {
			Calendar fD = Calendar.getInstance();
			fD.set(getYear(fFacturaDesde), getMonth(fFacturaDesde), getDay(fFacturaDesde), 0, 0, 0);
			fFacturaD = fD.getTime();
			
			Calendar fH = Calendar.getInstance();
			fH.set(getYear(fFacturaHasta), getMonth(fFacturaHasta), getDay(fFacturaHasta), 0, 0, 0);
			fH.add(Calendar.DATE, 1);
			fFacturaH = fH.getTime();
		}
		
		// All six range fields are checked before any is parsed, so the Integer constructors below
		// cannot throw NumberFormatException.
		if (!esEntero(lineas_desde) || !esEntero(lineas_hasta) || !esEntero(unidades_desde) || !esEntero(unidades_hasta)
				|| !esEntero(importe_desde) || !esEntero(importe_hasta)) {
			OptionDialog.openWarning(getShell(), "Consulta Múltiple de Pedidos", "Los rangos numéricos deben contener números enteros válidos.");
			// Returning here leaves the dialog open with the user's input so it can be corrected.
			return;
		}
		
		// Empty text yields a null bound; any other text already passed esEntero.
		Integer lineasDesde = null;
		if (lineas_desde.getText()!=null && lineas_desde.getText().length()>0) {
			// Empty text means no bound (null). Otherwise the text was checked above to be a valid integer.
			lineasDesde = new Integer(lineas_desde.getText());
		}
		
		Integer lineasHasta = null;
		if (lineas_hasta.getText()!=null && lineas_hasta.getText().length()>0) {
			lineasHasta = new Integer(lineas_hasta.getText());
		}
		
		Integer unidadesDesde = null;
		if (unidades_desde.getText()!=null && unidades_desde.getText().length()>0) {
			unidadesDesde = new Integer(unidades_desde.getText());
		}
		
		Integer unidadesHasta = null;
		if (unidades_hasta.getText()!=null && unidades_hasta.getText().length()>0) {
			unidadesHasta = new Integer(unidades_hasta.getText());
		}
		
		Integer importeDesde = null;
		if (importe_desde.getText()!=null && importe_desde.getText().length()>0) {
			importeDesde = new Integer(importe_desde.getText());
		}
		
		Integer importeHasta = null;
		if (importe_hasta.getText()!=null && importe_hasta.getText().length()>0) {
			importeHasta = new Integer(importe_hasta.getText());
		}
		
		// An empty order number becomes null so it counts as no filter in the check below.
		String codigoExterno = null;
		if (nro_pedido.getText()!=null && nro_pedido.getText().length()>0) {
			codigoExterno = nro_pedido.getText();
		}
		
		// Every filter must be empty or null and every date flag false for this warning. A single
		// ticked date range is enough to search, even if both of its dates are empty.
		if (proveedores.size()==0 && productos.size()==0 && estadoValor==null && modoTransmision==null &&
				!fGeneracion && !fTransmision && !fRecepcion && !fFactura && 
				lineasDesde == null && lineasHasta == null && unidadesDesde == null && unidadesHasta == null && importeDesde == null && importeHasta == null && codigoExterno == null) {
			OptionDialog.openWarning(getShell(), "Consulta Múltiple de Pedidos", "Debe utilizar al menos un filtro para iniciar la búsqueda.");
		} else {
			// Passes every filter in a fixed order; null values and empty lists mean that filter
			// is not set.
			controller.getConsultaDePedidosHelper().filterByThisParameters(proveedores, productos, estadoValor, modoTransmision,
					fGeneracionD, fGeneracionH,
					fTransmisionD, fTransmisionH,
					fRecepcionD, fRecepcionH,
					fFacturaD, fFacturaH,
					lineasDesde, lineasHasta,
					unidadesDesde, unidadesHasta,
					importeDesde, importeHasta,
					codigoExterno);
			// Reached only after the helper has received the filter.
			super.okPressed();
		}
	}
	
	/**
	 * Reports whether the field's text can be used as an Integer bound.
	 */
	private boolean esEntero(Text text) {
		// Empty text counts as valid because it means no bound.
		if (text.getText() == null || text.getText().length() == 0) { return true; }
		try {
			// Text that passes the digit filter can still fail here: for example, "99999999999" is
			// out of int range and returns false.
			Integer.parseInt(text.getText());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * The date widgets are passed in as CDateTime; this helper and its two siblings each read one
	 * field of the selection in the default calendar.
	 */
	private int getDay(CDateTime datetime) {
		Date date = datetime.getSelection();
		// With no date selected the helpers return 0, and okPressed then passes the three zeros
		// straight to Calendar.set.
		if(date == null){ return 0; }
		
		Calendar calendario = GregorianCalendar.getInstance();
		calendario.setTime(date);
		
		return calendario.get(Calendar.DAY_OF_MONTH);
	}

	private int getYear(CDateTime datetime) {
		Date date = datetime.getSelection();
		if(date == null){return 0;}
		
		Calendar calendario = GregorianCalendar.getInstance();
		calendario.setTime(date);
		
		return calendario.get(Calendar.YEAR);
	}

	/**
	 * Returns the zero-based Calendar month, so March gives 2, which Calendar.set in okPressed
	 * expects as is.
	 */
	private int getMonth(CDateTime datetime) {
		Date date = datetime.getSelection();
		if(date == null){return 0;}
		
		Calendar calendario = GregorianCalendar.getInstance();
		calendario.setTime(date);
		
		return calendario.get(Calendar.MONTH);
	}

}
