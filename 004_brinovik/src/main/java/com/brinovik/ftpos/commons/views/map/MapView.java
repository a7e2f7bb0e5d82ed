package com.brinovik.ftpos.commons.views.map;

import com.brinovik.ftpos.commons.browser.FTPosBrowserHelper;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftweb.gestion.modelo.Direccion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Muestra un mapa que permite visualizar marcas
 * y centrarse en ellas o en una direccion por defecto
 * 
 */
public class MapView extends ControlledView<MapView> implements ProgressListener {

	/**
	 * Chooses what activation and deactivation do; null chooses by marker count.
	 */
	public enum ActionOnActivate {
		ZOOM_TO_FIT, CENTER_TO_DEFAULT
	}

	@Deprecated
	public static final String ID = null;

	private String defaultMapCenterAddress;
	private Composite browserComposite;
	private Browser browser;
	private MapClickListener mapClickListener;
	/**
	 * Holds scripts issued while the browser is absent or disposed, in order. create hands them to
	 * afterInitialize.
	 */
	private List<String> offlineScripts = new ArrayList<String>();
	/**
	 * Keyed by marker id, so a later add with the same id replaces the earlier one. completed
	 * redraws every entry.
	 */
	private final Map<String,Marker> markers = new HashMap<String,Marker>();
	protected ActionOnActivate actionOnActivate;

	@Deprecated
	@Override
	public String getId() {
		return null;
	}
	@Deprecated
	@Override
	public void setId(String id) {
	}

	public void setActionOnActivate(ActionOnActivate actionOnActivate) {
		this.actionOnActivate = actionOnActivate;
	}

	/**
	 * @param defaultMapCenterAddress
	 *            the defaultMapCenterAddress to set
	 */
	public void setDefaultMapCenterAddress(Direccion defaultMapCenterAddress) {
		// A null Direccion gives a null address, which leaves the page placeholder unreplaced.
		String address = DireccionMapHelper.getAddress(defaultMapCenterAddress);
		setDefaultMapCenterAddress(address);
	}

	/**
	 * @param defaultMapCenterAddress
	 *            the defaultMapCenterAddress to set
	 */
	public void setDefaultMapCenterAddress(String defaultMapCenterAddress) {
		// This is only read when create builds the page, so set it before create.
		this.defaultMapCenterAddress = defaultMapCenterAddress;
	}

	/**
	 * Remove the {@link Marker} with the given id from the map
	 *
	 * @param id
	 */
	public void removeMarker(String id) {
		// An empty id returns before the map or the browser is touched.
		if (StringUtils.isEmpty(id)) {
			//Was not added
			return;
		}

		//Removes from offline list
		markers.remove(id);

		//Create Script
		StringBuilder script = new StringBuilder();

		script.append("removeMarker('");
		script.append(StringEscapeUtils.escapeJavaScript(id));
		script.append("');");

		executeInBrowser(script.toString());
	}

	/**
	 * Remove all {@link Marker} added into the map
	 */
	public void removeAllMarkers() {
		markers.clear();

		String script = "removeAllMarkers();";

		executeInBrowser(script);
	}

	/**
	 * Adds a marker to the map with the given id
	 * and generates the google map information from
	 * the address
	 * 
	 * @param id
	 * @param direccion
	 */
	public void addMarker(String id, Direccion direccion) {
		addMarker(id, direccion, null);
	}

	/**
	 * Adds a marker to the map with the given id
	 * and generates the google map information from
	 * the address and also its color
	 * 
	 * @param id
	 * @param direccion
	 * @param color
	 */
	public void addMarker(String id, Direccion direccion, MarkerColor color) {
		String address = DireccionMapHelper.getAddress(direccion);
		String info = DireccionMapHelper.getInfoAddress(direccion);
		addMarker(id, address, info, color);
	}

	/**
	 * Adds a marker to the map with the given id, address and information for
	 * this address.
	 * 
	 * @param id
	 * @param address
	 *            the address to be represented by the marker
	 * @param info
	 *            information to be shown in the marker
	 */
	public void addMarker(String id, String address, String info) {
		addMarker(id, address, info, null);
	}

