/*
 * Wraps a Producto as one row of a multiselect search grid that lists the product being replaced
 * and its replacement candidates. Each annotated getter supplies one column, and the nested static
 * classes supply cell colours, tooltips, column labels and show/hide rules that the grid framework
 * instantiates from the annotations. The static CONVENIO, CONVENIO1 and CONVENIO2 fields are
 * shared by every row; they are read whenever the grid asks whether to show or how to label the
 * agreement-price columns. getThumbnail caches a merged image in the global JFace image registry
 * under a per-product key, and dispose() removes it again.
 */
package com.brinovik.ftpos.commons.search.productoreemplazo;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.images.ImageUtilsSWT;
import com.brinovik.ftpos.commons.search.BaseMultiselectSearchGridRow;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.ColumnLabelAdapter;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.ShowColumnValidator;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.grupo.modelo.AbstractGrupo;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.grupo.modelo.NodoPorGrupoImagen;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Display order comes from GridColumnOrder, not from the order of the getters below; each entry
 * names a column property, and the "nombre" column stays frozen when scrolling horizontally.
 */
@Grid(
	multiselect = true,
	freezableColumn = "nombre"
)
@GridColumnOrder(order={
		"selected",
		"cantidad",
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
		"reglaReemplazo",
		"observacionesRegla",
		"thumbnail",
		"nodo",
		"st",
		"iat",
		"ippt",
		"esReemplazo"
})
public class ProductoReemplazoSearchGridRow extends BaseMultiselectSearchGridRow<Producto> implements OneLineBigHeaderFTPosConfiguredGridRow {
	
	// True only for the row of the product being replaced; it drives the green background in both
	// cell-colour classes and the "NO" value of the EsReemplazo column.
	private boolean isProductoOriginal = false;
	// Shown as given in the Cantidad column; the row never changes it.
	private final BigDecimal cantidad;
	// Character limit for the name column: a description or name longer than 25 characters is
	// swapped for the short name.
	private final int anchoNombreProducto = 25;
	// May be null, in which case both rule columns show an empty string.
	private final PromocionPrioridad promoUso;
	
	// Rows always start unselected, whatever the base class sets.
	public ProductoReemplazoSearchGridRow(Producto producto, boolean isProductoOriginal, BigDecimal cantidad, PromocionPrioridad promoUso) {
		super(producto);
		this.isProductoOriginal = isProductoOriginal;
		this.promoUso = promoUso;
		this.cantidad = cantidad;
		setSelected(false);
	}

	
	public boolean isProductoOriginal(){
		return isProductoOriginal;
	}
	
    // Only the argument is null-checked; the text itself is read through getProducto(). Example:
    // an empty description with a 30-character nombre gives 30 > 25, so getNombreCorto() is
    // returned; a 20-character description is returned as is.
    private String getNombreProducto(Producto producto)
    {
    	if(producto == null){
    		return "";
    	}
        String nombre;
        if (getProducto().getDescripcion() == null || getProducto().getDescripcion().isEmpty())
            nombre = getProducto().getNombre();
        else
            nombre = getProducto().getDescripcion();
        if (nombre.length() > anchoNombreProducto)
            
            nombre = getProducto().getNombreCorto();
        return nombre;
    }

	public Producto getProducto()
    {
        return getBaseEntity();
    }

    // Used only by the name column. Precedence is: original product is green; otherwise the yellow
    // barcode colour (or null) is the base, and a non-ACTIVO state replaces it with a red shade.
    public static class EstadoCellColor implements CellColor<ProductoReemplazoSearchGridRow>{
		@Override
		public Color getBackgroundColor(
				ProductoReemplazoSearchGridRow row) {
			Color color;
			if(row.isProductoOriginal()){
				color = GUIHelper.COLOR_LIGHT_GREEN;
			}else{
				color = getColorParaMostrarProductoDeshabilitadoPorCodigoBarra(row);			
				Producto p = row.getProducto();
				// A state that is neither ACTIVO, BAJA nor INACTIVO leaves the base colour
				// untouched.
				if (p != null && p.getEstado() != null && !Estado.ACTIVO.equals(p.getEstado().getId())) {
					Color red = GUIHelper.COLOR_LIGHT_RED;
					if (Estado.BAJA.equals(p.getEstado().getId())) {
						// BAJA uses factor 0.4 and INACTIVO 0.7, so the two inactive states get
						// different shades of the same red.
						color = GUIHelper.getBrighterColor(red, 0.4f);
					} else if (Estado.INACTIVO.equals(p.getEstado().getId())) {
						color = GUIHelper.getBrighterColor(red, 0.7f);
					}
				}
			}
			return color;
		}

