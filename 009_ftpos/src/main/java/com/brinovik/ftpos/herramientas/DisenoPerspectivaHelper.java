package com.brinovik.ftpos.herramientas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainer;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainerElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindowElement;
import org.eclipse.e4.ui.workbench.IPresentationEngine;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * Captura y restaura el layout de una perspectiva del modelo E4, por id
 * estable de los {@link MPlaceholder}.
 *
 * Los nodos guardados cuyo {@code elementId} ya no existe en el modelo vivo
 * no rompen nada: el sash padre queda con menos hijos y, si le queda uno
 * solo, ese hijo toma su lugar.
 */
public class DisenoPerspectivaHelper {

	private static final Logger LOGGER = Logger.getLogger(DisenoPerspectivaHelper.class);

	/** sufijo de los ids wildcard, que se excluyen de la captura/restauración */
	private static final String SUFIJO_WILDCARD = ":*";

	private final IWorkbenchWindow ventana;
	private final EModelService modelService;

	public DisenoPerspectivaHelper(IWorkbenchWindow ventana) {
		this.ventana = ventana;
		// Looked up once; every model search, move and detach goes through this service.
		this.modelService = ventana.getService(EModelService.class);
	}
    

    /**
     * Devuelve la perspectiva activa del {@code MWindow} de la ventana, o null
     * si la ventana no tiene modelo.
     */
    public MPerspective getPerspectivaActiva() {
    	MWindow modeloVentana = ventana.getService(MWindow.class);
        return modeloVentana == null ? null : modelService.getActivePerspective(modeloVentana);
    }
    
    /**
     * Captura el layout actual de la perspectiva: su árbol principal y las
     * ventanas desacopladas que cuelguen de ella.
     */
    public DisenoUsuario.PerspectivaLayout capturarLayout(MPerspective perspective) {
    	DisenoUsuario.PerspectivaLayout layout = new DisenoUsuario.PerspectivaLayout();
    	layout.raiz = capturarHijos(perspective.getChildren());
    	layout.desacopladas = capturarDesacopladas(perspective);
        return layout;
    }

    /**
     * Toda {@link MWindow} que cuelgue de la perspectiva es una ventana
     * desacoplada. Cada una guarda geometría y un único nodo raíz.
     */
    private static List<DisenoUsuario.VentanaDesacoplada> capturarDesacopladas(MPerspective perspective) {
    	List<DisenoUsuario.VentanaDesacoplada> resultado = new ArrayList<>();
    	for (MWindow window : perspective.getWindows()) {
    		List<DisenoUsuario.NodoLayout> contenido = capturarHijos(window.getChildren());
    		// Windows with nothing capturable are not saved at all.
    		if (contenido.isEmpty()) {
    			continue;
    		}
    		if (contenido.size() > 1) {
    			LOGGER.warn("La ventana desacoplada tiene " + contenido.size() + " contenedores raíz; sólo se guarda el primero");
    		}
    		DisenoUsuario.VentanaDesacoplada desacoplada = new DisenoUsuario.VentanaDesacoplada();
    		desacoplada.x = window.getX();
    		desacoplada.y = window.getY();
    		desacoplada.width = window.getWidth();
    		desacoplada.height = window.getHeight();
    		desacoplada.contenido = contenido.get(0);
    		resultado.add(desacoplada);
    	}
    	return resultado;
    }

    private static List<DisenoUsuario.NodoLayout> capturarHijos(List<? extends MUIElement> hijos) {
    	List<DisenoUsuario.NodoLayout> resultado = new ArrayList<>();
    	for (MUIElement hijo : hijos) {
    		DisenoUsuario.NodoLayout capturado = capturarNodo(hijo);
    		if (capturado != null) {
    			resultado.add(capturado);
    		}
    	}
    	return resultado;
    }

