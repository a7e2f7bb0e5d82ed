/*
 * Presents the single Valor of an OperacionValorAdapter as a flat set of read and write
 * properties, with the "Para Plantillas" section preparing amounts for templates. Most members
 * pass straight through to that valor. The rest compute their result from several sources.
 * Payment, change and card figures scan the convenio adapters of the parent operation adapter.
 * Coverages scan the adapter's OperacionValor set. Prescription, invoice and credit-note data are
 * read only when the valor is of the matching subtype, and are null otherwise. The valor is fixed
 * when the adapter is built, so every call works on that same object.
 */
package com.brinovik.ftpos.operacion.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.contabilidad.modelo.Periodo;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.NotaCreditoCliente;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.contabilidad.modelo.Moneda;
import com.brinovik.ftweb.contabilidad.modelo.PeriodoBase;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenio;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalValor;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoPedido;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.ftweb.valores.receta.modelo.TipoAutorizacionReceta;
import com.brinovik.ftweb.valores.receta.modelo.TipoMatricula;
import com.brinovik.ftweb.valores.receta.modelo.TipoReceta;
import com.brinovik.ftweb.valores.tipoValor.modelo.SubTipoValorBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;

/**
 * Holds no state of its own beyond the two final references below. Each setter writes through to
 * the shared Valor, so changes are seen by anything else holding that object.
 */
public class ValorAdapter
{

    /**
     * Parent adapter; besides supplying the valor, it is the source of the items, the
     * OperacionValor set and, through getOperacionAdapter, the sibling convenio adapters used by
     * the computed getters.
     */
    private final OperacionValorAdapter ova;
    /**
     * Captured once from ova.getValorUnico() in the constructor; if the parent later returns a
     * different valor, this adapter keeps working on the original one.
     */
    private final Valor valor;

    public ValorAdapter(OperacionValorAdapter ova)
    {
	this.ova = ova;
	this.valor = ova.getValorUnico();
    }

    public Nodo getNodo()
    {
	return valor.getNodo();
    }

    public void setUsuarioCreacion(Long usuarioCreacion)
    {
	valor.setUsuarioCreacion(usuarioCreacion);
    }

    /**
     * Reads through getEntidadHeavy, the same accessor that getEntidadComercial and getZona use,
     * rather than a plain entity getter.
     */
    public Entidad getEntidad()
    {
	return valor.getEntidadHeavy();
    }


    public void setNodo(Nodo nodo)
    {
	valor.setNodo(nodo);
    }


    public Nodo getNodoCreacion()
    {
	return valor.getNodoCreacion();
    }


    public Long getUsuarioCreacion()
    {
	return valor.getUsuarioCreacion();
    }


    public void setUsuarioModificacion(Long usuarioModificacion)
    {
	valor.setUsuarioModificacion(usuarioModificacion);
    }


    public void setEntidad(Entidad entidad)
    {
	valor.setEntidad(entidad);
    }


    public Nodo getNodoModificacion()
    {
	return valor.getNodoModificacion();
    }


    public Long getUsuarioModificacion()
    {
	return valor.getUsuarioModificacion();
    }


    public void setNodoModificacion(Nodo nodoModificacion)
    {
	valor.setNodoModificacion(nodoModificacion);
    }


    public Calendar getFechaCreacion()
    {
	return valor.getFechaCreacion();
    }


    public Calendar getFechaModificacion()
    {
	return valor.getFechaModificacion();
    }


    public void setFechaCreacion(Calendar fechaCreacion)
    {
	valor.setFechaCreacion(fechaCreacion);
    }


    public void setFechaModificacion(Calendar fechaModificacion)
    {
	valor.setFechaModificacion(fechaModificacion);
    }


    public void initialize() throws HibernateException
    {
	valor.initialize();
    }


    public Long getIdEntidad()
    {
	return valor.getIdEntidad();
    }


    public void setIdEntidad(Long idEntidad)
    {
	valor.setIdEntidad(idEntidad);
    }


    public String getPropertyName(Object object)
    {
	return valor.getPropertyName(object);
    }


    public EstadoValor getEstado()
    {
	return valor.getEstado();
    }


    public void setEstado(EstadoValor estado)
    {
	valor.setEstado(estado);
    }


    public Entidad getEntidadSaldable()
    {
	return valor.getEntidadSaldable();
    }


    public ValorConcepto getValorConceptoPrincipal()
    {
	return valor.getValorConceptoPrincipal();
    }


    public void setItemsValor(Set<? extends ItemValor> itemsValor)
    {
	valor.setItemsValor(itemsValor);
    }


