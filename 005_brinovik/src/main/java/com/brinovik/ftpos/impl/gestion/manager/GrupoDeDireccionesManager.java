/*
 * Assigns addresses to zone groups per node. A zone is a GrupoDeDirecciones whose group type is
 * ID_TIPO_GRUPO_ZONA, and a GrupoDireccion links the address, the node and the group. fillZona and
 * fillGrupoDireccion read these links and set each address's zona, using one query per address or
 * one query for the whole batch. saveZonas writes the zona field back into the address's own link
 * collection.
 */
package com.brinovik.ftpos.impl.gestion.manager;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.domain.dao.grupo.IGrupoDAO;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.domain.gestion.IGrupoDireccionesManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.AbstractGrupoManager;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDireccion;
import com.brinovik.ftweb.gestion.modelo.Direccion;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GrupoDeDireccionesManager
    extends AbstractGrupoManager<GrupoDeDirecciones>
    implements IGrupoDireccionesManager
{
    @Autowired
    private BaseMutableDAO<Long, GrupoDireccion> grupoDirDAO;
    @Autowired
    private BaseMutableDAO<Long, GrupoDeDirecciones> grupoDeDirDAO;
    @Autowired
    private BaseMutableDAO<Long, Direccion> direccionDAO;
    /**
     * Lookups and zone saving filter links by this group type id, so links to groups of other
     * types are left aside.
     */
    private static final long ID_TIPO_GRUPO_ZONA = 191L;

    @PostConstruct
    void setearDao()
    {
        // Runs once injection is done, making the address-group DAO the base manager's DAO that
        // the inherited methods and getGrupoDao use.
        super.setDao(grupoDeDirDAO);
    }

    public GrupoDeDireccionesManager()
    {
        super(GrupoDeDirecciones.class);
    }

    protected IGrupoDAO<GrupoDeDirecciones> getGrupoDao()
    {
        return (IGrupoDAO<GrupoDeDirecciones>) super.getDao();
    }

    @Override
    public void fillZona(Collection<Direccion> direcciones, Nodo nodo)
    {
        for (Direccion dir : direcciones)
        {
            GrupoDeDirecciones grupodir = null;
            try
            {
                // A failure for one address is printed and that address is skipped, so the rest
                // still get their zona. A found group without an id is not assigned. Unlike
                // fillGrupoDireccion, this overwrites a zona that is already set.
                grupodir = buscarGrupoDeDirecciones(dir.getId(), nodo.getId());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (grupodir != null && grupodir.getId() != null)
            {
                dir.setZona(grupodir);
            }
        }

    }

    public GrupoDeDirecciones buscarGrupoDeDirecciones(Long idDireccion, Long idNodo)
    throws Exception
    {
        GrupoDireccion grupoDireccion = buscarGrupoDireccion(idDireccion, idNodo);

        return (grupoDireccion != null ? grupoDireccion.getGrupo() : null);
    }

    public GrupoDireccion buscarGrupoDireccion(Long idDireccion, Long idNodo)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("direccion.id", idDireccion);
        map.put("nodo.id", idNodo);
        map.put("grupo.tipoGrupo.id", ID_TIPO_GRUPO_ZONA);
        // Combines the three criteria so that one address and node resolve to a single zone link.
        return grupoDirDAO.findUnique(map);
    }

    public List<GrupoDeDirecciones> findByName(String nombre)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        // Only groups created in the nodes returned by getParentNodes are searched by name.
        map.put("nodoCreacion", super.nodoManager.getParentNodes());
        return grupoDeDirDAO.findByNameLike(true, nombre, map);

    }

    public void fillGrupoDireccion(Direccion direccion, Nodo nodo)
    {
        fillGrupoDireccion(Arrays.asList(direccion), nodo);
    }

    public void fillGrupoDireccion(Collection<Direccion> direcciones, Nodo nodo)
    {
        if (direcciones != null && !direcciones.isEmpty())
        {
            try
            {
                // 1-encuentro los padres.

            	Map<String, Object> mapFilter = new HashMap<String, Object>();
                // The query matches on addresses, node and zone group type, and the zona
                // chosen below is the first group found for each address.
                mapFilter.put("direccion", direcciones);
                mapFilter.put("nodo.id", nodo.getId());
                mapFilter.put("grupo.tipoGrupo.id", ID_TIPO_GRUPO_ZONA);

                List<GrupoDireccion> list = grupoDirDAO.find(mapFilter);
                // Groups the found links by address id. A LinkedHashSet drops repeated groups and
                // keeps the query order.
                Map<Long, Set<GrupoDeDirecciones>> map = new HashMap<Long, Set<GrupoDeDirecciones>>();
                for (GrupoDireccion gd : list)
                {
                    Set<GrupoDeDirecciones> items = map.get(gd.getDireccion().getId());
                    if (items == null)
                    {
                        items = new LinkedHashSet<GrupoDeDirecciones>();
                        map.put(gd.getDireccion().getId(), items);
                    }
                    items.add(gd.getGrupo());
                }
                for (Direccion d : direcciones)
                {
                    // Addresses that already have a zona are left as they are, and addresses with
                    // no link keep a null zona.
                    if (d.getZona() == null)
                    {
                        Set<GrupoDeDirecciones> zonas = map.get(d.getId());
                        if (zonas != null && zonas.iterator().hasNext())
                                d.setZona(zonas.iterator().next());
                    }
                }
            }
            catch (Throwable t)
            {
                // Any error, including one in the query, is logged, and the addresses keep
                // whatever zona they had at that point.
                logger.error("Error al cargar la colección GrupoDeDirecciones", t);
            }
        }
    }

    @Transactional
    public void saveZonas(Collection<Direccion> direcciones, Nodo nodo)
    {
        for (Direccion dir : direcciones)
        {
            // Null entries are skipped. Addresses with an id are saved first, while new ones with
            // a null id are not saved here.
            if (dir == null) continue;
            if (dir.getId() != null)
            {
                direccionDAO.save(dir);
            }

            // The link collection is created when missing, because the private lookup below
            // iterates it and new links are added to it.
            if (dir.getGruposDireccion() == null)
            {
                dir.setGruposDireccion(new HashSet<GrupoDireccion>());
            }
            Set<GrupoDireccion> gruposDireccion = dir.getGruposDireccion();

            // Finds this node's existing zone link in the address's own collection, not in the
            // database.
            GrupoDireccion grupoDir = buscarGrupoDireccion(dir, nodo);
            if (dir.getZona() != null)
            {
                if (grupoDir != null)
                {
                    // If the link already points at the chosen zona, for example both group ids
                    // are 5, nothing changes and no common data is stamped. If it points at 7, its
                    // group is switched to 5.
                    if (grupoDir.getGrupo().getId().equals(dir.getZona().getId())) continue;
                }
                else
                {
                    grupoDir = new GrupoDireccion();
                    grupoDir.setDireccion(dir);
                    grupoDir.setNodo(nodo);
                    gruposDireccion.add(grupoDir);
                }
                grupoDir.setGrupo(dir.getZona());
                // The new or changed link is stamped with the current time and common data, and it
                // stays in the collection.
                CommonDataProvider.getInstance().setCommonData(grupoDir, Calendar.getInstance(),
                        true, false, false);
            }
            else
            // === NULL.
            if (dir.getZona() == null && grupoDir != null)
            {
                // Clearing the zona removes this node's link from the address's collection.
                gruposDireccion.remove(grupoDir);
            }
        }
    }

    private GrupoDireccion buscarGrupoDireccion(Direccion dir, Nodo nodo)
    {
        // Returns the first link whose node equals the given one and whose group has the zone
        // type, or null if there is none. Links of other nodes or group types are ignored.
        GrupoDireccion grupoDir = null;
        for (GrupoDireccion grupoDireccion : dir.getGruposDireccion())
        {
            if (grupoDireccion.getNodo().equals(nodo)
                    && grupoDireccion.getGrupo().getTipoGrupo().getId().equals(ID_TIPO_GRUPO_ZONA))
            {
                grupoDir = grupoDireccion;
                break;
            }
        }
        return grupoDir;
    }

    @Transactional
    public void saveGrupoDireccion(GrupoDireccion grupoDireccion)
    {
        grupoDirDAO.save(grupoDireccion);
    }

    @Transactional
    public void deleteGrupoDireccion(GrupoDireccion grupoDireccion)
    {
        grupoDirDAO.delete(grupoDireccion);
    }
}
