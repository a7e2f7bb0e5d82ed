/*
 * Reads and writes properties of a wrapped object by name and exposes that object.
 */
package com.ia.wf.services;

public interface IModel {

    public void setValue(String propertyName, Object value) throws Exception;

    public Object getValue(String propertyName) throws Exception;

    public Object getObject();

}
