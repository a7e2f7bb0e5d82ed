/*
 * Search dialog that lists the supplied addresses as GLN rows, with confirm-on-unique-result
 * turned off.
 */
package com.brinovik.ftpos.commons.search.gln;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.gestion.modelo.Direccion;

import java.util.Set;

import org.eclipse.swt.widgets.Shell;

public class GlnSearchDialog extends SimpleSearchDialog<GlnRow> {

	public GlnSearchDialog(Shell parentShell, Set<Direccion> direcciones) {
		super(Direccion.class, parentShell, GlnRow.class, new GlnAsyncProvider(direcciones), "Direcciones", 0);
		setConfirmWhenUniqueResult(false);
	}
}
