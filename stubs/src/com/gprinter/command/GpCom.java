// Stand-in for the Gprinter SDK's GpCom (a Bluetooth receipt printer, a device that is not here); written from the app's callers.
package com.gprinter.command;

public class GpCom {

    public enum ERROR_CODE {
        SUCCESS, FAILED, DEVICE_ALREADY_OPEN, INVALID_BLUETOOTH_ADDRESS, BLUETOOTH_IS_NOT_SUPPORT, PORT_IS_NOT_OPEN
    }

    public static String getErrorText(ERROR_CODE code) {
        switch (code) {
            case SUCCESS:
                return "成功";
            case DEVICE_ALREADY_OPEN:
                return "设备已经打开";
            case INVALID_BLUETOOTH_ADDRESS:
                return "蓝牙地址无效";
            case BLUETOOTH_IS_NOT_SUPPORT:
                return "不支持蓝牙";
            case PORT_IS_NOT_OPEN:
                return "端口未打开";
            default:
                return "失败";
        }
    }
}
