/*
 * Builds a raw SQL predicate on the root alias this_ that keeps only groups enabled in a chosen
 * set of nodes and not disabled further down toward a given node.
 */
package com.brinovik.ftweb.gestion.grupo;

import com.brinovik.util.Util;

import java.util.List;

public class GrupoDAOHelper {

	public static String getSQLGruposHabilitados(String codJer, boolean soloPadres, boolean soloGruposHoja, List<String> codJerNodosPadres,
			List<String> codJerNodosRama) {

		// When soloPadres is true the IN clause uses the parents list; otherwise it uses the
		// branch list.
		String inPadres = soloPadres ? Util.vectorToIN(codJerNodosPadres) : Util.vectorToIN(codJerNodosRama);

		// Se escapan las comillas simples porque el codigo va embebido en un literal SQL
		String codJerEscapado = codJer == null ? null : codJer.replace("'", "''");

		// Clausula que deja solo los grupos sin subgrupos habilitados del mismo tipo
		String filtroSoloGruposHoja = "(g.codigo is null OR NOT EXISTS (SELECT 1 FROM NODO n2 "
				+ "inner join NODO_POR_GRUPO nxg2 on n2.id=nxg2.nodo inner join GRUPO g2 on nxg2.grupo=g2.id "
				+ "WHERE n2.codigo_jerarquico LIKE n.codigo_jerarquico || '%' AND g2.estado = 1 AND g2.tipo_grupo = g.tipo_grupo "
				+ "AND g2.codigo is not null AND g2.codigo like g.codigo || '.%'))";

		// A link at node n counts only if the same group has no disabled link below n on the path
		// to codJer. For example, with codJer 1.2.3, n 1 and a disabled link at 1.2, the group is
		// dropped.
		String sql = "this_.id IN (SELECT nxg.grupo " + "FROM NODO_POR_GRUPO nxg inner join NODO n on nxg.nodo=n.id inner join GRUPO g on nxg.grupo=g.id "
				+ "WHERE (n.codigo_jerarquico in (" + inPadres + ")) " + "AND (NOT EXISTS(" + "SELECT nxg2.id " + "FROM NODO_POR_GRUPO nxg2 "
				+ "inner join NODO n2 on nxg2.nodo=n2.id " + "WHERE (nxg2.grupo=nxg.grupo) " + " AND (n2.codigo_jerarquico LIKE n.codigo_jerarquico || '.%')"
				+ " AND ('" + codJerEscapado + "' LIKE n2.codigo_jerarquico || '%')" + " AND (nxg2.habilitado=false)" + ") ) " + "AND (nxg.habilitado=true)"
				+ (soloGruposHoja ? " AND " + filtroSoloGruposHoja : "") + ")";

		return sql;
	}

}
