package com.brinovik.ftweb.gestion.entidad.modelo;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftweb.Nullable;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.contabilidad.modelo.CentroCosto;
import com.brinovik.ftweb.gestion.entidad.IEntidadesConHijos;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.ClienteThin;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.CuotaPlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.EntidadAgrupadora;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.TarjetaCliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.TarjetaCuota;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.MandatariaBase;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CajaBase;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CentroEmision;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.MovimientoEfectivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.ftweb.gestion.grupo.modelo.Laboratorio;
import com.brinovik.ftweb.operaciones.saldos.modelo.Saldo;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

/**
 * Clase de la que heredan la totalidad de las entidades que se manejan en el sistema.
 *
 *
 */
public class Entidad extends EntidadBase implements Nullable{


    /** serialVersionUID **/
    private static final long serialVersionUID = 71608512283930515L;

    /** entidad **/
    public static final String ENTIDAD = "entidad";

    /** nodosPorEntidadVer **/
    private Set<NodoPorEntidad> nodosPorEntidadVer;

    /** nodosPorEntidadEditar **/
    private Set<NodoPorEntidad> nodosPorEntidadEditar;

    /** nodosPorEntidadSinPermiso **/
    private Set<NodoPorEntidad> nodosPorEntidadSinPermiso;

    /** entidadRelaciones **/
    private Set<EntidadRelacionBase> entidadRelacionesVer;

    /** entidadRelacionesEditar **/
    private Set<EntidadRelacionBase> entidadRelacionesEditar;

    /** entidadRelacionesSinPermiso **/
    private Set<EntidadRelacionBase> entidadRelacionesSinPermiso;

    /** idTipoEntidad **/
    private Long idTipoEntidad;

    /** id para control de concurrencia **/
    private Long version ;

    /** nodoPorEntidad **/
    private transient NodoPorEntidad nodoPorEntidad;
    /**
     * valor de referencia una vez realizada la búsqueda en los niveles
     * superiores... de tal modo que no sea necesario volver a buscarlo
     * en un mismo ciclo de procesamiento..
     * */
    private transient NodoPorEntidad nodoPorEntidadValidadora;

    /** nodoPorEntidadCodigoRapido **/
    private transient NodoPorEntidad nodoPorEntidadCodigoRapido;

    /** nodoPorEntidadDelCreador **/
    private transient NodoPorEntidad nodoPorEntidadDelCreador;


    //enum referido al el modo de edición de los convenios
    public enum ModoEdicionConvenios {
        SEGUIR_BUSCANDO(null),
        PIDE_PERMISOS((short) 0),
        EDITABLE((short) 1);

        /** id **/
        private final Short id;


        /**
         * Constructor estándar del enum
         * @param id id
         */
        private ModoEdicionConvenios(Short id) {
            this.id = id ;
        }


        /**
         * Devuelve el tipo de autorización
         * @return id
         */
        public Short getId() {
            return this.id ;
        }

        /**
         * Devuelve el tipo según el id
         * @param id id
         * @return enum
         */
        public static ModoEdicionConvenios get(Short id) {
            // A null id maps to SEGUIR_BUSCANDO. That constant's own id is null, so the loop can
            // never select it. Any id other than 0 or 1 throws.
            if (id == null) return ModoEdicionConvenios.SEGUIR_BUSCANDO;
            for (ModoEdicionConvenios modo:values()) {
                if (id.equals(modo.getId())) return modo;
            }
            throw new IllegalArgumentException("Id no válido para el enum Entidad.ModoEdicionConvenios");

        }

        /**
         * Consulta el tipo de validacion
         * @return si esta SEGUIR_BUSCANDO
         */
        public boolean isSeguirBuscando() {
            if (SEGUIR_BUSCANDO == this) return true;
            return false;
        }

        /**
         * Consulta el tipo de validacion
         * @return si esta PIDE_PERMISOS
         */
        public boolean isPidePermisos() {
            if (PIDE_PERMISOS == this) return true;
            return false;
        }

        /**
         * Consulta el tipo de validacion
         * @return si esta EDITABLE
         */
        public boolean isEditable() {
            if (EDITABLE == this) return true;
            return false;
        }





    }

    //indica si se pisa el precio de lista por validación
    public enum PisarPrecioPorValidacion {
        SEGUIR_BUSCANDO(null),
        SIEMPRE((short) 1),
        PREGUNTA((short) 2),
        NUNCA((short) 3);

        /** id **/
        private final Short id;

        private PisarPrecioPorValidacion(Short id) {
            this.id = id ;
        }


        /**
         * Devuelve el tipo de pregunta
         * @return id
         */
        public Short getId() {
            return this.id ;
        }

        /**
         * Devuelve el tipo según el id
         * @param id id
         * @return enum
         */
        public static PisarPrecioPorValidacion get(Short id) {
            // A null id maps to SEGUIR_BUSCANDO. Only ids 1, 2 and 3 are accepted. Unlike
            // ModoEdicionConvenios, 0 throws here.
            if (id == null) return PisarPrecioPorValidacion.SEGUIR_BUSCANDO;
            for (PisarPrecioPorValidacion modo:values()) {
                if (id.equals(modo.getId())) return modo;
            }
            throw new IllegalArgumentException("Id no válido para el enum Entidad.PisarPrecioPorValidacion");

        }

