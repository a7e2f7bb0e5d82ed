/*
 * Builds a maximized dialog of multi-select product group search boxes and, on OK, turns each
 * box's selection into a list of group ids. createDialogAreaControls first adds four boxes, each
 * bound to one group type fetched from grupoManager and keyed by that type's id. It then adds four
 * open boxes that offer every group type. okPressed reads both collections and appends one id list
 * per non-empty box to gruposAFiltrar, which callers read through getGruposAFiltrar after the
 * dialog closes.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.search.grupo.multiple.GrupoDeProductosMultipleSearchBox;
import com.brinovik.ftpos.commons.search.grupo.multiple.GrupoDeProductosMultipleSearchGridRow;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.WordUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

@Deprecated
public class FiltrarPorGruposDialog extends AbstractOkCancelOnlyFTPosDialog {
	protected IGrupoDeProductosManager grupoManager;
	/**
	 * Fixed-type boxes, keyed by the string form of their group type id; a second box for the same
	 * id would replace the first in the map while staying on screen.
	 */
	protected final HashMap<String, GrupoDeProductosMultipleSearchBox> gruposSearchBoxFijos = new HashMap<String, GrupoDeProductosMultipleSearchBox>();
	protected final List<GrupoDeProductosMultipleSearchBox> gruposSearchBoxCustom = new ArrayList<GrupoDeProductosMultipleSearchBox>();
	/**
	 * Holds one inner list per box that had at least one selection, so its size can be below the
	 * box count. The fixed boxes come first, in map iteration order, then the custom boxes in
	 * creation order.
	 */
	private final List<List<Long>> gruposAFiltrar = new ArrayList<List<Long>>();
	
	public FiltrarPorGruposDialog(Shell parentShell, IGrupoDeProductosManager gruposManager) {
		super(parentShell);
		this.grupoManager = gruposManager;
		setForceMaximizedWindow(true);
	}
	
	protected void createDialogAreaControls(Composite parent) {
		getShell().setText(MessagesManager.tra("Filtrar Por Grupo"));
		// A single GridData instance is shared by all eight boxes, so they lay out alike.
		GridData layoutData = new GridData(SWT.NONE, SWT.NONE, false, false);
		
		TipoGrupo tgDroga = grupoManager.getTipoGrupo(9L);
		crearSearchBoxFijo(parent, layoutData, tgDroga);

		TipoGrupo tgDrogaPres = grupoManager.getTipoGrupo(8L);
		crearSearchBoxFijo(parent, layoutData, tgDrogaPres);

		TipoGrupo tgFamilia = grupoManager.getTipoGrupo(10L);
		crearSearchBoxFijo(parent, layoutData, tgFamilia);
		
		TipoGrupo tgFabricante = grupoManager.getTipoGrupo(3L);
		crearSearchBoxFijo(parent, layoutData, tgFabricante);
		
		List<TipoGrupo> tiposGrupo = grupoManager.getTipoGrupoManager().list("nombre");
		// Four open boxes, each offered every group type from the list sorted by "nombre" instead
		// of being tied to one type.
		for( int i = 1 ; i <= 4 ; i++ ) {
			GrupoDeProductosMultipleSearchBox grupoSearchBox = new GrupoDeProductosMultipleSearchBox(parent, SWT.NONE, tiposGrupo, grupoManager, MessagesManager.tra("@@grupo") + ":", MessagesManager.tra("@@SeleccioneUnGrupoMessageText"), 0);
			grupoSearchBox.setLayoutData(layoutData);
			gruposSearchBoxCustom.add(grupoSearchBox);
		}
		((GridLayout) parent.getLayout()).numColumns = 2;
	}

	/**
	 * The type name is lower-cased and then word-capitalized, e.g. "NOMBRE TIPO" becomes "Nombre
	 * Tipo". That gives the label "Nombre Tipo:", a prompt ending in " Nombre Tipo>", and "nombre
	 * tipo" as a further argument.
	 */
	protected void crearSearchBoxFijo(Composite parent, GridData layoutData, TipoGrupo tg) {
		String nombre = WordUtils.capitalize(tg.getNombre().toLowerCase());
		GrupoDeProductosMultipleSearchBox searchBox = new GrupoDeProductosMultipleSearchBox(parent, SWT.NONE, tg.getId(), grupoManager, nombre+":", MessagesManager.tra("@@SeleccioneMessageText")+" "+nombre+">", nombre.toLowerCase(), 0 );
		searchBox.setLayoutData(layoutData);
		gruposSearchBoxFijos.put(tg.getId().toString(), searchBox);
	}
	
	@Override
	public void okPressed() {
		for( GrupoDeProductosMultipleSearchBox box : gruposSearchBoxFijos.values() ) {
			List<Long> gruposEnBox = new ArrayList<Long>();
			
			List<GrupoDeProductosMultipleSearchGridRow> rowValues = box.getValues();
			// A null or empty value list yields an empty gruposEnBox, which is then skipped.
			if( rowValues!=null && rowValues.size()>0 ) {
				for( GrupoDeProductosMultipleSearchGridRow rowValue : rowValues ) {
					gruposEnBox.add(rowValue.getGrupo().getId());
				}
			}
			if( gruposEnBox.size()>0 ) {
				gruposAFiltrar.add(gruposEnBox);
			}
		}

		// The custom boxes are read exactly like the fixed ones, and their lists are appended
		// after all fixed-box lists.
		for( GrupoDeProductosMultipleSearchBox box : gruposSearchBoxCustom ) {
			List<Long> gruposEnBox = new ArrayList<Long>();
			
			List<GrupoDeProductosMultipleSearchGridRow> rowValues = box.getValues();
			if( rowValues!=null && rowValues.size()>0 ) {
				for( GrupoDeProductosMultipleSearchGridRow rowValue : rowValues ) {
					gruposEnBox.add(rowValue.getGrupo().getId());
				}
			}
			if( gruposEnBox.size()>0 ) {
				gruposAFiltrar.add(gruposEnBox);
			}
		}
		
		super.okPressed();
	}
	
	public List<List<Long>> getGruposAFiltrar() {
		return gruposAFiltrar;
	}
}