    public SegUsuario getObjUsuarioCreacion()
    {
	return valor.getObjUsuarioCreacion();
    }


    public String getCodificacion()
    {
	return valor.getCodificacion();
    }


    public void setCodificacion(String _codificacion)
    {
	valor.setCodificacion(_codificacion);
    }


    public TipoValor getTipoValor()
    {
	return valor.getTipoValor();
    }


    public void setObjUsuarioCreacion(SegUsuario usuario)
    {
	valor.setObjUsuarioCreacion(usuario);
    }


    public Long getId()
    {
	return valor.getId();
    }


    public Calendar getFechaEmision()
    {
	return valor.getFechaEmision();
    }


    public void setTipoValor(TipoValor tipoValor)
    {
	valor.setTipoValor(tipoValor);
    }


    public void setId(Long id)
    {
	valor.setId(id);
    }


    public Set<? extends ItemValor> getItemsValor()
    {
	// Items come from the parent adapter, not from the wrapped valor that setItemsValor writes to;
	// the raw Set cast only widens the generic type and copies nothing.
	return (Set) ova.getItemsValor();
    }

    public Set<? extends ItemConvenio> getItemsConvenio()
    {
	// Returns null for any valor that is not a Convenio, so callers must check the result before
	// iterating.
	if (!(valor instanceof Convenio))
	{
	    return null;
	}
	Convenio convenio = (Convenio) valor;
	return convenio.getItemsConvenio();
    }

    public void setFechaEmision(Calendar fechaEmision)
    {
	valor.setFechaEmision(fechaEmision);
    }


    public Set<OperacionValor> getOperacionesValor()
    {
	return valor.getOperacionesValor();
    }


    public void setObjUsuarioModificacion(SegUsuario _usuarioModificacion)
    {
	valor.setObjUsuarioModificacion(_usuarioModificacion);
    }


    public Calendar getFechaTruncEmision()
    {
	return valor.getFechaTruncEmision();
    }


    public SegUsuario getObjUsuarioModificacion()
    {
	return valor.getObjUsuarioModificacion();
    }


    public void setFechaTruncEmision(Calendar _fechaEmision)
    {
	valor.setFechaTruncEmision(_fechaEmision);
    }


    public Set<OperacionValor> getOperacionesValorInversa()
    {
	return valor.getOperacionesValorInversa();
    }


    public String getAuditableOperation()
    {
	return valor.getAuditableOperation();
    }


    public Calendar getFechaVencimiento()
    {
	return valor.getFechaVencimiento();
    }


    public void setAuditableOperation(String auditableOperation)
    {
	valor.setAuditableOperation(auditableOperation);
    }


    public void setFechaVencimiento(Calendar fechaVencimiento)
    {
	valor.setFechaVencimiento(fechaVencimiento);
    }


    public boolean isDirty(String collectionName)
    {
	return valor.isDirty(collectionName);
    }


    public Moneda getMoneda()
    {
	return valor.getMoneda();
    }


    public void setMoneda(Moneda moneda)
    {
	valor.setMoneda(moneda);
    }


    public String getObservaciones()
    {
	return valor.getObservaciones();
    }


    public void setObservaciones(String observaciones)
    {
	valor.setObservaciones(observaciones);
    }


    public void setOperacionesValorInversa(Set<OperacionValor> operacionesValor)
    {
	valor.setOperacionesValorInversa(operacionesValor);
    }


    public void setDirty(String collectionName, boolean dirty)
    {
	valor.setDirty(collectionName, dirty);
    }


    public String getLetraFactura()
    {
	return valor.getLetraFactura();
    }


    public void setOperacionesValor(Set<? extends OperacionValorBase> operacionesValor)
    {
	valor.setOperacionesValor(operacionesValor);
    }


    public String getDescription()
    {
	return valor.getDescription();
    }


    public void setLetraFactura(String tipo)
    {
	valor.setLetraFactura(tipo);
    }


    public Periodo getPeriodoIva()
    {
	return valor.getPeriodoIva();
    }


    public Set<ValorConcepto> getValoresConcepto()
    {
	return valor.getValoresConcepto();
    }


    public void setPeriodoIva(Periodo periodoIva)
    {
	valor.setPeriodoIva(periodoIva);
    }


    public boolean validate() throws ValidationException
    {
	return valor.validate();
    }


    public void setValoresConcepto(Set<ValorConcepto> valoresConcepto)
    {
	valor.setValoresConcepto(valoresConcepto);
    }


    public SubTipoValor getSubTipoValor()
    {
	return valor.getSubTipoValor();
    }


