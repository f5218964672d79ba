package qnext.external.services.qnextmypc.wwwroot.applet.secure.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * The secure channel between the service (mode 1) and the viewer (mode 2): RSA key exchange,
 * Blowfish packets with a running CRC.
 */
public class SecureConnectionTest
{
  /** A negotiated pair: [0] the service end, [1] the viewer end. */
  private static SecureConnection[] pair() throws Exception
  {
    // The service end accepts and negotiates on the pool thread, so both ends run setMode at the
    // same time.
    ExecutorService pool = Executors.newSingleThreadExecutor();
    // Port 0 lets the system pick a free port.
    try (ServerSocket listener = new ServerSocket(0)) {
      Future<SecureConnection> service = pool.submit(() -> {
        SecureConnection c = new SecureConnection(listener.accept());
        c.setMode(1);
        return c;
      });
      // Connecting before accept runs is fine; the listener's backlog holds the connection.
      SecureConnection viewer = new SecureConnection(new Socket("127.0.0.1", listener.getLocalPort()));
      viewer.setMode(2);
      // service.get() waits until the service end has finished setMode.
      return new SecureConnection[] { service.get(), viewer };
    } finally {
      // The listener closes after accept, but the accepted socket stays open.
      pool.shutdown();
    }
  }

  @Test
  public void bothEndsNegotiateAndExchangeData() throws Exception
  {
    SecureConnection[] c = pair();
    // The fixed seed makes any failure repeatable.
    byte[] big = new byte[40000];
    new Random(1).nextBytes(big);
    // Several writes go out before any read, so their order and boundaries must survive packing.
    c[1].getOutputStream().write("hello".getBytes());
    c[1].getOutputStream().write(big);
    c[0].getOutputStream().write("ready".getBytes());
    DataInputStream service = new DataInputStream(c[0].getInputStream());
    byte[] hello = new byte[5];
    service.readFully(hello);
    assertArrayEquals("hello".getBytes(), hello);
    byte[] read = new byte[big.length];
    service.readFully(read);
    assertArrayEquals(big, read);
    byte[] ready = new byte[5];
    new DataInputStream(c[1].getInputStream()).readFully(ready);
    assertArrayEquals("ready".getBytes(), ready);
    c[0].close();
    c[1].close();
  }

  @Test
  public void aWriteLongerThanOnePacketArrivesWhole() throws Exception
  {
    SecureConnection[] c = pair();
    // Larger than one packet, so a single write must be split and joined again.
    byte[] big = new byte[100000];
    new Random(2).nextBytes(big);
    c[1].getOutputStream().write(big);
    byte[] read = new byte[big.length];
    new DataInputStream(c[0].getInputStream()).readFully(read);
    assertArrayEquals(big, read);
    c[0].close();
    c[1].close();
  }

  @Test
  public void aForgedPacketIsRefused() throws Exception
  {
    SecureConnection[] c = pair();
    // Reflection reaches the plain socket so that bytes can bypass the cipher.
    OutputStream raw = ((Socket) field(c[1], "socket")).getOutputStream();
    // These bytes were not produced by the peer's cipher, so reading them must throw IOException
    // instead of returning data.
    raw.write(new byte[] { 0, 16, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 });
    try {
      c[0].getInputStream().read(new byte[4]);
      fail("forged packet read");
    } catch (IOException expected) {
      // refused
    }
    c[0].close();
    c[1].close();
  }

  /**
   * getDeclaredField looks only in the runtime class itself, not its superclasses.
   */
  private static Object field(Object owner, String name) throws Exception
  {
    java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }
}
