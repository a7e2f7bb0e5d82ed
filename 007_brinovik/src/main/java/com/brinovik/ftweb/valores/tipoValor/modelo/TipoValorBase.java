/*
 * Models a kind of value, classified by a one-letter code in tipoTipoValor as comprobante, forma
 * de pago or both, and holds a large table of fixed Long ids for specific value kinds. Instance
 * state is plain properties plus three associated sets, and the isTipoTV* checks and
 * getNombreTipoTipoValor read only tipoTipoValor. The static isTipoValor* predicates take an id
 * and test it against one or more of the id constants, most of them through Util.containsNullSafe,
 * so callers can classify an id without an instance. Two getDescripcion* methods turn ids from two
 * of those groups into fixed Spanish labels and return an empty string for any other id.
 */
package com.brinovik.ftweb.valores.tipoValor.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperaValorBase;
import com.brinovik.seguridadHiber.util.Util;

import java.util.HashSet;
import java.util.Set;

/**
 * Tipo de valores. Puede ser Comprobante o Forma de pago. Un tipo de
 * Comprobante no puede ser Forma de pago y viceversa. Existe el caso en el que
 * el Tipo de valor puede ser Ambas expericiones.
 * 
 * 
 */
@SuppressWarnings({"serial","unchecked"})
public class TipoValorBase extends TipoBasic{

	// Fixed so that serialized instances stay readable. Changing it makes Java serialization
	// reject previously written forms with an InvalidClassException.
	private static final long serialVersionUID = 7262809272661775998L;

	// The one-letter codes stored in tipoTipoValor. The isTipoTV* checks compare them with an
	// exact, case-sensitive equals, so "c" matches none of them.
	public static final String TIPO_TV_C =	"C";
	public static final String TIPO_TV_F =	"F";
	public static final String TIPO_TV_A =	"A";

	// Display labels that getNombreTipoTipoValor returns, one for each code above. A label is
	// never stored in tipoTipoValor.
	public static final String TIPO_TV_COMPROBANTE = "COMPROBANTE";
	public static final String TIPO_TV_FORMA_DE_PAGO = "FORMA DE PAGO";
	public static final String TIPO_TV_AMBAS = "AMBAS";

	// Fixed ids that the static predicates and description methods compare incoming ids against.
	// One constant can appear in several predicates, so changing its value changes the result of
	// each predicate that lists it.
	public static final Long ID_COMPROBANTE_DE_VALIDACION = 411L;
	public static final Long ID_COMPROBANTE_LIQUIDACION_CLIENTE = 412L;
	public static final Long ID_COMPROBANTE_LIQUIDACION_FARMACIA = 413L;

	public static final Long ID_COMPROBANTE_VALIDACION_TARJETA = 231L;
	public static final Long ID_COMPROBANTE_VALIDACION_CLIENTE = 232L;
	public static final Long ID_COMPROBANTE_VALIDACION_FARMACIA = 233L;
	
	public static final Long ID_COMPROBANTE_ANULACION_RECIBO_TARJETA = 244L;
	public static final Long ID_COMPROBANTE_RECIBO_TARJETA = 243L;
	public static final Long ID_COMPROBANTE_RECIBO_CLIENTE = 245L;
	public static final Long ID_COMPROBANTE_RECIBO_FARMACIA = 246L;
	
	public static final Long ID_GASTOS_RESUMEN_CLIENTE = 279L;
	
	// Only ID_RESUMEN_DE_CLIENTE, ID_LIQUIDACION_CLIENTE and ID_RESUMEN_DE_FARMACIA are declared
	// in this group. None of the predicates below reference them.
	public static final Long ID_RESUMEN_DE_CLIENTE = 234L;
	public static final Long ID_LIQUIDACION_CLIENTE = 148L;
	public static final Long ID_RESUMEN_DE_FARMACIA = 235L;
	
	public static final Long ID_AUTORIZACION_DE_COMPRA_MONTO_EXCEDIDO = 239L;
	
