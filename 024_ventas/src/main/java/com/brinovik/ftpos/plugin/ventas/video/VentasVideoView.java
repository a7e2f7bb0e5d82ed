/*
 * Registers a video view for the sales perspective under a fixed ID and sends its action requests
 * to the perspective's default action executor.
 */
package com.brinovik.ftpos.plugin.ventas.video;

import com.brinovik.ftpos.commons.views.video.VideoView;
import com.brinovik.ftpos.plugin.ventas.PerspectiveVentas;

public class VentasVideoView extends VideoView {
	
	public static String ID = "com.brinovik.ftpos.plugin.ventas.video.ventasvideoview";
	
	public VentasVideoView() {
		super();
		addActionRequiredListener(PerspectiveVentas.getDefaultActionExecutor());
	}
	
	public String getId() {
		return ID;
	}

	public void setId(String id) {		
	}

}