    public List<Exception> getErrors()
    {
	return valor.getErrors();
    }


    public void setSubTipoValor(SubTipoValor subTipoValor)
    {
	valor.setSubTipoValor(subTipoValor);
    }


    /**
     * Overload of setTipoValor(TipoValor); Java picks one by the static type of the argument at
     * compile time.
     */
    public void setTipoValor(TipoValorBase tipoValor)
    {
	valor.setTipoValor(tipoValor);
    }


    public String getCodJerarquicoNodo()
    {
	return valor.getCodJerarquicoNodo();
    }


    public String getCodigoExterno()
    {
	return valor.getCodigoExterno();
    }


    public void setCodigoExterno(String codigoExterno)
    {
	valor.setCodigoExterno(codigoExterno);
    }


    public Long getDiscriminador()
    {
	return valor.getDiscriminador();
    }


    public void setNodoCreacion(Nodo nodoCreacion)
    {
	valor.setNodoCreacion(nodoCreacion);
    }


    public void setDiscriminador(Long discriminador)
    {
	valor.setDiscriminador(discriminador);
    }


    public BigDecimal getMontoPrincipal()
    {
	return valor.getMontoPrincipal();
    }


    public void setMontoPrincipal(BigDecimal montoPrincipal)
    {
	valor.setMontoPrincipal(montoPrincipal);
    }


    public BigDecimal getMontoEfectivo()
    {
	// Only convenio adapters whose valor's comprobante is this very valor object count. The first
	// Billete match wins and its principal amount is returned; later Billete matches are ignored.
	// With no match the result is zero.
	for (OperacionValorAdapterConvenio ovac : ova.getOperacionAdapter().getConvenios())
	{
	    // Identity comparison (==), so an equal but distinct comprobante instance does not match.
	    if (ovac.getValorUnico() instanceof Billete && ovac.getValorUnico().getComprobante() == valor)
	    {
		return ovac.getMontoPrincipal();
	    }
	}
	return BigDecimal.ZERO;
    }

    public BigDecimal getMontoOtrasFormasPago()
    {
	BigDecimal montoOtrasFormasPago = BigDecimal.ZERO;
	// Mirrors getMontoEfectivo with the opposite type test. Every non-Billete payment attached to
	// this valor is summed rather than just the first; for example, 30 and 20 give 50.
	for (OperacionValorAdapterConvenio ovac : ova.getOperacionAdapter().getConvenios())
	{
	    if (!(ovac.getValorUnico() instanceof Billete) && ovac.getValorUnico().getComprobante() == valor)
	    {
		montoOtrasFormasPago = montoOtrasFormasPago.add(ovac.getMontoPrincipal());
	    }
	}
	return montoOtrasFormasPago;
    }

    public BigDecimal getMontoVuelto()
    {
	// Change = cash + other payments - principal. For example, cash 100, other 20 and principal
	// 110 give 10; a negative result means the payments fall short.
	BigDecimal montoVuelto = getMontoEfectivo();
	montoVuelto = montoVuelto.add(getMontoOtrasFormasPago());
	montoVuelto = montoVuelto.subtract(getMontoPrincipal());
	return  montoVuelto;
    }

    public Entidad getEntidadSecundaria()
    {
	return valor.getEntidadSecundaria();
    }


    public void setEntidadSecundaria(Entidad entidadSecundaria)
    {
	valor.setEntidadSecundaria(entidadSecundaria);
    }


    public Entidad getEntidadTerciaria()
    {
	return valor.getEntidadTerciaria();
    }


    public void setEntidadTerciaria(Entidad entidadTerciaria)
    {
	valor.setEntidadTerciaria(entidadTerciaria);
    }


    /**
     * Overload of setPeriodoIva(Periodo), chosen at compile time by the argument's declared type.
     */
    public void setPeriodoIva(PeriodoBase periodoIva)
    {
	valor.setPeriodoIva(periodoIva);
    }


    public void setCodJerarquicoNodo(String codJerarquicoNodo)
    {
	valor.setCodJerarquicoNodo(codJerarquicoNodo);
    }


    public void setSubTipoValor(SubTipoValorBase subTipoValor)
    {
	valor.setSubTipoValor(subTipoValor);
    }


    public String getNumeroRendicion()
    {
	return valor.getNumeroRendicion();
    }


    public void setNumeroRendicion(String numeroRendicion)
    {
	valor.setNumeroRendicion(numeroRendicion);
    }


    public String getNumeroAutorizacion()
    {
	return valor.getNumeroAutorizacion();
    }


    public void setNumeroAutorizacion(String numeroAutorizacion)
    {
	valor.setNumeroAutorizacion(numeroAutorizacion);
    }


