/*
 * Grid row base that wraps one entity with an id. The row's display text comes from the entity's
 * toString, and its row id comes from the entity's id.
 */
package com.brinovik.ftpos.commons.search;

import com.brinovik.app.manager.BasicId;
import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.AbstractGridRow;

public abstract class AbstractBasicSearchGridRow<ENTITY extends BasicId> extends AbstractGridRow
		implements DefaultFTPosConfiguredGridRow {

	protected ENTITY baseEntity;

	/**
	 * This constructor leaves baseEntity null, so setBaseEntity must be called before
	 * getDisplayText or getId, both of which dereference it.
	 */
	protected AbstractBasicSearchGridRow() {

	}

	public AbstractBasicSearchGridRow(ENTITY baseEntity) {
		this.baseEntity = baseEntity;
	}

	public ENTITY getBaseEntity() {
		return baseEntity;
	}

	protected void setBaseEntity(ENTITY baseEntity) {
		this.baseEntity = baseEntity;
	}

	@Override
	public String getDisplayText() {
		return baseEntity.toString();
	}

	@Override
	public Long getId() {
		return baseEntity.getId();
	}

}
