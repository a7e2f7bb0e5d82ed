/*
 * Drives the image-assignment perspective: it maps the perspective's actions and published events
 * to handlers that fill a selection grid of products, groups or nodes, list candidate images from
 * a directory or the database, and save or delete per-node links between an image and each grid
 * item. The active TipoImagen picks the branch that each add, confirm and disassociate call takes.
 * idsNoRepetidos keeps grid ids unique, and two caches hold, per item and permitted node, the link
 * shown once a node is picked. init needs the views set first. A bulk mode matches file names to
 * product codes and saves on a throttled worker thread.
 */
package com.brinovik.ftpos.plugin.imagen.controller;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.controller.AbstractController;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.commons.search.grupo.multiple.GrupoDeProductosMultipleSearchDialog;
import com.brinovik.ftpos.commons.search.grupo.multiple.GrupoDeProductosMultipleSearchGridRow;
import com.brinovik.ftpos.commons.search.nodo.NodoSearchDialog;
import com.brinovik.ftpos.commons.search.nodo.NodoSearchGridRow;
import com.brinovik.ftpos.commons.search.nodo.multiple.NodoMultipleSearchDialog;
import com.brinovik.ftpos.commons.search.nodo.multiple.NodoMultipleSearchGridRow;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchSimilarityHelper;
import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleAsyncProvider;
import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchDialog;
import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicAsyncProvider;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.domain.Util;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.GrupoProducto;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.imagen.manager.INodoPorImagenManager;
import com.brinovik.ftpos.plugin.imagen.PerspectiveImagen;
import com.brinovik.ftpos.plugin.imagen.actions.ActionImagenListener;
import com.brinovik.ftpos.plugin.imagen.event.DesasociarEvent;
import com.brinovik.ftpos.plugin.imagen.event.NodoImagenSelectionEvent;
import com.brinovik.ftpos.plugin.imagen.event.ProductoOpen;
import com.brinovik.ftpos.plugin.imagen.event.ProductoSelectedEvent;
import com.brinovik.ftpos.plugin.imagen.event.RefreshDirectoryEvent;
import com.brinovik.ftpos.plugin.imagen.event.TipoImagenSelectionEvent;
import com.brinovik.ftpos.plugin.imagen.event.TipoImagenesChangedEvent;
import com.brinovik.ftpos.plugin.imagen.sourceprovider.file.RefreshDirCommandState;
import com.brinovik.ftpos.plugin.imagen.views.AbstractImagenGridRow;
import com.brinovik.ftpos.plugin.imagen.views.ConfirmarAutoasociarImagenesDialog;
import com.brinovik.ftpos.plugin.imagen.views.ImagenViewer;
import com.brinovik.ftpos.plugin.imagen.views.SeleccionMultipleView;
import com.brinovik.ftpos.plugin.imagen.views.database.DatabaseImagenFinderView;
import com.brinovik.ftpos.plugin.imagen.views.database.ImageDBGridRow;
import com.brinovik.ftpos.plugin.imagen.views.file.AsyncDirectoryRefresher;
import com.brinovik.ftpos.plugin.imagen.views.file.AsyncImageReader;
import com.brinovik.ftpos.plugin.imagen.views.file.FileImagenFinderView;
import com.brinovik.ftpos.plugin.imagen.views.file.FileImagenFinderViewHelper;
import com.brinovik.ftpos.plugin.imagen.views.file.ImageFileGridRow;
import com.brinovik.ftpos.plugin.imagen.views.grupo.GrupoImagenGridRow;
import com.brinovik.ftpos.plugin.imagen.views.nodo.NodoImagenGridRow;
import com.brinovik.ftpos.plugin.imagen.views.producto.ProductoImagenGridRow;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.NodoPorGrupoImagen;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;
import com.brinovik.ftweb.gestion.imagen.modelo.ImagenArchivo;
import com.brinovik.ftweb.gestion.imagen.modelo.TipoImagen;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoImagen;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;
import com.brinovik.ftweb.imagen.manager.IImagenManager;
import com.brinovik.util.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.State;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.services.ISourceProviderService;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Views and managers are set through the setters before init runs; the grid and cache fields below
 * are per-controller state shared by every handler.
 */
public class PerspectiveImagenController extends AbstractController {

	private ImagenViewer imagenView;
	private SeleccionMultipleView seleccionMultipleView;
	private DatabaseImagenFinderView databaseImagenFinderView;
	private FileImagenFinderView fileImagenFinderView;
	private IProductoManager<Producto, Grupo> productoManager;
	private ILocalSession localSession;
	private IImagenManager imagenManager;
	/**
	 * Only this manager is filled by Spring autowiring; the others arrive through the setters
	 * below.
	 */
	@Autowired
	private ITipoBasicManager<TipoImagen> tipoImagenManager;
	private INodoManager nodoManager;
	private IGrupoDeProductosManager<Producto, Grupo, GrupoProducto, Entidad> grupoDeProductosManager;
	private INodoPorImagenManager nodoPorImagenManager;
	
	/**
	 * Set only in chooseDirectory; while null, refreshDirectory does nothing and the bulk confirm
	 * path stops with an error.
	 */
	private String directorioActual;
	/**
	 * Selects the producto, grupo or nodo branch in each add, confirm and disassociate call; set
	 * from the first listed type when the selection view is created, and again on every type
	 * change.
	 */
	private TipoImagen tipoImagenActiva = null;
	/**
	 * Ids of entities already in the selection grid, checked before a row is added so picking the
	 * same item twice yields one row; replaced by a new set on reset and on type reload.
	 */
	private Set<Long> idsNoRepetidos = new HashSet<>();
	/**
	 * Product id to a map from each permitted node to that node's association, or null when the
	 * node has none; read by recargarProductoImagen once a node is picked.
	 */
	private final Map<Long, Map<Nodo, NodoPorProductoImagen>> productoImagenes = new HashMap<>();
	/**
	 * Same cache as productoImagenes but for groups, filled in agregarItems and read by
	 * recargarGrupoImagen.
	 */
	private final Map<Long, Map<Nodo, NodoPorGrupoImagen>> grupoImagenes = new HashMap<>();
	/**
	 * Background refresher for the current directory; created lazily by the toggle command and
	 * killed when the directory changes, so the next toggle creates a new one.
	 */
	private AsyncDirectoryRefresher asyncDirectoryRefresher;
	
	/**
	 * Orders nodes by plain String comparison of their hierarchical code, so 01.02 sorts before
	 * 01.10, but 1.10 sorts before 1.2.
	 */
	private static Comparator<Nodo> nodoComparador = (n1, n2) -> {
		String n1CodigoJerarquico = n1.getCodigoJerarquico();
		String n2CodigoJerarquico = n2.getCodigoJerarquico();
		return n1CodigoJerarquico.compareTo(n2CodigoJerarquico);
	};

	/**
	 * Registers with the base controller under the PerspectiveImagen type.
	 */
	public PerspectiveImagenController() {
		super(PerspectiveImagen.class);
	}

