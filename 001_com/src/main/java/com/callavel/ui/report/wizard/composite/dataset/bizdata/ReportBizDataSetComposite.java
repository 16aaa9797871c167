/*
 * Builds a five-row form for a business data set: concept, reader, writer, creator and relations,
 * each a read-only text field beside a "..." button. Each button gets its own selection adapter,
 * which opens a property dialog for the matching property of the shared XuiElement. That dialog's
 * doApply writes back into the package-visible text fields here. Choosing a concept or reader
 * clears relations, and the relations button does nothing until a reader is set. getStateString
 * and isValid read the fields back for callers.
 */
package com.callavel.ui.report.wizard.composite.dataset.bizdata;

import com.callavel.studio.ui.editors.xui.XuiElement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ReportBizDataSetComposite extends Composite {

	/**
	 * Element whose property items seed each dialog; the concept and reader dialogs also write
	 * "relations" into it.
	 */
	XuiElement xuiElement;
	/**
	 * Text fields are package-private so the adapters and dialogs in this package can set them
	 * directly.
	 */
	Text relationsText;
	Text conceptText;
	Text creatorText;
	Text writerText;
	Text readerText;

	private Button readerButton;
	private Button relationsButton;
	private Button creatorButton;
	private Button conceptButton;
	private Button writerButton;

	public ReportBizDataSetComposite(Composite parent, int style,
			XuiElement xuiElement) {
		super(parent, style);
		this.xuiElement = xuiElement;
		// createWidgets must run before addListeners, because addListeners dereferences button
		// fields that stay null until they are created.
		createWidgets();
		addListeners();
	}

	private void createWidgets() {
		GridData gridData;
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 3;
		gridLayout.marginWidth = 0;
		// Three columns give each row a label, a text field and a button, and rows follow creation
		// order.
		gridLayout.numColumns = 3;
		setLayout(gridLayout);

		Label conceptLabel = new Label(this, SWT.NULL);
		gridData = new GridData();
		conceptLabel.setLayoutData(gridData);
		conceptLabel.setToolTipText("概念");
		conceptLabel.setText("概念名称  ：");

		conceptText = new Text(this, SWT.BORDER);
		// The text column fills horizontally and takes all extra width, while labels and buttons
		// keep their preferred size.
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		conceptText.setLayoutData(gridData);
		conceptText.setToolTipText("概念");
		// The user cannot type into these fields; their values arrive through the dialogs.
		conceptText.setEditable(false);

		conceptButton = new Button(this, SWT.NULL);
		conceptButton.setToolTipText("概念");
		conceptButton.setText("...");

		Label readerLabel = new Label(this, SWT.NULL);
		gridData = new GridData();
		readerLabel.setLayoutData(gridData);
		readerLabel.setToolTipText("加载数据Action");
		readerLabel.setText("Reader    ：");

		readerText = new Text(this, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		readerText.setLayoutData(gridData);
		readerText.setToolTipText("加载数据Action");
		readerText.setEditable(false);

		readerButton = new Button(this, SWT.NULL);
		gridData = new GridData();
		readerButton.setLayoutData(gridData);
		readerButton.setToolTipText("加载数据Action");
		readerButton.setText("...");

		Label writerLabel = new Label(this, SWT.NULL);
		gridData = new GridData();
		writerLabel.setLayoutData(gridData);
		writerLabel.setToolTipText("写数据Action");
		writerLabel.setText("Writer    ：");

		writerText = new Text(this, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		writerText.setLayoutData(gridData);
		writerText.setToolTipText("写数据Action");
		writerText.setEditable(false);

		writerButton = new Button(this, SWT.NULL);
		gridData = new GridData();
		writerButton.setLayoutData(gridData);
		writerButton.setToolTipText("写数据Action");
		writerButton.setText("...");

		Label creatorLabel = new Label(this, SWT.NULL);
		gridData = new GridData();
		creatorLabel.setLayoutData(gridData);
		creatorLabel.setToolTipText("新增数据Action");
		creatorLabel.setText("Creator   ：");

		creatorText = new Text(this, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		creatorText.setLayoutData(gridData);
		creatorText.setToolTipText("新增数据Action");
		creatorText.setEditable(false);

		creatorButton = new Button(this, SWT.NULL);
		gridData = new GridData();
		creatorButton.setLayoutData(gridData);
		creatorButton.setToolTipText("新增数据Action");
		creatorButton.setText("...");

		Label relationsLabel = new Label(this, SWT.NULL);
		gridData = new GridData();
		relationsLabel.setLayoutData(gridData);
		relationsLabel.setToolTipText("关系");
		relationsLabel.setText("关系集合  ：");

		relationsText = new Text(this, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		relationsText.setLayoutData(gridData);
		relationsText.setToolTipText("关系");
		relationsText.setEditable(false);

		relationsButton = new Button(this, SWT.NULL);
		gridData = new GridData();
		relationsButton.setLayoutData(gridData);
		relationsButton.setToolTipText("关系");
		relationsButton.setText("...");

	}

	private void addListeners() {
		relationsButton
				.addSelectionListener(new RelationsSelectionAdapter(this));
		
		creatorButton.addSelectionListener(new CreatorSelectionAdapter(this));
		
		writerButton.addSelectionListener(new WriterSelectionAdapter(this));
		
		readerButton.addSelectionListener(new ReaderSelectionAdapter(this));
		
		conceptButton
				.addSelectionListener(new ConceptSelectionAdapter(this));

		readerText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent modifyeevent) {

			}
		});
	}

	public String getStateString() {
		// Concatenates the five values in the order concept, reader, writer, creator, relations
		// with no separator, so different field splits can match. For example, concept "ab" with
		// an empty reader gives the same "ab" as concept "a" with reader "b".
		StringBuffer stateBuffer = new StringBuffer();
		stateBuffer.append(conceptText.getText());
		stateBuffer.append(readerText.getText());
		stateBuffer.append(writerText.getText());
		stateBuffer.append(creatorText.getText());
		stateBuffer.append(relationsText.getText());
		return stateBuffer.toString();
	}

	/**
	 * Returns an error message for the first missing required field, or null when concept and
	 * reader are both set; writer, creator and relations may stay empty. With both concept and
	 * reader empty, only the concept message is returned.
	 */
	public String isValid() {
		if (conceptText.getText().equals("")) {
			return "BizData概念名称不能为空！请先选择概念名称";
		} else if(readerText.getText().equals("")){
			return "BizData概念Reader不能为空!请先选择概念的Reader";
		} else {
			return null;
		}
	}
}
