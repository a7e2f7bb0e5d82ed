/*
 * Maps a voucher returned by the supplier web service (an invoice or delivery note) onto Java
 * objects by JAXB unmarshalling of a Factura root element. The root holds one header and three
 * wrapped lists: item lines, tax lines and related delivery notes, with each entry bound to one
 * nested class. Every value, amounts and dates included, is kept as the raw string from the XML,
 * so parsing is left to whoever reads it. The voucher number is not bound to XML and is filled
 * only through its setter. toString walks the whole tree for logging.
 */
package com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.result;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Resultados obtenidos después de realizar un llamado al WS de Del Sud para obtener una factura o remito.
 *
 */
@XmlRootElement(name = "Factura", namespace = "http://www.delsud.com.ar/api")
@XmlAccessorType(XmlAccessType.NONE)
public class ComprobanteDelSudResultWS {
	
	/**
	 * Header of the voucher. With NONE access, only the annotated fields below are read, each from
	 * a child element of the same name qualified by the package namespace. Elements missing from
	 * the response leave their field null.
	 */
	@XmlAccessorType(XmlAccessType.NONE)
	public static class Cabecera {
	    
	    @XmlElement
		private String TipoRegistro;
		@XmlElement
	    private String CodigoCliente;
		@XmlElement
	    private String TipoComprobante;
		@XmlElement
	    private String Comprobante;
		@XmlElement
	    private String Cliente;
		@XmlElement
	    private String CodigoOperador;
		@XmlElement
		private String Reparto;
		/**
		 * Amounts such as this one stay as text. No number format is checked here, so a malformed
		 * value only shows up where it is parsed.
		 */
		@XmlElement
		private String NetoGravado;
		@XmlElement
		private String Exento;
		@XmlElement
		private String IVA;
		@XmlElement
		private String RG3337;
		@XmlElement
		private String IngresosBrutos;
		@XmlElement
		private String ImpTotal;
		@XmlElement
		private String Fecha;
		@XmlElement
		private String NumeroPedido;
		@XmlElement
		private String TipoCodigoAFIP;
		@XmlElement
		private String CodigoAFIP;
		@XmlElement
		private String CUIT;
		/**
		 * Kept as text, and nothing here compares it with the size of the Lineas list.
		 */
		@XmlElement
		private String CantidadLineas;
		@XmlElement
		private String NumeroResumen;
		
		public String getTipoRegistro() {
			return TipoRegistro;
		}
		
		public void setTipoRegistro(String tipoRegistro) {
			TipoRegistro = tipoRegistro;
		}

		public String getCodigoCliente() {
			return CodigoCliente;
		}

		public void setCodigoCliente(String codigoCliente) {
			CodigoCliente = codigoCliente;
		}

		public String getTipoComprobante() {
			return TipoComprobante;
		}

		public void setTipoComprobante(String tipoComprobante) {
			TipoComprobante = tipoComprobante;
		}

		public String getComprobante() {
			return Comprobante;
		}

		public void setComprobante(String comprobante) {
			Comprobante = comprobante;
		}

		public String getCliente() {
			return Cliente;
		}

		public void setCliente(String cliente) {
			Cliente = cliente;
		}

		public String getCodigoOperador() {
			return CodigoOperador;
		}

		public void setCodigoOperador(String codigoOperador) {
			CodigoOperador = codigoOperador;
		}

		public String getReparto() {
			return Reparto;
		}

		public void setReparto(String reparto) {
			Reparto = reparto;
		}

		public String getNetoGravado() {
			return NetoGravado;
		}

		public void setNetoGravado(String netoGravado) {
			NetoGravado = netoGravado;
		}

		public String getExento() {
			return Exento;
		}

		public void setExento(String exento) {
			Exento = exento;
		}

		public String getIVA() {
			return IVA;
		}

		public void setIVA(String iVA) {
			IVA = iVA;
		}

		public String getRG3337() {
			return RG3337;
		}

		public void setRG3337(String rG3337) {
			RG3337 = rG3337;
		}