	public static final Long ID_CUPON_DE_CAMBIO_POS = 225L;
	public static final Long ID_FACTURA_DE_COMPRA = 6L;
	public static final Long ID_FACTURA_DE_COMPRA_POS = 98L;
	public static final Long ID_PEDIDO_A_PROVEEDOR = 18L;
	public static final Long ID_PEDIDO_SUGERIDO = 96L;
	public static final Long ID_PEDIDO_DIFERIDO = 97L;
	public static final Long ID_RECLAMO_A_PROVEEDOR = 74L;
	public static final Long ID_DEVOLUCION_A_PROVEEDOR = 215L;
	public static final Long ID_RETIRO_DE_PROVEEDOR = 219L;
	public static final Long ID_SOLICITUD_NOTA_DE_CREDITO = 228L;
	public static final Long ID_SOLICITUD_FACTURA_DE_COMPRA = 229L;
	// Listed by isTipoValorVentaPos, isTipoValorTransferenciaASucursal,
	// isTipoValorTransferenciaCMT, isTipoValorAGenerarEnOperacionIntersucursalValido and
	// getDescripcionTipoValorAGenerarEnOperacionIntersucursal. A change here reaches all five.
	public static final Long ID_TRANSFERENCIA_A_SUCURSAL = 28L;
	public static final Long ID_TRANSFERENCIA_DE_SUCURSAL = 20L;
	public static final Long ID_TRANSFERENCIA_DE_SUCURSAL_POS = 102L;
	public static final Long ID_NOTA_DE_ANULACION_DE_TRANSFERENCIA = 32L;
	public static final Long ID_NOTA_DE_CREDITO_DE_PROVEEDOR_POS = 101L;
	public static final Long ID_NOTA_DE_CREDITO_DE_SERVICIOS = 134L;
	public static final Long ID_NOTA_DE_DEBITO_DE_SERVICIOS = 151L;
	// The encargo ids are tested in pairs: client and internal together in
	// isTipoValorEncargoClienteOInterno, and their anulaciones together in
	// isTipoValorAnulacionEncargoClienteOInterno.
	public static final Long ID_ENCARGO_CLIENTE_POS = 217L;
	public static final Long ID_ENCARGO_INTERNO_POS = 251L;
	public static final Long ID_ANULACION_ENCARGO_CLIENTE_POS = 241L;
	public static final Long ID_ANULACION_ENCARGO_INTERNO_POS = 252L;
	public static final Long ID_CUMPLIMIENTO_DE_STOCK = 322L;
	public static final Long ID_VALE_POS = 218L;
	public static final Long ID_TICKET_DE_VENTA = 7L;
	// ID_TICKET_DE_VENTA_POS and ID_FACTURA_DE_VENTA_POS below are among the most shared ids. They
	// appear in the venta POS, venta caja CMT, ticket-or-factura and intersucursal predicates, and
	// the ticket id also appears in isTipoValorTicket.
	public static final Long ID_TICKET_DE_VENTA_POS = 196L;
	public static final Long ID_FACTURA_DE_VENTA = 16L;
	public static final Long ID_FACTURA_DE_VENTA_POS = 197L;
	public static final Long ID_FACTURA_DE_CREDITO_MIPYME = 293L;
	public static final Long ID_FACTURA_DE_VENTA_ELECTRONICA = 198L;
	public static final Long ID_NOTA_DE_CREDITO_ELECTRONICA = 200L;
	public static final Long ID_NOTA_DE_DEBITO__ELECTRONICA = 199L;
	public static final Long ID_NOTA_DE_DEBITO_POS = 172L;
	public static final Long ID_NOTA_DE_DEBITO_MIPYME = 295L;
	public static final Long ID_NOTA_DE_CREDITO_POS = 173L;
	public static final Long ID_NOTA_DE_CREDITO_MIPYME = 294L;
	public static final Long ID_NOTA_DE_ANULACION = 91L;
	public static final Long ID_NOTA_DE_CREDITO_DE_PROVEEDOR = 8L;
	public static final Long ID_NOTA_DE_DEBITO_DE_PROVEEDOR = 70L;
	public static final Long ID_NOTA_DE_DEBITO_DE_PROVEEDOR_POS = 100L;
	public static final Long ID_NOTA_DE_CREDITO_POR_RECUPERO = 95L;
	public static final Long ID_NOTA_DE_DEBITO_POR_RECUPERO = 326L;
	public static final Long ID_RECIBO_A_CLIENTE = 19L;
	public static final Long ID_ANULACION_RECIBO_CLIENTE = 237L;
	public static final Long ID_AJUSTE_RENDICION = 275L;
	public static final Long ID_PREPARACION = 270L;
	// Used by isTipoValorCompraPos, isTipoValorLiquidacionMandatoProveedor and
	// getDescripcionTipoValorRecepcionPedido.
	public static final Long ID_LIQUIDACION_MANDATO_PROVEEDOR = 317L;

	
	public static final Long ID_COMPROBANTE_LIQ_TARJETA = 10L;
	public static final Long ID_FACTURA_DE_TARJETA = 86L;
	public static final Long ID_FACTURA_DE_BANCO = 87L;
	public static final Long ID_NOTA_DE_CREDITO_DE_TARJETA = 84L;

