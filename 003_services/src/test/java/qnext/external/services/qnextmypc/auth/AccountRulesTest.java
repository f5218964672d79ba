/*
 * Checks the account rules through their classes: Account refuses bad names, passwords and
 * confirmations and keeps a hash, an AccountManager still authenticates after a MyPCSettings
 * serialize and parse round trip, the logger's self test writes a log-in and a disconnect,
 * ClientManager stops at MAX_CLIENTS, and WindowInfo compares by value. Each test builds its own
 * objects, but the log test sets the qnext.log.dir system property for the whole process.
 */
package qnext.external.services.qnextmypc.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Vector;

import org.junit.Test;

import qnext.external.services.qnextmypc.web.logging.AppLogger;

/**
 * The account rules: names and passwords, the stored hash, log-in and the client cap.
 */
public class AccountRulesTest
{
  private static Account account(String name, String password) throws CredentialException
  {
    // The password is passed as its own confirmation, so only the name and password rules can
    // refuse it.
    return new Account(name, password, password, ControlRights.full, "",
        new Vector(Collections.singletonList(SharedApplication.DEFAULT)));
  }

  private static void refused(String name, String password, String confirm)
  {
    try {
      new Account(name, password, confirm, ControlRights.full, "", null);
      // fail throws an AssertionError, which the catch below lets through, so an accepted account
      // fails the test.
      fail("accepted " + name + "/" + password + "/" + confirm);
    } catch (CredentialException expected) {
      // refused
    }
  }

  @Test
  public void namesAndPasswordsNeedSixToSixteenPrintableCharacters() throws Exception
  {
    refused("short", "secret1", "secret1");
    refused("name\twith", "secret1", "secret1");
    refused("goodname", "secret1", "secret2");
    refused("goodname", "short", "short");
    refused("goodname", "seventeen-chars-x", "seventeen-chars-x");
    // "sixchr" (6) and "sixteen-chars-ok" (16) sit exactly on the ends of the range, one character
    // inside the refused "short" (5) and "seventeen-chars-x" (17).
    account("sixchr", "sixteen-chars-ok");
    Account a = account("goodname", "secret1");
    // The stored hash is the MD5 digest of the password's bytes in the default charset, not the
    // password itself.
    assertArrayEquals(MessageDigest.getInstance("MD5").digest("secret1".getBytes()),
        a.getPasswordHash());
  }

  @Test
  public void storedAccountsAreReadBackAndAuthenticate() throws Exception
  {
    AccountManager accounts = new AccountManager();
    accounts.addAccount(account("goodname", "secret1"));
    // The manager is written by one MyPCSettings and read by a fresh one, so the account has to
    // come back from the serialized form alone.
    AccountManager read = new MyPCSettings().parse(new MyPCSettings().serialize(accounts));
    assertTrue(read.hasAccount(new UserId("goodname")));
    assertEquals("goodname", read.authenticate("goodname", "secret1").getOwnerName());
    try {
      read.authenticate("goodname", "secret2");
      fail("wrong password accepted");
    } catch (AuthException expected) {
      assertEquals(1008, expected.getErrorCode());
    }
  }

  @Test
  public void theEventLogSelfTestLogsAClientInAndOut() throws Exception
  {
    // The log directory is pointed at a fresh temporary folder before the self test runs.
    System.setProperty("qnext.log.dir", Files.createTempDirectory("mypc-log").toString());
    AppLogger.runSelfTest(new String[] { "selftest", "secret1" });
    File log = qnext.external.services.common.logging.AppLogger.getLogFile(1, "qnextmypc.log");
    String text = new String(Files.readAllBytes(log.toPath()));
    assertTrue(text, text.contains("RS authentication for account \"selftest\""));
    // The text is matched verbatim, including the two spaces before "account".
    assertTrue(text, text.contains("Disconnect client with  account: selftest"));
  }

  @Test
  public void theClientCapIsTwoHundred() throws Exception
  {
    AccountManager accounts = new AccountManager();
    accounts.addAccount(account("goodname", "secret1"));
    ClientManager clients = new ClientManager(accounts);
    for (int i = 0; i < ClientManager.MAX_CLIENTS; i++) clients.connect("goodname", "secret1");
    try {
      clients.connect("goodname", "secret1");
      fail("client 201 accepted");
    } catch (AuthException expected) {
      assertEquals(1013, expected.getErrorCode());
    }
    // The refused connection adds nothing, so the count stays at MAX_CLIENTS.
    assertEquals(ClientManager.MAX_CLIENTS, clients.countClients(null));
  }

  @Test
  public void windowsOfEqualValuesAreEqual()
  {
    // new String makes separate instances, so equality has to come from the field values and not
    // from shared references.
    WindowInfo a = new WindowInfo(new String("C:\\notepad.exe"), new String("Notes"), "n", 1, 2, 3, 2, 0, 0, 0);
    WindowInfo b = new WindowInfo(new String("C:\\notepad.exe"), new String("Notes"), "n", 1, 2, 3, 2, 0, 0, 0);
    assertTrue(a.equals(b));
    assertFalse(a.equals(new WindowInfo("C:\\calc.exe", "Notes", "n", 1, 2, 3, 2, 0, 0, 0)));
  }
}
