/*
 * Builds a Swing window for a MIFARE card reader and, on a button press, drives the reader through
 * the MasterRD library. main creates the frame, lays out every control at fixed pixel positions,
 * fills the serial-port list from javax.comm, then shows the window. The find-card button runs one
 * fixed sequence: open the chosen port at the chosen baud rate, set up the antenna and card type,
 * request, anticollision and select a card, authenticate, read blocks 1 to 4, then read block 1
 * and write it back. Each native status is printed to standard output and never checked, so the
 * sequence always runs to the end.
 */
package draritro;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.comm.CommPortIdentifier;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * The frame is its own listener, and actionPerformed never looks at the event source.
 */
public class DrariTro extends JFrame implements ActionListener {
    /**
     * initSwing adds its controls to this static field rather than to this, so it must be set
     * before initSwing runs.
     */
    public static DrariTro ddFrame;

    private List<String> portList = new ArrayList<String>();
    private JComboBox serialPortJCB;
    private JComboBox baudrateJCB;
    /**
     * Shown in this order in the baud-rate combo box, so index 8 selects 19200.
     */
    private Integer baudrates[] = {110, 300, 600, 1200, 2400, 4800, 9600, 14400, 19200, 38400, 56000, 57600, 115200, 128000, 256000};

    public static void main(String[] args) {
        ddFrame = new DrariTro();
        ddFrame.setBounds(0, 0, 630, 486);
        // initSwing must run before listPorts, because listPorts fills serialPortJCB, which
        // initSwing creates; in the other order listPorts would throw a NullPointerException.
        ddFrame.initSwing();
        ddFrame.listPorts();
        ddFrame.setLocationRelativeTo(null);
        ddFrame.setVisible(true);
    }

    public void initSwing() {
        JPanel mainPanel = new JPanel();
        // With a null layout every control needs explicit bounds, as each one below is given.
        mainPanel.setLayout(null);
        mainPanel.setBounds(0, 0, 630, 486);
        JLabel titleLab = new JLabel("MIFARE ONE读写程序");
        titleLab.setBounds(190, 30, 380, 33);
        titleLab.setFont(new Font("宋体", Font.BOLD, 28));
        ddFrame.add(titleLab);
        JLabel serialPort = new JLabel("串口号:");
        serialPort.setBounds(100, 128, 100, 30);
        serialPort.setFont(new Font("宋体", Font.BOLD, 18));
        ddFrame.add(serialPort);
        serialPortJCB = new JComboBox<>();
        serialPortJCB.setBounds(200, 128, 100, 30);
        ddFrame.add(serialPortJCB);
        JLabel baudrateLab = new JLabel("波特率");
        baudrateLab.setBounds(350, 128, 100, 30);
        baudrateLab.setFont(new Font("宋体", Font.BOLD, 18));
        ddFrame.add(baudrateLab);
        baudrateJCB = new JComboBox<>(baudrates);

        // Index 8 of baudrates is 19200, the default rate.
        baudrateJCB.setSelectedIndex(8);
        baudrateJCB.setBounds(450, 128, 100, 30);
        ddFrame.add(baudrateJCB);
        JLabel serialNumberLab = new JLabel("序列号:");
        serialNumberLab.setFont(new Font("宋体", Font.BOLD, 18));
        serialNumberLab.setBounds(100, 170, 100, 30);
        ddFrame.add(serialNumberLab);
        JTextField serialNumberTxt = new JTextField(10);
        serialNumberTxt.setBounds(200, 170, 100, 30);
        serialNumberTxt.setFont(new Font("宋体", Font.BOLD, 18));
        ddFrame.add(serialNumberTxt);
        // 密钥选择
        JPanel keyPanel = new JPanel();
        JRadioButton keyRadioA = new JRadioButton("A密钥");
        JRadioButton keyRadioB = new JRadioButton("B密钥");
        ButtonGroup keyGroup = new ButtonGroup();
        keyGroup.add(keyRadioA);
        keyGroup.add(keyRadioB);
        keyPanel.add(keyRadioA);
        keyPanel.add(keyRadioB);
        keyPanel.setBounds(350, 150, 200, 60);
        // The radio-button panel is wrapped in a titled panel. The wrapper gets the frame position
        // and is 70 pixels high instead of 60 to make room for the title and spacer.
        JPanel panel = titleBorder("密钥选择", keyPanel);
        panel.setBounds(350, 150, 200, 70);
        ddFrame.add(panel);

        JLabel blockNoLab = new JLabel("绝对块号:");
        blockNoLab.setBounds(100, 230, 100, 30);
        blockNoLab.setFont(new Font("宋体", Font.BOLD, 18));
        ddFrame.add(blockNoLab);
        String blockNo[] = {"ddd", "222", "1111", "3333"};
        JComboBox blockNoJCB = new JComboBox<>(blockNo);
        blockNoJCB.setBounds(200, 230, 100, 30);
        ddFrame.add(blockNoJCB);

        JLabel keyLab = new JLabel("密钥:");
        keyLab.setFont(new Font("宋体", Font.BOLD, 18));
        keyLab.setBounds(350, 230, 100, 30);
        ddFrame.add(keyLab);
        JTextField keyTXT = new JTextField(10);
        // Twelve hex digits make six bytes, the same six 0xFF bytes that actionPerformed
        // authenticates with.
        keyTXT.setText("FFFFFFFFFFFF");
        keyTXT.setBounds(400, 230, 150, 30);
        keyTXT.setFont(new Font("宋体", Font.BOLD, 18));
        ddFrame.add(keyTXT);

        JLabel blockDataLab = new JLabel("块数据:");
        blockDataLab.setBounds(100, 280, 100, 30);
        blockDataLab.setFont(new Font("宋体", Font.BOLD, 18));
        ddFrame.add(blockDataLab);
        JTextField blockDataTXT = new JTextField(20);
        blockDataTXT.setFont(new Font("宋体", Font.BOLD, 18));
        blockDataTXT.setBounds(200, 280, 350, 30);
        ddFrame.add(blockDataTXT);

        JButton findCardBtn = new JButton("寻卡");
        findCardBtn.setFont(new Font("宋体", Font.BOLD, 18));
        findCardBtn.setBounds(100, 370, 100, 50);
        // This is the only button given a listener, so only find-card starts the reader sequence.
        findCardBtn.addActionListener(this);
        ddFrame.add(findCardBtn);
        JButton readCardBtn = new JButton("读卡");
        readCardBtn.setFont(new Font("宋体", Font.BOLD, 18));
        readCardBtn.setBounds(210, 370, 100, 50);
        ddFrame.add(readCardBtn);
        JButton writeCardBtn = new JButton("写卡");
        writeCardBtn.setFont(new Font("宋体", Font.BOLD, 18));
        writeCardBtn.setBounds(330, 370, 100, 50);
        ddFrame.add(writeCardBtn);
        JButton sleepCardBtn = new JButton("休眠");
        sleepCardBtn.setFont(new Font("宋体", Font.BOLD, 18));
        sleepCardBtn.setBounds(440, 370, 100, 50);
        ddFrame.add(sleepCardBtn);
        // Added last, after all the controls placed directly on the frame.
        ddFrame.add(mainPanel);
    }

