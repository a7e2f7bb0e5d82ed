/*
 * Shows deferred replenishment items in a grid dialog where lines can be added, duplicated, edited
 * and deleted, and on OK copied or moved into a suggested order or the active purchase order.
 * Construction can first copy given purchase items into deferred orders grouped by supplier,
 * asking for an observation beforehand and saving the list for each item. myShow builds the
 * dialog, fills the grid from the provider's search, wires the listeners and blocks until the
 * dialog closes, then returns the rows captured by okPressed. Edits reach the underlying ItemValor
 * and its order through one property-change listener, which can also save a line once it is
 * finished and still new. Barcode input goes through a hidden text field whose insert mode ends on
 * Enter or after a 500 ms timer thread runs out, and an Enter-terminated code is replayed as a
 * product name change.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchGridRow;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchDialog;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchGridRow;
import com.brinovik.ftpos.compras.manager.IPedidoSugeridoManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.AbstractGridBuilder;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoComprasGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoDiferidoGridRow;
import com.brinovik.ftpos.plugin.compras.views.providers.ReposicionDiferidaAsyncProvider;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.gestion.compras.HelperListaPrecioProveedor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.springframework.beans.BeanUtils;

/**
 * Implementación de una búsqueda personalizada
 * 
 */
public class ReposicionDiferidaDialog extends SimpleSearchDialog<ItemPedidoDiferidoGridRow> {

    /**
     * Kept with its concrete type so that myShow can call search() on it directly; the constructor
     * also hands the same object to the superclass field.
     */
    private final ReposicionDiferidaAsyncProvider dataAsyncProvider;

    private final ItemValorComprasController controller;

    /**
     * Observation written onto each item that agregarItems copies; empty until setObservacion
     * changes it.
     */
    private String observacion = "";

    /**
     * Code ended with Enter in txtCodigo that has not yet been applied to a row. readPendingCode
     * consumes it and sets it back to null. If the grid was not ready when Enter was released, the
     * Acknowledge callback in agregarNuevoItemValorDiferido applies it.
     */
    private String pendingCode;

    /**
     * Hidden field created in myShow on the dialog shell. It receives keystrokes while insert-code
     * mode is on, so setInsertCodeMode must not run before myShow has created it.
     */
    private Text txtCodigo;

    /**
     * Tiempo máximo entre teclazo y teclazo para considerarlo ingreso de código de barra.
     */
    private final static int MAX_CODE_KEY_DELAY = 500;

    /**
     * Countdown for insert-code mode; resetCodeInsertionDelay interrupts the previous thread
     * before starting a new one, so each restart replaces the earlier countdown.
     */
    private Thread codeInsertionThread;

    /**
     * Created once by getCodeKeyListener, so the same instance is both added to txtCodigo and
     * later removed from it.
     */
    private KeyListener codeKeyListener;

    /**
     * Rows handed back by myShow; stays null unless okPressed has run rescateProductos.
     */
    private List<ItemPedidoDiferidoGridRow> bRetorno;

    /**
     * Set to true by rescateProductos, even when no row is selected, and reported by huboRescate.
     */
    private boolean bActividad = false;

    /**
     * When true, agregarItems removes each original item from its order after the deferred list
     * has been saved.
     */
    private boolean bMover = false;
    
    /**
     * "PS" sends rescued rows to the selected suggested orders through moverASugerido; any other
     * value sends them to the active order through moverAActivo.
     */
    private String origen = "PS";

    /**
     * Delegates with origen "PS", so rescued rows go to suggested orders.
     */
    public ReposicionDiferidaDialog(Shell parentShell, ItemValorComprasController controller, IPedidoSugeridoManager pedidoSugeridoManager,
                                    IValorManager valorManager, IProveedorManager proveedorManager,
                                    List<ItemValor> agregar, boolean Mover) {
    	this(parentShell, controller, pedidoSugeridoManager, valorManager, proveedorManager, 
    			agregar, Mover, "PS");
    }
    
    /**
     * When agregar holds items, they are copied into deferred orders and saved here in the
     * constructor; they are not added to the grid at this point. A null or empty list skips that
     * step.
     */
    public ReposicionDiferidaDialog(Shell parentShell, ItemValorComprasController controller, IPedidoSugeridoManager pedidoSugeridoManager,
                                    IValorManager valorManager, IProveedorManager proveedorManager,
                                    List<ItemValor> agregar, boolean Mover, String origen) {
        super(null, parentShell, ItemPedidoDiferidoGridRow.class, null, "Diferidos", 0, null);
        this.controller = controller;
        dataAsyncProvider = new ReposicionDiferidaAsyncProvider(pedidoSugeridoManager, valorManager, proveedorManager);
        // The superclass works through its own dataAsyncProvider field, so the same provider is
        // assigned there as well.
        super.dataAsyncProvider = dataAsyncProvider;
        bMover = Mover;
        this.origen = origen;
        if ((agregar != null) && (!agregar.isEmpty())) {
            actualizarPedidosDiferidos(agregar);
        }
    }

