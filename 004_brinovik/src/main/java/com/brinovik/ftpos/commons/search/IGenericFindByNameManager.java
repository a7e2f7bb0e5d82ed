/*
 * Contract for a manager that finds items by name, with settable first-row and max-rows paging
 * bounds.
 */
package com.brinovik.ftpos.commons.search;

import java.util.List;

public interface IGenericFindByNameManager<T> {
   public List<T> findByName(String name);

   public void setMaxRows(int maxRows);

   public void setFirstRow(int firstRow);
  
}
