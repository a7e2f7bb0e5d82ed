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

import java.io.File;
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

public class ControladorFiscalEpson900AFb extends ControladorFiscalBase<ValidadorFiscalEpson900AF> {

    private final String sFactulog =  System.getProperty("factulog");
    boolean factulog = sFactulog != null && "true".equals(sFactulog);
    private static boolean abierto = false;
    private static boolean ultOperacionVenta = false;
    private EpsonFiscalInterfaceLibrary epson900 = null;
    private static Dispositivo dispositivoImpresoraFiscal = null;
    // Tipo de comprobante abierto; define el comando de ítem usado en imprimirItem()
    protected static int tipoComprobanteActual = 0;
    protected static boolean ultOperacionTextoFiscal = false;

    public ControladorFiscalEpson900AFb(Dispositivo dispositivoImpresoraFiscal) {
        super(dispositivoImpresoraFiscal, ValidadorFiscalEpson900AF.class);
        ControladorFiscalEpson900AFb.dispositivoImpresoraFiscal = dispositivoImpresoraFiscal;
    }

    public EpsonFiscalInterfaceLibrary getEpson900() {
        if (epson900 == null) {
            init(getValidadorFiscal().getDispositivo());
        }
        return epson900;
    }

    public void init(Dispositivo dispositivoImpresoraFiscal) {
        int retval = 0;
        try {
            epson900 = EpsonFiscalInterfaceLibrary.INSTANCE;
            String puerto = dispositivoImpresoraFiscal.getPuerto().trim();
            String baudios = dispositivoImpresoraFiscal.getBaudios().trim();
            if (factulog) logMensajeIda(new StringBuilder("init() Configurar puerto=").append(puerto).append(" - Configurar Velocidad=").append(baudios).toString());
            System.out.println(new StringBuilder("init() Configurar puerto=").append(puerto).append(" - Configurar Velocidad=").append(baudios).toString());
            retval = epson900.ConfigurarVelocidad(Integer.parseInt(baudios));
            System.out.println(new StringBuilder("ConfigurarVelocidad(): ").append(retval).toString());
            String puertoFiscal = "1";
            try {
                puertoFiscal = puerto.substring(puerto.length()-1);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
            if (StringUtils.containsIgnoreCase(puerto, "USB")) {
                puertoFiscal = "0";
            } else if (StringUtils.containsIgnoreCase(puerto, "ttyS")) {
                puertoFiscal = Integer.valueOf(Integer.parseInt(puertoFiscal) + 1).toString();
            } else if (StringUtils.containsIgnoreCase(puerto, "COM")) {
            }
            retval = epson900.ConfigurarPuerto(puertoFiscal);
            System.out.println(new StringBuilder("ConfigurarPuerto(): ").append(retval).toString());
            if (factulog) logMensajeIda("OK: init()");
        } catch (Exception e) {
            epson900 = null;
            setCerrado();
            if (factulog) logMensajeIda("init()", new String[]{new StringBuilder("Error de Inicialización de Dispositivo:").append(retval).append(" - ").append(e.getMessage().toString()).toString()});
            System.out.println(new StringBuilder("init() Error de Inicialización de Dispositivo:").append(retval).append(" - ").append(e.getMessage()).toString());
            e.printStackTrace();
        }
    }

    private void setAbierto() {
        abierto = true;
    }

    private void setCerrado() {
        abierto = false;
    }

    public boolean isAbierto() {
        return abierto;
    }

    protected void conectarEpson900() {
        if ((getEpson900() != null) && (!isAbierto())) {
            if (factulog) logMensajeIda("Conectar Impresora Epson900");
            int retval = 0;
            try {
                retval = getEpson900().Conectar();
                retval = verificarEstado(retval);
                if (retval == 0) {
                    setAbierto();
                    if (factulog) logMensajeIda("OK: conectarEpson900()");
                } else if (retval == 0x1000001) {
                    if (factulog) logMensajeIda("conectarEpson900()", new String[]{new StringBuilder("El puerto se encuentra en uso: ").append(retval).toString()});
                    System.out.println(new StringBuilder("El puerto se encuentra en uso: ").append(retval).toString());
                    setAbierto();
                } else {
                    System.out.println(new StringBuilder("Error al Conectar Epson900: ").append(retval).toString());
                    if (factulog) logMensajeIda("conectarEpson900()", new String[]{new StringBuilder("Error de Conexión:").append(retval).toString()});
                    consultarUltimoError("conectarEpson900()");
                }
            } catch (Exception e) {
                epson900 = null;
                setCerrado();
                if (factulog) logMensajeIda("conectarEpson900()", new String[]{new StringBuilder("Error de Conexión:").append(retval).append(" - ").append(e.getMessage().toString()).toString()});
                System.out.println(new StringBuilder("Error de Conexión:").append(retval).append(" - ").append(e.getMessage()).toString());
                e.printStackTrace();
            }
        }
    }

    protected String detalleUltimoError() {
        return null;
    }

    protected String consultarUltimoError(String metodo) {
        String descripcionUltimoError = "";
        Integer numeroUltimoError = 0;
        System.out.println("Consultar Último Error.");
        try {
            numeroUltimoError = getEpson900().ConsultarUltimoError();
            ByteBuffer bbUltimoError = ByteBuffer.allocate(200);
            getEpson900().ConsultarDescripcionDeError(numeroUltimoError, bbUltimoError, 200);
            descripcionUltimoError = new String(bbUltimoError.array()).trim();
            System.out.println(new StringBuilder("Método: ").append(metodo).append(" - Último Error - Código: ").append(numeroUltimoError.toString()).append(" - Descripción: ").append(descripcionUltimoError).toString());
            if (factulog) logMensajeIda("Consulta de Último Error", new String[]{new StringBuilder("Error en Método: ").append(metodo).toString(), new StringBuilder("Código     : ").append(numeroUltimoError.toString()).toString(), new StringBuilder("Descripción: ").append(descripcionUltimoError).toString()});
        } catch (Exception e) {
            if (factulog) logMensajeIda("Consulta de Último Error", new String[]{"Error en Consulta de Error:", new StringBuilder("Código     : ").append(numeroUltimoError.toString()).toString(), new StringBuilder("Descripción: ").append(e.getMessage().toString()).toString()});
            System.out.println(new StringBuilder("Error en Consulta de Error. Código: ").append(numeroUltimoError.toString()).append(" - Descripción: ").append(e.getMessage()).toString());
            e.printStackTrace();
        }
        return descripcionUltimoError;
    }

    protected void desconectarEpson900() {
        if ((getEpson900() != null) && (isAbierto())) {
            if (factulog) logMensajeIda("Desconectar Impresora Epson900");
            int retval = 0;
            try {
                retval = getEpson900().Desconectar();
                retval = verificarEstado(retval);
                if (retval == 0) {
                    if (factulog) logMensajeIda("OK: Desconectar Impresora Epson900");
                    setCerrado();
                } else {
                    System.out.println(new StringBuilder("Error al Desconectar : ").append(retval).toString());
                    if (factulog) logMensajeIda("desconectarEpson900()", new String[]{new StringBuilder("Error de Desconexión:").append(retval).toString()});
                    consultarUltimoError("desconectarEpson900()");
                }
            } catch (Exception e) {
                epson900 = null;
                setCerrado();
                if (factulog) logMensajeIda("desconectarEpson900()", new String[]{new StringBuilder("Error de Desconexión:").append(retval).append(" - ").append(e.getMessage().toString()).toString()});
                System.out.println(new StringBuilder("Error de Desconexión:").append(retval).append(" - ").append(e.getMessage()).toString());
                e.printStackTrace();
            }
        }
    }

    public void cancelar() {
        int retval = 0;
        conectarEpson900();
        if (factulog) logMensajeIda("Cancelar Impresión");
        try {
            retval = getEpson900().Cancelar();
            retval = verificarEstado(retval);
            if (retval == 0) {
                setCerrado();
            } else {
                System.out.println(new StringBuilder("Error al Cancelar Impresión: ").append(retval).toString());
                if (factulog) logMensajeIda("cancelar()", new String[]{new StringBuilder("Error al Cancelar Impresión: ").append(retval).toString()});
                consultarUltimoError("cancelar()");
            }
        } catch (Exception e) {
            if (factulog) logMensajeIda("cancelar()", new String[]{new StringBuilder("Error al Cancelar Impresión:").append(retval).append(" - ").append(e.getMessage().toString()).toString()});
            System.out.println(new StringBuilder("Error al Cancelar Impresión:").append(retval).append(" - ").append(e.getMessage().toString()).toString());
            e.printStackTrace();
        }
        epson900 = null;
        setCerrado();
    }

    public boolean abrirTicket(AbrirComprobante ac) {
        return abrirComprobante(ac, 1, 1);
    }

    private boolean abrirComprobante(AbrirComprobante ac, int idTipoComprobante, int copias) {
        tipoComprobanteActual = 0;
        ultOperacionTextoFiscal = false;
        int retval = -1;
        conectarEpson900();
        if (factulog) logMensajeIda("abrirComprobante()", new String[]{new StringBuilder("Tipo Comprob. :").append(Integer.valueOf(idTipoComprobante).toString()).toString(), new StringBuilder("Copias        :").append(Integer.valueOf(copias).toString()).toString()});
        try {
            System.out.println(new StringBuilder("AbrirComprobante :").append(idTipoComprobante).toString());
            retval = getEpson900().AbrirComprobante(idTipoComprobante);
            retval = verificarEstado(retval);
            if (retval == 0) {
                if (factulog) logMensajeIda(new StringBuilder("OK: abrirComprobante(").append(Integer.valueOf(idTipoComprobante).toString()).append(")").toString());
                tipoComprobanteActual = idTipoComprobante;
            } else {
                System.out.println(new StringBuilder("Error al AbrirComprobante: ").append(retval).toString());
                String ultimoError = consultarUltimoError("abrirComprobante()");
                if (ac != null) {
                    ac.setMensajeErrorImpresion(new StringBuilder("Abrir Comprobante:").append(ultimoError).toString());
                }
            }
        } catch (Exception e) {
            if (factulog) {
                if (ac != null) {
                    ac.setMensajeErrorImpresion(new StringBuilder("Abrir Comprobante:").append(e.getMessage().toString()).toString());
                }
                logMensajeIda("abrirComprobante()", new String[]{new StringBuilder("Tipo Comprob. :").append(Integer.valueOf(idTipoComprobante).toString()).toString(), new StringBuilder("Copias        :").append(Integer.valueOf(copias).toString()).toString(), new StringBuilder("Error: ").append(retval).append(" - ").append(e.getMessage().toString()).toString()});
            }
            System.out.println(new StringBuilder("Error al Abrir Comprobante:").append(retval).append(" - ").append(e.getMessage().toString()).toString());
            e.printStackTrace();
        }
        if (retval == 0) {
            return true;
        }
        return false;
    }

    public boolean imprimirCliente(AbrirComprobante ac) {
        String nombre_o_razon_social1 = stringNoVacio(ac.getRazonSocial());
        String nombre_o_razon_social2 = stringNoVacio(ac.getCodigoInterno());
        if (StringUtils.isBlank(nombre_o_razon_social1)) {
            nombre_o_razon_social1 = stringNoVacio(ac.getRazonSocialLinea2());
        }
        String domicilio1 = stringNoVacio(ac.getDomicilio());
        String domicilio2 = "";
        String domicilio3 = "";
        if (!StringUtils.equalsIgnoreCase(ac.getDomicilio(), ac.getDomicilioFiscal())) {
            domicilio2 = stringNoVacio(ac.getDomicilioFiscal());
        }
        if ((!StringUtils.equalsIgnoreCase(ac.getDomicilio(), ac.getDomicilioLinea2())) && (!StringUtils.equalsIgnoreCase(ac.getDomicilioFiscal(), ac.getDomicilioLinea2()))) {
            domicilio3 = stringNoVacio(ac.getDomicilioLinea2());
        }
        String id_tipo_documento = ac.getTipoDocumento();
        String numero_documento = stringNoVacio(ac.getNroCUIT());
        numero_documento = numero_documento.replace("-", "");
        if (StringUtils.isBlank(numero_documento))
        {
            // Consumidor Final con NroDocumento = 1
            id_tipo_documento = "1";
            numero_documento = "1";
        } 
        String id_responsabilidad_iva = "0";
        if (ac.getResponsabilidadIVA().equalsIgnoreCase("I")) {
            id_responsabilidad_iva = "1";
        } else if (ac.getResponsabilidadIVA().equalsIgnoreCase("E")) {
            id_responsabilidad_iva = "6";
        } else if (ac.getResponsabilidadIVA().equalsIgnoreCase("C")) {
            id_responsabilidad_iva = "5";
        } else if (ac.getResponsabilidadIVA().equalsIgnoreCase("M")) {
            id_responsabilidad_iva = "4";
        } else if (ac.getResponsabilidadIVA().equalsIgnoreCase("N")) {
            id_responsabilidad_iva = "7";
        } else {
            id_responsabilidad_iva = "9";
        }
        int retval = -1;
        conectarEpson900();
        String[] params = new String[8];
        params[0] = new StringBuilder("Razón Social 1:").append(nombre_o_razon_social1).toString();
        params[1] = new StringBuilder("Razón Social 2:").append(nombre_o_razon_social2).toString();
        params[2] = new StringBuilder("Domicilio    1:").append(domicilio1).toString();
        params[3] = new StringBuilder("Domicilio    2:").append(domicilio2).toString();
        params[4] = new StringBuilder("Domicilio    3:").append(domicilio3).toString();
        params[5] = new StringBuilder("Tipo Documento:").append(id_tipo_documento).toString();
        params[6] = new StringBuilder("Nro. Documento:").append(numero_documento).toString();
        params[7] = new StringBuilder("Resp. IVA     :").append(ac.getResponsabilidadIVA()).toString();
        if (factulog) logMensajeIda("imprimirCliente()", params);
        try
        {
            retval = getEpson900().CargarDatosCliente(
                    nombre_o_razon_social1, 
                    nombre_o_razon_social2, 
                    domicilio1, 
                    domicilio2, 
                    domicilio3, 
                    Integer.parseInt(id_tipo_documento), 
                    numero_documento, 
                    Integer.parseInt(id_responsabilidad_iva));
            retval = verificarEstado(retval);
            if (retval == 0) {
                if (factulog) logMensajeIda("OK: imprimirCliente() --- además se ejecutaba setCerrado()");
            } else {
                System.out.println(new StringBuilder("Error al imprimir Cliente: ").append(retval).toString());
                consultarUltimoError("imprimirCliente()");
            }
        } catch (Exception e) {
            if (factulog) logMensajeIda("imprimirCliente()", new String[]{new StringBuilder("Error: ").append(retval).append(" - ").append(e.getMessage().toString()).toString()});
            System.out.println(new StringBuilder("Error al imprimir Cliente:").append(retval).append(" - ").append(e.getMessage().toString()).toString());
            e.printStackTrace();
        }
        if (retval == 0) {
            return true;
        }
        return false;
    }

    public String obtenerTipoDocumento(String tipoDocumento) {
        if (StringUtils.containsIgnoreCase(tipoDocumento, "CUIT")) {
            tipoDocumento = "3"; // codigo en impresora fiscal que identifica al CUIT
        } else if (StringUtils.containsIgnoreCase(tipoDocumento, "CUIL")) {
            tipoDocumento = "2"; // codigo en impresora fiscal que identifica al CUIL
        } else if (StringUtils.containsIgnoreCase(tipoDocumento, "LE")) {
            tipoDocumento = "7"; // codigo en impresora fiscal que identifica al LE
        } else if (StringUtils.containsIgnoreCase(tipoDocumento, "LC")) {
            tipoDocumento = "6"; // codigo en impresora fiscal que identifica al LC
        } else if (StringUtils.containsIgnoreCase(tipoDocumento, "DNI")) {
            tipoDocumento = "1"; // codigo en impresora fiscal que identifica al DNI
        } else if (StringUtils.containsIgnoreCase(tipoDocumento, "PA")) {
            tipoDocumento = "5"; // codigo en impresora fiscal que identifica al PASAPORTE
        } else if (StringUtils.containsIgnoreCase(tipoDocumento, "CI")) {
            tipoDocumento = "4"; // codigo en impresora fiscal que identifica al Cedula de Identidad
        } else if (StringUtils.containsIgnoreCase(tipoDocumento, "DU")) {
            tipoDocumento = "1"; // codigo en impresora fiscal que identifica al DNI
        } else {
            tipoDocumento = "0"; // codigo en impresora fiscal que identifica al nro. doc. desconocido
        }
        return tipoDocumento;
    }

    public boolean abrirFactura(AbrirComprobante ac, int copias) {
        boolean retval = imprimirCliente(ac);
        if (retval) {
            imprimirRemito(ac);
        }
        if (!retval) {
            return false;
        }
        int idTipoComprobante = 0;
        if ("A".equalsIgnoreCase(ac.getLetraDocumento())) {
            idTipoComprobante = 2;
        } else if ("B".equalsIgnoreCase(ac.getLetraDocumento())) {
            idTipoComprobante = 2;
        } else if ("C".equalsIgnoreCase(ac.getLetraDocumento())) {
            idTipoComprobante = 2;
        } else if ("M".equalsIgnoreCase(ac.getLetraDocumento())) {
            idTipoComprobante =  2;
        } else {
            idTipoComprobante = 1;
        }
        return abrirComprobante(ac, idTipoComprobante, copias);
    }

    public boolean abrirNotaCredito(AbrirComprobante ac, int copias) {
        boolean retval = imprimirCliente(ac);
        if (retval) {
            imprimirFacturaAnulada(ac);
        }
        if (!retval) {
            return false;
        }
        int idTipoComprobante = 0;
        if ("A".equalsIgnoreCase(ac.getLetraDocumento())) {
            idTipoComprobante = 3;
        } else if ("B".equalsIgnoreCase(ac.getLetraDocumento())) {
            idTipoComprobante = 3;
        } else if ("C".equalsIgnoreCase(ac.getLetraDocumento())) {
            idTipoComprobante = 3;
        } else if ("M".equalsIgnoreCase(ac.getLetraDocumento())) {
            idTipoComprobante =  3;
        } else {
            idTipoComprobante = 3;
        }
        return abrirComprobante(ac, idTipoComprobante, copias);
    }

    public boolean abrirNotaDebito(AbrirComprobante ac, int copias) {
        boolean retval = imprimirCliente(ac);
        if (retval) {
            imprimirRemito(ac);
        }
        if (!retval) {
            return false;
        }
        int idTipoComprobante = 0;
        if ("A".equalsIgnoreCase(ac.getLetraDocumento())) {
            idTipoComprobante = 4;
        } else if ("B".equalsIgnoreCase(ac.getLetraDocumento())) {
            idTipoComprobante = 4;
        } else if ("C".equalsIgnoreCase(ac.getLetraDocumento())) {
            idTipoComprobante = 4;
        } else if ("M".equalsIgnoreCase(ac.getLetraDocumento())) {
            idTipoComprobante =  4;
        } else {
            idTipoComprobante = 4;
        }
        return abrirComprobante(ac, idTipoComprobante, copias);
    }

    public boolean abrirNoFiscalNoHomologado() {
        return abrirComprobante(null, 21, 1);
    }

    public boolean imprimirItemTicket(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal ivaItem) {
        return imprimirItem(descripcion, cantidad, precioUnitario, ivaItem, Integer.valueOf(200));
    }

    public boolean imprimirItem(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal ivaItem, Integer Idmodificador) {
        // Si la última operación realizada fue imprimir un texto fiscal,
        // previamente debe ejecutar un imprimirItemFiscalNulo
        if (ultOperacionTextoFiscal) {
            imprimirItemFiscalNulo("");
        }
        String imputNumbers = "1234567890";
        String unidad = "";
        int Item_unids = 7;
        int retval = -1;
        conectarEpson900();
        try {
            int idTasaIva = 1;
            if (BigDecimalUtils.zero(ivaItem)) {
                idTasaIva = 1;
            } else if (BigDecimalUtils.equals(ivaItem, new BigDecimal(10.5))) {
                idTasaIva = 4;
            } else if (BigDecimalUtils.equals(ivaItem, new BigDecimal(21.0))) {
                idTasaIva = 5;
            } else {
                // Aforo diferente a la configurada en impresora no admitido
                idTasaIva = 999;
            }
            if (idTasaIva == 999) {
                // Para articulos con alícuota de IVA que no se encuentren en las
                // alícuotas configuradas en la Impresora Fiscal
                String cantidadFiscal = FiscalUtil.FormatNumber(cantidad.multiply(new BigDecimal(10000)), "#########0");
                String precioUnitarioFiscal = FiscalUtil.FormatNumber(precioUnitario.multiply(new BigDecimal(10000)), "##########0");
                String descripcionFiscal = fixStringIF(descripcion);
                StringBuilder comando = new StringBuilder();
                String cmdItem = "0A02";
                if (tipoComprobanteActual == 1) {
                    cmdItem = "0A02";
                } else if (tipoComprobanteActual == 2) {
                    cmdItem = "0B02";
                } else if (tipoComprobanteActual == 4) {
                    cmdItem = "0B02";
                } else if (tipoComprobanteActual == 3) {
                    cmdItem = "0D02";
                } else if (tipoComprobanteActual == 21) {
                    cmdItem = "1002";
                }
                comando = comando.append(cmdItem);
                comando = comando.append("|");
                cmdItem = null;

                StringBuilder cmdExtension = new StringBuilder();
                cmdExtension = cmdExtension.append("4");
                cmdExtension = cmdExtension.append("0");
                cmdExtension = cmdExtension.append("0");
                // Último dígito según el modificador del ítem
                if (Idmodificador == 200) {
                    cmdExtension = cmdExtension.append("0");
                } else if (Idmodificador == 206) {
                    cmdExtension = cmdExtension.append("6");
                } else if (Idmodificador == 202) {
                    cmdExtension = cmdExtension.append("2");
                } else {
                    // Opción por defecto
                    cmdExtension = cmdExtension.append("0");
                }
                comando = comando.append(cmdExtension.toString());
                comando = comando.append("|");
                cmdExtension = null;

                // Campos opcionales vacíos
                comando = comando.append("|");
                comando = comando.append("|");
                comando = comando.append("|");
                comando = comando.append("|");
                // Descripción del Artículo
                comando = comando.append(descripcionFiscal);
                comando = comando.append("|");
                // Cantidad
                comando = comando.append(cantidadFiscal);
                comando = comando.append("|");
                cantidadFiscal = null;
                // Precio Unitario
                comando = comando.append(precioUnitarioFiscal);
                comando = comando.append("|");
                precioUnitarioFiscal = null;
                // Aforo IVA
                String alicuotaIvaFiscal = FiscalUtil.FormatNumber(ivaItem.multiply(new BigDecimal(100)), "###0");
                comando = comando.append(alicuotaIvaFiscal);
                comando = comando.append("|");
                alicuotaIvaFiscal = null;
                comando = comando.append("|");
                comando = comando.append("|");
                comando = comando.append("1");
                comando = comando.append("|");
                comando = comando.append(imputNumbers);
                comando = comando.append("|");
                comando = comando.append("|");
                comando = comando.append("1");
                comando = comando.append("|");
                comando = comando.append("");
                if (factulog) logMensajeIda("imprimirItem()", new String[]{new StringBuilder("Item impreso con : EnviarComando(").append(comando.toString()).append(")").toString()});
                retval = getEpson900().EnviarComando(comando.toString());
            } else {
                String cantidadFiscal = FiscalUtil.FormatNumber(cantidad, "###0.000").replace(",", ".");
                String precioUnitarioFiscal = FiscalUtil.FormatNumber(precioUnitario, "########0.0000").replace(",", ".");
                String descripcionFiscal = fixStringIF(descripcion);
                if (factulog) {
                    String[] params = new String[11];
                    params[0] = new StringBuilder("Id modificador  :").append(Idmodificador.toString()).toString();
                    params[1] = new StringBuilder("Descripción     :").append (descripcionFiscal).toString();
                    params[2] = new StringBuilder("Cantidad        :").append(cantidadFiscal).toString();
                    params[3] = new StringBuilder("Precio Unitario :").append(precioUnitarioFiscal).toString();
                    params[4] = new StringBuilder("ID tasa IVA     :").append(idTasaIva).toString();
                    params[5] = "Modo suma/resta :+";
                    params[6] = "Modo Imp.Int.   :Variable porcentual";
                    params[7] = "Imp. Imp.Int.   :0.00";
                    params[8] = "Modo Display    :NO";
                    params[9] = "Unid.Referencia :1";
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
                    comando.append(String.valueOf(idTasaIva));
                    comando.append(",");
                    comando.append(String.valueOf(0));
                    comando.append(",");
                    comando.append("");
                    comando.append(",");
                    comando.append(String.valueOf(1));
                    comando.append(",");
                    comando.append(imputNumbers);
                    comando.append(",");
                    comando.append(unidad);
                    comando.append(",");
                    comando.append(String.valueOf(Item_unids));
                    comando.append(")");
                    params[10] = comando.toString();
                    logMensajeIda("imprimirItem()", params);
                }
                retval = getEpson900().ImprimirItem(Idmodificador, descripcionFiscal, cantidadFiscal, precioUnitarioFiscal, idTasaIva, 0, "", 1, imputNumbers, unidad, Item_unids);
             }    
            retval = verificarEstado(retval);
            if (retval == 0) {
                if (factulog) logMensajeIda("OK: imprimirItem()");
                ultOperacionTextoFiscal = false;
            } else {
                if (factulog) logMensajeIda("imprimirItem()", new String[]{new StringBuilder("Error: ").append(retval).toString()});
                consultarUltimoError("imprimirItem()");
            }
        } catch (Exception e) {
            if (factulog) logMensajeIda("imprimirItem()", new String[]{new StringBuilder("Error impresión :").append(e.getMessage().toString()).toString()});
            e.printStackTrace();
        }
        if (retval == 0) {
            return true;
        }
        return false;
    }

    public String cerrarTicket() {
        return cerrarComprobante(1, null, "83");
    }

    private String cerrarComprobante(int copias, String email, String tipoComprobante) {
        if (factulog) logMensajeIda("Epson 900 AFb -cerrarComprobante() se ejecutará:", new String[]{
            new StringBuilder("1.a obtNumeroComprobanteUltimo(").append(tipoComprobante).append(")").toString(),
            "1.b consultarNumeroComprobanteActual()",
            "1.c Cancelar()",
            "2.  ConsultarSubTotalBrutoComprobanteActual()",
            "3.  ObtenerRespuestaExtendida()",
            "4. CerrarComprobante()"
        });
        String numeroComprobanteFiscal = null;
        conectarEpson900();
        try {
            Long nroDocumento = obtNumeroComprobanteUltimo(tipoComprobante);
            if ((nroDocumento != null) && (nroDocumento > 0)) {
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
                logMensajeIda(new StringBuilder("1.a obtNumeroComprobanteUltimo(").append(tipoComprobante).append(")").toString(), new String[]{
                    new StringBuilder("    Error: ").append(e.getMessage().toString()).toString()
                });
            }
        }
        if (!nroComprobanteValido(numeroComprobanteFiscal)) {
            numeroComprobanteFiscal = consultarNumeroComprobanteActual();
            if (factulog) {
                if (nroComprobanteValido(numeroComprobanteFiscal)) {
                    StringBuilder msjLog = new StringBuilder();
                    msjLog = msjLog.append("1.b OK. consultarNumeroComprobanteActual() - Numero: ");
                    msjLog = msjLog.append(numeroComprobanteFiscal);
                    logMensajeIda(msjLog.toString());
                } else {
                    logMensajeIda("1.b Error. consultarNumeroComprobanteActual()");
                }
            }
        }
        if (!nroComprobanteValido(numeroComprobanteFiscal)) {
            int retval = 0;
            try {
                retval = getEpson900().Cancelar();
                retval = verificarEstado(retval);
                if (retval == 0) {
                    if (factulog) logMensajeIda("1.c OK. Cancelar()");
                    setCerrado();
                } else {
                    if (factulog) logMensajeIda("1.c Error. Cancelar()");
                }
            } catch (Exception e) {
                if (factulog) {
                    if (factulog) logMensajeIda("1.c Cancelar()", new String[]{
                        new StringBuilder("    Error: ").append(e.getMessage().toString()).toString()
                    });
                }
                e.printStackTrace();
            }
            return null;
        }
        ByteBuffer bb = ByteBuffer.allocate(200);
        try {
            bb.clear();
            getEpson900().ConsultarSubTotalBrutoComprobanteActual(bb, 200);
        } catch (Exception e) {
            if (factulog) {
                logMensajeIda("2. ConsultarSubTotalBrutoComprobanteActual()", new String[]{
                    new StringBuilder("   Error: ").append(e.getMessage().toString()).toString()
                });
            }
        }
        try {
            bb = ByteBuffer.allocate(200);
            bb.clear();
            IntBuffer ib = IntBuffer.allocate(20);
            getEpson900().ObtenerRespuestaExtendida(592, bb, 200, ib);
        } catch (Exception e) {
            if (factulog) {
                logMensajeIda("3. ObtenerRespuestaExtendida()", new String[]{
                    new StringBuilder("   Error: ").append(e.getMessage().toString()).toString()
                });
            }
        }
        try {
            int retval = getEpson900().CerrarComprobante();
            retval = verificarEstado(retval);
            if (retval == 0) {
                if (factulog) logMensajeIda("4. OK. CerrarComprobante()");
            } else {
                if (factulog) logMensajeIda("4. Error. CerrarComprobante()");
                numeroComprobanteFiscal = null;
            }
       } catch (Exception e) {
            if (factulog) {
                logMensajeIda("4. CerrarComprobante()", new String[]{
                    new StringBuilder("   Error: ").append(e.getMessage().toString()).toString()
                });
            }
        }
        desconectarEpson900();
        return numeroComprobanteFiscal;
    }

    private String consultarNumeroComprobanteActual() {
        String nroComprobante = null;
        String numeroComprobanteActual = null;
        for (int intento = 1; intento <= 3; intento ++) {
            numeroComprobanteActual = null;
            ByteBuffer bb = ByteBuffer.allocate(200);
            try {
                Thread.sleep(intento + 200 * (intento -1));
                getEpson900().ConsultarNumeroComprobanteActual(bb, 200);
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
        if (numeroComprobanteActual == null) {
            return false;
        }
        String numero = (String)numeroComprobanteActual;
        if ((StringUtils.isNotBlank(numero)) && (StringUtils.isNumeric(numero))) {
            return true;
        }
        return false;
    }

    public boolean abrir() {
        conectarEpson900();
        return isAbierto();
    }

    public boolean cerrar() {
        desconectarEpson900();
        return isAbierto();
    }

    public StatusResponse chequearEstado() {
        StatusResponse statusResponse = new StatusResponse();
        conectarEpson900();
        try {
            if (factulog) logMensajeIda("chequearEstado()");
            if (factulog) logMensajeIda("OK: chequearEstado()");
            statusResponse.setEstadoFiscal(getEpson900().ObtenerEstadoFiscal());
            statusResponse.setEstadoImpresora(getEpson900().ObtenerEstadoImpresora());
        } catch (Exception e) {
            if (factulog) {
                logMensajeIda("chequearEstado()", new String[]{
                    new StringBuilder("Error: ").append(e.getMessage().toString()).toString()
                });
            }
            e.printStackTrace();
        }
        return statusResponse;
    }

    public Boolean cambiarFecha(Calendar calNuevaFecha) {
        conectarEpson900();
        SimpleDateFormat fecha = new SimpleDateFormat("ddMMyy'T'HHmmss");
        String fechaFormada = fecha.format(calNuevaFecha.getTime());
        int retval = -1;
        try {
            retval = getEpson900().EstablecerFechaHora(fechaFormada);
            retval = verificarEstado(retval);
            if (retval != 0) {
                consultarUltimoError("cambiarFecha()");
            } else {
                if (factulog) logMensajeIda("OK: cambiarFecha()");
            }
        } catch (Exception e) {
            if (factulog) logMensajeIda("cambiarFecha()", new String[]{
                new StringBuilder("Error: ").append(e.getMessage().toString()).toString()
            });
            e.printStackTrace();
        }
        if (retval == 0) {
            return true;
        }
        return false;
    }

    public Calendar obtenerFecha() {
        conectarEpson900();
        if (factulog) logMensajeIda("obtenerFecha()");
        Calendar calFechaHora = GregorianCalendar.getInstance();
        try {
            ByteBuffer bbFechaHora = ByteBuffer.allocate(200);
            getEpson900().ConsultarFechaHora(bbFechaHora, 200);
            String fechaHoraActual = new String(bbFechaHora.array()).trim();
            fechaHoraActual = fechaHoraActual.replace("T", " ");
            calFechaHora = DateUtils.getCalendarFromStringWithFormat(fechaHoraActual, "ddMMyy HHmmss");
        } catch (Exception e) {
            if (factulog) logMensajeIda(new StringBuilder("obtenerFecha() ").append(e.getMessage().toString()).toString());
            e.printStackTrace();
        }
        if (factulog) logMensajeIda(new StringBuilder("OK obtenerFecha() ").append(obtFechaHora(calFechaHora)).toString());
        return calFechaHora;
    }

    public boolean imprimirItemFiscalNulo(String descripcion) {
        if (StringUtils.isBlank(descripcion)) {
            descripcion = ".";
        }
        BigDecimal cantidad = BigDecimal.ONE;
        BigDecimal precioUnitario = BigDecimal.ZERO;
        String descripcionFiscal = fixStringIF(descripcion);
        String cantidadFiscal = FiscalUtil.FormatNumber(cantidad.multiply(new BigDecimal(10000)), "#########0");
        String precioUnitarioFiscal = FiscalUtil.FormatNumber(precioUnitario.multiply(new BigDecimal(10000)), "##########0");
        // Usa como aforo el iva 0%
        int idTasaIva = 1;
        int unidMedidaExtra = 0;
        String infoUMedidaExtra = "";
		String imputNumbersCF = "1234567890";
		int qtyDecimalsCF = 1;
		String NCMcodeCF = "";
		int AmountBeforeCF = 7;
        Integer Idmodificador = 200;
        int retval = -1;
        conectarEpson900();
        if (factulog) logMensajeIda(new StringBuilder("imprimirItemFiscalNulo(").append(descripcionFiscal).append(")").toString());
        try {
            // Versión solo con la descripción
            retval = getEpson900().ImprimirItem(
                Idmodificador, 
                descripcionFiscal, cantidadFiscal, precioUnitarioFiscal, 
                idTasaIva, unidMedidaExtra, infoUMedidaExtra, 
                qtyDecimalsCF, imputNumbersCF, NCMcodeCF, AmountBeforeCF);
            retval = verificarEstado(retval);
            if (retval == 0) {
                ultOperacionTextoFiscal = false;
                if (factulog) logMensajeIda("OK: imprimirItemFiscalNulo()");
            } else {
                if (factulog) logMensajeIda("imprimirItemFiscalNulo()", new String[]{
                    new StringBuilder("Error: ").append(retval).toString()
                });
            }
        } catch (Exception e) {
            if (factulog) logMensajeIda("imprimirItemFiscalNulo()", new String[]{
                new StringBuilder("Error impresión :").append(e.getMessage().toString()).toString()
            });
            e.printStackTrace();
        }
        if (retval == 0) {
            return true;
        }
        return false;
    }

    public boolean imprimirTextoFiscal(String textoFiscal) {
        int retval = -1;
        conectarEpson900();
        if (factulog) logMensajeIda("imprimirTextoFiscal()");
        try {
            retval = getEpson900().CargarTextoExtra(fixStringIF(textoFiscal));
            retval = verificarEstado(retval);
            if (retval == 0) {
                if (factulog) logMensajeIda("OK: imprimirTextoFiscal()");
                ultOperacionTextoFiscal = true;
            } else {
                consultarUltimoError("imprimirTextoFiscal()");
            }
        } catch (Exception e) {
            if (factulog) logMensajeIda(new StringBuilder("imprimirTextoFiscal() ").append(e.getMessage().toString()).toString());
            e.printStackTrace();
        }
        if (retval == 0) {
            return true;
        }
        return false;
    }

    public boolean imprimirVendedorTicket(String nombre) {
        String texto = obtTextoFiscal(new StringBuilder("Vendedor: ").append(nombre).toString());
        return imprimirItemTicket(texto, BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO);
    }

    public int imprimirItemDescuentoTicket(String textoDescuento, BigDecimal descuentoItem) {
        if (BigDecimalUtils.negative(descuentoItem)) {
            if (imprimirItemTicket("Recargo", BigDecimal.ONE, descuentoItem.abs(), BigDecimal.ZERO)) {
                return 999990999;
            }
            return -9990444;
        }
        return 99990123;
    }

    public int imprimirItemDescuentoTicket(String descripcion, BigDecimal monto, BigDecimal ivaItem) {
        if (BigDecimalUtils.positive(monto)) {
            return imprimirItem(descripcion, BigDecimal.ONE, monto, ivaItem, Integer.valueOf(206)) ? 999990999 : -9990444;
        }
        return 99990123;
    }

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
            if (factulog) logMensajeIda(new StringBuilder("subTotalizar() ").append(e.getMessage().toString()).toString());
            e.printStackTrace();
        }
        retval = verificarEstado(retval);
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
            getEpson900().ConsultarSubTotalBrutoComprobanteActual(bb, 200);
            importe = new BigDecimal(new String(bb.array()).trim());
        } catch (Exception e) {
            if (factulog) logMensajeIda(new StringBuilder("consultarSubTotalBrutoComprobanteActual() ").append(e.getMessage().toString()).toString());
            e.printStackTrace();
        }
        if (factulog) logMensajeIda(new StringBuilder("OK: consultarSubTotalBrutoComprobanteActual() ").append(importe.toString()).toString());
        return importe;
    }

