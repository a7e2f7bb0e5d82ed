/*
 * Keeps a news web view in step with the sales operation. By default it shows the news URL from
 * the parameters, and when the invoicing model loads a rescue it switches to the observations URL
 * of the rescued voucher. init registers a view-creation listener and two Publisher handlers, and
 * it uses noticiaView at once, so setNoticiaView must run first. urlDelComprobante is the only
 * shared state: non-null means a voucher URL is on screen and null means the parameter URL is.
 */
package com.brinovik.ftpos.plugin.ventas.noticia;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.ICreateViewPartListener;
import com.brinovik.ftpos.commons.views.WebView;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.operacion.OperacionController;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionLoad;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.valores.modelo.Valor;

import org.apache.log4j.Logger;
import org.eclipse.ui.PartInitException;

public class NoticiaController {

	/**
	 * Loaded when returning to the parameters finds no news URL configured, so the voucher page
	 * does not stay visible.
	 */
	private static final String URL_EN_BLANCO = "about:blank";

	private final Logger logger = Logger.getLogger(NoticiaController.class);

	private WebView noticiaView;

	/**
	 * Url del comprobante que se esta mostrando, o null si se muestra la del parametro
	 */
	private String urlDelComprobante;

	public void init() {
		noticiaView.addCreationListener(new ICreateViewPartListener<WebView>() {

			@Override
			public void viewCreated(WebView viewPart) {
				// A view created after a load event still picks up the voucher URL chosen earlier.
				// Unlike volverAUrlDelParametro, a missing parameter URL leaves the view untouched
				// here instead of loading the blank page.
				String uri = urlDelComprobante != null ? urlDelComprobante : getUrlDelParametro();
				if (uri != null) {
					viewPart.setUrl(uri);
				}
			}
		});

		/**
		 * Cuando llega un rescate mostrar url si lo hace el facturador
		 */
		Publisher.addHandler(new EventHandler<OperacionLoad>(OperacionLoad.class) {

			@Override
			public void postEvent(OperacionLoad e) {
				// Loads from other models, or non-rescue loads of the invoicing model, are ignored
				// and leave the current URL in place.
				if (esRescateDelFacturador(e.getSource())) {
					mostrarUrlDelRescate(e.getSource());
				}
			}
		});

		/**
		 * Cuando se resetea una operacion, mostrar el url del parametro
		 */
		Publisher.addHandler(new EventHandler<OperacionReset>(OperacionReset.class) {

			@Override
			public void postEvent(OperacionReset e) {
				volverAUrlDelParametro();
			}
		});
	}

	private boolean esRescateDelFacturador(OperacionModel model) {
		// Identity comparison: the source must be the very model instance held by
		// OperacionController, not merely an equal one.
		if (model != null && model == OperacionController.getInstance().getModelFacturador() && model.isRescate()) {
			return true;
		}
		return false;
	}

	private void mostrarUrlDelRescate(OperacionModel model) {
		// Only the first rescued operation is consulted. If it, its voucher or the voucher URL is
		// missing, the view returns to the parameter URL.
		String uri = getUrlDeObservaciones(model.getPrimeraOperacionRescatada());

		if (uri == null) {
			volverAUrlDelParametro();
		} else {
			mostrarUrlDelComprobante(uri);
		}
	}

	private String getUrlDeObservaciones(Operacion operacionRescatada) {
		Valor comprobante = operacionRescatada != null ? operacionRescatada.getComprobante() : null;
		return comprobante != null ? comprobante.getUrlNoticiasDeObservaciones() : null;
	}

	private void mostrarUrlDelComprobante(String uri) {
		// Repeated loads of the same voucher neither reload the page nor bring the view forward
		// again.
		if (uri.equals(urlDelComprobante)) {
			return;
		}
		urlDelComprobante = uri;
		noticiaView.setUrl(uri);
		activarVista();
	}

	private void volverAUrlDelParametro() {
		// Already on the parameter URL, so a reset changes nothing, including when no voucher was
		// ever shown.
		if (urlDelComprobante == null) {
			return;
		}
		urlDelComprobante = null;

		String uri = getUrlDelParametro();
		noticiaView.setUrl(uri != null ? uri : URL_EN_BLANCO);
	}

	private void activarVista() {
		// Only a switch to a voucher URL activates the view. A failure to show it is only logged,
		// and the URL set just before stays loaded.
		try {
			RCPUtils.showView(NoticiaView.ID);
		} catch (PartInitException e) {
			logger.error("No se pudo activar la vista Noticias", e);
		}
	}

	private String getUrlDelParametro() {
		return Parametro.getManagerInstance().getUrlNoticias();
	}

	public void setNoticiaView(WebView noticiaView) {
		this.noticiaView = noticiaView;
	}

	public WebView getNoticiaView() {
		return noticiaView;
	}

}