		@Override
		public Color getForegroundColor(ProductoReemplazoSearchGridRow row) {
			return null;
		}
	}

	@GridColumn(
	        label = "@@Descripcion",
        	width = 210,
        	wrapText = false,
        	sortable=true,
        	cellColor=EstadoCellColor.class,
        	cellToolTipText = ProductoReemplazoSearchGridRow.NombreToolTipText.class
	)
	public String getNombre()
	{
	    return getNombreProducto(getProducto());
	}

	public static class NombreToolTipText extends ToolTipTextAdapter<ProductoReemplazoSearchGridRow> {

		@Override
		public String getText(ProductoReemplazoSearchGridRow row) {
			return row.getNombre();
		}
	}

	public static class FabricanteToolTipText extends ToolTipTextAdapter<ProductoReemplazoSearchGridRow> {
		
		@Override
		public String getText(ProductoReemplazoSearchGridRow row) {
			return row.getFabricante();
		}
	}
	
    @GridColumn(
        label = "@@com.brinovik.ftweb.model.constant.Commons.subtitle.Fabricante",
        width = 120,
        wrapText = false,
        sortable = true,
        cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class,
        cellToolTipText = FabricanteToolTipText.class
    )
    public String getFabricante()
    {
        // A missing manufacturer yields an empty string, so the cell, its tooltip and sorting all
        // see "" rather than null.
        if (getProducto().getFabricante() == null)
            return "";
        else
            return getProducto().getFabricante().getNombre();
    }

    @GridColumn(
            label = "@@Stock",
            width = 50,
            wrapText = false,
        sortable = true,
        cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class,
        numberFormatPattern = "#,##0"
    )
	public BigDecimal getStock()
	{
	    return getProducto().getStockActual();
	}

    // Not a grid column, since it has no GridColumn annotation; it returns null when the product
    // has no per-node stock record.
    public BigDecimal getStockPendiente() {
        return getProducto().getNodoPorProductoStock() != null ? getProducto().getNodoPorProductoStock().getStockPendiente() : null;
    }

    /**
     * Devuelve el precio del producto que varía por nodo
     */
    @GridColumn(
            label = "@@PrecioVenta",
            width = 70,
        wrapText = false,
        sortable = true,
        cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class
    )
    public BigDecimal getPrecioVenta() {
        return getProducto().getPrecioVentaNodo();
    }

    @GridColumn(
            label = "@@PrecioFinal",
            width = 70,
        wrapText = false,
        sortable = true,
        cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class,
		showColumn = ShowColPrecioAfiliado.class,
        cellToolTipText = PrecioAfiliadoToolTipText.class
    )
	public BigDecimal getPrecioFinal()
	{
	    // Null when the product has no coverage; the column is visible only while CONVENIO is set.
	    return getProducto().getCobertura() != null ? getProducto().getCobertura().getPrecioUnitario()	: null;
	}

    @GridColumn(
            label = "@@PorcentajeOS",
            width = 50,
        wrapText = false,
        sortable = true,
        cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class,
		showColumn = ShowColPrecioAfiliado.class,
        cellToolTipText = PrecioAfiliadoToolTipText.class
    )
	public BigDecimal getPorcentajeCobertura()
	{
	    return getProducto().getCobertura() != null ? getProducto().getCobertura().getPorcentajeCobertura() : null;
	}

    @GridColumn(
            label = "@@PorcentajeFcia",
            width = 50,
        wrapText = false,
        sortable = true,
        cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class,
		showColumn = ShowColPrecioAfiliado.class,
        cellToolTipText = PrecioAfiliadoToolTipText.class
    )
	public BigDecimal getPorcentajeFarmacia()
	{
	    return getProducto().getCobertura() != null ? getProducto().getCobertura().getPorcentajeDescuento() : null;
	}
	
	// Shared by all rows: when non-null, the three coverage columns (final price, coverage
	// percentage, pharmacy percentage) are shown.
	public static Entidad CONVENIO = null;
	
