/*
 * Exposes the server's namespace and package operations to a client through one object that holds
 * no state of its own. Most methods either pass straight to the Query object from the shared
 * gServFacade or build an IData input pipeline, invoke a named server service through
 * gServFacade.invoke and return the output pipeline or one value read from it. Batch methods put
 * one small IData record per node into an array under the key "nodes". Copy, batch move and
 * folder-move rollback go to the DefaultDependencyAPI that the facade provides. Locking follows a
 * lock, edit, then unlock-with-description or unlock-with-revert sequence, and a confirmed package
 * delete also removes the package from the client-side namespace cache.
 */
package com.talrero.process.generatortool.server;

import com.softwareag.is.core.iscomm.server.IServerNamespaceNode;
import com.softwareag.is.core.iscomm.server.NamespaceUtil;
import com.softwareag.is.core.iscomm.server.NodeActionResult;
import com.wm.app.b2b.client.Query;
import com.wm.app.b2b.client.ServiceException;
import com.wm.app.b2b.client.ns.NSQuery;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.util.Debug;
import com.wm.util.Values;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * Namespace API manipulating IS namespace nodes and packages on the server.
 */
public class DefaultNamespaceAPI extends AbstractServerAPI {

    public IData postFile() throws Exception {
        return IDataFactory.create();
    }

    public NSNode[] getNodes(NSPackage pkg) throws Exception {
        return this.gServFacade.getQuery().getNodes(pkg);
    }

    public NSNode[] getNodes(NSInterface ifc, NSPackage pkg, NSType[] filter)
            throws Exception {
        return this.gServFacade.getQuery().getNodes(ifc, pkg, filter);
    }

    public NSNode[] getNodeStubs(NSInterface ifc, NSPackage pkg, NSType[] filter)
            throws Exception {
        return this.gServFacade.getQuery().getNodeStubs(ifc, pkg, filter);
    }

    public NSPackage[] getPackages() throws Exception {
        return this.gServFacade.getQuery().getAllPackages();
    }

    public NSPackage getPackage(String packageName) throws Exception {
        return this.gServFacade.getQuery().getPackage(packageName);
    }

    public NSService createService(NSPackage pkg, NSName name,
            NSServiceType stype) throws Exception {
        return this.gServFacade.getQuery().createService(pkg, name, stype);
    }

    public NSTrigger createTrigger(NSPackage pkg, NSName name,
            NSTriggerType triggerType) throws Exception {
        return this.gServFacade.getQuery().createTrigger(pkg, name, triggerType);
    }

    public NSWSDescriptor createWSD(NSPackage pkg, NSName name)
            throws Exception {
        return this.gServFacade.getQuery().createWSD(pkg, name);
    }

    /**
     * The Query result is cast without a type check, so a node of another type under this name
     * raises ClassCastException; getNode(name, typeCheck) is the checked alternative.
     */
    public NSService getService(NSName name) throws Exception {
        return (NSService) this.gServFacade.getQuery().getNode(name);
    }

    public NSRecord getRecord(NSName name) throws Exception {
        return (NSRecord) this.gServFacade.getQuery().getNode(name);
    }

    public NSNode getNode(final NSName name) throws Exception {
        Debug.log(10, "getNode: " + name);
        // NODE_UNKNOWN_TYPE turns off the type comparison in the two-argument overload, so any
        // existing node is returned and only a missing node raises an exception.
        return getNode(name, NSNode.NODE_UNKNOWN_TYPE);
    }

