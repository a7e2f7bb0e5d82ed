package com.brinovik.ftpos.plugin.ventas.prototipo;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.prototipo.PrototipoController;
import com.brinovik.ftpos.commons.prototipo.PrototipoModel;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPreConfirm;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoItemValorSelection;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoValorSelection;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.prototipos.modelo.Prototipo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicional;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class PrototipoVentasController extends PrototipoController{

	private transient Logger logger = Logger.getLogger(PrototipoVentasController.class);
	
	
	/**
	 * Inicializa todos los eventHandler
	 */
	public void init() {
		
		/********** Handler de operacion **************/
		Publisher.addHandler(new EventHandler<OperacionPreConfirm>(OperacionPreConfirm.class){
			@Override
			public void preEvent(OperacionPreConfirm e) {
				logger.debug("PRE Confirmar operacion");
				// Runs in the pre phase so that cancelling the event stops the confirmation while
				// prototype data is invalid and the window gave no result.
				if (!validaPrototipo(e.getSource().getOperacion())) {
					e.cancelar();
				}
			}
		});

		/******** Abre (o activa) los prototipos ***********/
		Publisher.addHandler(new EventHandler<PrototipoValorSelection>(PrototipoValorSelection.class) {
			@Override
			public void runEvent(PrototipoValorSelection e) {
				// Only the first Valor of the adapter is opened here; other valores of the
				// operation are not.
				openPrototipo(e.getSource().getPrimerValor(), e.getSoloEntidadesValor(), e.getSoloInvalidos(),
							  e.getOperacion(), e.isSoloIncompletos());
			}
		});

		/******** Abre (o activa) los prototipos del item valor ***********/
		Publisher.addHandler(new EventHandler<PrototipoItemValorSelection>(PrototipoItemValorSelection.class) {
			@Override
			public void runEvent(PrototipoItemValorSelection e) {
				// On this path codeBarReader is always false, whatever the event holds.
				openPrototipo(e.getSource(), e.getCantidadMaxima(), e.isFromActionButtom(), e.getSoloInvalidos(), e.getOperacion(), false); 
			}
		});
		
		/******* Con cada reseteo de operación se resetean los prototipos *****/
		Publisher.addHandler(new EventHandler<OperacionReset>(OperacionReset.class) {
			@Override
			public void postEvent(OperacionReset e) {
				// Runs in the post phase, after the operation reset, so the prototype state is
				// cleared for the next operation.
				reset();
			}
		});		
	}
	
	/**
	 * Valida los prototipos de la operacion. Si hay datos invalidos avisa y muestra la ventana de prototipos.
	 * @return false si la ventana de prototipos no devolvio resultado, true en caso contrario.
	 */
	@SuppressWarnings("unchecked")
	private boolean validaPrototipo(Operacion operacion){
		// An empty list means all prototype data is valid, and confirmation goes on without
		// showing any window.
		List<PrototipoDatoAdicional> pdaInvalidos = prototipoCoreManager.validarPrototipos(operacion);
		if (!pdaInvalidos.isEmpty()) {
			NotifierDialog.notify("@@AdditionalData", "@@TheresInvalidDataPleaseCompleteAllRequiredData", NotificationType.WARN);
			// Only a null result blocks confirmation; any other result lets it go on without
			// validating again.
			if (this.mostrarVentanaPrototipos(operacion, pdaInvalidos, null, false) == null) {
				return false;
			}
		}
		return true;
	}
	

	/**
	 * Muestra los prototipos asociados al {@link Valor}.
	 * 
	 * 
	 * @param valor
	 *            Valor para el cual se busca el prototipo.
	 * @return el {@link PrototipoModel} resultante.
	 */
	public PrototipoModel openPrototipo(Valor valor, boolean soloEntidadesValor, boolean soloInvalidos, Operacion operacion, boolean soloIncompletos) {
		// Lets pending UI events be processed before the prototype window is shown.
		RCPUtils.doEvents();
		return mostrarPrototipos(operacion, valor, soloEntidadesValor, soloInvalidos, soloIncompletos);	
	}
	
	/**
	 * Same as the five-argument form, with soloIncompletos false.
	 */
	public PrototipoModel openPrototipo(Valor valor, boolean soloEntidadesValor, boolean soloInvalidos, Operacion operacion) {
		return  openPrototipo(valor, soloEntidadesValor, soloInvalidos, operacion, false);
	}
	
	
	/**
	 * Muestra o activa segun corresponda, los prototipos asociados al {@link ItemValor}.
	 * 
	 * @param itemValor
	 *            ItemValor para el cual se busca el prototipo.
	 * @param isFromActionButton indica si se esta lanzando el prototipo desde el botón o no
	 * @param soloInvalidos si se deben o no mostrar los invalidos
	 * @return el {@link PrototipoModel} resultante.
	 * 
	 */
	public PrototipoModel openPrototipo(ItemValor itemValor, Integer cantMaxima, boolean isFromActionButton, boolean soloInvalidos, Operacion operacion, Boolean codeBarReader) {
		// From the action button, prototypes are activated over the operation's entities;
		// otherwise only the ones for this item are shown.
		if (isFromActionButton) {
			
			Collection<Entidad> entidades = prototipoCoreManager.extraerEntidades(operacion, null , false);
			
			// The prototypes picked here are the ones passed on for activation.
			List<Prototipo> pdasActivables= super.seleccionarPrototipos(true);
			return activarPrototipos(operacion, entidades, pdasActivables, itemValor, cantMaxima, soloInvalidos, codeBarReader);
		} else {
			return mostrarPrototipos(operacion, itemValor, cantMaxima, soloInvalidos, codeBarReader);
		}
	}


}
