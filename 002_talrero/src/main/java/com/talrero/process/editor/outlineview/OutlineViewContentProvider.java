/*
 * Feeds the process outline tree. The root edit part shows one diagram node; the diagram shows its
 * canvas pool's children followed by system-level KPIs; pools and pool steps show containers, then
 * swimlanes. Swimlanes show the steps whose position falls inside them, container steps show their
 * nodes, and other steps show their KPIs. Swimlane membership is computed from geometry rather
 * than read from the model. While children are collected, addListeners hooks the shared
 * ModelPropertyChangeListener onto steps, and inputChanged binds that listener to the viewer it
 * refreshes.
 */
package com.talrero.process.editor.outlineview;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.geometry.Rectangle;
import com.softwareag.process.common.model.INode;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.RootEditPart;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class OutlineViewContentProvider implements ITreeContentProvider{

	/** The orginal bpd for which the tree providers get and set data. */
	protected IBusinessProcessDiagram bpd = null;
	/**
	 * Stays null with the single-argument constructor, so getParent then returns null for the
	 * diagram.
	 */
	protected RootEditPart rootEditPart = null;
	protected TreeViewer viewer;
	protected ModelPropertyChangeListener modelPropertyChangeListener = null;
	/**
	 * Being zero-length, this one instance serves every unrecognised element.
	 */
	private static Object[] EMPTY_ARRAY = new Object[0]; 
	
	/**
	 * Constructor
	 */
	public OutlineViewContentProvider(IBusinessProcessDiagram businessProcessDiagram){
		bpd = businessProcessDiagram;
	}
	
	/**
	 * Constructor
	 */
	public OutlineViewContentProvider(RootEditPart rootEditPart, IBusinessProcessDiagram businessProcessDiagram){
		this.rootEditPart = rootEditPart;
		bpd = businessProcessDiagram;
	}
	
	
	/*----------------------------------------------------------------------------
	 * Documentation copied from interface: ITreeContentProvider
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 ----------------------------------------------------------------------------*/
	public Object[] getChildren(Object parentElement) 
	{
		
		// The root edit part's own contents are ignored; its only child is the diagram given to
		// the constructor.
		if( parentElement instanceof RootEditPart){
			return new Object[] {this.bpd};
		}
		
		else if (parentElement instanceof IBusinessProcessDiagram){
			Object [] bpdChildren = getBpdChildren((IBusinessProcessDiagram)parentElement);
			//Add bpd level kpi
			List<IBusinessKPI> kpi = ((IBusinessProcessDiagram)parentElement).getSystemLevelKPIList();			
			// Stays null when there are no KPIs. Because concat skips null arrays, only the pool's
			// children are returned in that case.
			Object [] lstKpi = null;
			if (kpi != null && !kpi.isEmpty()){
				lstKpi = kpi.toArray();	
			}
						
			// The diagram itself only gains the listener if it is also an IStep, since
			// addListeners ignores every other type.
			addListeners(new Object [] {parentElement});   
			addListeners(bpdChildren);
			
			//Concatenate all arrays	
			return concat(bpdChildren, lstKpi,  null);
				
		}
		
		else if( parentElement instanceof IPool || parentElement instanceof IPoolStep ) 
		{
		
			// Branch order decides elements that match several interfaces: pools and pool steps,
			// then swimlanes, then container steps are tested before the general IStep case. A
			// pool step is resolved to the pool it wraps, so both show the same containers and
			// swimlanes.
			IPool pool = null;
			if(parentElement instanceof IPool)
				pool = (IPool)parentElement;
			if(parentElement instanceof IPoolStep)
				pool = ((IPoolStep)parentElement).getPool();
			Object [] children =  getPoolChildren(pool);
			addListeners(children);
			return children;	    		
		}
		else if (parentElement instanceof ISwimlane){
			ISwimlane swimlane = (ISwimlane) parentElement;
			// No listeners are added for swimlane children, and the result is null when the lane's
			// pool has no steps.
			return getSwimlaneChildren(swimlane);
		}
		else if (parentElement instanceof IContainerStep){
			IContainerStep container = (IContainerStep)parentElement;
			// Children are passed through as INode objects; only those that are IStep get the
			// listener.
			List<INode> childrenList = container.getChildren();
			Object [] children = childrenList.toArray();
			addListeners(children);		
			return children;	
		}
		else if (parentElement instanceof IStep){
			IStep step = (IStep)parentElement;		
			//return a list of kpis
			List<IBusinessKPI> businessKPIs = step.getBusinessKPIList();
			Object [] children = businessKPIs.toArray();
			addListeners(children);		
			return children;
		}	
		return EMPTY_ARRAY;
	} // end of method
	
	
	/*----------------------------------------------------------------------------
	 * get the parent element of 'element'.
	 * @param element Object. (Documentation copied from interface: ITreeContentProvider)
	 * @see org.eclipse.jface.viewers.IContentProvider#getParent(java.lang.Object)
	 ----------------------------------------------------------------------------*/
	public Object getParent(Object element) {
		
		if (element instanceof IBusinessProcessDiagram){
			return rootEditPart;
        }
        
        else if (element instanceof IPool) 
            {
                IPool pool = (IPool)element;
                return pool.getBusinessProcessDiagram();
            }  else if (element instanceof IContainer) 
            {
            	// A nested container reports its enclosing container first; only a top-level one
            	// falls back to its pool.
            	IContainer container = ((IContainer)element).getParentContainer();
            	if (container != null){
            		return container;
            	}
            	else{
            		IPool pool = ((IPool)element).getParentPool();
                	if (pool != null ){
                		return pool;
                	}
                	else{
                		return pool.getBusinessProcessDiagram();
                	}                	
            	}
                
            }
         else if (element instanceof IStep) 
            {
            	IStep step = (IStep)element;            	
            	IPool pool = step.getParentPool();
            	//parent is a swimlane
            	List<ISwimlane> swimlanes = pool.listSwimlanes();
            	// With more than one lane, the first lane whose right and bottom edges lie at or
            	// beyond the step's location is taken; left and top edges are not checked, so list
            	// order matters. Example: lanes at y=0 and y=100, each 100 high, and a step at
            	// y=150. The first lane's bottom is 100, so the second lane (bottom 200) is
            	// returned.
            	if (swimlanes != null && swimlanes.size() >1){
            		for (Iterator<ISwimlane> it = swimlanes.iterator(); it.hasNext();){
            			ISwimlane swimlane = it.next();
            			Point swimlaneLocation = swimlane.getLocation();
            			Dimension swimlaneSize = swimlane.getSize();
            			Point stepLocation = step.getLocation();
            			if (stepLocation.x <= (swimlaneLocation.x + swimlaneSize.width) && stepLocation.y <= (swimlaneLocation.y + swimlaneSize.height)){
            				return swimlane;            				
            			}
            		}
            		
            	}
            	//parent is a container
            	else {             		           	
            		// With one lane or none, the step is placed under its parent container
            		// instead.
            		return step.getParentContainer();
            	}
            		
            }
         else {
        	    return null;
             }
            // Reached when no lane's edges enclose the step.
            return null;
        
         
	}
	
	
	/*----------------------------------------------------------------------------
	 * Returns true if 'element' has children. Returns
	 * false else.
	 * @param element Object. (Documentation copied from interface: ITreeContentProvider)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 ----------------------------------------------------------------------------*/
	public boolean hasChildren(Object element) {
		// Any Throwable is printed and answered with false, so a failing element shows no expand
		// arrow instead of breaking the tree.
		try{
			if( element==null ) return false;
		
			if( element instanceof RootEditPart ){
				if(bpd != null){
					return true;
				}
				else{
					return false;
				}
			}
			else if (element instanceof IBusinessProcessDiagram){
				// This local shadows the field, so the diagram passed in is checked, not the one
				// the provider holds. getBpdChildren also registers listeners as a side effect.
				IBusinessProcessDiagram bpd = (IBusinessProcessDiagram)element;			
				Object [] list = getBpdChildren(bpd);
				if (list != null && list.length >0)
					return true;
				return false;
			}
			
			else if (element instanceof IPoolStep){
				IPool pool = ((IPoolStep)element).getPool();
				Object [] poolChildren = getPoolChildren(pool);
				if ( poolChildren != null && poolChildren.length > 0)
					return true;
				return false;
			}
			else if (element instanceof IPool){			
				Object [] poolChildren = getPoolChildren((IPool)element);
				if ( poolChildren != null && poolChildren.length > 0){
					return true;
				}
				return false;
			}
			else if(element instanceof IContainerStep){
				IContainerStep container = (IContainerStep)element;
				List<INode> children = container.getChildren();
				if (children != null && children.size() > 0){
					return true;
				}
				return false;
			}
			else if (element instanceof IStep){
				IStep step  = (IStep)element;
				List<IBusinessKPI> businessKPIs = step.getBusinessKPIList();
				if(businessKPIs != null && businessKPIs.size() > 0){
					return true;
				}
				return false;
			}
			
			else if (element instanceof ISwimlane){
				Object [] children = getSwimlaneChildren((ISwimlane) element);
				if ( children!= null && children.length > 0){
					return true;
				}
				return false;
			}
			
			return false;
		}
		catch(Throwable t){
			t.printStackTrace();
		  }
		 return false;
	}
	
	
	/*----------------------------------------------------------------------------
	 * Returns the elements to display in the viewer when its input is set to
	 * 'inputElement'. (Document copied from interface: ITreeContentProvider)
	 * @param inputElement Object. (Documentation copied from interface: ITreeContentProvider)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 ----------------------------------------------------------------------------*/
	public Object[] getElements(Object inputElement) {
		
		// The viewer's input goes through the same branching, so a RootEditPart input yields the
		// diagram as the single top node.
		return getChildren( inputElement );
	}

	
	/*----------------------------------------------------------------------------
	 * Notifies this content provider that it no longer used and provides for free up
	 * any allocated resources.
	 ----------------------------------------------------------------------------*/
	public void dispose() {
	}

	
	/*----------------------------------------------------------------------------
	 *  Notifies this content provider that the given viewer's input
	 *	has been switched to a different element.
	 *  @param	viewer   The viewer using this content provider
	 *  @param	oldInput The old input element (or null)
	 *  @param	newInput The new input element (or null)
	 ----------------------------------------------------------------------------*/
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {	
		
		// JFace calls this on setInput, and the cast requires a TreeViewer. Binding the shared
		// listener here is what lets later addListeners calls refresh this viewer.
		this.viewer = (TreeViewer)viewer;
		
		modelPropertyChangeListener = ModelPropertyChangeListener.getInstance();
		modelPropertyChangeListener.setViewer(viewer);
	
	}

	
	/*----------------------------------------------------------------------------
	 * Returns the array containing the children of the current tree object 
	 * represented by 'bpd'.
	 * @param bpd IBusinessProcessDiagram
	 * @return Object[]
	 ----------------------------------------------------------------------------*/
	protected Object[] getBpdChildren( IBusinessProcessDiagram bpd )
	{
		// Returns null, not an empty array, for a null diagram; hasChildren and concat both treat
		// null as no children.
		Object [] children = null;
		if( bpd == null ) return children;
	
		// The diagram's top-level elements live in its canvas pool, which must be non-null. The
		// pool gets the listener too if it is a step.
		IPool pool = bpd.getCanvasPool();
		
		addListeners(new Object [] {pool});
		List<INode> list = pool.getChildren();
		if( list != null ){
			children = list.toArray();
			addListeners(children);
		}
		
		return children;
	}
	
		
	protected List getContainers( IPool pool ) {
		if( pool == null ) return null;
		return pool.getContainerList();
	}
	

	
	/*----------------------------------------------------------------------------
	 * Returns the array containing the children of the current tree object 
	 * represented by 'pool'.
	 * @param pool IPool
	 * @return Object[]
	 ----------------------------------------------------------------------------*/
	protected Object[] getPoolChildren (IPool pool)
	{
		// Containers come first, then swimlanes, and an empty container list becomes null and is
		// skipped. Example: two containers and three lanes give a five-element array. The pool
		// must be non-null because listSwimlanes is called on it directly.
		List containersList =	getContainers( pool );	
		Object [] containers = null;
		if ( containersList != null && containersList.size() >0)
			containers = containersList.toArray();

		List swimLanesList =  pool.listSwimlanes();	
		Object [] simwLanes = null;
		if (swimLanesList != null)
			simwLanes =	swimLanesList.toArray();	
		
		// Always null here, so concat adds no third group; steps are listed under swimlanes
		// instead.
		Object [] steps = null;
		
		return concat(containers, simwLanes, steps);
		
	}
	
	protected Object[] getSwimlaneChildren(ISwimlane swimlane){
		if ( swimlane == null)
			return null;
		IPool pool = swimlane.getParent();
		if (pool == null )
			return null;
		
		// Every step in the pool is tested, and a step is kept only when getParentSwimlane returns
		// this very lane object (compared by identity, not equals). Null steps are skipped, and a
		// missing lane, pool or step list gives null.
		List<IStep> steps = pool.listSteps();
		if (steps == null || steps.isEmpty())
			return null;
		
		List<IStep> stepsInSwimLane = new ArrayList<IStep>();
		for ( Iterator<IStep> stepIterator = steps.iterator(); stepIterator.hasNext(); ){
			IStep step = stepIterator.next();
			if ( step == null){
				continue;
			}
			ISwimlane actor = getParentSwimlane(step, pool);
			if ( swimlane == actor)
				stepsInSwimLane.add(step);						
		}		
		return stepsInSwimLane.toArray();
		
	}
	
    protected List getChildContainer( IContainer container ) {
	    if( container == null ) return null;
	    // Because of this cast, only containers that are also pools are accepted; any other
	    // container throws ClassCastException.
	    IPool pool = (IPool)container;
	    return pool.getContainerList();	
	}
   
 
	/** concatenates up to three arrays, skipping null ones */
    protected Object [] concat(Object[] object, final Object [] more, final Object [] more2) {
    	// Sums the lengths of the non-null arrays, then copies each one in argument order.
    	// Example: concat([a,b], null, [c]) sizes a 3-slot array and returns [a,b,c]. Three nulls
    	// give an empty array, never null.
    	int length = 0;
    	int destLength = 0;
        
		if (object != null){
			length += object.length;
		}
		if ( more != null){
			length += more.length;
		}
		if ( more2 != null){
			length += more2.length;
		}
		
    	Object[] both = new Object[length];
    	
    	if (object != null){
    		System.arraycopy(object, 0, both, 0, object.length);    		
    		destLength += object.length;
    	}
		if ( more != null){
			System.arraycopy(more, 0, both, destLength, more.length);
			destLength += more.length;
		}
		if ( more2 != null){
			System.arraycopy(more2, 0, both, destLength, more2.length);
		}
		return both;
		
	}
   
	
	/**----------------------------------------------------------------------------
	 * @param children Object[]
	 ----------------------------------------------------------------------------*/
	protected void addListeners(Object [] children){
		if ( children == null || children.length ==0)
			return;
		
		for ( int i = 0; i < children.length; i++){
			Object obj = children[i];
			// Only IStep elements get the listener. getChildren and hasChildren run this again on
			// every expand or refresh, so removing before adding keeps one registration per step,
			// provided removal drops the earlier copy.
			if ( obj instanceof IStep){
				IStep step = (IStep)obj;
				step.removePropertyChangeListener(this.modelPropertyChangeListener);
				step.addPropertyChangeListener(this.modelPropertyChangeListener);	
			}
		}
	} // end of method addListeners
	
	/**----------------------------------------------------------------------------
	 * @param step IStep
	 * @param pool IPool
	 * @return the swimlane containing the step, or null
	 ----------------------------------------------------------------------------*/
	public ISwimlane getParentSwimlane(IStep step, IPool pool)
	{		
		// The pool is cast to IStep to read its location, which is where the first lane begins.
		Point poolLocation = ((IStep)pool).getLocation();
		int swimlaneAggregateHeight = 0;
		int swimlaneAggregateWidth = 0;			
		List<ISwimlane> swimlanes = pool.listSwimlanes();
		
		// A single lane owns every step, whatever its position. With no lanes, the loops below
		// find nothing and null is returned.
		if(swimlanes.size() == 1)
			return swimlanes.get(0);
		// Horizontal pools stack lanes top to bottom: each lane's rectangle starts at the pool's
		// x, and at the pool's y plus the heights of all earlier lanes. Example: a pool at (10,20)
		// with 400-wide lanes 100 and 150 high gives rectangles (10,20,400,100) and
		// (10,120,400,150). A step point of (50,130) falls in the second.
		if( pool.getOrientation() == IPool.Orientation.HORIZONTAL ){					
			for(Iterator<ISwimlane> iter = swimlanes.iterator();iter.hasNext();){
				
				ISwimlane swimlane = iter.next();
				Point swimlaneLocation = new Point(poolLocation.x , poolLocation.y + swimlaneAggregateHeight);
				Rectangle swimlaneRect = new Rectangle(swimlaneLocation.x, swimlaneLocation.y, swimlane.getSize().width, swimlane.getSize().height);
				Point stepLoc = step.getLocation().getCopy();
				// The step's location is first turned by BpdUtil.getTopContainerOffset into the
				// point that is tested against the lane rectangles.
				Point offset = BpdUtil.getTopContainerOffset(step, stepLoc);							
				if(swimlaneRect.contains(offset.x, offset.y)){
						return swimlane;
				}
				swimlaneAggregateHeight += swimlane.getSize().height;
			}
			return null;
		}
		else{				
			for(Iterator<ISwimlane> iter = swimlanes.iterator();iter.hasNext();){
				
				ISwimlane swimlane = iter.next();
				Point swimlaneLocation = new Point(poolLocation.x + swimlaneAggregateWidth, poolLocation.y );
				Rectangle swimlaneRect = new Rectangle(swimlaneLocation.x, swimlaneLocation.y, swimlane.getSize().width, swimlane.getSize().height);
				Point stepLoc = step.getLocation().getCopy();
				Point offset = BpdUtil.getTopContainerOffset(step, stepLoc);	
				
				if(swimlaneRect.contains(offset.x, offset.y)){
						return swimlane;
				}						
				swimlaneAggregateWidth += swimlane.getSize().width;
			}	
			return null;
		}
	}	
	
}
