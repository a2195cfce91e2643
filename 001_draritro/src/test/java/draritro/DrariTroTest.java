/*
 * Checks that clicking 寻卡 twice prints the card's header and UID the first time and the new block
 * 1 bytes the second, while the clicks leave block 1 unchanged. The window is opened under a
 * context class loader that can see only a temporary javax.comm.properties naming one port. Block
 * 1 is written directly through the reader interface between the two clicks. Each click's output
 * goes to its own UTF-8 buffer.
 */
package draritro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.swing.JButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 寻卡 runs the whole sequence on the stand-in reader's card from stubs/ and prints it,
 * on a machine with one serial port.
 */
public class DrariTroTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void findCardPrintsUidAndKeepsBlock1() throws Exception {
        File dir = folder.newFolder();
        // The port listing reads serpathN keys from 0 upward until one is missing, so this single
        // entry yields exactly one port.
        Files.write(new File(dir, "javax.comm.properties").toPath(), "serpath0 = COM3".getBytes());
        ClassLoader classes = Thread.currentThread().getContextClassLoader();
        PrintStream console = System.out;
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        ByteArrayOutputStream second = new ByteArrayOutputStream();
        // Sixteen ASCII bytes, exactly one block's worth.
        byte[] block1 = "D800U block one.".getBytes("UTF-8");
        try {
            // With a null parent, no other javax.comm.properties on the class path is visible,
            // only the temporary one.
            Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, null));
            DrariTro.main(new String[0]);
            JButton find = null;
            // Only the content pane's direct children are searched; if none matches, find stays
            // null and doClick throws.
            for (Component c : DrariTro.ddFrame.getContentPane().getComponents()) {
                if (c instanceof JButton && "寻卡".equals(((JButton) c).getText())) {
                    find = (JButton) c;
                }
            }
            System.setOut(new PrintStream(first, true, "UTF-8"));
            find.doClick();
            assertEquals(0, D800UInteface.MasterRDInstance.rf_M1_write((short) 0, (byte) 1, block1));
            System.setOut(new PrintStream(second, true, "UTF-8"));
            find.doClick();
        } finally {
            System.setOut(console);
            Thread.currentThread().setContextClassLoader(classes);
            // The saved stream, loader and window are restored or closed even when an assertion or
            // click fails.
            DrariTro.ddFrame.dispose();
        }
        byte[] read = new byte[16];
        // Reading back after both clicks shows that neither click overwrote what was written
        // between them.
        assertEquals(0, D800UInteface.MasterRDInstance.rf_M1_read((short) 0, (byte) 1, read, new byte[1]));
        assertArrayEquals(block1, read);
        byte[] block0 = new byte[16];
        assertEquals(0, D800UInteface.MasterRDInstance.rf_M1_read((short) 0, (byte) 0, block0, new byte[1]));
        String uid = "";
        for (int j = 0; j < 4; j++) {
            // toHexString on a signed byte gives 8 digits for negatives (-1 gives ffffffff) and no
            // padding for small values (5 gives 5), one per line.
            uid += Integer.toHexString(block0[j]) + System.lineSeparator();
        }
        assertTrue(first.toString("UTF-8").contains("0    [4, 0]"));
        assertTrue(first.toString("UTF-8").contains(uid));
        String printed = "";
        for (byte b : block1) {
            // Bytes are printed as signed decimals followed by two spaces, so 'D' becomes "68  ".
            printed += b + "  ";
        }
        assertTrue(second.toString("UTF-8").contains(printed));
    }
}
