/*
 * Contract for any source that hands out JDBC connections on request.
 */
package com.ibm.amit.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface IConnectionFactory {
public Connection getConnection() throws SQLException;
}
