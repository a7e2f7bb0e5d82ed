/*
 * Chooses the helper used for online validation of an operation value and finds the validating
 * node for a value's entity. The static factory works only for convenio adapters: it asks the
 * ADESFA manager for the node, picks a plain ValidadorHelper for three node formats, otherwise
 * picks one of four file-system subclasses through manager checks, and falls back to
 * ValidadorFileSystemHelper. The lookup methods load the value's entity, fetch its node from the
 * convenio manager and keep the node only when its format id matches the requested one. A match on
 * a Convenio also stores the node's entity on that convenio.
 */
package com.brinovik.ftpos.commons.validaciononline;

import com.brinovik.ftpos.commons.adesfa.ValidacionRecetasTySManager;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

public class ValidadorHelper {
		/**
		 * Returns null only for non-convenio adapters; every other path ends with a helper.
		 */
		public static ValidadorHelper createValidadorHelper(ValidacionRecetasTySManager managerAdesFA, OperacionValorAdapter opVal) {
			ValidadorHelper h = null;
			
			
			//No se puede obtener el validador si no se trata de un Convenio
			if(!(opVal instanceof OperacionValorAdapterConvenio))
				return null;
			
			NodoPorEntidad nxEV = managerAdesFA.getNodoPorEntidadAdesfa((OperacionValorAdapterConvenio)opVal);
			
			if(nxEV != null){
				TipoFormato tf = nxEV.getTipoFormato();				
				if(tf != null && (TipoFormato.FARMALINK_ADESFA_20.equals(tf.getId()) || TipoFormato.PAMI_ADESFA_31.equals(tf.getId()) || TipoFormato.TRADITUM.equals(tf.getId()))) {
					h = new ValidadorHelper();
				} else {
					
					EnteValidador ev = (EnteValidador) nxEV.getEntidad();
					
					// The checks run in order and the first true one wins; only isGalbop looks at
					// the entity, while the rest depend on the manager alone.
					if(managerAdesFA.isGalbop(ev)){
						h = new ValidadorFileSystemHelperGalbop();
					} else if(managerAdesFA.isOsep()){
						h = new ValidadorFileSystemHelperOsep();
					} else if(managerAdesFA.isOsep2()){
						h = new ValidadorFileSystemHelperOsep2();
					} else if(managerAdesFA.isISSN()){
						h = new ValidadorFileSystemHelperIssn();
					} 
				}
			} 
			
			if(h == null) {
				h = new ValidadorFileSystemHelper();
			}
			return h;
		}
		
		/**
		 * Returns true exactly when the single value is a Convenio and a node with format
		 * tipoFormato is found; the lookup also writes the node's entity onto the convenio.
		 */
		public boolean isEnabled(final OperacionValorAdapter opValorAdapter, 
				final IConvenioManager convenioManager, Long tipoFormato) {
			
			if(!(opValorAdapter.getValorUnico() instanceof Convenio))
				return false;
			
			NodoPorEntidad nEV = getNodoPorEntidadValidadora(opValorAdapter.getValorUnico(), 
					tipoFormato, convenioManager);
			
			if(nEV == null)
				return false;
			
			return true;
		}
		
		public static NodoPorEntidad getNodoPorEntidadValidadora(Valor valor,
				Long tipoFormato, 
				final IConvenioManager convenioManager) {
			
			Entidad ev = getEntidadPorValor(valor, convenioManager);

			NodoPorEntidad nxEV = getNodoPorEntidadValidadora(ev, tipoFormato, convenioManager);

			// As a side effect, a found node's entity replaces the convenio's tertiary entity, so
			// even isEnabled changes the convenio.
			if (nxEV != null && valor instanceof Convenio) {
				Convenio convenio = (Convenio) valor;
				ev = nxEV.getEntidad();
				convenioManager.getCoreManager().getGenericEntidadManager()
						.setEntidadTerciariaValor(convenio, ev);
			}
			return nxEV;
		}
		
		public static void guardarEnteValidadorEnConvenio(Valor valor, EnteValidador ev){
			if(valor instanceof Convenio){
				Convenio convenio = (Convenio)valor;
				convenio.setEnteValidadorHeavy(ev);
			}
		}
		
		public static Entidad getEntidadPorValor(Valor valor, final IConvenioManager convenioManager){
			
			convenioManager.getCoreManager().getGenericEntidadManager()
			.initialize(valor, valor.getEntidadHeavy());
			
			Object result = valor.getEntidadHeavy();
			// A Receta resolves to its plan and a CuotaTarjeta to its main entity; other values
			// keep the entity just initialized.
			if(valor instanceof Receta){
				result = ((Receta)valor).getPlanOS();
			} else if((Object)valor instanceof CuotaTarjeta) {
				result = ((CuotaTarjeta)(Object)valor).getEntidadPrincipal();
			} 
			return (Entidad)result;
		}
		
		public static Entidad getEntidad2PorValor(Valor valor, final IConvenioManager convenioManager){
			
			convenioManager.getCoreManager().getGenericEntidadManager()
			.initialize(valor, valor.getEntidadSecundariaHeavy());
			return valor.getEntidadSecundariaHeavy();
		}
		
		public static NodoPorEntidad getNodoPorEntidadValidadora(Entidad ev,
				Long tipoFormato, 
				final IConvenioManager convenioManager) {
			
			// A thin entity is replaced by the full one, loaded by id and type, before the node
			// lookup.
			if (ev != null && ev instanceof EntidadThin) {
				ev = convenioManager.getCoreManager().getGenericEntidadManager()
						.findHeavyById(ev.getId(), ev.getTipoEntidad());
			}
			
			
			NodoPorEntidad nxEV = convenioManager.getNodoPorEntidadValidadora(ev);

			if(nxEV != null){
				// For example, a node with format id 7 and tipoFormato 7 returns the node;
				// tipoFormato 8, or a node without a format, falls through to null.
				if(nxEV.getTipoFormato() != null && nxEV.getTipoFormato().getId().equals(tipoFormato)){
					return nxEV;
				}
			} else {
				return null;
			}
			
			return null;
		}
}
