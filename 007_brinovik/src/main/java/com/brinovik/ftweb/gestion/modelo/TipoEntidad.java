/*
 * Entity type with fixed Long id constants, one list grouping eight of them, and a set named
 * tiposValorEntidad. initialize extends the parent's version so that this set is also loaded
 * through Hibernate. The set can then be read without a further lazy load.
 */
package com.brinovik.ftweb.gestion.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

public class TipoEntidad extends TipoBasic {
	private static final long serialVersionUID = -4304075300247346353L;

	public TipoEntidad() {
		super();
	}

	/**
	 * Sets only the id and leaves the other fields unset. For example, new
	 * TipoEntidad(ID_CLIENTES) carries id 11.
	 */
	public TipoEntidad(Long idTipoEntidad) {
		super();
		setId(idTipoEntidad);
	}
	
	public static final Long ID_CLIENTES = 11L;
	public static final Long ID_CAJAS = 19L;
	public static final Long ID_EFECTIVO = 12L;
	public static final Long ID_CUOTA_CUENTA_CORRIENTE = 32L;	
	public static final Long ID_TARJETA_CLIENTE = 23L;
	public static final Long ID_NODOS = 26L;	
	public static final Long ID_OBRAS_SOCIALES = 1L;
	public static final Long ID_PLANES_OBRAS_SOCIALES = 3L;
	public static final Long ID_MANDATARIAS = 4L;
	public static final Long ID_LABORATORIOS = 10L;
	public static final Long ID_ENTE_VALIDADORES = 21L;
	public static final Long ID_ENTIDAD_AGRUPADORA = 22L;
	public static final Long ID_BANCO = 5L;
	public static final Long ID_CUENTA_BANCARIA = 6L;
	public static final Long ID_EMPLEADOS = 28L;
	public static final Long ID_GASTO_VARIOS = 29L;
	public static final Long ID_TRANSPORTE = 38L;
	public static final Long ID_PROVEEDORES = 2L;
	public static final Long ID_SERVICIOS = 27L;	
	public static final Long ID_PROMOCION = 41L;
	public static final Long ID_TARJETAS_CREDITOS_DEBITOS = 8L;
	public static final Long ID_DEPOSITO = 43L;
	public static final Long ID_CENTRO_EMISION = 14L;
	public static final Long CUOTA_PLAN_PAGO = 24L;
	
	/**
	 * Holds ids 19, 5, 6, 28, 29, 38, 2 and 27. Arrays.asList returns a fixed-size list, so add or
	 * remove throws UnsupportedOperationException.
	 */
	public static final List<Long> IDS_TIPO_ENTIDAD_MOVIMIENTO_EFECTIVO = Arrays.asList(TipoEntidad.ID_CAJAS,TipoEntidad.ID_BANCO, TipoEntidad.ID_CUENTA_BANCARIA,
			TipoEntidad.ID_EMPLEADOS, TipoEntidad.ID_GASTO_VARIOS, TipoEntidad.ID_TRANSPORTE, TipoEntidad.ID_PROVEEDORES,
			TipoEntidad.ID_SERVICIOS);

	/**
	 * Starts as an empty set rather than null, so the getter returns null only after
	 * setTiposValorEntidad(null). Because of the wildcard type, nothing can be added through the
	 * getter's result.
	 */
	private Set<?> tiposValorEntidad = new HashSet<>();

	public Set<?> getTiposValorEntidad() {
		return tiposValorEntidad;
	}

	public void setTiposValorEntidad(Set<?> tiposValorEntidad) {
		this.tiposValorEntidad = tiposValorEntidad;
	}

	/**
	 * Runs the parent's initialize first. It then loads the set only when Hibernate reports it as
	 * not yet initialized, so an already loaded set is left alone.
	 */
	@Override
	public void initialize() throws HibernateException {
		super.initialize();
		if (!Hibernate.isInitialized(getTiposValorEntidad())) {
			Hibernate.initialize(getTiposValorEntidad());
		}
	}
}
