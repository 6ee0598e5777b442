/*
 * Stores payment orders in the shared order table and moves them through a small status lifecycle.
 * An order is inserted once with status ORDER_START and zero retries, read back as OrderRecord
 * objects built from cursor rows, and marked started, failed or successful by order id.
 * getStartOrders and updateOrderRetry form a retry loop that hands out pending orders lowest retry
 * count first until one has been retried ten times.
 */
package com.yp.h5game.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.yp.h5game.GameApplication;
import com.yp.h5game.utils.LogUtil;

public class DBOrder extends DBOperation {
	private static DBOrder instance;
	private String tbname = "tab_order";
	public final static int ORDER_START = 1;
	public final static int ORDER_FAIL = -1;
	/**
	 * Values written to the status column; getStartOrders only returns rows holding ORDER_START.
	 */
	public final static int ORDER_SUCCESS = 1000;

	/**
	 * The null check and construction happen inside the class lock, so concurrent first calls
	 * build a single instance from GameApplication.app.
	 */
	public static DBOrder getInstance() {
		synchronized (DBOrder.class) {
			if (instance == null) {
				instance = new DBOrder(GameApplication.app);
			}
		}
		return instance;
	}

	private DBOrder(Context context) {
		super(context);
	}

	/**
	 * 插入订单
	 */
	public void insertOrder(OrderRecord orderRecord) {
		ContentValues values = new ContentValues();
		values.put("uid", orderRecord.uid);
		values.put("order_id", orderRecord.orderid);
		values.put("productname", orderRecord.productName);
		values.put("productid", orderRecord.productId);
		values.put("producttype", orderRecord.productType);
		values.put("paytype", orderRecord.payType);
		values.put("money", orderRecord.money);
		// Seconds since the epoch, e.g. 12,345,678 ms gives 12,345 after integer division.
		values.put("createtime", System.currentTimeMillis() / 1000);
		values.put("status", ORDER_START);
		values.put("retry", 0);
		// An order id already present is skipped silently, so a repeat call leaves the first row,
		// its status and its retry count unchanged.
		if (!isExistOrder(orderRecord.orderid)) {
			m_SQLite.insert(tbname, null, values);
		}
	}

	/**
	 * True when at least one row has this order id; the cursor is closed before returning.
	 */
	public boolean isExistOrder(String orderid) {
		Cursor cursor = m_SQLite.rawQuery(
				"select * from " + tbname + " where order_id = ? ",
				new String[] { orderid });
		boolean flag = cursor.getCount() > 0;
		cursor.close();
		return flag;
	}

