// Stand-in for the Gprinter SDK's EscCommand (a receipt printer, a device that is not here): own code
// written from the app's calls, building the standard ESC/POS bytes, text in GBK.
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * ESC/POS 指令的拼装
 */
public class EscCommand {

    public enum ENABLE {
        OFF, ON
    }

    public enum FONT {
        FONTA
    }

    public enum JUSTIFICATION {
        LEFT, CENTER
    }

    private Vector<Byte> command = new Vector<>();

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }

    /** ESC @ */
    public void addInitializePrinter() {
        add(0x1B, 0x40);
    }

    /** FS &：汉字模式 */
    public void addSelectKanjiMode() {
        add(0x1C, 0x26);
    }

    /** GS a n：自动状态返回 */
    public void addSetAutoSatusBack(ENABLE enable) {
        add(0x1D, 0x61, enable == ENABLE.ON ? 0xFF : 0x00);
    }

    /** ESC a n */
    public void addSelectJustification(JUSTIFICATION justification) {
        add(0x1B, 0x61, justification.ordinal());
    }

    /** ESC ! n：字体、加粗、倍高、倍宽、下划线 */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
        int n = font.ordinal();
        if (emphasized == ENABLE.ON) n |= 0x08;
        if (doubleHeight == ENABLE.ON) n |= 0x10;
        if (doubleWidth == ENABLE.ON) n |= 0x20;
        if (underline == ENABLE.ON) n |= 0x80;
        add(0x1B, 0x21, n);
    }

    public void addText(String text) {
        try {
            for (byte b : text.getBytes("GBK")) {
                command.add(b);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /** LF */
    public void addPrintAndLineFeed() {
        add(0x0A);
    }

    /** ESC d n */
    public void addPrintAndFeedLines(byte lines) {
        add(0x1B, 0x64, lines);
    }

    /** GS P x y */
    public void addSetHorAndVerMotionUnits(byte x, byte y) {
        add(0x1D, 0x50, x, y);
    }

    /** ESC $ nL nH */
    public void addSetAbsolutePrintPosition(short n) {
        add(0x1B, 0x24, n & 0xFF, (n >> 8) & 0xFF);
    }

    /** ESC p m t1 t2：钱箱脉冲 */
    public void addGeneratePlus(LabelCommand.FOOT foot, byte t1, byte t2) {
        add(0x1B, 0x70, foot.value, t1, t2);
    }

    /** DLE EOT 1：查询打印机状态 */
    public void addQueryPrinterStatus() {
        add(0x10, 0x04, 0x01);
    }

    /**
     * GS v 0：把图片按 width 点宽缩放后转为黑白点阵
     */
    public void addRastBitImage(Bitmap bitmap, int width, int mode) {
        if (bitmap == null) {
            return;
        }
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int rowBytes = (width + 7) / 8;
        add(0x1D, 0x76, 0x30, mode, rowBytes & 0xFF, rowBytes >> 8, height & 0xFF, height >> 8);
        for (int y = 0; y < height; y++) {
            for (int bx = 0; bx < rowBytes; bx++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = bx * 8 + bit;
                    if (x < width) {
                        int c = scaled.getPixel(x, y);
                        int gray = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
                        if (Color.alpha(c) > 127 && gray < 128) {
                            b |= 0x80 >> bit;
                        }
                    }
                }
                add(b);
            }
        }
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
