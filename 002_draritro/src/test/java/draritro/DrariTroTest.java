/*
 * Opens a fresh window through main() before every test and disposes it afterwards, then drives
 * each job by clicking buttons found by their text. Controls are located by their label text and
 * position through components, beside and status, which search the whole component tree of the
 * content pane. The tests check the status label and the text fields after each click. The port
 * test reopens the window under a one-port properties file.
 */
package draritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job through the window that main() opens, on the stand-in reader's card from stubs/.
 */
public class DrariTroTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void start() {
		// Each test starts from the state main() sets up, so no card session carries over between
		// tests.
		DrariTro.main(new String[0]);
	}

	@After
	public void close() {
		DrariTro.ddFrame.dispose();
	}

	@Test
	public void startListsPortsAndBaudrate() throws Exception {
		JComboBox<?> ports = beside("串口号:", JComboBox.class);
		// Under the default class path the listing offers two ports, and COM3 is preselected.
		assertEquals(2, ports.getItemCount());
		assertEquals("COM1", ports.getItemAt(0));
		assertEquals("COM3", ports.getSelectedItem());
		assertEquals(19200, beside("波特率", JComboBox.class).getSelectedItem());

		// The first window is closed before main() runs again, so only one window is open at a
		// time.
		DrariTro.ddFrame.dispose(); // a machine with one serial port
		File dir = folder.newFolder();
		Files.write(new File(dir, "javax.comm.properties").toPath(), "serpath0 = COM3".getBytes());
		ClassLoader classes = Thread.currentThread().getContextClassLoader();
		// A null parent hides every other javax.comm.properties, leaving the single serpath0
		// entry.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, null));
		try {
			DrariTro.main(new String[0]);
		} finally {
			Thread.currentThread().setContextClassLoader(classes);
		}
		assertEquals("COM3", beside("串口号:", JComboBox.class).getSelectedItem());
	}

	@Test
	public void findCardShowsUid() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			click("寻卡");
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString("UTF-8").contains("TagType   0400"));
		assertEquals("寻卡成功", status());
		String uid = beside("序列号:", JTextField.class).getText();
		// Eight uppercase hex digits, that is four bytes.
		assertTrue(uid, uid.matches("[0-9A-F]{8}"));
		click("读卡"); // block 0
		assertEquals("读卡成功", status());
		// The UID must appear as the first eight hex digits of block 0's data.
		assertEquals(uid, beside("块数据:", JTextField.class).getText().substring(0, 8));
	}

	@Test
	public void writeThenReadWithKeyAAndKeyB() {
		// Each round pairs a key button with 32 hex digits, that is 16 bytes, one block.
		String[][] rounds = { { "A密钥", "0123456789ABCDEFFEDCBA9876543210" },
				{ "B密钥", "00112233445566778899AABBCCDDEEFF" } };
		click("寻卡");
		// Block 1 is used because blocks 0 and 3 are refused for writing, as
		// writeReadAndHaltRefusals shows.
		beside("绝对块号:", JComboBox.class).setSelectedItem("1");
		JTextField data = beside("块数据:", JTextField.class);
		for (String[] round : rounds) {
			click(round[0]);
			data.setText(round[1]);
			click("写卡");
			assertEquals("写卡成功!", status());
			// Clearing the field first means the checked text can only come from the read.
			data.setText("");
			click("读卡");
			assertEquals("读卡成功", status());
			assertEquals(round[1], data.getText());
		}
	}

	@Test
	public void haltStopsReadingUntilNextFind() {
		click("寻卡");
		click("休眠");
		assertEquals("成功休眠!", status());
		click("读卡");
		// After a halt, reads fail until the next 寻卡.
		assertEquals("验证密钥错误!", status());
		click("寻卡");
		click("读卡");
		assertEquals("读卡成功", status());
	}

	@Test
	public void hexHelpers() {
		// Two uppercase digits per byte, zero-padded: 0 gives 00 and -1 gives FF.
		assertEquals("007FA5FF", DrariTro.Bytes2HexString(new byte[] { 0, 0x7F, (byte) 0xA5, -1 }));
		// Each digit pair becomes one character: 44 gives 'D', 38 gives '8', 30 gives '0', 55
		// gives 'U'.
		assertEquals("D800U", DrariTro.hexStr2Str("4438303055"));
	}

	@Test
	public void writeReadAndHaltRefusals() {
		click("寻卡");
		JTextField data = beside("块数据:", JTextField.class);
		// Data that is not 32 hex digits is refused before the card is touched.
		data.setText("too short");
		click("写卡");
		assertEquals("待写入的数据长度不对,请重新输入!", status());
		data.setText("0123456789ABCDEFFEDCBA9876543210"); // block 0
		click("写卡");
		assertEquals("该块号不可写入", status());
		beside("绝对块号:", JComboBox.class).setSelectedItem("3"); // sector trailer
		click("写卡");
		assertEquals("该块号不可写入", status());
		beside("绝对块号:", JComboBox.class).setSelectedItem("1");
		// A wrong 12-digit key makes the read fail at key checking.
		beside("密钥:", JTextField.class).setText("000000000000");
		click("读卡");
		assertEquals("验证密钥错误!", status());
		// The key is made valid again so that the write fails only because of the halt, and the
		// second halt then fails too.
		beside("密钥:", JTextField.class).setText("FFFFFFFFFFFF");
		click("休眠");
		click("写卡");
		assertEquals("验证密钥失败", status());
		click("休眠");
		assertEquals("休眠失败!", status());
	}

	/**
	 * Depth-first, with each parent before its children, so controls inside nested panels are
	 * found.
	 */
	private static List<Component> components(Container container) {
		List<Component> found = new ArrayList<Component>();
		for (Component c : container.getComponents()) {
			found.add(c);
			if (c instanceof Container) {
				found.addAll(components((Container) c));
			}
		}
		return found;
	}

	/**
	 * Clicks the first match in traversal order and fails the test when no button has that text.
	 */
	private static void click(String text) {
		for (Component c : components(DrariTro.ddFrame.getContentPane())) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				((AbstractButton) c).doClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** The component of this type nearest to the right of the label, on its row. */
	private static <T extends Component> T beside(String label, Class<T> type) {
		List<Component> all = components(DrariTro.ddFrame.getContentPane());
		Component lab = null;
		// If several labels share the text, the last one found wins; a missing label leaves lab
		// null, and the loop below throws.
		for (Component c : all) {
			if (c instanceof JLabel && label.equals(((JLabel) c).getText())) {
				lab = c;
			}
		}
		T nearest = null;
		// The match must share the label's y and lie to its right; the smallest such x wins, and
		// null comes back when nothing matches.
		for (Component c : all) {
			if (type.isInstance(c) && c.getY() == lab.getY() && c.getX() > lab.getX()
					&& (nearest == null || c.getX() < nearest.getX())) {
				nearest = type.cast(c);
			}
		}
		return nearest;
	}

	/** The status label under the buttons. */
	private static String status() {
		for (Component c : components(DrariTro.ddFrame.getContentPane())) {
			// The first label in traversal order lying below y 400 is taken as the status.
			if (c instanceof JLabel && c.getY() > 400) {
				return ((JLabel) c).getText();
			}
		}
		throw new AssertionError("no status label");
	}
}
