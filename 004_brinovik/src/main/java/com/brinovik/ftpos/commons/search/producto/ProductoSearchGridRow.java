/*
 * Adapts a Producto to one row of an annotation-driven search grid: each @GridColumn getter is a
 * column, placed by @GridColumnOrder, and the nested CellColor, ToolTipTextAdapter,
 * ColumnLabelAdapter and ShowColumnValidator classes supply per-cell colours, tooltips, dynamic
 * labels and column visibility. The static CONVENIO fields are shared by every row; when set, they
 * reveal the coverage and agreement price columns and name the agreement columns. The thumbnail
 * column merges the product's image with its groups' images through ImageUtilsSWT and caches the
 * result in the JFace image registry under a "Producto:" key. dispose later removes that key and
 * the "Imagen:" keys built from the same component ids.
 */
package com.brinovik.ftpos.commons.search.producto;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.images.ImageUtilsSWT;
import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.ColumnLabelAdapter;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.IDisposableGridRow;
import com.brinovik.ftpos.grid.ShowColumnValidator;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.grupo.modelo.NodoPorGrupoImagen;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.gestion.producto.modelo.TipoPoliticaVentaValidatorEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

@Grid(freezableColumn = "nombre")

@GridColumnOrder(order = {
    "codigoBarra",
    "nombre",
    "fabricante",
    "unidadeMedida",
    "stock",
    "precioVenta",
    "precioFinal",
    "porcentajeCobertura",
    "porcentajeFarmacia",
    "precioConvenio1",
    "precioConvenio2",
    "thumbnail",
    "nodo",
    "st",
    "iat",
    "ippt",
})

