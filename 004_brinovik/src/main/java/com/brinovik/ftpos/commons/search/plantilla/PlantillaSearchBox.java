/*
 * Search box for choosing a template. It holds either a writable manager, or a read-only manager
 * together with one device type and one value type. It opens the matching PlantillaSearchDialog,
 * seeded with the box's current text. setValue wraps a template in a grid row before showing it.
 */
package com.brinovik.ftpos.commons.search.plantilla;

import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class PlantillaSearchBox extends SearchBox<PlantillaSearchGridRow> {

	private IBasicManager<Plantilla> manager = null;
	
	private IBasicReadOnlyManager<Plantilla> roManager = null;
	private TipoDispositivo tipoDispositivo;
	private TipoValorBase tipoValor;

	/**
	 * Shows the "Plantilla:" label. The other constructor passes null as the label.
	 */
	public PlantillaSearchBox(Composite parent, int style, IBasicManager<Plantilla> manager) {
		super(parent, style, "Plantilla:", "<Seleccione una Plantilla>", SWT.NONE);
		this.manager = manager;
	}
	
	public PlantillaSearchBox(Composite parent, int style, IBasicReadOnlyManager<Plantilla> roManager, TipoDispositivo tipoDispositivo, TipoValorBase tipoValor) {
		super(parent, style, null, "<Seleccione una Plantilla>", SWT.NONE);
		this.roManager = roManager;
		this.tipoDispositivo = tipoDispositivo;
		this.tipoValor = tipoValor;
	}

	@Override
	protected SimpleSearchDialog<PlantillaSearchGridRow> getNewDialog() {
		// The filtered dialog needs all three of the read-only manager, the device type and the
		// value type. If any is missing, the box falls back to the constructor that takes a text
		// filter and a null node manager. That fallback passes the writable manager, which is
		// still null when the second constructor built this box.
		if(tipoDispositivo != null && tipoValor != null && roManager != null){
			return new PlantillaSearchDialog(getShell(), roManager, getText(), tipoDispositivo, tipoValor);
		} else { 
			return new PlantillaSearchDialog(getShell(), manager, getText(), null); 
		}
	}
	
	public void setValue(Plantilla plantilla){
		setValue(new PlantillaSearchGridRow(plantilla));
	}
}