	public static final Long ID_BONO = 1L;
	public static final Long ID_RECETA = 2L;
	public static final Long ID_RECETA_PRECIO_BASE = 278L;
	public static final Long ID_PROMOCION = 268L;
	
	public static final Long ID_BILLETE = 3L;
	public static final Long ID_CHEQUE_PROPIO = 4L;
	public static final Long ID_CHEQUE_TERCEROS = 5L;
	public static final Long ID_CUOTA_TARJETA = 9L;
	public static final Long ID_MOVIMIENTO_BANCARIO_DEVOLUCION = 181L;
	public static final Long ID_MOVIMIENTO_BANCARIO_EXTRACCION = 150L;
	public static final Long ID_MOVIMIENTO_BANCARIO_DEPOSITO = 75L;
	public static final Long ID_MOVIMIENTO_BANCARIO_PAGOS = 76L;
	public static final Long ID_MOVIMIENTO_BANCARIO_COBROS = 79L;

	public static final Long ID_DEVOLUCION_DE_TRANSFERENCIA_DE_SUCURSAL = 210L;
	public static final Long ID_DEVOLUCION_DE_TRANSFERENCIA_DE_SUCURSAL_POS = 103L;

	public static final Long ID_CONVENIO = 211L;
	public static final Long ID_CUPON_TARJETA_NO_INTEGRADO = 321L;
	
	// The four retención ids are grouped by isTipoValorCertificadoRetencion, and each also has its
	// own single-id predicate. ID_CERT_PERCEPCIONES is in none of them.
	public static final Long ID_CERT_RETENCION_IVA = 247L;
	public static final Long ID_CERT_RETENCION_IIBB = 99L;
	public static final Long ID_CERT_RETENCION_GANANCIAS = 83L;
	public static final Long ID_CERT_RETENCION_SUSS = 240L;
	
	public static final Long ID_CERT_PERCEPCIONES = 220L;

	// All five cuenta corriente ids below are accepted together by isTipoValorCuentaCorriente. A
	// new variant must be added there to be recognized.
	public static final Long ID_CUENTA_CORRIENTE = 22L;
	public static final Long ID_CUENTA_CORRIENTE_TARJETA = 47L;
	public static final Long ID_CUENTA_CORRIENTE_OS = 48L;
	public static final Long ID_CUENTA_CORRIENTE_PROVEEDOR = 49L;	
	public static final Long ID_CUENTA_CORRIENTE_MANDATARIA = 303L;	

	public static final Long ID_CREDITO_A_FAVOR = 81L;

	public static final Long ID_REMITO_DE_PROVEEDOR = 214L;
	public static final Long ID_REMITO_A_CLIENTE = 27L;

	public static final Long ID_PRESUPUESTO = 178L;
	public static final Long ID_SUMA_COMPROBANTES = 184L;
	public static final Long ID_CANASTO = 105L;
	public static final Long ID_PRESUPUESTO_LICITACION = 304L;
	public static final Long ID_PRESUPUESTO_INTERNO = 310L;

	public static final Long ID_EVENTO = 223L;

	// isTipoValorAjusteDeStock lists only the SUMA and RESTA ids of this group, so
	// ID_AJUSTE_DE_STOCK_IGUAL and ID_COMP_DE_AJUSTE_DE_STOCK return false from it.
	public static final Long ID_COMP_DE_AJUSTE_DE_STOCK = 201L;
	public static final Long ID_AJUSTE_DE_STOCK_SUMA = 202L;
	public static final Long ID_AJUSTE_DE_STOCK_RESTA = 203L;
	public static final Long ID_AJUSTE_DE_STOCK_IGUAL = 204L;
	public static final Long ID_AJUSTE_FACTURACION_REMITO_SUMA = 260L;
	
