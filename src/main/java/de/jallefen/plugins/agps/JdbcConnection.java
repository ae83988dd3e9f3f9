/*
 * Opens a JDBC connection in the constructor. It loads the named driver class reflectively and
 * registers it with DriverManager, then opens a connection, one Statement and the database
 * metadata. Queries and updates all run on that single Statement and are synchronized, so calls
 * from several threads take turns. Under JDBC a new executeQuery closes the ResultSet of the
 * previous one. disconnect commits when auto-commit is off and then always closes.
 */
package de.jallefen.plugins.agps;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The JdbcConnection class provides a wrapper around the underlying JDBC Connection.
 */
public class JdbcConnection {
  
  private DatabaseMetaData  mMetaData;
  
  private Connection mConnection;
  private Statement  mStatement;
  
  private String mDriver;
  private String mDbUrl;
  private String mUser;
  private String mPassword;
  
 
  /**
   * Returns a new instance of the named class, or null after printing the error;
   * DriverManager.registerDriver throws NullPointerException when given null.
   */
  private Driver setDriver(String pDriver) {
    try {
      Class tClass = Class.forName(pDriver);
      return ((Driver)tClass.newInstance());
      
    } catch (ClassNotFoundException tClassNotFoundEx) {
      System.err.println("ClassNotFoundException: " + tClassNotFoundEx.getMessage());
    } catch (IllegalAccessException tIllegalAccesEx) {
      System.err.println("IllegalAccesException: " + tIllegalAccesEx.getMessage());
    } catch (InstantiationException tInstantiationEx) {
      System.err.println("InstantiationException: " + tInstantiationEx.getMessage());
    } 
    
    return null;
  }
  
 
  private void init() {
    mDriver = "";
    mDbUrl = "";
    mUser = "";
    mPassword = "";
  }
  
  
  /**
   * Order matters: the driver is registered before getConnection, and the statement and metadata
   * need the open connection; if any step throws, the SQLException leaves the constructor and
   * later fields stay null.
   */
  private void connect(String pDriver, String pDbUrl, String pUser, String pPassword)throws SQLException{
    mDriver = pDriver;
    mDbUrl = pDbUrl;
    mUser = pUser;
    mPassword = pPassword;

    DriverManager.registerDriver(setDriver(mDriver));
    mConnection = DriverManager.getConnection(mDbUrl, mUser, mPassword);
    mStatement = mConnection.createStatement();
    mMetaData = mConnection.getMetaData();
  }
  

  public JdbcConnection(String pDriver, String pDbUrl, String pUser, String pPassword) throws SQLException{
    
    connect(pDriver, pDbUrl, pUser, pPassword);
  }
  
  /**
   * disconnect from the database.
   * @throws SQLException
   */
  public synchronized void disconnect() throws SQLException{
    // The finally block closes the connection even when the commit throws.
    try {
      if (!mConnection.getAutoCommit()) {
        mConnection.commit();
      }
    } finally {
      mConnection.close();
    }
  }
  
  /**
   * Runs on the shared Statement, so the caller must finish reading one ResultSet before the next
   * query closes it.
   */
  public synchronized ResultSet executeQuery(String pQueryString) throws SQLException{
    return mStatement.executeQuery(pQueryString);
  }
  
  public synchronized void executeUpdate(String pQueryString) throws SQLException{
    mStatement.executeUpdate(pQueryString);
  }
  
  public Connection getConnection(){
    return mConnection;
  }
  
  public Statement getStatement(){
    return mStatement;
  }
  
  public DatabaseMetaData getMetaData(){
    return mMetaData;
  }
  
  /**
   * Called at garbage collection; it commits and closes an existing connection and ignores any
   * exception, including one from commit.
   */
  public void finalize(){
    try{
      if(mConnection!=null){
        mConnection.commit();
        mConnection.close();
      }
    } catch(Exception te){
      
    }
  }
}
