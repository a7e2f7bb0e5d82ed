package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.plugin.compras.webservice.dialog.ComprobanteFDWebDialog;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.PlatformUI;

/**
 * Formato de Factura Digital SPEEDMED
 */
public class FormatoFDSPEEDMED extends FormatoFD {
	
	/**
	 * Holds the FTP directory in the form "host/path", plus the user and password. It stays null
	 * when the two-argument constructor is used.
	 */
	protected NodoPorEntidad nxe = null;

	public FormatoFDSPEEDMED(ICoreManager coreManager, EntidadThin entidad) {
		super(coreManager, entidad);
	}
	
	public FormatoFDSPEEDMED(ICoreManager coreManager, EntidadThin entidad, NodoPorEntidad nxe) {
		super(coreManager, entidad);
		this.nxe = nxe;
	}
	
	@Override
	public List<Operacion> generarValoresFD(ILocalSession localSession) {
		// The inherited flow also runs when the FTP path returns null (dialog cancelled or file
		// not read) or an empty list.
		if(tieneDatosFTP()){			
			List<Operacion> operaciones = procesarArchivoFTP();
			if(operaciones == null || operaciones.isEmpty()){
				return super.generarValoresFD(localSession);
			} else {
				return operaciones;
			}
		} else {
			return super.generarValoresFD(localSession);
		}
	}
	
	/**
	 * Busca el comprobante en el FTP para descargarlo y obtener los datos.
	 */
	private List<Operacion> procesarArchivoFTP() {
		List<Operacion> operacionesFD = new ArrayList<Operacion>();
		
		// The dialog needs the active workbench window's shell, which getActiveWorkbenchWindow
		// only provides on the UI thread.
		ComprobanteFDWebDialog dialogComprobante = new ComprobanteFDWebDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		if(IDialogConstants.CANCEL_ID != dialogComprobante.open()){
			String puestoVenta = dialogComprobante.getPuestoVenta();
			String letraComprobante = dialogComprobante.getFacturaLetra();
			String nroComprobante = dialogComprobante.getNroComprobante();
			
			String archivo = generarNroComprobante(puestoVenta, letraComprobante, nroComprobante) + ".TXT";
			
			String urlArchivo = nxe.getDirectorio() + archivo;
			//Se quita el servidor, queda solo la ruta del archivo
			urlArchivo = urlArchivo.substring(urlArchivo.indexOf("/")+1, urlArchivo.length());
			
			//Buscar y leer archivo en el ftp 
			BufferedReader factura = getArchivoFacDigAProcesar(urlArchivo);
			if(factura == null)
				return null;
				
			Operacion v = null;
			// If processing returns null, the list stays empty, which also triggers the fallback
			// in generarValoresFD.
			v = (procesarArchivoFD(factura));
			if(v != null){
				operacionesFD.add(v);
			}			
		} else {
			return null;
		}
		return operacionesFD;
	}
	
