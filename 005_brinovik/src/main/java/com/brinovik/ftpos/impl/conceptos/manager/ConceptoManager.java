/*
 * Evaluates JXPath scripts defined on SubTipoValorCpto concepts, using a Valor or an Operacion as
 * the root, and returns the results as BigDecimal amounts scaled to five decimals. It also manages
 * the ValorConcepto entries attached to a Valor. find(SubTipoValor) loads a subtype's concepts
 * ordered by "orden" through an expiring cache keyed by subtype id. The lookup, permit and fill
 * methods read concepts through that cache. The fill and recalculation methods add or revisit
 * entries, compute each amount with calcularConcepto, and decide per failure type whether to write
 * zero or keep the old amount. Script errors are logged through ScriptCalculationErrorLogger and
 * then rethrown as ConceptoNoCalculableException.
 */
package com.brinovik.ftpos.impl.conceptos.manager;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.conceptos.manager.ConceptoNoCalculableException;
import com.brinovik.ftpos.conceptos.manager.ConceptoSinScriptException;
import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.conceptos.manager.SubtipoValorCptoInExistenteException;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.domain.manager.ExpirableCache;
import com.brinovik.ftweb.domain.manager.SimpleReadOnlyManager;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.lang.BooleanUtils;
import org.springframework.util.NumberUtils;

public class ConceptoManager extends	SimpleReadOnlyManager<SubTipoValorCpto> implements IConceptoManager
{
	/**
	 * Always false, so in fillValoresConcepto only the valor having an id decides whether
	 * initialize runs.
	 */
	private final boolean listarValoresConcepto = false;
	/**
	 * Holds concept lists keyed by SubTipoValor id. An entry is reloaded when it is missing or
	 * when validarSubTipoValorPadre finds a concept of another subtype in it.
	 */
	private final ExpirableCache<Long, Collection<SubTipoValorCpto>> cacheConceptos = new ExpirableCache<>(10*60000L);

	public ConceptoManager()
	{
		super(SubTipoValorCpto.class);
	}

	@Override
	public BigDecimal calcularConcepto(Valor valor, SubTipoValorCpto cpto) throws ConceptoNoCalculableException, ConceptoSinScriptException
	{
		// The NaN or infinity branch returns this unscaled zero directly. Every other path either
		// scales the result or throws.
		BigDecimal resultado = BigDecimal.ZERO;

		String script = cpto.getScriptCalculo();
		// Si no tiene script usamos el de la base.
		if (script == null || script.equals("")) script = cpto.getConcepto().getScriptCalculo();
		// The check runs after the fallback to the base concept's script, so
		// ConceptoSinScriptException means neither script exists. Callers use this to tell a
		// missing formula apart from a failing one.
		if (script == null || script.equals("")) throw new ConceptoSinScriptException("Script de concepto vacio: "+cpto.toString());
		
		try
		{
			// Paths in the script resolve against the Valor's properties.
			JXPathContext context = JXPathContext.newContext(valor);

			Object value = context.getValue(script);
			// JXPath arithmetic yields Double, and a division by zero can produce infinity. Such
			// results are logged and give zero instead of an exception.
			if(value instanceof Double){
				Double d = (Double)value;
				if(Double.isNaN(d) || Double.isInfinite(d)){
					logger.error("El cálculo del Concepto " + cpto + " para el Valor: " +
							valor.getTipoValor().getDescripcion() + " devolvió " +
							d + ". Script: " + script + ".");
					return resultado;
				}
			}
			// A result that is not a Number fails this cast, and the catch below turns that into
			// ConceptoNoCalculableException.
			resultado = NumberUtils.convertNumberToTargetClass((Number)value, BigDecimal.class);
		}
		catch (Throwable t)
		{
			// The catch takes any Throwable, including Errors. ScriptCalculationErrorLogger picks
			// the log level from the exception's type.
			String errorMsg = "Error de cálculo del Concepto " + cpto + " para el Valor: " + valor.getTipoValor().getDescripcion() + ". Script: " + script + ".";
			ScriptCalculationErrorLogger.log(logger, errorMsg, t);
			throw new ConceptoNoCalculableException("Error en ejecucion de script de concepto: "+cpto.toString());
		}

		if(resultado!=null)
			resultado=resultado.setScale(5, BigDecimal.ROUND_HALF_UP);

		return resultado;
	}

