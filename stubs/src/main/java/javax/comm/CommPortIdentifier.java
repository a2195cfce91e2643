/*
 * Stand-in for Sun's Java Communications API (javax.comm), which no registry serves.
 * Only what DrariTro.listPorts calls: the serial ports are the ones named in the
 * javax.comm.properties file on the context class path, one "serpathN = NAME" line each, N from 0.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class CommPortIdentifier {

    public static final int PORT_SERIAL = 1;

    private final String name;

    private CommPortIdentifier(String name) {
        this.name = name;
    }

    public static Enumeration getPortIdentifiers() {
        Properties ports = new Properties();
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("javax.comm.properties")) {
            if (in != null) {
                ports.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("javax.comm.properties: " + e.getMessage(), e);
        }
        Vector<CommPortIdentifier> found = new Vector<CommPortIdentifier>();
        for (int n = 0; ports.getProperty("serpath" + n) != null; n++) {
            found.add(new CommPortIdentifier(ports.getProperty("serpath" + n)));
        }
        return found.elements();
    }

    /**
     * Always serial in this stub, whereas real javax.comm also reports PORT_PARALLEL ports.
     */
    public int getPortType() {
        return PORT_SERIAL;
    }

    public String getName() {
        return name;
    }
}
