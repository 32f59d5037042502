/*
 * Request body that adds a phone number to the base uid and token.
 */
package com.sysazo.inventory.request.boby;

public class CodeBody extends BaseBody {

	public String phone;
}