    private static DisenoUsuario.NodoLayout capturarNodo(MUIElement element) {
    	// This is checked first, so a wildcard container is dropped together with its whole
    	// subtree.
    	if (esWildcard(element)) {
    		return null;
    	}
    	if (element instanceof MPartSashContainer) {
    		return capturarSash((MPartSashContainer)element);
    	}
    	if (element instanceof MPartStack) {
    		return capturarStack((MPartStack)element);
    	}
    	// Placeholders without an id cannot be matched on restore, so they are not saved.
    	if (element instanceof MPlaceholder && element.getElementId() != null) {
    		return capturarVista(element);
    	}
    	return null;
    }

    private static DisenoUsuario.NodoLayout capturarSash(MPartSashContainer sash) {
    	List<DisenoUsuario.NodoLayout> hijos = capturarHijos(sash.getChildren());
    	// Empty sashes and stacks are dropped, so the parent loses that child instead of keeping
    	// an empty one.
    	if (hijos.isEmpty()) {
    		return null;
    	}
    	DisenoUsuario.NodoLayout nodo = new DisenoUsuario.NodoLayout();
    	nodo.tipo = DisenoUsuario.NodoLayout.TIPO_SASH;
    	nodo.horizontal = sash.isHorizontal();
    	nodo.containerData = sash.getContainerData();
    	nodo.hijos = hijos;
    	return nodo;
    }

    private static DisenoUsuario.NodoLayout capturarStack(MPartStack stack) {
    	List<DisenoUsuario.NodoLayout> hijos = capturarHijos(stack.getChildren());
    	if (hijos.isEmpty()) {
    		return null;
    	}
    	MUIElement seleccionado = stack.getSelectedElement();
    	DisenoUsuario.NodoLayout nodo = new DisenoUsuario.NodoLayout();
    	nodo.tipo = DisenoUsuario.NodoLayout.TIPO_STACK;
    	nodo.containerData = stack.getContainerData();
    	// Only the id is stored. On restore, if no restored renderable tab matches it, the first
    	// renderable tab is selected.
    	nodo.seleccionado = seleccionado == null ? null : seleccionado.getElementId();
    	nodo.hijos = hijos;
    	return nodo;
    }

    private static DisenoUsuario.NodoLayout capturarVista(MUIElement placeholder) {
    	DisenoUsuario.NodoLayout nodo = new DisenoUsuario.NodoLayout();
    	nodo.tipo = DisenoUsuario.NodoLayout.TIPO_VISTA;
    	nodo.id = placeholder.getElementId();
    	// Hidden views are saved too, with abierta false, so a restore keeps them hidden in their
    	// place.
    	nodo.abierta = placeholder.isToBeRendered();
    	nodo.containerData = placeholder.getContainerData();
    	return nodo;
    }

    /** elementos con id terminado en {@code :*} */
    private static boolean esWildcard(MUIElement element) {
    	String id = element.getElementId();
    	return id != null && id.endsWith(SUFIJO_WILDCARD);
    }
    
    /** 
     * Aplica el layout guardado sobre la perspectiva pasada.
     *
     * Las vistas guardadas que aún no están abiertas se abren antes de
     * reconstruir.
     *
     * @return cantidad de vistas del guardado que no se encontraron en el modelo vivo
     */
    public int restaurarLayout(MPerspective perspective, DisenoUsuario.PerspectivaLayout layout) {
        // This must run before reconstruirModelo builds its placeholder index, so that views
        // opened here can be found there.
        abrirVistasFaltantes(perspective, layout);
        // a zoomed view (its stack maximized, the others minimized by the zoom), of this perspective or of another that
        // shares its views, would keep the restored layout hidden behind it: every element comes back restored
        MWindow modeloVentana = ventana.getService(MWindow.class);
        for (MUIElement elemento : modelService.findElements(modeloVentana == null ? perspective : modeloVentana, null, MUIElement.class, null)) {
            elemento.getTags().remove(IPresentationEngine.MAXIMIZED);
            elemento.getTags().remove(IPresentationEngine.MINIMIZED_BY_ZOOM);
            elemento.getTags().remove(IPresentationEngine.MINIMIZED);
        }
        // contenedores raíz del árbol reconstruido
        List<MPartSashContainerElement> nuevaRaiz = new ArrayList<>();
        // se apagan todos los hijos antes de reconstruir: los que sigan en el
        // layout recuperan su visibilidad al resolverse y al montarse
        for (MPartSashContainerElement hijo : copiaDe(perspective.getChildren())) {
            // Everything starts hidden. Resolved placeholders get their saved visibility back in
            // resolverNodo, and root containers are turned back on in montarPerspectiva. Children
            // left out of the layout stay hidden.
            hijo.setToBeRendered(false);
        }
        // y también los árboles de las ventanas desacopladas
        for (MWindow desacoplada : copiaDe(perspective.getWindows())) {
            for (MWindowElement hijo : copiaDe(desacoplada.getChildren())) {
                hijo.setToBeRendered(false);
            }
        }
        try {
            // nuevaRaiz is filled while rebuilding, so on an exception the finally block mounts
            // the part already built.
            return reconstruirModelo(perspective, layout, nuevaRaiz);
        } finally {
            // se monta lo que haya armado la reconstrucción, aun si esta falla
            montarPerspectiva(perspective, nuevaRaiz);
        }        
    }
    