        /**
         * Consulta el tipo de validacion
         * @return si esta SEGUIR_BUSCANDO
         */
        public boolean isSeguirBuscando() {
            if (SEGUIR_BUSCANDO == this) return true;
            return false;
        }

        /**
         * Consulta el tipo de validacion
         * @return si esta SIEMPRE
         */
        public boolean isSiempre() {
            if (SIEMPRE == this) return true;
            return false;
        }

        /**
         * Consulta el tipo de validacion
         * @return si esta PREGUNTA
         */
        public boolean isPregunta() {
            if (PREGUNTA == this) return true;
            return false;
        }

        /**
         * Consulta el tipo de validacion
         * @return si esta NUNCA
         */
        public boolean isNunca() {
            if (NUNCA == this) return true;
            return false;
        }

    }



    //indica si fue validada...
    private transient boolean nxEVleida = false;


    /**
     * valor aplicable sólo a las instancias de esta clase
     * que poseen movimientos asociados de saldos.
     * */
    private transient Saldo objSaldoActual;

    /** Constantes estandares de rubro de la entidad **/
    /**
     * constante que indica el valor por defecto de un rubro
     * que señala el tipo de movimiento de alquiler.
     * */
    public static final short ALQUILER = 0;
    /**
     * constante que indica el valor por defecto de un rubro
     * que señala el tipo de movimiento de venta.
     * */
    public static final short VENTA = 1;
    /**
     * constante que indica el valor por defecto de un rubro
     * que señala el tipo de movimiento de compra.
     * */
    public static final short COMPRA = 2;

    /** rubro por defecto de la entidad **/
    private Short rubroDefault;


    private TalonarioBase talonario;

    private TalonarioBase talonarioPadre;

    //último código advertido como repetido
    private String codifAdvRepetido;

    //habilitacion de la entidad, salvo que una interfaz lo pida de otra forma
    private transient Boolean habilitado ;

    protected transient Entidad entidadSaldable;






    /**
     * Devuelve el tipo de caja; las subclases pueden sobrescribirlo.
     *
     * @return regresa null de forma normal
     */
    public String getTipoCaja() {
        return null;
    }


    //
    // métodos constantes
    //

    /**
     * método que indica que la entidad es una caja
     * @return <tt>true</tt> si es una instancia de CajaBase sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadCaja() {
        return CajaBase.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es un centroCosto
     * @return <tt>true</tt> si es una instancia de CentroCosto sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadCentroCosto() {
        return CentroCosto.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es un CentroEmision
     * @return <tt>true</tt> si lo es sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadCentroEmision() {
        return CentroEmision.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es una CuotaPlanPago
     * @return <tt>true</tt> si lo es sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadCuotaPlanPago() {
        return CuotaPlanPago.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es un Dispositivo
     * @return <tt>true</tt> si es una instancia de Dispositivo sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadDispositivo() {
        return Dispositivo.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es una efectivo
     * @return <tt>true</tt> si es una instancia de efectivo sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadEfectivo() {
        return Efectivo.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es una banco
     * @return <tt>true</tt> si es una instancia de banco sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadBanco() {
        return Banco.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es un Cliente
     * @return <tt>true</tt> si es una instancia de Cliente sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadCliente() {
        return Cliente.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es un Ente Validador
     * @return <tt>true</tt> si es una instancia de EnteValidador sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadEnteValidador() {
        return EnteValidador.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es una Entidad Agrupadora
     * @return <tt>true</tt> si es una instancia de EntidadAgrupadora sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadEntidadAgrupadora() {
        return EntidadAgrupadora.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es una laboratorio
     * @return <tt>true</tt> si es una instancia de laboratorio sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadLaboratorio() {
        return Laboratorio.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es un Mandataria
     * @return <tt>true</tt> si es una instancia de Mandataria sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadMandataria() {
        return MandatariaBase.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es un Nodo
     * @return <tt>true</tt> si es una instancia de Nodo sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadNodo() {
        return Nodo.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es una Obra Social
     * @return <tt>true</tt> si es una instancia de ObraSocial sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadObraSocial() {
        return ObraSocial.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es una Proveedor
     * @return <tt>true</tt> si es una instancia de Proveedor sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadProveedor() {
        return Proveedor.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es un Puesto de Venta
     * @return <tt>true</tt> si lo es sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadPuestoVenta() {
        return PuestoVenta.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es un Servicio
     * @return <tt>true</tt> si es una instancia de Servicio sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadServicio() {
        return Servicio.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es un Tarjeta
     * @return <tt>true</tt> si es una instancia de tipoTarjeta sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadTarjeta() {
        return Tarjeta.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es un Transporte
     * @return <tt>true</tt> si es una instancia de Transporte sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadTransporte() {
        return Transporte.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }


    /**
     * Método que indica que la entidad es una entidad comercial
     * @return <tt>true</tt> si es una instancia de EntidadComercialBase sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadEntidadComercial () {
        // Only these twelve types count as comercial. Caja, CentroCosto, CentroEmision,
        // Dispositivo, Efectivo, PuestoVenta and the cuota, talonario and deposito types do not.
        // Each test reads getIdTipoEntidad again.
        if (isTipoEntidadBanco() ||
                isTipoEntidadCliente() ||
                isTipoEntidadEnteValidador() ||
                isTipoEntidadEntidadAgrupadora() ||
                isTipoEntidadLaboratorio() ||
                isTipoEntidadMandataria() ||
                isTipoEntidadNodo() ||
                isTipoEntidadObraSocial() ||
                isTipoEntidadProveedor() ||
                isTipoEntidadServicio() ||
                isTipoEntidadTarjeta() ||
                isTipoEntidadTransporte()) {
            return true;
        }
        return false;
    }


    /**
     * método que indica que la entidad es una Tarjeta Cuota
     * @return <tt>true</tt> si lo es sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadTarjetaCuota() {
        return TarjetaCuota.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es una Entidad Cuota (alias de Tarjeta Cuota)
     * @return <tt>true</tt> si lo es sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadEntidadCuota() {
        // This is the same test as isTipoEntidadTarjetaCuota, so both always agree.
        return isTipoEntidadTarjetaCuota();
    }


    /**
     * método que indica que la entidad es una gastoVarios
     * @return <tt>true</tt> si es una instancia de GastoVarios sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadGastoVarios() {
        return GastoVarios.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es un MovimientoEfectivo
     * @return <tt>true</tt> si es una instancia de movimiento de efectivo sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadMovimientoEfectivo() {
        return MovimientoEfectivo.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es un PlanObraSocial
     * @return <tt>true</tt> si es una instancia de PlanObraSocial sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadPlanObraSocial() {
        return PlanObraSocial.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }


    /**
     * método que indica que la entidad es una Talonario
     * @return <tt>true</tt> si es una instancia de Talonario sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadTalonario() {
        return TalonarioBase.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es una TarjetaCliente
     * @return <tt>true</tt> si es una instancia de TarjetaCliente sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadTarjetaCliente() {
        return TarjetaCliente.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }

    /**
     * método que indica que la entidad es una Deposito
     * @return <tt>true</tt> si es una instancia de Deposito sino <tt>false</tt>.
     * */
    public boolean isTipoEntidadDeposito() {
        return Deposito.TIPO_ENTIDAD.equals(getIdTipoEntidad());
    }


