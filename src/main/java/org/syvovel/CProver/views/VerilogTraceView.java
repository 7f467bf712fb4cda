/*
 * Shows a signal trace as a tree with one row per variable and one column per transition, plus
 * optional per-bit rows underneath. A filter text box narrows the variables: each change rebuilds
 * the roots from the first transition's ids that match the filter. Parent rows print each
 * transition's value as text. Bit rows draw waveform images chosen from the bit and its neighbours
 * in the previous and next transitions. setClRun replaces the time columns and refreshes. Clicking
 * a row or a time-column header highlights it through the selected flag and crtCol, which
 * getColumnImage turns into a "_sel" image.
 */
package org.syvovel.CProver.views;

import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.part.ViewPart;
import org.syvovel.CProver.CProverPlugin;
import org.syvovel.CProver.util.ClaimCheckRun;
import org.syvovel.CProver.util.Transition;

public class VerilogTraceView extends ViewPart{

	private TreeViewer viewer;
	private Text txtFilter;
	/**
	 * Run whose trace supplies the column headers, variable ids and values; while null, isEmpty is
	 * true.
	 */
	private ClaimCheckRun clRun;
	
	/**
	 * Row for one bit of a signal; index is the bit number minus the lower bound of the range.
	 */
	class VTreeObject implements IAdaptable{
		public VTreeParent parent;
		public String name;
		public int index;
		public boolean selected;
		public VTreeObject(String name, int index){
			this.name = name;
			this.index = index;
			this.selected = false;
		}
		@SuppressWarnings("unchecked")
		@Override
		public Object getAdapter(Class key) {
			return null;
		}
	}
	
	class VTreeParent extends VTreeObject{
		public Vector<VTreeObject> children;
		/**
		 * Two bounds from Transition.getRange, in either order.
		 */
		public int[] range;
		public boolean isExpanded;
		
		/**
		 * Width of the range, for example [7,0] or [0,7] both give 8.
		 */
		public int getSize(){
			int n = range[0], k = range[1];
			return Math.max(n, k) - Math.min(n, k) + 1;
		}
		
		/**
		 * True when the first bound is the smaller one, as in [0:7].
		 */
		public boolean isReversed(){
			if(range[0] < range[1])
				return true;
			return false;
		}
		
		/**
		 * With [7,0], children are created with indices 7 down to 0; with [0,7], with indices 0 up
		 * to 7. A width of one creates no children, so the row has no expander and no range
		 * suffix.
		 */
		public VTreeParent(String name, int[] range){
			super(name, -1);
			this.range = range;
			isExpanded = false;
			int n = range[0], k = range[1];
			children = new Vector<VTreeObject>();
			if(getSize() == 1)
				return;
			if(n > k){
				for(int i=n; i>=k; i--)
					addChild(new VTreeObject(name, i - k));
			}else{
				for(int i=n; i<=k; i++)
					addChild(new VTreeObject(name, i -n));
			}
		}
		
		public void addChild(VTreeObject child){
			children.add(child);
			child.parent = this;
		}
		public void removeChild(VTreeObject child){
			children.remove(child);
			child.parent = null;
		}
		public void removeChildren(){
			for(VTreeObject child: children)
				child.parent = null;
			children.clear();
		}
		public boolean hasChildren(){
			if(children.size() > 0)
				return true;
			return false;
		}
	}
	
