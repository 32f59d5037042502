/*
 * Maps an expense record to table tb_expend through xUtils annotations. It holds a type id, name,
 * icon, date, amount, remark and two int flags for deletion and backup. Every getter returns the
 * field as stored and every setter overwrites it, with no defaults or checks.
 */
package com.sysazo.inventory.sqlite;

import java.io.Serializable;
import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "tb_expend")
public class TableExpend implements Serializable{
	
	@Column(name = "uid")
	private String uid;

	/**
	 * groupId, not onlyID, is the table's id column, so rows are keyed on this int.
	 */
	@Column(name = "groupId",isId=true)
	private int groupId;
	
	@Column(name = "typeid")
	private String typeid;
	
	@Column(name = "onlyID")
	private String onlyID;
	
	@Column(name = "name")
	private String name;
	
	@Column(name = "icon")
	private String icon;
	
	/**
	 * 日期
	 */
	@Column(name = "dateStr")
	private Date dateStr;
	
	/**
	 * 支出金额
	 */
	@Column(name = "money")
	private Float money;
	
	/**
	 * 备注
	 */
	@Column(name = "remark")
	private String remark;
	
	/**
	 * 删除标识
	 */
	@Column(name = "isDelete")
	private int isDelete;
	
	/**
	 * 备份标识
	 */
	@Column(name = "isBackup")
	private int isBackup;
	
	

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * The onlyID column is read and written only through getExpendId and setExpendId; no accessor
	 * uses the name onlyID.
	 */
	public String getExpendId() {
		return onlyID;
	}

	public void setExpendId(String expendId) {
		this.onlyID = expendId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Date getDateStr() {
		return dateStr;
	}

	public void setDateStr(Date date) {
		this.dateStr = date;
	}

	/**
	 * money is a boxed Float and starts as null, so unboxing a getMoney result into a float before
	 * setMoney is called throws NullPointerException.
	 */
	public Float getMoney() {
		return money;
	}

	public void setMoney(Float money) {
		this.money = money;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * isDelete and isBackup are plain int flags that start at 0; the setters accept any int.
	 */
	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public int getIsBackup() {
		return isBackup;
	}

	public void setIsBackup(int isBackup) {
		this.isBackup = isBackup;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
