/*
 * A Swing window that drives a contactless card reader through the native functions declared in
 * D800UInteface. main builds the form, fills the serial-port list and then shows it. Each of the
 * four buttons routes through actionPerformed to a routine that calls the native library on device
 * 0 and reports the outcome in the status label. The find routine opens the port, powers the
 * antenna, then requests, runs anticollision on and selects a card; halt stands alone. Read and
 * write first authenticate the chosen block with the key typed as hex, then move 16 bytes, which
 * are shown and entered as hex text.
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
 * D800U读写卡设备演示程序
 */
public class DrariTro extends JFrame implements ActionListener {

	/**
	 * The single window. initSwing adds every component to this field rather than to this, so main
	 * assigns it before calling initSwing.
	 */
	public static DrariTro ddFrame;

	// 串口名称队列
	private List<String> portList = new ArrayList<String>();
	// 串口名称下拉框
	private JComboBox serialPortJCB;

	private JComboBox baudrateJCB; // 波特率

	private final Integer baudrates[] = { 110, 300, 600, 1200, 2400, 4800,
			9600, 14400, 19200, 38400, 56000, 57600, 115200, 128000, 256000 };// 波特率
	private JLabel sucessFaile;

	/**
	 * Lookup table for Bytes2HexString: a nibble from 0 to 15 indexes its uppercase hex digit as
	 * an ASCII byte.
	 */
	private static final byte[] hex = "0123456789ABCDEF".getBytes();

	private JTextField serialNumberTxt;

	private JTextField blockDataTXT; // 块内容写入输入框

	private JTextField keyTXT; // 密钥输入框

	/**
	 * Return code of the last native call. Every check below treats 0 as success.
	 */
	private int i;// 变量

