// Stand-in for the design studio's "new window from template" wizard dialog, the example host (the studio cannot be had).
package com.callavel.studio.ui.template;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.callavel.studio.ui.editors.xui.XuiDataModel;
import com.callavel.studio.ui.template.config.handler.AbstractTemplateConfigHandler;
import com.callavel.studio.ui.template.config.model.TemplateItem;
import com.callavel.studio.ui.template.config.view.AbstractTemplateConfigPage;
import com.callavel.studio.ui.template.engine.XuiTemplateEngine;

/**
 * Stand-in for the design studio's "new window from template" wizard. A template folder holds
 * template.w (the window it creates) and config/template.xml:
 * &lt;template id="" handler="class"&gt;&lt;page class=""/&gt;...&lt;param name="" value=""/&gt;...&lt;/template&gt;.
 * The host copies template.w to the new file, shows the pages in order (show(), then hide() when
 * leaving; false keeps the page), and on finish asks every page isValidation(), calls
 * finishHandler() on each, then the handler's isValidation() and doFinish(), and saves the window.
 * Usage: TemplateWizardHost &lt;template folder&gt; &lt;new .w file&gt;
 */
public class TemplateWizardHost {
	private Shell shell;
	private StackLayout stackLayout = new StackLayout();
	private List<AbstractTemplateConfigPage> pages = new ArrayList<AbstractTemplateConfigPage>();
	private int current;
	private String handlerClass;
	private XuiDataModel xuiDataModel;
	private Label messageLabel;

	public TemplateWizardHost(Display display, String templateDir, String newFilePath) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document descriptor = reader.read(new File(templateDir, "config/template.xml"));
		Element root = descriptor.getRootElement();
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (Object o : root.elements("param")) {
			params.put(((Element) o).attributeValue("name"), ((Element) o).attributeValue("value"));
		}
		TemplateItem template = new TemplateItem(root.attributeValue("id"), new File(templateDir).getAbsolutePath(), params);
		handlerClass = root.attributeValue("handler");

		File newFile = new File(newFilePath).getAbsoluteFile();
		newFile.getParentFile().mkdirs();
		Files.copy(new File(templateDir, "template.w").toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		xuiDataModel = new XuiDataModel(newFile.getPath());
		XuiTemplateEngine.getInstance().start(template, xuiDataModel, newFile.getPath());

		shell = new Shell(display);
		shell.setText(template.getId());
		shell.setLayout(new GridLayout(3, false));
		Composite pageArea = new Composite(shell, SWT.NONE);
		pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		pageArea.setLayout(stackLayout);
		// every page is made first, so that each page's listeners hear the others' events
		for (Object o : root.elements("page")) {
			Class<?> pageClass = Class.forName(((Element) o).attributeValue("class"));
			pages.add((AbstractTemplateConfigPage) pageClass.getConstructor(Composite.class, TemplateItem.class)
					.newInstance(pageArea, template));
		}
		messageLabel = new Label(shell, SWT.NONE);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button("< 上一步").addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				back();
			}
		});
		Button next = button("下一步 >");
		next.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (current == pages.size() - 1) {
					if (finish() == null) {
						shell.close();
					}
				} else {
					next();
				}
			}
		});
		shell.setSize(760, 560);
		showPage(0);
	}

	private Button button(String text) {
		Button button = new Button(shell, SWT.PUSH);
		button.setText(text);
		return button;
	}

	private void showPage(int index) {
		current = index;
		stackLayout.topControl = pages.get(index);
		pages.get(index).show();
		pages.get(index).getParent().layout();
		messageLabel.setText("");
	}

	private boolean leavePage() {
		XuiTemplateEngine.getInstance().setWarring(null);
		if (!pages.get(current).hide()) {
			String warring = XuiTemplateEngine.getInstance().getWarring();
			messageLabel.setText(warring == null ? "" : warring);
			return false;
		}
		return true;
	}

	/**
	 * Leaves the current page for the next; false when the page stays (its warning is shown).
	 */
	public boolean next() {
		if (current == pages.size() - 1 || !leavePage()) {
			return false;
		}
		showPage(current + 1);
		return true;
	}

	public boolean back() {
		if (current == 0 || !leavePage()) {
			return false;
		}
		showPage(current - 1);
		return true;
	}

	/**
	 * Finishes the wizard: null when done and the window saved, else the message that stopped it.
	 */
	public String finish() {
		try {
			for (AbstractTemplateConfigPage page : pages) {
				String message = page.isValidation();
				if (message != null) {
					messageLabel.setText(message);
					return message;
				}
			}
			for (AbstractTemplateConfigPage page : pages) {
				page.finishHandler();
			}
			AbstractTemplateConfigHandler handler = (AbstractTemplateConfigHandler) Class.forName(handlerClass)
					.getConstructor().newInstance();
			String message = handler.isValidation();
			if (message != null) {
				messageLabel.setText(message);
				return message;
			}
			handler.doFinish();
			xuiDataModel.save();
			return null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public Shell getShell() {
		return shell;
	}

	public List<AbstractTemplateConfigPage> getPages() {
		return pages;
	}

	public AbstractTemplateConfigPage getCurrentPage() {
		return pages.get(current);
	}

	public XuiDataModel getXuiDataModel() {
		return xuiDataModel;
	}

	public String getMessage() {
		return messageLabel.getText();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: TemplateWizardHost <template folder> <new .w file>");
			System.exit(2);
		}
		Display display = new Display();
		TemplateWizardHost host = new TemplateWizardHost(display, args[0], args[1]);
		host.getShell().open();
		while (!host.getShell().isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}
}
