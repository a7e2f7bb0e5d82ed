/*
 * Renders a detail record of a fixed-width order file from nineteen string fields set through
 * setters. Getters turn null into an empty string, and both renderers read through them, writing
 * 'P' and then the 19 values in a 20-field layout of 235 characters when every value fits.
 * toStringByPurchaseOrder and toStringByPendingDistrOrder produce identical text. Only the record
 * number and the sales-unit quantity are parsed and zero-filled; everything else is left-justified
 * text.
 */
package com.brinovik.ftpos.sftpdds.util.pedidodistribucionfile;

/**
 * Fill it with setters, then call a renderer. numRegistro and cantidadUnidadesVenta must first be
 * set to int strings, or rendering throws.
 */
public class FileDDSPedidoRow {

	/**
	 * Written as field 1 of each detail line, where the header writes 'C' and the footer 'F'.
	 */
	private final static char TIPO_REGISTRO = 'P';

	/**
	 * Rendered zero-filled to six digits, so it must parse as an int, and values of a million or
	 * more widen the line.
	 */
	private String numRegistro;
	private String codigoMatSAP;
	private String codigoMSP;
	private String codigoBarra;
	/**
	 * Two characters, written as given after the 18-character bar code.
	 */
	private String tipoCodigoBarra;
	private String drogaComercial;
	private String numeroLote;
	/**
	 * Rendered as a zero-filled ten-digit int, unlike cantidadUnidadesDosis, which is kept as
	 * text.
	 */
	private String cantidadUnidadesVenta;
	private String cantidadUnidadesDosis;
	private String descuentoDrogueria;
	private String descuentoTerceros;
	private String numeroAutorizacion;
	/**
	 * Price and discount fields are copied as text with no decimal format or rounding applied, so
	 * callers must format them before setting.
	 */
	private String precioTerceros;
	private String descuentoOC;
	/**
	 * Goes into the widest slot, 40 characters; longer text is not cut and pushes later fields
	 * right.
	 */
	private String descripcionMaterial;
	private String vencimientoLote;
	/**
	 * A four-character code written as given; a longer code shifts the marcaAplica flag and the
	 * change date.
	 */
	private String condicionPago;
	private String marcaAplica;
	/**
	 * Last field of the line: 8 characters starting at offset 227.
	 */
	private String fechaCambio;

	/**
	 * Like every getter here, returns an empty string for null. For text fields that yields
	 * blanks, but for numRegistro it makes Integer.valueOf throw NumberFormatException.
	 */
	public String getNumRegistro() {
		return (this.numRegistro!=null)?this.numRegistro:"";
	}

	public void setNumRegistro(String numRegistro) {
		this.numRegistro = numRegistro;
	}

	public String getCodigoMatSAP() {
		return (this.codigoMatSAP!=null)?this.codigoMatSAP:"";
	}

	public void setCodigoMatSAP(String codigoMatSAP) {
		this.codigoMatSAP = codigoMatSAP;
	}

	public String getCodigoMSP() {
		return (this.codigoMSP!=null)?this.codigoMSP:"";
	}

	public void setCodigoMSP(String codigoMSP) {
		this.codigoMSP = codigoMSP;
	}

