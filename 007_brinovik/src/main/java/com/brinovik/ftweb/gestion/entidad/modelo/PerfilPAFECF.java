/*
 * Groups hierarchy code prefixes into profiles: each constant builds a fresh ordered map from
 * prefix to a federation name. obterPorCodigoHierarquico returns the first profile, in declaration
 * order, that owns a prefix the given code starts with, and obterPorNodo applies that lookup to a
 * node's codigoJerarquico.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import java.util.LinkedHashMap;
import java.util.Map;

public enum PerfilPAFECF {

	PERFIL_W {
		@Override
		Map<String, String> getFederacoes() {
			Map<String, String> federacoes = new LinkedHashMap<String, String>();
			federacoes.put("000.005", "Amazonas");
			federacoes.put("000.008", "Distrito Federal");
			federacoes.put("000.001", "Goiás");
			federacoes.put("000.010", "Maranhão");
			federacoes.put("000.012", "Mato Grosso do Sul");
			federacoes.put("000.017", "Pernambuco");
			federacoes.put("000.019", "Rio de Janeiro");
			federacoes.put("000.022", "Roraima");
			federacoes.put("000.023", "Santa Catarina");
			federacoes.put("000.026", "Tocantins");
			return federacoes;
			
		}
	}
	, /** Minas Gerais*/
	PERFIL_X {
		@Override
		Map<String, String> getFederacoes() {
			Map<String, String> federacoes = new LinkedHashMap<String, String>();
			federacoes.put("000.013", "Minas Gerais");
			return federacoes;
		}
	}
	,
	PERFIL_Y {
		@Override
		Map<String, String> getFederacoes() {
			Map<String, String> federacoes = new LinkedHashMap<String, String>();
			federacoes.put("000.015", "Paraíba");
			federacoes.put("000.009", "Espiríto Santo");
			return federacoes;
		}
	}
	,
	PERFIL_Z {
		@Override
		Map<String, String> getFederacoes() {
			Map<String, String> federacoes = new LinkedHashMap<String, String>();
			federacoes.put("000.006", "Bahia");
			return federacoes;
		}
	}, INDEFINIDO {
		@Override
		Map<String, String> getFederacoes() {
			Map<String, String> federacoes = new LinkedHashMap<String, String>();
			federacoes.put("000.002", "Acre");
			federacoes.put("000.003", "Alagoas");
			federacoes.put("000.004", "Amapá");
			federacoes.put("000.007", "Ceará");
			federacoes.put("000.016", "Pará");
			federacoes.put("000.014", "Paraná");
			federacoes.put("000.018", "Píaui");
			federacoes.put("000.020", "Rio Grande do Sul");
			federacoes.put("000.021", "Rondonia");
			federacoes.put("000.024", "Sergipe");
			federacoes.put("000.025", "São Paulo");
			federacoes.put("000.026", "Tocantins");
			federacoes.put("000.027", "Paraná");
			federacoes.put("000.028", "Rio Grande do Norte");
			return federacoes;
		}

	};

	/**
	 * Walks profiles from PERFIL_W to INDEFINIDO and each profile's prefixes in insertion order,
	 * returning null when none matches; startsWith is called on the argument, so a null code
	 * throws NullPointerException. Example: a code starting "000.026" matches PERFIL_W first, even
	 * though INDEFINIDO lists the same prefix.
	 */
	public static PerfilPAFECF obterPorCodigoHierarquico(final String codigoHierarquico) {

		for ( PerfilPAFECF perfil : PerfilPAFECF.values() ) 
			for ( String codigoHierarquicoFederacao : perfil.getFederacoes().keySet() )
				if ( codigoHierarquico.startsWith(codigoHierarquicoFederacao) )
					return perfil;
		
		return null;
		
	}
	
	/**
	 * The node must not be null, since its codigoJerarquico is read directly.
	 */
	public static PerfilPAFECF obterPorNodo(final Nodo no) {
		
		return obterPorCodigoHierarquico(no.getCodigoJerarquico());
		
	}
	
	/**
	 * Package-private; each call builds a new map, so a caller that changes it affects no later
	 * lookup.
	 */
	abstract Map<String, String> getFederacoes();

}
