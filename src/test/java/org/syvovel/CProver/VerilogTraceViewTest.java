/*
 * Drives the trace view through its widgets: each test gets a fresh shell and view, a run is built
 * from plain arrays, Expand and Selection events are sent by hand, and rows are read back as cell
 * texts and image names. Images match by identity against CProverPlugin.getImage, whose registry
 * hands back the same Image for a name. The last two tests call shrink and getIds directly.
 */
package org.syvovel.CProver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.syvovel.CProver.util.ClaimCheckRun;
import org.syvovel.CProver.util.Transition;
import org.syvovel.CProver.views.VerilogTraceView;

class VerilogTraceViewTest {

	Shell shell;
	VerilogTraceView view;
	Tree tree;
	Text filter;

	@BeforeEach
	void open() throws Exception {
		shell = new Shell(Display.getDefault());
		view = new VerilogTraceView();
		view.init(Example.site());
		view.createPartControl(shell);
		// The view must put one composite in the shell, whose first child is a composite with the
		// filter Text at index 1 and whose second child is the tree.
		Control[] parts = ((Composite) shell.getChildren()[0]).getChildren();
		filter = (Text) ((Composite) parts[0]).getChildren()[1];
		tree = (Tree) parts[1];
	}

	@AfterEach
	void close(){
		shell.dispose();
	}

	/** A run whose variables are given as id, left, right, then one value per time frame. */
	static ClaimCheckRun run(Object[]... vars){
		ClaimCheckRun run = new ClaimCheckRun();
		// The frame count is the first variable's length less its id and two range entries, so
		// seven entries give four frames; every variable must supply as many values.
		for(int t=0; t<vars[0].length - 3; t++){
			Transition tr = new Transition("" + t);
			for(Object[] v: vars)
				tr.addVariable((String) v[0], new int[]{(Integer) v[1], (Integer) v[2]}, (String) v[3 + t]);
			run.trace.transitions.add(tr);
		}
		return run;
	}

	/** Expands a variable row as a click on its arrow does, and returns its bit rows. */
	TreeItem[] expand(TreeItem item){
		Event e = new Event();
		e.item = item;
		// setExpanded sends no Expand event, so the event goes out first to let the view fill the
		// bit rows.
		tree.notifyListeners(SWT.Expand, e);
		item.setExpanded(true);
		return item.getItems();
	}

	/** The image names of a bit row, one per time column. */
	static String images(TreeItem bitRow){
		Vector<String> names = new Vector<String>();
		String[] all = {"bit0", "bitX", "bit1", "bit1_start", "bit1_end", "bit1_middle"};
		// Column 0 holds the bit label, so time columns start at 1; a cell whose image matches
		// none adds no name.
		for(int c=1; c<bitRow.getParent().getColumnCount(); c++)
			for(String name: all)
				for(String suffix: new String[]{"", "_sel"})
					if(bitRow.getImage(c) == CProverPlugin.getImage(name + suffix + ".gif"))
						names.add(name + suffix);
		return String.join(" ", names);
	}

	static String texts(TreeItem row){
		Vector<String> texts = new Vector<String>();
		for(int c=0; c<row.getParent().getColumnCount(); c++)
			texts.add(row.getText(c));
		return String.join("|", texts);
	}

	@Test
	void showsOneColumnPerTimeFrameWithValuesAndWaveforms(){
		view.setClRun(run(new Object[]{"top.v", 1, 0, "1X", "00", "11", "01"},
				new Object[]{"top.clk", 0, 0, "0", "1", "0", "1"}));

		Vector<String> heads = new Vector<String>();
		for(TreeColumn col: tree.getColumns())
			heads.add(col.getText());
		assertEquals("[Variable, 0, 1, 2, 3]", heads.toString());
		assertEquals("top.v [1:0]|1X|00|11|01", texts(tree.getItem(0)));
		assertEquals("top.clk|0|1|0|1", texts(tree.getItem(1)));
		assertEquals(0, tree.getItem(1).getItemCount());

		TreeItem[] bits = expand(tree.getItem(0));
		assertEquals("bit 1", bits[0].getText(0));
		// Bit 1 is the left character of 1X, 00, 11, 01, giving 1,0,1,0, and bit 0 gives X,0,1,1;
		// a 1 joins neighbouring 1s and the trace ends count as if it carried on.
		assertEquals("bit1_end bit0 bit1 bit0", images(bits[0]));
		assertEquals("bit 0", bits[1].getText(0));
		assertEquals("bitX bit0 bit1_start bit1_middle", images(bits[1]));
	}

