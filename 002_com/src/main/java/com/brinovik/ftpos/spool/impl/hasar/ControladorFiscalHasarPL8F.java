/*
 * Adapts the shared Hasar fiscal controller to one printer model. Fixed getters declare which
 * documents it prints and its text limits. The document methods build argument lists, send them
 * through ejecutar, and count a step as successful only when a response arrives and
 * getEstadoImpresoraFiscal accepts it. DNFH documents are opened with abrirDNFH, filled with
 * concept lines and closed with a cerrar method. The remito, invoice and credit note closes read
 * the document number from field 3 of the response. Most close methods raise the copy count by one
 * when more than one copy is asked for.
 */
package com.brinovik.ftpos.spool.impl.hasar;

import com.taliter.fiscal.device.FiscalPacket;
import com.brinovik.ftpos.spool.message.AbrirComprobante;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

public class ControladorFiscalHasarPL8F extends ControladorFiscalHasar {

	public ControladorFiscalHasarPL8F(Dispositivo dispositivo) {
		super(dispositivo);
	}

	@Override
	public boolean getImprimeTicketFactura() {
		return true;
	}
	
	@Override
	public boolean getImprimeNotaCredito() {
		return true;
	}
	
	@Override
	public boolean getImprimeDocNoFiscalHomologado() {
		return true;
	}	
	
	@Override
	public boolean getImprimeDocNoFiscalHomologadoRecibo() {
		return true;
	}

	@Override
	public boolean getImprimeDocNoFiscalHomologadoPresupuesto() {
		return true;
	}

	@Override
	public boolean getImprimeDocNoFiscalHomologadoRemito() {
		return true;
	}

	@Override
	public String getCodigoPresupuesto() {
		return "u";
	}

	@Override
	public String getCodigoRemito() {
		return "r";
	}
	
	@Override
	public int getCantidadCaracteresTextoFiscal() {
		return 50;
	}
	
	@Override
	public boolean imprimirVendedor(String nombre) {
		return true;
	}
	
	@Override
	public boolean imprimirVendedor(String nombreVendedor, String nombreCajero) {
		return true;
	}
	
	@Override
	public int getcantidadFormasPago(){
		return 5;
	}	
	
	@Override
	public int getCantidadCaracteresTextoNoFiscal() {
		return 50;
	}
	
	@Override
	public int getCantidadTextosFiscales() {
		return 4;
	}
	
	@Override
	public String obtenerVendedorFactura(String nombreVendedor) {
		// A blank or null name yields an empty string, so the two-argument overload can append the
		// cashier text with no vendor prefix.
		if (StringUtils.isNotBlank(nombreVendedor)){
			return new StringBuilder("Vendedor: ").append(nombreVendedor).toString();
		} else{
			return "";
		}
	}
	
	@Override
	public String obtenerVendedorFactura(String nombreVendedor, String nombreCajero) {
		StringBuilder textoVendedor = new StringBuilder();
		textoVendedor.append(obtenerVendedorFactura(nombreVendedor));
		if (StringUtils.isNotBlank(nombreCajero)) {
			textoVendedor.append(new StringBuilder(" Cajero: ").append(nombreCajero).toString());
		}
		return textoVendedor.toString();
	}
	
	@Override
	public void imprimirPrecioFinalItemFactura (String precioFinal) {
		
	}
	
	@Override 
	public boolean getImprimeSubTotalTicketFactura () {
		return false;
	}
	
	@Override
	public String obtTextoExpandido(String texto) {
		return texto;
	}
	
	@Override
	public void imprimirEntidadesFactura (String entidadAgrupadora, String nombreVendedor, String codigoVendedor) {
	}
	
	// DNFH
	@Override
	public boolean abrirDNFH (AbrirComprobante comprobante, String nroInterno, String tipoDocumento) {
		// The customer must print first; if that fails, no open command is sent. When the printer
		// gives no response, retval keeps the true returned by imprimirCliente.
		boolean retval = imprimirCliente(comprobante);
		if (retval) {
			FiscalPacket response = ejecutar(128, tipoDocumento, "T", nroInterno);
			if (response != null) {
				retval = super.getEstadoImpresoraFiscal(response);
			}
		}
		return retval;
	}
	
