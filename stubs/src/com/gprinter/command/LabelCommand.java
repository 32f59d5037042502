// Stand-in for the Gprinter SDK's LabelCommand (a receipt printer, a device that is not here); only its FOOT enum is used.
package com.gprinter.command;

public class LabelCommand {

    /**
     * 钱箱接口引脚：F5 为 5 号脚
     */
    public enum FOOT {
        F5(1);

        final byte value;

        FOOT(int value) {
            this.value = (byte) value;
        }
    }
}
