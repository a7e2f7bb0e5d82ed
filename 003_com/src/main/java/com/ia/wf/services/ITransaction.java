/*
 * Adds begin, rollback and commit to a connection provider, so a transaction also hands out
 * connections.
 */
package com.ia.wf.services;

public interface ITransaction extends IConnectionProvider {

    public void begin() throws Exception;

    public void rollback() throws Exception;

    public void commit() throws Exception;

}