    /**
     * Devuelve version
     * @return version
     */
    public Long getVersion() {
        return version ;
    }

    /**
     * Establece version para control de concurrencia
     * @param version version
     */
    public void setVersion(Long version) {
        this.version = version ;
    }

    /**
     * Devuelve el rubro por defecto
     * @return el rubro por defecto
     * */
    public Short getRubroDefault() {
        return rubroDefault;
    }

    /**
     * Almacena como rubro por defecto un valor dado
     * @param rubroDefault valor de rubro a establecer
     * */
    public void setRubroDefault(Short rubroDefault) {
        this.rubroDefault = rubroDefault;
    }



    /**
     * método que devuelve todos los NodosPorEntidades existentes
     * para esta entidad
     * @return set de NodoPorEntidad
     * */
    @Override
    public Set<NodoPorEntidad> getNodosPorEntidad(){
        //HACER ESTE METODO FINAL (final) (final) (final)
        //PORQUE TODOS DEBERIAN PASAR POR ACA !!!!!!!!!!!
        unirNodosPorEntidad();
        // Every read through this override merges the split sets into the base set first, so
        // callers see their edits. Calling super directly skips that.
        return super.getNodosPorEntidad();
    }

   /**
     * hibernate
     * @throws HibernateException en caso de error
     */
    @Override
    public void initialize() throws HibernateException {
        Hibernate.initialize(getTipoEntidad());
        // getNodosPorEntidad merges before the check, so the split sets are already folded in.
        // Each entry's nodo and entidadValidadora are loaded as well, so they can be read once the
        // session is closed.
        if (!Hibernate.isInitialized(getNodosPorEntidad())) {
            Hibernate.initialize(getNodosPorEntidad());
            for (NodoPorEntidad npe: getNodosPorEntidad()) {
                Hibernate.initialize(npe.getNodo());
                Hibernate.initialize(npe.getEntidadValidadora());
            }
        }


        // Each association is loaded only if its proxy is not yet initialized, so a second call
        // costs nothing for parts already loaded.
        if (!Hibernate.isInitialized(getNodo())) {
            Hibernate.initialize(getNodo());
        }

        if (!Hibernate.isInitialized(getNodoCreacion())) {
            Hibernate.initialize(getNodoCreacion());
        }
        if (!Hibernate.isInitialized(getEntidadRelaciones())) {
            Hibernate.initialize(getEntidadRelaciones());

        }
        if (!Hibernate.isInitialized(getGruposEntidad())) {
            Hibernate.initialize(getGruposEntidad());
        }

        // This runs last, after this entity's own associations are loaded. It does something only
        // for ClienteThin instances.
        inicializarEntidadAgrupadoraThinEnClienteThin();
    }


