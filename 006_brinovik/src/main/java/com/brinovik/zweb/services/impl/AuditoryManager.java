/*
 * Implements the deprecated audit manager by passing each public call straight to an injected
 * IAuditoryDAO and returning its result unchanged. The class adds no checks, caching or conversion
 * of its own. The DAO must be set through setAuditoryDAO before any other public method is called,
 * because every one of them dereferences it.
 */
package com.brinovik.zweb.services.impl;

import com.brinovik.zweb.dao.IAuditoryDAO;
import com.brinovik.zweb.model.auditory.AuditTransaction;
import com.brinovik.zweb.model.auditory.AuditedEntity;
import com.brinovik.zweb.model.auditory.conf.AuditableClass;
import com.brinovik.zweb.model.auditory.conf.NodeAuditoryConfig;
import com.brinovik.zweb.services.IAuditoryManager;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AuditoryManager implements IAuditoryManager {

    /**
     * Stays null until the setter runs; any delegating call made before then throws
     * NullPointerException.
     */
    private IAuditoryDAO auditoryDAO;

    public void setAuditoryDAO(IAuditoryDAO auditoryDAO) {
        this.auditoryDAO = auditoryDAO;
    }

    public List<NodeAuditoryConfig> findAllNodeConfigurations() {
        return auditoryDAO.findAllNodeConfigurations();
    }

    public NodeAuditoryConfig findNodeConfiguration(Integer nodeId) {
        return auditoryDAO.findNodeConfiguration(nodeId);
    }

    private void mergeConfigurationUpToRoot(Integer nodeId) {

    }

    public AuditedEntity findAuditedEntityById(Integer entityId) {
        return auditoryDAO.findAuditedEntityById(entityId);
    }

    private List<String> getNodePathToRoot(String hierarchicalCode) {
        List<String> result = new ArrayList<String>();


        StringBuilder value = new StringBuilder("");
        for (String currentValue : result) {
            value = value.length() == 0 ? value.append(currentValue) : value.append(".").append(currentValue);
            result.add(value.toString());
        }
        return result;
    }

    public AuditableClass getAuditableClassByName(String canonicalName) {
        return auditoryDAO.getAuditableClassByName(canonicalName);
    }

    /**
     * The argument is forwarded untyped, so whatever the DAO accepts decides what may be
     * refreshed.
     */
    public void refresh(Object nodeAuditoryConfig) {
        auditoryDAO.refresh(nodeAuditoryConfig);
    }

    /**
     * Save and delete both hand the transaction to the DAO as is; any persistence error surfaces
     * from the DAO call.
     */
    public void save(AuditTransaction transaction) {
        auditoryDAO.save(transaction);
    }

    public void delete(AuditTransaction transaction) {
        auditoryDAO.delete(transaction);
    }
}