    public Calendar getFechaAutorizacion()
    {
	return valor.getFechaAutorizacion();
    }


    public Vector<Object> getValoresAuxiliares()
    {
	return valor.getValoresAuxiliares();
    }


    public void setFechaAutorizacion(Calendar _fechaAutorizacion)
    {
	valor.setFechaAutorizacion(_fechaAutorizacion);
    }


    public void setOrden(String orden)
    {
	valor.setOrden(orden);
    }


    public Calendar getFechaAdicional()
    {
	return valor.getFechaAdicional();
    }


    public String getOrden()
    {
	return valor.getOrden();
    }


    public void setFechaAdicional(Calendar _fechaAdicional)
    {
	valor.setFechaAdicional(_fechaAdicional);
    }


    public Boolean getDiferido()
    {
	return valor.getDiferido();
    }


    public String getEsFiscal()
    {
	return valor.getEsFiscal();
    }


    public void setDiferido(Boolean diferido)
    {
	valor.setDiferido(diferido);
    }


    public void setEsFiscal(String esFiscal)
    {
	valor.setEsFiscal(esFiscal);
    }


    public String getAnulacion()
    {
	return valor.getAnulacion();
    }


    public String getNumeroResumen()
    {
	return valor.getNumeroResumen();
    }


    public void setAnulacion(String anulacion)
    {
	valor.setAnulacion(anulacion);
    }


    public Nodo getNodoSesion()
    {
	return valor.getNodoSesion();
    }


    public void setNumeroResumen(String numeroResumen)
    {
	valor.setNumeroResumen(numeroResumen);
    }


    public String getMarcaEdicionX()
    {
	return valor.getMarcaEdicionX();
    }


    public void setNodoSesion(Nodo nodoSesion)
    {
	valor.setNodoSesion(nodoSesion);
    }


    public void setMarcaEdicionX(String marcaEdicionX)
    {
	valor.setMarcaEdicionX(marcaEdicionX);
    }


    public boolean isAnulador()
    {
	return valor.isAnulador();
    }


    public boolean puedeEditarCpto(ValorConcepto valorConcepto)
    {
	return valor.puedeEditarCpto(valorConcepto);
    }


    public boolean isAnulado()
    {
	return valor.isAnulado();
    }


    public void setRepuesto(Boolean repuesto)
    {
	valor.setRepuesto(repuesto);
    }


    public Boolean getRepuesto()
    {
	return valor.getRepuesto();
    }


    public EstadoValor getEstadoDestino()
    {
	return valor.getEstadoDestino();
    }


    public void setEstadoDestino(EstadoValor estadoDestino)
    {
	valor.setEstadoDestino(estadoDestino);
    }


    public EstadoValor getEstadoOrigen()
    {
	return valor.getEstadoOrigen();
    }


    public void setEstadoOrigen(EstadoValor estadoOrigen)
    {
	valor.setEstadoOrigen(estadoOrigen);
    }


    /**
     * Hash matches the wrapped valor's, so two adapters over the same valor hash alike.
     */
    @Override
    public int hashCode()
    {
	return valor.hashCode();
    }


    public BigDecimal getSaldoCalculado(BigDecimal saldoAnterior, BigDecimal signo)
    {
	// A null previous balance counts as zero. For example, null plus a valor contribution of 40
	// gives 40, and 100 plus 40 gives 140; the sign argument is passed unchanged to the valor.
	BigDecimal saldoAnt = saldoAnterior==null?BigDecimal.ZERO:saldoAnterior;
	return saldoAnt.add(valor.getSaldoCalculado(signo));
    }


    public BigDecimal getTotalBruto()
    {
	return valor.getTotalBruto();
    }


    public BigDecimal getDescuentoAfiliado()
    {
	// Null for any valor that is not a Convenio, unlike getDescuentoGeneral, which delegates for
	// every valor.
	if (!(valor instanceof Convenio))
	{
	    return null;
	}
	Convenio convenio = (Convenio) valor;
	return convenio.getDescuentoAfiliado();
    }


    public BigDecimal getDescuentoGeneral()
    {
	return valor.getDescuentoGeneral();
    }


    public BigDecimal getSumaDescuentos()
    {
	return valor.getSumaDescuentos();
    }


    public void setDescuentoGeneral(BigDecimal descuentoGeneral)
    {
	valor.setDescuentoGeneral(descuentoGeneral);
    }


    public Set<PrototipoDatoAdicionalValor> getDatosAdicionales()
    {
	return valor.getDatosAdicionales();
    }