	public static final Long ID_COMP_DE_CARGA_DE_INVENTARIO = 209L;
	public static final Long ID_CARGA_DE_INVENTARIO_SUMA = 206L;
	public static final Long ID_CARGA_DE_INVENTARIO_RESTA = 207L;
	public static final Long ID_CARGA_DE_INVENTARIO_IGUAL = 208L;
	public static final Long ID_PLANTILLA_DE_STOCK = 205L;

	public static final Long ID_RENDICION_CAJA = 63L;
	public static final Long ID_TICKET_SENA = 24L;
	public static final Long ID_PROGRAMACION = 177L;

	public static final Long ID_COMP_DE_AJUSTE_DE_SALDO = 130L;
	public static final Long ID_ENVIO_A_DOMICILIO = 226L;
	public static final Long ID_VUELTO = 182L;
	public static final Long ID_REND_VUELTO = 289L;
	public static final Long ID_HOJA_DE_RUTA = 222L;
	public static final Long ID_MOV_BANCARIO_TRANSFERENCIAS_A_CTAS_PROPIAS = 126L;
	public static final Long ID_MOV_BANCARIO_TRANSFERENCIAS_DE_CTAS_PROPIAS = 129L;
	public static final Long ID_MOV_EFECTIVO_EGRESO = 157L;
	public static final Long ID_MOV_EFECTIVO_INGRESO = 156L;
	
	public static final Long ID_ENVIO_A_CAJA = 319L;
	public static final Long ID_ENVIO_DE_CAJA = 320L;

	public static final Long ID_COMP_REIMPRESION_DE_COMPROBANTES = 236L;

	public static final Long ID_PRORRATEO = 254L;
	
	public static final Long ID_CENTRO_DE_COSTO = 255L;
	
	public static final Long ID_IMPRESION_DE_ETIQUETAS = 230L;
	
	public static final Long ID_NOTA = 259L;
	public static final Long ID_NOTICIA = 264L;
	public static final Long ID_MENSAJE = 168L;
	public static final Long ID_PUBLICACION = 265L;
	public static final Long ID_CONVERSACION = 266L;
	public static final Long ID_CONVERSACION_PARTICIPANTE = 267L;
	
	public static final Long ID_RDP_PEDIDO = 277L;
	
	public static final Long ID_COMP_LIQ_PROVEEDOR = 62L;
	public static final Long ID_COMP_FACTURAS_DE_SERVICIO = 73L;
	public static final Long ID_VALOR_COBRO_PROVEEDOR = 162L;
	public static final Long ID_COMP_LIQ_COBRO_PROVEEDOR = 158L;
	
	// Each intercompany deuda and crédito id has its own predicate, and the two comprobante de
	// liquidación ids have their own pair. The combined predicates below are built from those
	// single-id checks.
	public static final Long ID_DEUDA_INTERCOMPANY = 257L;
	public static final Long ID_CREDITO_INTERCOMPANY = 258L;
	public static final Long ID_COMP_LIQ_CREDITO_INTERCOMPANY = 262L;
	public static final Long ID_COMP_LIQ_DEUDA_INTERCOMPANY = 263L;
	
	public static final Long ID_CREDITO_RECUPERACION = 261L;
	public static final Long ID_NOTA_DE_RECUPERACION = 128L;
	
	public static final Long ID_RESUMEN_DE_PROVEEDOR = 14L;
	public static final Long ID_FACTURA_DE_SERVICIOS = 55L;
	public static final Long ID_RESUMEN_DE_PAGO_DE_FACTURAS_DE_SERVICIO = 58L;
	public static final Long ID_FACTURA_DE_GASTOS_VARIOS = 56L;
	public static final Long ID_CREDITO_DE_GASTOS_VARIOS = 167L;
	
	public static final Long ID_CARGA_DE_MERCADERIA = 290L;
	public static final Long ID_AFIP_CAEA = 291L;
	
	public static final Long ID_COMPROBANTE_LIQUIDACION_RETIRO_DE_PAGO = 296L;
	