	/**
	 * Call once, after the views and managers are set: it binds the perspective's actions to the
	 * private handlers and subscribes to the events the views publish.
	 */
	public void init() {
		// Each perspective action maps to exactly one handler method of this controller.
		PerspectiveImagen.setDefaultActionExecutor(new ActionImagenListener() {
			@Override
			public void onConfirm() {
				confirm();
			}

			@Override
			public void onCancel() {
				cancel();
			}

			@Override
			public void onInsert() {
				agregarItems();
			}
			
			@Override
			public void onDelete() {
				deleteItemSeleccionado();
			}

			@Override
			public void onSearchDatabase() {
				doSearchDatabase();
			}

			@Override
			public void onChangeDirectory() {
				chooseDirectory();
			}
		});

		// The event source is the command's ExecutionEvent, which selects the toggle branch of
		// refreshDirectory; a null source selects a full resync.
		Publisher.addHandler(new EventHandler<RefreshDirectoryEvent>(RefreshDirectoryEvent.class) {
			@Override
			public void runEvent(RefreshDirectoryEvent e) {
				refreshDirectory(e.getSource());
			}
		});

		// Picking a type only opens the dialog; the change itself comes back as a
		// TipoImagenesChangedEvent pushed by openTipoImagenSearchDialog.
		Publisher.addHandler(new EventHandler<TipoImagenSelectionEvent>(TipoImagenSelectionEvent.class) {
			@Override
			public void runEvent(TipoImagenSelectionEvent e) {
				openTipoImagenSearchDialog();
			}
		});
		
		Publisher.addHandler(new EventHandler<NodoImagenSelectionEvent>(NodoImagenSelectionEvent.class) {
			@Override
			public void runEvent(NodoImagenSelectionEvent e) {
				openNodoImagenSearchDialog();
			}
		});
		
		// desasociar asks the user for confirmation before anything is deleted.
		Publisher.addHandler(new EventHandler<DesasociarEvent>(DesasociarEvent.class) {
			@Override
			public void runEvent(DesasociarEvent e) {
				desasociar();
			}
		});
		
		Publisher.addHandler(new EventHandler<TipoImagenesChangedEvent>(TipoImagenesChangedEvent.class) {
			@Override
			public void runEvent(TipoImagenesChangedEvent e) {
				// The source is the row the type dialog returned, so the cast holds for events
				// pushed by openTipoImagenSearchDialog.
				tipoImagenActiva = (TipoImagen) ((TipoBasicSearchGridRow<?>) e.getSource()).getTipo();
				recargarGrillasYVistas();
				
				seleccionMultipleView.recargarGrillaYVistas(tipoImagenActiva);
				// The picked node is cleared because the cached associations shown depend on both
				// type and node; the file view is also told the new type.
				seleccionMultipleView.setNodoImagen(null);
				fileImagenFinderView.setTipoImagenActiva(tipoImagenActiva);
			}
		});
		
		//listener para la carga de la aplicacion
		seleccionMultipleView.addCreationListener(viewPart -> {
			//cargar la ventana al tipo de imagen inicial
			List<TipoImagen> listaTipoImagen = tipoImagenManager.list();
			// On first creation of the selection view the first listed type becomes active; with a
			// null or empty list tipoImagenActiva stays null and the grid loads with no type.
			if (listaTipoImagen!= null && listaTipoImagen.size() >  0) {
				tipoImagenActiva = listaTipoImagen.get(0);
			}

			recargarGrillasYVistas();
			fileImagenFinderView.setTipoImagenActiva(tipoImagenActiva);
		});

		Publisher.addHandler(new EventHandler<ProductoOpen>(ProductoOpen.class) {
			@Override
			public void runEvent(ProductoOpen e) {
				// The row's current product name is used as the search text for the product
				// dialog.
				ProductoImagenGridRow row = e.getSource();
				openProductoMultipleSearchGridRow(row,
						row.getRowEntity().getNombre(),
						row.getRowEntity().getNombre(),
						row.getRowEntity().getNombre());
				
			}
		});
		
		Publisher.addHandler(new EventHandler<ProductoSelectedEvent>(ProductoSelectedEvent.class) {
			@Override
			public void preEvent(ProductoSelectedEvent e) {
				// Loads the selected product's image file data; a null source, as pushed by
				// resetProductosGrid, skips the load.
				Producto producto = e.getSource();
				if (producto != null) {
					imagenManager.fillImagenArchivo(producto.getImagen());
				}
			}
		});
	}

	/**
	 * Builds a fresh multi-select product dialog on the selection view's shell with an empty
	 * initial text.
	 */
	protected SimpleSearchDialog<ProductoMultipleSearchGridRow> getNewProductoDialog(){
		return new ProductoMultipleSearchDialog(seleccionMultipleView.getSite().getShell(),
				"", 
				productoManager,
				nodoManager,
				grupoDeProductosManager,
				ProductoMultipleSearchGridRow.class,
				new ProductoMultipleAsyncProvider(productoManager, nodoManager));
	}
	
	/**
	 * The raw cast bridges the group dialog's row type to the SimpleSearchDialog type callers
	 * expect.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected SimpleSearchDialog<GrupoDeProductosMultipleSearchGridRow> getNewGrupoDialog() {
		return (SimpleSearchDialog) new GrupoDeProductosMultipleSearchDialog(seleccionMultipleView.getSite().getShell(), grupoDeProductosManager, "", "");
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected SimpleSearchDialog<NodoMultipleSearchGridRow> getNewNodoDialog() {
		return (SimpleSearchDialog) new NodoMultipleSearchDialog(seleccionMultipleView.getSite().getShell(), nodoManager, "", "");
	}
	
	/**
	 * Adds entities of the active type to the selection grid: a product gets one blank row to be
	 * filled later through the product search, while groups and nodes come from a multi-select
	 * dialog. tipoImagenActiva must be set, since its id is read first.
	 */
	@SuppressWarnings("unchecked")
	public void agregarItems(){
		if (TipoImagen.TIPO_IMAGEN_PRODUCTO_ID.equals(tipoImagenActiva.getId())) {
			// A blank row is added for the user to fill through the product search;
			// openProductoMultipleSearchGridRow later drops any null id this puts in
			// idsNoRepetidos.
			Producto producto = new Producto();
			if (!idsNoRepetidos.contains(producto.getId())) {
				ProductoImagenGridRow newRow = new ProductoImagenGridRow();
				newRow.setRowEntity(producto);
				seleccionMultipleView.agregarNuevoItemImagen(newRow);
				idsNoRepetidos.add(producto.getId());
			}
		}else if (TipoImagen.TIPO_IMAGEN_GRUPO_ID.equals(tipoImagenActiva.getId())) {
			List<GrupoDeProductosMultipleSearchGridRow> grupos = getNewGrupoDialog().myShow();
			for (GrupoDeProductosMultipleSearchGridRow grupoMultipleSearchGridRow : grupos) {
				Grupo grupo = grupoMultipleSearchGridRow.getGrupo();
				if (!idsNoRepetidos.contains(grupo.getId())) {
					Nodo nodoSesion = localSession.getNodoSesion();
					// Loads the group's data for the session node before its row is shown.
					grupoDeProductosManager.fillGrupo(grupo, nodoSesion);
					GrupoImagenGridRow newRow = new GrupoImagenGridRow();
					newRow.setRowEntity(grupo);
					seleccionMultipleView.addRow(newRow);
					idsNoRepetidos.add(grupo.getId());

					// If loading the node branch fails, the group row is taken out of the grid
					// again, as it would have no cached association map.
					try {
						// Builds the association cache over every node in the user's permitted
						// branch, so picking any of those nodes later is a single map lookup.
						List<Nodo> nodos = localSession.getUsuarioManager().getNodosRamaPermiso(nodoSesion, localSession.getUsuarioSecundario());
						Collections.sort(nodos, nodoComparador);
	
						HashMap<Nodo, NodoPorGrupoImagen> imagenesMap = new HashMap<Nodo, NodoPorGrupoImagen>();
						for (Nodo nodo : nodos) {
							// getNxGImagen refills grupo for each node it checks; the second
							// fillGrupo below restores the session node's data once the loop ends.
							NodoPorGrupoImagen nxgi = getNxGImagen(nodo, grupo);
							imagenesMap.put(nodo, nxgi);
						}
						grupoDeProductosManager.fillGrupo(grupo, nodoSesion);
						// The cache is stored before recargarGrupoImagen runs, because that method
						// reads it directly.
						grupoImagenes.put(grupo.getId(), imagenesMap);
						// If a node is already picked, the new group shows its association for
						// that node at once.
						if (seleccionMultipleView.getNodoImagen() != null) {
							recargarGrupoImagen(grupo);
						}
					} catch (Exception e) {
						logger.error("Error cargando imagenes del grupo", e);
						seleccionMultipleView.removeRow(newRow);
						idsNoRepetidos.remove(grupo.getId());
					}
				}
			}
		} else if (TipoImagen.TIPO_IMAGEN_NODO_ID.equals(tipoImagenActiva.getId())) {
			// Nodes get no cache: this branch only loads each node's own image data.
			List<NodoMultipleSearchGridRow> nodos = getNewNodoDialog().myShow();
			for (NodoMultipleSearchGridRow nodoMultipleSearchGridRow : nodos) {
				Nodo nodo = nodoMultipleSearchGridRow.getNodo();
				if (!idsNoRepetidos.contains(nodo.getId())) {
					nodoManager.fillNodoImagen(nodo);
					NodoImagenGridRow newRow = new NodoImagenGridRow();
					newRow.setRowEntity(nodo);
					seleccionMultipleView.addRow(newRow);
					idsNoRepetidos.add(nodo.getId());
				}
			}			
		}
	}
	
