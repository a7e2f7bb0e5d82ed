/*
 * Reads a supplier's tab-separated digital invoice and adapts the shared FormatoFD parsing to its
 * header ("C"), item ("D") and tax ("I") lines. When the entity node holds an FTP directory, the
 * user picks a voucher in a dialog, the matching .TXT file is downloaded into memory and parsed
 * into a single Operacion. Otherwise, or when that path yields nothing, the inherited
 * generarValoresFD runs instead. The remaining overrides set column positions, VAT rates and how
 * IIBB perceptions from tax lines are stored without counting those already in the header.
 */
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
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

public class FormatoFDDELSUD extends FormatoFD
{
	/**
	 * Source of the FTP settings: getDirectorio holds the server and path as "server/path/", plus
	 * user and password; null or an empty directory turns the FTP path off.
	 */
	protected NodoPorEntidad nxe=null;
	
	public FormatoFDDELSUD(ICoreManager coreManager, EntidadThin entidad)
	{
		super(coreManager, entidad);
	}

	public FormatoFDDELSUD(ICoreManager coreManager,
			EntidadThin entidad, NodoPorEntidad nxe) {
		super(coreManager, entidad);
		this.nxe=nxe;
	}

	/**
	 * Falls back to the inherited behaviour when there are no FTP settings, when the user cancels,
	 * when the file cannot be fetched (null) or when it parses to no operation (empty list).
	 */
	public List<Operacion> generarValoresFD(ILocalSession localSession)
	{	
		if (tieneDatosFTP()) { 
			List<Operacion> operaciones = procesarArchivoFTP();
			if (operaciones!=null && !operaciones.isEmpty()) { 
				return operaciones;
			} else {
				return super.generarValoresFD(localSession);
			}
		}
		else 
			return super.generarValoresFD(localSession);
	}

	private List<Operacion> procesarArchivoFTP() {
		List<Operacion> operacionesFD = new ArrayList<Operacion>();
		ComprobanteFDWebDialog dialogComprobante = new ComprobanteFDWebDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		// Returning null rather than an empty list still sends generarValoresFD to the inherited
		// path.
		if(dialogComprobante.open()==Window.CANCEL) return null;
		String puestoVenta = dialogComprobante.getPuestoVenta();
		String letraComprobante = dialogComprobante.getFacturaLetra();
		String nroComprobante = dialogComprobante.getNroComprobante();
		// The file name is the voucher number built by generarNroComprobante from the dialog
		// values, plus ".TXT".
		String archivo = generarNroComprobante(puestoVenta,letraComprobante,nroComprobante) + ".TXT";
	
		String urlArchivo=nxe.getDirectorio()+archivo;
		// Drops everything up to the first "/", so the server part is removed: directory "srv/in/"
		// and file "X.TXT" give the server path "in/X.TXT".
		urlArchivo=urlArchivo.substring(urlArchivo.indexOf("/")+1,urlArchivo.length());
		BufferedReader factura = getArchivoFacDigAProcesar(urlArchivo);
		if (factura==null) return null;
		Operacion operacion=null;
		operacion=procesarArchivoFD(factura);
		if (operacion!=null) operacionesFD.add(operacion);
		return operacionesFD;
	}

