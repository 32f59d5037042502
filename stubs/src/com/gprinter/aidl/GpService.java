// Stand-in for the Gprinter SDK's GpService interface (a Bluetooth receipt printer, a device that is
// not here); written from the app's callers. Served by the stand-in GpPrintService in this process.
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * 打印服务接口：返回值是 GpCom.ERROR_CODE 的序号
 */
public interface GpService {
    /**
     * 0 端口未打开，3 已连接
     */
    int getPrinterConnectStatus(int printerId) throws RemoteException;

    int openPort(int printerId, int portType, String address, int port) throws RemoteException;

    int closePort(int printerId) throws RemoteException;

    int sendEscCommand(int printerId, String base64) throws RemoteException;

    abstract class Stub extends Binder implements GpService {
        public static GpService asInterface(IBinder binder) {
            return binder instanceof GpService ? (GpService) binder : null;
        }
    }
}
