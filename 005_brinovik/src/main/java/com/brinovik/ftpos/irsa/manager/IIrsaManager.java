/*
 * Contract for IRSA export: date-range or pending-event generation, a validator configuration
 * check, and injection of the CliSiTef library.
 */
package com.brinovik.ftpos.irsa.manager;

import com.brinovik.softwareexpress.sitef.ICliSiTef;

import java.util.Date;

public interface IIrsaManager
{
	public void generarArchivo(Date fechaDesde, Date fechaHasta);

	public void generarArchivo();

	public boolean isValidadorIrsaConfigurado();

	void setCliSiTef(ICliSiTef Lib);
}
