/*
 * Builds and edits the per-node print-count configuration grid, then saves it. init waits for the
 * view to be created, then loads the rows and wires the grid and action listeners. Each row is a
 * NodoPorImpresion: stored ones come from the parent nodes, and a placeholder owned by the session
 * node is added for each printable TipoOperaValor that has none. Only rows owned by the session
 * node can be edited. Removed configurations gather in a shared list until confirm deletes them or
 * cancel discards them.
 */
package com.brinovik.ftpos.plugin.spool.controllers;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.condicion.CondicionSearchDialog;
import com.brinovik.ftpos.commons.search.condicion.CondicionSearchGridRow;
import com.brinovik.ftpos.commons.search.puestoventa.PuestoVentaSearchDialog;
import com.brinovik.ftpos.commons.search.puestoventa.PuestoVentaSearchGridRow;
import com.brinovik.ftpos.commons.search.tipoimpresion.TipoImpresionSearchDialog;
import com.brinovik.ftpos.commons.search.tipoimpresion.TipoImpresionSearchGridRow;
import com.brinovik.ftpos.commons.views.ICreateViewPartListener;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.plugin.spool.actions.ActionSpoolListener;
import com.brinovik.ftpos.plugin.spool.controls.ControlChange;
import com.brinovik.ftpos.plugin.spool.views.CantidadImpresionesView;
import com.brinovik.ftpos.plugin.spool.views.NodoPorImpresionGridRow;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.spool.NodoPorImpresion;
import com.brinovik.ftweb.spool.TipoImpresion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;
import org.springframework.beans.factory.annotation.Autowired;

public class CantidadImpresionesController {

	@Autowired
	private ILocalSession localSession;

	@Autowired
	private CantidadImpresionesView view;

	@Autowired
	private ICoreManager coreManager;

	@Autowired
	private IImpresionManager impresionManager;

	@Autowired
	private IBasicManager<NodoPorImpresion> nodoPorImpresionManager;
	
	protected final Logger logger = Logger.getLogger(getClass());

	
	@Autowired
	ITipoBasicManager<TipoImpresion> tipoImpresionManager;

	@Autowired
	private IBasicReadOnlyManager<TipoOperaValor> tipoOperaValorManager;

	@Autowired
	private IBasicReadOnlyManager<Condicion> condicionManager;

	/**
	 * Property name of the grid cell selected last. It decides which search dialog onEnter opens
	 * and which column a newly inserted row selects. It stays null until the first selection, so
	 * until then Enter does nothing.
	 */
	private String lastSelectedColumn;

	/**
	 * Configurations removed from the grid since the last save, cancel or reload. confirm deletes
	 * them after saving the remaining rows.
	 */
	private final List<NodoPorImpresion> eliminados = new ArrayList<NodoPorImpresion>();

	public void setCantidadImpresionesView(CantidadImpresionesView cantidadImpresionesView) {
		this.view = cantidadImpresionesView;
	}
	
	/**
	 * Loading and listener wiring wait for the creation callback because both work on the view's
	 * grid.
	 */
	public void init() {						
		view.addCreationListener(new ICreateViewPartListener<CantidadImpresionesView>() {
			
			public void viewCreated(CantidadImpresionesView viewPart) {
				refresh();
				addListeners();						
			}
		});
	}
		
	
	private void addListeners() {
		view.addGridCellSelectionEventListener(new GridCellSelectionEventListener<NodoPorImpresionGridRow>() {
			public void selection(GridCellSelectionEvent<NodoPorImpresionGridRow> event) {
				lastSelectedColumn = event.getPropertyName();
			}
		});

		view.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<NodoPorImpresionGridRow>() {
			@Override
			public void rowSelected(ConfirmRowSelectionKeyEvent<NodoPorImpresionGridRow> event) {
				onEnter();
			}
		});
		