	@Override
	public BigDecimal calcularConcepto(Operacion operacion, SubTipoValorCpto cpto) throws ConceptoNoCalculableException, ConceptoSinScriptException
	{
		BigDecimal resultado = BigDecimal.ZERO;

		String script = cpto.getScriptCalculo();
		// Si no tiene script usamos el de la base.
		if (script == null || script.equals("")) script = cpto.getConcepto().getScriptCalculo();
		if (script == null || script.equals("")) throw new ConceptoSinScriptException("Script de concepto vacio: "+cpto.toString());

		try
		{
			// Same flow as the Valor overload, but paths resolve against the Operacion.
			JXPathContext context = JXPathContext.newContext(operacion);

			Object value = context.getValue(script);
			if(value instanceof Double){
				Double d = (Double)value;
				if(Double.isNaN(d) || Double.isInfinite(d)){
					logger.error("El cálculo del Concepto " + cpto + " para la Operación: " +
							operacion.getTipoOperacion().getDescripcion() + " devolvió " +
							d + ". Script: " + script + ".");
					return resultado;
				}
			}
			// A null result leaves resultado at zero, so a script that resolves to nothing yields
			// 0.00000.
			if(value!=null)
				resultado = NumberUtils.convertNumberToTargetClass((Number)value,BigDecimal.class);
		}
		catch (Exception e)
		{
			// This catch takes Exception only, so Errors propagate here, unlike in the Valor
			// overload.
			String errorMsg = "Error de calculo en concepto " + cpto.toString() + ".";
			ScriptCalculationErrorLogger.log(logger, errorMsg, e);
			throw new ConceptoNoCalculableException("Error en ejecucion de script de concepto: "+cpto.toString());
		}

		if(resultado!=null)
			resultado=resultado.setScale(5, BigDecimal.ROUND_HALF_UP);

		return resultado;
	}


	@Override
	public ValorConcepto obtenerValorConceptoPrincipal(
			Set<ValorConcepto> _valoresConcepto) {
		// Returns the first entry whose concept is flagged principal, in the set's iteration
		// order. Returns null for an empty set or when no entry is flagged.
		for(ValorConcepto vc : _valoresConcepto){
			if (BooleanUtils.isTrue(vc.getSubTipoValorCpto().getPrincipal())){
				return vc;
			}
		}
		return null;
	}

	@Override
	public ValorConcepto obtenerValorConcepto(
			Set<ValorConcepto> _valoresConcepto,
			SubTipoValorCpto _subTipoValorCpto) {
		for(ValorConcepto vc : _valoresConcepto){
			// Matches on the SubTipoValorCpto id and returns null when nothing matches.
			if (vc.getSubTipoValorCpto().getId().equals(_subTipoValorCpto.getId())){
				return vc;
			}
		}
		return null;
	}

	/**
	 * Static variant matching on an id; it throws instead of returning null.
	 */
	public static ValorConcepto obtenerValorConcepto(Set<ValorConcepto> _valoresConcepto, Long _idSubTipoValorCpto)
							throws SubtipoValorCptoInExistenteException {

		for(ValorConcepto vc : _valoresConcepto){
			if (vc.getSubTipoValorCpto().getId().equals(_idSubTipoValorCpto)){
				return vc;
			}
		}
		throw new SubtipoValorCptoInExistenteException(_idSubTipoValorCpto);
	}

