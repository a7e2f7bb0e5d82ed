/*
 * Feeds LocationEvents to WebView.changing and reads back doit to learn which addresses each view
 * lets through. Both views share one BrowserModel that BrowserController.init fills from faked
 * settings: one allowed address, and the concentrator address ending in CR LF. The view ID given
 * through the faked IViewSite picks which address list applies.
 */
package com.brinovik.ftpos.plugin.browser;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.plugin.browser.controllers.BrowserController;
import com.brinovik.ftpos.plugin.browser.model.BrowserModel;
import com.brinovik.ftpos.plugin.browser.views.WebView;
import com.brinovik.parametro.manager.IParametroProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.junit.After;
import org.junit.Test;

/**
 * The embedded browser navigates only within the addresses its settings allow: the www view within
 * the allowed URLs, the zweb view within the concentrator's URL. Anything else is stopped with a
 * warning; blank pages and scripts always pass.
 */
public class WebViewTest {

	private final Shell shell = new Shell(Display.getDefault());
	/**
	 * Kept so tearDown can restore the global provider after the test registers its fake.
	 */
	private final IParametroProvider parametros = ParametroProvider.getInstance();

	@After
	public void tearDown() {
		Fakes.close(shell);
		ParametroProvider.registerInstance(parametros);
	}

	private WebView vista(String id, BrowserModel model) throws Exception {
		WebView view = new WebView();
		view.init(fake(IViewSite.class, Map.of("getId", a -> id)));
		view.setBrowserModel(model);
		return view;
	}

	private boolean navega(WebView view, String location) {
		LocationEvent event = new LocationEvent(shell);
		event.location = location;
		// doit starts true as SWT sends it, and changing clears it to stop navigation, so the
		// returned value is the view's verdict.
		event.doit = true;
		view.changing(event);
		return event.doit;
	}

	@Test
	public void soloSeNavegaDentroDeLasDireccionesPermitidas() throws Exception {
		HashMap<String, String> permitidas = new HashMap<>();
		permitidas.put("https://turnos.example", "Turnos");
		ParametroProvider.registerInstance(fake(IParametroProvider.class, Map.of(
				"getUrlsPermitidas", a -> permitidas,
				"getUrlFtweb", a -> "http://concentrador.example/ftweb\r\n")));
		BrowserModel model = new BrowserModel();
		BrowserController controller = new BrowserController();
		controller.setBrowserModel(model);
		controller.init();

		WebView www = vista(PerspectiveWww.ID_VIEW, model);
		WebView zweb = vista(PerspectiveZweb.ID_VIEW, model);
		assertEquals("[true, true, false, false, true, true]", Arrays.toString(new boolean[] {
				navega(www, "https://turnos.example/agenda?dia=1"),
				navega(www, "https://turnos.example"),
				navega(www, "https://turnos.example.otro.com/"),
				navega(www, "http://concentrador.example/ftweb/inicio"),
				navega(www, "about:blank"),
				navega(www, "javascript:void(0)") }));
		assertEquals("[true, false]", Arrays.toString(new boolean[] {
				navega(zweb, "http://concentrador.example/ftweb/inicio"),
				navega(zweb, "https://turnos.example/agenda") }));
	}
}
