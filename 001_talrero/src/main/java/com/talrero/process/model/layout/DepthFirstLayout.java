package com.talrero.process.model.layout;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IStep;
import com.talrero.process.model.IUid;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Calculates a set of coordinates for each node in a IContainer based on the
 * concept of depth first search.
 *
 */
public class DepthFirstLayout extends AutoGraphLayout {

	/**
	 * Colors follow the usual depth first search marking; only WHITE nodes are descended into,
	 * which stops cycles from recursing forever.
	 */
	final static int WHITE = -1; //unvisited
	final static int GRAY = 1; //currently being visited.
	final static int BLACK = 2; //finished visiting.
	
	/**
	 * These are static, so the timestamp keeps counting across every layout and instance in the
	 * process instead of restarting at zero.
	 */
	static int timestamp = 0;
	static int maxDepth = 0;
	static int maxWidth = 0;
	
	/**
	 * Margin in pixels placed before the first node and between neighbouring nodes and levels.
	 */
	final static int offset = 50;
	static int xcoord = 50;
	static int ycoord = 50;
	/**
	 * Filled while coordinates are assigned, keyed by node uid, and read back by
	 * setCoordinatesOnModel to copy positions onto the steps.
	 */
	HashMap<IUid, IInternalGraphModelNode> masterStepMap = new HashMap<IUid, IInternalGraphModelNode>();//used to hold all the unique
						// IInternalGraphModelNodes. used when placing coordinates on working model.
	
	/**
	 * default constructor. does nothing.
	 * 
	 *
	 */
	public DepthFirstLayout() {
	}
	
	/**
	 * 
	 * @param modelerModel is the working model that holds the nodes you wish
	 * to layout.
	 */
	public DepthFirstLayout(IContainer modelerModel) {
		// The model must be set before generateModel runs, since the internal graph is built from
		// it.
		super.setModel(modelerModel);
		try {
			// Layout must finish before the coordinates are copied, or the steps would get unset
			// positions.
			createModelerLayout(generateModel());
			setCoordinatesOnModel();
		} catch (Exception e) {
			System.out.println("exception in depthfirstLayout constructor: " + e);
			e.printStackTrace(System.out);
		}
	}
	
	/**
	 * creates a set of coordinates such that when placed on a model, will be positioned closesly together.
	 * 
	 * @param iModel
	 * @return
	 */
	public InternalGraphModelContainerNode createModelerLayout(InternalGraphModelContainerNode iModel) {
		// Order matters: starts, then adjacency, then descriptors, because firstVisit reads all
		// three.
		findStartNodes(iModel);
		createAdjacencyList(iModel);
		initialize(iModel);

		firstVisit(iModel);
		setCoordinates(iModel, ILayoutType.ALIGN_TOP, ILayoutType.ORIENT_HORIZONTAL);
		return iModel;
	}
	
	
	/**
	 * This method find source nodes for the working model. a source node is defined as a node not pointed by any other node.
	 * 
	 * @param iModel
	 * @return
	 */
	public Vector<IInternalGraphModelNode> findStartNodes(InternalGraphModelContainerNode iModel){
		boolean isStart = true;
		// The container's own start list is returned, so the nodes added below show up in it.
		Vector<IInternalGraphModelNode> allStartNodes = iModel.getStarts();
		try {
			Vector<IInternalGraphModelNode> nodes = iModel.getNodes();
			Vector<InternalGraphModelEdge> edges = iModel.getEdges();
			
			for (IInternalGraphModelNode node : nodes) {// get each node in set
				for (InternalGraphModelEdge edge : edges) {// check each edge
					// A node that is the target of any edge is not a start; in a graph where every
					// node has an incoming edge, no start is found and nothing is visited.
					if (node.equals(edge.getTarget())) {//check is the node at hand is a target (it can only be one or other.
						isStart = false;//it's a target, so not a start
						break;//it isn't a source so no need to continue
					}
				}
				if (isStart)
					iModel.addToStarts(node);//it's a start node
				// The flag carries across the outer loop, so it has to be reset for each node.
				isStart = true;//reset for next node.
			}
		} catch (Exception e) {
			System.out.println("Exception in trying to find start nodes: " + e);
			e.printStackTrace(System.out);
		}
		return allStartNodes;
	}
	