	protected BufferedReader getArchivoFacDigAProcesar(String urlArchivo){
		FTPClient client = new FTPClient();
		
		// The host is the text before the first "/". If the directory has no "/", substring(0, -1)
		// throws StringIndexOutOfBoundsException.
		String sFTP = nxe.getDirectorio().substring(0,nxe.getDirectorio().indexOf("/"));
		String sUser = nxe.getUsuario();
		String sPassword = nxe.getClave();
		
		BufferedReader br = null;
		
		logger.debug(new StringBuilder("Se intenta obtener el archivo ").append(urlArchivo).append(" con usuario: ").append(sUser).append(" ip:").append(sFTP).toString());
		
		try {
			client.connect(sFTP);
			boolean login = client.login(sUser, sPassword);
			
			if(login){
				logger.debug("Logueado exitosamente al ftp");
				client.enterLocalPassiveMode();
				InputStream iStream = client.retrieveFileStream(urlArchivo);
				if(iStream != null){
					// The file is read fully into memory so the connection can be closed before
					// parsing. completePendingCommand has to follow closing the stream to finish
					// the transfer, and the reader is built only if that succeeds.
					byte[] contenido = iStream.readAllBytes();
					iStream.close();
					if(client.completePendingCommand()){
						br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(contenido), "UTF-8"));
					}
				}
				client.logout();
				client.disconnect();
			} else {
				logger.debug("No se pudo loguear al servidor de ftp, verificar url, usuario y clave");
			}
			
		} catch (IOException ioe) {
			logger.error(new StringBuilder("Error al leer archivo ftp: ").append(ioe).toString());
		} finally {
			// This catches connections left open after an IOException; after a normal logout and
			// disconnect, isConnected is false and this is skipped.
			if(client.isConnected()){
				try {
					client.disconnect();
				} catch (IOException ioe) {
					logger.error(new StringBuilder("Error al desconectar del ftp: ").append(ioe).toString());
				}
			}
		}
		
		// Null when login fails, the file is missing, the transfer does not complete or an
		// IOException occurs.
		return br;		
	}

	@Override
	protected boolean verificarFormatoHead() {
		// Returns true on a mismatch. A header needs 16 or HEAD_CANT_CAMPOS fields, tag "C" and
		// "A" in field 2.
		if (!(((values.length == 16) || (values.length == HEAD_CANT_CAMPOS))
				&& values[0].equals("C") && values[2].equals("A")) ) {
			return true;
		}
		return false;
	}

	@Override
	protected void advertirErroresFormatoHead() {		
		// 16-field headers pass verificarFormatoHead but are still logged here.
		if(!(values.length == HEAD_CANT_CAMPOS)){
			logger.error(new StringBuilder("La cabecera no tiene ").append(HEAD_CANT_CAMPOS.toString()).append(" elementos").toString());	
		}
	}
	
	@Override
	protected String getObservaciones() {
		// Reads fixed positions 1, 4, 5, 6 and 14; both accepted header sizes reach index 14.
		StringBuilder sb = new StringBuilder("Código Cliente: ").append(values[1].trim()).append(" | Nombre del Cliente: ").append(values[4].trim());
		sb.append(" | Código Operador: ").append(values[5].trim()).append(" | Reparto: ").append(values[6].trim()).append(" | Número Pedido: ").append(values[14].trim());
		return sb.toString();
	}	

	@Override
	protected String getLetraComprobante() {
		String comprobante = values[HEAD_NUMERO_COMPROBANTE];
		// The letter sits at index 4 of the number field: "0001A00001234" gives "A", and
		// getNumeroComprobante drops that same character to give "0001-00001234".
		String letra = comprobante.substring(4, 5);
		
		return letra;
	}
	
	@Override
	protected String getNumeroComprobante() {
		String comprobante = values[HEAD_NUMERO_COMPROBANTE];
		String numeroComprobante = new StringBuilder(comprobante.substring(0,4)).append("-").append(comprobante.substring(5)).toString();
		
		return numeroComprobante;
	}
	
	@Override
	protected boolean tieneTotalBruto() {
		return true;
	}	
	
	@Override
	protected boolean sumaAlicuota() {
		return false;
	}
	
	@Override
	protected boolean verificarFormatoBody() {
		// Detail lines may carry extra fields beyond BODY_CANT_CAMPOS; field 0 must be "D" and
		// field 2 "A".
		if(!(values.length >= BODY_CANT_CAMPOS && values[0].equals("D") && values[2].equals("A") )){
			return true;
		}
		return false;
	}	
	
	@Override
	protected boolean verificarFormatoTax() {
		if(!(values.length >= TAX_CANT_CAMPOS && values[0].equals("I")) ){
			return true;
		}
		return false;
	}
	
	@Override
	protected void advertirErroresFormatoBody() {}	
	
	@Override
	protected void init() {
		SEPARADOR = "\t";
		FORMATO_FECHA = "ddMMyyyy";
		
		HEAD_CANT_CAMPOS = 21; 
		HEAD_NUMERO_COMPROBANTE = 3;
		HEAD_TOTAL_GRAVADO_1 = 7;
		HEAD_TOTAL_EXENTO = 8;
		HEAD_IVA_21 = 9;
		HEAD_PERCEPCION_IVA = 10;
		HEAD_TOTAL_IIBB = 11;
		HEAD_TOTAL_COMPROBANTE = 12;
		HEAD_FECHA_EMISION = 13;
		HEAD_AUTORIZACION = 16;
		HEAD_AUTORIZACION_FECHA = 17;	
		
		BODY_CANT_CAMPOS = 17;
		BODY_NUMERO_INGRESO = 5;
		BODY_CODIGO_BARRA = 6;	
		BODY_PRODUCTO = 7;
		BODY_TIPO_IVA = 11;
		BODY_CANTIDAD = 12;
		BODY_PRECIO = 13;
		BODY_TOTAL_ITEM = 15;		
		
		TAX_CANT_CAMPOS = 2;
		TAX_IMPUESTO = 1;
		TAX_IMPORTE = 2;
	}
	
	@Override
	protected boolean hayQueDividir() {
		return true;
	}
	
	@Override
	protected void setTotalBrutoGravadoDesdeHead(Valor factura) {
		if(tieneTotalBruto()){
			setMontoConcepto(factura, null, ConceptoBase.ID_SV_CONCEPTO_TOTAL_BRUTO_GRAVADO_21, getTotalBrutoGravadoHead());
		}
	}	
	
	@Override
	protected BigDecimal getAlicuotaIVA() {
		// Containment tests run before the exact codes, so text holding "EXENTO" gives 0 even if
		// it also holds a number. "10.5" gives 10.5, text holding "21" or the code "1" gives 21,
		// and "0" gives 0. A blank value returns null silently; an unknown value logs a warning
		// and returns null.
		String tipoIVA = values[BODY_TIPO_IVA];
		
		if(StringUtils.isBlank(tipoIVA)){
			return null;
		} 
		
		tipoIVA = tipoIVA.trim();

		if(tipoIVA.contains("EXENTO")) {
			return BigDecimal.ZERO;
		}

		if(tipoIVA.contains("10.5")){
			return new BigDecimal("10.5");
		} 
		
		if(tipoIVA.contains("21")){
			return new BigDecimal(21);
		} 		
			
		if(tipoIVA.equals("0")){
			return BigDecimal.ZERO;
		}

		if(tipoIVA.equals("1")){
			return new BigDecimal(21);
		}

		logger.warn(new StringBuilder("Tipo de IVA desconocido: ").append(tipoIVA).toString());
		return null;
	}
	
	private boolean tieneDatosFTP(){
		if(StringUtils.isEmpty(nxe.getDirectorio())){
			return false;
		}
		return true;
	}

	@Override
	public void setPercepcionIIBBDesdeTax(String tipoIIBB, Valor factura) {
		// Without a tax amount column nothing is recorded.
		if ( TAX_IMPORTE == null){return;}
				
		// Perceptions already present from the header take precedence, so the tax line is ignored.
		if (percIIBBDesdeCabecera(factura))
		{
			return;
		}
		
		// The text is upper-cased before matching, so "Perc. I.B. 3,00%" routes to the non-taxed
		// setter and a 2,50 rate to the taxed one. Other texts use the inherited handling.
		if (tipoIIBB.toUpperCase().matches("PERC.*I.*B.*3,00.*"))
		{
			setPercepcionIIBBDesdeTaxNoGravado(factura);
		} else if (tipoIIBB.toUpperCase().matches("PERC.*I.*B.*2,50.*"))
		{
			setPercepcionIIBBDesdeTaxGravado(factura);
		} else {
			setPercepcionIIBBDesdeTax(factura);
		}
	}
	
	protected void setPercepcionIIBBDesdeTaxGravado(Valor factura){
		BigDecimal importeImpuesto = getImporteImpuesto();
		
		setearPercepcionIIBBDesdeTaxGravado(factura, importeImpuesto);
		
		// A non-null, nonzero amount resets the general IIBB perception to zero; a null or zero
		// amount leaves it unchanged.
		if (!BigDecimalUtils.nullOrZero(importeImpuesto)){
			setPercepcionIIBB(factura, BigDecimal.ZERO);
		}
	}
	
	protected void setPercepcionIIBBDesdeTaxNoGravado(Valor factura){
		BigDecimal importeImpuesto = getImporteImpuesto();
		
		setearPercepcionIIBBDesdeTaxNoGravado(factura, importeImpuesto);

		if (!BigDecimalUtils.nullOrZero(importeImpuesto)){
			setPercepcionIIBB(factura, BigDecimal.ZERO);
		}
	}
	
	@Override
	protected boolean hayPercepcionIIBBporProvinciasHead() {
		return false;
	}
	
	@Override
	protected void setRegEspecialDesdeTax(String tipo, Valor factura) {
		if ( TAX_IMPORTE == null){return;}
		
		if (percIIBBDesdeCabecera(factura)){
			return;
		}
		
		BigDecimal importeImpuesto = getImporteImpuesto();
		// The provincial internal-tax concept must already exist on the invoice. If it is missing,
		// only a warning is logged and the amount is dropped.
		ValorConcepto vc = factura.buscarValorConceptoBySubtipoValorConcepto(ConceptoBase.ID_SV_IMPUESTOS_INTERNOS_PROVINCIALES);
		
		if (vc == null){
			logger.warn(new StringBuilder("No se encontró un concepto para guardar ").append(tipo).toString());
			return;
		}
		
		//Seteo el monto del concepto.
		vc.setMonto(importeImpuesto);
		vc.setLock(true);
	}
	
	private boolean percIIBBDesdeCabecera(Valor factura){
		// Returns true at the first listed IIBB perception concept with a nonzero amount. Missing
		// concepts and null or zero amounts count as absent.
		List<Long> conceptos = ConceptoBase.IDS_CONCEPTOS_PERCEPCIONES_IIBB;
		ValorConcepto perc;
		
		for(Long concepto: conceptos){
			perc = factura.buscarValorConcepto(concepto);
			
			if (perc != null && !BigDecimalUtils.nullOrZero(perc.getMonto())){
				return true;
			}
		}
		
		return false;
	}
}