	/**
	 * Removes the selected row and its id, then publishes whichever row becomes selected: its
	 * product if it holds one, otherwise null so image views clear. Nothing happens when no row is
	 * selected.
	 */
	public void deleteItemSeleccionado() {
		AbstractImagenGridRow<?> selected = seleccionMultipleView.getSelectedRow();
		if (selected != null) {
			seleccionMultipleView.removeRow(selected);
			idsNoRepetidos.remove(selected.getRowEntity().getId());
			//hacer publicar seleccionar producto
			AbstractImagenGridRow<?> newSelected = seleccionMultipleView.getSelectedRow();
			Producto newSelectedProducto = null;
			if (newSelected != null && newSelected.getRowEntity() instanceof Producto) {
				newSelectedProducto = (Producto) newSelected.getRowEntity();
				//hacer publicar
				seleccionMultipleView.publicarSeleccionProducto(newSelectedProducto);
			} else {
				seleccionMultipleView.publicarSeleccionProducto(null);
			}
		}
	}
	
	/**
	 * Searches stored images of the active type by name and node and lists them in the database
	 * view.
	 */
	private void doSearchDatabase() {
		// Looking for the view makes it (on a first entry the Disco tab is in front and this one is not made), and the
		// results it lists come in front.
		RCPUtils.bringToTop(databaseImagenFinderView.getViewInstance());
		Imagen imagen = new Imagen();
		
		// An empty name box sets no name on the probe Imagen.
		if (!Util.NullOrEmpty(databaseImagenFinderView.getNombreImagenText().getText())) {
			imagen.setNombre(databaseImagenFinderView.getNombreImagenText().getText());
		}
		// A chosen node filters by creation node; with none, the session node is set as
		// modification node instead, so only one of the two node filters is ever set.
		if (databaseImagenFinderView.getNodoSB().getValue() != null &&
				databaseImagenFinderView.getNodoSB().getValue().getNodo() != null) {
			imagen.setNodoCreacion(databaseImagenFinderView.getNodoSB().getValue().getNodo());
		} else {
			imagen.setNodoModificacion(localSession.getNodoSesion());
		}
		imagen.setTipoImagen(this.tipoImagenActiva);

		List<Imagen> images = imagenManager.findByCustomParams(imagen);

		// The previous selection is cleared and the grid replaced even when nothing is found, so
		// an empty search empties the list.
		databaseImagenFinderView.publicarSeleccionImagen(null);
		List<ImageDBGridRow> rows = new ArrayList<ImageDBGridRow>();
		
		if(images == null || images.size() <= 0)
			NotifierDialog.notify("@@NoResults", "@@NoResultsWereFoundForTheIndicatedFilter", NotificationType.WARN);
		
		if (images != null) {
			for (Imagen img : images) {
				// The view reads the file's bytes when a row is selected, outside any session.
				imagenManager.fillImagenArchivo(img);
				ImageDBGridRow fgr = new ImageDBGridRow(img);
				rows.add(fgr);
			}
		}
		
		databaseImagenFinderView.getGrid().setGridRows(rows);
		databaseImagenFinderView.onActivation();
	}
	
	/**
	 * Lets the user pick an image directory and, only when it differs from the current one, resets
	 * the file view and runs a full resync.
	 */
	private void chooseDirectory() {
		// Looking for the view makes it: a layout restored with another tab in front has not.
		fileImagenFinderView.getViewInstance();
		DirectoryDialog directoryDialog = new DirectoryDialog(fileImagenFinderView.getSite().getShell());
		directoryDialog.setFilterPath(this.directorioActual);
		directoryDialog.setMessage("Seleccione el directorio que contiene las imagenes a cargar:");
		directoryDialog.setText("Directorio");
		// open returns null on cancel, which changes nothing; picking the current directory again
		// is ignored as well.
		String selectedDirectory = directoryDialog.open();

		//si hay uno seleccionado se procede en la vista
		if(selectedDirectory != null && !selectedDirectory.equals(this.directorioActual)){
			//Si ocurre un cambio de directorio queda todo inicializado.
			if (asyncDirectoryRefresher != null) {
				// The running refresher belongs to the old directory; dropping it lets the toggle
				// branch create a fresh one.
				asyncDirectoryRefresher.kill();
				asyncDirectoryRefresher = null;
			}
			
			//se actualiza el seleccionado, mas el label con el path
			this.directorioActual = selectedDirectory;
			fileImagenFinderView.publicarSeleccionImagen(null, null);
			fileImagenFinderView.getDirectorioLabelControl().setText(selectedDirectory);
			fileImagenFinderView.onActivation();
			// A null event takes the resync branch, which fills the grid from the new directory.
			refreshDirectory(null);
		}
	}
	
