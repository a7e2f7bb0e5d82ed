package com.brinovik.ftpos.plugin.ventas.search.valor;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.valor.AbstractComprobanteSearchDialog;
import com.brinovik.ftpos.commons.search.valor.ComprobanteOpValorGridRow;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchGridRow;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.operacion.manager.TipoOperacionProvider;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.CambioEstado;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * Base for the sales receipt search dialogs. It adds the rescatable check by operation type and
 * saves edited payment-method states when the selection changes or the dialog closes.
 */
public abstract class AbstractComprobanteVentaSearchDialog<ROW extends ComprobanteSearchGridRow> extends AbstractComprobanteSearchDialog<ROW> {
	
	public AbstractComprobanteVentaSearchDialog(Class<ROW> gridClass, Shell parentShell, ICoreManager coreManager, IPuestoVentaManager puestoVentaManager,
			IFTPosUsuarioManager usuarioManager, PuestoVentaThin puestoVenta, List<SubTipoValor> subTiposValor, TipoOperacionProvider tipoOperacionProvider,
			ILocalSession localSession, IEntidadManager<Caja, EntidadRelacion> cajaManager) {
		super(gridClass, parentShell, coreManager, puestoVentaManager, usuarioManager, puestoVenta, subTiposValor, tipoOperacionProvider, localSession, cajaManager);
	}
	
	/*****************************************************************************************
	 ************************************HELPERS**********************************************
	 *****************************************************************************************/
	
	protected TipoOperacionVentaProvider getTipoOperacionVentaProvider() {
		// The cast fails with ClassCastException if the constructor received a provider that is
		// not a TipoOperacionVentaProvider.
		return (TipoOperacionVentaProvider)tipoOperacionProvider;
	}
	
	/**
	 * Verifica si el tipo de operacion es de un tipo que se puede rescatar
	 * @param operacion
	 * @return boolean
	 */
	protected boolean isRescatable(Operacion operacion) {
		return isRescatable(operacion.getTipoOperacion().getId(), this.getTipoOperacionVentaProvider());
	}

	/**
	 * Idem AbstractComprobanteVentaSearchDialog#isRescatable
	 * @param idTipoOperacion
	 * @param tipoOperacionProvider
	 * @return
	 */
	static boolean isRescatable(Long idTipoOperacion, TipoOperacionVentaProvider tipoOperacionProvider) {		
		// The fixed ids are compared by calling equals on the constant, so a null id does not fail
		// here. A null id is still passed on to isTemporal and isPendiente.
		if (TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(idTipoOperacion)						||
			TipoOperacion.ID_EMITIR_REMITO.equals(idTipoOperacion)							||
			TipoOperacion.ID_EMITIR_VALE.equals(idTipoOperacion)							||
			TipoOperacion.ID_ENTREGAR_VALE.equals(idTipoOperacion)							||
			TipoOperacion.ID_RETIRAR_VALE.equals(idTipoOperacion)							||
			TipoOperacion.ID_EMITIR_ENCARGO_A_CLIENTE.equals(idTipoOperacion) 				||
			TipoOperacion.ID_GENERAR_CANASTO.equals(idTipoOperacion)						||
			TipoOperacion.ID_EMITIR_PRESUPUESTO_LICITACION.equals(idTipoOperacion)			||
			tipoOperacionProvider.isTemporal(idTipoOperacion)								||
			tipoOperacionProvider.isPendiente(idTipoOperacion)) {
			return true;
		}
		return false; 
	}
	
	/**
	 * Verifica que los datos originales con los que
	 * que se mapeo el OperacionValor, fueron puestas anteriormente a otro valor, con la finalidad
	 * de solo crear la OperacionEdicionFormaPago solo una vez
	 * @param selectedRow
	 * @return boolean
	 */
	protected boolean validarCrearOperacionEdicionFormasPago(ComprobanteSearchGridRow selectedRow) {
		// Reselecting the same row returns false and saves nothing. The edited flags stay set for
		// the next call.
		if (selectedRow != null &&  lastSelectedRow == searchGrid.getSelectedRow()) {
			return false;
		}
		List<Valor> valoresAGrabar = new ArrayList<Valor>();
		// Edited flags are cleared while the values are collected. Declining the question or lacking
		// permission drops the pending edits, and the user is not asked again.
		for (ComprobanteOpValorGridRow row : gridOV.getRows()) {
			if (row.isEditado() && row.getOperacionValor() != null) {
				valoresAGrabar.add(row.getOperacionValor().getValor());
				row.setEditado(false);
			}
		}
		if (valoresAGrabar.isEmpty()) {
			return true;
		}
		// Declining restores the original states on the edited Valor objects.
		if (!OptionDialog.openQuestion(getShell(), "Confirmación", "¿Desea guardar los cambios?")) {
			for (ComprobanteOpValorGridRow row : gridOV.getRows()) {
				if (row.getOperacionValor() != null && row.getEstadoOriginal() != null
						&& valoresAGrabar.contains(row.getOperacionValor().getValor())) {
					row.getOperacionValor().getValor().setEstado(row.getEstadoOriginal());
				}
			}
			return true;
		}
		// Without permission, every row with a recorded original state is restored, not only the
		// edited rows.
		if (!isAuthorized(Acciones.EDITAR_COMPROBANTES_F11.toString())) {
			//Reseteo la lista de estados a sus valores originales
			for (ComprobanteOpValorGridRow row : gridOV.getRows()) {
				if (row.getEstadoOriginal() != null) {
					row.getOperacionValor().getValor().setEstado(row.getEstadoOriginal());
				}
			}
			return true;
		}
		if (valoresAGrabar.size() > 0) {		
			// A null selectedRow comes from close(), so the grid's current selection is used
			// instead.
			Operacion operacionSeleccionada = 
					selectedRow != null ? selectedRow.getOperacion(): (searchGrid.getSelectedRow().getOperacion());
			Valor comprobante = operacionSeleccionada.getComprobante();
			TipoOperacion tipoOpEdicion = getTipoOperacionVentaProvider().getTipoOperacionEditarFormaPago(operacionSeleccionada.getTipoOperacion().getId());
			try {
				// A single edit operation is built per save, with one OperacionValor per edited
				// Valor carrying the state chosen in the grid.
				Operacion opEdicionFormasPago = coreManager.getOperacionManager().obtenerOperacion(tipoOpEdicion, comprobante);			
				for (Valor fp : valoresAGrabar) {
					OperacionValor ov = coreManager.getOperacionManager().addOperacionValor(opEdicionFormasPago, fp);
					ov.setEstado(fp.getEstado());
				}
				coreManager.getOperacionManager().save(opEdicionFormasPago);
				NotifierDialog.notify(MessagesManager.tra("@@ConfirmacionExitosa"), MessagesManager.tra("@@LaOperacionSeConfirmoGraboCorrectamente"), NotificationType.SUCCESS);				
				if (selectedRow != null ) { 
					selectedRow.setSelected(true);
					return true;
				}
				searchGrid.getSelectedRow().setSelected(true);
				return true;
			} catch (Exception e) {
				logger.error("No se pudo crear la operacion de edicion: ", e);
				e.printStackTrace();
				for (ComprobanteOpValorGridRow row : gridOV.getRows()) {
					if (row.getOperacionValor() != null && valoresAGrabar.contains(row.getOperacionValor().getValor())) {
						row.setEditado(true);
					}
				}
				OptionDialog.openError(getShell(), "Error", "No se pudieron grabar los cambios de las formas de pago.");
			}
		}
		// The result is false only in the same-row case above.
		return true;	 		
	}
	
