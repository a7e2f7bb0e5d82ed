/*
 * Shows an SWT view where the user picks a node and browses database images in an annotated grid.
 * create lays out the node box, a name field and the grid. The node box is built by
 * refreshUserSpecificControls, which runs again whenever the image perspective is activated. A
 * click in the grid, or a change to the node or the name field, publishes an ImagenSelectedEvent,
 * and lastSelectedImagenId stops the same image from being published twice in a row.
 * setLocalSession has to be called before create, because the refresh reads the session.
 */
package com.brinovik.ftpos.plugin.imagen.views.database;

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
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;
import com.brinovik.ftweb.gestion.imagen.modelo.ImagenArchivo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DatabaseImagenFinderView extends ImagenControlledView<DatabaseImagenFinderView> implements GridCellSelectionEventListener<ImageDBGridRow>, SelectionListener {
	
	
	public static String ID = "com.brinovik.ftpos.plugin.imagen.views.database.databaseimagenfinderview";
	
	public String getId(){
		return ID;
	}

	/**
	 * The identifier is fixed by ID, so any value passed here is ignored.
	 */
	public void setId(String id){
	}
	


	private GridAnnotatedBuilder<ImageDBGridRow> grid;
	private NodoSearchBox nodoSB;
	private ILocalSession localSession;
	protected Label nombreImagenLabel;
	private Text nombreImagenText;
	/**
	 * The id of the image published last; showSelectedRow does nothing when the selected row has
	 * this id.
	 */
	private Long lastSelectedImagenId = null; 
	/**
	 * The secondary user the node list was last loaded for; a refresh is skipped while this user
	 * is unchanged.
	 */
	private SegUsuario lastSecundaryUserLoggedIn = null;
	
	public DatabaseImagenFinderView(){
		
		// The handler is registered in the constructor, when parent may still be null; in that
		// case the refresh does nothing until create has set it.
		Publisher.addHandler(new EventHandler<PerspectiveImagenActivatedEvent>(PerspectiveImagenActivatedEvent.class) {
			@Override
			public void runEvent(PerspectiveImagenActivatedEvent e){
				refreshUserSpecificControls(parent);
			}
		});
	}
	
	public void create(Composite parent) {
		this.parent = parent;
		
		parent.setLayout(new GridLayout(2, false));
		
		// This runs before the name area is added, so the node box takes the first of the two
		// layout columns and the name area takes the second.
		refreshUserSpecificControls(parent);
		
		Composite nombreImagenArea = new Composite(parent, SWT.NO_FOCUS);
		nombreImagenArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		GridLayout nombreImagenAreaLayout = new GridLayout(2, false);
		nombreImagenAreaLayout.marginWidth = 0;
		nombreImagenAreaLayout.marginHeight = 0;
		nombreImagenArea.setLayout(nombreImagenAreaLayout);
		
		nombreImagenLabel = new Label(nombreImagenArea, SWT.NONE);
		nombreImagenLabel.setFont(ApplicationConfigurations.FONT_MEDIUM);
		nombreImagenLabel.setLayoutData(new GridData());
		nombreImagenLabel.setText("Nombre de la Imagen");
		
		nombreImagenText = new Text(nombreImagenArea, SWT.BORDER);
		nombreImagenText.setFont(ApplicationConfigurations.FONT_MEDIUM);
		nombreImagenText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// Pressing Enter in the field fires widgetDefaultSelected, which leads to
		// controlesChanged.
		nombreImagenText.addSelectionListener(this);
		
		try{
			setGrid(new GridAnnotatedBuilder<ImageDBGridRow>(parent, ImageDBGridRow.class));
			this.grid.build();
			// The grid takes the whole row below the node, name and flag, across both columns.
			this.grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			this.grid.addGridCellSelectionEventListener(this);
		} catch (InvalidGridException e){
			logger.error(e.getMessage(), e);
		}
	}
	
	private void refreshUserSpecificControls(Composite parent){
		// On the first call lastSecundaryUserLoggedIn is null, so the comparison is false and the
		// nodes get loaded.
		if (parent!=null && !localSession.getUsuarioSecundario().equals(lastSecundaryUserLoggedIn)){
			lastSecundaryUserLoggedIn = localSession.getUsuarioSecundario();
			List<Nodo> nodos;
			try {
				nodos = localSession.getUsuarioManager().getNodosRamaPermiso(localSession.getNodoSesion(), localSession.getUsuarioSecundario());
				
				 
				// The box is created only once; later refreshes replace its list, so reactivating
				// the view doesn't add a second widget.
				if (this.nodoSB==null){
					this.nodoSB = new NodoSearchBox(parent, SWT.NONE, nodos, "Nodo", "seleccione un nodo", "nodos", 0);
					this.nodoSB.addSelectionListener(this);
				}else{
					nodoSB.setList(nodos);
				}
				
				// Every refresh resets the chosen node to the session's node.
				nodoSB.setValue(new NodoSearchGridRow(localSession.getNodoSesion()));
			} catch (Exception e) {
				logger.error("@@ErrorLoadingNodes", e);
				NotifierDialog.notify("@@Error", "@@TheListOfNodesCouldNotBeLoaded", NotificationType.ERROR);
				return;
			}
		}
	}
	
	public void onActivation() {
		parent.layout();
	}

	public void onDeactivation() {
		parent.layout();
	}
	
	public void setLocalSession(ILocalSession localSession){
		this.localSession = localSession;
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}


	public void widgetSelected(SelectionEvent e) {
		// The source can be the node box or the name field; only the node is logged, and both go
		// on to controlesChanged.
		if (e.getSource().equals(nodoSB)){
			NodoSearchGridRow nodoRow = nodoSB.getValue();
			logger.trace("Se seleccionó nodo: "+(nodoRow!=null?nodoRow.getNodo().getNombre():"ninguno"));
		}
		
		controlesChanged();
	}
	
	/**
	 * Cuando se cambia de nodo o se hizo una busqueda, se considera que el usuario quiere deseleccionar el elemento pero no modificar la seleccion
	 * (cambiar solo la lista).
	 * Si el usuario seleccionan otro elemento, eso lo que se tomará como seleccion de imagen.
	 */
	private void controlesChanged(){
		if (grid!=null){
			ImageDBGridRow row = grid.getSelectedRow();
			if (row!=null){
				// Clearing the id makes showSelectedRow publish the row again even if nothing
				// changed. For example, with image 7 selected and the node changed, image 7 is
				// published once more.
				lastSelectedImagenId = null; //Para que se muestre seleccion en pantalla del productor
				showSelectedRow(row);
			}
		}
	}
	
	public void selection(GridCellSelectionEvent<ImageDBGridRow> event){
		ImageDBGridRow row = event.getRow();
		// The clicked row is selected explicitly before it is published, which keeps the grid
		// highlight in step with the event.
		grid.selectRow(row);
		logger.trace("Se seleccionó imagen de base de datos: "+row.getRowEntity().getNombre());
		showSelectedRow(row);
	}
	
	
	private void showSelectedRow(ImageDBGridRow row){
		Imagen imagen = row.getRowEntity();
		// Objects.equals also matches two null ids, so an image with no id is skipped while
		// nothing has been published yet.
		if (Objects.equals(imagen.getId(), this.lastSelectedImagenId))
			return;
		// The full file bytes are loaded from the ImagenArchivo only on the row's first display
		// and then kept in the row.
		if (row.getFileBuffer()==null){
			ImagenArchivo imagenArchivo = imagen.getImagenArchivo();
			row.setImagefileBuffer(imagenArchivo.getArchivo());
		}
		publicarSeleccionImagen(imagen);
	}

	public void publicarSeleccionImagen(Imagen imagenAPublicar){
		// The event is pushed before the id is recorded; a null image clears the recorded id.
		Publisher.pushEvent(new ImagenSelectedEvent(imagenAPublicar));
		if (imagenAPublicar==null){
			this.lastSelectedImagenId = null;
		} else {
			this.lastSelectedImagenId = imagenAPublicar.getId();
		}
	}

	public Text getNombreImagenText() {
		return nombreImagenText;
	}

	public void setNombreImagenText(Text nombreImagenText) {
		this.nombreImagenText = nombreImagenText;
	}

	public NodoSearchBox getNodoSB() {
		return nodoSB;
	}

	public void setNodoSB(NodoSearchBox nodoSB) {
		this.nodoSB = nodoSB;
	}

	public GridAnnotatedBuilder<ImageDBGridRow> getGrid() {
		return grid;
	}

	public void setGrid(GridAnnotatedBuilder<ImageDBGridRow> grid) {
		this.grid = grid;
	}


}
