/*
 * Drives one fiscal printer model by sending numbered commands through the inherited ejecutar and
 * turning each reply into a boolean with getEstadoImpresoraFiscal, or into a receipt number for
 * the close methods. Fixed getters report this model's limits and which document kinds it prints.
 * A pharmacy non-fiscal document is opened with command 128, filled with info lines sent as
 * command 133 (each tagged with a line type from 1 to 12 and laid out in fixed-width text), and
 * closed with command 129. Invoice items go out as command 66, perceptions as 96, and an invoice
 * closes with 69.
 */
package com.brinovik.ftpos.spool.impl.hasar;

import com.taliter.fiscal.device.FiscalPacket;
import com.taliter.fiscal.device.hasar.HasarConstants;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.spool.message.AbrirComprobante;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.ItemReceta;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.commons.lang.StringUtils;

public class ControladorFiscalHasarP441 extends ControladorFiscalHasar {

	public ControladorFiscalHasarP441(Dispositivo dispositivo) {
		super(dispositivo);
	}
	
	/**
	 * Fixed capacities for this model; the 45-character width matches the layout that
	 * obtenerConceptoPresupuesto builds for budget lines.
	 */
	public int getcantidadFormasPago() {
		return 5;
	}
	
	public int getCantidadCaracteresTextoNoFiscal(){
		return 45;
	}
	
	public int getCantidadTextosFiscales(){
		return 4;
	}
	
	public boolean getImprimeTicketFactura() {
		return true;
	}
	
	public boolean getImprimeNotaCredito() {
		return true;
	}	
	
	@Override
	public boolean getImprimeDocNoFiscalHomologado() {
		return true;
	}

