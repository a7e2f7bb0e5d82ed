package com.brinovik.ftpos.plugin.imagen.views;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.controls.FTPosRow;
import com.brinovik.ftpos.commons.images.ImageUtilsSWT;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.imagen.event.ImagenSelectedEvent;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ImagenViewer extends ImagenControlledView<ImagenViewer> {
	
	public static String ID = "com.brinovik.ftpos.plugin.imagen.views.imagenviewer";

	private CLabel lblFoto;
	private Composite datosImagen;
	private FTPosRow rowAlto;
	private FTPosRow rowAncho;
	private FTPosRow rowPeso;
	private FTPosRow rowNombre;
	private FTPosRow rowTipoImagen;
	private FTPosRow rowFormato;
	private FTPosRow rowNodo;
	
	/**
	 * The last image requested. Null means the viewer is cleared.
	 */
	private Imagen imagen = null;
	private Composite parent;
	
	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.commons.views.ControlledView#getId()
	 */
	@Override
	public String getId() {
		return ID;
	}
	
	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.commons.views.ControlledView#setId(java.lang.String)
	 */
	@Override
	public void setId(String id) {
		// nothing to do for now
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.commons.views.SynchronizedView#create(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void create(Composite parent) {
		
		this.parent = parent;
		
		// Two columns: photo on the left, data rows on the right.
		parent.setLayout(new GridLayout(2, false));

		// Foto
		lblFoto = new CLabel(parent, SWT.NONE);
		GridData gdLabel = new GridData(SWT.LEFT, SWT.TOP, false, false);
		lblFoto.setLayoutData(gdLabel);

		// Datos de la imagen
		datosImagen = new Composite(parent, SWT.NONE);
		GridData gdComposite = new GridData(SWT.FILL, SWT.NONE, true, true);
		datosImagen.setLayoutData(gdComposite);
		int labelDefaultWidth = 100;
		rowNombre = new FTPosRow(datosImagen, "Nombre", labelDefaultWidth);
		rowFormato = new FTPosRow(datosImagen, "Formato", labelDefaultWidth);
		rowNodo = new FTPosRow(datosImagen, "Nodo", labelDefaultWidth);
		rowAncho = new FTPosRow(datosImagen, "Ancho", labelDefaultWidth);
		rowAlto = new FTPosRow(datosImagen, "Alto", labelDefaultWidth);
		rowPeso = new FTPosRow(datosImagen, "Peso (Kb)", labelDefaultWidth);
		rowTipoImagen = new FTPosRow(datosImagen, "Tipo Imagen", labelDefaultWidth);
		
		// Publisher
		addPublisherHandlers();
		
		// Starts with empty fields and no photo.
		reset();
	}
	
	/**
	 * Agrega manejadores de eventos del Publisher.
	 */
	private void addPublisherHandlers() {
		
		Publisher.addHandler(new EventHandler<ImagenSelectedEvent>(ImagenSelectedEvent.class) {
			
			
			@Override
			public void runEvent(ImagenSelectedEvent e) {
				// The event source must be an Imagen; any other type throws ClassCastException.
				setImagen(e.getSource());
			} 
		});
		
	}

	/**
	 * Redraws because the size depends on zoom: 640x480 when zoomed, 320x240 otherwise.
	 */
	@Override
	public void onActivation() {
		
		// Refresca la imagen
		mostrarImagen(imagen);

		// Refresca todo de nuevo
		parent.layout();
		
	}

	@Override
	public void onDeactivation() {
		
		// Redibuja la imagen
		mostrarImagen(imagen);

		// Refresca todo de nuevo
		parent.layout();
		
	}

	/**
	 * Limpia los datos y la foto mostrados.
	 */
	private void reset() {

		// Borra la info
		rowNombre.setFieldText("");
		rowAlto.setFieldText("");
		rowNodo.setFieldText("");
		rowAncho.setFieldText("");
		rowPeso.setFieldText("");
		rowTipoImagen.setFieldText("");
		rowFormato.setFieldText("");
		lblFoto.setText("");
		// SWT images are released by their creator, not by the label, so the image is disposed
		// before it is cleared.
		if (lblFoto.getImage()!=null) {
			lblFoto.getImage().dispose();
			lblFoto.setImage(null);
		}
		
	}

	/**
	 * Asigna la imagen a mostrar en el visor.
	 * 
	 * @param nuevaImagen
	 */
	public void setImagen(final Imagen nuevaImagen) {
		
		// Compares references. The same instance is ignored, but an equal, distinct instance is
		// redrawn.
		if (nuevaImagen == imagen) {
			return;
		}
		
		// Assigned before queuing so the async task can tell whether it is still the latest
		// request.
		imagen = nuevaImagen;
		
        // asynchronous execution within the GUI thread
        Display.getDefault().asyncExec(new Runnable() {
        	
            public void run() {
            	
            	// If another setImagen ran before this task executed, only the newest request
            	// draws and older ones are dropped.
            	if (nuevaImagen == imagen) {
                	try {

                		// muestra la imagen en el visor
                		mostrarImagen(nuevaImagen);
                		
            		} finally {
            	    	
            			// genera evento de resize de main window
            			parent.layout();
            			
            		}
            	}
            }
            
        });
        
	}

	/**
	 * Muestra los datos de la imagen.
	 * 
	 * @param imagenAMostrar
	 */
	private void mostrarDatosDeImagen(Imagen imagenAMostrar) {

		// Datos de la imagen
		rowNombre.setFieldText(imagenAMostrar.getNombre());
		String alto = String.valueOf(imagenAMostrar.getAlto());
		rowAlto.setFieldText(alto);
		String ancho = String.valueOf(imagenAMostrar.getAncho());
		rowAncho.setFieldText(ancho);
		// Shown under "Peso (Kb)". With integer types the division truncates, so 2047 gives 1.
		String peso = String.valueOf(imagenAMostrar.getPeso() / 1024);
		rowPeso.setFieldText(peso);
		// getTipoImagen() and getNodoCreacion() must be non-null. Otherwise mostrarImagen catches
		// and logs the exception, leaving the fields partly updated.
		String descripcionTipoImagen = imagenAMostrar.getTipoImagen().getDescripcion();
		rowTipoImagen.setFieldText(descripcionTipoImagen);
		rowFormato.setFieldText(imagenAMostrar.getFormato());
		rowNodo.setFieldText(imagenAMostrar.getNodoCreacion().getNombre());

	}

	/**
	 * Muestra la imagen indicada.
	 * 
	 * @param imagenAMostrar
	 */
	private void mostrarImagen(Imagen imagenAMostrar) {
			
			// Failures are logged, not rethrown, so callers still run their layout.
			try {

				// Si es null, no hay nada para hacer
				if (imagenAMostrar==null) {
					reset();
					return;
				}
	
				mostrarDatosDeImagen(imagenAMostrar);
	
				// Coger el archivo binario de la imagen y montarlo en un swt.Image
				Image resizedFoto = null;
				if (RCPUtils.isZoomed(this)) {
					
					// Display.getCurrent() is null off the UI thread, so this must run on the UI
					// thread.
					resizedFoto = ImageUtilsSWT.getSWTImage(Display.getCurrent(), imagenAMostrar.getImagenArchivo().getArchivo(), 640, 480);
					
				} else {
	
					resizedFoto = ImageUtilsSWT.getSWTImage(Display.getCurrent(), imagenAMostrar.getImagenArchivo().getArchivo(), 320, 240);
					
				}
				// Ponerla en el label de la imagen
				mostrarFoto(resizedFoto);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		
	}

	/**
	 * Reemplaza la foto mostrada en el label.
	 * 
	 * @param foto
	 */
	private void mostrarFoto(Image foto) {

		// Borrar la imagen anterior, si existia
		if (lblFoto.getImage()!=null) {
			// The label does not dispose images it shows, so the previous one is released here.
			lblFoto.getImage().dispose();
		}
		
		// Pone la imagen nueva
		lblFoto.setImage(foto);
		// Resizes the label to fit the new image.
		lblFoto.pack();

	}
	
	/**
	 * Obtiene la imagen actual.
	 * 
	 * @return
	 */
	public Imagen getImagen() {
		return imagen;
	}
	
}
