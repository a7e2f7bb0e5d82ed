/*
 * Adapts one Producto to a grid row, with each annotated getter supplying a column in the order
 * the column-order annotation lists. Values are read through to the wrapped product, which
 * setRowEntity installs. The getters dereference that product without a check, so the entity must
 * be set before the grid reads the row. The name column is editable only while the product has no
 * name, and the nested validator checks each new value before setNombre writes it to the product.
 */
package com.brinovik.ftpos.plugin.imagen.views.producto;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.plugin.imagen.views.AbstractImagenGridRow;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;

import org.eclipse.swt.graphics.Image;

@GridColumnOrder(
		order={"thumbnail",
				"nombre",
				"fabricante",
				"observacion",
				"nodoCreacionProducto",
				"nodoCreacionImagen",
				"nodoCreacionNxPxI"
				})
public class ProductoImagenGridRow extends AbstractImagenGridRow<Producto>{

	// Decides per row whether the name cell accepts edits.
	public static class ProductoNombreEditableChecker implements EditableChecker<ProductoImagenGridRow> {
		@Override
		public boolean check(ProductoImagenGridRow row) {
			// A product that already has a name is locked; a row with no product at all is also
			// not editable.
			if (row.producto!=null && row.producto.getNombre()==null) {
				return true;
			} else {
				return false;
			}
		}
	}
	public static class ProductoNombreValidator implements DataValidator<ProductoImagenGridRow> {
		
		@Override
		public boolean validate(Object newValue, ProductoImagenGridRow row) {
			// Clearing the name is accepted only when there was no name to lose, or no product.
			if (newValue==null) {
				/*si el producto ya tenia un nombre, entonces no se puede borrar 
				 * sino es editable (y por tanto no tiene sentido validar el valor)*/
				if (row.producto == null || row.producto.getNombre()==null) {
					return true;
				} else {
					return false;
				}
			} else {
				// Percent signs are stripped before trimming and measuring, so "%ab%" counts as 2
				// characters and is rejected while "abc" passes. A non-String value would fail the
				// cast with a ClassCastException.
				if (((String) newValue).replaceAll("%", "").trim().length() >= 3) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	private String nombreProductoOld;
	
	private Producto producto;

	@Override
	public Producto getRowEntity() {
		return this.producto;
	}

	@Override
	public void setRowEntity(Producto p) {
		this.producto = p;
	}
	
	@Override
	@GridColumn(
			label="Imagen",
			width=130,
			hAlign=GridColumn.HorizontalAlignment.CENTER,
			vAlign=GridColumn.VerticalAlignment.MIDDLE,
			editableChecker=FalseEditable.class)
	public Image getThumbnail() {
		// Products without an image show a bundled placeholder icon instead of a thumbnail.
		Imagen imagen = producto.getImagen();
		if (imagen!=null) {
			return getThumbnailImage(imagen.getThumbnail());
		} else {
			return GUIHelper.getImage("/icons/producto_thumbnail.png");
		}
	}
	
	@Override
	@GridColumn(
			editableChecker=ProductoNombreEditableChecker.class,
			dataValidator=ProductoNombreValidator.class,
			width=250,
			label="Nombre",
			wrapText=true,
			sortable=true
			)
	public String getNombre() {
		return producto.getNombre();
	}

	public void setNombre(String nombre) {
		producto.setNombre(nombre);
	}
	
	@GridColumn(label="Fabricante", sortable=true)
	public String getFabricante() {
		// A missing manufacturer yields an empty string rather than null, which keeps the sortable
		// column free of nulls.
		if (producto.getFabricante()!=null) {
			return producto.getFabricante().getNombre();
		}
		
		return "";
	}
	
	@Override
	@GridColumn(label="Observación", sortable=true)
	public String getObservacion() {
		return producto.getObservacion();
	}
	
	@GridColumn(label="Nodo Producto", width=100, sortable=true)
	public String getNodoCreacionProducto() {
		// The node columns follow the same pattern and fall back to an empty string when the
		// related object is absent.
		if (producto.getNodoCreacion()!=null) {
			return producto.getNodoCreacion().getNombreNodo();
		} else {
			return "";
		}
	}
	
	@Override
	@GridColumn(label="Nodo Imagen", width=100, sortable=true)
	public String getNodoCreacionImagen() {
		if (producto.getImagen()!=null) {
			return producto.getImagen().getNodoCreacion().getNombreNodo();
		} else {
			return "";
		}
	}
	@GridColumn(label="Nodo NxPxI", width=100, sortable=true)
	public String getNodoCreacionNxPxI() {
		if (producto.getNodoPorProductoImagen()!=null) {
			return producto.getNodoPorProductoImagen().getNodo().getNombreNodo();
		} else {
			return "";
		}
	}

	public void setNombreProductoOld(String nombreProductoOld) {
		this.nombreProductoOld = nombreProductoOld;
	}

	
}
