package com.brinovik.ftpos.help;

import com.brinovik.ftweb.help.Help;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;

/**
 * Builds the keyboard help rows from the plugin.xml contributions of all installed plugins. It
 * also keeps a map from each row's upper-cased alt key to its commandId.
 */
public class HelpModel {

	protected final Logger logger = Logger.getLogger(getClass());

	private List<Help> filas = new ArrayList<Help>();
	/**
	 * Maps an upper-cased alt key to a commandId. It only holds rows whose perspectiva is "*" or
	 * contains the current perspective id, and it is emptied on every rebuild.
	 */
	private final Properties cache = new Properties();
	private IPerspectiveDescriptor perspectiva;

	public void setFilas(final List<Help> filas) {
		// Keeps the given list itself, so buildFromExtensionRegistry later clears and sorts the
		// caller's list; it must be mutable.
		this.filas = filas;
	}
	/**
	 * Retorno los objetos helps que se cargaron  previamente con el método buildFromExtensionRegistry.
	 * @return lista de objetos {@link Help}
	 */
	public List<Help> getFilas() {
		// Returns the live list, not a copy.
		return this.filas;
	}
	/**
	 * Define la perspectiva de la que se quieren cargar los contextos de teclas.
	 * @param perspectiva descriptor de la perspectiva
	 */
	public void setPerspectiva(final IPerspectiveDescriptor perspectiva) {
		this.perspectiva = perspectiva;
	}


	public IPerspectiveDescriptor getPerspectiva() {
		return this.perspectiva;
	}

	/**
	 * Recorre todos los comandos del extension point org.eclipse.ui.commands
	 * y los agrupa por su id.
	 * @return coleccion de datos por clave
	 */
	private Hashtable<String, IConfigurationElement> getCmds() {
		final Hashtable<String, IConfigurationElement> listCmds = new Hashtable<String, IConfigurationElement>();
		for (final IExtension extension : Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.ui.commands").getExtensions()) {
			for (final IConfigurationElement e : extension.getConfigurationElements()) {
				// A later element with the same id replaces the earlier one. Hashtable throws
				// NullPointerException for an element without id.
				listCmds.put(e.getAttribute("id"), e);
			}
		}
		return listCmds;
	}

	/**
	 * Recorre todos las vista impactadas en el extension point org.eclipse.ui.views
	 * y las agrupa por su id.
	 * @return
	 */
	private Hashtable<String, IConfigurationElement> getViews() {
		final Hashtable<String, IConfigurationElement> listViews = new Hashtable<String, IConfigurationElement>();
		for (final IExtension v : Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.ui.views").getExtensions()) {
			for (final IConfigurationElement e : v.getConfigurationElements()) {
				listViews.put(e.getAttribute("id"), e);
			}
		}
		return listViews;
	}

	/**
	 * Recorre todos los handlers del extension point org.eclipse.ui.handlers y los agrupa por commandId.
	 * @return coleccion de datos agrupado
	 */
	private Hashtable<String, IConfigurationElement> getHandlers() {
		final Hashtable<String, IConfigurationElement> listHandlers = new Hashtable<String, IConfigurationElement>();
		for (final IExtension v : Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.ui.handlers").getExtensions()) {
			for (final IConfigurationElement e : v.getConfigurationElements()) {
				// Keyed by commandId, so when several handlers exist for one command the last one
				// read wins.
				listHandlers.put(e.getAttribute("commandId"), e);
			}
		}
		return listHandlers;
	}

