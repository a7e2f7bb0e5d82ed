package com.brinovik.ftpos.nfe.manager;

import com.brinovik.ftpos.nfe.NFe;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Interface para definir el comportamiento a realizar sobre las NFe.
 */
public interface INFeManager
{
    /**
     * Recupero todas las NFe
     * @return Lista de NFe
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    List<NFe> getNFes();

}
