/*
 * Shows a rendered preview of a chart element in a dialog. The constructor serializes and cleans
 * the element's XML, hands it to ChartRender at 450 by 300, and loads the returned image file,
 * falling back to a default path when rendering returns null. All of this runs before the dialog
 * opens, so the canvas does not exist yet at that point. The canvas paints that one image, which
 * the dialog disposes when it is replaced or when closing succeeds.
 */
package com.callavel.ui.report.chart.wizard.view;

import com.callavel.studio.ui.editors.xui.W3cDocumentHelper;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.ui.chart.runtime.render.ChartRender;

import java.io.File;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 图表预览窗口
 * 
 */
public class ReportChartPreviewDialog extends Dialog {
	

	/**
	 * 对话框的宽度
	 */
	private int width = 456;
	/**
	 * 对话框的高度
	 */
	private int height = 380;

	/**
	 * Created by buildImageList and owned by this dialog; disposed by buildImageList before
	 * replacement and by close.
	 */
	private Image previewImage;

	private XuiElement chartElement;

	/**
	 * Size passed to ChartRender; the paint listener later overwrites it with the image's size.
	 */
	private int previewWidth = 450;
	private int previewHeight = 300;

	private Canvas canvas;
	
	private String defaultImagePath;
	
	protected ReportChartPreviewDialog(Shell parentShell,XuiElement chartElement,String defaultImagePath) {
		super(parentShell);
		this.chartElement = chartElement;
		this.defaultImagePath = defaultImagePath;
		String imagePath = renderChart();
		buildImageList(imagePath);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new FillLayout());
		canvas = new Canvas(area, SWT.NONE);
		// 绘制事件
		canvas.addPaintListener(new PaintListener() {
			// canvas实际是画布 这里是直接装载image
			public void paintControl(PaintEvent e) {
				// The image is drawn one pixel down, so the canvas is sized to the image width and
				// its height plus one, e.g. a 450 by 300 image gives a 450 by 301 canvas.
				int x = 0;
				int y = 1;
				e.gc.drawImage(previewImage, x, y);
				int h = previewImage.getBounds().height;
				y = y + h;		
				previewWidth = previewImage.getBounds().width;
				previewHeight = y;
				canvas.setSize(previewWidth, previewHeight);
			}
		});
		canvas.redraw();
		return area;
	}

	/**
	 * Loads the image at path resolved to an absolute file; the canvas is redrawn only once
	 * createDialogArea has made it.
	 */
	public void buildImageList(String path) {
		ImageDescriptor image = ImageDescriptor.createFromFile(null,
				new File(path).getAbsolutePath());
		if (previewImage != null && !previewImage.isDisposed()) {
			previewImage.dispose();
		}
		previewImage = image.createImage();
		if (canvas != null) {
			canvas.redraw();
            canvas.setSize(previewWidth, previewHeight);
        }
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CLOSE_ID,
				IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The single Close button closes the dialog through okPressed; other ids are ignored.
		if (IDialogConstants.CLOSE_ID == buttonId)
			okPressed();
	}

	private String renderChart() {
		String text = W3cDocumentHelper.asXML(chartElement.getOriginElement());
		String imagePath = "";
		// 去掉xhtml前缀和空命名空间，并转义&后再解析
		Element rootElement = null;
		try {
			// Drops the "xhtml:" prefix and the empty xmlns so dom4j sees plain element names.
			// Only a bare "&" is escaped; existing entity references are kept as they are.
			rootElement = DocumentHelper.parseText(
					text.replaceAll("xhtml:", "").replaceAll("xmlns=\"\"", "")
							.replaceAll("&(?![a-zA-Z][a-zA-Z0-9]*;|#[0-9]+;|#x[0-9a-fA-F]+;)", "&amp;"))
					.getRootElement();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		// If parsing failed, rootElement is still null here and is passed to ChartRender as is.
		ChartRender chartRender = new ChartRender(rootElement,previewWidth,previewHeight);
		imagePath = chartRender.executeChart();
		if (imagePath == null) {
			imagePath = defaultImagePath;
		}
		return imagePath;
	}

	@Override
	public boolean close() {
		boolean closed = super.close();
		// The image is kept if closing is vetoed, since the dialog stays open and may still paint
		// it.
		if (closed && previewImage != null && !previewImage.isDisposed()) {
			previewImage.dispose();
		}
		return closed;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(width, height);
	}

	/**
	 * Only read by getInitialSize, so it must be called before the dialog is opened to take
	 * effect.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public String getDefaultImagePath() {
		return defaultImagePath;
	}

	public void setDefaultImagePath(String defaultImagePath) {
		this.defaultImagePath = defaultImagePath;
	}

	@Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("图表预览");
    }

}
