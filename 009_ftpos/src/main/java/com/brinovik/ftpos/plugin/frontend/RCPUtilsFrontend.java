package com.brinovik.ftpos.plugin.frontend;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.frontend.Activator;
import com.brinovik.ftweb.app.manager.TipoBasic;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;

/** Esta clase se encarga de brindar funciones útiles, entre ellas
 * podemos nombrar: obtener imágenes, llenar un combo con una lista de objetos
 *
 */
public class RCPUtilsFrontend {

	public static Image getImage(String img) {
		return GUIHelper.getImage(img);
	}
	
	/**
	 * Returns null when the image cannot be loaded, because any exception is swallowed. Callers
	 * must check for null.
	 */
	public static Image getImage( String pluginId, String path) {
		Image image = null;
		
		try {
			image = Activator.imageDescriptorFromPlugin(pluginId, path).createImage();
		}catch(Exception e) {
			// no se pudo obtener la imagen
		}
		return image;
	}
	
	/**
	 * Each item's name is also the data key for its id, so a repeated name overwrites the earlier
	 * id.
	 */
	public static void llenarCombo(Combo c, List<? extends TipoBasic> l) {
		for(TipoBasic tipo: l) {
			c.add( tipo.getNombre());
			c.setData(tipo.getNombre(), tipo.getId());
		}
	}
	
}
