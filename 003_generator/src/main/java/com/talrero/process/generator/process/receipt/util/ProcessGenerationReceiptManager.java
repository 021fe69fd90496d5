package com.talrero.process.generator.process.receipt.util;

import com.talrero.core.xml.XmlFile;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.impl.LogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.receipt.persist.ProcessGenerationReceiptDeserializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 
 * ProcessGenerationReceiptManager maintains the generation receipt
 * of a generated ILogicProcessModel and stores it in, and reads it
 * back from, the database.
 */

public class ProcessGenerationReceiptManager {
	/**
	 * Charset used to decode the stored receipt bytes before XML parsing.
	 */
	private static final String UTF_8 = "UTF-8";
	private static ProcessGenerationReceiptManager instance = null;
	private LogicProcessGeneratedComponentsModel generationReceipt = null;

	private ProcessGenerationReceiptManager() {
		generationReceipt = new LogicProcessGeneratedComponentsModel();
	}
	
	/**
	 * return singleton instance
	 */
	public static ProcessGenerationReceiptManager getInstance() {
		if (instance == null) {
			instance = new ProcessGenerationReceiptManager();
		}
		return instance;
	}
	
	public static boolean generationReceiptExists(ILogicProcessModel logicProcessModel) throws SQLException {
		ProcessGenerationReceiptDbUtil processGenerationReceiptDbUtil = new ProcessGenerationReceiptDbUtil();
		try {
			return processGenerationReceiptDbUtil.generationRecordExists(logicProcessModel);
		} catch (SQLException e) {
			// Rethrows unchanged, so callers see the same SQLException the database layer raised.
			throw e;
		}
	}
	
	public static boolean generationReceiptExists(String processId) {
		ProcessGenerationReceiptDbUtil processGenerationReceiptDbUtil = new ProcessGenerationReceiptDbUtil();
		return processGenerationReceiptDbUtil.generationRecordExists(processId);
	}
	
	/**
	 * 
	 * save the generatedComponents model to the database.
	 * 
	 * @param model the ILogicProcessGeneratedComponentsModel to save.
	 * @throws SQLException 
	 */
	public void save(ILogicProcessGeneratedComponentsModel model) throws SQLException  {
		// Nothing is written when the model is null or its serialization yields null.
		ByteArrayOutputStream receipt = null;
		if(model != null)
			receipt = model.writeObject();
		
		if(receipt == null)
			return;
		
		ProcessGenerationReceiptDbUtil processGenerationReceiptDbUtil = new ProcessGenerationReceiptDbUtil(model, receipt.toByteArray());
		processGenerationReceiptDbUtil.saveReceiptToDb();
	}
	
	/**
	 * set the process Id for this ProcessGenerationReceiptManager
	 * @param processId the process's id.
	 */
	public void setProcessId(String processId)  {
		generationReceipt.set_processId(processId);
	}
	
	/**
	 * set the process version for this ProcessGenerationReceiptManager
	 * @param processVersion the process's version.
	 */
	public void setProecssVersion(String processVersion)  {
		generationReceipt.set_processVersion(processVersion);
	}
	
	/**
	 * reset the state of the ProcessGenerationReceiptManager.
	 *
	 */
	public void cleanUp() {
		// Drops any loaded or partly set receipt and starts again from an empty model.
		generationReceipt = null;
		generationReceipt = new LogicProcessGeneratedComponentsModel();
	}
		
	/**
	 * Look up the previous generation receipt for 
	 * the given process and return the deserialized generation
	 * receipt model.
	 * @param model the process model
	 * @return the generation receipt model
	 */
	public LogicProcessGeneratedComponentsModel getPreviousGenerationReceipt(ILogicProcessModel model) {
		return getPreviousGenerationReceipt(model.getProcessId(), model.getProcessVersion());
	}
	
	/**
	 * Returns the shared generationReceipt field, not a new object. If parsing fails, the field
	 * is reset to an empty model and that empty model is returned.
	 */
	public LogicProcessGeneratedComponentsModel getPreviousGenerationReceipt(String processId, String processVersion) {
		ProcessGenerationReceiptDbUtil processGenerationReceiptDbUtil = new ProcessGenerationReceiptDbUtil();
		byte[] bReceiptData = processGenerationReceiptDbUtil.getGenerationReceipt(processId, processVersion);
		parseBytes(bReceiptData);
		return generationReceipt;
	}
	
	public LogicProcessGeneratedComponentsModel getPreviousGenerationReceipt(String processId) {
		ProcessGenerationReceiptDbUtil processGenerationReceiptDbUtil = new ProcessGenerationReceiptDbUtil();
		byte[] bReceiptData = processGenerationReceiptDbUtil.getGenerationReceipt(processId);
		parseBytes(bReceiptData);
		return generationReceipt;
	}
	
	/**
	 * Fills generationReceipt from UTF-8 XML bytes. Empty input, I/O errors and malformed XML are
	 * printed, not thrown, and the field is reset to an empty model.
	 */
	private void parseBytes(byte[] data) {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(bis, UTF_8);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		DOMParser domParser = new DOMParser();
		
		try {
			if (isr == null) {
				XmlFile.EmptyXmlFileException e = new XmlFile.EmptyXmlFileException();
				e.printStackTrace();
				throw e;
			}
			// An empty byte array gives a reader that is not ready, and that is reported as an
			// empty XML file.
			if (!isr.ready()) {
				XmlFile.EmptyXmlFileException e = new XmlFile.EmptyXmlFileException();
				e.printStackTrace();
				throw e;
			}
			// do not resolve external entities or DTDs from the stored receipt
			domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			domParser.parse(new InputSource(isr));
			Element fileRootElement = domParser.getDocument().getDocumentElement();

			ProcessGenerationReceiptDeserializer processGenerationReceiptDeserializer = new ProcessGenerationReceiptDeserializer();
			// A successful parse replaces the whole field with the deserialized model.
			generationReceipt = processGenerationReceiptDeserializer.deserializeProcessInfo(fileRootElement);
		} catch (XmlFile.EmptyXmlFileException e) {
			e.printStackTrace();
			cleanUp();
		} catch (IOException e) {
			e.printStackTrace();
			cleanUp();
		} catch (SAXException e) {
			e.printStackTrace();
			cleanUp();
		}
	}
}