    /**
     * metodo que modifica el atributo entidadAgrupadoraThin de un ClienteThin
     * en el caso de que el cliente sea un ClienteThin
     * */
    protected void inicializarEntidadAgrupadoraThinEnClienteThin() {

        // Any other subclass leaves here, so the cast below cannot fail.
        if (! (this instanceof ClienteThin) ) {
            return;
        }

        ClienteThin clienteThin = (ClienteThin) this;
        // A null agrupadora is skipped in both steps. Its own initialize() is then called, so its
        // associations load one level further.
        if (clienteThin.getEntidadAgrupadoraThin() != null
                && ! Hibernate.isInitialized(clienteThin.getEntidadAgrupadoraThin()) ) {
            Hibernate.initialize(clienteThin.getEntidadAgrupadoraThin());

        }
        if (clienteThin.getEntidadAgrupadoraThin() != null) {
            clienteThin.getEntidadAgrupadoraThin().initialize();
        }
    }


    /**
     * Devuelve el nombre de la propiedad que el objeto señalado representa.
     * Parametro sin uso en esta clase
     * @param object parametro sin uso
     * @return entidad
     */
    @Override
    public String getPropertyName(Object object) {
        // The argument is ignored, and the result is always "entidad".
        return Entidad.ENTIDAD;
    }

    /**
     * Devuelve el id de entidad
     * @return el id de entidad
     */
    public Long getIdTipoEntidad() {
        getLogger().debug("Implementar el método getIdTipoEntidad en la subclase " + getClass());
        return -123L; // TODO averiguar porque devuelve tanto número si es un get...
    }

    /**
     * Setea el id de entidad
     * @param idTipoEntidad con el id de entidad
     */
    public void setIdTipoEntidad(Long idTipoEntidad) {
        this.idTipoEntidad = idTipoEntidad;
    }

    /**
     * Devuelve el conjunto de nodos por entidad que se tienen para ver
     * @return el conjunto de nodos por entidad a ver
     */
    public Set<NodoPorEntidad> getNodosPorEntidadVer() {
        separarNodosPorEntidad();
        return nodosPorEntidadVer;
    }


    /**
     * Almacena el conjunto de nodos por entidad a ver dado
     * @param nodosPorEntidadVer el conjunto de nodos por entidad a ver dado
     */
    public void setNodosPorEntidadVer(Set<NodoPorEntidad> nodosPorEntidadVer) {
        // The merge runs with the previous value of the subset, before the assignment. The new set
        // only reaches the base set on the next getNodosPorEntidad call, which merges again.
        unirNodosPorEntidad();
        this.nodosPorEntidadVer = nodosPorEntidadVer;
    }

    /**
     * Devuelve el conjunto de nodos por entidad que se tienen para editar
     * @return el conjunto de nodos por entidad a editar
     */
    public Set<NodoPorEntidad> getNodosPorEntidadEditar() {
        separarNodosPorEntidad();
        return nodosPorEntidadEditar;
    }

    /**
     * Almacena el conjunto de nodos por entidad a editar dado
     * @param nodosPorEntidadEditar el conjunto de nodos por entidad a editar dado
     */
    public void setNodosPorEntidadEditar(Set<NodoPorEntidad> nodosPorEntidadEditar) {
        unirNodosPorEntidad();
        this.nodosPorEntidadEditar = nodosPorEntidadEditar;
    }

    /**
     * Devuelve el conjunto de nodos por entidad sin permiso
     * @return el conjunto de nodos por entidad sin permiso
     */
    public Set<NodoPorEntidad> getNodosPorEntidadSinPermiso() {
        separarNodosPorEntidad();
        return nodosPorEntidadSinPermiso;
    }

    /**
     * Almacena el conjunto de nodos por entidad sin permiso dado
     * @param nodosPorEntidadSinPermiso el conjunto de nodos por entidad sin permiso dado
     */
    public void setNodosPorEntidadSinPermiso(Set<NodoPorEntidad> nodosPorEntidadSinPermiso) {
        unirNodosPorEntidad();
        this.nodosPorEntidadSinPermiso = nodosPorEntidadSinPermiso;
    }


    /**
     * método que une los NodosPorEntidad a editar/ver/ninguno en un solo conjunto
     * */
    private void unirNodosPorEntidad() {
        // Once any split set exists, the three split sets are the only source of the entries. The
        // base set is emptied and refilled from them, so anything added straight to the base set
        // is dropped on the next getNodosPorEntidad call. When all three are null, the base set is
        // left as it is.
        if (nodosPorEntidadEditar != null || nodosPorEntidadVer != null || nodosPorEntidadSinPermiso != null) {
            //Es importante, cuando se setean nodos por entidad
            //que se borre todo lo demas asi no quedan basura
            super.getNodosPorEntidad().clear();
        }
        // Ver, Editar and SinPermiso are added in that order into a Set. An entry held by more
        // than one subset appears once.
        if (nodosPorEntidadVer != null) {
            super.getNodosPorEntidad().addAll(nodosPorEntidadVer);
        }
        if (nodosPorEntidadEditar != null) {
            super.getNodosPorEntidad().addAll(nodosPorEntidadEditar);
        }
        if (nodosPorEntidadSinPermiso != null) {
            super.getNodosPorEntidad().addAll(nodosPorEntidadSinPermiso);
        }
    }