    public ValorBase getComprobante()
    {
	return valor.getComprobante();
    }


    public void setComprobante(ValorBase comprobante)
    {
	valor.setComprobante(comprobante);
    }


    public TipoPedido getTipoPedido()
    {
	return valor.getTipoPedido();
    }


    public void setTipoPedido(TipoPedido tipoPedido)
    {
	valor.setTipoPedido(tipoPedido);
    }


    public String getTipoEnvio()
    {
	return valor.getTipoEnvio();
    }


    public void setTipoEnvio(String tipoEnvio)
    {
	valor.setTipoEnvio(tipoEnvio);
    }


    public boolean isEnvioDomicilio()
    {
	return valor.isEnvioDomicilio();
    }


    public List<PrototipoDatoAdicionalDetalle> getDatosAdicionalesImprimibles()
    {
	return valor.getDatosAdicionalesImprimibles();
    }


    public void setDispositivoImpresion(Dispositivo dispositivo)
    {
	valor.setDispositivoImpresion(dispositivo);
    }


    public Dispositivo getDispositivoImpresion()
    {
	return valor.getDispositivoImpresion();
    }


    @Override
    public String toString()
    {
	return valor.toString();
    }


    public EntidadComercial getEntidadComercial()
    {
	// instanceof is false for null, so a missing entity and a non-commercial entity both give
	// null.
	if (!(valor.getEntidadHeavy() instanceof EntidadComercial))
	{
	    return null;
	}
	return (EntidadComercial) valor.getEntidadHeavy();
    }


    public SituacionIVA getObjSituacionIva()
    {
	return getObjSituacionIVA();
    }


    public SituacionIVA getObjSituacionIVA()
    {
	// Null whenever the entity is not commercial; getEntidadComercial is called twice and so reads
	// the entity twice.
	if (getEntidadComercial() == null)
	    return null;
	return getEntidadComercial().getObjSituacionIVA();
    }
    

    // *************************************************************
    // * Datos de la Receta, disponibles cuando el valor es una Receta
    // * 
    

    public Receta getReceta()
    {
	// Every prescription getter below goes through this check and returns null when the valor is
	// not a Receta.
	if (!(valor instanceof Receta))
	{
	    return null;
	}
	return (Receta) valor;
    }
    
    public String getNumeroAfiliado()
    {
	if (getReceta()==null)
	    return null;
	return getReceta().getNumeroAfiliado();
    }


    public String getNombreAfiliado()
    {
	if (getReceta()==null)
	    return null;
	return getReceta().getNombreAfiliado();
    }


    public TipoMatricula getTipoMatricula()
    {
	if (getReceta()==null)
	    return null;
	return getReceta().getTipoMatricula();
    }


    public String getNumeroMatricula()
    {
	if (getReceta()==null)
	    return null;
	return getReceta().getNumeroMatricula();
    }


    public String getEspecialidad()
    {
	if (getReceta()==null)
	    return null;
	return getReceta().getEspecialidad();
    }


    public String getNombreMedico()
    {
	if (getReceta()==null)
	    return null;
	return getReceta().getNombreMedico();
    }


    public TipoReceta getTipoReceta()
    {
	if (getReceta()==null)
	    return null;
	return getReceta().getTipoReceta();
    }


    public TipoAutorizacionReceta getTipoAutorizacionReceta()
    {
	if (getReceta()==null)
	    return null;
	return getReceta().getTipoAutorizacionReceta();
    }

    public Long getFormaAutorizacionReceta()
    {
	if (getReceta()==null)
	    return null;
	return getReceta().getFormaAutorizacion();
    }
    
    public String getCodigoFarmaciaOS()
    {
	if (getReceta()==null)
	    return null;
	try
	{
	    // Walks plan, social-security body, its node and code; any exception along the chain, such
	    // as a null link, yields null instead of propagating.
	    return getReceta().getPlanOS().getObraSocial().getNodoPorEntidad().getCodigo();
	}
	catch (Exception e)
	{
	    return null;
	}
    }

    public Long getFormaAutorizacion()
    {
	return valor.getFormaAutorizacion();
    }
    
    public String getMarcaCAEA()
    {
	// Returns the marker "A." only when the authorization form equals
	// Valor.FORMA_AUTORIZACION_CAEA, and an empty string otherwise, including when the form is
	// null.
	Long formaAutorizacion = valor.getFormaAutorizacion();
	boolean esCAEA = formaAutorizacion != null && formaAutorizacion.equals(Valor.FORMA_AUTORIZACION_CAEA);
	return esCAEA ? "A." : "";
    }

