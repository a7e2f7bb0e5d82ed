package com.brinovik.ftpos.sftpdds.manager.impl;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.compras.manager.IPedidoActivoManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.sftpdds.file.ISftpDdsFile;
import com.brinovik.ftpos.sftpdds.file.impl.AbstractSftpDdsFile;
import com.brinovik.ftpos.sftpdds.file.visitor.ISftpDdsFileVisitor;
import com.brinovik.ftpos.sftpdds.file.visitor.impl.SftpDdsFileVisitor;
import com.brinovik.ftpos.sftpdds.manager.IDrogueriaDelSudSftpManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.symmetric.manager.ISymmetricManager;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Intercambio de archivos con Droguería Del Sud por SFTP (JSch). La URL del parámetro URL_FTP_DDS
 * tiene la forma sftp://usuario:clave@host[:puerto][/directorio]; en ese directorio la droguería
 * deja sus archivos (TXT, res, RES) y recibe los pedidos (PO, PED). Los archivos se bajan al
 * parámetro DIRECTORIO_ARCHIVOS_EXTERNOS, los que no se pudieron procesar pasan a su carpeta
 * "errores", y unos y otros se borran del servidor. Los nombres que no son de la droguería quedan
 * en el servidor.
 */
public class DrogueriaDelSudSftpManager implements IDrogueriaDelSudSftpManager {

	protected final Logger logger = Logger.getLogger(getClass());

	private static final int PUERTO_SFTP = 22;

	@Autowired
	private ICoreManager coreManager;
	@Autowired
	private ILocalSession localSession;
	@Autowired
	private ISymmetricManager symmetricManager;
	@Autowired
	private IPedidoActivoManager pedidoActivoManager;

	private String usuario;
	private String clave;
	private String host;
	private int puerto;
	private String directorioRemoto;
	private String directorioLocal;

	private Session session;
	private ChannelSftp canal;

	@Override
	public void initialize(String urlFtpDds, boolean isTestingMode) throws MalformedURLException, ValidationException {
		URI uri;
		try {
			uri = new URI(urlFtpDds.trim());
		} catch (URISyntaxException e) {
			throw new MalformedURLException(e.getMessage());
		}
		if (!"sftp".equalsIgnoreCase(uri.getScheme())) {
			throw new MalformedURLException("URL_FTP_DDS no es una URL sftp: " + urlFtpDds);
		}
		String userInfo = uri.getUserInfo();
		if (StringUtils.isBlank(uri.getHost()) || StringUtils.isBlank(StringUtils.substringBefore(userInfo, ":"))
				|| !StringUtils.contains(userInfo, ":")) {
			throw new ValidationException("URL_FTP_DDS necesita usuario, clave y host: sftp://usuario:clave@host[:puerto]/directorio");
		}
		String directorio = Parametro.getManagerInstance().getDirectorioArchivosExternos();
		if (StringUtils.isBlank(directorio)) {
			throw new ValidationException("No está configurado el parámetro DIRECTORIO_ARCHIVOS_EXTERNOS");
		}
		disconnect();
		usuario = StringUtils.substringBefore(userInfo, ":");
		clave = StringUtils.substringAfter(userInfo, ":");
		host = uri.getHost();
		puerto = uri.getPort() > 0 ? uri.getPort() : PUERTO_SFTP;
		directorioRemoto = uri.getPath();
		directorioLocal = directorio;
		logger.info("SFTP DDS: " + usuario + "@" + host + ":" + puerto + directorioRemoto + " -> " + directorioLocal
				+ (isTestingMode ? " (modo de prueba)" : ""));
	}

	@Override
	public void processSftpFiles() {
		Entidad proveedorDds = coreManager.getGenericEntidadManager().findThinById(AbstractSftpDdsFile.ID_PROVEEDOR_DDS);
		List<NodoPorEntidad> nodosPorEntidad = getNodosPorEntidadDds(proveedorDds);
		ISftpDdsFileVisitor visitor = new SftpDdsFileVisitor(coreManager, localSession, symmetricManager, pedidoActivoManager, this, nodosPorEntidad);
		List<ISftpDdsFile> archivosAEnviar = new ArrayList<>();
		for (Valor valor : getValoresAEnviar(proveedorDds, nodosPorEntidad)) {
			try {
				ISftpDdsFile archivo = AbstractSftpDdsFile.createFtpDdsFormatForWriting(directorioLocal, valor, coreManager);
				if (archivo != null) {
					archivosAEnviar.add(archivo);
				}
			} catch (RuntimeException e) {
				logger.error("No se pudo armar el archivo DDS del valor " + valor.getId(), e);
			}
		}
		processSftpFiles(visitor, archivosAEnviar);
	}