    /**
     * método que separa al conjunto de NodosPorEntidad en los tres
     * conjuntos ver/editar/ninguno
     * */
    public void separarNodosPorEntidad() {
        // The three sets are built only once, while any of them is still null. After that they are
        // cached and later changes to the underlying set are not re-sorted. Every entry needs a
        // non-null nodo, and getNodoSesion() must be non-null. The loop reads
        // super.getNodosPorEntidad() so it does not trigger the merge done by the override.
        if (nodosPorEntidadEditar == null || nodosPorEntidadVer == null || nodosPorEntidadSinPermiso == null) {
            //Inicializa las propiedades
            nodosPorEntidadSinPermiso = new HashSet<>();
            nodosPorEntidadEditar = new HashSet<>();
            nodosPorEntidadVer = new HashSet<>();

            for(NodoPorEntidad nodoPorEntidad : super.getNodosPorEntidad()) {
                // The trailing "." stops a prefix test from matching a different branch that
                // merely shares leading digits. Example: node "1" becomes "1.", so session "12.4"
                // does not start with it, but session "1.2" does.
                String codJerarquico = nodoPorEntidad.getNodo().getCodigoJerarquico() + ".";

                // Example with session code "1.2": node "1.2" gives "1.2." and node "1.2.5" gives
                // "1.2.5.", and both start with "1.2.", so they are editable. The session node
                // itself only lands here. This test runs first, so an entry matching both tests is
                // editable.
                if (codJerarquico.startsWith(this.getNodoSesion().getCodigoJerarquico() + ".")) {
                    //El NodoPorEntidad dado es editable.
                    nodosPorEntidadEditar.add(nodoPorEntidad);
                    continue;
                }
                // The session code starts with the node code plus "." only when the node is an
                // ancestor. Example: session "1.2" and node "1" ("1."), so the entry is view only.
                // Node "1.3" ("1.3.") matches neither test and goes to sin permiso.
                if (this.getNodoSesion().getCodigoJerarquico().startsWith(codJerarquico)) {
                    //El NodoPorEntidad dado es solo para ver.
                    nodosPorEntidadVer.add(nodoPorEntidad);
                    continue;
                }
                //otro rango... sin permiso según el código jerárquico dado...
                nodosPorEntidadSinPermiso.add(nodoPorEntidad);
            }

        }
    }


    /**
     * una especie de "override" de <tt>getEntidadRelaciones</tt> de la super clase
     * aplicable al uso interno que hacemos !!!
     * */
    private Set<EntidadRelacionBase> getEntidadRelacionesBase() {
        return super.getEntidadRelaciones();
    }

    /**
     * Devuelve las entidades relación de la entidad
     * @return un conjunto de relazaciones entre entidades
     */
    @Override
    public Set<EntidadRelacionBase> getEntidadRelaciones() {
        //HACER ESTE METODO FINAL (final) (final) (final)
        //PORQUE TODOS DEBERIAN PASAR POR ACA !!!!!!!!!!!
        unirEntidadRelaciones();
        return super.getEntidadRelaciones();
    }

    /** método que une los conjuntos */
    private void unirEntidadRelaciones() {
        // Same rule as unirNodosPorEntidad: once any split set exists, the base relation set is
        // replaced by the union of the three.
        if (entidadRelacionesEditar != null || entidadRelacionesVer != null || entidadRelacionesSinPermiso != null) {
            //Es importante, cuando se setean nodos por entidad
            //que se borre todo lo demas asi no quedan basura
            getEntidadRelacionesBase().clear();
        }

        if (entidadRelacionesVer != null) {
            getEntidadRelacionesBase().addAll(entidadRelacionesVer);
        }
        if (entidadRelacionesEditar != null) {
            getEntidadRelacionesBase().addAll(entidadRelacionesEditar);
        }
        if (entidadRelacionesSinPermiso != null) {
            getEntidadRelacionesBase().addAll(entidadRelacionesSinPermiso);
        }
    }


    /**
     * método que separa los conjuntos
     * */
    private void separarEntidadRelaciones() {
        // Built once while any set is null, with the same prefix rule as separarNodosPorEntidad.
        // Each relation needs a non-null nodo and a session node must exist.
        if (entidadRelacionesEditar == null || entidadRelacionesVer == null || entidadRelacionesSinPermiso == null) {
            //Inicializa las propiedades
            entidadRelacionesVer = new HashSet<>();
            entidadRelacionesEditar = new HashSet<>();
            entidadRelacionesSinPermiso = new HashSet<>();

            for(EntidadRelacionBase entidadRelacion : super.getEntidadRelaciones()) {
                String codJerarquico = entidadRelacion.getNodo().getCodigoJerarquico() + ".";

                if (codJerarquico.startsWith(this.getNodoSesion().getCodigoJerarquico() + ".")) {
                    //La relación dada es editable.
                    entidadRelacionesEditar.add(entidadRelacion);
                    continue;
                }
                if (this.getNodoSesion().getCodigoJerarquico().startsWith(codJerarquico)) {
                    //La relación dada es solo para ver.
                    entidadRelacionesVer.add(entidadRelacion);
                    continue;
                }
                //otro rango... sin permiso según el código jerárquico dado...
                entidadRelacionesSinPermiso.add(entidadRelacion);
            }
        }
    }



