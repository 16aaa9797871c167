// Stand-in for the design studio's class com.callavel.studio.ui.commonpanel.CommonSelectorComposite (the host program cannot be had).
package com.callavel.studio.ui.commonpanel;

import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import com.callavel.studio.data.DataRecord;
import com.callavel.studio.data.DataSet;
import com.callavel.studio.data.DataSetChangedEvent;

/**
 * Stand-in for the design studio's CommonSelectorComposite: a filter field over a tree of a tree
 * data set's visible rows; the tree's selection is the data set's selected records.
 */
public class CommonSelectorComposite extends Composite {
	private Text filterText;
	private TreeViewer treeViewer;
	private DataSet dataSet;

	public CommonSelectorComposite(Composite parent, int style, boolean multi, boolean showFilter) {
		super(parent, style);
		setLayout(new GridLayout());
		if (showFilter) {
			filterText = new Text(this, SWT.BORDER | SWT.SEARCH);
			filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			filterText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					filter(dataSet.getDataRecords(), filterText.getText().toLowerCase());
					treeViewer.refresh();
					treeViewer.expandAll();
				}
			});
		}
		treeViewer = new TreeViewer(this, (multi ? SWT.MULTI : SWT.SINGLE) | SWT.BORDER);
		treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		treeViewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return visible((List) input);
			}

			public Object[] getChildren(Object parent) {
				return visible(((DataRecord) parent).getChildList());
			}

			public Object getParent(Object element) {
				return ((DataRecord) element).getParent();
			}

			public boolean hasChildren(Object element) {
				return visible(((DataRecord) element).getChildList()).length > 0;
			}
		});
		treeViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				DataRecord record = (DataRecord) element;
				String label = record.getString("label");
				return label.equals("") ? record.getString("name") : label;
			}
		});
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				dataSet.setSelectedRecords(((IStructuredSelection) event.getSelection()).toList());
			}
		});
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				dataSet.fireChanged(DataSetChangedEvent.RECORD_DOUBLE_CLICKED, (DataRecord) selection.getFirstElement());
			}
		});
	}

	private static Object[] visible(List records) {
		return records.stream().filter(r -> ((DataRecord) r).isVisible()).toArray();
	}

	/**
	 * A leaf stays visible when its name holds the text; a parent while a child does.
	 */
	private static boolean filter(List records, String text) {
		boolean any = false;
		for (Object o : records) {
			DataRecord record = (DataRecord) o;
			boolean visible = record.getChildList().isEmpty() ? record.getString("name").toLowerCase().contains(text)
					: filter(record.getChildList(), text);
			record.setVisible(visible);
			record.setMatch(visible);
			any |= visible;
		}
		return any;
	}

	public void setDataSet(DataSet dataSet) {
		this.dataSet = dataSet;
		treeViewer.setInput(dataSet.getDataRecords());
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	/**
	 * The filter text, "" when there is no filter field.
	 */
	public String getFilterText() {
		return filterText == null ? "" : filterText.getText();
	}
}
