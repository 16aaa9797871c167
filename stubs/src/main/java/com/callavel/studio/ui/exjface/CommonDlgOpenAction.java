// Stand-in for the design studio's class com.callavel.studio.ui.exjface.CommonDlgOpenAction (the host program cannot be had).
package com.callavel.studio.ui.exjface;

/**
 * Stand-in for the design studio's CommonDlgOpenAction: what a "DialogEditor" cell runs (the
 * column's ds param "action"); run() opens the dialog and gives the new cell value, or null to
 * keep the old one.
 */
public abstract class CommonDlgOpenAction {
	public abstract Object run();
}
