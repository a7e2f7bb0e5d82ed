/*
 * Adapts any JavaBean to IModel, reading and writing properties by name through Commons BeanUtils
 * and PropertyUtils. Collection-valued properties are returned inside a CollectionCallBackWrapper
 * when the bean implements ICollectionCallbackable, so changes made through the wrapper notify the
 * bean. equals and hashCode compare wrapped beans property by property, taking the bean class's
 * declared field names as property names.
 */
package com.ia.wf.services;

import java.lang.reflect.Field;
import java.util.Collection;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

public class CWrappedBeanModel implements IModel {

    private final Object	m_bean;

    public CWrappedBeanModel(Object _bean) {
        super();
        m_bean = _bean;

    }

    public void setValue(String propertyName, Object value) throws Exception {
        // A wrapper obtained from getValue is unwrapped, so the bean receives its underlying
        // collection rather than the wrapper.
        if (value instanceof CollectionCallBackWrapper)
            BeanUtils.copyProperty(m_bean, propertyName, ((CollectionCallBackWrapper) value).getWrapee());
        else if (PropertyUtils.isReadable(m_bean, propertyName)) {
            if (BeanUtils.getProperty(m_bean, propertyName) != value)
                BeanUtils.copyProperty(m_bean, propertyName, value);
        }
        else
            BeanUtils.copyProperty(m_bean, propertyName, value);

    }

    public Object getValue(String propertyName) throws Exception {
        Object value = PropertyUtils.getProperty(m_bean, propertyName);
        if (value instanceof Collection) {
            try {
                // The cast throws ClassCastException when the bean does not implement
                // ICollectionCallbackable, and the catch then returns the plain collection; a
                // collection that is already a wrapper comes back as is.
                return CollectionCallBackWrapper.CollectionCallBackWrapperFactory(((Collection) value), (ICollectionCallbackable) m_bean);
            } catch (Exception e) {

                return value;
            }
        }
        else
            return value;

    }

    public Object getObject() {
        return m_bean;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        if (m_bean == null)
            return result;
        // Hashes the same properties that equals compares.
        Field[] fields = m_bean.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            // Array and interface-typed fields are skipped, so a field declared as List is ignored
            // while one declared as ArrayList or a primitive counts; only fields declared on the
            // bean's own class are used.
            if (!fields[i].getType().isArray() && !fields[i].getType().isInterface()) {
                try {
                    Object d = PropertyUtils.getProperty(m_bean, fields[i].getName());
                    result = prime * result + ((d == null) ? 0 : d.hashCode());
                } catch (Exception e) {
                    // unreadable properties do not contribute
                }
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof CWrappedBeanModel))
            return false;
        Field[] fields = m_bean.getClass().getDeclaredFields();
        boolean equals = true;
        for (int i = 0; i < fields.length && equals; i++) {
            if (!fields[i].getType().isArray() && !fields[i].getType().isInterface()) {
                String fiName = fields[i].getName();
                try {
                    Object o = PropertyUtils.getProperty(((CWrappedBeanModel) obj).m_bean, fiName);
                    Object d = PropertyUtils.getProperty(m_bean, fiName);
                    equals &= (d == null) ? o == null : d.equals(o);
                } catch (Exception e) {
                    // A property the other bean cannot read, for example because it is of another
                    // class, makes the two unequal.
                    return false;
                }

            }
        }

        return equals;
    }

}