    /**
     * Valida la información necearia para válidar una entidad
     * @return true si se cumple con lo necesario para ser válida la entidad
     * @throws ValidationException si hay algún problema durante la validación
     */
    @Override
    public boolean validate() throws ValidationException {

        return true;
    }

    /**
     * Compara el NomRes de esta Entidad con el NomRes de la Entidad pasada a través del parámetro o.
     * Utilizado con el componente performer.
     * @param o Entidad contra la que se realiza la comparación.
     * @return -1 si el nomRes de esta Entidad es menor al del parámetro o, 0 si son iguales y +1 si es mayor.
     */
    @Override
    public int compareTo(Object o)  {
        // This throws ClassCastException for a non-Entidad and NullPointerException when this
        // nombre is null. Ordering is case-sensitive String order, and only the sign of the result
        // is meaningful.
        return this.getNombre().compareTo(((Entidad)o).getNombre());
    }

    /**
     * Devuelve el NomRes de esta Entidad.
     * @return NomRes de esta Entidad. Si el nombre es nulo, devuelve "sin nombre"
     */
    @Override
    public String toString() {
        // This is the only place here that tolerates a null nombre.
        return (super.getNombre() == null ? "sin nombre" :  super.getNombre());
    }


    /**
     * Valida si this es igual al parámetro o. Para ello, compara el IDENTIFICADOR de ambas entidades.
     * ATENCION: Si alguno de los IDs es nulo, compara nombre, código y tipo de entidad.
     * @param o Objeto contra el que se desea realizar la comparacion
     * @return true si ambos poseen el mismo id (o, sin ids, los mismos nombre, código y tipo). Sino devolverá false.
     */
    @Override
    public boolean equals(Object o) {
        try {
            Entidad e = (Entidad) o;
            // A null argument passes this test and then throws on e.getNombre(). An argument that
            // is not an Entidad fails the cast. The catch turns both into false. With both ids
            // set, only the ids decide, and names and codes are ignored.
            if (this.getId() == null || e == null || e.getId() == null) {
                //Si alguno de los dos objetos tiene ID nulo
                if (this.equalsNull(this.getNombre(), e.getNombre())
                    && this.equalsNull(this.getCodigo(), e.getCodigo())
                    && this.equalsNull(this.getTipoEntidad(), e.getTipoEntidad())) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return this.getId().equals(e.getId());
            }
        } catch (Exception e) {
            //TODO: investigar cual es la razón por la que se desea certificar de esta forma.
            //No sería mejor propagar la excepción????
            //No debería ser un error si el parámetro no puede castearse a Entidad????
            // POr ahora voy a dejar la certificación por el if primero... para curar ...
            return false;
        }
    }



    /**
     * Devuelve lo almacenado en el atributo observacion.
     * @return Observación de esta Entidad.
     */
    @Override
    public String getDescription() {
        return super.getObservacion();
    }

    /**
     * Devuelve un objeto que extienda de Collection, con todos los objetos Entidad que tienen como entidad
     * agrupadora a la actual. Generalmente se utiliza en gestores de entidades agrupadoras o clientes.
     * @param iEntHijos proveedor de las entidades hijas
     * @return un objeto que extienda de Collection, con todos los objetos Entidad que tienen como entidad
     * agrupadora a la actual.
     */
    public Collection <Entidad> getEntidadesHijas(IEntidadesConHijos iEntHijos) {
        // This delegates entirely to the given provider. A null provider throws
        // NullPointerException.
        return iEntHijos.getEntidadesHijas(this);
    }


    /**
     * método que devuelve el Nodo que representa a esta
     * entidad como una entidad saldable si es el caso
     * (para esto esta entidad debe ser de un tipo
     * de entidad "saldable")
     * @return nodo
     * */
    public Nodo getNodoSaldable() {
        return null;
    }

    public Set<EntidadRelacionBase> getEntidadRelacionesVer() {
        // Splitting runs before the set is returned, so the first read sorts the current relations
        // into the three sets.
        separarEntidadRelaciones();
        return entidadRelacionesVer;
    }

    public void setEntidadRelacionesVer(Set<EntidadRelacionBase> entidadRelacionesVer) {
        // The merge uses the previous subset, and the new value is folded in on the next
        // getEntidadRelaciones call.
        unirEntidadRelaciones();
        this.entidadRelacionesVer = entidadRelacionesVer;
    }

    public Set<EntidadRelacionBase> getEntidadRelacionesEditar() {
        separarEntidadRelaciones();
        return entidadRelacionesEditar;
    }