    /**
     * Deja la perspectiva lista para pintarse tras la reconstrucción:
     * 1) corrige las solapas seleccionadas que ya no cuelgan de su stack;
     * 2) apaga los contenedores sin vistas;
     * 3) si hay árbol nuevo, apaga los hijos de la perspectiva que no forman parte de él;
     * 4) vuelve a prender los hijos que todavía no tienen widget, para que se rendericen;
     * 5) monta las ventanas desacopladas y pide un relayout diferido.
     * Los errores se registran sin propagarse.
     */
    private void montarPerspectiva(MPerspective perspective, List<MPartSashContainerElement> nuevaRaiz) {
    try {
        sanearElementosSeleccionados(perspective);
        ocultarContenedoresSinVistas(perspective);
        
        boolean hayArbolNuevo = !nuevaRaiz.isEmpty();
        for (MPartSashContainerElement hijo : copiaDe(perspective.getChildren())) {
            // When no root was resolved, nothing is hidden for being outside the tree. Only
            // children without a widget are toggled.
            if (hayArbolNuevo && !nuevaRaiz.contains(hijo)) {
                hijo.setToBeRendered(false);
            } else if (hijo.getWidget() == null) {
                // apagar y prender fuerza al renderer a crear el widget
            	hijo.setToBeRendered(false);
                hijo.setToBeRendered(true);
            }
        }
        montarVentanasDesacopladas(perspective);
        relayoutDiferido();
        } catch (Exception e) {
            // Errors are logged rather than thrown. An exception thrown from the finally block
            // would replace the result or exception coming from reconstruirModelo.
            LOGGER.error("Falló el montaje de la perspectiva tras restaurar el diseño: " + e.getMessage(), e);
        }
    }
    
    /**
     * Fuerza el renderizado de los hijos de cada ventana desacoplada que no
     * tienen widget pero sí alguna vista visible.
     */
    private void montarVentanasDesacopladas(MPerspective perspective) {
        for (MWindow desacoplada : copiaDe(perspective.getWindows())) {
            for (MWindowElement hijo : copiaDe(desacoplada.getChildren())) {
                // Windows whose children hold no visible view are not forced to render.
                if (hijo.getWidget() == null && tieneVistaViva(hijo)) {
                    hijo.setToBeRendered(false);
                    hijo.setToBeRendered(true);
                }
            }
        }
    }
    