    private BigDecimal consultarSubTotalNetoComprobanteActual() {
        if (factulog) logMensajeIda("consultarSubTotalNetoComprobanteActual()");
        BigDecimal importe = BigDecimal.ZERO;
        ByteBuffer bb = ByteBuffer.allocate(200);
        try {
            getEpson900().ConsultarSubTotalNetoComprobanteActual(bb, 200);
            importe = new BigDecimal(new String(bb.array()).trim());
        } catch (Exception e) {
            if (factulog) logMensajeIda(new StringBuilder("consultarSubTotalNetoComprobanteActual() ").append(e.getMessage().toString()).toString());
            e.printStackTrace();
        }
        if (factulog) logMensajeIda(new StringBuilder("OK: consultarSubTotalNetoComprobanteActual() ").append(importe.toString()).toString());
        return importe;
    }

    public boolean imprimirFormaDePagoTicket(String descripcion, BigDecimal monto, Integer codigo) {
        return imprimirFormaDePago(descripcion, monto, codigo);
    }

    private boolean imprimirFormaDePago(String descripcion, BigDecimal monto, Integer codigoFormaPago) {
        int retval = -1;
        conectarEpson900();
        if (codigoFormaPago != 3 && codigoFormaPago != 6 && codigoFormaPago != 8 && codigoFormaPago != 20 && codigoFormaPago != 21)
        {
            // El código de forma de pago no es reconocido por la impresora fiscal
            // se deja el valor de "Otros Tipos"
            codigoFormaPago = 99;
        }
        if (factulog) logMensajeIda("imprimirFormaDePago() - CargarPago()", new String[]{
            new StringBuilder("ID Modificador     : ").append(Integer.valueOf(200)).toString(),
            "Código Forma Pago  : " + codigoFormaPago, 
            new StringBuilder("Cantidad Cuotas    : ").append(Integer.valueOf(1)).toString(), 
            new StringBuilder("Monto              : ").append(monto.toString()).toString(), 
            "Descripción Cupón  : ", 
            new StringBuilder("Descripción        : ").append(fixStringIF(descripcion)).toString(), 
            "Descripción Extra 1: ", 
            "Descripción Extra 2: "});
        try {
            retval = getEpson900().CargarPago(
                    200, codigoFormaPago, 1, 
                    monto.toString(), 
                    "", fixStringIF(descripcion), "", "");
            retval = verificarEstado(retval);
            if (retval == 0 && factulog) logMensajeIda("OK: imprimirFormaDePago()");
        } catch (Exception e) {
            if (factulog) logMensajeIda(new StringBuilder("imprimirFormaDePago() ").append(e.getMessage().toString()).toString());
            e.printStackTrace();
        }
        if (retval == 0) {
            return true;
        }
        return false;
    }

