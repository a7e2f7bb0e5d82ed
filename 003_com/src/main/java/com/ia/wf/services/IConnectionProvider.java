/*
 * Hands out a JDBC Connection and the current ITransaction, and closes the session.
 */
package com.ia.wf.services;

import java.sql.Connection;

public interface IConnectionProvider {
    Connection getConnection() throws Exception;

    ITransaction getTransaction();

    void closeSession() throws Exception;

}