	/**
	 * 取一条待支付订单
	 */
	public OrderRecord getStartOrders() {
		OrderRecord orderRecord = null;
		// Returns null without querying once the connection has been closed, for example by
		// CloseDB.
		if (m_SQLite.isOpen()) {
			// Picks one pending row with retry below ten, lowest retry first; given rows at retry
			// 0 and 3 the first is returned, and a row at retry 10 never is.
			String sql = "select * from tab_order where status=?"
					+ " and retry<10 order by retry limit 1";
			Cursor cursor = m_SQLite.rawQuery(sql, new String[] { ORDER_START
					+ "" });
			// No matching row yields null, so callers must check before use.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				orderRecord = new OrderRecord();
				orderRecord.build(cursor);
			}
			cursor.close();
		}
		return orderRecord;
	}

	/**
	 * Logs every row through LogUtil.e; nothing is returned.
	 */
	public void selectAllOrders() {
		if (m_SQLite.isOpen()) {
			Cursor cursor = m_SQLite.rawQuery("select * from tab_order",
					new String[] {});
			while (cursor.moveToNext()) {
				OrderRecord orderRecord = new OrderRecord();
				orderRecord.build(cursor);
				LogUtil.e(orderRecord.toString());
			}
			cursor.close();
		}
	}

	/**
	 * Same lookup as isExistOrder, but builds the first matching row into a record, or returns
	 * null when none matches.
	 */
	public OrderRecord selectOrder(String orderid) {
		OrderRecord orderRecord = null;
		Cursor cursor = m_SQLite.rawQuery(
				"select * from " + tbname + " where order_id = ? ",
				new String[] { orderid });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			orderRecord = new OrderRecord();
			orderRecord.build(cursor);
		}
		cursor.close();
		return orderRecord;
	}

	/**
	 * Each status setter checks existence first, so an unknown id does nothing.
	 */
	public void setOrderStart(String oid) {
		if (isExistOrder(oid)) {
			ContentValues values = new ContentValues();
			values.put("status", ORDER_START);
			m_SQLite.update(tbname, values, "order_id = ?", new String[] { oid });
		}
	}
	
	public void setOrderFail(String oid) {
		if (isExistOrder(oid)) {
			ContentValues values = new ContentValues();
			values.put("status", ORDER_FAIL);
			m_SQLite.update(tbname, values, "order_id = ?", new String[] { oid });
		}
	}

	public void setOrderSuccess(String oid) {
		if (isExistOrder(oid)) {
			ContentValues values = new ContentValues();
			values.put("status", ORDER_SUCCESS);
			m_SQLite.update(tbname, values, "order_id = ?", new String[] { oid });
		}
	}

	/**
	 * Adds one to retry inside SQL so the stored value is used; after ten calls a pending order
	 * drops out of getStartOrders. SQL errors are printed and swallowed.
	 */
	public void updateOrderRetry(String oid) {
		// 检查订单是否存在
		if (isExistOrder(oid)) {
			try {
				String sql = "update tab_order set `retry`=`retry`+1 "
						+ "where order_id = ?";
				m_SQLite.execSQL(sql, new String[] { oid });
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holder for one order row; fields are package-visible and filled by build or the setters.
	 */
	public static class OrderRecord {
		String uid;
		String orderid;
		String productName;
		String productId;
		String productType;
		String payType;
		float money;
		int createtime;
		int status;
		int retry;

		/**
		 * Reads columns by name from the cursor's current row, so the caller must position it
		 * first, as getStartOrders and selectOrder do with moveToFirst; createtime is read as an
		 * int and money as a float.
		 */
		public OrderRecord build(Cursor cursor) {
			String uid = cursor.getString(cursor.getColumnIndex("uid"));
			String orderid = cursor.getString(cursor
					.getColumnIndex("order_id"));
			String productName = cursor.getString(cursor
					.getColumnIndex("productname"));
			String productId = cursor
					.getString(cursor.getColumnIndex("productid"));
			String productType = cursor.getString(cursor
					.getColumnIndex("producttype"));
			String payType = cursor
					.getString(cursor.getColumnIndex("paytype"));
			float money = cursor.getFloat(cursor.getColumnIndex("money"));
			int createtime = cursor
					.getInt(cursor.getColumnIndex("createtime"));
			int retry = cursor.getInt(cursor.getColumnIndex("retry"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			setUid(uid);
			setOrderid(orderid);
			setProductName(productName);
			setProductId(productId);
			setProductType(productType);
			setPayType(payType);
			setMoney(money);
			setCreatetime(createtime);
			setStatus(DBOrder.ORDER_START);
			setRetry(retry);
			setStatus(status);
			return this;
		}

		public int getRetry() {
			return retry;
		}

		public void setRetry(int retry) {
			this.retry = retry;
		}

		@Override
		public String toString() {
			return "OrderRecord{" + "uid='" + uid + '\'' + ", orderid='"
					+ orderid + '\'' + ", productName='" + productName + '\''
					+ ", productId='" + productId + '\'' + ", productType='"
					+ productType + '\'' + ", payType='" + payType + '\''
					+ ", money=" + money + ", createtime=" + createtime
					+ ", status=" + status + ", retry=" + retry + '}';
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getOrderid() {
			return orderid;
		}

		public void setOrderid(String orderid) {
			this.orderid = orderid;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getProductId() {
			return productId;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}

		public String getProductType() {
			return productType;
		}

		public void setProductType(String productType) {
			this.productType = productType;
		}

		public String getPayType() {
			return payType;
		}

		public void setPayType(String payType) {
			this.payType = payType;
		}

		public float getMoney() {
			return money;
		}

		public void setMoney(float money) {
			this.money = money;
		}

		public int getCreatetime() {
			return createtime;
		}

		public void setCreatetime(int createtime) {
			this.createtime = createtime;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}

}