    public boolean imprimirDescuentoGeneralTicket(String descripcion, BigDecimal monto) {
		return imprimirItem(descripcion, BigDecimal.ONE, monto, BigDecimal.ZERO, Integer.valueOf(202)); // item Importe Itm
    }

    public boolean imprimirDescuentoGeneralTicket(String descripcion, BigDecimal monto, String imputacion) {
        // Desconoce distribucion del descuento por alicuota IVA
		return imprimirItem(descripcion, BigDecimal.ONE, monto, BigDecimal.ZERO, Integer.valueOf(202)); // item Importe Itm
    }

    public boolean imprimirDescuentoGeneralTicket(String descripcion, Map<BigDecimal, BigDecimal> descuentosPorAlicuota, String imputacion) {
        for (BigDecimal alicuota : descuentosPorAlicuota.keySet()) {
            BigDecimal descuento = descuentosPorAlicuota.get(alicuota);
            if (BigDecimalUtils.positive(descuento)) {
                imprimirItem(descripcion, BigDecimal.ONE, descuento, alicuota, Integer.valueOf(202)); // item Importe Itm
            }
	    if (BigDecimalUtils.negative(descuento)) { //negativo
                String descripcionRecargo = getTextoRecargoGral (descripcion);
                imprimirItem(descripcionRecargo, BigDecimal.ONE, descuento.abs(), alicuota, Integer.valueOf(EpsonConstants.ID_MODIFICADOR_AGREGAR_ITEM)); // item productos
	    }
        }
        return true;
    }