	/**
	 * Adds a marker to the map with the given id, address, information for this
	 * address and the color for the marker.
	 * 
	 * @param id
	 * @param address
	 *            the address to be represented by the marker
	 * @param info
	 *            information to be shown in the marker
	 * @param color
	 *            the marker's color to represent marks with different
	 *            importance, e.g: serious breakdown, giving it red.
	 */
	public void addMarker(String id, String address, String info, MarkerColor color) {
		// The marker is stored before the address check. A marker with an empty address is kept
		// and counts for centerMap, but it is never drawn.
		markers.put(id, new Marker(id, address, info, color));
		if (StringUtils.isEmpty(address)) {
			// Was not added
			return;
		}

		// Create Script
		StringBuilder script = new StringBuilder(2000);

		script.append("addMarker('");
		script.append(StringEscapeUtils.escapeJavaScript(id));
		script.append("','");
		script.append(StringEscapeUtils.escapeJavaScript(address));
		script.append("', '");
		// A null info becomes the text null in the script.
		script.append(StringEscapeUtils.escapeJavaScript(info));
		// Without a color the script call takes three arguments.
		if (color != null) {
			script.append("', '");
			String icon = getIconFile(color);
			// The icon URL is a fixed constant and is written unescaped.
			script.append(icon);
		}
		script.append("');");

		// Adds into the map
		executeInBrowser(script.toString());
	}

	/**
	 * Adds an area vertix to the following search.
	 */
	public void addAreaVertix(String id, String address) {
		// Vertices are not kept in markers, so completed does not redraw them.
		if (StringUtils.isEmpty(address)) {
			// Was not added
			return;
		}

		// Create Script
		StringBuilder script = new StringBuilder(2000);

		script.append("addAreaVertix('");
		script.append(StringEscapeUtils.escapeJavaScript(id));
		script.append("','");
		script.append(StringEscapeUtils.escapeJavaScript(address));
		script.append("');");

		// Adds into the map
		executeInBrowser(script.toString());
	}

	/**
	 * Removes the area with the given ID
	 */
	public void removeArea(String id) {
		// Create Script
		StringBuilder script = new StringBuilder(2000);

		script.append("removeArea('");
		script.append(StringEscapeUtils.escapeJavaScript(id));
		script.append("');");

		// Adds into the map
		executeInBrowser(script.toString());
	}

	/**
	 * Gets the file for the given color
	 * 
	 * @param color
	 * @return
	 */
	private String getIconFile(MarkerColor color) {
		// Every color maps to a dot icon, and anything unmatched falls back to red.
		switch (color) {
		case BLUE:
			return "http://www.google.com/intl/en_us/mapfiles/ms/micons/blue-dot.png";
		case GREEN:
			return "http://www.google.com/intl/en_us/mapfiles/ms/micons/green-dot.png";
		case ORANGE:
			return "http://www.google.com/intl/en_us/mapfiles/ms/micons/orange-dot.png";
		case PINK:
			return "http://www.google.com/intl/en_us/mapfiles/ms/micons/pink-dot.png";
		case PURPLE:
			return "http://www.google.com/intl/en_us/mapfiles/ms/micons/purple-dot.png";
		case RED:
			return "http://www.google.com/intl/en_us/mapfiles/ms/micons/red-dot.png";
		case YELLOW:
			return "http://www.google.com/intl/en_us/mapfiles/ms/micons/yellow-dot.png";
		default:
			return "http://www.google.com/intl/en_us/mapfiles/ms/micons/red-dot.png";
		}
	}

	/**
	 * Centers the map in the default address
	 */
	public void centerMapToDefaultAddress() {
		executeInBrowser("centerMapToDefaultAddress();");
	}

	/**
	 * Will calculate the zoom and center to fit all the markers
	 */
	public void zoomToFit() {
		executeInBrowser("zoomToFit();");
	}

	/**
	 * Generates an address sequence with the atributes of the given
	 * {@link Direccion} and then centers the map in that address
	 * 
	 * @param direccion
	 */
	public void centerMap(Direccion direccion) {
		String address = DireccionMapHelper.getAddress(direccion);
		centerMap(address);
	}
	/**
	 * Centers the map in the given address
	 * 
	 * @param address
	 */
	public void centerMap(String address) {
		if (StringUtils.isNotEmpty(address)) {
			executeInBrowser(new StringBuilder("centerMap").append("('").append(StringEscapeUtils.escapeJavaScript(address)).append("');").toString());
        }
	}

	/**
	 * Cleans the map and centers the map in the default center address
	 */
	public void reset() {
		// The queue is cleared first. When offline, the removal and centering are then the only
		// scripts left queued.
		resetOfflineScripts();
		removeAllMarkers();
		centerMapToDefaultAddress();
	}

	private boolean isOffline() {
		// Before create the browser is null, so every call is queued.
		if (isDisposed() || browser == null || browser.isDisposed()) {
			return true;
		}

		return false;
	}

	private void resetOfflineScripts() {
		offlineScripts = new ArrayList<String>();
	}