    public void setEntidadRelacionesEditar(Set<EntidadRelacionBase> entidadRelacionesEditar) {
        unirEntidadRelaciones();
        this.entidadRelacionesEditar = entidadRelacionesEditar;
    }

    public void setEntidadRelacionesSinPermiso(Set<EntidadRelacionBase> entidadRelacionesSinPermiso) {
        unirEntidadRelaciones();
        this.entidadRelacionesSinPermiso = entidadRelacionesSinPermiso;
    }


    /**
     * Devuelve un NodoPorEntidad, con el NodoSesion y la Entidad que produce la relación
     *
     * @return NodoPorEntidad con los datos de lo Entidad en uso, en el Nodo de la sesion
     */
    public NodoPorEntidad getNodoPorEntidad() {
        return nodoPorEntidad;
    }

    /**
     * Establece un NodoPorEntidad, con el NodoSesion y la Entidad que produce la relación
     *
     * @param nodoPorEntidad con el NodoPorEntidad a setear
     */
    public void setNodoPorEntidad(NodoPorEntidad nodoPorEntidad) {
        this.nodoPorEntidad = nodoPorEntidad;
    }

    /**
     * Establece un NodoPorEntidad, solo generado si es un código rápido
     *
     * @param nodoPorEntidadCodigoRapido con el NodoPorEntidad a setear
     */
    public void setNodoPorEntidadCodigoRapido(NodoPorEntidad nodoPorEntidadCodigoRapido) {
        this.nodoPorEntidadCodigoRapido = nodoPorEntidadCodigoRapido;
    }

    /**
     * Devuelve un NodoPorEntidad, solo generado si es un código rápido
     *
     * @return nodoPorEntidadCodigoRapido
     */
    public NodoPorEntidad getNodoPorEntidadCodigoRapido() {
        return this.nodoPorEntidadCodigoRapido;
    }

    /**
     * Devuelve un NodoPorEntidad, quien lo increa (solo para "código rápido" cuando
     * proviene de una id ya existente)
     *
     * @return nodoPorEntidadDelCreador
     */
    public NodoPorEntidad getNodoPorEntidadDelCreador() {
        return this.nodoPorEntidadDelCreador;
    }

    /**
     * Establece un NodoPorEntidad, quien lo increa (solo para "código rápido" cuando
     * proviene de una id ya existente)
     *
     * @param nodoPorEntidadDelCreador con el NodoPorEntidad a setear
     */
    public void setNodoPorEntidadDelCreador(NodoPorEntidad nodoPorEntidadDelCreador) {
        this.nodoPorEntidadDelCreador = nodoPorEntidadDelCreador;
    }

    /**
     * Devuelve un NodoPorEntidad, con el NodoSesion y la Entidad que produce la relación
     * aunque sea para validar a través de una entidad validadora diferente a la de sesión.
     *
     * @return <tt>nodoPorEntidadValidadora</tt> obtenida en los niveles
     * superiores sucesivos a los de sesión. Puede ser el mismo valor de nxE de sesión
     * si se enceuntra.
     */
    public NodoPorEntidad getNodoPorEntidadValidadora() {
        return nodoPorEntidadValidadora;
    }

    /**
     * Establece un NodoPorEntidad Validadora conforme se realizó la búsqueda
     * superiora hacia arriba.
     * @param nodoPorEntidadValidadora nodoPorEntidad
     * */
    public void setNodoPorEntidadValidadora(NodoPorEntidad nodoPorEntidadValidadora) {
        this.nodoPorEntidadValidadora = nodoPorEntidadValidadora;
    }

    /**
     * indica si ya se intentó obtener un nodo por entidad válido.
     * Se utiliza para evitar búsquedas innecesarias
     * @param leida el valor que se le asigna a nxEVleida
     */
    public void setNodoPorEntidadValidadoraLeida(boolean leida) {
        // This flag is kept apart from the cached value, so a search that found nothing (a null
        // nodoPorEntidadValidadora) is not repeated while the flag stays true.
        this.nxEVleida = leida;
    }

    /**
     * indica si ya se intentó obtener la nodoPorEntidadValidadora
     * @return nxEVleida
     */
    public boolean isNodoPorEntidadValidadoraLeida() {
        return this.nxEVleida;
    }

    public Entidad getEntidadSaldable() {
        return this;
    }

    public void setEntidadSaldable(Entidad entidadSaldable) {
        this.entidadSaldable = entidadSaldable;
    }



    /**
     * Devuelve el valor transient de objSaldoActual
     * @return objSaldoActual
     **/
    public Saldo getObjSaldoActual() {
        return objSaldoActual;
    }

    /**
     * objSaldoActual es un Saldo transient
     * @param objSaldoActual el valor que se le asigna a objSaldoActual
     */
    public void setObjSaldoActual(Saldo objSaldoActual) {
        this.objSaldoActual = objSaldoActual;
    }


    /**
     * método que devuelve el valor de compra en cuenta corriente de la entidad
     * @return el valor del nodoPorEntidad, o <tt>null</tt> si no hay nodoPorEntidad
     */
    public String getCompraCtaCorriente(){
        NodoPorEntidad nxe = this.getNodoPorEntidad();
        return nxe != null ? nxe.getCompraCtaCorriente() : null;
    }

