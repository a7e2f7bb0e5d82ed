/*
 * Returns bank accounts a page at a time, limited to those created by the current node's parents
 * and children. Ordered ids are found first, and only the requested page is then loaded.
 */
package com.brinovik.ftpos.impl.entidad.manager;

import com.brinovik.ftpos.entidad.manager.ICuentaBancariaManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.CuentaBancaria;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/** Manager para Cuentas Bancarias. */
public class CuentaBancariaManager extends SimpleManager<CuentaBancaria> implements ICuentaBancariaManager {

    /**
     * Supplies the node hierarchy that limits which accounts are listed.
     */
    @Autowired
    private INodoManager nodoManager;

    public CuentaBancariaManager() {
        super(CuentaBancaria.class);
    }

    @Override
    public PaginatedResult<CuentaBancaria> fetchAll(PaginationConstraints paginationConstraints) {
        // Accounts created by any node outside this parent-and-children list are excluded.
        List<Nodo> nodos = nodoManager.getParentAndChildrenNodes();
        Map<String, Object> params = Collections.singletonMap("nodoCreacion", nodos);
        // The constraints must carry a non-null ascending flag, and the ids come back already
        // ordered by the requested field.
        List<Long> bankAccounts = this.getDao().findIdsByExpression(params, paginationConstraints.getOrderField(), paginationConstraints.getAscendingOrder().booleanValue());
        return this.getPage(bankAccounts, paginationConstraints, this.getDao());
    }
}