	/**
	 * Keyed by commandId, and the first entry stored always wins. A command with an icon is taken
	 * directly. An iconless command is taken only if it has a "button" parameter. Toolbar commands
	 * only fill ids still free, and only when they carry an icon.
	 */
	private Hashtable<String, IConfigurationElement> getMenus() {
		final Hashtable<String, IConfigurationElement> listMenus = new Hashtable<String, IConfigurationElement>();
		for (final IExtension m : Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.ui.menus").getExtensions()) {
			for (final IConfigurationElement t : m.getConfigurationElements()) {
				for (final IConfigurationElement e : t.getChildren("command")) {
					//Determinar si la etiqueta no tiene el atributo icon o icono basico y que de todas formas
					//el comando no haya sido agregado: entonces lasegura que se debe recorer otra vez la etiqueta
					//para verificar que tiene la descripcion del mensaje en el parametro button
					if (e.getAttribute("icon") == null || listMenus.get(e.getAttribute("commandId")) != null) {
						for (final IConfigurationElement p : e.getChildren("parameter")) {
							if (p.getAttribute("name").equals("button") && listMenus.get(e.getAttribute("commandId")) == null) {
								listMenus.put(e.getAttribute("commandId"), e);
							}
						}
					}
					else {
						listMenus.put(e.getAttribute("commandId"), e);
					}
				}
				for (final IConfigurationElement b : t.getChildren("toolbar")) {
					for (final IConfigurationElement e : b.getChildren("command")) {
						if (e.getAttribute("icon") != null && listMenus.get(e.getAttribute("commandId")) == null) {
							listMenus.put(e.getAttribute("commandId"), e);
						}
					}
				}
			}
		}
		return listMenus;
	}

	/**
	 * Recorre todos las perspectivas cargadas en los puntos de extension por su identificador
	 * @return
	 */
	private Hashtable<String, IConfigurationElement> getPerspectives() {
		final Hashtable<String, IConfigurationElement> listPerspectivas = new Hashtable<String, IConfigurationElement>();
		for (final IExtension p : Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.ui.perspectives").getExtensions()) {
			for (final IConfigurationElement e : p.getConfigurationElements()) {
				listPerspectivas.put(e.getAttribute("id"), e);
			}
		}
		return listPerspectivas;
	}

	/**
	 * Keeps whole extensions because the contributor name of each one becomes the plugin of its
	 * rows.
	 */
	private List<IExtension> getBindings() {
		final List<IExtension> listBindings = new ArrayList<IExtension>();
		for (final IExtension b : Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.ui.bindings").getExtensions()) {
			listBindings.add(b);
		}
		return listBindings;
	}

	/**
	 * Metodo que ordena los helps por el atributo orden
	 */
	private void ordenar() {
		// Collections.sort is stable, so rows with equal orden keep their registry order.
		Collections.sort(this.filas, new Comparator<Help>() {
			@Override
			public int compare(final Help o1, final Help o2) {
				return o1.getOrden().compareTo(o2.getOrden());
			}
		});
	}