    /**
     * Devuelve el enumerador resultante según setting del atributo compraCtaCorriente
     * @return compraCuentaCorriente
     */
    public NodoPorEntidad.CompraCuentaCorriente getCompraCuentaCorriente(){
        // Without a nodoPorEntidad the result is null, not NUNCA, so callers must tell the two
        // apart.
        if (this.getNodoPorEntidad() == null){ return null; }

        // Both a null and an empty stored value read as NUNCA. Other values are resolved by
        // CompraCuentaCorriente.get.
        if (this.getCompraCtaCorriente() == null || this.getCompraCtaCorriente().isEmpty()) {
            return NodoPorEntidad.CompraCuentaCorriente.NUNCA;
        }else {
            return NodoPorEntidad.CompraCuentaCorriente.get(this.getCompraCtaCorriente());
        }


    }

    public TalonarioBase getTalonario() {
        return talonario;
    }

    /**
     * Indica un talonario específico a toda la entidad
     * @param talonario talonario
     */
    public void setTalonario(TalonarioBase talonario) {
        this.talonario = talonario;
    }

    public TalonarioBase getTalonarioPadre() {
        return talonarioPadre;
    }

    public void setTalonarioPadre(TalonarioBase talonarioPadre) {
        this.talonarioPadre = talonarioPadre;
    }



    /**
     * método que verifica si el código dado ya fue advertido como repetido;
     * si no lo fue, lo guarda como el último advertido.
     * @param nombre código a verificar
     * @return <tt>true</tt> si ya fue advertido, sino <tt>false</tt>
     */
    public boolean fueAdvertido(String nombre ) {
        // Only the last warned code is kept. Example: "X" gives false, "X" gives true, "Y" gives
        // false, then "X" gives false again. A null nombre throws NullPointerException.
        if (nombre.equals(codifAdvRepetido) ) return true;
        codifAdvRepetido = nombre ;
        return false;
    }

    /**
     * Método de comodidad para indicar deshabilitación de la entidad
     * @param habilitado habilitado
     */
    public void setHabilitado(Boolean habilitado) {
        this.habilitado = habilitado;
    }

    /**
     * Devuelve habilitado, en realidad, será un atributo transient solo para
     * cuando se deviene de otra entidad, y se desea mostrar habilitada o deshabilitada *en esa entidad*
     * @return habilitado
     */
    public Boolean isHabilitado() {
        // This returns the Boolean as stored, so it can be null.
        return this.habilitado;
    }



    /**
     * método que devuelve la entidad agrupadora de la entidad
     * a la que se le esta realizando un get
     * */
    public Entidad getEntidadAgrupadora() {
        return null;
    }


    /**
     * Método empleado a los fines de copiar las props desde un nodo
     * hacia otro, excluyendo nodoCreacion, tipoEntidad, nombreCorto y codigoExterno.
     *
     * @param basicNodo origen de las propiedades
     * @return una collección con el nombre de las propiedades copiadas
     */
    @Override
    public Collection<String> copyPropertiesFrom(BasicNodo basicNodo) {
        // These four properties are never copied from the source, so the target keeps its own
        // nodoCreacion, tipoEntidad, nombreCorto and codigoExterno.
        Collection<String> copiedProperties = super.copyPropertiesFrom(basicNodo,
                "nodoCreacion",
                "tipoEntidad",
                "nombreCorto",
                "codigoExterno"
        );
        return copiedProperties;
    }
    


    /**
     * This hands back the null-object form of Entidad instead of null.
     */
    public static Entidad newNull() {
        return NullEntidad.newNull();
    }

    
    /** POS util **/
    /**
     * En ciertas circunstancias no siempre es conveniente
     * pasar al frente tipos comprensibles como p.ej. para un rubro algo
     * como "compra...", por lo que se pasará el valor en bruto del rubro
     * @return rubroDefault
     * */
    public String getRubroDefaultUI() {
        // A null rubro is sent as "", which setRubroDefaultUI turns back into null, so the value
        // round-trips. Example: 1 gives "1" gives 1.
        if (rubroDefault == null) return "";
        return rubroDefault.toString();
    }

    /**
     * En ciertas circunstancias no siempre es conveniente
     * recibir tipos comprensibles o bien semiprocesados, como p.ej. rubro
     * que en caso de recibir algo como "compra..." en lugar de su eq. numérico,
     * no se sabría como convertir, por ello se utilizará este método.
     * @param rubroDefault para asignar
     * */
    public void setRubroDefaultUI(String rubroDefault) {
        // Blank input, including whitespace only, clears the rubro. Anything else must be a plain
        // integer from -32768 to 32767, or Short.parseShort throws NumberFormatException. Example:
        // "2" gives COMPRA, while " 2" and "70000" throw.
        if (StringUtils.isBlank(rubroDefault)) this.rubroDefault = null;
        else this.rubroDefault = Short.parseShort(rubroDefault);
    }
    
}
