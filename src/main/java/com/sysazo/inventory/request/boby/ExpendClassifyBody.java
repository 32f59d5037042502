/*
 * Request body with nothing beyond the inherited uid and token fields.
 */
package com.sysazo.inventory.request.boby;

public class ExpendClassifyBody extends BaseBody {
}
