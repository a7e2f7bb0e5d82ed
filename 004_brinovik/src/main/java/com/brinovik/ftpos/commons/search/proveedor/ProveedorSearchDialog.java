/*
 * Provider search dialog backed by a ProveedorAsyncProvider, with an optional F3 node button shown
 * only when node search is passed as NODO_SEARCH_ENABLED. Pressing the button lists the branch
 * nodes linked to the session node's creation node and drops those whose branch transfer is
 * NOAPLICA. It then opens a NodoSearchDialog. A picked node is wrapped as an EntidadThin of node
 * type and stored as the result row, and this dialog closes with OK. Cancelling the node pick
 * cancels this dialog too.
 */
package com.brinovik.ftpos.commons.search.proveedor;

import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.commons.search.nodo.NodoSearchDialog;
import com.brinovik.ftpos.commons.search.nodo.NodoSearchGridRow;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoEntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ProveedorSearchDialog extends SimpleSearchDialog<ProveedorSearchGridRow> {
	
	public static Boolean NODO_SEARCH_ENABLED=Boolean.TRUE;
	public static Boolean NODO_SEARCH_DISABLED=Boolean.FALSE;
	/**
	 * Defaults to disabled; only the constructors that take an explicit flag can turn node search
	 * on.
	 */
	private Boolean isEnabledNodoSearch=NODO_SEARCH_DISABLED;
	
	private Color NODO_BUTTON_COLOR;
	
	protected FTPosButton nodoButton;
	
	public static final int ID_NODO = 1003;
	
	private final INodoManager nodoManager;
	
	/**
	 * Uses the one-argument provider, so stock lookup is off and node search stays disabled.
	 */
	public ProveedorSearchDialog(Shell parentShell, IProveedorManager manager,INodoManager nodoManager){
		super(Proveedor.class, parentShell, ProveedorSearchGridRow.class, new ProveedorAsyncProvider(manager), "proveedores");
		this.nodoManager = nodoManager;
		setFocoFiltro(false);
	}
	
	public ProveedorSearchDialog(Shell parentShell, IProveedorManager manager, 
			INodoManager nodoManager, int minChars, String filter, Boolean isEnabledNodoSearch,Boolean consultaStockEnProveedor) {
		super(Proveedor.class, parentShell, ProveedorSearchGridRow.class, new ProveedorAsyncProvider(manager,nodoManager,consultaStockEnProveedor), "proveedores", minChars, filter);
		this.nodoManager =  nodoManager;
		this.isEnabledNodoSearch = isEnabledNodoSearch;
		setFocoFiltro(false);
	}

	public ProveedorSearchDialog(Shell parentShell, IProveedorManager manager, 
			INodoManager nodoManager, int minChars, String filter, Boolean isEnabledNodoSearch) {
		super(Proveedor.class, parentShell, ProveedorSearchGridRow.class, new ProveedorAsyncProvider(manager,nodoManager), "proveedores", minChars, filter);
		this.nodoManager =  nodoManager;
		this.isEnabledNodoSearch = isEnabledNodoSearch;
		setFocoFiltro(false);
	}
	
	/**
	 * Delegates with minimum characters 0 and stock lookup off.
	 */
	public ProveedorSearchDialog(Shell parentShell,
			IProveedorManager proveedorManager, INodoManager nodoManager, String filter, Boolean isEnabledNodoSearch) {
		this(parentShell, proveedorManager, nodoManager, 0, filter,isEnabledNodoSearch,Boolean.FALSE);
	}
	
	public ProveedorSearchDialog(Shell parentShell,
			IProveedorManager proveedorManager, INodoManager nodoManager, String filter, Boolean isEnabledNodoSearch,Boolean consultaStockEnProveedor) {
		this(parentShell, proveedorManager, nodoManager, 0, filter,isEnabledNodoSearch,consultaStockEnProveedor);
	}
	
	@Override
	protected void buildSearchFilterComponents(Composite searchFiltersArea) {
		// The two columns are set before the base builds its widgets into this area.
		GridLayout searchAreaLayout = new GridLayout(2, false);
		searchAreaLayout.horizontalSpacing = 3;
		searchAreaLayout.verticalSpacing = 3;
		searchAreaLayout.marginWidth = 0;
		searchAreaLayout.marginHeight = 0;
		searchFiltersArea.setLayout(searchAreaLayout);
		searchFiltersArea.setLayoutData(new GridData(SWT.FILL,SWT.TOP, true, false));

		super.buildSearchFilterComponents(searchFiltersArea);
		
		// Compared with equals on the constant, so a null flag counts as disabled.
		if (NODO_SEARCH_ENABLED.equals(this.isEnabledNodoSearch)){
			createCustomNodoButton(searchFiltersArea);
		}
	}
	
	protected void createCustomNodoButton(Composite searchFiltersArea) {
		nodoButton = createFTPosButton(searchFiltersArea,ID_NODO,"@@Nodo","F3",0,SWT.F3);
	}
	
	protected void changeNodoButtonColor(FTPosButton nodoButton){
		if(nodoButton!=null){
			nodoButton.getRawButton().setBackground(NODO_BUTTON_COLOR);
		}
	}
	@Override
	protected void resolveCustomButtonPressed(int buttonId){
		// Base handling runs first for every id; node selection is added only for ID_NODO when
		// node search is on.
		super.resolveCustomButtonPressed(buttonId);

		if (NODO_SEARCH_ENABLED.equals(this.isEnabledNodoSearch)){
			if (buttonId == ID_NODO){
				seleccionarNodo();
			}
		}
	}
	
	private void seleccionarNodo() {
		try {
			// The links are those whose creation node matches the session node's creation node.
			// They are indexed by id so that each node fetched by the same ids can be paired with
			// its link.
			List<NodoEntidadComercial> list = nodoManager.getNodoEntidadComercialManager().find(nodoManager.map("nodoCreacion",nodoManager.getNodoSesion().getNodoCreacion()));
			Map<Long, NodoEntidadComercial> nodosEC=new HashMap<Long, NodoEntidadComercial>();
				for(NodoEntidadComercial nodoEC:list){
					nodosEC.put(nodoEC.getId(), nodoEC);
				}
			
			List<Nodo> listNodos = nodoManager.findByIds(nodoManager.getIds(list));
			List<Nodo> listNodosARemover = new ArrayList<Nodo>();
			NodoEntidadComercial ec;
			for(Nodo nodo:listNodos){
				ec=nodosEC.get(nodo.getId());
				// The link's addresses and phones go through initialize before copyTo is called on
				// the link with the node as argument. A node with no matching link throws here and
				// ends in the error dialog.
				nodoManager.initialize(ec, ec.getDirecciones());
				nodoManager.initialize(ec, ec.getTelefonos());
				ec.copyTo(nodo);
				if(EntidadComercial.TransferenciaSucursal.NOAPLICA.equals(nodo.getTransferenciaSucursalEnum()))
					listNodosARemover.add(nodo);
			}
			
			// Removed after the loop rather than inside it, since removing from a list while
			// iterating over it throws ConcurrentModificationException.
			listNodos.removeAll(listNodosARemover);
		
			NodoSearchDialog ns = new NodoSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),listNodos,"Búsqueda de sucursales",0,null);
			ns.setConfirmWhenUniqueResult(false);
			NodoSearchGridRow nodoRow = ns.show();
			if(nodoRow==null){
				// No node was chosen, so this dialog is cancelled as well.
				buttonPressed(IDialogConstants.CANCEL_ID);
				return ;
			}
			Nodo nodo = nodoRow.getNodo();
			
			EntidadThin entidadThinNodo = new EntidadThin();
			entidadThinNodo.setId(nodo.getId());
			entidadThinNodo.setIdTipoEntidad(TipoEntidad.ID_NODOS);
			entidadThinNodo.setCodigo(nodo.getCodigo());
			entidadThinNodo.setNombreCorto(nodo.getNombreCorto());
			entidadThinNodo.setNombre(nodo.getNombre());
			entidadThinNodo.setEstado(nodo.getEstado());
			entidadThinNodo.setTipoEntidad(nodo.getTipoEntidad());
			// The node becomes the dialog's result row as an entity of type ID_NODOS, carrying
			// only the copied identity, name, state and type fields.
			row = new ProveedorSearchGridRow(entidadThinNodo);
			
			// Closing is queued on the UI thread, so it runs after the current button handling
			// returns.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					setReturnCode(Window.OK);
					close();
				}
			});
			return;
		}catch(Exception e){
			e.printStackTrace();
			MessageDialog.openError(getShell(), "Búsqueda de sucursales", "No se pudo obtener la lista de sucursales.");
		}
		return;
	}
}
