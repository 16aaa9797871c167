/*
 * Matches CSS selectors against dom4j element trees and picks out stylesheet rules that carry an
 * -xbl-binding declaration. Selector text is parsed by CSSOMParser into a SAC SelectorList, and
 * selectorMatchesEle accepts an element when any selector in that list matches.
 * selectorMatchesElem dispatches on selector type to the element, conditional, descendant and
 * child matchers, which call back into it for compound parts. The tree walkers apply that test to
 * each element in pre-order. The rule helpers parse stylesheets with the CSS3 parser, filter rules
 * by the binding property and rewrite their url values with a prefix.
 */
package com.callavel.xbl.runtime;

import com.steadystate.css.dom.CSSRuleListImpl;
import com.steadystate.css.parser.CSSOMParser;
import com.steadystate.css.parser.SACParserCSS3;
import com.steadystate.css.parser.selectors.ElementSelectorImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.dom4j.Element;
import org.w3c.css.sac.AttributeCondition;
import org.w3c.css.sac.CombinatorCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.DescendantSelector;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;
import org.w3c.css.sac.SimpleSelector;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * XBL2规范定义的CSS选择器引擎
 * 
 */
public class CSSSelectorEngine {

	/**
	 * A non-empty value for this property marks a style rule as an XBL binding rule in
	 * hasXBLBindingProperty.
	 */
	public static final String CSS_XBL_BINDING_PROPERTY = "-xbl-binding";

	/**
	 * Collects matches from each child subtree but never tests elem itself; the selector string is
	 * parsed again for every direct child.
	 */
	public static List<Element> selectMatchElementsInChildren(String selector, Element elem) throws IOException {
		List<Element> result = new ArrayList<Element>();
		List<Element> children = elem.elements();
		for (Element e : children) {
			selectMatchElements(selector, e, result);
		}
		return result;
	}

	/**
	 * 解析选择器文本, 收集elem及其后代中匹配的元素
	 * 
	 * @param selector
	 * @param elem
	 * @param result
	 * @throws IOException
	 */
	public static void selectMatchElements(String selector, Element elem, List<Element> result) throws IOException {
		CSSOMParser parser = new CSSOMParser();
		InputSource source = new InputSource(new StringReader(selector));
		SelectorList selectorList = parser.parseSelectors(source);
		selectMatchElements(selectorList, elem, result);
	}

	/**
	 * This is a pre-order walk, so results come in document order with each element ahead of its
	 * descendants. Only element children are visited.
	 */
	public static void selectMatchElements(SelectorList selectorList, Element elem, List<Element> result) {
		if (selectorMatchesEle(selectorList, elem)) {
			result.add(elem);
		}
		List<Element> children = elem.elements();
		for (Element e : children) {
			selectMatchElements(selectorList, e, result);
		}
	}

	public static boolean selecorMatchesEle(String selectorString, Element elem) throws IOException {
		CSSOMParser parser = new CSSOMParser();
		InputSource source = new InputSource(new StringReader(selectorString));
		SelectorList selectorList = parser.parseSelectors(source);
		return selectorMatchesEle(selectorList, elem);
	}