	/**
	 * creates a adjacency list of nodes to be used to traverse when step through model.
	 * 
	 * @param iModel
	 * @return
	 */
	public HashMap<IInternalGraphModelNode, Vector<IInternalGraphModelNode>> createAdjacencyList(InternalGraphModelContainerNode iModel) {
		try {
		    Iterator<InternalGraphModelEdge> it = iModel.getEdges().iterator();
		    HashMap<IInternalGraphModelNode, Vector<IInternalGraphModelNode>> adList = iModel.getAdList();
			
			while (it.hasNext()) {
				InternalGraphModelEdge edge = it.next();
				IInternalGraphModelNode source = edge.getSource();
				
				// Targets keep edge order, which sets the order children are visited and so their
				// place in each level.
				if (adList.containsKey(source)) {// we need to update the entry
					Vector<IInternalGraphModelNode> list =  adList.get(source);
					list.add(edge.getTarget());
					adList.put(source, list);
				} else {// we need to make a new entry
					Vector<IInternalGraphModelNode> list =  new Vector<IInternalGraphModelNode>();
					list.add(edge.getTarget());
					adList.put(source, list);
				}
			}
			return adList;
		} catch (Exception e) {
			System.out.println("Exception in creating adjacency list: " + e);
			e.printStackTrace(System.out);
		}
		// Only reached after an exception was caught.
		return null;
	}
	
	/**
	 * creates a node descriptor for each node and adds them to a node description map. Each node is first set with a color of white to indicate
	 * an unvisited node.
	 * 
	 * @param iModel
	 */
	public void initialize(InternalGraphModelContainerNode iModel) {
		try {
			Iterator<IInternalGraphModelNode> it = iModel.getNodes().iterator();
			// Each call replaces any earlier descriptor, resetting color to WHITE and level to -1.
			HashMap nodeDesc = iModel.getNodeDesc();
			while (it.hasNext()) {// for each node we create a node descriptor
				IInternalGraphModelNode node = it.next();
				nodeDesc.put(node, new NodeDesc(node));
			}
		} catch (Exception e) {
			System.out.println("Exception in initalizing node set: " + e);
			e.printStackTrace(System.out);
		}

	} 
	
	
	/**
	 * calls the first recursive visit of the depth first search.
	 * 
	 *
	 */
	public void firstVisit(InternalGraphModelContainerNode iModel) {
		Vector<IInternalGraphModelNode> allStartNodes = iModel.getStarts();
		try {
			for (int x = 0; x < allStartNodes.size(); x++) {// visit each start node
				IInternalGraphModelNode node =  allStartNodes.get(x);
				
				// Needs initialize to have run on this container, or the descriptor is null and
				// the exception is caught and printed.
				NodeDesc nodeDesc =  iModel.getNodeDesc().get(node);
				nodeDesc.setLevel(0);
				nodeDesc.setParentContainer(iModel);
				
				iModel.addToLevelList(new Integer(0), node);// add this node to the level list
				iModel.setMaxWidth((iModel.getLevelList().get(new Integer(0))).size());
				iModel.setMaxDepth(0);
				
				visit(node, iModel);
			}
		} catch (Exception e) {
			System.out.println("Exception in initial visit: " + e);
			e.printStackTrace(System.out);
		}

	}
	
	/**
	 * a very scaled down version of setCoordinates.
	 */
	protected void setCoordinatesOnModel() {
		Map masterStepsMap = modelerModel.getMasterStepsMap();
		Iterator<IUid> it = masterStepMap.keySet().iterator();

		while (it.hasNext()) {
			IUid id = it.next();
			IInternalGraphModelNode gmNode = masterStepMap.get(id);
			
			IStep gNode = (IStep) masterStepsMap.get(id);
			
			gNode.setLocation(new Point(gmNode.getX(), gmNode.getY()));
			
			// Only containers get a size, since leaf sizes are not changed by the layout.
			if (gmNode instanceof InternalGraphModelContainerNode) {
				gNode.setSize(new Dimension(gmNode.getWidth(), gmNode.getHeight()));
			}
			
		}
	}
	
