/*
 * Models an operation with its date, notes, processing state, cost centre, operation type,
 * accounting entry, cash box and a set of links to values. The lookup methods walk that set in
 * iteration order and return the first match, or null when none matches. Balances and the
 * jurisdiction code are transient working data and are not serialized. The hash is constant and
 * equality adds the date to the parent's comparison, so any change to other fields keeps hash and
 * equals consistent.
 */
package com.brinovik.ftweb.operaciones.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.contabilidad.modelo.AsientoBase;
import com.brinovik.ftweb.contabilidad.modelo.CentroCosto;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CajaBase;
import com.brinovik.ftweb.operaciones.saldos.modelo.Saldo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class OperacionBase extends Basic
{
	private static final long serialVersionUID = -958312981844988263L;

	private String observaciones;

	private String tysVersion;

	private Calendar fecha;

	private Long idImportacion;

	private OperacionEstado operacionEstado;

	private CentroCosto centroCosto;

	private TipoOperacionBase tipoOperacion;

	private AsientoBase asiento;

	private CajaBase caja;

	/**
	 * Discriminador polimórfico.
	 */
	private Long discriminador;

	private Short prioridad;

	private Set<? extends OperacionValorBase> operacionesValor;

	/**
	 * Created on demand by addSaldo and addAllSaldo, so it stays null until something is added or
	 * setSaldos is called.
	 */
	private transient List<Saldo> saldos;

	private transient Integer codigoJurisdiccionParaAplicarIIBB;

	public Set<? extends OperacionValorBase> getOperacionesValor()
	{
		return operacionesValor;
	}

	public void setOperacionesValor(Set<? extends OperacionValorBase> _operacionValor)
	{
		this.operacionesValor = _operacionValor;
	}

	public Short getPrioridad()
	{
		return prioridad;
	}

	public void setPrioridad(Short prioridad)
	{
		this.prioridad = prioridad;
	}

	public TipoOperacionBase getTipoOperacion()
	{
		return tipoOperacion;
	}

	public void setTipoOperacion(TipoOperacionBase tipoOperacion)
	{
		this.tipoOperacion = tipoOperacion;
	}

	public boolean permiteImputacionCDCYProrrateo()
	{
		// Returns false when no operation type is set.
		if (getTipoOperacion() != null && getTipoOperacion().permiteImputacionCDCYProrrateo()){
			return true;
		}else{
			return false;
		}
	}

	public CentroCosto getCentroCosto()
	{
		return this.centroCosto;
	}

	public void setCentroCosto(CentroCosto _centroCosto)
	{
		this.centroCosto = _centroCosto;
	}

	public Calendar getFecha()
	{
		return fecha;
	}

	public void setFecha(Calendar fecha)
	{
		this.fecha = fecha;
	}

	/**
	 * Accede al mismo dato que getFecha.
	 */
	public Calendar getFechaBase()
	{
		return fecha;
	}

	/**
	 * Writes the same field as setFecha.
	 */
	public void setFechaBase(Calendar fecha)
	{
		this.fecha = fecha;
	}

	public String getObservaciones()
	{
		return observaciones;
	}

	public void setObservaciones(String observaciones)
	{
		this.observaciones = observaciones;
	}

	public AsientoBase getAsiento()
	{
		return asiento;
	}

	public void setAsiento(AsientoBase asiento)
	{
		this.asiento = asiento;
	}

	public Long getIdImportacion()
	{
		return idImportacion;
	}

	public void setIdImportacion(Long idImportacion)
	{
		this.idImportacion = idImportacion;
	}

	public OperacionEstado getOperacionEstado()
	{
		return operacionEstado;
	}

	public void setOperacionEstado(OperacionEstado operacionEstado)
	{
		this.operacionEstado = operacionEstado;
	}

	public Long getDiscriminador()
	{
		return discriminador;
	}

	public void setDiscriminador(Long discriminador)
	{
		this.discriminador = discriminador;
	}

	public CajaBase getCaja()
	{
		return caja;
	}

	public void setCaja(CajaBase caja)
	{
		this.caja = caja;
	}

	public String getTysVersion() {
		return tysVersion;
	}

	public void setTysVersion(String tysVersion) {
		this.tysVersion = tysVersion;
	}

	public String toString(){
		return "["+this.tipoOperacion+"]";
	}

	/**
	 * hashCode constante; equals compara la fecha además de lo que compara la clase padre.
	 */
	public int hashCode(){
		// The constant value means every operation falls into one bucket of a hash-based
		// collection, where lookups then rely on equals alone.
		return 1;
	}

	public boolean equals(Object obj){
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;

		// Exact class comparison, so a subclass instance never equals an instance of another class
		// even when the dates match.
		if (getClass() != obj.getClass())
			return false;
		final OperacionBase other = (OperacionBase) obj;
		// Two null dates count as equal, but a null date never matches a set one.
		if (fecha == null) {
			if (other.fecha != null)
				return false;
		} else if (!fecha.equals(other.fecha))
			return false;
		return true;
	}

	/**
	 * @return el valor primario de la operación (el que tiene la marca comprobante=true), null si
	 * no existe comprobante asociado a la operación.
	 **/
	public OperacionValorBase getOperacionValorComprobante(){
		Set<? extends OperacionValorBase> operacionesValor = getOperacionesValor();
		if (operacionesValor != null){
			Iterator it = operacionesValor.iterator();
			while (it.hasNext()){
				OperacionValorBase ov = (OperacionValorBase) it.next();
				// If more than one link is marked, the one returned depends on the set's iteration
				// order.
				if (ov.getComprobante()){
					return ov;
				}
			}
		}		
		return null;
	}

	public OperacionValorBase getOperacionValor(ValorBase valor){
		if(getOperacionesValor() != null && valor != null){
			Iterator it = getOperacionesValor().iterator();
			while (it.hasNext()){
				OperacionValorBase ov = (OperacionValorBase) it.next();
				// Matches by reference, so only the same value instance is found, not an equal
				// copy.
				if (ov.getValor() == valor){
					return ov;
				}
			}
		}		
		return null;	
	}

	public OperacionValorBase findOperacionValor(Long idValor){

		if(idValor != null && getOperacionesValor() != null){
			Iterator it = getOperacionesValor().iterator();
			while (it.hasNext()){
				OperacionValorBase ov = (OperacionValorBase) it.next();
				// Matches by value id, so each link scanned must have a non-null value.
				if (idValor.equals(ov.getValor().getId())){
					return ov;
				}
			}
		}
		return null;	
	}
	public ValorBase getValor(Long tipoValor){
		// Needs a non-null set and type id, because neither is checked before use.
		Iterator it = getOperacionesValor().iterator();
		while (it.hasNext()){
			OperacionValorBase ov = (OperacionValorBase) it.next();
			if (tipoValor.equals(ov.getValor().getTipoValor().getId())){
				return ov.getValor();
			}
		}

		return null;
	}

	public ValorBase getValor(Long tipoValor, Entidad entidad){
		Iterator it = getOperacionesValor().iterator();
		while (it.hasNext()){
			OperacionValorBase ov = (OperacionValorBase) it.next();
			// Both the value type id and the owning entity's id must match. For example, a type id
			// of 5 alone does not match a value of another entity.
			if (tipoValor.equals(ov.getValor().getTipoValor().getId()) && entidad.getId().equals(ov.getValor().getEntidad().getId())){
				return ov.getValor();
			}
		}

		return null;
	}	

	/**
	 * @return el comprobante de la operación (si lo hay), sino null.
	 **/
	public ValorBase getComprobante(){
		// Any exception during the lookup is logged and turned into null.
		try {
			OperacionValorBase opValor = getOperacionValorComprobante();
			if (opValor == null){
				return null;
			} else {
				return opValor.getValor();
			}
		} catch (Exception e) {
			this.getLogger().error(e.getMessage(), e);
			return null;
		}
	}

	public List<Saldo> getSaldos() {
		return saldos;
	}

	public void setSaldos(List<Saldo> saldos) {
		this.saldos = saldos;
	}

	public Integer getCodigoJurisdiccionParaAplicarIIBB() {
		return codigoJurisdiccionParaAplicarIIBB;
	}

	public void setCodigoJurisdiccionParaAplicarIIBB(
			Integer codigoJurisdiccionParaAplicarIIBB) {
		this.codigoJurisdiccionParaAplicarIIBB = codigoJurisdiccionParaAplicarIIBB;
	}

	public void addSaldo(Saldo saldos) {
		if (this.saldos == null) {
			this.saldos = new ArrayList<Saldo>();
		}
		this.saldos.add(saldos);
	}

	public void addAllSaldo(Collection<Saldo> saldos) {
		if (this.saldos == null) {
			this.saldos = new ArrayList<Saldo>();
		}
		this.saldos.addAll(saldos);
	}

	public boolean debePisarFechaEmisionComprobante() {
		return false;
	}

	public String valorParaAuditar() {
		// Joins the parts with ", " only when both exist. For example, notes "abc" with no type
		// gives "observaciones=abc".
		String toString = new String(); 
		if(tipoOperacion != null){
			toString += "tipoOperacion=" + tipoOperacion.getNombre();
		}
		if(observaciones != null){
			toString += (toString.equals("") ? "" : ", ");
			toString += "observaciones=" + observaciones;
		}
		return formatearValorParaAuditar(toString);
	}
}
