/*
 * A grid row wrapping one Grupo for the multi-select search grid. The constructor copies the code,
 * name, type description and creating node's name into plain fields, which are shown as sortable
 * columns. The thumbnail, by contrast, is built from the entity's image on every call. The class
 * annotations fix the column order and a row height that fits the image.
 */
package com.brinovik.ftpos.commons.search.grupo.multiple;

import com.brinovik.ftpos.commons.images.ImageUtilsSWT;
import com.brinovik.ftpos.commons.search.BaseMultiselectSearchGridRow;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.grid.annotation.GridStyle;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The names listed are property names: the selection column comes first and the thumbnail last.
 */
@GridColumnOrder(order = {"selected", "codigo", "nombre", "tipoGrupo", "nodo", 
		"thumbnail"})
@GridStyle(rowHeight = GrupoDeProductosMultipleSearchGridRow.THUMBNAIL_ROW_HEIGHT, rowTextLines = 1)
public class GrupoDeProductosMultipleSearchGridRow  extends
		BaseMultiselectSearchGridRow<Grupo> {

	private String codigo;
	private String nombre;
	private String tipoGrupo;
	private String nodo;

	// The annotations share these values, so the image cell and the row height match.
	public static final int THUMBNAIL_COLUMN_WIDTH = 130;
	public static final int THUMBNAIL_ROW_HEIGHT = 98;

	public GrupoDeProductosMultipleSearchGridRow(Grupo baseEntity) {
		super(baseEntity);
		// Values are copied once, so later changes to the Grupo do not show here, except in the
		// thumbnail. A null type or creating node throws.
		setCodigo(getGrupo().getCodigoExterno());
		setNombre(getGrupo().getNombre());
		// The column shows the type's description, while the search box matches its combo by the
		// type's name.
		setTipoGrupo(getGrupo().getTipoGrupo().getDescripcion());
		setNodo(getGrupo().getNodoCreacion().getNombre());
	}

	@GridColumn(label="Código", width=100, wrapText = false, sortable = true)
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	@GridColumn(label="Nombre", width=400, wrapText = false, sortable = true)
	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setTipoGrupo(String tipoGrupo) {
		this.tipoGrupo = tipoGrupo;
	}

	@GridColumn(label = "Tipo de Grupo", width = 300, wrapText = false, sortable = true)
	public String getTipoGrupo() {
		return tipoGrupo;
	}

	@GridColumn(label = "Nodo", width = 300, wrapText = false, sortable = true)
	public String getNodo() {
		return nodo;
	}

	public void setNodo(String nodo) {
		this.nodo = nodo;
	}

	@Override
	public String getDisplayText() {
		// The group name serves as this row's text form.
		return getNombre();
	}

	public Grupo getGrupo(){
		return getBaseEntity();
	}

	@GridColumn(label = "Imagen", width = GrupoDeProductosMultipleSearchGridRow.THUMBNAIL_COLUMN_WIDTH, 
			hAlign = GridColumn.HorizontalAlignment.CENTER, vAlign = GridColumn.VerticalAlignment.MIDDLE, 
			editableChecker = FalseEditable.class)
	public Image getThumbnail() {
		// The image is converted on each call with the current Display. When there is no image,
		// this returns null and the cell stays empty.
		Imagen imagen = getGrupo().getImagen();
		
		if (imagen != null) {
			return ImageUtilsSWT.getSWTImage(Display.getCurrent(), imagen.getThumbnail());
		}
		else {
			return null;
		}
	}
}
