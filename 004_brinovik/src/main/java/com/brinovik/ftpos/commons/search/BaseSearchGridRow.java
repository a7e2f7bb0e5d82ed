/*
 * Search grid row wrapping an entity with an id; rows sort by comparing their ids, so list order
 * follows id order.
 */
package com.brinovik.ftpos.commons.search;

import com.brinovik.app.manager.BasicId;

public abstract class BaseSearchGridRow<ENTITY extends BasicId> extends AbstractBasicSearchGridRow<ENTITY>  implements Comparable<BaseSearchGridRow<ENTITY>> {

	public BaseSearchGridRow(ENTITY baseEntity) {
		super(baseEntity);
	}

	@Override
	public int compareTo(BaseSearchGridRow<ENTITY> other) {
		return getId().compareTo(other.getId());
	}
}
