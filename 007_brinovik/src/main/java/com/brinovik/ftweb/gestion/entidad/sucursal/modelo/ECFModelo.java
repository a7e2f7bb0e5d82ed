/*
 * Persistent fiscal-printer model record holding an id, a manufacturer and a name that maps onto
 * the ECF enum. For each model, the enum lists the native libraries needed for the running OS and
 * JVM word size. The enum's static block detects both once, at class load, and each getBibliotecas
 * switches on them. obterModelo turns the stored name into a constant, and valorParaAuditar builds
 * the audit text from the name and manufacturer.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.ia.wf.forms.ValidationException;
import com.brinovik.app.manager.Basic;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;

public class ECFModelo extends Basic {

	private static final long serialVersionUID = -1134318893681265909L;

	/**
	 * Each constant has a numeric code and its own getBibliotecas, which builds a new list on
	 * every call. For example, MACH02 on 64-bit Linux yields three names and on 32-bit Linux
	 * yields none.
	 */
	public enum ECF {
		MACH02(400L) {
			@Override
			public List<String> getBibliotecas () {
				List<String> bibliotecas = new ArrayList<String>();
				// is64bit is true when os.arch contains "64", e.g. "amd64"; "x86" takes the else
				// branch.
				if ( is64bit ) {
					switch ( OS ) {
						case LINUX:
							bibliotecas.add("lebin_x64");
							bibliotecas.add("LeituraMFDBin_x64");
							bibliotecas.add("DarumaFrameWork");
							break;
						case WINDOWS:
							bibliotecas.add("DarumaFrameWork");
							break;
						default:
							break;
					}
				} else {
					switch ( OS ) {
						case WINDOWS:
							bibliotecas.add("DarumaFrameWork");
							break;
						case LINUX:
							break;
						default:
							break;
					}
				}
				return bibliotecas;
			}
		},
		MP4000(410L) {
			@Override
			public List<String> getBibliotecas () {
				List<String> bibliotecas = new ArrayList<String>();
				if ( is64bit ){
					switch ( OS ) {
						case WINDOWS:
							bibliotecas.add("BemaFI64");
							break;
						case LINUX:
							bibliotecas.add("libbemafiscal");
							// The 64-bit Linux case returns the same name as the 32-bit Linux
							// case; the error line is only logged and does not change the result.
							Logger.getLogger( getClass() ).error( "Bematech linux não possui drivers 64 bits para linux" );
							break;
						default:
							break;
					}
				} else {
					switch ( OS ) {
						case WINDOWS:
							bibliotecas.add("BemaFI32");
							break;
						case LINUX:
							bibliotecas.add("libbemafiscal");
							break;
						default:
							break;
					}
				}
				return bibliotecas;
			}
		};

		ECF ( long codigo ){
			this.codigo = codigo;
		}

		public long getCodigo () {
			return codigo;
		}
		long codigo;
		/**
		 * Obtém a relação de bibliotecas necessária para cada ECF / Sistema operacional.
		 * Use System.loadLibrary("biblioteca") no programa que utilizar este metodo.
		 *
		 * @return lista de nomes de bibliotecas a ser carregadas. Ex String mach02 = "DarumaFrameWork";
		 */
		public abstract List<String> getBibliotecas ();
		private static final int LINUX 		= 0;
		private static final int WINDOWS   = 1;
		private static final int MAC 		= 2;
		/**
		 * Stays -1 when os.name matches none of the checks below, so every getBibliotecas switch
		 * falls to its default and returns an empty list; MAC likewise has no case of its own.
		 */
		private static int OS = -1;

		/**
		 * Determina se é um sistema de 64bits.
		 */
		private static final boolean is64bit;

		static {
			// Determina se é um sistema de 64bits.
			is64bit = System.getProperty("os.arch").indexOf("64") != -1;

			// Determina o sistema operacional.
			String OS = System.getProperty("os.name").toLowerCase();
			// The local String shadows the static OS field, hence the ECF.OS qualifier; the checks
			// run in order and the first matching substring wins.
			if ( OS.indexOf("nux") >= 0 ) {
		    	ECF.OS = LINUX;
		    } else if ( OS.indexOf("win") >= 0 ) {
		    	ECF.OS = WINDOWS;
		    } else if ( OS.indexOf("mac") >= 0 ){
		    	ECF.OS = MAC;
		    }
		}

	}

	private Long id;
	private ECFFabricante ecfFabricante;
	private String nome;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public ECFFabricante getEcfFabricante() {
		return ecfFabricante;
	}

	public void setEcfFabricante(ECFFabricante ecfFabricante) {
		this.ecfFabricante = ecfFabricante;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * Obtém o modelo de ECF.
	 * @return ECF modelo com o nome da propriedade.
	 */
	public ECF obterModelo () {
		if ( nome != null ) {
			// valueOf matches constant names exactly and case-sensitively: "MP4000" gives MP4000,
			// while "mp4000" or an unknown name throws IllegalArgumentException.
			return ECF.valueOf(nome);
		}
		return null;
	}

	/**
	 * Validation here always returns false, getErrors returns null, and the dirty methods neither
	 * store nor report changes.
	 */
	@Override
	public boolean validate() throws ValidationException {
		return false;
	}

	@Override
	public boolean isDirty(String campo) {
		return false;
	}

	@Override
	public void setDirty(String propiedad, boolean dirty) {
	}

	@Override
	public List<Exception> getErrors() {
		return null;
	}

	@Override
	public String valorParaAuditar() {
		String toString = new String();
		if(nome!=null){
			toString += "nombre=" + nome;
		}
		// Initialization is checked first so an unloaded lazy manufacturer is skipped rather than
		// fetched for auditing; the comma is added only after a name part. Example: nome MP4000
		// with manufacturer name X gives "nombre=MP4000, fabricante=X".
		if(Hibernate.isInitialized(getEcfFabricante()) && getEcfFabricante()!=null && getEcfFabricante().getNome()!=null){
			toString += (toString.equals("") ? "" : ", ");
			toString += "fabricante=" + getEcfFabricante().getNome();
		}

		return formatearValorParaAuditar(toString);
	}
}
