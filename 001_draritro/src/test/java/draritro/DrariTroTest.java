package draritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;

import org.junit.Test;

/**
 * 寻卡 runs the whole sequence on the stand-in reader's card from stubs/ and prints it.
 */
public class DrariTroTest {

    @Test
    public void findCardPrintsUidAndWritesBlock1() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        ByteArrayOutputStream second = new ByteArrayOutputStream();
        try {
            DrariTro.main(new String[0]);
            JButton find = null;
            for (Component c : DrariTro.ddFrame.getContentPane().getComponents()) {
                if (c instanceof JButton && "寻卡".equals(((JButton) c).getText())) {
                    find = (JButton) c;
                }
            }
            System.setOut(new PrintStream(first, true, "UTF-8"));
            find.doClick();
            System.setOut(new PrintStream(second, true, "UTF-8"));
            find.doClick();
        } finally {
            System.setOut(console);
            DrariTro.ddFrame.dispose();
        }
        byte[] block0 = new byte[16];
        assertEquals(0, D800UInteface.MasterRDInstance.rf_M1_read((short) 0, (byte) 0, block0, ""));
        String uid = "";
        for (int j = 0; j < 4; j++) {
            uid += Integer.toHexString(block0[j]) + System.lineSeparator();
        }
        String block1 = "0  1  2  3  4  5  6  7  8  9  10  11  12  13  14  15  ";
        assertTrue(first.toString("UTF-8").contains(uid));
        assertFalse(first.toString("UTF-8").contains(block1));
        assertTrue(second.toString("UTF-8").contains(block1));
    }
}