    public boolean cancelarComprobanteAbierto() {
        cancelar();
        return false;
    }

    public String obtenerPuntoVenta() {
        String nroPos = "0001";
        conectarEpson900();
        if (factulog) logMensajeIda("obtenerPuntoVenta()");
        ByteBuffer bb = ByteBuffer.allocate(200);
        try {
            getEpson900().ConsultarNumeroPuntoDeVenta(bb, 200);
            nroPos = new String(bb.array()).trim();
        } catch (Exception e) {
            if (factulog) logMensajeIda(new StringBuilder("obtenerPuntoVenta() ").append(e.getMessage().toString()).toString());
            e.printStackTrace();
        }
        if (StringUtils.isBlank(nroPos) || Integer.parseInt(nroPos) == 0) {
            nroPos = "0001";
        }
        nroPos = FiscalUtil.FormatNumber(nroPos, "0000");
        if (factulog) logMensajeIda(new StringBuilder("OK: obtenerPuntoVenta() = ").append(nroPos).toString());
        return nroPos;
    }

    private void mostrarDatosJornadaEnCurso(DatosJornadaEnCurso[] cJC) {
        String[] params = new String[17];
        params[0]  = new StringBuilder("Cantidad Documentos Emitidos    : ").append(obtCantidadDocumentosEmitidos(cJC).toString()).toString();
        params[1]  = new StringBuilder("Cantidad Documentos Cancelados  : ").append(obtTotalCantidadDocumentosCancelados(cJC).toString()).toString();
        params[2]  = new StringBuilder("Cantidad Facturas A Emitidas    : ").append(obtCantidadDocumentosEmitidos(cJC[1]).toString()).toString();
        params[3]  = new StringBuilder("Monto    Documentos Emitidos    : ").append(obtMontoTotalDocumentosFiscales(cJC).toString()).toString();
        params[4]  = new StringBuilder("IVA      Documentos Emitidos    : ").append(obtTotalIVADocumentoFiscales(cJC).toString()).toString();
        params[5]  = new StringBuilder("Monto    Notas Crédito          : ").append(obtTotalNotasCredito(cJC).toString()).toString();
        params[6]  = new StringBuilder("IVA      Notas Crédito          : ").append(obtTotalIVANotasCredito(cJC).toString()).toString();
        params[7]  = new StringBuilder("Monto return cf;   Percepciones Ventas    : ").append(obtTotalPercepcionesDocumentosFiscales(cJC).toString()).toString();
        params[8]  = new StringBuilder("Monto    Percepciones Créditos  : ").append(obtTotalPercepcionesNotasCredito(cJC).toString()).toString();
        params[9]  = new StringBuilder("Último   Número  Tíquet         : ").append(obtNumeroComprobanteUltimo("83")).toString();
        params[10] = new StringBuilder("Último   Número  Facturas A     : ").append(obtNumeroComprobanteUltimo("81")).toString();
        params[11] = new StringBuilder("Último   Número  Facturas B     : ").append(obtNumeroComprobanteUltimo("82")).toString();
        params[12] = new StringBuilder("Último   Número  Facturas C     : ").append(obtNumeroComprobanteUltimo("111")).toString();
        params[13] = new StringBuilder("Último   Número  Nota Crédito A : ").append(obtNumeroComprobanteUltimo("112")).toString();
        params[14] = new StringBuilder("Último   Número  Nota Crédito B : ").append(obtNumeroComprobanteUltimo("113")).toString();
        params[15] = new StringBuilder("Último   Número  Nota Crédito C : ").append(obtNumeroComprobanteUltimo("114")).toString();
        params[16] = new StringBuilder("Último   Número  DNFH Genérico  : ").append(obtNumeroComprobanteUltimo("910")).toString();
        logMensajeIda("mostrarDatosJornadaEnCurso()", params);
    }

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
        if (factulog) logMensajeIda("obtDatosJornadaEnCurso()", new String[]{new StringBuilder("obtener Datos de la Jornada en Curso para el Cierre:").append(tipoCierre).toString()});
        DatosJornadaEnCurso[] cJC = new DatosJornadaEnCurso[14];
        try {
            cJC = obtDatosJornadaEnCurso();
        } catch (Exception e1) {
            if (factulog) logMensajeIda(new StringBuilder("obtDatosJornadaEnCurso() ").append(e1.getMessage().toString()).toString());
            e1.printStackTrace();
            return cf;
        } catch (Throwable e1) {
            if (factulog) logMensajeIda(new StringBuilder("obtDatosJornadaEnCurso() ").append(e1.getMessage().toString()).toString());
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
        if (factulog) logMensajeIda("emitirCierreFiscal()", new String[]{new StringBuilder("Tipo de Cierre :").append(tipoCierre).toString()});
        int retval = -1;
        try {
            if (tipoCierre.equalsIgnoreCase("Z")) {
		retval = getEpson900().ImprimirCierreZ();
            } else {
		retval = getEpson900().ImprimirCierreX();
            }
            retval = verificarEstado(retval);
        } catch (Exception e) {
            if (factulog) logMensajeIda(new StringBuilder("emitirCierreFiscal() ").append(tipoCierre).toString(), new String[]{
                new StringBuilder("Error: ").append(e.getMessage().toString()).toString()
            });
            e.printStackTrace();
        }
        
        if (retval == 0) {
            try {
                ByteBuffer bb = ByteBuffer.allocate(200);
                IntBuffer ib = IntBuffer.allocate(20);
                for (int i = 1; i <= 20; i++) {
                    bb.clear(); ib.clear();
                    if (tipoCierre.equalsIgnoreCase("Z")) {
                        retval = getEpson900().ObtenerRespuestaExtendida(i, bb, 200, ib);
                    } else {
                        retval = getEpson900().ObtenerRespuestaExtendida(i, bb, 200, ib);
                    }
                    String sRespuesta = new String(bb.array()).trim();
                    Integer iRta = ib.get(0);
                    System.out.println(new StringBuilder("bb(").append(i).append(") = ").append(sRespuesta).append(" ----- ib(").append(i).append(") = ").append(iRta).toString());
                    Integer numeroCierre = Integer.parseInt(sRespuesta);
                    if (numeroCierre > 0) {
                        if (factulog) logMensajeIda(new StringBuilder("OK: emitirCierreFiscal() ").append(tipoCierre).toString(), new String[]{
                            new StringBuilder("Número de Cierre: ").append(numeroCierre.toString()).toString()
                        });
                        System.out.println(new StringBuilder("Número de Cierre: ").append(numeroCierre.toString()).toString());
                        cf.setNumeroComprobante(numeroCierre);
                        break;
                    }
                }
            } catch (Exception e) {
                if (factulog) logMensajeIda(new StringBuilder("emitirCierreFiscal() ").append(tipoCierre).toString(), new String[]{
                    new StringBuilder("Error: ").append(e.getMessage().toString()).toString()
                });
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
            // Estado Fiscal
            System.out.println(new StringBuilder("Estado Fiscal   : ").append(getEpson900().ObtenerEstadoFiscal()).toString());
            // Estado Impresora
            System.out.println(new StringBuilder("Estado Impresora: ").append(getEpson900().ObtenerEstadoImpresora()).toString());
        } else {
            consultarUltimoError(new StringBuilder("emitirCierreFiscal(").append(tipoCierre).append(")").toString());
        }
        return cf;
    }

    private Long obtNumeroComprobanteUltimo(String tipoComprobante) {
        long numeroComprobanteUltimo = 0;
        ByteBuffer bb = ByteBuffer.allocate(200);
        try {
            getEpson900().ConsultarNumeroComprobanteUltimo(tipoComprobante, bb, 200);
        } catch (Exception e) {
        }
        String numero = new String(bb.array()).trim();
        if ((StringUtils.isNotBlank(numero)) && (StringUtils.isNumeric(numero))) {
            numeroComprobanteUltimo = Long.parseLong(numero);
        }
        return numeroComprobanteUltimo;
    }

    private Integer obtTotalCantidadDocumentosCancelados(DatosJornadaEnCurso[] cJC) {
        int total = 0;
        for (int i = 0; i <= cJC.length - 1; i++) {
            total += cJC[i].getCantidadDocumentosCancelados();
        }
        return total;
    }

    private Integer obtCantidadDocumentosEmitidos(DatosJornadaEnCurso[] cJC) {
        int total = 0;
        total += obtCantidadDocumentosEmitidos(cJC[0]); //"Tíquet"
        total += obtCantidadDocumentosEmitidos(cJC[2]); //"Tíquet Factura B"
        total += obtCantidadDocumentosEmitidos(cJC[3]); //"Tíquet Factura C"
        total += obtCantidadDocumentosEmitidos(cJC[4]); //"Tíquet Factura M"
        total += obtCantidadDocumentosEmitidos(cJC[10]); //"Tíquet Nota de Débito A"
        total += obtCantidadDocumentosEmitidos(cJC[11]); //"Tíquet Nota de Débito B"
        total += obtCantidadDocumentosEmitidos(cJC[12]); // "Tíquet Nota de Débito C"
        total += obtCantidadDocumentosEmitidos(cJC[13]); // "Tíquet Nota de Débito M"
        return total;
    }

    private Integer obtCantidadDocumentosEmitidos(DatosJornadaEnCurso datosJornadaEnCurso) {
        int total = datosJornadaEnCurso.getCantidadDocumentosEmitidos();
        return total;
    }
    
    private BigDecimal obtMontoTotalDocumentosFiscales(DatosJornadaEnCurso[] cJC) {
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i <= cJC.length - 1; i++) {
            switch (i) {
                case 0:
                    total = total.add(cJC[i].getTotalVentas()); //"Tíquet"
                    break;
                case 1:
                    total = total.add(cJC[i].getTotalVentas()); //"Tíquet Factura A"
                    break;
                case 2:
                    total = total.add(cJC[i].getTotalVentas()); //"Tíquet Factura B"
                    break;
                case 3:
                    total = total.add(cJC[i].getTotalVentas()); //"Tíquet Factura C"
                    break;
                case 4:
                    total = total.add(cJC[i].getTotalVentas()); //"Tíquet Factura M"
                    break;
                case 10:
                    total = total.add(cJC[i].getTotalVentas()); //"Tíquet Nota de Débito A"
                    break;
                case 11:
                    total = total.add(cJC[i].getTotalVentas()); //"Tíquet Nota de Débito B"
                    break;
                case 12:
                    total = total.add(cJC[i].getTotalVentas()); // "Tíquet Nota de Débito C"
                    break;
                case 13:
                    total = total.add(cJC[i].getTotalVentas()); // "Tíquet Nota de Débito M"
                    break;
            }
        }
        return total.divide(BigDecimalUtils.BD_100, 2, BigDecimal.ROUND_HALF_UP);
    }

