/*
 * Builds on AuditedDTO by turning the creation and modification nodes of a Basic into
 * SimpleNodeDTOs. Only non-null nodes are wrapped.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.app.manager.Basic;

/**
 * Adds the creation and modification nodes to the audit data; a missing node stays null.
 */
public class AuditedWithNodesDTO
	extends AuditedDTO
{
	/**
	 * Package-private fields, so other classes in this package can read and set them directly.
	 */
	SimpleNodeDTO creationNode;
	SimpleNodeDTO modificationNode;

	protected AuditedWithNodesDTO()
	{
	}

	public AuditedWithNodesDTO( Basic basic )
	{
		// basic must not be null. The super call runs first, and both node getters are called on
		// basic right after it.
		super( basic );
		// Each getter is called twice, once for the null test and once for the wrap.
		this.creationNode = basic.getNodoCreacion() != null ? new SimpleNodeDTO( basic.getNodoCreacion() ) : null;
		this.modificationNode = basic.getNodoModificacion() != null ? new SimpleNodeDTO( basic.getNodoModificacion() ) : null;
	}

	public SimpleNodeDTO getCreationNode()
	{
		return creationNode;
	}

	protected void setCreationNode( SimpleNodeDTO creationNode )
	{
		this.creationNode = creationNode;
	}

	public SimpleNodeDTO getModificationNode()
	{
		return modificationNode;
	}

	protected void setModificationNode( SimpleNodeDTO modificationNode )
	{
		this.modificationNode = modificationNode;
	}
}
