/*
 * Restores a batch of downloaded data sections into the local SQLite tables inside one database
 * transaction. The caller passes a list of section wrappers, and each wrapper is matched by its
 * concrete type. Each item in a section is turned into a table row with cloneTable and replaces
 * any stored row that has the same onlyId. The batch, client, address, order and order-goods
 * sections also derive fields from rows that are already stored, so the order of sections in the
 * list changes the result. Progress is posted to the calling activity's notification and dialog as
 * each section starts.
 */
package com.sysazo.inventory.util;

import android.content.Context;

import com.sysazo.inventory.activity.PersonActivity;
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
import com.sysazo.inventory.model.SynchronAddressModel;
import com.sysazo.inventory.model.SynchronBatchModel;
import com.sysazo.inventory.model.SynchronClientModel;
import com.sysazo.inventory.model.SynchronExpendModel;
import com.sysazo.inventory.model.SynchronGoodsBarcodeModel;
import com.sysazo.inventory.model.SynchronGoodsCatalogModel;
import com.sysazo.inventory.model.SynchronGoodsModel;
import com.sysazo.inventory.model.SynchronGoodsSpecialModel;
import com.sysazo.inventory.model.SynchronOrderGoodsModel;
import com.sysazo.inventory.model.SynchronOrderModel;
import com.sysazo.inventory.model.SynchronPaybackCustomModel;
import com.sysazo.inventory.model.SynchronPaybackSupplierModel;
import com.sysazo.inventory.model.SynchronReceivableTypeModel;
import com.sysazo.inventory.model.SynchronSupplierModel;
import com.sysazo.inventory.model.SynchronUserConfigModel;
import com.sysazo.inventory.model.SynchronWarehouseModel;
import com.sysazo.inventory.model.UserConfigModel;
import com.sysazo.inventory.model.WarehouseModel;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 同步数据库处理
 */
public class SynchronData {
	/**
	 * Index of the section being applied, used only to compute the progress percentage. Each
	 * branch writes it just before posting its Runnable, and the Runnable reads this shared static
	 * field when it runs on the UI thread.
	 */
	private static int type = 1;

