/*
 * Mutable bean describing one queue: its id, name, prefix and colour, the start and end numbers,
 * the current number with its date and till, and a number with a date kept apart from the current
 * ones. It also holds two $-prefixed strings and a grid-row reference. The mock configuration
 * fills only the name, prefix and colour. It stores the bean in a map under key "1" and leaves id
 * at 0.
 */
package com.brinovik.ftpos.plugin.ventas.turnero;

import java.util.Date;

public class Cola {
    /**
     * Defaults to 0 when unset; the map key under which a Cola is stored is separate from this
     * value.
     */
    private int id;
    private String nombre;
    private String prefijo;
    private String color;

    /**
     * Range bounds are kept as strings, so nothing here parses them or checks that the start
     * precedes the end.
     */
    private String nro_inicial;
    private String nro_final;
    
    private VentasTurnosColasGridRow rowSeleccionada;

	/**
	 * '$' is legal in Java identifiers, so the accessors are named get$edit/set$edit to match the
	 * field.
	 */
	private String $edit;
    private String $pointer;
    
 	/**
 	 * numeroActual is a String that defaults to null, while numeroExpendedora is an int that
 	 * defaults to 0.
 	 */
 	private String numeroActual;
	private Date fechaActual;
	private String cajaActual;
	private int numeroExpendedora;
	private Date fechaExpendedora;

	
	public String get$edit() {
        return $edit;
    }

    public void set$edit(String $edit) {
        this.$edit = $edit;
    }

    public String get$pointer() {
        return $pointer;
    }

    public void set$pointer(String $pointer) {
        this.$pointer = $pointer;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getPrefijo() {
        return prefijo;
    }

    public void setPrefijo(String prefijo) {
        this.prefijo = prefijo;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

	public String getNro_inicial() {
		return nro_inicial;
	}

	public void setNro_inicial(String nro_inicial) {
		this.nro_inicial = nro_inicial;
	}

	public String getNro_final() {
		return nro_final;
	}

	public void setNro_final(String nro_final) {
		this.nro_final = nro_final;
	}

	public String getNumeroActual() {
		return numeroActual;
	}

	public void setNumeroActual(String numeroActual) {
		this.numeroActual = numeroActual;
	}

	public Date getFechaActual() {
		return fechaActual;
	}

	public void setFechaActual(Date fechaActual) {
		this.fechaActual = fechaActual;
	}

	public String getCajaActual() {
		return cajaActual;
	}

	public void setCajaActual(String cajaActual) {
		this.cajaActual = cajaActual;
	}

	public int getNumeroExpendedora() {
		return numeroExpendedora;
	}

	public void setNumeroExpendedora(int numeroExpendedora) {
		this.numeroExpendedora = numeroExpendedora;
	}

	public Date getFechaExpendedora() {
		return fechaExpendedora;
	}

	public void setFechaExpendedora(Date fechaExpendedora) {
		this.fechaExpendedora = fechaExpendedora;
	}
}
