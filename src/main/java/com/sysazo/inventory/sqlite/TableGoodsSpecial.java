/*
 * Maps a row of table tb_goodsSpecial through xUtils annotations, pairing a goodsId string with a
 * SpecificID string and its Specifics text, plus a UId, a creation time and a backup flag.
 * Accessors read and write the fields directly, with no defaults or checks.
 */
package com.sysazo.inventory.sqlite;

import java.io.Serializable;
import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "tb_goodsSpecial")
public class TableGoodsSpecial implements Serializable {

	/**
	 * 表id
	 */
	@Column(name = "id", isId = true)
	private int id;

	/**
	 * These isBackup accessors come before the isBackup field they use, which is declared further
	 * down; Java allows this, and member order does not change what they read or write.
	 */
	public int getIsBackup() {
		return isBackup;
	}

	public void setIsBackup(int isBackup) {
		this.isBackup = isBackup;
	}

	/**
	 * 唯一标识
	 */
	@Column(name = "onlyId")
	private String onlyId;
	// 用户Id
	@Column(name = "UId")
	private String UId;
	@Column(name = "Create_time")
	private Date Create_time;
	@Column(name = "goodsId")
	private String goodsId;
	@Column(name = "SpecificID")
	private String SpecificID;

	/**
	 * Field Specific maps to column Specifics; getSpecific and setSpecific use the field name.
	 */
	@Column(name = "Specifics")
	private String Specific;
	@Column(name = "isBackup")
	private int isBackup;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOnlyId() {
		return onlyId;
	}

	public void setOnlyId(String onlyId) {
		this.onlyId = onlyId;
	}

	public String getUId() {
		return UId;
	}

	public void setUId(String uId) {
		UId = uId;
	}

	public Date getCreate_time() {
		return Create_time;
	}

	public void setCreate_time(Date create_time) {
		Create_time = create_time;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getSpecificID() {
		return SpecificID;
	}

	public void setSpecificID(String specificID) {
		SpecificID = specificID;
	}

	public String getSpecific() {
		return Specific;
	}

	public void setSpecific(String specific) {
		Specific = specific;
	}

}
