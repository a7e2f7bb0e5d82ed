package com.brinovik.ftpos.plugin.compras.controllers;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.commons.ArchivosTexto;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchDialog;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.plugin.compras.model.ComprasBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoActivoInsertGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoComprasGridRow;
import com.brinovik.ftpos.plugin.compras.model.KeyValuePair;
import com.brinovik.ftpos.plugin.compras.model.PedidosBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.TratamientoFaltasGridRow;
import com.brinovik.ftpos.plugin.compras.views.CambioModoTransmisionDialog;
import com.brinovik.ftpos.plugin.compras.views.ItemPedidoActivoEditDialog;
import com.brinovik.ftpos.plugin.compras.views.ItemPedidoActivoInsertDialog;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public final class TratamientoFaltasHelper extends AbstractComprasHelper {
	
	public static final int EXPORTA_PEDIDOS = 11;
	public static final int CARPETA_PEDIDOS = 12;
	public static final int ARCHIVO_PEDIDOS = 13;
	public static final int ARCHIVO_FALTAS  = 14;
	
	private Valor pedidoActivoSeleccionado;
	
	private List<ItemValor> itemBorradosPedidoActivo;
	
	private TratamientoFaltasGridRow faltasRowSelected;
	
	public List<ItemValor> getItemBorradosPedidoActivo() {
		// This is created lazily, so a null passed to the setter is replaced by a new empty list
		// on the next get.
		if (itemBorradosPedidoActivo == null) {
			this.itemBorradosPedidoActivo = new ArrayList<>();
		}
		return itemBorradosPedidoActivo;
	}

	public void setItemBorradosPedidoActivo(List<ItemValor> itemBorradosPedidoActivo) {
		this.itemBorradosPedidoActivo = itemBorradosPedidoActivo;
	}

	public Valor getPedidoActivoSeleccionado() {
		return pedidoActivoSeleccionado;
	}

	public void setPedidoActivoSeleccionado( Valor pedidoActivoSeleccionado) {
		this.pedidoActivoSeleccionado = pedidoActivoSeleccionado;
	}

	@Override
	public void runOperation() {
		
		// Forzar el clearing de la vista de ítems con una selección vacía.
		getItemsValorComprasView().fireSelectionChanged(new SelectionChangedEvent(
				getItemsValorComprasView(), new ProductoSelection(null)));

		// Listar los pedidos activos	
		setRows(getController().getRowList(getController().getPedidoActivoManager().getPedidos()));		
		
		//Se devuelve el foco a la grilla:
		getPedidoView().getPedidosBaseGridBuilder().forceFocus();
		
		// The listener is added every time runOperation runs.
		KeyAdapter kA = new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				logger.debug(new StringBuilder(" key character: ").append(e.character).append(" keycode: ").append(e.keyCode).toString()); 
				// 16777230 = SWT.F5
				if (e.keyCode == 16777230) {
					logger.trace("Presionó F5: cambiar modo de transmisión");
					cambiarModoTransmisionDialog();
				}
				switch (e.keyCode) {

				}
			}
		};
		
		//agrego el evento teclado a la grilla
		getPedidoView().getPedidosBaseGridBuilder().addKeyListener(kA);
	}
	
	/*
	 * Método fábrica para crear la grilla del listado de pedidos
	 */
	@Override
	protected GridAnnotatedBuilder<? extends PedidosBaseGridRow> createGridPedidos(Composite parent) {
		return new GridAnnotatedBuilder(parent, PedidosBaseGridRow.class);
	}
	
	/*
	 * Método fábrica para crear la grilla del listado de ítems de un pedido
	 * de compras
	 */
	@Override
	protected GridAnnotatedBuilder<? extends ComprasBaseGridRow> createGridItemsValorcompras(Composite parent) {		
		return new GridAnnotatedBuilder(parent, ComprasBaseGridRow.class);
	}
	
	/* 
	 * Método para grabar los cambios del Pedido Activo al salir de la operación.
	 */
	public void grabarCambiosPedidoActivo() {
		int result = OptionDialog.openQuestionWithCancelOption(
				"¡Se modificó el Pedido!",
				"¿Desea grabar las modificaciones antes de salir?"
				);
		// Only a result of 0 saves. Any other answer leaves the order as it is.
		if( result == 0 ) {
			try {
				List<ItemPedidoComprasGridRow> listadoItems = getItemsValorComprasView().getRowsPedidoActivo();
				for(ItemPedidoComprasGridRow ivRow: listadoItems) {
					// Only rows flagged as modified copy the grid quantity into the item's
					// quantity to order.
					if(ivRow.isModificado()){
						ivRow.getItemPedido().setCantidadAPedir(ivRow.getCantidad());
					}
				}
				// Deleted items are removed from the order before the save so that the removal is
				// persisted.
				this.getPedidoActivoSeleccionado().removeAllItemValor(this.getItemBorradosPedidoActivo());
				this.getController().save(this.getPedidoActivoSeleccionado());				
			} catch (ValidationException e) {
				e.printStackTrace();
				OptionDialog.openWarning("Error","No se pudieron grabar las modificaciones del Pedido");
			}
		}
	}
	
	/*
	 * Método para Eliminar el Pedido Activo
	 */
	public void eliminarPedidoActivo() {
		// The order is not deleted. It is marked ANULADO and saved.
		EstadoValor estadoAnulado = new EstadoValor(EstadoValor.ANULADO);		
		int result = OptionDialog.openQuestionWithCancelOption(
				"¡Se eliminará el Pedido!",
				"¿Desea eliminar el Pedido Activo?"
				);
		if( result == 0 ) {
			try {
				this.pedidoActivoSeleccionado.setEstado(estadoAnulado);
				this.getController().save(this.pedidoActivoSeleccionado);
				// The row leaves the grid only after the save succeeds. If validation fails, the
				// exception is printed and the row stays.
				this.getPedidoView().getPedidosBaseGridBuilder().removeSelectedRow();
				this.getPedidoView().getPedidosBaseGridBuilder().refresh();
			} catch (ValidationException e) {
				e.printStackTrace();
			}
		}
	}	
	
	/*
	 * Método para Abrir el Dialogo de Cambio de Modo de Transmisión
	 */
	public void cambiarModoTransmisionDialog() {
		List<KeyValuePair> listado = new LinkedList<KeyValuePair>();
		try {
			// getMethod only finds public methods taking exactly one Long. If one is not found,
			// the exception is printed and that option is missing from the list passed to the
			// dialog.
			listado.add(new KeyValuePair("Archivo", getClass().getMethod("cambiarModoTransmisionArchivo", Long.class)));
			listado.add(new KeyValuePair("Verbal", getClass().getMethod("cambiarModoTransmisionVerbal", Long.class)));
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}		
		CambioModoTransmisionDialog cmt = new CambioModoTransmisionDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				this,
				"Cambio de Modo de Transmisión",
				"Seleccione un criterio",
				listado
				);
		cmt.create();
		cmt.open(); 
	}

	/*
	 * Método para obtener un parámetro de exportación de pedidos según el proveedor.
	 */
	private String obtenerParametro(String proveedor, int parametro) {
		// Only "M_AME" has settings. Any other supplier gets the initial value for every
		// parameter, so the export check fails and nothing is written.
		String setting = "";
		if (proveedor.equals("M_AME")) {
			switch (parametro) {
			case EXPORTA_PEDIDOS:
				setting = "si";
				break;
			case CARPETA_PEDIDOS:
				// Order files go to the current user's home directory.
				setting = System.getProperty("user.home");
				break;
			case ARCHIVO_PEDIDOS:
				setting = "pedidos.asc";
				break;
			case ARCHIVO_FALTAS:
				setting = "faltante.asc";
				break;
			}
		}
		return setting;
	}
	
	/*
	 * Método para transformar el Pedido Activo en un Archivo (Txt) para 
	 * poder ser utilizado por el proveedor y crear un pedido. 
	 */
	public void grabarPedidoActivo() {
		try {
			String proveedorPedido = this.pedidoActivoSeleccionado.getEntidad().getNombreCorto();
			System.out.println(new StringBuilder("Proveedor => ")
				.append(proveedorPedido).toString());
			
			// ¿Para este proveedor se debe exportar?
			if ( obtenerParametro( proveedorPedido, EXPORTA_PEDIDOS ).equals("si") ) {
				String pedidoActual = new String();
				// Traigo los items utilizando vinculaciones...
				getValorManager().initialize(this.pedidoActivoSeleccionado, this.pedidoActivoSeleccionado.getItemsValor());
				for( ItemValor iv: this.pedidoActivoSeleccionado.getItemsValor() ) {
					 ProductoCodigo codTroquel = getProductoManager().buscarCodigo(iv.getProducto(),  TipoCodigo.ID_TROQUEL);
					 ProductoCodigo codBarras  = getProductoManager().buscarCodigo(iv.getProducto(),  TipoCodigo.ID_BARRAS);
					 // Each item becomes one comma-separated line: the description is left-aligned
					 // in 30 columns, the external code in 9, the troquel code in 9 and the
					 // barcode in 13. Longer values are not cut. The quantity is zero-padded to 4
					 // digits with no decimals, so 12.0 gives "0012" and 12.6 gives "0013". A
					 // missing code becomes a blank padded field.
					 pedidoActual = new StringBuilder(pedidoActual)
					 	.append(String.format("%1$-30s,%2$-9s,%3$04.0f,%4$-9s,%5$-13s",
							 	iv.getProducto().getDescripcion(), 
							 	iv.getProducto().getCodigoExterno(), 
							 	iv.getCantidad(), 
							 	codTroquel != null? codTroquel.getCodigo():"",
							 	codBarras != null?  codBarras.getCodigo():""
						 ))
						 .toString();
					 // Lines end in CRLF, and the last line also ends in one.
					 pedidoActual = new StringBuilder(pedidoActual).append("\r\n").toString();
				}
				System.out.println(pedidoActual);
				// Grabo el archivo con el pedido de Productos...
				String carpetaPedidos = obtenerParametro( proveedorPedido, CARPETA_PEDIDOS );
				String archivoPedidos = obtenerParametro( proveedorPedido, ARCHIVO_PEDIDOS );
				File fileOut = new File(new StringBuilder(carpetaPedidos)
					.append("/").append(archivoPedidos).toString());
				// A failed write is printed and passed on to the warning below, so a failed order
				// file writes no order-number file.
				try {
					ArchivosTexto.saveString(fileOut, pedidoActual);
				} catch(IOException e) {
					System.err.println("Se produjo un error de E/S al grabar el pedido");
					throw e;
				}
				// Grabo otro archivo con el número de pedido activo...
				// Armo el registro con el/los campos a grabar...
				pedidoActual = new String();
				// The id is right-aligned in 12 columns, so an id of 345 is written as nine spaces
				// followed by "345".
				pedidoActual = new StringBuilder(pedidoActual)
				 	.append(String.format("%1$12d",
						 	this.pedidoActivoSeleccionado.getId()))
					.toString();					
				fileOut = new File(new StringBuilder(carpetaPedidos)
				.append("/").append("pedtrx").toString());					
					
				try {
					ArchivosTexto.saveString(fileOut, pedidoActual);
				} catch(IOException e) {
					System.err.println("Se produjo un error de E/S al grabar el archivo con el número de pedido");
					throw e;
				}				
			}
		} catch(Exception e) {
			e.printStackTrace();
			OptionDialog.openWarning("Error","Error al grabar el Pedido Activo");

		}
	}
	
	/*
	 * Método para editar los Datos de las líneas de un Pedido, ya sea para,
	 * actualizar el precio, cambiar la cantidad a pedir o borrar una linea.
	 */	
	public void abrirEdicionPedido() {
		List<ItemPedidoComprasGridRow> miLista = this.getItemsValorComprasView().getItemPedidoComprasGrid().getGridRows();
		ItemPedidoActivoEditDialog dialog = new ItemPedidoActivoEditDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), miLista);
		dialog.myShow();
	} 
	
	/*
	 * Método invocado para abrir una ventana donde seleccionar el proveedor;
	 * devuelve su nombre corto.
	 */
	public String abrirSeleccionProveedor() {
		ProveedorSearchDialog dialog = new ProveedorSearchDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				getProveedorManager(),
				getNodoManager(),
				"",
				ProveedorSearchDialog.NODO_SEARCH_ENABLED
				);
		// This assumes show() returns a ProveedorSearchGridRow. A null result throws
		// NullPointerException.
		return dialog.show().getNombreCorto();
	}

	public List<ItemPedidoActivoInsertGridRow> abrirInsercionMasivaPedido() 
	{
		ItemPedidoActivoInsertDialog dialog = new ItemPedidoActivoInsertDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"",
				getProductoManager(),
				getNodoManager(),
				getGrupoManager(),
				getProveedorManager(),
				this				
				);
		return dialog.myShow();
	}

	public void setFaltasRowSelected(TratamientoFaltasGridRow faltasRowSelected) {
		this.faltasRowSelected = faltasRowSelected;
	}

	public TratamientoFaltasGridRow getFaltasRowSelected() {
		return faltasRowSelected;
	}
	
	/*
	 * Método para mostrar la lista de Pedidos utilizando la grilla, en el 
	 * formato adecuado.
	 */
	public void setRows(List<PedidosBaseGridRow> pedidos) {
		// When the grid is not built yet, the rows are ignored. pedidos must not be null, because
		// isEmpty is called on it.
		if (getPedidoView().getPedidosBaseGridBuilder() != null) {
			getPedidoView().getPedidosBaseGridBuilder().setGridRows(pedidos);
			// Seleccionar la primera linea, solamente si existe.
			if (!pedidos.isEmpty()) getPedidoView().getPedidosBaseGridBuilder().selectCell(pedidos.get(0));
		} 
	}

	public List<PedidosBaseGridRow> getRows() {
		// This returns null, not an empty list, when the grid is not built.
		return (getPedidoView().getPedidosBaseGridBuilder() != null 
					? getPedidoView().getPedidosBaseGridBuilder().getGridRows() 
							: null);
	}

	/**
	 * This helper never asks for confirmation.
	 */
	@Override
	protected Result confirmarOperacion() {
		return AbstractComprasHelper.Result.OK;
	}

	@Override
	protected void addListenersGrillaItemsValorCompras(GridAnnotatedBuilder<? extends ComprasBaseGridRow> itemsValorComprasGrid) {
	}
}
