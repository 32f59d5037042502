/*
 * Builds a BackupsBody holding one local table's rows for the current user, choosing the table by
 * an integer type. Rows are read through DbManage, each is copied into its matching model class,
 * and the model is appended to tabBeans. The row filter depends on two SPUtils values. The first
 * is the user id stored under "用户id". The second is the isFirstBackup flag: when it is 1, all of
 * the user's rows are selected; otherwise only rows whose isBackup is not 1. Unless isService is
 * true, each row is flagged isBackup = 1 and written back with saveOrUpdate while the body is
 * being built. A null result comes either from a null query result or from an exception that is
 * handed to CrashService.
 */
package com.sysazo.inventory.util;

import android.content.Context;
import android.content.Intent;

import com.sysazo.inventory.model.AddressModel;
import com.sysazo.inventory.model.BatchModel;
import com.sysazo.inventory.model.ClientModel;
import com.sysazo.inventory.model.ExpendModel;
import com.sysazo.inventory.model.GoodsBarcodeModel;
import com.sysazo.inventory.model.GoodsCatalogModel;
import com.sysazo.inventory.model.GoodsModel;
import com.sysazo.inventory.model.GoodsSpecialModel;
import com.sysazo.inventory.model.OrderGoodsModel;
import com.sysazo.inventory.model.OrderModel;
import com.sysazo.inventory.model.PaybackCustomModel;
import com.sysazo.inventory.model.PaybackSupplierModel;
import com.sysazo.inventory.model.ReceivableTypeModel;
import com.sysazo.inventory.model.SupplierModel;
import com.sysazo.inventory.model.UserConfigModel;
import com.sysazo.inventory.model.WarehouseModel;
import com.sysazo.inventory.request.boby.BackupsBody;
import com.sysazo.inventory.service.CrashService;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.sqlite.TableBarcode;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.sqlite.TableConfig;
import com.sysazo.inventory.sqlite.TableExpend;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableGoodsCatalog;
import com.sysazo.inventory.sqlite.TableGoodsSpecial;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.sqlite.TablePaybackCustom;
import com.sysazo.inventory.sqlite.TablePaybackSupplier;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.sqlite.TableWareHouse;

import java.util.List;

/**
 * 此类用来组织备份数据
 */
