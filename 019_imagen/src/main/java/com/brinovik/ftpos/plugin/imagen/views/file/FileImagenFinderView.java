/*
 * Lets the user turn an image file, chosen from a grid of ImageFileGridRow entries, into an Imagen
 * ready to save. The view holds a node selector, an image name field, an Autoasociar checkbox and
 * the grid. Selecting a row, or changing a control while a row is selected, does the following: it
 * reads the file, checks the node and the name, resizes the image to the active TipoImagen limits,
 * compresses it as PNG and publishes an ImagenSelectedEvent. A failed check or a failed read
 * publishes the event with null instead. localSession must be set before create runs, because
 * building the node selector reads from it.
 */
package com.brinovik.ftpos.plugin.imagen.views.file;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.nodo.NodoSearchBox;
import com.brinovik.ftpos.commons.search.nodo.NodoSearchGridRow;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.imagen.event.ImagenSelectedEvent;
import com.brinovik.ftpos.plugin.imagen.event.PerspectiveImagenActivatedEvent;
import com.brinovik.ftpos.plugin.imagen.views.ImagenControlledView;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;
import com.brinovik.ftweb.gestion.imagen.modelo.ImagenArchivo;
import com.brinovik.ftweb.gestion.imagen.modelo.TipoImagen;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.util.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FileImagenFinderView
extends ImagenControlledView<FileImagenFinderView> implements GridCellSelectionEventListener<ImageFileGridRow>, SelectionListener {

	public static String ID = "com.brinovik.ftpos.plugin.imagen.views.fileimagenfinderview";
	
	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void setId(String id) {
	}
	
	private GridAnnotatedBuilder<ImageFileGridRow> grid;
	/**
	 * Null until refreshUserSpecificControls succeeds; getNodoSeleccionado and
	 * validateBeforeSelecFile both allow for that.
	 */
	private NodoSearchBox nodoSB;
	private ILocalSession localSession;
	
	private DirectorioLabelControl directorioLabelControl;
	
	protected Label nombreImagenLabel;
	private Text nombreImagenText;
	
	private Label autoAsociarLabel; 
	private Button autoAsociarChkbox;
	
	/**
	 * Absolute path of the file last published as a selection, or null after a null publication.
	 * It is used to skip publishing the same file twice.
	 */
	private String lastSelectedRowFilename = null;
	
	/**
	 * Secondary user for whom the node selector was last filled. The node list is rebuilt only
	 * when the session reports a different user.
	 */
	private SegUsuario lastSecundaryUserLoggedIn = null;
	
	/**
	 * Supplies the maximum width and height used when resizing. selectFile dereferences it, so it
	 * must be set before any row is selected.
	 */
	private TipoImagen tipoImagenActiva = null; 

	public FileImagenFinderView() {
		super();
		// The handler is registered in the constructor, so it runs on every
		// PerspectiveImagenActivatedEvent. While parent is still null, refreshUserSpecificControls
		// does nothing.
		Publisher.addHandler(new EventHandler<PerspectiveImagenActivatedEvent>(PerspectiveImagenActivatedEvent.class) {

			@Override
			public void runEvent(PerspectiveImagenActivatedEvent e) {
				refreshUserSpecificControls(parent);
			}
		});
	}
	
	@Override
	public void create(Composite parent) {
		this.parent = parent;
		
		parent.setLayout(new GridLayout(2, false));
		
		// Called before the other controls are created, so the node selector is the first child
		// and takes the first cell of the two-column layout.
		refreshUserSpecificControls(parent);
		
		Composite nombreImagenArea = new Composite(parent, SWT.NO_FOCUS);
		nombreImagenArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		GridLayout nombreImagenAreaLayout = new GridLayout(2, false);
		nombreImagenAreaLayout.marginWidth = 0;
		nombreImagenAreaLayout.marginHeight = 0;
		nombreImagenArea.setLayout(nombreImagenAreaLayout);
		
		Composite autoAsociarArea = new Composite(parent, SWT.NO_FOCUS);
		autoAsociarArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		GridLayout autoAsociarAreaLayout = new GridLayout(2, false);
		autoAsociarAreaLayout.marginWidth = 0;
		autoAsociarAreaLayout.marginHeight = 0;
		autoAsociarArea.setLayout(autoAsociarAreaLayout);
		
		
		// NOMBRE DE LA IMAGEN
		nombreImagenLabel = new Label(nombreImagenArea, SWT.NONE);
		nombreImagenLabel.setFont(ApplicationConfigurations.FONT_MEDIUM);
		nombreImagenLabel.setLayoutData(new GridData());
		nombreImagenLabel.setText("Nombre de la Imagen");
		nombreImagenText = new Text(nombreImagenArea, SWT.BORDER);
		nombreImagenText.setFont(ApplicationConfigurations.FONT_MEDIUM);
		nombreImagenText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));	
		nombreImagenText.addSelectionListener(this);
		
		// AUTOASOCIAR
		autoAsociarLabel = new Label(autoAsociarArea, SWT.NONE);
		autoAsociarLabel.setFont(ApplicationConfigurations.FONT_MEDIUM);
		autoAsociarLabel.setLayoutData(new GridData());
		autoAsociarLabel.setText("Autoasociar");
		autoAsociarChkbox = new Button(autoAsociarArea, SWT.CHECK);
		autoAsociarChkbox.setFont(ApplicationConfigurations.FONT_MEDIUM);
		autoAsociarChkbox.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, true));
		autoAsociarChkbox.addSelectionListener(this);
		
		try {
			// If the grid cannot be built, the error is only logged and grid stays null;
			// controlesChanged checks for that case.
			grid = new GridAnnotatedBuilder<ImageFileGridRow>(parent, ImageFileGridRow.class);
			grid.build();
			// The grid takes the whole row below the node, name and flag, across both columns.
			grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			grid.addGridCellSelectionEventListener(this);
		} catch (InvalidGridException e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	private void refreshUserSpecificControls(Composite parent) {
		// Does nothing while parent is null or the secondary user is unchanged. Otherwise it loads
		// the nodes for the session node and that user. The search box is created once, later only
		// refilled, and each time it is reset to the session node.
		if(parent != null && !localSession.getUsuarioSecundario().equals(lastSecundaryUserLoggedIn)) {
			lastSecundaryUserLoggedIn = localSession.getUsuarioSecundario();
			try {

				List<Nodo> nodos = localSession.getUsuarioManager().getNodosRamaPermiso(localSession.getNodoSesion(), localSession.getUsuarioSecundario());
				if(nodoSB == null) {
					nodoSB = new NodoSearchBox(parent, SWT.NONE, nodos, "Nodo", "seleccione un nodo", "nodos", SWT.NONE);
					nodoSB.addSelectionListener(this);
				} else {
					nodoSB.setList(nodos);
				}
				nodoSB.setValue(new NodoSearchGridRow(localSession.getNodoSesion()));
			} catch (Exception e) {
				logger.error("Error cargando Nodos", e);
				NotifierDialog.notify("@@Error", "@@TheListOfNodesCouldNotBeLoaded", NotificationType.ERROR);
				return;
			}
		}
	}
	
	@Override
	public void selection(GridCellSelectionEvent<ImageFileGridRow> event) {
		ImageFileGridRow row = event.getRow();
		// Marks the clicked row as the grid's selected row, so controlesChanged can show it again
		// when a control changes.
		grid.selectRow(row);
		logger.trace("Se seleccionó imagen de archivo: " + row.getFile().getName());
		showSelectedRow(row);
	}

	
	/**
	 * Lee la imagen de forma sincronica y la muestra en la pantalla
	 * @param row
	 */
	private void showSelectedRow(ImageFileGridRow row) {
		// The image is read before the checks run, so the row holds its image even when a check
		// then rejects the file.
		row.leerImagen();
		String fileName = row.getFile().getAbsolutePath();
		if(validateBeforeSelecFile(fileName)) {
			selectFile(fileName, row.getThumbnailBuffer());
		}
	}
	
	/**
	 * Null is also published, on a failed check or read. Clearing lastSelectedRowFilename in that
	 * case lets the same file be shown again on the next selection.
	 */
	public void publicarSeleccionImagen(Imagen imagenAPublicar, String fileName) {
		Publisher.pushEvent(new ImagenSelectedEvent(imagenAPublicar));
		if(imagenAPublicar == null) {
			lastSelectedRowFilename = null;
		} else {
			lastSelectedRowFilename = fileName;	
		}
	}
	
	/**
	 * @return NULL si no hay nodo seleccionado. El nodo seleccionado caso contrario. 
	 */
	public Nodo getNodoSeleccionado() {
		if(nodoSB == null) {
			return null;
		}
		NodoSearchGridRow row = nodoSB.getValue();
		if(row != null) {
			return row.getNodo();
		}
		
		return null;
	}
	
	/**
	 * Checks run in this order: the node, then the name unless Autoasociar is on, then whether
	 * this file was already published. Only the first two checks notify the user and publish null.
	 * A repeat of the last file returns false silently, so the current selection stands.
	 */
	private boolean validateBeforeSelecFile(String fileName) {
		Nodo nodoSeleccionado = getNodoSeleccionado();
		if(nodoSeleccionado == null) {
			NotifierDialog.notify(
					"@@Error", 
					"@@SelectANodeYouMustSelectTheScreenNodeToBeAbleToDisplayTheScreen",
					NotificationType.ERROR);
			if(nodoSB != null) {
				nodoSB.setFocus();
			}
			publicarSeleccionImagen(null, null);
			return false;
		}
		
		// An empty or blank name passes only with Autoasociar on, because selectFile then takes
		// the name from the file.
		if(nombreImagenText.getText() == null || nombreImagenText.getText().trim().isEmpty()) {
			if(!autoAsociarChkbox.getSelection()) {
				NotifierDialog.notify(
						"@@Error",
						"@@EnterANameForTheImageYouMustEnterTheNameOfTheImageInOrderToViewIt",
						NotificationType.ERROR);
				nombreImagenText.setFocus();
				publicarSeleccionImagen(null, null);
				return false;
			}
		}
		
		if(fileName.equals(lastSelectedRowFilename)) {
			return false;
		}
		
		return true;
	}
	
	private void selectFile(String fileName, byte[] thumbnail) {
		try {
			
			Imagen imagenSeleccionada = new Imagen();
			imagenSeleccionada.setTipoImagen(tipoImagenActiva);
			
			// Obtengo el nombre de la imagen a guardar
			Boolean autoasociado = autoAsociarChkbox.getSelection();
			String nombreImagen;
			// With Autoasociar on, the name is the file name up to its first dot, so
			// holiday.photo.jpg gives holiday.
			if(autoasociado) {
				nombreImagen = new File(fileName).getName();
				if(nombreImagen.indexOf(".") != -1) {
					nombreImagen = nombreImagen.substring(0, nombreImagen.indexOf("."));
				}
			} else {
				nombreImagen = nombreImagenText.getText();
			}
			imagenSeleccionada.setNombre(nombreImagen);

			// ImageIO.read returns null when no reader accepts the file. That case becomes an
			// IOException, so it takes the same notify-and-publish-null path as a read error.
			BufferedImage rawImage = ImageIO.read(new File(fileName));
			if(rawImage == null) {
				throw new IOException("No se pudo leer la imagen: " + fileName);
			}
			
			// The resize uses the active type's maximum width and height. The recorded alto, ancho
			// and peso describe the resized PNG, not the original file.
			BufferedImage image = ImageUtils.resizeImageIfNeeded(
					rawImage, 
					tipoImagenActiva.getAnchoMaximo().shortValue(),
					tipoImagenActiva.getAltoMaximo().shortValue());
			
			imagenSeleccionada.setAlto((short)image.getHeight());
			imagenSeleccionada.setAncho((short)image.getWidth());
			imagenSeleccionada.setThumbnail(thumbnail);
			byte[] archivoImagen = ImageUtils.compressImageAsPNG(image);
			// The format is png whatever the source file type, because the stored bytes come from
			// compressImageAsPNG.
			imagenSeleccionada.setFormato("png");
			imagenSeleccionada.setImagenArchivo(new ImagenArchivo(imagenSeleccionada, archivoImagen));
			imagenSeleccionada.setPeso(archivoImagen.length);
			
			CommonDataProvider.getInstance().setCommonData(imagenSeleccionada);
			
			imagenSeleccionada.setNodoCreacion(getNodoSeleccionado());
			
			publicarSeleccionImagen(imagenSeleccionada, fileName);
		} catch (IOException e) {
			logger.error("Error redimensionando imagen", e);
			NotifierDialog.notify(
					"@@Error",
					"@@CannotLoadTheSelectedImage",
					NotificationType.ERROR);
			publicarSeleccionImagen(null, null);
		}
	}
	

	@Override
	public void onActivation() {
		parent.layout();
	}

	@Override
	public void onDeactivation() {
		parent.layout();
	}
	
	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		try {
			// Any exception from these branches is ignored, so controlesChanged below still runs.
			if(e.getSource().equals(autoAsociarChkbox)) {
				logger.trace("Se cambió la opción Autoasociar a: " + autoAsociarChkbox.getSelection());
				setFocus();
			} else if(e.getSource().equals(nodoSB)) {
				NodoSearchGridRow nodoRow = nodoSB.getValue();
				logger.trace("Se seleccionó nodo: " + (nodoRow != null ? nodoRow.getNodo().getNombre() : "ninguno"));
			}
		} catch(Exception exc) {
		}
		controlesChanged();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// A single-line Text fires default selection when Enter is pressed. Confirming a name
		// therefore shows the selected row again, like any other control change.
		widgetSelected(e);
	}
	
	private void controlesChanged() {
		if(grid != null) {
			ImageFileGridRow row = grid.getSelectedRow();
			if(row != null) {
				// Clearing the last filename gets past the repeat check in
				// validateBeforeSelecFile. The same file is then built again with the current
				// node, name and Autoasociar value.
				lastSelectedRowFilename = null;
				showSelectedRow(row);
			}
		}
	}

	public void setDirectorioLabelControl(DirectorioLabelControl directorioLabelControl) {
		this.directorioLabelControl = directorioLabelControl;
	}
	
	public DirectorioLabelControl getDirectorioLabelControl() {
		return directorioLabelControl;
	}

	public GridAnnotatedBuilder<ImageFileGridRow> getGrid() {
		return grid;
	}

	public void setGrid(GridAnnotatedBuilder<ImageFileGridRow> grid) {
		this.grid = grid;
	}
	
	public TipoImagen getTipoImagenActiva() {
		return tipoImagenActiva;
	}

	public void setTipoImagenActiva(TipoImagen tipoImagenActiva) {
		this.tipoImagenActiva = tipoImagenActiva;
	}
	
	public Boolean getAutoasociar() {
		return autoAsociarChkbox.getSelection();
	}
	
}
