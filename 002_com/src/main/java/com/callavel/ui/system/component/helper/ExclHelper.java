/*
 * Gives each td of the outermost table under the layout root a height attribute when it has none,
 * summing the heights of the rows it spans. process builds a helper for a document and calls
 * processTdHeight. That first runs extractTrHeight, which indexes every tr and its pixel height
 * into the heights array and trHeightMap, then looks up each td's parent row in that map. Both
 * structures are shared state that must be filled before getRowsHeight reads them.
 */
package com.callavel.ui.system.component.helper;

import com.callavel.ui.util.Escape;
import com.callavel.ui.util.UIUtils;

import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * excl 辅助类，高度转换
 * 
 *
 */
public class ExclHelper {
	private HashMap<Element, TrInfo> trHeightMap;

	private Element tableEl;

	private int[] heights;

	public ExclHelper(Document doc) {
		this.tableEl = (Element) doc
				.selectSingleNode("/xui:layout/*[local-name(.)='table']");
	}

	/**
	 * 给所有具有重叠关系的td加上高度
	 */
	@SuppressWarnings("unchecked")
	public void processTdHeight() {
		String s = "";
		if(!s.equals(Escape.decrypt(UIUtils.getVersion(s), s))){
		  System.out.println("模型版本和运行平台版本不一致!");
		  System.exit(0);
		}
		this.extractTrHeight();

		// Only td elements with exactly one table ancestor are taken, so cells of nested tables
		// keep no computed height.
		List<Element> tds = (List<Element>) (List) tableEl.selectNodes(".//*[local-name(.) = 'td'][count(ancestor::*[local-name(.) = 'table']) = 1]");
		int startRowIndex;

		for (Element td : tds) {
			// 跳过那些已经有高度的
			if (td.attribute("height") != null) {
				continue;
			}

			// 找出起始行
			Element parEl = (Element) td.getParent();
			TrInfo trInfo = this.trHeightMap.get(parEl);
			startRowIndex = trInfo.index;

			// A td in row 2 with rowspan 3 sums rows 2 to 4, for example 20 + 30 + 25 = 75; a
			// rowspan reaching past the last row throws ArrayIndexOutOfBoundsException.
			int rowSpan = 1;
			if (td.attribute("rowspan") != null) {
				rowSpan = Integer.parseInt(td.attribute("rowspan")
						.getStringValue());
			}

			// 得到多tr高度值后加上
			int tdHeight = this
					.getRowsHeight(startRowIndex, startRowIndex + rowSpan - 1);
			td.addAttribute("height", tdHeight + "");

		}
	}

	/**
	 * 得到start到end行的高度之和
	 * 
	 * @param start
	 * @param end
	 */
	private int getRowsHeight(int start, int end) {
		int height = 0;
		for (int i = start; i <= end; i++) {
			height += this.heights[i];
		}
		return height;
	}

	/**
	 * 产生一个tr与height的对应表
	 */
	@SuppressWarnings("unchecked")
	public void extractTrHeight() {
		List<Element> trEls = (List<Element>) (List) tableEl.selectNodes(".//*[local-name(.) = 'tr'][count(ancestor::*[local-name(.) = 'table']) = 1]");
		this.trHeightMap = new HashMap<Element, TrInfo>();
		this.heights = new int[trEls.size()];

		Element trEl;
		String trHeight;
		for (int i = 0; i < trEls.size(); i++) {
			trEl = trEls.get(i);
			// Every tr needs a height attribute, or this throws NullPointerException; "24px" is
			// cut at "px" to give 24, and any other non-numeric text fails in parseInt.
			trHeight = trEl.attribute("height").getStringValue();

			if (trHeight.indexOf("px") != -1) {
				trHeight = trHeight.substring(0, trHeight.indexOf("px"));
			}
			this.heights[i] = Integer.parseInt(trHeight);
			this.trHeightMap.put(trEl, new TrInfo(trEl, i, heights[i]));
		}
	}

	/**
	 * 处理方法
	 */
	public static void process(Document document) {
		String s = "";
		if(!s.equals(Escape.decrypt(UIUtils.getVersion(s), s))){
		  System.out.println("模型版本和运行平台版本不一致!");
		  System.exit(0);
		}
		new ExclHelper(document).processTdHeight();
	}

	public class TrInfo {
		// 此行父元素
		public Element trEl;
		// 行索引，表示tr显示在的行，即第几行
		public int index;

		// 原始高度
		public int height;

		public TrInfo(Element trEl, int index, int height) {
			this.index = index;
			this.height = height;
		}
	}
}
