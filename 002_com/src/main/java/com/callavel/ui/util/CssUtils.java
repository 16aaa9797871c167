/*
 * Scopes a window's CSS to that window. generateCID derives a class name from the window address.
 * compileCss picks the most specific localized variant of each listed file, reads it as UTF-8 and
 * runs scope over it, which walks the rules brace by brace and adds the class to every selector.
 */
package com.callavel.ui.util;

import com.callavel.common.SystemUtils;
import com.callavel.filesystem.FileSystemWrapper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * 窗体样式: 把窗体的 css 文件编进页面, 并把其中每个选择器限定在窗体的 CID(每个元素都带的 class)上,
 * 使窗体的样式不影响页面中的其他窗体.
 */
public class CssUtils {

	// 窗体的 CID: 由窗体地址得出, 同一窗体总是相同
	public static String generateCID(String windowUrl) {
		// The mask reads the hash as unsigned, so no minus sign appears; for example, "a" hashes
		// to 97, which is "2p" in base 36, giving "c2p".
		return "c" + Long.toString(windowUrl.hashCode() & 0xffffffffL, 36);
	}

	/**
	 * 读入 cssList 中的文件(模型中的路径, 可带 $model), 优先取 locals 目录下对应皮肤、语言的文件
	 * (locals/a.{skin}_{language}.css、locals/a_{language}.css), 选择器都加上 CID.
	 */
	public static String compileCss(String cid, List<String> cssList, String skin, String language) {
		StringBuilder sb = new StringBuilder();
		for (String css : cssList) {
			File file = getLocalsFile(SystemUtils.removeModelVar(css), skin, language);
			try {
				// Any read failure, such as a missing file, aborts the whole compile.
				sb.append(scope(FileUtils.readFileToString(file, "UTF-8"), cid)).append("\n");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return sb.toString().trim();
	}

	private static File getLocalsFile(String path, String skin, String language) {
		int ix = path.lastIndexOf("/");
		String dir = path.substring(0, ix + 1);
		String name = path.substring(ix + 1);
		// Assumes the name ends in .css, since the last four characters are cut off unchecked. For
		// example, "/UI2/x/a.css" with skin "blue" and language "en" tries
		// /UI2/x/locals/a.blue_en.css, then /UI2/x/locals/a_en.css, then the file itself.
		String base = name.substring(0, name.length() - ".css".length());
		if (SystemUtils.isNotEmptyString(language)) {
			if (SystemUtils.isNotEmptyString(skin)) {
				File f = new File(FileSystemWrapper.instance().getRealPath(dir + "locals/" + base + "." + skin + "_" + language + ".css"));
				if (f.isFile())
					return f;
			}
			File f = new File(FileSystemWrapper.instance().getRealPath(dir + "locals/" + base + "_" + language + ".css"));
			if (f.isFile())
				return f;
		}
		return new File(FileSystemWrapper.instance().getRealPath(path));
	}

	/**
	 * 给样式文本的每个选择器加上 ".cid": ".a .b:hover, p" -> ".a .b.cid:hover, p.cid".
	 * @media / @supports 中的规则同样处理, 其他 @ 规则(@font-face, @keyframes...)原样保留.
	 */
	public static String scope(String css, String cid) {
		// Comments are removed first so that braces and semicolons inside them can't split rules.
		css = css.replaceAll("(?s)/\\*.*?\\*/", "");
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < css.length()) {
			int open = css.indexOf('{', i);
			int semi = css.indexOf(';', i);
			if (open == -1) {
				out.append(css.substring(i));
				break;
			}
			String head = css.substring(i, open).trim();
			// An @ rule whose semicolon comes before the next brace has no block and is copied up
			// to that semicolon.
			if (head.startsWith("@") && semi != -1 && semi < open) {
				// @import / @charset
				out.append(css.substring(i, semi + 1).trim()).append("\n");
				i = semi + 1;
				continue;
			}
			// findClose counts nesting, so a whole @media block is taken as one body; with no
			// matching brace it returns the last index.
			int close = findClose(css, open);
			String body = css.substring(open + 1, close);
			if (head.startsWith("@media") || head.startsWith("@supports")) {
				out.append(head).append(" {\n").append(scope(body, cid)).append("}\n");
			} else if (head.startsWith("@")) {
				out.append(head).append(" {").append(body).append("}\n");
			} else {
				out.append(scopeSelectors(head, cid)).append(" {").append(body).append("}\n");
			}
			i = close + 1;
		}
		return out.toString();
	}

	private static int findClose(String css, int open) {
		int depth = 0;
		for (int i = open; i < css.length(); i++) {
			char c = css.charAt(i);
			if (c == '{') {
				depth++;
			} else if (c == '}' && --depth == 0) {
				return i;
			}
		}
		return css.length() - 1;
	}

	private static String scopeSelectors(String selectors, String cid) {
		StringBuilder sb = new StringBuilder();
		for (String s : selectors.split(",")) {
			s = s.trim();
			if (s.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(", ");
			// 最后一个简单选择器之后、伪类之前加 CID
			int start = Math.max(Math.max(s.lastIndexOf(' '), s.lastIndexOf('>')), Math.max(s.lastIndexOf('+'), s.lastIndexOf('~'))) + 1;
			int pseudo = s.indexOf(':', start);
			int at = pseudo == -1 ? s.length() : pseudo;
			if (at == start || s.substring(start, at).equals("*")) {
				sb.append(s.substring(0, start)).append(".").append(cid).append(s.substring(at));
			} else {
				sb.append(s.substring(0, at)).append(".").append(cid).append(s.substring(at));
			}
		}
		return sb.toString();
	}
}
