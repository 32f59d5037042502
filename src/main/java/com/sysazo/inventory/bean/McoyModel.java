/*
 * Holds one process-wide mutable static flag, isTob, which starts true.
 */
package com.sysazo.inventory.bean;

public class McoyModel {

    public static boolean isTob=true;

}