	/**
	 * Applies every recognised section in list order and commits them together. The context must
	 * be a PersonActivity, because its notification builder, notification manager and dialog
	 * receive the progress. Any exception from the database layer or the model conversions is
	 * passed to the caller, and then nothing from this call is committed.
	 */
	public static void setSynchronData(final ArrayList<Object> synchronListModel,final Context context) throws Exception {
		// The cast throws ClassCastException for any other Context, and that happens before the
		// transaction is opened.
		final PersonActivity personActivity = (PersonActivity) context;
		// Opened here and closed in the finally block, so every save and delete below belongs to
		// one unit that either commits fully or is rolled back.
		DbManage.manager.getDatabase().beginTransaction();
		try {
		// Elements whose type matches no branch below are skipped without error. A section type
		// that appears twice in the list is applied twice.
		for (Object object : synchronListModel) {
			if (object instanceof SynchronGoodsModel) {
				// The percentage is (type + 18) * 2, so this goods section shows (1 + 18) * 2 =
				// 38%.
				type = 1;
				// UI updates are posted to the main thread, so the database work here can run off
				// it. Notification id 2 is reused by every section, so each post replaces the same
				// notification and does not add a new one.
				personActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						personActivity.mBuilder
								.setProgress(100, (type + 18) * 2, false)
								.setContentText((type + 18) * 2 + "%")
								.setContentTitle("正在恢复您的数据");
						personActivity.mNotifyManager.notify(2, personActivity.mBuilder.build());
						personActivity.dialogUtil.setProgressMsg("已完成" + (type + 18) * 2 + "%");
					}
				});
				SynchronGoodsModel synchronGoodsModel = (SynchronGoodsModel) object;
				// A null or empty content list leaves the goods table untouched.
				ArrayList<GoodsModel> models = synchronGoodsModel.getContent();
				if (models != null && models.size() > 0) {
					for (GoodsModel goodsModel : models) {
						TableGoods tableGoods = goodsModel.cloneTable();
						// Finds the stored row with the same onlyId. Goods, supplier, catalog,
						// special, barcode, warehouse and payback rows are matched this way, and
						// only the first match is replaced.
						TableGoods tableGoods2 = DbManage.manager.selector(TableGoods.class).where("onlyId", "=", tableGoods.getOnlyId()).findFirst();
						if(tableGoods2 != null) {
							// The stored row is deleted and the incoming row is saved in its
							// place. The save depends on the stored row's onlyId, which equals the
							// incoming onlyId because the lookup matched on it.
							DbManage.manager.delete(tableGoods2);
							 
							 if(!Util.isEmpty(tableGoods2.getOnlyId())) {
								 DbManage.manager.save(tableGoods);
							}
						} else {
							 // An incoming row with an empty onlyId is never saved, so such items
							 // are dropped.
							 if(!Util.isEmpty(tableGoods.getOnlyId())) {
								DbManage.manager.save(tableGoods);
							}
						}
					}
				}
			} else if (object instanceof SynchronBatchModel) {
				// Batch section progress: (2 + 18) * 2 = 40%.
				type = 2;
				personActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						personActivity.mBuilder
								.setProgress(100, (type + 18) * 2, false)
								.setContentText((type + 18) * 2 + "%")
								.setContentTitle("正在恢复您的数据");
						personActivity.mNotifyManager.notify(2, personActivity.mBuilder.build());
						personActivity.dialogUtil.setProgressMsg("已完成" + (type + 18) * 2 + "%");
					}
				});
				SynchronBatchModel synchronBatchModel = (SynchronBatchModel) object;
				ArrayList<BatchModel> updataModels = synchronBatchModel.getContent();
				if (updataModels != null && updataModels.size() > 0) {
					for (BatchModel model : updataModels) {
						 TableBatch tableBatch = model.cloneTable();
						 TableBatch tableBatch2 = DbManage.manager.selector(TableBatch.class).where("onlyId", "=", tableBatch.getOnlyId()).findFirst();
						 // The goods name is copied from the goods row already in the database. If
						 // the goods section has not been applied yet, or the goods id is unknown,
						 // the name is set to an empty string.
						 TableGoods tableGoods = DbManage.manager.selector(TableGoods.class).where("onlyId", "=", tableBatch.getGoods_id()).findFirst();
						 // The purchase total is recomputed from price times quantity and rounded
						 // to two decimals. For example, price 1.333 and number 3 give 3.999,
						 // which is 399.9 after multiplying by 100, rounds to 400 and becomes 4.0.
						 tableBatch.setPurchase_totle_price(Math.round(tableBatch.getPurchase_price() * tableBatch.getPurchase_number() * 100)/100f);
						 if (tableGoods != null) {
							 tableBatch.setGoodName(tableGoods.getName());
						 } else {
							 tableBatch.setGoodName("");
						 }
						if(tableBatch2 != null) {
							 // A stored image is carried over when the incoming batch has none, so
							 // a restore does not clear an image saved locally.
							 if(tableBatch2.getImage() != null && !Util.isEmpty(tableBatch2.getImage()) && Util.isEmpty(tableBatch.getImage())) {
			                     tableBatch.setImage(tableBatch2.getImage());
			                 }
							 // Same replace-by-onlyId step as the goods section, done after the
							 // image and name have been merged into the incoming row.
							 DbManage.manager.delete(tableBatch2);
							 if(!Util.isEmpty(tableBatch2.getOnlyId())) {
								 DbManage.manager.save(tableBatch);
							 }
						} else {
							// Applies only to a batch that has no stored row and negative stock.
							// Such a batch is looked up through its fonlyid reference.
							if (tableBatch.getStock_number() < 0) {
								 TableBatch tableBatch3 = (TableBatch) DbManage.manager.selector(TableBatch.class).where("onlyId", "=", tableBatch.getFonlyid()).findFirst();
								 // When the referenced batch exists, the incoming batch is flagged
								 // isDelete = 1 before it is saved below. When the reference is
								 // missing, the flag is left as it came in.
								 if(tableBatch3 != null) {
									 if(Math.abs(tableBatch.getStock_number()) > Math.abs(tableBatch3.getStock_number())) {
		                                 tableBatch.setIsDelete(1);
		                             } else {
		                                 tableBatch.setIsDelete(1);
		                             }
								 }
							}
							if(!Util.isEmpty(tableBatch.getOnlyId())) {
								DbManage.manager.save(tableBatch);
							}
						}
					}
				}
			} else if (object instanceof SynchronSupplierModel) {
				// Supplier section progress: (3 + 18) * 2 = 42%.
				type = 3;
				personActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						personActivity.mBuilder
								.setProgress(100, (type + 18) * 2, false)
								.setContentText((type + 18) * 2 + "%")
								.setContentTitle("正在恢复您的数据");
						personActivity.mNotifyManager.notify(2, personActivity.mBuilder.build());
						personActivity.dialogUtil.setProgressMsg("已完成" + (type + 18) * 2 + "%");
					}
				});
				SynchronSupplierModel synchronSupplierModel = (SynchronSupplierModel) object;
				ArrayList<SupplierModel> supplierModels = synchronSupplierModel.getContent();
				if (supplierModels != null && supplierModels.size() > 0) {
					for (SupplierModel model : supplierModels) {
						 TableSupplier tableSupplier = model.cloneTable();
						 TableSupplier tableSupplier2 = DbManage.manager.selector(TableSupplier.class).where("onlyId", "=", tableSupplier.getOnlyId()).findFirst();
						if(tableSupplier2 != null) {
							 DbManage.manager.delete(tableSupplier2);
							 if(!Util.isEmpty(tableSupplier2.getOnlyId())) {
								 DbManage.manager.save(tableSupplier);
							 }
						} else {
							if(!Util.isEmpty(tableSupplier.getOnlyId())) {
								 DbManage.manager.save(tableSupplier);
							}
						}
					}
				}
			} else if (object instanceof SynchronClientModel) {
				// Client section progress: (4 + 18) * 2 = 44%.
				type = 4;
				personActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						personActivity.mBuilder
								.setProgress(100, (type + 18) * 2, false)
								.setContentText((type + 18) * 2 + "%")
								.setContentTitle("正在恢复您的数据");
						personActivity.mNotifyManager.notify(2, personActivity.mBuilder.build());
						personActivity.dialogUtil.setProgressMsg("已完成" + (type + 18) * 2 + "%");
					}
				});
				SynchronClientModel synchronClientModel = (SynchronClientModel) object;
				ArrayList<ClientModel> clientModels = synchronClientModel.getContent();
				if (clientModels != null && clientModels.size() > 0) {
					for (ClientModel model : clientModels) {
						TableClient tableClient = model.cloneTable();
						TableClient tableClient2 = DbManage.manager.selector(TableClient.class).where("onlyId", "=", tableClient.getOnlyId()).findFirst();
						// The sort letter is the first character of the lowercased full pinyin of
						// the name. A character that Util.isAToZ rejects is replaced with "#".
						if (tableClient.getName() != null && !tableClient.getName().isEmpty()) {
							String pinyin = Util.getFullPinYin(tableClient.getName()).toLowerCase();
							String sortString = pinyin.substring(0, 1);
							if (!Util.isAToZ(sortString)) {
								sortString = "#";
							}
							tableClient.setSortLetters(sortString);
						} else {
							// A null or empty name always sorts under "#".
							tableClient.setSortLetters("#");
						}
						// Replace-by-onlyId happens after the sort letter is set, so the saved row
						// always carries a freshly computed letter.
						if(tableClient2 != null) {
							DbManage.manager.delete(tableClient2);
							if(!Util.isEmpty(tableClient2.getOnlyId())) {
								DbManage.manager.save(tableClient);
							}
						} else {
							if(!Util.isEmpty(tableClient.getOnlyId())) {
								DbManage.manager.save(tableClient);
							}
						}
					}
				}
			} else if (object instanceof SynchronAddressModel) {
				// Address section progress: (5 + 18) * 2 = 46%.
				type = 5;
				personActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						personActivity.mBuilder.setProgress(100, (type + 18) * 2, false)
								.setContentText((type + 18) * 2 + "%")
								.setContentTitle("正在恢复您的数据");
						personActivity.mNotifyManager.notify(2, personActivity.mBuilder.build());
						personActivity.dialogUtil.setProgressMsg("已完成" + (type + 18) * 2 + "%");
					}
				});
				SynchronAddressModel synchronAddressModel = (SynchronAddressModel) object;
				ArrayList<AddressModel> addressModels = synchronAddressModel.getContent();
				if (addressModels != null && addressModels.size() > 0) {
					for (AddressModel model : addressModels) {
						TableAddress tableAddress = model.cloneTable();
						TableAddress tableAddress2 = DbManage.manager.selector(TableAddress.class).where("onlyId", "=", tableAddress.getOnlyId()).findFirst();
						if (tableAddress.getName() != null && !tableAddress.getName().isEmpty()) {
							// Unlike the client branch, the pinyin here comes from CharacterParser
							// and is not lowercased before the first character is taken.
							String pinyin = CharacterParser.getInstance().getSelling(tableAddress.getName());
							String sortString = pinyin.substring(0, 1);
							if (!Util.isAToZ(sortString)) {
								sortString = "#";
							}
							tableAddress.setSortLetters(sortString);
						} else {
							tableAddress.setSortLetters("#");
						}
						if(tableAddress2 != null) {
							DbManage.manager.delete(tableAddress2);
							if(!Util.isEmpty(tableAddress2.getOnlyId())) {
								DbManage.manager.save(tableAddress);
							}
						} else {
							if(!Util.isEmpty(tableAddress.getOnlyId())) {
								DbManage.manager.save(tableAddress);
							}
						}
					}
				}
			} else if (object instanceof SynchronOrderModel) {
				// Order section progress: (6 + 18) * 2 = 48%.
				type = 6;
				personActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						personActivity.mBuilder.setProgress(100, (type + 18) * 2, false)
								.setContentText((type + 18) * 2 + "%")
								.setContentTitle("正在恢复您的数据");
						personActivity.mNotifyManager.notify(2, personActivity.mBuilder.build());
						personActivity.dialogUtil.setProgressMsg("已完成" + (type + 18) * 2 + "%");
					}
				});
				SynchronOrderModel synchronOrderModel = (SynchronOrderModel) object;
				ArrayList<OrderModel> orderModels = synchronOrderModel.getContent();
				if (orderModels != null && orderModels.size() > 0) {
					for (OrderModel orderModel : orderModels) {
						TableOrder tableOrder = orderModel.cloneTable();
						// Orders with an empty onlyId are skipped before any lookup, so they
						// neither replace nor delete stored rows.
						if(!Util.isEmpty(tableOrder.getOnlyId())) {
							List<TableOrder> tableOrders = DbManage.manager.selector(TableOrder.class).where("onlyId", "=", tableOrder.getOnlyId()).findAll();
							// Only order lines already in the database with isDelete "0" count.
							// Lines from an order-goods section later in the list are not included
							// in these totals.
							List<TableOrderGoods> tableOrderGoodses = DbManage.manager.selector(TableOrderGoods.class).where("order_id", "=", tableOrder.getOnlyId()).and("isDelete", "=", "0").findAll();
							// Existing rows with this onlyId are replaced. The totals are replaced
							// only when live order goods exist; otherwise the incoming totals are
							// saved unchanged.
							if(tableOrders != null) {
								// Every stored row with this onlyId is deleted, not only the first
								// as in the other sections, so duplicates collapse into the one
								// row saved below.
								for (TableOrder tableOrder2 : tableOrders) {
									DbManage.manager.delete(tableOrder2);
								}
							}
							if(tableOrderGoodses.size() > 0) {
								// Example: two live lines with sales 30 and 20 and costs 18 and 12
								// give total 50 and totalCost 30. With freight 5 the profit is 15,
								// and with debt 10 realReceive is 40.
								float total = 0;
								float totalCost = 0;
								for (TableOrderGoods tableOrderGoods : tableOrderGoodses) {
									total += tableOrderGoods.getSales_volume();
									totalCost += tableOrderGoods.getGood_cost();
								}
								tableOrder.setSales_price(total);
								tableOrder.setCost_price(totalCost);
								tableOrder.setProfit((total - totalCost) - tableOrder.getFreight());
								tableOrder.setRealReceive(total - tableOrder.getDebt());
							}
							// Saved whether or not the totals were recomputed.
							DbManage.manager.save(tableOrder);
						}
					}
				}
			} else if (object instanceof SynchronOrderGoodsModel) {
				// Order-goods section progress: (7 + 18) * 2 = 50%.
				type = 7;
				personActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						personActivity.mBuilder.setProgress(100, (type + 18) * 2, false)
								.setContentText((type + 18) * 2 + "%")
								.setContentTitle("正在恢复您的数据");
						personActivity.mNotifyManager.notify(2, personActivity.mBuilder.build());
						personActivity.dialogUtil.setProgressMsg("已完成" + (type + 18) * 2 + "%");
					}
				});
				SynchronOrderGoodsModel synchronOrderGoodsModel = (SynchronOrderGoodsModel) object;
				ArrayList<OrderGoodsModel> orderGoodsModels = synchronOrderGoodsModel.getContent();
				if (orderGoodsModels != null && orderGoodsModels.size() > 0) {
					for (OrderGoodsModel orderGoodsModel : orderGoodsModels) {
						TableOrderGoods tableOrderGoods = orderGoodsModel.cloneTable();
						 TableOrderGoods tableOrderGoods2 = DbManage.manager.selector(TableOrderGoods.class).where("onlyId", "=", tableOrderGoods.getOnlyId()).findFirst();
						 // The supplier id is copied from the batch the line was taken from, when
						 // that batch is already stored. Otherwise the incoming value is kept.
						 TableBatch tableBatch = DbManage.manager.selector(TableBatch.class).where("onlyId", "=", tableOrderGoods.getGoods_batch_id()).findFirst();
						 if(tableBatch != null) {
							tableOrderGoods.setSupplier_id(tableBatch.getSupplier_id());
						}
						// Same replace-by-onlyId step, applied after the supplier id has been
						// filled in.
						if(tableOrderGoods2 != null) {
							DbManage.manager.delete(tableOrderGoods2);
							if(!Util.isEmpty(tableOrderGoods2.getOnlyId())) {
								DbManage.manager.save(tableOrderGoods);
							}
						} else {
							if(!Util.isEmpty(tableOrderGoods.getOnlyId())) {
								DbManage.manager.save(tableOrderGoods);
							}
						}
					}
					// Once every line is stored, an order left with no live lines is marked deleted
					for (OrderGoodsModel orderGoodsModel : orderGoodsModels) {
						 // Checks each order that an incoming line refers to, through the model's
						 // order_id field. An order touched by several lines is checked once per
						 // line, with the same result.
						 List<TableOrderGoods> tableOrderGoodss = DbManage.manager.selector(TableOrderGoods.class).where("order_id", "=", orderGoodsModel.order_id).and("isDelete", "=", "0").findAll();
						 if(tableOrderGoodss.size() == 0) {
							 TableOrder tableOrder = DbManage.manager.selector(TableOrder.class).where("onlyId", "=", orderGoodsModel.order_id).findFirst();
							 if(tableOrder != null) {
								tableOrder.setIsDelete(1);
								// saveOrUpdate writes the flag onto the existing order row and
								// does not insert a copy.
								DbManage.manager.saveOrUpdate(tableOrder);
							}
						}
					}
					// Recompute each batch's stock from its non-deleted order goods
					List<TableBatch> list = DbManage.manager.selector(TableBatch.class).where("uid", "=", SPUtils.get(context, "用户id", "100")).findAll();
					if(list != null) {
						for (TableBatch tableBatch : list) {
							List<TableOrderGoods> orderGoodses = DbManage.manager.selector(TableOrderGoods.class).where("goods_batch_id", "=", tableBatch.getOnlyId()).and("isDelete", "=", "0").findAll();
							float s = 0;
							if(orderGoodses != null) {
								for (TableOrderGoods orderGoods : orderGoodses) {
									s += orderGoods.getNumber();
								}
							}
							// Stock is purchase quantity minus the quantities on live lines. For
							// example, purchase 100 with lines of 30 and 20 gives 50. A batch
							// storing 60 is rewritten to 50 and its isBackup is reset to 0, while
							// a batch already at 50 is left alone.
							if(tableBatch.getStock_number() != tableBatch.getPurchase_number() - s) {
								tableBatch.setIsBackup(0);
								tableBatch.setStock_number(tableBatch.getPurchase_number() - s);
								DbManage.manager.saveOrUpdate(tableBatch);
							}
						}
					}
				}
			} else if (object instanceof SynchronUserConfigModel) {
				// User-config section progress: (8 + 18) * 2 = 52%.
				type = 8;
				personActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						personActivity.mBuilder.setProgress(100, (type + 18) * 2, false)
								.setContentText((type + 18) * 2 + "%")
								.setContentTitle("正在恢复您的数据");
						personActivity.mNotifyManager.notify(2, personActivity.mBuilder.build());
						personActivity.dialogUtil.setProgressMsg("已完成" + (type + 18) * 2 + "%");
					}
				});
				SynchronUserConfigModel synchronUserConfigModel = (SynchronUserConfigModel) object;
				ArrayList<UserConfigModel> configModels = synchronUserConfigModel.getContent();
				if (configModels != null && configModels.size() > 0) {
					// Every config row is removed and only the first incoming model is stored, so
					// the table ends with a single row. Later models are ignored, and no onlyId
					// check applies here.
					DbManage.manager.delete(TableConfig.class);
					TableConfig tableConfig = configModels.get(0).cloneTable();
					DbManage.manager.save(tableConfig);
				}
			} else if (object instanceof SynchronGoodsCatalogModel) {
				// Goods-catalog section progress: (9 + 18) * 2 = 54%.
				type = 9;
				personActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						personActivity.mBuilder.setProgress(100, (type + 18) * 2, false)
								.setContentText((type + 18) * 2 + "%")
								.setContentTitle("正在恢复您的数据");
						personActivity.mNotifyManager.notify(2, personActivity.mBuilder.build());
						personActivity.dialogUtil.setProgressMsg("已完成" + (type + 18) * 2 + "%");
					}
				});
				SynchronGoodsCatalogModel synchronGoodsCatalogModel = (SynchronGoodsCatalogModel) object;
				ArrayList<GoodsCatalogModel> goodsCatalogModels = synchronGoodsCatalogModel.getContent();
				if (goodsCatalogModels != null && goodsCatalogModels.size() > 0) {
					for (GoodsCatalogModel model : goodsCatalogModels) {
						TableGoodsCatalog tableGoodsCatalog = model.cloneTable();
						 TableGoodsCatalog tableGoodsCatalog2 = DbManage.manager.selector(TableGoodsCatalog.class).where("onlyId", "=", tableGoodsCatalog.getOnlyId()).findFirst();
						 if(tableGoodsCatalog2 != null) {
							 DbManage.manager.delete(tableGoodsCatalog2);
							 if(!Util.isEmpty(tableGoodsCatalog2.getOnlyId())) {
								DbManage.manager.save(tableGoodsCatalog);
							}
						} else {
							if(!Util.isEmpty(tableGoodsCatalog.getOnlyId())) {
								DbManage.manager.save(tableGoodsCatalog);
							}
						}
					}
				}
			} else if (object instanceof SynchronGoodsSpecialModel) {
				// Goods-special section progress: (10 + 18) * 2 = 56%.
				type = 10;
				personActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						personActivity.mBuilder.setProgress(100, (type + 18) * 2, false)
								.setContentText((type + 18) * 2 + "%")
								.setContentTitle("正在恢复您的数据");
						personActivity.mNotifyManager.notify(2, personActivity.mBuilder.build());
						personActivity.dialogUtil.setProgressMsg("已完成" + (type + 18) * 2 + "%");
					}
				});
				SynchronGoodsSpecialModel synchronGoodsSpecialModel = (SynchronGoodsSpecialModel) object;
				ArrayList<GoodsSpecialModel> goodsSpecialModels = synchronGoodsSpecialModel.getContent();
				if (goodsSpecialModels != null && goodsSpecialModels.size() > 0) {
					for (GoodsSpecialModel model : goodsSpecialModels) {
						TableGoodsSpecial tableGoodsSpecial = model.cloneTable();
						TableGoodsSpecial tableGoodsSpecial2 = DbManage.manager.selector(TableGoodsSpecial.class).where("onlyId", "=", tableGoodsSpecial.getOnlyId()).findFirst();
						if(tableGoodsSpecial2 != null) {
							DbManage.manager.delete(tableGoodsSpecial2);
							if(!Util.isEmpty(tableGoodsSpecial2.getOnlyId())) {
								DbManage.manager.save(tableGoodsSpecial);
							}
						} else {
							if(!Util.isEmpty(tableGoodsSpecial.getOnlyId())) {
								DbManage.manager.save(tableGoodsSpecial);
							}
						}
					}
				}
			} else if (object instanceof SynchronGoodsBarcodeModel) {
				// Barcode section progress: (11 + 18) * 2 = 58%.
				type = 11;
				personActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						personActivity.mBuilder.setProgress(100, (type + 18) * 2, false)
								.setContentText((type + 18) * 2 + "%")
								.setContentTitle("正在恢复您的数据");
						personActivity.mNotifyManager.notify(2, personActivity.mBuilder.build());
						personActivity.dialogUtil.setProgressMsg("已完成" + (type + 18) * 2 + "%");
					}
				});
				SynchronGoodsBarcodeModel synchronGoodsBarcodeModel = (SynchronGoodsBarcodeModel) object;
				ArrayList<GoodsBarcodeModel> goodsBarcodeModels = synchronGoodsBarcodeModel.getContent();
				if (goodsBarcodeModels != null && goodsBarcodeModels.size() > 0) {
					for (GoodsBarcodeModel model : goodsBarcodeModels) {
						TableBarcode tableBarcode = model.cloneTable();
						TableBarcode tableBarcode2 = DbManage.manager.selector(TableBarcode.class).where("onlyId", "=", tableBarcode.getOnlyId()).findFirst();
						if(tableBarcode2 != null) {
							DbManage.manager.delete(tableBarcode2);
							if(!Util.isEmpty(tableBarcode2.getOnlyId())) {
								DbManage.manager.save(tableBarcode);
							}
						} else {
							if(!Util.isEmpty(tableBarcode.getOnlyId())) {
								DbManage.manager.save(tableBarcode);
							}
						}
					}
				}
			} else if (object instanceof SynchronWarehouseModel){
				// Warehouse section progress: (12 + 18) * 2 = 60%.
				type = 12;
				personActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						personActivity.mBuilder.setProgress(100, (type + 18) * 2, false)
								.setContentText((type + 18) * 2 + "%")
								.setContentTitle("正在恢复您的数据");
						personActivity.mNotifyManager.notify(2, personActivity.mBuilder.build());
						personActivity.dialogUtil.setProgressMsg("已完成" + (type + 18) * 2 + "%");
					}
				});
				SynchronWarehouseModel synchronWarehouseModel = (SynchronWarehouseModel) object;
				ArrayList<WarehouseModel> warehouseModels = synchronWarehouseModel.getContent();
				if(warehouseModels != null && warehouseModels.size() > 0) {
					for (WarehouseModel model : warehouseModels) {
						TableWareHouse tableWareHouse = model.cloneTable();
						TableWareHouse tableWareHouse2 = DbManage.manager.selector(TableWareHouse.class).where("onlyId","=",tableWareHouse.getOnlyId()).findFirst();
						if(tableWareHouse2 != null) {
							DbManage.manager.delete(tableWareHouse2);
							if(!Util.isEmpty(tableWareHouse2.getOnlyId())) {
								DbManage.manager.save(tableWareHouse);
							}
						} else {
							if(!Util.isEmpty(tableWareHouse.getOnlyId())) {
								DbManage.manager.save(tableWareHouse);
							}
						}
						
					}
				}
			} else if (object instanceof SynchronPaybackSupplierModel) {
				// Supplier-payback section progress: (13 + 18) * 2 = 62%.
				type = 13;
				personActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						personActivity.mBuilder.setProgress(100, (type + 18)* 2, false)
								.setContentText((type + 18) * 2 + "%")
								.setContentTitle("正在恢复您的数据");
						personActivity.mNotifyManager.notify(2, personActivity.mBuilder.build());
						personActivity.dialogUtil.setProgressMsg("已完成" + (type + 18) * 2 + "%");
					}
				});
				// Logs the section number only and does not change the data.
				Logger.myLog("setSynchronData").e("13");
				SynchronPaybackSupplierModel paybackSupplierModels = (SynchronPaybackSupplierModel) object;
				ArrayList<PaybackSupplierModel> arrayList = paybackSupplierModels
						.getContent();
				if (arrayList != null && arrayList.size() > 0) {
					for (PaybackSupplierModel model : arrayList) {
						TablePaybackSupplier tablePaybackSupplier = model
								.cloneTable();
						TablePaybackSupplier tablePaybackSupplier2 = DbManage.manager.selector(TablePaybackSupplier.class).where("onlyId", "=", tablePaybackSupplier.getOnlyId()).findFirst();
						if(tablePaybackSupplier2 != null) {
							DbManage.manager.delete(tablePaybackSupplier2);
							if(!Util.isEmpty(tablePaybackSupplier2.getOnlyId())) {
								DbManage.manager.save(tablePaybackSupplier);
							}
						} else {
							if(!Util.isEmpty(tablePaybackSupplier.getOnlyId())) {
								DbManage.manager.save(tablePaybackSupplier);
							}
						}
					}
				}
			} else if (object instanceof SynchronPaybackCustomModel) {
				// Customer-payback section progress: (14 + 18) * 2 = 64%.
				type = 14;
				personActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						personActivity.mBuilder.setProgress(100, (type + 18)* 2, false)
								.setContentText((type + 18) * 2 + "%")
								.setContentTitle("正在恢复您的数据");
						personActivity.mNotifyManager.notify(2, personActivity.mBuilder.build());
						personActivity.dialogUtil.setProgressMsg("已完成" + (type + 18) * 2 + "%");
					}
				});
				SynchronPaybackCustomModel paybackCustomModels = (SynchronPaybackCustomModel) object;
				ArrayList<PaybackCustomModel> arrayList = paybackCustomModels
						.getContent();
				if (arrayList != null && arrayList.size() > 0) {
					for (PaybackCustomModel model : arrayList) {
						TablePaybackCustom tablePaybackCustom = model
								.cloneTable();
						 TablePaybackCustom tablePaybackCustom2 = DbManage.manager.selector(TablePaybackCustom.class).where("onlyId", "=", tablePaybackCustom.getOnlyId()).findFirst();
						 if(tablePaybackCustom2 != null) {
							 DbManage.manager.delete(tablePaybackCustom2);
							 if(!Util.isEmpty(tablePaybackCustom2.getOnlyId())) {
								DbManage.manager.save(tablePaybackCustom);
							}
						}else {
							if(!Util.isEmpty(tablePaybackCustom.getOnlyId())) {
								DbManage.manager.save(tablePaybackCustom);
							}
						}
					}
				}
			} else if (object instanceof SynchronReceivableTypeModel) {
				// Receivable-type section progress: (15 + 18) * 2 = 66%.
				type = 15;
				personActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						personActivity.mBuilder.setProgress(100, (type + 18) * 2, false)
								.setContentText((type + 18) * 2 + "%")
								.setContentTitle("正在恢复您的数据");
						personActivity.mNotifyManager.notify(2, personActivity.mBuilder.build());
						personActivity.dialogUtil.setProgressMsg("已完成" + (type + 18) * 2 + "%");
					}
				});
				SynchronReceivableTypeModel receivableTypeModel = (SynchronReceivableTypeModel) object;
				ArrayList<ReceivableTypeModel> arrayList = receivableTypeModel.getContent();
				if(arrayList != null && arrayList.size() >0) {
					for (ReceivableTypeModel typeModel : arrayList) {
						TableReceivableType tableReceivableType = typeModel.cloneTable();
						 TableReceivableType tableReceivableType2 = DbManage.manager.selector(TableReceivableType.class).where("onlyId", "=", tableReceivableType.getOnlyId()).findFirst();
						 if(tableReceivableType2 != null) {
							 DbManage.manager.delete(tableReceivableType2);
							 if(!Util.isEmpty(tableReceivableType2.getOnlyId())) {
								DbManage.manager.save(tableReceivableType);
							}
						}else {
							if(!Util.isEmpty(tableReceivableType.getOnlyId())) {
								DbManage.manager.save(tableReceivableType);
							}
						}
					}
				}
			} else if (object instanceof SynchronExpendModel) {
				// Expense section progress: (16 + 18) * 2 = 68%. Across the sixteen sections the
				// display therefore moves from 38% to 68%, and this method never reports a higher
				// value.
				type = 16;
				personActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						personActivity.mBuilder.setProgress(100, (type + 18) * 2, false)
								.setContentText((type + 18) * 2 + "%")
								.setContentTitle("正在恢复您的数据");
						personActivity.mNotifyManager.notify(2, personActivity.mBuilder.build());
						personActivity.dialogUtil.setProgressMsg("已完成" + (type + 18) * 2 + "%");
					}
				});
				SynchronExpendModel expendModel = (SynchronExpendModel) object;
				ArrayList<ExpendModel> arrayList = expendModel.getContent();
				if(arrayList !=null && arrayList.size() > 0) {
					for (ExpendModel model : arrayList) {
						TableExpend tableExpend = model.cloneTable();
						// A model whose conversion yields null is skipped, so it cannot fail the
						// lookups below.
						if (tableExpend == null) {
							continue;
						}
						// Expense rows are matched by expendId against the "onlyID" column instead
						// of onlyId, and the empty checks below test expendId for the same reason.
						TableExpend tableExpend2 = DbManage.manager.selector(TableExpend.class).where("onlyID", "=", tableExpend.getExpendId()).findFirst();
						if(tableExpend2 !=null ) {
							DbManage.manager.delete(tableExpend2);
							if(!Util.isEmpty(tableExpend2.getExpendId())) {
								DbManage.manager.save(tableExpend);
							}
						} else {
							if(!Util.isEmpty(tableExpend.getExpendId())) {
								DbManage.manager.save(tableExpend);
							}
						}
					}
				}
			}
		}
		// Commits every section at once. An exception thrown earlier propagates to the caller and
		// skips the commit, but the transaction is still ended so nothing is written.
		DbManage.manager.getDatabase().setTransactionSuccessful();
		} finally {
			// On Android, endTransaction commits only when setTransactionSuccessful was reached.
			// Otherwise every delete and save made since beginTransaction is discarded.
			DbManage.manager.getDatabase().endTransaction();
		}
	}
}