	/**
	 * visit method that is used in depth-first-search. Only to be called from first visit method.
	 * 
	 * @param start
	 * @param iModel
	 */
	private void visit(IInternalGraphModelNode start, InternalGraphModelContainerNode iModel) {
		
		try {
			NodeDesc descStart = iModel.getNodeDesc().get(start);
			descStart.setColor(GRAY);// we are now visiting this node. Show this by
			// setting color to gray.
	
			timestamp++;
			descStart.setDiscoveryTime(timestamp);
	
			int level = descStart.getLevel();
			descStart.getParentContainer().setMaxDepth(level);
			if (start instanceof InternalGraphModelContainerNode) {
				findStartNodes((InternalGraphModelContainerNode) start);
				createAdjacencyList((InternalGraphModelContainerNode) start);
				initialize((InternalGraphModelContainerNode) start);
				
				firstVisit((InternalGraphModelContainerNode) start);
			} 
			
			Vector<IInternalGraphModelNode> adListVector = iModel.getAdList().get(start);
			
			
			if (adListVector != null) {
	
				for (int x = 0; x < adListVector.size(); x++) {
					IInternalGraphModelNode node = adListVector.get(x);
					NodeDesc desc = iModel.getNodeDesc().get(node);
					
					// check the color of this node. If it is white (
					// unvisited then process it, if not we skip it.
					if (desc.getColor() == WHITE) {
						// Only the first discovery sets a level; one reached again through another
						// path keeps it.
						if (desc.getLevel() == -1) {
							desc.setLevel(level + 1);// only set if no level set
														// yet
						}
						
						// Children share the parent's container so the level lists stay per
						// container.
						desc.setParentContainer(descStart.getParentContainer());
						desc.getParentContainer().addToLevelList(new Integer(level + 1), node);
						int width = (desc.getParentContainer().getLevelList().get(new Integer(level + 1))).size();
						desc.getParentContainer().setMaxWidth(width);
						
				
						desc.setParent(start);
						visit(node, iModel);
					}
				}
	
			}
	
			descStart.setColor(BLACK);// we are now done visiting this node and it is
								// finished. Show this by setting color to
								// black.
			timestamp++;
			descStart.setFinishTime(timestamp);
		} catch (Exception e) {
			System.out.println("Error in recursive visit method: " + e);
			e.printStackTrace(System.out);
		}
	}
	
	
	/**
	 * sets the coordinates on each node and its children.
	 * 
	 * @param iModel
	 * @return
	 */
	protected InternalGraphModelContainerNode setCoordinatesOld(InternalGraphModelContainerNode iModel, int alignment, int orientation) {
	  HashMap<Integer, Vector<IInternalGraphModelNode>> levelList = iModel
	      .getLevelList();
	  
	  
	  int width = (ILayoutType.GRID_SIZE * maxWidth) + offset;
	  for (int x = 0; x < levelList.size(); x++) {// for each vector of nodes in
	    // hash
	    Vector<IInternalGraphModelNode> startNodes = levelList
	        .get(new Integer(x));
	
	    for (int y = 0; y < startNodes.size(); y++) {// for each child in
	      // vector
	      IInternalGraphModelNode node = startNodes.get(y);
	
	      if (node instanceof InternalGraphModelContainerNode) {//set the coordinates based on
	    															//orientation.
	        if (ILayoutType.ORIENT_HORIZONTAL == orientation) {//laying out horizontal
	          node.setX(x * ILayoutType.GRID_SIZE + offset + iModel.getX());
	          node.setY(y * ILayoutType.GRID_SIZE + offset + iModel.getY());
	        } else if (ILayoutType.ORIENT_VERTICAL == orientation) {//laying out vertical
	          node.setX(y * ILayoutType.GRID_SIZE + offset + iModel.getX());
	          node.setY(x * ILayoutType.GRID_SIZE + offset + iModel.getY());
	        }
	
	        node = setCoordinatesOld((InternalGraphModelContainerNode)node, alignment, orientation);
	
	        int tempX = node.getWidth();
	        int tempY = node.getHeight();
	      } else {
	    	  
	        if (ILayoutType.ORIENT_HORIZONTAL == orientation) {//laying out horizonatal.
		      node.setX(x * ILayoutType.GRID_SIZE + offset + iModel.getX());
	
		      if (ILayoutType.ALIGN_CENTER == alignment) {//align center
		        // Integer division happens before the double conversion, so the fraction is lost.
		        double center = width / startNodes.size();
		
		        node.setY((int) (y * center + center / 2) + offset);
		      } else if (ILayoutType.ALIGN_TOP == alignment) {//align top
		        node.setY(y * ILayoutType.GRID_SIZE + offset + iModel.getY());
		        iModel.setHeight(y * ILayoutType.GRID_SIZE + offset + iModel.getY());
		      }
		      iModel.setWidth(x * ILayoutType.GRID_SIZE + offset + iModel.getX());
	        } else if (ILayoutType.ORIENT_VERTICAL == orientation) {//laying out vertical.
	          if (ILayoutType.ALIGN_CENTER == alignment) {//align center
	        	  
		        double center = width / startNodes.size();
	            node.setX((int) (y * center + center / 2) + offset);
	            
	          } else if (ILayoutType.ALIGN_LEFT == alignment) {//align left
	            node.setX(y * ILayoutType.GRID_SIZE + offset + iModel.getX());
	            iModel.setWidth(y * ILayoutType.GRID_SIZE + offset + iModel.getX());
	          }
	          node.setY(x * ILayoutType.GRID_SIZE + offset + iModel.getY());
	          iModel.setHeight(x * ILayoutType.GRID_SIZE + offset + iModel.getY());
	        }
	      }
	      masterStepMap.put(node.getUid(), node);
	    }
	  }
	  return iModel;
	}

	
	/**
	 * <p>layout coordinates by alignment type and by the given orientation.
	 * 
	 * @param iModel
	 * @param alignment
	 * @param orientation
	 * @return
	 */
	protected InternalGraphModelContainerNode setCoordinates(InternalGraphModelContainerNode iModel, int alignment, int orientation) {
	  HashMap<Integer, Vector<IInternalGraphModelNode>> levelList = iModel
	      .getLevelList();
	  
	  //extent of the laid out nodes, starting at the offset
	  int x = offset;
	  int y = offset;

	  //widest node seen for each level index
	  Vector<IInternalGraphModelNode> prevLevel = new Vector<IInternalGraphModelNode>();
	  for (int levelIndex = 0; levelIndex < levelList.size(); levelIndex++) {// for each vector of nodes in hash
		// get the current level	
	    Vector<IInternalGraphModelNode> currentLevel = levelList.get(new Integer(levelIndex));
	    Vector<IInternalGraphModelNode> compareLevel = new Vector<IInternalGraphModelNode>();
	
	    //iterate through each node in the current level and layout the coordinates.
	    for (int nodeIndex = 0; nodeIndex < currentLevel.size(); nodeIndex++) {// for each child in vector
	      IInternalGraphModelNode node = currentLevel.get(nodeIndex);
	      
	      //horizontal layout
	      if (ILayoutType.ORIENT_HORIZONTAL == orientation) {
	    	  
	    	  int prevX = offset;
	    	  IInternalGraphModelNode nodeResult = null;
	    	  // With prevLevel.size() of at least levelIndex, the widest node of the previous
	    	  // level is used.
	    	  if (prevLevel.size() > levelIndex -1) {
	        	  if (levelIndex != 0) {
	        		  nodeResult = prevLevel.get(levelIndex -1);	        		  
        		  }
        	  }
	    	  if (nodeResult != null) {
	    		  // Example: previous widest at x 50 and width 40 gives this level x 140.
	    		  prevX = nodeResult.getX() + nodeResult.getWidth() + offset;
	    	  }
	    	  
	    	  node.setX(prevX);//set the x for the node
	    	  
    		//align top (default)
	    	if (ILayoutType.ALIGN_TOP == alignment) {
	    			  int prevY = 50;
	        			  // With a node already at this index, y follows it; otherwise it is
	        			  // stacked below the previous node in this level.
	        			  if (compareLevel.size() > nodeIndex) {
	        				  nodeResult = compareLevel.get(nodeIndex);
	        				  prevY = nodeResult.getY() + offset;
	        			  } else if (compareLevel.size() > nodeIndex -1) {
	        				  if (nodeIndex != 0) {
	        					  nodeResult = compareLevel.get(nodeIndex -1);
	        					  prevY = nodeResult.getY() + nodeResult.getHeight() + offset;
	        				  }
	        			  }	        			  
		        	  
	        	  if ((prevY + node.getHeight()) > y) {
	        		  y = prevY + node.getHeight();
	        	  }
	        	  
	        	  if ((prevX + node.getWidth()) > x) {
	        		  x = prevX + node.getWidth();
	        	  }
	        	  
	        	  node.setY(prevY);
	        } 
	        
	      }
	
	      // Nested layout runs after this node got its position, so the child coordinates start
	      // from here.
	      if (node instanceof InternalGraphModelContainerNode) {// if the node is a container
	    	  
	    	  if (node.isCollapsed()) {
	    		  // collapsed containers get a fixed extent
	    		  x = Math.max(x, 60);
	    	  } else {
	    	  
		        node = setCoordinates((InternalGraphModelContainerNode)node, alignment, orientation);
		
		        // The extent grows to cover the child's position and size.
		        x = Math.max(x, node.getX() + node.getWidth());
		        y = Math.max(y, node.getY() + node.getHeight());    
	    	  }
	      } 
	      
	      if (prevLevel.size() == 0 || (levelIndex > 0 && prevLevel.size() <= levelIndex)) {
	    	  // Vector.add at an index inserts and shifts later entries rather than replacing.
	    	  prevLevel.add(levelIndex, node);
	      } else {
	    	  IInternalGraphModelNode prevNode = prevLevel.get(levelIndex);
	    	  
	    	  if (prevNode != null) {
	    		  if (prevNode.getWidth() < node.getWidth()) {
	    			  prevLevel.set(levelIndex, node);
	    		  }
	    	  }
	      }
	      
	      compareLevel.add(nodeIndex, node);
	      
	      masterStepMap.put(node.getUid(), node);
	    }
	  }
	  
	  //extend the model to account for childen.
	  iModel.setHeight(y + offset);
	  iModel.setWidth(x + offset);
	  
	  return iModel;
	}

	
	
