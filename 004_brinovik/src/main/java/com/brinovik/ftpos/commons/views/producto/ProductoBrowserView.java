/*
 * Shows product groups as a gallery with two sections: a top "INICIO" section holding a root icon
 * followed by the path to the current group, and a lower section holding the groups to pick next.
 * Clicking an icon, or pressing Enter when exactly one is selected, either goes back to the
 * top-level groups or opens that group; a group with no children is passed to
 * fireGrupoSeleccionado, which does nothing here but subclasses can override. gi2grupo links the
 * visible icons to their groups. Each interaction restarts a ten-second background timer that
 * returns the view to the top-level groups on the UI thread. selectRoot shows nothing until
 * setGruposArbol has been called.
 */
package com.brinovik.ftpos.commons.views.producto;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.images.ImageUtilsSWT;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftweb.gestion.grupo.modelo.NodoPorGrupoImagen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.PartInitException;

/**
 * Muestra los grupos de productos como iconos, permitiendo navegar el arbol
 * de grupos hasta seleccionar un grupo hoja.
 */
public class ProductoBrowserView extends ControlledView<ProductoBrowserView>  {

	/**
	 * Returned by getId and passed to RCPUtils.showViewIfLoaded when the timer resets the view.
	 */
	public static String ID = "com.brinovik.ftpos.commons.views.producto.productobrowserview";

	protected Gallery gallery;
	/**
	 * Its item 0 is always rootIcon; selectRoot and selectGroup cut it back to that item before
	 * adding path icons.
	 */
	protected GalleryItem rootGroup;
	/**
	 * Compared by identity so that a click on it goes back to the top-level groups instead of
	 * opening a group.
	 */
	protected GalleryItem rootIcon;
	/**
	 * Created on first use by resetChildrenGroup, and emptied rather than rebuilt on each later
	 * navigation.
	 */
	protected GalleryItem childrenGroup;

	/**
	 * Null until setGruposArbol is called, which makes selectRoot return without doing anything.
	 */
	private List<Grupo> gruposRaiz;
	
	/**
	 * selectGroup looks up the clicked icon here and then clears the map before refilling it with
	 * the new path and child icons; selectRoot only adds entries.
	 */
	private final Map<GalleryItem, Grupo> gi2grupo = new HashMap<GalleryItem, Grupo>();
	

	public String getId() {
		return ID;
	}
	public void setId(String id) {}
	