	/**
	 * Lee con el visitor los archivos de la droguería y luego le envía los archivos que el visitor
	 * escribe. Un archivo cuya lectura falla o lanza una excepción se guarda en
	 * {@link #getDirectoryForErrorsFilesBackup()}.
	 */
	synchronized void processSftpFiles(ISftpDdsFileVisitor visitor, List<ISftpDdsFile> archivosAEnviar) {
		new File(getDirectoryForErrorsFilesBackup()).mkdirs();
		try {
			ChannelSftp sftp = getCanal();
			List<LsEntry> entradas = new ArrayList<>(sftp.ls("."));
			entradas.sort(Comparator.comparingInt((LsEntry e) -> e.getAttrs().getMTime()).thenComparing(LsEntry::getFilename));
			for (LsEntry entrada : entradas) {
				ISftpDdsFile archivo = AbstractSftpDdsFile.createFtpDdsFormatForReading(directorioLocal, entrada.getFilename());
				if (archivo == null || !entrada.getAttrs().isReg()) {
					continue;
				}
				sftp.get(entrada.getFilename(), archivo.getFile().getPath());
				if (!leer(archivo, visitor)) {
					logger.error("No se pudo procesar el archivo DDS " + archivo.getFilenameWithExtension());
					Files.move(archivo.getFile().toPath(), new File(getDirectoryForErrorsFilesBackup(), archivo.getFilenameWithExtension()).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
				}
				sftp.rm(entrada.getFilename());
			}
			for (ISftpDdsFile archivo : archivosAEnviar) {
				if (archivo.acceptForWriting(visitor)) {
					sftp.put(archivo.getFile().getPath(), archivo.getFilenameWithExtension());
					logger.info("Se envió a DDS el archivo " + archivo.getFilenameWithExtension());
				}
			}
		} catch (JSchException | SftpException | IOException e) {
			disconnect();
			throw new IllegalStateException("Error en el intercambio SFTP con " + host, e);
		}
	}

	private boolean leer(ISftpDdsFile archivo, ISftpDdsFileVisitor visitor) {
		try {
			return archivo.acceptForReading(visitor);
		} catch (RuntimeException e) {
			logger.error("Error al leer el archivo DDS " + archivo.getFilenameWithExtension(), e);
			return false;
		}
	}

	private ChannelSftp getCanal() throws JSchException, SftpException {
		if (canal != null && canal.isConnected() && session.isConnected()) {
			return canal;
		}
		disconnect();
		session = new JSch().getSession(usuario, host, puerto);
		session.setPassword(clave);
		session.setConfig("StrictHostKeyChecking", "no");
		session.connect();
		canal = (ChannelSftp) session.openChannel("sftp");
		canal.connect();
		if (StringUtils.isNotBlank(directorioRemoto)) {
			canal.cd(directorioRemoto);
		}
		return canal;
	}

	@Override
	public synchronized void disconnect() {
		if (canal != null) {
			canal.disconnect();
			canal = null;
		}
		if (session != null) {
			session.disconnect();
			session = null;
		}
	}

	@Override
	public String getDirectoryForErrorsFilesBackup() {
		return directorioLocal + File.separator + "errores";
	}

	/**
	 * Los códigos de cliente de la droguería en cada nodo, como los busca
	 * {@link AbstractSftpDdsFile#createFtpDdsFormatForWriting}: los NodoPorEntidad del proveedor DDS
	 * en los nodos hijos del tercer nodo padre; ninguno cuando el nodo de la sesión no lo tiene.
	 */
	private List<NodoPorEntidad> getNodosPorEntidadDds(Entidad proveedorDds) {
		List<NodoPorEntidad> nodosPorEntidad = new ArrayList<>();
		List<Nodo> nodosPadres = coreManager.getNodoManager().getParentNodes();
		if (nodosPadres.size() < 3) {
			return nodosPorEntidad;
		}
		for (Nodo nodo : coreManager.getNodoManager().getChildrenNodes(nodosPadres.get(2))) {
			nodosPorEntidad.addAll(coreManager.getNodoManager().getNodoPorEntidadManager().findAllNodoPorEntidadByEntidad(proveedorDds, nodo));
		}
		return nodosPorEntidad;
	}

	/**
	 * Los pedidos activos al proveedor DDS, que el visitor pasa a pendientes, y los presupuestos
	 * ingresados de los clientes de los nodos que tienen código en la droguería, que el visitor
	 * toma.
	 */
	private List<Valor> getValoresAEnviar(Entidad proveedorDds, List<NodoPorEntidad> nodosPorEntidad) {
		List<Valor> valores = new ArrayList<>();
		// Sin el proveedor, getPedidos(null) daría los pedidos activos de todos los proveedores.
		if (proveedorDds != null) {
			valores.addAll(pedidoActivoManager.getPedidos(proveedorDds.getCodigo()));
		}
		for (NodoPorEntidad nxe : nodosPorEntidad) {
			Entidad entidadNodo = (Entidad) coreManager.getNodoManager().findById(nxe.getNodo().getId());
			Entidad cliente = coreManager.getGenericEntidadManager().getAppropriateClienteByEntidadRelacionWithNodo(entidadNodo);
			if (cliente != null) {
				Map<String, Object> filtro = new HashMap<>();
				filtro.put("tipoValor.id", TipoValor.ID_PRESUPUESTO);
				filtro.put("estado.id", EstadoValor.INGRESADO);
				filtro.put("entidad.id", cliente.getId());
				valores.addAll(coreManager.getValorManager().find(filtro));
			}
		}
		return valores;
	}

}
