/*
 * Epson TMU220 controller that overrides the inherited limits (4 payment methods, 20-character
 * fiscal texts, 3 fiscal texts, 26-character payment descriptions) and adds pharmacy prescription
 * output. Prescriptions become header lines through configurarHeaderRecetas, or are printed line
 * by line through imprimirHeaderRecetaCoseguro. That method passes each line through
 * imprimirTextoCoseguro and then imprimirTexto, which share the textosFiscalesImpresos counter,
 * reset at the start of each batch.
 */
package com.brinovik.ftpos.spool.impl.epson;

import com.taliter.fiscal.device.FiscalPacket;
import com.taliter.fiscal.device.epson.EpsonConstants;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ControladorFiscalEpsonTMU220 extends ControladorFiscalEpson {

	/**
	 * Counts the fiscal texts sent since the last reset or null item; imprimirTexto compares it
	 * with getCantidadTextosFiscales.
	 */
	private int textosFiscalesImpresos;
	
	public ControladorFiscalEpsonTMU220(Dispositivo dispositivo) {
		super(dispositivo);
	}
	
	@Override
	public int getcantidadFormasPago() {
		return 4;
	}

	@Override
	public int getCantidadCaracteresTextoFiscal() {
		return 20;
	}

	@Override
	public int getCantidadTextosFiscales() {
		return 3;
	}

	public boolean getImprimeTicketFactura(){return true;}
	
	public boolean getImprimeNotaCredito() {return true;}
	
	public boolean getImprimeDocNoFiscalHomologado() {return true;}
	
	@Override
	public int getCantidadCaracteresFormaPago() {
		return 26;
	}
	
	public boolean getImprimeDocNoFiscalHomologadoFarmacia(){return false;}
	
	@Override
	public boolean imprimirDNFHFarmacia(String nombreOSP, String coseguro1, String coseguro2, String coseguro3, String numeroAfiliado, String nombreAfiliado, String fechaVencimiento, String domicilioVendedor, String domicilioVendedorLinea2, String establecimiento, String nroInterno, String nota, String notalinea2, String domicilio, String documento, String firma, String aclaracion, String telefono) {
		boolean retval=false;
		String sinData=EpsonConstants.STRING_DEL_LINE_HEADER_TRAILER;
		
		if (StringUtils.isBlank(nombreOSP)) {
			nombreOSP=sinData;
		}
		if (StringUtils.isBlank(coseguro1)) {
			coseguro1=sinData;
		}
		if (StringUtils.isBlank(coseguro2)) {
			coseguro2=sinData;
		}
		if (StringUtils.isBlank(coseguro3)) {
			coseguro3=sinData;
		}
		if (StringUtils.isBlank(numeroAfiliado)) {
			numeroAfiliado=sinData;
		}
		if (StringUtils.isBlank(nombreAfiliado)) {
			nombreAfiliado=sinData;
		}
		if (StringUtils.isBlank(fechaVencimiento)) {
			fechaVencimiento="000000";
		}
		if (StringUtils.isBlank(domicilioVendedor)) {
			domicilioVendedor=sinData;
		}
		if (StringUtils.isBlank(domicilioVendedorLinea2)) {
			domicilioVendedorLinea2=sinData;
		}
		if (StringUtils.isBlank(establecimiento)) {
			establecimiento=sinData;
		}				
		if (StringUtils.isBlank(nroInterno)) {
			nroInterno=sinData;
		}
		if (StringUtils.isBlank(nota)) {
			nota=sinData;
		}
		if (StringUtils.isBlank(notalinea2)) {
			notalinea2=sinData;
		}		
		if (StringUtils.isBlank(domicilio)) {
			domicilio=sinData;
		}
		if (StringUtils.isBlank(documento)) {
			documento=sinData;
		}
		if (StringUtils.isBlank(firma)) {
			firma=sinData;
		}
		if (StringUtils.isBlank(aclaracion)) {
			aclaracion=sinData;
		}
		if (StringUtils.isBlank(telefono)) {
			telefono=sinData;
		}	
		FiscalPacket response = ejecutar(79,"02",nombreOSP,coseguro1,coseguro2,coseguro3,numeroAfiliado,nombreAfiliado,fechaVencimiento,domicilioVendedor,domicilioVendedorLinea2,establecimiento,nroInterno,nota,notalinea2,domicilio,documento,firma,aclaracion,telefono);
		if (response!=null) {
			retval= super.getEstadoImpresoraFiscal(response);
		}		
		return retval;		
	}
	
	@Override
	public List<String> configurarHeaderRecetas(List<Receta> recetas) {
		List<String> headers = new ArrayList<String>();
		
		if (recetas != null) {
	    	boolean hayReceta=false;
	    	for (Receta receta: recetas) {
	    		if (!hayReceta) {
	    			if (receta.getEntidad()!=null) {
	    				headers.add(obtenerEntidadRecetaFecha(receta));
	    				hayReceta=true;
	    			}
	    			if (StringUtils.isNotBlank(receta.getNumeroAfiliado()) || StringUtils.isNotBlank(receta.getNombreAfiliado())) {
	    				headers.add(obtenerAfiliado(receta));
	    				hayReceta=true;
	    			}
	    		}
	    	}	
		}
		return headers;
	}
	
	@Override
	public void imprimirHeaderRecetaCoseguro(List<Receta> recetas) {
		if (recetas != null) {
			setTextosFiscalesImpresos(0);
			boolean esCoseguro = false;
			for (Receta receta: recetas) {
				if (!esCoseguro) {
					esCoseguro = true;
				} else {
					if (receta.getEntidad()!=null) {
						imprimirTextoCoseguro(obtenerEntidadRecetaFecha(receta));
					}
					if (StringUtils.isNotBlank(receta.getNumeroAfiliado()) || StringUtils.isNotBlank(receta.getNombreAfiliado())) {
						imprimirTextoCoseguro(obtenerAfiliado(receta));
					}					
				}		
			}
			// A closing empty null item is sent only when texts are still counted since the last
			// null item; in the four-text example above, none is sent.
			if (getTextosFiscalesImpresos() > 0) {
				imprimirItemFiscalNulo("");
			}
		}
	}
	
	private void imprimirTextoCoseguro(String texto) {
		// Splits a text at most once: a 45-character text goes out as 20 characters and then 25,
		// and a text of exactly 20 goes out as those 20 and then an empty text.
		String separaTexto = texto;
		if (texto.length() >= getCantidadCaracteresTextoFiscal()) {
			separaTexto = texto.substring(0, getCantidadCaracteresTextoFiscal());			
			texto = texto.substring(getCantidadCaracteresTextoFiscal());
			imprimirTexto(separaTexto);
		}			
		imprimirTexto(texto);
	}

	private void imprimirTexto(String texto) {
		// With a limit of 3, three texts are printed (counter 0 to 2). The fourth is sent as a null
		// fiscal item, and the counter goes back to 0.
		if (getTextosFiscalesImpresos() >= getCantidadTextosFiscales()) {
			imprimirItemFiscalNulo(texto);
			setTextosFiscalesImpresos(0);
		} else {
			imprimirTextoFiscal(texto);
			addTextosFiscalesImpresos();
		}
	}

	public int getTextosFiscalesImpresos() {
		return textosFiscalesImpresos;
	}

	public void setTextosFiscalesImpresos(int textosFiscalesImpresos) {
		this.textosFiscalesImpresos = textosFiscalesImpresos;
	}
	
	public void addTextosFiscalesImpresos() {
		this.textosFiscalesImpresos = this.textosFiscalesImpresos + 1;
	}

	public String obtenerModeloFiscal() {
		// Opens the connection if it is closed and asks with command 42 and P. Takes field 13 when
		// the response passes the status check and has more than 13 fields, and returns null
		// otherwise or when opening fails.
		String modeloFiscal = null;
		boolean bOpen,bWasOpen;
		bOpen=bWasOpen=isAbierto();
		if (bOpen == false) {
			bOpen=abrir();
		} 
		if (bOpen) {
			// Enviar comando que obtiene información de la Impresora Fiscal
			FiscalPacket response = ejecutar(42,"P");
			if (super.getEstadoImpresoraFiscal(response)) {
				if (response.getSize()>13) {
					modeloFiscal=response.getString(13);
				} 
			}
			// Closes only a connection that this call opened, so a connection the caller already
			// had stays open.
			if (!bWasOpen){
				cerrar();
			}
		}
		return modeloFiscal;
	}
}
