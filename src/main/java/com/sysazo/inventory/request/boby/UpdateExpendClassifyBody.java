/*
 * Request body that sends a list of TableExpendClassify rows along with uid and token.
 */
package com.sysazo.inventory.request.boby;

import com.sysazo.inventory.sqlite.TableExpendClassify;

import java.util.ArrayList;

public class UpdateExpendClassifyBody extends BaseBody {

    public ArrayList<TableExpendClassify> data;
}