	public static final Long ID_COMAFI_SQ = 104L;
	public static final Long ID_HSBC_SQ = 106L;
	
	public static final Long ID_LOTE_TARJETA = 61L;
	public static final Long ID_LOTE_TARJETA_MANUAL = 143L;

	// Only EGRESO, INGRESO and INGRESO_TRANSITO have predicates. The other two movimiento interno
	// ids are declared but tested by no method here.
	public static final Long ID_MOVIMIENTO_INTERNO_STOCK_EGRESO = 314L;
	public static final Long ID_MOVIMIENTO_INTERNO_STOCK_INGRESO = 312L;
	public static final Long ID_MOVIMIENTO_INTERNO_STOCK_INGRESO_TRANSITO = 315L;
	public static final Long ID_MOVIMIENTO_INTERNO_STOCK_DEVOLUCION_A_DEPOSITO = 311L;
	public static final Long ID_MOVIMIENTO_INTERNO_STOCK_EGRESO_TRANSITO = 313L;

	public static final Long ID_INFORME_DE_VENTAS_DIARIO = 298L;
	
	public static final Long ID_COMPROBANTE_LIQUIDACION_OBRA_SOCIAL = 11L;
	
	public static final Long ID_PRESENTACION_SIN_RECETA = 140L;
	public static final Long ID_PRESENTACION_RECETAS_OBRA_SOCIAL = 80L;
	
	public static final Long ID_COSTO_MERCADERIA_VENDIDA = 324L;
	
	// The three sets start empty, so a new instance never returns null from their getters unless a
	// setter is given null.
	private Set<TipoOperaValorBase> tiposOperaValor = new HashSet<TipoOperaValorBase>();
	private Set<TipoValorEntidad> tiposValorEntidad = new HashSet<TipoValorEntidad>();
	// The wildcard type lets the setter accept a set of any subclass of SubTipoValorBase. Through
	// this field only null can be added, so elements must be added through a reference of the
	// concrete set type.
	private Set<? extends SubTipoValorBase> subTiposValor = new HashSet<SubTipoValorBase>();
	
	private Long discriminador;
	// Holds one of TIPO_TV_C, TIPO_TV_F or TIPO_TV_A. Any other value, or null, makes all three
	// isTipoTV* checks false and getNombreTipoTipoValor return "".
	private String tipoTipoValor;
	private Long discriminadorItem;
	
	private String codigoIva;
	private Long ordenIva;

	private String codigoRapido;
	private String nombreCorto;

	
	public String getCodigoIva() {
		return codigoIva;
	}

	public void setCodigoIva(String codigoIva) {
		this.codigoIva = codigoIva;
	}
	
	public Long getOrdenIva() {
		return ordenIva;
	}

	public void setOrdenIva(Long ordenIva) {
		this.ordenIva = ordenIva;
	}
	
	public Long getDiscriminadorItem() {
		return discriminadorItem;
	}

	public void setDiscriminadorItem(Long discriminadorItem) {
		this.discriminadorItem = discriminadorItem;
	}

	public String getTipoTipoValor() {
		return tipoTipoValor;
	}

	// Stores the code unchanged, with no check that it is one of the three known letters.
	public void setTipoTipoValor(String claseTipoValor) {
		this.tipoTipoValor = claseTipoValor;
	}
	
	// Calls equals on the constant rather than on the field, so a null tipoTipoValor gives false
	// instead of a NullPointerException.
	public boolean isTipoTVComprobante() {
		return TIPO_TV_C.equals(getTipoTipoValor());
	}
	
	public boolean isTipoTVFormaDePago() {
		return TIPO_TV_F.equals(getTipoTipoValor());
	}
	
	// "A" is a code of its own, so a type marked A is false for both isTipoTVComprobante and
	// isTipoTVFormaDePago. Code that means "usable as comprobante" must also test this method.
	public boolean isTipoTVAmbas() {
		return TIPO_TV_A.equals(getTipoTipoValor());
	}
	
