package com.brinovik.ftpos.spool.dao;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR02;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR03;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR04;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR05;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR06;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR07;

import java.util.Calendar;
import java.util.List;

/**
 * Contrato de persistencia das impressoras fiscais (ImpressoraECF) e dos registros PAF-ECF R02 a R07,
 * que ImpressoraECFDAO implementa.
 */
public interface IImpressoraECFDAO extends BaseMutableDAO<Long, ImpressoraECF> {

	List<ImpressoraECF> getEcfs(PuestoVentaThin puestoVenta);

	List<ImpressoraECF> getEcfsAtivas();

	ImpressoraECF getEcf(PuestoVentaThin puestoVenta);

	boolean salvar(ImpressoraECF ecf);

	boolean salvarR02(PafEcfR02 pafEcfR02);

	boolean salvarR03(PafEcfR03 pafEcfR03);

	boolean salvarR04(PafEcfR04 pafEcfR04);

	boolean salvarR05(PafEcfR05 pafEcfR05);

	boolean salvarR06(PafEcfR06 pafEcfR06);

	boolean salvarR07(PafEcfR07 pafEcfR07);

	List<PafEcfR02> consultarR02(Calendar inicio, Calendar fim);

	List<PafEcfR03> consultarR03(Calendar inicio, Calendar fim);

	List<PafEcfR04> consultarR04(Calendar inicio, Calendar fim);

	List<PafEcfR05> consultarR05(Calendar inicio, Calendar fim);

	List<PafEcfR06> consultarR06(Calendar inicio, Calendar fim);

	List<PafEcfR07> consultarR07(Calendar inicio, Calendar fim);
}