	@Test
	void picksEachBitFromTheDeclaredRangeOrder(){
		// Both hold 1000, but down lists bit 3 first and up bit 0 first; in each the first row
		// shows the left character, a lone 1 drawn as bit1_middle.
		view.setClRun(run(new Object[]{"down", 3, 0, "1000"}, new Object[]{"up", 0, 3, "1000"}));

		TreeItem[] down = expand(tree.getItem(0));
		TreeItem[] up = expand(tree.getItem(1));
		for(int i=0; i<4; i++){
			assertEquals("bit " + (3 - i), down[i].getText(0));
			assertEquals("bit " + i, up[i].getText(0));
			assertEquals(i == 0 ? "bit1_middle" : "bit0", images(down[i]));
			assertEquals(i == 0 ? "bit1_middle" : "bit0", images(up[i]));
		}
	}

	@Test
	void filterKeepsMatchingVariablesUntilTheNextRun(){
		view.setClRun(run(new Object[]{"top.alu.out", 0, 0, "1", "0"},
				new Object[]{"top.pc", 0, 0, "0", "0"},
				new Object[]{"alu_en", 0, 0, "1", "1"}));

		// alu matches top.alu.out and alu_en; shrink cuts the first before its match, while
		// alu_en, matching at its start, stays whole.
		filter.setText("alu");
		assertEquals(2, tree.getItemCount());
		assertEquals("...alu.out", tree.getItem(0).getText(0));
		assertEquals("alu_en", tree.getItem(1).getText(0));

		// A shorter run must not be drawn under the old columns while the filter is cleared.
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		System.setErr(new PrintStream(err));
		try{
			view.setClRun(run(new Object[]{"top.pc", 0, 0, "1"}));
		}finally{
			System.setErr(stderr);
		}
		assertEquals("", err.toString());
		assertEquals("", filter.getText());
		// The new run clears the filter and leaves one time column besides the name.
		assertEquals(2, tree.getColumnCount());
		assertEquals("top.pc|1", texts(tree.getItem(0)));
	}

	@Test
	void highlightsTheSelectedBitRowAndAClickedTimeColumn(){
		view.setClRun(run(new Object[]{"a", 1, 0, "00", "00", "00"}, new Object[]{"b", 1, 0, "00", "00", "00"}));
		TreeItem[] a = expand(tree.getItem(0));
		TreeItem[] b = expand(tree.getItem(1));

		// setSelection sends no Selection event, so one is sent by hand; only the selected row
		// turns to _sel images.
		tree.setSelection(a[1]);
		Event e = new Event();
		e.item = a[1];
		tree.notifyListeners(SWT.Selection, e);
		assertEquals("bit0_sel bit0_sel bit0_sel", images(a[1]));
		assertEquals("bit0 bit0 bit0", images(a[0]));

		// Column 2 is time frame 1; a click marks it in every bit row, of b as well as a, and a
		// second click clears it.
		tree.getColumn(2).notifyListeners(SWT.Selection, new Event());
		assertEquals("bit0 bit0_sel bit0", images(a[0]));
		assertEquals("bit0 bit0_sel bit0", images(b[1]));
		tree.getColumn(2).notifyListeners(SWT.Selection, new Event());
		assertEquals("bit0 bit0 bit0", images(b[1]));
	}

	@Test
	void shrinkCutsTheNameBeforeAMatchInside(){
		// indexOf gives 0 for the empty filter and for top, -1 for fpu, and 8 for alu, the only
		// cut.
		assertEquals("top.cpu.alu.out", CProverPlugin.shrink("top.cpu.alu.out", ""));
		assertEquals("top.cpu.alu.out", CProverPlugin.shrink("top.cpu.alu.out", "fpu"));
		assertEquals("top.cpu.alu.out", CProverPlugin.shrink("top.cpu.alu.out", "top"));
		assertEquals("...alu.out", CProverPlugin.shrink("top.cpu.alu.out", "alu"));
	}

	@Test
	void getIdsKeepsTheOrderAddedAndFilters(){
		Transition tr = new Transition("0");
		tr.addVariable("z.clk", new int[]{0, 0}, "1");
		tr.addVariable("a.data", new int[]{7, 0}, "00000000");
		tr.addVariable("m.clk_en", new int[]{0, 0}, "0");
		// The empty filter matches every id, so all three come back in add order, not sorted.
		assertEquals("[z.clk, a.data, m.clk_en]", tr.getIds("").toString());
		assertEquals("[z.clk, m.clk_en]", tr.getIds("clk").toString());
	}
}
