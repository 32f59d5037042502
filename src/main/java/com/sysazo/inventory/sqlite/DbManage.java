/*
 * Opens the app's single xUtils SQLite database and keeps the handle in a static field that the
 * rest of the program shares, with one helper that drops a table through it. init builds a
 * DaoConfig that names the file, a folder under external storage and schema version 14. It
 * registers a listener that turns on write-ahead logging whenever the database is opened, and an
 * upgrade listener that adds the columns introduced after each older version. The handle is
 * assigned only at the end of init, so init must run before DropTable or any other use of manager.
 */
package com.sysazo.inventory.sqlite;

import android.os.Environment;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 数据库管理类
 */
public class DbManage {

    /**
     * Shared database handle. It stays null until init() assigns it the result of x.getDb, so
     * every caller relies on init having run first.
     */
    public static DbManager manager;

    /**
     * Each call builds a fresh config and overwrites manager with whatever x.getDb returns for it.
     */
    public static void init() {
        // The file lives in "/com.sysazo.manage/" under the path returned by
        // Environment.getExternalStorageDirectory(). The version number here is what the upgrade
        // listener receives as newVersion, so a new migration step only runs once this number is
        // raised.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("Manage.db")
                .setDbDir(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.sysazo.manage/"))
                .setDbVersion(14)
                // 开启wal
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // Write-ahead logging lets reads go on while a write is in progress. It is
                        // set in the open callback so it is applied each time the database is
                        // opened with this config.
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        // 从旧版本依次执行后续所有版本的升级
                        switch (oldVersion) {
                            // The cases have no break on purpose. Execution starts at the case
                            // equal to the stored version and falls through every later case in
                            // order. For example, a database at version 10 runs the steps under
                            // 10, 11, 12 and 13. A stored version with no matching case, such as
                            // 14, adds nothing. Adding a column means appending a case 14 at the
                            // bottom and raising setDbVersion to 15.
                            case 1:
                                try {
                                    db.addColumn(TableBatch.class,"explains");
                                } catch (DbException e) {
                                    // The failure is only printed, and the switch carries on into
                                    // the next case.
                                    e.printStackTrace();
                                }
                            case 2:
                                try {
                                    // Columns added in this switch must use the @Column name from
                                    // the entity class, because xUtils maps them by that name.
                                    db.addColumn(TableOrder.class,"delivery_type");//销售单配送方式
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            case 3:
                                //商品表 新增远程Id信息字段
                                try {
                                    db.addColumn(TableGoods.class, "catalogID");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                //采购入库单
                                try {
                                    // If one addColumn in a try block throws, for example because
                                    // the column already exists, the rest of that block is
                                    // skipped, but the next try block still runs. For example, if
                                    // "goodsCode" failed, "goodsBarcode" through "fonlyid" would
                                    // not be added here, yet "supplierLevel" would still be
                                    // attempted.
                                    db.addColumn(TableBatch.class, "goodsSpeci");
                                    db.addColumn(TableBatch.class, "goodsCode");
                                    db.addColumn(TableBatch.class, "goodsBarcode");
                                    db.addColumn(TableBatch.class, "Othercost");
                                    db.addColumn(TableBatch.class, "realPayMoney");
                                    // "discounts" is the column name; TableBatch maps it to a
                                    // field called discount.
                                    db.addColumn(TableBatch.class, "discounts");
                                    db.addColumn(TableBatch.class, "PayWay");
                                    db.addColumn(TableBatch.class, "payables");
                                    db.addColumn(TableBatch.class, "Prices1");
                                    db.addColumn(TableBatch.class, "Prices2");
                                    db.addColumn(TableBatch.class, "Prices3");
                                    db.addColumn(TableBatch.class, "Image");
                                    db.addColumn(TableBatch.class, "duedate");
                                    db.addColumn(TableBatch.class, "warehouseID");
                                    db.addColumn(TableBatch.class, "fonlyid");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                //供应商表

                                try {
                                    db.addColumn(TableSupplier.class, "supplierLevel");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                //客户表
                                try {
                                    db.addColumn(TableClient.class, "customerLevel");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                //销售单
                                try {
                                    db.addColumn(TableOrder.class, "PayWay");
                                    db.addColumn(TableOrder.class, "realReceive");
                                    db.addColumn(TableOrder.class, "discount");
                                    db.addColumn(TableOrder.class, "Debt");
                                    db.addColumn(TableOrder.class, "salenote");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            // Version 4 has no steps of its own and falls straight into the
                            // version 5 steps.
                            case 4:
                            case 5:
                            try {
                                // The same batch and config columns are attempted again under case
                                // 7. A database coming from version 5 or earlier reaches both
                                // attempts.
                                db.addColumn(TableBatch.class, "produceDate");
                                db.addColumn(TableBatch.class, "valideDate");
                                db.addColumn(TableBatch.class, "proCompany");
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            try {
                                db.addColumn(TableConfig.class, "validDay");
                                db.addColumn(TableConfig.class, "stockNum");
                                db.addColumn(TableConfig.class, "proCompanay");
                                db.addColumn(TableConfig.class, "supply");
                                db.addColumn(TableConfig.class, "produceDate");
                                db.addColumn(TableConfig.class, "validDate");
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                            // Both payback tables are in one try block, so if the customer table
                            // throws, the supplier table's isDelete is not attempted here.
                            case 6:
                                try {
                                    db.addColumn(TablePaybackCustom.class, "isDelete");
                                    db.addColumn(TablePaybackSupplier.class, "isDelete");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            case 7:
                                try {
                                    // This step repeats the version 5 columns, so databases
                                    // upgrading from version 6 or 7, which start below case 5,
                                    // still get them. A throw here ends only this try block, and
                                    // the expressInfo step after it still runs.
                                    db.addColumn(TableBatch.class, "produceDate");
                                    db.addColumn(TableBatch.class, "valideDate");
                                    db.addColumn(TableBatch.class, "proCompany");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    db.addColumn(TableConfig.class, "validDay");
                                    db.addColumn(TableConfig.class, "stockNum");
                                    db.addColumn(TableConfig.class, "proCompanay");
                                    db.addColumn(TableConfig.class, "supply");
                                    db.addColumn(TableConfig.class, "produceDate");
                                    db.addColumn(TableConfig.class, "validDate");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                //快递信息
                                try {
                                    db.addColumn(TableOrder.class,"expressInfo");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            case 8:
                                //手机号码
                                try {
                                    // Both mobilephone columns share one try block, so a failure
                                    // on the client table skips the address table.
                                    db.addColumn(TableClient.class,"mobilephone");
                                    db.addColumn(TableAddress.class,"mobilephone");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            case 9:
                                try {
                                    db.addColumn(TableBatch.class, "receivableType");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            case 10:
                                //首次进入配置
                                try {
                                    db.addColumn(TableConfig.class, "purchase_date");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            case 11:
                                //备份字段
                                try {
                                    // Seven tables share one try block. A throw on any one of them
                                    // leaves every later table in this list without isBackup.
                                    db.addColumn(TableGoodsCatalog.class, "isBackup");
                                    db.addColumn(TableGoodsSpecial.class, "isBackup");
                                    db.addColumn(TableBarcode.class, "isBackup");
                                    db.addColumn(TableWareHouse.class, "isBackup");
                                    db.addColumn(TablePaybackSupplier.class, "isBackup");
                                    db.addColumn(TablePaybackCustom.class, "isBackup");
                                    db.addColumn(TableConfig.class, "isBackup");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            case 12:
                                try {
                                    db.addColumn(TableOrderGoods.class, "paid");
                                    db.addColumn(TableOrderGoods.class, "custom_id");
                                }catch (DbException e){
                                    e.printStackTrace();
                                }
                            // The newest step. It is the only one run for a database stored at
                            // version 13.
                            case 13:
                                try {
                                    db.addColumn(TableOrderGoods.class, "sellPrice");
                                }catch (DbException e){
                                    e.printStackTrace();
                                }
                        }
                    }
                });
        // manager is set only after x.getDb returns with this config.
        manager = x.getDb(daoConfig);
    }
    /**
     * Drops the table mapped by the given entity class through the shared manager. A DbException
     * is printed and swallowed, so the caller gets no sign of failure. If init has not run,
     * manager is still null and the call throws NullPointerException.
     */
    public static void DropTable(Class<?> name){
        try {
            manager.dropTable(name);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
