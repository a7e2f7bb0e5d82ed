/*
 * Adds write operations to the read-only manager for entities with Long ids, each one a single
 * call passed straight to the mutable DAO. Every write method is marked @Transactional, so when
 * called through a Spring proxy each runs in its own transaction or joins one already open.
 */
package com.brinovik.ftweb.domain.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.dao.BaseMutableDAO;

import java.util.Collection;

import org.springframework.transaction.annotation.Transactional;

public class SimpleManager<T> extends SimpleReadOnlyManager<T> implements IBasicManager<T>, IExceptionsHandler {
	
	public SimpleManager (Class<T> _type) {
		super (_type);
	}
	
	@Override
	public BaseMutableDAO<Long, T> getDao() {
		// setDao in this class accepts only a BaseMutableDAO, which keeps this cast in line with
		// what is stored through it.
		return (BaseMutableDAO<Long, T>) super.getDao();
	}
	
	public void setDao (BaseMutableDAO<Long, T> dao) {
		super.setDao(dao);
	}
	
	@Override
	@Transactional
	public void delete(final T _toRemove) {
		getDao().delete(_toRemove);
	}
	
	@Override
	@Transactional
	public void delete(final Collection<? extends T> _toRemove) {
		getDao().delete(_toRemove);
	}

    @Override
	@Transactional
	public void deleteById(final Long _id) {
    	getDao().deleteById(_id);
	}

    @Override
    @Transactional
    public void save(final T _toSave) throws ValidationException {
    	getDao().save(_toSave);
    }
    
    @Override
    @Transactional
    public void save(final T _toSave, final boolean _forceInsert) throws ValidationException {
    	getDao().save(_toSave, _forceInsert);
    }

    @Override
    @Transactional
    public void save(final Collection<? extends T> _toSave) throws ValidationException {
    	// A null or empty collection is skipped, so the DAO is not called at all.
    	if (_toSave != null) if (!_toSave.isEmpty()) getDao().save(_toSave);
    }
	
	@Override
	@Transactional
	public void flush() {
		getDao().flush();
	}

	@Override
	@Transactional
	public void evict(final Object _p) {
		getDao().evict(_p);
	}
	
	@Override
	@Transactional
	public void refresh(final T _object) {
		getDao().refresh(_object);
	}
	
	@Override
	@Transactional
	public void clear() {
		getDao().clear();
	}

}