	class ViewContentProvider implements IStructuredContentProvider,
											ITreeContentProvider {
			public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			}
			public void dispose() {
			}
			public Object[] getElements(Object parent) {
				// The isEmpty check guards the get(0) below, which needs at least one transition.
				if(isEmpty())
					return new Object[]{};
				Transition trans = clRun.trace.transitions.get(0);
				Vector<String> varIds = trans.getIds(txtFilter.getText());
				Vector<VTreeParent> roots = new Vector<VTreeParent>(varIds.size());
				for(String id: varIds)
					roots.add(new VTreeParent(id, trans.getRange(id)));
				return roots.toArray();
			}
			public Object[] getChildren(Object parentElement) {
				if(parentElement instanceof VTreeParent)
					return ((VTreeParent)parentElement).children.toArray();
				return new Object[]{};
			}
			public Object getParent(Object element) {
				if(element instanceof VTreeObject)
					return ((VTreeObject)element).parent;
				return null;
			}
			public boolean hasChildren(Object element) {
				if(element instanceof VTreeParent)
					return ((VTreeParent)element).hasChildren();
				return false;
			}
		}
		
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		@Override
		public String getColumnText(Object obj, int index) {
			// Column 0 holds names; column k greater than 0 shows transition k-1, matching the
			// order in which setClRun adds columns.
			VTreeObject varObj = (VTreeObject) obj;
			if(index == 0){
				if(varObj instanceof VTreeParent){
					VTreeParent varParent = (VTreeParent) varObj;
					if(varParent.children.isEmpty())
						return CProverPlugin.shrink(varParent.name, txtFilter.getText());
					return CProverPlugin.shrink(varParent.name, txtFilter.getText()) + 
							" [" + varParent.range[0] + ":" + varParent.range[1] + "]";
				}
				return "bit " + varObj.index;
			}
			if(varObj instanceof VTreeParent){
				return clRun.trace.transitions.get(index - 1).getValue(varObj.name);
			}else{
				// Bit rows carry no text; their content is the image from getColumnImage.
				return "";
			}
		}
		
		@Override
		public Image getColumnImage(Object obj, int index){
			VTreeObject varObj = (VTreeObject) obj;
			// Parent rows and the name column get no image.
			if(index == 0 || (varObj instanceof VTreeParent))
				return null;
			// For a reversed range the row index is mirrored before reading the bit. With [0:7],
			// row index 0 reads position 7.
			int pos = !varObj.parent.isReversed() ? varObj.index : varObj.parent.getSize() - varObj.index - 1;
			
			// take vector bit
			String bit = clRun.trace.transitions.get(index -1).getBit(varObj.name, pos) ;
			
			String imageName = "";
			// A 0 or X bit maps directly to bit0 or bitX.
			if(bit.equals("0") || bit.equals("X") )
				imageName = "bit" + bit;
			else{
				// show the pulse
				String bit_prev = (index - 1 > 0) 
						? clRun.trace.transitions.get(index - 2).getBit(varObj.name, pos) 
						: "";
				// At the first or last transition the missing neighbour is the empty string, which
				// counts as non-zero below.
				String bit_next = (index - 1 < clRun.trace.transitions.size() - 1) 
						? clRun.trace.transitions.get(index).getBit(varObj.name, pos)
						: "";				
						
				// The four tests cover every case: a 1 between zeros is bit1, after a zero is
				// bit1_start, before a zero is bit1_end, and otherwise bit1_middle.
				if(bit_prev.equals("0") && bit_next.equals("0"))
						imageName = "bit1";
				if(bit_prev.equals("0") && !bit_next.equals("0"))
					imageName = "bit1_start";
				if(!bit_prev.equals("0") && bit_next.equals("0"))
					imageName = "bit1_end";
				if(!bit_prev.equals("0") && !bit_next.equals("0"))
					imageName = "bit1_middle";	
			}
			// Highlights a cell when its row is selected or its column is the one toggled by a
			// header click.
			if(varObj.selected || crtCol == index)
				imageName += "_sel";
			return CProverPlugin.getImage(imageName  + ".gif");
		}
	}
	
	@Override
	public void createPartControl(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		GridData gdata = new GridData(GridData.FILL_BOTH);
		
		composite.setLayoutData(gdata);
		composite.setLayout(layout);
		
		Composite group = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.horizontalSpacing = 0;
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		gdata = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(gdata);
		group.setLayout(layout);
		
		Label label = new Label(group, SWT.RIGHT | SWT.BORDER);
		label.setImage(CProverPlugin.getImage("filter.gif"));
		gdata = new GridData();
		gdata.horizontalSpan = 1;
		label.setLayoutData(gdata);
		
		txtFilter = new Text(group, SWT.LEFT | SWT.BORDER);
		gdata = new GridData();
		gdata.horizontalSpan = 1;
		// Matches the text box height to the filter icon beside it.
		gdata.heightHint = CProverPlugin.getImage("filter.gif").getImageData().height;
		gdata.widthHint = 300;
		txtFilter.setLayoutData(gdata);
		// Each keystroke rebuilds the roots with the new filter. Focus is then restored and the
		// selection is collapsed to the caret, so typing continues in place.
		txtFilter.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				refresh();
				txtFilter.setFocus();
				int pos = txtFilter.getCaretPosition();
				txtFilter.setSelection(pos,pos);
			}
		});	
		
		viewer = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL
							| SWT.V_SCROLL | SWT.FULL_SELECTION);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		viewer.setInput(getViewSite());
		gdata = new GridData(GridData.FILL_BOTH);
		viewer.getControl().setLayoutData(gdata);
					
		// Clears the flag on the previously selected row and redraws it, then flags and redraws
		// the new first element so its cells switch to the "_sel" images.
		viewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				if(crtRow != null ){
					crtRow.selected = false;
					viewer.update(crtRow, null);
				}
				IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();
				crtRow = (VTreeObject) sel.getFirstElement();
				if(crtRow != null){
					crtRow.selected = true;
					viewer.update(crtRow, null);
				}
			}
		});
		
		Tree tree = viewer.getTree();
		// Only the name column is created here; setClRun adds one column per transition.
		TreeColumn col = new TreeColumn(tree, SWT.LEFT);
		col.setText("Variable");
		col.setWidth(300);
		col.setResizable(true);
	
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();		
	}

	public void refresh() {
		viewer.refresh(true);
	}
	
	/**
	 * Row currently flagged as selected, or null.
	 */
	private VTreeObject crtRow = null;
	/**
	 * Index of the highlighted time column; 0 means none, since column 0 holds names.
	 */
	private int crtCol = 0;
	
	public void setClRun(ClaimCheckRun clRun) {
		// Setting the text fires the modify listener, so a refresh runs here while clRun still
		// holds the previous run.
		txtFilter.setText("");
		this.clRun = clRun;
		
		Tree tree = viewer.getTree();
		// Disposes every time column from the previous run, keeping only the Variable column at
		// index 0.
		while(tree.getColumnCount() > 1)
			tree.getColumn(1).dispose();
		
		if(!isEmpty()){
			for(final Transition tr: clRun.trace.transitions){
				TreeColumn col = new TreeColumn(tree, SWT.CENTER);
				col.setText(tr.timeFrame);
				col.setWidth(50);
				col.setResizable(false);				
				col.addSelectionListener(new SelectionListener(){
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The timeFrame must parse as an integer. Clicking the same header again
						// resets crtCol to 0, which removes the highlight.
						int col = Integer.parseInt(tr.timeFrame) + 1;
						if(crtCol == col)
							crtCol = 0;
						else
							crtCol = col;
						// Only bit rows of expanded variables show images, so only those rows are
						// redrawn.
						for (Object el : viewer.getExpandedElements()) {
							viewer.update(((VTreeParent) el).children.toArray(), null);
						}					
					}
				});
			}
		}
		
		refresh();
	}
	
	public boolean isEmpty(){
		// An empty transition list counts as empty because getElements reads the first transition.
		if(clRun == null || clRun.trace.transitions.isEmpty())
			return true;
		return false;
	}
}