    /**
     * Looks up ACL information for nodes given as strings that combine a node name and its
     * package. Null or empty input is rejected with IllegalArgumentException before any server
     * call.
     */
    public IData getNodes(final String[] nodeNamesWithPackage) throws Exception {
        if (nodeNamesWithPackage == null || nodeNamesWithPackage.length == 0) {
            throw new IllegalArgumentException();
        }
        IData in = IDataFactory.create();
        IDataCursor cur = in.getCursor();
        IData[] nodesData = new IData[nodeNamesWithPackage.length];
        // The array is stored under "nodes" while still empty; the pipeline holds the array
        // reference, so the records filled in below are the ones the service receives.
        cur.insertAfter("nodes", nodesData);

        for (int i = 0; i < nodeNamesWithPackage.length; i++) {
            final IData data = IDataFactory.create();
            final IDataCursor dataCursor = data.getCursor();

            // NamespaceUtil splits each combined string into its namespace name and its package
            // name, sent as "name" and "node_pkg".
            String nsName = NamespaceUtil.getNameFor(nodeNamesWithPackage[i]);
            String pack = NamespaceUtil.getPackageNameString(nodeNamesWithPackage[i]);

            dataCursor.insertAfter("name", nsName);
            dataCursor.insertAfter("node_pkg", pack);
            nodesData[i] = data;
            dataCursor.destroy();
        }
        cur.destroy();

        // call
        IData out = gServFacade.invoke("wm.server.nsimpl",
                "getACLInfoForMultipleNodes", in);
        return out;
    }
    
    public IData getNodes(final NSName[] names) throws Exception {
        Debug.log(10, "getNodes: " + names[0]);
        throw new java.lang.UnsupportedOperationException();
    }
    
    /**
     * When the facade has no Query the call does nothing and raises no error.
     */
    public void touchNode(NSNode node) {
    	Query query = gServFacade.getQuery();
    	if (query!=null) {
    		query.touchNode(node);
    	}
    }
    
    /**
     * Fetches a node and optionally checks its type. A missing node raises an Exception with the
     * localized not-found message naming the full node name. A found node whose type object
     * differs from typeCheck raises the invalid-type message, unless typeCheck is
     * NODE_UNKNOWN_TYPE.
     */
    public NSNode getNode(final NSName name, final NSType typeCheck) throws Exception {
        String reason = null;

        NSNode node = this.gServFacade.getQuery().getNode(name);
        if (node == null) {
            reason = Messages.bind(
                    Messages.DefaultNamespaceAPI_NodeNotFound_Error_Msg,
                    name.getFullName());
            throw new Exception(reason);
        }

        /*
         * If the object has wrong type. Throw an Exception.
         */
        if (!typeCheck.equals(NSNode.NODE_UNKNOWN_TYPE) && !typeCheck.equals(node.getNodeTypeObj())) {
            reason = Messages.DefaultNamespaceAPI_InvalidServerItemType_Error_Msg;
            throw new Exception(reason);
        }

        return node;
    }

	public IData makeNode(final NSNode node) throws Exception {
		// The node's signature type is set to 4 first, so the value sent to the server reflects
		// it; non-service nodes are left unchanged by the helper.
		setSignatureTypeInJavaServices(new NSNode[] { node }, 4);
		IData data = this.gServFacade.getQuery().makeNode(node);
		return data;
	}

	/**
	 * Sets the given signature type on every NSService in the array and skips all other node
	 * types. A null array is ignored, but a null element just fails the instanceof test and is
	 * skipped.
	 */
	private void setSignatureTypeInJavaServices(NSNode[] nodes, int type) {
		if (nodes == null) {
			return;
		}
		for (int i = 0; i < nodes.length; i++) {
			NSNode node = nodes[i];
			if (node instanceof NSService) {
				NSService svc = (NSService) node;
				svc.setServiceSigtype(type);
			}
		}
	}

    /**
     * Creates several nodes in one server call. Each node's Values is marked with LOCK_REQUIRED
     * "true" and converted to IData, and the records go to Query.makeNodes under "nodes". The
     * signature type is set before getValues is read so the records include it.
     */
    public IData makeNodes(final NSNode[] nodes) throws Exception {
        Debug.log(10, "makeNodes");
		setSignatureTypeInJavaServices(nodes, 4);

        IData[] nodesData = new IData[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            final NSNode node = nodes[i];
            Values in = node.getValues();
            in.put("LOCK_REQUIRED", "true");
            nodesData[i] = in.getIData();
        }

        IData pipeline = IDataFactory.create();
        IDataUtil.put(pipeline.getCursor(), "nodes", nodesData);
        IData data = this.gServFacade.getQuery().makeNodes(pipeline);
        return data;
    }