	@Override
	public boolean cerrarDocNoFiscalHomologadoRecibo(int cantidadCopias) {
		boolean retval = false;
		// One copy or fewer sends "1"; otherwise one is added, so 2 copies sends "3". The other
		// DNFH closes, cerrarFactura and cerrarNotaCredito use the same rule.
		Integer canCopias = new Integer(cantidadCopias <= 1 ? 1 : cantidadCopias + 1);
		FiscalPacket response = ejecutar(129, canCopias.toString());
		if (response != null) {
			retval = super.getEstadoImpresoraFiscal(response);
		}
		return retval;
	}
	@Override
	public boolean cerrarDocNoFiscalHomologadoPresupuesto (int cantidadCopias) {
		boolean retval = false;
		Integer canCopias = new Integer(cantidadCopias <= 1 ? 1 : cantidadCopias + 1);
		FiscalPacket response = ejecutar(129, canCopias.toString());
		if (response != null) {
			retval = super.getEstadoImpresoraFiscal(response);
		}
		return retval;
	}

	@Override
	public boolean cerrarDocNoFiscalHomologadoRemito (int cantidadCopias, String codigoExterno, String nombreCliente, StringBuilder numeroRemito) {
		boolean retval = false;
		Integer canCopias = new Integer(cantidadCopias <= 1 ? 1 : cantidadCopias + 1);
		FiscalPacket response = ejecutar(129, canCopias.toString());
 		if (response != null) {
			retval = super.getEstadoImpresoraFiscal(response);
			if (retval ) {
				// The number is appended to the caller's builder, because the return value carries
				// only the status.
				String nroComprobante = response.getString (3);
				numeroRemito.append(nroComprobante);
			}
		}
		return retval;
	}
	
	@Override
	public String obtenerConceptoPresupuesto (ItemFactura item, BigDecimal alicuotaIva) {
		// The rate is a percentage, turned into a factor by dividing by ten twice: 21 gives 0.21,
		// so the factor is 1.21. With unit price 100 and quantity 2, the unit amount is 121 and
		// the total 242.
		BigDecimal totalConIVA = BigDecimal.ONE.add(alicuotaIva.divide(BigDecimal.TEN).divide(BigDecimal.TEN));
		BigDecimal importeProducto = item.getPrecioUnitario().multiply(totalConIVA);
		BigDecimal totalProducto = importeProducto.multiply(item.getCantidad());
		// Columns, one space apart: quantity right-aligned in 5, name left-aligned in 30, then
		// unit amount and total each right-aligned in 10. The pads only widen, so a longer value
		// pushes later columns right.
		StringBuilder concepto = new StringBuilder();
		String cantidad = numberFormatter.format(item.getCantidad());
		concepto.append(StringUtils.leftPad(cantidad, 5, " "));
		concepto.append(" ");
		concepto.append(StringUtils.rightPad(item.getNombreLargoImprimible(), 30));
		concepto.append(" ");
		String importe = numberFormatter.format(importeProducto);
		concepto.append(StringUtils.leftPad(importe, 10, " "));
		concepto.append(" ");
		String total = numberFormatter.format(totalProducto);
		concepto.append(StringUtils.leftPad(total, 10, " "));
		return concepto.toString();
	}
	
	@Override
	public boolean imprimirConceptoDNFHRemito (String descripcion, String cantidad) {
		// With no response from the printer, this reports failure.
		boolean retval = false;
		FiscalPacket response = ejecutar(130, descripcion, cantidad.trim(), "0");
		if (response != null) {
			retval = super.getEstadoImpresoraFiscal(response);
		}
		return retval;
	}
	
	@Override
	public boolean imprimirConceptoDNFHRemito (String lineaProducto) {
		// A line without its own quantity is sent as one unit.
		return imprimirConceptoDNFHRemito (lineaProducto, "1.00");
	}
	
