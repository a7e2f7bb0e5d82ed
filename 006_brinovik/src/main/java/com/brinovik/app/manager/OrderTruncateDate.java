/*
 * Extends Hibernate's criteria Order so that a sort on a date can be done by day only. When the
 * property name holds "trunc" and "fecha" in any case, the ordering column is wrapped in
 * date_trunc('day', …) and the direction is kept after it; other names sort as the plain Order
 * does.
 */
package com.brinovik.app.manager;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Order;

public class OrderTruncateDate extends Order
{
	private boolean truncaFecha;

	protected OrderTruncateDate(String propertyName, boolean ascending)
	{
		super(propertyName,ascending);
		// Both checks ignore case, so a property named "fechaTrunc" qualifies, while one holding
		// only "fecha" does not.
		this.truncaFecha = propertyName.toLowerCase().indexOf("trunc") >= 0 && propertyName.toUpperCase().indexOf("FECHA") >= 0;
	}

	@Override
	public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException
	{
		String sql = super.toSqlString(criteria,criteriaQuery);
		if(this.truncaFecha)
		{
			// lastIndexOf gives -1 for the direction that is absent, so the maximum picks the one
			// present: "this_.fecha_trunc asc" gives "date_trunc('day', this_.fecha_trunc) asc".
			int index =  Math.max(sql.lastIndexOf(" asc"),sql.lastIndexOf(" desc")) + 1;
			String order = sql.substring(index);
			sql = "date_trunc('day', " + sql.substring(0, index -1) + ") " + order;
		}
		return sql;
	}

	/**
	* Ascending order
	*
	* @param propertyName
	* @return Order
	*/
	public static Order asc(String propertyName)
	{
		return new OrderTruncateDate(propertyName,true);
	}
	/**
	 * Descending order
	 *
	 * @param propertyName
	 * @return Order
	 */
	public static Order desc(String propertyName)
	{
		return new OrderTruncateDate(propertyName,false);
	}
}
