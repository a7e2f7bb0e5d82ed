/*
 * Shows one customer as one row of the search grid: each @GridColumn getter supplies a column's
 * label, width and cell text, and @GridColumnOrder sets the column order by property name. The
 * getters read phones, addresses, grouping entity and default node, which ClienteAsyncProvider
 * loads before it builds each row. EstadoCellColor tints the name cell by the customer's state.
 */
package com.brinovik.ftpos.commons.search.cliente;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.search.EntidadBaseSearchGridRow;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.Estado;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.graphics.Color;

/**
 * Names match the getters' property names, for example "codigoInterno" for getCodigoInterno.
 */
@GridColumnOrder(order ={"nombre", "apellido", "codigoInterno", "codigoExterno", "telefono", "direccion", "estado", "envio", "cuentaCorriente", "sucursalReferente", "transferencia", "situacionIVA", "empresa",
		"cuit", "documento", "prioridad" })
public class ClienteSearchGridRow extends EntidadBaseSearchGridRow<Cliente>
{

	// Set to 1 in the only constructor and never changed, so every row shows priority 1.
	private final int prioridad;

	// Colors only the background, by state id: no customer, no state or ACTIVO gives null (the
	// default color), BAJA gives red, INACTIVO gives light red, and any other id gives null.
	public static class EstadoCellColor implements CellColor<ClienteSearchGridRow>
	{
		@Override
		public Color getBackgroundColor(ClienteSearchGridRow row)
		{
			Cliente c = row.getCliente();
			// The null checks come before any id comparison, so a customer without a state never
			// reaches getEstado().getId().
			if (c == null || c.getEstado() == null || Estado.ACTIVO.equals(c.getEstado().getId()))
			{
				return null;
			}
			else if (Estado.BAJA.equals(c.getEstado().getId()))
			{
				return GUIHelper.COLOR_RED;
			}
			else if (Estado.INACTIVO.equals(c.getEstado().getId()))
			{
				return GUIHelper.COLOR_LIGHT_RED;
			}
			return null;
		}

		@Override
		public Color getForegroundColor(ClienteSearchGridRow row)
		{
			return null;
		}
	}

	public ClienteSearchGridRow(Cliente cliente)
	{
		super(cliente);
		prioridad = 1;
	}

	public Cliente getCliente()
	{
		return getBaseEntity();
	}

	@GridColumn(label = "Nombre", width = 200, wrapText = false, sortable = true, cellColor = EstadoCellColor.class)
	public String getNombre()
	{
		return getCliente().getNombresPropios();
	}

	@GridColumn(label = "Apellido", width = 200, wrapText = false, sortable = true)
	public String getApellido()
	{
		return getCliente().getApellido();
	}

	@GridColumn(label = "Código interno", width = 120, wrapText = false, sortable = true)
	public String getCodigoInterno()
	{
		return getCliente().getCodigo();
	}

	@GridColumn(label = "Código externo", width = 120, wrapText = false, sortable = true)
	public String getCodigoExterno()
	{
		return getCliente().getCodigoExterno();
	}

	@GridColumn(label = "Teléfono", width = 80, wrapText = false, sortable = true)
	public String getTelefono()
	{
		// Every phone number is joined into one cell, so one column shows them all.
		return RCPUtils.concat(getCliente().getTelefonos());
	}

	@GridColumn(label = "Dirección", width = 200, wrapText = false, sortable = true)
	public String getDireccion()
	{
		return RCPUtils.concat(getCliente().getDirecciones());
	}

	@GridColumn(label = "Estado", width = 80, wrapText = false, sortable = true)
	public String getEstado()
	{
		// A missing state gives null, as do sucursal and empresa, while envío, cuenta corriente,
		// transferencia and IVA give an empty string.
		return getCliente().getEstado() != null ? getCliente().getEstado().getDescripcion() : null;
	}

	@GridColumn(label = "Envío", width = 80, wrapText = false, sortable = true)
	public String getEnvio()
	{
		String envio = getCliente().getEnvioDomicilio();
		// The stored code is turned into its EnvioDomicilio constant and shown by that constant's
		// name; a blank code shows an empty cell.
		return !StringUtils.isBlank(envio) ? Cliente.EnvioDomicilio.get(envio).name() : "";
	}

	@GridColumn(label = "Cta/Cte", width = 80, wrapText = false, sortable = true)
	public String getCuentaCorriente()
	{
		// Shows the enum constant's name, or an empty cell when no value is set.
		NodoPorEntidad.CompraCuentaCorriente ctaCte = getCliente().getCompraCuentaCorriente();
		return ctaCte != null ? ctaCte.name() : "";
	}

	@GridColumn(label = "Tx", width = 80, wrapText = false, sortable = true)
	public String getTransferencia()
	{
		EntidadComercial.TransferenciaSucursal tx = getCliente().getTransferenciaSucursalEnum();
		return tx != null ? tx.name() : "";
	}

	@GridColumn(label = "Sucursal referente", width = 150, wrapText = false, sortable = true)
	public String getSucursalReferente()
	{
		return (getCliente().getNodoDefault() != null) ? getCliente().getNodoDefault().getDescripcion() : null;
	}

	@GridColumn(label = "Situación IVA", width = 100, wrapText = false, sortable = true)
	public String getSituacionIVA()
	{
		return getCliente().getObjSituacionIVA() != null ? getCliente().getObjSituacionIVA().getNombre() : "";
	}

	@GridColumn(label = "Empresa", toolTipText = "(Entidad agrupadora)", width = 200, wrapText = false, sortable = true)
	public String getEmpresa()
	{
		return (getCliente().getEntidadAgrupadora() != null) ? getCliente().getEntidadAgrupadora().getNombre() : null;
	}

	@GridColumn(label = "CUIT/CUIL", width = 90, wrapText = false, sortable = true)
	public String getCuit()
	{
		return getCliente().getCuit();
	}

	@GridColumn(label = "Documento", width = 90, wrapText = false, sortable = true)
	public String getDocumento()
	{
		// A non-blank type is prefixed with a colon, so type "X" and number 123 give "X: 123";
		// with no type only "123" is shown.
		return (StringUtils.isNotBlank(getCliente().getTipoDocumento()) ? getCliente().getTipoDocumento() + ": " : "")
				+ getCliente().getDocumento();
	}

	// The pattern has no grouping separator, so an integer is shown as plain digits, for example 1
	// as "1".
	@GridColumn(label = "Prioridad", width = 90, wrapText = false, sortable = true, numberFormatPattern = "###0")
	public int getPrioridad()
	{
		return prioridad;
	}

	@GridColumn(label = "Nodo creación", width = 100, wrapText = false, sortable = true)
	public String getNodo()
	{
		return getCliente().getNodoCreacion().getNombre();
	}

}
