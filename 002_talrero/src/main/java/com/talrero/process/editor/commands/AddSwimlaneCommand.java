/*
 * Inserts a new swimlane into a pool as an undoable command. primExecute creates the lane from the
 * factory, gives it a numbered default name, sizes it from the pool's first lane and colours it
 * from the preference store. When the insert index is in range, it first pushes the steps of the
 * lanes at and after that position 110 units down or right and carries the affected transition
 * labels along. Old step and label positions are kept in maps so undo can remove the lane and put
 * everything back. setParent and setPoolEditPart must be called before execute.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.talrero.core.xml.XmlColor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.ConnectionLabelEditPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlaneFigure;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IUid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.gef.commands.Command;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

public class AddSwimlaneCommand extends Command
	{

		private ISwimlane child;

		private IPool parent;

		/**
		 * The constructor stores the given index plus one, while setIndex stores its argument
		 * unchanged.
		 */
		private int index = -1;

		private IBpdFactory factory;
		
		private PoolEditPart poolPart;
		/**
		 * Holds the original and shifted location of each step that primExecute moves. undo
		 * restores the steps from oldStepPoints and uses newStepPoints to pick the labels it puts
		 * back.
		 */
		private Map<IStep, Point> oldStepPoints = new HashMap<IStep, Point>();
		private Map<IStep, Point> newStepPoints = new HashMap<IStep, Point>();
		/**
		 * Holds each label's position from before the shift, keyed by transition uid, for undo to
		 * read back.
		 */
		private Map<IUid, LocalLabelPart> localLabelPartSet = new HashMap<IUid, LocalLabelPart>();
		
		public AddSwimlaneCommand(IBpdFactory factory, int index)
		{
			super(com.talrero.process.editor.Messages.getString("Commands.addSwimlane")); //$NON-NLS-1$
			this.setDebugLabel("Add Swimlane"); //$NON-NLS-1$
			this.factory = factory;
			this.index = index+1;
		}

		public void setPoolEditPart(PoolEditPart poolPart) {
			this.poolPart = poolPart;
		}
		
		public void execute()
		{
			primExecute();
		}

		public IContainer getParent()
		{
			return parent;
		}

		
		public void primExecute() 
		{
            try
            {
                IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
                RGB color = PreferenceConverter.getColor(store, "pref_pool_color");
                RGB labelColor = PreferenceConverter.getColor(store, "pref_swimlane_label_color");
                child = factory.newSwimlane();
                //Swimlane Name
                child.setName(uniqueDefaultName(child.getName()));
                // Setting swimlane size;
                List<ISwimlane> swimlanes = parent.listSwimlanes();
                // The pool must already hold a lane, because the first lane's size is the
                // template; a -1 width or height keeps the factory's size. Horizontal pools take
                // the first lane's width with the default horizontal height. Vertical pools take
                // the default vertical width with the first lane's height.
                Dimension swimlaneSize = new  Dimension(swimlanes.get(0).getSize().width, swimlanes.get(0).getSize().height);
                if(swimlaneSize.width != -1 && swimlaneSize.height !=-1)
                {
                    if (parent.getOrientation() == IPool.Orientation.HORIZONTAL)
                        child.setSize(new  Dimension(swimlaneSize.width,IModelerConstants.DEFAULT_HORIZONTAL_POOL_DIMENSION.height));
                    else
                        child.setSize(new  Dimension(IModelerConstants.DEFAULT_VERTICAL_POOL_DIMENSION.width,swimlaneSize.height));
                }
                child.setColor(new XmlColor(color.red, color.green, color.blue));
                child.setLabelColor(new XmlColor(labelColor.red, labelColor.green, labelColor.blue));
                
                //if user inserts the new swimlane between two swimlanes, then shift the steps of the following swimlanes
                Map partRegistry = poolPart.getViewer().getEditPartRegistry();
                // Only an index from 0 to the current lane count inserts at a position and shifts
                // later lanes; any other value appends the lane without moving steps.
                if (index >= 0 && index <= parent.listSwimlanes().size())
                     {
                         List<SwimlanePart> parts = poolPart.getSwimlaneParts();
                         // Every step in the lanes from the insert position onward is recorded and
                         // moved one lane ahead: 110 down in a horizontal pool, 110 right in a
                         // vertical one. For example, a step at (40, 200) in a horizontal pool
                         // goes to (40, 310).
                         for(int i = index; i < parts.size(); i++) {
                        	 SwimlanePart swp = parts.get(i);
                        	 List<IStep> steps = ((SwimlaneFigure)swp.getFigure()).getChildSteps();
                        	 for(IStep s : steps) {
                        		 oldStepPoints.put(s, s.getLocation().getCopy());
                        		 if(poolPart.getPool().getPool().getOrientation() == IPool.Orientation.HORIZONTAL) {
                        			 newStepPoints.put(s, new Point(s.getLocation().getCopy().x, s.getLocation().getCopy().y + 110));                           
                        		 } else {
                        			 newStepPoints.put(s, new Point(s.getLocation().getCopy().x + 110, s.getLocation().getCopy().y));                           	 
                        		 }                     		 
                        	 }
                         }
                         
                        Collection<IStep> steps = newStepPoints.keySet();
                        for(IStep s : steps) {
                        	Point p = newStepPoints.get(s);
                        	s.setLocation(p);
                        } 
                        // A label moves only if its edit part is a ConnectionLabelEditPart and its
                        // transition's source was shifted, and it keeps its offset from that step.
                        // A label at (300, 95) whose source goes from (250, 60) to (250, 170) has
                        // dx 50 and dy 35, so it lands at (300, 205) before snapToMidpoint adjusts
                        // it.
                        for(ITransition transition : poolPart.getPool().getPool().listTransitions()) {
							Object ep = partRegistry.get(transition.getLabelLayout());
						
                          if(ep != null && ep instanceof ConnectionLabelEditPart && transition.getSource() != null && newStepPoints.containsKey(transition.getSource())) {
                        	  LocalLabelPart llp = new LocalLabelPart(transition.getUid(), new Point(((ConnectionLabelEditPart)ep).getFigure().getBounds().x,((ConnectionLabelEditPart)ep).getFigure().getBounds().y), (ConnectionLabelEditPart)ep);
                        	  localLabelPartSet.put(transition.getUid(), llp);
                           	  Point oldStepLoc = oldStepPoints.get(transition.getSource());  
                           	  IStep relativeStep =transition.getSource();
                           	  if(oldStepLoc == null) {
                              	  oldStepLoc = oldStepPoints.get(transition.getTarget());  
                              	  relativeStep =transition.getTarget();                           		  
                           	  }
                              int dx = ((ConnectionLabelEditPart)ep).getFigure().getBounds().x - oldStepLoc.x;
                              int dy = ((ConnectionLabelEditPart)ep).getFigure().getBounds().y - oldStepLoc.y;
                              ((ConnectionLabelEditPart)ep).getModel().setLocation(new Point(relativeStep.getLocation().x + dx, relativeStep.getLocation().y + dy));
                              ((ConnectionLabelEditPart)ep).snapToMidpoint();
                          }
                        }
                    
                    // The lane is added only after its neighbours' steps and labels have moved.
                    parent.addSwimlane(child, index);
                }else
                {
                parent.addSwimlane(child);
                }
            }
            catch(Exception e)
            {
            	// Any exception, such as one from a pool with no lanes, is printed to standard
            	// output and not rethrown.
            	e.printStackTrace(System.out);
            }
		}

	

		/**
		 * Returns the trimmed pattern plus one more than the largest integer suffix among the
		 * pool's lane names that start with the pattern; suffixes that do not parse are ignored.
		 * With lanes Lane1, Lane3 and LaneX and the pattern Lane, the suffixes are 1 and 3, which
		 * gives Lane4. With no numbered lane, the name ends in 1.
		 */
		private String uniqueDefaultName(String defaultNamePattern) {
			String defaultName = defaultNamePattern.trim();
		    // collect the numeric suffixes of existing lane names and use the next one
			Integer uniqueIncrement = 1;
			IPool pool = poolPart.getPool().getPool();
			ArrayList<Integer> suffixList = new ArrayList<Integer>();
	        Iterator<ISwimlane> laneIter = pool.listSwimlanes().iterator();
	        while(laneIter.hasNext()) {
	            String laneName = laneIter.next().getName();
	            if (laneName.startsWith(defaultNamePattern)) {
	                String suffix = laneName.substring(defaultNamePattern.length()).trim();
	                try {
	                    suffixList.add(new Integer(Integer.parseInt(suffix)));
	                } catch (NumberFormatException e) {
	                }
	            }
	        }
	        Integer[] sortedArray = new Integer[suffixList.size()];
	        // toArray fills sortedArray itself because the array has exactly the list's size, so
	        // the sort orders sortedArray and its last element is the maximum.
	        Arrays.sort(suffixList.toArray(sortedArray));
	        if (sortedArray.length > 0) {
	        	uniqueIncrement = sortedArray[sortedArray.length - 1].intValue() + 1;
	        }
	        return defaultName+uniqueIncrement.toString();
		}

		public void redo()
		{
			primExecute();
		}

		public void setChild(ISwimlane step)
		{
			this.child = step;
		}

		public void setIndex(int i)
		{
			index = i;
		}

		public void setParent(IPool newParent)
		{
			this.parent = newParent;
		}

		
		public void undo()
		{
			// Removes the lane first, then returns each shifted step to its saved spot and each
			// moved label to its saved top-left before snapping it back to its line.
			parent.removeSwimlane(child);
			Map partRegistry = poolPart.getViewer().getEditPartRegistry();
            Set<IStep> steps = oldStepPoints.keySet();
            for(IStep step : steps) {
           	 step.setLocation(oldStepPoints.get(step));
            }              
            for(ITransition transition : poolPart.getPool().getPool().listTransitions()) {
				Object ep = partRegistry.get(transition.getLabelLayout());
				// Applies the same source test as primExecute, so exactly the labels saved in
				// localLabelPartSet are read back.
				if(ep != null && ep instanceof ConnectionLabelEditPart && transition.getSource() != null && newStepPoints.containsKey(transition.getSource())) {               	  
              	  LocalLabelPart llp = localLabelPartSet.get(transition.getUid());
                  ((ConnectionLabelEditPart)ep).getModel().setLocation(llp.getLocation());
                  ((ConnectionLabelEditPart)ep).snapToMidpoint();
               }
            }
		}
		
		/**
		 * Holds a transition label's uid, its top-left from before the shift, and its edit part.
		 */
		public class LocalLabelPart {
			IUid uid;
			Point location;
			ConnectionLabelEditPart lp;
			public LocalLabelPart(IUid uid, Point loc, ConnectionLabelEditPart lp) {
				this.uid = uid;
				this.location = loc;
				this.lp = lp;
			}
			public IUid getUid() {
				return uid;
			}
			public Point getLocation() {
				return location;
			}
			public ConnectionLabelEditPart getConnectionLabelEditPart() {
				return this.lp;
			}			
		}
	}