    // ****************************************************************************
    // * Coberturas: recetas de la operación según su número de cobertura
    // *************************
    
    public Receta get1raCobertura()
    {
	// The four coverage getters differ only in the number passed to getCobertura; null means no
	// Receta in the operation carries that number.
	return (this.getCobertura(1));
    }

    public Receta get2daCobertura()
    {
	return (this.getCobertura(2));
    }

    public Receta get3raCobertura()
    {
	return (this.getCobertura(3));
    }

    public Receta get4taCobertura()
    {
	return (this.getCobertura(4));
    }
   
    public String getNombre1raCobertura()
    {
	// Null when no Receta has coverage 1; a matching Receta whose entity is null would throw here.
	Receta receta = this.getCobertura(1);
	if (receta!=null)
	    return receta.getEntidad().getNombre();
	return null;
    }

    public String getNombre2daCobertura()
    {
	Receta receta = this.getCobertura(2);
	if (receta!=null)
	    return receta.getEntidad().getNombre();
	return null;
    }

    public String getNombre3raCobertura()
    {
	Receta receta = this.getCobertura(3);
	if (receta!=null)
	    return receta.getEntidad().getNombre();
	return null;
    }

    public String getNombre4taCobertura()
    {
	Receta receta = this.getCobertura(4);
	if (receta!=null)
	    return receta.getEntidad().getNombre();
	return null;
    }
    
    private Receta getCobertura(int nroCobertura)
    {
	// Scans the parent adapter's OperacionValor set, not the wrapped valor, and returns the first
	// Receta whose coverage number matches. If two share a number, the set's iteration order
	// decides which one is returned.
	for (OperacionValor ov : ova.getOperacionesValor())
	{
	    if (ov.getValor() instanceof Receta)
	    {
		Receta receta = (Receta) (ov.getValor());
		if (receta.getNroCobertura() == nroCobertura) { return receta; }
	    }
	}
	return null;
    }


    public FacturaVenta getFacturaVenta()
    {
	if (!(valor instanceof FacturaVenta))
	{
	    return null;
	}
	return (FacturaVenta) valor;
    }

    public Factura getFactura ()
    {
	if (!(valor instanceof Factura))
	{
	    return null;
	}
	return (Factura) valor;
    }
    
    public String getDomicilioCliente()
    {
	// If the valor is a credit note, its address replaces any invoice address read just before.
	// When both give null, the selected address of a Factura is used in its simple string form.
	// The result stays null if none applies.
	String domicilioCliente=null;
	if (getFacturaVenta() != null)
	{
	    domicilioCliente = getFacturaVenta().getDomicilioCliente();
	}
	if (getNotaCreditoCliente() != null)
	{
	    domicilioCliente = getNotaCreditoCliente().getDomicilioCliente();
	}
	if (domicilioCliente == null) 
	{
	    if (getFactura() != null && getFactura().getDireccionSeleccionada() != null)
		domicilioCliente = getFactura().getDireccionSeleccionada().toStringSimple();
	}

        return domicilioCliente;
    }


    public BigDecimal getAbonaCon()
    {
	return valor.getAbonaCon();
    }
    

    public String getDocumentoCliente()
    {
	// FacturaVenta is checked first and returns at once; the credit note is consulted only when
	// the valor is not a FacturaVenta.
	if (getFacturaVenta() != null)
	{
	    return getFacturaVenta().getDocumentoCliente();
	}
	if (getNotaCreditoCliente() != null)
	{
	    return getNotaCreditoCliente().getDocumentoCliente();
	}
	return null;
    }


    public String getNombreCliente()
    {
	if (getFacturaVenta() != null)
	{
	    return getFacturaVenta().getNombreCliente();
	}
	if (getNotaCreditoCliente() != null)
	{
	    return getNotaCreditoCliente().getNombreCliente();
	}
	return null;
    }


    public String getTelefonoCliente()
    {
	// Same precedence as getDomicilioCliente: a credit note's selected phone overwrites an
	// invoice's. The phone object is turned into text only at the end, so a missing phone gives
	// null rather than the string "null".
	Telefono telefonoSeleccionado = null;
	if (getFacturaVenta() != null)
	{
	    telefonoSeleccionado = getFacturaVenta().getTelefonoSeleccionado();
	}
	if (getNotaCreditoCliente() != null)
	{
	    telefonoSeleccionado = getNotaCreditoCliente().getTelefonoSeleccionado();
	}
	if (telefonoSeleccionado == null)
	    return null;
	return telefonoSeleccionado.toString();
    }


