/*
 * Binds native card-reader functions in the MasterCom and MasterRD libraries to Java through JNA.
 * Byte-array parameters are buffers the native code reads or fills, and each call returns an int
 * status.
 */
package draritro;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface D800UInteface extends Library {
    /**
     * Both instances bind this same interface, one to each library.
     */
    D800UInteface MasterComInstance = Native.loadLibrary("MasterCom", D800UInteface.class);
    D800UInteface MasterRDInstance = Native.loadLibrary("MasterRD", D800UInteface.class);

    int rf_init_com(int port, long baud);

    int rf_init_device_number(short iDeviceNo);

    int rf_get_device_number(short iDeviceNo);

    int rf_get_snr(short iDeviceNo, byte[] pSnr);

    int rf_antenna_sta(short iDeviceNo, byte bState);

    int rf_init_type(short iDeviceNo, char cType);

    int rf_request(short iDeviceNo, byte bMode, byte[] tagType);

    int rf_anticoll(short iDeviceNo, byte bcnt, byte[] snr, byte[] plen);

    int rf_select(short iDeviceNo, byte[] snr, byte bcnt, byte[] plen);

    int rf_M1_read(short iDeviceNo, byte adr, byte[] pData, byte[] len);

    int rf_M1_write(short iDeviceNo, byte adr, byte[] pData);

    int rf_M1_authentication2(short iDeviceNo, byte mode, byte adr, byte[] key); // 验证密钥
}
