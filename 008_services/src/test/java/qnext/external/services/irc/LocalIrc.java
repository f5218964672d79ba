package qnext.external.services.irc;

import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import qnext.external.services.irc.core.BansInvitesListListener;
import qnext.external.services.irc.core.ChannelListener;

/**
 * Test help: Debian's ngircd started on 127.0.0.1 at a free port (the test is skipped when it is
 * not installed), waiting, and listeners that record their calls as "method arg arg...".
 */
public final class LocalIrc {

    public static final String NGIRCD = "/usr/sbin/ngircd";

    public final int port;

    private final Process process;

    public LocalIrc() throws Exception {
        assumeTrue("ngircd is not installed", new File(NGIRCD).canExecute());
        // Binding port 0 gets a free port from the system; the socket is closed at once so ngircd
        // can bind the same port.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        // createTempFile gives a unique name, which is then replaced by a directory for the
        // config, pid file and log.
        File dir = File.createTempFile("ngircd", "");
        dir.delete();
        dir.mkdirs();
        dir.setWritable(true, false);
        File conf = new File(dir, "ngircd.conf");
        FileWriter out = new FileWriter(conf);
        out.write("[Global]\nName = irc.test\nInfo = test\nListen = 127.0.0.1\nPorts = " + port + "\nPidFile = "
            + dir + "/ngircd.pid\nMotdPhrase = test\n[Limits]\nMaxNickLength = 30\n[Options]\nPAM = no\nIdent = no\nDNS = no\n");
        out.close();
        // -n keeps ngircd in the foreground, so the Process is the server itself and destroy()
        // stops it.
        process = new ProcessBuilder(NGIRCD, "-n", "-f", conf.getPath()).redirectErrorStream(true)
            .redirectOutput(new File(dir, "log.txt")).start();
        // The server is ready once its port accepts a connection.
        await(new Callable<Boolean>() {
            public Boolean call() {
                try {
                    new Socket("127.0.0.1", port).close();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    public void stop() {
        process.destroy();
    }

    /** Waits up to 10 s for the condition. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 200 tries with a 50 ms sleep make the 10 s limit. Null counts as false, and an exception
        // from the condition ends the wait.
        for (int i = 0; i < 200; i++) {
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Waits until a recorded call starts with the text, and returns it. */
    public static String awaitCall(final List<String> calls, final String start) throws Exception {
        final String[] found = new String[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (String c : calls)
                    if (c.startsWith(start)) found[0] = c;
                return null != found[0];
            }
        });
        return found[0];
    }

    /** A channel and list listener recording each call into the list. */
    public static Object recorder(final List<String> calls) {
        return Proxy.newProxyInstance(LocalIrc.class.getClassLoader(), new Class[] { ChannelListener.class,
            BansInvitesListListener.class }, (proxy, method, args) -> {
                StringBuilder text = new StringBuilder(method.getName());
                // args is null for methods without parameters.
                for (int i = 0; null != args && i < args.length; i++) text.append(' ').append(args[i]);
                calls.add(text.toString());
                // Null is returned for every method, which fits only void listener methods.
                return null;
            });
    }

    public static List<String> calls() {
        // Listener threads add calls while await iterates, so a copy-on-write list is used.
        return new CopyOnWriteArrayList<String>();
    }
}
