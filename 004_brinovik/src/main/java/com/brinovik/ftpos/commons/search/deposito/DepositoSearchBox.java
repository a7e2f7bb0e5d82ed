package com.brinovik.ftpos.commons.search.deposito;

import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;

/**
 * Control de busqueda de <b>Depositos</b>.
 * Visualiza el nombre y la descripción del deposito.
 */
public class DepositoSearchBox extends SearchBox<DepositoRow> {

    private final Set<Deposito> depositos;

    /**
     * Constructor del control
     *
     * @param parent padre en el árbol de objetos SWT
     * @param style flag para indicar el tipo de componente SWT que es el control
     * @param depositos Set de objetos Deposito que aparecerán en el popup de búsqueda.
     */
    public DepositoSearchBox(Composite parent, int style, Set<Deposito> depositos) {
        super(parent, style, "DEPOSITO", "Seleccione un Dep\u00f3sito", 0);
        this.depositos = depositos;
    }

    @Override
    protected SimpleSearchDialog<DepositoRow> getNewDialog() {
        // Falls back to the control's own shell when no parent shell is set. Each call builds a
        // new dialog over the same set.
        return new DepositoSearchDialog(parentShell != null ? parentShell : getShell(), depositos);
    }
}
