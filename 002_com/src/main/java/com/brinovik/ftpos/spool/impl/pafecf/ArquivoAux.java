package com.brinovik.ftpos.spool.impl.pafecf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFFarmacia;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;

/**
 * The PAF-ECF auxiliary file: the pharmacy's data and the ECFs installed on this machine. One
 * instance is read from ECF/ArquivoAux.dat on first use (an empty one when the file is missing or
 * unreadable), and salvar writes it back.
 */
public class ArquivoAux implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ArquivoAux.class);
	private static final File arquivo = new File(PAFECF.ECF_DIR, "ArquivoAux.dat");
	private static ArquivoAux instance;

	private ECFFarmacia farmacia;
	private List<ImpressoraECF> listaECF = new ArrayList<ImpressoraECF>();

	public static synchronized ArquivoAux getInstance() {
		if (instance == null) {
			instance = new ArquivoAux();
			if (arquivo.exists()) {
				try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(arquivo))) {
					instance = (ArquivoAux) in.readObject();
				} catch (Exception e) {
					logger.error("Arquivo auxiliar ilegível: " + arquivo.getAbsolutePath(), e);
				}
			}
		}
		return instance;
	}

	/**
	 * Writes the pharmacy and the ECF list to the file, replacing it. Returns false when it cannot
	 * be written.
	 */
	public synchronized boolean salvar() {
		arquivo.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(arquivo))) {
			out.writeObject(this);
			return true;
		} catch (Exception e) {
			logger.error("Não foi possível gravar o arquivo auxiliar: " + arquivo.getAbsolutePath(), e);
			return false;
		}
	}

	/** The ECF with this serial number, or null. */
	public ImpressoraECF obterPorNumeroSerie(String numeroSerie) {
		for (ImpressoraECF ecf : listaECF) {
			if (ecf.getNs() != null && ecf.getNs().equals(numeroSerie)) {
				return ecf;
			}
		}
		return null;
	}

	/** The ECF whose serial number has this MD5 (as UtilMD5.stringToMD5 gives it), or null. */
	public ImpressoraECF obterPorNumeroSerieMD5(String numeroSerieMD5) {
		for (ImpressoraECF ecf : listaECF) {
			if (ecf.getNs() != null && UtilMD5.stringToMD5(ecf.getNs()).equals(numeroSerieMD5)) {
				return ecf;
			}
		}
		return null;
	}

	public ECFFarmacia getFarmacia() {
		return farmacia;
	}

	public void setFarmacia(ECFFarmacia farmacia) {
		this.farmacia = farmacia;
	}

	public List<ImpressoraECF> getListaECF() {
		return listaECF;
	}
}