	public String getCodigoBarra() {
		return (this.codigoBarra!=null)?this.codigoBarra:"";
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public String getTipoCodigoBarra() {
		return (this.tipoCodigoBarra!=null)?this.tipoCodigoBarra:"";
	}

	public void setTipoCodigoBarra(String tipoCodigoBarra) {
		this.tipoCodigoBarra = tipoCodigoBarra;
	}

	public String getDrogaComercial() {
		return (this.drogaComercial!=null)?this.drogaComercial:"";
	}

	public void setDrogaComercial(String drogaComercial) {
		this.drogaComercial = drogaComercial;
	}

	public String getNumeroLote() {
		return (this.numeroLote!=null)?this.numeroLote:"";
	}

	public void setNumeroLote(String numeroLote) {
		this.numeroLote = numeroLote;
	}

	public String getCantidadUnidadesVenta() {
		return (this.cantidadUnidadesVenta!=null)?this.cantidadUnidadesVenta:"";
	}

	public void setCantidadUnidadesVenta(String cantidadUnidadesVenta) {
		this.cantidadUnidadesVenta = cantidadUnidadesVenta;
	}

	public String getCantidadUnidadesDosis() {
		return (this.cantidadUnidadesDosis!=null)?this.cantidadUnidadesDosis:"";
	}

	public void setCantidadUnidadesDosis(String cantidadUnidadesDosis) {
		this.cantidadUnidadesDosis = cantidadUnidadesDosis;
	}

	public String getDescuentoDrogueria() {
		return (this.descuentoDrogueria!=null)?this.descuentoDrogueria:"";
	}

	public void setDescuentoDrogueria(String descuentoDrogueria) {
		this.descuentoDrogueria = descuentoDrogueria;
	}

	public String getDescuentoTerceros() {
		return (this.descuentoTerceros!=null)?this.descuentoTerceros:"";
	}

	public void setDescuentoTerceros(String descuentoTerceros) {
		this.descuentoTerceros = descuentoTerceros;
	}

	public String getNumeroAutorizacion() {
		return (this.numeroAutorizacion!=null)?this.numeroAutorizacion:"";
	}

	public void setNumeroAutorizacion(String numeroAutorizacion) {
		this.numeroAutorizacion = numeroAutorizacion;
	}

	public String getPrecioTerceros() {
		return (this.precioTerceros!=null)?this.precioTerceros:"";
	}

	public void setPrecioTerceros(String precioTerceros) {
		this.precioTerceros = precioTerceros;
	}

	public String getDescuentoOC() {
		return (this.descuentoOC!=null)?this.descuentoOC:"";
	}

	public void setDescuentoOC(String descuentoOC) {
		this.descuentoOC = descuentoOC;
	}

	public String getDescripcionMaterial() {
		return (this.descripcionMaterial!=null)?this.descripcionMaterial:"";
	}

	public void setDescripcionMaterial(String descripcionMaterial) {
		this.descripcionMaterial = descripcionMaterial;
	}

	public String getVencimientoLote() {
		return (this.vencimientoLote!=null)?this.vencimientoLote:"";
	}

	public void setVencimientoLote(String vencimientoLote) {
		this.vencimientoLote = vencimientoLote;
	}

	public String getCondicionPago() {
		return (this.condicionPago!=null)?this.condicionPago:"";
	}

	public void setCondicionPago(String condicionPago) {
		this.condicionPago = condicionPago;
	}

	public String getMarcaAplica() {
		return (this.marcaAplica!=null)?this.marcaAplica:"";
	}

	public void setMarcaAplica(String marcaAplica) {
		this.marcaAplica = marcaAplica;
	}

	public String getFechaCambio() {
		return (this.fechaCambio!=null)?this.fechaCambio:"";
	}

	public void setFechaCambio(String fechaCambio) {
		this.fechaCambio = fechaCambio;
	}

	/**
	 * Builds the detail line in layout order. Each %-Ns pads with trailing spaces to at least N
	 * characters and never truncates, so field offsets hold only while every value fits its width.
	 */
	public String toStringByPurchaseOrder() {
		// Built by string concatenation, one field at a time, in the exact order the layout
		// defines.
		String line="";
		//Campo 1 - Tipo Registro (1)
		line += String.format("%-1s", FileDDSPedidoRow.TIPO_REGISTRO);
		
		//Campo 2 - Número de Registro (6)
		int widthRegistro = 6;
		// Record 7 becomes 000007, and since Integer.valueOf accepts a leading sign, -7 becomes
		// -00007.
		line += String.format("%0"+widthRegistro+"d", Integer.valueOf(this.getNumRegistro()));
		
		//Campo 3 - Código Material (SAP) (18)
		line += String.format("%-18s", this.getCodigoMatSAP());
		
		//Campo 4 - Codigo Material (MSP) (18)
		line += String.format("%-18s", this.getCodigoMSP());
		
		//Campo 5 - Codigo Barra del Producto (18)
		line += String.format("%-18s", this.getCodigoBarra());
		
		//Campo 6 - Tipo Codigo de Barras (2)
		line += String.format("%-2s", this.getTipoCodigoBarra());
		
		//Campo 7 - Droga Comercial (18)
		line += String.format("%-18s", this.getDrogaComercial());
		
		//Campo 8 - Campo Nª Lote (10)
		line += String.format("%-10s", this.getNumeroLote());
		
		//Campo 9 - Cantidad de Unidades Según Presentación Comercial (10)
		int widthCantidadUnidadesVenta = 10;
		// Sales units 25 become 0000000025, while the dose quantity in field 10 stays as 25
		// followed by eight spaces.
		line += String.format("%0"+widthCantidadUnidadesVenta+"d", Integer.valueOf(this.getCantidadUnidadesVenta()));
		
		//Campo 10 - Cantidad de Unidades Según Dosis (10)
		line += String.format("%-10s", this.getCantidadUnidadesDosis());
		
		//Campo 11 - Descuento Droguería (10)
		line += String.format("%-10s", this.getDescuentoDrogueria());
		
		//Campo 12 - Descuento Terceros (10)
		line += String.format("%-10s", this.getDescuentoTerceros());
		
		//Campo 13 - Numero Autorizacion (20)
		line += String.format("%-20s", this.getNumeroAutorizacion());
		
		//Campo 14 - Precio Terceros (13)
		line += String.format("%-13s", this.getPrecioTerceros());
		
		//Campo 15 - Valor Otras Condiciones (10)
		line += String.format("%-10s", this.getDescuentoOC());
		
		//Campo 16 - Descripcion de Material SAP (40)
		line += String.format("%-40s", this.getDescripcionMaterial());
		
		//Campo 17 - Fecha de Vencimiento Lote (8)
		line += String.format("%-8s", this.getVencimientoLote());
		
		//Campo 18 - Código Condición Pago del Lote (4)
		line += String.format("%-4s", this.getCondicionPago());

		//Campo 19 - Marca Aplica (1)
		line += String.format("%-1s", this.getMarcaAplica());
				
		//Campo 20 - Fecha Cambio (8)
		line +=  String.format("%-8s", this.getFechaCambio());
		
		
		// No newline is appended; when all values fit, the line is 235 characters, the same length
		// as the header.
		return line;
		
	}
	
	
	/**
	 * Identical to toStringByPurchaseOrder field for field, so a layout change must be made in
	 * both methods to keep them equal.
	 */
	public String toStringByPendingDistrOrder() {
		String line="";
		//Campo 1 - Tipo Registro (1)
		line += String.format("%-1s", FileDDSPedidoRow.TIPO_REGISTRO);
		
		//Campo 2 - Número de Registro (6)
		int widthRegistro = 6;
		// Uses the same six-digit zero fill and int parse as the purchase-order variant.
		line += String.format("%0"+widthRegistro+"d", Integer.valueOf(this.getNumRegistro()));
		
		//Campo 3 - Código Material (SAP) (18)
		line += String.format("%-18s", this.getCodigoMatSAP());
		
		//Campo 4 - Codigo Material (MSP) (18)
		line += String.format("%-18s", this.getCodigoMSP());
		
		//Campo 5 - Codigo Barra del Producto (18)
		line += String.format("%-18s", this.getCodigoBarra());
		
		//Campo 6 - Tipo Codigo de Barras (2)
		line += String.format("%-2s", this.getTipoCodigoBarra());
		
		//Campo 7 - Droga Comercial (18)
		line += String.format("%-18s", this.getDrogaComercial());
		
		//Campo 8 - Campo Nª Lote (10)
		line += String.format("%-10s", this.getNumeroLote());
		
		//Campo 9 - Cantidad de Unidades Según Presentación Comercial (10)
		int widthCantidadUnidadesVenta = 10;
		// Uses the same ten-digit zero fill; an empty or non-numeric quantity throws
		// NumberFormatException before any text is returned.
		line += String.format("%0"+widthCantidadUnidadesVenta+"d", Integer.valueOf(this.getCantidadUnidadesVenta()));
		
		//Campo 10 - Cantidad de Unidades Según Dosis (10)
		line += String.format("%-10s", this.getCantidadUnidadesDosis());
		
		//Campo 11 - Descuento Droguería (10)
		line += String.format("%-10s", this.getDescuentoDrogueria());
		
		//Campo 12 - Descuento Terceros (10)
		line += String.format("%-10s", this.getDescuentoTerceros());
		
		//Campo 13 - Numero Autorizacion (20)
		line += String.format("%-20s", this.getNumeroAutorizacion());
		
		//Campo 14 - Precio Terceros (13)
		line += String.format("%-13s", this.getPrecioTerceros());
		
		//Campo 15 - Valor Otras Condiciones (10)
		line += String.format("%-10s", this.getDescuentoOC());
		
		//Campo 16 - Descripcion de Material SAP (40)
		line += String.format("%-40s", this.getDescripcionMaterial());
		
		//Campo 17 - Fecha de Vencimiento Lote (8)
		line += String.format("%-8s", this.getVencimientoLote());
		
		//Campo 18 - Código Condición Pago del Lote (4)
		line += String.format("%-4s", this.getCondicionPago());

		//Campo 19 - Marca Aplica (1)
		line += String.format("%-1s", this.getMarcaAplica());
				
		//Campo 20 - Fecha Cambio (8)
		line +=  String.format("%-8s", this.getFechaCambio());
		
		
		// Returns the same 235-character line, without a newline, as the other renderer when all
		// values fit.
		return line;
		
	}
}
