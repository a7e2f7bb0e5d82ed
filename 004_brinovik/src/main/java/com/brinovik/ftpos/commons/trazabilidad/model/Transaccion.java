/*
 * Carries one traceability transaction as a mutable record: local and global transaction ids,
 * event and transaction dates, product GTIN, batch, serial and name, event detail id and
 * description, state id, origin and destination GLN with their business names, delivery note,
 * invoice and expiry. It can be filled either through the all-field constructor or through the
 * no-argument constructor followed by setters. Each getter returns exactly the stored value. All
 * values are strings except the two ids kept as Long.
 */
package com.brinovik.ftpos.commons.trazabilidad.model;

public class Transaccion {
	/**
	 * Two identifiers are kept, the local transaction id and a global one; both are strings and
	 * are set independently.
	 */
	private String _id_transaccion;
	private String _id_transaccion_global;
	private String _f_evento;
	private String _f_transaccion;
	private String _gtin;
	private String _lote;
	private String _numero_serial;
	private String _nombre;
	/**
	 * Boxed Long, so an absent detail id stays null; unboxing a null into a long throws
	 * NullPointerException.
	 */
	private Long _id_detalle_evento;
	private String _d_evento;
	private Long _id_estado;
	private String _gln_origen;
	private String _razon_social_origen;
	private String _gln_destino;
	private String _razon_social_destino;
	private String _n_remito;
	private String _n_factura;
	private String _vencimiento;
	
	/**
	 * Leaves every field null, so callers must set the ones they later read.
	 */
	public Transaccion() {
		super();
	}
	/**
	 * Takes all 18 fields in declaration order; many neighbouring parameters are Strings, so
	 * swapping two, such as _gln_origen and _razon_social_origen, still compiles and silently
	 * stores values in the wrong fields.
	 */
	public Transaccion(String _id_transaccion, String _id_transaccion_global,String _f_evento, String _f_transaccion,
			String _gtin,String _lote,String _numero_serial, String _nombre, 
			Long _id_detalle_evento, String _d_evento, Long _id_estado,
			String _gln_origen, String _razon_social_origen, String _gln_destino,
			String _razon_social_destino, String _n_remito, String _n_factura,String _vencimiento) {
		// Only Object's constructor runs here; each field below is then assigned exactly once, in
		// the same order as the parameters.
		super();
		this._id_transaccion = _id_transaccion;
		this._id_transaccion_global= _id_transaccion_global;
		this._f_evento = _f_evento;
		this._f_transaccion = _f_transaccion;
		this._gtin = _gtin;
		this._lote = _lote;
		this._numero_serial = _numero_serial;
		this._nombre = _nombre;
		this._id_detalle_evento = _id_detalle_evento;
		this._d_evento = _d_evento;
		this._id_estado = _id_estado;
		this._gln_origen = _gln_origen;
		this._razon_social_origen = _razon_social_origen;
		this._gln_destino = _gln_destino;
		this._razon_social_destino = _razon_social_destino;
		this._n_remito = _n_remito;
		this._n_factura = _n_factura;
		this._vencimiento = _vencimiento;
	}
	public String get_id_transaccion() {
		return _id_transaccion;
	}
	public void set_id_transaccion(String _id_transaccion) {
		this._id_transaccion = _id_transaccion;
	}
	
	public String get_id_transaccion_global() {
		return _id_transaccion_global;
	}
	public void set_id_transaccion_global(String _id_transaccion_global) {
		this._id_transaccion_global = _id_transaccion_global;
	}
	public String get_f_evento() {
		return _f_evento;
	}
	public void set_f_evento(String _f_evento) {
		this._f_evento = _f_evento;
	}
	public String get_f_transaccion() {
		return _f_transaccion;
	}
	public void set_f_transaccion(String _f_transaccion) {
		this._f_transaccion = _f_transaccion;
	}
	public String get_gtin() {
		return _gtin;
	}
	public void set_gtin(String _gtin) {
		this._gtin = _gtin;
	}
	public String get_lote() {
		return _lote;
	}
	public void set_lote(String _lote) {
		this._lote = _lote;
	}
	public String get_numero_serial() {
		return _numero_serial;
	}
	public void set_numero_serial(String _numero_serial) {
		this._numero_serial = _numero_serial;
	}
	public String get_nombre() {
		return _nombre;
	}
	public void set_nombre(String _nombre) {
		this._nombre = _nombre;
	}
	public Long get_id_detalle_evento() {
		return _id_detalle_evento;
	}
	public void set_id_detalle_evento(Long _id_detalle_evento) {
		this._id_detalle_evento = _id_detalle_evento;
	}
	public String get_d_evento() {
		return _d_evento;
	}
	public void set_d_evento(String _d_evento) {
		this._d_evento = _d_evento;
	}
	/**
	 * Has the same nullability as the detail id and returns null when no state was set.
	 */
	public Long get_id_estado() {
		return _id_estado;
	}
	public void set_id_estado(Long _id_estado) {
		this._id_estado = _id_estado;
	}
	public String get_gln_origen() {
		return _gln_origen;
	}
	public void set_gln_origen(String _gln_origen) {
		this._gln_origen = _gln_origen;
	}
	public String get_razon_social_origen() {
		return _razon_social_origen;
	}
	public void set_razon_social_origen(String _razon_social_origen) {
		this._razon_social_origen = _razon_social_origen;
	}
	public String get_gln_destino() {
		return _gln_destino;
	}
	public void set_gln_destino(String _gln_destino) {
		this._gln_destino = _gln_destino;
	}
	public String get_razon_social_destino() {
		return _razon_social_destino;
	}
	public void set_razon_social_destino(String _razon_social_destino) {
		this._razon_social_destino = _razon_social_destino;
	}
	public String get_n_remito() {
		return _n_remito;
	}
	public void set_n_remito(String _n_remito) {
		this._n_remito = _n_remito;
	}
	public String get_n_factura() {
		return _n_factura;
	}
	public void set_n_factura(String _n_factura) {
		this._n_factura = _n_factura;
	}
	/**
	 * Expiry is kept as text, so any date comparison must parse it first.
	 */
	public String get_vencimiento() {
		return _vencimiento;
	}
	public void set_vencimiento(String _vencimiento) {
		this._vencimiento = _vencimiento;
	}

}