	@Override
	public boolean getImprimeDocNoFiscalHomologadoFarmacia() {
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
	public String getCodigoPresupuesto() {
		return ",";
	}
	
	@Override
	public boolean getImprimeDocNoFiscalHomologadoRemito() {
		return true;
	}
	
	@Override
	public String getCodigoRemito() {
		return "-";
	}
	
	/*------------------------------------------------------------------------------
	 * imprimirDocNoFiscalHomologado
	 * ------------------------------------------------------------------------------*/
	public boolean abrirDNFHFarmacia (String nroInterno){
		boolean retval = false;
		// Same open command as abrirDNFH, but the document type is fixed to "8" and no client data
		// is sent first.
		FiscalPacket response = ejecutar(128, "8", "T", nroInterno);
		if (response != null) {
			retval = super.getEstadoImpresoraFiscal(response);
		}
	
		return retval;
	}

	public boolean cerrarDocNoFiscalHomologadoFarmacia(int copias) {
		boolean retval = false;
		FiscalPacket response = ejecutar(129, Integer.toString(copias));
		if (response != null) {
			retval = super.getEstadoImpresoraFiscal(response);
		}
		return retval;
	}

	public boolean cerrarDocNoFiscalHomologadoRecibo(int cantidadCopias) {
		boolean retval = false;
		// Copies map as 0 or 1 to 1, and n above 1 to n + 1; for example 2 becomes 3.
		Integer canCopias = new Integer(cantidadCopias <= 1 ? 1 : cantidadCopias + 1);
		FiscalPacket response = ejecutar(129, canCopias.toString());
		if (response != null) {
			retval = super.getEstadoImpresoraFiscal(response);
		}
		return retval;
	}
	
	public boolean cerrarDocNoFiscalHomologadoPresupuesto(int cantidadCopias) {
		boolean retval = false;
		Integer canCopias = new Integer(cantidadCopias <= 1 ? 1 : cantidadCopias + 1);
		FiscalPacket response = ejecutar(129, canCopias.toString());
		if (response != null) {
			retval = super.getEstadoImpresoraFiscal(response);
		}
		return retval;
	}
	
	public boolean abrirDNFH(AbrirComprobante ac, String nroInterno, String tipoDocumento) {
		// The client result is kept only when the open command gets no reply; otherwise the
		// printer status replaces it. The open is sent only if the client step succeeded.
		boolean retval = imprimirCliente(ac);
		if (retval) {
			FiscalPacket response = ejecutar(128, tipoDocumento, "T", nroInterno);
			if (response != null) {
				retval = super.getEstadoImpresoraFiscal(response);
			}
		}
		
		return retval;
	}
	
	/**
	 * Converts the count to text and delegates, so both overloads send the same command 133.
	 */
	public boolean imprimirDocNoFiscalHomologadoInfo(int tipo, String texto, int cantidad) {
		return imprimirDocNoFiscalHomologadoInfo(tipo, texto, Integer.toString(cantidad));
	}
	
	public boolean imprimirDocNoFiscalHomologadoInfo(int tipo, String texto, String cantidad) {
		boolean retval = false;
		// A blank line would be rejected or lost, so it is replaced with the library's
		// header/trailer delete marker; the pharmacy methods rely on this when they pass " ".
		if (StringUtils.isBlank(texto)) {
			texto = HasarConstants.STRING_DEL_LINE_HEADER_TRAILER;
		}
		
		// Argument order is line type, text, a fixed "0", then quantity; the type number selects
		// which field of the pharmacy document the text fills.
		FiscalPacket response = ejecutar(133, Integer.toString(tipo), texto, "0", cantidad);
		if (response != null) {
			retval = super.getEstadoImpresoraFiscal(response);
		}
		
		return retval;
	}
	
	public boolean imprimirDocNoFiscalHomologadoSign(String imprime) {
		boolean retval = false;
		
		FiscalPacket response = ejecutar(134, imprime);
		if (response != null) {
			retval = super.getEstadoImpresoraFiscal(response);
		}
		
		return retval;
	}
	
	@Override
	public boolean imprimirObrasSocialesDNFHFarmacia(Operacion operacion) {
		String obraSocial = " ";
		String coSeguro = " ";
		// The loop body is only the if: of the convenios whose value type is named "RECE"
		// (case-insensitive), the first fills obraSocial and the second fills coSeguro; any later
		// ones are ignored. Both start as " ", which counts as blank, so an empty slot is still
		// sent and becomes the delete marker.
		for (Convenio conv : operacion.getConvenios())
			if (conv.getTipoValor().getNombre().toString().compareToIgnoreCase("RECE") == 0) {
				if (StringUtils.isBlank(obraSocial)) {
					obraSocial = conv.getEntidad().getNombre();
					// Runs of spaces collapse to one, and a trailing space is added so the filled
					// name is never blank, which stops a second match from overwriting it.
					obraSocial = obraSocial.replaceAll("[ ]+", " ") + " ";  
				} else if (StringUtils.isBlank(coSeguro)) {
					coSeguro = conv.getEntidad().getNombre();
					coSeguro = coSeguro.replaceAll("[ ]+", " ") + " ";
				}
			}

		boolean lret = false;
		try {
			// The co-insurer line (type 2) is sent only if the insurer line (type 1) succeeded;
			// any exception, not only a false status, yields false.
			lret = imprimirDocNoFiscalHomologadoInfo(1, obraSocial, 1);
			if (lret){
				lret = imprimirDocNoFiscalHomologadoInfo(2, coSeguro, 1);
			}
		} catch (Throwable t) {
			lret = false;
		}
		return lret;
	}
	
	public boolean imprimirObrasSocialesDNFHFarmacia(String obraSocial, String coSeguro) {
		boolean lret = false;
		try {
			lret = imprimirDocNoFiscalHomologadoInfo(1, obraSocial, 1);
			if (lret){
				lret = imprimirDocNoFiscalHomologadoInfo(2, coSeguro, 1);
			}
		} catch (Throwable t) {
			lret = false;
		}
		return lret;
	}
	
	public boolean imprimirAfiliadoDNFHFarmacia(String titulo, String nroAfiliado) {
		boolean lret = false;

		try {
			// Only the number is sent; the title is not printed by this model, and the same holds
			// for the expiry, establishment and coupon methods below.
			lret = imprimirDocNoFiscalHomologadoInfo(3, nroAfiliado, 1);
		} catch (Throwable t) {
			lret = false;
		}
		return lret;
	}
	
	public boolean imprimirVencimientoDNFHFarmacia(String titulo, String fechaVencimiento) {
		boolean lret = false;

		try {
			lret = imprimirDocNoFiscalHomologadoInfo(4, fechaVencimiento, 1);
		} catch (Throwable t) {
			lret = false;
		}
		return lret;
	}
	
	public boolean imprimirEstablecimientoDNFHFarmacia(String titulo, String nroEstablecimiento) {
		boolean lret = false;

		try {
			lret = imprimirDocNoFiscalHomologadoInfo(5, nroEstablecimiento, 1);
		} catch (Throwable t) {
			lret = false;
		}
		return lret;
	}
	
	public boolean imprimirNroCuponDNFHFarmacia(String titulo, String nroComprobante) {
		boolean lret = false;

		try {
			lret = imprimirDocNoFiscalHomologadoInfo(6, nroComprobante, 1);
		} catch (Throwable t) {
			lret = false;
		}
		return lret;
	}
	
	@Override
	public void imprimirFirmaAfiliadoDNFHFarmacia(Operacion operacion) {
		boolean imprime = false;
		
		// The signature command is always sent here, with the fixed argument "O"; its result is
		// not reported to the caller.
		if (!imprime)
			imprimirDocNoFiscalHomologadoSign("O");
	}

	@Override
	public boolean imprimirItemDNFHFarmacia(ItemReceta iv) {
		String descripcion = iv.getNombreCortoImprimible();
		descripcion = descripcion.replaceAll("[ ]+", " ");
		
		// Layout is a 20-wide name, then unit amount and item total each right-aligned in 7
		// columns, cut to 34 characters. rightPad and leftPad never shorten, so a 25-character
		// name gives 25 + 7 + 7 = 39 characters and the cut drops the last 5 characters of the
		// total.
		StringBuilder linea = new StringBuilder(StringUtils.rightPad(descripcion, 20, " "));
		linea.append(StringUtils.leftPad(numberFormatter.format(iv.getMonto()), 7, " "));
		linea.append(StringUtils.leftPad(numberFormatter.format(iv.getTotalItem()), 7, " "));
		// The trailing spaces keep the text at least 48 characters long, so the cut to 34 cannot
		// run past the end.
		linea.append("              ");
		descripcion = linea.toString().substring(0, 34);
		
		boolean lret = false;
		try {
			lret = imprimirDocNoFiscalHomologadoInfo(7, descripcion, iv.getCantidad().toString());
		} catch (Throwable t) {
			lret = false;
		}
		return lret;
	}
	
	@Override
	public boolean imprimirSubtotalDNFHFarmacia(String titulo, BigDecimal subtotalBruto) {
		StringBuilder linea = new StringBuilder("");
		// The title itself is not sent; only its length sets the field, so with an 8-character
		// title the amount ends at column 36 and 7 spaces follow within the 43 kept. The cut to 43
		// needs the padded amount to be at least 15 wide, so the title must be at most 29
		// characters; the cut runs before the try.
		linea.append(StringUtils.leftPad(numberFormatter.format(subtotalBruto), 44-titulo.length(), " "));
		linea.append("                            ");
		String descripcion = linea.toString().substring(0, 43);

		boolean lret = false;
		try {
			lret = imprimirDocNoFiscalHomologadoInfo(8, descripcion, 1);
		} catch (Throwable t) {
			lret = false;
		}
		return lret;
	}

	@Override
	public boolean imprimirDescuentosDNFHFarmacia(String titulo, BigDecimal subtotalBruto, BigDecimal totalImporteAbonar) {
		StringBuilder linea = new StringBuilder("");
		// The printed value is the amount to pay minus the gross subtotal; for example 80 minus
		// 100 gives -20, so discounts usually show as negative.
		linea.append(StringUtils.leftPad(numberFormatter.format(totalImporteAbonar.subtract(subtotalBruto)), 44-titulo.length(), " "));
		linea.append("                            ");
		String descripcion = linea.toString().substring(0, 43);

		boolean lret = false;
		try {
			lret = imprimirDocNoFiscalHomologadoInfo(9, descripcion, 1);
		} catch (Throwable t) {
			lret = false;
		}
		return lret;
	}
	
	@Override
	public boolean imprimirImporteSinIVADNFHFarmacia(String titulo, BigDecimal totalImporteAbonar) {
		StringBuilder linea = new StringBuilder("");
		// Same 43-character layout as the subtotal line, sent as line type 10.
		linea.append(StringUtils.leftPad(numberFormatter.format(totalImporteAbonar), 44-titulo.length(), " "));
		linea.append("                            ");
		String descripcion = linea.toString().substring(0, 43);

		boolean lret = false;
		try {
			lret = imprimirDocNoFiscalHomologadoInfo(10, descripcion, 1);
		} catch (Throwable t) {
			lret = false;
		}
		return lret;
	}
	
	@Override
	public boolean imprimirImporteDNFHFarmacia(String titulo, BigDecimal totalImporteAbonar) {
		String descripcion = " ";
		// A zero amount leaves descripcion as " ", which becomes the delete marker, so no amount
		// is printed.
		if (totalImporteAbonar.compareTo(BigDecimal.ZERO)!=0 ) {
			StringBuilder linea = new StringBuilder("");
			linea.append(StringUtils.leftPad(numberFormatter.format(totalImporteAbonar), 44-titulo.length(), " "));
			// Only 14 spaces are added here, so the cut to 43 needs the padded amount at least 29
			// wide, meaning a title of at most 15 characters.
			linea.append("              ");
			descripcion = linea.toString().substring(0, 43);
		}

		boolean lret = false;
		try {
			lret = imprimirDocNoFiscalHomologadoInfo(11, descripcion, 1);
		} catch (Throwable t) {
			lret = false;
		}
		return lret;
	}
	
	@Override
	public boolean imprimirPagoDNFHFarmacia(String descripcion, BigDecimal importe) {
		// Two spaces of indent, then the text cut so that 28 characters of the description remain
		// in the first 30 columns.
		StringBuilder linea = new StringBuilder("  "+descripcion);
		linea.append("                             ");
		descripcion = linea.toString().substring(0, 30);

		linea = new StringBuilder(descripcion);
		// The amount takes the next 7 columns and the line is cut to 40, leaving 3 trailing
		// spaces; an amount wider than 7 uses up those spaces first.
		linea.append(StringUtils.leftPad(numberFormatter.format(importe), 7, " "));
		linea.append("                             ");

		descripcion = linea.toString().substring(0, 40);
		
		boolean lret = false;
		try {
			lret = imprimirDocNoFiscalHomologadoInfo(12, descripcion, 1);
		} catch (Throwable t) {
			lret = false;
		}
		return lret;
	}
	
	@Override
	public boolean imprimirItemFactura(String descripcion, BigDecimal cantidad,
			BigDecimal precioUnitario, BigDecimal alicuotaIva, Valor cmp) {
		// Takes the receipt letter from the value and sends the item through the letter-based
		// overload.
		String letraComprobante = cmp.getLetraFactura();
		return imprimirItemFactura(descripcion,cantidad,precioUnitario,alicuotaIva,letraComprobante);
	}
	
	@Override
	public boolean imprimirItemFactura(String nombreProducto,
			BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva,
			String letraComprobante) {
		boolean retval = false;

		// The pattern has no required integer digit, so 0.5 formats as ".5000"; with a locale that
		// uses a comma separator 12.5 gives "12,5000", which the next step turns into "12.5000".
		DecimalFormat formato = new DecimalFormat("#.0000");

		String precioConIva = formato.format(precioUnitario);		
		precioConIva = StringUtils.replace(precioConIva, ",", ".");
		
		FiscalPacket response = ejecutar(66,
			fixStringIF(nombreProducto),
			numberFormatter.format(cantidad),
			precioConIva,
			numberFormatter.format(alicuotaIva),
			"M",
			"0.00",
			"0",
			letraComprobante.equals("A") ? "B": "T");
		if (response != null) {
			retval = super.getEstadoImpresoraFiscal(response);
		}
		return retval;
	}
	
	@Override
	public String cerrarFactura(String letraDocumento, int copias, BigDecimal totalPagos) {
		// Same copy mapping as the pharmacy closes: 0 or 1 gives 1, and n above 1 gives n + 1.
		Integer canCopias = new Integer(copias <= 1 ? 1 : copias + 1);

		String nroComprobante = null;
		FiscalPacket response = ejecutar(69, canCopias.toString());
		if (response != null && super.getEstadoImpresoraFiscal(response)) {
			// The receipt number is read from field 3 of the reply; it stays null when there is no
			// reply or the status check fails.
			nroComprobante = response.getString(3);
		}
		return nroComprobante;
	}
	public String cerrarNotaCredito(String letraDocumento, int copias, BigDecimal totalPagos) {
		Integer canCopias = new Integer(copias <= 1 ? 1 : copias + 1);

		String nroComprobante = null;
		FiscalPacket response = ejecutar(129, canCopias.toString());
		if (response != null && super.getEstadoImpresoraFiscal(response)) {
			nroComprobante = response.getString(3);
		}
		return nroComprobante;
	}
	
	
	public boolean setearCantidadComprobantes(int copias) {
		// Setea la cantidad de copias, mas 1
		boolean retval = false;
		// No lower bound here, unlike the close methods: 0 gives 1 and 1 gives 2.
		Integer canCopias = new Integer(copias + 1);
		FiscalPacket response = ejecutar(100, "9", canCopias.toString());
		if (response != null) {
			if (response!=null) {
				retval = super.getEstadoImpresoraFiscal(response);					
			}
		}
		return retval;
	}
	
	public int getCantidadCaracteresHeaderTrailer() {
		return 45;
	}

	@Override
	public boolean abrirNotaDebito(AbrirComprobante ac, int copias) {
		// Client data, then remito data, then the open command; each step runs only if the one
		// before it returned true.
		boolean retval= imprimirCliente(ac);
		
		if (retval) {
			retval = imprimirRemito(ac);
		}		
		
		if (retval) {
			// Case-insensitive: "a" or "A" sends "D", and any other letter, including null, sends
			// "E".
			FiscalPacket response = ejecutar(64, "A".equalsIgnoreCase(ac.getLetraDocumento()) ? "D":"E", "T");
			if (response != null) {
				retval = super.getEstadoImpresoraFiscal(response);
			}
		}
		return retval;
	}
	
	/*------------------------------------------------------------------------------
	 * 	Imprime un item fiscal con importes en cero, sin influir en el importe a pagar
	 * ------------------------------------------------------------------------------*/	
	public boolean imprimirItemFiscalNulo(String texto, String iva) {
		boolean retval = false;

		// A blank text is replaced with a dash line before obtTextoFiscal and fixStringIF prepare
		// it, so the item always has a visible description.
		texto = StringUtils.isBlank(texto) ? "-----------------------" : texto;
		texto = obtTextoFiscal(texto);
		
		// Quantity, price and tax rate are all zero, so the item adds nothing to the total; it
		// uses the same "T" marker that non-A items use.
		FiscalPacket response = ejecutar(66,
			fixStringIF(texto),
			numberFormatter.format(0),
			numberFormatter.format(0),
			numberFormatter.format(0),
			"M",
			"0.00",
			"0",
			"T");
		if (response != null) {
			retval = super.getEstadoImpresoraFiscal(response);
		}
		return retval;
	}
	
	@Override
	public boolean imprimirPercepciones(BigDecimal monto) {
		boolean retval = false;

		// Sends one perception with a fixed tax-rate field and label; only the amount varies.
		FiscalPacket response = ejecutar(96,
				"**.**",
				"Percepciones II.BB.",
				numberFormatter.format(monto.multiply(new BigDecimal (1)))
			);
		if (response != null) {
			retval = super.getEstadoImpresoraFiscal(response);
		}
		return retval;
	}
	
	@Override
	public String obtenerConceptoPresupuesto(final ItemFactura iv,final BigDecimal alicuotaIva) {
		// The line total is unit price times quantity; for example 10.50 × 2 = 21.00.
		BigDecimal importeProducto =  iv.getPrecioUnitario();
		BigDecimal totalProducto =  importeProducto.multiply(iv.getCantidad());
		
		StringBuilder concepto = new StringBuilder();
		String cantidad = numberFormatter.format(iv.getCantidad());
		// Layout is quantity in 4 columns, name in 20, then unit price and total in 9 each, with
		// single spaces between, for 45 characters. Wider values are not cut, so they push the
		// line past 45.
		concepto.append(StringUtils.leftPad(cantidad,4," "));
		concepto.append(" ");
		concepto.append(StringUtils.rightPad(iv.getNombreCortoImprimible(),20));
		concepto.append(" ");
		String importe = numberFormatter.format(importeProducto);
		concepto.append(StringUtils.leftPad(importe , 9, " "));
		concepto.append(" ");
		String total = numberFormatter.format(totalProducto);
		concepto.append(StringUtils.leftPad(total, 9, " "));
		
		return concepto.toString();
	}

}
