/*
 * Reads and writes process-generation receipts in the process audit database. Each public method
 * builds a new ProcessAuditJDBCConnection from the database properties loaded for the held
 * Process, tests it, and then does one insert or lookup. Each lookup ends with a rollback in a
 * finally block. Saving first builds a column map from the receipt model and its serialized bytes,
 * then commits.
 */
package com.talrero.process.generatortool;

import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.metadatadeployer.ProcessAuditJDBCConnection;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;

public class ProcessGenerationReceiptDbUtil
{
	/**
	 * Keys procID, modelVersion, receipt and generationTime; allocated only by the three-argument
	 * constructor.
	 */
	private HashMap<String, Object> receiptMap = null;
	
	private ILogicProcessGeneratedComponentsModel receipt = null;
	
	private byte[] receiptData = null;
	
	/**
	 * Source of the database properties for every connection this class opens.
	 */
	Process process = null;

	public ProcessGenerationReceiptDbUtil(ILogicProcessGeneratedComponentsModel receipt, byte[] data, Process process) {

		this.receipt = receipt;
		receiptMap = new HashMap<String, Object>();
		receiptData = data;
		this.process = process;
	}
	
	/**
	 * Leaves receipt, data and map null; the lookup methods need only process.
	 */
	public ProcessGenerationReceiptDbUtil(Process process) {
		this.process=process;
	}
	
	private void fillReceiptMap()
	{
		// With no receipt model nothing is put, so the map stays as the constructor left it.
		if( receipt == null )
		{
			return;
		}
		receiptMap.put("procID", receipt.get_processId());
		receiptMap.put("modelVersion", receipt.get_processVersion());
		receiptMap.put("receipt", receiptData);
		// The timestamp is taken at save time, not when the receipt was built.
		receiptMap.put("generationTime", new Timestamp(System.currentTimeMillis()));
	}

	public void saveReceiptToDb() throws SQLException {

		// Each call opens its own connection from properties loaded for the current process and
		// closes it before it returns.
		ProcessAuditJDBCConnection jdbcConn = 
			new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(process));
		jdbcConn.testDBConn();
		fillReceiptMap();
		try {
			jdbcConn.addGenerationReceipt(receiptMap);
			// The insert takes effect only after this commit; on SQLException the trace is printed,
			// the connection rolled back and closed, and the exception rethrown.
			jdbcConn.commit();		
		} catch (SQLException e) {
			e.printStackTrace();
			jdbcConn.rollback();
			throw e;
		}
	}
	
	public byte[] getGenerationReceipt(ILogicProcessModel logicProcessModel)
	{
		ProcessAuditJDBCConnection jdbcConn = 
			new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(process));
		jdbcConn.testDBConn();
		try {
			return jdbcConn.getGenerationReceipt(logicProcessModel.getProcessId(), logicProcessModel.getProcessVersion());
		} finally {
			// Runs after the return value is computed and also when the lookup throws, so no
			// transaction stays open on this connection.
			jdbcConn.rollback();
		}
	}

	public byte[] getGenerationReceipt(String processName, String modelVersion)
	{
		
		ProcessAuditJDBCConnection jdbcConn =
			new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(process));
		jdbcConn.testDBConn();
		try {
			return jdbcConn.getGenerationReceipt(processName, modelVersion);
		} finally {
			jdbcConn.rollback();
		}
	}

	public byte[] getGenerationReceipt(String processName)
	{
		
		ProcessAuditJDBCConnection jdbcConn =
			new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(process));
		jdbcConn.testDBConn();
		try {
			return jdbcConn.getGenerationReceipt(processName);
		} finally {
			jdbcConn.rollback();
		}
	}

	/**
	 * Unlike the name-only overload, this one declares SQLException to its caller.
	 */
	public boolean generationRecordExists(ILogicProcessModel logicProcessModel) throws SQLException
	{
		ProcessAuditJDBCConnection jdbcConn = 
			new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(process));
		jdbcConn.testDBConn();

		try {
			return jdbcConn.generationRecordExists(logicProcessModel.getProcessId(), logicProcessModel.getProcessVersion());
		} finally {
			jdbcConn.rollback();
		}
	}
	
	public boolean generationRecordExists(String processName)
	{
		ProcessAuditJDBCConnection jdbcConn = 
			new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(process));
		jdbcConn.testDBConn();

		try {
			return jdbcConn.generationRecordExists(processName);
		} finally {
			jdbcConn.rollback();
		}
	}
}