	// Maps the stored code to its label. For example, a code of "F" fails isTipoTVComprobante,
	// passes isTipoTVFormaDePago and returns "FORMA DE PAGO".
	public String getNombreTipoTipoValor() {
		// A null code returns "" here before any comparison. The chain below would also reach the
		// final "" for it, since each check is false on null.
		if (getTipoTipoValor() == null) {
			return "";
		}
		
		if (isTipoTVComprobante()) {
			return TIPO_TV_COMPROBANTE;
		} else if (isTipoTVFormaDePago()) {
			return TIPO_TV_FORMA_DE_PAGO;
		} else if (isTipoTVAmbas()) {
			return TIPO_TV_AMBAS;
		}
		
		// Reached for any code other than C, F or A, for example "X" or a lowercase "c".
		return "";
	}
	
	public Long getDiscriminador() {
		return discriminador;
	}

	public void setDiscriminador(Long discriminador) {
		this.discriminador = discriminador;
	}

	// Returns the field itself, not a copy, so a caller's additions or removals change this
	// instance's set.
	public Set<TipoOperaValorBase> getTiposOperaValor() {
		return tiposOperaValor;
	}

	// Replaces the whole set reference. Passing null makes the getter return null afterwards.
	public void setTiposOperaValor(Set<TipoOperaValorBase> tiposOperaValor) {
		this.tiposOperaValor = tiposOperaValor;
	}

	public Set<TipoValorEntidad> getTiposValorEntidad() {
		return tiposValorEntidad;
	}

	public void setTiposValorEntidad(Set<TipoValorEntidad> tiposValorEntidad) {
		this.tiposValorEntidad = tiposValorEntidad;
	}

	// The caller receives the wildcard type, so it can read elements as SubTipoValorBase but
	// cannot add to the set through this reference.
	public Set<? extends SubTipoValorBase> getSubTiposValor() {
		return subTiposValor;
	}

	public void setSubTiposValor(Set<? extends SubTipoValorBase> subTiposValor) {
		this.subTiposValor = subTiposValor;
	}

	
	public String getCodigoRapido() {
		return codigoRapido;
	}

	public void setCodigoRapido(String codigoRapido) {
		this.codigoRapido = codigoRapido;
	}

	public String getNombreCorto() {
		return nombreCorto;
	}