    private BigDecimal obtTotalIVADocumentoFiscales(DatosJornadaEnCurso[] cJC) {
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i <= cJC.length - 1; i++) {
            switch (i) {
                case 0:
                    total = total.add(cJC[i].getTotalIVA()); //"Tíquet"
                    break;
                case 1:
                    total = total.add(cJC[i].getTotalIVA()); //"Tíquet Factura A"
                    break;
                case 2:
                    total = total.add(cJC[i].getTotalIVA()); //"Tíquet Factura B"
                    break;
                case 3:
                    total = total.add(cJC[i].getTotalIVA()); //"Tíquet Factura C"
                    break;
                case 4:
                    total = total.add(cJC[i].getTotalIVA()); //"Tíquet Factura M"
                    break;
                case 10:
                    total = total.add(cJC[i].getTotalIVA()); //"Tíquet Nota de Débito A"
                    break;
                case 11:
                    total = total.add(cJC[i].getTotalIVA()); //"Tíquet Nota de Débito B"
                    break;
                case 12:
                    total = total.add(cJC[i].getTotalIVA()); // "Tíquet Nota de Débito C"
                    break;
                case 13:
                    total = total.add(cJC[i].getTotalIVA()); // "Tíquet Nota de Débito M"
                    break;
            }
        }
        return total.divide(BigDecimalUtils.BD_100, 2, BigDecimal.ROUND_HALF_UP);
    }

    private BigDecimal obtTotalIVANoInscriptoDocumentosFiscales() {
        return BigDecimal.ZERO;
    }

    private BigDecimal obtTotalNotasCredito(DatosJornadaEnCurso[] cJC) {
        BigDecimal total = BigDecimal.ZERO;
        total = total.add(cJC[5].getTotalVentas()); //"Tíquet Nota de Crédito"
        total = total.add(cJC[6].getTotalVentas()); //"Tíquet Nota de Crédito A"
        total = total.add(cJC[7].getTotalVentas()); //"Tíquet Nota de Crédito B"
        total = total.add(cJC[8].getTotalVentas()); //"Tíquet Nota de Crédito C"
        total = total.add(cJC[9].getTotalVentas()); //"Tíquet Nota de Crédito M"
        return total.divide(BigDecimalUtils.BD_100, 2, BigDecimal.ROUND_HALF_UP);
    }

    private BigDecimal obtTotalIVANotasCredito(DatosJornadaEnCurso[] cJC) {
        BigDecimal total = BigDecimal.ZERO;
        total = total.add(cJC[5].getTotalIVA()); //"Tíquet Nota de Crédito"
        total = total.add(cJC[6].getTotalIVA()); //"Tíquet Nota de Crédito A"
        total = total.add(cJC[7].getTotalIVA()); //"Tíquet Nota de Crédito B"
        total = total.add(cJC[8].getTotalIVA()); //"Tíquet Nota de Crédito C"
        total = total.add(cJC[9].getTotalIVA()); //"Tíquet Nota de Crédito M"
        return total.divide(BigDecimalUtils.BD_100, 2, BigDecimal.ROUND_HALF_UP);
    }

    @SuppressWarnings("unused")
    private BigDecimal obtTotalImpuestosInternosDocumentosFiscales(DatosJornadaEnCurso[] cJC) {
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i <= cJC.length - 1; i++) {
            switch (i) {
                case 0:
                    total = total.add(cJC[i].getTotalImpuestosInternos()); //"Tíquet"
                    break;
                case 1:
                    total = total.add(cJC[i].getTotalImpuestosInternos()); //"Tíquet Factura A"
                    break;
                case 2:
                    total = total.add(cJC[i].getTotalImpuestosInternos()); //"Tíquet Factura B"
                    break;
                case 3:
                    total = total.add(cJC[i].getTotalImpuestosInternos()); //"Tíquet Factura C"
                    break;
                case 4:
                    total = total.add(cJC[i].getTotalImpuestosInternos()); //"Tíquet Factura M"
                    break;
                case 10:
                    total = total.add(cJC[i].getTotalImpuestosInternos()); //"Tíquet Nota de Débito A"
                    break;
                case 11:
                    total = total.add(cJC[i].getTotalImpuestosInternos()); //"Tíquet Nota de Débito B"
                    break;
                case 12:
                    total = total.add(cJC[i].getTotalImpuestosInternos()); // "Tíquet Nota de Débito C"
                    break;
                case 13:
                    total = total.add(cJC[i].getTotalImpuestosInternos()); // "Tíquet Nota de Débito M"
                    break;
            }
        }
        return total.divide(BigDecimalUtils.BD_100, 2, BigDecimal.ROUND_HALF_UP);
    }

    private BigDecimal obtTotalPercepcionesDocumentosFiscales(DatosJornadaEnCurso[] cJC) {
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i <= cJC.length - 1; i++) {
            switch (i) {
                case 0:
                    total = total.add(cJC[i].getTotalOtrosTributos()); //"Tíquet"
                    break;
                case 1:
                    total = total.add(cJC[i].getTotalOtrosTributos()); //"Tíquet Factura A"
                    break;
                case 2:
                    total = total.add(cJC[i].getTotalOtrosTributos()); //"Tíquet Factura B"
                    break;
                case 3:
                    total = total.add(cJC[i].getTotalOtrosTributos()); //"Tíquet Factura C"
                    break;
                case 4:
                    total = total.add(cJC[i].getTotalOtrosTributos()); //"Tíquet Factura M"
                    break;
                case 10:
                    total = total.add(cJC[i].getTotalOtrosTributos()); //"Tíquet Nota de Débito A"
                    break;
                case 11:
                    total = total.add(cJC[i].getTotalOtrosTributos()); //"Tíquet Nota de Débito B"
                    break;
                case 12:
                    total = total.add(cJC[i].getTotalOtrosTributos()); // "Tíquet Nota de Débito C"
                    break;
                case 13:
                    total = total.add(cJC[i].getTotalOtrosTributos()); // "Tíquet Nota de Débito M"
                    break;
            }
        }
        return total.divide(BigDecimalUtils.BD_100, 2, BigDecimal.ROUND_HALF_UP);
    }

    @SuppressWarnings("unused")
    private BigDecimal obtTotalImpuestosInternosNotasCredito(DatosJornadaEnCurso[] cJC) {
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i <= cJC.length - 1; i++) {
            switch (i) {
                case 5:
                    total = total.add(cJC[i].getTotalImpuestosInternos()); //"Tíquet Nota de Crédito"
                    break;
                case 6:
                    total = total.add(cJC[i].getTotalImpuestosInternos()); //"Tíquet Nota de Crédito A"
                    break;
                case 7:
                    total = total.add(cJC[i].getTotalImpuestosInternos()); //"Tíquet Nota de Crédito B"
                    break;
                case 8:
                    total = total.add(cJC[i].getTotalImpuestosInternos()); //"Tíquet Nota de Crédito C"
                    break;
                case 9:
                    total = total.add(cJC[i].getTotalImpuestosInternos()); //"Tíquet Nota de Crédito M"
                    break;
            }
        }
        return total.divide(BigDecimalUtils.BD_100, 2, BigDecimal.ROUND_HALF_UP);
    }

    private BigDecimal obtTotalPercepcionesNotasCredito(DatosJornadaEnCurso[] cJC) {
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i <= cJC.length - 1; i++) {
            switch (i) {
                case 5:
                    total = total.add(cJC[i].getTotalOtrosTributos()); //"Tíquet Nota de Crédito"
                    break;
                case 6:
                    total = total.add(cJC[i].getTotalOtrosTributos()); //"Tíquet Nota de Crédito A"
                    break;
                case 7:
                    total = total.add(cJC[i].getTotalOtrosTributos()); //"Tíquet Nota de Crédito B"
                    break;
                case 8:
                    total = total.add(cJC[i].getTotalOtrosTributos()); //"Tíquet Nota de Crédito C"
                    break;
                case 9:
                    total = total.add(cJC[i].getTotalOtrosTributos()); //"Tíquet Nota de Crédito M"
                    break;
            }
        }
        return total.divide(BigDecimalUtils.BD_100, 2, BigDecimal.ROUND_HALF_UP);
    }

    private DatosJornadaEnCurso[] obtDatosJornadaEnCurso() throws Exception, Throwable {
        DatosJornadaEnCurso[] cJC = new DatosJornadaEnCurso[14];
        if (factulog) logMensajeIda("obtDatosFiscalesJornadaEnCurso(inicio)");
        cJC[0] = obtDatosFiscalesJornadaEnCurso("83", "Tíquet");
        cJC[1] = obtDatosFiscalesJornadaEnCurso("81", "Tíquet Factura A");
        cJC[2] = obtDatosFiscalesJornadaEnCurso("82", "Tíquet Factura B");
        cJC[3] = obtDatosFiscalesJornadaEnCurso("111", "Tíquet Factura C");
        cJC[4] = obtDatosFiscalesJornadaEnCurso("118", "Tíquet Factura M");
        cJC[5] = obtDatosFiscalesJornadaEnCurso("110", "Tíquet Nota de Crédito");
        cJC[6] = obtDatosFiscalesJornadaEnCurso("112", "Tíquet Nota de Crédito A");
        cJC[7] = obtDatosFiscalesJornadaEnCurso("113", "Tíquet Nota de Crédito B");
        cJC[8] = obtDatosFiscalesJornadaEnCurso("114", "Tíquet Nota de Crédito C");
        cJC[9] = obtDatosFiscalesJornadaEnCurso("119", "Tíquet Nota de Crédito M");
        cJC[10] = obtDatosFiscalesJornadaEnCurso("115", "Tíquet Nota de Débito A");
        cJC[11] = obtDatosFiscalesJornadaEnCurso("116", "Tíquet Nota de Débito B");
        cJC[12] = obtDatosFiscalesJornadaEnCurso("117", "Tíquet Nota de Débito C");
        cJC[13] = obtDatosFiscalesJornadaEnCurso("120", "Tíquet Nota de Débito M");
        if (factulog) logMensajeIda("obtDatosFiscalesJornadaEnCurso(final)");
        return cJC;
    }

    private DatosJornadaEnCurso obtDatosFiscalesJornadaEnCurso(String codigoComprobante, String descripcionComprobante) {
        DatosJornadaEnCurso dFC = new DatosJornadaEnCurso();
        int retval = getEpson900().EnviarComando(new StringBuilder("080A|0000|").append(codigoComprobante).toString());
        retval = verificarEstado(retval);
        if (retval != 0) {
            consultarUltimoError(new StringBuilder("obtDatosFiscalesJornadaEnCurso(").append(codigoComprobante).append(")").toString());
        } else {
            try {
                String sRta;
                ByteBuffer bb = ByteBuffer.allocate(200);
                IntBuffer ib = IntBuffer.allocate(20);
                for (int i = 1; i <= 14; i++) {
                    bb.clear(); ib.clear();
                    retval = Integer.valueOf(getEpson900().ObtenerRespuestaExtendida(i, bb, 200, ib));
                    String sRespuesta = new String(bb.array()).trim();
                    Integer iRta = ib.get(0);
                    try {
                        sRta = sRespuesta.substring(0, iRta);
                        switch (i) {
                            case 1:
                                dFC.setFechaApertura(sRta);
                                break;
                            case 2:
                                dFC.setHoraApertura(sRta);
                                break;
                            case 3:
                                dFC.setUltimoCierreZ(Integer.parseInt(sRta));
                                break;
                            case 4:
                                dFC.setRequiereCierreZ(StringUtils.containsIgnoreCase(sRta, "S"));
                                break;
                            case 5:
                                dFC.setFechaAperturaPrimerComprobante(sRta);
                                break;
                            case 6:
                                dFC.setHoraAperturaPrimerComprobante(sRta);
                                break;
                            case 7:
                                dFC.setCantidadDocumentosEmitidos(Integer.parseInt(sRta));
                                dFC.setCantidadDocumentosEmitidos(new Integer(sRta));
                                break;
                            case 8:
                                dFC.setCantidadDocumentosCancelados(Integer.parseInt(sRta));
                                break;
                            case 9:
                                dFC.setTotalVentas(new BigDecimal(sRta));
                                break;
                            case 10:
                                dFC.setTotalIVA(new BigDecimal(sRta));
                                break;
                            case 11:
                                dFC.setTotalImpuestosInternos(new BigDecimal(sRta));
                                break;
                            case 12:
                                dFC.setTotalImpuestosInternosPorcentuales(new BigDecimal(sRta));
                                break;
                            case 13:
                                dFC.setTotalOtrosTributos(new BigDecimal(sRta));
                                break;
                            case 14:
                                dFC.setPeriodoIniciado((StringUtils.containsIgnoreCase(sRta, "S")));
                                break;
                        }
                    } catch (Exception e) {
                        if (factulog) {
                            logMensajeIda(new StringBuilder("obtDatosFiscalesJornadaEnCurso(").append(codigoComprobante).append(") ").append(e.getMessage().toString()).toString());
                        }
                        System.out.println(e.getMessage());
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                if (factulog) {
                    logMensajeIda(new StringBuilder("obtDatosFiscalesJornadaEnCurso(").append(codigoComprobante).append(") ").append(e.getMessage().toString()).toString());
                }
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
        }
        return dFC;
    }

    public CierreFiscal reimprimirCierreFiscal(String tipoCierre, boolean global, Calendar fechaDesde, Calendar fechaHasta, int comprobanteDesde, int comprobanteHasta) {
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
        
        // # Auditoría de Informes
	// # 500 - Auditoría informe global
	// # 501 - Auditoría informe individual
        int id_modificador_auditoria = 501;
        if (global) {
                id_modificador_auditoria = 500;
        }
        String desde = null;
        String hasta = null;
        if ((comprobanteDesde > 0) && (comprobanteHasta > 0) && (comprobanteHasta >= comprobanteDesde)) {
            desde = Integer.valueOf(comprobanteDesde).toString();
            hasta = Integer.valueOf(comprobanteHasta).toString();
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
            if (fechaDesde != null) {
                desde = sdf.format(fechaDesde.getTime());
            }
            if (fechaHasta != null) {
                hasta = sdf.format(fechaHasta.getTime());
            }
        }
        if (factulog) logMensajeIda("reimprimirCierreFiscal (Auditoría)", new String[]{
            new StringBuilder("Tipo Cierre. :").append(tipoCierre).toString(), 
            new StringBuilder("Es global ?  :").append(global ? "S" : "N").toString(), 
            new StringBuilder("Desde        :").append(desde).toString(), 
            new StringBuilder("Hasta        :").append(hasta).toString() 
        });
        conectarEpson900();
        int retval = -1;
        try {
            retval = getEpson900().ImprimirAuditoria(id_modificador_auditoria, desde, hasta);
        } catch (Exception e) {
            e.printStackTrace();
            if (factulog) logMensajeIda(new StringBuilder("reimprimirCierreFiscal (Auditoría) ").append(e.getMessage()).toString());
        }
        retval = verificarEstado(retval);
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
                    bb.clear(); ib.clear();
                    retval = getEpson900().ObtenerRespuestaExtendida(i, bb, 200, ib);
                    String sRespuesta = new String(bb.array()).trim();
                    Integer iRta = ib.get(0);
                    System.out.println(new StringBuilder("bb(").append(i).append(") = ").append(sRespuesta).append(" ----- ib(").append(i).append(") = ").append(iRta).toString());
                    Integer numeroCierre = Integer.parseInt(sRespuesta);
                    if (numeroCierre > 0) {
                        if (factulog) logMensajeIda("OK: reimprimirCierreFiscal (Auditoría)", new String[]{
                            new StringBuilder("Número de Cierre: ").append(numeroCierre.toString()).toString()
                        });
                        System.out.println(new StringBuilder("Número de Cierre: ").append(numeroCierre.toString()).toString());
                        cf.setNumeroComprobante(numeroCierre);
                        break;
                    }
                }
            } catch (Exception e) {
                if (factulog) logMensajeIda(new StringBuilder("reimprimirCierreFiscal (Auditoría) ").append(e.getMessage()).toString());
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
            // Estado Fiscal
            System.out.println(new StringBuilder("Estado Fiscal   : ").append(getEpson900().ObtenerEstadoFiscal()).toString());
            // Estado Impresora
            System.out.println(new StringBuilder("Estado Impresora: ").append(getEpson900().ObtenerEstadoImpresora()).toString());
        }
        return cf;
    }

    public boolean getImprimeTicketFactura() {
        return true;
    }

    protected boolean imprimirFacturaAnulada(AbrirComprobante ac) {
        boolean retval = true;
        String comprobanteAsociado = obtenerComprobanteAsociado(ac);
        if (StringUtils.isNotBlank(comprobanteAsociado)) {
            if (factulog) logMensajeIda("imprimirFacturaAnulada()");
            conectarEpson900();
            try {
                int ret = getEpson900().CargarComprobanteAsociado(comprobanteAsociado.toString());
                ret = verificarEstado(ret);
                if (ret != 0) {
                    retval = false;
                    consultarUltimoError("imprimirFacturaAnulada()");
                } else {
                    if (factulog) logMensajeIda("OK: imprimirFacturaAnulada()");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                retval = false;
                if (factulog) logMensajeIda(new StringBuilder("imprimirFacturaAnulada() ").append(e.getMessage().toString()).toString());
            }
        }
        return retval;
    }
    
    protected boolean imprimirRemito(AbrirComprobante ac) {
        boolean retval = true;
        String nroRemito = obtenerComprobanteAsociado(ac);
        if (tieneRemito(ac)) {
            if (factulog) logMensajeIda("imprimirRemito()");
            conectarEpson900();
            try {
                if (getEpson900().CargarComprobanteAsociado(nroRemito.toString()) != 0) {
                    consultarUltimoError("imprimirRemito()");
                    retval = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                retval = false;
                if (factulog) {
                    logMensajeIda(new StringBuilder("imprimirRemito() ").append(e.getMessage().toString()).toString());
                }
            }
        }
        return retval;
    }

    private static boolean tieneRemito(AbrirComprobante ac) {
        return ((StringUtils.isNotBlank(ac.getNumeroRemito())) && (!ac.getNumeroRemito().equalsIgnoreCase("s/r")))
            || ((StringUtils.isNotBlank(ac.getNumeroRemitoLinea2())) && (!ac.getNumeroRemitoLinea2().equalsIgnoreCase("s/r")));
    }

    private static String obtenerComprobanteAsociado(AbrirComprobante ac) {
        StringBuilder comprobanteAsociado = new StringBuilder();
        if ((StringUtils.isNotBlank(ac.getNumeroRemito())) && (!ac.getNumeroRemito().equalsIgnoreCase("s/r"))) {
            comprobanteAsociado = comprobanteAsociado.append(ac.getNumeroRemito());
        } else if ((StringUtils.isNotBlank(ac.getNumeroRemitoLinea2())) && (!ac.getNumeroRemitoLinea2().equalsIgnoreCase("s/r"))) {
            comprobanteAsociado = comprobanteAsociado.append(ac.getNumeroRemitoLinea2());
        }
        String puntoVenta = null;
        String nroComprobante = null;
        if (comprobanteAsociado.length() > 0) {
            String comprobante = comprobanteAsociado.toString();
            int iguion = comprobante.indexOf("-");
            if (iguion > 0) {
                puntoVenta = StringUtils.substring(comprobante, 0, iguion);
                nroComprobante = StringUtils.substring(comprobante, iguion + 1);
            } else {
                puntoVenta = "00001";
                nroComprobante = comprobanteAsociado.toString();
            }
        } else {
            puntoVenta = "00001";
            nroComprobante = "00000001";
        }
        // Si el punto de venta es cero se ajusta
        if (Integer.parseInt(puntoVenta) == 0) {
            puntoVenta = "00001";
        }
        // Si el número de comprobante es cero se ajusta
        if (Integer.parseInt(nroComprobante) == 0) {
            nroComprobante = "00000001";
        }
        comprobanteAsociado = new StringBuilder();
        comprobanteAsociado = comprobanteAsociado.append(FiscalUtil.FormatNumber(puntoVenta, "00000"));
        comprobanteAsociado = comprobanteAsociado.append("-");
        comprobanteAsociado = comprobanteAsociado.append(FiscalUtil.FormatNumber(nroComprobante, "00000000"));
        // Se insertan los códigos de Ticket/Facturas/Notas de Crédito en función del Tipo de comprobante correspondiente
        if (StringUtils.isBlank(ac.getLetraDocumento())) {
            comprobanteAsociado = comprobanteAsociado.insert(0, "083-"); 
        } else if (StringUtils.equalsIgnoreCase(ac.getLetraDocumento(), "A")) {
            comprobanteAsociado = comprobanteAsociado.insert(0, "081-"); // Factura A --- Tique Factura A
        } else if (StringUtils.equalsIgnoreCase(ac.getLetraDocumento(), "B")) {
            comprobanteAsociado = comprobanteAsociado.insert(0, "082-"); // Factura B --- Tique Factura B
        } else if (StringUtils.equalsIgnoreCase(ac.getLetraDocumento(), "C")) {
            comprobanteAsociado = comprobanteAsociado.insert(0, "111-"); // Factura C --- Tique Factura C
        } else if (StringUtils.equalsIgnoreCase(ac.getLetraDocumento(), "M")) {
            comprobanteAsociado = comprobanteAsociado.insert(0, "118-"); // Factura M
        } else {
            // No se puede determinar el tipo de factura
            // Se constituye en un ticket.
            comprobanteAsociado = comprobanteAsociado.insert(0, "083-");
        }
        String comprobante = comprobanteAsociado.toString();
        if (StringUtils.isBlank(comprobante)) {
            comprobante = "083-00001-00990105";
        }
        return comprobante;
    }
    
    public int imprimirItemDescuentoFactura(String descripcion, BigDecimal descuentoItem, BigDecimal alicuotaIva, String letraDocumento) {
        if (!StringUtils.containsIgnoreCase(letraDocumento, "a")) {
            BigDecimal porcDto = alicuotaIva.divide(BigDecimalUtils.BD_100, 4, BigDecimal.ROUND_HALF_UP).add(BigDecimal.ONE);
            descuentoItem = descuentoItem.divide(porcDto, 2, BigDecimal.ROUND_HALF_UP);
        }
        return imprimirItemDescuentoFactura(descripcion, descuentoItem, alicuotaIva);
    }

    public int imprimirItemDescuentoFactura(String textoDescuento, BigDecimal descuentoItem, BigDecimal alicuotaIva, FacturaVenta fv) {
        if (BigDecimalUtils.negative(descuentoItem)) {
            if (imprimirItemFactura("Recargo", BigDecimal.ONE, descuentoItem.abs(), alicuotaIva, fv)) {
                return 999990999;
            }
            return -9990444;
        }
        return -9990444;
    }

    public boolean imprimirItemFactura(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva, Valor cmp) {
        if (!StringUtils.containsIgnoreCase(cmp.getLetraFactura(), "a")) {
            BigDecimal porcIva = alicuotaIva.divide(BigDecimalUtils.BD_100, 4, BigDecimal.ROUND_HALF_UP).add(BigDecimal.ONE);
            precioUnitario = precioUnitario.divide(porcIva, 2, BigDecimal.ROUND_HALF_UP);
        }
        return imprimirItem(descripcion, cantidad, precioUnitario, alicuotaIva, Integer.valueOf(200)); //item productos
    }

    public int imprimirItemDescuentoFactura(String descripcion, BigDecimal monto, BigDecimal alicuotaIva) {
        if (imprimirItem(descripcion, BigDecimal.ONE, monto, alicuotaIva, Integer.valueOf(206))) {
            return 999990999;
        }
        return -9990444;
    }

    public boolean imprimirDescuentoGeneralFactura(String descripcion, Map<BigDecimal, BigDecimal> descuentosPorAlicuota, String imputacion) {
        for (BigDecimal alicuota : descuentosPorAlicuota.keySet()) {
            BigDecimal descuento = descuentosPorAlicuota.get(alicuota);
            if (BigDecimalUtils.positive(descuento)) {
                imprimirItem(descripcion, BigDecimal.ONE, descuento, alicuota, Integer.valueOf(202)); //item importe itm
            }
	    if (BigDecimalUtils.negative(descuento)) { //negativo
                String descripcionRecargo = getTextoRecargoGral (descripcion);
                imprimirItem(descripcionRecargo, BigDecimal.ONE, descuento.abs(), alicuota, Integer.valueOf(EpsonConstants.ID_MODIFICADOR_AGREGAR_ITEM)); // item productos
	    }
        }
        return true;
    }

    public boolean imprimirDescuentoGeneralFactura(String descripcion, BigDecimal monto, String imputacion) {
        // Desconoce distribucion del descuento por alicuota IVA
        return imprimirDescuentoGeneralTicket(descripcion, monto, "b");
    }

    public int imprimirItemDescuentoFactura(String descripcion, BigDecimal monto) {
        return 99990123;
    }

    public SubTotal subTotalizarFactura() {
        return subTotalizar();
    }

    public boolean imprimirFormaDePagoFactura(String descripcion, BigDecimal monto, Integer codigo) {
        return imprimirFormaDePago(descripcion, monto, codigo);
    }

    public boolean imprimirTextoFiscalFactura(String texto, String lineaExtra1, String lineaExtra2, String lineaExtra3) {
        boolean retval = true;
        if (StringUtils.isBlank(texto)) {
            return false;
        }
        if(factulog) logMensajeIda("imprimirTextoFiscalFactura()");
        try {
            retval = imprimirTextoFiscal(texto);
            if (!StringUtils.isBlank(lineaExtra3)) {
                retval = imprimirTextoFiscal(lineaExtra1);
                if (getCantidadTextosFiscales() <= 2) {
                    imprimirItemFacturaFiscalNulo(lineaExtra2);
                    retval = imprimirTextoFiscal(lineaExtra3);
                    imprimirItemFacturaFiscalNulo("");
                }
                else {
                    retval = imprimirTextoFiscal(lineaExtra2);
                    imprimirItemFacturaFiscalNulo(lineaExtra3);
                }
            } else if (!StringUtils.isBlank(lineaExtra2)) {
                retval = imprimirTextoFiscal(lineaExtra1);
                imprimirItemFacturaFiscalNulo(lineaExtra2);
            } else if (!StringUtils.isBlank(lineaExtra1)) {
                imprimirItemFacturaFiscalNulo(lineaExtra1);
            } else {
                imprimirItemFacturaFiscalNulo("");
            }
        }
        catch(Exception e) {
            if(factulog) logMensajeIda(new StringBuilder("imprimirTextoFiscalFactura() ").append(e.getMessage().toString()).toString());
        }
        if(factulog && retval)logMensajeIda("OK: imprimirTextoFiscalFactura()");
        return retval;
    }

    public boolean imprimirItemFacturaFiscalNulo(String texto) {
        imprimirItemFiscalNulo(texto);
        return true;
    }

    public String cerrarFactura(String letraDocumento, int copias) {
        String tipoComprobante = "";
        if (letraDocumento.equalsIgnoreCase("A")) {
            tipoComprobante = "81";
        } else if (letraDocumento.equalsIgnoreCase("B")) {
            tipoComprobante = "82";
        } else if (letraDocumento.equalsIgnoreCase("C")) {
            tipoComprobante = "111";
        } else if (letraDocumento.equalsIgnoreCase("M")) { 
            tipoComprobante = "118";
        }
        return cerrarComprobante(copias, null, tipoComprobante);
    }

    public boolean imprimirTextoFiscalFactura(Vector<String> textos) {
        for (int i = 0; i < textos.size(); i += 4) {
            String texto = textos.size() >= i + 1 ? textos.get(i) : "";
            String lineaExtra1 = textos.size() >= i + 2 ? textos.get(i + 1) : "";
            String lineaExtra2 = textos.size() >= i + 3 ? textos.get(i + 2) : "";
            String lineaExtra3 = textos.size() >= i + 4 ? textos.get(i + 3) : "";
            if (lineaExtra2 == null) {
                lineaExtra2 = "";
            }
            if (lineaExtra3 == null) {
                lineaExtra3 = "";
            }
            if (!imprimirTextoFiscalFactura(texto, lineaExtra1, lineaExtra2, lineaExtra3)) {
                return false;
            }
        }
        return true;
    }

    /*****################################### Notas de Crédito ##############################################***/

    public boolean getImprimeNotaCredito() {
        return true;
    }

    public boolean imprimirItemNotaCredito(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva, String letraComprobante) {
        if (imprimirItemTicket(descripcion, cantidad, precioUnitario, alicuotaIva))
        {
            setUltOperacionVenta (true);
            return true;
        }
        return false;
    }

    public boolean imprimirItemDescuentoNotaCredito(String descripcion, BigDecimal monto, BigDecimal alicuotaIva, String letraComprobante) {
        if (!StringUtils.containsIgnoreCase(letraComprobante, "a")) {
            BigDecimal porcDto = alicuotaIva.divide(BigDecimalUtils.BD_100, 4, BigDecimal.ROUND_HALF_UP).add(BigDecimal.ONE);
            monto = monto.divide(porcDto, 2, BigDecimal.ROUND_HALF_UP);
        }
        if (imprimirItemDescuentoTicket(descripcion, monto, alicuotaIva) == 999990999) {
            return true;
        }
        return false;
    }

    public boolean imprimirItemDescuentoNotaCredito(String descripcion, BigDecimal monto, BigDecimal alicuotaIva) {
        if (imprimirItemDescuentoTicket(descripcion, monto, alicuotaIva) == 999990999) {
            return true;
        }
        return false;
    }

    public boolean imprimirItemDescuentoNotaCredito(String descripcion, BigDecimal monto) {
        if (imprimirItemDescuentoTicket(descripcion, monto, null) == 999990999) {
            return true;
        }
        return false;
    }

    public SubTotal subTotalizarNotaCredito() {
        return subTotalizar();
    }

    public boolean imprimirFormaDePagoNotaCredito(String descripcion, BigDecimal monto, Integer codigo) {
        return imprimirFormaDePago(descripcion, monto, codigo);
    }

    public String cerrarNotaCredito(String letraDocumento, int copias, BigDecimal totalPagos) {
        return cerrarNotaCredito(letraDocumento, copias);
    }

    public String cerrarNotaCredito(String letraDocumento, int copias) {
        String tipoComprobante = "";
        if (letraDocumento.equalsIgnoreCase("A")) {
            tipoComprobante = "112";
        } else if (letraDocumento.equalsIgnoreCase("B")) {
            tipoComprobante = "113";
        } else if (letraDocumento.equalsIgnoreCase("C")) {
            tipoComprobante = "114";
        } else if (letraDocumento.equalsIgnoreCase("M")) { 
            tipoComprobante = "119";
        }
        return cerrarComprobante(copias, null, tipoComprobante);
    }
    
    public boolean getImprimeDocNoFiscalHomologado() {
        return false;
    }

    public String cerrarNoFiscalNoHomologado() {
        // Tipo comprobante para Documento Genérico = "910"
        return cerrarComprobante(1, null, "910");
    }

    public boolean imprimirTextoNoFiscal(String textoNoFiscal) {
        String textoNoFiscalModificado = fixTextoNoFiscal(textoNoFiscal);
        if (factulog) logMensajeIda(new StringBuilder("imprimirTextoNoFiscal()-original: ").append(textoNoFiscal).append("\nmodificado: ").append(textoNoFiscalModificado).toString());
            int retval = -1;
        conectarEpson900();
        try {
            retval = getEpson900().ImprimirTextoLibre(textoNoFiscalModificado);
            retval = verificarEstado(retval);
            if (retval != 0) {
                consultarUltimoError("imprimirTextoNoFiscal()");
            } else {
                if (factulog) logMensajeIda("OK: imprimirTextoNoFiscal()");
            }
        } catch (Exception e) {
            if (factulog) logMensajeIda(new StringBuilder("imprimirTextoNoFiscal() ").append(e.getMessage().toString()).toString());
            e.printStackTrace();
        }
        if (retval == 0) {
            return true;
        }
        return false;
    }

    // Quita del texto no fiscal los caracteres y secuencias de control de impresora
    private String fixTextoNoFiscal(String texto) {
        String[] caracteresAEliminar = {
            "\u001b!\0",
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
            "\u0012", //dc2
            "\u000b", //vt
            "\u000e", //so
            "\u000f", //si
            "\u001a", //sub
            "\u001b"  //esc
        };
        String[] caracteres = caracteresAEliminar;
        int length = caracteresAEliminar.length;
        for (int i = 0; i < length; i++) {
            String charEliminar = caracteres[i];
            texto = texto.replaceAll(charEliminar, "");
        }
        return texto;
    }

    public String obtTextoExpandido(String texto) {
        return texto;
    }

    public int getCantidadCaracteresTextoNoFiscal() {
        return 48;
    }

    public int getCantidadCaracteresFormaPago() {
        return 48;
    }

    public int getCantidadCaracteresTextoFiscal() {
        return 30;
    }

    public int getCantidadCaracteresItemFiscal40() {
        return 48;
    }

    public int getcantidadFormasPago() {
        return 5;
    }

    public int getcantidadDescuentosComprobantes() {
        return 2;
    }

    public String obtenerImporteAbonar(BigDecimal importeAbonar) {
        StringBuilder texto = new StringBuilder();
        if (BigDecimalUtils.positiveOrZero(importeAbonar)) {
            texto.append("ABONA CON");
        } else {
            texto.append("SE DEVUELVE");
        }
        texto.append(new StringBuilder(" $ ").append(FiscalUtil.FormatNumber(importeAbonar.abs())).toString());
        return StringUtils.center(texto.toString(), 20);
    }

    // Sin implementar: no carga códigos de barras
    public boolean cargarCodigoBarras(String tipoCodigoBarra, Object codigoBarra)
    {
        return false;
    }

    public static void setUltOperacionVenta(boolean param) {
        ultOperacionVenta = param;
    }

    public static boolean isUltOperacionVenta() {
        return ultOperacionVenta;
    }

    protected void logMensajeIda(String msjEnviado) {
        StringBuilder retstr = new StringBuilder();
        retstr.append (" - Mensaje Enviado: \n");
        retstr.append (msjEnviado);
        retstr.append ("\n");
        retstr.append ("-------------------------------------------\n");
        logger.debug (retstr.toString());
    }

    protected void logMensajeIda(String msjEnviado, String[] parametros) {
        StringBuilder retstr = new StringBuilder();
        retstr.append (" - Mensaje Enviado: \n");
        retstr.append (msjEnviado);
        retstr.append ("\n");
        retstr.append ("Parámetros --------------------------------\n");
        for (int i = 0; i < parametros.length; i++)
        {
            if (StringUtils.isNotBlank(parametros[i])) retstr.append (parametros[i] + "\n");
        }
        logger.debug (retstr.toString());
    }

    @Override
    public boolean imprimirItemFactura(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva, String letraComprobante) {
        return imprimirItem(descripcion, cantidad, precioUnitario, alicuotaIva, Integer.valueOf(200)); // item productos
    }

    public void borrarHeaderTrailer() {
        try {
            boolean bOpen = isAbierto();
            if (!bOpen) {
                abrir();
            }
            if (isAbierto()) {
                Integer[] posHeaderTrailer = obtenerPosHeaderTrailer();
                for (int i = 0; i <= 7; i++) {
                    setHeaderTrailer("", posHeaderTrailer[i]);
                }
            }
            if (!bOpen) {
                cerrar();
            }
        } catch (Throwable e) {
            if (factulog) logMensajeIda(new StringBuilder("borrarHeaderTrailer() ").append(e.getMessage().toString()).toString());
        }
    }

    public void configurarHeaderTrailer(List<String> headers, List<String> trailers, List<String> rgTranspFiscal) {
        Integer[] posHeaderTrailer = obtenerPosHeaderTrailer();
        Iterator<String> headersIt = headers.iterator();
        Iterator<String> trailersIt = trailers.iterator();
        int i = 0;
        for (i = 0;  i <= 3; i++) {
            if (headersIt.hasNext()) {
                setHeaderTrailer(headersIt.next(), posHeaderTrailer[i]);
            } else {
                setHeaderTrailer("", posHeaderTrailer[i]);
            }
        }
        for (i = 4; i <= 7; i++) {
            if (trailersIt.hasNext()) {
                setHeaderTrailer(trailersIt.next(), posHeaderTrailer[i]);
            } else {
                setHeaderTrailer("", posHeaderTrailer[i]);
            }
        }
        setTrailerRgTF(rgTranspFiscal);
    }

    private void setTrailerRgTF (List<String> rgTranspFiscal) {
        Iterator<String> rgTranspFiscalIt = rgTranspFiscal.iterator();
        Integer[] posRgTranspFiscal = {16, 17, 18, 19, 20};
        for (int i =  0; i <= 4; i++) {
            if (rgTranspFiscalIt.hasNext()) {
                setHeaderTrailer(rgTranspFiscalIt.next(), posRgTranspFiscal[i]);
            } else {
                setHeaderTrailer("", posRgTranspFiscal[i]);
            }
        }
    }

    protected Integer[] obtenerPosHeaderTrailer() {
        Integer[] posHeaderTrailer = {9, 10, 4, 5, 11, 12, 13, 14};
        return posHeaderTrailer;
    }

    @Override
    public final void configurarHeaderTrailer(List<Receta> recetas, List<Bono> bonos,
        List<String> datosImprimibles, BigDecimal totalImporteAbonar,
        BigDecimal totalSaldoActualCtaCte, List<BigDecimal> impuestos) {
        List<String> headers = new ArrayList<>();
        List<String> trailers = new ArrayList<>();
        List<String> rgTranspFiscal = new ArrayList<>();
        if (recetas != null) {
            for (Receta receta : recetas) {
                if (receta.getEntidad() != null) {
                    headers.add(obtenerEntidadRecetaFecha(receta));
                }
                if ((!StringUtils.isBlank(receta.getNumeroAfiliado())) || (!StringUtils.isBlank(receta.getNombreAfiliado()))) {
                    headers.add(obtenerAfiliado(receta));
                }
                if (receta.getNumeroAutorizacion() != null) {
                    trailers.add(obtenerValidacion(receta));
                }
            }
        }
        if (bonos != null) {
            IParametroProvider parMan = Parametro.getManagerInstance();
            for (Bono bono : bonos) {
                String nombreEntidad = bono.getEntidad().getNombre();
                BigDecimal puntaje = BigDecimal.ZERO;
                BigDecimal totalAcumulado = BigDecimal.ZERO;
                for (ValorConcepto vc : bono.getValoresConcepto()){
                    if ((parMan.isImprimirPuntajeyAcumuladoEnTiquet() || 
                        parMan.isImprimirPuntajeEnTiquet())
                        && (vc.getSubTipoValorCpto().getConcepto().getId()
                        .equals(ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO)))
                    {
                        puntaje = vc.getMonto();
                    }
                    if ((parMan.isImprimirPuntajeyAcumuladoEnTiquet() || 
                        parMan.isImprimirAcumuladoEnTiquet()) 
                        && (vc.getSubTipoValorCpto().getConcepto().getId()
                        .equals(ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_EXENTO)))
                    {
                        totalAcumulado = vc.getMonto();
                    }
                }
                if ((BigDecimalUtils.positive(puntaje)) || (BigDecimalUtils.positive(totalAcumulado)))
                {
                    trailers.add(obtenerPuntaje(nombreEntidad, puntaje, totalAcumulado));
                }
            }
        }
        if (Parametro.getManagerInstance().getMuestraImporteAbonar())
        {
            if (totalImporteAbonar != null)
            {
                trailers.add(obtenerImporteAbonar(totalImporteAbonar));
            }
        }
        for (String datoImprimible : datosImprimibles) {
            trailers.add(datoImprimible);
        }
        if (BigDecimalUtils.positive(totalSaldoActualCtaCte)) {
            DecimalFormat formato = new DecimalFormat("###,###.00");
            String saldo =  formato.format(totalSaldoActualCtaCte);
            trailers.add(new StringBuilder("Saldo Cta.Cte. : ").append(saldo).toString());
        }
        // Trailer con más de una "FIRMA..."
        boolean hayFirma = false;
        for(int i=trailers.size()-1; i>=0; i--) {    // Para conservar la última
            if ( StringUtils.containsIgnoreCase(trailers.get(i), "FIRMA") ) {
                if (hayFirma) {
                    trailers.set(i, "     .");
                } else {
                    trailers.set(i, "FIRMA...................................");
                    hayFirma = true;
                }
            }
        }
        configurarRGTransparenciaFiscal(impuestos, rgTranspFiscal);
        configurarHeaderTrailer(headers, trailers, rgTranspFiscal);
    }

    public int getCantidadCaracteresHeaderTrailer() {
        return 40;
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public String cerrarTicket(BigDecimal totalPagos) {
        return null;
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public String cerrarFactura(String letraDocumento, int copias, BigDecimal totalPagos) {
        return null;
    }

    public Boolean setHeaderTrailer(String headerTrailer, int nroLinea) {
        int retval = 0;
        try {
            if (nroLinea <= 10) {
                retval = getEpson900().EstablecerEncabezado(nroLinea, headerTrailer);
            } else {
                retval = getEpson900().EstablecerCola(nroLinea - 10, headerTrailer);
            }
            retval = verificarEstado(retval);
        } catch (Exception e) {
            if (factulog) logMensajeIda(new StringBuilder("setHeaderTrailer(").append(headerTrailer).append(Integer.valueOf(nroLinea).toString()).append(")").toString(), new String[]{
                new StringBuilder("Error: ").append(e.getMessage().toString()).toString()
            });
            e.printStackTrace();
        }

        if (retval == 0) {
            return true;
        }
        return false;
    }

    public String getHeaderTrailer(int nroLinea) {
        String descripcion = "";
        try
        { ByteBuffer bbDescripcion = ByteBuffer.allocate(200);
            if (nroLinea <= 10) {
                if (getEpson900().ConsultarEncabezado(nroLinea, bbDescripcion, 200) == 0) {
                    descripcion = new String(bbDescripcion.array()).trim();
                }
            } else if (getEpson900().ConsultarCola(nroLinea - 10, bbDescripcion, 200) == 0) {
                descripcion = new String(bbDescripcion.array()).trim();
            }
        } catch (Exception e)
        {
            if (factulog) logMensajeIda(new StringBuilder("getHeaderTrailer(").append(Integer.valueOf(nroLinea).toString()).append(")").toString(), new String[]{
                new StringBuilder("Error: ").append(e.getMessage().toString()).toString()
            });
            System.out.println(new StringBuilder("Error en getHeaderTrailer. ").append(e.getMessage()).toString());
            e.printStackTrace();
        }
        return descripcion;
    }

    public Boolean setHeaderTrailer(String headerTrailer) {
        int retval = 0;
        try
        { String[] lines = headerTrailer.split("\\|");
            for (int i = 0; i < 20; i++) {
                String aux = "";
                if (i < lines.length) {
                    aux = lines[i];
                }
                if ((aux.length() == 0) || ((aux.toUpperCase().equals("N")) && (aux.length() == 1)))
                {
                    aux = "";
                } else if (aux.toUpperCase().startsWith("N")) {
                    aux = aux.substring(1);
                } else if (aux.toUpperCase().startsWith("D")) {
                    aux = aux.substring(1);
                } else if (aux.toUpperCase().startsWith("E")) {
                    aux = aux.substring(1);
                }
                if (i < 10) {
                    retval = getEpson900().EstablecerEncabezado(i + 1, aux);
                } else {
                    retval = getEpson900().EstablecerCola(i - 9, aux);
                }
                retval = verificarEstado(retval);
            }
        } catch (Throwable e)
        {
            if (factulog) logMensajeIda(new StringBuilder("setHeaderTrailer(").append(headerTrailer.toString()).append(")").toString(), new String[]{
                new StringBuilder("Error: ").append(e.getMessage().toString()).toString()
            });
            return Boolean.valueOf(false);
        }
        if (retval == 0) {
            return true;
        }
        return false;
    }

    public String getHeaderTrailer()
    {
        StringBuilder retval = new StringBuilder();
        for (int i = 1; i < 21; i++) {
            if (retval.length() > 0) {
                retval.append("\n");
            }
            retval.append(i);
            retval.append(i < 11 ? "|H|" : "|T|");
            retval.append("N");
            String ht = getHeaderTrailer(i);
            if (StringUtils.isNotBlank(ht)) {
                retval.append(ht);
            } else {
                retval.append("");
            }
        }
        return retval.toString();
    }

    public boolean imprimirVendedor(String nombreVendedor, String nombreCajero) {
        // #################### No implementado ###########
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

    /**
     * Descarga a la carpeta de impresiones del dispositivo los datos fiscales del rango
     * indicado, por número de cierre o, si el rango no es válido, por fechas.
     * @param impresion      Impresion del cierre.
     * @param tipoCierre     Tipo de cierre.
     * @param global         true   - Cierre global
     *			 false  - Cierre individual
     * @param fechaDesde     Fecha desde.
     * @param fechaHasta     Fecha hasta.
     * @param cierreDesde    Número de cierre desde.
     * @param cierreHasta    Número de cierre hasta.
     * @return Cierre vacío si la descarga fue correcta; null en caso de error.
     */
    public CierreFiscal armarInformeAfip(Impresion impresion, String tipoCierre, boolean global, Calendar fechaDesde, Calendar fechaHasta, int cierreDesde, int cierreHasta) {
        String carpetaImpresiones = null;
        String desde = null;
        String hasta = null;
        try {
            carpetaImpresiones = new StringBuilder().append(dispositivoImpresoraFiscal.getCarpetaImpresiones()).append(File.separator).toString();
        } catch (Exception e) {
            if (factulog) logMensajeIda(new StringBuilder("armarInformeAfip() ").append(e.getMessage().toString()).toString());
            e.printStackTrace();
        }
        if (StringUtils.isBlank(carpetaImpresiones)) {
            carpetaImpresiones = "";
        }
        if ((cierreDesde > 0) && (cierreHasta > 0) && (cierreHasta >= cierreDesde)) {
            desde = Integer.toString(cierreDesde);
            hasta = Integer.toString(cierreHasta);
            if (factulog) logMensajeIda("OK: armarInformeAfip()", new String[]{
            new StringBuilder("Tipo de Cierre :").append(tipoCierre).toString(),
            new StringBuilder("Es global ?    :").append(Boolean.valueOf(global).toString()).toString(),
            new StringBuilder("Número Desde   :").append(desde).toString(),
            new StringBuilder("Número Hasta   :").append(hasta).toString()});
        } else {
            Date fechaIni = fechaDesde.getTime();
            Date fechaFin = fechaHasta.getTime();
            DateFormat fechaHora = new SimpleDateFormat("yyMMdd");
            desde = fechaHora.format(fechaIni);
            hasta = fechaHora.format(fechaFin);
            if (factulog) logMensajeIda("OK: armarInformeAfip()", new String[]{
            new StringBuilder("Tipo de Cierre :").append(tipoCierre).toString(),
            new StringBuilder("Es global ?    :").append(Boolean.valueOf(global).toString()).toString(),
            new StringBuilder("Fecha  Desde   :").append(desde).toString(),
            new StringBuilder("Fecha  Hasta   :").append(hasta).toString()});
        }
        CierreFiscalEpson cfe = new CierreFiscalEpson();
        try {
            int ret = getEpson900().Descargar(desde, hasta, carpetaImpresiones);
            ret = verificarEstado(ret);
            if (ret != 0) {
                cfe = null;
                consultarUltimoError("armarInformeAfip()");
            }
        } catch (Exception e1) {
            cfe = null;
            if (factulog) logMensajeIda(new StringBuilder("Descargar() ").append(e1.getMessage().toString()).toString());
            System.out.println(new StringBuilder("Error Descargar ").append(e1.getMessage()).toString());
            e1.printStackTrace();
        }
        catch (java.lang.Throwable e1) {
            cfe = null;
            if (factulog) logMensajeIda(new StringBuilder("Descargar() ").append(e1.getMessage().toString()).toString());
            System.out.println(new StringBuilder("Error Descargar ").append(e1.getMessage()).toString());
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
            if (factulog) logMensajeIda("obtenerVersionDll()", new String[]{new StringBuilder("Versión DLL :").append(descripcionVersionDll).toString()});
        } catch (Exception e) {
            System.out.println(new StringBuilder("Error ").append(e.getMessage().toString()).toString());
            if (factulog) logMensajeIda("obtenerVersionDll()", new String[]{new StringBuilder("Error : ").append(e.getMessage().toString()).toString()});
        }
        return descripcionVersionDll;
    }

    public void desconectar() {
        desconectarEpson900();
    }

    // Arma la fecha/hora a partir del texto de Calendar.toString()
    private static String obtFechaHora(Calendar calFechaHora)
    {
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
        fechaHora = fecHor.toString();
        return fechaHora;
    }

    private static String obtDiaMes(String fechaHora)
    {
        return getSecuence(fechaHora, "DAY_OF_MONTH");
    }

    private static String obtMes(String fechaHora)
    {
        fechaHora = getSecuence(fechaHora, "MONTH");
        Integer mes = Integer.valueOf(Integer.parseInt(fechaHora) + 1);
        if (mes.intValue() > 12) {
            mes = Integer.valueOf(mes.intValue() - 1);
        }
        return mes.toString();
    }

    private static String obtAnio(String fechaHora)
    {
        return getSecuence(fechaHora, "YEAR");
    }

    private static String obtHoras(String fechaHora)
    {
        return getSecuence(fechaHora, "HOUR_OF_DAY");
    }

    private static String obtMinutos(String fechaHora)
    {
        return getSecuence(fechaHora, "MINUTE");
    }

    private static String obtSegundos(String fechaHora)
    {
        return getSecuence(fechaHora, "SECOND");
    }

    private static String getSecuence(String data, String search)
    {
        String ret = "";
        try
        {
            int index = data.indexOf(search);
            if (index > 0)
            {
                index += search.length() + 1;
                if (index < data.length())
                {
                    data = data.substring(index);
                    index = data.indexOf(",");
                    if ((index > 0) && (index < data.length())) {
                        ret = data.substring(0, index);
                    }
                }
            }
        }
        catch (Exception localException) {}
        return ret;
    }

    /**
     * Ante un código distinto de cero consulta hasta 10 veces el último error;
     * si el último error es cero la acción se considera correcta.
     * @param retval Códido devuelto por una acción.
     */
    private int verificarEstado(int retval) {
        if (retval != 0) {
            try {
                for (int i = 1; i <= 10; i++) {
                    int ultimoError = getEpson900().ConsultarUltimoError();
                    if (ultimoError == 0) {
                        return 0;
                    }
                }
            } catch (Exception e) {
                if (factulog) logMensajeIda("Error en verificacionEstado()");
            }
        }
        return retval;
    }

}
