/*
 * Re-fetches the server documents cached in a process diagram and reloads its TN document wrappers
 * from the Integration Server. execute parses each cache key into a logical server, a record name
 * and a type QName, asks that server's client for a fresh document and replaces the cached entry.
 * It then calls refreshTnDocWrapperCache, marks the editor dirty if any TN document reloaded, and
 * finally reloads the diagram's expression row field types.
 */
package com.talrero.process.editor.commands;

import com.talrero.core.util.StringUtils;
import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.connection.is.ServerDoc;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.ITnDocWrapper;

import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IEditorPart;

public class RefreshServerDocCommand extends Command
{
	ProcessEditor editor;
	IBusinessProcessDiagram bpd;
	/**
	 * Set at the start of execute from the diagram; fetched documents are put back through this
	 * map.
	 */
	Map cacheServerDocs;
	private static String PIPE = "|";
	private static String  LEFT_BRACKET = "{";
	private static String RIGHT_BRACKET = "}";

	/**
	 *  Constructor for the RefreshServerDocCommand object.
	 *
	 *@param  editorPart  The process editor whose diagram is refreshed.
	 */
	public RefreshServerDocCommand(IEditorPart editorPart)
	{
		editor = (ProcessEditor) editorPart;
		bpd = editor.getBusinessProcessDiagram();
	}

	/**
	 *  Reloads the cached server documents and TN documents of the diagram.
	 */
	public void execute()
	{

		cacheServerDocs = bpd.getCachedServerDocs();
		Iterator iter = cacheServerDocs.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String)entry.getKey();

			// A key needs at least three '|' separators. For example, in "L|R|X|{N}T" the logical
			// server is L, the record name is R, X is dropped, and the type is the QName with
			// namespace N and local part T; with fewer separators, substring throws.
			String logicalServer = key.substring(0, key.indexOf(PIPE));
			String recQualName   = key.substring(key.indexOf(PIPE) + 1, key.lastIndexOf(PIPE));
			recQualName = recQualName.substring(0, recQualName.indexOf(PIPE));
			String type          = key.substring(key.lastIndexOf(PIPE) + 1);
			QName dataType = new QName(type.substring(type.indexOf(LEFT_BRACKET) + 1 , type.indexOf(RIGHT_BRACKET)), type.substring(type.indexOf(RIGHT_BRACKET) + 1));
			if(StringUtils.neitherNullNorEmpty(recQualName))
			{
				IntegrationServerClient isClient = ProcessEditorUtils.getISClientByLogicalServer(logicalServer);
				// Entries whose logical server has no client keep their cached document.
				if (isClient != null)
				{
					try
					{
						// record types are not reloaded as server docs
						if(!dataType.equals(WmISTypes.RECORD))
						{
							ServerDoc serverDoc = isClient.getServerDoc(WmISTypes.getISTypeShort(dataType), recQualName); 
							cacheServerDocs.put(key, serverDoc);
						}
					}
					catch(Exception e)
					{
						// A failed fetch keeps the old cached document, and the loop goes on with
						// the next key.
						e.printStackTrace();
					}
				}
			}
		}
		// The editor is marked dirty only when at least one TN document was reloaded.
		if(refreshTnDocWrapperCache(bpd) && editor != null)
		{
			editor.setDirty(true);
		}
		ProcessEditorUtils.loadExpressionRowFieldTypes(bpd);
	}

	/**
	 * Reloads each cached TN document by its logical server and id. Returns true if any reload
	 * succeeded, and false for a null diagram or when every reload fails with a connection error;
	 * other exceptions propagate.
	 */
	public boolean refreshTnDocWrapperCache(IBusinessProcessDiagram bpd)
	{
		boolean refreshed = false;
		if(bpd != null)
		{
			Iterator iter = bpd.getCachedTnDocs().values().iterator();
			while(iter.hasNext())
			{
				ITnDocWrapper tnDoc = (ITnDocWrapper) iter.next();
				try
				{
					ProcessEditorUtils.loadTnDocFromIS(tnDoc.getLogicalServer(), tnDoc.getId(), bpd);
					refreshed = true;
				}
				catch(IntegrationServerConnectionException e)
				{
					// TODO how to report back to the user?
				}
			}
		}		
		return refreshed;
	}
}
