/*
 * Saves generation receipts to an audit database through ProcessAuditJDBCConnection, configured
 * from the current DatabaseConnectionPreferenceUtil properties, and reads them back. The
 * two-argument constructor prepares a save, in which saveReceiptToDb fills a row map from the
 * receipt model and the serialized bytes, inserts it and commits. The lookup methods use no fields
 * and roll back in a finally block, so the read transaction ends whether the query returns or
 * throws.
 */
package com.talrero.process.generator.process.receipt.util;

import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.metadatadeployer.ProcessAuditJDBCConnection;
import com.talrero.process.metadatadeployer.preferences.DatabaseConnectionPreferenceUtil;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;

/**
 * Builds the row for a generation receipt and reads stored receipts back. Each call opens its own
 * connection from the current database preferences and closes it before it returns.
 */
public class ProcessGenerationReceiptDbUtil {
	/**
	 * Row for the insert. Only the two-argument constructor creates it.
	 */
	private HashMap<String, Object> receiptMap = null;
	private ILogicProcessGeneratedComponentsModel receipt = null;
	private byte[] receiptData = null;
	private ILogicProcessModel logicProcessModel = null;
	
	public ProcessGenerationReceiptDbUtil(ILogicProcessGeneratedComponentsModel receipt, byte[] data) {
		this.receipt = receipt;
		receiptMap = new HashMap<String, Object>();
		receiptData = data;
	}
	
	/**
	 * Leaves every field null, since the lookup methods need none of them.
	 */
	public ProcessGenerationReceiptDbUtil () {
		
	}

	/**
	 * Does nothing when no receipt model was given. Otherwise it stores the process id, model
	 * version, serialized bytes and a generation timestamp under fixed keys.
	 */
	private void fillReceiptMap() {
		if(receipt == null) {
			return;
		} else {
			receiptMap.put("procID", receipt.get_processId());
			receiptMap.put("modelVersion", receipt.get_processVersion());
			receiptMap.put("receipt", receiptData);
			// The timestamp is taken when the save runs, after the connection test, not when this
			// object was built.
			receiptMap.put("generationTime", new Timestamp(System.currentTimeMillis()));
		}
	}

	/**
	 * The connection is tested before the map is filled. A failure during insert or commit is
	 * printed, the connection rolled back and closed, and the failure thrown on unchanged.
	 */
	public void saveReceiptToDb() throws SQLException {
		ProcessAuditJDBCConnection jdbcConn = new ProcessAuditJDBCConnection(DatabaseConnectionPreferenceUtil.getInstance().getDbProperties());
		jdbcConn.testDBConn();
		fillReceiptMap();
		// Insert and commit share one try block, so a failed commit is rolled back just like a
		// failed insert.
		try {
			jdbcConn.addGenerationReceipt(receiptMap);
			jdbcConn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			jdbcConn.rollback();
			throw e;
		}		
	}

	public byte[] getGenerationReceipt (ILogicProcessModel logicProcessModel) {
		ProcessAuditJDBCConnection jdbcConn = new ProcessAuditJDBCConnection(DatabaseConnectionPreferenceUtil.getInstance().getDbProperties());
		jdbcConn.testDBConn();
		try {
			// The lookup key is the id and version held by the process model, matching the procID
			// and modelVersion values a save stores.
			return jdbcConn.getGenerationReceipt(logicProcessModel.getProcessId(), logicProcessModel.getProcessVersion());
		} finally {
			jdbcConn.rollback();
		}
	}

	public byte[] getGenerationReceipt (String processName, String modelVersion) {
		ProcessAuditJDBCConnection jdbcConn = new ProcessAuditJDBCConnection(DatabaseConnectionPreferenceUtil.getInstance().getDbProperties());
		jdbcConn.testDBConn();
		try {
			return jdbcConn.getGenerationReceipt(processName, modelVersion);
		} finally {
			jdbcConn.rollback();
		}
	}
	
	public byte[] getGenerationReceipt (String processName) {
		ProcessAuditJDBCConnection jdbcConn = new ProcessAuditJDBCConnection(DatabaseConnectionPreferenceUtil.getInstance().getDbProperties());
		jdbcConn.testDBConn();
		try {
			// Looks up by process name alone; which stored version comes back is decided by the
			// connection.
			return jdbcConn.getGenerationReceipt(processName);
		} finally {
			jdbcConn.rollback();
		}
	}

	/**
	 * This is the only existence check that declares SQLException; the name-only overload below
	 * declares none.
	 */
	public boolean generationRecordExists (ILogicProcessModel logicProcessModel) throws SQLException {
		ProcessAuditJDBCConnection jdbcConn = new ProcessAuditJDBCConnection(DatabaseConnectionPreferenceUtil.getInstance().getDbProperties());
		jdbcConn.testDBConn();
		try {
			return jdbcConn.generationRecordExists(logicProcessModel.getProcessId(), logicProcessModel.getProcessVersion());
		} finally {
			jdbcConn.rollback();
		}
	}
	
	public boolean generationRecordExists (String processName) {
		ProcessAuditJDBCConnection jdbcConn = new ProcessAuditJDBCConnection(DatabaseConnectionPreferenceUtil.getInstance().getDbProperties());
		jdbcConn.testDBConn();
		try {
			return jdbcConn.generationRecordExists(processName);
		} finally {
			jdbcConn.rollback();
		}
	}
	
}
