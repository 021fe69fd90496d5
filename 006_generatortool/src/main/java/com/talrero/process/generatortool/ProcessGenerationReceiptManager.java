/*
 * Keeps generation receipts for processes as a lazily created singleton. The instance holds one
 * mutable receipt model and the Process whose database properties every call uses. save serializes
 * a given model and stores it through ProcessGenerationReceiptDbUtil. The lookups fetch stored
 * bytes, parse them into a new held model and return it. setProcess must come before any database
 * call, since each call passes the held process to a new DbUtil.
 */
package com.talrero.process.generatortool;

import org.apache.xerces.parsers.DOMParser;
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

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ProcessGenerationReceiptManager
{
	private static final String UTF_8 = "UTF-8";
	/**
	 * Created on the first getInstance call and shared by every caller after that, together with
	 * its held process and receipt.
	 */
	private static ProcessGenerationReceiptManager instance = null;
	/**
	 * Replaced by parseBytes and cleanUp; changed in place by setProcessId and setProecssVersion.
	 */
	private LogicProcessGeneratedComponentsModel generationReceipt = null;
	private Process process=null;
	
	
	private ProcessGenerationReceiptManager()
	{
		generationReceipt = new LogicProcessGeneratedComponentsModel();
	}
	public static ProcessGenerationReceiptManager getInstance()
	{
		if( instance == null )
		{
			instance = new ProcessGenerationReceiptManager();
		}
		return instance;
	}
	public boolean generationReceiptExists(ILogicProcessModel logicProcessModel) throws SQLException
	{
		ProcessGenerationReceiptDbUtil processGenerationReceiptDbUtil = new ProcessGenerationReceiptDbUtil(process);
		try
		{
			return processGenerationReceiptDbUtil.generationRecordExists(
				logicProcessModel);
		}
		catch (SQLException e)
		{
			throw e;
		}
	}
	public boolean generationReceiptExists(String processId)
	{
		ProcessGenerationReceiptDbUtil processGenerationReceiptDbUtil = new ProcessGenerationReceiptDbUtil(process);
		return processGenerationReceiptDbUtil.generationRecordExists(processId);
	}
	
	/**
	 * Stores the model passed in, not the held receipt. A null model, or a null stream from
	 * writeObject, returns quietly with nothing saved.
	 */
	public void save( ILogicProcessGeneratedComponentsModel model ) throws SQLException
	{
		ByteArrayOutputStream receipt = null;
		if( model != null )
		{
			receipt = model.writeObject();
		}
 
		if( receipt == null )
		{
			return;
		}
		
		ProcessGenerationReceiptDbUtil processGenerationReceiptDbUtil = new ProcessGenerationReceiptDbUtil(model, receipt.toByteArray(),process);
		processGenerationReceiptDbUtil.saveReceiptToDb();  
	}
		
	


	
	/**
	 * Changes only the held receipt in memory; nothing is written to the database.
	 */
	public void setProcessId(String processId)
	{
		generationReceipt.set_processId(processId);
	}
	public void setProecssVersion(String processVersion)
	{
		generationReceipt.set_processVersion(processVersion);
	}
	
	/**
	 * Later lookups or setters act on the new empty model; objects returned earlier keep their old
	 * content.
	 */
	public void cleanUp()
	{
		generationReceipt = null;
		generationReceipt = new LogicProcessGeneratedComponentsModel();
	}
	
	public LogicProcessGeneratedComponentsModel getPreviousGenerationReceipt( ILogicProcessModel model  )
	{
		return getPreviousGenerationReceipt(model.getProcessId(), model.getProcessVersion());
	}

	public LogicProcessGeneratedComponentsModel getPreviousGenerationReceipt( String processId, String processVersion )
	{
	
		ProcessGenerationReceiptDbUtil processGenerationReceiptDbUtil = new ProcessGenerationReceiptDbUtil(process);
		byte[] bReceiptData = processGenerationReceiptDbUtil.getGenerationReceipt(processId, processVersion);
		// If parsing fails an empty receipt is returned.
		parseBytes(bReceiptData);
		// The returned object is the held receipt itself, so setProcessId and setProecssVersion
		// change it until the next lookup or cleanUp replaces the field.
		return generationReceipt;
	}
	public LogicProcessGeneratedComponentsModel getPreviousGenerationReceipt( String processId )
	{
		
		ProcessGenerationReceiptDbUtil processGenerationReceiptDbUtil = new ProcessGenerationReceiptDbUtil(process);
		byte[] bReceiptData = processGenerationReceiptDbUtil.getGenerationReceipt(processId);
		parseBytes(bReceiptData);
		return generationReceipt;
	}
	/**
	 * Decodes the bytes as UTF-8 XML and replaces the held receipt; empty input or parse errors
	 * are printed and leave it as an empty model.
	 */
	private void parseBytes(byte[] data) 
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		InputStreamReader isr = null;
		try
		{
			isr = new InputStreamReader(bis, UTF_8);
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		DOMParser domParser = new DOMParser();
		try 
		{
			// Reset before any check, so a receipt from an earlier lookup never survives a failed
			// parse.
			generationReceipt = new LogicProcessGeneratedComponentsModel();
			// For a zero-length array the reader reports not ready, so the exception thrown here
			// is caught below and the empty model is kept.
			if ( isr == null || !isr.ready() ) 
			{
				XmlFile.EmptyXmlFileException e = new  XmlFile.EmptyXmlFileException();
				e.printStackTrace();
				throw e;
			}
			// Do not resolve external entities or DTDs from the stored receipt
			domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			domParser.parse(new InputSource(isr));
			// The deserializer builds a new model from the root element, and it replaces the empty
			// one only if every step above succeeded.
			Element fileRootElement = domParser.getDocument().getDocumentElement();
			ProcessGenerationReceiptDeserializer processGenerationReceiptDeserializer 
				= new ProcessGenerationReceiptDeserializer();
			generationReceipt = processGenerationReceiptDeserializer.deserializeProcessInfo( fileRootElement );
		}
		catch (XmlFile.EmptyXmlFileException e)
		{
			e.printStackTrace();
		}
		catch (IOException e){
			e.printStackTrace();
		}
		catch (SAXException e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Must be set before any database method, since every DbUtil created here loads its properties
	 * from it.
	 */
	public void setProcess(Process process) {
		this.process = process;
	}
	public Process getProcess() {
		return process;
	}
}