    public void setObservacion(String obs) {
        observacion = obs;
    }

    /**
     * Opens ObservacionDialog over the shell of the active workbench window and passes this dialog
     * to it.
     */
    public void solicitarObservacion() {
        ObservacionDialog dialog = new ObservacionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                "Insertar Producto en Reposición Diferida", this);
        dialog.create();
        dialog.open();
    }

    /**
     * The observation is requested before agregarItems runs, because every copied item takes the
     * value observacion holds at that moment.
     */
    private void actualizarPedidosDiferidos(List<ItemValor> items) {
        solicitarObservacion();
        agregarItems(items);
    }

    /**
     * For each source item, a copy of the deferred-order type is attached to the deferred order
     * whose supplier entity id matches that of the source item's order. If none matches, a new
     * order is created and added to the list, so later items of that supplier join it. Example:
     * items from suppliers A, A and B with no deferred orders give one new order with two items
     * for A and one new order for B.
     */
    private void agregarItems(List<ItemValor> items) {
        List<Valor> pedidosDiferidos = controller.getPedidoSugeridoManager().getPedidoDiferido();
        for (ItemValor ivOrig : items) {
            TipoValor tipoValor = controller.getCoreManager().getValorManager().getTipoValorManager()
                    .findById(TipoValor.ID_PEDIDO_DIFERIDO);
            ItemValor ivNuevo = controller.getCoreManager().getItemValorManager().crearItemValor(tipoValor);
            // The excluded properties keep the copy's own id, pedido details and audit users
            // instead of taking the source's.
            BeanUtils.copyProperties(ivOrig, ivNuevo,
                    new String[] { "id", "itemValorPedido", "usuarioCreacion", "usuarioModificacion" });
            ivNuevo.setObservacion(observacion);
            CommonDataProvider.getInstance().setCommonData(ivNuevo);
            ItemValorPedido ivp = ivNuevo.updateItemValorPedido();
            ivp.setOrigen("Reposicion Sugerida");
            boolean operado = false;
            for (Valor pedido : pedidosDiferidos) {
                // Matching is by entity id, so separate objects for the same supplier still match;
                // the first matching order wins.
                if (ivOrig.getValor().getEntidad().getId().equals(pedido.getEntidad().getId())) {
                    // The existing order's items are initialized before the new item is added to
                    // them.
                    controller.getCoreManager().getValorManager().initialize(pedido, pedido.getItemsValor());
                    pedido.addItemValor(ivNuevo);
                    operado = true;
                    break;
                }
            }
            if (!operado) {
                Valor pedidoDiferido = null;
                TipoValor tvPedidoSugerido = controller.getCoreManager().getValorManager()
                        .getTipoValorManager().findById(TipoValor.ID_PEDIDO_DIFERIDO);
                // A new order gets the deferred type, the fixed code text, no id, the INGRESADO
                // state and the supplier of the source item's order. The supplier listener and
                // crearValor use the same setup, but they set the supplier through
                // setEntidadValor.
                pedidoDiferido = controller.getCoreManager().getValorManager().crearValor(tvPedidoSugerido);
                pedidoDiferido.setCodificacion("PEDIDO DIFERIDO");
                pedidoDiferido.setId(null);
                pedidoDiferido.setEstado(new EstadoValor(EstadoValor.INGRESADO));
                pedidoDiferido.setEntidadThin(ivOrig.getValor().getEntidadThin());
                pedidoDiferido.addItemValor(ivNuevo);
                pedidosDiferidos.add(pedidoDiferido);
            }
            // Saving happens once per item, and each time it saves the whole list. With bMover,
            // the original item leaves its order only after the list is saved. A
            // ValidationException is only printed, and the loop goes on with the next item.
            try {
                controller.save(pedidosDiferidos, true, false);
            	//Removemos item para Compra.
            	if (bMover)
            	{
            		ivOrig.getValor().removeItemValor(ivOrig);
            		controller.save(ivOrig.getValor());
            	}
            } catch (ValidationException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Builds the dialog, fills the grid and blocks in open() until the dialog closes, because
	 * setBlockOnOpen(true) is set before create().
	 */
	@Override
	public List<ItemPedidoDiferidoGridRow> myShow() {

        setBlockOnOpen(true);
        super.setShowFilterArea(false);
        // the rows are loaded below, not by a search of the provider (its startLoadingGrid does nothing)
        setSearchOnCreate(false);
		create();
        // The code field needs the shell, so it can only be created after create(); it stays
        // hidden until insert-code mode turns on.
        txtCodigo = new Text(getShell(), SWT.NONE);
        txtCodigo.setFont(ApplicationConfigurations.FONT_SMALL);
        txtCodigo.setVisible(false);
        // Rows come from the provider's search, run on the calling thread, and are added one at a
        // time.
        List<ItemPedidoDiferidoGridRow> adds = dataAsyncProvider.search();
        for (ItemPedidoDiferidoGridRow add : adds) {
            searchGrid.addRow(add);
        }
        // Listeners are attached only after the initial rows are in the grid.
        addListeners();
        getShell().setMaximized(true);
        searchGrid.forceFocus();
		open();
		// Null unless OK was pressed, since only rescateProductos sets bRetorno.
		return bRetorno;
	}
	


    @Override
    public void addListeners() {
        // Leaving a row that isFinished rejects removes that row from the grid, so an incomplete
        // new line disappears as soon as another row is selected. Leaving a finished row clears
        // its nuevo flag. That stops the save at the end of the property listener, which needs
        // isNuevo.
        searchGrid.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                logger.trace("Se cambió la selección en grilla de reposición diferida");
                for (ItemPedidoDiferidoGridRow row : searchGrid.getGridRows()) {
                    if (!ItemPedidoDiferidoGridRow.isFinished(row)) {
                        if (searchGrid.getSelectedRow() != row) {
                            searchGrid.removeRow(row);
                        }
                    } else {
                        if (row.isNuevo() && searchGrid.getSelectedRow() != row) {
                            row.setNuevo(false);
                        }
                    }
                }
            }
        });

        // One listener handles every edited property of a row. Each block below checks its
        // property name and updates the row's ItemValor. At the end, a finished new row is saved;
        // otherwise the quantity cell may be opened for editing.
        searchGrid.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                ItemPedidoDiferidoGridRow row = (ItemPedidoDiferidoGridRow) event.getSource();

                // Runs only when the name really changed and still equals the row's current name.
                // This also holds for the event readPendingCode fires after writing a code into
                // the row, as long as the code differs from the old name.
                if ("nombreProducto".equals(event.getPropertyName()) //
                        && event.getNewValue() != null //
                        && (event.getOldValue() == null || !event.getNewValue().equals(event.getOldValue())) //
                        ) {
                    if (event.getNewValue().equals(row.getNombreProducto())) {

                        // The typed name or scanned code becomes the initial text of the product
                        // search.
                        ProductoSearchDialog dialog = new ProductoSearchDialog(controller.getItemsValorComprasView()
                                .getViewSite().getShell(), event.getNewValue().toString(),
                                controller.getProductoManager(), controller.getNodoManager());
                        ProductoSearchGridRow productoSearchGridRow = dialog.show();
                        if (productoSearchGridRow != null) {
                            Producto producto = productoSearchGridRow.getProducto();
                            row.setProducto(productoSearchGridRow.getProducto());
                            row.setNombreProducto(productoSearchGridRow.getDisplayText());
                            if (row.getItemValor() != null) {
                                row.getItemValor().setProducto(producto);
                            } else {
                                // A row without an item gets one here. crearValor picks or creates
                                // the deferred order for the product's favourite supplier, and a
                                // new item of that order's type is added with no quantity, which
                                // leaves the quantity to be entered later.
                                Valor valorNuevo = crearValor(producto, null);
                                ItemValor iv = controller.getCoreManager().getItemValorManager().crearItemValor(
                                        valorNuevo.getTipoValor());
                                valorNuevo.addItemValor(iv);
                                iv.setProducto(producto);
                                iv.setCantidad(null);
                                ItemValorPedido ivp = iv.updateItemValorPedido();
                                ivp.setOrigen(row.getOrigen());
                                row.setItemValor(iv);
                            }
                        } else if (event != null && event.getOldValue() != null) {
                            row.setNombreProducto(event.getOldValue().toString());
                        }
                    }
                }

                // Runs only when the new supplier name is not blank, differs from the short name
                // of the entity of the item's current order, and matches the row's supplier name
                // ignoring case. row.getItemValor() must be set, because the condition reads its
                // order's entity.
                if ("proveedorNombre".equals(event.getPropertyName()) //
                        && event.getNewValue() != null //
                        && !event.getNewValue().toString().equals(
                                row.getItemValor().getValor().getEntidad().getNombreCorto().toString()) //
                        && event.getNewValue().toString().trim().length() > 0 //
                        && event.getNewValue().toString().equalsIgnoreCase(row.getProveedorNombre()) //
                        ) {

                    ProveedorSearchDialog dialog = new ProveedorSearchDialog(controller.getItemsValorComprasView()
                            .getViewSite().getShell(), controller.getProveedorManager(), controller.getNodoManager(), 0,
                            event.getNewValue().toString(), ProveedorSearchDialog.NODO_SEARCH_ENABLED);
                    ProveedorSearchGridRow proveedorSearchGridRow = dialog.show();
                    if (proveedorSearchGridRow != null) {
                        row.setProveedor(proveedorSearchGridRow.getBaseEntity());

                        // A supplier other than the current order's entity adds the item to that
                        // supplier's deferred order, found by equals, or to a new order that is
                        // appended to the list. The item's valor is then pointed at the chosen
                        // order.
                        if (!row.getProveedor().equals(row.getItemValor().getValor().getEntidad())) {
                            boolean reasignado = false;
                            List<Valor> pedidosDiferidos = controller.getPedidoSugeridoManager().getPedidoDiferido();
                            for (Valor valor : pedidosDiferidos) {
                                if (valor.getEntidad().equals(row.getProveedor())) {
                                    controller.getCoreManager().getItemValorManager()
                                            .initialize(valor, valor.getItemsValor());
                                    valor.addItemValor(row.getItemValor());
                                    row.getItemValor().setValor(valor);
                                    reasignado = true;
                                    break;
                                }
                            }
                            if (!reasignado) {
                                Valor pedidoDiferido = null;
                                TipoValor tvPedidoSugerido = controller.getCoreManager().getValorManager()
                                        .getTipoValorManager().findById(TipoValor.ID_PEDIDO_DIFERIDO);
                                pedidoDiferido = controller.getCoreManager().getValorManager()
                                        .crearValor(tvPedidoSugerido);
                                pedidoDiferido.setCodificacion("PEDIDO DIFERIDO");
                                pedidoDiferido.setId(null);
                                pedidoDiferido.setEstado(new EstadoValor(EstadoValor.INGRESADO));
                                controller.getCoreManager().getGenericEntidadManager()
                                        .setEntidadValor(pedidoDiferido, row.getProveedor());
                                pedidoDiferido.addItemValor(row.getItemValor());
                                row.getItemValor().setValor(pedidoDiferido);
                                pedidosDiferidos.add(pedidoDiferido);
                            }
                        }

                    } else if (event != null && event.getOldValue() != null) {
                        row.setProveedor(row.getProveedor());
                    }
                }

                // The text must parse as a BigDecimal. Zero or negative amounts are ignored, so
                // the item keeps its previous quantity. Example: "2.5" sets 2.5, while "0" changes
                // nothing.
                if ("cantidad".equals(event.getPropertyName()) //
                        && event.getNewValue() != null //
                        && !event.getNewValue().toString().isEmpty() //
                        ) {

                    BigDecimal cantidad = new BigDecimal(event.getNewValue().toString());

                    if (cantidad != null && cantidad.compareTo(BigDecimal.ZERO) > 0) {
                        row.getItemValor().setCantidad(cantidad);
                    }
                }
              
                
                // Empty observations are ignored, so an observation cannot be cleared through this
                // path.
                if ("observaciones".equals(event.getPropertyName()) //
                        && event.getNewValue() != null //
                        && !event.getNewValue().toString().isEmpty() //
                        ) {
                    row.getItemValor().setObservacion(event.getNewValue().toString());
                }
                
               
                	
                // The save happens only for finished rows that are still flagged nuevo and have a
                // positive item quantity. Costs and purchase conditions are updated first, so they
                // are saved with the order. Failures are only printed.
                if (ItemPedidoDiferidoGridRow.isFinished(row) && row.isNuevo()) {
                    try {
                        if (row.getItemValor().getCantidad().compareTo(BigDecimal.ZERO) > 0) {
                            controller.actualizarCostoYCondicionesDeCompra(row.getItemValor());
                            controller.save(row.getItemValor().getValor(), true, false);
                        }
                    } catch (ValidationException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For a row with an item but no quantity, the quantity cell is opened for
                    // editing.
                    if (row.getItemValor() != null && row.getCantidad() == null) {
                        searchGrid.edit(row, "cantidad", null);
                    }
                }
                dialogArea.forceFocus();
                searchGrid.forceFocus();
                searchGrid.refresh();
            }
        });

        // Every key that reaches this listener with doit still true is consumed by setting doit to
        // false, whether or not it is handled. DEL deletes, INSERT appends an empty line and
        // Ctrl+R duplicates the selected line.
        KeyListener teclasVarias = new KeyListener() {
            @Override
            public void keyReleased(KeyEvent e) {
              
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (!e.doit) {
                    return;
                }
                e.doit = false;
                switch (e.keyCode) {
                    case SWT.DEL:
                        logger.trace("Se presionó DEL en grilla de reposición diferida");
                        eliminarItem();
                        break;
                    case SWT.INSERT:
                        logger.trace("Se presionó INSERT en grilla de reposición diferida");
                        agregarNuevoItemValorDiferido(false);
                        break;
                }
                if (e.keyCode == 'r' && (e.stateMask & SWT.CONTROL) != 0) {
                    logger.trace("Se presionó Ctrl+R (duplicar) en grilla de reposición diferida");
                    agregarNuevoItemValorDiferido(true);
                }
            }
        };
        // The same listener serves both the dialog area and the grid.
        dialogArea.addKeyListener(teclasVarias);
        searchGrid.addKeyListener(teclasVarias);
    }
    
    /**
     * OK runs the rescue and then closes the dialog, so the caller of myShow gets the grid rows
     * back.
     */
    @Override
    public void okPressed()
    {
    	rescateProductos();
    	this.close();
    }

    /**
     * Asks whether to copy or move, then applies the answer to every marked row or, when none is
     * marked, to the selected row only. The button map keeps insertion order, so "F10 Copiar" is
     * listed before "ESC Mover". bRetorno and bActividad are set before any row is handled, even
     * when no row turns out to be selected.
     */
    private void rescateProductos()
    {
    	LinkedHashMap<String, int[]> buttonData = new LinkedHashMap<String, int[]>();
        buttonData.put("F10 Copiar", new int[] {-1, SWT.F10});
        buttonData.put("ESC Mover", new int[] {-1, SWT.ESC});
        OptionDialog ms = new OptionDialog("@@ProductRescueDeferredRepositioning", null, //
                "@@¿DoYouWantToCopyTheProductsOrDoYouWantToMoveThem??", MessageDialog.QUESTION, //
                buttonData, 0);
        int opcion = ms.open();
        List<ItemPedidoDiferidoGridRow> itemList = searchGrid.getGridRows();
    	bRetorno = itemList;
    	bActividad = true;
        Boolean marked = false;
        for (ItemPedidoDiferidoGridRow item : itemList) {
            if (item.isSelected()) {
                marked = true;
                break;
            }
        }
        if (marked) {
            for (ItemPedidoDiferidoGridRow item : itemList) {
                if (item.isSelected()) {
                	boolean guardado;
                	if (origen.equals("PS"))
                		guardado = moverASugerido(item);
                	else
                		guardado = moverAActivo(item);
                	// Option 1 is taken as moving: after the copy, the row is deleted from its
                	// deferred order, unless the copy was not saved. Any other result copies the
                	// row and only clears its mark.
                	if (opcion == 1 && guardado)
                		eliminarItem(item);
                	else
                		item.setSelected(false);
                }
            }
        }
        else
        {
        	ItemPedidoDiferidoGridRow item = searchGrid.getSelectedRow();
        	if (item == null)
        		return;
        	boolean guardado;
        	if (origen.equals("PS"))
        		guardado = moverASugerido(item);
        	else
        		guardado = moverAActivo(item);
        	if (opcion == 1 && guardado)
        		eliminarItem(item);
        	else
        		item.setSelected(false);
        }
    }

    /**
     * Looks among the suggested orders selected in the helper for the one whose supplier equals
     * the row's supplier, and creates one through the helper if none does. The moved quantity is
     * then merged into that order or added as a new line, and the order is saved. Returns false
     * only when the save fails, after notifying the user.
     */
    private boolean moverASugerido(ItemPedidoDiferidoGridRow item) {
    	Producto producto = item.getItemValor().getProducto();

    	Valor pedidoSugerido = null;
    	for (Valor ps : controller.getPedidoSugeridoHelper().getPedidosSugeridosSeleccionado()) {
    		EntidadThin provPedido = ps.getEntidadThin();

    		// The row's supplier is compared by equals with the order's EntidadThin; the first
    		// match is used.
    		if (item.getProveedor().equals(provPedido)) {
    			//El pedido para el proveedor del item ya existe, lo cargamos		
    			pedidoSugerido = ps;
    			controller.getCoreManager().getItemValorManager().initialize(pedidoSugerido, pedidoSugerido.getItemsValor());
    			break;
    		}
    	}
    	if (pedidoSugerido == null) {
    		//El pedido para el proveedor del item no existe, lo creamos

    		pedidoSugerido = controller.getPedidoSugeridoHelper().crearValor(null, item.getProveedor()); 
    	}

    	Boolean existeItem = false;
    	for (ItemValor iv : pedidoSugerido.getItemsValor()) {
    		// Quantity merges only into an item of the same product whose editado flag is null or
    		// false. Example: an unedited quantity of 5 plus a moved 3 gives 8. The merged item and
    		// the items added below are marked editado, so that the suggested order's update that
    		// follows keeps their quantity, and moving the same product again adds a separate line.
    		if (iv.getProducto().getId().equals(producto.getId()) && (iv.getEditado() == null || !iv.getEditado())) {
    			existeItem = true;
    			iv.setCantidad(iv.getCantidad().add(item.getItemValor().getCantidad()));
    			iv.setEditado(true);
    			controller.actualizarCostoYCondicionesDeCompra(iv);
    			break;
    		}
    	}

    	if (!existeItem) {
    		ItemValor itemValor = controller.getCoreManager().getValorManager().addItemValor(pedidoSugerido);
    		// The new line takes the row's quantity and the item's product.
    		itemValor.setCantidad(item.getCantidad());
    		itemValor.setProducto(producto);
    		itemValor.setEditado(true);
    		CommonDataProvider.getInstance().setCommonData(itemValor);
    		controller.actualizarCostoYCondicionesDeCompra(itemValor);
    	}
    	
    	try {
    		controller.save(pedidoSugerido, true, false);
    	} catch (ValidationException e) {
    		e.printStackTrace();
    		NotifierDialog.notify("@@ProductRescueDeferredRepositioning", "Error al grabar el Pedido Sugerido", NotificationType.ERROR);
    		return false;
    	}
        return true;
    }
    
    /**
     * Adds a copy of the row's item to the order of the row selected in the active order grid and
     * saves that order, so a row must be selected there. Returns false only when the save fails,
     * after notifying the user.
     */
    private boolean moverAActivo(ItemPedidoDiferidoGridRow item)
    {
    	Producto producto = item.getItemValor().getProducto();
        
    	ItemPedidoComprasGridRow row = controller.getPedidoActivoHelper().getItemsValorComprasView().getItemPedidoComprasGrid().getSelectedRow();
    	Valor pedidoActivo = row.getItemValor().getValor();
    		
		ItemValor itemValor = controller.getCoreManager().getValorManager().addItemValor(pedidoActivo);
		itemValor.setProducto(producto);
		itemValor.copyPropertiesFrom(item.getItemValor());
		try{
    		controller.save(pedidoActivo);
    	}catch (ValidationException e) {
    		e.printStackTrace();
    		NotifierDialog.notify("@@ProductRescueDeferredRepositioning", "Error al grabar el Pedido Activo", NotificationType.ERROR);
    		return false;
    	}
    	return true;
    }

    /**
     * Deletes every marked row or, when none is marked, the selected row, then puts the focus back
     * on a product cell.
     */
    private void eliminarItem() {
        List<ItemPedidoDiferidoGridRow> itemList = searchGrid.getGridRows();
        Boolean marked = false;
        for (ItemPedidoDiferidoGridRow item : itemList) {
            if (item.isSelected()) {
                marked = true;
                break;
            }
        }
        if (marked) {
            for (ItemPedidoDiferidoGridRow item : itemList) {
                if (item.isSelected()) {
                    eliminarItem(item);
                }
            }
        }
        else
        {
        	ItemPedidoDiferidoGridRow item = searchGrid.getSelectedRow();
        	eliminarItem(item);
        }
        seleccionarUnItem();
    }

    /**
     * With exactly one row, or with no selection, the first row's product cell is selected;
     * otherwise the selected row's product cell is. An empty grid is left alone.
     */
    private void seleccionarUnItem() {
        if (!searchGrid.getGridRows().isEmpty()) {
            ItemPedidoDiferidoGridRow selectedRow = searchGrid.getSelectedRow();
            if (searchGrid.getGridRows().size() == 1 || selectedRow == null) {
                ItemPedidoDiferidoGridRow itemValor = searchGrid.getGridRows().iterator().next();
                searchGrid.selectCell(itemValor, "nombreProducto");
            } else if (selectedRow != null) {
                searchGrid.selectCell(selectedRow, "nombreProducto");
            }
        }
    }
    
    /**
     * The item leaves its order and the row leaves the grid before the order is saved, so the save
     * writes the order without that item. A failed save is only logged at debug level, and the row
     * stays removed.
     */
    private void eliminarItem(ItemPedidoDiferidoGridRow item) {
    	
        item.getItemValor().getValor().removeItemValor(item.getItemValor());
        searchGrid.removeRow(item);
        try {
            controller.save(item.getItemValor().getValor(), true, false);
        } catch (ValidationException e) {
            logger.debug("Error al grabar la eliminación de items", e);
        }
    }
    
    /**
     * Builds a copy of the given item in the same deferred order, whose items are initialized
     * first. Quantity, amount, prices, product and observation are copied and the origin is set to
     * "Manual". Costs and purchase conditions are updated both before and after the copy joins the
     * order.
     */
    private ItemValor crearNuevoItemValor(ItemValor item) {
    	TipoValor tvPedidoSugerido = controller.getCoreManager().getValorManager().getTipoValorManager().findById(TipoValor.ID_PEDIDO_DIFERIDO);
    	Valor pedidoDiferido = item.getValor();
        controller.getCoreManager().getItemValorManager().initialize(pedidoDiferido, pedidoDiferido.getItemsValor());
        ItemValor itemValor = controller.getCoreManager().getItemValorManager().crearItemValor(tvPedidoSugerido);
        itemValor.setCantidad(item.getCantidad());
        itemValor.setMonto(item.getMonto());
        itemValor.setPrecio(item.getPrecio());
        itemValor.setPrecioCosto(item.getPrecioCosto());
        itemValor.setPrecioUnitario(item.getPrecioUnitario());
        itemValor.setProducto(item.getProducto());
        itemValor.setObservacion(item.getObservacion());
        controller.actualizarCostoYCondicionesDeCompra(itemValor);
        ItemValorPedido ivp = itemValor.updateItemValorPedido();
        ivp.setOrigen("Manual");
        pedidoDiferido.addItemValor(itemValor);
        controller.actualizarCostoYCondicionesDeCompra(itemValor);
        return itemValor;
    }

    /**
     * Turns insert-code mode on, then on the UI thread adds either a copy of the selected line
     * right below it or an empty line at the end. Once the product cell is selected, a code
     * already ended with Enter is applied. If nothing is being typed, an empty line opens its
     * product editor and ends code mode, while a duplicate opens its quantity editor and its order
     * is saved.
     */
    public void agregarNuevoItemValorDiferido(final boolean duplica) {
        setInsertCodeMode(true);
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
            	ItemPedidoDiferidoGridRow nuevaFila;
            	if (duplica) {
            		// Duplicating needs a selected row. The new row goes at the next index, and
            		// its item copies the selected row's item.
            		nuevaFila = searchGrid.addRow(searchGrid.getSelectedRowIndex()+1, new ItemPedidoDiferidoGridRow());
            		nuevaFila.setItemValor(crearNuevoItemValor(searchGrid.getSelectedRow().getItemValor()));
            		nuevaFila.setNuevo(true);
            		nuevaFila.setDuplicado(true);
            	} else {
            		nuevaFila = searchGrid.addRow(new ItemPedidoDiferidoGridRow());
            		nuevaFila.setNuevo(true);
            		nuevaFila.setOrigen("Manual");
            		// New manual lines record the session user's alias and the current time.
            		nuevaFila.setUsuarioCreacion(controller.getLocalSession().getUsuarioSesion().getAlias());
            		nuevaFila.setFechaGeneracion(Calendar.getInstance());
            	}
                if (nuevaFila != null) {
                    searchGrid.selectCell(nuevaFila, "nombreProducto", new AbstractGridBuilder.Acknowledge() {
                        @Override
                        public void done() {
                            if (pendingCode != null && !pendingCode.isEmpty()) {
                                readPendingCode();
                            } else if (!isInsertingCode()) {
                            	if (!duplica) {
                                searchGrid.edit(nuevaFila, "nombreProducto", null);
                                setInsertCodeMode(false);
                            	} else {
                            		searchGrid.edit(nuevaFila, "cantidad", null);
                            		try {
										controller.save(nuevaFila.getBaseEntity().getValor(), true, false);
									} catch (ValidationException e) {
										e.printStackTrace();
									}
                            	}
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the UI thread through syncExec, so the timer thread can call it too. Turning the
     * mode on clears, shows and focuses the code field, adds the shared key listener and starts
     * the countdown. Turning it off clears and hides the field and removes that listener.
     */
    public void setInsertCodeMode(final boolean active) {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                txtCodigo.setText("");
                if (active) {
                    txtCodigo.setVisible(true);
                    txtCodigo.setFocus();
                    txtCodigo.addKeyListener(getCodeKeyListener());
                    resetCodeInsertionDelay();
                } else {
                    txtCodigo.setVisible(false);
                    txtCodigo.removeKeyListener(getCodeKeyListener());
                }
            }
        });
    }

    /**
     * Applies pendingCode only when the selected row has no product yet. The code becomes the
     * product name, code mode ends, and a nombreProducto change is fired so that the property
     * listener searches for a product with that code. Example: scanning a code on a new empty line
     * opens the product search with the code as its text.
     */
    private void readPendingCode() {
        ItemPedidoDiferidoGridRow row = searchGrid.getSelectedRow();
        if (row != null && row.getProducto() == null) {
            final String oldValue = row.getNombreProducto();
            final String newValue = pendingCode;
            if (!newValue.isEmpty()) {
                pendingCode = null;
                row.setNombreProducto(newValue);
                setInsertCodeMode(false);
                searchGrid.getPropertyChangeSupport().firePropertyChange(
                        new PropertyChangeEvent(row, "nombreProducto", oldValue, newValue));
            }
        }
    }

    private boolean isInsertingCode() {
        if (!(txtCodigo.isVisible() && !txtCodigo.getText().isEmpty())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True once OK has run the rescue.
     */
    public boolean huboRescate()
    {
    	return this.bActividad;
    }
    
    /**
     * Each call restarts a countdown of MAX_CODE_KEY_DELAY milliseconds; if it runs out without
     * another restart, code mode is turned off and the field is cleared. Example: keys 30 ms apart
     * keep restarting it, while a pause longer than 500 ms ends it. Interrupting the old thread
     * wakes it from sleep with InterruptedException, so it exits without touching the mode.
     */
    private void resetCodeInsertionDelay() {
        if (codeInsertionThread != null) {
            codeInsertionThread.interrupt();
        }
        codeInsertionThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(MAX_CODE_KEY_DELAY);
                    setInsertCodeMode(false);
                } catch (InterruptedException e) {
                    // esperado, no es error
                }
            }
        }, "codeInsertionThread");
        codeInsertionThread.start();
    }

    private KeyListener getCodeKeyListener() {
        if (codeKeyListener == null) {
            codeKeyListener = new KeyListener() {
                @Override
                public void keyReleased(KeyEvent e) {
                    // Enter or keypad Enter takes the field's text as the pending code and applies
                    // it at once when the grid is ready; otherwise the Acknowledge callback in
                    // agregarNuevoItemValorDiferido applies it. Any other key restarts the
                    // countdown.
                    if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)) {
                        pendingCode = txtCodigo.getText();
                        if (searchGrid.isReady()) {
                            readPendingCode();
                        }
                    } else {
                        resetCodeInsertionDelay();
                    }
                }

                @Override
                public void keyPressed(KeyEvent e) {
                }
            };
        }
        return codeKeyListener;
    }

    /**
     * Picks the favourite supplier for the product and the session node, giving the helper the
     * supplier found by idProveedor. It then reuses that supplier's deferred order or creates a
     * new one. Either way, the order's entity is set to the favourite supplier and its favourite
     * concepts are filled before it is returned.
     */
    public Valor crearValor(Producto producto, Long idProveedor) {
        List<Valor> pedidosDiferidos = controller.getPedidoSugeridoManager().getPedidoDiferido();
        Valor pedidoSugerido = null;
        Entidad proveedorFavorito = null;
        proveedorFavorito = HelperListaPrecioProveedor.getProveedorFavoritoOrElse(producto, controller
                .getNodoManager().getNodoSesion(), (Entidad) controller.getProveedorManager().findById(idProveedor),
                false);
        // When both the order's entity and the favourite supplier are null, the reference check
        // also counts as a match.
        for (Valor pedido : pedidosDiferidos) {
            // Orders are matched against the favourite supplier by entity id. Only an order of
            // the same supplier is reused; otherwise a new deferred order is created.
            if (pedido.getEntidad() == proveedorFavorito || (pedido.getEntidad() != null && proveedorFavorito != null
                    && pedido.getEntidad().getId().equals(proveedorFavorito.getId()))) {
                pedidoSugerido = pedido;
                break;
            }
        }
        if (pedidoSugerido == null) {
            TipoValor tvPedidoSugerido = controller.getCoreManager().getValorManager()
                    .getTipoValorManager().findById(TipoValor.ID_PEDIDO_DIFERIDO);
            pedidoSugerido = controller.getCoreManager().getValorManager().crearValor(tvPedidoSugerido);
            pedidoSugerido.setCodificacion("PEDIDO DIFERIDO");
            pedidoSugerido.setId(null);
            pedidoSugerido.setEstado(new EstadoValor(EstadoValor.INGRESADO));
        }
        controller.getCoreManager().getGenericEntidadManager().setEntidadValor(pedidoSugerido, proveedorFavorito);
        controller.getCoreManager().getConceptoManager().fillValoresConceptoFavoritos(pedidoSugerido);
        return pedidoSugerido;
    }
}
