/*
 * Keeps problem markers in the Eclipse workspace in step with sales events. init registers
 * handlers on the Publisher. ProblemMark creates a marker, and ProblemClean and the post phase of
 * OperacionReset delete every marker. The pre phase of OperacionPreConfirm blocks confirmation of
 * invoicing models while any error-severity marker has a message. Markers are written to and read
 * from the workspace root, so the problems view and the confirmation check see the same set.
 */
package com.brinovik.ftpos.plugin.ventas.problem;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPreConfirm;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.problem.event.ProblemClean;
import com.brinovik.ftpos.plugin.ventas.problem.event.ProblemEvent;
import com.brinovik.ftpos.plugin.ventas.problem.event.ProblemMark;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.PartInitException;

/**
 * ProblemController es un controller que permite crear y remover marcadores para la
 * vista de problemas
 */
public class ProblemController {
	
	private transient Logger logger = Logger.getLogger(ProblemController.class);
	
	
	/**
	 * 	Inicializa el controller, registrando los manejadores de eventos
	 */
	public void init() {
		Publisher.addHandler(new EventHandler<ProblemMark>(ProblemMark.class) {

			@Override
			public void runEvent(ProblemMark e) {
				createMarker(e.getSource());
			}
		});
		
		Publisher.addHandler(new EventHandler<ProblemClean>(ProblemClean.class) {

			@Override
			public void runEvent(ProblemClean e) {
				cleanMarker();
			}
		});
		
		Publisher.addHandler(new EventHandler<OperacionReset>(OperacionReset.class) {

			@Override
			public void postEvent(OperacionReset e) {
				cleanMarker();
			}

		});
		
		Publisher.addHandler(new EventHandler<OperacionPreConfirm>(OperacionPreConfirm.class) {

			@Override
			public void preEvent(OperacionPreConfirm evt) {
				ProblemController.this.logger.debug("PRE Confirmar operacion");
				// A null or non-invoicing model passes through with no marker check.
				if (!isModelFacturador(evt.getSource()))
					return;
				
				String [] markers = getErrorMarkers();
				if(markers.length > 0){
					// Cancelling first keeps the confirmation blocked even if the problems view
					// can't be opened below.
					evt.cancelar();

					// Joins the messages so that each ends with a period and a space; "Missing
					// client" and "Bad price." give "Missing client. Bad price. ".
					StringBuffer sb = new StringBuffer();
					for (String m : markers) {
						sb.append(m);
						if (!m.endsWith("."))
							sb.append('.');
						if (!m.endsWith(" "))
							sb.append(' ');
					}
					NotifierDialog.notify("@@Check", sb.toString(), NotificationType.ERROR);
					try {
						RCPUtils.showView(ProblemMarkerView.ID);
					} catch (PartInitException e) {}
				}
			}
		});
	}

	/**
	 * Crea el marcador, salvo que ya exista uno con el mismo sourceId
	 * 
	 * @param evt con la información del marcador
	 */
	private void createMarker(ProblemEvent evt) {
		try {
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			
			// The duplicate check is per marker type. A marker lacking sourceId reads as
			// Integer.MIN_VALUE, so it matches only an event whose id is that value.
			for (IMarker m : root.findMarkers(evt.getMarker(), true, IResource.DEPTH_INFINITE))
				if (m.getAttribute("sourceId", Integer.MIN_VALUE) == evt.getSourceId())
					return;
			
			IMarker marker = root.createMarker(evt.getMarker());
			marker.setAttribute("sourceId", evt.getSourceId());
			marker.setAttribute(IMarker.PRIORITY, evt.getPriority());
			marker.setAttribute(IMarker.SEVERITY, evt.getSeverity());
			marker.setAttribute(IMarker.MESSAGE, evt.getMessage());
			// Transient markers are not saved with the workspace, and users cannot edit them.
			marker.setAttribute(IMarker.TRANSIENT, true);
			marker.setAttribute(IMarker.USER_EDITABLE, false);
		} catch (Exception e) {
			this.logger.error("No se pudo crear el marcador", e);
		}
	}

	/**
	 * Elimina todos los marcadores
	 */
	private void cleanMarker() {
		try {
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		
			// A null type matches markers of every type, so this removes all workspace markers,
			// not only those made here. A failing delete ends the loop and is logged.
			for (IMarker m : root.findMarkers(null, true, IResource.DEPTH_INFINITE))
				m.delete();
			
		} catch (Exception e) {
			this.logger.error("No se pudo eliminar el marcador", e);
		}
		
	}

	private String [] getErrorMarkers(){
		List<String> lst = new ArrayList<String>();
		
		try {
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			
			// Only error severity counts. A marker with no severity reads as 0 and is skipped, and
			// so is any empty message.
			for (IMarker m : root.findMarkers(null, true, IResource.DEPTH_INFINITE))
				if (m.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR) {
					String msg = m.getAttribute(IMarker.MESSAGE, "");
					if (!msg.isEmpty())
						lst.add(msg);
				}
			
		} catch (Exception e) {
			this.logger.error("No se pudo eliminar el marcador", e);
		}
		
		// Returns an empty array when no messages are found, or the messages collected before an
		// exception.
		return lst.toArray(new String[0]);
	}

	/**
	 * Null-safe; protected so subclasses can change which models are checked.
	 */
	protected boolean isModelFacturador(OperacionModel model) {
		return model!=null && model.isFacturador();
	}
}
