/*
 * Period lookups are passed straight to a DAO injected by Spring under the "contabilidadDAO"
 * qualifier. The three getters hand the period class, date and node through unchanged, so both
 * results and exceptions come from the DAO. periodoValido works alone, checking a date against a
 * period's own bounds in memory.
 */
package com.brinovik.ftpos.impl.contabilidad.manager;

import com.brinovik.ftpos.contabilidad.modelo.Periodo;
import com.brinovik.ftweb.contabilidad.IPeriodoDAO;
import com.brinovik.ftweb.contabilidad.IPeriodoManager;
import com.brinovik.ftweb.contabilidad.exception.ErrorPeriodoException;
import com.brinovik.ftweb.contabilidad.exception.NingunPeriodoAbiertoException;
import com.brinovik.ftweb.contabilidad.exception.PeriodoCerradoException;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Calendar;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class PeriodoManager implements IPeriodoManager<Periodo> {
    /**
     * There is no constructor or setter for this field, so Spring field injection must fill it
     * before any lookup is made.
     */
    @Autowired
    @Qualifier("contabilidadDAO")
    private IPeriodoDAO<Periodo> dao;

    @Override
    public <T extends Periodo> T getPeriodo(Class<T> periodoClass, Calendar fecha, Nodo nodo) throws Exception {
        return dao.getPeriodo(periodoClass, fecha, nodo);
    }

    @Override
    public <T extends Periodo> T getPeriodoAbierto(Class<T> periodoClass, Calendar fecha, Nodo nodo) throws PeriodoCerradoException, NingunPeriodoAbiertoException, ErrorPeriodoException, Exception {
        return dao.getPeriodoAbierto(periodoClass, fecha, nodo);
    }

    @Override
    public <T extends Periodo> T getPrimerPeriodoAbierto(Class<T> periodoClass, Calendar fecha, Nodo nodo) throws NingunPeriodoAbiertoException, PeriodoCerradoException, ErrorPeriodoException, Exception {
        return dao.getPrimerPeriodoAbierto(periodoClass, fecha, nodo);
    }

    @Override
    public boolean periodoValido(Periodo periodoIva, Calendar fecha) {
        // Both bounds are inclusive and either may be null for an open end. For a period starting
        // 1 March with no end, 1 March and any later date pass, while 28 February fails. A null
        // period or date returns false.
        if (periodoIva != null && fecha != null) {
            if (periodoIva.getFechaDesde() != null && fecha.before(periodoIva.getFechaDesde())) {
                return false;
            }
            if (periodoIva.getFechaHasta() != null && fecha.after(periodoIva.getFechaHasta())) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

}
