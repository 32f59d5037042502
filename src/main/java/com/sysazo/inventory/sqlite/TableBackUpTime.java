/*
 * Maps a row pairing a uid with the time of that user's last backup, which is stored as text.
 */
package com.sysazo.inventory.sqlite;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 备份时间表
 */
@Table(name = "tb_backup_time")
public class TableBackUpTime implements Serializable {

    @Column(name = "id", isId = true)
    private int id;//本地表ID
    @Column(name = "uid")
    private String uid;
    /**
     * Held as a String of milliseconds, so callers must parse it to a long before comparing or
     * doing arithmetic.
     */
    @Column(name = "time")
    private String time;//最后备份时间（毫秒）

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
