/*
 * Finds the talonario that applies to a valor, then uses its counter to number the valor or to
 * check a number already typed in. Every getTalonario overload ends in the five-argument one. That
 * one asks the DAO for candidates, narrows them to one creation node when several nodes were
 * searched, and picks the best match by centro de emisión and invoice letter. The numbering
 * methods read the talonario's autonumeracion, write a codificación on the valor and advance the
 * counter; aplicarTalonario(valor, talonario) then saves the talonario. localSession is shared
 * state: its puesto de venta and session node decide which node is searched, which centro de
 * emisión is used, and whether centro-based numbering runs at all.
 */
package com.brinovik.ftpos.impl.entidad.manager;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.domain.dao.talonario.ITalonarioDAO;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.entidad.manager.ValidacionResult;
import com.brinovik.ftpos.gestion.entidad.modelo.AplicacionTalonarioValor;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class TalonarioManager extends EntidadManager<Talonario, EntidadRelacion> implements ITalonarioManager{

	/**
	 * Supplies the puesto de venta and the session node that decide which centro de emisión and
	 * which node the lookups and numbering use.
	 */
	@Autowired
	protected ILocalSession localSession;
	/**
	 * Used only to get the parent node list when the valor's aplicación asks to include parent
	 * nodes.
	 */
	@Autowired
	protected INodoManager nodoManager;

	/**
	 * Written into the valor's codificación when no talonario is found for its type, so the
	 * missing setup shows where a number would be.
	 */
	public static final String TALONARIO_NO_ENCONTRADO = "Falta definir Talonario";
	
	public TalonarioManager() {
		super(Talonario.class);
	}

	/**
	 * The inherited DAO is cast here; the talonario queries below rely on it being an
	 * ITalonarioDAO.
	 */
	private ITalonarioDAO getTalonarioDao() {
		return (ITalonarioDAO) super.getDao();
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	/**
	 * With a single node the lookup skips node filtering, and any duplicate match in a tier yields
	 * null.
	 */
	@Override
	public Talonario getTalonario(TipoValor tipoValor, Nodo nodo) {
		return getTalonario(Arrays.asList(nodo), tipoValor, null, null, null);
	}

	/**
	 * With more than one node the lookup keeps only the first node group, and a later duplicate
	 * replaces an earlier one instead of failing.
	 */
	@Override
	public Talonario getTalonario(TipoValor tipoValor, Collection<Nodo> nodos) {
		return getTalonario(nodos, tipoValor, null, null, null);
	}
	
	@Override
	public Talonario getTalonario(Valor valor, TipoOperacion tipoOperacion) {
		// Read first: a puesto de venta's centro de emisión takes precedence over a Factura's own
		// one.
		final EntidadThin centroEmision = validarCentroEmision(valor);

		AplicacionTalonarioValor aplicacionTalonario = valor.getAplicacionTalonarioValor();
		// If getParentNodes returns more than one node, the five-argument lookup switches into its
		// multi-node mode; otherwise only the session node is searched.
		final List<Nodo> nodos = 
				(aplicacionTalonario != null && aplicacionTalonario.incluirNodosPadres())?
					nodoManager.getParentNodes() :
					Arrays.asList(localSession.getNodoSesion());
		
		return getTalonario(
				nodos, 
				valor.getTipoValor(), 
				centroEmision,
				valor.getLetraFactura(),
				tipoOperacion);
	}

	/**
	 * Returns null without querying when tipoValor is null; the other filters go to the DAO as
	 * given.
	 */
	@Override
	public Talonario getTalonario(Collection<Nodo> nodos, TipoValor tipoValor, Entidad centroEmision, String letraFactura, TipoOperacion tipoOperacion) {
		if (tipoValor != null) {
			Collection<Talonario> talonarios = getTalonarioDao().buscarTalonarios(nodos, tipoValor, centroEmision, letraFactura, tipoOperacion);
			// terceros is true whenever more than one node was searched; it controls both the node
			// filter and whether duplicates abort the selection.
			final boolean terceros = nodos.size() > 1;
			
			if(terceros){
				talonarios = filtrarTalonariosNodoMasCercano(talonarios);
			}				
			return seleccionarTalonario(talonarios, tipoValor, centroEmision, letraFactura, terceros);
		}
		return null;
	}
	//Si me encuentro con que tengo talonarios que pueden aplicar a mi tipo de factura en distintos nodos
	//se selecciona el primero encontrado que sera el mas NODO mas cercano del hijo con lo cual se aplica este primer talonrio
	//y no los demas que aplicarian en los nodos de nvel superior de la jrq
			
	private Collection<Talonario> filtrarTalonariosNodoMasCercano(Collection<Talonario> talonarios){
		// Keeps the leading run of talonarios whose creation node equals the first one's and stops
		// at the first that differs. Later talonarios are dropped even if they share that node:
		// creation nodes A, A, B, A give A, A. Which node comes first depends on the order the DAO
		// returns. An empty input gives an empty list.
		Nodo primerNodo = null;
		final List<Talonario> talonariosNodoMasCercano = new ArrayList<Talonario>();
		for (Talonario t : talonarios) {
			if(primerNodo == null){
				primerNodo = t.getNodoCreacion();
			}
			if(!primerNodo.equals(t.getNodoCreacion())) {
				break;
			}
			talonariosNodoMasCercano.add(t);
			
		}
		return talonariosNodoMasCercano;
	}
	/**
	 * Sorts each candidate into one of four tiers: t1 matches both centro de emisión (by id) and
	 * letter, t2 only the centro, t3 only the letter, and t4 neither. It returns the best tier
	 * filled. A null centroEmision or a blank letraFactura makes that criterion never match. With
	 * terceros false, a second candidate in any tier returns null at once, even when a better tier
	 * is already filled. With terceros true, the later candidate replaces the earlier one.
	 * Example: letter "A" with candidates X (letter A) and Y (no match) gives X through t3.
	 */
	private Talonario seleccionarTalonario(Collection<Talonario> talonarios, TipoValor tipoValor, Entidad centroEmision,
			String letraFactura, boolean terceros) {

		Talonario t1 = null;
		Talonario t2 = null;
		Talonario t3 = null;
		Talonario t4 = null;

		for (Talonario talonario : talonarios) {
			final boolean ceMatches = (centroEmision != null) && 
					(talonario.getCentroEmision() != null) && 
					talonario.getCentroEmision().getId().equals(centroEmision.getId());
			
			final boolean letraMatches = StringUtils.isNotBlank(letraFactura) && 
					letraFactura.equals(talonario.getLetraFactura());
			
			final String descTV = new StringBuilder("Talonario ").append(talonario.getNombre())
					.append(" para ").append(tipoValor.getDescripcion()).toString();
			
			if (ceMatches && letraMatches) {
	
				final String t1desc = new StringBuilder(descTV).append(" con Centro de Emisión ")
						.append(centroEmision.getNombre()).append(" y letra ").append(letraFactura).toString();
				logger.info(new StringBuilder("Se encontró un ").append(t1desc).toString());
				if (t1 != null) {
					//Hubo mas de un talonario que calza justo.
					logger.error(new StringBuilder("Se encontró más de un ").append(t1desc).toString());
					if (!terceros) {
						return null;
					}
				}
				t1 = talonario;
	
			} else if (ceMatches) {
	
				final String t2desc = new StringBuilder(descTV).append(" con Centro de Emisión ")
						.append(centroEmision.getNombre()).toString();
				logger.info(new StringBuilder("Se encontró un ").append(t2desc).toString());
				if (t2 != null) {
					//Hubo mas de un talonario que calza justo.
					logger.error(new StringBuilder("Se encontró más de un ").append(t2desc).toString());
					if (!terceros) {
						return null;
					}
				}
				t2 = talonario;
	
			} else if (letraMatches) {
	
				final String t3desc = new StringBuilder(descTV).append(" con letra ").append(letraFactura).toString();
				logger.info(new StringBuilder("Se encontró un ").append(t3desc).toString());
				if (t3 != null) {
					//Hubo mas de un talonario que calza justo.
					logger.error(new StringBuilder("Se encontró más de un ").append(t3desc).toString());
					if (!terceros) {
						return null;
					}
				}
				t3 = talonario;
	
			} else {
	
				logger.info(new StringBuilder("Se encontró un ").append(descTV).toString());
				if (t4 != null) {
					//Hubo mas de un talonario que calza justo.
					logger.error(new StringBuilder("Se encontró más de un ").append(descTV).toString());
					if (!terceros) {
						return null;
					}
				}
				t4 = talonario;
	
			}
		}
		return firstNonNull(t1, t2, t3, t4);
	}

	/**
	 * Returns the first non-null argument in argument order, so the order of the arguments is the
	 * tier priority; returns null if all are null or no array is passed.
	 */
	private <T> T firstNonNull(T ... values) {
		if (values != null) {
			for (T val : values) {
				if (val != null) {
					return val;
				}
			}	
		}
		return null;
	}
	
	//Es un autonumerador PROPIO
	@Override
	public boolean autonumerar(Talonario talonario) {
		// Only a propio talonario is numbered; null or non-propio returns false and changes
		// nothing. The counter is advanced and proximoNumero is set to the new value, so
		// autonumeracion 41 makes both 42. No codificación is written.
		if (talonario == null) {
			return false;
		}
		if (!talonario.isPropio()) {
			return false;
		}
		Long proximoNumero = talonario.getAutonumeracion();
		proximoNumero++;
		talonario.setProximoNumero(proximoNumero);
		talonario.setAutonumeracion(proximoNumero);
		return true;
	}
	/**
	 * Like the one-argument version, but the valor gets the number before the increment:
	 * autonumeracion 41 gives codificación "41" and leaves the talonario at 42.
	 */
	@Override
	public boolean autonumerar(Talonario talonario, Valor valor) {
		if (talonario == null) {
			return false;
		}
		if (!talonario.isPropio()) {
			return false;
		}
		Long proximoNumero = talonario.getAutonumeracion();
		valor.setCodificacion(proximoNumero.toString());
		proximoNumero++;
		talonario.setProximoNumero(proximoNumero);
		talonario.setAutonumeracion(proximoNumero);
		return true;
	}
	
	/**
	 * Codifica el valor como "CCCC-NNNNNNNN" (centro de emisión y número del talonario).
	 */
	@Override
	public boolean autonumerarConCentroEmision(Talonario talonario, Valor valor)
			throws ValidationException {
		// The Brasil rule runs first; when it returns a number, the centro de emisión format below
		// is skipped and only the shared increment at the end runs.
		Long proximoNumero = autonumerarBrasil(talonario, valor);
		
		if(proximoNumero == null){
		
			EntidadThin centroEmision = validarCentroEmision(valor);
			// With a puesto de venta, a missing centro is an error; without one, the valor is left
			// unnumbered and false is returned.
			if (localSession.getPuestoVenta() != null && centroEmision == null) {
				throw new ValidationException("", new ValidationException("¡Falta definir el Centro de Emisión!"));
			} else if (localSession.getPuestoVenta() == null && centroEmision == null) {
				return false;
			}
	
			if (talonario != null) {
				if (talonario.isPropio()) {
	
					proximoNumero = talonario.getAutonumeracion();
					// Both parts are zero-padded: centro code "7" and number 123 give
					// "0007-00000123". A non-numeric centro code fails the Long parse and becomes
					// a ValidationException.
					DecimalFormat numberFormatter = (DecimalFormat) NumberFormat.getInstance();
					String ce = centroEmision.getCodigo();
					String nro8;
	
					try {
						numberFormatter.applyPattern("0000");
						ce = numberFormatter.format(new Long(ce));
					} catch (NumberFormatException e) {
						logger.error("Centro de emision no numerico", e);
						throw new ValidationException("",
								new ValidationException(MessagesManager.tra("@@CentroNoNumerico")));
					}
	
					numberFormatter.applyPattern("00000000");
					nro8 = numberFormatter.format(proximoNumero);
	
					valor.setCodificacion(new StringBuilder(ce).append("-").append(nro8).toString());
	
				} else {
					// A non-propio talonario leaves proximoNumero null, so nothing is incremented
					// and false is returned.
					logger.error(new StringBuilder("Se solicitó autonumerar ").append(valor)
							.append(" con un Talonario NO PROPIO: ").append(talonario).toString());
				}
			}
		}
		
		// One increment serves both branches. The codificación holds the number before it, while
		// proximoNumero and autonumeracion both hold the next one.
		if (proximoNumero != null) {
			proximoNumero++;
			talonario.setProximoNumero(proximoNumero);
			talonario.setAutonumeracion(proximoNumero);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Codificación de notas manuales y preventas cuando se usa Touch and Sale Brasil.
	 * Devuelve el número tomado del talonario, o null si no corresponde.
	 */
	private Long autonumerarBrasil(Talonario talonario, Valor valor) {
		// Applies only when the valor has a parent operation of type nota manual or venta con
		// ticket temporal and the getUsaTouchAndSaleBrasil parameter is on, and then only for a
		// propio talonario. Number 123 becomes "NF:0000000123" for a nota manual and "PV00000123"
		// otherwise. The counter is not advanced here; autonumerarConCentroEmision does that.
		Long proximoNumero = null;
		String codificacao = null;
		Operacion operacionPadre = valor.getOperacionPadre();
		if(operacionPadre != null){
			Long idTipoOperacion = operacionPadre.getTipoOperacion().getId();
			if(Parametro.getManagerInstance().getUsaTouchAndSaleBrasil() && (idTipoOperacion.equals(TipoOperacion.ID_NOTA_MANUAL) || idTipoOperacion.equals(TipoOperacion.ID_VENTA_CON_TICKET_TEMPORAL))){
				
				String prevendaPattern = "PV%1$08d";
				String notaManualPattern = "NF:%1$010d";
				if (talonario != null && talonario.isPropio()) {
					proximoNumero = talonario.getAutonumeracion();
					if(idTipoOperacion.equals(TipoOperacion.ID_NOTA_MANUAL)){
						codificacao = String.format(notaManualPattern, proximoNumero);
					} else {
						codificacao = String.format(prevendaPattern, proximoNumero);
					}
					valor.setCodificacion(codificacao);
				}
			}
		}
		return proximoNumero;
	}

	/**
	 * Returns false without a puesto de venta. Looks up the talonario in the given node only, then
	 * picks the numbering by valor type: rendición de caja uses the plain counter, pedido a
	 * proveedor needs a propio talonario, and any other type gets the centro de emisión format. A
	 * missing or unusable talonario writes a marker text into the codificación and returns false.
	 * The talonario is not saved here.
	 */
	@Override
	public boolean autonumerarConCentroEmision(Valor valor,
			Nodo nodoSesion) throws ValidationException {
		if(localSession.getPuestoVenta() == null){return false;}
		Talonario talonario = getTalonario(valor.getTipoValor(), Arrays.asList(nodoSesion));
		if (talonario != null) {
			if (TipoValor.ID_RENDICION_CAJA.equals(valor.getTipoValor().getId())){
				boolean res = autonumerar(talonario,valor);
				// autonumerar writes nothing for a non-propio talonario, so the codificación can
				// still be null here; a value that is already present is kept.
				if(valor.getCodificacion()==null){
					valor.setCodificacion("Talonario Inválido para la Rendición");
				}

				return res;
			} else if (TipoValor.ID_PEDIDO_A_PROVEEDOR.equals(valor.getTipoValor().getId())){
                if (talonario.getPropio()){
                    return autonumerarConCentroEmision(talonario,valor);
                } else {
                    valor.setCodificacion("TALONARIO MAL CONFIGURADO");
                }
            } else {
				return autonumerarConCentroEmision(talonario,valor);
			}
		} else {
			valor.setCodificacion(TALONARIO_NO_ENCONTRADO);
		}
		return false;
	}
	
	/**
	 * Both of these overloads look up the talonario in a single node, the session node here or the
	 * given one below, and delegate to aplicarTalonario(valor, talonario).
	 */
	@Override
	public boolean aplicarTalonario(Valor valor) throws ValidationException {
		Talonario talonario = getTalonario(valor.getTipoValor(), localSession.getNodoSesion());
		return aplicarTalonario(valor,talonario);
	}	
	
	@Override
	public boolean aplicarTalonario(Valor valor, Nodo nodo) throws ValidationException {
		Talonario talonario = getTalonario(valor.getTipoValor(), nodo);
		return aplicarTalonario(valor,talonario);
	}
	
	/**
	 * Needs the valor's AplicacionTalonarioValor; without it nothing is written or saved. A
	 * missing talonario, or a non-propio one when the aplicación demands propio, puts the
	 * aplicación's message into the codificación. Otherwise usarCentroEmision picks the numbering,
	 * and the talonario is saved whatever the numbering returned.
	 */
	@Override
	public boolean aplicarTalonario(Valor valor, Talonario talonario) throws ValidationException {
		AplicacionTalonarioValor aplicacion = valor.getAplicacionTalonarioValor();
		if (aplicacion == null) {
			return false;
		}

		if (talonario == null) {
			valor.setCodificacion(aplicacion.getMsgFaltaTalonario());
			return false;
		} else if (aplicacion.debeSerPropio() && !talonario.getPropio()) {
			valor.setCodificacion(aplicacion.getMsgTalonarioInvalido());
			return false;
		}
		boolean ok;
		if (aplicacion.usarCentroEmision()) {
			ok = autonumerarConCentroEmision(talonario, valor);
		} else {
			ok = autonumerar(talonario, valor);
		}
		
		save(talonario);
		
		return ok;
	}

	/**
	 * Drops the centro de emisión prefix: "0007-00000123" gives "00000123". Only the segment after
	 * the first dash is kept, so "1-2-3" gives "2". Text without a dash is only trimmed.
	 */
	private static String obtNroComprobante(String codificacion) {
		if (codificacion == null) {
			return null;
		}
		if (codificacion.contains("-")) {
			String[] parte = codificacion.split("-");
			codificacion = parte[1];
		}
		return codificacion.trim();
	}

	/**
	 * Acts only when the valor's estadoOrigen is null. It resets proximoNumero to autonumeracion
	 * and moves the talonario into the valor's auxiliary values. The remove before the add drops
	 * an existing entry before appending it again.
	 */
	@Override
	public void renumerar(Talonario talonario, Valor valor) {
        if (valor.getEstadoOrigen()==null) {
            talonario.setProximoNumero(talonario.getAutonumeracion());
            valor.getValoresAuxiliares().remove(talonario);
            valor.getValoresAuxiliares().add(talonario);
        }
	}
	
	/**
	 * Valid only when the DAO check returns null for every tipo valor of the talonario. The
	 * non-short-circuit & runs the check for each type even after a failure. A talonario with no
	 * tipos valor is valid.
	 */
	@Override
	public boolean validarTalonario(Talonario talonario){
		boolean valida=true;
		for(TipoValor tv: talonario.getTiposValor()){
			valida=valida&(getTalonarioDao().validarTalonario(tv,talonario)==null);
		}
		return valida;
	}
	
	/**
	 * Returns the first element that is a Talonario, or null when none is.
	 */
	@Override
	public Talonario buscarTalonario(Vector<?> auxV) {
		for(Object o:auxV){
			if(o instanceof Talonario){
				return ((Talonario)o);
			}
		}
		return null;
	}
	
	
	/**
	 * Looks the centro up without throwing. It uses the puesto de venta's centro de emisión when a
	 * puesto exists, else a Factura's own centro, else null.
	 */
	private EntidadThin validarCentroEmision(Valor valor) {
		EntidadThin centroEmision = null;
		if (localSession.getPuestoVenta() != null) {
			centroEmision = localSession.getPuestoVenta().getCentroEmisionThin();
		} else if (valor instanceof Factura) {
			centroEmision = ((Factura) valor).getCentroEmision();
		}
		return centroEmision;
	}

	/**
	 * With these defaults, a valor that already has an id is not checked for duplicates, and force
	 * is off.
	 */
	@Override
	public ValidacionResult validarNumeracion(Talonario talonario, Valor valor) {
		return validarNumeracion(talonario, valor, false, false);
	}

	/**
	 * Checks the number part that obtNroComprobante extracts; a null number or a null talonario
	 * passes. For a propio talonario the number must parse as a long and fall within
	 * numeroDesde..numeroHasta. With range 1 to 500, "0007-00000600" yields 600 and fails.
	 * Duplicate checks run only for a new valor or when validaEdicion is set, and force skips them
	 * unless the talonario is estricto.
	 */
	@Override
	public ValidacionResult validarNumeracion(Talonario talonario, Valor valor, boolean validaEdicion, boolean force) {
		String _codificacion = valor.getCodificacion();
		_codificacion = obtNroComprobante(_codificacion);

		if (_codificacion == null || talonario == null) {
			return ValidacionResult.ok();
		}
		
		if (talonario.isPropio()) {

			long codificacion;
			try {
				codificacion = Long.parseLong(_codificacion);
			} catch (NumberFormatException e) {
				return ValidacionResult.error("El valor sólo permite números enteros en su codificación\r\n");
			}

			final long desde = talonario.getNumeroDesde();
			final long hasta = talonario.getNumeroHasta();
			if (codificacion < desde || codificacion > hasta) {
				return ValidacionResult.error(new StringBuilder("El número de ")
						.append(valor.getTipoValor().getDescripcion())
						.append(" debe pertenecer al rango del talonario ").append(talonario.toString()).toString());
			}

			// The talonario is refreshed before the duplicate check; a refresh failure is only
			// logged and the check goes on.
			try {
				((IBasicManager) getTalonarioDao()).refresh(talonario);
			} catch (Exception e) {
				logger.warn(new StringBuilder("ITalonarioDAO ").append(e.getMessage()).toString());
			}

			String s = "";
			if (valor.getId() == null || validaEdicion) {
				if (talonario.isEstricto() || !force) {
					// When the number is already taken, autonumerar overwrites the valor's
					// codificación with the talonario's current counter and advances it. The
					// message suggests that new number unless the used valor's codificación is
					// exactly the typed number.
					Valor v = getTalonarioDao().buscarValorPorTalonario(talonario, _codificacion, valor.getId());
					if (v != null) {
						autonumerar(talonario, valor);
						s = new StringBuilder("El número ").append(_codificacion).append(" de ").append(v.toString())
								.append("\nya fue usado.").toString();
						if (!_codificacion.trim().equals(v.getCodificacion())) {
							s = new StringBuilder(s).append(" Se sugiere el nro: ")
									.append(valor.getCodificacion()).toString();
						}
						return ValidacionResult.error(s);
					}
				}	
			}

			// A number that passes resets proximoNumero to autonumeracion through renumerar.
			renumerar(talonario, valor);
			return ValidacionResult.ok();

		} else {

			// For a non-propio talonario no numeric or range check applies. The duplicate search
			// uses the valor's entidad and full codificación, plus the letter for a Factura.
			if (valor.getId() == null || validaEdicion) {
				if (talonario.isEstricto() || !force) {
					String letra_factura = null;
					if (valor instanceof Factura) {
						letra_factura = ((Factura) valor).getLetraFactura();
					}
					Valor v = getTalonarioDao().buscarValorPorTalonario(talonario, valor.getEntidad(),
							valor.getCodificacion(), valor.getId(), letra_factura);
					if (v != null) {
						return ValidacionResult.error(new StringBuilder("El número ").append(v.getCodificacion())
								.append(" de ").append(v.toString()).append("\nya fue usado").toString());
					}	
				}
			}
		}

		return ValidacionResult.ok();
	}
}