	// Evaluated by the grid when it decides column visibility, so a change to CONVENIO takes
	// effect the next time the columns are laid out.
	public static class ShowColPrecioAfiliado implements ShowColumnValidator {

		public boolean show() {
			if(CONVENIO != null){
				return true;
			}else{
				return false;
			}
		}
	}

	public static class PrecioAfiliadoToolTipText extends ToolTipTextAdapter<ProductoReemplazoSearchGridRow> {

		@Override
		public String getText(ProductoReemplazoSearchGridRow row) {
			return row.getPrecioAfiliadoToolTipText();
		}
	}

	public String getPrecioAfiliadoToolTipText(){
		
		// All three coverage columns share this tooltip, which shows the coverage observation or
		// null.
		return	getProducto().getCobertura() != null ? getProducto().getCobertura().getObservacion() : null;		
	}

	// When non-null, it both shows the first agreement-price column and supplies that column's
	// header text.
	public static Entidad CONVENIO1 = null;

	@GridColumn(
            columnLabel = ProductoReemplazoSearchGridRow.Convenio1ColumnLabel.class,
            width = 70,
        cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class,
        showColumn = ShowColPrecioConvenio1.class,
        cellToolTipText = PrecioConvenio1ToolTipText.class
    )
	public BigDecimal getPrecioConvenio1()
	{
	    return getProducto().getCoberturaConvenio1() != null ? getProducto().getCoberturaConvenio1().getPrecioUnitario() : null;
	}
	
	public static class Convenio1ColumnLabel extends ColumnLabelAdapter{
		
		public String getLabel(){
			// Runs of spaces collapse to one, e.g. "Plan   Norte" becomes "Plan Norte"; without an
			// agreement the fixed fallback label is used.
			return CONVENIO1 != null ? CONVENIO1.getNombre().replaceAll("[ ]+", " ") : "Pcio.Conv.1";
		}
	}

	public static class ShowColPrecioConvenio1 implements ShowColumnValidator{
		
		public boolean show() {
			if(CONVENIO1 != null){
				return true;
			}else{
				return false;
			}
		}
	}

	public static class PrecioConvenio1ToolTipText extends ToolTipTextAdapter<ProductoReemplazoSearchGridRow> {

		@Override
		public String getText(ProductoReemplazoSearchGridRow row) {
			return row.getPrecioConvenio1ToolTipText();
		}
	}
	
	public String getPrecioConvenio1ToolTipText(){
		
		return	getProducto().getCoberturaConvenio1() != null ? getProducto().getCoberturaConvenio1().getObservacion() : null;		
	}

	// Second agreement slot; it works exactly like CONVENIO1 for its own column.
	public static Entidad CONVENIO2 = null;

	@GridColumn(
			columnLabel = ProductoReemplazoSearchGridRow.Convenio2ColumnLabel.class, 
			width = 70,
			cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class,
			showColumn = ShowColPrecioConvenio2.class,
            cellToolTipText = PrecioConvenio2ToolTipText.class
    )
	public BigDecimal getPrecioConvenio2()
	{
	    return getProducto().getCoberturaConvenio2() != null ? getProducto().getCoberturaConvenio2().getPrecioUnitario() : null;
	}
	
	public static class Convenio2ColumnLabel extends ColumnLabelAdapter{
		
		public String getLabel(){
			// Same label rule as Convenio1ColumnLabel, with its own fallback text.
			return CONVENIO2 != null ? CONVENIO2.getNombre().replaceAll("[ ]+", " ") : "Pcio.Conv.2";
		}
	}

	public static class ShowColPrecioConvenio2 implements ShowColumnValidator{
		
		public boolean show() {
			if(CONVENIO2 != null){
				return true;
			}else{
				return false;
			}
		}
	}

	public static class PrecioConvenio2ToolTipText extends ToolTipTextAdapter<ProductoReemplazoSearchGridRow> {

		@Override
		public String getText(ProductoReemplazoSearchGridRow row) {
			return row.getPrecioConvenio2ToolTipText();
		}
	}

	public String getPrecioConvenio2ToolTipText(){
		
		return	getProducto().getCoberturaConvenio2() != null ? getProducto().getCoberturaConvenio2().getObservacion() : null;		
	}
	