    public void putNode(final NSNode node, final boolean unlock)
            throws Exception {
        this.gServFacade.getQuery().putNode(node, unlock);
    }

    public boolean nodeExists(final NSName nsName) throws Exception {
        return this.gServFacade.getQuery().nodeExists(nsName);
    }

    /**
     * Only logs the first name, so a null or empty array fails on that access before the
     * UnsupportedOperationException is reached.
     */
    public IData nodeExists(final NSName[] names) throws Exception {
        Debug.log(10, "nodeExists: " + names[0]);
        throw new java.lang.UnsupportedOperationException();
    }

    /**
     * Sends the NSName under "nsName" to the server's name-validation service and returns the
     * whole output pipeline, so callers read "ok" and any other results themselves.
     */
    public IData isNameValid(final NSName nsName) throws Exception {
        IData in = IDataFactory.create();
        ValuesEmulator.put(in, "nsName", nsName);

        // call
        IData out = this.gServFacade.invoke("wm.server.ns", "isNameValid", in);

        // evaluate
        ValuesEmulator.getString(out, "ok");
        return out;
    }

    public void deleteNode(final NSNode node) throws Exception {
    	this.gServFacade.getQuery().deleteNode(node);
    }

	public void deleteNode(final NSNode node, final boolean shouldCascade) throws Exception {
		this.gServFacade.getQuery().deleteNode(node, shouldCascade);
	}

	/**
	 * Deletes several nodes in one request. Every per-node record carries the full node name, its
	 * package name and the same isCascaded flag. The comment is sent once as the pipeline's
	 * "description", and the Query's result pipeline is returned unchanged.
	 */
	public IData deleteNodes(final IServerNamespaceNode[] nodes, final boolean shouldCascade, final String comment ) throws Exception {
		IData[] nodeData = new IData[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
	        nodeData[i] = IDataFactory.create();
			IDataCursor cursor = nodeData[i].getCursor();
			NSPackage pkg = nodes[i].getNSPackage();
			String nsname = nodes[i].getNSName().getFullName();
			IDataUtil.put(cursor, "node_nsName", nsname);
			IDataUtil.put(cursor,"node_pkg", pkg.getName());
			IDataUtil.put(cursor, "isCascaded", shouldCascade);
		}
		IData pipeline = IDataFactory.create();
		IDataUtil.put(pipeline.getCursor(), "nodes", nodeData);
		IDataUtil.put(pipeline.getCursor(), "description", comment);
		
		return this.gServFacade.getQuery().deleteNodes(pipeline);
	}

    /**
     * The void overload passes no cascade flag and returns nothing; the four-argument overload
     * below passes shouldCascade and returns the Query's result pipeline.
     */
    public void copyNode(NSNode oldNSNode, NSPackage newNSPackage, NSName newNSName) throws Exception {
        this.gServFacade.getQuery().copyNode(oldNSNode, newNSPackage, newNSName);
    }

    public IData copyNode(NSNode anNSNode, NSPackage anNSPackage, NSName anNSName, boolean shouldCascade) throws Exception {
        return this.gServFacade.getQuery().copyNode(anNSNode, anNSPackage, anNSName, shouldCascade);
    }
        
    /**
     * The caller's pipeline goes to DefaultDependencyAPI without change.
     */
    public IData copyNodes(IData input) throws Exception {
    	DefaultDependencyAPI dependencyAPI = gServFacade.getDefaultDependencyAPI();
        return dependencyAPI.copyNodes(input);
    }
    

    /**
     * moveNode and renameNode call the same Query.moveNode and differ only in the last argument:
     * false here and true in renameNode.
     */
    public void moveNode(NSNode oldNSNode, NSPackage newNSPackage, NSName newNSName)
            throws Exception {
        this.gServFacade.getQuery().moveNode(oldNSNode, newNSPackage, newNSName, false);
    }

