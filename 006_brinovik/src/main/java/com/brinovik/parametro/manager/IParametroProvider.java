/*
 * Declares the contract for reading application configuration: URLs, tax rates and bases, printing
 * and display switches, electronic invoicing, stock, robot, shipping and label settings. Nearly
 * every member is an abstract getter, so an implementation must supply each value. Only three URL
 * lookups that take a Nodo have default bodies, and those ignore the Nodo and delegate to their
 * no-argument counterparts. The other getters that have both a Nodo and a no-Nodo form are both
 * abstract. The only void members are two date setters and invalidateCache.
 */
package com.brinovik.parametro.manager;

import com.brinovik.ftweb.app.manager.Parametro;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionEnum;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public interface IParametroProvider {

    String getUrlFtweb();

    String getUrlWiki();

    String getUrlNoticias();

    String getUrlApiOs();

    String getUrlApiPm();

    String getUrlApiPr();

    /**
     * Unlike the three URLs above it, this one has no Nodo overload, so callers always get a
     * single value from it.
     */
    String getUrlApiPrConcentrador();

    /**
     * The default discards nodo and returns whatever getUrlApiOs() returns, so every node sees one
     * URL and a null nodo is accepted. Only an implementation that overrides this overload can
     * vary the URL per node.
     */
    default String getUrlApiOs(Nodo nodo) {
        return getUrlApiOs();
    }

    /**
     * Same delegation as the OS overload: nodo is ignored unless an implementation overrides this
     * method.
     */
    default String getUrlApiPm(Nodo nodo) {
        return getUrlApiPm();
    }

    /**
     * Same delegation again; callers may pass any Nodo, including null, and get getUrlApiPr().
     */
    default String getUrlApiPr(Nodo nodo) {
        return getUrlApiPr();
    }

    /**
     * The return type is the concrete HashMap, so an implementation must return a HashMap or a
     * subclass, not an arbitrary Map.
     */
    HashMap<String, String> getUrlsPermitidas(String nodoCod);

    /**
     * Marked deprecated, so calls to it raise compiler warnings, but it is still abstract and
     * every implementation must provide it.
     */
    @Deprecated
    String getAfipBrinovikWS();

    @Deprecated
    String getUrlZWebOAuth();

    @Deprecated
    String getUrlZWebAPIRest();

    String getUrlServerLocal();

    String getUrlServerConcentrador();

    /**
     * Takes a Parametros.Server selector, alongside the fixed getters for the local and
     * concentrator servers above.
     */
    String getUrlServer(Parametros.Server servidor);

    List<String> getTipoValoresAbonaCon();

    List<String> getUrlDefault(String nodoCod);

    /**
     * Keyed by a TipoValorBase argument rather than fixed in the method name, so the answer can
     * differ per value type.
     */
    boolean getImpresion(TipoValorBase cod);

    /**
     * Returns a boxed Boolean, unlike most switches here; a null result throws
     * NullPointerException if a caller unboxes it directly in a condition.
     */
    Boolean getImprimeTicket();

    boolean getUsaPadronMedicosLocal();

    long getAdesfaTimeout();

    /**
     * Boxed Integer: callers that unboxed a null result would get a NullPointerException.
     */
    Integer getCantidadDeStocks();

    BigDecimal getCantidadProducto();

    String getLaposPlan();

    String getLaposCodigoComercio();

    String getLaposDirectory();

    long getLaposTimeout();

    Parametros.AccionAlConfirmar getAccionAlConfirmar();

    Parametros.AccionAlModificarTemporal getAccionAlModificarTemporal();

    /**
     * The four is- methods below take no argument, so each one answers from the provider's own
     * configuration, not from a value the caller passes in.
     */
    Parametros.CuandoAutorizaNotaDeCredito getCuandoAutorizaNotaDeCredito();
    boolean isCuandoAutorizaNotaDeCreditoNUNCA();
    boolean isCuandoAutorizaNotaDeCreditoTEMPORAL();
    boolean isCuandoAutorizaNotaDeCreditoDEFINITIVA();
    boolean isCuandoAutorizaNotaDeCreditoSIEMPRE();

    boolean getFichaProductoVerCampoInyectable();

    boolean getUtilizaMillaje();

    boolean getPermitirComprobanteImporteCero();

    boolean getMostrarBotaoNovoCliente();

    Integer getDiasTrazables();

    Parametros.AmbienteTZ getAmbienteTZ();

    boolean getMuestraPorcentajeOSP();

    boolean getMuestraPrecioFinalItem();

    boolean getMuestraTotalCargoAfiliado();

    boolean getMuestraImporteAbonar();

    boolean getMuestraACargoAfiliadoItem();
    
    /**
     * Deprecated, but still abstract, so implementations must keep providing a value.
     */
    @Deprecated
    boolean getMuestraPuntajeEnTiquet();

    boolean getMuestraCajeroEnTiquet();

    boolean getImprimeRecetaComoDNFHFarmacia();

    boolean getImprimeNombreVendedorEnTiquet();

    boolean getImprimeSaldoCtaCteEnTiquet();

    boolean getUsaTouchAndSaleBrasil();

    boolean getUsaMinasLegal();
    
    boolean getUsaCupomManiaRJ();
    
    boolean getUsaNotaLegalDF();
    
    boolean getUsaParaibaLegal();

    /**
     * Boxed Long, so a null return has to be handled before it is used as a primitive.
     */
    Long getEntidadAgrupadoraDefault();
    
    Parametros.Trazabilidad getTrazabilidad();

    String getArbaWS();

    String getArbaBrinovikWS();

    String getArbaUsuario();

    String getArbaClave();

    /**
     * These Nodo overloads of the user and key getters are abstract, unlike the URL overloads. An
     * implementation must define the per-node form and the global form separately.
     */
    String getArbaUsuario(Nodo nodo);

    String getArbaClave(Nodo nodo);
    
    String getArbaA122RTokenUrl(Nodo nodo);
    
    String getArbaA122RApiUrl(Nodo nodo);
    
    String getArbaA122RClientId(Nodo nodo);
    
    String getArbaA122RClientSecret(Nodo nodo);
    
    /**
     * Returns Parametros descriptors rather than values, so a caller can report which keys apply
     * to the given Nodo for this group.
     */
    List<Parametros> getArbaA122RParametrosFaltantes(Nodo nodo);

    /**
     * The three boolean queries below take the same Nodo argument, so their answers can differ per
     * node, as this getter's can.
     */
    Parametros.ArbaA122RAmbiente getArbaA122RAmbiente(Nodo nodo);
    
    boolean isArbaA122RHabilitado(Nodo nodo);
    
    boolean isArbaA122RAmbienteHOMOLOGACION(Nodo nodo);
    
    boolean isArbaA122RAmbientePRODUCCION(Nodo nodo);

    /**
     * The jurisdiction code is a boxed Integer, so null compiles as an argument; how it is handled
     * depends on the implementation.
     */
    BigDecimal getBaseRetencionIIBB(Integer codigoJurisdiccion);

    BigDecimal getBasePercepcionIIBB(Integer codigoJurisdiccion);

    BigDecimal getAlicuotaRetencionIIBBDefault(Integer codigoJurisdiccion);

    BigDecimal getAlicuotaRetencionIIBBFail(Integer codigoJurisdiccion);

    BigDecimal getAlicuotaPercepcionIIBBDefault(Integer codigoJurisdiccion);

    BigDecimal getAlicuotaPercepcionIIBBFail(Integer codigoJurisdiccion);

    /**
     * These province-specific rates take no jurisdiction argument, unlike the parameterised
     * default and fail getters above.
     */
    BigDecimal getAlicuotaRetencionIIBBMisiones();

    BigDecimal getAlicuotaPercepcionIIBBMisiones();

    BigDecimal getAlicuotaRetencionIIBBMendozaContribuyenteLocal();

    BigDecimal getAlicuotaRetencionIIBBMendozaContribuyenteConvenioMultilateral();

    BigDecimal getAlicuotaPercepcionIIBBMendozaContribuyenteLocal();

    BigDecimal getAlicuotaPercepcionIIBBMendozaContribuyenteConvenioMultilateral();

    BigDecimal getAlicuotaRetencionIIBBSaltaContribuyenteLocal();

    BigDecimal getAlicuotaRetencionIIBBSaltaContribuyenteConvenioMultilateral();

    BigDecimal getAlicuotaRetencionIIBBSaltaContribuyenteInscriptoConstruccion();

    BigDecimal getAlicuotaRetencionIIBBSaltaContribuyenteNoInscripto();

    BigDecimal getAlicuotaPercepcionIIBBSaltaContribuyenteLocal();

    BigDecimal getAlicuotaPercepcionIIBBSaltaContribuyenteConvenioMultilateral();

    BigDecimal getAlicuotaPercepcionIIBBSaltaContribuyenteInscriptoConstruccion();

    BigDecimal getAlicuotaPercepcionIIBBSaltaContribuyenteNoInscripto();

    boolean isGranContribuyenteIIBBCABA();

    BigDecimal getAlicuotaPercepcionIIBBRTFCCabaMedicinal();

    BigDecimal getAlicuotaPercepcionIIBBRTFCCabaNoMedicinal();

    BigDecimal getAlicuotaPercepcionIIBBRTFCCabaNoMedicinalGranContribuyente();

    BigDecimal getAlicuotaPercepcionIIBBRTFCEntreRiosMedicinal();

    BigDecimal getAlicuotaPercepcionIIBBRTFCEntreRiosNoMedicinal();

    BigDecimal getAlicuotaPercepcionIIBBRTFCMendozaMedicinal();

    BigDecimal getAlicuotaPercepcionIIBBRTFCMendozaNoMedicinal();

    Long getEntidadBancoNaoDefinidoDefault();

    String getCpfResponsavelTecnico();

    /**
     * Versions are typed as Calendar, so comparisons against them use Calendar methods such as
     * before or after, not numeric ordering.
     */
    Calendar getVersionMinimaZweb();

    Calendar getVersionMinimaTyS();

    /**
     * Typed as a Collection, so callers can rely on no ordering or index access.
     */
    Collection<Calendar> getVersionesInestablesZweb();

    Collection<Calendar> getVersionesInestablesTyS();

    boolean getEnvioADomicilioAfectaCaja();

    Integer getEnvioADomicilioTMAXAsignacion();

    Integer getEnvioADomicilioTMAXExpedicion();

    Integer getEnvioADomicilioTMAXDeclaracion();

    Integer getEnvioADomicilioTMAXPreparacion();

    Integer getCajaComprobanteTiempoExcedido();

    boolean getEnvioADomicilioIncluyeTransferencias();

    boolean trazabilidadActivada();

    String getTipoMatriculaProfesional();

    /**
     * Paired with two boolean queries that take no argument; the same shape repeats for the
     * service and biller settings below.
     */
    Parametros.WSAfipAmbiente getFEAmbiente();
    boolean isFEAmbienteHOMOLOGACION();
    boolean isFEAmbientePRODUCCION();

    Parametros.WSAfipServicio getFEServicio();
    boolean isFEServicioWSMTXCA();
    boolean isFEServicioWSFEV1();

    Parametros.FEFacturador getFEFacturador();
    boolean isFEFacturadorNUNCA();
    boolean isFEFacturadorPREGUNTA();
    boolean isFEFacturadorSIEMPRE();

    String getFECarpetaCertificado();

    boolean ventaStockNegativo();

    Parametros.ModoRecepcionPedido getModoRecepcionPedido();

    Parametros.CalculoStock getCalculoStock();
    boolean isCalculoStockInmediato();
    boolean isCalculoStockPostproceso();

    boolean verObrasSocialesSinCodigoRapido();

    List<String> getNodosInterconsultaStock();

    /**
     * Both overloads are abstract, so adding the Nodo form does not provide a default for the
     * single-argument form.
     */
    List<String> getNodosComprasCentralizadas(String jerarquiaNodo);

    List<String> getNodosComprasCentralizadas(String jerarquiaNodo, Nodo nodo);

    boolean getActivarAuditoriaZWeb();

    boolean getActivarAuditoriaTyS();

    Parametros.CriterioReposicionDefecto getCriterioReposicionDefecto();

    TipoReposicionEnum getTipoReposicionDefecto();

    boolean permiteVentaSinSeleccionarCliente();

    boolean permiteModificarVendedorAnulacion();

    BigDecimal getMontoRetencionIGMinimo();

    BigDecimal getMontoRetencionIGMinimoAlquileresNoInscripto();

    BigDecimal getBaseRetencionIVA();

    BigDecimal getAlicuotaRetencionIGFacturasM();

    BigDecimal getAlicuotaRetencionSUSS();

    BigDecimal getBaseRetencionSUSSAcumMensual();

    BigDecimal getAlicuotaRetencionIVAServiciosRI();

    BigDecimal getBaseRetencionIVAServiciosAcumMensual();

    Long getUltNroRenglonLibroRecetarioMendoza();

    /**
     * A primitive int, so it can never be null, unlike the boxed Integer day counts elsewhere.
     */
    int getTiempoDeRechazoDeValidacionesSimilaresDeTarjetaEnMinutos();

    Parametros.MostrarProductosDeshabilitadosTySPorCodigoDeBarra getMostrarProductosDeshabilitadosTySPorCodigoDeBarra();

    String getPuestoMotorOperacionesIntersucursal();
    boolean isPuestoActualPuestoMotorOperacionesIntersucursal();

    Parametros.GenerarOperacionIntersucursal getGenerarOperacionIntersucursal();
    boolean isGenerarOperacionIntersucursalNUNCA();
    boolean isGenerarOperacionIntersucursalPREGUNTA();
    boolean isGenerarOperacionIntersucursalSIEMPRE();

    /**
     * Takes the current Nodo, so the value type chosen for intersucursal operations can vary by
     * node.
     */
    Long getTipoValorAGenerarEnOperacionIntersucursal(Nodo nodoActual);

    Parametros.ReponerProductoTx getReponerProductoTx();
    boolean isReponerProductoTxNUNCA();
    boolean isReponerProductoTxPREGUNTA();
    boolean isReponerProductoTxSIEMPRE();

    boolean tenerCuentaStockPendiente();

    boolean ignorarEditados();

    boolean unificarRenglonesMismoProducto();

    boolean eliminarRenglonesSinReposicion();

    String getUrlZTurnos();

    boolean getActivarPromocionesTyS();

    boolean getImprimirPromocionesTySPie();

    boolean getImprimirCodigoBarrasTySPie();

    String getFuenteCodigoBarrasPDF();

    boolean getAcumulaProductos();

    Integer getDiasLimpiezaSpool();

    Integer getDiasLimpiezaSpoolImpresos();

    /**
     * This is one of only two setters in the contract; it is the write side of this date value.
     */
    Calendar getUltimaFechaProcesamientoPS();

    /**
     * Takes a Calendar, so callers can pass any instance; the interface does not state whether a
     * copy is stored.
     */
    void setUltimaFechaProcesamientoPS(Calendar fecha);

    Parametros.DespachoConsis getDespachoConsis();

    Parametros.ComportamientoTz getComportamientoTz();

    boolean getPausarTrazabilidadEnVentas();

    String getUrlMicroStrategy();

    BigDecimal getDiferenciaGeneraReclamo();

    boolean getRefacturarLuegoDeAnular();

    Parametros.WSAfipAmbiente getDDJJAmbiente();

    String getDDJJCarpetaCertificado();

    boolean isServicioDDJJ();
    boolean isDDJJAmbientePRODUCCION();
    boolean isDDJJAmbienteHOMOLOGACION();

    /**
     * Overloaded with a Nodo form below; both are abstract and must be kept consistent by the
     * implementation.
     */
    boolean usaPreciosFTW();

    boolean usaPreciosFTW(Nodo nodo);

    boolean isPuestoActualPuestoMotorImpresionEtiquetas();

    String getPuestoMotorImpresionEtiquetas();

    Calendar getUltimaFechaImpresionEtiquetasPrecios();

    /**
     * Second of the two setters, the write side of the label-printing date getter.
     */
    void setUltimaFechaImpresionEtiquetasPrecios(Calendar fecha);

    String getNombrePlantillaEtiquetasPrecios();

    String getNombrePlantillaEtiquetasConPromociones();

    long getLongitudLoteEtiquetas();

    boolean isImpresionEtiquetasPreciosHabilitada();

    String getClasificadorEtiquetasPrecios();

    /**
     * Returns a raw Parametro entry rather than a typed value, leaving conversion to the caller.
     */
    Parametro getCajatesoreriaDefault(Nodo nodo);

    Integer getDiasValidezDevolucion();

    Integer getDiasMostrarHistoricoCliente();

    boolean isMostrarTXenHistoricoVC();

    boolean forzarControlMercaderia();

    boolean isControlaRotacion();

    Long getCCorrienteWSTimeOut();

    String getCodigoContratoHonorarioFarmacia();

    Parametros.ImprimirPuntajesEnTiquet getImprimirPuntajesEnTiquet();
    boolean isImprimirPuntajeEnTiquet();
    boolean isImprimirAcumuladoEnTiquet();
    boolean isImprimirPuntajeyAcumuladoEnTiquet();

    /**
     * The int prioridad argument selects which list of exit workstations is returned.
     */
    List<String> getRobotPuestosSalida(int prioridad);

    List<String> getEstadosComprobantesAPagar();

    boolean isPuestoActualInterfaceRobot();

    String getRobotPuestoInterface();

    Integer getRobotMinUnidadesPedidoBajaPrioridad();

    Integer getRobotSalidaDeEnviosADomicilio();

    Long getFrecuenciaEjecucionServiciosAltaPrioridad();

    Long getFrecuenciaEjecucionServiciosBajaPrioridad();

    String getUrlFtpDds();

    String getDirectorioArchivosExternos();

    boolean reponeAjusteStock();

    String getTextoRecargos();

    boolean getSeparaRecargosPorLinea();

    String lineaProductoWondersoft();

    Parametros.FEAccionFallaAut getAccionAlFallarAutorizacion();

    int getFECantComprobantesCAEAPorFalla();

    int getFETimeout();

    BigDecimal getFEMontoObligadoRecepcionFCE();

    BigDecimal getImporteMaximoClienteEventual();

    boolean isPisarFechaAutorizacionAutorizar();

    boolean getIngresoEgresoEmpleadosSoloScanner();

    BigDecimal getMontoAvisoAlivioCaja();

    BigDecimal getMontoBloqueoAlivioCaja();

    BigDecimal getMontoFaltanteDeCaja();

    Long getMotivoMovimientoFaltante();

    Long getMotivoMovimientoSobrante();

    String getUrlAfipRG4892();

    String getEscalaCodigoQrAfipRG4892();

    Boolean getBorrarArchivoTemporal();

    String getNodoGrupoDefaultABMClientes();

    Integer getTiempoAutoConsultaProductos();

    BigDecimal getEspaciosEnBlancoPorCentimetro();

    List<String> getParametrosReporteLogistica();

    Boolean getUsaMultiplesDepositos();

    String getMovimientosEntreDepositos();

    /**
     * The Nodo overloads of the reserved-stock switches are abstract, so each implementation
     * defines both the global and per-node answers.
     */
    Boolean getUsoStockReservado();

    Boolean getUsoStockReservado(Nodo nodo);

    Boolean getUsoStockReservadoPresupuesto();

    Boolean getUsoStockReservadoPresupuesto(Nodo nodo);

    BigDecimal getPorcentajeCambioAEmbalaje(Nodo nodo);

    Integer getTiempoResfrescoColasTurnero();

    boolean isTurnosRequiereUsuario();

    Boolean getAutoSeleccionLote();

    Integer getCantidadComprobantes();

    String getSegmentaValoresAIncluir(Nodo nodo);

    /**
     * A generic lookup by key string and node hierarchy code, for values that have no dedicated
     * getter above.
     */
    Parametro findByClaveAndNodoCodJer(String clave, String nodoCodJer);

    boolean getPermiteTomarEstaionesTomadasPK();

    Integer getDiasAMostrarEvolucionDetalladaStock();

    boolean getStockProveedorComprarConStockInsuficiente();

    boolean getCargaDeLotesAutomatico();

    Integer getApiPmTimeout();

    Long getTiempoBusquedaComprobantesCaja();

    boolean getMuestraTooltipCompleto();

    Integer getDiasFechaFactura();

    /**
     * Takes the session's Nodo, so the configured emission centre depends on the caller's node.
     */
    Long getCentroEmisionConfigurado(Nodo nodoSesionActual);

    boolean isEnvioMailClienteReemplazaImpresion();

    String getEnvioMailRemitente();

    String getEnvioMailPagos();

    /**
     * These two queries take no argument and refine the string value returned by
     * getEnvioMailPagos().
     */
    boolean isEnvioMailPagosPAGOS();
    boolean isEnvioMailPagosENTREGAS();

    Integer getControlDeProductosLecturasMinimas();
    
    boolean isMotorImprimeDatosPrescripcion();
    
    /**
     * Lookup by key alone, with no node hierarchy code, unlike findByClaveAndNodoCodJer.
     */
    public Parametro findByClave(String clave);

    List<String> getImagenEtiquetaGondola();

    Integer getDiasCorridosFacturasParaBloqueoRecepcion();

    Integer getDiasCorridosReclamosParaBloqueoRecepcion();

    /**
     * Takes the Parametros descriptor as an argument instead of fixing the key in the method name,
     * so one method serves several keys per Nodo.
     */
    List<java.lang.Long> getTiposGrupoConfigurados(Parametros parametro, Nodo nodo);

    /**
     * Takes no key or Nodo, so it cannot target a single parameter; with the two setters, it is
     * one of only three void members.
     */
    void invalidateCache();
}
