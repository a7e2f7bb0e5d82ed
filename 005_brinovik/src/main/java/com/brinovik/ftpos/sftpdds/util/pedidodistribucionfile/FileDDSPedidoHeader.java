/*
 * Renders the header record of a fixed-width order file from twenty string fields set through
 * setters. Getters map null to an empty string, and the two renderers read through them, padding
 * each value to its layout width. toStringByPurchaseOrder and toStringByPendingDistrOrder share
 * the 24-field layout. They differ only in the version code in field 2 and in whether the client
 * number is written as text or as zero-filled digits. The numeric fields must hold parseable
 * integers before either renderer is called.
 */
package com.brinovik.ftpos.sftpdds.util.pedidodistribucionfile;

/**
 * A mutable bean with no constructor arguments: create it, call the setters, then call one
 * renderer. The renderers read the getters, so a subclass that overrides a getter changes the
 * output.
 */
public class FileDDSPedidoHeader {

	/**
	 * Written as field 1; the row and footer records write 'P' and 'F' in the same position.
	 */
	private final static char TIPO_REGISTRO = 'C';
	private final static String VERSION_ORDER = "100";
	/**
	 * Field 2 value for toStringByPendingDistrOrder, while toStringByPurchaseOrder writes
	 * VERSION_ORDER. Both codes are three characters, so every later field keeps the same offset
	 * in either variant.
	 */
	private final static String VERSION_PED = "005";
	
	/**
	 * All fields are nullable and unvalidated, and their getters return an empty string in place
	 * of null, so an unset text field becomes blanks of its width.
	 */
	private String numeroCliente;
	private String clave;
	private String codigoPami;
	private String numeroSecuncial;
	/**
	 * Written as given into the 8-character itinerary date field, with no date format checked or
	 * applied.
	 */
	private String fechaItinnerario;
	private String horaItininario;
	private String vuetaMostrador;
	private String numeroBolsa;
	private String usuarioPedido;
	private String cuitCliente;
	private String codigoPostalCliente;
	/**
	 * Takes the widest text slot, 28 characters, starting at offset 103 of the line.
	 */
	private String numeroConvenio;
	private String centroSuministro;
	private String remito;
	private String motivoPedido;
	private String canalDistribucion;
	private String clasePedido;
	/**
	 * Fields 21 to 23 get one character each, and a longer value is written whole and lengthens
	 * the line.
	 */
	private String marcaPedidoCompleto;
	private String noValidaCredito;
	private String noValidaCliente;

	public String getNumeroCliente() {
		return (this.numeroCliente!=null)?this.numeroCliente:"";
	}

	public void setNumeroCliente(String numeroCliente) {
		this.numeroCliente = numeroCliente;
	}

