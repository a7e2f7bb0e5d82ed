/*
 * Wraps core manager calls for the concomitant sale flow. It creates operations from a sale type,
 * a template operation or a document, and copies operations into another type. It also saves
 * operations, documents (Valor) and their items, lists pending temporary and manual entries, and
 * lets the user pick a product in a search dialog. Every collaborator comes from the protected
 * fields of VendaConcomitanteManagerBase, so those setters must run before any method here is
 * called. The class keeps no state of its own between calls.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchGridRow;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.ui.PlatformUI;

public class VendaConcomitanteManager extends VendaConcomitanteManagerBase
{

	public void init() {
		// nothing
	}

	@SuppressWarnings("unchecked")
	public Operacion criarOperacaoVendaConcomitante() throws Exception {
		// Takes the first type the provider returns; if that list is empty, get(0) throws
		// IndexOutOfBoundsException.
		TipoOperacion tipoOperacao = tipoOperacionProvider.getTiposOperaciones().get(0);
		Operacion operacion = coreManager.getOperacionManager().obtenerOperacion(tipoOperacao, true);
		// Observations are reset to an empty string, whatever obtenerOperacion put there.
		operacion.setObservaciones("");
		return operacion;
	}

	public TipoOperacion getTipoOperacao(Long idTipoOperacao) {
		return coreManager.getOperacionManager().getTipoOperacionManager().findById(idTipoOperacao);
	}

	/**
	 * Builds an operation of the given type from a template operation; the overload below builds
	 * one from a document instead.
	 */
	public Operacion obterOperacao(Operacion operacaoModelo, Long idTipoOperacion)
	throws Exception {
		TipoOperacion tipoOperacao = getTipoOperacao(idTipoOperacion);
		return coreManager.getOperacionManager().obtenerOperacion(operacaoModelo, tipoOperacao);
	}

	public Operacion obterOperacao(Valor comprovanteModelo, Long idTipoOperacion)
	throws Exception {
		TipoOperacion tipoOperacao = getTipoOperacao(idTipoOperacion);
		return coreManager.getOperacionManager().obtenerOperacion(tipoOperacao, comprovanteModelo);
	}

	/**
	 * Resolves the target type from its id, then delegates the copy together with the document to
	 * the operation manager.
	 */
	public Operacion copiarOperacao(
			Operacion operacao,
			Long idTipoOperacaoDestino,
			Valor comprovante)
	throws Exception {
		TipoOperacion tipoOperacao = getTipoOperacao(idTipoOperacaoDestino);
		return coreManager.getOperacionManager().obtenerCopiaOperacion(operacao, tipoOperacao, comprovante, true);
	}

	public void salvarOperacao(Operacion operacao) throws ValidationException {
		// Invalid data is stripped first, so save receives the pruned operation.
		coreManager.getOperacionManager().eliminarDatosInvalidos(operacao, null);
		coreManager.getOperacionManager().save(operacao, true, true, true);
	}

	public EstadoValor getEstadoValor(Long idEstadoValor) {
		return coreManager.getEstadoValorManager().findById(idEstadoValor);
	}

	public void salvarValor(Valor valor) throws ValidationException {
		// A document without an entity gets the default client entity before it is saved.
		if (valor.getEntidad() == null) {
			getCoreManager().getGenericEntidadManager().setEntidadValor(valor,
					(Entidad) coreManager.getClienteManager().getEntidadDefault());
		}
		coreManager.getValorManager().save(valor);
	}

	public ItemValor getItemValor(Valor comprovante, Producto produto) {
		return coreManager.getValorManager().addItemValor(comprovante, produto);
	}

	public Producto getProduto(String filtro) {
		Producto produto = null;
		// The dialog's parent shell comes from the active workbench window. In Eclipse that window
		// is null off the UI thread, so this method must run on the UI thread.
		ProductoSearchDialog dialog = new ProductoSearchDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				filtro,
				productoManager,
				coreManager.getNodoManager()
		);
		ProductoSearchGridRow productoSearchGridRow = dialog.show();
		// show yields null when no row is chosen, and the method then returns null.
		if (productoSearchGridRow != null) {
			produto = productoSearchGridRow.getProducto();
		}
		return produto;
	}

	public void salvarItemConcomitante(ItemValor itemConcomitante)
	throws ValidationException {
		coreManager.getValorManager().getItemValorManager().save(itemConcomitante);
	}

	public List<OperacionValor> listarPrevendasPendentes() {
		TipoOperacion tipoOperacao = getTipoOperacao(TipoOperacion.ID_VENTA_CON_TICKET_TEMPORAL);
		EstadoValor evTemporal = getEstadoValor(EstadoValor.TEMPORAL);
		// The limit is two days before now. For example, a call at 10:00 on the 5th gives 10:00 on
		// the 3rd. The pt-BR locale affects calendar rules only, not the time zone.
		Calendar dataLimite = Calendar.getInstance(new Locale("pt", "BR"));
		dataLimite.setTime(new Date());
		dataLimite.add(Calendar.DATE, -2);
		// Finds operations of the temporary-ticket sale type in the TEMPORAL state for the
		// session's node, with the date limit as the tenth filter.
		return (List<OperacionValor>) coreManager.getOperacionValorManager().find(
				localSession.getNodoSesion(),
				null,
				null,
				null,
				null,
				Arrays.asList(evTemporal),
				null,
				null,
				null,
				dataLimite,
				Arrays.asList(tipoOperacao),
				null,
				null,
				false,
				true,
				null);
	}

	public void inicializarOperacao(Operacion operacao) {
		coreManager.getOperacionManager().initializeAll(operacao);
	}

	public void inicializarValor(Valor valor) {
		coreManager.getValorManager().initializeAll(valor);
	}

	public List<OperacionValor> listarNotaManual() {
		TipoOperacion tipoOperacao = getTipoOperacao(TipoOperacion.ID_NOTA_MANUAL);
		EstadoValor evManual = getEstadoValor(EstadoValor.MANUAL);
		// Same query shape as listarPrevendasPendentes, but with the manual-note type, the MANUAL
		// state and no date limit.
		return (List<OperacionValor>) coreManager.getOperacionValorManager().find(
				localSession.getNodoSesion(),
				null,
				null,
				null,
				null,
				Arrays.asList(evManual),
				null,
				null,
				null,
				null,
				Arrays.asList(tipoOperacao),
				null,
				null,
				false,
				true,
				null);
	}

	public Operacion carregarOperacao(Long idOperacao) {
		return coreManager.getOperacionManager().findById(idOperacao);
	}

	/**
	 * Looks a document up by its ECF printer and the ccf string.
	 */
	public Valor obterComprovante(ImpressoraECF ecf, String ccf) {
		return coreManager.getValorManager().findValorECFPorCCF(ecf, ccf);
	}

}