    /**
     * Pide el relayout del shell de forma asíncrona en el hilo de la UI,
     * salvo que el shell ya se haya cerrado.
     */
    private void relayoutDiferido() {
        Shell shell = ventana.getShell();
        // The layout runs later on the UI thread, after the current model changes. The shell may
        // have been disposed by then, hence the check.
        shell.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (!shell.isDisposed()) {
                    shell.layout(true, true);
                }
            }
        });
    }
    
    /**
     * Abre las vistas guardadas como abiertas, tanto del árbol principal como
     * de las ventanas desacopladas, que todavía no tienen un placeholder en la
     * perspectiva. No hace nada si la ventana no tiene página activa.
     */
    private void abrirVistasFaltantes(MPerspective perspective, DisenoUsuario.PerspectivaLayout layout) {
        IWorkbenchPage page = ventana.getActivePage();
        if (page == null) {
            return;
        }
        Set<String> ids = new LinkedHashSet<>();
        recolectarVistasAbiertas(layout.raiz, ids);
        for (DisenoUsuario.VentanaDesacoplada desacoplada : hijosDe(layout.desacopladas)) {
            if (desacoplada.contenido != null) {
                recolectarVistasAbiertas(Collections.singletonList(desacoplada.contenido), ids);
            }
        }
        for (String id : ids) {
            // A view already present in the perspective is reused as it is, even if it is
            // currently hidden.
            if (!modelService.findElements(perspective, id, MPlaceholder.class, null).isEmpty()) {
                continue;
            }
            abrirVista(page, id);
        }
    }

    /** {@code elementId} de una vista puede ser {@code "viewId"} o {@code "viewId:secondaryId"} */
    private static void abrirVista(IWorkbenchPage page, String id) {
        // The id is split at the first colon: "a:b:c" gives viewId "a" and secondaryId "b:c".
        int separador = id.indexOf(':');
        String viewId = separador < 0 ? id : id.substring(0, separador);
        String secondaryId = separador < 0 ? null : id.substring(separador + 1);
        try {
            // A view that fails to open gets no placeholder, so reconstruirModelo later counts it
            // as not found.
            page.showView(viewId, secondaryId, IWorkbenchPage.VIEW_CREATE);
        } catch (PartInitException e) {
            LOGGER.warn("No se pudo abrir la vista " + id + " al restaurar el diseño: " + e.getMessage());
        }
    }

    private static void recolectarVistasAbiertas(List<DisenoUsuario.NodoLayout> nodos, Set<String> ids) {
        for (DisenoUsuario.NodoLayout nodo : hijosDe(nodos)) {
            if (DisenoUsuario.NodoLayout.TIPO_VISTA.equals(nodo.tipo)) {
                // A null abierta counts as open.
                if (nodo.esAbierta() && nodo.id != null) {
                    ids.add(nodo.id);
                }
            } else {
                // Any node that is not a view is searched through its hijos; a null list is
                // treated as empty.
                recolectarVistasAbiertas(nodo.hijos, ids);
            }
        }
    }

    /**
     * Resuelve cada nodo guardado reutilizando, por {@code elementId}, los
     * {@link MPlaceholder} vivos de la perspectiva; un nodo sin placeholder
     * vivo se salta. Cuelga de la perspectiva los elementos raíz resueltos,
     * los anota en {@code nuevaRaiz} y quita los hijos restantes que no tengan
     * vistas visibles.
     * Retorna el contador de vistas del guardado no encontradas.
     */
    private int reconstruirModelo(MPerspective perspective, DisenoUsuario.PerspectivaLayout layout,
    		List<MPartSashContainerElement> nuevaRaiz) {
    	ContextoRestauracion contexto = new ContextoRestauracion(indexarPlaceholdersPorId(perspective));
    	for (DisenoUsuario.NodoLayout nodo : hijosDe(layout.raiz)) {
    		MPartSashContainerElement elemento = resolverNodo(contexto, nodo);
    		if (elemento == null) {
    			continue;
    		}
    		// A reused element may already be a child of the perspective; the check avoids adding
    		// it a second time.
    		if (!perspective.getChildren().contains(elemento)) {
    			perspective.getChildren().add(elemento);
    		}
    		nuevaRaiz.add(elemento);
    	}
    	// se quitan los hijos que no forman parte del árbol nuevo y ya no tienen vistas visibles
    	for (int i = perspective.getChildren().size() - 1; i >= 0; i--) {
    		MPartSashContainerElement hijo = perspective.getChildren().get(i);
    		if (!nuevaRaiz.contains(hijo) && !tieneVistaViva(hijo)) {
    			hijo.setToBeRendered(false);
    			perspective.getChildren().remove(i);
    		}
    	}
    	// This runs after the main tree has consumed its placeholders. A view saved both in the
    	// main tree and in a detached window stays in the main tree and is counted here as not
    	// found.
    	restaurarDesacopladas(contexto, perspective, layout.desacopladas);
    	return contexto.noEncontradas;
    }

    /**
     * Reubica el contenido guardado de cada ventana desacoplada, con la
     * geometría ajustada a la pantalla: si el contenido resuelto ya cuelga de
     * algún contenedor se desacopla con {@link EModelService#detach}; si no,
     * se crea una ventana nueva para él.
     */
    private void restaurarDesacopladas(ContextoRestauracion contexto, MPerspective perspective,
    		List<DisenoUsuario.VentanaDesacoplada> desacopladas) {
    	for (DisenoUsuario.VentanaDesacoplada desacoplada : hijosDe(desacopladas)) {
    		if (desacoplada.contenido == null) {
    			continue;
    		}
    		MPartSashContainerElement contenido = resolverNodo(contexto, desacoplada.contenido);
    		if (contenido == null) {
    			continue;
    		}
    		// The saved geometry is clamped to the display before use.
    		Rectangle bounds = ajustarAPantalla(new Rectangle(desacoplada.x, desacoplada.y, desacoplada.width, desacoplada.height),
    				ventana.getShell().getDisplay().getBounds(), ventana.getShell().getBounds());
    		if (contenido.getParent() != null) {
    			// ya cuelga de un contenedor: se desacopla en sitio
    			modelService.detach(contenido, bounds.x, bounds.y, bounds.width, bounds.height);
    		} else {
    			desacoplarEnVentanaNueva(perspective, contenido, bounds);
    		}
    	}
    }

	private void desacoplarEnVentanaNueva(MPerspective perspective, MPartSashContainerElement contenido,
    		Rectangle bounds) {
    	// Only an MWindowElement can be a window child. Anything else is logged and not placed.
    	if (!(contenido instanceof MWindowElement)) {
    		LOGGER.warn("Contenido desacoplado de un tipo que no puede colgar de una ventana: " + contenido);
    		return;
    	}
    	// The geometry is set before the window is added to the perspective.
    	MTrimmedWindow ventanaNueva = modelService.createModelElement(MTrimmedWindow.class);
    	ventanaNueva.setX(bounds.x);
    	ventanaNueva.setY(bounds.y);
    	ventanaNueva.setWidth(bounds.width);
    	ventanaNueva.setHeight(bounds.height);
    	ventanaNueva.getChildren().add(((MWindowElement)contenido));
    	perspective.getWindows().add(ventanaNueva);
    }

    /**
     * Resuelve un nodo guardado al elemento equivalente, mutando el modelo
     * vivo: las vistas toman (o no) su {@link MPlaceholder} del pool; los
     * stacks y sashes se delegan a {@link #resolverStack} y
     * {@link #resolverSash}. Un tipo desconocido resuelve a null.
     */
    private MPartSashContainerElement resolverNodo(ContextoRestauracion contexto, DisenoUsuario.NodoLayout nodo) {
    	if (DisenoUsuario.NodoLayout.TIPO_VISTA.equals(nodo.tipo)) {
    		MPlaceholder ph = contexto.tomarPlaceholder(nodo.id);
    		if (ph != null) {
    			// The placeholder takes its saved visibility; a null abierta restores as visible.
    			ph.setToBeRendered(nodo.esAbierta());
    			return ph;
    		}
    		return null;
    	}
    	if (DisenoUsuario.NodoLayout.TIPO_STACK.equals(nodo.tipo)) {
    		return resolverStack(contexto, nodo);
    	}
    	if (DisenoUsuario.NodoLayout.TIPO_SASH.equals(nodo.tipo)) {
    		return resolverSash(contexto, nodo);
    	}
    	return null;
    }

    private MPartStack resolverStack(ContextoRestauracion contexto, DisenoUsuario.NodoLayout nodo) {
    	List<MPlaceholder> resueltos = new ArrayList<>();
    	for (DisenoUsuario.NodoLayout hijo : hijosDe(nodo.hijos)) {
    		// Stack children are taken as views by id without going through resolverNodo. A child
    		// node without an id is counted as not found.
    		MPlaceholder ph = contexto.tomarPlaceholder(hijo.id);
    		if (ph != null) {
    			ph.setToBeRendered(hijo.esAbierta());
    			resueltos.add(ph);
    		}
    	}
    	if (resueltos.isEmpty()) {
    		return null;
    	}
    	// The target stack is chosen from the current parent of the first resolved view.
    	MPartStack stack = stackDestino(contexto, resueltos.get(0));
    	for (MPlaceholder hijo : resueltos) {
    		modelService.move(hijo, stack);
    	}
    	// los resueltos quedan al final del stack, en el orden guardado
        List<MStackElement> hijos = stack.getChildren();
        // The saved views end up after any other tabs, in saved order. For example, stack [A, X,
        // B] with saved [B, A] becomes [X, B, A]. Removing them first makes the order come from
        // the saved list rather than from where move placed each tab.
        hijos.removeAll(resueltos);
        hijos.addAll(resueltos);
        stack.setContainerData(nodo.containerData);
        // This runs after the reordering, so the fallback picks the first renderable tab in its
        // final position.
        stack.setSelectedElement(solapaSeleccionada(stack, resueltos, nodo.seleccionado));
    	return stack;
    }

    /**
     * Reutiliza el stack vivo del primer hijo si no fue reclamado antes en
     * esta pasada; si no, crea uno nuevo.
     */
    private MPartStack stackDestino(ContextoRestauracion contexto, MPlaceholder primerHijo) {
    	MElementContainer padre = primerHijo.getParent();
    	// A live stack is reused at most once per pass. Two saved stacks whose first views share a
    	// live stack end up in separate stacks instead of merging.
    	if (padre instanceof MPartStack && contexto.reclamarStack((MPartStack)padre)) {
    		padre.setToBeRendered(true);
    		return (MPartStack)padre;
    	}
    	return modelService.createModelElement(MPartStack.class);
    }

    /**
     * La solapa guardada se selecciona sólo si se restauró renderizable; si
     * no, gana la primera del stack que sí se renderice.
     */
    private static MStackElement solapaSeleccionada(MPartStack stack, List<MPlaceholder> resueltos,
    		String idGuardado) {
    	for (MPlaceholder hijo : resueltos) {
    		if (Objects.equals(hijo.getElementId(), idGuardado) && hijo.isToBeRendered()) {
    			return hijo;
    		}
    	}
    	return primeroRenderizable(stack);
    }

    private static MStackElement primeroRenderizable(MPartStack stack) {
    	for (MStackElement hijo : stack.getChildren()) {
    		if (hijo.isToBeRendered()) {
    			return hijo;
    		}
    	}
    	return null;
    }

    private MPartSashContainerElement resolverSash(ContextoRestauracion contexto, DisenoUsuario.NodoLayout nodo) {
    	List<MPartSashContainerElement> resueltos = new ArrayList<>();
    	List<DisenoUsuario.NodoLayout> nodosResueltos = new ArrayList<>();
    	for (DisenoUsuario.NodoLayout hijo : hijosDe(nodo.hijos)) {
    		MPartSashContainerElement elemento = resolverNodo(contexto, hijo);
    		if (elemento != null) {
    			resueltos.add(elemento);
    			nodosResueltos.add(hijo);
    		}
    	}
    	if (resueltos.isEmpty()) {
    		return null;
    	}
    	if (resueltos.size() == 1) {
    		// un sash con un único hijo no hace falta: el hijo ocupa su lugar
            return resueltos.get(0);
    	}
    	MPartSashContainer sash = sashDestino(resueltos, nodo);
        sash.setContainerData(nodo.containerData);
    	
    	// cada hijo recupera el containerData de su nodo guardado
        for (int i = 0; i < resueltos.size(); i++) {
        	// resueltos and nodosResueltos are filled in pairs, so index i links an element to the
        	// node it came from. Both lists must grow together.
        	resueltos.get(i).setContainerData(nodosResueltos.get(i).containerData);
        }
    	return sash;
    }

    /**
     * Reutiliza el sash padre del primer hijo si sus hijos son exactamente los
     * pedidos, en el mismo orden; si no, crea un sash nuevo con los hijos.
     */
    private MPartSashContainer sashDestino(List<MPartSashContainerElement> resueltos, DisenoUsuario.NodoLayout nodo) {
    	MElementContainer padre = resueltos.get(0).getParent();
    	// A sash is reused only when its children already equal the resolved list in the same
    	// order, so reuse needs no reparenting.
    	if (padre instanceof MPartSashContainer && yaSonExactamenteSusHijos((MPartSashContainer)padre, resueltos)) {
    		MPartSashContainer reusado = (MPartSashContainer)padre;
    		// A null horizontal restores as vertical.
    		reusado.setHorizontal(Boolean.TRUE.equals(nodo.horizontal));
    		reusado.setToBeRendered(true);
    		return reusado;
    	}
    	MPartSashContainer nuevo = modelService.createModelElement(MPartSashContainer.class);
    	nuevo.setHorizontal(Boolean.TRUE.equals(nodo.horizontal));
    	nuevo.getChildren().addAll(resueltos);
    	return nuevo;
    }

    /**
     * Los hijos del posible padre deben ser exactamente los esperados y en el
     * mismo orden; no alcanza con ser subconjunto.
     */
    private static boolean yaSonExactamenteSusHijos(MPartSashContainer posiblePadre, List<MPartSashContainerElement> hijosEsperados) {
    	// List.equals compares size, order and each element, so [A, B] against [B, A] is false.
    	return posiblePadre.getChildren().equals(hijosEsperados);
    }

    /**
     * Índice de los placeholders vivos de la perspectiva por {@code elementId},
     * sin wildcards ni placeholders sin id. Si el guardado trae el mismo id dos
     * veces, la segunda no encuentra placeholder y se cuenta como no encontrada.
     */
    private Map<String, MPlaceholder> indexarPlaceholdersPorId(MPerspective perspective) {
    	Map<String, MPlaceholder> pool = new HashMap<>();
    	for (MPlaceholder ph : modelService.findElements(perspective, null, MPlaceholder.class, null)) {
    		// If two live placeholders share an id, the last one found takes the slot.
    		if (esWildcard(ph) || ph.getElementId() == null) {
    			continue;
    		}
    		pool.put(ph.getElementId(), ph);
    	}
    	return pool;
    }

    /**
     * Si la solapa seleccionada ya no cuelga del stack, se selecciona la
     * primera renderizable.
     */
    private void sanearElementosSeleccionados(MPerspective perspective) {
    	for (MPartStack stack : modelService.findElements(perspective, null, MPartStack.class, null)) {
    		MStackElement seleccionado = stack.getSelectedElement();
    		// The selected tab may have been moved to another stack during rebuilding.
    		if (seleccionado != null && !stack.getChildren().contains(seleccionado)) {
    			stack.setSelectedElement(primeroRenderizable(stack));
    		}
    	}
    }

    /**
     * Apaga recursivamente los stacks y sashes que no contienen ninguna vista
     * visible.
     * @param elemento raíz del subárbol a revisar
     * @return true si el subárbol contiene alguna vista visible
     */
    private boolean ocultarSiNoTieneVistas(MUIElement elemento) {
    	if (elemento instanceof MPlaceholder) {
    		// A placeholder counts only when it is rendered and is not a wildcard.
    		return elemento.isToBeRendered() && !esWildcard(elemento);
    	}
    	boolean tieneVistas = false;
    	if (elemento instanceof MElementContainer) {
    		for (Object hijo : copiaDe(((MElementContainer)elemento).getChildren())) {
    			// The non-short-circuit |= visits every child. Empty sibling containers are hidden
    			// even after a visible view has been found.
    			tieneVistas |= ocultarSiNoTieneVistas((MUIElement)hijo);
    		}
    	}
    	// Only stacks and sashes are hidden; placeholders and other containers keep their flag.
    	if (!tieneVistas && elemento.isToBeRendered() &&
    			(elemento instanceof MPartStack || elemento instanceof MPartSashContainer)) {
    		elemento.setToBeRendered(false);
    	}
    	return tieneVistas;
    }

    /**
     * Aplica {@link #ocultarSiNoTieneVistas} al árbol principal y a los de las
     * ventanas desacopladas de la perspectiva.
     */
    private void ocultarContenedoresSinVistas(MPerspective perspective) {
    	for (MUIElement hijo : copiaDe(perspective.getChildren())) {
    		ocultarSiNoTieneVistas(hijo);
    	}
    	for (MWindow desacoplada : copiaDe(perspective.getWindows())) {
    		for (MUIElement hijo : copiaDe(desacoplada.getChildren())) {
    			ocultarSiNoTieneVistas(hijo);
    		}
    	}
    }

    /** true si alguna vista del subárbol sigue marcada para renderizarse */
    private static boolean tieneVistaViva(MUIElement elemento) {
    	if (elemento instanceof MPlaceholder) {
    		return elemento.isToBeRendered() && !esWildcard(elemento);
    	}
    	if (elemento instanceof MElementContainer) {
    		for (Object hijo : ((MElementContainer)elemento).getChildren()) {
    			if (tieneVistaViva((MUIElement)hijo)) {
    				return true;
    			}
    		}
    	}
    	return false;
    }

    /**
     * Encaja la ventana dentro de la pantalla. Si el tamaño guardado no es
     * positivo se usa el del shell actual; el tamaño se limita al de la
     * pantalla y la posición se corre hacia adentro si cruza el borde.
     * @param bounds geometría guardada en el diseño
     * @param display área disponible del display
     * @param actual geometría actual del shell (fallback del tamaño)
     */
    public static Rectangle ajustarAPantalla(Rectangle bounds, Rectangle display, Rectangle actual) {
    	// For display (0, 0, 1920, 1080), saved (1800, 50, 400, 300) gives width 400 and x =
    	// max(0, min(1800, 1520)) = 1520. A saved width of 0 takes the shell width. A saved width
    	// of 2500 becomes 1920, and x becomes 0.
    	int width = Math.min(bounds.width > 0 ? bounds.width : actual.width, display.width);
    	int height = Math.min(bounds.height > 0 ? bounds.height : actual.height, display.height);
    	int x = Math.max(display.x, Math.min(bounds.x, display.x + display.width - width));
    	int y = Math.max(display.y, Math.min(bounds.y, display.y + display.height - height));
    	return new Rectangle(x, y, width, height);
    }

    /** Copia para recorrer una lista del modelo mientras se la modifica */
    private static <T> List<T> copiaDe(List<? extends T> original) {
    	return new ArrayList<>(original);
    }

    /** La lista recibida, o una vacía si es null */
    private static <T> List<T> hijosDe(List<T> hijos) {
    	// The empty list is immutable; callers only iterate over it.
    	return hijos == null ? Collections.emptyList() : hijos;
    }
    
	/** Estado de una pasada de restauración. */
    private static final class ContextoRestauracion {

    	/** placeholders vivos por elementId; se consumen al tomarse */
    	private final Map<String, MPlaceholder> pool;
    	/** stacks vivos ya reutilizados en esta pasada */
    	private final Set<MPartStack> stacksReclamados = new HashSet<>();
    	/** vistas del guardado sin placeholder disponible */
    	private int noEncontradas;

    	ContextoRestauracion(Map<String, MPlaceholder> pool) {
    		this.pool = pool;
    	}

    	/** El placeholder vivo de un nodo vista, o null (ya usado o ausente). */
    	MPlaceholder tomarPlaceholder(String id) {
    		// Removing the entry consumes the placeholder, so each live placeholder is placed at
    		// most once per pass. A null or repeated id returns null and is counted as not found.
    		MPlaceholder ph = pool.remove(id);
    		if (ph == null) {
    			noEncontradas++;
    		}
    		return ph;
    	}

    	/** Un stack vivo puede reutilizarse una sola vez por pasada. */
    	boolean reclamarStack(MPartStack stack) {
    		// Set.add returns false when the stack was already claimed in this pass.
    		return stacksReclamados.add(stack);
    	}
    }
}