	protected BufferedReader getArchivoFacDigAProcesar(String urlArchivo) {
		FTPClient client = new FTPClient();
		// The server is the text before the first "/" of the directory, so the directory must
		// contain a "/" or substring throws.
		String sFTP = nxe.getDirectorio().substring(0, nxe.getDirectorio().indexOf("/"));
		String sUser = nxe.getUsuario();
		String sPassword =  nxe.getClave();
		BufferedReader br=null;
		logger.debug("Se intenta obtener el archivo "+urlArchivo+" con usuario: "+sUser+" ip:"+sFTP);
		try{
			client.connect(sFTP);
			boolean login = client.login(sUser, sPassword);
			if (login){
				logger.debug("Logueado exitosamente al ftp");
				// Passive mode is set after login and before the transfer.
				client.enterLocalPassiveMode();
				InputStream iStream = client.retrieveFileStream(urlArchivo);
				if (iStream != null) {
					// The whole file is copied into memory so the reader stays usable after the
					// connection is closed below.
					byte[] contenido = iStream.readAllBytes();
					iStream.close();
					// Commons Net needs completePendingCommand after the transfer stream is closed
					// to finish the retrieve before further commands such as logout.
					client.completePendingCommand();
					br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(contenido), "UTF-8"));
				}
				client.logout();
				client.disconnect();
			}
			else{
				logger.debug("No se pudo loguear al servidor de ftp, verificar url, usuario y clave");
			}
		}
		catch(IOException ioe){
			logger.error("Error al leer archivo ftp: " + ioe);
		}
		finally {
			if (client.isConnected()) {
				try {
					client.disconnect();
				} catch (IOException e) {
					logger.error("Error al desconectar del ftp: " + e);
				}
			}
		}
		return br;
	}
	
	
	@Override
	protected boolean verificarFormatoHead() {
		// Returns false when the line looks like a header, meaning 16 or HEAD_CANT_CAMPOS fields,
		// "C" in field 0 and "A" in field 2, and true for any other line.
		return (values.length == 16 || values.length == HEAD_CANT_CAMPOS)
				&& values[0].equals("C") && values[2].equals("A") ?
						false :
							true;
	}

	@Override
	protected void advertirErroresFormatoHead() {
		// Logs for any length other than HEAD_CANT_CAMPOS, so a 16-field header also gets logged.
		if (values.length != HEAD_CANT_CAMPOS) {
			logger.error("La cabecera no tiene "+HEAD_CANT_CAMPOS.toString()+" elementos");
		}
	}
	
	@Override
	protected String getObservaciones() {
		// Needs at least 15 header fields because it reads index 14.
		return 	"Código Cliente: " + values[1].trim() +
				" | Nombre del Cliente: " + values[4].trim() +
				" | Código Operador: " + values[5].trim() +
				" | Reparto: " + values[6].trim() +
				" | Número Pedido: " + values[14].trim();
	}

	@Override
	protected String getLetraComprobante() {
		// For "0001A00001234" the letter is "A".
		String comprobante = values[HEAD_NUMERO_COMPROBANTE];
		// El número de comprobante tiene el formato PPPPLNNNNNNNN (punto de venta, letra, número)
		String letra = comprobante.substring(4,5);

		return letra;
	}

	@Override
	protected String getNumeroComprobante() {
		// For "0001A00001234" this gives "0001-00001234", with the letter taken out.
		String comprobante = values[HEAD_NUMERO_COMPROBANTE];
		// El número de comprobante tiene el formato PPPPLNNNNNNNN (punto de venta, letra, número)
		String numeroComprobante = comprobante.substring(0,4) + "-" + comprobante.substring(5);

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
		// Same inverted result as the header check: false for a line with at least
		// BODY_CANT_CAMPOS fields, "D" in field 0 and "A" in field 2.
		return values.length >= BODY_CANT_CAMPOS
				&& values[0].equals("D") && values[2].equals("A") ?
						false : true;
	}

	@Override
	protected boolean verificarFormatoTax() {
		// False only for a line with at least TAX_CANT_CAMPOS fields and "I" in field 0.
		return values.length >= TAX_CANT_CAMPOS
				&& values[0].equals("I") ?
						false : true;
	}

	@Override
	protected void advertirErroresFormatoBody() {
		
	}

	@Override
	protected void init() {
		// Column indices are zero-based positions after splitting each line on tabs.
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

	protected boolean hayQueDividir() {
		return true;
	}

	@Override
	protected void setTotalBrutoGravadoDesdeHead(Valor factura) {
		// tieneTotalBruto is always true here, so the header gross total always goes into the 21%
		// gross taxed concept.
		if (tieneTotalBruto())
			setMontoConcepto(
				factura, 
				null, 
				ConceptoBase.ID_SV_CONCEPTO_TOTAL_BRUTO_GRAVADO_21, 
				getTotalBrutoGravadoHead());
	}
	
	@Override
	protected BigDecimal getAlicuotaIVA() {
		// Returns null for a blank column or an unknown code, after logging a warning for the
		// latter.
		String tipoIVA = values[BODY_TIPO_IVA];
		
		if (StringUtils.isBlank(tipoIVA))
			return null;
		else
			tipoIVA = tipoIVA.trim();
		
		// Order matters: "EXENTO" is tested first and "10.5" before "21", so "IVA 10.5%" gives
		// 10.5 even if the text also holds other digits.
		if (tipoIVA.contains("EXENTO"))
			return BigDecimal.ZERO;
		else if (tipoIVA.contains("10.5"))
			return new BigDecimal("10.5");
		else if (tipoIVA.contains("21"))
			return new BigDecimal(21);
		else if (tipoIVA.equals("0"))
			return BigDecimal.ZERO;
		else if (tipoIVA.equals("1"))
			return new BigDecimal(21);
		else {
			logger.warn("Tipo de IVA desconocido: " + tipoIVA);
			return null;
		}
	}
	
	private boolean tieneDatosFTP() {
		if (nxe == null || StringUtils.isEmpty(nxe.getDirectorio()))
			return false;
		else
			return true;
	}
	
	@Override
	public void setPercepcionIIBBDesdeTax(String tipoIIBB, Valor factura) {
		// A null TAX_IMPORTE means no tax amount column is configured, so tax lines are ignored.
		if (TAX_IMPORTE == null) 
			return;
		
		// Skips when the header already filled any IIBB perception with a non-zero amount, so the
		// same perception is not added twice.
		if (percIIBBDesdeCabecera(factura)) {
			return;
		}
		// Matches on the upper-cased text, so "Perc. IIBB 3,00%" takes the not-taxed branch and
		// "PERC IB 2,50" the taxed one; any other text goes to the general overload.
		if (tipoIIBB.toUpperCase().matches("PERC.*I.*B.*3,00.*"))
			setPercepcionIIBBDesdeTaxNoGravado(factura);
		else if (tipoIIBB.toUpperCase().matches("PERC.*I.*B.*2,50.*"))
			setPercepcionIIBBDesdeTaxGravado(factura);
		else
			setPercepcionIIBBDesdeTax(factura);
	}

	protected void setPercepcionIIBBDesdeTaxGravado(Valor factura) {
		BigDecimal importeImpuesto = getImporteImpuesto();
		
		setearPercepcionIIBBDesdeTaxGravado(factura, importeImpuesto);
		
		// With a null or zero amount the general IIBB perception is left as it was.
		if (! BigDecimalUtils.nullOrZero(importeImpuesto))
			setPercepcionIIBB(factura, BigDecimal.ZERO); // Ya se seteó desde los TAX
	}
	
	protected void setPercepcionIIBBDesdeTaxNoGravado(Valor factura) {
		
		BigDecimal importeImpuesto = getImporteImpuesto();
		
		setearPercepcionIIBBDesdeTaxNoGravado(factura, importeImpuesto);
		
		// With a null or zero amount the general IIBB perception is left as it was.
		if (! BigDecimalUtils.nullOrZero(importeImpuesto))
			setPercepcionIIBB(factura, BigDecimal.ZERO); // Ya se seteó desde los TAX
	}

	/**
	 * Si es verdadero, el Total de Percepción IIBB de la cabecera ya incluye todas las 
	 * percepciones por provincia de cada ítem. En cuyo caso, no hay que sumarlas
	 */
	@Override
	protected boolean hayPercepcionIIBBporProvinciasHead() {
		return false;
	}

	@Override
	protected void setRegEspecialDesdeTax(String tipo, Valor factura) {
		// Uses the same guards as setPercepcionIIBBDesdeTax: no amount column, or IIBB already set
		// from the header.
		if (TAX_IMPORTE == null) 
			return;
		
		if (percIIBBDesdeCabecera(factura)) {
			return;
		}
		
		BigDecimal importeImpuesto = 	getImporteImpuesto();
		
		// The amount of a special-regime tax line goes into the provincial internal taxes concept,
		// replacing any earlier value.
		ValorConcepto vc = factura.buscarValorConceptoBySubtipoValorConcepto(
				ConceptoBase.ID_SV_IMPUESTOS_INTERNOS_PROVINCIALES
				);
		
		if (vc == null) {
			logger.warn("No se encontró un concepto para guardar "+tipo);
			return;
		}
		
		vc.setMonto(importeImpuesto);
		// The concept is marked locked after its amount is set.
		vc.setLock(true);
	}
	
	private boolean percIIBBDesdeCabecera(Valor factura) {
		// True as soon as any concept in the IIBB perception list has a non-null, non-zero amount;
		// an empty list gives false.
		List<Long> conceptos = ConceptoBase.IDS_CONCEPTOS_PERCEPCIONES_IIBB;
		for (Long concepto : conceptos) {
			ValorConcepto perc = factura.buscarValorConcepto(concepto);
			if (perc != null && ! BigDecimalUtils.nullOrZero(perc.getMonto()))
				return true;
		}
		return false;
	}

}
