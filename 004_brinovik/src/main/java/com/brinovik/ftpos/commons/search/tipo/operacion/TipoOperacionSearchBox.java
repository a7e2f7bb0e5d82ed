/*
 * Provides a search box for picking an operation type from a list the caller supplies. Its
 * constructors differ only in the title and whether a required flag is passed on. Clicking through
 * opens the operation type dialog over the same list, and values set from code are wrapped in grid
 * rows before reaching the base box.
 */
package com.brinovik.ftpos.commons.search.tipo.operacion;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchBox;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TipoOperacionSearchBox extends TipoBasicSearchBox<TipoOperacion> {
    /**
     * The title and message are resolved through MessagesManager translation keys. The list is
     * passed on to the base class, which later hands it to each new dialog.
     */
    public TipoOperacionSearchBox(Composite parent, int style, List<TipoOperacion> list) {
        super(TipoOperacionSearchGridRow.class, parent, style, list,
                MessagesManager.tra("@@TipoOperacion"),
                MessagesManager.tra("@@SeleccioneUnTipoMessageText"),
                "tipos", 0);
    }

    /**
     * This is the same as the first constructor, except that the title text is given directly and
     * is not translated.
     */
    public TipoOperacionSearchBox(Composite parent, int style, String titulo, List<TipoOperacion> list) {
        super(TipoOperacionSearchGridRow.class, parent, style, list,
                titulo, MessagesManager.tra("@@SeleccioneUnTipoMessageText"),
                "tipos", 0);
    }

    @Override
    protected SimpleSearchDialog<? extends TipoBasicSearchGridRow<TipoOperacion>> getNewDialog() {
        // A new dialog is built on every call. It searches the list held by the base class, so
        // changes to that list show up the next time the dialog opens.
        return new TipoOperacionSearchDialog(this.parentShell, list);
    }

    @Override
    public void setValue(TipoOperacion tipo) {
        // The entity is wrapped in a TipoOperacionSearchGridRow so the base box receives the row
        // type its grid uses.
        super.setValue(new TipoOperacionSearchGridRow(tipo));
    }

    /**
     * The required flag is passed as an extra base-class argument; the other arguments match the
     * first constructor.
     */
    public TipoOperacionSearchBox(Composite parent, int style, List<TipoOperacion> list, boolean required) {
        super(TipoOperacionSearchGridRow.class, parent, style, list,
                MessagesManager.tra("@@TipoOperacion"),
                MessagesManager.tra("@@SeleccioneUnTipoMessageText"),
                "tipos", 0, required);
    }
}