	@GridColumn(
            label = "Imagen",
            hAlign = GridColumn.HorizontalAlignment.CENTER,
            vAlign = GridColumn.VerticalAlignment.MIDDLE,
    	    width = 200,
    	    editableChecker = FalseEditable.class,
            cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class,
            cellToolTipText = ProductoReemplazoSearchGridRow.ImageToolTipText.class
	)
	public Image getThumbnail() {
		// The registry key is built from the product id, so every row of the same product shares
		// one cached image.
		Producto prod = getProducto();
		String idProducto = getProductoId(prod);
		Image image = JFaceResources.getImage(idProducto);
		// The cache is consulted only when the product has a node image record and its first group
		// has node images; if the cached image is missing or disposed, the key is cleared and the
		// image is rebuilt. Otherwise the image is rebuilt on every call.
		if (prod.getNodoPorProductoImagen() != null && prod.getGrupos() != null && !prod.getGrupos().isEmpty() && prod.getGrupos().get(0).getNodosPorGrupoImagen() != null) {
			if (image != null && !image.isDisposed()) 
				return image;
			disposeAndRemoveImage(idProducto);
		}
		// Se arma la imagen combinando la del producto y las de sus grupos
	    List<String> imageIdsList = new ArrayList<String>();
	    // Kept parallel to imageIdsList: index i in both lists describes the same image, with the
	    // product's own image first and then one image per group in group order.
	    List<byte[]> imageBytesList = new ArrayList<byte[]>();
		Imagen imagen = prod.getImagen();
        if (imagen != null) {
        	imageIdsList.add(getImagenId(imagen));
            imageBytesList.add(imagen.getThumbnail());
        }
		if (prod.getGrupos() != null) {
			for (GrupoBase grupoBase : prod.getGrupos()) {
				// Every group is cast to Grupo, so a group of another type throws
				// ClassCastException here.
				Grupo grupo = (Grupo)grupoBase;
				NodoPorGrupoImagen nxgImagen = grupo.getImagenPropiaODelPadre();
				// Groups with neither their own image nor a parent image add nothing to the merge.
				if (nxgImagen == null) continue;
				imageIdsList.add(getImagenId(nxgImagen.getImagen()));
                imageBytesList.add(nxgImagen.getImagen().getThumbnail());
			}
		}
		// Display.getCurrent() is non-null only on the SWT UI thread, so this getter must be
		// called from that thread; 48 is passed to mergeImages as its size argument.
		image = ImageUtilsSWT.mergeImages(Display.getCurrent(), imageIdsList, imageBytesList, 48);
		// JFace ImageRegistry.put rejects a key that is already registered, so the old image is
		// disposed and removed first. When merging yields null, the key is simply left empty.
		disposeAndRemoveImage(idProducto);
		if (image != null) {
			JFaceResources.getImageRegistry().put(idProducto, image);
		}
		return image;
	}

	// The "Producto:" and "Imagen:" prefixes keep a product and an image with the same numeric id
	// under different registry keys.
	private String getProductoId(Producto producto) {
		return new StringBuilder("Producto:").append(producto.getId().toString()).toString();
	}

	private String getImagenId(Imagen imagen) {
		return new StringBuilder("Imagen:").append(imagen.getId().toString()).toString();
	}
	
	// Clears the merged product image and also the registry keys of each component image, which
	// are the same ids passed to mergeImages in getThumbnail.
	public void dispose() {
		disposeAndRemoveImage(getProductoId(getProducto()));
		Imagen imagen = getProducto().getImagen();
		if (imagen != null) {
			disposeAndRemoveImage(getImagenId(imagen));
		}
		if (getProducto().getGrupos() != null) {
			for (GrupoBase grupoBase : getProducto().getGrupos()) {
				Grupo grupo = (Grupo)grupoBase;
				NodoPorGrupoImagen nxgImagen = grupo.getImagenPropiaODelPadre();
				if (nxgImagen == null) continue;
				disposeAndRemoveImage(getImagenId(nxgImagen.getImagen()));
			}
		}
	}

	// Disposal is skipped for a missing or already disposed image, but the key is removed in every
	// case, so repeated calls are harmless.
	private void disposeAndRemoveImage(String imgId) {
		Image image = JFaceResources.getImage(imgId);
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
		JFaceResources.getImageRegistry().remove(imgId);
	}
	
    public static class ImageToolTipText extends ToolTipTextAdapter<ProductoReemplazoSearchGridRow> {