    /**
     * Sets the border on comp and adds a 10-pixel vertical spacer to the container above it.
     */
    void addCompForBorder(Border border, JPanel comp, Container container) {
        comp.setBorder(border);
        container.add(Box.createRigidArea(new Dimension(0, 10)));
        container.add(comp);
    }

    /**
     * Returns a vertical BoxLayout panel that holds a spacer and then the given panel. The titled
     * border goes on the inner panel, not on the returned one.
     */
    public JPanel titleBorder(String title, JPanel panel) {
        JPanel titledBorders = new JPanel();
        titledBorders.setLayout(new BoxLayout(titledBorders, BoxLayout.Y_AXIS));
        TitledBorder titled = BorderFactory.createTitledBorder(title);
        // addCompForTitledBorder replaces this TOP position with DEFAULT_POSITION.
        titled.setTitlePosition(TitledBorder.TOP);
        addCompForTitledBorder(titled, panel, TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, titledBorders);
        return titledBorders;
    }

    public void addCompForTitledBorder(TitledBorder border, JPanel description, int justification, int position, Container container) {
        border.setTitleJustification(justification);
        border.setTitlePosition(position);
        addCompForBorder(border, description, container);
    }

    public void listPorts() {
        // Enumerates every port javax.comm knows, of any type.
        Enumeration enumeration = CommPortIdentifier.getPortIdentifiers();
        while (enumeration.hasMoreElements()) {
            CommPortIdentifier portId = (CommPortIdentifier) enumeration.nextElement();
            // Only serial ports are listed; parallel and other port types are skipped.
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                serialPortJCB.addItem(portId.getName());
            }
        }
        // Math.min picks index 1 when there are two or more ports, index 0 when there is one, and
        // -1 (no selection) when there are none.
        serialPortJCB.setSelectedIndex(Math.min(1, serialPortJCB.getItemCount() - 1));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Drops the first three characters of the port name and parses the rest, so "COM3" gives
        // 3. With no ports selected, getSelectedItem returns null and this line throws before any
        // reader call. A name whose tail is not a number throws NumberFormatException.
        int serialPort = Integer.parseInt(serialPortJCB.getSelectedItem().toString().substring(3));
        long baudrate = Long.parseLong(baudrateJCB.getSelectedItem().toString());
        // Every call below passes device number 0 unless shown otherwise. Each returned status is
        // only printed.
        int i = D800UInteface.MasterRDInstance.rf_init_com(serialPort,  baudrate);
        System.out.println(i);
        i = D800UInteface.MasterRDInstance.rf_antenna_sta((short) 0, (byte) 1);
        System.out.println(i);
        i = D800UInteface.MasterRDInstance.rf_init_type((short) 0, 'A');
        System.out.println(i);
        i = D800UInteface.MasterRDInstance.rf_antenna_sta((short) 0, (byte) 1);
        System.out.println(i);