public class BackupsData {
	/**
	 * Returns a body for the given type, or null when the query returns null or any step throws.
	 * Because of this, callers cannot tell "nothing found" from "failed" by the return value
	 * alone. Types 8, 9 and any value outside the switch fall to default and return a body whose
	 * tabBeans gets nothing added.
	 */
	public static BackupsBody getBackupsData(boolean isService, Context mContext, int type) {
		try {
			BackupsBody backupsBody = new BackupsBody();
			// The table type is sent as a string, so type 7 becomes "7".
			backupsBody.tableType = type + "";
			Logger.myLog().e("-------" + type);
			// Cases 1 to 7 also set the model's isBackup to "1" and repair blank uids on the local
			// row. Cases 10 to 16 do neither. Cases 17 and 18 set an integer isBackup on the model
			// unconditionally.
			switch (type) {
			case 1: // backups goods
				// The filter is built by text concatenation. With user id "u1" and isFirstBackup 1
				// it reads uid = 'u1'. With isFirstBackup 0 it reads uid = 'u1' and isBackup != 1,
				// so only rows not yet flagged are sent.
				List<TableGoods> listGoods = DbManage.manager
						.selector(TableGoods.class)
						.expr("uid = '" + SPUtils.get(mContext, "用户id", "") + (((int) SPUtils.get(mContext, "isFirstBackup", 1) == 1 ? "'" : "' and isBackup != 1")))
						.findAll();
				// Only a null list nulls the body. An empty list returns the body with no beans,
				// unlike case 10.
				if (listGoods != null) {
					for (TableGoods _goods : listGoods) {
						// The row is flagged before it is cloned, so the model copies isBackup = 1
						// as well. The flag then reaches the database through the saveOrUpdate at
						// the end of the loop.
						if (!isService) {
							_goods.setIsBackup(1);
						}
						GoodsModel model = new GoodsModel();
						model.clone(_goods);
						// The model's uid is replaced by the body's uid, whatever the cloned row
						// held.
						model.uid=backupsBody.uid;
						if (!isService) {
							model.isBackup = "1";
						}
						backupsBody.tabBeans.add(model);

						// The row's uid is repaired only after the model was added. An empty uid
						// or the literal "100" is replaced by the stored user id, which itself
						// defaults to "100" when no id is stored. This fix-up affects only the
						// local row, not the model already queued.
						if (Util.isEmpty(_goods.getUid())) {
							_goods.setUid((String) SPUtils.get(mContext, "用户id", "100"));
						} else {
							if ("100".equals(_goods.getUid())) {
								_goods.setUid((String) SPUtils.get(mContext, "用户id", "100"));
							}
						}
						// Saves the flag and any uid repair for every row, including when
						// isService is true; in that case only the uid repair can change the row.
						DbManage.manager.saveOrUpdate(_goods);
					}
				} else {
					// Setting the body to null here makes the method return null for this type.
					backupsBody = null;
				}
				break;
			case 2:// backups batch
				// Cases 2 to 6 repeat the goods pattern exactly, differing only in table and model
				// class.
				List<TableBatch> listBatch = DbManage.manager
						.selector(TableBatch.class)
						.expr("uid = '" + SPUtils.get(mContext, "用户id", "") + (((int) SPUtils.get(mContext, "isFirstBackup", 1) == 1 ? "'" : "' and isBackup != 1")))
						.findAll();
				if (listBatch != null) {
					for (TableBatch _batch : listBatch) {
						if (!isService) {
							_batch.setIsBackup(1);
						}
						BatchModel model = new BatchModel();
						model.clone(_batch);
						model.uid=backupsBody.uid;
						if (!isService) {
							model.isBackup = "1";
						}
						backupsBody.tabBeans.add(model);

						if (Util.isEmpty(_batch.getUid())) {
							_batch.setUid((String) SPUtils.get(mContext, "用户id", "100"));
						} else {
							if ("100".equals(_batch.getUid())) {
								_batch.setUid((String) SPUtils.get(mContext, "用户id", "100"));
							}
						}
						DbManage.manager.saveOrUpdate(_batch);
					}
				} else {
					backupsBody = null;
				}
				break;
			case 3:// backups supplier
				List<TableSupplier> listSupplier = DbManage.manager
						.selector(TableSupplier.class)
						.expr("uid = '" + SPUtils.get(mContext, "用户id", "") + (((int) SPUtils.get(mContext, "isFirstBackup", 1) == 1 ? "'" : "' and isBackup != 1")))
						.findAll();
				if (listSupplier != null) {
					for (TableSupplier _supplier : listSupplier) {
						if (!isService) {
							_supplier.setIsBackup(1);
						}
						SupplierModel model = new SupplierModel();
						model.clone(_supplier);
						model.uid=backupsBody.uid;
						if (!isService) {
							model.isBackup = "1";
						}
						backupsBody.tabBeans.add(model);

						if (Util.isEmpty(_supplier.getUid())) {
							_supplier.setUid((String) SPUtils.get(mContext, "用户id", "100"));
						} else {
							if ("100".equals(_supplier.getUid())) {
								_supplier.setUid((String) SPUtils.get(mContext, "用户id", "100"));
							}
						}
						DbManage.manager.saveOrUpdate(_supplier);
					}
				} else {
					backupsBody = null;
				}
				break;
			case 4:// backups client
				List<TableClient> listClient = DbManage.manager
						.selector(TableClient.class)
						.expr("uid = '" + SPUtils.get(mContext, "用户id", "") + (((int) SPUtils.get(mContext, "isFirstBackup", 1) == 1 ? "'" : "' and isBackup != 1")))
						.findAll();
				if (listClient != null) {
					for (TableClient _client : listClient) {
						if (!isService) {
							_client.setIsBackup(1);
						}
						ClientModel model = new ClientModel();
						model.clone(_client);
						model.uid=backupsBody.uid;
						if (!isService) {
							model.isBackup = "1";
						}
						backupsBody.tabBeans.add(model);

						if (Util.isEmpty(_client.getUid())) {
							_client.setUid((String) SPUtils.get(mContext, "用户id", "100"));
						} else {
							if ("100".equals(_client.getUid())) {
								_client.setUid((String) SPUtils.get(mContext, "用户id", "100"));
							}
						}
						DbManage.manager.saveOrUpdate(_client);
					}
				} else {
					backupsBody = null;
				}
				break;
			case 5:// backups address
				List<TableAddress> listAddress = DbManage.manager
						.selector(TableAddress.class)
						.expr("uid = '" + SPUtils.get(mContext, "用户id", "") + (((int) SPUtils.get(mContext, "isFirstBackup", 1) == 1 ? "'" : "' and isBackup != 1")))
						.findAll();
				if (listAddress != null) {
					for (TableAddress _address : listAddress) {
						if (!isService) {
							_address.setIsBackup(1);
						}
						AddressModel model = new AddressModel();
						model.clone(_address);
						model.uid=backupsBody.uid;
						if (!isService) {
							model.isBackup = "1";
						}
						backupsBody.tabBeans.add(model);

						if (Util.isEmpty(_address.getUid())) {
							_address.setUid((String) SPUtils.get(mContext, "用户id", "100"));
						} else {
							if ("100".equals(_address.getUid())) {
								_address.setUid((String) SPUtils.get(mContext, "用户id", "100"));
							}
						}
						DbManage.manager.saveOrUpdate(_address);
					}
				} else {
					backupsBody = null;
				}
				break;
			case 6:// backups order
				List<TableOrder> listOrder = DbManage.manager
						.selector(TableOrder.class)
						.expr("uid = '" + SPUtils.get(mContext, "用户id", "") + (((int) SPUtils.get(mContext, "isFirstBackup", 1) == 1 ? "'" : "' and isBackup != 1")))
						.findAll();
				if (listOrder != null) {
					for (TableOrder _order : listOrder) {
						if (!isService) {
							_order.setIsBackup(1);
						}
						OrderModel model = new OrderModel();
						model.clone(_order);
						model.uid=backupsBody.uid;
						if (!isService) {
							model.isBackup = "1";
						}
						backupsBody.tabBeans.add(model);

						if (Util.isEmpty(_order.getUid())) {
							_order.setUid((String) SPUtils.get(mContext, "用户id", "100"));
						} else {
							if ("100".equals(_order.getUid())) {
								_order.setUid((String) SPUtils.get(mContext, "用户id", "100"));
							}
						}
						DbManage.manager.saveOrUpdate(_order);
					}
				} else {
					backupsBody = null;
				}
				break;
			case 7:// backups order_goods
				List<TableOrderGoods> listOrderGoods = DbManage.manager
						.selector(TableOrderGoods.class)
						.expr("uid = '" + SPUtils.get(mContext, "用户id", "") + (((int) SPUtils.get(mContext, "isFirstBackup", 1) == 1 ? "'" : "' and isBackup != 1")))
						.findAll();
				if (listOrderGoods != null) {
					// Before cloning, each order line gets derived per-unit values and the
					// customer of its order.
					for (TableOrderGoods _OrderGood : listOrderGoods) {
						// 由总额和数量计算单价
						_OrderGood.setSellPrice((_OrderGood.getSales_volume() / _OrderGood.getNumber()) + "");
						// The paid field becomes good_cost divided by number, the same way
						// sellPrice is derived. For example, a cost of 30 over 3 units gives 10.
						// Both derived values are also persisted by the saveOrUpdate below.
						_OrderGood.setPaid((_OrderGood.getGood_cost() / _OrderGood.getNumber()) + "");
						// Looks up the order whose onlyId equals this line's order_id. When no
						// order matches, the line keeps its existing custom_id.
						TableOrder temp = DbManage.manager.selector(TableOrder.class).where("onlyId", "=", _OrderGood.getOrder_id()).findFirst();
						if (temp != null) {
							_OrderGood.setCustom_id(temp.getCustom_id());
						}

						if (!isService) {
							_OrderGood.setIsBackup(1);
						}
						OrderGoodsModel model = new OrderGoodsModel();
						model.clone(_OrderGood);
						model.uid=backupsBody.uid;
						if (!isService) {
							model.isBackup = "1";
						}
						backupsBody.tabBeans.add(model);

						if (Util.isEmpty(_OrderGood.getUid())) {
							_OrderGood.setUid((String) SPUtils.get(mContext, "用户id", "100"));
						} else {
							if ("100".equals(_OrderGood.getUid())) {
								_OrderGood.setUid((String) SPUtils.get(mContext, "用户id", "100"));
							}
						}
						
						// 防错处理：uid 为 "100" 或空时重新设置
						if (_OrderGood.getUid().equals("100") || _OrderGood.getUid().equals("")) {
							_OrderGood.setUid((String) SPUtils.get(mContext, "用户id", "100"));
						}
						
						DbManage.manager.saveOrUpdate(_OrderGood);
					}
				} else {
					backupsBody = null;
				}
				break;
			case 10:// backups config
				List<TableConfig> listConfig = DbManage.manager
						.selector(TableConfig.class)
						.expr("uid = '" + SPUtils.get(mContext, "用户id", "") + (((int) SPUtils.get(mContext, "isFirstBackup", 1) == 1 ? "'" : "' and isBackup != 1")))
						.findAll();
				// Only this case treats an empty result as "nothing to back up" and returns null,
				// so a user with no config rows gets null rather than an empty body.
				if (listConfig != null && listConfig.size() > 0) {
					for (TableConfig _config : listConfig) {
						if (!isService) {
							_config.setIsBackup(1);
						}
						UserConfigModel model = new UserConfigModel();
						// No isBackup is set on the config model here; it carries whatever the
						// clone copied, which is 1 only when the row was flagged above.
						model.clone(_config);
						model.uid=backupsBody.uid;
						backupsBody.tabBeans.add(model);

						DbManage.manager.saveOrUpdate(_config);
					}
				} else {
					backupsBody = null;
				}
				break;
			case 11:// backups goods_catalog
				// Cases 11 to 18 filter on the UId column and skip the uid repair step, so rows
				// with a blank uid are sent and saved unchanged.
				List<TableGoodsCatalog> listGoodsCatalog = DbManage.manager
						.selector(TableGoodsCatalog.class)
						.expr("UId = '" + SPUtils.get(mContext, "用户id", "") + (((int) SPUtils.get(mContext, "isFirstBackup", 1) == 1 ? "'" : "' and isBackup != 1")))
						.findAll();
				if (listGoodsCatalog != null) {
					for (TableGoodsCatalog _goodsCatalog : listGoodsCatalog) {
						if (!isService) {
							_goodsCatalog.setIsBackup(1);
						}
						GoodsCatalogModel model = new GoodsCatalogModel();
						model.clone(_goodsCatalog);
						model.uid=backupsBody.uid;
						backupsBody.tabBeans.add(model);

						DbManage.manager.saveOrUpdate(_goodsCatalog);
					}
				} else {
					backupsBody = null;
				}
				break;
			case 12:// backups goods_special
				List<TableGoodsSpecial> listGoodsSpecial = DbManage.manager
						.selector(TableGoodsSpecial.class)
						.expr("UId = '" + SPUtils.get(mContext, "用户id", "") + (((int) SPUtils.get(mContext, "isFirstBackup", 1) == 1 ? "'" : "' and isBackup != 1")))
						.findAll();
				if (listGoodsSpecial != null) {
					for (TableGoodsSpecial _goodsSpecial : listGoodsSpecial) {
						if (!isService) {
							_goodsSpecial.setIsBackup(1);
						}
						GoodsSpecialModel model = new GoodsSpecialModel();
						model.clone(_goodsSpecial);
						model.uid=backupsBody.uid;
						backupsBody.tabBeans.add(model);

						DbManage.manager.saveOrUpdate(_goodsSpecial);
					}
				} else {
					backupsBody = null;
				}
				break;
			case 13:// backups barcode
				List<TableBarcode> listBarcode = DbManage.manager
						.selector(TableBarcode.class)
						.expr("UId = '" + SPUtils.get(mContext, "用户id", "") + (((int) SPUtils.get(mContext, "isFirstBackup", 1) == 1 ? "'" : "' and isBackup != 1")))
						.findAll();
				if (listBarcode != null) {
					for (TableBarcode _barcode : listBarcode) {
						// Here the model is created before the flag is set, but clone still runs
						// after the flag, so the copied value matches the other cases.
						GoodsBarcodeModel model = new GoodsBarcodeModel();
						if(!isService){
							_barcode.setIsBackup(1);
						}
						model.clone(_barcode);
						model.uid=backupsBody.uid;
						backupsBody.tabBeans.add(model);

						DbManage.manager.saveOrUpdate(_barcode);
					}
				} else {
					backupsBody = null;
				}
				break;
			case 14:// backups warehouse
				List<TableWareHouse> listWareHouse = DbManage.manager
						.selector(TableWareHouse.class)
						.expr("UId = '" + SPUtils.get(mContext, "用户id", "") + (((int) SPUtils.get(mContext, "isFirstBackup", 1) == 1 ? "'" : "' and isBackup != 1")))
						.findAll();
				if (listWareHouse != null) {
					for (TableWareHouse _wareHouse : listWareHouse) {
						if (!isService) {
							_wareHouse.setIsBackup(1);
						}
						WarehouseModel model = new WarehouseModel();
						model.clone(_wareHouse);
						model.uid=backupsBody.uid;
						backupsBody.tabBeans.add(model);

						DbManage.manager.saveOrUpdate(_wareHouse);
					}
				} else {
					backupsBody = null;
				}
				break;
			case 15:// backups paybackSupplier
				List<TablePaybackSupplier> listPaybackSupplier = DbManage.manager
						.selector(TablePaybackSupplier.class)
						.expr("UId = '" + SPUtils.get(mContext, "用户id", "") + (((int) SPUtils.get(mContext, "isFirstBackup", 1) == 1 ? "'" : "' and isBackup != 1")))
						.findAll();
				if (listPaybackSupplier != null) {
					for (TablePaybackSupplier _paybackSupplier : listPaybackSupplier) {
						if (!isService) {
							_paybackSupplier.setIsBackup(1);
						}
						PaybackSupplierModel model = new PaybackSupplierModel();
						model.clone(_paybackSupplier);
						model.uid=backupsBody.uid;
						backupsBody.tabBeans.add(model);

						DbManage.manager.saveOrUpdate(_paybackSupplier);
					}
				} else {
					backupsBody = null;
				}
				break;
			case 16:// backups paybackClient
				List<TablePaybackCustom> listPaybackCustomer = DbManage.manager
						.selector(TablePaybackCustom.class)
						.expr("UId = '" + SPUtils.get(mContext, "用户id", "") + (((int) SPUtils.get(mContext, "isFirstBackup", 1) == 1 ? "'" : "' and isBackup != 1")))
						.findAll();
				if (listPaybackCustomer != null) {
					for (TablePaybackCustom _paybackCustomer : listPaybackCustomer) {
						if (!isService) {
							_paybackCustomer.setIsBackup(1);
						}
						PaybackCustomModel model = new PaybackCustomModel();
						model.clone(_paybackCustomer);
						model.uid=backupsBody.uid;
						backupsBody.tabBeans.add(model);

						DbManage.manager.saveOrUpdate(_paybackCustomer);
					}
				} else {
					backupsBody = null;
				}
				break;
			case 17:// backups receivableType
				List<TableReceivableType> listreceivableType = DbManage.manager
						.selector(TableReceivableType.class)
						.expr("UId = '" + SPUtils.get(mContext, "用户id", "") + (((int) SPUtils.get(mContext, "isFirstBackup", 1) == 1 ? "'" : "' and isBackup != 1")))
						.findAll();
				if (listreceivableType != null) {
					for (TableReceivableType _receivableType : listreceivableType) {
						if (!isService) {
							_receivableType.setIsBackup(1);
						}
						ReceivableTypeModel model = new ReceivableTypeModel();
						model.clone(_receivableType);
						model.uid=backupsBody.uid;
						// The receivable-type model is marked 1 even when isService is true, while
						// the local row stays unflagged in that mode.
						model.isBackup=1;
						backupsBody.tabBeans.add(model);

						DbManage.manager.saveOrUpdate(_receivableType);
					}
				} else {
					backupsBody = null;
				}
				break;
			case 18:// backups expend
				List<TableExpend> listExpend = DbManage.manager
						.selector(TableExpend.class)
						.expr("UId = '" + SPUtils.get(mContext, "用户id", "") + (((int) SPUtils.get(mContext, "isFirstBackup", 1) == 1 ? "'" : "' and isBackup != 1")))
						.findAll();
				if (listExpend != null) {
					for (TableExpend _expend : listExpend) {
						if (!isService) {
							_expend.setIsBackup(1);
						}
						ExpendModel model = new ExpendModel();
						model.clone(_expend);
						model.uid=backupsBody.uid;
						// As in case 17, the expend model always carries isBackup 1, independent
						// of the row's stored flag.
						model.isBackup=1;
						backupsBody.tabBeans.add(model);

						DbManage.manager.saveOrUpdate(_expend);
					}
				} else {
					backupsBody = null;
				}
				break;
			default:break;
			}
			// For matched types this is either the filled body or null set by that case's empty or
			// null check.
			return backupsBody;
		}catch (Exception ex){
			// Any exception, including one from a query or saveOrUpdate partway through a loop, is
			// passed to CrashService as the "ex" extra. Rows already saved before the failure stay
			// flagged.
			Intent i=new Intent(mContext, CrashService.class);
			i.putExtra("ex",ex);
			mContext.startService(i);
			return null;
		}
	}
}
