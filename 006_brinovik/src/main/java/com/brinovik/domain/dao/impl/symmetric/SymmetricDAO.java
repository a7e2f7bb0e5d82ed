/*
 * Runs native SQL on the session factory's current session to read replication batch tables, node
 * identity, the node_id_external_id mapping, the operacion_sq sequence and a PostgreSQL setting.
 * Each method returns the raw Query.list() rows: Object[] when several columns are selected,
 * single values otherwise. Most lookups wrap any Throwable in ValidationException with a message.
 * The batch, identity and node group queries let exceptions propagate unchanged. Every call needs
 * a session bound to the current context.
 */
package com.brinovik.domain.dao.impl.symmetric;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.dao.impl.BaseAnyClassDAOHibernate;
import com.brinovik.domain.dao.symmetric.ISymmetricDAO;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;

public class SymmetricDAO extends BaseAnyClassDAOHibernate implements ISymmetricDAO {

  @Override
  protected Criteria createCriteria() {
    return null;
  }

  @SuppressWarnings("unchecked")
  public List<Object[]> findOutgoingBatchs() {
    Session currentSession = sessionFactory.getCurrentSession();

    // Keeps only batches whose status is not OK and aggregates per node, status, error flag,
    // message and failed data id, using positional grouping 1 to 6. The left join keeps batches
    // with no matching nodo row, and their nombre comes back null. n.id is cast to varchar because
    // node_id is compared as text. Rows carry the count, the lowest and highest batch ids and the
    // earliest creation time.
    Query queryObject = currentSession.createSQLQuery(
        "select node_id, n.nombre, status, error_flag, ob.sql_message, ob.failed_data_id, count(*), min(batch_id), max(batch_id), to_char(min(ob.create_time),'dd/mm/yyyy hh:mi') as first_batch from sym_outgoing_batch ob left join nodo n on ob.node_id = cast (n.id as varchar) where status "
            + "!= 'OK' group by 1,2,3,4,5,6 order by 1, error_flag desc, min(batch_id);");
    return queryObject.list();
  }

  public List<Object[]> findIncomingBatchs() {
    Session currentSession = sessionFactory.getCurrentSession();
    // Differs from the outgoing query: failed_data_id is absent, so grouping uses five columns,
    // and the time reported is the latest creation time instead of the earliest.
    Query queryObject = currentSession.createSQLQuery("select node_id, n.nombre, status as st, error_flag as er, ob.sql_message, count(*), min(batch_id), max(batch_id), to_char(max(ob.create_time), 'dd/mm/yyyy hh:mi') as last_batch "
        + "from sym_incoming_batch ob  left join nodo n on ob.node_id = cast (n.id as varchar)   where status != 'OK'  group by 1,2,3,4,5  order by 1, error_flag desc, min(batch_id);");
    return queryObject.list();
  }

  public List<Object> getNodeIdentity() {
    Session currentSession = sessionFactory.getCurrentSession();
    Query queryObject = currentSession.createSQLQuery("select node_id from sym_node_identity");
    return queryObject.list();
  }

  public List<Object> getNodeInterno(String node_id) throws ValidationException {
    try {
      Session currentSession = sessionFactory.getCurrentSession();
      // Binds node_id as a named parameter instead of concatenating it into the SQL.
      Query queryObject = currentSession.createSQLQuery("select id_interno from node_id_external_id where sym_node_id = :node_id").setString("node_id", node_id);
      return queryObject.list();
    }
    catch (Throwable t) {
      throw new ValidationException("Error al obtener id_interno, verifique la instalación", t);
    }
  }
  
  public List<Object[]> getSequence() throws ValidationException {
    try {
      Session currentSession = sessionFactory.getCurrentSession();
      // Reading a sequence like a table returns one row holding its last, start, minimum and
      // maximum values.
      Query queryObject = currentSession.createSQLQuery("select last_value, start_value, min_value, max_value from operacion_sq");
      return queryObject.list();
    }
    catch (Throwable t) {
      throw new ValidationException("Error los rangos del secuenciador, verifique la instalación", t);
    }

  }

  @Override
  public List<Object> getCodigoJerarquicoServerActual() throws ValidationException {
    try {
      Session currentSession = sessionFactory.getCurrentSession();
      // The subquery picks this database's own node id. If sym_node_identity has more than one
      // row, PostgreSQL raises an error, which is wrapped below.
      Query queryObject = currentSession.createSQLQuery("select codigo_jerarquico from node_id_external_id where sym_node_id = (select node_id from sym_node_identity)");
      return queryObject.list();
    }
    catch (Throwable t) {
      throw new ValidationException("Error al obtener Codigo Jerarquico Server Actual", t);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<Object[]> geHijosCodigoJerarquico(String codigoJerarquico) throws ValidationException {
    try {
      Session currentSession = sessionFactory.getCurrentSession();
      // Appending % makes LIKE match the code itself and every code that starts with it: "01"
      // matches "01" and "0102". Only rows with sync_enabled = 1 count, and descending order puts
      // "0102" before "01".
      Query queryObject = currentSession.createSQLQuery("select codigo_jerarquico,servidor from node_id_external_id where codigo_jerarquico like :codJerServActual and sync_enabled = 1 order by codigo_jerarquico desc").setString("codJerServActual", codigoJerarquico + "%");
      return queryObject.list();
    }
    catch (Throwable t) {
      throw new ValidationException("Error al obtener Hijos Codigo Jerarquico", t);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<Object> getByteaOutput() throws ValidationException {
    try {
      Session currentSession = sessionFactory.getCurrentSession();
      // Returns one row with the session's current bytea_output format.
      Query queryObject = currentSession.createSQLQuery("SHOW bytea_output");
      return queryObject.list();
    }
    catch (Throwable t) {
      throw new ValidationException("Error al obtener datos SHOW bytea_output", t);
    }
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public List<Object> getNodeGroupId() {
    Session currentSession = sessionFactory.getCurrentSession();
    // is_me is used directly as a boolean condition.
    Query queryObject = currentSession.createSQLQuery("select node_group_id from node_id_external_id where is_me");
    return queryObject.list();
  }
  
}
