package com.brinovik.zweb.model.auditory;

import java.io.Serializable;

/**
 * Componente interno auditable, identificado por su id.
 * @deprecated
 */
@Deprecated
public interface AuditableInternalComponent<S extends Serializable> extends Serializable {
	/**
	 * Only the id is exposed for this component.
	 */
	S getId();
}
