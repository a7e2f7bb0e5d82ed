/*
 * Holds one supplier rule for a product group: which supplier entity and price list apply, the
 * purchase pricing policy, a priority and an optional supplier condition node. The policy is kept
 * as a single character, 'C' for cost or 'S' for suggested, and can be read and written either as
 * a Character or as a String. getDescripcionCondicion turns the policy and the condition node's
 * discounts and bonuses into a short readable summary. initialize loads lazy associations for
 * detached use, and valorParaAuditar reuses the toString text as the audit value.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;
import com.brinovik.ftweb.gestion.modelo.Estado;

import java.math.BigDecimal;
import java.util.Collection;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

public class NodoGrupoListaProveedor extends Basic
{
	private static final long serialVersionUID = -3980232770108977457L;

	/**
	 * Policy code for buying at cost price; it is also the default applied when the policy is
	 * missing or blank.
	 */
	public static char POLITICA_COMPRA_PRECIO_COSTO = 'C';
	public static char POLITICA_COMPRA_PRECIO_SUGERIDO = 'S';

	private GrupoBase grupo;
	private TipoGrupo tipoGrupo;
	private Entidad entidad;
	private ListaPrecio listaPrecio;

	/**
	 * Stored as a Character so it can be null until set; getPoliticaCompraValor fills in the cost
	 * default on first read.
	 */
	private Character politicaCompra;
	private Short prioridad;
	private NodoCondicionProveedor nodoCondicionProveedor;
	private Estado estado;
	private String observacion;

	private BigDecimal rentabilidad;
	private BigDecimal descuento1;
	private BigDecimal descuento2;
	private BigDecimal descuento3;
	private BigDecimal descuento4;
	private BigDecimal bonificacion1;
	private BigDecimal bonificacion2;

	public TipoGrupo getTipoGrupo()
	{
		return tipoGrupo;
	}

	public void setTipoGrupo(TipoGrupo tipoGrupo)
	{
		this.tipoGrupo = tipoGrupo;
	}

	public GrupoBase getGrupo()
	{
		return grupo;
	}

	public void setGrupo(GrupoBase grupo)
	{
		this.grupo = grupo;
	}

	public Entidad getEntidad()
	{
		return entidad;
	}

	public void setEntidad(Entidad entidad)
	{
		this.entidad = entidad;
	}

	public ListaPrecio getListaPrecio()
	{
		return listaPrecio;
	}

	public void setListaPrecio(ListaPrecio listaPrecio)
	{
		this.listaPrecio = listaPrecio;
	}

	public Character getPoliticaCompra()
	{
		return politicaCompra;
	}

	public void setPoliticaCompra(Character politicaCompra)
	{
		this.politicaCompra = politicaCompra;
	}

	/**
	 * Expects politicaCompra to be set; unlike getPoliticaCompraValor, no default is applied here.
	 */
	public boolean isPoliticaCompraSugerido()
	{
		return politicaCompra.equals(POLITICA_COMPRA_PRECIO_SUGERIDO);
	}

	public boolean isPoliticaCompraCosto()
	{
		return politicaCompra.equals(POLITICA_COMPRA_PRECIO_COSTO);
	}

	/**
	 * This getter writes the field: a null policy becomes 'C' as a side effect, so later calls to
	 * isPoliticaCompraCosto see cost.
	 */
	public String getPoliticaCompraValor()
	{
		if (politicaCompra == null)
			politicaCompra = POLITICA_COMPRA_PRECIO_COSTO;
		return String.valueOf(politicaCompra);
	}

	/**
	 * Only the first character is kept, so "Sugerido" is stored as 'S'; null or "" falls back to
	 * 'C'.
	 */
	public void setPoliticaCompraValor(String politicaCompra)
	{
		if (politicaCompra == null || politicaCompra.isEmpty())
		{
			politicaCompra = String.valueOf(POLITICA_COMPRA_PRECIO_COSTO);
		}

		this.politicaCompra = politicaCompra.charAt(0);
	}

	public Short getPrioridad()
	{
		return prioridad;
	}

	public void setPrioridad(Short prioridad)
	{
		this.prioridad = prioridad;
	}

	public NodoCondicionProveedor getNodoCondicionProveedor()
	{
		return nodoCondicionProveedor;
	}

	public void setNodoCondicionProveedor(NodoCondicionProveedor nodoCondicionProveedor)
	{
		this.nodoCondicionProveedor = nodoCondicionProveedor;
	}

	public Estado getEstado()
	{
		return estado;
	}

	public void setEstado(Estado estado)
	{
		this.estado = estado;
	}

	public String getObservacion()
	{
		return observacion;
	}

	public void setObservacion(String observacion)
	{
		this.observacion = observacion;
	}

	public BigDecimal getDescuento1()
	{
		return descuento1;
	}

	public void setDescuento1(BigDecimal descuento1)
	{
		this.descuento1 = descuento1;
	}

	public BigDecimal getDescuento2()
	{
		return descuento2;
	}

	public void setDescuento2(BigDecimal descuento2)
	{
		this.descuento2 = descuento2;
	}

	public BigDecimal getDescuento3()
	{
		return descuento3;
	}

	public void setDescuento3(BigDecimal descuento3)
	{
		this.descuento3 = descuento3;
	}

	public BigDecimal getDescuento4()
	{
		return descuento4;
	}

	public void setDescuento4(BigDecimal descuento4)
	{
		this.descuento4 = descuento4;
	}

	public BigDecimal getBonificacion1()
	{
		return bonificacion1;
	}

	public void setBonificacion1(BigDecimal bonificacion1)
	{
		this.bonificacion1 = bonificacion1;
	}

	public BigDecimal getBonificacion2()
	{
		return bonificacion2;
	}

	public void setBonificacion2(BigDecimal bonificacion2)
	{
		this.bonificacion2 = bonificacion2;
	}

	/**
	 * Builds the label from the policy word plus the discounts and bonuses of the linked
	 * NodoCondicionProveedor, not this object's own descuento and bonificacion fields. For cost
	 * policy with condition discounts 10 and -2.5 the result is "Costo -10.00% +2.50% ".
	 */
	public String getDescripcionCondicion()
	{
		String condicion = isPoliticaCompraCosto() ? "Costo " : (isPoliticaCompraSugerido() ? "Sugerido " : "");

		NodoCondicionProveedor condProv = getNodoCondicionProveedor();

		// Without a condition node the result is only the policy word, or "" when the policy is
		// neither code.
		if (condProv != null)
		{
			BigDecimal bonificacion1 = condProv.getBonificacion1();
			BigDecimal bonificacion2 = condProv.getBonificacion2();

			condicion += getDescripcionDescuento(condProv.getDescuento1());
			condicion += getDescripcionDescuento(condProv.getDescuento2());
			condicion += getDescripcionDescuento(condProv.getDescuento3());
			condicion += getDescripcionDescuento(condProv.getDescuento4());

			// The bonus part is shown only when both bonuses are positive and the first is larger.
			// For example, bonificacion1 12 and bonificacion2 10 append " * 10/12". Equal, zero or
			// missing values add nothing.
			if ((bonificacion1 != null && bonificacion1.compareTo(BigDecimal.ZERO) > 0) && (bonificacion2 != null && bonificacion2.compareTo(BigDecimal.ZERO) > 0)
					&& (bonificacion1.compareTo(bonificacion2) > 0))
				condicion += " * " + bonificacion2 + "/" + bonificacion1;
		}

		return condicion;
	}

	/**
	 * Formats one discount with its sign flipped for display: a positive value is a reduction
	 * shown with "-", a negative one is a surcharge shown with "+". Null or zero gives "". The
	 * value is rounded half up to two decimals and followed by "% ", so 1.005 becomes "-1.01% ".
	 */
	public static String getDescripcionDescuento(BigDecimal descuento)
	{
		String condicion = "";

		if (descuento != null)
		{
			int signoDescuento = descuento.signum();

			if (signoDescuento != 0)
			{
				if (signoDescuento > 0)
					condicion += "-";
				else if (signoDescuento < 0)
				{
					// The sign is already in the prefix, so the magnitude is printed without a
					// second minus.
					descuento = descuento.negate();
					condicion += "+";
				}

				condicion += descuento.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "% ";
			}
		}

		return condicion;
	}

	public void setRentabilidad(BigDecimal rentabilidad)
	{
		this.rentabilidad = rentabilidad;
	}

	public BigDecimal getRentabilidad()
	{
		return rentabilidad;
	}

	/**
	 * Use to initialize lazy properties when the object is in 'detached' state.
	 */
	@Override
	public void initialize() throws HibernateException
	{
		super.initialize();

		// Each parent is initialized before its getNodoCreacion is read. grupo, entidad and
		// listaPrecio are dereferenced without null checks, so they must be set before this is
		// called.
		if (!Hibernate.isInitialized(getGrupo()))
			Hibernate.initialize(getGrupo());

		if (!Hibernate.isInitialized(getGrupo().getNodoCreacion()))
			Hibernate.initialize(getGrupo().getNodoCreacion());

		if (!Hibernate.isInitialized(getEntidad()))
			Hibernate.initialize(getEntidad());

		if (!Hibernate.isInitialized(getEntidad().getNodoCreacion()))
			Hibernate.initialize(getEntidad().getNodoCreacion());

		if (!Hibernate.isInitialized(getListaPrecio()))
			Hibernate.initialize(getListaPrecio());

		if (!Hibernate.isInitialized(getListaPrecio().getNodoCreacion()))
			Hibernate.initialize(getListaPrecio().getNodoCreacion());

		// The condition node is optional, so both of its steps check for null first.
		if ((getNodoCondicionProveedor() != null) && !Hibernate.isInitialized(getNodoCondicionProveedor()))
			Hibernate.initialize(getNodoCondicionProveedor());

		if ((getNodoCondicionProveedor() != null) && !Hibernate.isInitialized(getNodoCondicionProveedor().getNodoCreacion()))
			Hibernate.initialize(getNodoCondicionProveedor().getNodoCreacion());
	}

	/**
	 * Reads names from grupo, entidad and listaPrecio, so all three must be non-null and loaded.
	 * Any policy other than 'C' is printed as "Sugerido".
	 */
	@Override
	public String toString()
	{
		String nodoCondicionProveedorString = "";
		if (nodoCondicionProveedor != null)
			nodoCondicionProveedorString = "; " + nodoCondicionProveedor.toString();

		return new StringBuilder().append("NodoGrupoListaProveedor[")
		.append("grupo=").append(grupo.getNombre())
        		.append("; proveedor=").append(entidad.getNombre())
        		.append("; lista=").append(listaPrecio.getNombre())
        		.append("; politica=").append(politicaCompra == POLITICA_COMPRA_PRECIO_COSTO ? "Costo" : "Sugerido")
        		.append(nodoCondicionProveedorString)
        		.append("; observaciones=").append(observacion)
        		.append("]").toString();
	}

	@Override
	public Collection<String> copyPropertiesFrom(BasicNodo source)
	{
		// Passes this fixed list of property names to the base implementation. rentabilidad,
		// tipoGrupo and the descuento and bonificacion fields are not in it.
		return super.copyPropertiesFrom(source, "nodo", "grupo", "entidad", "listaPrecio", "politicaCompra", "prioridad", "nodoCondicionProveedor", "estado", "observacion");
	}
	
	@Override
	public String valorParaAuditar() {
		String toString = toString();
		// Strips the "NodoGrupoListaProveedor[" prefix and the final "]". Because lastIndexOf is
		// used, brackets in the condition node's own text stay intact. For example, "...[grupo=A;
		// proveedor=B; ...]" audits as "grupo=A; proveedor=B; ...".
		return formatearValorParaAuditar(toString.substring(toString.indexOf("[") + 1, toString.lastIndexOf("]")));
	}
}
