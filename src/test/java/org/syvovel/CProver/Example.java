/*
 * Builds a plain SWT shell holding both views, gives the value-sets view four items at two
 * locations and picks one of them, gives the trace view a four-frame run of three variables, then
 * runs the event loop until the shell is closed. Each view gets init before createPartControl, and
 * gets its run only after that.
 */
package org.syvovel.CProver;

import java.lang.reflect.Proxy;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.syvovel.CProver.util.ClaimCheckRun;
import org.syvovel.CProver.util.Location;
import org.syvovel.CProver.util.Transition;
import org.syvovel.CProver.util.ValueItem;
import org.syvovel.CProver.util.ValueSetsRun;
import org.syvovel.CProver.views.ValueSetsView;
import org.syvovel.CProver.views.VerilogTraceView;

/**
 * Stands in for the Eclipse workbench: opens both views in one plain SWT shell, each with a view
 * site that answers equals and hashCode and null to everything else, and hands them a small run.
 */
public class Example {

	/**
	 * The stand-in view site; the views use it only as their viewers' input.
	 */
	public static IViewSite site(){
		// A new proxy is made on every call, so each view has its own site and no two sites are
		// equal. A method returning a primitive other than boolean or int would throw
		// NullPointerException here, since the handler answers null.
		return (IViewSite) Proxy.newProxyInstance(Example.class.getClassLoader(),
				new Class<?>[]{IViewSite.class}, (proxy, method, args) -> {
					if(method.getName().equals("equals"))
						return proxy == args[0];
					if(method.getName().equals("hashCode"))
						return System.identityHashCode(proxy);
					return null;
				});
	}

	public static void main(String[] args) throws PartInitException {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setText("CProver views");
		shell.setLayout(new FillLayout());

		ValueSetsView valView = new ValueSetsView();
		valView.init(site());
		valView.createPartControl(shell);
		VerilogTraceView traceView = new VerilogTraceView();
		traceView.init(site());
		traceView.createPartControl(shell);

		// The same Location object is used for the items and for setLocation, though any Location
		// with the same file and line would be equal to it.
		Location loc = new Location("main.c", 12);
		ValueSetsRun valRun = new ValueSetsRun();
		valRun.valueItems.add(new ValueItem(loc, "x", "0"));
		valRun.valueItems.add(new ValueItem(loc, "x", "5"));
		valRun.valueItems.add(new ValueItem(loc, "p", "&a"));
		valRun.valueItems.add(new ValueItem(new Location("main.c", 20), "y", "7"));
		valView.setValSetsRun(valRun);
		valView.setLocation(loc);

		// One row per time frame, giving count, clk and mask in that order; count is declared
		// [3:0], mask [0:3], and frame 2 carries an X bit in count.
		String[][] values = {{"0000", "0", "0001"}, {"0101", "1", "0011"}, {"1X10", "1", "0111"}, {"1111", "0", "1111"}};
		ClaimCheckRun clRun = new ClaimCheckRun();
		for(int t=0; t<values.length; t++){
			Transition tr = new Transition("" + t);
			tr.addVariable("top.count", new int[]{3, 0}, values[t][0]);
			tr.addVariable("top.clk", new int[]{0, 0}, values[t][1]);
			tr.addVariable("top.mask", new int[]{0, 3}, values[t][2]);
			clRun.trace.transitions.add(tr);
		}
		traceView.setClRun(clRun);

		shell.setSize(1100, 400);
		shell.open();
		while(!shell.isDisposed())
			if(!display.readAndDispatch())
				display.sleep();
		display.dispose();
	}
}