		public String getIngresosBrutos() {
			return IngresosBrutos;
		}

		public void setIngresosBrutos(String ingresosBrutos) {
			IngresosBrutos = ingresosBrutos;
		}

		public String getImpTotal() {
			return ImpTotal;
		}

		public void setImpTotal(String impTotal) {
			ImpTotal = impTotal;
		}

		public String getFecha() {
			return Fecha;
		}

		public void setFecha(String fecha) {
			Fecha = fecha;
		}

		public String getNumeroPedido() {
			return NumeroPedido;
		}

		public void setNumeroPedido(String numeroPedido) {
			NumeroPedido = numeroPedido;
		}

		public String getTipoCodigoAFIP() {
			return TipoCodigoAFIP;
		}

		/**
		 * Stores the value that is bound to the TipoCodigoAFIP element.
		 */
		public void setTipoCodigo(String tipoCodigoAFIP) {
			TipoCodigoAFIP = tipoCodigoAFIP;
		}

		public String getCodigoAFIP() {
			return CodigoAFIP;
		}

		public void setCodigoAFIP(String codigoAFIP) {
			CodigoAFIP = codigoAFIP;
		}

		public String getCUIT() {
			return CUIT;
		}

		public void setCUIT(String cUIT) {
			CUIT = cUIT;
		}

		public String getCantidadLineas() {
			return CantidadLineas;
		}

		public void setCantidadLineas(String cantidadLineas) {
			CantidadLineas = cantidadLineas;
		}

		public String getNumeroResumen() {
			return NumeroResumen;
		}

		public void setNumeroResumen(String numeroResumen) {
			NumeroResumen = numeroResumen;
		}

		@Override
		public String toString() {
			// Prints only the date, exempt amount, gross income tax and RG3337 values, so other
			// header fields never appear in output built from it.
			return new StringBuilder("Cabecera [Fecha=").append(Fecha).append(", Exento=")
					.append(Exento).append(", IngresosBrutos=")
					.append(IngresosBrutos).append(", RG3337=").append(RG3337)
					.append("]").toString();
		}
	}
	
	/**
	 * One item line of the voucher, read from each FacturaLinea element inside the Lineas wrapper.
	 * The protected no-arg constructor lets JAXB create instances by reflection. Code outside this
	 * package and its subclasses cannot call it.
	 */
	public static class FacturaLinea {
		protected FacturaLinea() {
		}
		@XmlElement
		private String Seccion;
		@XmlElement
		private String Item;
		@XmlElement
		private String CodigoBarra;
		@XmlElement
		private String Descripcion;
		@XmlElement
		private String Tipo;
		@XmlElement
		private String Oferta;
		@XmlElement
		private String Vencimiento;
		@XmlElement
		private String CodigoIVA;
		/**
		 * Quantity and the three prices below arrive as text, so any arithmetic on them first
		 * needs parsing.
		 */
		@XmlElement
		private String Cantidad;
		@XmlElement
		private String PrecioUnitario;
		@XmlElement
		private String PrecioPublico;
		@XmlElement
		private String PrecioTotal;
		
