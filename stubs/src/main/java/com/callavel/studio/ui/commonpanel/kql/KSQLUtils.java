// Stand-in for the design studio's class com.callavel.studio.ui.commonpanel.kql.KSQLUtils (the host program cannot be had).
package com.callavel.studio.ui.commonpanel.kql;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.callavel.studio.ui.commonpanel.kql.model.KSQL;
import com.callavel.studio.ui.commonpanel.kql.model.SelectColumn;

/**
 * Stand-in for the design studio's KSQLUtils: reads KSQL text ("select o, o.fName as name,
 * count(o.fID) as cnt from Org o join Person p on ... where ...") into its model.
 */
public class KSQLUtils {
	private static final Pattern SELECT = Pattern.compile("\\sselect\\s", Pattern.CASE_INSENSITIVE);
	private static final Pattern FROM = Pattern.compile("\\sfrom\\s", Pattern.CASE_INSENSITIVE);
	private static final Pattern END_OF_FROM = Pattern.compile("\\s(where|group\\s+by|order\\s+by|having)\\s",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern JOIN = Pattern.compile(
			"\\s(?:(?:left|right|full|inner|cross)\\s+)?(?:outer\\s+)?(?:optional\\s+)?join\\s", Pattern.CASE_INSENSITIVE);
	private static final Pattern AS = Pattern.compile("^(.*?)\\s+(?i:as)\\s+(\\S+)$");

	/**
	 * The query's model; text without select ... from gives one with no concepts and no columns.
	 */
	public static KSQL string2Obj(String text) {
		KSQL ksql = new KSQL(text);
		if (text == null) {
			return ksql;
		}
		String s = " " + text.replaceAll("\\s+", " ").trim() + " ";
		Matcher select = SELECT.matcher(s);
		Matcher from = FROM.matcher(s);
		if (!select.find() || !from.find(select.end() - 1)) {
			return ksql;
		}
		Matcher endOfFrom = END_OF_FROM.matcher(s);
		int end = endOfFrom.find(from.end() - 1) ? endOfFrom.start() : s.length();
		for (String item : splitTopLevel(s.substring(from.end(), end))) {
			for (String source : JOIN.split(" " + item + " ")) {
				String[] words = source.trim().split("\\s+(?i:on)\\s+")[0].trim().split("\\s+");
				if (words[0].length() > 0) {
					ksql.getConceptAliasMap().put(words[words.length - 1], words[0]);
				}
			}
		}
		String columns = s.substring(select.end(), from.start()).trim();
		if (columns.toLowerCase().startsWith("distinct ")) {
			columns = columns.substring("distinct ".length());
		}
		for (String column : splitTopLevel(columns)) {
			String expr = column.trim(), alias = null;
			Matcher as = AS.matcher(expr);
			if (as.matches()) {
				expr = as.group(1).trim();
				alias = as.group(2);
			}
			String head = expr.indexOf('.') > 0 ? expr.substring(0, expr.indexOf('.')) : expr;
			String rest = expr.indexOf('.') > 0 ? expr.substring(expr.indexOf('.') + 1) : null;
			boolean relation = ksql.getConceptAliasMap().containsKey(head)
					&& (rest == null || rest.equals("*") || rest.matches("[\\w$]+"));
			ksql.getSelectColumnList().add(new SelectColumn(expr, alias, relation ? "relation" : "expression"));
		}
		return ksql;
	}

	/**
	 * Splits at the commas outside brackets and quotes.
	 */
	private static List<String> splitTopLevel(String s) {
		List<String> parts = new ArrayList<String>();
		int depth = 0, start = 0;
		char quote = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == ',' && depth == 0) {
				parts.add(s.substring(start, i));
				start = i + 1;
			}
		}
		if (s.substring(start).trim().length() > 0) {
			parts.add(s.substring(start));
		}
		return parts;
	}
}
