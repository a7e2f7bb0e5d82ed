/*
 * Picks, from the format type in the node data, the importer that reads a supplier's digital
 * invoice or credit note, and hands back the operations it builds. The constructor makes the
 * choice once and stores it. getValoresFD then hands off to that importer. Two static helpers
 * build zero-padded point-of-sale and number codes.
 */
package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.facturaDigital.FacturaDigitalDatosNodo;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.ws.IWebServicesProveedores;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.manager.IDrogueriaDelSudWSManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FormateadorFDHelper {
	
	protected final Logger logger = Logger.getLogger(getClass());
	private final TipoFormato tipoFormato;
	/**
	 * Null only when the constructor met an unknown format type; getValoresFD checks for it before
	 * calling the importer.
	 */
	private final AbstractImportadorFacturaCompra formato;
	
	public FormateadorFDHelper(ICoreManager coreManager, List<Pedido> pedidos, IDrogueriaDelSudWSManager drogueriaDelSudWSManager, IWebServicesProveedores proveedorWS, FacturaDigitalDatosNodo fdDatosNodo){

		NodoPorEntidad nxe = fdDatosNodo.getNodoxEntidad(); 
		this.tipoFormato = nxe.getTipoFormato();
		// The entity comes from the first order, so an empty order list throws
		// IndexOutOfBoundsException here.
		EntidadThin entidad = pedidos.get(0).getEntidad();
		Long id = tipoFormato.getId();
		// The credit-note flag only changes the choice for DELSUD and SPEEDMED; every other format
		// type ignores it.
		boolean notaCredito = esNotaCredito(fdDatosNodo);
		if(TipoFormato.FACDIG_DELSUD.equals(id)){
			if (notaCredito)
				formato = new FormatoNCDELSUD(coreManager, entidad, nxe);
			else
				formato = new FormatoFDDELSUD(coreManager, entidad, nxe);
		}else if(TipoFormato.FACDIG_SPEEDMED.equals(id)){
			if (notaCredito)
				formato = new FormatoNCSPEEDMED(coreManager, entidad, nxe);
			else
				formato = new FormatoFDSPEEDMED(coreManager, entidad, nxe);
		}else if(TipoFormato.FACDIG_MONROE.equals(id)){
			formato = new FormatoFDMONROE(coreManager,entidad);
		}else if(TipoFormato.FACDIG_CEO.equals(id)){
			formato = new FormatoFDCEO(coreManager,entidad);
		}else if(TipoFormato.FACDIG_SUR.equals(id)){
			formato = new FormatoFDSUR(coreManager,entidad);
		}else if(TipoFormato.FACDIG_DISVAL.equals(id)){
			formato = new FormatoFDDISVAL(coreManager,entidad);
		}else if(TipoFormato.FACDIG_SUIZO.equals(id)){
			formato = new FormatoFDSUIZO(coreManager,entidad);
		}else if(TipoFormato.FACDIG_ASOPROFARMA.equals(id)){
			formato = new FormatoFDASOPROFARMA(coreManager,entidad);
		}else if(TipoFormato.FACDIG_SUIZA_TUCUMAN.equals(id)){
			formato = new FormatoFDSUIZATUCUMAN(coreManager,entidad);
		}else if(TipoFormato.FACDIG_COOP_FARMACEUTICA_MENDOZA.equals(id)){
			formato = new FormatoFDFMENDOZA(coreManager,entidad);
		}else if(TipoFormato.FACWEB_DELSUD.equals(id)){
			formato = new FacturaDigitalWebDELSUD(coreManager,drogueriaDelSudWSManager,entidad,nxe);
		}else if(TipoFormato.FACWEB_MONROE.equals(id)){
			formato = new FacturaDigitalWebMONROE(coreManager,proveedorWS,entidad,nxe);
		}else if(TipoFormato.FACWEB_BRINOVIK.equals(id)){
			formato = new FacturaDigitalWebBRINOVIK(coreManager,entidad,fdDatosNodo);
		}else if(TipoFormato.ADESFA_PR.equals(id) && fdDatosNodo.existFacturaDigitalDatosNodo()){
			formato = new FacturaDigitalWebApi(coreManager,entidad,fdDatosNodo);
		}else if (TipoFormato.ADESFA_PR.equals(id) || TipoFormato.MONROE_AMERICANA.equals(id)){
			formato = new FacturaDigitalWebApi(coreManager,entidad,fdDatosNodo);
		}
		else{
			// For an unknown type the user sees an error dialog and formato stays null. The early
			// return also skips the operation-type setting below.
			NotifierDialog.notify("@@DigitalInvoice","@@TheDigitalInvoiceFormatTypeIsMisconfigured",NotificationType.ERROR);
			logger.error("Está mal configurado el tipo de formato de Factura Digital");
			formato = null;
			return;
		}
		// The configured operation type is passed to the importer only when present; otherwise the
		// importer's own value is left unchanged.
		if(fdDatosNodo.getIdTipoOperacion() != null)
			formato.setIdTipoOperacionParaComprobante(fdDatosNodo.getIdTipoOperacion());
	}
	
	/**
	 * True only when the node's operation type equals the constant reserved for credit notes; a
	 * null operation type gives false.
	 */
	private boolean esNotaCredito(FacturaDigitalDatosNodo fdDatosNodo) {
		boolean notaCredito = false;
		if (AbstractImportadorFacturaCompra.TIPO_OPERACION_PARA_RESOLVER_POR_NOTA_DE_CREDITO.equals(fdDatosNodo.getIdTipoOperacion()))
			notaCredito = true;
		return notaCredito;
	}

	/**
	 * Returns null when no importer was chosen. Otherwise it returns the importer's list as is,
	 * and a null or empty list also raises an error dialog telling the user to check the error
	 * console.
	 */
	public List<Operacion> getValoresFD(ILocalSession localSession){
		if(formato == null)
			return null;
		List<Operacion> operacionesFacturaDigital = formato.generarValoresFD(localSession);
		formato.getIdTipoOperacionParaComprobante();
		if(operacionesFacturaDigital == null || operacionesFacturaDigital.isEmpty()){
			NotifierDialog.notify("@@DigitalInvoice","@@ThereIsSomeMistakeOnTheBillVerifyErrorConsole",NotificationType.ERROR);
		}
	
		return operacionesFacturaDigital;
	}
/**
 * Metodo que forma un string con el formato [0000][separador][00000000] según los parametros
 * que se ingresan
 * @param puntoVenta		punto de venta de la factura ingresada
 * @param separador			carecter que separa al punto de venta del número
 * @param numero			número de la factura ingresada
 * @return					devuelve un string con el formato [0000][separador][00000000]
 */
public static String formatoCodificacion(String puntoVenta, String separador, String numero){
	StringBuilder codificacion = new StringBuilder();
	// Each part is added only when it is non-empty and all digits; a bad part is dropped silently.
	// For example, ("3","-","1234") gives "0003-00001234", while ("A1","-","5") gives "-00000005".
	if(puntoVenta != null && !puntoVenta.isEmpty()){
		if(StringUtils.isNumeric(puntoVenta))
			codificacion = codificacion.append(formatear(puntoVenta,4));
	}
	if(separador != null && !separador.isEmpty())
		codificacion = codificacion.append(separador);
	if(numero != null && !numero.isEmpty()){
		if(StringUtils.isNumeric(numero))
			codificacion = codificacion.append(formatear(numero, 8));
	}
	return codificacion.toString();
}

/**
 * Recibe un dato en String y le anexa ceros a la izquierda hasta completar
 * la cantidad de caracteres indicada
 * @param dato		valor a completar con ceros
 * @param cantidad	cantidad mínima de caracteres del resultado
 * @return			el dato completado con ceros a la izquierda
 */
private static String formatear(String dato, int cantidad){
	if(dato == null)
		dato = "";
	// Nine zeros are put in front and the rightmost max(length, cantidad) characters are kept, so
	// a longer value is never cut. For example, ("7",8) gives "00000007" and ("12345",4) gives
	// "12345". A null value becomes "", which pads to all zeros.
	return StringUtils.right("000000000"+dato, Math.max(dato.length(),cantidad));
  }
}
