package org.firebirdsql.pool;

import java.sql.SQLException;

/**
 * Interface of firebird connection pool.
 *
 */
public interface FirebirdPool {

    /**
     * Get type of pool: cpds or xpds.
     *
     * @return type of the pool (cpds or xpds).
     */
    public String getType();

    /**
     * Set DataSource type for this pool.
     *
     * @param type cpds or xpds
     */
    public void setType(String type) throws SQLException;

    /**
     * Get user name, which will be used to establish database connection.
     *
     * @return user name, which will be used to establish database connection.
     */
    public String getUserName();

    /**
     * Set username for database connections.
     *
     * @param userName the username to set
     */
    public void setUserName(String userName);

    /**
     * Get password value, which will be used to establish database connection.
     *
     * @return password value, which will be used to establish database connection.
     */
    public String getPassword();

    /**
     * Set password for database connections.
     *
     * @param password the password to set
     */
    public void setPassword(String password);

    /**
     * Get database name.
     *
     * @return database name.
     */
    public String getDatabase();

    /**
     * Set database name.
     *
     * @param database the database (URL) to set
     */
    public void setDatabase(String database);

    /**
     * Get character set value for database connection.
     * 
     * @return character set value for database connection.
     */
    public String getCharSet();

    /**
     * Set character set that should be used on connection.
     *
     * @param charSet the charSet to set
     */
    public void setCharSet(String charSet) throws SQLException;

    /**
     * Get maximum pool size.
     *
     * @return maximum pool size.
     */
    public int getMaxPoolSize();

    /**
     * Set maximum pool size.
     *
     * @param maxPoolSize the maxPoolSize to set
     */
    public void setMaxPoolSize(int maxPoolSize);

    /**
     * Get minimum pool size.
     *
     * @return minimum pool size.
     */
    public int getMinPoolSize();

    /**
     * Set minimum pool size.
     *
     * @param minPoolSize the minPoolSize to set
     */
    public void setMinPoolSize(int minPoolSize);

    /**
     * Get current total size of the pool.
     *
     * @return current total size of the pool.
     *
     * @throws SQLException if the pool is unable to connect to the database.
     */
    public int getTotalSize() throws SQLException;

    /** Get current free size of the pool.
     *
     * @return current free size of the pool.
     *
     * @throws SQLException if the pool is unable to connect to the database.
     */
    public int getFreeSize() throws SQLException;

    /** Get current working size of the pool.
     *
     * @return current working size of the pool.
     *
     * @throws SQLException if the pool is unable to connect to the database.
     */
    public int getWorkingSize() throws SQLException;

    /**
     * Get maximum time each connection could live in milliseconds.
     *
     * @return maximum time each connection could live in milliseconds.
     */
    public int getMaxIdleTime();

    /**
     * Set maximum time each connection could live in milliseconds.
     *
     * @param maxIdleTime the maxIdleTime to set
     */
    public void setMaxIdleTime(int maxIdleTime);

    /** Get time to wait for connection in milliseconds.
     *
     * @return time to wait for connection in milliseconds.
     */
    public int getBlockingTimeout();

    /**
     * Set time to wait for connection in milliseconds.
     *
     * @param blockingTimeout the blockingTimeout to set
     */
    public void setBlockingTimeout(int blockingTimeout);

    /**
     * Get interval for which ping transactions to the server should
     * be performed, in milliseconds.
     *
     * @return interval for which ping transactions to the server should
     * be performed, in milliseconds.
     */
    public int getPingInterval();

    /**
     * Set interval for which ping transaction to the server should be
     * performed, in milliseconds.
     *
     * @param pingInterval the pingInterval to set
     */
    public void setPingInterval(int pingInterval);

    /**
     * Check whether statement pooling is used.
     *
     * @return <code>true</code> if statement pooling is used.
     */
    public boolean isStatementPooling();