public class ProductoSearchGridRow extends BaseSearchGridRow<Producto> implements IDisposableGridRow
	{
	// Chooses the background in priority order: the barcode-disabled flag's light yellow wins.
	// Otherwise a non-active estado gives red for BAJA and light red for INACTIVO. Any other
	// estado, a null estado or a null product falls through to null, which keeps the default
	// colour.
	public static class EstadoCellColor implements CellColor<ProductoSearchGridRow>
		{
		public Color getBackgroundColor(ProductoSearchGridRow row)
			{
			Color color = getColorParaMostrarProductoDeshabilitadoPorCodigoBarra(row);
			if (color != null) return color;
			
			Producto p = row.getProducto();
			if (p != null && p.getEstado() != null && !Estado.ACTIVO.equals(p.getEstado().getId()))
				{
				Color red = GUIHelper.COLOR_LIGHT_RED;
				if (Estado.BAJA.equals(p.getEstado().getId())) return GUIHelper.COLOR_RED;
				else if (Estado.INACTIVO.equals(p.getEstado().getId())) return GUIHelper.COLOR_LIGHT_RED;
				}

			return null;
			}

		public Color getForegroundColor(ProductoSearchGridRow row)
			{
			return null;
			}
		}
	
	public static class FabricanteToolTipText extends ToolTipTextAdapter<ProductoSearchGridRow>
		{
		public String getText(ProductoSearchGridRow row)
			{
			return row.getFabricante();
			}
		}

	
	public static class ImageToolTipText extends ToolTipTextAdapter<ProductoSearchGridRow>
		{
		public String getText(ProductoSearchGridRow row)
			{
			return row.getImageToolTipText();
			}
		}

	
	public static class NombreToolTipText extends ToolTipTextAdapter<ProductoSearchGridRow>
		{
		public String getText(ProductoSearchGridRow row)
			{
			return row.getNombre();
			}
		}


	public static class PrecioAfiliadoToolTipText extends ToolTipTextAdapter<ProductoSearchGridRow>
		{
		public String getText(ProductoSearchGridRow row)
			{
			return row.getPrecioAfiliadoToolTipText();
			}
		}

	
	public static class PrecioConvenio1ToolTipText extends ToolTipTextAdapter<ProductoSearchGridRow>
		{
		public String getText(ProductoSearchGridRow row)
			{
			return row.getPrecioConvenio1ToolTipText();
			}
		}

	
	public static class PrecioConvenio2ToolTipText extends ToolTipTextAdapter<ProductoSearchGridRow>
		{
		public String getText(ProductoSearchGridRow row)
			{
			return row.getPrecioConvenio2ToolTipText();
			}
		}

	
	// Colours the sale price cell magenta for products whose sales policy is counter sale;
	// PrecioVentaToolTipText explains the same condition in its tooltip.
	public static class PrecioVentaCellColor implements CellColor<ProductoSearchGridRow>
		{
		public Color getBackgroundColor(ProductoSearchGridRow row)
			{
			if (row.getProducto() != null && row.getProducto().isPoliticaVentaMostrador())
				return GUIHelper.COLOR_MAGENTA;
			
			return null;
			}

		public Color getForegroundColor(ProductoSearchGridRow row)
			{
			return null;
			}
		}

	
	public static class PrecioVentaToolTipText extends ToolTipTextAdapter<ProductoSearchGridRow>
		{
		public String getText(ProductoSearchGridRow row)
			{
			if (row.getProducto() != null && row.getProducto().isPoliticaVentaMostrador())
				{
				StringBuffer sb = new StringBuffer();
				sb.append("tipo política venta = " + TipoPoliticaVentaValidatorEnum.VENTA_MOSTRADOR.toString());
				return sb.toString();
				}
			return null;
			}
		}

	
	
	// These are shared by all rows and read whenever the grid asks a validator's show() or a label
	// adapter's getLabel(). CONVENIO enables the final price and percentage columns, while
	// CONVENIO1 and CONVENIO2 enable and name the two agreement price columns.
	public static Entidad CONVENIO;
	public static Entidad CONVENIO1;
	public static Entidad CONVENIO2;

	public ProductoSearchGridRow(Producto producto)
		{
		super(producto);
		}

	// Prefers the description and falls back to the name when the description is null or empty. A
	// null product yields an empty string.
	private String getNombreProducto(Producto producto)
		{
		if (producto == null) return "";
		if (getProducto().getDescripcion() == null || getProducto().getDescripcion().isEmpty())
			return getProducto().getNombre();
		
		return getProducto().getDescripcion();
		}
	
	public Producto getProducto() { return getBaseEntity(); }

	@GridColumn(label = "@@Descripcion", width = 300, wrapText = false, sortable = true, cellColor = EstadoCellColor.class, cellToolTipText = NombreToolTipText.class)
	public String getNombre() { return getNombreProducto(getProducto()); }
	
	@GridColumn(label = "@@com.brinovik.ftweb.model.constant.Commons.subtitle.Fabricante", width = 120, wrapText = false, sortable = true, cellToolTipText = FabricanteToolTipText.class)
	public String getFabricante()
		{
		// A product without a manufacturer shows an empty cell rather than null.
		if (getProducto().getFabricante() == null) return "";
		
		return getProducto().getFabricante().getNombre();
		}

	@GridColumn(label = "@@Stock", width = 50, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getStock() { return getProducto().getStockActual(); }
	
	// Returns null when the product has no stock node.
	public BigDecimal getStockPendiente()
		{
		return getProducto().getNodoPorProductoStock() != null ? getProducto().getNodoPorProductoStock().getStockPendiente() : null;
		}

	@GridColumn(label = "@@PrecioVenta", width = 70, wrapText = false, sortable = true, cellColor = PrecioVentaCellColor.class, cellToolTipText = PrecioVentaToolTipText.class)
	public BigDecimal getPrecioVenta() { return getProducto().getPrecioVentaNodo(); }
 
	// The final price and both percentages come from the main coverage (getCobertura). A null
	// coverage leaves all three cells empty, and all three share the same observation tooltip and
	// the same CONVENIO visibility rule.
	@GridColumn(label = "@@PrecioFinal", width = 70, wrapText = false, sortable = true, cellToolTipText = PrecioAfiliadoToolTipText.class, showColumn = ShowColPrecioAfiliado.class)
	public BigDecimal getPrecioFinal()	{ return getProducto().getCobertura() != null ? getProducto().getCobertura().getPrecioUnitario() : null; }
	
	@GridColumn(label = "@@PorcentajeOS", width = 50, wrapText = false, sortable = true, cellToolTipText = PrecioAfiliadoToolTipText.class, showColumn = ShowColPrecioAfiliado.class)
	public BigDecimal getPorcentajeCobertura() { return getProducto().getCobertura() != null ? getProducto().getCobertura().getPorcentajeCobertura() : null; }
	
	@GridColumn(label = "@@PorcentajeFcia", width = 50, wrapText = false, sortable = true, cellToolTipText = PrecioAfiliadoToolTipText.class, showColumn = ShowColPrecioAfiliado.class)
	public BigDecimal getPorcentajeFarmacia() { return getProducto().getCobertura() != null ? getProducto().getCobertura().getPorcentajeDescuento() : null; }

	public static class ShowColPrecioAfiliado implements ShowColumnValidator
		{
		public boolean show() { return CONVENIO != null; }
		}
	
	// The header text comes from Convenio1ColumnLabel instead of a fixed label, so it follows
	// whichever agreement is stored in CONVENIO1.
	@GridColumn(columnLabel = Convenio1ColumnLabel.class, width = 120, cellToolTipText = PrecioConvenio1ToolTipText.class, showColumn = ShowColPrecioConvenio1.class)
	public BigDecimal getPrecioConvenio1() 
		{ 
		return getProducto().getCoberturaConvenio1() != null ? getProducto().getCoberturaConvenio1().getPrecioUnitario() : null;
		}

	public static class Convenio1ColumnLabel extends ColumnLabelAdapter
		{
		/**
		 * Collapses runs of spaces in the agreement name, so "A   B" becomes "A B". The fixed
		 * label is used when no agreement is set.
		 */
		public String getLabel() { return CONVENIO1 != null ? CONVENIO1.getNombre().replaceAll("[ ]+", " ") : "Pcio.Conv.1"; }
		}

	public static class ShowColPrecioConvenio1 implements ShowColumnValidator
		{
		public boolean show() { return CONVENIO1 != null; }
		}
	

	@GridColumn(columnLabel = Convenio2ColumnLabel.class, width = 120, cellToolTipText = PrecioConvenio2ToolTipText.class, showColumn = ShowColPrecioConvenio2.class)
	public BigDecimal getPrecioConvenio2() 
		{ 
		return getProducto().getCoberturaConvenio2() != null ? getProducto().getCoberturaConvenio2().getPrecioUnitario() : null;
		}

	public static class Convenio2ColumnLabel extends ColumnLabelAdapter
		{
		public String getLabel() { return CONVENIO2 != null ? CONVENIO2.getNombre().replaceAll("[ ]+", " ") : "Pcio.Conv.2"; }
		}

	public static class ShowColPrecioConvenio2 implements ShowColumnValidator
		{
		public boolean show() { return CONVENIO2 != null; }
		}

	
	// Each coverage tooltip returns that coverage's observation, or null when the coverage is
	// absent.
	public String getPrecioAfiliadoToolTipText()
		{
		return getProducto().getCobertura() != null ? getProducto().getCobertura().getObservacion() : null;
		}
	
	public String getPrecioConvenio1ToolTipText()
		{
		return getProducto().getCoberturaConvenio1() != null ? getProducto().getCoberturaConvenio1().getObservacion() : null;
		}

	public String getPrecioConvenio2ToolTipText()
		{
		return getProducto().getCoberturaConvenio2() != null ? getProducto().getCoberturaConvenio2().getObservacion() : null;
		}

	
	@GridColumn(label = "Imagen", hAlign = GridColumn.HorizontalAlignment.CENTER, vAlign = GridColumn.VerticalAlignment.MIDDLE, width = 200, editableChecker = FalseEditable.class, cellToolTipText = ImageToolTipText.class)
	public Image getThumbnail()
		{
		final Producto prod = getProducto();
		final String idProducto = getProductoId(prod);
		
		// The cached merged image is reused only when the product has its own image node, its
		// first group has group image nodes, and the cached image is still undisposed. In every
		// other case the merged image is rebuilt below.
		Image image = JFaceResources.getImage(idProducto);
		if (prod.getNodoPorProductoImagen() != null && prod.getGrupos() != null && ! prod.getGrupos().isEmpty()
			&& prod.getGrupos().get(0).getNodosPorGrupoImagen() != null)
			{
			//tiene imagenes propias => se retorna la imagen ya registrada, si sigue siendo valida
			
			if (image != null && ! image.isDisposed())
				return image;
			else
				{
				disposeAndRemoveImage(idProducto);
				}
			}
		
		// The two lists are kept parallel, so index i of the ids matches index i of the bytes. The
		// product's image comes first, then one entry per group whose own or parent image exists.
		List<String> imageIdsList = new ArrayList<String>();
		List<byte[]> imageBytesList = new ArrayList<byte[]>();
		
		final Imagen imagen = prod.getImagen();
		if (imagen != null)
			{
			imageIdsList.add(getImagenId(imagen));
			imageBytesList.add(imagen.getThumbnail());
			}
		
		if (prod.getGrupos() != null)
			for (GrupoBase grupoBase : prod.getGrupos())
				{
				Grupo grupo = (Grupo) grupoBase;
				NodoPorGrupoImagen nxgImagen = grupo.getImagenPropiaODelPadre(); //devuelve imagen propia o la del padre, o null
				if (nxgImagen == null) continue;
				imageIdsList.add(getImagenId(nxgImagen.getImagen()));
				imageBytesList.add(nxgImagen.getImagen().getThumbnail());
				}
		
		// Display.getCurrent() returns null off the SWT UI thread, so this getter relies on being
		// called from the grid's UI thread.
		image = ImageUtilsSWT.mergeImages(Display.getCurrent(), imageIdsList, imageBytesList, 48);

		// ImageRegistry.put rejects a key that is already registered, so the old image is disposed and removed
		// first. The removal happens even when the merge yields null.
		disposeAndRemoveImage(idProducto);
		if (image != null)
			JFaceResources.getImageRegistry().put(idProducto, image);
		
		return image;
		}

	// The "Producto:" and "Imagen:" prefixes keep keys apart in the shared registry; for example,
	// id 7 gives "Producto:7" and "Imagen:7".
	private String getProductoId(Producto producto)
		{
		return new StringBuilder().append("Producto:").append(producto.getId().toString()).toString(); 
		}

	private String getImagenId(Imagen imagen)
		{
		return new StringBuilder().append("Imagen:").append(imagen.getId().toString()).toString();
		}

	// Releases the merged product image plus every "Imagen:" key derived from the same product and
	// group images that getThumbnail passes to mergeImages.
	public void dispose()
		{
		disposeAndRemoveImage(getProductoId(getProducto()));
		
		Imagen imagen = getProducto().getImagen();
		if (imagen != null) disposeAndRemoveImage(getImagenId(imagen));
		
		if (getProducto().getGrupos() != null)
			for (GrupoBase grupoBase : getProducto().getGrupos())
				{
				Grupo grupo = (Grupo) grupoBase;
				NodoPorGrupoImagen nxgImagen = grupo.getImagenPropiaODelPadre();
				if (nxgImagen == null) continue;
				disposeAndRemoveImage(getImagenId(nxgImagen.getImagen()));
				}
		}
	
	// Disposes the image only while it is still live, then removes the key unconditionally, so a
	// later put under the same key is accepted.
	private void disposeAndRemoveImage(String imgId)
		{
		Image image = JFaceResources.getImage(imgId);
		if (image != null && ! image.isDisposed()) image.dispose();
		JFaceResources.getImageRegistry().remove(imgId);
		}

	// The product line appears only if the product has its own image. Groups with an image come
	// first, then a dashed line, then groups without one. A group that uses its parent's image
	// lists the parent above the line and itself below it. A null getGrupos() lists no groups.
	private String getImageToolTipText()
		{
		StringBuffer sb = new StringBuffer();
		
		if (getProducto().getImagen() != null) 
			sb.append("PRODUCTO: " + getProducto().getDescripcion());

		// se listan primero los grupos con imagen y despues los grupos sin imagen
		List<GrupoBase> gruposConImagenes = new ArrayList<GrupoBase>();
		List<GrupoBase> gruposSinImagenes = new ArrayList<GrupoBase>();
		if (getProducto().getGrupos() != null)
		for (GrupoBase grupoBase : getProducto().getGrupos())
			{
			Grupo grupo = (Grupo) grupoBase;
			NodoPorGrupoImagen nxgImagen = grupo.getImagenPropiaODelPadre();
			if (nxgImagen != null && nxgImagen.getGrupo() instanceof GrupoBase)
				gruposConImagenes.add((GrupoBase) nxgImagen.getGrupo());
			
			// This contains() check uses GrupoBase equality. A group whose image is its own is
			// already in the with-image list and is not repeated below the line.
			if (! gruposConImagenes.contains(grupoBase))
				gruposSinImagenes.add(grupo);
			}

		for (GrupoBase grupoBase : gruposConImagenes)
			{
			if (sb.length() > 0) sb.append('\n');
			sb.append(grupoBase.getTipoGrupo().getDescripcion());
			sb.append(": ");
			sb.append(grupoBase.getNombre().replaceAll("[ ]+", " "));
			}
		
		// The dashed separator is added whenever any text exists, even when no groups without an
		// image follow it.
		if (sb.length() > 0) sb.append("\n---------------------"); 
		//separar grupos con imagenes y sin imagenes
		for (GrupoBase grupoBase : gruposSinImagenes)
			{
			if (sb.length() > 0) sb.append('\n');
			sb.append(grupoBase.getTipoGrupo().getDescripcion());
			sb.append(": ");
			sb.append(grupoBase.getNombre().replaceAll("[ ]+", " "));
			}
		
		String observaciones = "";
		// Each non-empty observation is followed by its node in parentheses and a newline; for
		// example, "Frágil" at node N becomes "Frágil(N) \n".
		for(NodoPorProducto npp : getProducto().getNodosPorProducto())
			if(npp.getObservacion()!= null && npp.getObservacion().length() > 0)
				{
				observaciones = observaciones.concat(npp.getObservacion());
				observaciones = observaciones.concat("(" + npp.getNodo().toString() + ") \n");				
				}
		// Observations appear only when product or group text was already written; on their own
		// they yield an empty tooltip.
		if(observaciones.length() > 0 && sb.length() > 0)
			{
			if (sb.length() > 0) sb.append("\n---------------------\n");
			sb.append("OBSERVACIONES: " + observaciones);	
			}
		
		
		return sb.toString();
		}
	
	
	// Shows the name of the node where the product was created.
	@GridColumn(label = "@@NodoCreacion", width = 100, wrapText = false, sortable = true)
	public String getNodo() { return getProducto().getNodoCreacion().getNombreNodo(); }

	// The row's display text is the same description-or-name value shown in the Descripcion
	// column.
	public String getDisplayText() { return getNombre(); }
	
	@Override
	public boolean equals(Object obj)
		{
		// Rows compare by their wrapped Producto; when this row has no product, the check falls
		// back to Object identity.
		Producto objProducto = null;
		if (obj != null) objProducto = ((ProductoSearchGridRow)obj).getProducto();
		return getProducto() != null ?  getProducto().equals(objProducto) : super.equals(obj);
		}
	
	@Override
	public int hashCode()
		{
		// Narrows the product id to int, keeping the low 32 bits, so an id of 4294967297 hashes to
		// 1.
		return getProducto() != null ?  Long.valueOf(getProducto().getId()).intValue() : super.hashCode();
		}
	
	// This column and the other Brazil-specific tax columns are visible only when the Touch and
	// Sale Brasil parameter is on.
	@GridColumn(label = "Cód. Barra" ,width = 100, wrapText = false, sortable = true, showColumn = PadronizarColunasBrasil.class)
	public String getCodigoBarra() { return getProducto().getCodigoBarra(); }
	
	@GridColumn(label = "Unid. Medida" , width = 100, wrapText = false, sortable = true, showColumn = PadronizarColunasBrasil.class)
	public String getUnidadeMedida() { return getProducto().getUnidadDeMedida(); }

	@GridColumn(label = "Situação Tributária" , width = 100, wrapText = false, sortable = true, showColumn = PadronizarColunasBrasil.class)
	public String getSt() { return getProducto().getSituacaoTributaria(); }

	@GridColumn(label = "IAT" , width = 100, wrapText = false, sortable = true, showColumn = PadronizarColunasBrasil.class)
	public String getIat() { return getProducto().getIat(); }

	@GridColumn(label = "IPPT" , width = 100, wrapText = false, sortable = true, showColumn = PadronizarColunasBrasil.class)
	public String getIppt() { return getProducto().getIppt(); }
	
	
	
	public static class PadronizarColunasBrasil implements ShowColumnValidator
		{
		public boolean show() { return Parametro.getManagerInstance().getUsaTouchAndSaleBrasil(); }
		}

	
	// Declared static so that EstadoCellColor can call it with any row. The flag is a Boolean, and
	// both null and false mean no colour.
	public static Color getColorParaMostrarProductoDeshabilitadoPorCodigoBarra(ProductoSearchGridRow row)
		{
		if (row != null && row.getProducto() != null 
				&& Boolean.TRUE.equals(row.getProducto().getMostrarEnColorProductoDeshabilitadoPorCodigoBarra()))
			{
			return GUIHelper.COLOR_LIGHT_YELLOW;
			}
		
		return null;
		}
	
	}