        // JNA passes the array as a native buffer and copies back what rf_request writes into its
        // two bytes.
        byte[] TagType = new byte[2];
        i = D800UInteface.MasterRDInstance.rf_request((short) 0, (byte) 0x52, TagType);
        System.out.println(i+ "    " + Arrays.toString(TagType));

        String pSnr = "";
        byte[] pRLength = new byte[1];
        // Filled by anticollision with four serial-number bytes, then passed unchanged to
        // rf_select with a count of 4. pRLength receives one length byte.
        byte[] bytes = new byte[4];
        i = D800UInteface.MasterRDInstance.rf_anticoll((short) 0, (byte) 0x04, bytes, pRLength);
        for(int j = 0; j < bytes.length; j++){
            // toHexString sign-extends negative bytes, so a byte 0xA5 prints as ffffffa5 while
            // 0x3C prints as 3c.
            System.out.println(Integer.toHexString(bytes[j]));
        }
        System.out.println(i + "   " + pSnr +"   " + Arrays.toString(pRLength));
        byte[] size = new byte[1];
        i = D800UInteface.MasterRDInstance.rf_select((short) 0, bytes, (byte) 4, size);
        System.out.println(i+ "    " + Arrays.toString(size));

        // Each -1 is the byte 0xFF, giving six 0xFF key bytes.
        byte[] key = new byte[]{-1, -1, -1, -1, -1, -1};
        i = D800UInteface.MasterRDInstance.rf_M1_authentication2((short) 0, (byte) 0x60, (byte) 0x00, key);
        System.out.println(i);

        // One 32-byte buffer and one length byte are reused by all four reads, and each dump
        // prints all 32 bytes.
        byte[] readData = new byte[32];
        byte[] pLen = new byte[1];
        i = D800UInteface.MasterRDInstance.rf_M1_read((short) 0, (byte) 0x01, readData, pLen);
        System.out.println(i);
        for(int j = 0; j < readData.length; j++){
            // print leaves no newline, so the next status appears at the end of the previous dump
            // line.
            System.out.print(readData[j]+ "  ");
        }
        i = D800UInteface.MasterRDInstance.rf_M1_read((short) 0, (byte) 0x02, readData, pLen);
        System.out.println(i);
        for(int j = 0; j < readData.length; j++){
            System.out.print(readData[j]+ "  ");
        }
        i = D800UInteface.MasterRDInstance.rf_M1_read((short) 0, (byte) 0x03, readData, pLen);
        System.out.println(i);
        for(int j = 0; j < readData.length; j++){
            System.out.print(readData[j]+ "  ");
        }
        i = D800UInteface.MasterRDInstance.rf_M1_read((short) 0, (byte) 0x04, readData, pLen);
        System.out.println(i);
        for(int j = 0; j < readData.length; j++){
            System.out.print(readData[j]+ "  ");
        }
        byte[] data = new byte[16];
        // Fills data with 0, 1, 2, … 15.
        for(int j = 0; j < data.length; j++){
            data[j] = (byte) j;
        }
        i = D800UInteface.MasterRDInstance.rf_M1_authentication2((short) 1, (byte) 0x60, (byte) 0x01, key);
        System.out.println("");
        System.out.println(i);
        for(int j = 0; j < data.length; j++){
            data[j] = (byte) j;
        }
        D800UInteface.MasterRDInstance.rf_M1_read((short) 0, (byte) 0x01, data, pLen); // 写回块1原有的数据
        // Sends the 16-byte data array to block 1, and the status is printed.
        i = D800UInteface.MasterRDInstance.rf_M1_write((short) 0, (byte) 0x01, data);
        System.out.println(i);
    }
}
