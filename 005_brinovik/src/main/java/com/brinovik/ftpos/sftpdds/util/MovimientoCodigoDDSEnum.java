/*
 * Lists the stock movement codes that can appear in a movement file. Each code has a description
 * and a movStock sign, which is one of RESTA, SUMA or IGUAL. Each reversal code is its base code
 * plus one and carries the opposite sign: 601 is '-' and 602 is '+', 101 is '+' and 102 is '-',
 * and the same holds for 711/712 and 717/718. Codes 343 and 344 use '=', so the stock stays the
 * same. getMovimientoCodigo resolves a raw number to its constant, and the fields can be changed
 * through setters.
 */
package com.brinovik.ftpos.sftpdds.util;

public enum MovimientoCodigoDDSEnum {
	SALIDA_MERCADERIA_REMITO(601l, "Salida de Mercadería (Remito)", '-'),
	ANULACION_SALIDA_MERCADERIA(602l, "Anulación Salida de Mercadería", '+'),
	ENTRADA_MERCADERIA(101l, "Entrada Mercadería", '+'),
	ANULACION_ENTRADA_MERCADERIA(102l, "Anulación Entrada Mercadería", '-'),
	AJUSTE_DIFERENCIA_INVENTARIO_ALMACEN(711l, "Ajuste Diferencia Inventario Almacén", '+'),
	ANULACION_AJUSTE_DIFERENCIA_INVENTARIO_ALMACEN(712l, "Anulación Ajuste Diferencia Inventario Almacén", '-'),
	AJUSTE_DIFERENCIA_INVENTARIO_BLOQUEADO(717l, "Ajuste Diferencia Inventario Bloqueado", '+'),
	ANULACION_AJUSTE_DIFERENCIA_INVENTARIO_BLOQUEADO(718l, "Anulación Diferencia Inventario Bloqueado", '-'),
	NO_SE_SABE_343(343l, "Movimiento desconocido se deja igual", '='),
	NO_SE_SABE_344(344l, "Movimiento desconocido se deja igual", '=');
	
	private Long codigo;

	private String descripcion;
	
	/**
	 * Holds the same character values as RESTA, SUMA or IGUAL, so callers can compare
	 * getMovStock() with those constants using ==.
	 */
	private char movStock;
	
	/**
	 * These are compile-time char constants; the enum constants above use the same literals
	 * directly.
	 */
	public static final char RESTA = '-';
	
	public static final char SUMA = '+';
	
	public static final char IGUAL = '=';

	private MovimientoCodigoDDSEnum(Long codigo, String descripcion, char movStock) {
		this.codigo = codigo;
		this.descripcion = descripcion;
		this.movStock = movStock;
	}
	
	/**
	 * Tests the constants in declaration order with Long.equals, so 711L returns
	 * AJUSTE_DIFERENCIA_INVENTARIO_ALMACEN and 603L returns null.
	 */
	public static MovimientoCodigoDDSEnum getMovimientoCodigo(Long codigo) {
		if(codigo == null)
			return null;
		
		if(codigo.equals(MovimientoCodigoDDSEnum.SALIDA_MERCADERIA_REMITO.getCodigo())) {
			return MovimientoCodigoDDSEnum.SALIDA_MERCADERIA_REMITO;
		}
		else if(codigo.equals(MovimientoCodigoDDSEnum.ANULACION_SALIDA_MERCADERIA.getCodigo())){
			return MovimientoCodigoDDSEnum.ANULACION_SALIDA_MERCADERIA;
		}
		else if(codigo.equals(MovimientoCodigoDDSEnum.ENTRADA_MERCADERIA.getCodigo())) {
			return MovimientoCodigoDDSEnum.ENTRADA_MERCADERIA;
		}
		else if(codigo.equals(MovimientoCodigoDDSEnum.ANULACION_ENTRADA_MERCADERIA.getCodigo())) {
			return MovimientoCodigoDDSEnum.ANULACION_ENTRADA_MERCADERIA;
		}
		else if(codigo.equals(MovimientoCodigoDDSEnum.AJUSTE_DIFERENCIA_INVENTARIO_ALMACEN.getCodigo())) {
			return MovimientoCodigoDDSEnum.AJUSTE_DIFERENCIA_INVENTARIO_ALMACEN;
		}
		else if(codigo.equals(MovimientoCodigoDDSEnum.ANULACION_AJUSTE_DIFERENCIA_INVENTARIO_ALMACEN.getCodigo())) {
			return MovimientoCodigoDDSEnum.ANULACION_AJUSTE_DIFERENCIA_INVENTARIO_ALMACEN;
		}
		else if(codigo.equals(MovimientoCodigoDDSEnum.AJUSTE_DIFERENCIA_INVENTARIO_BLOQUEADO.getCodigo())) {
			return MovimientoCodigoDDSEnum.AJUSTE_DIFERENCIA_INVENTARIO_BLOQUEADO;
		}
		else if(codigo.equals(MovimientoCodigoDDSEnum.ANULACION_AJUSTE_DIFERENCIA_INVENTARIO_BLOQUEADO.getCodigo())) {
			return MovimientoCodigoDDSEnum.ANULACION_AJUSTE_DIFERENCIA_INVENTARIO_BLOQUEADO;
		}
		else if(codigo.equals(MovimientoCodigoDDSEnum.NO_SE_SABE_343.getCodigo())) {
			return MovimientoCodigoDDSEnum.NO_SE_SABE_343;
		}
		else if(codigo.equals(MovimientoCodigoDDSEnum.NO_SE_SABE_344.getCodigo())) {
			return MovimientoCodigoDDSEnum.NO_SE_SABE_344;
		}
		
		// Codes not listed, and null input, give null; callers must decide how to treat a movement
		// they cannot classify.
		return null;
	}

	/**
	 * @return the codigo
	 */
	public Long getCodigo() {
		return codigo;
	}

	/**
	 * @param codigo the codigo to set
	 */
	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}

	/**
	 * @return the descripcion
	 */
	public String getDescripcion() {
		return descripcion;
	}

	/**
	 * @param descripcion the descripcion to set
	 */
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	/**
	 * @return the movStock
	 */
	public char getMovStock() {
		return movStock;
	}

	/**
	 * @param movStock the movStock to set
	 */
	public void setMovStock(char movStock) {
		// Changes the sign shared by every use of this constant, so every later stock calculation
		// that uses it follows the new value.
		this.movStock = movStock;
	}
}