	@Override
	public ValorConcepto obtenerValorConceptoDeCpto(
			Set<ValorConcepto> _valoresConcepto, Long _idCpto) throws SubtipoValorCptoInExistenteException {

		for(ValorConcepto vc : _valoresConcepto){
			// Matches on the base concept id. If several subtypes of one concept are present, the
			// first one iterated wins.
			if (vc.getSubTipoValorCpto().getConcepto().getId().equals(_idCpto)){
				return vc;
			}
		}
		throw new SubtipoValorCptoInExistenteException(_idCpto);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<SubTipoValorCpto> find(SubTipoValor subTipoValor)
	{
		// Intentamos obtener los conceptos desde el cache
		Collection<SubTipoValorCpto> list = cacheConceptos.get(subTipoValor.getId());
		
		// A cached list holding a concept of another subtype is discarded, which forces the reload
		// below.
		if (!validarSubTipoValorPadre(subTipoValor, list)){
			list = null;
		}
			
		if (list == null){
			// The fresh list, ordered by "orden", replaces the cache entry for this subtype id.
			list = find(map("subTipoValor.id", subTipoValor.getId()), "orden");
			// En el cache guardamos solo los conceptos para ese subTipoValor
			cacheConceptos.put(subTipoValor.getId(), list);
		}

		return list;
	}
	
	private boolean validarSubTipoValorPadre(SubTipoValor subTipoValor, Collection<SubTipoValorCpto> conceptos){
		
		// Null is a cache miss and counts as valid, so find falls through to the load.
		if (conceptos == null){
			return true;
		}
		
		for (SubTipoValorCpto svc : conceptos){
			if (!subTipoValor.getId().equals(svc.getSubTipoValor().getId())){
				logger.error("El concepto " + svc.getDescripcion() + " no corresponde al SubTipoValor " + subTipoValor.getDescripcion());
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean permiteConcepto(SubTipoValor subTipoValor, Long idConcepto) {
		// Reads the cached list, so no query runs while the entry is valid.
		for(SubTipoValorCpto svc : find(subTipoValor))
		{
			if(idConcepto.equals(svc.getConcepto().getId()))
				return true;
		}
		return false;
	}

	@Override
	public List<SubTipoValorCpto> obtenerConceptos(SubTipoValor subTipoValor, Long idConcepto) {
		
		// Capacity 1, but every concept matching idConcepto is added.
		List<SubTipoValorCpto> list = new ArrayList<SubTipoValorCpto>(1);
		for(SubTipoValorCpto svc : find(subTipoValor))
		{
			if(idConcepto.equals(svc.getConcepto().getId()))
				list.add(svc);
		}
		return list;
	}

	@Override
	public SubTipoValorCpto obtenerConceptoPrincipal(SubTipoValor subTipoValor) {
		for(SubTipoValorCpto svc : find(subTipoValor))
		{
			// Returns the first principal concept in "orden" order, or null.
			if(BooleanUtils.isTrue(svc.getPrincipal()))
				return svc;
		}
		return null;
	}

	@Override
	public void fillValoresConceptoFavoritos(Valor valor) {

		// Existing entries are cleared first, so afterwards the valor holds only favourite
		// concepts.
		valor.getValoresConcepto().clear();
		Collection<SubTipoValorCpto> conceptos = find(valor.getSubTipoValor());
		for (SubTipoValorCpto concepto: conceptos){
			if( BooleanUtils.isTrue(concepto.getFavorito()) ){
				ValorConcepto valorConcepto = valor.addValorConcepto(concepto);
				try {
					// Unlike fillValoresConcepto, this computes amounts for non-editable entries
					// too.
					valorConcepto.setMonto(calcularConcepto(valor, concepto));
				} catch (ConceptoNoCalculableException e) {
					valorConcepto.setMonto(BigDecimal.ZERO);
				} catch (ConceptoSinScriptException e) {
					// With no script, an entry that is not editable keeps whatever amount
					// addValorConcepto gave it.
					if(valorConcepto!=null && valorConcepto.esEditable())
						valorConcepto.setMonto(BigDecimal.ZERO);
				}
			}
		}
	}
	
	@Override
	public void getValoresConceptoConFavoritos(Valor valor){
		// Iterates the subtype's own collection rather than find(), so the cache is not involved.
		// Missing favourites are added without computing amounts.
		for (SubTipoValorCpto concepto: valor.getSubTipoValor().getSubTipoValorCptos()){
			ValorConcepto vc = obtenerValorConcepto(valor.getValoresConcepto(), concepto);
			if(BooleanUtils.isTrue(concepto.getFavorito()) && (vc == null) ){
				valor.addValorConcepto(concepto);
			}
		}
	}

	@Override
	public void fillValoresConcepto(Valor valor) {
		fillValoresConcepto(valor,true);
	}

	@Override
	public void fillValoresConcepto(Valor valor, boolean calcularConceptos) {
		logger.debug("fillValoresConcepto("+valor.getTipoValor().getDescripcion()+")");
		// Only a valor that already has an id passes its valoresConcepto to initialize before
		// concepts are added.
		if(valor.getId()!=null
				&& !listarValoresConcepto)
			initialize(valor, valor.getValoresConcepto());
		Collection<SubTipoValorCpto> conceptos = find(valor.getSubTipoValor());
		if(logger.isDebugEnabled()){
			logger.debug("Calculando "+conceptos.size()+" conceptos para "+valor.getTipoValor().getDescripcion());
		}

		if(calcularConceptos){
			for(SubTipoValorCpto concepto : conceptos)
			{
				ValorConcepto valorConcepto = valor.addValorConcepto(concepto);
				// Non-editable entries are skipped and keep their current amount.
				if(valorConcepto!=null && ! valorConcepto.esEditable())
					continue;

				try
				{
					valorConcepto.setMonto(calcularConcepto(valor,concepto));
				}
				catch(ConceptoNoCalculableException e)
				{
					valorConcepto.setMonto(BigDecimal.ZERO);
				}
				catch(ConceptoSinScriptException e){
					if(valorConcepto!=null && valorConcepto.esEditable())
						valorConcepto.setMonto(BigDecimal.ZERO);
				}
			}
		}
		// Sorts by ValorConcepto's natural ordering, then clears and refills the same set
		// instance, so anyone holding that set sees the new order.
		List<ValorConcepto> orderedList = new ArrayList<ValorConcepto>(valor.getValoresConcepto());
		Collections.sort(orderedList);
		valor.getValoresConcepto().clear();
		valor.getValoresConcepto().addAll(orderedList);
	}
	
	/**
	 * Returns null only for a null valor. If initialization fails, the failure is logged and the
	 * set is still returned.
	 */
	private Set<ValorConcepto> initializeVC(Valor valor){
		if(valor==null)
			return null;
		Set<ValorConcepto> valoresConcepto = valor.getValoresConcepto();
		try{
			if(!getDao().checkLazyCollection(valoresConcepto))
				initialize(valor, valoresConcepto);
		}catch(Exception e){
			logger.warn("No se pudo inicializar la colección de valoresConcepto para el valor "+valor.getTipoValor().getDescripcion(), e);
		}
		return valoresConcepto;
	}

	@Override
	public void recalcularValoresConcepto(Operacion op, Valor v) {
		// A null valor makes this a no-op.
		Set<ValorConcepto> valoresConcepto = initializeVC(v);
		if(valoresConcepto==null)
			return;
		if(logger.isDebugEnabled()){
			logger.debug("Calculando "+valoresConcepto.size()+" conceptos para "+v.getTipoValor().getDescripcion());
		}
		// The loop runs twice so that a script reading another entry's amount sees the value
		// written in the first pass, whatever the set's iteration order.
		for(int i=0; i<2; i++)
		{
			for(ValorConcepto vc : valoresConcepto)
			{
				if(vc!=null && vc.esEditable())
				{
					try
					{
						BigDecimal monto = BigDecimal.ZERO;
						try {
							// The Operacion script is tried first. Any exception it throws is
							// swallowed and monto stays zero.
							monto = calcularConcepto(op, vc.getSubTipoValorCpto());
						} catch (Exception e) {}
						// The Valor script runs only when the Operacion result compares equal to
						// zero. For example, 0.00000 from the operation and 12.5 from the valor
						// give 12.50000. Exceptions from the Valor script reach the catches below.
						if(BigDecimal.ZERO.compareTo(monto)==0){
							monto = monto.add(calcularConcepto(v, vc.getSubTipoValorCpto()));
						}
						vc.setMonto(monto);
					}
					catch(ConceptoNoCalculableException e)
					{
						// isFalse is true only for an explicit FALSE. A concept with editable TRUE
						// or null keeps its previous amount when calculation fails.
						if(BooleanUtils.isFalse(vc.getSubTipoValorCpto().getEditable()))
							vc.setMonto(BigDecimal.ZERO);
					}
					catch (ConceptoSinScriptException e) {
						// A concept with no script is always zeroed here.
						vc.setMonto(BigDecimal.ZERO);
					}
				}
			}
		}
	}

	@Override
	public void recalcularValoresConcepto(Valor v,boolean limpiarConceptosSinFormula){
		Set<ValorConcepto> valoresConcepto = initializeVC(v);
		// Same two-pass scheme as the Operacion overload, but with Valor scripts only and no null
		// check on the set.
		for(int i=0; i<2; i++)
		{
			for(ValorConcepto vc : valoresConcepto)
			{
				if(vc!=null && vc.esEditable())
				{
					try
					{
						BigDecimal monto = calcularConcepto(v, vc.getSubTipoValorCpto());
						vc.setMonto(monto);
					}
					catch(ConceptoNoCalculableException e)
					{
						if(BooleanUtils.isFalse(vc.getSubTipoValorCpto().getEditable()))
							vc.setMonto(BigDecimal.ZERO);
					}
					catch (ConceptoSinScriptException e) {
						// Como parametro de la accion se decide si se limpia o no el concepto
						if(limpiarConceptosSinFormula)
							vc.setMonto(BigDecimal.ZERO);
						else{
							logger.warn("Se ignora el recálculo del concepto "+vc.getSubTipoValorCpto().getNombre()
								+" ya que no tiene formula. Se mantiene el valor que tenia");
						}
					}
				}
			}
		}
	}


	@Override
	public void recalcularValoresConcepto(Valor v) {
		// By default, concepts without a formula are zeroed.
		recalcularValoresConcepto(v,true);
	}

	@Override
	public void eliminarConceptos0(Set<ValorConcepto> valoresConcepto) {
		// Entries are collected first and removed after the loop, which avoids modifying the set
		// while iterating it. Principal entries stay even when their amount is null or zero.
		Vector<ValorConcepto> aBorrar = new Vector<ValorConcepto>();
		for(ValorConcepto vc : valoresConcepto)
		{
			if(BigDecimalUtils.nullOrZero(vc.getMonto()) &&
					!BooleanUtils.isTrue(vc.getSubTipoValorCpto().getPrincipal()))
				aBorrar.add(vc);
		}
		valoresConcepto.removeAll(aBorrar);
	}

	/**
	 * Devuelve 0 en caso de tener vacio el valorConcepto.
	 */
	@Override
	public BigDecimal getMontoConcepto(Set<ValorConcepto> valoresConcepto,
			Long idSubtipoValorCpto) {
		// Returns zero when no entry matches. It also returns zero when the match has a null
		// monto, because Optional.map then yields an empty Optional.
		return valoresConcepto.stream()
				.filter(valorConcepto -> valorConcepto.getSubTipoValorCpto().getId().equals(idSubtipoValorCpto))
				.findFirst()
				.map(ValorConcepto::getMonto)
				.orElse(BigDecimal.ZERO);
	}

	@Override
	public void agregarValorConcepto(Valor valor, Long idSubtipoValorCpto,
			BigDecimal monto) {
		// The looked-up concept is used as returned, with no check.
		SubTipoValorCpto subTipoValorCpto = findById(idSubtipoValorCpto);
		ValorConcepto valorConcepto = new ValorConcepto(valor, subTipoValorCpto, monto);
		// The entry is added straight to the set rather than through addValorConcepto.
		valor.getValoresConcepto().add(valorConcepto );
	}

	@Override
	public List<SubTipoValorCpto> find(Long conceptId, Long valueSubTypeId) {
		Map<String, Object> searchMap = new HashMap<String, Object>();

		searchMap.put("subTipoValor.id", valueSubTypeId);
		searchMap.put("concepto.id", conceptId);

		// Filters on both ids with no ordering and no cache, unlike find(SubTipoValor).
		List<SubTipoValorCpto> concepts = find(searchMap);

		return concepts;
	}


}