		public String getSeccion() {
			return Seccion;
		}
		public void setSeccion(String seccion) {
			Seccion = seccion;
		}
		public String getItem() {
			return Item;
		}
		public void setItem(String item) {
			Item = item;
		}
		public String getCodigoBarra() {
			return CodigoBarra;
		}
		public void setCodigoBarra(String codigoBarra) {
			CodigoBarra = codigoBarra;
		}
		public String getDescripcion() {
			return Descripcion;
		}
		public void setDescripcion(String descripcion) {
			Descripcion = descripcion;
		}
		public String getTipo() {
			return Tipo;
		}
		public void setTipo(String tipo) {
			Tipo = tipo;
		}
		public String getOferta() {
			return Oferta;
		}
		public void setOferta(String oferta) {
			Oferta = oferta;
		}
		public String getVencimiento() {
			return Vencimiento;
		}
		public void setVencimiento(String vencimiento) {
			Vencimiento = vencimiento;
		}
		public String getCodigoIVA() {
			return CodigoIVA;
		}
		public void setCodigoIVA(String codigoIVA) {
			CodigoIVA = codigoIVA;
		}
		public String getCantidad() {
			return Cantidad;
		}
		public void setCantidad(String cantidad) {
			Cantidad = cantidad;
		}
		public String getPrecioUnitario() {
			return PrecioUnitario;
		}
		public void setPrecioUnitario(String precioUnitario) {
			PrecioUnitario = precioUnitario;
		}
		public String getPrecioPublico() {
			return PrecioPublico;
		}
		public void setPrecioPublico(String precioPublico) {
			PrecioPublico = precioPublico;
		}
		public String getPrecioTotal() {
			return PrecioTotal;
		}
		public void setPrecioTotal(String precioTotal) {
			PrecioTotal = precioTotal;
		}
		@Override
		public String toString() {
			// Lists all twelve line fields, and a null field prints as the text null.
			return new StringBuilder("Item [seccion=").append(Seccion)
					.append(", item=").append(Item).append(", CodigoBarra=")
					.append(CodigoBarra).append(", Descripcion=")
					.append(Descripcion).append(", Tipo=").append(Tipo)
					.append(", Oferta=").append(Oferta).append(", Vencimiento=")
					.append(Vencimiento).append(", CodigoIVA=")
					.append(CodigoIVA).append(", Cantidad=").append(Cantidad)
					.append(", PrecioUnitario=").append(PrecioUnitario)
					.append(", PrecioPublico=").append(PrecioPublico)
					.append(", PrecioTotal=").append(PrecioTotal).append("]")
					.toString();
		}
	}
	
	/**
	 * One tax line from the LineasImpuestos wrapper, holding the total, tax type and record type
	 * as text.
	 */
	@XmlAccessorType(XmlAccessType.NONE)
	public static class Impuesto {
		@XmlElement
		private String ImporteTotal;
		@XmlElement
		private String TipoImpuesto;
		/**
		 * The explicit name and namespace equal what the defaults would give, so TipoRegistro is
		 * read in the API namespace like its sibling elements.
		 */
		@XmlElement(name="TipoRegistro", namespace="http://www.delsud.com.ar/api")
		private String TipoRegistro;
		
		public String getImporteTotal() {
			return ImporteTotal;
		}
		public void setImporteTotal(String importeTotal) {
			ImporteTotal = importeTotal;
		}
		public String getTipoImpuesto() {
			return TipoImpuesto;
		}
		public void setTipoImpuesto(String tipoImpuesto) {
			TipoImpuesto = tipoImpuesto;
		}
		public String getTipoRegistro() {
			return TipoRegistro;
		}
		public void setTipoRegistro(String tipoRegistro) {
			TipoRegistro = tipoRegistro;
		}
		
		@Override
		public String toString() {
			return new StringBuilder("Impuesto [ImporteTotal=")
					.append(ImporteTotal).append(", TipoImpuesto=")
					.append(TipoImpuesto).append(", TipoRegistro=")
					.append(TipoRegistro).append("]").toString();
		}
	}
	
	/**
	 * Delivery note number linked to the voucher, one per RemitoFactura element inside the Remitos
	 * wrapper.
	 */
	@XmlAccessorType(XmlAccessType.NONE)
	public static class RemitoFactura {
		@XmlElement
		private String NumeroRemito;

		public String getNumeroRemito() {
			return NumeroRemito;
		}

		public void setNumeroRemito(String numeroRemito) {
			NumeroRemito = numeroRemito;
		}
		
		@Override
		public String toString() {
			return new StringBuilder("RemitoFactura [NumeroRemito=")
					.append(NumeroRemito).append("]").toString();
		}
	}
	
	/**
	 * Not annotated, so under NONE access JAXB neither reads nor writes it. It stays null until
	 * setNroComprobante is called.
	 */
	String nroComprobante;

