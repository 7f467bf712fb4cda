/*
 * Shows, for one chosen program location, the values recorded for each variable in a two-column
 * tree. Each refresh rebuilds the rows from the run's value items: one parent row per identifier,
 * with one child row per value. setValSetsRun and setLocation each store their input and refresh.
 * The tree stays empty until both a run and a location are set.
 */
package org.syvovel.CProver.views;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.part.ViewPart;
import org.syvovel.CProver.util.Location;
import org.syvovel.CProver.util.ValueItem;
import org.syvovel.CProver.util.ValueSetsRun;

public class ValueSetsView extends ViewPart {

	private TreeViewer viewer;
	/**
	 * Source of the value items; while null, isEmpty is true and the tree shows no rows.
	 */
	private ValueSetsRun valSetsRun;
	
	/**
	 * Leaf row holding a single value string. Its parent link is set by TreeParent.addChild and
	 * cleared by removeChild.
	 */
	class TreeObject implements IAdaptable{
		public String value;
		public TreeParent parent;
		public TreeObject(String val){
			value = val;
		}
		@Override
		public String toString() {
			return value;
		}
		@SuppressWarnings("unchecked")
		@Override
		public Object getAdapter(Class key) {
			return null;
		}		
	}
	
	/**
	 * Row for one variable. It passes an empty string to super, so its value is blank, and
	 * toString returns the name so the label shows the identifier.
	 */
	class TreeParent extends TreeObject{
		public Vector<TreeObject> children;
		public String name;
		public TreeParent(String name){
			super("");
			this.name = name;
			children = new Vector<TreeObject>();
		}
		public void addChild(TreeObject child){
			children.add(child);
			child.parent = this;
		}
		public void removeChild(TreeObject child){
			children.remove(child);
			child.parent = null;
		}
		public boolean hasChildren(){
			if(children.size() > 0)
				return true;
			else
				return false;
		}
		@Override
		public String toString() {
			return name;
		}
	}

	class ViewContentProvider implements IStructuredContentProvider,
											ITreeContentProvider {
			public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			}
			public void dispose() {
			}
			/**
			 * Rebuilds the roots on each call, keeping only items whose location equals crtLoc and
			 * grouping them by identifier. For example, items (x,1,L), (x,2,L) and (y,5,M) with
			 * crtLoc L give one root x with children 1 and 2. A repeated value becomes a separate
			 * child. Root order follows HashMap iteration, so it is unspecified.
			 */
			public Object[] getElements(Object parent) {
				if(isEmpty())
					return new Object[]{};
				HashMap<String, TreeParent> vars = new HashMap<String, TreeParent>();
				for(ValueItem v: valSetsRun.valueItems){
					if(!v.location.equals(crtLoc))
						continue;
					if(!vars.containsKey(v.identifier))
						vars.put(v.identifier, new TreeParent(v.identifier));
					vars.get(v.identifier).addChild(new TreeObject(v.value));
				}
				return vars.values().toArray();
			}
			
			public Object getParent(Object child) {
				if (child instanceof TreeObject) {
					return ((TreeObject)child).parent;
				}
				return null;
			}
				
			public Object [] getChildren(Object parent) {
				if (parent instanceof TreeParent) {
					return ((TreeParent)parent).children.toArray();
				}
				return new Object[0];
			}

			public boolean hasChildren(Object parent) {
				if (parent instanceof TreeParent)
					return ((TreeParent)parent).hasChildren();
				return false;
			}
			
		}
		
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public String getText(Object obj) {
			return obj.toString();
		}
		public Image getImage(Object obj) {
			return null;
		}
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
		@Override
		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof TreeParent){
				if(columnIndex == 0)
					return element.toString();
			}else{
				if(columnIndex >0 )
					return element.toString();
			}
			return null;
		}
	}

	/**
	 * Location whose values are listed; while null, isEmpty is true.
	 */
	private Location crtLoc = null;
	
	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL
							| SWT.V_SCROLL | SWT.FULL_SELECTION);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		// getElements ignores this input and reads valSetsRun and crtLoc directly; setting it only
		// makes the viewer ask for elements.
		viewer.setInput(getViewSite());
		
		Tree tree = viewer.getTree();
		TreeColumn col = new TreeColumn(tree, SWT.LEFT);
		col.setText("Variable");
		col.setWidth(100);
		col.setResizable(true);
		
		col = new TreeColumn(tree, SWT.LEFT);
		col.setText("Values");
		col.setWidth(100);
		col.setResizable(true);
			
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();		
	}
	
	public void setValSetsRun(ValueSetsRun valSetsRun){
		this.valSetsRun = valSetsRun;
		refresh();
	}

	public void setLocation(Location loc) {
		this.crtLoc = loc;
		refresh();
	}
	
	public void refresh(){
		// The roots are new objects after each refresh, so expanding all of them is what keeps
		// every variable's values visible.
		viewer.refresh(true);
		viewer.expandAll();
	}
	
	public boolean isEmpty(){
		// Both inputs are needed: getElements reads the run's items and filters them by crtLoc.
		if(valSetsRun == null || crtLoc == null )
			return true;
		return false;
	}
}
