/*
 * Stand-in for com.javaexchange.dbConnectionBroker.DbConnectionBroker (version 1.0.13),
 * the JDBC connection pool the database library was written against; no package registry
 * serves it.  Only the members DBConnectionInfo and BrokerConnection call are here: a
 * pool that opens its connections through DriverManager, hands out idle ones, takes them
 * back and closes them all on destroy().  Pool events are written to the given log file.
 */
package com.javaexchange.dbConnectionBroker;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

/**
 * A small pool of JDBC connections.
 */
public class DbConnectionBroker
{
    private String url;
    private String user;
    private String password;
    private int maxConns;
    private PrintWriter log;

    /** every connection opened by this pool */
    private ArrayList all = new ArrayList();
    /** connections which are not checked out */
    private ArrayList idle = new ArrayList();

    /**
     * Open <tt>minConns</tt> connections, checking each with a statement.
     * A connection which fails the check is closed and replaced (unchecked).
     *
     * @param dbDriver JDBC driver class (registered by the caller)
     * @param dbServer database URL
     * @param dbLogin database user
     * @param dbPassword database password
     * @param minConns number of connections opened at once
     * @param maxConns most connections open at one time
     * @param logFileString log file name
     * @param maxConnTime days a connection may live (not used here)
     * @param logAppend <tt>true</tt> to append to the log file
     * @param maxCheckoutSeconds seconds a connection may be checked out (not used here)
     * @param debugLevel log detail (not used here)
     *
     * @throws IOException if the log file cannot be opened
     */
    public DbConnectionBroker(String dbDriver, String dbServer, String dbLogin,
                              String dbPassword, int minConns, int maxConns,
                              String logFileString, double maxConnTime,
                              boolean logAppend, int maxCheckoutSeconds,
                              int debugLevel)
        throws IOException
    {
        this.url = dbServer;
        this.user = dbLogin;
        this.password = dbPassword;
        this.maxConns = maxConns;

        log = new PrintWriter(new FileWriter(logFileString, logAppend), true);
        // dbDriver is only logged here, unlike the real broker, which loads the driver class
        // itself through Class.forName.
        log("Starting pool for " + dbServer + " (" + dbDriver + ")");

        for (int i = 0; i < minConns; i++) {
            Connection conn = open();
            if (conn == null) {
                continue;
            }

            try {
                conn.createStatement().close();
            } catch (SQLException se) {
                log("Connection failed its check: " + se.getMessage());
                close(conn);
                conn = open();
                if (conn == null) {
                    continue;
                }
            }

            idle.add(conn);
        }
    }

    /**
     * Hand out an idle connection, opening a new one if none is idle.
     *
     * @return connection (<tt>null</tt> if none could be opened)
     */
    public synchronized Connection getConnection()
    {
        while (idle.size() == 0 && all.size() >= maxConns) {
            try {
                wait();
            } catch (InterruptedException ie) {
                return null;
            }
        }

        if (idle.size() > 0) {
            return (Connection) idle.remove(idle.size() - 1);
        }

        return open();
    }

    /**
     * Take back a connection.
     *
     * @param conn connection returned by getConnection()
     */
    public synchronized void freeConnection(Connection conn)
    {
        if (all.contains(conn) && !idle.contains(conn)) {
            idle.add(conn);
            notifyAll();
        }
    }

    /**
     * Wait up to <tt>millis</tt> milliseconds for checked-out connections
     * to come back, then close every connection.
     *
     * @param millis milliseconds to wait
     *
     * @throws SQLException never thrown here
     */
    public synchronized void destroy(int millis)
        throws SQLException
    {
        final long end = System.currentTimeMillis() + millis;
        long left;
        while (idle.size() < all.size() &&
               (left = end - System.currentTimeMillis()) > 0)
        {
            try {
                wait(left);
            } catch (InterruptedException ie) {
                break;
            }
        }

        if (idle.size() < all.size()) {
            log((all.size() - idle.size()) +
                " connection(s) still checked out; closing anyway");
        }

        while (all.size() > 0) {
            close((Connection) all.get(0));
        }
        idle.clear();

        log("Pool closed");
        log.close();
    }

    private synchronized Connection open()
    {
        try {
            Connection conn = DriverManager.getConnection(url, user, password);
            all.add(conn);
            log("Opened connection #" + all.size());
            return conn;
        } catch (SQLException se) {
            log("Couldn't open connection: " + se.getMessage());
            return null;
        }
    }

    private synchronized void close(Connection conn)
    {
        all.remove(conn);
        idle.remove(conn);
        try {
            conn.close();
        } catch (SQLException se) {
            log("Couldn't close connection: " + se.getMessage());
        }
    }

    private void log(String msg)
    {
        log.println(new Date() + " " + msg);
    }
}
