/*
 * Holds the reply to a send-verification-code request: a status flag and the code.
 */
package com.sysazo.inventory.request.model;

/**
 * 发送验证码返回
 */
public class Code {

    private boolean status;
    private String code;
}