		view.addActionRequiredListener(new ActionSpoolListener() {
			
			public void onPopUp() {
				onEnter();				
			}

			@Override
			public void onInsert() {
				insert();
			}

			@Override
			public void onDelete() {
				delete();
			}

			@Override
			public void onConfirm() {
				confirm();
			}

			@Override
			public void onCancel() {
				cancel();
			}
			
			@Override
			public void onImportOldConfig() {
				importOldConfig();
			}
		});
	}

	/**
	 * Only the columns "tipoImpresion", "puesto" and "condicion" open a dialog; any other column
	 * is ignored.
	 */
	private void onEnter() {
		if ("tipoImpresion".equals(lastSelectedColumn))
			selectTipoImpresion();
		else if ("puesto".equals(lastSelectedColumn))
			selectPuesto();
		else if ("condicion".equals(lastSelectedColumn))
			selectCondicion();		
	}
	
	private void refresh() {
		refresh(null);
	}

	/**
	 * With a null argument, configurations are reloaded for the core manager's parent nodes. For
	 * example, if printable types are A, B and C and only A is configured, the grid shows A's
	 * stored rows plus new placeholders for B and C.
	 */
	private void refresh(List<NodoPorImpresion> configuraciones) {
		if (configuraciones == null)
			configuraciones = nodoPorImpresionManager.find(nodoPorImpresionManager.map("nodo", coreManager.getNodoManager().getParentNodes()));

		// The TipoOperaValor entries with imprimible set to true decide which operation types get
		// a placeholder row.
		List<TipoOperaValor> listTOV = tipoOperaValorManager.find(tipoOperaValorManager.map("imprimible", true));

		List<NodoPorImpresion> listaCompleta = new ArrayList<NodoPorImpresion>(configuraciones);

		for (TipoOperaValor tov : listTOV) {
			if (!existe(tov, configuraciones))
				listaCompleta.add(crearNodoPorImpresion(tov));
		}
		
		HashMap<TipoImpresion, Long> mapTipImpSinDisp = getTipoImpresionesSinDisp(listaCompleta);

		view.setRows(getRows(listaCompleta, mapTipImpSinDisp));
	}

	private NodoPorImpresion crearNodoPorImpresion(TipoOperaValor tov) {
		return new NodoPorImpresion(localSession.getNodoSesion(), tov);
	}

	/**
	 * A row whose TipoImpresion is a key in the map is built with that key's count; other rows are
	 * built without one. The rows are then sorted by their own natural ordering.
	 */
	public List<NodoPorImpresionGridRow> getRows(List<NodoPorImpresion> list, HashMap<TipoImpresion, Long> mapTipImpSinDisp) {

		List<NodoPorImpresionGridRow> rows = new ArrayList<NodoPorImpresionGridRow>(list.size());

		for (NodoPorImpresion nxi : list) {
			
			if (mapTipImpSinDisp.containsKey(nxi.getTipoImpresion())) {
				rows.add(new NodoPorImpresionGridRow(nxi, isEditable(nxi), mapTipImpSinDisp.get(nxi.getTipoImpresion())));
			}
			else {
				rows.add(new NodoPorImpresionGridRow(nxi, isEditable(nxi)));
			}
		}

		Collections.sort(rows);

		return rows;
	}

	/**
	 * Rows are compared by node id, so rows inherited from a parent node stay read-only.
	 */
	private boolean isEditable(NodoPorImpresion nxi) {
		return localSession.getNodoSesion().getId().equals(nxi.getNodo().getId());
	}

	/**
	 * Matches by id, so two distinct TipoOperaValor instances with the same id count as one.
	 */
	private boolean existe(TipoOperaValor tov, List<NodoPorImpresion> list) {
		for (NodoPorImpresion nxi : list) 
			if (nxi.getTipoOperaValor().getId().equals(tov.getId()))
				return true;
		
		return false;
	}

	/**
	 * Nothing happens when the selected row is read-only or the dialog returns null (closed
	 * without a choice).
	 */
	private void selectTipoImpresion() {
		if (!view.isSelectedRowEditable())
			return;

		TipoImpresionSearchDialog dialog = new TipoImpresionSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), tipoImpresionManager, null);

		TipoImpresionSearchGridRow row = dialog.show();

		if (row == null)
			return;

		view.setTipoImpresion(row.getTipo());
	}

	private void selectPuesto() {
		if (!view.isSelectedRowEditable())
			return;

		PuestoVentaSearchDialog dialog = new PuestoVentaSearchDialog(
			 PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), localSession.getPuestoVentaManager(), null);

		PuestoVentaSearchGridRow row = dialog.show();

		if (row == null)
			return;

		view.setPuesto(row.getPuestoVenta());
	}

	private void selectCondicion() {
		if (!view.isSelectedRowEditable())
			return;

		CondicionSearchDialog dialog = new CondicionSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), condicionManager,
				coreManager.getNodoManager());

		CondicionSearchGridRow row = dialog.show();
		
		if (row == null)
			return;

		view.setCondicion(row.getCondicion());
	}

	/**
	 * The new row is always editable and owned by the session node, even when the source row came
	 * from a parent node. This lets an inherited row be copied into one the session node can edit.
	 */
	private NodoPorImpresionGridRow insert() {
		NodoPorImpresionGridRow row = view.getSelectedRow();
		if (row == null)
			return null;

		NodoPorImpresion nxi = row.getNodoPorImpresion();
		
		// Clonar NodoPorImpresion para que los cambios no se vean reflejados en el objeto origen
		NodoPorImpresion copia = new NodoPorImpresion(localSession.getNodoSesion(), nxi);

		NodoPorImpresionGridRow newRow = new NodoPorImpresionGridRow(copia, true);

		return insert(newRow);
	}

	/**
	 * The whole row list is re-sorted and set back on the view. The same column is then selected
	 * in the new row so that Enter opens the dialog for that column.
	 */
	private NodoPorImpresionGridRow insert(NodoPorImpresionGridRow row) {
		List<NodoPorImpresionGridRow> rows = view.getRows();
		rows.add(row);
		Collections.sort(rows);
		view.setRows(rows);
		view.selectCell(row, lastSelectedColumn);

		return row;
	}

	private NodoPorImpresionGridRow insertBlank(TipoOperaValor tipoOperaValor) {
		return insert(new NodoPorImpresionGridRow(crearNodoPorImpresion(tipoOperaValor), true));
	}

	/**
	 * Read-only rows and an empty selection are ignored. The configuration is queued for deletion
	 * only when the view reports that it removed the row.
	 */
	private void delete() {
		NodoPorImpresionGridRow selectedRow = view.getSelectedRow();
		if (selectedRow == null || !selectedRow.isEditable())
			return;

		if (view.removeRow(selectedRow))
			eliminados.add(selectedRow.getNodoPorImpresion());

		// If no row for the deleted operation type is left, a blank placeholder is inserted so
		// that type still shows in the grid.
		if (!existeTipoOperaValor(selectedRow.getTipoOperaValor()))
			insertBlank(selectedRow.getTipoOperaValor());
	}

	private boolean existeTipoOperaValor(TipoOperaValor tipoOperaValor) {
		for (NodoPorImpresionGridRow r : view.getRows())
			if (r.getTipoOperaValor().getId().equals(tipoOperaValor.getId()))
				return true;

		return false;
	}

	/**
	 * Rows that are incomplete or owned by a parent node are skipped, so unfilled placeholders are
	 * never saved.
	 */
	private List<NodoPorImpresion> getNodosPorImpresionAGuardar() {
		List<NodoPorImpresionGridRow> rows = view.getRows();

		List<NodoPorImpresion> list = new ArrayList<NodoPorImpresion>(rows.size());

		for (NodoPorImpresionGridRow row : rows) 
			if (isValid(row.getNodoPorImpresion()) && row.isEditable()) 
				list.add(row.getNodoPorImpresion());
		
		return list;
	}

	/**
	 * The four fields checked here are required. Puesto and condicion may stay null.
	 */
	private boolean isValid(NodoPorImpresion nxi) {
		if (nxi.getTipoOperaValor() == null || nxi.getTipoImpresion() == null || nxi.getImpresiones() == null || nxi.getEsCopia() == null)
			return false;

		return true;
	}

	private void confirm() {
		// When ControlChange reports false for this screen, pending deletions are dropped and the
		// grid is reloaded without asking.
		if(!new ControlChange().isControlChange("Cantidad de Impresiones")){
			eliminados.clear();
			refresh();
			return;
		}
		
		if (OptionDialog.openQuestion("Confirmación", "¿Desea guardar los cambios?")) {
			try {
				// The order is save, then delete, then flush. The deletion list is cleared only
				// after the flush succeeds, so after a ValidationException the pending deletions
				// stay for the next attempt. Only ValidationException is caught here.
				nodoPorImpresionManager.save(getNodosPorImpresionAGuardar());
				nodoPorImpresionManager.delete(eliminados);
				nodoPorImpresionManager.flush();
				eliminados.clear();
			} catch (ValidationException e) {				
				logger.error(e);
				NotifierDialog.notify("@@Error", "@@AnErrorOccurredWhileSavingChanges", NotificationType.ERROR) ;
			}
		}
	}

	/**
	 * Undoing reloads the stored configurations and forgets queued deletions, as long as the user
	 * agrees.
	 */
	private void cancel() {
		if (OptionDialog.openQuestion("Confirmación", "¿Desea deshacer los cambios?")) {
			eliminados.clear();
			refresh();
		}
	}
	
	/**
	 * Import is refused if the session node already has any configuration. Otherwise the
	 * configurations built from the old model are only shown in the grid. They are stored only if
	 * confirm is run later.
	 */
	private void importOldConfig() {		
		Nodo nodoSesion = localSession.getNodoSesion();
		
		List<NodoPorImpresion> list = nodoPorImpresionManager.find(nodoPorImpresionManager.map("nodo", nodoSesion));
		
		if (list != null && !list.isEmpty()) {
			NotifierDialog.notify("@@Error", "@@CannotImportOldConfigurationsNewConfigurationsAlreadyExist", NotificationType.ERROR) ;
			return;
		}
		
		List<NodoPorImpresion> configuraciones = impresionManager.createConfigsFromOldModel(nodoSesion);
		
		refresh(configuraciones);
	}
	
	
	/**
	 * Collects the distinct print-type ids of rows that have a type, a description and a positive
	 * count. Each type starts at 0 and is then overwritten with the manager's value for its id
	 * when one is returned. For example, rows with type 7 (counts 2 and 1) and type 9 (count 0)
	 * query only [7]; a reply of {7:3} gives {type7:3}.
	 */
	private HashMap<TipoImpresion, Long> getTipoImpresionesSinDisp(List<NodoPorImpresion> lista) {				
		Map<TipoImpresion, Long> tipoImprCantDisp = new HashMap<TipoImpresion, Long>();
		List<Long> lstTipoImp = new ArrayList<Long>();
		for (NodoPorImpresion l: lista) {
			if (l.getTipoImpresion() != null && l.getDescription() != null) {
				if (l.getTipoImpresion() != null && l.getImpresiones().shortValue()>0) {				
					// Duplicates are found by id, so the first TipoImpresion instance seen for an
					// id becomes the map key.
					if (!lstTipoImp.contains(l.getTipoImpresion().getId())) {
						lstTipoImp.add(l.getTipoImpresion().getId());
						tipoImprCantDisp.put(l.getTipoImpresion(), 0L);
					}
				}				
			}
		}		
		// The manager is called only when at least one print type qualified.
		if (lstTipoImp != null && lstTipoImp.size()>0) {
			Map<Long, Long> map = impresionManager.getTipoImpresionesSinDisp(localSession.getNodoSesion(), lstTipoImp);
			for (Map.Entry<TipoImpresion, Long> entry : tipoImprCantDisp.entrySet()) {
				if (map.get(entry.getKey().getId()) != null)
					entry.setValue(map.get(entry.getKey().getId()));				   								
			}		
		}		
		return (HashMap<TipoImpresion, Long>) tipoImprCantDisp;
		
	}

}
