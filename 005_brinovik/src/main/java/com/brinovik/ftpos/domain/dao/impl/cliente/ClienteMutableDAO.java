/*
 * Cliente DAO built on EntidadDAO that overrides the hook turning a sample Cliente into Hibernate
 * Criteria restrictions.
 */
package com.brinovik.ftpos.domain.dao.impl.cliente;

import com.brinovik.ftpos.domain.Util;
import com.brinovik.ftpos.domain.dao.cliente.IClienteMutableDAO;
import com.brinovik.ftpos.domain.dao.impl.entidad.EntidadDAO;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import org.hibernate.Criteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class ClienteMutableDAO extends
		EntidadDAO<Cliente> implements IClienteMutableDAO {

	/**
	 * Hands Cliente.class to EntidadDAO as the entity class this DAO works on.
	 */
	public ClienteMutableDAO() {
		super(Cliente.class);
	}

	/**
	 * Adds one restriction per filled field of the sample and returns true if any was added. A
	 * null or non-Cliente argument adds nothing and returns false. Text values are upper-cased
	 * before comparing, so they only match values stored in upper case.
	 */
	@Override
	protected boolean addRestriccionesDatosEntidad(Criteria criteria,
			Entidad datosEntidad) {
		boolean hasFilter = false;
		if (datosEntidad != null && datosEntidad instanceof Cliente) {
			Cliente datosCliente = (Cliente) datosEntidad;
			if (datosCliente.getEntidadAgrupadora() != null) {
				// The grouping entity is compared as an entity by equality, without any case
				// handling.
				criteria.add(Restrictions.eq("entidadAgrupadora",
						datosCliente.getEntidadAgrupadora()));
				hasFilter = true;
			}
			if (!Util.NullOrEmpty(datosCliente.getCodigo())) {
				criteria.add(Restrictions.eq("codigo",
						datosCliente.getCodigo().toUpperCase()));
				hasFilter = true;
			}
			if (!Util.NullOrEmpty(datosCliente.getApellido())) {
				// apellido, nombresPropios and razonSocial match by prefix: apellido "gar" becomes
				// LIKE 'GAR%', which matches 'GARCIA'.
				criteria.add(Restrictions.like("apellido",
						datosCliente.getApellido().toUpperCase(),
						MatchMode.START));
				hasFilter = true;
			}
			if (!Util.NullOrEmpty(datosCliente.getNombresPropios())) {
				criteria.add(Restrictions.like("nombresPropios",
						datosCliente.getNombresPropios().toUpperCase(),
						MatchMode.START));
				hasFilter = true;
			}
			if (!Util.NullOrEmpty(datosCliente.getRazonSocial())) {
				criteria.add(Restrictions.like("razonSocial",
						datosCliente.getRazonSocial().toUpperCase(),
						MatchMode.START));
				hasFilter = true;
			}
			if (!Util.NullOrEmpty(datosCliente.getCuit())) {
				// codigo and cuit require an exact match after upper-casing, unlike the prefix
				// matches above.
				criteria.add(Restrictions.eq("cuit", datosCliente.getCuit()
						.toUpperCase()));
				hasFilter = true;
			}
		}
		return hasFilter;
	}

}