    public void renameNode(NSNode oldNSNode, NSPackage newNSPackage, NSName newNSName)
            throws Exception {
        this.gServFacade.getQuery().moveNode(oldNSNode, newNSPackage, newNSName, true);
    }

    /**
     * The target names, package and reference-update flag all go to DefaultDependencyAPI, which
     * does the move.
     */
    public IData moveNodes(final IServerNamespaceNode[] oldNodes, String[] newNodeNames, String targetPkg, boolean updateReferences ) throws Exception {
    	DefaultDependencyAPI dependencyAPI = gServFacade.getDefaultDependencyAPI();
    	return dependencyAPI.moveNodes(oldNodes, newNodeNames, targetPkg, updateReferences);
    }
    
    public  void rollbackFolderMove(IData input) throws Exception {
    	DefaultDependencyAPI dependencyAPI = gServFacade.getDefaultDependencyAPI();
    	dependencyAPI.rollbackFolderMove(input);
    }
        
    public byte[] exportNode(final NSNode node) throws Exception {
        return this.gServFacade.getQuery().exportNode(node);
    }

    public byte[] exportPackage(final NSPackage nsPackage) throws Exception {
        return this.gServFacade.getQuery().exportPackage(nsPackage);
    }

    /**
     * Returns the integer "code" from the server's package-create output; this class gives the
     * value no meaning of its own.
     */
    public int createPackage(String packageName) throws Exception {
        IData in = IDataFactory.create();
        ValuesEmulator.put(in, "package", packageName);

        // call
        IData out = this.gServFacade.invoke("wm.server.packages", "packageCreate", in);

        int code = ValuesEmulator.getInt(out, "code");
        return code;
    }

    /**
     * Same pattern as createPackage: the package name goes in under "package" and the returned
     * "code" is passed back as an int.
     */
    public int activatePackage(String packageName) throws Exception {
        IData in = IDataFactory.create();
        ValuesEmulator.put(in, "package", packageName);

        // call
        IData out = this.gServFacade.invoke("wm.server.packages",
                "packageActivate", in);

        int code = ValuesEmulator.getInt(out, "code");
        return code;
    }

    /**
     * Requests a package delete with safeDelete "true" and the given comment as its description.
     * The local namespace cache is cleared only when the output's code is 1, so a refused delete
     * leaves the cached package in place, and the server output is returned either way.
     */
    public IData deletePackage(final String packageName, final String comment ) throws Exception {
        IData in = IDataFactory.create();
        ValuesEmulator.put(in, "package", packageName);
        ValuesEmulator.put(in, "safeDelete", "true");
        ValuesEmulator.put(in, "description", comment);

        IData out = this.gServFacade.invoke("wm.server.packages",
                "packageDelete", in);
        
        if (packageWasSuccesfullyDeletedOnServer(out)) {
        	deletePackageFromLocalCache(packageName);
        }
        
		return out;
    }
	