	/**
	 * With a null event, resyncs the file grid with the directory: unseen files are added at the
	 * top and queued for async reading, and rows whose files are gone are removed. With an event,
	 * switches the background refresher on or off. Does nothing before a directory is chosen.
	 */
	private void refreshDirectory(ExecutionEvent executionEvent) {
		if(directorioActual != null) {
			// Si es null se sincroniza la grilla con las imagenes del directorio.
			if (executionEvent==null) {
				List<ImageFileGridRow> rows = fileImagenFinderView.getGrid().getGridRows();
				boolean newList=false;
				// A grid with no row list yet means every file is new, so the contains checks
				// below are skipped.
				if(rows == null){
					rows = new ArrayList<ImageFileGridRow>();
					newList=true;
				}
				List<File> files = FileImagenFinderViewHelper.getImageFilesInDirectory(directorioActual);
				// The shared reader is reset before this pass queues its rows and started only
				// after the grid is refreshed.
				AsyncImageReader.instance.reset();				
				for (File file : files) {
					ImageFileGridRow fgr = new ImageFileGridRow(file, fileImagenFinderView.getGrid());
					// Matching relies on ImageFileGridRow equality, so a file already shown is
					// neither re-added nor re-read. Example: a grid with a and b over a folder
					// holding b and c adds c at index 0 and then removes a.
					if(newList || !rows.contains(fgr)){
						AsyncImageReader.instance.addImageToRead(fgr);
						fileImagenFinderView.getGrid().addRow(0, fgr);
					}
				}
				if (!newList) {
					for (ImageFileGridRow imageFileGridRow : rows) {
						if (!files.contains(imageFileGridRow.getFile())) {
							fileImagenFinderView.getGrid().removeRow(imageFileGridRow);
						}
					}
				}
				fileImagenFinderView.getGrid().refresh();
				//lectura asincronica de las imagenes agregadas
				AsyncImageReader.instance.start();
				// Marks the refresh command as available through its source provider, found by its
				// registered id; the cast expects that provider to be a RefreshDirCommandState.
				ISourceProviderService service = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getService(ISourceProviderService.class);
				RefreshDirCommandState refreshDirCommandState = (RefreshDirCommandState) service
						.getSourceProvider("com.brinovik.ftpos.plugin.imagen.sourceprovider.file.refreshdircommandstate.active");
				refreshDirCommandState.setActive();
			} else {
				if ( asyncDirectoryRefresher == null){
					asyncDirectoryRefresher = new AsyncDirectoryRefresher();
				}
				
				Command command = executionEvent.getCommand();
				State state = command.getState("org.eclipse.ui.commands.toggleState");
				// The toggle state is read before it is flipped, so false means the refresher is
				// being switched on now and true means it is being paused.
				boolean activate = ((Boolean)state.getValue()).booleanValue();
	
				if(!activate)
					asyncDirectoryRefresher.start();
				else
					asyncDirectoryRefresher.pause();
				
				try {
					 // The toggle is flipped after the refresher was started or paused; an
					 // ExecutionException is only printed and does not undo that.
					 HandlerUtil.toggleCommandState(command);
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Offers every image type in a single-choice dialog; a chosen row is pushed as
	 * TipoImagenesChangedEvent, and a cancel changes nothing.
	 */
	private void openTipoImagenSearchDialog() {
		TipoBasicSearchGridRow<TipoImagen> tigr = new TipoBasicSearchGridRow<TipoImagen>(null);
		
		List<TipoImagen> tipos = tipoImagenManager.list();
		
		// The raw cast passes the row class with its generic type erased.
		TipoBasicSearchDialog<TipoImagen> dialog = new TipoBasicSearchDialog<TipoImagen>((Class) tigr.getClass(),
				new TipoBasicAsyncProvider<TipoImagen>(tipos), 
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Tipo de Imagen", "");
		TipoBasicSearchGridRow<TipoImagen> row = dialog.show();
		
		if(row != null)
			Publisher.pushEvent(new TipoImagenesChangedEvent(row));
	}
	
	/**
	 * Lets the user pick one node of their permitted branch and shows each grid item's cached
	 * association for it. Any failure is logged and reported as a node-list error.
	 */
	private void openNodoImagenSearchDialog() {
		NodoSearchDialog dialog;
		NodoSearchGridRow row = null;
		try {
			List<Nodo> nodos = localSession.getUsuarioManager().getNodosRamaPermiso(localSession.getNodoSesion(), localSession.getUsuarioSecundario());
			dialog = new NodoSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), nodos, "Seleccione un nodo", 0, null);
			row = dialog.show();
			if (row != null) {
				seleccionMultipleView.setNodoImagen(row.getNodo());
				recargarItemImagen();
			}
		} catch (Exception e) {
			logger.error("Error cargando Nodos", e);
			NotifierDialog.notify("@@Error", "@@TheListOfNodesCouldNotBeLoaded", NotificationType.ERROR);
		}
	}

	/**
	 * Applies the picked node to every grid item from the caches; with no picked node, or with the
	 * nodo type active, nothing changes.
	 */
	@SuppressWarnings("unchecked")
	private void recargarItemImagen() {
		List<?  extends Basic> items = seleccionMultipleView.getItems();
		if (seleccionMultipleView.getNodoImagen() == null)
			return;
		if (TipoImagen.TIPO_IMAGEN_PRODUCTO_ID.equals(tipoImagenActiva.getId())) {
			// The unchecked cast expects the grid to hold Producto entities whenever the product
			// type is active.
			for (Producto producto : (List<Producto>) items) {
				recargarProductoImagen(producto);
			}
		} else if (TipoImagen.TIPO_IMAGEN_GRUPO_ID.equals(tipoImagenActiva.getId())) {
			for (Grupo grupo : (List<Grupo>) items) {
				recargarGrupoImagen(grupo);
			}
		}
	}
	
	/**
	 * Sets the product's shown association to the cached one for the picked node.
	 */
	public void recargarProductoImagen(Producto producto) {
		// Precondition: the product was added through openProductoMultipleSearchGridRow, which
		// fills productoImagenes. A node with no association sets null. A blank row, with no id
		// yet, has nothing cached and is skipped.
		if (producto.getId() == null) {
			return;
		}
		// For a picked node outside the cached branch, get returns null and the product shows no
		// association.
		producto.setNodoPorProductoImagen(productoImagenes.get(producto.getId()).get(seleccionMultipleView.getNodoImagen()));
	}
	
	/**
	 * Group version of recargarProductoImagen; the group needs a cache entry from agregarItems
	 * before this runs.
	 */
	public void recargarGrupoImagen(Grupo grupo) {
		grupo.setNodoPorGrupoImagen(grupoImagenes.get(grupo.getId()).get(seleccionMultipleView.getNodoImagen()));
	}
	
	/**
	 * Deletes the shown associations of all grid items after a confirmation; needs at least one
	 * item, and returns silently when no node is picked.
	 */
	private void desasociar(){
		List<?  extends Basic> items = seleccionMultipleView.getItems();
		if (items == null || items.size() == 0) {
			NotifierDialog.notify("@@Error", "@@YouMustSelectAtLeastOneItemToDisassociateImages", NotificationType.ERROR);
			return;
		}
		
		if (seleccionMultipleView.getNodoImagen() == null)
			return;
		
		if (!OptionDialog.openQuestion("Confirmación", "¿Confirma que desea desasociar las imagenes de los items insertados? "
				+ "Las imagenes serán desasociadas si cuenta con privilegios sobre el nodo de la imagen.")) {
			return;
		}
		
		// Any failure is shown with its message and logged, and the grid keeps its items because
		// the reset only runs on success.
		try {
			if (TipoImagen.TIPO_IMAGEN_PRODUCTO_ID.equals(tipoImagenActiva.getId())) {
				deleteNodoPorProductoImagen((List<Producto>)items);
			} else if (TipoImagen.TIPO_IMAGEN_GRUPO_ID.equals(tipoImagenActiva.getId())) {
				deleteNodoPorGrupoImagen((List<Grupo>)items);
			}  else if (TipoImagen.TIPO_IMAGEN_NODO_ID.equals(tipoImagenActiva.getId())) {
				deleteNodoPorImagen((List<Nodo>)items);
			}
			NotifierDialog.notify("@@SuccessfulOperation", "@@TheImagesWereProperlyDisassociated", NotificationType.INFO);
			resetProductosGrid();
		}catch (Exception e) {
			NotifierDialog.notify("@@ErrorDisassociatingImages", e.getLocalizedMessage(), NotificationType.ERROR);
			logger.error("Error desasociando imagenes", e);
		}
	}
	
	/**
	 * The grid is cleared only if the user confirms.
	 */
	private void cancel(){
		if (OptionDialog.openQuestion("Confirmación", "¿Desea cancelar la seleccion de productos?")) {
			resetProductosGrid();
		}
	}
	
	/**
	 * Two paths: with auto-association on and a type other than nodo, every image in the current
	 * directory is matched to products by code and saved behind a progress dialog; otherwise the
	 * viewer's image is saved against the grid items of the active type.
	 */
	private void confirm(){
		if (fileImagenFinderView.getAutoasociar() && !TipoImagen.TIPO_IMAGEN_NODO_ID.equals(tipoImagenActiva.getId())) {
			if (this.directorioActual == null) {
				NotifierDialog.notify("@@Error", "@@YouHaveNotLoadedAnyImagesToAssign", NotificationType.ERROR);
				return;
			}
			ConfirmarAutoasociarImagenesDialog dialog = new ConfirmarAutoasociarImagenesDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					this.directorioActual,
					fileImagenFinderView.getNodoSeleccionado(),
					productoManager,
					tipoImagenManager);
			// Only dialog result 0 continues; any other result leaves the grid as it is.
			int resultado = dialog.show();
			if (resultado != 0) {
				return;
			}
			
			@SuppressWarnings("unchecked")
			Map<String, Object> result = asociarImagenesConProgressDialog(dialog.getSobreescribir());
			// Checked first because after a failed run the map may hold only this flag, without
			// the counts read below.
			if ((Boolean)result.get("errorAsociandoImagenes")) {
				OptionDialog.openError("Error", "Surgió un error asociando imagenes");
				return;
			}
			Integer cantImagenesNoEncontradas = ((List<String>)result.get("imagenesNoEncontradas")).size();
			Integer cantImagenesConError = ((List<String>)result.get("imagenesConError")).size();
			String operacionEstado;
			// Any errors with zero associations gives Fallida, errors with some associations gives
			// con Errores, and no errors gives Exitosa. Example: 3 associated and 1 failed reads
			// con Errores.
			if (cantImagenesConError > 0 && (Integer)result.get("cantImagenesAsociadas") == 0) {
				operacionEstado = "Fallida";
			} else if (cantImagenesConError > 0 && (Integer)result.get("cantImagenesAsociadas") > 0) {
				operacionEstado = "con Errores";
			} else {
				operacionEstado = "Exitosa";
			}
			// Summary line: images associated, images with no product match, failed attempts, then
			// one sentence per match count for images that matched several products.
			String information = result.get("cantImagenesAsociadas")+" imagenes asociadas. "+
					cantImagenesNoEncontradas+" imagenes sin asociación encontrada. " +
					cantImagenesConError+" intentos de asociaciones fallidos. ";
			Map<Integer,List<String>> multiMatchingMap = (Map<Integer,List<String>>)result.get("multiMatchingMap");
			for (Integer cant : multiMatchingMap.keySet()) {
				information += multiMatchingMap.get(cant).size()+" imagenes tuvieron "+cant+" asociaciones. ";
			}
			OptionDialog.openInformation("Operación "+operacionEstado,information);
			
			logger.info(result.get("cantImagenesAsociadas")+" imagenes asociadas. ");
			String loggingImagenesNoEncontradas = cantImagenesNoEncontradas+" imagenes sin asociación encontrada";
			if (cantImagenesNoEncontradas > 0) {
				loggingImagenesNoEncontradas += ": ";
				for (String imagenNoEncontrada : (List<String>)result.get("imagenesNoEncontradas")) {
					loggingImagenesNoEncontradas += imagenNoEncontrada + ", ";
				}
				// Cuts the trailing comma and space. Example: "2 ...: a, b, " becomes "2 ...: a,
				// b".
				loggingImagenesNoEncontradas = loggingImagenesNoEncontradas.substring(0, loggingImagenesNoEncontradas.lastIndexOf(","));
			}
			logger.info(loggingImagenesNoEncontradas+".");
			for (Integer cant : multiMatchingMap.keySet()) {
				String loggingImagenesConMasMatching = multiMatchingMap.get(cant).size()+" de las imagenes asociadas tuvieron "+cant+" asociaciones: ";
				for(String expresion: multiMatchingMap.get(cant)){
					loggingImagenesConMasMatching += expresion+", ";
				}
				loggingImagenesConMasMatching = loggingImagenesConMasMatching.substring(0, loggingImagenesConMasMatching.lastIndexOf(","));
				logger.info(loggingImagenesConMasMatching+".");
			}
			String loggingImagenesConError = cantImagenesConError+" intentos de asociaciones fallidas";
			if (cantImagenesConError > 0) {
				loggingImagenesConError += ": ";
				for (String imagenConError : (List<String>)result.get("imagenesConError")) {
					loggingImagenesConError += imagenConError + ", ";
				}
				loggingImagenesConError = loggingImagenesConError.substring(0, loggingImagenesConError.lastIndexOf(","));
			}
			logger.info(loggingImagenesConError+".");			
			// The grid is reset on this path even though bulk association never reads its items.
			resetProductosGrid();
		} else {
			// Manual path: the image comes from the viewer, and a null image stops with an error.
			Imagen imagen = imagenView.getImagen();
			if (imagen == null) {
				NotifierDialog.notify("@@Error", "@@YouHaveNotLoadedAnyImagesToAssign", NotificationType.ERROR);
				return;
			}
			
			List<?  extends Basic> items = seleccionMultipleView.getItems();
			// Items are required only for an image that already has an id; a new image passes this
			// check even with an empty grid.
			if (imagen.getId() != null && (items == null || items.size() == 0)) {
				NotifierDialog.notify("@@Error", "@@YouMustSelectAtLeastOneItemToAssignTheImage", NotificationType.ERROR);
				return;
			}
			
			if (OptionDialog.openQuestion("Confirmación", "¿Desea guardar los cambios?")) {
				try {
					if (TipoImagen.TIPO_IMAGEN_PRODUCTO_ID.equals(tipoImagenActiva.getId())) {
						saveNodoPorProductoImagen(imagen,(List<Producto>)items);
					} else if (TipoImagen.TIPO_IMAGEN_GRUPO_ID.equals(tipoImagenActiva.getId())) {
						saveNodoPorGrupoImagen(imagen, (List<Grupo>)items);
					} else if (TipoImagen.TIPO_IMAGEN_NODO_ID.equals(tipoImagenActiva.getId())) {
						saveNodoPorImagen(imagen, (List<Nodo>)items);
					}
					NotifierDialog.notify("@@SuccessfulOperation", "@@TheImagesWereSaved", NotificationType.INFO);
					resetProductosGrid();
				}catch (ValidationException e) {
					NotifierDialog.notify("@@ErrorSavingImages", e.getLocalizedMessage(), NotificationType.ERROR);
					logger.error("@@ErrorSavingImages", e);
				}
			}
		}
	}
	
	/**
	 * Runs asociarImagenes on a forked, cancellable thread behind a progress dialog and returns
	 * its counts with errorAsociandoImagenes false, or the flag set to true when the run throws.
	 */
	private Map<String, Object> asociarImagenesConProgressDialog(Boolean sobreescribir) {
		final Map<String, Object> result = new HashMap<String, Object>();
		// create the progress monitor dialog
    	ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(null);
        progressDialog.open();
        
        // set the title of the Progress Dialog
        Shell shell = progressDialog.getShell();
        shell.setText("Procesando");

        // do not forget to call to update,
        // if not, the Title of the window doesn't update
        shell.update();

        try {
        	// if we set fork to true, the runnable runs in another thread
        	// if we don't set fork to true, the progress dialog UI blocks too
      
        		progressDialog.run(true, true, monitor -> {
        			// The lambda runs on the forked thread and fills the final map, which this
        			// thread reads only after run returns.
        			result.putAll(asociarImagenes(monitor, sobreescribir));
        			result.put("errorAsociandoImagenes", false);
            	});
             
        } catch (Exception e) {
        	logger.error("Error asociando imagenes", e);
        	result.put("errorAsociandoImagenes", true);
        }
        
        // dispose the UI of the Progress Dialog
        shell.dispose();
        
        return result;
	}
	
	/**
	 * Walks every image file in the current directory; for each, finds enabled products of the
	 * file view's node whose barcode, or else external code, matches the file name, builds a PNG
	 * image and saves one association per kept product. Returns the counts and name lists under
	 * the keys confirm reads.
	 */
	private Map<String, Object> asociarImagenes(IProgressMonitor monitor, Boolean sobreescribir) {
		Integer cantImagenesAsociadas = 0;
		// Throttle: at most one saved image per 180000 ms interval, which is the three minutes
		// named in the task label.
		Integer CANT_MAX_IMAGENES_X_INTERVALO = 1;
		Long MILLI_X_INTERVALO = 180000L;
		Integer cantImagenesProcesadasEnIntervalo = 0;
		Long lastTime = System.currentTimeMillis();
		
		List<String> imagenesConError = new LinkedList<String>();
		List<String> imagenesNoEncontradas = new LinkedList<String>();
		Map<Integer, List<String>> multiMatchingMap = new HashMap<Integer,List<String>>();
		List<File> files = FileImagenFinderViewHelper.getImageFilesInDirectory(this.directorioActual);
		monitor.beginTask("Asociando imagenes (1 imagen cada 3 minutos)",files.size());
		List<String> imagenes = new LinkedList<>();
		Integer fileNumber =1;
		for (File file : files) {
			if (monitor.isCanceled()) {
				break;
			}
			monitor.subTask("Procesando imagen "+fileNumber+" de "+files.size()+".");
			String nombreImagen = file.getName();
			// The name is cut at its first dot. Example: 7791234.front.jpg becomes 7791234; a name
			// without a dot is kept whole.
			if (nombreImagen.indexOf(".") != -1) {
				nombreImagen = nombreImagen.substring(0,nombreImagen.indexOf("."));
			}
			imagenes.add(nombreImagen);
			//los productos debe estar o bien el codigo de barra o en el codigo externo
			ProductoFiltro filtro = ProductoFiltro.crear()
					.conTextoBusqueda(nombreImagen)
					.conNodo(fileImagenFinderView.getNodoSeleccionado())
					.conIdTipoCodigo(TipoCodigo.ID_BARRAS);
			
			ProductoResultado resultado = ProductoResultado.crear().
					conPrecios().
					conGrupos().
					conStock().
					conImagen();
			
			//buscar por codigo de barras
			List<Producto> productos = productoManager.findEnabledByNode(filtro, resultado, true);
			//sino encontro producto buscar por codigo externo
			if (productos.isEmpty()) {
				// A barcode miss retries the same filter with the external-code type.
				filtro.conIdTipoCodigo(TipoCodigo.ID_CODIGO_EXTERNO);
				productos = productoManager.findEnabledByNode(filtro, resultado, true);
			}
			
			// An unmatched file is recorded here and then skipped, since the product list below is
			// empty.
			if (productos.isEmpty()){
				imagenesNoEncontradas.add(nombreImagen);
			}
			List<Producto> productosASobreescribir;
			// Without overwrite only products that have no image yet are kept; with overwrite
			// every match is kept.
			if (!sobreescribir) {
				productosASobreescribir = new ArrayList<>();
				for (Producto producto : productos) {
					if (producto.getImagen() == null) {
						productosASobreescribir.add(producto);
					}
				}	
			} else {
				productosASobreescribir = productos;
			}
			
			if (!productosASobreescribir.isEmpty()) {
				Imagen imagen = new Imagen();
				// The stored type is always the product type, while the resize limits below come
				// from tipoImagenActiva.
				imagen.setTipoImagen(tipoImagenManager.findById(TipoImagen.TIPO_IMAGEN_PRODUCTO_ID));
				imagen.setNombre(nombreImagen);
				
				try {
					BufferedImage rawImage = ImageIO.read(file);
					
					// The file is scaled down to the active type's maximum size if needed, then a
					// 128 by 96 thumbnail is made from that copy; both are stored as PNG, and peso
					// is the PNG byte count.
					final BufferedImage image = ImageUtils.resizeImageIfNeeded(rawImage,tipoImagenActiva.getAnchoMaximo().shortValue(),tipoImagenActiva.getAltoMaximo().shortValue());
	
					BufferedImage thumbnailImage = ImageUtils.resizeImageIfNeeded(image,128,96);					
					imagen.setThumbnail(ImageUtils.compressImageAsPNG(thumbnailImage));
					
					imagen.setAlto((short)image.getHeight());
					
					imagen.setAncho((short)image.getWidth());
					
					byte[] archivoImagen = ImageUtils.compressImageAsPNG(image);
					
					imagen.setFormato("png");
					
					imagen.setImagenArchivo(new ImagenArchivo(imagen,archivoImagen));
					
					imagen.setPeso(archivoImagen.length);
					
					CommonDataProvider.getInstance().setCommonData(imagen);
					imagen.setNodoCreacion(fileImagenFinderView.getNodoSeleccionado());
					
					// Once an interval's quota is used, waits until 180000 ms after lastTime.
					// lastTime starts when the loop starts, so the first save is immediate and the
					// second waits out what is left of three minutes since the start.
					if (cantImagenesProcesadasEnIntervalo == CANT_MAX_IMAGENES_X_INTERVALO) {
						//calcular el tiempo restante del intervalo
						Long sleepTimeLeft = MILLI_X_INTERVALO-(System.currentTimeMillis()-lastTime);
						System.out.println("Durmiendo por "+sleepTimeLeft/1000+"segundos.");
						// Sleeps in slices of at most 2000 ms so a cancel is seen within two
						// seconds and the countdown text stays current.
						while(sleepTimeLeft > 0 && !monitor.isCanceled() ) {
							monitor.subTask("Procesando imagen "+fileNumber+" de "+files.size()+". Espere intervalo de espera, restan "+sleepTimeLeft/1000+" segundos.");
							if (sleepTimeLeft > 2000) {
								// An interrupted sleep throws into the catch below, which records
								// this image as failed.
								Thread.sleep(2000L);
							} else {
								Thread.sleep(sleepTimeLeft);
							}
							sleepTimeLeft = MILLI_X_INTERVALO-(System.currentTimeMillis()-lastTime);
						}
						// A cancel during the wait leaves the loop before this image is saved.
						if (monitor.isCanceled()) {
							break;
						}
						
						cantImagenesProcesadasEnIntervalo = 0;
						lastTime = System.currentTimeMillis();
					}
					// Saving follows the wait, so the interval counter and lastTime track actual
					// saves.
					saveNodoPorProductoImagen(imagen,productosASobreescribir);					
					cantImagenesProcesadasEnIntervalo++;
					// Images matching several products are grouped by match count. Example: two
					// files each matching 3 products give the entry 3 mapped to both names.
					if (productosASobreescribir.size() > 1) {
						List<String> expresiones = multiMatchingMap.get(productosASobreescribir.size());
						if (expresiones == null) {
							expresiones = new LinkedList<>();
						}
						expresiones.add(nombreImagen);
						multiMatchingMap.put(productosASobreescribir.size(), expresiones);
					}
					cantImagenesAsociadas++;

				} catch (Exception e) {
					// A failure reading, resizing or saving this file is logged and recorded by
					// name, and the loop moves on to the next file.
					logger.error("Error asociando imagen "+nombreImagen,e);
					imagenesConError.add(nombreImagen);
				}
			}
			// Progress advances one unit per file, matched or not, against the file count passed
			// to beginTask.
			monitor.worked(1);
			fileNumber++;
		}
		monitor.done();
		// These keys are the ones confirm reads, so renaming one means changing both places.
		Map<String,Object> result = new HashMap<String, Object>();
		result.put("imagenesConError", imagenesConError);
		result.put("cantImagenesAsociadas", cantImagenesAsociadas);
		result.put("imagenesNoEncontradas", imagenesNoEncontradas);
		result.put("multiMatchingMap", multiMatchingMap);
		return result;
	}
	
	/**
	 * Empties the grid and the id set and publishes a null product selection so views showing a
	 * product clear.
	 */
	public void resetProductosGrid() {
		seleccionMultipleView.removeAllRows();
		idsNoRepetidos = new HashSet<Long>();
		Publisher.pushEvent(new ProductoSelectedEvent(null));
	}
	
	/**
	 * Builds one association per product at the node chosen by calcularMenorNodo, then saves the
	 * image and then the associations; a ValidationException from either save propagates.
	 */
	private void saveNodoPorProductoImagen(final Imagen imagen, final List<Producto> productos) throws ValidationException{
		List<NodoPorProductoImagen> nxpis = new ArrayList<NodoPorProductoImagen>();
		Nodo nodoImagen = imagen.getNodoCreacion();
		for (Producto producto : productos) {
			Nodo menorNodo = calcularMenorNodo(nodoImagen, producto.getNodoCreacion());
			NodoPorProductoImagen nxpi = getNodoPorProductoImagen(menorNodo, producto,imagen);
			nxpis.add(nxpi);
		}
		
		// The image is saved before the associations that reference it.
		imagenManager.save(imagen);
		productoManager.getNodoPorProductoImagenManager().save(nxpis);
	}

	/**
	 * Group version of saveNodoPorProductoImagen, with the same node choice and save order.
	 */
	private void saveNodoPorGrupoImagen(final Imagen imagen, final List<Grupo> grupos)  throws ValidationException{
		List<NodoPorGrupoImagen> nxgis = new ArrayList<>();
		Nodo nodoImagen = imagen.getNodoCreacion();
		for (Grupo grupo : grupos) {
			Nodo menorNodo = calcularMenorNodo(nodoImagen, grupo.getNodoCreacion());
			NodoPorGrupoImagen nxgi = getNodoPorGrupoImagen(menorNodo, grupo, imagen);
			nxgis.add(nxgi);
		}

		imagenManager.save(imagen);
		grupoDeProductosManager.getNodoPorGrupoImagenManager().save(nxgis);
	}
	
	/**
	 * Building and saving the per-node records is left entirely to nodoPorImagenManager.
	 */
	private void saveNodoPorImagen(final Imagen imagen, final List<Nodo> nodos)  throws ValidationException{
		nodoPorImagenManager.save(nodos, imagen);
	}

	/**
	 * Collects the shown association of each product whose node lies in the user's permitted
	 * branch and deletes them in one call; products with no shown association are skipped.
	 */
	private void deleteNodoPorProductoImagen(final List<Producto> productos)  throws Exception{
		List<NodoPorProductoImagen> nxpis = new LinkedList<NodoPorProductoImagen>();
		List<Nodo> misNodos = localSession.getUsuarioManager().getNodosRamaPermiso(
				localSession.getNodoSesion(),
				localSession.getUsuarioSecundario());
		for(Producto producto: productos) {
			NodoPorProductoImagen nodoPorProductoImagen = producto.getNodoPorProductoImagen();
			if (nodoPorProductoImagen != null && misNodos.contains(nodoPorProductoImagen.getNodo())) {
				nxpis.add(nodoPorProductoImagen);
			}
		}
		productoManager.getNodoPorProductoImagenManager().delete(nxpis);
	}
	
	/**
	 * Group version of deleteNodoPorProductoImagen, with the same permitted-branch check.
	 */
	private void deleteNodoPorGrupoImagen(final List<Grupo> grupos)  throws Exception{
		List<NodoPorGrupoImagen> nxgis = new ArrayList<>();
		List<Nodo> misNodos = localSession.getUsuarioManager().getNodosRamaPermiso(
				localSession.getNodoSesion(),
				localSession.getUsuarioSecundario());
		for(Grupo grupo: grupos) {
			NodoPorGrupoImagen nodoPorGrupoImagen = grupo.getNodoPorGrupoImagen();
			if (nodoPorGrupoImagen != null && misNodos.contains(nodoPorGrupoImagen.getNodo())) {
				nxgis.add(nodoPorGrupoImagen);
			}
		}
		grupoDeProductosManager.getNodoPorGrupoImagenManager().delete(nxgis);
	}
	
	/**
	 * Deletes the image association of each grid node that is also in the user's permitted branch.
	 * Example: permitted A, B, C and grid B, D give keep A, C and delete B, so only B's
	 * association is deleted.
	 */
	private void deleteNodoPorImagen(final List<Nodo> nodos)  throws Exception{
		List<Nodo> misNodosAMantener = localSession.getUsuarioManager().getNodosRamaPermiso(
				localSession.getNodoSesion(),
				localSession.getUsuarioSecundario());
		List<Nodo> misNodosABorrar = new ArrayList<>(misNodosAMantener);
		misNodosAMantener.removeAll(nodos);
		misNodosABorrar.removeAll(misNodosAMantener);
		for(Nodo nodo: misNodosABorrar) {
			nodoPorImagenManager.delete(nodo.getNodoPorImagen());
		}
	}

	/**
	 * Returns the product's node when esHijoDe reports it under the image's node, otherwise the
	 * image's node.
	 */
	private Nodo calcularMenorNodo(Nodo nodoImagen, Nodo nodoProducto) {
		if(nodoProducto.esHijoDe(nodoImagen)) {
			return nodoProducto;
		}
		return nodoImagen;
	}

	/**
	 * Reuses the stored association for this node and product when one exists, so the save updates
	 * that record; otherwise creates a new one. Common data is set in both cases.
	 */
	private NodoPorProductoImagen getNodoPorProductoImagen(final Nodo menorNodo, final Producto producto, final Imagen imagen) {
		NodoPorProductoImagen nxpImagen = getNxPImagen(menorNodo, producto);
		if(nxpImagen == null)
			nxpImagen = new NodoPorProductoImagen(producto, menorNodo);
		
		CommonDataProvider.getInstance().setCommonData(nxpImagen);
		nxpImagen.setImagen(imagen);
		return nxpImagen;
	}
	
	/**
	 * Group version of getNodoPorProductoImagen, looking up the existing record through
	 * getNxGImagen.
	 */
	private NodoPorGrupoImagen getNodoPorGrupoImagen(final Nodo menorNodo, final Grupo grupo, final Imagen imagen) {
		NodoPorGrupoImagen nxgImagen = getNxGImagen(menorNodo, grupo);
		if(nxgImagen == null)
			nxgImagen = new NodoPorGrupoImagen(grupo, menorNodo);
		
		CommonDataProvider.getInstance().setCommonData(nxgImagen);
		nxgImagen.setImagen(imagen);
		return nxgImagen;
	}

	/**
	 * Looks up the stored association through the product manager; a null result is kept as a null
	 * value in the per-node cache.
	 */
	private NodoPorProductoImagen getNxPImagen(final Nodo nodo, final Producto producto) {
		return productoManager.findNodoPorProductoImagen(producto.getId(),nodo);
	}
	
	/**
	 * Refills grupo with the given node's data, then scans its associations for one on that same
	 * node, returning null when none matches. The refill also changes grupo for the caller.
	 */
	private NodoPorGrupoImagen getNxGImagen(final Nodo nodo, final Grupo grupo) {
		grupoDeProductosManager.fillGrupo(grupo, nodo);
		
		if (grupo.getNodosPorGrupoImagen() != null) {
			for(NodoPorGrupoImagen nxgi: grupo.getNodosPorGrupoImagen()) {
				if(nodo.equals(nxgi.getNodo()))
					return nxgi;
			}
		}
		return null;
	}
	
	public ImagenViewer getImagenView() {
		return imagenView;
	}

	public void setImagenView(ImagenViewer imagenView) {
		this.imagenView = imagenView;
	}

	public SeleccionMultipleView getSeleccionMultipleView() {
		return seleccionMultipleView;
	}

	public void setSeleccionMultipleView(SeleccionMultipleView seleccionMultipleView) {
		this.seleccionMultipleView = seleccionMultipleView;
	}

	public DatabaseImagenFinderView getDatabaseImagenFinderView() {
		return databaseImagenFinderView;
	}

	public void setDatabaseImagenFinderView(
			DatabaseImagenFinderView databaseImagenFinderView) {
		this.databaseImagenFinderView = databaseImagenFinderView;
	}

	public FileImagenFinderView getFileImagenFinderView() {
		return fileImagenFinderView;
	}

	public void setFileImagenFinderView(FileImagenFinderView fileImagenFinderView) {
		this.fileImagenFinderView = fileImagenFinderView;
	}

	public IProductoManager<?,?> getProductoManager() {
		return productoManager;
	}

	public void setProductoManager(IProductoManager<Producto, Grupo> productoManager) {
		this.productoManager = productoManager;
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	public IImagenManager getImagenManager() {
		return imagenManager;
	}

	public void setImagenManager(IImagenManager imagenManager) {
		this.imagenManager = imagenManager;
	}

	public INodoManager getNodoManager() {
		return nodoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}

	public IGrupoDeProductosManager<Producto, Grupo, GrupoProducto, Entidad> getGrupoManager() {
		return grupoDeProductosManager;
	}

	public void setGrupoDeProductosManager(IGrupoDeProductosManager<Producto, Grupo, GrupoProducto, Entidad> grupoDeProductosManager) {
		this.grupoDeProductosManager = grupoDeProductosManager;
	}

	public String getDirectorioActual() {
		return directorioActual;
	}

	public void setDirectorioActual(String directorioActual) {
		this.directorioActual = directorioActual;
	}

	public TipoImagen getTipoImagenActiva() {
		return tipoImagenActiva;
	}

	public void setTipoImagenActiva(TipoImagen tipoImagenActiva) {
		this.tipoImagenActiva = tipoImagenActiva;
	}
	
	/**
	 * logger is inherited from AbstractController.
	 */
	public Logger getLogger() {
		return logger;
	}

	public INodoPorImagenManager getNodoPorImagenManager() {
		return nodoPorImagenManager;
	}

	public void setNodoPorImagenManager(INodoPorImagenManager nodoPorImagenManager) {
		this.nodoPorImagenManager = nodoPorImagenManager;
	}
	
	/**
	 * Shows the product search for a clicked row and adds the chosen products: the first new
	 * product fills the clicked row, and each further one gets a new row. Every added product gets
	 * its per-node cache, stock for the session node, and a selected row.
	 */
	private void openProductoMultipleSearchGridRow(ProductoImagenGridRow row, String nombreProducto, Object oldValue, Object newValue) {
		final ProductoMultipleSearchDialog<ProductoMultipleSearchGridRow> dialog
		= new ProductoMultipleSearchDialog<ProductoMultipleSearchGridRow>(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				row.getRowEntity() == null ? nombreProducto:nombreProducto,
				productoManager,
				nodoManager,
				grupoDeProductosManager,
				ProductoMultipleSearchGridRow.class,
				new ProductoMultipleAsyncProvider<ProductoMultipleSearchGridRow>(productoManager, nodoManager));
		// While the dialog is open, an ASK similarity search shows a prompt and returns the user's
		// answer; other modes use the default behaviour.
		IProductoManager.SearchListener searchListener = new IProductoManager.SearchListener() {
			@Override
			public Boolean doSimilaritySearch(IProductoManager.SimilaritySearch similaritySearch, String textToSearch) {
				if(IProductoManager.SimilaritySearch.ASK.equals(similaritySearch))
					return ProductoSearchSimilarityHelper.showMessage(textToSearch);
				else
					return super.doSimilaritySearch(similaritySearch, textToSearch);
			}
		};
		
		productoManager.addSearchListener(searchListener);
		List<ProductoMultipleSearchGridRow> productoMultipleSearchGridRows = dialog.myShow();	
		productoManager.removeSearchListener(searchListener);
		if (productoMultipleSearchGridRows != null) {
			// Stock is loaded for the chosen products at the session node before they are shown.
			productoManager.fillStock(getProductos(productoMultipleSearchGridRows), localSession.getNodoSesion());
		}
		
		if(productoMultipleSearchGridRows != null){
			// rowNumber starts equal to rowCount, so the first new product fills the clicked row.
			// Example: 3 items and 2 new picks: the first fills the clicked row, rowNumber becomes
			// 4, and the second gets a new row.
			int rowNumber = seleccionMultipleView.getItemsCount();
			int rowCount = seleccionMultipleView.getItemsCount();
			for (ProductoMultipleSearchGridRow productoMultipleSearchGridRow : productoMultipleSearchGridRows) {
				Producto producto = productoMultipleSearchGridRow.getProducto();
				if (!idsNoRepetidos.contains(producto.getId())) {
					if (rowNumber > rowCount) {
						row = new ProductoImagenGridRow();
						seleccionMultipleView.addRow(row);
					}
					try {
						List<Nodo> nodos = localSession.getUsuarioManager().getNodosRamaPermiso(localSession.getNodoSesion(), localSession.getUsuarioSecundario());
						Collections.sort(nodos, nodoComparador);
	
						HashMap<Nodo, NodoPorProductoImagen> imagenesMap = new HashMap<Nodo, NodoPorProductoImagen>();
						for (Nodo nodo : nodos) {
							NodoPorProductoImagen nxpi = getNxPImagen(nodo, producto);
							imagenesMap.put(nodo, nxpi);
						}
						productoImagenes.put(producto.getId(), imagenesMap);
						if (seleccionMultipleView.getNodoImagen() != null) {
							recargarProductoImagen(producto);
						}
					} catch (Exception e) {
						logger.error("Error cargando imagenes del producto", e);
						// Only a row created in this loop is removed on failure; the clicked row
						// keeps its entity and the next product is tried.
						if (rowNumber > rowCount) {
							seleccionMultipleView.removeRow(row);
						}
						continue;
					}
					// The entity is set only after its cache is stored, so a shown product always
					// has a cache entry.
					row.setRowEntity(producto);
					idsNoRepetidos.add(producto.getId());
					// Drops a null id, which a blank row from agregarItems leaves in the set when
					// its Producto has no id.
					idsNoRepetidos.remove(null);
					seleccionMultipleView.setFocus();
					// Focuses the grid and selects the new row on the fabricante column.
					seleccionMultipleView.select(row, "fabricante");
					seleccionMultipleView.refresh();
					rowNumber++;
				}
			}
			// If nothing was added (empty selection or all duplicates), a clicked blank row is given
			// a fresh empty Producto. A row already holding a product keeps it.
			if (rowNumber == rowCount && row.getRowEntity().getId() == null) {
				row.setRowEntity(new Producto());
			}
		}
	}

	
	/**
	 * inicializar los controles de las ventanas
	 */
	private void recargarGrillasYVistas() {
		// The id set is reset only when a type is active, while the grid is reloaded for whatever
		// type is set, null included.
		if (this.tipoImagenActiva != null) {
			this.idsNoRepetidos = new HashSet<>();
		}

		seleccionMultipleView.recargarGrillaYVistas(tipoImagenActiva);
	}

	/**
	 * Obtener los productos
	 */
	protected List<Producto> getProductos(List<? extends ProductoMultipleSearchGridRow> datos) {
		// Keeps the dialog's row order.
		List<Producto> productosSeleccionados = new ArrayList<>();
		for (ProductoMultipleSearchGridRow row :datos) {
			productosSeleccionados.add(row.getProducto());
		}
		return productosSeleccionados;
	}	
}