	@Override
	public void create(Composite parent) {

		Layout layout = new GridLayout(1, false);
		parent.setLayout(layout);
		
		createIconTree(parent);
		parent.layout();
		
		// si se presiona inicio se vuelve a la pantalla inicial
		parent.addKeyListener(new KeyListener() {
			
			public void keyReleased(KeyEvent e) {
				
			}
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.HOME) {
					logger.trace("Se presionó Inicio para volver al raíz de navegación");
					selectRoot();
				}
			}
		});

	}

	/**
	 * Pantalla principal: selector de grupo
	 */
	private void createIconTree(Composite parent) {
		
		// SWT.MULTI allows several icons to be selected, but openSelectedGroupTree acts only when
		// exactly one is selected.
		gallery = new Gallery(parent, SWT.MULTI | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gallery.setLayoutData(data);
		// Disposes only the images built from thumbnails in imageCache; the default icon comes
		// from GUIHelper and is left alone.
		gallery.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				for (Image image : imageCache.values()) {
					if (image != null && !image.isDisposed()) {
						image.dispose();
					}
				}
				imageCache.clear();
			}
		});

		final DefaultGalleryGroupRenderer gr = new DefaultGalleryGroupRenderer();
		gr.setMinMargin(2);
		gr.setItemSize(128, 56);
		gr.setAutoMargin(true);
		gr.setFont(ApplicationConfigurations.FONT_MEDIUM_B);
		gallery.setGroupRenderer(gr);
		final DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
		gallery.setItemRenderer(ir);
		// Created before childrenGroup, so the path section is drawn above the section of groups
		// to choose from.
		rootGroup = createIconGroup(gallery, null, "INICIO");
		rootGroup.setExpanded(true);
		
		rootIcon = createLevelIcon(rootGroup, GUIHelper.getImage("/icons/grupo_inicio.png"), "INICIO");
		
		gallery.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Skips keys that another listener has already consumed; clearing doit after
				// handling Enter stops any further handling of that key.
				if (!e.doit) {
					return;
				}
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					logger.trace("Se navegó al grupo seleccionado con Enter");
					e.doit = false;
					openSelectedGroupTree();
					activarTimerLimpieza();
				}
			}
		});
		gallery.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				logger.trace("Se hizo clic en el navegador de productos");
				openSelectedGroupTree();	
				activarTimerLimpieza();
			}

		});
		gallery.addMouseWheelListener(new MouseWheelListener() {
			public void mouseScrolled(MouseEvent e) {

				// e.count carries the wheel direction, so Ctrl with a count of 3 widens items from
				// 128 to 131 pixels, and a count of -3 narrows them back.
				if ((e.stateMask & SWT.CTRL) > 0) {
					gr.setItemWidth(gr.getItemWidth() + e.count);
				}
				if ((e.stateMask & SWT.SHIFT) > 0) {
					gr.setItemHeight(gr.getItemHeight() + e.count);
				}
				activarTimerLimpieza();
			}
		});
	}

	/**
	 * Realiza las operaciones correspondientes teniendo un grupo seleccionado.
	 * Abre el subárbol correspondiente
	 */
	private void openSelectedGroupTree() {
		// Does nothing when no icon or several icons are selected.
		if (gallery.getSelection().length == 1) {
			GalleryItem selectedGroup = gallery.getSelection()[0];
			
			if (rootIcon == selectedGroup) {
				selectRoot();
			} else {
				selectGroup(selectedGroup);
			}
			
		}
	}

	private GalleryItem createIconGroup(Gallery parent, Image image,
			String text) {
		return fillItem(new GalleryItem(parent, SWT.NONE), image, text);
	}
	
	private GalleryItem createLevelIcon(GalleryItem parent, Image image, String text) {
		GalleryItem item = fillItem(new GalleryItem(parent, SWT.NONE), image, text);
		item.setFont(ApplicationConfigurations.FONT_MEDIUM_IB);
		return item;
	}
	

	protected GalleryItem createIcon(GalleryItem parent, Image image, String text) {

		return fillItem(new GalleryItem(parent, SWT.NONE), image, text);

	}

	private GalleryItem fillItem(GalleryItem item, Image image, String text) {

		item.setImage(image);
		item.setText(text);
		item.setFont(ApplicationConfigurations.FONT_MEDIUM);

		return item;

	}
	
	/**
	 * Cuando se selecciona el root, se muestran los grupos principales.
	 */
	private void selectRoot() {
		if (gruposRaiz == null) {
			return;
		}
		// Drops every path icon but rootIcon and resets the path text before listing the top-level
		// groups again.
		rootGroup.setItemCount(1);
		rootGroup.setText("INICIO");
		GalleryItem iconToSelect = rootGroup.getItem(0);
		if (iconToSelect != null) {
			gallery.setSelection(new GalleryItem[] { iconToSelect });
		}
		
		GalleryItem childGrp = resetChildrenGroup("");
		for (Grupo grupo : gruposRaiz) {
			GalleryItem gi = createIcon(childGrp, getImagenGrupo(grupo), grupo.getNombreCorto());
			gi2grupo.put(gi, grupo);
		}

	}

	/**
	 * Genera o resetea el grupo de los hijos seleccionados. Posteriormente deberán ser llenados con los new GalleryItems.
	 */
	private GalleryItem resetChildrenGroup(String text) {
		// Empties and reuses the existing section; if it was disposed, for example through
		// disposeChildrenGroup, a new section is created at the bottom of the gallery.
		if (childrenGroup != null && !childrenGroup.isDisposed()) {
			childrenGroup.setItemCount(0);
			childrenGroup.setText(text);
		} else {
			childrenGroup = createIconGroup(gallery, null, "");
			childrenGroup.setExpanded(true);
		}
		return childrenGroup;
	}
	
	public void disposeChildrenGroup() {
		childrenGroup.dispose();
	}
	
	/**
	 * The icon must be in gi2grupo, whether it is a path icon or a child icon, otherwise the
	 * lookup gives null and navigation fails.
	 */
	protected void selectGroup(GalleryItem icon) {
		//cargar root con la ruta nueva
		rootGroup.setItemCount(1);
		
		Grupo grupoSeleccionado = gi2grupo.get(icon);
		List<Grupo> levels = new ArrayList<Grupo>();
		StringBuffer levelSB = new StringBuffer("INICIO");
		// For a group C under B under A, this builds "INICIO / A / B / C" and the path [A, B, C],
		// with the root-most group first.
		fillLevels(grupoSeleccionado, levels, levelSB);
		
		rootGroup.setText(levelSB.toString());
		
		// Cleared only after the lookup above has used the old entries; the icons they pointed to
		// are replaced below.
		gi2grupo.clear();
		
		GalleryItem iconToSelect = null;
		for (Grupo grupo : levels) {
			GalleryItem gi = createLevelIcon(rootGroup, getImagenGrupo(grupo), grupo.getNombreCorto());
			gi2grupo.put(gi, grupo);
			iconToSelect = gi;
		}
		
		// The last path icon, which is the chosen group, gets the selection.
		if (iconToSelect != null) {
			gallery.setSelection(new GalleryItem[] {iconToSelect});
		}
		
		resetChildrenGroup(grupoSeleccionado.getNombre());
		

		// chequear si tiene hijos
		if (grupoSeleccionado.getHijos() == null || grupoSeleccionado.getHijos().isEmpty()) {
			fireGrupoSeleccionado(grupoSeleccionado);
		} else {
			showChildGroups(grupoSeleccionado);
		}
		
		
	}
	
	public void showChildGroups(Grupo selectedGroup) {
		GalleryItem iconToSelect = null;
		for (Grupo grupo : selectedGroup.getHijos()) {
			GalleryItem gi = createIcon(childrenGroup, getImagenGrupo(grupo), grupo.getNombreCorto());
			gi2grupo.put(gi, grupo);
			
			// The first child is selected so that pressing Enter again goes down into it.
			if (iconToSelect == null) {
				iconToSelect = gi;
			}
		}
		
		if (iconToSelect != null) {
			gallery.setSelection(new GalleryItem[] {iconToSelect});
		}
	}
	
	/**
	 * Keyed by image id, so groups sharing an image build one SWT Image. Entries are disposed
	 * and removed when the gallery is disposed.
	 */
	private final Map<Long, Image> imageCache = new HashMap<Long, Image>();
	private Image defaultImage;
	
	/**
	 * Uses the group's own image or its parent's, building each image id only once through
	 * imageCache; groups with neither share one default icon that is loaded lazily.
	 */
	private Image getImagenGrupo(Grupo grupo) {
		
		Image image; // imagen a retornar para grupo
		NodoPorGrupoImagen nodoPorGrupoImagen = grupo.getImagenPropiaODelPadre();
		if (nodoPorGrupoImagen != null) {
			Long imageId = nodoPorGrupoImagen.getImagen().getId();
			image = imageCache.get(imageId);
			if (image == null) {
				byte[] thumbnail = nodoPorGrupoImagen.getImagen().getThumbnail();
				// Display.getCurrent() is non-null only on the UI thread, so this must be called
				// there.
				image = ImageUtilsSWT.getSWTImage(Display.getCurrent(), thumbnail);
				imageCache.put(imageId, image);
			}
		} else {
			if (defaultImage == null) {
				defaultImage = GUIHelper.getImage("/icons/grupo_inicio.png");
			}
			image = defaultImage;
		}
		return image;
		
	}
	
	private void fillLevels(Grupo grupo, List<Grupo> levels, StringBuffer levelSB) {
		// Recurses up to the top-most ancestor before appending, so the path comes out root first.
		if (grupo.getPadre() != null) {
			fillLevels(grupo.getPadre(), levels, levelSB);
		}
		levelSB.append(" / ");
		levelSB.append(grupo.getNombre());
		levels.add(grupo);
	}

	/**
	 * Keeps only groups with no parent, in input order; the gallery shows them at the next
	 * selectRoot, triggered by Home, the root icon or the timer.
	 */
	public void setGruposArbol(List<Grupo> gruposArbol) {
		gruposRaiz = new ArrayList<Grupo>();
		for (Grupo grupo : gruposArbol) {
			if (grupo.getPadre() == null) {
				gruposRaiz.add(grupo);
			}
		}
	}
	
	protected void fireGrupoSeleccionado(Grupo grupoSeleccionado) {	}


	@Override
	public void setFocus() {
		gallery.setFocus();
	}



	public Control getGallery() {
		return gallery;
	}

	
	
	/**
	 * Holds the latest countdown thread so that the next interaction can interrupt it.
	 */
	private Thread timerResetearBusqueda = null;
	
	private void activarTimerLimpieza() {
		// Interrupting the previous countdown makes its sleep throw, and that thread ends without
		// resetting; for example, clicks at 0 and 4 seconds lead to a single reset at 14 seconds.
		if (timerResetearBusqueda != null) {
			timerResetearBusqueda.interrupt();
		}

		timerResetearBusqueda = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
					reset();
				} catch (InterruptedException e) {
					
				}
			}

		}, "timerResetearBusqueda");

		timerResetearBusqueda.start();
	}

	public void reset() {
		// May be called from the timer thread, so the gallery work is queued onto the UI thread;
		// the check skips the work if the view has been closed in the meantime.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (gallery == null || gallery.isDisposed()) {
					return;
				}
				try {
					// If this throws, the error is logged and the view is not reset.
					RCPUtils.showViewIfLoaded(ID);
					logger.info("Reseteando busqueda por icono");
					selectRoot();
				} catch (PartInitException e) {
					logger.error(e.getMessage(), e);
				}
			}
		});
		
		
	}
	

}
