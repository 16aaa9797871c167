/*
 * Colours SQL keywords in a StyledText. A case-insensitive whole-word regex is run over the whole
 * text or over a given range, and the matches replace every style in that range.
 */
package com.callavel.ui.report.wizard.composite.dataset.reportdata;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

/**
 * SQL编辑区的辅助方法
 */
public class SQLUtils {
	/**
	 * The word boundaries keep keywords from matching inside longer words, so 'or' in 'order' only
	 * ever matches as part of the keyword 'order'.
	 */
	private static final Pattern KEYWORD = Pattern.compile(
			"\\b(select|from|where|and|or|not|in|is|null|as|join|left|right|inner|outer|on|group|order|by|having|distinct|union|all|like|between|case|when|then|else|end|asc|desc)\\b",
			Pattern.CASE_INSENSITIVE);

	/**
	 * 将SQL关键字标为蓝色粗体；start、length为0时处理全部文本，否则只处理该范围
	 */
	public static void highLight(StyledText text, int start, int length) {
		String content = text.getText();
		// A zero length means the whole text, so start is reset to 0 whatever the caller passed.
		if (length == 0) {
			start = 0;
			length = content.length();
		}
		List<StyleRange> ranges = new ArrayList<StyleRange>();
		// Match offsets are relative to the substring, so start is added back to them; for
		// example, start 10 and a match at 2 styles offset 12.
		Matcher matcher = KEYWORD.matcher(content.substring(start, start + length));
		while (matcher.find()) {
			ranges.add(new StyleRange(start + matcher.start(), matcher.end() - matcher.start(),
					text.getDisplay().getSystemColor(SWT.COLOR_BLUE), null, SWT.BOLD));
		}
		// replaceStyleRanges clears the old styles across the whole range before adding the new
		// ones, so a word that stops being a keyword loses its bold blue.
		text.replaceStyleRanges(start, length, ranges.toArray(new StyleRange[0]));
	}
}
