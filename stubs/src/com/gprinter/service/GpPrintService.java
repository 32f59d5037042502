// Stand-in for the Gprinter SDK's GpPrintService (a Bluetooth receipt printer, a device that is not
// here): opening a port for a Bluetooth address opens the file printer-<address>.bin in the app's
// files dir, and the ESC/POS bytes sent to the port are appended to it.
package com.gprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;
import android.util.SparseArray;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom.ERROR_CODE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 打印服务：连接状态以广播 action.connect.status（connect.status：0 断开，2 连接中，3 已连接）通知
 */
public class GpPrintService extends Service {

    private final SparseArray<FileOutputStream> ports = new SparseArray<>();

    private final GpService.Stub binder = new GpService.Stub() {
        @Override
        public int getPrinterConnectStatus(int printerId) {
            return ports.get(printerId) != null ? 3 : 0;
        }

        @Override
        public int openPort(int printerId, int portType, String address, int port) {
            if (ports.get(printerId) != null) {
                return ERROR_CODE.DEVICE_ALREADY_OPEN.ordinal();
            }
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                return ERROR_CODE.BLUETOOTH_IS_NOT_SUPPORT.ordinal();
            }
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                return ERROR_CODE.INVALID_BLUETOOTH_ADDRESS.ordinal();
            }
            sendStatus(printerId, 2);
            try {
                // This stub opens a file in the app's files directory in append mode, unlike the
                // Gprinter service, which connects to the printer over Bluetooth, so opening
                // succeeds for any well-formed address with no device in range.
                ports.put(printerId, new FileOutputStream(new File(getFilesDir(), "printer-" + address + ".bin"), true));
            } catch (IOException e) {
                sendStatus(printerId, 0);
                return ERROR_CODE.FAILED.ordinal();
            }
            sendStatus(printerId, 3);
            return ERROR_CODE.SUCCESS.ordinal();
        }

        @Override
        public int closePort(int printerId) {
            FileOutputStream out = ports.get(printerId);
            if (out != null) {
                ports.remove(printerId);
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                sendStatus(printerId, 0);
            }
            return ERROR_CODE.SUCCESS.ordinal();
        }

        @Override
        public int sendEscCommand(int printerId, String base64) {
            FileOutputStream out = ports.get(printerId);
            if (out == null) {
                return ERROR_CODE.PORT_IS_NOT_OPEN.ordinal();
            }
            try {
                // The decoded ESC/POS bytes are appended to that file and nothing is printed,
                // unlike the Gprinter service, which sends them to the printer.
                out.write(Base64.decode(base64, Base64.DEFAULT));
                out.flush();
                return ERROR_CODE.SUCCESS.ordinal();
            } catch (IOException e) {
                return ERROR_CODE.FAILED.ordinal();
            }
        }
    };

    private void sendStatus(int printerId, int status) {
        sendBroadcast(new Intent("action.connect.status").setPackage(getPackageName())
                .putExtra("connect.status", status).putExtra("printer.id", printerId));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        for (int i = 0; i < ports.size(); i++) {
            try {
                ports.valueAt(i).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ports.clear();
        super.onDestroy();
    }
}
