/*
 * A single-choice search box for a point of sale. Its label and prompt come from MessagesManager
 * translation keys. Each dialog it opens is a PuestoVentaSearchDialog filtered by the box's
 * current text. setValue wraps an entity in a grid row.
 */
package com.brinovik.ftpos.commons.search.puestoventa;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;

import org.eclipse.swt.widgets.Composite;

public class PuestoVentaSearchBox extends SearchBox<PuestoVentaSearchGridRow> {

	private final IPuestoVentaManager manager;
	
	public PuestoVentaSearchBox(Composite parent, int style, String label, IPuestoVentaManager manager) {
		super(parent, style, label, MessagesManager.tra("@@SeleccioneUnPuestoMessageText"), 0);
		this.manager = manager;
	}

	public PuestoVentaSearchBox(Composite parent, int style, IPuestoVentaManager manager,boolean compact) {
		// When compact is true the shorter "@@Puesto" key is used for the label; in both cases a
		// colon is added to the translated text.
		this(parent, style,compact?MessagesManager.tra("@@Puesto")+":":MessagesManager.tra("@@com.brinovik.ftpos.commons.search.valor.PuestoVenta")+":", manager);
	}

	@Override
	protected SimpleSearchDialog<PuestoVentaSearchGridRow> getNewDialog() {
		return new PuestoVentaSearchDialog(getShell(), manager, getText());
	}
	
	public void setValue(PuestoVentaThin puestoVenta) {
		this.setValue(new PuestoVentaSearchGridRow(puestoVenta));
	}

}
