/*
 * Holds an ARBA filing period: a year, a month from 1 to 12 and a quincena of 1 or 2. There are
 * two ways to build one: desde reads it from a Calendar and de takes explicit values and checks
 * them. The object cannot be changed after it is built and is compared by value, so it can serve
 * as a map key. primerDia turns a period back into a Calendar.
 */
package com.brinovik.ftpos.web.service.client.arba;

import java.util.Calendar;

/**
 * Período declarativo ARBA: año, mes y quincena.
 */
public final class PeriodoArba {

    private static final int ULTIMO_DIA_PRIMERA_QUINCENA = 15;
    private static final int PRIMER_DIA_SEGUNDA_QUINCENA = 16;

    private final int anio;
    private final int mes;
    private final int quincena;

    private PeriodoArba(int anio, int mes, int quincena) {
        this.anio = anio;
        this.mes = mes;
        this.quincena = quincena;
    }

    /** Deriva el período de una fecha: hasta el día 15 inclusive es la primera quincena, desde el 16 la segunda. */
    public static PeriodoArba desde(Calendar fecha) {
        int dia = fecha.get(Calendar.DAY_OF_MONTH);
        // Day 15 gives quincena 1, while days 16 and 31 both give quincena 2.
        int quincena = dia <= ULTIMO_DIA_PRIMERA_QUINCENA ? 1 : 2;
        // Calendar.MONTH counts from zero, so the +1 stores months as 1 to 12, the same range that
        // de enforces.
        return new PeriodoArba(fecha.get(Calendar.YEAR), fecha.get(Calendar.MONTH) + 1, quincena);
    }

    /** Período explícito; valida el mes y la quincena. */
    public static PeriodoArba de(int anio, int mes, int quincena) {
        // Only the month and quincena are checked, and any int is accepted as anio.
        if (mes < 1 || mes > 12) {
            throw new IllegalArgumentException("Mes inválido para un período ARBA: " + mes);
        }
        if (quincena != 1 && quincena != 2) {
            throw new IllegalArgumentException("Quincena inválida para un período ARBA: " + quincena);
        }
        return new PeriodoArba(anio, mes, quincena);
    }

    public int getAnio() {
        return anio;
    }

    public int getMes() {
        return mes;
    }

    public int getQuincena() {
        return quincena;
    }

    /**
     * Primer día de la quincena, a las 12 hs.
     */
    public Calendar primerDia() {
        Calendar fecha = Calendar.getInstance();
        // clear() drops every field of the current time, milliseconds included, so two calls for
        // the same period give equal instants.
        fecha.clear();
        // The month goes back to zero-based here, so mes 3 with quincena 2 becomes month index 2,
        // day 16, 12:00:00.000.
        fecha.set(anio, mes - 1, quincena == 1 ? 1 : PRIMER_DIA_SEGUNDA_QUINCENA, 12, 0, 0);
        return fecha;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PeriodoArba)) {
            return false;
        }
        PeriodoArba otro = (PeriodoArba) obj;
        if (anio == otro.anio && mes == otro.mes && quincena == otro.quincena) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // This uses the same three fields as equals, so equal periods always get equal hash codes.
        return (anio * 31 + mes) * 31 + quincena;
    }

    @Override
    public String toString() {
        // mes 3 with quincena 2 prints as anio + "/3/Q2", and the month has no leading zero.
        return anio + "/" + mes + "/Q" + quincena;
    }
}