		@Override
		public String getText(ProductoReemplazoSearchGridRow row) {
			return row.getImageToolTipText();
		}
	}

	// Used by every column except the name; unlike EstadoCellColor it ignores product state and
	// the barcode flag, and null leaves the grid's default background.
	public static class ProductoOriginalCellColor implements CellColor<ProductoReemplazoSearchGridRow>{
		@Override
		public Color getBackgroundColor(
				ProductoReemplazoSearchGridRow row) {
			if(row.isProductoOriginal){
				return GUIHelper.COLOR_LIGHT_GREEN;
			}else{
				return null;
			}
		}

		@Override
		public Color getForegroundColor(ProductoReemplazoSearchGridRow row) {
			return null;
		}
	}
	
	// The tooltip is built in order: a product line if it has an image, then the groups supplying
	// images, a dashed separator, the remaining groups, and finally node observations.
	private String getImageToolTipText() {
		StringBuffer sb = new StringBuffer();
		if (getProducto().getImagen() != null) {
			sb.append(new StringBuilder("PRODUCTO: ").append(getProducto().getDescripcion()).toString());
		}
		List<GrupoBase> gruposConImagenes = new ArrayList<GrupoBase>();
		List<GrupoBase> gruposSinImagenes = new ArrayList<GrupoBase>();
		if (getProducto().getGrupos() != null) {
		for (GrupoBase grupoBase : getProducto().getGrupos()) {
			Grupo grupo = (Grupo)grupoBase;
			NodoPorGrupoImagen nxgImagen = grupo.getImagenPropiaODelPadre();
			if (nxgImagen != null) {
				AbstractGrupo grupoImagen = nxgImagen.getGrupo();
				// The group added here is the one that owns the image, which can be a parent
				// rather than the product's own group; the Object casts allow the type test across
				// the AbstractGrupo hierarchy.
				if ((Object) grupoImagen instanceof GrupoBase) {
					gruposConImagenes.add((GrupoBase) (Object) grupoImagen);
				}
			}
			// contains relies on equals: if a group's image comes from its parent, the parent is
			// listed above the separator and the group itself below it.
			if (!gruposConImagenes.contains(grupoBase)) {
				gruposSinImagenes.add(grupo);
			}
		}
		}
		for (GrupoBase grupoBase : gruposConImagenes) {
			if (sb.length() > 0) sb.append('\n');
			sb.append(grupoBase.getTipoGrupo().getDescripcion()); 
			sb.append(": ");
			sb.append(grupoBase.getNombre().replaceAll("[ ]+", " "));
		}
		// The separator is added whenever anything came before it, even when that is only the
		// product line.
		if (sb.length() > 0) sb.append("\n---------------------");
		for (GrupoBase grupoBase : gruposSinImagenes) {
			if (sb.length() > 0) sb.append('\n');
			sb.append(grupoBase.getTipoGrupo().getDescripcion());
			sb.append(": ");
			sb.append(grupoBase.getNombre().replaceAll("[ ]+", " "));
		}
		
		String observaciones = "";
		// getNodosPorProducto() is iterated without a null check, so it must return a list. Each
		// non-empty observation is followed by "(node) " and a newline.
		for(NodoPorProducto npp : getProducto().getNodosPorProducto()){
			if(npp.getObservacion() != null && npp.getObservacion().length() > 0){
				observaciones = observaciones.concat(npp.getObservacion());
				observaciones = observaciones.concat(new StringBuilder("(").append(npp.getNodo().toString()).append(") \n").toString());	
			}
		}
		
		// Observations are appended only when something else was already written; a product with
		// no image and no groups gets no observations in its tooltip.
		if(observaciones.length() > 0 && sb.length() > 0){
			if (sb.length() > 0) sb.append("\n---------------------\n");
			
			sb.append(new StringBuilder("OBSERVACIONES: ").append(observaciones).toString());
		}
		
		return sb.toString();
	}
	
	@GridColumn(
            label = "@@NodoCreacion",
            width = 100,
        wrapText = false,
        sortable = true,
        cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class
    )
	public String getNodo()
	{
	    // Assumes getNodoCreacion() is non-null.
	    return getProducto().getNodoCreacion().getNombreNodo();
	}
	
	@Override
	public String getDisplayText() {
		return getNombre();
	} 
	