	/**
	 * Setea los datos el objeto row con los datos del OperacionValor luego de llamar al metodo de la super
	 * ademas, setea como no editable el nro de autorizacion solo si es Ctrl+T
	 * @param operacion
	 * @param itemsValor
	 * @param ovList
	 * @param esCtrlT
	 */
	@Override
	protected void mostrarDetalleComprobante(Operacion operacion, Collection<? extends ItemValor> itemsValor, 
			Collection<? extends OperacionValor> ovList, boolean esCtrlT) {
		// The super call rebuilds the rows from OperacionValor, so it has to run before the rows
		// are adjusted here.
		super.mostrarDetalleComprobante(operacion, itemsValor, ovList, esCtrlT);
		//El metodo super llama al mapeo de OperacionValor a GridRow, 
		//por eso es que deberiamos sobreescribir nuevamente sus valores con lo que necesitamos
		for (ComprobanteOpValorGridRow row : gridOV.getRows()) {
			// Only rows without destination states are initialised, so rows already prepared keep
			// their original state and state list.
			if (row.getEstadosDestino().isEmpty()) {
				row.setEditaNroAutorizacion(!esCtrlT);
				row.setEstadoOriginal(row.getOperacionValor().getValor().getEstado());
				Collection<EstadoValor> estados = estadosDestinoDisponibles(row.getOperacionValor());
				// The cast relies on estadosDestinoDisponibles returning a List; an override must
				// keep returning one.
				row.setEstadosDestino((List<EstadoValor>) estados);
			}
		}		
	}
	
	/**
	 * Obtiene la lista de estados destino del Valor
	 * @param operacionValor
	 * @return Collection
	 */
	protected Collection<EstadoValor> estadosDestinoDisponibles(OperacionValor operacionValor) {
		// An empty list, never null, is returned for a null input, a missing edit operation type
		// or a failed lookup.
		Collection<EstadoValor> estadosDestinoDisponibles = new ArrayList<>();
		if (operacionValor == null) return estadosDestinoDisponibles;
		TipoOperacion tipoOpEdicion = getTipoOperacionVentaProvider().getTipoOperacionEditarFormaPago(operacionValor.getOperacion().getTipoOperacion().getId());
		if (tipoOpEdicion == null) return estadosDestinoDisponibles;
		EstadoValor estadoOrigen = operacionValor.getValor().getEstado();
		try {
			Collection<CambioEstado> cambiosEstado = coreManager.getCircuitoEstadoManager()
					.obtenerEstadosDestino(operacionValor.getValor(), tipoOpEdicion, estadoOrigen);
			for (CambioEstado ce : cambiosEstado) {
				// An annulled Valor may not move to EN_FARMACIA; every other destination is kept.
				if (!operacionValor.getValor().isAnulado() 
						|| !EstadoValor.EN_FARMACIA.equals(ce.getEstadoDestino().getId())) {
					estadosDestinoDisponibles.add(ce.getEstadoDestino());
				}
			}
			return estadosDestinoDisponibles;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return estadosDestinoDisponibles;
	}
	
	/*****************************************************************************************
	 ***************************************OVERRIDES*****************************************
	 *****************************************************************************************/
	/**
	 * Cierra la busqueda, desactiva el timer, y llama al metodo para que
	 * se pregunte si se quiere guardar la forma de pago editada
	 */
	@Override
	public boolean close() {
		// The timer is stopped before the save prompt. Passing null skips the same-row check.
		desactivarTimer();
		validarCrearOperacionEdicionFormasPago(null);
		return super.close();
	}
	
}
