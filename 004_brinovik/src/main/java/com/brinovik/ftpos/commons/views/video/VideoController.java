/*
 * Chooses which video page a VideoView shows for a selected product or entity, and pushes that
 * address into the view. Setting the view registers a creation callback that loads the default
 * page. For an entity, the node-per-entity data is first filled for the session node, and then its
 * links, filtered by that node, are searched for a non-empty video. If none is found, the search
 * climbs the hierarchy: a Cliente goes to its grouping entity, a PlanObraSocial to its ObraSocial,
 * and an ObraSocial to its Mandataria. Both managers must be set before any mostrarVideo call.
 */
package com.brinovik.ftpos.commons.views.video;

import com.brinovik.ftpos.commons.views.ICreateViewPartListener;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.entidad.obraSocial.modelo.Mandataria;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IFiltroPorNodoManager;
import com.brinovik.ftweb.gestion.INodoVideo;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Controller de la parte que muestra el video al usuario.
 */
public abstract class VideoController
{
    private INodoManager nodoManager;

    private IGenericEntidadManager genericEntidadManager;
    private VideoView videoView;

    /**
     * @param nodoManager
     *            the nodoManager to set
     */
    public void setNodoManager(INodoManager nodoManager)
    {
        this.nodoManager = nodoManager;
    }

    /**
     * @param genericEntidadManager
     *            the genericEntidadManager to set
     */
    public void setGenericEntidadManager(IGenericEntidadManager genericEntidadManager)
    {
        this.genericEntidadManager = genericEntidadManager;
    }

    /**
     * @param videoView
     *            the videoView to set
     */
    public void setVideoView(VideoView videoView)
    {
        this.videoView = videoView;
        // Each call passes a new creation listener to the given view, so setting the view twice
        // registers two listeners.
        setUp(videoView);
    }

    private void setUp(VideoView videoView)
    {
        videoView.addCreationListener(new ICreateViewPartListener<VideoView>()
        {
            @Override
            public void viewCreated(VideoView viewPart)
            {
                // Loading the default page on creation means the browser shows something before
                // any product or entity is selected.
                mostrarVideoDefault();
            }
        });
    }

    public abstract void init();

    protected void mostrarVideo(Producto producto)
    {
        if (producto != null)
        {
            // The result is ignored here, so a product with no matching video leaves the previous
            // address in place and does not fall back to the default.
            searchAndSetVideo(producto, producto.getNodosPorProducto());
        }
        else
        {
            mostrarVideoDefault();
        }

    }

    protected void mostrarVideo(Entidad entidad)
    {
        // si es cliente use el padre html
        if (entidad == null)
        {
            mostrarVideoDefault();
            return;
        }
        // The entity's node data is filled against the session node before its links are read by
        // searchAndSetVideo.
        genericEntidadManager.getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(entidad), nodoManager.getNodoSesion());
        if (!searchAndSetVideo(entidad, entidad.getNodosPorEntidad()))
        {
            if (entidad instanceof Cliente)
            {
                Cliente cliente = (Cliente) entidad;
                genericEntidadManager.initialize(cliente, cliente.getEntidadAgrupadora());
                // This recurses on the grouping entity. If that entity is null, the null check
                // shows the default page. For example, a client with no video whose grouping
                // entity has one shows the grouping entity's video.
                mostrarVideo(cliente.getEntidadAgrupadora());
            }
            else if (entidad instanceof PlanObraSocial)
            {
                PlanObraSocial plan = (PlanObraSocial) entidad;
                genericEntidadManager.initialize(plan, plan.getObraSocial());
                mostrarVideo(plan.getObraSocial());
            }
            else if (entidad instanceof ObraSocial)
            {
                ObraSocial obraSocial = (ObraSocial) entidad;
                // The Mandataria is fetched through the manager and then searched the same way.
                // Any other entity type with no video leaves the view unchanged.
                Mandataria mandataria = genericEntidadManager.getMandataria(obraSocial);
                mostrarVideo(mandataria);
            }

        }

    }

    /**
     * Initializes the link set through the manager, filters it by the session node, and sets the
     * first video found in the filtered order. A null list gives false. Links that are not
     * INodoVideo are skipped. For example, for [link without a video, link with video "a"], "a" is
     * set and the method returns true.
     */
    private boolean searchAndSetVideo(BasicNodo x, Set<? extends BasicNodo> nodosPorX)
    {
        genericEntidadManager.initialize(x, nodosPorX);
        IFiltroPorNodoManager filtroPorNodoManager = genericEntidadManager.getNodoPorEntidadManager().getFiltroPorNodoManager();
        List<? extends BasicNodo> listNxE = filtroPorNodoManager.filtrarPorNodo(nodosPorX, nodoManager.getNodoSesion());

        if (listNxE == null)
            return false;

        for (BasicNodo nxe : listNxE)
        {
            INodoVideo nv;
            if (nxe instanceof INodoVideo)
            {
                nv = (INodoVideo) nxe;
                // isNotEmpty rejects both null and "", so links that have a blank video are passed
                // over.
                if (StringUtils.isNotEmpty(nv.getVideo()))
                {

                    videoView.setUrl(nv.getVideo());
                    return true;
                }
            }

        }
        return false;
    }

    protected void mostrarVideoDefault()
    {
        // Fixed default page, used for null input and on view creation.
        videoView.setUrl("http://media-host.example/datos/videos/video-default.html");

    }
}
