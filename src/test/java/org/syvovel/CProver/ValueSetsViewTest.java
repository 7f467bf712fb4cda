/*
 * Checks that the value-sets view shows no rows until a location is chosen, then one row per
 * variable holding that location's values as children in the order the run lists them.
 */
package org.syvovel.CProver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.syvovel.CProver.util.Location;
import org.syvovel.CProver.util.ValueItem;
import org.syvovel.CProver.util.ValueSetsRun;
import org.syvovel.CProver.views.ValueSetsView;

class ValueSetsViewTest {

	/** Each variable row as "name: value value ...", in name order. */
	static String rows(Tree tree){
		Vector<String> rows = new Vector<String>();
		for(TreeItem var: tree.getItems()){
			String row = var.getText(0) + ":";
			for(TreeItem val: var.getItems())
				row += " " + val.getText(1);
			rows.add(row);
		}
		// Sorting the variable rows keeps the expected string independent of the tree's row order;
		// child values keep their tree order.
		rows.sort(null);
		return String.join(", ", rows);
	}

	@Test
	void groupsTheValuesOfTheChosenLocationPerVariable() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try{
			ValueSetsView view = new ValueSetsView();
			view.init(Example.site());
			view.createPartControl(shell);
			// The tree is taken to be the shell's first child.
			Tree tree = (Tree) shell.getChildren()[0];

			ValueSetsRun run = new ValueSetsRun();
			run.valueItems.addAll(Arrays.asList(
					new ValueItem(new Location("a.c", 3), "x", "1"),
					new ValueItem(new Location("a.c", 3), "y", "&z"),
					new ValueItem(new Location("b.c", 3), "x", "7"),
					new ValueItem(new Location("a.c", 3), "x", "2"),
					new ValueItem(new Location("a.c", 9), "x", "4")));
			view.setValSetsRun(run);
			assertEquals("", rows(tree));

			view.setLocation(new Location("a.c", 3));
			// The b.c item has the same line but another file, so Location.equals leaves it out; x
			// keeps 1 then 2.
			assertEquals("x: 1 2, y: &z", rows(tree));

			view.setLocation(new Location("a.c", 9));
			assertEquals("x: 4", rows(tree));
		}finally{
			shell.dispose();
		}
	}
}
