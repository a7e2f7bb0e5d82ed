/*
 * Declares read-only queries over replication batches, node identity and mapping, a sequence range
 * and a database setting. Each list holds Object[] rows or single values, matching each query's
 * column count.
 */
package com.brinovik.domain.dao.symmetric;

import com.ia.wf.forms.ValidationException;

import java.util.List;

public interface ISymmetricDAO {
  List<Object[]> findOutgoingBatchs();

  List<Object[]> findIncomingBatchs();

  List<Object> getNodeIdentity();

  List<Object> getNodeInterno(String node_id) throws ValidationException;

  List<Object[]> getSequence() throws ValidationException;

  List<Object> getCodigoJerarquicoServerActual() throws ValidationException;

  List<Object[]> geHijosCodigoJerarquico(String codigoJerarquico) throws ValidationException;
  
  List<Object> getByteaOutput() throws ValidationException;
  
  List<Object> getNodeGroupId();
}
