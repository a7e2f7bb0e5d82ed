/*
 * Contract for journal-entry managers on top of the basic manager; findById and paginated search
 * are redeclared. preSave receives the period along with the object.
 */
package com.brinovik.ftweb.contabilidad;

import com.brinovik.ftweb.contabilidad.exception.NingunPeriodoException;
import com.brinovik.ftweb.contabilidad.modelo.PeriodoBase;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;

import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

public interface IAsientoManager<A> extends IBasicManager<A> {
	/**
	 * Spring runs preSave inside a transaction.
	 */
	@Transactional
	public abstract void preSave(A obj, PeriodoBase pb) throws NingunPeriodoException, Exception;
	
	@Override
	public abstract A findById(final Long id);

	@Override
	public abstract PaginatedResult<A> findByExpressionPaginated(Map<String, Object> properties,
			String orderBy, boolean ascending, int pageNumber, int pageSize);
}