    public NotaCreditoCliente getNotaCreditoCliente()
    {
	// Widening to Object lets the instanceof and the cast compile however the declared types Valor
	// and NotaCreditoCliente relate.
	if (!((Object) valor instanceof NotaCreditoCliente))
	{
	    return null;
	}
	return (NotaCreditoCliente) (Object) valor;
    }


    /**
     * Returns the emission time as HH:mm:ss with zero padding; for example, 9, 5 and 3 give
     * "09:05:03". A time of exactly 00:00:00, as stored for a date without a time part, is replaced
     * by the current clock time. Any failure, including a null emission date, yields an empty string.
     */
    public String getHoraEmision()
    {
	try
	{
	    Calendar ahora = getFechaEmision();
	    Integer hora = ahora.get(Calendar.HOUR_OF_DAY);
	    Integer minutos = ahora.get(Calendar.MINUTE);
	    Integer segundos = ahora.get(Calendar.SECOND);
	    if (hora==0 && minutos==0 && segundos==0)
	    {
		// The fallback reads the JVM's current time in the default time zone.
		ahora = Calendar.getInstance();
		hora = ahora.get(Calendar.HOUR_OF_DAY);
		minutos = ahora.get(Calendar.MINUTE);
		segundos = ahora.get(Calendar.SECOND);
	    }
	    // Each part is zero-padded to two digits, so 14, 7 and 0 become "14:07:00".
	    return 	new StringBuilder().append(String.format("%02d",Integer.parseInt(hora.toString()))).append(":").
			append(String.format("%02d",Integer.parseInt(minutos.toString()))).append(":").append(String.format("%02d",Integer.parseInt(segundos.toString()))).toString();
	}
	catch (Exception e)
	{
	    return "";
	}
    }

    public BigDecimal getDtoRgoTarjeta()
    {
	BigDecimal descuentoTarjeta = BigDecimal.ZERO;
	// Sums the member discount of every convenio adapter in the operation that has a convenio and
	// a CuotaTarjeta valor, without filtering by comprobante. The absolute value is taken after
	// summing, so -5 and -3 give 8, while 5 and -3 give 2.
	for (OperacionValorAdapterConvenio ovac : ova.getOperacionAdapter().getConvenios())
	{
	    if (ovac.getConvenioUnico() != null && (Object) ovac.getValorUnico() instanceof CuotaTarjeta)
	    {
		descuentoTarjeta = descuentoTarjeta.add(ovac.getDescuentoAfiliado());
	    }
	}
	return descuentoTarjeta.abs();
    }

    public String getEntidadDtoRgoTarjeta()
    {
	// Only the first card convenio that completes without an exception decides the label. If an
	// exception occurs, it is swallowed and the loop moves on to the next card convenio. Null is
	// returned when none succeeds.
	for (OperacionValorAdapterConvenio ovac : ova.getOperacionAdapter().getConvenios())
	{
	    if (ovac.getConvenioUnico() != null && (Object) ovac.getValorUnico() instanceof CuotaTarjeta)
	    {
		try
		{
		    String tipoDtoRgo = Parametro.getManagerInstance().getTextoRecargos();
		    // A non-empty configured text is returned as is, trimmed. Otherwise a positive member
		    // discount gives "Descuento", and zero or negative gives "Recargo".
		    if (StringUtils.isEmpty(tipoDtoRgo))
		    {
			if (ovac.getDescuentoAfiliado().compareTo(BigDecimal.ZERO) > 0)
			{
			    tipoDtoRgo = "Descuento";
			}
			else if (StringUtils.isEmpty(tipoDtoRgo))
			{
			    tipoDtoRgo = "Recargo";
			}
		    }
		    return tipoDtoRgo.toString().trim();
		}
		catch (Exception e)
		{
		}
	    }
	}
	return null;
    }
    
    public String getTipoValorId()
    {
	// Throws NullPointerException when the valor has no TipoValor or the type has no id; the name
	// and description getters below likewise need a TipoValor.
	return valor.getTipoValor().getId().toString();
    }

    public String getTipoValorNombre()
    {
	return valor.getTipoValor().getNombre();
    }
    
    public String getTipoValorDescripcion()
    {
	return valor.getTipoValor().getDescripcion();
    }

    public String getZona()
    {
	String zonas = "";
	try
	{
	    // A null entity casts without error and then fails the Cliente test. An entity that is not
	    // an EntidadComercial throws ClassCastException, which is swallowed, leaving the empty
	    // string.
	    EntidadComercial cliente = (EntidadComercial)valor.getEntidadHeavy();
	    if (cliente instanceof Cliente && cliente.getDirecciones() != null)
		for (Direccion d : cliente.getDirecciones())
		{
		    // Each address with a zone overwrites the previous one, so the zone name of the last
		    // such address in iteration order is returned.
		    if (d.getZona() != null)
			zonas = d.getZona().getNombre();
		}
	}
	catch (Exception e)
	{
	}
	return zonas;
    }