	/**
	 * Only ever raises the value, so it keeps the largest seen.
	 */
	protected void setMaxDepth(int depth) {
	  if (depth > maxDepth) {
	    maxDepth = depth;
	  }
	}
	  
	protected void setMaxWidth(int width) {
	  if (width > maxWidth) {
	    maxWidth = width;  
	  } 
	}
	
	
	/**
	 * <p>keeps track of a nodes properties for the purposes of the
	 * depth-first-search. One is created for each node regardless of
	 * whether or not it is actually traversed to in the algorithm.
	 *
	 */
	public class NodeDesc {
		int discTime = 0;
		int finTime = 0;
		IInternalGraphModelNode self = null;
		IInternalGraphModelNode parent = null;
		InternalGraphModelContainerNode parentContainer = null;
		int color = 0;
		/**
		 * -1 marks that no level has been assigned yet.
		 */
		int level = -1;
	
		/**
		 * default constructor. The node starts out white (unvisited).
		 * 
		 * @param selfNode
		 *            is the node that this object is describing.
		 */
		public NodeDesc(IInternalGraphModelNode selfNode) {
			this.self = selfNode;
			this.color = WHITE;
		}
	
		public void setDiscoveryTime(int discTime) {
			this.discTime = discTime;
		}
	
		public void setFinishTime(int finTime) {
			this.finTime = finTime;
		}
	
