package com.brinovik.ftpos.spool.impl.epson2G;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.spool.fiscal.util.FiscalUtil;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.impl.epson.CierreFiscalEpson;
import com.brinovik.ftpos.spool.message.AbrirComprobante;
import com.brinovik.ftpos.spool.message.CierreFiscal;
import com.brinovik.ftpos.spool.message.StatusResponse;
import com.brinovik.ftpos.spool.message.SubTotal;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaVenta;
import com.brinovik.ftpos.valores.formaPago.modelo.Bono;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.parametro.manager.IParametroProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class ControladorFiscalEpson900AF extends
		ControladorFiscalBase<ValidadorFiscalEpson900AF> {
	private final String sFactulog = System.getProperty("factulog");
	boolean factulog = ((sFactulog != null && "true".equals(sFactulog)) ? true
			: false);

	private String sFactulogName = null;
	private static boolean abierto = false;
	private static boolean ultOperacionVenta=false;
	private EpsonFiscalInterfaceLibrary epson900 = null;
	private static Dispositivo dispositivoImpresoraFiscal = null;
	protected static int tipoComprobanteActual=0;
	protected static boolean ultOperacionTextoFiscal=false;

	public ControladorFiscalEpson900AF(Dispositivo dispositivo) {
		super(dispositivo, ValidadorFiscalEpson900AF.class);
		dispositivoImpresoraFiscal = dispositivo;
		sFactulogName = obtenerNombreLog();
	}

	public EpsonFiscalInterfaceLibrary getEpson900() {
		if (epson900 == null)
			init(getValidadorFiscal().getDispositivo());
		return epson900;
	}

	public void init(Dispositivo dispositivo) {
		int retval = 0;
		try {
			epson900 = EpsonFiscalInterfaceLibrary.INSTANCE;
			if (factulog) {
				if (dispositivo.getTipoDispositivo()!=null&&dispositivo.getTipoDispositivo().getDescripcion()!=null){
					logMensajeIda("Impresora "+dispositivo.getTipoDispositivo().getDescripcion());
				}
			}

			String puerto = dispositivo.getPuerto().trim();
			String baudios = dispositivo.getBaudios().trim();

			if (factulog)
				logMensajeIda("init() " + "Configurar puerto=" + puerto + " - "
						+ "Configurar Velocidad=" + baudios);
			System.out.println("init() " + "Configurar puerto=" + puerto + " - "
					+ "Configurar Velocidad=" + baudios);
			retval = epson900.ConfigurarVelocidad(Integer.parseInt(baudios));
			System.out.println("ConfigurarVelocidad(): " + retval);

			String puertoFiscal = "1";
			try{
				puertoFiscal = puerto.substring(puerto.length() - 1);
			} catch (Exception e){
				System.out.println(e.getMessage());
			}
			// puertoFiscal = "0" equivale a USB
			// en Linux (/dev/ttySn) el puerto fiscal es n + 1
			
			if (StringUtils.containsIgnoreCase(puerto, "USB")) {
				puertoFiscal = "0";
			} else if (StringUtils.containsIgnoreCase(puerto, "ttyS")) {
				puertoFiscal = Integer.valueOf(Integer.parseInt(puertoFiscal) + 1).toString();
			} else if (StringUtils.containsIgnoreCase(puerto, "COM")) {
				
			}
			
			retval = epson900.ConfigurarPuerto(puertoFiscal);
			System.out.println("ConfigurarPuerto(): " + retval);

			if (factulog) logMensajeIda("OK: init()");
			
		} catch (Exception e) {
			epson900 = null;
			setCerrado();

			
			if (factulog)
				logMensajeIda("init()", new String[] {"Error de Inicialización de Dispositivo:"
						+ retval + " - " + e.getMessage().toString()});
			System.out.println("init() " + "Error de Inicialización de Dispositivo:"
					+ retval + " - " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void setAbierto() {
		abierto = true;
	}

	private void setCerrado() {
		abierto = false;
	}

	@Override
	public boolean isAbierto() {
		return abierto;
	}

	protected void conectarEpson900() {

		if (getEpson900() != null) {
			if (!isAbierto()) {
				if (factulog) logMensajeIda("Conectar Impresora Epson900");
				int retval = 0;
				try {
					retval = getEpson900().Conectar();
					if (retval == 0) {
						setAbierto();
						if (factulog) logMensajeIda("OK: conectarEpson900()");
					} else if (retval == 0x01000001) {
						// El puerto se encuentra en uso: se considera conectado.
						if (factulog) logMensajeIda("conectarEpson900()", new String[] {"El puerto se encuentra en uso: " + retval});
						System.out.println("El puerto se encuentra en uso: " + retval);
						setAbierto();
					} else {
						System.out.println("Error al Conectar Epson900: "
								+ retval);
						if (factulog) logMensajeIda("conectarEpson900()", new String[] {"Error de Conexión:" + retval});

						consultarUltimoError("conectarEpson900()");
					}
				} catch (Exception e) {
					epson900 = null;
					setCerrado();

					if (factulog) logMensajeIda("conectarEpson900()", new String[] {"Error de Conexión:" + retval + " - "
							+ e.getMessage().toString()});
					System.out.println("Error de Conexión:" + retval + " - "
							+ e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	protected String detalleUltimoError() {
		return null;
	}

	protected String consultarUltimoError(final String metodo) {
		String descripcionUltimoError = "";
		// Ultimo Número de Error
		Integer numeroUltimoError = 0;
		System.out.println("Consultar Último Error.");
		try {
			numeroUltimoError = getEpson900().ConsultarUltimoError();
			ByteBuffer bbUltimoError = ByteBuffer.allocate(200);
			getEpson900().ConsultarDescripcionDeError(
					numeroUltimoError.intValue(), bbUltimoError, 200);
			descripcionUltimoError = new String(bbUltimoError.array()).trim();
			System.out.println("Método: " + metodo + " - Último Error - Código: "
					+ numeroUltimoError.toString() + " - Descripción: "
					+ descripcionUltimoError);
			
			if (factulog) logMensajeIda("Consulta de Último Error", new String[] {
					"Error en Método: " + metodo,
					"Código     : " + numeroUltimoError.toString(),
					"Descripción: " + descripcionUltimoError});
		} catch (Exception e) {
			if (factulog) logMensajeIda("Consulta de Último Error", new String[] {"Error en Consulta de Error:",
					"Código     : " + numeroUltimoError.toString(),
					"Descripción: " + e.getMessage().toString()});
			System.out.println("Error en Consulta de Error. Código: "
					+ numeroUltimoError.toString() + " - Descripción: "
					+ e.getMessage());
			e.printStackTrace();
		}
		return descripcionUltimoError;
	}

	protected void desconectarEpson900() {
		if (getEpson900() != null) {
			if (isAbierto()) {
				if (factulog) logMensajeIda("Desconectar Impresora Epson900");
				int retval = 0;
				try {
					retval = getEpson900().Desconectar();
					if (retval == 0) {
						if (factulog) logMensajeIda("OK: Desconectar Impresora Epson900");
						setCerrado();
					} else {
						System.out.println("Error al Desconectar : "
								+ retval);
						if (factulog) logMensajeIda("desconectarEpson900()", new String[] {"Error de Desconexión:" + retval});
						
						consultarUltimoError("desconectarEpson900()");
					}
				} catch (Exception e) {
					epson900 = null;
					setCerrado();

					if (factulog) logMensajeIda("desconectarEpson900()", new String[] {"Error de Desconexión:" + retval + " - "
							+ e.getMessage().toString()});
					System.out
							.println("Error de Desconexión:" + retval + " - "
									+ e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void cancelar() {
		int retval = 0;
		conectarEpson900();
		
		if (factulog) logMensajeIda("Cancelar Impresión");
		try {
			retval = getEpson900().Cancelar();
			if (retval == 0) {
				setCerrado();
			} else {
				System.out.println("Error al Cancelar Impresión: "
						+ retval);
				if (factulog) logMensajeIda("cancelar()", new String[] {"Error al Cancelar Impresión: " + retval});

				consultarUltimoError("cancelar()");
			}
		} catch (Exception e) {
			if (factulog) logMensajeIda("cancelar()", new String[] {"Error al Cancelar Impresión:" + retval + " - "
					+ e.getMessage().toString()});
			System.out.println("Error al Cancelar Impresión:" + retval + " - "
					+ e.getMessage().toString());
			e.printStackTrace();
		}
		epson900 = null;
		setCerrado();
	}

	@Override
	public boolean abrirTicket(AbrirComprobante ac) {
		return abrirComprobante(ac, 1, 1);

	}

	private boolean abrirComprobante(AbrirComprobante ac,
			int idTipoComprobante, int copias) {
		tipoComprobanteActual = 0;
		ultOperacionTextoFiscal=false;
		int retval = -1;
		conectarEpson900();
		if (factulog) logMensajeIda("abrirComprobante()", new String[] {"Tipo Comprob. :"
				+ Integer.valueOf(idTipoComprobante).toString(), "Copias        :"
				+ Integer.valueOf(copias).toString()});
		try {
			System.out.println("AbrirComprobante :"
					+ idTipoComprobante);
			retval = getEpson900().AbrirComprobante(idTipoComprobante);
			if (retval == 0) {
				if (factulog) logMensajeIda("OK: abrirComprobante("
						+ Integer.valueOf(idTipoComprobante).toString() + ")");
				tipoComprobanteActual = idTipoComprobante;
			} else {
				System.out.println("Error al AbrirComprobante: "
						+ retval);
				ac.setMensajeErrorImpresion("Abrir Comprobante:" + consultarUltimoError("abrirComprobante()"));
			}
		} catch (Exception e) {
			if (factulog) {
				String[] params = {"Tipo Comprob. :"
						+ Integer.valueOf(idTipoComprobante).toString(), "Copias        :"
						+ Integer.valueOf(copias).toString(),
						"Error: " + retval + " - " + e.getMessage().toString()};
				ac.setMensajeErrorImpresion("Abrir Comprobante:" + e.getMessage().toString());
				logMensajeIda("abrirComprobante()", params);
			}
			System.out.println("Error al Abrir Comprobante:" + retval
					+ " - " + e.getMessage().toString());
			e.printStackTrace();
		}

		if (retval == 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean imprimirCliente(AbrirComprobante ac) {
		String nombre_o_razon_social1 = stringNoVacio(ac.getRazonSocial());
		String nombre_o_razon_social2 = stringNoVacio(ac.getCodigoInterno());  

		if (StringUtils.isBlank(nombre_o_razon_social1)){
			nombre_o_razon_social1 = stringNoVacio(ac.getRazonSocialLinea2());
		}

		String domicilio1 = stringNoVacio(ac.getDomicilio());
		String domicilio2 = "";
		String domicilio3 = "";
		
		if (!StringUtils.equalsIgnoreCase(ac.getDomicilio(), ac.getDomicilioFiscal())){
			domicilio2 = stringNoVacio(ac.getDomicilioFiscal());
		}
		
		if (!StringUtils.equalsIgnoreCase(ac.getDomicilio(), ac.getDomicilioLinea2()) &&
			!StringUtils.equalsIgnoreCase(ac.getDomicilioFiscal(), ac.getDomicilioLinea2())){
			domicilio3 = stringNoVacio(ac.getDomicilioLinea2());
		}
		
		String id_tipo_documento = ac.getTipoDocumento();

		String numero_documento = stringNoVacio(ac.getNroCUIT());
		numero_documento = numero_documento.replace("-", "");
		if (StringUtils.isBlank(numero_documento)) {
			id_tipo_documento = "1";
			numero_documento = "1";
		}

		String id_responsabilidad_iva = "0";
		if (ac.getResponsabilidadIVA().equalsIgnoreCase(
				"I"))
			id_responsabilidad_iva = "1"; // "RESPONSABLE INSCRIPTO";
		else if (ac.getResponsabilidadIVA().equalsIgnoreCase(
				"E"))
			id_responsabilidad_iva = "6"; // "EXENTO";
		else if (ac.getResponsabilidadIVA().equalsIgnoreCase(
				"C"))
			id_responsabilidad_iva = "5"; // "CONSUMIDOR FINAL";
		else if (ac.getResponsabilidadIVA().equalsIgnoreCase(
				"M"))
			id_responsabilidad_iva = "4"; // "MONOTRIBUTO";
		else if (ac.getResponsabilidadIVA().equalsIgnoreCase(
				"N"))
			id_responsabilidad_iva = "7"; // "NO RESPONSABLE";
		else
			id_responsabilidad_iva = "9"; // "NR O EXENTO";

		int retval = -1;
		conectarEpson900();
		String[] params = {
				"Razón Social 1:" + nombre_o_razon_social1,
				"Razón Social 2:" + nombre_o_razon_social2,
				"Domicilio    1:" + domicilio1,
				"Domicilio    2:" + domicilio2,
				"Domicilio    3:" + domicilio3,
				"Tipo Documento:" + id_tipo_documento,
				"Nro. Documento:" + numero_documento,
				"Resp. IVA     :" + ac.getResponsabilidadIVA(),};
		
		if (factulog) logMensajeIda("imprimirCliente()",params);
		
		try {
			retval = getEpson900().CargarDatosCliente(
					nombre_o_razon_social1,
					nombre_o_razon_social2, 
					domicilio1, 
					domicilio2, 
					domicilio3,
					Integer.parseInt(id_tipo_documento),
					numero_documento,
					Integer.parseInt(id_responsabilidad_iva));
			if (retval == 0) {
				if (factulog) logMensajeIda("OK: imprimirCliente() --- además se ejecutaba setCerrado()");
			} else {
				System.out.println("Error al imprimir Cliente: "
						+ retval);
				
				consultarUltimoError("imprimirCliente()");
			}
		} catch (Exception e) {
			if (factulog) logMensajeIda("imprimirCliente()", new String[] {"Error: " + retval + " - "
					+ e.getMessage().toString()});
			System.out.println("Error al imprimir Cliente:" + retval
					+ " - " + e.getMessage().toString());
			e.printStackTrace();
		}

		if (retval == 0)
			return true;
		else
			return false;

	}

	@Override
	public String obtenerTipoDocumento(String tipoDocumento) {

		if (StringUtils.containsIgnoreCase(tipoDocumento, "CUIT")) {
			tipoDocumento = "3";
		} else if	(StringUtils.containsIgnoreCase(tipoDocumento, "CUIL")) {
			tipoDocumento = "2";
		} else if	(StringUtils.containsIgnoreCase(tipoDocumento, "LE")) {
			tipoDocumento = "7";
		} else if	(StringUtils.containsIgnoreCase(tipoDocumento, "LC")) {
			tipoDocumento = "6";
		} else if	(StringUtils.containsIgnoreCase(tipoDocumento, "DNI")) {
			tipoDocumento = "1";
		} else if	(StringUtils.containsIgnoreCase(tipoDocumento, "PA")) {
			tipoDocumento = "5";
		} else if	(StringUtils.containsIgnoreCase(tipoDocumento, "CI")) {
			tipoDocumento = "4";
		} else if	(StringUtils.containsIgnoreCase(tipoDocumento, "DU")) {
			tipoDocumento = "1";
		} else {			
			tipoDocumento = "0";
		}
		return tipoDocumento;
	}

	@Override
	public boolean abrirFactura(AbrirComprobante ac, int copias) {
		boolean retval = imprimirCliente(ac);
		if (retval)
			imprimirRemito(ac);

		if (!retval)
			return false;

		int idTipoComprobante = 0;
		if ("A".equalsIgnoreCase(ac.getLetraDocumento())){
			idTipoComprobante = 2;
		} else if ("B".equalsIgnoreCase(ac.getLetraDocumento())){
			idTipoComprobante = 2;
		} else if ("C".equalsIgnoreCase(ac.getLetraDocumento())){
			idTipoComprobante = 2;
		} else if ("M".equalsIgnoreCase(ac.getLetraDocumento())){
			idTipoComprobante = 2;
		} else {
			idTipoComprobante = 1;
		}
		return abrirComprobante(ac, idTipoComprobante, copias);

	}

	@Override
	public boolean abrirNotaCredito(AbrirComprobante ac, int copias) {
		boolean retval = imprimirCliente(ac);
		if (retval)
			imprimirFacturaAnulada(ac);
		
		if (!retval)
			return false;

		int idTipoComprobante = 0;
		if ("A".equalsIgnoreCase(ac.getLetraDocumento())){
			idTipoComprobante = 3;
		} else if ("B".equalsIgnoreCase(ac.getLetraDocumento())){
			idTipoComprobante = 3;
		} else if ("C".equalsIgnoreCase(ac.getLetraDocumento())){
			idTipoComprobante = 3;
		} else if ("M".equalsIgnoreCase(ac.getLetraDocumento())){
			idTipoComprobante = 3;
		} else {
			idTipoComprobante = 3;
		}
		return abrirComprobante(ac, idTipoComprobante, copias);

	}

	@Override
	public boolean abrirNotaDebito(AbrirComprobante ac, int copias) {
		boolean retval = imprimirCliente(ac);
		if (retval)
			imprimirRemito(ac);

		if (!retval)
			return false;
		
		int idTipoComprobante = 0;
		if ("A".equalsIgnoreCase(ac.getLetraDocumento())){
			idTipoComprobante = 4;
		} else if ("B".equalsIgnoreCase(ac.getLetraDocumento())){
			idTipoComprobante = 4;
		} else if ("C".equalsIgnoreCase(ac.getLetraDocumento())){
			idTipoComprobante = 4;
		} else if ("M".equalsIgnoreCase(ac.getLetraDocumento())){
			idTipoComprobante = 4;
		} else {
			idTipoComprobante = 4;
		}
		return abrirComprobante(ac, idTipoComprobante, copias);

	}

	@Override
	public boolean abrirNoFiscalNoHomologado() {
		int idTipoComprobante = 21;
		return abrirComprobante(null, idTipoComprobante, 1);

	}

	@Override
	public boolean imprimirItemTicket(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario,
			BigDecimal alicuotaIva) {
		return imprimirItem(descripcion, cantidad, precioUnitario, alicuotaIva, 200);
	}

	
	public boolean imprimirItem(String descripcion, BigDecimal cantidad,
			 BigDecimal precioUnitario, BigDecimal alicuotaIva, Integer Idmodificador) {
		if (ultOperacionTextoFiscal){
			imprimirItemFiscalNulo("");
		}
		
		int retval = -1;
		conectarEpson900();

		try {
			int idTasaIva = 1;
			if (BigDecimalUtils.zero(alicuotaIva)){
				idTasaIva = 1;
			} else if ( BigDecimalUtils.equals(alicuotaIva, new BigDecimal(10.5))){
				idTasaIva = 4;
			} else if ( BigDecimalUtils.equals(alicuotaIva, new BigDecimal(21))){
				idTasaIva = 5;
			} else {
				idTasaIva = 999;
			}
			
			// Alícuotas no estándar: el ítem se envía como comando directo
			if (idTasaIva==999){
				String cantidadFiscal = FiscalUtil.FormatNumber(cantidad.multiply(new BigDecimal(10000)), "#########0");
				String precioUnitarioFiscal = FiscalUtil.FormatNumber(precioUnitario.multiply(new BigDecimal(10000)), "##########0");
				String descripcionFiscal = fixStringIF(descripcion);
				
				StringBuilder comando = new StringBuilder();
				
				String cmdItem = "0A02";
				
				if (tipoComprobanteActual==1){
					cmdItem = "0A02";
				} else if (tipoComprobanteActual==2){
					cmdItem = "0B02";
				} else if (tipoComprobanteActual==4){
					cmdItem = "0B02";
				} else if (tipoComprobanteActual==3){
					cmdItem = "0D02";
				} else if (tipoComprobanteActual==21){
					cmdItem = "1002";
				}
				
				comando = comando.append(cmdItem);
				comando = comando.append("|");
				cmdItem = null;

				StringBuilder cmdExtension = new StringBuilder();
				
				cmdExtension = cmdExtension.append("0100"); //Display
				cmdExtension = cmdExtension.append("0000"); //IT_INFO
				cmdExtension = cmdExtension.append("0000");
				if (Idmodificador==200){
					cmdExtension = cmdExtension.append("0000"); // sin ajuste
				} else if (Idmodificador==206){
					cmdExtension = cmdExtension.append("0110"); // neg ajuste
				} else if (Idmodificador==202){
					cmdExtension = cmdExtension.append("0010"); // ajuste
				} else {
					cmdExtension = cmdExtension.append("0000"); // sin ajuste
				}
				
				comando = comando.append(cmdExtension.toString()); 
				comando = comando.append("|");										
				cmdExtension = null;
				
				
				comando = comando.append("|");
				comando = comando.append("|");
				comando = comando.append("|");
				comando = comando.append("|");
				comando = comando.append(descripcionFiscal);						// Descripción
				comando = comando.append("|");
				comando = comando.append(cantidadFiscal);							// Cantidad
				comando = comando.append("|");
				cantidadFiscal = null;
				comando = comando.append(precioUnitarioFiscal);						// Precio
				comando = comando.append("|");
				precioUnitarioFiscal = null;
				String alicuotaIvaFiscal = FiscalUtil.FormatNumber(alicuotaIva.multiply(new BigDecimal(100)), "###0");
				comando = comando.append(alicuotaIvaFiscal);						// AlicuotaIVA
				comando = comando.append("|");
				alicuotaIvaFiscal = null;
				comando = comando.append("|");
				comando = comando.append("|");
				comando = comando.append("1");
				comando = comando.append("|");
				comando = comando.append("1234567890");
				comando = comando.append("|");
				comando = comando.append("|");
				comando = comando.append("1");
				comando = comando.append("|");
				comando = comando.append("");
				
				if (factulog) logMensajeIda("imprimirItem()", new String[] {"Item impreso con : EnviarComando(" + comando.toString() + ")"});
				retval = getEpson900().EnviarComando(comando.toString());
				
			} else {
		
				// Formatear los números y el texto para enviar esta impresora.
				String cantidadFiscal = FiscalUtil.FormatNumber(cantidad, "###0.000").replace(",", ".");
				String precioUnitarioFiscal = FiscalUtil.FormatNumber(precioUnitario, "########0.0000").replace(",", ".");
				String descripcionFiscal = fixStringIF(descripcion);
				 
				int idUnidadMedida = 1;
				if (factulog) {
					String[] params = {
							"Id modificador  :" + Idmodificador.toString(),
							"Descripción     :" + descripcionFiscal,
							"Cantidad        :" + cantidadFiscal,
							"Precio Unitario :" + precioUnitarioFiscal,
							"ID tasa IVA     :" + idTasaIva,
							"Modo suma/resta :+", 
							"Modo Imp.Int.   :Variable porcentual",
							"Imp. Imp.Int.   :0.00",
							"Modo Display    :NO",
							"Unid.Referencia :1",
							null};
					StringBuilder comando = new StringBuilder();
					comando.append("Comando        :imprimirItem(");
					comando.append(Idmodificador.toString()); 
					comando.append(",");
					comando.append(descripcionFiscal);
					comando.append(",");
					comando.append(cantidadFiscal);
					comando.append(",");
					comando.append(precioUnitarioFiscal);
					comando.append(",");
					comando.append(String.valueOf(idTasaIva));					// 1=Exento; 4=IVA10,5%; 5=IVA21%
					comando.append(",");
					comando.append(String.valueOf(0));
					comando.append(",");
					comando.append("");
					comando.append(",");
					comando.append(String.valueOf(1));
					comando.append(",");
					comando.append("1234567890");
					comando.append(",");
					comando.append("");
					comando.append(",");
					comando.append(String.valueOf(7));
					comando.append(")");
					params[10]= comando.toString();				
					logMensajeIda("imprimirItem()",params);
				}
				retval = getEpson900().ImprimirItem(Idmodificador.intValue(),
				descripcionFiscal, cantidadFiscal,
				precioUnitarioFiscal, idTasaIva,
				0,"",
				idUnidadMedida, "1234567890", "",
				7);
	
			}
			
		
			if (retval == 0) {
				if (factulog) logMensajeIda("OK: imprimirItem()");
				ultOperacionTextoFiscal=false;	
			} else {
				if (factulog) logMensajeIda("imprimirItem()", new String[] {"Error: " + retval});
				consultarUltimoError("imprimirItem()");
			}
		} catch (Exception e) {
			if (factulog) logMensajeIda("imprimirItem()", new String[] {"Error impresión :" + e.getMessage().toString()});
			e.printStackTrace();
		}

		if (retval == 0)
			return true;
		else
			return false;
	}

	@Override
	public String cerrarTicket(BigDecimal totalPagos) {
		completarPagosTicket(totalPagos);
		return cerrarComprobante(1, null, "83");
	}

	private String cerrarComprobante(int copias, String email, String tipoComprobante) {
		
		if (factulog) {
			String[] params = {
				"1.a obtNumeroComprobanteUltimo(" + tipoComprobante + ")",
				"1.b consultarNumeroComprobanteActual()",
				"1.c Cancelar()",
				"2.  ConsultarSubTotalBrutoComprobanteActual()",
				"3.  ObtenerRespuestaExtendida()",
				"4. CerrarComprobante()"
				};
			logMensajeIda("Epson 900 AF -cerrarComprobante() se ejecutará:", params);
		}

		String numeroComprobanteFiscal = null;
		
		
		conectarEpson900();

		/*	Se obtiene el número de comprobante consultando el último emitido y, si no es válido,
		 *  el número del comprobante actual. Si ninguno es válido, se cancela la operación.
		 */
		// 1.a obtNumeroComprobanteUltimo
		try {
			Long nroDocumento = obtNumeroComprobanteUltimo(tipoComprobante);
			if (nroDocumento!=null && nroDocumento>0){
				numeroComprobanteFiscal = nroDocumento.toString();

				if (factulog) {
							StringBuilder msjLog = new StringBuilder();
							msjLog = msjLog.append("1.a OK. obtNumeroComprobanteUltimo(");
							msjLog = msjLog.append(tipoComprobante);
							msjLog = msjLog.append(") - Numero: ");
							msjLog = msjLog.append(numeroComprobanteFiscal);
							
							logMensajeIda(msjLog.toString());
				}
			}
		} catch (Exception e) {
			if (factulog) {
				String[] params = {
					"    Error: " + e.getMessage().toString()
					};

				logMensajeIda("1.a obtNumeroComprobanteUltimo(" + tipoComprobante + ")", params);
			}							
		}				

		if (!nroComprobanteValido(numeroComprobanteFiscal)){
			// 1.b consultarNumeroComprobanteActual()
			numeroComprobanteFiscal = consultarNumeroComprobanteActual();

			if (factulog) {
				if (nroComprobanteValido(numeroComprobanteFiscal)){
 
					StringBuilder msjLog = new StringBuilder();
					msjLog = msjLog.append("1.b OK. consultarNumeroComprobanteActual() - Numero: ");
					msjLog = msjLog.append(numeroComprobanteFiscal);
					
					logMensajeIda(msjLog.toString());
				} else {
					logMensajeIda("1.b Error. consultarNumeroComprobanteActual()");
				}
			}
		}
		
		if (!nroComprobanteValido(numeroComprobanteFiscal)){
			
			// 1.c Cancelar
			int retval = 0;
			try {
				retval = getEpson900().Cancelar();
				if (retval == 0) {
					if (factulog) logMensajeIda("1.c OK. Cancelar()");
					setCerrado();
				} else{
					if (factulog) logMensajeIda("1.c Error. Cancelar()");
				}
				
			} catch (Exception e) {
				if (factulog) {
					String[] params = {
						"    Error: " + e.getMessage().toString()
						};
					if (factulog) logMensajeIda("1.c Cancelar()", params);
				}
				e.printStackTrace();
			}
			return null;
		}

  		//2 ConsultarSubTotalBrutoComprobanteActual()
		ByteBuffer bb = ByteBuffer.allocate(200);
		try {
			bb.clear();
			getEpson900().ConsultarSubTotalBrutoComprobanteActual(bb,200);
		} catch (Exception e) {
			if (factulog) {
				String[] params = {
					"   Error: " + e.getMessage().toString()
					};
				logMensajeIda("2. ConsultarSubTotalBrutoComprobanteActual()" , params);
			}
		}
		
  		//3 obtenerRespuestaExtendida()
		try{
			bb = ByteBuffer.allocate(200);
			bb.clear();
			IntBuffer ib = IntBuffer.allocate(20);
			getEpson900().ObtenerRespuestaExtendida(592, bb, 200, ib);

		} catch (Exception e) {
			if (factulog) {
				String[] params = {
					"   Error: " + e.getMessage().toString()
					};
				logMensajeIda("3. ObtenerRespuestaExtendida()", params);
			}
		}
		
  		//4 CerrarComprobante
		try {
			int retval = getEpson900().CerrarComprobante();
			if (retval == 0) {
				if (factulog) logMensajeIda("4. OK. CerrarComprobante()");
			} else {
				if (factulog) logMensajeIda("4. Error. CerrarComprobante()");
				numeroComprobanteFiscal = null;
			}
			
		} catch (Exception e) {
			if (factulog) {
				String[] params = {
					"   Error: " + e.getMessage().toString()
					};
				logMensajeIda("4. CerrarComprobante()", params);
			}
		}
			
		desconectarEpson900();
		return numeroComprobanteFiscal;
	}

	private String consultarNumeroComprobanteActual() {
		String nroComprobante = null;
		String numeroComprobanteActual = null;
		for (int intento=1; intento<=3; intento++){
			numeroComprobanteActual = null;
			ByteBuffer bb = ByteBuffer.allocate(200);
			try {
				Thread.sleep(intento + (200 * (intento - 1)));
				getEpson900().ConsultarNumeroComprobanteActual(bb,200);
				numeroComprobanteActual = new String(bb.array()).trim();
				if (nroComprobanteValido(numeroComprobanteActual)) {
					nroComprobante = numeroComprobanteActual.toString();
					break;
				}
			} catch (Exception e) {
			} 
		} 
		return nroComprobante;
	}
	
	private boolean nroComprobanteValido(Object numeroComprobanteActual) {
		if (numeroComprobanteActual == null) return false;
		String numero = (String) numeroComprobanteActual;
		if (StringUtils.isNotBlank(numero) && StringUtils.isNumeric(numero)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean abrir() {
		conectarEpson900();
		return isAbierto();

	}

	@Override
	public boolean cerrar() {
		desconectarEpson900();
		return isAbierto();
	}

	@Override
	public StatusResponse chequearEstado() {
		StatusResponse statusResponse = new StatusResponse();
		conectarEpson900();
		

		try {
			if (factulog) logMensajeIda("chequearEstado()");
			if (factulog) logMensajeIda("OK: chequearEstado()");
			statusResponse.setEstadoFiscal(getEpson900()
					.ObtenerEstadoFiscal());
			statusResponse.setEstadoImpresora(getEpson900()
					.ObtenerEstadoImpresora());
		} catch (Exception e) {
			if (factulog) logMensajeIda("chequearEstado()", new String[] {"Error: " + e.getMessage().toString()});
			e.printStackTrace();
		}
		return statusResponse;
	}

	@Override
	public Boolean cambiarFecha(Calendar calNuevaFecha) {
		conectarEpson900();
		
		SimpleDateFormat fecha = new SimpleDateFormat("ddMMyy'T'HHmmss");
		String fechaFormada = fecha.format(calNuevaFecha.getTime());

		int retval = -1;
		try {
			retval = getEpson900().EstablecerFechaHora(fechaFormada);
			
			if (retval!=0){
				consultarUltimoError("cambiarFecha()");
			} else {
				if (factulog) logMensajeIda("OK: cambiarFecha()");			
			}
			
		} catch (Exception e) {
			if (factulog) logMensajeIda("cambiarFecha()", new String[] {"Error: " + e.getMessage().toString()});
			e.printStackTrace();
		}
		if (retval == 0)
			return true;
		else
			return false;
	}

	@Override
	public Calendar obtenerFecha() {
		conectarEpson900();
		if (factulog) logMensajeIda("obtenerFecha()");

		Calendar calFechaHora = GregorianCalendar.getInstance();

		try {
			ByteBuffer bbFechaHora = ByteBuffer.allocate(200);
			getEpson900().ConsultarFechaHora(bbFechaHora, 200);
			String fechaHoraActual = new String(bbFechaHora.array()).trim();
			fechaHoraActual = fechaHoraActual.replace("T", " ");
			
			calFechaHora = DateUtils.getCalendarFromStringWithFormat(fechaHoraActual,"ddMMyy HHmmss");
			
			
		} catch (Exception e) {
			if (factulog) logMensajeIda("obtenerFecha() " + e.getMessage().toString());
			e.printStackTrace();
		}
		
		if (factulog) logMensajeIda("OK obtenerFecha() " + obtFechaHora(calFechaHora));

		return calFechaHora;
	}

	@Override
	public boolean imprimirItemFiscalNulo(String descripcion) {
		if (StringUtils.isBlank(descripcion)) descripcion = ".";
		
		 BigDecimal  cantidad = BigDecimal.ONE;
		 BigDecimal  precioUnitario = BigDecimal.ZERO;
		 
		String descripcionFiscal = fixStringIF(descripcion);
		
		String cantidadFiscal = FiscalUtil.FormatNumber(cantidad.multiply(new BigDecimal(10000)), "#########0");
		String precioUnitarioFiscal = FiscalUtil.FormatNumber(precioUnitario.multiply(new BigDecimal(10000)), "##########0");
		int idTasaIva = 1;
		Integer Idmodificador = 200; // sin ajuste
		
		
		int retval = -1;
		conectarEpson900();
		if (factulog) logMensajeIda("imprimirItemFiscalNulo(" + descripcionFiscal + ")");
		try {
			retval = getEpson900().ImprimirItem(Idmodificador.intValue(), descripcionFiscal, cantidadFiscal, precioUnitarioFiscal, idTasaIva, 0, "", 1, "1234567890", "", 7);
	
			if (retval == 0) {
				ultOperacionTextoFiscal=false;

				if (factulog) logMensajeIda("OK: imprimirItemFiscalNulo()");
			} else {
				if (factulog) {
					String[] params = {
						"Error: " + retval
						};
					logMensajeIda("imprimirItemFiscalNulo()", params);
				}
			}
		} catch (Exception e) {
			if (factulog) logMensajeIda("imprimirItemFiscalNulo()", new String[] {"Error impresión :" + e.getMessage().toString()});
			e.printStackTrace();
		}

		if (retval == 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean imprimirTextoFiscal(String textoFiscal) {
		
		
		int retval = -1;
		conectarEpson900();
		
		if (factulog) logMensajeIda("imprimirTextoFiscal()");

		try {

			
			retval = getEpson900().CargarTextoExtra(fixStringIF(textoFiscal));
			
			if (retval != 0) {
				consultarUltimoError("imprimirTextoFiscal()");
			} else {
				if (factulog) logMensajeIda("OK: imprimirTextoFiscal()");
				ultOperacionTextoFiscal=true;	
			}
		} catch (Exception e) {
			if (factulog) logMensajeIda("imprimirTextoFiscal() " + e.getMessage().toString());
			e.printStackTrace();
		}

		if (retval == 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean imprimirVendedorTicket(String nombre) {
		String texto = obtTextoFiscal("Vendedor: " + nombre);
		return imprimirItemTicket(texto, BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO);
	}

	@Override
	public int imprimirItemDescuentoTicket(String textoDescuento,
			BigDecimal descuentoItem) {
		if (BigDecimalUtils.negative(descuentoItem)) {
			if (imprimirItemTicket("Recargo", BigDecimal.ONE, descuentoItem.abs(), BigDecimal.ZERO))
				return 999990999;
			else
				return -9990444;
		} else
			return 99990123;
	}
	
	@Override
	public int imprimirItemDescuentoTicket(String descripcion, BigDecimal monto,
			BigDecimal alicuotaIva) {
		
		if (BigDecimalUtils.positive(monto)){
			if (imprimirItem(descripcion, BigDecimal.ONE, monto, alicuotaIva, 206))
				return 999990999;
			else
				return -9990444;
		}
		else
			return 99990123;
	}

	@Override
	public SubTotal subTotalizarTicket() {
		return subTotalizar();
	}

	private SubTotal subTotalizar() {
		SubTotal subTotal = new SubTotal();
		subTotal.setCantItemVendidos(BigDecimal.ZERO);
		subTotal.setMontoImpInternos(BigDecimal.ZERO);
		subTotal.setMontoIva(BigDecimal.ZERO);
		subTotal.setMontoIvaRni(BigDecimal.ZERO);
		subTotal.setMontoNetoSinImp(BigDecimal.ZERO);
		subTotal.setMontoPagado(BigDecimal.ZERO);
		subTotal.setMontoVentas(BigDecimal.ZERO);
		subTotal.setPorcentualImpInternos(BigDecimal.ZERO);

		int retval = -1;
		conectarEpson900();
		if (factulog) logMensajeIda("subTotalizar()");

		try {
			retval = getEpson900().ImprimirSubtotal();
		} catch (Exception e) {
			if (factulog) logMensajeIda("subTotalizar() " + e.getMessage().toString());
			e.printStackTrace();
		}

		if (retval == 0) {
			if (factulog) logMensajeIda("OK: subTotalizar()");
			subTotal.setCantItemVendidos(BigDecimal.ZERO); 

			try {
				subTotal.setMontoVentas(consultarSubTotalBrutoComprobanteActual());
			} catch (Exception e) {
				subTotal.setMontoVentas(BigDecimal.ZERO);
			}

			try {
				subTotal.setMontoNetoSinImp(consultarSubTotalNetoComprobanteActual());
			} catch (Exception e) {
				subTotal.setMontoNetoSinImp(BigDecimal.ZERO);
			}
		}
		
		return subTotal;
	}

	private BigDecimal consultarSubTotalBrutoComprobanteActual() {
		if (factulog) logMensajeIda("consultarSubTotalBrutoComprobanteActual()");
		BigDecimal importe = BigDecimal.ZERO;
		ByteBuffer bb = ByteBuffer.allocate(200);
		try {
			getEpson900().ConsultarSubTotalBrutoComprobanteActual(bb,200);
			importe = new BigDecimal(new String(bb.array()).trim());
		} catch (Exception e) {
			if (factulog) logMensajeIda("consultarSubTotalBrutoComprobanteActual() " + e.getMessage().toString());
			e.printStackTrace();
		}
		if (factulog) logMensajeIda("OK: consultarSubTotalBrutoComprobanteActual() " + importe.toString());
		return importe;
	}

	private BigDecimal consultarSubTotalNetoComprobanteActual() {
		if (factulog) logMensajeIda("consultarSubTotalNetoComprobanteActual()");
		BigDecimal importe = BigDecimal.ZERO;
		ByteBuffer bb = ByteBuffer.allocate(200);
		try {
			getEpson900().ConsultarSubTotalNetoComprobanteActual(bb,200);
			importe = new BigDecimal(new String(bb.array()).trim());
		} catch (Exception e) {
			if (factulog) logMensajeIda("consultarSubTotalNetoComprobanteActual() " + e.getMessage().toString());
			e.printStackTrace();
		}
		if (factulog) logMensajeIda("OK: consultarSubTotalNetoComprobanteActual() " + importe.toString());
		return importe;
	}

	@Override
	public boolean imprimirFormaDePagoTicket(String descripcion,
			BigDecimal monto, Integer codigo) {
		return imprimirFormaDePago(descripcion, monto, codigo);
	}

	private boolean imprimirFormaDePago(String descripcion,
			BigDecimal monto, Integer codigoFormaPago) {
		int retval = -1;
		conectarEpson900();

		// Códigos de forma de pago no admitidos se informan como 99
		if (!(codigoFormaPago == 3 || codigoFormaPago == 6 || codigoFormaPago == 8 || codigoFormaPago == 20 || codigoFormaPago == 21))
			codigoFormaPago = 99;

		if (factulog) {
			{
				String[] params = {
					"ID Modificador     : 200",
					"Código Forma Pago  : " + codigoFormaPago,
					"Cantidad Cuotas    : 1" ,
					"Monto              : " + monto.toString(),
					"Descripción Cupón  : ",
					"Descripción        : " + fixStringIF(descripcion),
					"Descripción Extra 1: ",
					"Descripción Extra 2: "
					};
			
				logMensajeIda("imprimirFormaDePago() - CargarPago()", params);
			}
		}
		try {
			retval = getEpson900().CargarPago(200, codigoFormaPago, 1,
					monto.toString(),
					"",
					fixStringIF(descripcion),
					"",
					"");
			
			if (retval == 0) {
				
				if (factulog) logMensajeIda("OK: imprimirFormaDePago()");
			}
			
		} catch (Exception e) {
			if (factulog) logMensajeIda("imprimirFormaDePago() " + e.getMessage().toString());
			e.printStackTrace();
		}

		if (retval == 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean imprimirDescuentoGeneralTicket(String descripcion,
			BigDecimal monto) {
		return imprimirItem(descripcion, BigDecimal.ONE, monto, BigDecimal.ZERO, 202);
	}

	@Override
	public boolean imprimirDescuentoGeneralTicket(String descripcion,
			BigDecimal monto, String imputacion) {
		return imprimirItem(descripcion, BigDecimal.ONE, monto, BigDecimal.ZERO, 202);
	}

	@Override
	public boolean imprimirDescuentoGeneralTicket(String descripcion,
			Map<BigDecimal, BigDecimal> descuentosPorAlicuota, String imputacion) {
		for (BigDecimal alicuota : descuentosPorAlicuota.keySet()) {
			BigDecimal descuento = descuentosPorAlicuota.get(alicuota);
			if (BigDecimalUtils.positive(descuento))
				imprimirItem(descripcion, BigDecimal.ONE, descuento, alicuota, 202);
			if (BigDecimalUtils.negative(descuento)){
				String descripcionRecargo = getTextoRecargoGral(descripcion);
				imprimirItem(descripcionRecargo, BigDecimal.ONE, descuento.abs(), alicuota, EpsonConstants.ID_MODIFICADOR_AGREGAR_ITEM);
			}
		}
		return true;
	}

	@Override
	public boolean cancelarComprobanteAbierto() {
		cancelar();
		return false;
	}

	@Override
	public String obtenerPuntoVenta() {
		String nroPos = "0001";
		conectarEpson900();
		if (factulog) logMensajeIda("obtenerPuntoVenta()");
		ByteBuffer bb = ByteBuffer.allocate(200);
		try {
			getEpson900().ConsultarNumeroPuntoDeVenta(bb,200);
			nroPos = new String(bb.array()).trim();
		} catch (Exception e) {
			if (factulog) logMensajeIda("obtenerPuntoVenta() " + e.getMessage().toString());
			e.printStackTrace();
		}
		if (StringUtils.isBlank(nroPos) || Integer.parseInt(nroPos)==0) nroPos = "0001";
		nroPos = FiscalUtil.FormatNumber(nroPos, "0000");
		if (factulog) logMensajeIda("OK: obtenerPuntoVenta() = "  + nroPos);
		return nroPos;
	}

	private void mostrarDatosJornadaEnCurso(String tituloLog) {
		conectarEpson900();

		DatosJornadaEnCurso[] cJC = new DatosJornadaEnCurso[14]; 

		try {
			cJC = obtDatosJornadaEnCurso();
		} catch (Exception e1) {

			e1.printStackTrace();
			return;
		} catch (Throwable e1) {

			e1.printStackTrace();
			return;
		}

		{
			String[] params = {
					"Cantidad Documentos Emitidos    : " + obtCantidadDocumentosEmitidos(cJC).toString(), 
					"Cantidad Documentos Cancelados  : " + obtTotalCantidadDocumentosCancelados(cJC).toString(),
					"Cantidad Facturas A Emitidas    : " + obtCantidadDocumentosEmitidos(cJC[1]).toString(), 
					"Monto    Documentos Emitidos    : " + obtMontoTotalDocumentosFiscales(cJC).toString(), 
					"IVA      Documentos Emitidos    : " + obtTotalIVADocumentoFiscales(cJC).toString(),
					"Monto    Notas Crédito          : " + obtTotalNotasCredito(cJC).toString(),
					"IVA      Notas Crédito          : " + obtTotalIVANotasCredito(cJC).toString(),
					"Monto    Percepciones Ventas    : " + obtTotalPercepcionesDocumentosFiscales(cJC).toString(),
					"Monto    Percepciones Créditos  : " + obtTotalPercepcionesNotasCredito(cJC).toString(),
					"Último   Número  Tíquet         : " + obtNumeroComprobanteUltimo("83"), 
					"Último   Número  Facturas A     : " + obtNumeroComprobanteUltimo("81"),
					"Último   Número  Facturas B     : " + obtNumeroComprobanteUltimo("82"), 
					"Último   Número  Facturas C     : " + obtNumeroComprobanteUltimo("111"), 
					"Último   Número  Nota Crédito A : " + obtNumeroComprobanteUltimo("112"),     
					"Último   Número  Nota Crédito B : " + obtNumeroComprobanteUltimo("113"),   
					"Último   Número  Nota Crédito C : " + obtNumeroComprobanteUltimo("114"), 
					"Último   Número  DNFH Genérico  : " + obtNumeroComprobanteUltimo("910")};
			
			logMensajeIda("mostrarDatosJornadaEnCurso()", params);

		}
		
	}
	private void mostrarDatosJornadaEnCurso(DatosJornadaEnCurso[] cJC) {

		{
			String[] params = {
					"Cantidad Documentos Emitidos    : " + obtCantidadDocumentosEmitidos(cJC).toString(), 
					"Cantidad Documentos Cancelados  : " + obtTotalCantidadDocumentosCancelados(cJC).toString(),
					"Cantidad Facturas A Emitidas    : " + obtCantidadDocumentosEmitidos(cJC[1]).toString(), 
					"Monto    Documentos Emitidos    : " + obtMontoTotalDocumentosFiscales(cJC).toString(), 
					"IVA      Documentos Emitidos    : " + obtTotalIVADocumentoFiscales(cJC).toString(),
					"Monto    Notas Crédito          : " + obtTotalNotasCredito(cJC).toString(),
					"IVA      Notas Crédito          : " + obtTotalIVANotasCredito(cJC).toString(),
					"Monto return cf;   Percepciones Ventas    : " + obtTotalPercepcionesDocumentosFiscales(cJC).toString(),
					"Monto    Percepciones Créditos  : " + obtTotalPercepcionesNotasCredito(cJC).toString(),
					"Último   Número  Tíquet         : " + obtNumeroComprobanteUltimo("83"), 
					"Último   Número  Facturas A     : " + obtNumeroComprobanteUltimo("81"),
					"Último   Número  Facturas B     : " + obtNumeroComprobanteUltimo("82"), 
					"Último   Número  Facturas C     : " + obtNumeroComprobanteUltimo("111"), 
					"Último   Número  Nota Crédito A : " + obtNumeroComprobanteUltimo("112"),     
					"Último   Número  Nota Crédito B : " + obtNumeroComprobanteUltimo("113"),   
					"Último   Número  Nota Crédito C : " + obtNumeroComprobanteUltimo("114"), 
					"Último   Número  DNFH Genérico  : " + obtNumeroComprobanteUltimo("910")};
			
			logMensajeIda("mostrarDatosJornadaEnCurso()", params);
		}
		
	}
	
	@Override
	public CierreFiscal emitirCierreFiscal(String tipoCierre) {
		conectarEpson900();
		
		CierreFiscal cf = new CierreFiscalEpson();
		cf.setTipoCierre(tipoCierre);
		cf.setNumeroComprobante(0);
		cf.setFechaComprobante(obtenerFecha());
		cf.setCantidadDocumentosFiscalesCancelados(0);
		cf.setCantidadDocumentosNoFiscalesHomologados(0);
		cf.setCantidadDocumentosNoFiscalesNoHomologados(0);
		cf.setCantidadDocumentosTicket(0);
		cf.setCantidadDocumentosFacturaA(0);
		cf.setMontoTotalDocumentosFiscales(BigDecimal.ZERO);
		cf.setMontoIVADocumentosFiscales(BigDecimal.ZERO);
		cf.setMontoImpuestosInternosDocumentosFiscales(BigDecimal.ZERO);
		cf.setMontoPercepcionesDocumentosFiscales(BigDecimal.ZERO);
		cf.setMontoIVANoInscriptoDocumentosFiscales(BigDecimal.ZERO);
		cf.setMontoNotaCredito(BigDecimal.ZERO);
		cf.setMontoIVANotaCredito(BigDecimal.ZERO);
		cf.setMontoImpuestosInternosNotaCredito(BigDecimal.ZERO);
		cf.setMontoPercepcionesNotaCredito(BigDecimal.ZERO);
		cf.setUltimoNumeroTicket(new Long(0));
		cf.setUltimoNumeroFacturaA(new Long(0));
		cf.setUltimaNotaCreditoB(new Long(0));
		cf.setUltimoNotaCreditoA(new Long(0));

		cf.setUltNumeroFacturaB(new Long(0));
		cf.setUltNumeroNotaCreditoC(new Long(0));
		
		if (factulog) {
			{
				String[] params = {
					"obtener Datos de la Jornada en Curso para el Cierre:" + tipoCierre};
				
				logMensajeIda("obtDatosJornadaEnCurso()", params);
			}
		}


		DatosJornadaEnCurso[] cJC = new DatosJornadaEnCurso[14]; 

		try {
			cJC = obtDatosJornadaEnCurso();
		} catch (Exception e1) {
			if (factulog) logMensajeIda("obtDatosJornadaEnCurso() " + e1.getMessage().toString());
			e1.printStackTrace();
			return cf;
		} catch (Throwable e1) {
			if (factulog) logMensajeIda("obtDatosJornadaEnCurso() " + e1.getMessage().toString());
			e1.printStackTrace();
			return cf;
		}
		
		
		cf.setTipoCierre(tipoCierre);
		cf.setNumeroComprobante(0);
		cf.setFechaComprobante(obtenerFecha());
		cf.setCantidadDocumentosFiscalesCancelados(obtTotalCantidadDocumentosCancelados(cJC));
		cf.setCantidadDocumentosNoFiscalesHomologados(0);
		cf.setCantidadDocumentosNoFiscalesNoHomologados(0);
		cf.setCantidadDocumentosTicket(obtCantidadDocumentosEmitidos(cJC));
		cf.setCantidadDocumentosFacturaA(obtCantidadDocumentosEmitidos(cJC[1]));
		cf.setMontoTotalDocumentosFiscales(obtMontoTotalDocumentosFiscales(cJC));
		cf.setMontoIVADocumentosFiscales(obtTotalIVADocumentoFiscales(cJC));
		cf.setMontoIVANoInscriptoDocumentosFiscales(obtTotalIVANoInscriptoDocumentosFiscales());
		cf.setMontoNotaCredito(obtTotalNotasCredito(cJC));
		cf.setMontoIVANotaCredito(obtTotalIVANotasCredito(cJC));
		cf.setMontoImpuestosInternosDocumentosFiscales(BigDecimal.ZERO);
		cf.setMontoImpuestosInternosNotaCredito(BigDecimal.ZERO);
		cf.setMontoPercepcionesDocumentosFiscales(obtTotalPercepcionesDocumentosFiscales(cJC));
		
		cf.setMontoPercepcionesNotaCredito(obtTotalPercepcionesNotasCredito(cJC));

			cf.setUltimoNumeroTicket(obtNumeroComprobanteUltimo("83"));
			cf.setUltimoNumeroFacturaA(obtNumeroComprobanteUltimo("81"));
			cf.setUltNumeroFacturaB(obtNumeroComprobanteUltimo("82"));
			cf.setUltimaNotaCreditoB(obtNumeroComprobanteUltimo("113"));
			cf.setUltimoNotaCreditoA(obtNumeroComprobanteUltimo("112"));
			cf.setUltNumeroNotaCreditoC(obtNumeroComprobanteUltimo("114"));
		

		if (factulog) mostrarDatosJornadaEnCurso(cJC);

		if (factulog) {
			{
				String[] params = {
					"Tipo de Cierre :" + tipoCierre};
			
				logMensajeIda("emitirCierreFiscal()", params);
			}
		}
		int retval = -1;
		try {
			if (tipoCierre.equalsIgnoreCase("Z")) {
				retval = getEpson900().ImprimirCierreZ();
			} else {
				retval = getEpson900().ImprimirCierreX();
			}
		} catch (Exception e) {
			if (factulog) {
				String[] params = {
					"Error: " + e.getMessage().toString()};
				logMensajeIda("emitirCierreFiscal() " + tipoCierre, params);
			}
			e.printStackTrace();
		}

		if (retval == 0) {
			try {
				ByteBuffer bb = ByteBuffer.allocate(200);
				IntBuffer ib = IntBuffer.allocate(20);
				for (int i = 1; i <= 20; i++) {
					bb.clear();
					ib.clear();
					if (tipoCierre.equalsIgnoreCase("Z")) {
						//número de cierre
						retval = getEpson900().ObtenerRespuestaExtendida(i, bb, 200, ib);
					} else {
						retval = getEpson900().ObtenerRespuestaExtendida(i, bb, 200, ib);
					}
					String sRespuesta = new String(bb.array()).trim();
					Integer iRta = ib.get(0);
					System.out.println("bb("+ i + ") = " + sRespuesta + " ----- " +"ib("+ i + ") = " + iRta);
					Integer numeroCierre = Integer.parseInt(sRespuesta);
					if (numeroCierre > 0) {
						if (factulog) {
							{
								String[] params = {
									"Número de Cierre: " + numeroCierre.toString()};
								logMensajeIda("OK: emitirCierreFiscal() " + tipoCierre, params);
							}
						}
						System.out.println("Número de Cierre: " + numeroCierre.toString());
						cf.setNumeroComprobante(numeroCierre);
						break;
					}
				}
			} catch (Exception e) {
				if (factulog) {
					String[] params = {
						"Error: " + e.getMessage().toString()};
					logMensajeIda("emitirCierreFiscal() " + tipoCierre, params);
				}
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
			
			System.out.println("Estado Fiscal   : " + getEpson900().ObtenerEstadoFiscal());
			System.out.println("Estado Impresora: " + getEpson900().ObtenerEstadoImpresora());
		
		} else {
			consultarUltimoError("emitirCierreFiscal(" + tipoCierre + ")");
		}
		
		return cf;
	}

	private Long obtNumeroComprobanteUltimo(String tipoComprobante) {
		long numeroComprobanteUltimo = 0;
		ByteBuffer bb = ByteBuffer.allocate(200);
		
		try {
			getEpson900().ConsultarNumeroComprobanteUltimo(tipoComprobante,bb, 200);
		} catch (Exception e) {
		}
		
		String numero=new String(bb.array()).trim();
		if (StringUtils.isNotBlank(numero) && StringUtils.isNumeric(numero)) {
			numeroComprobanteUltimo=Long.parseLong(numero);
		}
		return numeroComprobanteUltimo;
	}


	private Integer obtTotalCantidadDocumentosCancelados(DatosJornadaEnCurso[] cJC) {
		int total=0;
		for (int i = 0; i <= (cJC.length-1); i++) {
			total += cJC[i].getCantidadDocumentosCancelados();
		}
		return total;
	}

	private Integer obtCantidadDocumentosEmitidos(DatosJornadaEnCurso[] cJC) {
		int total=0;
		total+=obtCantidadDocumentosEmitidos(cJC[0]); //83
		total+=obtCantidadDocumentosEmitidos(cJC[2]); //82
		total+=obtCantidadDocumentosEmitidos(cJC[3]); //111
		total+=obtCantidadDocumentosEmitidos(cJC[4]); //118
		total+=obtCantidadDocumentosEmitidos(cJC[10]); //115 (ND) A
		total+=obtCantidadDocumentosEmitidos(cJC[11]); //116 (ND) B
		total+=obtCantidadDocumentosEmitidos(cJC[12]); //117 (ND) C
		total+=obtCantidadDocumentosEmitidos(cJC[13]); //120 (ND) M
		return total;
	}

	private Integer obtCantidadDocumentosEmitidos(DatosJornadaEnCurso datosJornadaEnCurso) {
		int total = datosJornadaEnCurso.getCantidadDocumentosEmitidos();
		return total;
	}

	private BigDecimal obtMontoTotalDocumentosFiscales(DatosJornadaEnCurso[] cJC) {
		BigDecimal total=BigDecimal.ZERO;
		for (int i = 0; i <= (cJC.length-1); i++) {
			switch (i) {
			case 0: //83
				total=total.add(cJC[i].getTotalVentas());
				break;
			case 1: //81
				total=total.add(cJC[i].getTotalVentas());
				break;
			case 2: //82
				total=total.add(cJC[i].getTotalVentas());
				break;
			case 3: //111
				total=total.add(cJC[i].getTotalVentas());
				break;
			case 4: //118
				total=total.add(cJC[i].getTotalVentas());
				break;
			case 10: //115 (ND) A
				total=total.add(cJC[i].getTotalVentas());
				break;
			case 11: //116 (ND) B
				total=total.add(cJC[i].getTotalVentas());
				break;
			case 12: //117 (ND) C
				total=total.add(cJC[i].getTotalVentas());
				break;
			case 13: //120 (ND) M
				total=total.add(cJC[i].getTotalVentas());
				break;
			default:
				break;
			}
		}
		return total.divide(BigDecimalUtils.BD_100, 2, BigDecimal.ROUND_HALF_UP);
	}

	private BigDecimal obtTotalIVADocumentoFiscales(DatosJornadaEnCurso[] cJC) {
		BigDecimal total=BigDecimal.ZERO;
		for (int i = 0; i <= (cJC.length-1); i++) {
			switch (i) {
			case 0: //83
				total=total.add(cJC[i].getTotalIVA());
				break;
			case 1: //81
				total=total.add(cJC[i].getTotalIVA());
				break;
			case 2: //82
				total=total.add(cJC[i].getTotalIVA());
				break;
			case 3: //111
				total=total.add(cJC[i].getTotalIVA());
				break;
			case 4: //118
				total=total.add(cJC[i].getTotalIVA());
				break;
			case 10: //115 (ND) A
				total=total.add(cJC[i].getTotalIVA());
				break;
			case 11: //116 (ND) B
				total=total.add(cJC[i].getTotalIVA());
				break;
			case 12: //117 (ND) C
				total=total.add(cJC[i].getTotalIVA());
				break;
			case 13: //120 (ND) M
				total=total.add(cJC[i].getTotalIVA());
				break;
			default:
				break;
			}
		}
		return total.divide(BigDecimalUtils.BD_100, 2, BigDecimal.ROUND_HALF_UP);
	}

	private BigDecimal obtTotalIVANoInscriptoDocumentosFiscales() {
		return BigDecimal.ZERO;
	}

	private BigDecimal obtTotalNotasCredito(DatosJornadaEnCurso[] cJC) {
		BigDecimal total=BigDecimal.ZERO;
		total = total.add(cJC[5].getTotalVentas());
		total = total.add(cJC[6].getTotalVentas());
		total = total.add(cJC[7].getTotalVentas());
		total = total.add(cJC[8].getTotalVentas());
		total = total.add(cJC[9].getTotalVentas());
		return total.divide(BigDecimalUtils.BD_100, 2, BigDecimal.ROUND_HALF_UP);
	}
	
	private BigDecimal obtTotalIVANotasCredito(DatosJornadaEnCurso[] cJC) {
		BigDecimal total=BigDecimal.ZERO;
		
		total = total.add(cJC[5].getTotalIVA()); //110
		total = total.add(cJC[6].getTotalIVA()); //112
		total = total.add(cJC[7].getTotalIVA()); //113
		total = total.add(cJC[8].getTotalIVA()); //114
		total = total.add(cJC[9].getTotalIVA()); //119
		
		return total.divide(BigDecimalUtils.BD_100, 2, BigDecimal.ROUND_HALF_UP);		
	}

	private BigDecimal obtTotalImpuestosInternosDocumentosFiscales(DatosJornadaEnCurso[] cJC) {
		BigDecimal total=BigDecimal.ZERO;
		for (int i = 0; i <= (cJC.length-1); i++) {
			switch (i) {
			case 0: //83
				total=total.add(cJC[i].getTotalImpuestosInternos());
				break;
			case 1: //81
				total=total.add(cJC[i].getTotalImpuestosInternos());
				break;
			case 2: //82
				total=total.add(cJC[i].getTotalImpuestosInternos());
				break;
			case 3: //111
				total=total.add(cJC[i].getTotalImpuestosInternos());
				break;
			case 4: //118
				total=total.add(cJC[i].getTotalImpuestosInternos());
				break;
			case 10: //115 (ND) A
				total=total.add(cJC[i].getTotalImpuestosInternos());
				break;
			case 11: //116 (ND) B
				total=total.add(cJC[i].getTotalImpuestosInternos());
				break;
			case 12: //117 (ND) C
				total=total.add(cJC[i].getTotalImpuestosInternos());
				break;
			case 13: //120 (ND) M
				total=total.add(cJC[i].getTotalImpuestosInternos());
				break;
			default:
				break;
			}
		}
		return total.divide(BigDecimalUtils.BD_100, 2, BigDecimal.ROUND_HALF_UP);
	}

	private BigDecimal obtTotalPercepcionesDocumentosFiscales(DatosJornadaEnCurso[] cJC) {
		BigDecimal total=BigDecimal.ZERO;
		for (int i = 0; i <= (cJC.length-1); i++) {
			switch (i) {
			case 0: //83
				total=total.add(cJC[i].getTotalOtrosTributos());
				break;
			case 1: //81
				total=total.add(cJC[i].getTotalOtrosTributos());
				break;
			case 2: //82
				total=total.add(cJC[i].getTotalOtrosTributos());
				break;
			case 3: //111
				total=total.add(cJC[i].getTotalOtrosTributos());
				break;
			case 4: //118
				total=total.add(cJC[i].getTotalOtrosTributos());
				break;
			case 10: //115 (ND) A
				total=total.add(cJC[i].getTotalOtrosTributos());
				break;
			case 11: //116 (ND) B
				total=total.add(cJC[i].getTotalOtrosTributos());
				break;
			case 12: //117 (ND) C
				total=total.add(cJC[i].getTotalOtrosTributos());
				break;
			case 13: //120 (ND) M
				total=total.add(cJC[i].getTotalOtrosTributos());
				break;
			default:
				break;
			}
		}

		return total.divide(BigDecimalUtils.BD_100, 2, BigDecimal.ROUND_HALF_UP);
	}
	
	private BigDecimal obtTotalImpuestosInternosNotasCredito(DatosJornadaEnCurso[] cJC) {
		BigDecimal total=BigDecimal.ZERO;
		for (int i = 0; i <= (cJC.length-1); i++) {
			switch (i) {
			case 5: //110
				total=total.add(cJC[i].getTotalImpuestosInternos());
				break;
			case 6: //112
				total=total.add(cJC[i].getTotalImpuestosInternos());
				break;
			case 7: //113
				total=total.add(cJC[i].getTotalImpuestosInternos());
				break;
			case 8: //114
				total=total.add(cJC[i].getTotalImpuestosInternos());
				break;
			case 9: //119
				total=total.add(cJC[i].getTotalImpuestosInternos());
				break;
			default:
				break;
			}
		}
	
	
		return total.divide(BigDecimalUtils.BD_100, 2, BigDecimal.ROUND_HALF_UP);
	}

	private BigDecimal obtTotalPercepcionesNotasCredito(DatosJornadaEnCurso[] cJC) {
		BigDecimal total=BigDecimal.ZERO;
		for (int i = 0; i <= (cJC.length-1); i++) {
			switch (i) {
			case 5: //110
				total=total.add(cJC[i].getTotalOtrosTributos());
				break;
			case 6: //112
				total=total.add(cJC[i].getTotalOtrosTributos());
				break;
			case 7: //113
				total=total.add(cJC[i].getTotalOtrosTributos());
				break;
			case 8: //114
				total=total.add(cJC[i].getTotalOtrosTributos());
				break;
			case 9: //119
				total=total.add(cJC[i].getTotalOtrosTributos());
				break;
			default:
				break;
			}
		}
		

		return total.divide(BigDecimalUtils.BD_100, 2, BigDecimal.ROUND_HALF_UP);
	}

	private DatosJornadaEnCurso[] obtDatosJornadaEnCurso() throws Exception, Throwable {
		DatosJornadaEnCurso[] cJC = new DatosJornadaEnCurso[14];
		if (factulog) logMensajeIda("obtDatosFiscalesJornadaEnCurso(inicio)");
		cJC[0] = obtDatosFiscalesJornadaEnCurso("83","Tícket");
		cJC[1] = obtDatosFiscalesJornadaEnCurso("81","Tícket Factura A");
		cJC[2] = obtDatosFiscalesJornadaEnCurso("82","Tícket Factura B");
		cJC[3] = obtDatosFiscalesJornadaEnCurso("111","Tícket Factura C");
		cJC[4] = obtDatosFiscalesJornadaEnCurso("118","Tícket Factura M");
		cJC[5] = obtDatosFiscalesJornadaEnCurso("110","Tícket Nota de Crédito");
		cJC[6] = obtDatosFiscalesJornadaEnCurso("112","Tícket Nota de Crédito A");
		cJC[7] = obtDatosFiscalesJornadaEnCurso("113","Tícket Nota de Crédito B");
		cJC[8] = obtDatosFiscalesJornadaEnCurso("114","Tícket Nota de Crédito C");
		cJC[9] = obtDatosFiscalesJornadaEnCurso("119","Tícket Nota de Crédito M");
		cJC[10] = obtDatosFiscalesJornadaEnCurso("115","Tícket Nota de Débito A");
		cJC[11] = obtDatosFiscalesJornadaEnCurso("116","Tícket Nota de Débito B");
		cJC[12] = obtDatosFiscalesJornadaEnCurso("117","Tícket Nota de Débito C");
		cJC[13] = obtDatosFiscalesJornadaEnCurso("120","Tícket Nota de Débito M");
		
		if (factulog) logMensajeIda("obtDatosFiscalesJornadaEnCurso(final)");
		return cJC;
	}

	private DatosJornadaEnCurso obtDatosFiscalesJornadaEnCurso(String codigoComprobante, String descripcionComprobante) {
		DatosJornadaEnCurso dFC= new DatosJornadaEnCurso();
		int retval = getEpson900().EnviarComando("080A|0000|" + codigoComprobante);
		if (retval != 0) {
			consultarUltimoError("obtDatosFiscalesJornadaEnCurso(" + codigoComprobante + ")");
		} else {
			try {
				ByteBuffer bb = ByteBuffer.allocate(200);
				IntBuffer ib = IntBuffer.allocate(20);
				for (int i = 1; i <= 14; i++) {
					bb.clear();
					ib.clear();
					retval = getEpson900().ObtenerRespuestaExtendida(i, bb, 200, ib);
					String sRespuesta = new String(bb.array()).trim();
					Integer iRta = ib.get(0);
					try {
						String sRta = sRespuesta.substring(0, iRta);
						
						if (i == 1) {
							dFC.setFechaApertura(sRta);
						} else if (i == 2) {
							dFC.setHoraApertura(sRta);
						} else if (i == 3) {
							dFC.setUltimoCierreZ(Integer.parseInt(sRta));
						} else if (i == 4) {
							dFC.setRequiereCierreZ(StringUtils.containsIgnoreCase(sRta, "S"));
						} else if (i == 5) {
							dFC.setFechaAperturaPrimerComprobante(sRta);
						} else if (i == 6) {
							dFC.setHoraAperturaPrimerComprobante(sRta);
						} else if (i == 7) {
							dFC.setCantidadDocumentosEmitidos(Integer.parseInt(sRta));
							dFC.setCantidadDocumentosEmitidos(new Integer(sRta));
						} else if (i == 8) {
							dFC.setCantidadDocumentosCancelados(Integer.parseInt(sRta));
						} else if (i == 9) {
							dFC.setTotalVentas(new BigDecimal(sRta));
						} else if (i == 10) {
							dFC.setTotalIVA(new BigDecimal(sRta));
						} else if (i == 11) {
							dFC.setTotalImpuestosInternos(new BigDecimal(sRta));
						} else if (i == 12) {
							dFC.setTotalImpuestosInternosPorcentuales(new BigDecimal(sRta));
						} else if (i == 13) {
							dFC.setTotalOtrosTributos(new BigDecimal(sRta));
						} else if (i == 14) {
							dFC.setPeriodoIniciado(StringUtils.containsIgnoreCase(sRta, "S"));
						}
					} catch (Exception e) {
						if (factulog) logMensajeIda("obtDatosFiscalesJornadaEnCurso(" + codigoComprobante + ")" + " " + e.getMessage().toString());
						System.out.println(e.getMessage());
						e.printStackTrace();
					}
				}

				return dFC;
			} catch (Exception e) {
				if (factulog) logMensajeIda("obtDatosFiscalesJornadaEnCurso(" + codigoComprobante + ")" + " " + e.getMessage().toString());
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
		}
		return dFC;
	}

	@Override
	public CierreFiscal reimprimirCierreFiscal(String tipoCierre, boolean global,
			Calendar fechaDesde, Calendar fechaHasta, int comprobanteDesde, int comprobanteHasta) {
		CierreFiscal cf = new CierreFiscalEpson();
		cf.setTipoCierre(tipoCierre);
		cf.setNumeroComprobante(0);
		cf.setFechaComprobante(obtenerFecha());
		cf.setCantidadDocumentosFiscalesCancelados(0);
		cf.setCantidadDocumentosNoFiscalesHomologados(0);
		cf.setCantidadDocumentosNoFiscalesNoHomologados(0);
		cf.setCantidadDocumentosTicket(0);
		cf.setCantidadDocumentosFacturaA(0);
		cf.setMontoTotalDocumentosFiscales(BigDecimal.ZERO);
		cf.setMontoIVADocumentosFiscales(BigDecimal.ZERO);
		cf.setMontoImpuestosInternosDocumentosFiscales(BigDecimal.ZERO);
		cf.setMontoPercepcionesDocumentosFiscales(BigDecimal.ZERO);
		cf.setMontoIVANoInscriptoDocumentosFiscales(BigDecimal.ZERO);
		cf.setMontoNotaCredito(BigDecimal.ZERO);
		cf.setMontoIVANotaCredito(BigDecimal.ZERO);
		cf.setMontoImpuestosInternosNotaCredito(BigDecimal.ZERO);
		cf.setMontoPercepcionesNotaCredito(BigDecimal.ZERO);
		cf.setUltimoNumeroTicket(new Long(0));
		cf.setUltimoNumeroFacturaA(new Long(0));
		cf.setUltimaNotaCreditoB(new Long(0));
		cf.setUltimoNotaCreditoA(new Long(0));

		cf.setUltNumeroFacturaB(new Long(0));
		cf.setUltNumeroNotaCreditoC(new Long(0));
		
		
		int id_modificador_auditoria = 501;
		if (global) id_modificador_auditoria=500;
		
		String desde = null;
		String hasta = null;
		
		if (comprobanteDesde>0 && comprobanteHasta>0 && comprobanteHasta>=comprobanteDesde) {
			desde = Integer.valueOf(comprobanteDesde).toString();
			hasta = Integer.valueOf(comprobanteHasta).toString();
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
			if (fechaDesde != null) desde = sdf.format(fechaDesde.getTime());
			if (fechaHasta != null) hasta = sdf.format(fechaHasta.getTime());
		}
							
		if (factulog) {
			{
				String[] params = {
					"Tipo Cierre. :" + tipoCierre,
					"Es global ?  :" + (global?"S":"N"),
					"Desde        :" + desde,
					"Hasta        :" + hasta};
				
				logMensajeIda("reimprimirCierreFiscal (Auditoría)", params);
			}
		}

		conectarEpson900();
		int retval = -1;
		try {
			retval = getEpson900().ImprimirAuditoria(id_modificador_auditoria, desde, hasta);
		} catch (Exception e) {
			e.printStackTrace();
			if (factulog) logMensajeIda("reimprimirCierreFiscal (Auditoría) " + e.getMessage());
		}
		if (retval != 0) {
			consultarUltimoError("reimprimirCierreFiscal()");
		}

		
		cf.setTipoCierre(tipoCierre);
		cf.setNumeroComprobante(0);
		cf.setFechaComprobante(obtenerFecha());

		if (retval == 0) {
			try {
				ByteBuffer bb = ByteBuffer.allocate(200);
				IntBuffer ib = IntBuffer.allocate(20);
				for (int i = 1; i <= 20; i++) {
					bb.clear();
					ib.clear();
					
					retval = getEpson900().ObtenerRespuestaExtendida(i, bb, 200, ib);
					String sRespuesta = new String(bb.array()).trim();
					Integer iRta = ib.get(0);
					System.out.println("bb("+ i + ") = " + sRespuesta + " ----- " +"ib("+ i + ") = " + iRta);
					Integer numeroCierre = Integer.parseInt(sRespuesta);
					if (numeroCierre > 0) {
						if (factulog) {
							{
								String[] params = {
									"Número de Cierre: " + numeroCierre.toString()};
								logMensajeIda("OK: reimprimirCierreFiscal (Auditoría)", params);
							}
						}						
						System.out.println("Número de Cierre: " + numeroCierre.toString());
						cf.setNumeroComprobante(numeroCierre);
						
						break;
					}
				}
			} catch (Exception e) {
				if (factulog) logMensajeIda("reimprimirCierreFiscal (Auditoría) " + e.getMessage());
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
			System.out.println("Estado Fiscal   : " + getEpson900().ObtenerEstadoFiscal());
			System.out.println("Estado Impresora: " + getEpson900().ObtenerEstadoImpresora());
		}

		return cf;
	}

	@Override
	public boolean getImprimeTicketFactura() {
		return true;
	}

	protected boolean imprimirFacturaAnulada(AbrirComprobante ac) {
		boolean retval = true;
		String comprobanteAsociado = obtenerComprobanteAsociado(ac);
		if (StringUtils.isNotBlank(comprobanteAsociado)){
			if (factulog) logMensajeIda("imprimirFacturaAnulada()");
			conectarEpson900();

			try {
				int ret = getEpson900().CargarComprobanteAsociado(
						comprobanteAsociado.toString());
	
				if (ret != 0){
					retval = false;
					consultarUltimoError("imprimirFacturaAnulada()");
				} else {
					if (factulog) logMensajeIda("OK: imprimirFacturaAnulada()");
				}
						
			} catch (Exception e) {
				e.printStackTrace();
				retval = false;
	
				if (factulog) logMensajeIda("imprimirFacturaAnulada() " + e.getMessage().toString());
			}
		}
		return retval;
	}

	protected boolean imprimirRemito(AbrirComprobante ac) {
		boolean retval = true;
		String nroRemito = obtenerComprobanteAsociado(ac);
		if (tieneRemito(ac)){
			if (factulog) logMensajeIda("imprimirRemito()");
			conectarEpson900();
			try {
				if (getEpson900().CargarComprobanteAsociado(
						nroRemito.toString()) != 0){
					consultarUltimoError("imprimirRemito()");
					retval = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				retval = false;
				if (factulog) logMensajeIda("imprimirRemito() " + e.getMessage().toString());
			}
		}
		return retval;
	}
	
	private static boolean tieneRemito(AbrirComprobante ac) {
		return (StringUtils.isNotBlank(ac.getNumeroRemito()) && !(ac.getNumeroRemito().equalsIgnoreCase("s/r")))
				|| (StringUtils.isNotBlank(ac.getNumeroRemitoLinea2()) && !(ac.getNumeroRemitoLinea2().equalsIgnoreCase("s/r")));
	}

	private static String obtenerComprobanteAsociado(AbrirComprobante ac) {
		StringBuilder comprobanteAsociado=new StringBuilder();
		if (StringUtils.isNotBlank(ac.getNumeroRemito()) && !(ac.getNumeroRemito().equalsIgnoreCase("s/r")) ) {
			comprobanteAsociado = comprobanteAsociado.append(ac.getNumeroRemito());
		} else if (StringUtils.isNotBlank(ac.getNumeroRemitoLinea2())
					&& !(ac.getNumeroRemitoLinea2().equalsIgnoreCase("s/r"))) {
			comprobanteAsociado = comprobanteAsociado.append(ac.getNumeroRemitoLinea2());
		}
		String puntoVenta = null;
		String nroComprobante = null;
		
		if (comprobanteAsociado.length()>0){
			String comprobante = comprobanteAsociado.toString();
			int iguion=comprobante.indexOf("-");
			if (iguion>0){
				puntoVenta = StringUtils.substring(comprobante, 0, iguion);
				nroComprobante = StringUtils.substring(comprobante, iguion+1);
			} else {
				puntoVenta = "00001";
				nroComprobante = comprobanteAsociado.toString();
			}
		} else {
			puntoVenta = "00001";
			nroComprobante = "00000001";
		}
		
		if (Integer.parseInt(puntoVenta)==0) puntoVenta = "00001";
		if (Integer.parseInt(nroComprobante)==0) nroComprobante = "00000001";
		
		comprobanteAsociado = new StringBuilder();
		comprobanteAsociado = comprobanteAsociado.append(FiscalUtil.FormatNumber(puntoVenta, "00000"));
		comprobanteAsociado = comprobanteAsociado.append("-");
		comprobanteAsociado = comprobanteAsociado.append(FiscalUtil.FormatNumber(nroComprobante, "00000000"));
		
		if (StringUtils.isBlank(ac.getLetraDocumento())){
			comprobanteAsociado = comprobanteAsociado.insert(0,"083-");
		} else 	if (StringUtils.equalsIgnoreCase(ac.getLetraDocumento(), "A")) {
			comprobanteAsociado = comprobanteAsociado.insert(0,"081-");
		} else 	if (StringUtils.equalsIgnoreCase(ac.getLetraDocumento(), "B")) {
			comprobanteAsociado = comprobanteAsociado.insert(0,"082-");
		} else 	if (StringUtils.equalsIgnoreCase(ac.getLetraDocumento(), "C")) {
			comprobanteAsociado = comprobanteAsociado.insert(0,"111-");
		} else 	if (StringUtils.equalsIgnoreCase(ac.getLetraDocumento(), "M")) {
			comprobanteAsociado = comprobanteAsociado.insert(0,"118-");
		} else {
			comprobanteAsociado = comprobanteAsociado.insert(0,"083-");
		}
		
		
		String comprobante = comprobanteAsociado.toString();
		
		if (StringUtils.isBlank(comprobante))   {
			comprobante = "083-00001-00990105";
		}
		return comprobante;
	}

	@Override
	public int imprimirItemDescuentoFactura(String descripcion,
			BigDecimal descuentoItem, BigDecimal alicuotaIva, String letraDocumento) {
				
		if (!StringUtils.containsIgnoreCase(letraDocumento, "a"))
		{
			BigDecimal porcDto = ((alicuotaIva.divide(BigDecimalUtils.BD_100, 4, BigDecimal.ROUND_HALF_UP)).add(BigDecimal.ONE));
			descuentoItem = descuentoItem.divide(porcDto, 4, BigDecimal.ROUND_HALF_UP);
		}
					
		
		return imprimirItemDescuentoFactura(descripcion, descuentoItem, alicuotaIva);
	}

	@Override
	public int imprimirItemDescuentoFactura(final String textoDescuento,
			BigDecimal descuentoItem, BigDecimal alicuotaIva, FacturaVenta fv) {
		if (BigDecimalUtils.negative(descuentoItem)) {
			if (imprimirItemFactura("Recargo", BigDecimal.ONE, descuentoItem.abs(), alicuotaIva, fv))
				return 999990999;
			else
				return -9990444;
		} else
			return 99990123;
	}

	@Override
	public boolean imprimirItemFactura(String descripcion,
			BigDecimal cantidad, BigDecimal precioUnitario,
			BigDecimal alicuotaIva, Valor cmp) {
		
		if (!StringUtils.containsIgnoreCase(cmp.getLetraFactura(), "a"))
		{
			BigDecimal porcIva = ((alicuotaIva.divide(BigDecimalUtils.BD_100, 4, BigDecimal.ROUND_HALF_UP)).add(BigDecimal.ONE));
			precioUnitario = precioUnitario.divide(porcIva, 4, BigDecimal.ROUND_HALF_UP);
		} 
		return imprimirItem(descripcion, cantidad, precioUnitario, alicuotaIva, 200);
	}

	@Override
	public int imprimirItemDescuentoFactura(String descripcion, BigDecimal monto, BigDecimal alicuotaIva) {
		if (imprimirItem(descripcion, BigDecimal.ONE, monto, alicuotaIva, 206))
			return 999990999;
		else
			return -9990444;
	}

	@Override
	public boolean imprimirDescuentoGeneralFactura(String descripcion,
			Map<BigDecimal, BigDecimal> descuentosPorAlicuota,
			String imputacion) {
		
		for (BigDecimal alicuota : descuentosPorAlicuota.keySet()) {
			BigDecimal descuento = descuentosPorAlicuota.get(alicuota);
			if (BigDecimalUtils.positive(descuento))
				imprimirItem(descripcion, BigDecimal.ONE, descuento, alicuota, 202);
			
			if (BigDecimalUtils.negative(descuento)){
				String descripcionRecargo = getTextoRecargoGral(descripcion);
				imprimirItem(descripcionRecargo, BigDecimal.ONE, descuento.abs(), alicuota, EpsonConstants.ID_MODIFICADOR_AGREGAR_ITEM);
			}
		}
		return true;
	}

	@Override
	public boolean imprimirDescuentoGeneralFactura(String descripcion,
			BigDecimal monto, String imputacion) {
		return imprimirDescuentoGeneralTicket(descripcion, monto,"b");
	}

	@Override
	public int imprimirItemDescuentoFactura(String descripcion,
			BigDecimal monto) {
		return 99990123;
	}

	@Override
	public SubTotal subTotalizarFactura() {
		return subTotalizar();
	}

	@Override
	public boolean imprimirFormaDePagoFactura(String descripcion,
			BigDecimal monto, Integer codigo) {
		return imprimirFormaDePago(descripcion, monto, codigo);
	}

	@Override
	public boolean imprimirTextoFiscalFactura(String texto,
			String lineaExtra1, String lineaExtra2, String lineaExtra3) {
		boolean retval = true;
		
		if (StringUtils.isBlank(texto)) return false;
		
		if (factulog) logMensajeIda("imprimirTextoFiscalFactura()");
		
		try {
			retval = imprimirTextoFiscal(texto);
			if (!StringUtils.isBlank(lineaExtra3))
			{
				retval = imprimirTextoFiscal(lineaExtra1);
				
				if (getCantidadTextosFiscales()<=2){
					imprimirItemFacturaFiscalNulo(lineaExtra2);
					retval =imprimirTextoFiscal(lineaExtra3);
					imprimirItemFacturaFiscalNulo("");
				} else {
					retval = imprimirTextoFiscal(lineaExtra2);
					imprimirItemFacturaFiscalNulo(lineaExtra3);
				}
 			} 
			else if (!StringUtils.isBlank(lineaExtra2))
			{
				retval = imprimirTextoFiscal(lineaExtra1);
				imprimirItemFacturaFiscalNulo(lineaExtra2);
			}
			else if (!StringUtils.isBlank(lineaExtra1))
			{
				imprimirItemFacturaFiscalNulo(lineaExtra1);
			}
			else
			{
				imprimirItemFacturaFiscalNulo("");
			}
			
		} catch (Exception e) {
			if (factulog) logMensajeIda("imprimirTextoFiscalFactura() " + e.getMessage().toString());
		}
		
		if ((factulog) && retval) logMensajeIda("OK: imprimirTextoFiscalFactura()");

		return retval;
	}

	@Override
	public boolean imprimirItemFacturaFiscalNulo(String texto) {
		this.imprimirItemFiscalNulo(texto);
		return true;
	}

	@Override
	public String cerrarFactura(String letraDocumento, int copias, BigDecimal totalPagos) {

		String tipoComprobante = "";
		
		if (letraDocumento.equalsIgnoreCase("A")) {
			tipoComprobante = "81"; //Factura A
		} else if (letraDocumento.equalsIgnoreCase("B")) {
			tipoComprobante = "82"; //Factura B
		} else if (letraDocumento.equalsIgnoreCase("C")) {
			tipoComprobante = "111"; //Factura C
		} else if (letraDocumento.equalsIgnoreCase("M")) {
			tipoComprobante = "118"; //Factura M
		}
	
		completarPagosFactura(totalPagos);
		return cerrarComprobante(copias, null, tipoComprobante);
		
	}

	// Completa con efectivo la diferencia entre el subtotal y los pagos informados
	private void completarPagosFactura(BigDecimal totalPagos) {
		try {
			if (totalPagos.compareTo(BigDecimal.ZERO)>=0) {
				BigDecimal subTotalComprobante = consultarSubTotalBrutoComprobanteActual();
				subTotalComprobante = subTotalComprobante.subtract(totalPagos);
				if (subTotalComprobante.compareTo(BigDecimal.ZERO) > 0) {
					imprimirFormaDePagoFactura("EFECTIVO", subTotalComprobante, 8);		
				}
			}
		} catch(Exception e) {
		}
	}

	private void completarPagosNotaCredito(BigDecimal totalPagos) {
		try{
			if (totalPagos.compareTo(BigDecimal.ZERO)>=0) {
				BigDecimal subTotalComprobante = consultarSubTotalBrutoComprobanteActual();
				subTotalComprobante = subTotalComprobante.subtract(totalPagos);
				if (subTotalComprobante.compareTo(BigDecimal.ZERO) > 0) {
					imprimirFormaDePagoNotaCredito("EFECTIVO", subTotalComprobante, 8);		
				}
			}
		} catch(Exception e) {
		}
	}
	
	private void completarPagosTicket(BigDecimal totalPagos) {
		try{
			if (totalPagos.compareTo(BigDecimal.ZERO)>=0) {
				BigDecimal subTotalComprobante = consultarSubTotalBrutoComprobanteActual();
				subTotalComprobante = subTotalComprobante.subtract(totalPagos);
				if (subTotalComprobante.compareTo(BigDecimal.ZERO) > 0) {
					imprimirFormaDePagoTicket("EFECTIVO", subTotalComprobante, 8);		
				}
			}
		} catch(Exception e) {
		}
	}

	@Override
	public boolean imprimirTextoFiscalFactura(Vector<String> textos) {

		for (int i = 0; i < textos.size(); i += 4) {

			String texto = textos.size() >= i + 1 ? textos.get(i) : "";
			String lineaExtra1 = textos.size() >= i + 2 ? textos.get(i + 1) : "";
			String lineaExtra2 = textos.size() >= i + 3 ? textos.get(i + 2) : "";
			String lineaExtra3 = textos.size() >= i + 4 ? textos.get(i + 3) : "";

			if (lineaExtra2 == null)
				lineaExtra2 = "";
			if (lineaExtra3 == null)
				lineaExtra3 = "";

			if (!imprimirTextoFiscalFactura(texto, lineaExtra1, lineaExtra2, lineaExtra3))
				return false;
		}

		return true;
	}

	@Override
	public boolean getImprimeNotaCredito() {
		return true;
	}

	@Override
	public boolean imprimirItemNotaCredito(String descripcion,
			BigDecimal cantidad, BigDecimal precioUnitario,
			BigDecimal alicuotaIva, String letraComprobante) {
		if (imprimirItemTicket(descripcion, cantidad, precioUnitario, alicuotaIva)){
			setUltOperacionVenta(true);
			return true;
		} else
			return false;
	}

	@Override
	public boolean imprimirItemDescuentoNotaCredito(String descripcion,
			BigDecimal monto, BigDecimal alicuotaIva, String letraComprobante) {
		
		if (!StringUtils.containsIgnoreCase(letraComprobante, "a"))
		{
			BigDecimal porcDto = ((alicuotaIva.divide(BigDecimalUtils.BD_100, 4, BigDecimal.ROUND_HALF_UP)).add(BigDecimal.ONE));
			monto = monto.divide(porcDto, 4, BigDecimal.ROUND_HALF_UP);
		}	
					
		if (imprimirItemDescuentoTicket(descripcion, monto, alicuotaIva) == 999990999)
			return true;
		else
			return false;
	}

	@Override
	public boolean imprimirItemDescuentoNotaCredito(String descripcion,
			BigDecimal monto, BigDecimal alicuotaIva) {
		if (imprimirItemDescuentoTicket(descripcion, monto, alicuotaIva) == 999990999)
			return true;
		else
			return false;
	}

	@Override
	public boolean imprimirItemDescuentoNotaCredito(String descripcion,
			BigDecimal monto) {
		if (imprimirItemDescuentoTicket(descripcion, monto, null) == 999990999)
			return true;
		else
			return false;
	}

	@Override
	public SubTotal subTotalizarNotaCredito() {
		return subTotalizar();
	}

	@Override
	public boolean imprimirFormaDePagoNotaCredito(String descripcion,
			BigDecimal monto, Integer codigo) {
		return this.imprimirFormaDePago(descripcion, monto, codigo);
	}

	@Override
	public String cerrarNotaCredito(String letraDocumento, int copias, BigDecimal totalPagos) {

		String tipoComprobante = "";
		
		if (letraDocumento.equalsIgnoreCase("A")) {
			tipoComprobante = "112"; //N/C A
		} else if (letraDocumento.equalsIgnoreCase("B")) {
			tipoComprobante = "113"; //N/C B
		} else if (letraDocumento.equalsIgnoreCase("C")) {
			tipoComprobante = "114"; //N/C C
		} else if (letraDocumento.equalsIgnoreCase("M")) {
			tipoComprobante = "119"; //N/C M
		}
		
		completarPagosNotaCredito(totalPagos);
		return cerrarComprobante(copias, null, tipoComprobante);
	}

	@Override
	public boolean getImprimeDocNoFiscalHomologado() {
		return false;
	}

	@Override
	public String cerrarNoFiscalNoHomologado() {
		String tipoComprobante = "910";
		return cerrarComprobante(1, null, tipoComprobante);
	}

	@Override
	public boolean imprimirTextoNoFiscal(String textoNoFiscal) {
		String textoNoFiscalModificado = fixTextoNoFiscal(textoNoFiscal);
		if (factulog) logMensajeIda("imprimirTextoNoFiscal()-original: " + textoNoFiscal + "\nmodificado: " + textoNoFiscalModificado );
		int retval = -1;
		conectarEpson900();
		try {
			retval = getEpson900().ImprimirTextoLibre(textoNoFiscalModificado);
			
			if (retval != 0){
				consultarUltimoError("imprimirTextoNoFiscal()");
			} else {
				if (factulog) logMensajeIda("OK: imprimirTextoNoFiscal()");
			}
		} catch (Exception e) {
			if (factulog) logMensajeIda("imprimirTextoNoFiscal() " + e.getMessage().toString());
			e.printStackTrace();
		}

		if (retval == 0)
			return true;
		else
			return false;
	}

	// Quita del texto las secuencias de control de impresora
	private String fixTextoNoFiscal(String texto) {
						
		String[] caracteresAEliminar = {
				"\u001b!\u0000",
				"\u001b!\u0001",
				"\u001b! ",
				"\u001b!\u0080",
				"\u001dV0",
				"\u001b-0",
				"\u001b-1",
				"\u001bW0",
				"\u001bW1",
				"\u001bE0",
				"\u001bE1",
				"\u001b@",
				"\u001bC",
				"\u001bE",
				"\u001bF",
				"\u001bG",
				"\u001b0",
				"\u001b1",
				"\u001b4",
				"\u001b5",
				"\u001bH", 
				"\u001bM",
				"\u001bm",
				"\u001bn",
				"\u001bw",
				"\u001dH",
				"\u001dhP",
				"\u001dkE",
				"\u001dw",
				"\u0001",
				"\u0002",
				"\u0012",
				"\u000b",
				"\u000e",
				"\u000f",
				"\032",
				"\033"
				};
		
		for (String charEliminar: caracteresAEliminar){
			texto = texto.replaceAll(charEliminar,"");
		}
		
		return texto;
	}

	@Override
	public String obtTextoExpandido(String texto) {	
		return texto;
	}

	@Override
	public int getCantidadCaracteresTextoNoFiscal() {
		return 48;
	}

	@Override
	public int getCantidadCaracteresFormaPago() {
		return 48;
	}

	@Override
	public int getCantidadCaracteresTextoFiscal() {
		return 30;
	}

	@Override
	public int getCantidadCaracteresItemFiscal40() {
		return 48;
	}

	@Override
	public int getcantidadFormasPago() {
		return 5;
	}

	@Override
	public int getcantidadDescuentosComprobantes() {
		return 2;
	}

	@Override
	public String obtenerImporteAbonar(BigDecimal importeAbonar) {
		StringBuilder texto = new StringBuilder();
		if (BigDecimalUtils.positiveOrZero(importeAbonar))
			texto.append("ABONA CON");
		else
			texto.append("SE DEVUELVE");

		texto.append(" $ " + FiscalUtil.FormatNumber(importeAbonar.abs()));
		return StringUtils.center(texto.toString(), 20);
	}

	@Override
	public boolean cargarCodigoBarras(String tipoCodigoBarra, Object codigoBarra) {
		return false;
	}

	public static void setUltOperacionVenta(boolean ultOperacionVenta) {
		ControladorFiscalEpson900AF.ultOperacionVenta = ultOperacionVenta;
	}

	public static boolean isUltOperacionVenta() {
		return ultOperacionVenta;
	}

	protected void logMensajeIda(final String msjEnviado){
		StringBuilder retstr = new StringBuilder();
		retstr.append(hora2Str());
		retstr.append(" - Mensaje Enviado: \n");
		retstr.append(msjEnviado);
		retstr.append("\n");
		retstr.append("-------------------------------------------\n");
		
		regFactuLog(retstr.toString());


	}
	

	protected void logMensajeIda(final String msjEnviado, final String[] parametros ) {
		StringBuilder retstr = new StringBuilder();
		retstr.append(hora2Str());
		retstr.append(" - Mensaje Enviado: \n");
		retstr.append(msjEnviado);
		retstr.append("\n");
		retstr.append("Parámetros --------------------------------\n");
		for (int i = 0; i < parametros.length; i++) {
			if (StringUtils.isNotBlank(parametros[i])){
				retstr.append(parametros[i] + "\n");
			}
		}
		regFactuLog(retstr.toString());
	}

	private Object hora2Str() {
		SimpleDateFormat hoy = new SimpleDateFormat("hh:mm:ss");
		Calendar now = Calendar.getInstance();		
		String hora = hoy.format(now.getTime());			
		return hora;
	}

	private String obtenerNombreLog() {
		Calendar now = Calendar.getInstance();
		SimpleDateFormat hoy = new SimpleDateFormat("yyyyMMdd");			
		String fecha = hoy.format(now.getTime());
		return "wrapper." + dispositivoImpresoraFiscal.getId().toString() + "." + fecha  + ".log";
	}

	private void regFactuLog(final String msjEnviado){
		try {
			createFile(sFactulogName, msjEnviado);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static void createFile(final String fileName, final String content) throws IOException {
		createFile(fileName, content.getBytes());
	}

	private static void createFile(final String fileName, byte[] content) {

		try {
			// agrega al final del archivo
			FileOutputStream fos = new FileOutputStream(new File(fileName), true);

			BufferedOutputStream bos = new BufferedOutputStream(fos);
			try {
				bos.write(content);
			} finally {
				bos.close();
				fos.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

	@Override
	public boolean imprimirItemFactura(String descripcion, BigDecimal cantidad,
			BigDecimal precioUnitario, BigDecimal alicuotaIva,
			String letraComprobante) {
		if (this.imprimirItem(descripcion, cantidad,	precioUnitario, alicuotaIva, 200)){
			return true;
		} else
			return false;	
	}

	@Override
	public final void configurarHeaderTrailer(final List<Receta> recetas,
			final List<Bono> bonos, final List<String> datosImprimibles,
			final BigDecimal totalImporteAbonar,
			final BigDecimal totalSaldoActualCtaCte,
			final List<BigDecimal> impuestos) {
		
        List<String> headers = new ArrayList<String>();     
        List<String> trailers = new ArrayList<String>();
        List<String> rgTranspFiscal = new ArrayList<String>();
        
        if (recetas != null) {
            for (Receta receta : recetas) {
                if (receta.getEntidad() != null) {
                    headers.add(obtenerEntidadRecetaFecha(receta)); 
                }
                
                if(!StringUtils.isBlank(receta.getNumeroAfiliado()) ||
                		!StringUtils.isBlank(receta.getNombreAfiliado())) {
                	headers.add(obtenerAfiliado(receta)); 
                }
                if(receta.getNumeroAutorizacion() != null) {
                	trailers.add(obtenerValidacion(receta));
                }
            }            
        }  
        
        if (bonos != null) {
            IParametroProvider parMan = Parametro.getManagerInstance();
            String nombreEntidad;
            BigDecimal puntaje;
            BigDecimal totalAcumulado;
            for (Bono bono : bonos) {
                nombreEntidad = bono.getEntidad().getNombre();
                puntaje = BigDecimal.ZERO;
                totalAcumulado = BigDecimal.ZERO;
                for (ValorConcepto vc : bono.getValoresConcepto()) {
                	if((parMan.isImprimirPuntajeyAcumuladoEnTiquet() || parMan.isImprimirPuntajeEnTiquet()) 
                			&& 
                			vc.getSubTipoValorCpto().getConcepto().getId()
                			.equals(ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO))  { 							
                		puntaje = vc.getMonto();
                	}
                	if((parMan.isImprimirPuntajeyAcumuladoEnTiquet() || parMan.isImprimirAcumuladoEnTiquet()) 
                			&& 
                			vc.getSubTipoValorCpto().getConcepto().getId()
                			.equals(ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_EXENTO)) {
                		totalAcumulado = vc.getMonto();
                	}
                }
                if(BigDecimalUtils.positive(puntaje) ||
        				BigDecimalUtils.positive(totalAcumulado)) {
	                trailers.add(obtenerPuntaje(nombreEntidad, puntaje, totalAcumulado)); 
                }
            }
        }
        
	    if (Parametro.getManagerInstance().getMuestraImporteAbonar() && totalImporteAbonar != null) {
	    	trailers.add(obtenerImporteAbonar(totalImporteAbonar));
	    } 
				
        for(String datoImprimible : datosImprimibles) {
    		trailers.add(datoImprimible);
        }
        
        if(BigDecimalUtils.positive(totalSaldoActualCtaCte)) {
        	DecimalFormat formato = new DecimalFormat("###,###.00");
        	String saldo = formato.format(totalSaldoActualCtaCte);
        	trailers.add("Saldo Cta.Cte. : " + saldo);
        }
        
        // Solo la última línea con "FIRMA" queda como línea de firma
        boolean hayFirma = false;
        for(int i = trailers.size() - 1; i >= 0; i--) {
        	if(StringUtils.containsIgnoreCase(trailers.get(i), "FIRMA")) {
            	if(hayFirma) {
            		trailers.set(i, "     .");
            	} else {
            		trailers.set(i, "FIRMA...................................");
            		hayFirma = true;
            	}
        	}
        }
        
        configurarRGTransparenciaFiscal(impuestos, rgTranspFiscal);
        configurarHeaderTrailer (headers, trailers, rgTranspFiscal);
    }

	@Override
	public void configurarHeaderTrailer(List<String> headers, List<String> trailers, List<String> rgTranspFiscal) {
		Integer[] posHeaderTrailer = obtenerPosHeaderTrailer();
		Iterator<String> headersIt = headers.iterator();
        Iterator<String> trailersIt = trailers.iterator();
		
        for (int i = 0; i <= 3; i++) {
            if (headersIt.hasNext()) {
                setHeaderTrailer(headersIt.next(), posHeaderTrailer[i]);
            }
            else{
                setHeaderTrailer("", posHeaderTrailer[i]);
            }
        }
        
        for (int i = 4; i <= 7; i++) {
            if (trailersIt.hasNext()) {
                setHeaderTrailer(trailersIt.next(), posHeaderTrailer[i]);
            }
            else{
                setHeaderTrailer("", posHeaderTrailer[i]);
            }
        }
        
        setTrailerRgTF(rgTranspFiscal);
	}
	
	private void setTrailerRgTF(List<String> rgTranspFiscal) {
	    Iterator<String> rgTranspFiscalIt = rgTranspFiscal.iterator();
        Integer[] posRgTranspFiscal = {16, 17, 18, 19, 20};
        
        for (int i = 0; i <= 4; i++) {
            if (rgTranspFiscalIt.hasNext()) {
            	setHeaderTrailer(rgTranspFiscalIt.next(), posRgTranspFiscal[i]);
            }
            else{
            	setHeaderTrailer("", posRgTranspFiscal[i]);
            }
        }		
	}
	
	@Override
	protected Integer[] obtenerPosHeaderTrailer() {
		Integer[] posHeaderTrailer = {9, 10, 4, 5, 11, 12, 13, 14};

		return posHeaderTrailer;
	}
	
	@Override
	public void borrarHeaderTrailer() {
		try{
			boolean bOpen = isAbierto();
			if (!bOpen)
				abrir(); //conecta
			if (isAbierto()) {
				Integer[] posHeaderTrailer = obtenerPosHeaderTrailer();
				for (int i = 0; i <= 7; i++) {
					setHeaderTrailer("", posHeaderTrailer[i]);
				}
			}
			if (!bOpen)
				cerrar();
		} catch (Throwable e) {
			if (factulog) logMensajeIda("borrarHeaderTrailer() " + e.getMessage().toString());
		}
	}
	
	@Override
	public Boolean setHeaderTrailer(String headerTrailer, int nroLinea) {
		int retval = 0;
		try {
			if (nroLinea<=10){
				retval = getEpson900().EstablecerEncabezado(nroLinea, headerTrailer);
			} else { 
				retval = getEpson900().EstablecerCola(nroLinea - 10, headerTrailer);
			}
		} catch (Exception e) {
			if (factulog) {
				String[] params = {
						"Error: " + e.getMessage().toString()};
				logMensajeIda("setHeaderTrailer(" + headerTrailer + Integer.valueOf(nroLinea).toString() + ")", params);
			}			
			e.printStackTrace();
		}

		if (retval == 0)
			return true;
		else
			return false;
	}

	@Override
	public String getHeaderTrailer(int nroLinea) {
		String descripcion = "";
		try {
			ByteBuffer bbDescripcion = ByteBuffer.allocate(200);
			if (nroLinea <= 10) {
				if (getEpson900().ConsultarEncabezado(nroLinea, bbDescripcion, 200) == 0) {
					descripcion = new String(bbDescripcion.array()).trim();
				}
			} else {
				if (getEpson900().ConsultarCola(nroLinea - 10, bbDescripcion, 200) == 0) {
					descripcion = new String(bbDescripcion.array()).trim();
				}
			}
		} catch (Exception e) {
			if (factulog) {
				String[] params = {
						"Error: " + e.getMessage().toString()};
				logMensajeIda("getHeaderTrailer(" + Integer.valueOf(nroLinea).toString() + ")", params);
			}
			System.out.println("Error en getHeaderTrailer. " + e.getMessage());
			e.printStackTrace();
		}
		return descripcion;
	}

	@Override
	public Boolean setHeaderTrailer(String headerTrailer) {
		int retval = 0;
		try {
			String[] lines = headerTrailer.split("\\|");
			for (int i = 0; i < 20; i++) {
				String aux = "";
				if (i < lines.length) {
					aux = lines[i];
				}
				if (aux.length() == 0 ||
					(aux.toUpperCase().equals("N") && aux.length() == 1)) {
					aux = "";
				} else if (aux.toUpperCase().startsWith("N")) {
					aux = aux.substring(1);
				} else if (aux.toUpperCase().startsWith("D")) {
					aux = aux.substring(1);
				} else if (aux.toUpperCase().startsWith("E")) {
					aux = aux.substring(1);
				}
				if (i<10) {
					retval = getEpson900().EstablecerEncabezado(i + 1, aux);
				} else {
					retval = getEpson900().EstablecerCola(i - 9, aux);
				}
			}
		} catch (Throwable e) {
			if (factulog) {
				String[] params = {
						"Error: " + e.getMessage().toString()};
				logMensajeIda("setHeaderTrailer(" + headerTrailer.toString() + ")", params);
			}
			return false;
		}

		if (retval == 0)
			return true;
		else
			return false;
	}

	@Override
	public String getHeaderTrailer() {
		StringBuilder retval = new StringBuilder();
		for (int i = 1; i < 21; i++) {
			if (retval.length() > 0) {
				retval.append("\n");
			}
			retval.append(i);
			retval.append((i < 11 ? "|H|" : "|T|"));
			retval.append("N");
			String ht = getHeaderTrailer(i);
			if (StringUtils.isNotBlank(ht)) 
				retval.append(ht);
			else
				retval.append("");
		}
		return retval.toString();
	}
	
	@Override
	public boolean imprimirVendedor(String nombreVendedor, String nombreCajero) {
		return false;
	}

	@Override
	public boolean imprimirVendedor(String nombre) {
		return false;
	}

	@Override
	public int getDiscountCommandTicket() {
		return 0;
	}

	@Override
	public int getDiscountCommandFactura() {
		return 0;
	}

	@Override
	public String getStatus() {
		return "?";
	}

	@Override
	public String getDiagnostics() {
		return "Ok!";
	}
	
	@Override
	public String getCancelarFiscal() {
		return "Apagar el Impresor Fiscal.";
	}

	@Override
	public CierreFiscal armarInformeAfip(final Impresion impresion,
			final String tipoCierre, final boolean global, final Calendar fechaDesde,
			final Calendar fechaHasta, final int cierreDesde, final int cierreHasta) {
		
		String carpetaImpresiones = null;
		String desde = null;
		String hasta = null;
		
		try {
			carpetaImpresiones = dispositivoImpresoraFiscal.getCarpetaImpresiones() + File.separator;
		}catch(Exception e) {
    		if (factulog) logMensajeIda("armarInformeAfip() " + e.getMessage().toString());
            e.printStackTrace();
		}
		
		if (StringUtils.isBlank(carpetaImpresiones)) carpetaImpresiones = "";
		
		if (cierreDesde > 0 && cierreHasta > 0 && cierreHasta >= cierreDesde) {
			desde = Integer.toString(cierreDesde);
			hasta = Integer.toString(cierreHasta);
			
			if (factulog) {
				{
					String[] params = {
						"Tipo de Cierre :" + tipoCierre,
						"Es global ?    :" + Boolean.valueOf(global).toString(),
						"Número Desde   :" + desde,
						"Número Hasta   :" + hasta};
					
					logMensajeIda("OK: armarInformeAfip()", params);
				}
			}
		} else {
			Date fechaIni = fechaDesde.getTime();
			Date fechaFin = fechaHasta.getTime();
			
			DateFormat fechaHora = new SimpleDateFormat("yyMMdd");
			desde = fechaHora.format(fechaIni);
			hasta = fechaHora.format(fechaFin);
			
			if (factulog) {
				{
					String[] params = {
						"Tipo de Cierre :" + tipoCierre,
						"Es global ?    :" + Boolean.valueOf(global).toString(),
						"Fecha  Desde   :" + desde,
						"Fecha  Hasta   :" + hasta};
					
					logMensajeIda("OK: armarInformeAfip()", params);
				}				
			}
		}		
		
		CierreFiscalEpson cfe = new CierreFiscalEpson();		
		try {
			int ret = getEpson900().Descargar (desde, hasta, carpetaImpresiones);
			
			if (ret != 0) {
				cfe = null;
				consultarUltimoError("armarInformeAfip()");
			}
		} catch (Exception e1) {
			cfe = null;
			if (factulog) logMensajeIda("Descargar() " + e1.getMessage().toString());
			System.out.println("Error Descargar " + e1.getMessage());
			e1.printStackTrace();
		} catch (Throwable e1) {
			cfe = null;
			if (factulog) logMensajeIda("Descargar() " + e1.getMessage().toString());
			System.out.println("Error Descargar " + e1.getMessage());
			e1.printStackTrace();
		}
		
		return cfe;
	}	

	public String obtenerVersionDll() {
		String descripcionVersionDll = "N/D";
		try {
			getEpson900().Conectar();			
			ByteBuffer bbConsultaVersionDLL = ByteBuffer.allocate(200);
			IntBuffer respuesta_mayor = IntBuffer.allocate(20);		
			IntBuffer respuesta_menor = IntBuffer.allocate(20);
			
			getEpson900().ConsultarVersionDll(bbConsultaVersionDLL, 200, respuesta_mayor, respuesta_menor);
			descripcionVersionDll = new String(bbConsultaVersionDLL.array()).trim();
			System.out.println(descripcionVersionDll);
			
			if (factulog) {
				String[] params = {
					"Versión DLL :" + descripcionVersionDll};
				
				logMensajeIda("obtenerVersionDll()", params);
			}
		} catch (Exception e) {
			System.out.println("Error " + e.getMessage().toString());
			if (factulog) {
				String[] params = {
					"Error : " + e.getMessage().toString()};
				
				logMensajeIda("obtenerVersionDll()", params);
			}
		}
		return descripcionVersionDll;		
	}

	@Override
	public void desconectar() {
		desconectarEpson900();
	}

	// Arma "dd/mm/aaaa - hh:mm:ss" a partir del toString() del Calendar
	private static String obtFechaHora(Calendar calFechaHora) {
		String fechaHora = calFechaHora.toString();
		StringBuilder fecHor = new StringBuilder();
		fecHor = fecHor.append(obtDiaMes(fechaHora));
		fecHor = fecHor.append("/");
		fecHor = fecHor.append(obtMes(fechaHora));
		fecHor = fecHor.append("/");
		fecHor = fecHor.append(obtAnio(fechaHora));
		
		fecHor = fecHor.append(" - ");
		
		fecHor = fecHor.append(obtHoras(fechaHora));
		fecHor = fecHor.append(":");
		fecHor = fecHor.append(obtMinutos(fechaHora));
		fecHor = fecHor.append(":");
		fecHor = fecHor.append(obtSegundos(fechaHora));
		
		fechaHora=fecHor.toString();
		
		return fechaHora;
	}
	
	private static String obtDiaMes(String fechaHora) {
		return getSecuence(fechaHora, "DAY_OF_MONTH");
	}

	private static String obtMes(String fechaHora) {
		// Enero=0; Febrero=1; ... Diciembre=11.
		fechaHora = getSecuence(fechaHora, "MONTH");
		Integer mes = Integer.parseInt(fechaHora) + 1;
		if (mes > 12) mes = mes - 1;
		return mes.toString(); 
	}
	
	private static String obtAnio(String fechaHora) {
		return getSecuence(fechaHora, "YEAR"); 
	}

	private static String obtHoras(String fechaHora) {
		return getSecuence(fechaHora, "HOUR_OF_DAY"); 
	}

	private static String obtMinutos(String fechaHora) {
		return getSecuence(fechaHora, "MINUTE");
	}

	private static String obtSegundos(String fechaHora) {
		return getSecuence(fechaHora, "SECOND");
	}

	private static String getSecuence(String data, String search) {		
		String ret = "";		
		try {
		    int index = data.indexOf(search);
		    if (index > 0) {
		        index += search.length() + 1;		        
			    if (index < data.length()){
			        data = data.substring(index);
	
			        index = data.indexOf(",");
			        if (index > 0 && index < data.length()) {
			            ret = data.substring(0, index);
			        }
		    	}
		    }
		} catch(Exception e) {			
		}			
		return ret;
	}

	@Override
	public boolean imprimirPercepciones(BigDecimal monto) {
		if (factulog) {
			String[] params = {
				"Monto = " + monto.toString()};
				logMensajeIda("imprimirPercepciones()", params);
		}
		int retval = 0;
		try {
			conectarEpson900();
			retval = getEpson900().CargarOtrosTributos(7, "Percepciones II.BB.", monto.toString(), 0);
		} catch (Exception e) {
			System.out.println("Error " + e.getMessage().toString());
			if (factulog) {
				String[] params = {
					"Error : " + e.getMessage().toString()};
				
				logMensajeIda("imprimirPercepciones(" + monto.toString() + ")", params);
			}
		}
		if (retval == 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean imprimirPercepcionesNC(BigDecimal monto) {
		if (factulog) {
			{
				String[] params = {
					"Monto = " + monto.toString()};
					logMensajeIda("imprimirPercepcionesNC()", params);
			}
		}
		int retval = 0;
		try {
			conectarEpson900();
			monto = monto.abs().multiply(new BigDecimal(-1));
			retval = getEpson900().CargarOtrosTributos(7, "Percepciones II.BB.", monto.toString(), 0);
		} catch (Exception e) {
			System.out.println("Error " + e.getMessage().toString());
			if (factulog) {
				String[] params = {
					"Error : " + e.getMessage().toString()};
				
				logMensajeIda("imprimirPercepcionesNC(" + monto.toString() + ")", params);
			}
		}
		if (retval == 0)
			return true;
		else
			return false;
	}

	@Override
	public int getCantidadCaracteresHeaderTrailer() {
		return 40;
	}
}