	public String getClave() {
		return (this.clave!=null)?this.clave:"";
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public String getCodigoPami() {
		return (this.codigoPami!=null)?this.codigoPami:"";
	}

	public void setCodigoPami(String codigoPami) {
		this.codigoPami = codigoPami;
	}

	/**
	 * Both renderers pass this result to Integer.valueOf, so an unset numeroSecuncial makes them
	 * throw NumberFormatException on the empty string.
	 */
	public String getNumeroSecuncial() {
		return (this.numeroSecuncial!=null)?this.numeroSecuncial:"";
	}

	public void setNumeroSecuncial(String numeroSecuncial) {
		this.numeroSecuncial = numeroSecuncial;
	}

	public String getFechaItinnerario() {
		return (this.fechaItinnerario!=null)?this.fechaItinnerario:"";
	}

	public void setFechaItinnerario(String fechaItinnerario) {
		this.fechaItinnerario = fechaItinnerario;
	}

	public String getHoraItininario() {
		return (this.horaItininario!=null)?this.horaItininario:"";
	}

	public void setHoraItininario(String horaItininario) {
		this.horaItininario = horaItininario;
	}

	public String getVuetaMostrador() {
		return (this.vuetaMostrador!=null)?this.vuetaMostrador:"";
	}

	public void setVuetaMostrador(String vuetaMostrador) {
		this.vuetaMostrador = vuetaMostrador;
	}

	public String getNumeroBolsa() {
		return (this.numeroBolsa!=null)?this.numeroBolsa:"";
	}

	public void setNumeroBolsa(String numeroBolsa) {
		this.numeroBolsa = numeroBolsa;
	}

	public String getUsuarioPedido() {
		return (this.usuarioPedido!=null)?this.usuarioPedido:"";
	}

	public void setUsuarioPedido(String usuarioPedido) {
		this.usuarioPedido = usuarioPedido;
	}

	public String getCuitCliente() {
		return (this.cuitCliente!=null)?this.cuitCliente:"";
	}

	public void setCuitCliente(String cuitCliente) {
		this.cuitCliente = cuitCliente;
	}

	public String getCodigoPostalCliente() {
		return (this.codigoPostalCliente!=null)?this.codigoPostalCliente:"";
	}

	public void setCodigoPostalCliente(String codigoPostalCliente) {
		this.codigoPostalCliente = codigoPostalCliente;
	}

	public String getNumeroConvenio() {
		return (this.numeroConvenio!=null)?this.numeroConvenio:"";
	}

	public void setNumeroConvenio(String numeroConvenio) {
		this.numeroConvenio = numeroConvenio;
	}

	public String getCentroSuministro() {
		return (this.centroSuministro!=null)?this.centroSuministro:"";
	}

	public void setCentroSuministro(String centroSuministro) {
		this.centroSuministro = centroSuministro;
	}

	public String getRemito() {
		return (this.remito!=null)?this.remito:"";
	}

	public void setRemito(String remito) {
		this.remito = remito;
	}

	public String getMotivoPedido() {
		return (this.motivoPedido!=null)?this.motivoPedido:"";
	}

	public void setMotivoPedido(String motivoPedido) {
		this.motivoPedido = motivoPedido;
	}

	public String getCanalDistribucion() {
		return (this.canalDistribucion!=null)?this.canalDistribucion:"";
	}

	public void setCanalDistribucion(String canalDistribucion) {
		this.canalDistribucion = canalDistribucion;
	}

	public String getClasePedido() {
		return (this.clasePedido!=null)?this.clasePedido:"";
	}

	public void setClasePedido(String clasePedido) {
		this.clasePedido = clasePedido;
	}

	public String getMarcaPedidoCompleto() {
		return (this.marcaPedidoCompleto!=null)?this.marcaPedidoCompleto:"";
	}

	public void setMarcaPedidoCompleto(String marcaPedidoCompleto) {
		this.marcaPedidoCompleto = marcaPedidoCompleto;
	}

	public String getNoValidaCredito() {
		return (this.noValidaCredito!=null)?this.noValidaCredito:"";
	}

	public void setNoValidaCredito(String noValidaCredito) {
		this.noValidaCredito = noValidaCredito;
	}

	public String getNoValidaCliente() {
		return (this.noValidaCliente!=null)?this.noValidaCliente:"";
	}

	public void setNoValidaCliente(String noValidaCliente) {
		this.noValidaCliente = noValidaCliente;
	}

	/**
	 * Concatenates the 24 fields in layout order. Each %-Ns pads on the right with spaces to at
	 * least N characters but never cuts, so a value longer than its width shifts every later
	 * field. Field 7 is always three blanks because no member feeds it.
	 */
	public String toStringByPurchaseOrder() {
		String line="";
		//Campo 1 - Tipo Registro (1)
		line += String.format("%-1s", FileDDSPedidoHeader.TIPO_REGISTRO);
		
		//Campo 2 - Version Mussupress (3)
		line += String.format("%-3s", FileDDSPedidoHeader.VERSION_ORDER);
		
		//Campo 3 - Numero Cliente (10)
		line += String.format("%-10s", this.getNumeroCliente());
		
		//Campo 4 - Clave Farmacia (4)
		line += String.format("%-4s", this.getClave());
		
		//Campo 5 - Codigo Pami (12)
		line += String.format("%-12s", this.getCodigoPami());
		
		//Campo 6 - Numero Secuencial Pedido (10)
		int widthCodigoSecuencial = 10;
		// Zero-filled to ten digits, so 42 becomes 0000000042. A non-numeric value, or one outside
		// the int range, throws NumberFormatException.
		line += String.format("%0"+widthCodigoSecuencial+"d", Integer.valueOf(this.getNumeroSecuncial()));
		
		//Campo 7 - Operación Para el Pedido de Entrega (3)
		line += String.format("%-3s", "");
		
		//Campo 8 - Fecha Itinerario (8)
		line += String.format("%-8s", this.getFechaItinnerario());
		
		//Campo 9 - Hora Itinerario (6)
		line += String.format("%-6s", this.getHoraItininario());
		
		//Campo 10 - Vuelta Mostrador Madre (1)
		line += String.format("%-1s", this.getVuetaMostrador());

		//Campo 11 - Número de Bolsa (7)
		line += String.format("%-7s", this.getNumeroBolsa());
		
		//Campo 12 - Usuario Pedido (12)
		line += String.format("%-12s", this.getUsuarioPedido());
		
		//Campo 13 - CUIT Cliente (16)
		line += String.format("%-16s", this.getCuitCliente());
		
		//Campo 14 - Código Postal Cliente (10)
		line += String.format("%-10s", this.getCodigoPostalCliente());
		
		//Campo 15 - Número Convenio (28)
		line += String.format("%-28s", this.getNumeroConvenio());

		//Campo 16 - Centro Suministro (4)
		line += String.format("%-4s", this.getCentroSuministro());
		
		//Campo 17 - Remito (25)
		line += String.format("%-25s", this.getRemito());
		
		//Campo 18 - Motivo Pedido (3)
		line += String.format("%-3s", this.getMotivoPedido());
		
		//Campo 19 - Canal Distribución de la Orden (2)
		line += String.format("%-2s", this.getCanalDistribucion());
		
		//Campo 20 - Clase Pedido (4)
		line += String.format("%-4s", this.getClasePedido());
		
		//Campo 21 - Marca Pedido Completo (1)
		line += String.format("%-1s", this.getMarcaPedidoCompleto());
		
		//Campo 22 - No Valida Crédito (1)
		line += String.format("%-1s", this.getNoValidaCredito());
		
		//Campo 23 - No Valida Cliente (1)
		line += String.format("%-1s", this.getNoValidaCliente());
		
		//Campo 24 - ESPACIO LIBRE (63)
		line += String.format("%-63s", "");
		
		// Returns without a newline, unlike the footer. When every value fits its width, the line
		// is 235 characters and ends in the 63-space filler.
		return line;
		
	}
	
	
	/**
	 * Uses the same layout as toStringByPurchaseOrder, except that field 2 carries VERSION_PED and
	 * field 3 treats the client number as an integer.
	 */
	public String toStringByPendingDistrOrder() {
		String line="";
		//Campo 1 - Tipo Registro (1)
		line += String.format("%-1s", FileDDSPedidoHeader.TIPO_REGISTRO);
		
		//Campo 2 - Version Mussupress (3)
		line += String.format("%-3s", FileDDSPedidoHeader.VERSION_PED);
		
		//Campo 3 - Numero Cliente (10)
		int widthNumeroCliente = 10;
		// The other renderer left-justifies client 4521 as 4521 plus six spaces, while this one
		// zero-fills it to 0000004521. An unset or non-numeric client number throws
		// NumberFormatException here.
		line += String.format("%0"+widthNumeroCliente+"d", Integer.valueOf(this.getNumeroCliente()));
		
		//Campo 4 - Clave Farmacia (4)
		line += String.format("%-4s", this.getClave());
		
		//Campo 5 - Codigo Pami (12)
		line += String.format("%-12s", this.getCodigoPami());
		
		//Campo 6 - Numero Secuencial Pedido (10)
		int widthCodigoSecuencial = 10;
		// Uses the same zero-filled sequence number as the purchase-order variant, so
		// numeroSecuncial must parse as an int here too.
		line += String.format("%0"+widthCodigoSecuencial+"d", Integer.valueOf(this.getNumeroSecuncial()));
		
		//Campo 7 - Operación Para el Pedido de Entrega (3)
		line += String.format("%-3s", "");
		
		//Campo 8 - Fecha Itinerario (8)
		line += String.format("%-8s", this.getFechaItinnerario());
		
		//Campo 9 - Hora Itinerario (6)
		line += String.format("%-6s", this.getHoraItininario());
		
		//Campo 10 - Vuelta Mostrador Madre (1)
		line += String.format("%-1s", this.getVuetaMostrador());

		//Campo 11 - Número de Bolsa (7)
		line += String.format("%-7s", this.getNumeroBolsa());
		
		//Campo 12 - Usuario Pedido (12)
		line += String.format("%-12s", this.getUsuarioPedido());
		
		//Campo 13 - CUIT Cliente (16)
		line += String.format("%-16s", this.getCuitCliente());
		
		//Campo 14 - Código Postal Cliente (10)
		line += String.format("%-10s", this.getCodigoPostalCliente());
		
		//Campo 15 - Número Convenio (28)
		line += String.format("%-28s", this.getNumeroConvenio());

		//Campo 16 - Centro Suministro (4)
		line += String.format("%-4s", this.getCentroSuministro());
		
		//Campo 17 - Remito (25)
		line += String.format("%-25s", this.getRemito());
		
		//Campo 18 - Motivo Pedido (3)
		line += String.format("%-3s", this.getMotivoPedido());
		
		//Campo 19 - Canal Distribución de la Orden (2)
		line += String.format("%-2s", this.getCanalDistribucion());
		
		//Campo 20 - Clase Pedido (4)
		line += String.format("%-4s", this.getClasePedido());
		
		//Campo 21 - Marca Pedido Completo (1)
		line += String.format("%-1s", this.getMarcaPedidoCompleto());
		
		//Campo 22 - No Valida Crédito (1)
		line += String.format("%-1s", this.getNoValidaCredito());
		
		//Campo 23 - No Valida Cliente (1)
		line += String.format("%-1s", this.getNoValidaCliente());
		
		//Campo 24 - ESPACIO LIBRE (63)
		line += String.format("%-63s", "");
		
		// Also 235 characters with no newline when all values fit, matching the purchase-order
		// header length.
		return line;
		
	}
	
	/**
	 * Does not render the record: it returns Object's class name and hash code, so printing a
	 * header shows neither layout.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
}