	@Override
	public boolean imprimirConceptoDNFHRemito (ItemValor itemRemito) {
		String cantidad = numberFormatter.format(itemRemito.getCantidad());
		// The padding to six characters is removed again by the trim in the two-argument overload.
		return imprimirConceptoDNFHRemito(itemRemito.getNombreLargoImprimible(), StringUtils.leftPad(cantidad, 6, " "));
	}
	
	@Override
	public boolean imprimirLineaDNFHRemito (String descripcion) {
		return false;
	}
	
	@Override
	public void imprimirItemDNFHRemito (ItemValor itemRemito) {
		imprimirConceptoDNFHRemito(itemRemito);
	}
	
	@Override
	public String getNombreProductoFactura (ItemFactura item) {
		return item.getNombreImprimibleFactura();
	}
	
	// FACTURA
	@Override
	public boolean imprimirItemFactura (String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva, Valor valorComprobante) {
		String letraComprobante = valorComprobante.getLetraFactura();
		// The valor must supply a non-null letter, since the overload compares it with equals.
		return imprimirItemFactura(descripcion, cantidad, precioUnitario, alicuotaIva, letraComprobante);
	}
	
	@Override
	public boolean imprimirItemFactura(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva, String letraComprobante) {
		boolean retval = false;
	
		// Arguments in order: the cleaned description, then quantity, unit price and VAT rate
		// formatted by numberFormatter. After them come the M flag explained below, "0.00", the
		// decimals count "0", and a last flag. That flag is "B" when the letter is A and "T" for
		// any other letter.
		FiscalPacket response = ejecutar(0x42, 
				this.fixStringIF(descripcion), 
				this.numberFormatter.format(cantidad), 
				this.numberFormatter.format(precioUnitario), 
				this.numberFormatter.format(alicuotaIva),
				// Se utiliza el parámetro de impuestos internos para indicar si gravan el precio o no.
				// en función de la letra de comprobante, la impresora indica si hará un ajuste
				// al IVA existente del precio en caso de una factura B, en cuyo caso utiliza 
				// el valor pasado en el parámetro. 
				// En el caso de las facturas A, no se verifica el parámetro.
				// El valor es Mas/No Gravado, y debe estar seteado con M o con G
				"M",
				"0.00",
				"0", // cantidad de decimales del importe
				letraComprobante.equals("A") ? "B" : "T"
		);
		
		if (response != null) { 
			retval = super.getEstadoImpresoraFiscal(response);
		}
		
		return retval;
	}	
	
	@Override
	public String cerrarFactura(String letraDocumento, int copias, BigDecimal totalPagos) {

		// A null return means either no response or a rejected status; otherwise the number comes
		// from field 3.
		Integer canCopias = new Integer(copias <= 1 ? 1 : copias + 1);
		String nroComprobante = null;
		FiscalPacket response = ejecutar(0x45, canCopias.toString());
		if (response != null) {
			if (super.getEstadoImpresoraFiscal(response)) {
				nroComprobante = response.getString(3);
			}
			
		}
		
		return nroComprobante;
	}

	// nota credito
	
	@Override
	public String cerrarNotaCredito(String letraDocumento, int copias, BigDecimal totalPagos) {

		Integer canCopias = new Integer(copias <= 1 ? 1 : copias + 1);
		String nroComprobante = null;
		// Credit notes close with command 129, the same command the DNFH closes use, not the 0x45
		// used by cerrarFactura.
		FiscalPacket response = ejecutar(129, canCopias.toString());
		if (response != null) {
			if (super.getEstadoImpresoraFiscal(response)) {
				nroComprobante = response.getString(3);
			}
		}
		return nroComprobante;
	}
	
	@Override
	public boolean setearCantidadComprobantes (int copias) {
		boolean retval = false;
		// Unlike the close methods, one is always added, so 0 sends "1" and 1 sends "2"; "9" goes
		// first as the command's first argument.
		Integer canCopias = new Integer(copias + 1);
		FiscalPacket response = ejecutar(0x64, "9", canCopias.toString());
		if (response != null) {
			if (response != null) {
				retval = super.getEstadoImpresoraFiscal(response);
			}
		}
		return retval;
	}

}