	@Override
	public boolean equals(Object obj){
		Producto objProducto = null;
		if(obj != null){
			// The argument is cast without a type check, so it must be a
			// ProductoReemplazoSearchGridRow or null.
			objProducto = ((ProductoReemplazoSearchGridRow) obj).getProducto();		
		}
		
		// Rows are compared only by their products, so an original row and a replacement row for
		// the same product are equal whatever their quantity or rule.
		return getProducto() != null ? getProducto().equals(objProducto) : super.equals(obj);
	}
	
	@Override
	public int hashCode(){
		// The id is narrowed with intValue, keeping its low 32 bits; for example, id 4294967297
		// hashes to 1.
		return getProducto() != null ? Long.valueOf(getProducto().getId()).intValue() : super.hashCode();
	}

	@GridColumn(
            label = "Cantidad",
            width = 50,
        wrapText = false,
        sortable = true,
        cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class,
        numberFormatPattern = "#,##0"
    )
	public BigDecimal getCantidad(){		
	    return this.cantidad;
	}
	
	
	/*BRASIL INICIO*/
    @GridColumn(
        label = "Cód. Barra",
        width = 100,
        wrapText = false,
        sortable = true,
        cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class,
        showColumn = PadronizarColunasBrasil.class
    )
	public String getCodigoBarra(){		
	    // The barcode, unit, tax-situation, IAT and IPPT columns all use PadronizarColunasBrasil
	    // for visibility.
	    return getProducto().getCodigoBarra();
	}

    @GridColumn(
        label = "Unid. Medida",
        width = 100,
        wrapText = false,
        sortable = true,
        cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class,
        showColumn = PadronizarColunasBrasil.class
    )
	public String getUnidadeMedida(){		
	    return getProducto().getUnidadDeMedida();
	}
    
    @GridColumn(
        label = "Situação Tributária",
        width = 100,
        wrapText = false,
        sortable = true,
        cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class,
        showColumn = PadronizarColunasBrasil.class
    )
	public String getSt(){		
	    return getProducto().getSituacaoTributaria();
	}
    
    @GridColumn(
        label = "IAT",
        width = 100,
        wrapText = false,
        sortable = true,
        cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class,
        showColumn = PadronizarColunasBrasil.class
    )
	public String getIat(){		
	    return getProducto().getIat();
	}
    
    @GridColumn(
        label = "IPPT",
        width = 100,
        wrapText = false,
        sortable = true,
        cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class,
        showColumn = PadronizarColunasBrasil.class
    )
	public String getIppt(){		
	    return getProducto().getIppt();
	}
    

    @GridColumn(
            label = "@@EsReemplazo",
            width = 80,
        wrapText = false,
        sortable = true,
        cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class
    )
    public String getEsReemplazo(){		
        // "NO" marks the original product and "SI" marks every replacement candidate.
        return isProductoOriginal() ? "NO" : "SI";
    }
    
    @GridColumn(
        label = "@@ReglaReemplazo",
        width = 400,
        wrapText = false,
        sortable = true,
        cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class
    )
    public String getReglaReemplazo(){		
        if(promoUso == null){
        	return "";
        }
        // The rule column shows the priority object's toString() text.
        return promoUso.toString();
    }
    
    @GridColumn(
            label = "@@ObservacionesRegla",
            width = 200,
        wrapText = false,
	        sortable = true,
	        cellColor=ProductoReemplazoSearchGridRow.ProductoOriginalCellColor.class
    )
    public String getObservacionesRegla(){		
        if(promoUso == null){
        	return "";
        }
        return promoUso.getObservaciones();
    }
    
    public static class PadronizarColunasBrasil implements ShowColumnValidator{
		
		public boolean show() {
			// Read from the parameter manager on every call, so the Brazil-specific columns follow
			// the current parameter value.
			return Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();
		}
	}
    
    // Yellow only when the product flag is Boolean.TRUE; a null or false flag, or a null row or
    // product, gives null. EstadoCellColor uses the result as its base colour before applying any
    // state shades.
    public static Color getColorParaMostrarProductoDeshabilitadoPorCodigoBarra(ProductoReemplazoSearchGridRow row){
    	Color color = null;
		if(row != null && row.getProducto() != null && Boolean.TRUE.equals(row.getProducto().getMostrarEnColorProductoDeshabilitadoPorCodigoBarra())){
			color = GUIHelper.COLOR_LIGHT_YELLOW;
		}
		return color;
    }
}
