/*
 * Copies a receivable type between its TableReceivableType row and public fields in both
 * directions. Unlike the other models here, the fields keep the row's own types, so no parsing
 * takes place.
 */
package com.sysazo.inventory.model;

import com.sysazo.inventory.sqlite.TableReceivableType;

public class ReceivableTypeModel {
    public int id;
    public String onlyId;
    public String receivableName="";//收款方式名称
    public int isBackup; //是否已经备份
    public int isDelete;//是否删除
    public String uid;//所属用户


    public void clone(TableReceivableType model) {
        // The database id is copied both ways, so cloneTable returns a row carrying the same id.
        id = model.getId();
        onlyId = model.getOnlyId();
        receivableName = model.getReceivableName();
        isDelete = model.getIsDelete();
        isBackup = model.getIsBackup();
        uid = model.getUId();
    }

    public TableReceivableType cloneTable() {
        TableReceivableType model = new TableReceivableType();
        model .setId(id);
        model.setOnlyId(onlyId);
        model.setReceivableName(receivableName);
        model.setIsBackup(isBackup);
        model.setIsDelete(isDelete);
        model.setUId(uid);
        return model;
    }
}