	/**
	 *
	 * Método que construye los objetos Helps a través del extension point org.eclipse.ui.bindings cargando las siguientes propiedades:
	 * 	 -	identificador del comando.
	 *   -	Tecla de atajo.
	 *   -	nombre del plugin.
	 *   - ruta del icono.
	 *   - perspectiva (donde debe cargar las teclas).
	 *   - grupo.
	 *   -	alt (tecla).
	 *   - orden.
	 *   - descripcion que se muestra al usuario en la vista.
	 * @return lista de objetos tipo Help
	 */
	public List<Help> buildFromExtensionRegistry() {
		this.logger.debug("buildFromExtensionRegistry (se leen los plugin.xml de todos los m\u00f3dulos instalados)");
		final Hashtable<String, IConfigurationElement> listCmds = getCmds();
		final Hashtable<String, IConfigurationElement> listViews = getViews();
		final Hashtable<String, IConfigurationElement> listHandlers = getHandlers();
		final Hashtable<String, IConfigurationElement> listMenus = getMenus();
		final Hashtable<String, IConfigurationElement> listPerspectivas = getPerspectives();
		final List<IExtension> listBindings = getBindings();

		// Both are cleared so repeated builds do not accumulate rows, and alt keys from a previous
		// perspective disappear.
		this.filas.clear();
		this.cache.clear();

		final IContextService contextService = PlatformUI.getWorkbench().getService(IContextService.class);
		final Collection activeContext = contextService.getActiveContextIds();
		// With no perspective every contextId starts with "", so only bindings of active contexts
		// survive the filter below.
		final String perspectiveId = (this.perspectiva) != null ? this.perspectiva.getId() : "";

		for (final IExtension b : listBindings) {
			for (final IConfigurationElement e : b.getConfigurationElements()) {
				// Only bindings with at least one help child produce a row.
				if (e.getChildren("help").length != 0) {
					final String contextId = e.getAttribute("contextId");
					// A context that starts with the perspective id is kept only while active;
					// other contexts are always kept. With perspective "a.b", "a.b.edit" needs to
					// be active, while "x.y" always passes.
					if (!contextId.startsWith(perspectiveId) || activeContext.contains(contextId)) {
						String handler = null;
						final Help help = new Help();
						help.setCommandId(e.getAttribute("commandId"));
						// Only M1 and M3 are renamed. For example "M1+M3+F" shows as "Ctrl+Alt+F",
						// while M2 and M4 stay as written.
						help.setTecla(e.getAttribute("sequence").replaceAll("M3", "Alt").replaceAll("M1", "Ctrl"));
						help.setPlugin(b.getContributor().getName());
						// With several help children the last one sets alt, grupo and perspectiva.
						// A non-numeric orden makes Integer.valueOf throw NumberFormatException.
						for (final IConfigurationElement p : e.getChildren("help")) {
							help.setAlt(p.getAttribute("alt"));
							help.setGrupo(p.getAttribute("grupo"));
							help.setPerspectiva(p.getAttribute("perspectiva"));
							if (p.getAttribute("orden") != null) {
								help.setOrden(Integer.valueOf(p.getAttribute("orden")));
							}
						}
						if (listCmds.containsKey(e.getAttribute("commandId"))) {
							final IConfigurationElement c = listCmds.get(e.getAttribute("commandId"));
							if (help.getDescripcion() == null || help.getDescripcion().equals("")) {
								// Falls back to the command name when it has no description.
								help.setDescripcion(c.getAttribute("description") == null ? c.getAttribute("name") : c.getAttribute("description"));
							}
							handler = c.getAttribute("defaultHandler");
						}
						else {
							help.setDescripcion("...");
						}
						// The command's defaultHandler takes precedence over a class from
						// org.eclipse.ui.handlers.
						if (handler == null && listHandlers.containsKey(e.getAttribute("commandId"))) {
							final IConfigurationElement c = listHandlers.get(e.getAttribute("commandId"));
							handler = c.getAttribute("class");
						}
						if (listMenus.containsKey(e.getAttribute("commandId"))) {
							final IConfigurationElement c = listMenus.get(e.getAttribute("commandId"));
							help.setIcono(c.getAttribute("icon"));
							// The menu tooltip replaces the description taken from the command,
							// even when the tooltip is absent.
							help.setDescripcion(c.getAttribute("tooltip"));
							//para esta variante la descripcion debe ser tomada del parametro
							if (c.getAttribute("icon") == null) {
								for (final IConfigurationElement btn : c.getChildren("parameter")) {
									if (btn.getAttribute("name").equals("button")) {
										help.setTextButton(c.getAttribute("label"));
										help.setListenerButton(btn.getAttribute("value"));
									}
								}
							}

						}
						if (handler != null) {
							// View ids are matched against the lower-cased handler name, while
							// perspectives use it as is. Both apply only when no menu icon was
							// found.
							if (listViews.containsKey(handler.toLowerCase()) && help.getIcono() == null) {
								final IConfigurationElement c = listViews.get(handler.toLowerCase());
								help.setIcono(c.getAttribute("icon"));
								help.setVista(true);
							}
							if (listPerspectivas.containsKey(handler) && help.getIcono() == null) {
								final IConfigurationElement c = listPerspectivas.get(handler);
								help.setIcono(c.getAttribute("icon"));
							}
						}
						this.filas.add(help);
						// The alt key is cached only for rows valid in every perspective ("*") or
						// whose perspectiva contains the current id as a substring.
						if (help.getAlt() != null && help.getPerspectiva() != null && (help.getPerspectiva().equalsIgnoreCase("*") || (this.perspectiva != null && help.getPerspectiva().indexOf(getPerspectiva().getId()) > -1))) {
							this.cache.setProperty(help.getAlt().toUpperCase(), help.getCommandId());
						}
					}
				}
			}
		}
		/**
		 * Ordena los helps de este modulo
		 */
		ordenar();
		return this.filas;
	}

	public String getCommandId(final String keyAlt) {
		// keyAlt must be upper-case to match the stored keys; returns null when nothing is mapped.
		return this.cache.getProperty(keyAlt);
	}
}
