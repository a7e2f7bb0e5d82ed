/*
 * Declares one query that returns string rows for an entity and an operation type over a date
 * range.
 */
package com.brinovik.ftpos.domain.dao.irsa;

import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;

public interface IIrsaDAO {
    List<String> geDatosAGrabar(Long idEntidad, Long idTipoOperacion, Date fechaDesde, Date fechaHasta) throws HibernateException;
}
