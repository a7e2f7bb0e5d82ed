package com.brinovik.seguridadHiber.manager;

/**
 * <p>Title: ServidorManagerImpl.java </p>
 * <p>Description: Implementación del Manager para el Servidor</p>
 */
public class ServidorManagerImpl implements IServidorManager{

	/**
	 * sDAO
	 * {@link ISeguridadDAO}
	 */
	private static ISeguridadDAO sDAO = null;

	public ServidorManagerImpl(){
		if (sDAO == null )
			sDAO = new SeguridadHiberDAO();
	}

	/**
	 * setSeguridadDAO
	 * setea el DAO
	 * @param seguridadDAO ISeguridadDAO
	 */
	public void setSeguridadDAO(ISeguridadDAO seguridadDAO) {
		sDAO = seguridadDAO;
	}

	/**
	 * getSeguridadDAO
	 * obtiene el DAO
	 * @return ISeguridadDAO
	 */
	public ISeguridadDAO getSeguridadDAO() {
		return sDAO;
	}

    public static ISeguridadDAO getDao(){
    	return sDAO;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Boolean isUsuarioHabilitadoServidorActual(long idUsuario) {

		return sDAO.isUsuarioHabilitadoServidorActual(idUsuario);
	}

}
