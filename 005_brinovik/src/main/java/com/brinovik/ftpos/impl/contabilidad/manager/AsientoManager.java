/*
 * Manages journal entries on top of the generic SimpleManager and adds a pre-save step that
 * numbers and checks an entry. preSave rejects a closed period, asks the accounting manager for a
 * number only when the entry has no id, runs isBalanced, and then has the accounting manager save
 * the entry together with the fiscal year used for numbering. The finder overrides only delegate
 * to the superclass.
 */
package com.brinovik.ftpos.impl.contabilidad.manager;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.contabilidad.manager.IContabilidadManager;
import com.brinovik.ftpos.contabilidad.modelo.Asiento;
import com.brinovik.ftpos.contabilidad.modelo.Ejercicio;
import com.brinovik.ftweb.contabilidad.IAsientoManager;
import com.brinovik.ftweb.contabilidad.modelo.MovimientoBase;
import com.brinovik.ftweb.contabilidad.modelo.PeriodoBase;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.SimpleManager;

import java.math.BigDecimal;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class AsientoManager extends SimpleManager<Asiento> implements IAsientoManager<Asiento> {

    @Autowired
    protected IBasicManager<Ejercicio> ejercicioManager;
    @Autowired
    protected IContabilidadManager contabilidadManager;

    public AsientoManager() {
        super(Asiento.class);
    }

    @Transactional
    @Override
    public void preSave(Asiento asiento, PeriodoBase periodo)
            throws com.brinovik.ftweb.contabilidad.exception.NingunPeriodoException, Exception {
        // A closed period stops the save before any number is assigned, so no sequence value is
        // consumed.
        if (periodo.getCerrado()) {
            throw new ValidationException("El periodo del asiento que intenta grabar se encuentra cerrado");
        }

        // A null id marks an entry not yet persisted, and entries that already have an id keep
        // their number.
        if (asiento.getId() == null) {
            // Es nuevo. Debo asignar el numero
            contabilidadManager.asignarNumeroAsiento(asiento);
        }
        // isBalanced lanza una excepcion en caso de estar desbalanceado
        isBalanced(asiento);
        // guardo el ejercicio para que aumente su secuencial
        // Se debe guardar el ejercicio y el asiento dentro de una misma transacción
        contabilidadManager.saveAsientoYEjercicioUtilizadoParaNumerar(asiento);
    }

    @Override
    public Asiento findById(Long id) {
        return super.findById(id);
    }

    @Override
    public PaginatedResult<Asiento> findByExpressionPaginated(Map<String, Object> map, String orderField,
            boolean ascendingOrder, int firstResult, int maxResults) {
        PaginatedResult<Asiento> journalRecords = super.findByExpressionPaginated(
                map, orderField, ascendingOrder, firstResult, maxResults);

        return journalRecords;
    }

    /**
     * Adds each positive amount to debit or credit according to the movement's debit flag. A null
     * amount counts as zero, and zero or negative amounts are skipped. For example, debits of 100
     * and 50 against a credit of 120 give 30, which is logged and thrown as a ValidationException.
     * An entry with no movements balances at zero.
     */
    public void isBalanced(Asiento asiento) throws ValidationException {
        BigDecimal debit = BigDecimal.ZERO;
        BigDecimal credit = BigDecimal.ZERO;

        for (MovimientoBase movement : asiento.getMovimientos()) {
            BigDecimal amount = BigDecimal.ZERO;
            if (movement.getMonto() != null) {
                amount = movement.getMonto();
            }
            if (amount.compareTo(BigDecimal.ZERO) > 0) {
                if (movement.getDebita()) {
                    debit = debit.add(amount);
                } else {
                    credit = credit.add(amount);
                }
            }
        }
        BigDecimal subtract = debit;
        // A positive result means debits exceed credits, and a negative result means credits
        // exceed debits.
        subtract = subtract.subtract(credit);

        // compareTo ignores scale, so 10.0 and 10.00 count as equal here.
        if (subtract.compareTo(BigDecimal.ZERO) != 0) {
              String errorMessage =  MessagesManager.tra("@@com.brinovik.ftweb.contabilidad.exception.AsientoDesBalanceado") + " " + subtract ;
              logger.error("ASIENTO DESBALANCEADO!");
              logger.error(errorMessage);
              throw new ValidationException(errorMessage);
        }
    }
}
