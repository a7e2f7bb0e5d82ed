/*
 * Models a convenio document as a Valor whose items are ItemConvenio, and adds item-level totals
 * (affiliate discount, covered amount, uncovered net) to the sums the parent already computes.
 * Discounts are spread over the items by prorratearMontoProporcionalmente, and the resulting list
 * is consumed one element per item while walking getItemsConvenio, so the amounts line up only if
 * the item set iterates in the same order each time. The three entity setters clear the cached
 * soloCubierto flag, and setDescuentoGeneral keeps a copy in ultimoDescuentoGeneral. The static
 * getConvenios orders an operation's convenio values by orden, then the payment forms, then the
 * Billete.
 */
package com.brinovik.ftpos.valores.convenio.modelo;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.formaPago.modelo.CardData;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.promocion.modelo.Promocion;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.hibernate.HibernateException;

/**
 * BO que representa los documentos de valores que emiten los entes pagadores de
 * los convenios.
 */
public class Convenio extends Valor {

    private static final long serialVersionUID = 1134606774356378849L;
    /**
     * TipoValor con identificador TOTAL_CONVENIOS.
     */
    public static final Long TOTAL_CONVENIO = new Long(1923);
    /**
     * TipoValor con identificador TIPO_CONVENIO.
     */
    public static final Long TIPO_VALOR_CONVENIO = new Long(211);

    private TipoTratamiento tipoTratamiento;
    private String codigoFinanciador;

    /**
     * Datos de la tarjeta. Son transient.
     */
    private transient CardData cardData;

    /**
     * Campo para obligar a que se validen los items del convenio localmente.
     */
    private boolean forceLocalValidation = false;

    private transient String tempAuthNumber;
    private transient String tempRefundNumber;

    /**
     * Three states: null means not yet known. The three entity setters reset it to null, and
     * isSoloCubierto reads null as false.
     */
    private transient Boolean soloCubierto;

    /**
     * Written only by the setDescuentoGeneral override. Being transient, it is not serialized with
     * the object.
     */
    private transient BigDecimal ultimoDescuentoGeneral;

    /**
     * Unchecked generic cast of the parent's item set, so this relies on every stored item being
     * an ItemConvenio; a wrong element type only fails later, when an element is read as
     * ItemConvenio.
     */
    public Set<ItemConvenio> getItemsConvenio() {
        return (Set<ItemConvenio>)getItemsValor();
    }

    public void setItemsConvenio(Set<ItemConvenio> _itemsConvenio) {
        setItemsValor(_itemsConvenio);
    }

    /**
     * Recorre los items del convenio y si uno de estos tienen el mismo numeroOcurrencia lo devuelve, sino null
     * @param numeroOcurrencia
     * @return
     */
    public ItemConvenio findItemConvenio(Short numeroOcurrencia) {
        // A null occurrence number returns null without touching the collection, so it never
        // matches an item whose own number is null.
        if (numeroOcurrencia == null) {
            return null;
        }
        // Any Throwable while iterating the collection is logged and rethrown to the caller.
        try {
            for (ItemConvenio ic : getItemsConvenio()) {
                if (numeroOcurrencia.equals(ic.getNumeroOcurrencia())) {
                    return ic;
                }
            }
        } catch (Throwable t) {
            getLogger().error(new StringBuilder("Error accediendo a la colecci\u00f3n itemsConvenio de ").
                    append(getTipoValor().getDescripcion()).toString(), t);
            // The same Throwable is rethrown unchanged. Java's precise rethrow allows this without
            // a throws clause because the try body throws no checked exceptions.
            throw t;
        }
        return null;
    }

    public TipoTratamiento getTipoTratamiento() {
        return tipoTratamiento;
    }

    public void setTipoTratamiento(TipoTratamiento tipoTratamiento) {
        this.tipoTratamiento = tipoTratamiento;
    }

    public EntidadThin getEnteValidador() {
        return getEntidadTerciaria();
    }

    public void setEnteValidador(EntidadThin enteValidador) {
        setEntidadTerciaria(enteValidador);
    }

