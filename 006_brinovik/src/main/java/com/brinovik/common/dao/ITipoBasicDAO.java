/*
 * Read-only DAO contract for Long-keyed entities that adds lookup by description.
 */
package com.brinovik.common.dao;

import java.util.List;

public interface ITipoBasicDAO<E> extends BaseImmutableDAO<Long, E> {

	public List<E> findByDescription(String description);

}
