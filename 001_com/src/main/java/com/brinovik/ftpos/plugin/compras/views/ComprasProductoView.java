/*
 * Product viewer for the purchases perspective: it turns on the "reposicion" and "VMD" entries of
 * the inherited visibility map and uses the purchases group-type parameter. Its action-required
 * listener forwards confirmations to the purchases perspective's default action executor.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.actions.ActionListener;
import com.brinovik.ftpos.commons.views.producto.ProductoViewer;
import com.brinovik.ftpos.plugin.compras.PerspectiveCompras;
import com.brinovik.ftweb.app.manager.Parametros;

import org.eclipse.swt.widgets.Composite;

public class ComprasProductoView extends ProductoViewer {

    public static String ID = "com.brinovik.ftpos.plugin.compras.views.comprasproductoview";

    public ComprasProductoView() {
    	super ();
    }

	@Override
	public void init() {
		// The entries are set after super.init(), so these two always end up visible here.
		super.init();
		visibleMap.put("reposicion", true);
		visibleMap.put("VMD", true);
		
	}
	
	
	@Override
	protected Parametros getParametroTiposGrupo() {
		return Parametros.TIPO_GRUPO_COMPRAS;
	}


    @Override
    public void create(Composite parent) {
    	super.create(parent);
        // Each confirmation from the viewer is delegated to the perspective-wide action executor.
        addActionRequiredListener(new ActionListener(){
			@Override
			public void onConfirm() {
				PerspectiveCompras.getDefaultActionExecutor().onConfirm();
			}
        });
    }


	@Override
	public String getId() {
		return ID;
	}

	/**
	 * Left empty, so getId() always returns the static ID.
	 */
	@Override
	public void setId(String id) {
	}

}