    /**
     * Set whether statement pooling should be used.
     *
     * @param statementPooling set this to <code>true</code> if statement
     * pooling should be used.
     */
    public void setStatementPooling(boolean statementPooling);

    /**
     * Get number of statements that will be pooled per each connection.
     *
     * @return number of statements that will be pooled per each connection.
     */
    public int getMaxStatements();

    /**
     * Set maximum number of statements that should be pooled per connection.
     *
     * @param maxStatements is max number of statements per connection should
     * be set for connection pooling.
     */
    public void setMaxStatements(int maxStatements);

    /**
     * Check whether pooling is enabled or not.
     *
     * @return <code>true</code> if pooling is enabled.
     */
    public boolean isPooling();

    /**
     * Set whether pooling should be enabled or not.
     *
     * @param pooling set this to <code>true</code> if pooling should be
     * enabled.
     */
    public void setPooling(boolean pooling);

    /**
     * Get size of socket buffer.
     *
     * @return size of socket buffer.
     */
    public int getSocketBufferSize();

    /**
     * Set size of socket buffer.
     *
     * @param socketBufferSize the socketBufferSize to set
     */
    public void setSocketBufferSize(int socketBufferSize);

    /**
     * Get size of the buffers used in BLOB operations.
     *
     * @return size of the buffers used in BLOB operations.
     */
    public int getBlobBufferSize();

    /**
     * Set size of the buffers used in BLOB operations.
     *
     * @param blobBufferSize the blobBufferSize to set
     */
    public void setBlobBufferSize(int blobBufferSize);

    /**
     * Get default connection transaction isolation level.
     *
     * @return transaction isolation level (id).
     */
    public String getIsolation();

    /**
     * Set default connection transaction isolation level using string 
     *
     * @param isolation transaction isolation level.
     */
    public void setIsolation(String isolation) throws SQLException;

    /** Get default connection transaction isolation level.
     *
     * @return transaction isolation level.
     */
    public int getTransactionIsolationLevel();

    /** Set default connection transaction isolation level.
     *
     * @param transactionIsolationLevel transaction isolation level.
     */
    public void setTransactionIsolationLevel(int transactionIsolationLevel);

    /**
     * Get current TPB mapping in the form "isolation_name1=mapping;isolation_name2=mapping".
     *
     * @return current TPB mapping.
     */
    public String getTpbMapping();

    /**
     * Set current TPB mapping in the form "isolation_name1=mapping;isolation_name2=mapping".
     *
     * @param tpbMapping TPB mapping string.
     */
    public void setTpbMapping(String tpbMapping);

    /**
     * Set property with name <code>name</code> to <code>value</code> for creating connection.
     * <p>
     * The value of non-standard property will be used only on creation of
     * physical connection.
     *
     * @param name name of the property to be stored.
     * @param value value of the property to be stored.
     */
    void setNonStandardProperty(String name, String value);

    /**
     * Get value of the non-standard property.
     *
     * @param name name of the non-standard property.
     *
     * @return value of the non-standard property.
     */
    String getNonStandardProperty(String name);

    /**
     * Set database encoding.
     *
     * @param encoding the databaseEncoding to set
     */
    public void setEncoding(String encoding);

    /**
     * Get current database encoding.
     *
     * @return current database encoding.
     */
    public String getEncoding();

    /**
     * Set role that connection should take using newly established connection.
     * <p>
     * If <code>roleName</code> is not empty (not <code>null</code> and length is
     * more than 0) then role name will be passed on connection creation.
     *
     * @param roleName the roleName to set
     */
    public void setRoleName(String roleName);

    /** Get role that connection should take using newly established connection.
     *
     * @return role that connection should take using newly established connection.
     */
    public String getRoleName();

    /**
     * Set a non-standard property given as a single string.
     *
     * @param property the property to set
     */
    public void setNonStandardProperty(String property);

    /**
     * Shutdown the pool and close all open connections.
     */
    public void shutdown();

}