    /**
     * Left null when the response has no Cabecera element, which toString then reports as
     * cabecera=null.
     */
    @XmlElement(name="Cabecera")
    private Cabecera cabecera;

    /**
     * Lineas wraps repeated FacturaLinea elements, collected in document order. If the wrapper is
     * absent, the list stays null.
     */
    @XmlElementWrapper(name="Lineas", namespace="http://www.delsud.com.ar/api")
    @XmlElement(name="FacturaLinea", namespace="http://www.delsud.com.ar/api")
    private List<FacturaLinea> Lineas;
    
    /**
     * Same wrapper pattern for tax lines, and null when LineasImpuestos is absent.
     */
    @XmlElementWrapper(name="LineasImpuestos", namespace="http://www.delsud.com.ar/api")
    @XmlElement(name="Impuesto", namespace="http://www.delsud.com.ar/api")
    private List<Impuesto> LineasImpuestos;
    
    /**
     * Same wrapper pattern for delivery notes, and null when Remitos is absent.
     */
    @XmlElementWrapper(name="Remitos", namespace="http://www.delsud.com.ar/api")
    @XmlElement(name="RemitoFactura", namespace="http://www.delsud.com.ar/api")
    private List<RemitoFactura> Remitos;
    
    
    /**
     * These getters return the very objects JAXB filled, so changes made through a returned list
     * alter this result.
     */
    public Cabecera getCabecera() {
		return cabecera;
	}
	public List<FacturaLinea> getLineas() {
		return Lineas;
	}
	public List<Impuesto> getLineasImpuestos() {
		return LineasImpuestos;
	}
	
	public List<RemitoFactura> getRemitos() {
		return Remitos;
	}

    /**
     * No-arg constructor that JAXB uses when unmarshalling. Code outside this package and its
     * subclasses cannot call it.
     */
    protected ComprobanteDelSudResultWS() {
    }
    
	public void setNroComprobante(String nroComprobante) {
		this.nroComprobante = nroComprobante;
	}
	
	public String getNroComprobante() {
		return nroComprobante;
	}
	
	/**
	 * Appends the header, then every non-null line, tax and delivery note entry, each followed by
	 * a comma and a space; a null list is written as Name=null instead. For example, a header plus
	 * one line, with no tax or delivery wrappers, gives ComprobanteDelSudResultWS
	 * [cabecera=Cabecera [...], FacturaLinea=Item [...], LineasImpuestos=null,Remitos=null].
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ComprobanteDelSudResultWS [");
		if (cabecera != null) {
			builder.append("cabecera=");
			builder.append(cabecera.toString());
			builder.append(", ");
		}
		else {
			builder.append("cabecera=null,");
		}
	    // Each list is checked for null on its own, since one absent wrapper leaves only that list
	    // null.
	    if (Lineas != null) {
		    for (FacturaLinea l : Lineas) {
		    	// Null entries are skipped without a marker, so fewer entries can be printed than
		    	// the list holds.
		    	if (l != null) {
		    		builder.append("FacturaLinea=");
				    builder.append(l.toString());
				    builder.append(", ");
		    	}
		    }
	    } else {
	    	builder.append("Lineas=null,");
	    }
	    if (LineasImpuestos != null) {
	    	for (Impuesto i : LineasImpuestos) {
	    		if (i != null) {
	    			builder.append("Impuesto=");
	    			builder.append(i.toString());
	    			builder.append(", ");
	    		}
	    	}
	    } else {
	    	builder.append("LineasImpuestos=null,");
	    }
	    if (Remitos != null) {
	    	for (RemitoFactura r : Remitos) {
	    		if (r != null) {
	    			builder.append("Remito=");
	    			builder.append(r.toString());
	    			builder.append(", ");
	    		}
	    	}
	    } else {
	    	// This last null marker has no trailing comma. A non-null last list instead leaves a
	    	// comma and a space before the closing bracket.
	    	builder.append("Remitos=null");
	    }
		builder.append("]");
		return builder.toString();
	}
}