    // *************************************************************
    // * Para Plantillas
    // * 
    // * Descuentos Recargos
    // */
    
    public BigDecimal getDtoRgoPlantilla()
    {
	// Set to something other than FORMA_PAGO gives zero. When unset or FORMA_PAGO, the discount
	// sum is returned negated; for example, a sum of 15 gives -15 and a sum of -8 gives 8.
	Short impresionDescuento = valor.getImpresionDescuento();
	if (impresionDescuento != null && !ContratoConvenio.ImpresionDescuento.FORMA_PAGO.getId().equals(impresionDescuento))
	{
	    return BigDecimal.ZERO;
	}
	BigDecimal dtoRgoPlantilla = valor.getSumaDescuentos();
	return dtoRgoPlantilla.negate();
    }
    
    public BigDecimal getRecargoFPPlantilla()
    {
	Short impresionDescuento = valor.getImpresionDescuento();
	// Same gate as getDtoRgoPlantilla, but only a negative discount sum counts and is returned as
	// a positive surcharge. For example, -12 gives 12, while 12 or 0 gives zero.
	if (impresionDescuento == null || (ContratoConvenio.ImpresionDescuento.FORMA_PAGO.getId().equals(impresionDescuento)))
	{
	    BigDecimal dtoRgoPlantilla = valor.getSumaDescuentos();
	    if (BigDecimalUtils.negative(dtoRgoPlantilla))
	    {
		    return dtoRgoPlantilla.negate();
	    }
	}
	return BigDecimal.ZERO;
    }
    
    public BigDecimal getDescuentoFPPlantilla()
    {
	Short impresionDescuento = valor.getImpresionDescuento();
	// Counterpart of getRecargoFPPlantilla: only a positive discount sum is returned, unchanged.
	// For example, 9 gives 9, while -9 or 0 gives zero.
	if (impresionDescuento == null || (ContratoConvenio.ImpresionDescuento.FORMA_PAGO.getId().equals(impresionDescuento)))
	{
	    BigDecimal dtoRgoPlantilla = valor.getSumaDescuentos();
	    if (BigDecimalUtils.positive(dtoRgoPlantilla))
	    {
		return dtoRgoPlantilla;
	    }
	}
	return BigDecimal.ZERO;
    }
    
    public BigDecimal getSumaDeDescuentos()
    {
    	BigDecimal sumaDeDescuentos = BigDecimal.ZERO;
    	// Reads the item discount sum from the comprobante of the whole operation, not from this
    	// valor. The zero set just before is always overwritten.
    	sumaDeDescuentos = ova.getOperacionAdapter().getOperacion().getComprobante().obtenerSumaDescuentosItems();
    	return sumaDeDescuentos;
    }


    
    public String getNumeroAutorizacionTrazabilidad()
    {
        // Por cada item toma el primer número de autorización no nulo
        // de sus eventos de trazabilidad; queda el del último item recorrido
        String numeroAutorizacion = null;
        Set<? extends ItemValor> itemsValor = valor.getItemsValor();
        // An item whose events all have null numbers resets the result to null; for example, item
        // A with "X" then item B with only null gives null. An item with no events leaves the
        // previous value in place, and no items at all give null.
        for (ItemValor iva : itemsValor)
        {
            for (EventoTrazabilidad et : iva.getEventosTrazabilidad())
            {
                numeroAutorizacion = et.getNumeroAutorizacion();
                if (numeroAutorizacion != null)
                    break;
            }
        }
        return numeroAutorizacion;
    }
    

	/**
	 * These four RTFC amounts are plain pass-throughs to the wrapped valor, with no null or sign
	 * handling added here.
	 */
	public BigDecimal getMontoIVAContenidoRTFC (){
		
		return valor.getMontoIVAContenidoRTFC();
		
	}

	public BigDecimal getMontoOtrosContenidoRTFC (){
		
		return valor.getMontoOtrosContenidoRTFC();
		
	}

	public BigDecimal getMontoPercepcionIIBBRTFC (){
		
		return (valor.getMontoPercepcionIIBBRTFC());
		
	}

	public BigDecimal getAlicuotaMinimaPercepcionIIBBRTFC (){
		
		return (valor.getAlicuotaMinimaPercepcionIIBBRTFC());
		
	}

}