	/**
	 * The code is read as a String and parsed: "1" gives true, any other number or a missing
	 * "code" key gives false, and a non-numeric value throws NumberFormatException.
	 */
	private boolean packageWasSuccesfullyDeletedOnServer(IData out) {
		IDataCursor resultDataCursor = out.getCursor();
		if (resultDataCursor.first("code")) {
			int resultCode = Integer.valueOf((String)resultDataCursor.getValue());
			if (resultCode==1) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Looks the package up through the Query and removes it from the namespace behind the Query,
	 * cast to NSQuery. A ServiceException is printed and swallowed, so deletePackage still returns
	 * the server's output after a cache-clean failure.
	 */
	private void deletePackageFromLocalCache(String packageName) {
		NSPackage nsPackage;
		try {
			nsPackage = this.gServFacade.getQuery().getPackage(packageName);
			if (nsPackage!=null) {
				((NSQuery) this.gServFacade.getQuery().getNamespace()).deletePackage(nsPackage);
			}
		} catch (ServiceException e) {
			e.printStackTrace();
		}
	}

    public IData reloadPackage(final String packageName) throws Exception {
        IData in = IDataFactory.create();
        ValuesEmulator.put(in, "package", packageName);

        // call
        IData out = this.gServFacade.invoke("wm.server.packages",
                "packageReload", in);
        return out;
    }

    /**
     * The cursor is destroyed before the invoke; the "package" entry it inserted stays in the
     * pipeline.
     */
    public IData getPackageInfo(final String packageName) throws Exception {
        IData in = IDataFactory.create();
        IDataCursor cur = in.getCursor();
        cur.insertAfter("package", packageName);
        cur.destroy();

        // call service
        IData out = this.gServFacade.invoke("wm.server.packages",
                "packageInfo", in);

        return out;

    }

	/**
	 * The package settings go in as a nested IData under "packageSetting" next to the package
	 * name; the service's output is not read.
	 */
	public void putPackageInfo(final String packageName,
			final IData packageInfo) throws Exception {
		IData in = IDataFactory.create();
		IDataCursor cur = in.getCursor();
		cur.insertAfter("package", packageName);
		cur.insertAfter("packageSetting", packageInfo);
        cur.destroy();
		
		this.gServFacade.invoke("wm.server.packages", "setPackageInfo", in);
	}
	
	public IData getPackageDependenciesList(final String packageName)
			throws Exception {
		IData in = IDataFactory.create();
		IDataCursor cur = in.getCursor();
		cur.insertAfter("package", packageName);
		cur.destroy();

		// call service
		IData out = this.gServFacade.invoke("wm.server.packages",
				"getDependenciesList", in);

		return out;
	}


    /**
     * Returns the service's whole output for the single node named by nsName.
     */
    public IData getAclInfo(String nsName) throws Exception {
        IData in = IDataFactory.create();
        IDataCursor cur = in.getCursor();
        cur.insertAfter("name", nsName);
        cur.destroy();

        // call
        IData out = this.gServFacade.invoke("wm.server.ns", "getACLInfo", in);
        return out;
    }
    
	/**
	 * Does the same as the string-array getNodes above but sends only each node's full name, with
	 * no package. Null or empty input is rejected before any call.
	 */
	public IData getAclInfoForMultiple(final NSNode[] nodes) throws Exception {
		if (nodes == null || nodes.length == 0) {
			throw new IllegalArgumentException();
		}
		IData in = IDataFactory.create();
		IDataCursor cur = in.getCursor();
		IData[] nodesData = new IData[nodes.length];
		cur.insertAfter("nodes", nodesData);

		for (int i = 0; i < nodes.length; i++) {
			final IData data = IDataFactory.create();
			final IDataCursor dataCursor = data.getCursor();
			dataCursor.insertAfter("name", nodes[i].getNSName()
					.getFullName());
			nodesData[i] = data;
			dataCursor.destroy();
		}
		cur.destroy();

		// call
		IData out = gServFacade.invoke("wm.server.nsimpl",
				"getACLInfoForMultipleNodes", in);
		return out;
	}

    /**
     * A null aclInfo makes the method return without contacting the server. Otherwise "name" is
     * inserted into the caller's own aclInfo, not into a new pipeline, and that object is sent to
     * the service.
     */
    public void setACLInfo(final String nsName, final IData aclInfo) throws Exception {
        if (aclInfo == null) {
            return;
        }

        // create inputs
        IData in = aclInfo;
        IDataCursor cur = in.getCursor();
        cur.insertAfter("name", nsName);
        cur.destroy();

        // call
        this.gServFacade.invoke("wm.server.ns", "setACLInfo", in);
    }

    /**
     * Splits the service's NSName into interface and node names, for example a name "a.b:svc"
     * gives interface "a.b" and service "svc", and queries service info with them. The "interface"
     * and "service" entries are removed from the output so only the rest of the information is
     * returned.
     */
    public IData getServiceInfo(NSService svc) throws Exception {
        // grab name components for service
        NSName nsName = svc.getNSName();
        String interfaceName = nsName.getInterfaceName().toString();
        String serviceName = nsName.getNodeName().toString();

        // call service
        Object[][] o = { { "interface", interfaceName },
                { "service", serviceName } };
        IData out = this.gServFacade.invoke("wm.server.services",
                "serviceInfo", IDataFactory.create(o));
        ValuesEmulator.remove(out, "interface");
        ValuesEmulator.remove(out, "service");
        return out;
    }

    public IData lockNode(NSName nsName) throws Exception {
        // The NSName object itself, not its string form, goes in under "node_nsName".
        Object[][] o = { { "node_nsName", nsName } };
        IData out = this.gServFacade.invoke("wm.server.ns", "lockNode",
                IDataFactory.create(o));
        return out;
    }

	/**
	 * Locks several nodes in one call; each record holds the node's full name and its package
	 * name, and the lockNodes output is returned unchanged.
	 */
	public IData lockNodes(IServerNamespaceNode[] nodes) throws Exception {
		IData[] nodeData = new IData[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			IData data = IDataFactory.create();
			IDataCursor cursor = data.getCursor();
			NSPackage pkg = nodes[i].getNSPackage();
			String nsname = nodes[i].getNSName().getFullName();
			IDataUtil.put(cursor, "node_nsName", nsname);
			IDataUtil.put(cursor, "node_pkg", pkg.getName());
			nodeData[i] = data;
		}
		IData pipeline = IDataFactory.create();
		IDataUtil.put(pipeline.getCursor(), "nodes", nodeData);

		return gServFacade.invoke("wm.server.nsimpl", "lockNodes", pipeline);
	}

	/**
	 * Loads nodes through the vcsimpl load service. A node whose NSName is null is sent with only
	 * its package name. At most one selector is sent, in the order date, revision, label: given
	 * both a date and a label, only the date is used. When all three are null no selector is sent,
	 * which is the case loadCurrentVersion uses.
	 */
	public IData load(IServerNamespaceNode[] nodes, Date date,
			String revision, String label) throws Exception {
		IData[] nodeData = new IData[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			nodeData[i] = IDataFactory.create();
			IDataCursor cursor = nodeData[i].getCursor();
			NSPackage pkg = nodes[i].getNSPackage();
			if (nodes[i].getNSName() != null) {
				String nsName = nodes[i].getNSName().getFullName();
				IDataUtil.put(cursor, "node_nsName", nsName);
			}
			IDataUtil.put(cursor, "node_pkg", pkg.getName());
		}
		IData pipeline = IDataFactory.create();
		IDataCursor pc = pipeline.getCursor();
		IDataUtil.put(pc, "nodes", nodeData);

		if (date != null) {
			IDataUtil.put(pc, "date", date);
		} else if (revision != null) {
			IDataUtil.put(pc, "revision", revision);
		} else if (label != null) {
			IDataUtil.put(pc, "label", label);
		}
		pc.destroy();

		return gServFacade.invoke("wm.server.vcsimpl", "load", pipeline);
	}

	/**
	 * These four methods fix which selector reaches load and pass null for the others.
	 */
	public IData loadByDate(IServerNamespaceNode[] nodes, Date date) throws Exception {
		return load(nodes, date, null, null);
	}

	public IData loadByRevision(IServerNamespaceNode[] nodes, String revision) throws Exception {
		return load(nodes, null, revision, null);
	}

	public IData loadByLabel(IServerNamespaceNode[] nodes, String label) throws Exception {
		return load(nodes, null, null, label);
	}

	public IData loadCurrentVersion(IServerNamespaceNode[] nodes) throws Exception {
		return load(nodes, null, null, null);
	}


    /**
     * Unlocks one node. With isRevert true the pipeline carries revert "true" and the description
     * is not sent; otherwise the description goes in and no revert flag is set.
     */
    public IData unlockNode(final NSName nsName, String description, boolean isRevert) throws Exception {
		IData pipeline = IDataFactory.create(new Object[][] { {
				"node_nsName", nsName } });
		if (isRevert) {
			IDataUtil.put(pipeline.getCursor(), "revert", "true");
		} else {
			IDataUtil.put(pipeline.getCursor(), "description", description);
		}
		return this.gServFacade.invoke("wm.server.ns", "unLockNode", pipeline);
	}

	/**
	 * Batch form of unlockNode: per-node records hold the full name and package name, and the
	 * revert-or-description choice applies once to the whole pipeline.
	 */
	public IData unlockNodes(IServerNamespaceNode[] nodes, String description, boolean isRevert) throws Exception {
		IData[] nodeData = new IData[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			nodeData[i] = IDataFactory.create();
			IDataCursor cursor = nodeData[i].getCursor();
			NSPackage pkg = nodes[i].getNSPackage();
			String nsname = nodes[i].getNSName().getFullName();
			IDataUtil.put(cursor, "node_nsName", nsname);
			IDataUtil.put(cursor, "node_pkg", pkg.getName());
		}

		IData pipeline = IDataFactory.create();
		IDataUtil.put(pipeline.getCursor(), "nodes", nodeData);
		if (isRevert) {
			IDataUtil.put(pipeline.getCursor(), "revert", "true");
		} else {
			IDataUtil.put(pipeline.getCursor(), "description", description);
		}
		return this.gServFacade.invoke("wm.server.nsimpl", "unlockNodes", pipeline);
	}
	
    public IData unlockNode(final NSName nsName, String description) throws Exception {
		return unlockNode(nsName, description, false);
	}

	public IData unlockNodes(IServerNamespaceNode[] nodes, String description) throws Exception {
		return unlockNodes(nodes, description, false);
	}

    /**
     * A null description is passed, but it is never sent because isRevert is true.
     */
    public IData unlockRevertNode(final NSName nsName) throws Exception {
		return unlockNode(nsName, null, true);
	}

	public IData unlockRevertNodes(IServerNamespaceNode[] nodes) throws Exception {
		return unlockNodes(nodes, null, true);
	}

    /**
     * Sends the caller's pipeline to the universal-name validate service without change. The
     * result is true only when "valid" parses as true with Boolean.valueOf, such as "true" or
     * "TRUE"; a missing key or any other string gives false.
     */
    public boolean isValidUniversalName(IData name) throws Exception {

        IData out;
        boolean isValid = false;

        out = this.gServFacade.invoke("wm.server.universalName", "validate",
                name);
        IDataCursor cur = out.getCursor();
        if (cur.first("valid")) {
            isValid = Boolean.valueOf((String) cur.getValue()).booleanValue();
        }
        cur.destroy();
        return isValid;
    }

    /**
     * The cursor stays open across the invoke and is destroyed afterwards; the output pipeline is
     * returned as is.
     */
    public IData getPluginInfo(final String type) throws Exception {
        IData in = IDataFactory.create();
        IDataCursor cur = in.getCursor();
        cur.insertAfter("type_name", type);

        // call
        IData out = this.gServFacade.invoke("wm.server.ns", "getPluginInfo", in);
        cur.destroy();
        return out;
    }

    public void uncacheNode(NSName name) throws Exception {
        this.gServFacade.getQuery().uncacheNode(name);
    }
    
    /**
     * The caller's pipeline goes to the broker testTrigger service unchanged.
     */
    public IData testTrigger(IData inData) throws Exception {
        IData out = this.gServFacade.invoke("wm.broker.util", "testTrigger", inData);
        return out;
    }
    
	/**
	 * Copies a package to another server through a server-side copy service. The target host name
	 * is resolved to a numeric address, with the literal "localhost" replaced by the local host's
	 * address. Port, user, password and transport protocol come from the ServerConnection.
	 */
	public NodeActionResult copyPackageToServer(String packageName, String packageVersion, ServerConnection moveToServerConnection) throws Exception {
		// This starting value is always replaced: by the service result on success, or by an
		// exception-based result when the host cannot be resolved.
		NodeActionResult nodeActionResult = NodeActionResult.SUCCEEDED;
		try {
			final InetAddress copyToInet4Address;
			if (moveToServerConnection.getHostName().equals("localhost")) {
				copyToInet4Address = java.net.Inet4Address.getLocalHost();
			} else {
				copyToInet4Address = java.net.Inet4Address
						.getByName(moveToServerConnection.getHostName());
			}
			final String copyToHostAddress = copyToInet4Address
					.getHostAddress();
			final String copyToPort = moveToServerConnection.getHostPort();
			final String copyToUser = moveToServerConnection.getUser();
			final String copyToPass = moveToServerConnection.getPassword();
			final String copyToTransportProtocal = moveToServerConnection.getTransportProtocal()
					.toString();
			final IData serviceInputData = IDataFactory.create();
			final IDataCursor inputDataCursor = serviceInputData
					.getCursor();
			IDataUtil.put(inputDataCursor, "packagename", packageName);
			IDataUtil.put(inputDataCursor, "version", packageVersion);
			IDataUtil.put(inputDataCursor, "copytohost", copyToHostAddress);
			IDataUtil.put(inputDataCursor, "copytoport", copyToPort);
			IDataUtil.put(inputDataCursor, "copytouser", copyToUser);
			IDataUtil.put(inputDataCursor, "copytopass", copyToPass);
			IDataUtil.put(inputDataCursor, "ssl", copyToTransportProtocal);
			inputDataCursor.destroy();
			final IData serviceOutputData = this.gServFacade.invoke(
					"wm.dev.xservermanager", "copyPackageToServer",
					serviceInputData);
			// The result wraps the service output and is marked successful. Exceptions other than
			// UnknownHostException, such as a failing invoke, leave the method instead of becoming
			// a failed result.
			nodeActionResult=new NodeActionResult(serviceOutputData);
			nodeActionResult.setActionSuccessful(true);
		} catch (UnknownHostException x) {
			x.printStackTrace();
			// An unresolvable host gives a NodeActionResult built from the exception instead of a
			// thrown error.
			nodeActionResult=new NodeActionResult( x);
		}
		return nodeActionResult;
	}
	
	/**
	 * Sends the node's full name as "servicePath" with its package name to the loadAPI service and
	 * returns its output unchanged.
	 */
	public IData getAPIHelpUrl(NSName nsName, NSPackage nsPackage) throws Exception {
		final IData inData = IDataFactory.create();
		final IDataCursor inputDataCursor = inData.getCursor();
		IDataUtil.put(inputDataCursor, "servicePath", nsName.getFullName());
		IDataUtil.put(inputDataCursor, "package", nsPackage.getName());
		final IData out = this.gServFacade.invoke("wm.dev.util", "loadAPI", inData);
		return out;
	}

	/**
	 * Reads LOCK_STATUS from the lock-status service as an Integer. When the key is missing the
	 * result is 0, and a value of another type throws ClassCastException.
	 */
	public int getLockStatus(NSName nsName) throws Exception {
		Object[][] o = { { "node_nsName", nsName } };
		IData out = this.gServFacade.invoke("wm.server.ns", "getNodeLockStatus", IDataFactory.create(o));
		
		IDataCursor cursor = out.getCursor();
		Integer lockStatusInteger;
		int lockType=0;
		if (cursor.first("LOCK_STATUS")) {
			lockStatusInteger = (Integer) cursor.getValue();
			lockType = lockStatusInteger.intValue();
		}
		return lockType;
	}
	
	/**
	 * Returns the "nodeNameList" string array from the output, or null when the service sets no
	 * such key.
	 */
	public String[] getDocumentNodes(IData input) throws Exception {
        IData out = this.gServFacade.invoke("wm.server.ns", "getDocumentNodes", input);
        String[] nodeNameList = (String[]) IDataUtil.get(out.getCursor(), "nodeNameList");
        return nodeNameList;
	}
	
	/**
	 * Any failure is printed and swallowed, so callers never see an exception from clearing the
	 * document cache.
	 */
	public void docCacheClear() {
		try {
			this.gServFacade.invoke("wm.server.web", "DocCacheClear", IDataFactory.create());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
