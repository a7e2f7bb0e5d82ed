/*
 * Robot intake dialog ("Ingreso por Robot") that lists goods loads not yet chosen. Its rows come
 * from a ValorRobotAsyncProvider built from the given manager and the current selection.
 */
package com.brinovik.ftpos.commons.search.valor;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class ValorRobotSearchDialog extends SimpleSearchDialog<ValorRobotSearchGridRow> {

	public ValorRobotSearchDialog( Shell parentShell, IValorManager manager, List<Valor> valoresCargaDeRobot  ) {
		super(
				Valor.class, parentShell, ValorRobotSearchGridRow.class,
				new ValorRobotAsyncProvider( manager, valoresCargaDeRobot ),
				"Ingreso por Robot", 0
		);
		// The filter area is hidden because the provider's search never reads filter text.
		setShowFilterArea( false );
	}

}