    /**
     * Equivale a devolver getEntidadTerciariaHeavy().
     * @return
     */
    public EnteValidador getEnteValidadorHeavy() {
        return (EnteValidador) getEntidadTerciariaHeavy();
    }

    /**
     * Asigna enteValidador como valor de entidadTerciariaHeavy
     *
     * @param enteValidador
     */
    public void setEnteValidadorHeavy(EnteValidador enteValidador) {
        setEntidadTerciariaHeavy(enteValidador);
    }

    public String getCodigoFinanciador() {
        return codigoFinanciador;
    }

    public void setCodigoFinanciador(String codigoFinanciador) {
        this.codigoFinanciador = codigoFinanciador;
    }

    @Override
    public void initialize() throws HibernateException {
        // The parent is initialized first, then the comprobante, if there is one, so its lazily
        // loaded data is available as well.
        super.initialize();
        if (getComprobante() != null) {
            getComprobante().initialize();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Also rejects null, because instanceof is false for null.
        if (!(o instanceof Convenio)) {
            return false;
        }
        Convenio convenio = (Convenio) o;
        // With a comprobante, both the comprobantes and the parent equality must match. Without
        // one, only the parent equality decides, so two convenios that differ only in comprobante
        // can compare equal when this one has none.
        if (getComprobante() != null && convenio != null) {
            return getComprobante().equals(convenio.getComprobante()) && super.equals(convenio);
        } else {
            return super.equals(o);
        }
    }

    @Override
    public String toString() {
        // Both dates are appended only when the comprobante, its emission date and this object's
        // emission date are all present; otherwise the parent text is used alone. A new
        // SimpleDateFormat is built for each call, so no formatter is shared between threads.
        if (getComprobante() != null && getComprobante().getFechaEmision() != null
                && getFechaEmision() != null) {
            return new StringBuilder(super.toString()).append(" Vta ").
                    append(new SimpleDateFormat("dd/MM/yyyy").format(getComprobante().getFechaEmision().
                            getTime())).append(" Rta ").append(new SimpleDateFormat("dd/MM/yyyy").format(
                    getFechaEmision().getTime())).toString();
        }
        return super.toString();
    }

    /**
     * Devuelve la lista de convenios de la operacion ordenado por el campo orden de Valor, excluyendo
     * promociones. Al final se agregan las formas de pago (tambien ordenadas) y por ultimo el billete.
     * @param operacion
     * @return ArrayList conteniendo todos los convenios de la operacion
     */
    public static List<Valor> getConvenios(Operacion operacion) {
        // Both lists are sized to the number of operation values, which is an upper bound for
        // each.
        List<Valor> convenios = new ArrayList<Valor>(operacion.getOperacionesValor().size());
        List<Valor> formasDePago = new ArrayList<Valor>(operacion.getOperacionesValor().size());
        Billete billete = null;
        for (OperacionValor ov : operacion.getOperacionesValor()) {
            // Only Convenio instances are collected. Among them, ids in
            // AbstractFormaDePago.TIPOS_VALOR go to the payment-form group and Promocion values
            // are dropped.
            if (ov.getValor() instanceof Convenio) {
                if (AbstractFormaDePago.TIPOS_VALOR.contains(ov.getValor().getTipoValor().getId())) {
                    if (ov.getValor() instanceof Billete) {
                        // If several Billete values are present, only the last one iterated is
                        // kept and returned.
                        billete = (Billete)ov.getValor();
                    } else {
                        formasDePago.add(ov.getValor());
                    }
                    continue; // agrupo las formas de pago aparte y voy al proximo
                } else if (ov.getValor() instanceof Promocion) {
                    continue;
                }
                convenios.add(ov.getValor());
            }
        }

        // A null orden sorts as Integer.MAX_VALUE and so goes last. Example: orden 3, null, 1
        // sorts to 1, 3, null. Collections.sort is stable, so equal orden values keep their
        // iteration order.
        Comparator<Valor> comparator = (o1, o2) -> {
            Integer v1 = Integer.MAX_VALUE;
            Integer v2 = Integer.MAX_VALUE;
            if (o1.getOrden() != null) {
                v1 = Integer.valueOf(o1.getOrden());
            }
            if (o2.getOrden() != null) {
                v2 = Integer.valueOf(o2.getOrden());
            }
            return v1.compareTo(v2);
        };
        Collections.sort(convenios, comparator);
        Collections.sort(formasDePago, comparator);
        // The final list is the sorted convenios, then the sorted payment forms, then the billete
        // if one was found.
        convenios.addAll(formasDePago);
        if (billete != null) {
            convenios.add(billete);
        }
        return convenios;
    }

    public Boolean getSoloCubierto() {
        return soloCubierto;
    }

    @Override
    public void setEntidad(Entidad entidad) {
        super.setEntidad(entidad);
        // The coverage flag depends on the entity, so each entity change clears it to be worked
        // out again.
        setSoloCubierto(null);
    }

    @Override
    public void setEntidadThin(EntidadThin entidadThin) {
        super.setEntidadThin(entidadThin);
        setSoloCubierto(null);
    }

    @Override
    public void setEntidadHeavy(Entidad entidad) {
        super.setEntidadHeavy(entidad);
        setSoloCubierto(null);
    }

    public void setSoloCubierto(Boolean soloCubierto) {
        this.soloCubierto = soloCubierto;
    }

    public boolean isSoloCubierto() {
        // Avoids unboxing a null Boolean; null counts as false.
        if (soloCubierto != null && soloCubierto) {
            return true;
        }
        return false;
    }

    /**
     * Devuelve la fecha de emision del comprobante,
     * o la propia si no hay comprobante
     * @return
     */
    public Calendar getFechaComprobante() {
        // Dates are shared, not copied, so changing the returned Calendar changes the
        // comprobante's or this object's date.
        if (getComprobante() != null) {
            return getComprobante().getFechaEmision();
        } else {
            return getFechaEmision();
        }
    }

    /**
     * Agrega al descuento ya existente en el ItemConvenio, en forma prorrateada, el descuento afiliado proporcionado.
     * @param totalDescuentoAfiliado
     * @param saldosAPagarXItem
     */
    public void addDescuentoAfiliado(BigDecimal totalDescuentoAfiliado, List<BigDecimal> saldosAPagarXItem) {
        // saldosAPagarXItem must list one balance per item, in the item set's iteration order. If
        // there are fewer amounts than items, iteratorDtos.next() throws NoSuchElementException.
        // Each item's current descuentoAfiliado must be non-null, as it is after
        // eliminarDescuentos.
        List<BigDecimal> montosDto = prorratearMontoProporcionalmente(totalDescuentoAfiliado, saldosAPagarXItem);

        Iterator<BigDecimal> iteratorDtos = montosDto.iterator();
        for (ItemConvenio ic : getItemsConvenio()) {
            ic.setDescuentoAfiliado(ic.getDescuentoAfiliado().add(iteratorDtos.next()));
        }
    }

    /**
     * Setea los descuentos generales prorrateados para cada item.
     * @param descuento
     */
    protected void prorratearDescuentoGeneral(BigDecimal descuento) {
        // The weights are each item's uncovered net from getMontoNetoItems. The result replaces
        // each item's descuentoGeneral instead of adding to it, unlike addDescuentoAfiliado.
        List<BigDecimal> netosXItem = getMontoNetoItems();
        List<BigDecimal> montosDto = prorratearMontoProporcionalmente(descuento, netosXItem);

        Iterator<BigDecimal> iteratorDtos = montosDto.iterator();
        for (ItemConvenio ic : getItemsConvenio()) {
            ic.setDescuentoGeneral(iteratorDtos.next());
        }
    }

    /**
     * Devuelve la suma de los montoNoCubierto de todos los items
     * @return
     */
    public BigDecimal getMontoNoCubierto() {
        // Example: items with nets 70 and 20 give 90. With no items the result is BigDecimal.ZERO.
        List<BigDecimal> montoNetoItems = getMontoNetoItems();
        BigDecimal montoNoCubierto = BigDecimal.ZERO;
        for (BigDecimal monto : montoNetoItems) {
            montoNoCubierto = montoNoCubierto.add(monto);
        }
        return montoNoCubierto;
    }

    /**
     * Devuelve, por cada item, cantidad * precioUnitarioBase - montoTotalCubierto
     * @return
     */
    protected List<BigDecimal> getMontoNetoItems() {
        List<BigDecimal> brutosXItem = new ArrayList<BigDecimal>(getItemsValor().size());
        for (ItemConvenio ic : getItemsConvenio()) {
            // Quantity comes from getItemValorModificado, not from the item itself. Example:
            // quantity 2, base price 50, covered 30 gives 2×50−30 = 70. The result can be negative
            // when coverage exceeds the gross amount.
            BigDecimal cantXPcio = ic.getItemValorModificado().getCantidad().multiply(ic.getPrecioUnitarioBase());
            BigDecimal montoNoCubierto = cantXPcio.subtract(ic.getMontoTotalCubierto());
            brutosXItem.add(montoNoCubierto);
        }
        return brutosXItem;
    }

    public BigDecimal getDescuentoAfiliado() {
        BigDecimal suma = BigDecimal.ZERO;
        for (ItemConvenio ic : getItemsConvenio()) {
            // Items with a null affiliate discount add nothing, so the sum is zero when no item
            // has one.
            if (ic.getDescuentoAfiliado() != null) {
                suma = suma.add(ic.getDescuentoAfiliado());
            }
        }
        return suma;
    }

    public BigDecimal getDescuentoAfiliadoSinIva() {
    	BigDecimal suma = BigDecimal.ZERO;
    	for (ItemConvenio ic : getItemsConvenio()) {
    		if (ic.getDescuentoAfiliado() != null) {
    			// Items are filtered by whether descuentoAfiliado is null, and their amount
    			// without IVA is what gets summed.
    			suma = suma.add(ic.getDescuentoAfiliadoSinIva());
    		}
    	}
    	return suma;
    }

    public BigDecimal getMontoTotalCubierto() {
        BigDecimal suma = BigDecimal.ZERO;
        for (ItemConvenio ic : getItemsConvenio()) {
            if (ic.getMontoTotalCubierto() != null) {
                suma = suma.add(ic.getMontoTotalCubierto());
            }
        }
        return suma;
    }

    @Override
    public BigDecimal getSumaDescuentos() {
        // Adds the items' affiliate discounts to the discounts the parent already sums.
        // getSumaDescuentosSinIva and getSumaCoberturas extend their parent results in the same
        // way.
        return super.getSumaDescuentos().add(getDescuentoAfiliado());
    }

    @Override
    public BigDecimal getSumaDescuentosSinIva() {
        return super.getSumaDescuentosSinIva().add(getDescuentoAfiliadoSinIva());
    }

    @Override
    public BigDecimal getSumaCoberturas() {
        return super.getSumaCoberturas().add(getMontoTotalCubierto());
    }

    public void eliminarDescuentos() {
        for (ItemConvenio ic : getItemsConvenio()) {
            // Sets zero rather than null, so later calls to addDescuentoAfiliado, which adds to
            // the current value, have a value to add to.
            ic.setDescuentoGeneral(BigDecimal.ZERO);
            ic.setDescuentoAfiliado(BigDecimal.ZERO);
        }
    }

    public BigDecimal getUltimoDescuentoGeneral() {
        return ultimoDescuentoGeneral;
    }

    /**
     * Cada vez que se le asigna el descuento general, guardo una copia del mismo.
     */
    @Override
    public void setDescuentoGeneral(BigDecimal descuentoGeneral) {
        // The parent setter runs first, then the copy is kept, even when the value is null.
        super.setDescuentoGeneral(descuentoGeneral);
        ultimoDescuentoGeneral = descuentoGeneral;
    }

    @Override
    public Collection<String> copyPropertiesFrom(BasicNodo source) {
        Collection<String> notCopiedProperties = super.copyPropertiesFrom(source);
        // tipoTratamiento and forceLocalValidation are always copied. numeroAutorizacion is copied
        // only when the source was not validated online. The cast assumes the source is a
        // Convenio; any other BasicNodo throws ClassCastException. The returned collection gathers
        // the names of properties that were not copied.
        notCopiedProperties.addAll(copyPropertiesFrom(source, new String[]{"tipoTratamiento", "forceLocalValidation"}));
        if (!((Convenio) source).isValidadoOnline()) {
            notCopiedProperties.addAll(copyPropertiesFrom(source, new String[]{"numeroAutorizacion"}));
        }
        return notCopiedProperties;
    }

    @Override
    public Collection<String> clonePropertiesFrom(BasicNodo source) {
        Collection<String> notClonedProperties = super.clonePropertiesFrom(source);
        // The ente validador, in both forms, and codigoFinanciador are carried over with copy
        // semantics on top of the parent's cloning.
        notClonedProperties.addAll(copyPropertiesFrom(source, new String[]{"enteValidador", "enteValidadorHeavy",
                "codigoFinanciador"}));
        return notClonedProperties;
    }

    @Override
    public BigDecimal getTotalBruto() {
        // Adds both discounts back onto the main amount. Example: principal 100, affiliate
        // discount 10, general discount 5 gives 115.
        return getMontoPrincipal().add(getDescuentoAfiliado().add(getDescuentoGeneral()));
    }

    public void setCardData(CardData cardData) {
        this.cardData = cardData;
    }

    public CardData getCardData() {
        return cardData;
    }

    public void setForceLocalValidation(boolean forceLocalValidation) {
        this.forceLocalValidation = forceLocalValidation;
    }

    public boolean isForceLocalValidation() {
        return forceLocalValidation;
    }

    /**
     * Se guarda en el codigoExterno para no agregar un nuevo campo.
     * @return
     */
    public String getIdArchivoValidacion() {
        return getCodigoExterno();
    }

    /**
     * Guarda en el codigoExterno la referencia a la validacion.
     * @param idArchivoValidacion
     */
    public void setIdArchivoValidacion(String idArchivoValidacion) {
        setCodigoExterno(idArchivoValidacion);
    }

    public void copiarNumeroAutorizacionEnItemsCubiertos() {
        String nroAutorizacion = getNumeroAutorizacion();
        for (ItemConvenio ic : getItemsConvenio()) {
            // Only items with a positive quantity that have either coverage or an affiliate
            // discount get the code. Example: quantity 0, or coverage and affiliate discount both
            // zero, leaves the item unchanged. The same string is assigned to all matching items,
            // including null.
            if (BigDecimalUtils.positive(ic.getCantidad()) && (BigDecimalUtils.nonZero(ic.getMontoTotalCubierto()) ||
                    BigDecimalUtils.nonZero(ic.getDescuentoAfiliado()))) {
                ic.setCodigoAutorizacion(nroAutorizacion);
            }
        }
    }

    public String getTempAuthNumber() {
        return tempAuthNumber;
    }

    /**
     * Para guardar temporalmente un dato. Es transient por lo que no se graba.
     * @param tempAuthNumber
     */
    public void setTempAuthNumber(String tempAuthNumber) {
        this.tempAuthNumber = tempAuthNumber;
    }

    public String getTempRefundNumber() {
        return tempRefundNumber;
    }

    /**
     * Para guardar temporalmente un dato. Es transient por lo que no se graba.
     * @param tempRefundNumber
     */
    public void setTempRefundNumber(String tempRefundNumber) {
        this.tempRefundNumber = tempRefundNumber;
    }

    @Override
    public boolean isConvenio() {
        // Only the exact TipoValor.ID_CONVENIO id counts. A Convenio instance with any other tipo
        // id returns false, so instanceof Convenio and isConvenio can disagree.
        if (getTipoValor() == null) {
            return false;
        } else {
            return TipoValor.ID_CONVENIO.equals(getTipoValor().getId());
        }
    }
}