	/**
	 * A comma-separated group matches when any member does; for example, "p, .x" matches a p or
	 * anything with class x. A null list matches nothing.
	 */
	public static boolean selectorMatchesEle(SelectorList selectorList, Element elem) {
		if (selectorList == null) {
			return false;
		}
		int len = selectorList.getLength();
		boolean result = false;
		for (int i = 0; i < len; i++) {
			Selector selector = selectorList.item(i);
			if (selectorMatchesElem(selector, elem)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean selectorMatchesElem(Selector selector, Element element) {
		if (selector.getSelectorType() == Selector.SAC_ELEMENT_NODE_SELECTOR) {
			return matchNodeSelector(selector, element);
		} else if (selector.getSelectorType() == Selector.SAC_CONDITIONAL_SELECTOR) {
			return matchConditionalSelector(selector, element);
		} else if (selector.getSelectorType() == Selector.SAC_DESCENDANT_SELECTOR) {
			return matchDescendantSelector(selector, element);
		} else if (selector.getSelectorType() == Selector.SAC_CHILD_SELECTOR) {
			return matchChildSelector(selector, element);
		}

		// Any other selector type, such as sibling or pseudo-element selectors, never matches.
		return false;
	}

	/**
	 * 匹配元素名称, CSS规定不区分大小写
	 * 
	 * @param desc
	 * @param selector
	 * @return
	 */
	private static boolean matchElementName(String desc, String selector) {
		return selector.equalsIgnoreCase(desc);
	}

	/**
	 * 匹配节点元素
	 * 
	 * @param rule
	 * @param element
	 * @return
	 */
	private static boolean matchNodeSelector(Selector rule, Element element) {
		if (element == null) {
			return false;
		}
		String elementName = element.getName();
		// After the namespace check, the selector's text is compared with the element name
		// ignoring case; "*" matches any name.
		String ruleName = rule.toString().trim();
		boolean check = checkUri(rule, element);
		if (check) {
			if (ruleName.equals("*")) {
				return true;
			} else if (matchElementName(elementName, ruleName)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * 检查节点元素与选择器的命名空间是否一致
	 * 
	 * @param rule
	 * @param e
	 * @return
	 */
	private static boolean checkUri(Selector rule, Element e) {
		String elementUri = e.getNamespaceURI();
		ElementSelectorImpl sel = (ElementSelectorImpl) rule;
		String ruleUri = sel.getNamespaceURI();
		// A selector with no namespace matches any element, and "*" does the same. An empty
		// namespace matches only an element whose URI is null or empty; otherwise the URIs must be
		// equal.
		if (ruleUri == null) {
			return true;
		}
		if (ruleUri.equals("") && elementUri == null) {
			return true;
		} else if (ruleUri.equals("*")) {// 通配所有的NS
			return true;
		} else if (ruleUri.equals(elementUri)) {
			return true;
		}
		return false;
	}

	/**
	 * 匹配条件选择器
	 * 
	 * @param rule
	 * @param element
	 * @return
	 */
	private static boolean matchConditionalSelector(Selector rule, Element element) {
		ConditionalSelector condRule = (ConditionalSelector) rule;
		// The element part is checked first, so "div.a" fails on a span before any condition is
		// evaluated.
		if (matchNodeSelector(condRule.getSimpleSelector(), element)) {
			if (recursiveChecking(condRule.getCondition(), element)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 递归检查
	 * 
	 * @param rule
	 * @param element
	 * @return
	 */
	private static boolean recursiveChecking(Condition rule, Element element) {
		// Compound conditions arrive as nested AND nodes, and each side is split recursively until
		// single conditions remain. So ".a.b#c" needs both classes and the id.
		if (rule.getConditionType() == Condition.SAC_AND_CONDITION) {
			CombinatorCondition condition = (CombinatorCondition) rule;
			Condition firstCondition = condition.getFirstCondition();
			Condition secondCondition = condition.getSecondCondition();
			if (recursiveChecking(firstCondition, element) && recursiveChecking(secondCondition, element)) {
				return true;
			} else {
				return false;
			}
		} else {
			return matchCondition(rule, element);
		}
	}

	/**
	 * 匹配条件: 属性, id, 类名
	 * 
	 * @param rule
	 * @param element
	 * @return
	 */
	private static boolean matchCondition(Condition rule, Element element) {

		String classQuery = null;
		String elementClass = element.attributeValue("class");
		String elementId = element.attributeValue("id");
		// A missing class attribute becomes an empty string, which yields no tokens, so class
		// conditions then fail.
		classQuery = elementClass != null ? elementClass : "";
		// 类
		if (rule.getConditionType() == Condition.SAC_CLASS_CONDITION) {
			// The condition text minus its leading dot is compared case-sensitively with each
			// whitespace-separated class token; for example, class="nav main" matches ".main" on
			// the second token.
			String ruleClassName = rule.toString().trim().substring(1);
			StringTokenizer tokenizer = new StringTokenizer(classQuery, " \t\f\r\n\u200b");
			while (tokenizer.hasMoreTokens()) {
				if (ruleClassName.equals(tokenizer.nextToken())) {
					return true;
				} else {
					continue;
				}
			}
		}
		// ID
		if (rule.getConditionType() == Condition.SAC_ID_CONDITION) {

			// The leading "#" is dropped, and an element without an id never matches.
			String ruleIdName = rule.toString().trim().substring(1);
			if (ruleIdName.equals(elementId)) {
				return true;
			}
		}
		// 伪类
		if (rule.getConditionType() == Condition.SAC_PSEUDO_CLASS_CONDITION) {
			if (isPseudoClass(element, rule.toString().trim().substring(1))) {
				return true;
			}
		}

		// 位置条件
		if (rule.getConditionType() == Condition.SAC_POSITIONAL_CONDITION) {
			// Positional conditions go through the same pseudo-class test as :first-child after
			// dropping the first character of their text.
			if (isPseudoClass(element, rule.toString().trim().substring(1))) {
				return true;
			}
		}

		// 属性
		if (rule.getConditionType() == Condition.SAC_ATTRIBUTE_CONDITION) {
			AttributeCondition attr = (AttributeCondition) rule;

			// Only plain [name] and [name=value] conditions land here; other attribute condition
			// types, such as ~= or |=, fall through to false.
			if (matchAttributes(attr.getLocalName(), attr.getValue(), element)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 标准化属性名称
	 * 
	 * @param name
	 * @return
	 */
	private static String normalizeAttributeName(String name) {
		return name.toLowerCase();
	}

	/**
	 * 属性名称匹配
	 * 
	 * @param descName
	 * @param ruleName
	 * @return
	 */
	private static boolean matchAttributeName(String descName, String ruleName) {
		return descName.equalsIgnoreCase(ruleName);
	}

	/**
	 * 属性匹配
	 * 
	 * @param name
	 * @param value
	 * @param element
	 * @return
	 */
	private static boolean matchAttributes(String name, String value, Element element) {

		String normalName = normalizeAttributeName(name);
		// The lookup uses the lowercased selector name, so [dataId] looks for an attribute named
		// "dataid". A missing attribute fails, and a present one matches outright when the
		// selector gives no value.
		if (null != element.attribute(normalName)) {
			if (value == null) {
				return true;
			}
		} else {
			return false;
		}
		// Values are compared ignoring case, so [type=TEXT] matches type="text".
		if (matchAttributeName(value, element.attribute(normalName).getValue())) {
			return true;
		}
		return false;
	}

	/**
	 * 后代选择器匹配
	 * 
	 * @param rule
	 * @param element
	 * @return
	 */
	private static boolean matchDescendantSelector(Selector rule, Element element) {
		DescendantSelector descendantSelector = (DescendantSelector) rule;
		// The rightmost part must match the element itself. The ancestor part is then searched
		// from the parent upward, never on the element.
		if (selectorMatchesElem(descendantSelector.getSimpleSelector(), element)) {
			Selector ancestorSelector = descendantSelector.getAncestorSelector();
			Element parent = null;
			if (element.getParent() instanceof Element) {
				parent = (Element) element.getParent();
			}
			if (parent != null && (recursiveAnchestorChecking(ancestorSelector, parent) != null)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 递归祖先节点检查
	 * 
	 * @param rule
	 * @param element
	 * @return
	 */
	private static Element recursiveAnchestorChecking(Selector rule, Element element) {
		if (element == null) {
			return null;
		}
		// A chained selector is resolved right to left. For "div p span" on a span inside p inside
		// div, the ancestor part "div p" starts at p; the inner call finds p there and returns
		// div, then "div" is checked from div and matches, so the result is non-null. A null from
		// any step ends the chain.
		if (rule.getSelectorType() == Selector.SAC_DESCENDANT_SELECTOR) {
			DescendantSelector descendantSelector = (DescendantSelector) rule;
			return recursiveAnchestorChecking(descendantSelector.getAncestorSelector(),
					recursiveAnchestorChecking(descendantSelector.getSimpleSelector(), element));
		}
		return checkElement(rule, element);
	}

	/**
	 * 检查父节点
	 * 
	 * @param rule
	 * @param element
	 * @return
	 */
	private static Element checkElement(Selector rule, Element element) {
		// Climbs from element until a node matches. It returns the matched node's parent as the
		// start for the next ancestor test, or the matched node itself when it has no element
		// parent; null means nothing matched up to the root.
		Element curnode = element;
		boolean found = false;
		while (curnode != null && !found) {
			if (selectorMatchesElem(rule, curnode)) {
				found = true;
				break;
			}
			curnode = (Element) curnode.getParent();
		}
		if (found) {
			if (curnode.getParent() instanceof Element) {
				return curnode.getParent();
			}
		}
		return curnode;
	}

	/**
	 * 匹配子选择器
	 * 
	 * @param rule
	 * @param element
	 * @return
	 */
	private static boolean matchChildSelector(Selector rule, Element element) {
		// For "ul > li", the simple part (li) must match the element and the ancestor part (ul)
		// must match its direct parent. A root element never matches.
		if (rule.getSelectorType() == Selector.SAC_CHILD_SELECTOR) {
			DescendantSelector selector = (DescendantSelector) rule;
			SimpleSelector ancestorSelector_ = selector.getSimpleSelector();
			Selector descendantSelector_ = selector.getAncestorSelector();
			if (element.getParent() instanceof Element) {
				Element parent = (Element) element.getParent();
				if (parent != null && selectorMatchesElem(ancestorSelector_, element)) {
					if (selectorMatchesElem(descendantSelector_, parent)) {
						return true;
					}
				}
			}
			return false;
		} else {
			return selectorMatchesElem(rule, element);
		}
	}

	private static boolean getPseudoClass(Element element, String rule) {
		throw new UnsupportedOperationException();
	}

	/**
	 * 是否存在伪类
	 * 
	 * @param rule
	 * @param element
	 * @return
	 */
	private static boolean isPseudoClass(Element element, String rule) {
		// Only first-child is evaluated: it is true when the element is first among its parent's
		// element children, with text nodes ignored, and a root element gives false. Any other
		// name reaches getPseudoClass, which throws UnsupportedOperationException instead of
		// returning false.
		if (rule.equals("first-child")) {
			Element parent = (Element) element.getParent();
			if (parent != null) {
				return parent.elements().indexOf(element) == 0;
			}
		} else {
			return getPseudoClass(element, rule);
		}
		return false;
	}

	/**
	 * 筛选出包含-xbl-binding属性的CSSRuleList
	 */
	public static CSSRuleList filterXBLBindingRule(CSSRuleList ruleList) {
		// Only style rules with a non-empty -xbl-binding value are kept, in their original order.
		// @media, @import and other rule types are skipped without looking inside, and a null list
		// yields an empty one.
		CSSRuleListImpl results = new CSSRuleListImpl();
		for (int i = 0; ruleList != null && i < ruleList.getLength(); i++) {
			CSSRule rule = ruleList.item(i);
			if (hasXBLBindingProperty(rule)) {
				results.add(rule);
			}
		}
		return results;
	}

	/**
	 * 重写url(....)
	 */
	public static CSSRuleList rewriteXBLBindingRule(String urlPrefix, CSSRuleList ruleList) {
		// The declarations are rewritten in place and the same list is returned. A null prefix
		// leaves every rule untouched, and non-style rules are never changed.
		if (null != urlPrefix) {
			for (int i = 0; i < ruleList.getLength(); i++) {
				CSSRule rule = ruleList.item(i);
				if (rule instanceof CSSStyleRule) {
					CSSStyleRule styleRule = (CSSStyleRule) rule;
					CSSStyleDeclaration style = styleRule.getStyle();
					style.setCssText(URLConvert.rewriteCssValue(urlPrefix, style.getCssText()));
				}
			}
		}
		return ruleList;
	}

	/**
	 * 筛选出包含-xbl-binding属性的CSSRuleList
	 */
	public static void filterXBLBindingRule(CSSRuleList list, CSSRuleListImpl result) {
		// Same filter as above, but it appends to the caller's list so several sheets can be
		// merged into one result.
		for (int i = 0; list != null && i < list.getLength(); i++) {
			CSSRule r = list.item(i);
			if (hasXBLBindingProperty(r)) {
				result.add(r);
			}
		}
	}

	/**
	 * 判断css规则是否包含-xbl-binding属性
	 */
	private static boolean hasXBLBindingProperty(CSSRule rule) {
		// A property that is missing or set to an empty value does not count as a binding.
		if (rule instanceof CSSStyleRule) {
			String v = ((CSSStyleRule) rule).getStyle().getPropertyValue(CSS_XBL_BINDING_PROPERTY);
			return (v != null && !"".equals(v));
		}
		return false;
	}

	public static CSSRuleList getCSSRuleList(URL cssUrl) throws IOException {
		// The stream is decoded with the platform's default charset, since the reader is built
		// without one, and parsed with the CSS3 grammar; no owner node or href is given.
		InputSource inputSource = new InputSource(new InputStreamReader(cssUrl.openStream()));
		CSSStyleSheet stylesheet = new CSSOMParser(new SACParserCSS3()).parseStyleSheet(inputSource, null, null);
		return stylesheet.getCssRules();
	}

	public static CSSRuleList getCSSRuleList(String cssString) throws IOException {
		InputSource inputSource = new InputSource(new InputStreamReader(new ByteArrayInputStream(cssString.getBytes("utf-8"))));
		CSSStyleSheet stylesheet = new CSSOMParser(new SACParserCSS3()).parseStyleSheet(inputSource, null, null);
		return stylesheet.getCssRules();
	}
}
