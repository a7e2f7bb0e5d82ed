/*
 * Declares the deprecated audit service: lookups of per-node audit configurations, audited
 * entities and auditable classes by name, plus refresh, save and delete of audit transactions.
 */
package com.brinovik.zweb.services;

import com.brinovik.zweb.model.auditory.AuditTransaction;
import com.brinovik.zweb.model.auditory.AuditedEntity;
import com.brinovik.zweb.model.auditory.conf.AuditableClass;
import com.brinovik.zweb.model.auditory.conf.NodeAuditoryConfig;

import java.util.List;

@Deprecated
public interface IAuditoryManager {
    List<NodeAuditoryConfig> findAllNodeConfigurations();

    NodeAuditoryConfig findNodeConfiguration(Integer nodeId);

    AuditedEntity findAuditedEntityById(Integer entityId);


    AuditableClass getAuditableClassByName(String canonicalName);


    /**
     * Takes a plain Object, so the type check is left to the implementation.
     */
    void refresh(Object nodeAuditoryConfig);

    void save(AuditTransaction transaction);
    void delete(AuditTransaction transaction);
}