	/**
	 * Only its length, 6, is read: the typed key is cut or padded to this many bytes before
	 * authentication.
	 */
	private final byte[] key = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF };// 密码 初始密码

	private JButton findCardBtn;// 寻卡

	private JButton readCardBtn;// 读卡

	private JButton writeCardBtn;// 写卡

	private JButton sleepCardBtn;// 休眠

	private JComboBox blockNoJCB;// 块号Combobox框

	private JRadioButton keyRadioA;// A密钥

	private JRadioButton keyRadioB;// B密钥

	public static void main(String[] args) {

		ddFrame = new DrariTro();

		ddFrame.setBounds(0, 0, 630, 520);// 窗口位置

		// Must run before listPorts, which adds items to the serial-port combo box created here.
		ddFrame.initSwing();

		ddFrame.listPorts();

		ddFrame.setLocationRelativeTo(null);

		ddFrame.setVisible(true);
	}

	/**
	 * 初始化界面
	 * @methodName initSwing
	 */
	public void initSwing() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(null);
		mainPanel.setBounds(0, 0, 630, 486);

		// 标题
		JLabel titleLab = new JLabel("MIFARE ONE读写程序");
		titleLab.setBounds(190, 30, 380, 33);
		titleLab.setFont(new Font("宋体", Font.BOLD, 28));
		ddFrame.add(titleLab);

		// 串口号
		JLabel serialPort = new JLabel("串口号:");
		serialPort.setBounds(100, 128, 100, 30);
		serialPort.setFont(new Font("宋体", Font.BOLD, 18));
		ddFrame.add(serialPort);
		serialPortJCB = new JComboBox();
		serialPortJCB.setBounds(200, 128, 100, 30);
		ddFrame.add(serialPortJCB);

		JLabel baudrateLab = new JLabel("波特率");
		baudrateLab.setBounds(350, 128, 100, 30);
		baudrateLab.setFont(new Font("宋体", Font.BOLD, 18));
		ddFrame.add(baudrateLab);

		baudrateJCB = new JComboBox(baudrates);
		// Index 8 of baudrates is 19200, the default rate.
		baudrateJCB.setSelectedIndex(8);
		baudrateJCB.setBounds(450, 128, 100, 30);
		ddFrame.add(baudrateJCB);

		// 序列号
		JLabel serialNumberLab = new JLabel("序列号:");
		serialNumberLab.setFont(new Font("宋体", Font.BOLD, 18));
		serialNumberLab.setBounds(100, 170, 100, 30);
		ddFrame.add(serialNumberLab);
		serialNumberTxt = new JTextField(10);
		serialNumberTxt.setBounds(200, 170, 100, 30);
		serialNumberTxt.setFont(new Font("宋体", Font.BOLD, 18));
		ddFrame.add(serialNumberTxt);

		JPanel keyPanel = new JPanel();
		keyRadioA = new JRadioButton("A密钥", true);
		keyRadioB = new JRadioButton("B密钥");
		ButtonGroup group = new ButtonGroup();
		group.add(keyRadioA);
		group.add(keyRadioB);
		keyPanel.add(keyRadioA);
		keyPanel.add(keyRadioB);
		keyPanel.setBounds(350, 150, 200, 60);
		// The radio panel is wrapped so the titled border sits around both key choices.
		JPanel panel = titleBorder("密钥选择", keyPanel);
		panel.setBounds(350, 150, 200, 70);
		ddFrame.add(panel);

		// 绝对块号
		JLabel blockNoLab = new JLabel("绝对块号:");
		blockNoLab.setBounds(100, 230, 100, 30);
		blockNoLab.setFont(new Font("宋体", Font.BOLD, 18));
		ddFrame.add(blockNoLab);
		// Each item's index equals its block number, so readCard and writeCard use
		// getSelectedIndex directly as the block address.
		String blockNo[] = { "0", "1", "2", "3", "4", "5", "6", "7" };
		blockNoJCB = new JComboBox(blockNo);
		blockNoJCB.setBounds(200, 230, 100, 30);
		ddFrame.add(blockNoJCB);

		// 密钥
		JLabel keyLab = new JLabel("密钥:");
		keyLab.setFont(new Font("宋体", Font.BOLD, 18));
		keyLab.setBounds(350, 230, 100, 30);
		ddFrame.add(keyLab);

		keyTXT = new JTextField(10);
		// The default text is the hex form of the six 0xFF bytes in key.
		keyTXT.setText("FFFFFFFFFFFF");
		keyTXT.setBounds(400, 230, 150, 30);
		keyTXT.setFont(new Font("宋体", Font.BOLD, 18));
		ddFrame.add(keyTXT);

		// 块数据
		JLabel blockDataLab = new JLabel("块数据:");
		blockDataLab.setBounds(100, 280, 100, 30);
		blockDataLab.setFont(new Font("宋体", Font.BOLD, 18));
		ddFrame.add(blockDataLab);
		blockDataTXT = new JTextField(20);
		blockDataTXT.setFont(new Font("宋体", Font.BOLD, 18));
		blockDataTXT.setBounds(200, 280, 350, 30);
		ddFrame.add(blockDataTXT);

		// 寻卡
		findCardBtn = new JButton("寻卡");
		findCardBtn.setFont(new Font("宋体", Font.BOLD, 18));
		findCardBtn.setBounds(100, 370, 100, 50);
		findCardBtn.addActionListener(this);
		ddFrame.add(findCardBtn);

		// 读卡
		readCardBtn = new JButton("读卡");
		readCardBtn.addActionListener(this);
		readCardBtn.setFont(new Font("宋体", Font.BOLD, 18));
		readCardBtn.setBounds(210, 370, 100, 50);
		ddFrame.add(readCardBtn);

		// 写卡
		writeCardBtn = new JButton("写卡");
		writeCardBtn.addActionListener(this);
		writeCardBtn.setFont(new Font("宋体", Font.BOLD, 18));
		writeCardBtn.setBounds(330, 370, 100, 50);
		ddFrame.add(writeCardBtn);

		// 休眠
		sleepCardBtn = new JButton("休眠");
		sleepCardBtn.addActionListener(this);
		sleepCardBtn.setFont(new Font("宋体", Font.BOLD, 18));
		sleepCardBtn.setBounds(440, 370, 100, 50);
		ddFrame.add(sleepCardBtn);

		sucessFaile = new JLabel();
		sucessFaile.setBounds(100, 430, 300, 30);
		sucessFaile.setFont(new Font("宋体", Font.BOLD, 16));
		ddFrame.add(sucessFaile);

		ddFrame.add(mainPanel);
	}

	/**
	 * 给JPanel设置边框并添加到容器中
	 * @param border
	 * @param comp
	 * @param container
	 */
	void addCompForBorder(Border border, JPanel comp, Container container) {
		comp.setBorder(border);
		// A 10-pixel vertical gap is placed above the bordered panel in the container.
		container.add(Box.createRigidArea(new Dimension(0, 10)));
		container.add(comp);
	}

	/**
	 * 用带标题的边框包裹面板
	 * @param title
	 * @param panel
	 * @return JPanel
	 * @methodName titleBorder
	 */
	public JPanel titleBorder(String title, JPanel panel) {
		// A vertical box holding a spacer and the given panel. The title border is set on the
		// given panel itself, not on this wrapper.
		JPanel titledBorders = new JPanel();
		titledBorders.setLayout(new BoxLayout(titledBorders,BoxLayout.Y_AXIS));
		TitledBorder titled = BorderFactory.createTitledBorder(title);
		titled.setTitlePosition(TitledBorder.TOP);
		addCompForTitledBorder(titled, panel, TitledBorder.LEFT,
				TitledBorder.DEFAULT_POSITION, titledBorders);
		return titledBorders;
	}

	/**
	 * 设置标题Border
	 * @param border
	 * @param description
	 * @param justification
	 * @param position
	 * @param container
	 */
	public void addCompForTitledBorder(TitledBorder border,
			JPanel description, int justification, int position,
			Container container) {
		border.setTitleJustification(justification);
		border.setTitlePosition(position);
		addCompForBorder(border, description, container);
	}

	/**
	 * 列出串口
	 */
	public void listPorts() {
		Enumeration portEnum = CommPortIdentifier
				.getPortIdentifiers();
		while (portEnum.hasMoreElements()) {
			CommPortIdentifier portId = (CommPortIdentifier) portEnum
					.nextElement();
			// Only serial ports are listed; ports of other types are skipped.
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				serialPortJCB.addItem(portId.getName());
			}
		}
		// Picks the second port when there are two or more, the only port when there is one, and
		// index -1 (no selection) when there are none.
		serialPortJCB.setSelectedIndex(Math.min(1, serialPortJCB.getItemCount() - 1));

	}


	@Override
	public void actionPerformed(ActionEvent e) {

		// Dispatches by event source. Halt is handled inline, and the other buttons call their own
		// routines.
		if (e.getSource() == findCardBtn) {
			initComCard();
		} else if (e.getSource() == readCardBtn) {
			readCard();
		} else if (e.getSource() == writeCardBtn) {
			writeCard();
		} else if (e.getSource() == sleepCardBtn) {
			// On success the card is halted; the label reports the result either way.
			i = D800UInteface.MasterRDInstance.rf_halt((short) 0);
			if (i == 0) {
				sucessFaile.setText("成功休眠!");
			} else {
				sucessFaile.setText("休眠失败!");
			}
		}
	}

	/**
	 * 初始化串口,寻卡
	 *
	 * @methodName initComCard
	 */
	public void initComCard() {
		// The port number is the name after its first three characters: a name such as COM3 gives
		// 3. A remainder that is not a number throws NumberFormatException.
		int serialPort = Integer.parseInt(serialPortJCB.getSelectedItem()
				.toString().substring(3));// 获取串口号

		long baudrate = Long.parseLong(baudrateJCB.getSelectedItem()
				.toString());// 获取波特率

		i = D800UInteface.MasterRDInstance.rf_init_com(serialPort, baudrate);// 初始化串口	
		System.out.println(i);
		// At this point the label reflects only whether the port opened; the select result at the
		// end may change it.
		if (i == 0) {
			sucessFaile.setText("寻卡成功");
		} else {
			sucessFaile.setText("初始化串口失败");
		}

		i = D800UInteface.MasterRDInstance.rf_antenna_sta((short) 0, (byte) 1);// 打开天线
		System.out.println(i);
		i = D800UInteface.MasterRDInstance.rf_init_type((short) 0, 'A');// 设置卡类型A
		System.out.println(i);
		i = D800UInteface.MasterRDInstance.rf_antenna_sta((short) 0, (byte) 1);// 打开天线
		System.out.println(i);
		// 1、寻卡 获取卡上的编号
		byte[] TagType = new byte[2];
		// TagType receives two bytes from the request, and they are printed as hex.
		i = D800UInteface.MasterRDInstance.rf_request((short) 0, (byte) 0x52,TagType);
		System.out.println(i + " TagType   " + Bytes2HexString(TagType));

		// 2.防冲突，隐式获取卡上的ID值
		String pSnr = "";
		byte[] pRLength = new byte[1];
		byte[] bytes = new byte[4];
		// Anticollision writes the card's 4-byte serial into bytes. It is shown as 8 hex
		// characters and then passed unchanged to rf_select.
		i = D800UInteface.MasterRDInstance.rf_anticoll((short) 0, (byte) 4,bytes, pRLength);

		serialNumberTxt.setText(Bytes2HexString(bytes));
		System.out.println(" 序列号 " + Bytes2HexString(bytes));
		System.out.println("  i  " + i + "  pSnr " + pSnr + " pRLength  "+ Bytes2HexString(pRLength));

		// 3、选卡，方法：rf_select
		byte[] size = new byte[1];
		i = D800UInteface.MasterRDInstance.rf_select((short) 0, bytes, (byte) 0x04, size);
		System.out.println(i + "    " + Bytes2HexString(size));
		// Replaces the success text only when the port opened. If opening failed, the port error
		// stays shown even when select also fails.
		if (i != 0 && sucessFaile.getText().equals("寻卡成功")) {
			sucessFaile.setText("寻卡失败");// 串口已打开,但没有选到卡
		}

	}

	/**
	 * 读卡操作
	 *
	 * @methodName readCard
	 */
	public void readCard() {
		// Key type code: 0x60 for key A, 0x61 for key B. It stays 0x00 only when neither radio
		// button is selected.
		byte pass=(byte) 0x00;
		if(keyRadioA.isSelected()){
		    pass=(byte) 0x60;  //			A密钥
		}else if(keyRadioB.isSelected()){
		    pass=(byte) 0x61; //			B密钥
		}
		byte areaNum = (byte) (blockNoJCB.getSelectedIndex());// 获取块号
		// The key text is parsed as hex and forced to 6 bytes, so "FFFF" becomes FF FF 00 00 00
		// 00. Text that hexStr2Bytes rejects is sent as six zero bytes.
		i = D800UInteface.MasterRDInstance.rf_M1_authentication2((short) 0,pass, areaNum, Arrays.copyOf(hexStr2Bytes(keyTXT.getText()), key.length));

		if (i == 0) {
			byte[] by = new byte[16];
			byte[] pLen = new byte[1];
			// Reads only after authentication succeeds. The block fills the 16-byte buffer, which
			// is then shown as 32 hex characters.
			i = D800UInteface.MasterRDInstance.rf_M1_read((short) 0, areaNum,
					by, pLen);
			if (i == 0) {
				sucessFaile.setText("读卡成功");

				blockDataTXT.setText(Bytes2HexString(by));

			} else {
				sucessFaile.setText("读卡失败");
				blockDataTXT.setText("");
			}
		} else {
			sucessFaile.setText("验证密钥错误!");
		}
	}

	/**
	 * 写卡操作
	 *
	 * @methodName writeCard
	 */
	public void writeCard() {
		// Non-hex or odd-length text yields an empty array, which then fails the length check
		// below.
		byte[] data = hexStr2Bytes(blockDataTXT.getText()); // 待写入的卡数据

		// Input of fewer than 16 bytes is rejected. Longer input is passed whole to rf_M1_write.
		if (data.length < 16) {
			sucessFaile.setText("待写入的数据长度不对,请重新输入!");

		} else {
			byte pass=(byte) 0x00;
			if(keyRadioA.isSelected()){
			    pass=(byte) 0x60;  //			A密钥
			}else if(keyRadioB.isSelected()){
			    pass=(byte) 0x61; //			B密钥
			}
			byte areaNum = (byte) blockNoJCB.getSelectedIndex();// 获取块号
			// Rejects block 0 and every block n with n % 4 == 3. Of the listed blocks 0 to 7, that
			// leaves 1, 2, 4, 5 and 6 writable.
			if (areaNum == 0 || areaNum % 4 == 3) {
				sucessFaile.setText("该块号不可写入");
				return;
			}
				i = D800UInteface.MasterRDInstance.rf_M1_authentication2(
					(short) 0, pass, areaNum, Arrays.copyOf(hexStr2Bytes(keyTXT.getText()), key.length));
			// The write is attempted only after the chosen key authenticates the same block.
			if (i == 0) {
				sucessFaile.setText("密钥验证成功");

				i = D800UInteface.MasterRDInstance.rf_M1_write((short) 0,
						areaNum, data);
				if (i == 0) {
					sucessFaile.setText("写卡成功!");
				} else {
					sucessFaile.setText("写卡失败!");

				}
			} else {
				sucessFaile.setText("验证密钥失败");

			}
		}
	}

	/**
	 * byte[]转换成16进制字符串
	 * @param b
	 * @return String
	 * @methodName Bytes2HexString
	 */
	public static String Bytes2HexString(byte[] b) {
		// Three slots per byte: the high-nibble digit, the low-nibble digit and a '-' that is
		// stripped afterwards. So {0x1A, 0x05} gives "1A-05-" and then "1A05"; an empty array
		// gives "".
		byte[] buff = new byte[3 * b.length];
		for (int i = 0; i < b.length; i++) {
			buff[3 * i] = hex[(b[i] >> 4) & 0x0f];
			buff[3 * i + 1] = hex[b[i] & 0x0f];
			buff[3 * i + 2] = '-';
		}
		String re = new String(buff);
		re = re.replace("-", "");
		return re;

	}

	/**
	 * 16进制字符串转为字符串
	 * @param hexStr
	 * @return String
	 * @methodName hexStr2Str
	 */
	public static String hexStr2Str(String hexStr)
	{
	    // Digits are looked up in this uppercase table. Each pair becomes one byte, so "4142"
	    // yields 0x41 0x42, decoded with the platform default charset. A trailing odd character is
	    // ignored.
	    String str = "0123456789ABCDEF";
	    char[] hexs = hexStr.toCharArray();
	    byte[] bytes = new byte[hexStr.length() / 2];
	    int n;

	    for (int i = 0; i < bytes.length; i++)
	    {
	        n = str.indexOf(hexs[2 * i]) * 16;
	        n += str.indexOf(hexs[2 * i + 1]);
	        bytes[i] = (byte) (n & 0xff);
	    }
	    return new String(bytes);
	}

	/**
	 * 16进制字符串转为byte[],不是16进制时返回空数组
	 * @param hexStr
	 * @return byte[]
	 * @methodName hexStr2Bytes
	 */
	public static byte[] hexStr2Bytes(String hexStr)
	{
	    // Accepts only an even number of hex digits of either case, including the empty string.
	    // Anything else returns an empty array instead of throwing.
	    if (!hexStr.matches("([0-9A-Fa-f]{2})*")) {
	        return new byte[0];
	    }
	    byte[] bytes = new byte[hexStr.length() / 2];
	    for (int i = 0; i < bytes.length; i++)
	    {
	        // Each two-character pair is parsed in base 16. Values from 128 to 255 wrap to
	        // negative bytes in the cast, so "FF" becomes -1.
	        bytes[i] = (byte) Integer.parseInt(hexStr.substring(2 * i, 2 * i + 2), 16);
	    }
	    return bytes;
	}
}