	private boolean executeInBrowser(final String script) {
		// Both branches return true, so callers cannot tell queued from sent.
		if (isOffline()) {
			offlineScripts.add(script);

			return true;
		}

		// asyncExec runs the script later on the UI thread, which lets callers on any thread use
		// these methods.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				browser.execute(script);
			}
		});
		return true;
	}

    @Override
    public void create(Composite parent) {
    		this.parent = parent;
        browserComposite = FTPosBrowserHelper.buildBrowser(
                parent,
                null,
                null,
                getCenteredMapHtml(),
                null,
                this,
                null,
                null
                );

        if (browserComposite instanceof Browser) {
            browser = (Browser) browserComposite;
            // The function keeps the current queue list. A new list is started next, so later
            // offline scripts are not added to the list being replayed.
            new AfterInitializeFunction(browser, offlineScripts);
            offlineScripts = new ArrayList<String>();
            // A listener set before create is registered here; later ones are registered by
            // setMapClickListener.
            if (mapClickListener!=null) {
            	new AddressFoundFunction(browser, mapClickListener);
            }
        }
    }

    /**
     * A method that is called when the navigation to a new location is complete
     * or being faked because the 'stop' method was invoked while the navigation
     * was still in progress.
     * 
     * @param event
     */
	public void completed(ProgressEvent event) {
		// After loaded, add the marker again
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// addMarker puts under keys that already exist, which does not change the map's
				// structure, so iterating here is allowed.
				for (Marker m : markers
						.values()) {
					addMarker(m.id, m.address, m.info,
							m.color);
				}
				// and frames them as an activation does: one before the page was up was lost
				centerMap();
			}
		});
	}

	public void changed(ProgressEvent event) {
	}

	public void setMapClickListener(MapClickListener mapClickListener) {
		this.mapClickListener = mapClickListener;
		// When offline the listener is only stored, and create registers it.
		if (!isOffline()) {
			new AddressFoundFunction(browser, mapClickListener);
		}
	}

	private String getCenteredMapHtml() {
		String html = getMapHtml();

		// Replaces tags
		if (html != null && StringUtils.isNotEmpty(defaultMapCenterAddress)) {
			// The address is inserted literally, so "$" and "\" in it are kept as written.
			html = html.replace("{MAP_CENTER}", defaultMapCenterAddress);
		}

		return html;
	}

	private String getMapHtml() {
		StringBuilder contents = new StringBuilder();
		try {
			// use buffering, reading one line at a time
			String mapFile = new StringBuilder(MapView.class.getPackage()
					.getName().replaceAll("\\.", "/")).append("/map.html")
					.toString();
			InputStream stream = getClass().getClassLoader()
					.getResourceAsStream(mapFile);
			// Reads with the platform default charset.
			InputStreamReader isr = new InputStreamReader(stream);
			BufferedReader input = new BufferedReader(isr);
			try {
				String line = null; // not declared within while loop
				/*
				 * readLine is a bit quirky : it returns the content of a line
				 * MINUS the newline. it returns null only for the END of the
				 * stream. it returns an empty String if two newlines appear in a
				 * row.
				 */
				while ((line = input.readLine()) != null) {
					contents.append(line);
					contents.append(System.getProperty("line.separator"));
				}
			} finally {
				input.close();
			}
		} catch (IOException ex) {
			// On a read error, whatever was read so far is returned.
			ex.printStackTrace();
		}

		return contents.toString();
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.commons.views.ControlledView#onActivation()
	 */
	@Override
	public void onActivation() {
		centerMap();
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.commons.views.ControlledView#onDeactivation()
	 */
	@Override
	public void onDeactivation() {
		super.onDeactivation();
		centerMap();
	}

	private void centerMap() {
		if (actionOnActivate != null) {
			if (ActionOnActivate.CENTER_TO_DEFAULT.equals(actionOnActivate)) {
				centerMapToDefaultAddress();
			} else if (ActionOnActivate.ZOOM_TO_FIT.equals(actionOnActivate)) {
				zoomToFit();
			}
		} else {
			// With no explicit action, a map without markers centers on the default; otherwise it
			// fits all markers.
			if (markers.isEmpty()) {
				centerMapToDefaultAddress();
			} else {
				zoomToFit();
			}
		}
	}

    /**
     * Keeps the arguments of addMarker so the marker can be redrawn after a page load.
     */
    private class Marker {

        String id;
        String address;
        String info;
        MarkerColor color;

        Marker(String id, String address, String info, MarkerColor color) {
            this.id = id;
            this.address = address;
            this.info = info;
            this.color = color;
        }
    }
}
