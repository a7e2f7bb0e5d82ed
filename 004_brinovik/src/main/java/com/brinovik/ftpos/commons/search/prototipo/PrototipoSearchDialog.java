/*
 * Dialog for picking prototypes from a multiselect grid of PrototipoSearchGridRow, fed by a
 * PrototipoAsyncProvider built from the given manager and item flag.
 */
package com.brinovik.ftpos.commons.search.prototipo;

import com.brinovik.ftpos.commons.search.AbstractMultiselectSearchDialog;
import com.brinovik.ftpos.prototipo.manager.IPrototipoManager;
import com.brinovik.ftweb.prototipos.modelo.Prototipo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class PrototipoSearchDialog extends AbstractMultiselectSearchDialog<PrototipoSearchGridRow>
		{
	
	private final List<PrototipoSearchGridRow> list = new ArrayList<PrototipoSearchGridRow>();
	
	public PrototipoSearchDialog(Shell parentShell, IPrototipoManager manager,Boolean item) {
		// Set once, right after the base setup, so it applies to every search this dialog runs.
		super(Prototipo.class, parentShell, PrototipoSearchGridRow.class,null, new PrototipoAsyncProvider(manager,item),"prototipos",0,null);
		setConfirmWhenUniqueResult(false);
	}

}
