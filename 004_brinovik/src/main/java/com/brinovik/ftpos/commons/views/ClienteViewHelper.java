/*
 * Builds a read-only client detail panel as a column of labelled rows inside an SWT composite. A
 * flag read once from the parameter manager picks one of two layouts, Brazilian or default, and
 * the matching set of labels. createRowsCliente clears the composite, then calls createRow or
 * createBlankRow in display order, so the call sequence fixes the on-screen order. The set of
 * created rows and the handles to the address and phone rows are kept between calls, so a later
 * call replaces the earlier content.
 */
package com.brinovik.ftpos.commons.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.controls.FTPosRow;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;
import com.brinovik.ftweb.gestion.modelo.TipoTelefono;
import com.brinovik.ftweb.operaciones.saldos.modelo.Saldo;
import com.brinovik.util.Util;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ClienteViewHelper {

	/**
	 * Label text per property. It only holds keys for the active layout, so looking up a key from
	 * the other layout gives a null label.
	 */
	private final Map<Properties,String> mapLabels = new HashMap<Properties,String>();
	
	/**
	 * Every row created by this helper. Rows whose controls are disposed on rebuild are taken out
	 * of the set first.
	 */
	private final Set<Control> rows = new HashSet<Control>();
	
	/**
	 * Read when the object is built, ahead of the initializer block below, because field
	 * initializers and instance initializers run in source order. If this field moved below the
	 * block, the block would see false and always load the default labels.
	 */
	private final boolean brasil = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();
	
	/**
	 * Label width given to every row, normal or blank.
	 */
	protected int LABEL_DEFAULT_WITH = 205;
	
	protected String LABEL_BLANK = "";

	protected Composite dataArea;
	
	/**
	 * Handles to the address and phone rows. They are set only by the non-Brazilian layout with
	 * secondary data, and they keep their previous value (or null) after any other kind of build.
	 */
	protected FTPosRow direccionField;

	protected FTPosRow entreCallesField;

	protected FTPosRow localidadField;

	protected FTPosRow provinciaField;

	protected FTPosRow telefonoField;
	
	{
		// The Brazilian labels are fixed Portuguese literals, apart from the no-perception date,
		// which is translated. The default labels all go through MessagesManager.
		if (brasil) {
			mapLabels.put(Properties.NOME, "Nome");
			mapLabels.put(Properties.CPF_CNPJ, "CPF/CNPJ");
			mapLabels.put(Properties.TELEFONE, "Telefone");
			mapLabels.put(Properties.CEP, "CEP");
			mapLabels.put(Properties.ENDERECO, "Endereço");
			mapLabels.put(Properties.COMPLEMENTO, "Complemento");
			mapLabels.put(Properties.BAIRRO, "Bairro");
			mapLabels.put(Properties.CIDADE, "Cidade");
			mapLabels.put(Properties.ESTADO, "Estado");
			mapLabels.put(Properties.PAIS, "Pais");
			mapLabels.put(Properties.DATA_NASCIMENTO, "Data Nascimento");
			mapLabels.put(Properties.RG, "RG");
			mapLabels.put(Properties.FECHA_NO_PERC_IIBB, MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Entidad.fechaNoPercepcionIIBB"));
		}
		else {
			mapLabels.put(Properties.APELLIDO_Y_NOMBRE, MessagesManager.tra("@@apellido_y_nombre"));
			mapLabels.put(Properties.NOMBRE, MessagesManager.tra("@@nombre"));
			mapLabels.put(Properties.CODIGO_INTERNO, MessagesManager.tra("@@com.brinovik.ftpos.CodigoInterno"));
			mapLabels.put(Properties.CODIGO_EXTERNO, MessagesManager.tra("@@com.brinovik.ftpos.CodigoExterno"));
			mapLabels.put(Properties.CODIGO_ALTERNATIVO, MessagesManager.tra("@@com.brinovik.ftpos.CodigoAlternativo"));
			mapLabels.put(Properties.ENTIDAD_AGRUPADORA, MessagesManager.tra("@@com.brinovik.ftpos.EntidadAgrupadora"));
			mapLabels.put(Properties.STATUS, MessagesManager.tra("@@com.brinovik.ftpos.Estado"));
			mapLabels.put(Properties.ESTADO_ENVIO_DOMICILIO, MessagesManager.tra("@@com.brinovik.ftpos.EstadoEnvioDomicilio"));
			mapLabels.put(Properties.SUCURSAL_PREFERIDA, MessagesManager.tra("@@com.brinovik.ftpos.SucursalPreferida"));
			mapLabels.put(Properties.FECHA_ALTA, MessagesManager.tra("@@com.brinovik.ftpos.FechaDeAlta"));
			mapLabels.put(Properties.FECHA_NAC, MessagesManager.tra("@@com.brinovik.ftpos.FechaDeNacimiento"));
			mapLabels.put(Properties.DIRECCION, MessagesManager.tra("@@com.brinovik.ftpos.Direccion"));
			mapLabels.put(Properties.ENTRE_CALLES, MessagesManager.tra("@@com.brinovik.ftpos.EntreCalles"));
			mapLabels.put(Properties.LOCALIDAD, MessagesManager.tra("@@com.brinovik.ftpos.Localidad"));
			mapLabels.put(Properties.PROVINCIA, MessagesManager.tra("@@com.brinovik.ftpos.Provincia"));
			mapLabels.put(Properties.ZONA, MessagesManager.tra("@@com.brinovik.ftpos.Zona"));
			mapLabels.put(Properties.TELEFONO, MessagesManager.tra("@@com.brinovik.ftpos.Telefono"));
			mapLabels.put(Properties.FAX, MessagesManager.tra("@@com.brinovik.ftpos.Fax"));
			mapLabels.put(Properties.MAIL, MessagesManager.tra("@@com.brinovik.ftpos.Mail"));
			mapLabels.put(Properties.TIPO_DOCUMENTO, MessagesManager.tra("@@com.brinovik.ftpos.TipoDocumento"));
			mapLabels.put(Properties.NUMERO_DOCUMENTO, MessagesManager.tra("@@com.brinovik.ftpos.NumeroDocumento"));
			mapLabels.put(Properties.CUIT, MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Clientes.cuit"));
			mapLabels.put(Properties.SIT_IVA, MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Entidad.situacioinIVA"));
			mapLabels.put(Properties.SIT_IIBB, MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Entidad.situacionIIBB"));
			mapLabels.put(Properties.FECHA_NO_PERC_IIBB, MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Entidad.fechaNoPercepcionIIBB"));
			mapLabels.put(Properties.NUMERO_IIBB, MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Entidad.numeroIIBB"));
			mapLabels.put(Properties.RAZON_SOCIAL, MessagesManager.tra("@@razon_social"));
			mapLabels.put(Properties.TRANSFERENCIA_SUCURSAL, MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Commons.transferenciaSucursal"));
			mapLabels.put(Properties.CUENTA_CORRIENTE, MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Commons.cuentaCorriente"));
			mapLabels.put(Properties.CREDITO_ASIGNADO, MessagesManager.tra("@@com.brinovik.ftpos.CreditoAsignado"));
			mapLabels.put(Properties.SALDO_ACTUAL, MessagesManager.tra("@@com.brinovik.ftpos.SaldoActual"));
			mapLabels.put(Properties.CREDITO_DISPONIBLE, MessagesManager.tra("@@com.brinovik.ftpos.CreditoDisponible"));
			mapLabels.put(Properties.PUNTOS_ACUMULADOS, MessagesManager.tra("@@com.brinovik.ftpos.PuntosAcumulados"));
			mapLabels.put(Properties.COMENTARIOS, MessagesManager.tra("@@com.brinovik.ftpos.Comentarios"));
			mapLabels.put(Properties.OBSERVACIONES, MessagesManager.tra("@@com.brinovik.ftpos.Observaciones"));
			mapLabels.put(Properties.OBSERVACIONES_CLIENTE, MessagesManager.tra("@@com.brinovik.ftpos.ObservacionesDelCliente"));
			mapLabels.put(Properties.OBSERVACIONES_TICKET, MessagesManager.tra("@@com.brinovik.ftpos.ObservacionesEnElTicket"));
			mapLabels.put(Properties.SEXO, MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Clientes.sexo"));
		}
	}

	/**
	 * Keys for both layouts in one enum. mapLabels decides which keys have a label.
	 */
	private enum Properties {
		APELLIDO_Y_NOMBRE,
		NOMBRE,
		CODIGO_INTERNO,
		CODIGO_EXTERNO,
		CODIGO_ALTERNATIVO,
		ENTIDAD_AGRUPADORA,
		STATUS,
		ESTADO_ENVIO_DOMICILIO,
		SUCURSAL_PREFERIDA,
		FECHA_ALTA,
		FECHA_NAC,
		DIRECCION,
		ENTRE_CALLES,
		LOCALIDAD,
		PROVINCIA,
		ZONA,
		TELEFONO,
		FAX,
		MAIL,
		CREDITO_ASIGNADO,
		SALDO_ACTUAL,
		CREDITO_DISPONIBLE,
		PUNTOS_ACUMULADOS,
		COMENTARIOS,
		CUIT,
		RAZON_SOCIAL,
		SIT_IVA,
		OBSERVACIONES,
		OBSERVACIONES_CLIENTE,
		OBSERVACIONES_TICKET,
		TRANSFERENCIA_SUCURSAL,
		CUENTA_CORRIENTE,
		TIPO_DOCUMENTO,
		NUMERO_DOCUMENTO,
		NUMERO_IIBB,
		SIT_IIBB,
		SEXO,
		FECHA_NO_PERC_IIBB,
		NOME,
		CPF_CNPJ,
		TELEFONE,
		CEP,
		ENDERECO,
		COMPLEMENTO,
		BAIRRO,
		CIDADE,
		ESTADO,
		PAIS,
		RG,
		DATA_NASCIMENTO
		
	}
	
	public ClienteViewHelper() {
		super();
	}
	
	/**
	 * Redraws the panel for one client. datosSecundarios adds the fiscal, address, contact, credit
	 * and observation sections in the default layout; the Brazilian layout ignores it. Nothing is
	 * drawn into a composite that is already disposed.
	 */
	public void createRowsCliente(final Cliente cliente, final boolean datosSecundarios, final Composite dataArea) {
		// Stored before the disposed check, because createRow and createBlankRow draw into this
		// field.
		this.dataArea = dataArea;
		if (dataArea.isDisposed()) {
			return;
		}
		// Disposes every existing child so a repeated call starts with an empty composite instead
		// of adding to the old rows.
		for (final Control c : dataArea.getChildren()) {
			rows.remove(c);
			c.dispose();
		}
		
		if (brasil) {
			// Surname, then a space, then given names, with either part dropped when null; "Silva"
			// and "Ana" give "Silva Ana", while a null surname gives just "Ana".
			String apellidoYNombre = (cliente.getApellido() != null ? cliente.getApellido() + " " : "") + 
										(cliente.getNombresPropios() != null ? cliente.getNombresPropios() : "");
			createRow(Properties.NOME, apellidoYNombre);
			createRow(Properties.CPF_CNPJ, cliente.getCuit());
			// Only the first phone and the first address the collections' iterators return are
			// shown.
			if (cliente.getTelefonos() != null && cliente.getTelefonos().size() > 0)
				createRow(Properties.TELEFONE, cliente.getTelefonos().iterator().next().getNumero());
			if (cliente.getDocumento() != null && !"".equals(cliente.getDocumento()))
				createRow(Properties.RG, cliente.getDocumento());
			// A format error is only printed to stderr, so that row is left out and the rest of
			// the panel is still built.
			if (cliente.getFechaNacimiento() != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				try {
					createRow(Properties.DATA_NASCIMENTO, sdf.format(cliente.getFechaNacimiento().getTime()));
				} catch (Exception e) {
					System.err.println(e.getMessage());
				}
			}
			if (cliente.getNoPercIIBB() != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				try {
					createRow(Properties.FECHA_NO_PERC_IIBB, sdf.format(cliente.getNoPercIIBB().getTime()));
				} catch (Exception e) {
					System.err.println(e.getMessage());
				}
			}
			// The locality, state and country rows are added only when the related object exists,
			// so the row count depends on the data.
			if (cliente.getDirecciones() != null && cliente.getDirecciones().size() > 0) {
				Direccion direccion = cliente.getDirecciones().iterator().next();
				createRow(Properties.CEP, direccion.getCodigoPostal());
				createRow(Properties.ENDERECO, direccion.getCalle());
				createRow(Properties.COMPLEMENTO, direccion.getDepartamento());
				createRow(Properties.BAIRRO, direccion.getBairro());
				if (direccion.getCiudad() != null)
					createRow(Properties.CIDADE, direccion.getCiudad().getNombre());
				if (direccion.getProvincia() != null)
					createRow(Properties.ESTADO, direccion.getProvincia().getNombre());
				if (direccion.getPais() != null)
					createRow(Properties.PAIS, direccion.getPais().getNombre());
			}
		}
		else {
			// Picks the display name in this order: full name, then plain name, then "surname,
			// given names", then whichever of those two is filled, then the short name. For
			// example, with both first fields blank, "Perez" and "Juan" give "Perez, Juan".
			String apellidoYNombre = "";
			if (StringUtils.isNotBlank(cliente.getApellidoYNombres())) {
				apellidoYNombre = cliente.getApellidoYNombres();
			} else if (StringUtils.isNotBlank(cliente.getNombre())) {
				apellidoYNombre = cliente.getNombre();
			}
			if (StringUtils.isBlank(apellidoYNombre)) {
				if (StringUtils.isNotBlank(cliente.getApellido())
						&& StringUtils.isNotBlank(cliente.getNombresPropios())) {
					apellidoYNombre = cliente.getApellido() + ", " + cliente.getNombresPropios();
				} else if (StringUtils.isNotBlank(cliente.getApellido())) {
					apellidoYNombre = cliente.getApellido();
				} else if (StringUtils.isNotBlank(cliente.getNombresPropios())) {
					apellidoYNombre = cliente.getNombresPropios();
				} else {
					apellidoYNombre = cliente.getNombreCorto();
				}
			}
			// This writes the chosen name back into the client object, so this view method changes
			// the caller's data. A difference in case only leaves it as it is.
			if (!StringUtils.equalsIgnoreCase(cliente.getNombre(), apellidoYNombre)) {
				cliente.setNombre(apellidoYNombre);
			}
			createRow(Properties.APELLIDO_Y_NOMBRE, apellidoYNombre);
			createRow(Properties.ENTIDAD_AGRUPADORA, (cliente.getEntidadAgrupadora() != null ? cliente.getEntidadAgrupadora().getNombre() : ""));
			
			if (datosSecundarios) {
				createRow(Properties.SUCURSAL_PREFERIDA, (cliente.getNodoDefault() != null ? cliente.getNodoDefault().getDescripcion() : ""));
				createRow(Properties.PUNTOS_ACUMULADOS, "");
			}
			createRow(Properties.SEXO, (cliente.getSexo() != null ? cliente.getSexo() : ""));
			createRow(Properties.FECHA_NAC, Util.formatDate(cliente.getFechaNacimiento(), true));
			
			createRow(Properties.TIPO_DOCUMENTO, (cliente.getSeleccionTipoDocumento()!=null?cliente.getSeleccionTipoDocumento():""));
			createRow(Properties.NUMERO_DOCUMENTO, (cliente.getDocumento()!=null?cliente.getDocumento():""));

			
			if (datosSecundarios) {
				createRow(Properties.RAZON_SOCIAL, cliente.getRazonSocial());
				createRow(Properties.CUIT, (cliente.getCuit()!=null?cliente.getCuit():""));
				createRow(Properties.SIT_IVA, (cliente.getObjSituacionIVA()!=null && cliente.getObjSituacionIVA().getNombre()!=null?cliente.getObjSituacionIVA().getNombre():""));
				createRow(Properties.NUMERO_IIBB, (cliente.getIngresosBrutos()!=null?cliente.getIngresosBrutos():""));
				createRow(Properties.SIT_IIBB, (cliente.getSituacionIngresosBrutosNombre()!=null?cliente.getSituacionIngresosBrutosNombre():""));
				createRow(Properties.FECHA_NO_PERC_IIBB, Util.formatDate(cliente.getNoPercIIBB(), true));
				createBlankRow();
				
				//Recuperar dirección, teléfono y mail:
				String direccion = null, entreCalles = null, localidad = null, provincia = null, zona = "";
				Set<Direccion> direccionesCliente = cliente.getDirecciones();
				if(direccionesCliente != null){
					Iterator<Direccion> it = direccionesCliente.iterator();
					// Reads only the first address the set's iterator returns; any others are
					// ignored.
					if(direccionesCliente.size() >= 1){
						Direccion dir = it.next();
						direccion = dir.toString();
						entreCalles = dir.getEntreCalle();
						localidad = dir.getLocalidad();
						provincia = (dir.getProvincia()!=null?dir.getProvincia().getNombre():"");
						if(dir.getZona() != null){
							zona = dir.getZona().getNombre();
						}	
					}
				}
				
				direccionField = createRow(Properties.DIRECCION, direccion);
				entreCallesField = createRow(Properties.ENTRE_CALLES, entreCalles);
				localidadField = createRow(Properties.LOCALIDAD, localidad);
				provinciaField = createRow(Properties.PROVINCIA, provincia);
				createRow(Properties.ZONA, zona);
				
				// Shows labour, personal, mobile and modem numbers one per line. Fax is left out
				// here and gets its own row below.
				List<Short> idsTiposTel = Arrays.asList(
						TipoTelefono.LABORAL,
						TipoTelefono.PARTICULAR,
						TipoTelefono.CELULAR,
						TipoTelefono.MODEM);
				telefonoField = createRow(Properties.TELEFONO, cliente.getTelefonosConTipoTelefonoConcatenados("\n", idsTiposTel));
				Telefono fax = null;
				// Stops at the first phone whose type id matches FAX; when there is none, the fax
				// row is empty.
				for (Telefono tel : cliente.getTelefonos()){
					if(TipoTelefono.FAX.equals(tel.getTipoTelefono().getId().shortValue()))
					{
						fax = tel;
						break;
					}
				}
				createRow(Properties.FAX, (fax != null ? fax.toString() : ""));
				createRow(Properties.MAIL, (cliente.getMail()!=null?cliente.getMail():""));
				
				createBlankRow();
			}
			createRow(Properties.CODIGO_INTERNO, cliente.getCodigo());
			createRow(Properties.CODIGO_EXTERNO, cliente.getCodigoExterno());
			createRow(Properties.CODIGO_ALTERNATIVO, "");
			createRow(Properties.STATUS, (cliente.getEstado() != null ? cliente.getEstado().getDescripcion() : ""));
			createRow(Properties.FECHA_ALTA, Util.formatDate(cliente.getFechaAlta(), true));
			
			createBlankRow();

			if (datosSecundarios) {
				
				// Upper-cases the translated delivery label; an unknown code gives an empty row.
				createRow(Properties.ESTADO_ENVIO_DOMICILIO, getEnvioDomicilio(cliente).toUpperCase());
				
				Saldo saldoActual = cliente.getObjSaldoActual();
				NodoPorEntidad nodoPorEntidad = cliente.getNodoPorEntidad();
				// Amounts go through the application's decimal formatter and are trimmed; a
				// missing limit or balance gives an empty row instead of zero.
				if(cliente.getLimiteCredito() != null){
					String credito = ApplicationConfigurationsFormatters.formatDecimal(cliente.getLimiteCredito()).trim();
					createRow(Properties.CREDITO_ASIGNADO, credito);
				}
				else{
					createRow(Properties.CREDITO_ASIGNADO, "");
				}
				if(saldoActual != null){
					String saldo = ApplicationConfigurationsFormatters.formatDecimal(saldoActual.getSaldo()).trim();
					createRow(Properties.SALDO_ACTUAL, saldo);
				}
				else{
					createRow(Properties.SALDO_ACTUAL, "");
				}

				createRow(Properties.CREDITO_DISPONIBLE, "");
				createRow(Properties.TRANSFERENCIA_SUCURSAL, cliente.getTransferenciaSucursalEnum().name());
				
				// The account value is shown only when the client has a node-per-entity link;
				// otherwise the row is empty.
				if (nodoPorEntidad != null){
					createRow(Properties.CUENTA_CORRIENTE, cliente.getCompraCuentaCorriente().name());
				}
				else {
					createRow(Properties.CUENTA_CORRIENTE, "");
				}
				
				createBlankRow();
				
				createRow(Properties.OBSERVACIONES, cliente.getObservacion());
				
				//Para ponerle la observacion de la sucursal:
				
				Set<NodoPorEntidad> nodosPorEntidad=new TreeSet<NodoPorEntidad>(new Comparator<NodoPorEntidad>() {

					@Override
					public int compare(NodoPorEntidad o1, NodoPorEntidad o2) {
						return o1.getNodo().getCodigoJerarquico().compareTo(o2.getNodo().getCodigoJerarquico());
					}
				});
				
				nodosPorEntidad.addAll(cliente.getNodosPorEntidad());
				String observacion=new String();
				// Builds one "node:observation" line per link that has an observation, in code
				// order, but only when the client has a node-per-entity link.
				if(nodoPorEntidad != null){
					for (NodoPorEntidad nxe : nodosPorEntidad) {
						if(nxe.getObservacion() != null){
							observacion+=nxe.getNodo().toString() + ":" + nxe.getObservacion() + "\n";
						}
					}
				}
				
				if(!observacion.isEmpty()){
					createRow(Properties.OBSERVACIONES_CLIENTE, observacion);
				}
				else{
					createRow(Properties.OBSERVACIONES_CLIENTE, "");
				}
				createRow(Properties.OBSERVACIONES_TICKET, "");
			}
		}
	}

	/**
	 * Creates one labelled row, fills it with the value and records it in rows. The Brazilian
	 * layout uses the constructor with an extra false argument; the default layout uses the
	 * three-argument form.
	 */
	protected FTPosRow createRow(final Properties property, final String value) {
		FTPosRow row;
		if (brasil)
			row = new FTPosRow(dataArea, mapLabels.get(property), LABEL_DEFAULT_WITH, false);
		else
			row = new FTPosRow(dataArea, mapLabels.get(property), LABEL_DEFAULT_WITH);
		row.setFieldText(value);
		rows.add(row);
		return row;
	}

	/**
	 * Separator row with the blank label and extra false and true arguments. It is also recorded
	 * in rows so the next rebuild disposes it.
	 */
	protected FTPosRow createBlankRow() {
		final FTPosRow row = new FTPosRow(dataArea, LABEL_BLANK, LABEL_DEFAULT_WITH, false, true);
		rows.add(row);
		return row;
	}
	

	/**
	 * Maps the client's delivery code to a translated word. A null or empty code counts as NUNCA,
	 * and any value that is not NUNCA, PERMITE or SIEMPRE gives "".
	 */
	private String getEnvioDomicilio(final Cliente cliente) {
		final Cliente.EnvioDomicilio ed = (cliente.getEnvioDomicilio() != null && !cliente.getEnvioDomicilio().isEmpty()) ? Cliente.EnvioDomicilio.get(cliente.getEnvioDomicilio()) : Cliente.EnvioDomicilio.NUNCA;
		if (Cliente.EnvioDomicilio.NUNCA.equals(ed)) return MessagesManager.tra("@@nunca");
		if (Cliente.EnvioDomicilio.PERMITE.equals(ed)) return MessagesManager.tra("@@permite");
		if (Cliente.EnvioDomicilio.SIEMPRE.equals(ed)) return MessagesManager.tra("@@siempre");
		return "";
	}

}
