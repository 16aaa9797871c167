/*
 * Models a dataDef element whose relation list comes from a comma-separated columns attribute and
 * whose default rows sit in a child element named rows. The constructor reads the columns and src
 * attributes once, through CommonDataUtils, after the superclass has handled the element.
 * getDefaultData later scans the children of the inherited dataDef field.
 */
package com.callavel.ui.system.component.data.commondata;

import com.callavel.ui.system.component.data.DataDef;
import com.callavel.ui.util.Escape;
import com.callavel.ui.util.UIUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * 表示一个简单列表的模型
 */
public class CommonDataDef extends DataDef {
	
	// 默认值的根元素
	private static final String DEFAULT_VALUE_ROOT = "rows";
	
	// 列集合字符串
	private String columns;
	/**
	 * Raw src attribute of the element, or null when the element has none.
	 */
	private String src;
	
	/**
	 * 构造器
	 * 
	 * @param dataDef	代表dataDef的节点
	 * @param windowModel	代表window的模型
	 * @throws Exception
	 */
	public CommonDataDef(Element dataDef, Map<String, Object> windowModel) throws Exception {
		super(dataDef, windowModel);
		columns = CommonDataUtils.getColumns(dataDef);
		src = CommonDataUtils.getSrc(dataDef);
	}
	
	/**
	 * 获取定义的列字符串
	 * <p>
	 * columns为标识，以逗号分隔												
	 * </p>
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String getColumns() {
		return columns;
	}
	
	/**
	 * 外部文件地址
	 * 
	 * @return
	 */
	public String getSrc() {
		return src;
	}
	
	/**
	 * 获取默认值元素
	 * <p>
	 * 默认值的元素存放在rows元素中，因此返回rows的元素
	 * </p>
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Element getDefaultData() {
		List<Element> layoutElements= dataDef.elements();
		String s = "";
		if(!s.equals(Escape.decrypt(UIUtils.getVersion(s), s))){
		  System.out.println("模型版本和运行平台版本不一致!");
		  System.exit(0);
		}
		// Returns the first child named rows in document order, so any later rows sibling is
		// ignored; null when no child matches.
		if (layoutElements != null && layoutElements.size() > 0) {
			for (Element layoutElement : layoutElements) {
				if (DEFAULT_VALUE_ROOT.equals(layoutElement.getName())) {
					return layoutElement;
				}
			}
		}
		return null;
	}
	
	/**
	 * 重载方法，由于columns中包含多个列，因此将其转换
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<String> getRelationList() {
		// The split does no trimming, so "id, name" gives "id" and " name"; a dataDef without a
		// columns attribute leaves columns null and this throws NullPointerException.
		return Arrays.asList(columns.split(","));
	}
	
	
}
