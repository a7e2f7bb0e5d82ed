/*
 * Runs the message queries in HQL against the Valor entity, restricted to the message value type
 * and run in the session bound to the current transaction. The one-argument count delegates to the
 * two-argument one. The received list and the count share the same addressee rule: the user's
 * messages with no secondary entity, plus, when a sales point is given, messages whose secondary
 * entity is that sales point.
 */
package com.brinovik.ftpos.mail.dao.impl;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.mail.dao.IMailDAO;
import com.brinovik.ftpos.valores.mensaje.modelo.Mensaje;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.Calendar;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class MailDAO extends BaseMutableDAOHibernate<Long, Mensaje> implements IMailDAO
{
    @Override
    public Class<Mensaje> getPersistentClass()
    {
        return Mensaje.class;
    }

    @Override
    public int countNuevosRecibidos(SegUsuario usuario)
    {
        // A null sales point selects the query variant that matches only the user's own messages.
        return countNuevosRecibidos(usuario, null);
    }

    @Override
    public int countNuevosRecibidos(SegUsuario usuario,
                                    PuestoVentaThin puestoVenta)
    {
        // A null user yields 0 without opening a query.
        if (usuario == null) {
            return 0;
        }
        Session session = sessionFactory.getCurrentSession();

        // Only messages in the ENVIADO state count as new. With a sales point, a message counts if
        // it is the user's with no secondary entity, or if it is addressed to that sales point.
        Query query = session.createQuery(
            puestoVenta == null
            ? "select count(v) from Valor v where v.tipoValor.id = :tipoValor and v.estado = :estado and v.objUsuarioModificacion.id = :usuario "
            : "select count(v) from Valor v where v.tipoValor.id = :tipoValor and v.estado = :estado and ((v.objUsuarioModificacion.id = :usuario  and v.entidadSecundaria is null) or v.entidadSecundaria = :puesto)");

        query.setLong("tipoValor", Mensaje.TIPO_VALOR);
        query.setLong("estado", EstadoValor.ENVIADO);
        query.setLong("usuario", usuario.getId());
        if (puestoVenta != null) query.setEntity("puesto", puestoVenta);

        // HQL count returns a Long, which is narrowed to int here.
        return ((Long)query.uniqueResult()).intValue();
    }

    @Override
    public List<Mensaje> getRecibidos(SegUsuario usuario,
                                      PuestoVentaThin puestoVenta,
                                      Calendar recentQuery)
    {
        Session session = sessionFactory.getCurrentSession();

        StringBuilder sb = new StringBuilder();
        sb.append("select v ");
        sb.append("  from Valor v ");
        // Fetch joins load the related users and subtype in the same select. Inner joins drop rows
        // lacking them, while left joins keep rows whose entity or secondary entity is null.
        sb.append("  join fetch v.objUsuarioModificacion ");
        sb.append("  join fetch v.objUsuarioCreacion ");
        sb.append("  join fetch v.subTipoValor ");
        sb.append("  left join fetch v.entidad ");
        sb.append("  left join fetch v.entidadSecundaria ");
        sb.append(" where v.tipoValor.id = :tipoValor ");
        // Two parentheses open here and the next line closes only the inner one. The outer one is
        // closed by the next append: with no sales point the clause becomes "((user and secondary
        // is null))", otherwise "((user and secondary is null) or secondary = :puesto)".
        sb.append("   and ((v.objUsuarioModificacion.id = :usuario and ");
        sb.append("         v.entidadSecundaria is null)");
        sb.append(puestoVenta == null ? ") " : " or v.entidadSecundaria = :puesto) ");
        sb.append(" order by v.fechaCreacion desc");

        Query query = session.createQuery(sb.toString());

        query.setLong("tipoValor", Mensaje.TIPO_VALOR);
        // Unlike the count, there is no null check, so usuario must not be null. No state filter
        // applies, so messages in every state are returned.
        query.setLong("usuario", usuario.getId());
        if (puestoVenta != null) query.setEntity("puesto", puestoVenta);

        return query.list();
    }

    @Override
    public List<Mensaje> getEnviados(SegUsuario usuario,
                                     Calendar recentQuery)
    {
        Session session = sessionFactory.getCurrentSession();

        StringBuilder sb = new StringBuilder();
        sb.append("select v ");
        sb.append("  from Valor v ");
        sb.append("  join fetch v.objUsuarioModificacion ");
        sb.append("  join fetch v.objUsuarioCreacion ");
        sb.append("  join fetch v.subTipoValor ");
        sb.append("  left join fetch v.entidad ");
        sb.append("  left join fetch v.entidadSecundaria ");
        sb.append(" where v.tipoValor.id = :tipoValor ");
        // Sent means created by the user, with no sales point or state condition. Results come
        // newest first.
        sb.append("   and v.objUsuarioCreacion.id = :usuario ");
        sb.append(" order by v.fechaCreacion desc");

        Query query = session.createQuery(sb.toString());

        query.setLong("tipoValor", Mensaje.TIPO_VALOR);
        query.setLong("usuario", usuario.getId());

        return query.list();
    }
}