	public void setNombreCorto(String nombreCorto) {
		this.nombreCorto = nombreCorto;
	}

	
	// Passes the id first and the accepted ids after it to Util.containsNullSafe. Besides ticket,
	// factura and factura de crédito MIPYME, it also accepts ID_TRANSFERENCIA_A_SUCURSAL.
	public static boolean isTipoValorVentaPos(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_TICKET_DE_VENTA_POS, ID_FACTURA_DE_VENTA_POS, ID_FACTURA_DE_CREDITO_MIPYME, ID_TRANSFERENCIA_A_SUCURSAL);
	}

	// Accepts the same three ids that getDescripcionTipoValorRecepcionPedido labels. Adding an id
	// here without a label there gives it an empty description.
	public static boolean isTipoValorCompraPos(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_FACTURA_DE_COMPRA_POS, ID_TRANSFERENCIA_DE_SUCURSAL_POS, ID_LIQUIDACION_MANDATO_PROVEEDOR);
	}

	public static boolean isTipoValorPresupuesto(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_PRESUPUESTO);
	}

	public static boolean isTipoValorPresupuestoLicitacion(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_PRESUPUESTO_LICITACION);
	}
	
	public static boolean isTipoValorPresupuestoInterno(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_PRESUPUESTO_INTERNO);
	}
	
	public static boolean isTipoValorRemitoCliente(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_REMITO_A_CLIENTE);
	}

	public static boolean isTipoValorRemitoDeProveedor(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_REMITO_DE_PROVEEDOR);
	}
	
	public static boolean isTipoValorTransferenciaASucursal(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_TRANSFERENCIA_A_SUCURSAL);
	}
	
	// Only SUMA and RESTA are listed, so ID_AJUSTE_DE_STOCK_IGUAL (204) returns false.
	public static boolean isTipoValorAjusteDeStock(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_AJUSTE_DE_STOCK_RESTA, ID_AJUSTE_DE_STOCK_SUMA);
	}

	public static boolean isTipoValorTransferenciaDeSucursalPos(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_TRANSFERENCIA_DE_SUCURSAL_POS);
	}

	public static boolean isTipoValorFacturaCompraPos(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_FACTURA_DE_COMPRA_POS);
	}

	// Unlike its neighbours, this calls equals on the constant directly. By the equals contract a
	// null id gives false.
	public static boolean isTipoValorNotaCreditoProveedorPos(Long idTipoValor) {
		return ID_NOTA_DE_CREDITO_DE_PROVEEDOR_POS.equals(idTipoValor);
	}

	public static boolean isTipoValorLiquidacionMandatoProveedor(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_LIQUIDACION_MANDATO_PROVEEDOR);
	}
	
	public static boolean isTipoValorEncargoClienteOInterno(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_ENCARGO_CLIENTE_POS, ID_ENCARGO_INTERNO_POS);
	}

	public static boolean isTipoValorAnulacionEncargoClienteOInterno(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_ANULACION_ENCARGO_CLIENTE_POS, ID_ANULACION_ENCARGO_INTERNO_POS);
	}

	public static boolean isTipoValorCanasto(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_CANASTO);
	}

	public static boolean isTipoValorMovimientoStockEgreso(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_MOVIMIENTO_INTERNO_STOCK_EGRESO);
	}

	public static boolean isTipoValorMovimientoStockIngreso(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_MOVIMIENTO_INTERNO_STOCK_INGRESO);
	}

	public static boolean isTipoValorMovimientoStockIngresoTransito(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_MOVIMIENTO_INTERNO_STOCK_INGRESO_TRANSITO);
	}
	
	// The order of the five ids does not affect the result, because the call only tests whether
	// the id is among them.
	public static boolean isTipoValorCuentaCorriente(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_CUENTA_CORRIENTE, ID_CUENTA_CORRIENTE_MANDATARIA, ID_CUENTA_CORRIENTE_TARJETA, ID_CUENTA_CORRIENTE_PROVEEDOR, ID_CUENTA_CORRIENTE_OS);
	}
	

	// Mixes the POS ticket, the non-POS ticket and ID_TICKET_SENA, so a true result does not show
	// which of the three it is.
	public static boolean isTipoValorTicket(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_TICKET_DE_VENTA_POS, ID_TICKET_DE_VENTA, ID_TICKET_SENA);
	}

	public static boolean isTipoValorCreditoAFavor(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_CREDITO_A_FAVOR);
	}

	public static boolean isTipoValorDeudaIntercompany(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_DEUDA_INTERCOMPANY);
	}
	
	public static boolean isTipoValorCreditoIntercompany(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_CREDITO_INTERCOMPANY);
	}
	
	// True when either single-id check is true. For example, 257 makes
	// isTipoValorDeudaIntercompany true, so the && short-circuits to false and the method returns
	// true. 261 fails both checks and returns false.
	public static boolean isTipoValorDeudaOCreditoIntercompany(Long idTipoValor) {
		if (!isTipoValorDeudaIntercompany(idTipoValor) && !isTipoValorCreditoIntercompany(idTipoValor)) {
			return false;
		} 
		
		return true;
	}

	public static boolean isTipoValorCompLiquidacionDeudaIntercompany(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_COMP_LIQ_DEUDA_INTERCOMPANY);
	}
	
	public static boolean isTipoValorCompLiquidacionCreditoIntercompany(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_COMP_LIQ_CREDITO_INTERCOMPANY);
	}
	
	// Same shape as isTipoValorDeudaOCreditoIntercompany, applied to ids 263 and 262.
	public static boolean isTipoValorCompLiquidacionDeudaOCreditoIntercompany(Long idTipoValor) {
		if (!isTipoValorCompLiquidacionDeudaIntercompany(idTipoValor) && !isTipoValorCompLiquidacionCreditoIntercompany(idTipoValor)) {
			return false;
		} 
		return true;
	}
	
	public static boolean isTipoValorCompLiquidacionProveedor(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_COMP_LIQ_PROVEEDOR);
	}

	public static boolean isTipoValorCompFacturasDeServicio(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_COMP_FACTURAS_DE_SERVICIO);
	}

	public static boolean isTipoValorAjusteDeRendicion(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_AJUSTE_RENDICION);
	}

	public static boolean isTipoValorPedidoAProveedor(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_PEDIDO_A_PROVEEDOR);
	}

	public static boolean isTipoValorVale(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_VALE_POS);
	}
	
	
	// Compared with isTipoValorVentaPos, this adds the two nota de crédito ids (POS and MIPYME)
	// and leaves out ID_TRANSFERENCIA_A_SUCURSAL.
	public static boolean isTipoValorVentaCajaCMT(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_TICKET_DE_VENTA_POS, ID_FACTURA_DE_VENTA_POS, ID_FACTURA_DE_CREDITO_MIPYME, ID_NOTA_DE_CREDITO_POS, ID_NOTA_DE_CREDITO_MIPYME);
	}
	
	// Pairs the transfer with its nota de anulación. isTipoValorTransferenciaASucursal accepts
	// only the transfer itself.
	public static boolean isTipoValorTransferenciaCMT(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_TRANSFERENCIA_A_SUCURSAL, ID_NOTA_DE_ANULACION_DE_TRANSFERENCIA);
	}
	
	

	/* CUSTOM CODE NO BORRAR */
	
	public static boolean isTipoValorAGenerarEnOperacionIntersucursalValido(Long idTipoValor) {
		// Accepts exactly the four ids that
		// getDescripcionTipoValorAGenerarEnOperacionIntersucursal labels. Keep the two lists
		// aligned, or an accepted id will show an empty description.
		return Util.containsNullSafe(idTipoValor, ID_TRANSFERENCIA_A_SUCURSAL, ID_PRESUPUESTO, ID_TICKET_DE_VENTA_POS, ID_FACTURA_DE_VENTA_POS);
	}
			
	// A two-id subset of the intersucursal list above. It excludes factura de crédito MIPYME,
	// which isTipoValorVentaPos does include.
	public static boolean isTipoValorTicketOFactura(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_TICKET_DE_VENTA_POS, ID_FACTURA_DE_VENTA_POS);
	}

	// Covers the four retención certificate ids. ID_CERT_PERCEPCIONES is not among them, so it
	// returns false.
	public static boolean isTipoValorCertificadoRetencion(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_CERT_RETENCION_GANANCIAS, ID_CERT_RETENCION_IIBB, ID_CERT_RETENCION_IVA, ID_CERT_RETENCION_SUSS);
	}

	public static boolean isTipoValorCertificadoRetencionIIBB(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_CERT_RETENCION_IIBB);
	}

	public static boolean isTipoValorCertificadoRetencionIG(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_CERT_RETENCION_GANANCIAS);
	}

	public static boolean isTipoValorCertificadoRetencionIVA(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_CERT_RETENCION_IVA);
	}

	public static boolean isTipoValorCertificadoRetencionSUSS(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_CERT_RETENCION_SUSS);
	}

	public static boolean isTipoValorBillete(Long idTipoValor) {
		return Util.containsNullSafe(idTipoValor, ID_BILLETE);
	}

	// Checks the ids in order and returns the first matching label. For example, 178
	// (ID_PRESUPUESTO) fails the first test and returns "Presupuesto". A null id fails every
	// equals and returns "".
	public static String getDescripcionTipoValorAGenerarEnOperacionIntersucursal(Long idTipoValor) {
		if (ID_TRANSFERENCIA_A_SUCURSAL.equals(idTipoValor)) {
			return "Transferencia a Sucursal";
		} else if (ID_PRESUPUESTO.equals(idTipoValor)) {
			return "Presupuesto";
		} else if (ID_TICKET_DE_VENTA_POS.equals(idTipoValor)) {
			return "Ticket de Venta POS";
		} else if (ID_FACTURA_DE_VENTA_POS.equals(idTipoValor)) {
			return "Factura de Venta POS";
		}
		return "";
	}

	// Same pattern for the recepción de pedido ids. For example, 317 falls through the first two
	// tests and returns the liquidación mandato label, while 6 (ID_FACTURA_DE_COMPRA, not the POS
	// id 98) returns "".
	public static String getDescripcionTipoValorRecepcionPedido(Long idTipoValor) {
		if (ID_FACTURA_DE_COMPRA_POS.equals(idTipoValor)) {
			return "Factura de Compra";
		} else if (ID_TRANSFERENCIA_DE_SUCURSAL_POS.equals(idTipoValor)) {
			return "Transferencia de Sucursal";
		} else if (ID_LIQUIDACION_MANDATO_PROVEEDOR.equals(idTipoValor)) {
			return "Liquidación Mandato de Proveedor";
		}
		return "";
	}
	
}
