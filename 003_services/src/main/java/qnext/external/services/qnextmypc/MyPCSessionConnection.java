/*
 * Ties a session with the default timeout to one HTTP connection, matching connections by equals
 * and ending the session by closing that connection's session.
 */
package qnext.external.services.qnextmypc;

import qnext.client.http.HTTPConnect;

public class MyPCSessionConnection extends MyPCSession {
  
  protected final HTTPConnect connection;

  public MyPCSessionConnection(int sessionId, HTTPConnect connection) {
    super(sessionId);
    this.connection = connection;
  }
  
  public boolean matchesConnection(HTTPConnect connection) {
    return this.connection.equals(connection);
  }

  public void close() {
    connection.closeSession();
  }

}
