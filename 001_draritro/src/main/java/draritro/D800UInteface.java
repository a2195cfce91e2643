package draritro;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface D800UInteface extends Library {
    D800UInteface MasterComInstance = (D800UInteface) Native.loadLibrary("MasterCom", D800UInteface.class);
    D800UInteface MasterRDInstance = (D800UInteface) Native.loadLibrary("MasterRD", D800UInteface.class);

    int rf_init_com(int port, long baud);

    int rf_init_device_number(short baud);

    int rf_get_device_number(short baud);

    int rf_get_snr(short baud, byte[] dna);

    int rf_antenna_sta(short baud, byte mode);

    int rf_init_type(short baud, char tp);

    int rf_request(short baud, byte mode, byte[] tagType);

    int rf_anticoll(short baud, byte bcnt, byte[] snr, byte[] plen);

    int rf_select(short baud, byte[] snr, byte bcnt, byte[] plen);

    int rf_M1_read(short baud, byte adr, byte[] pData, byte[] len);

    int rf_M1_write(short baud, byte adr, byte[] pData);

    int rf_M1_authentication2(short baud, byte adr, byte sn, byte[] keyb); // 验证密钥
}