		public void setParent(IInternalGraphModelNode par) {
			this.parent = par;
		}
	
		/**
		 * the container for the parent node. Used with levels to position node
		 * in the graph.
		 * 
		 * @param container
		 */
		public void setParentContainer(InternalGraphModelContainerNode container) {
			this.parentContainer = container;
		}
	
		public void setColor(int newcolor) {
			this.color = newcolor;
		}
	
		/**
		 * the depth from the root of parent to self node. If no level is set,
		 * the default is (-1) for unvisited.
		 * 
		 * @param newlevel
		 */
		public void setLevel(int newlevel) {
			this.level = newlevel;
		}
	
		public int getDiscoveryTime() {
			return this.discTime;
		}
	
		public int getFinishTime() {
			return this.finTime;
		}
	
		public IInternalGraphModelNode getParent() {
			return this.parent;
		}
	
		public InternalGraphModelContainerNode getParentContainer() {
			return this.parentContainer;
		}
	
		public int getColor() {
			return this.color;
		}
	
		public int getLevel() {
			return this.level;
		}
	
		public String toString() {
			return "self: " + this.self + " color: " + this.color + " parent: "
					+ this.parent + "\nparentContainer: " + this.parentContainer
					+ "\n\tdiscTime: " + this.discTime + " finTime: " + this.finTime
					+ " level: " + this.level;
		}
	}

}
