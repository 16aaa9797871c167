/*
 * Static HTTP and URL helpers for a servlet UI layer. They parse and encode headers, query strings
 * and paths, copy streams, set caching headers, and build the path segment whose items carry
 * version, language, skin and device. A request path comes from getRequestPathInfoHasVersion,
 * which keeps that segment. getVLS and getVLSItem read items from it, getRequestPathInfo strips
 * it, and getRequestPath adds a UI root. mustRedirect decides whether a GET page request lacks a
 * current version segment, and getRedirectUrl rebuilds the path with addVLS and then addContext.
 * Shared static state is limited to the logger, the compiled query patterns and the three GMT date
 * formats, each locked while it parses.
 */
package com.callavel.ui.util;

import com.callavel.common.SystemUtils;
import com.callavel.ui.CallavelConfig;
import com.callavel.ui.UIProperties;
import com.callavel.ui.WindowCompiler2;
import com.callavel.ui.WindowServer2;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.xml.ContentHandlerAdapter;
import com.callavel.ui.xml.XMLUtils;
import eu.bitwalker.useragentutils.DeviceType;
import eu.bitwalker.useragentutils.OperatingSystem;
import eu.bitwalker.useragentutils.UserAgent;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;

public class NetUtils {
    
	/**
	 * Used only for debug output, always behind an isDebugEnabled check, so no message text is
	 * built when debug logging is off.
	 */
	private static Logger logger = Logger.getLogger(NetUtils.class);
    
    /******************************* URL **************************************/
    public static final String CONTEXT_VAR = "@callavelContextPath@";
    public static final String VLS_PREFIX = "_";
    /**
     * One name serves three sources: the request parameter, the cookie and the session attribute,
     * which getBSessionID consults in that order.
     */
    public static final String BSESSIONID = "bsessionid";
    public static final String EXECUTOR = "executor";
    public static final String EXECUTE_CONTEXT = "executeContext";
    /**
     * A parameter with this name overrides the process name that getProcess would otherwise derive
     * from the request path.
     */
    public static final String PROCESS = "process";
    /**
     * A parameter with this name overrides the activity name that getActivity would otherwise take
     * from the last path segment.
     */
    public static final String ACTIVITY = "activity";
    /**
     * A parameter with this name takes precedence over the "v_" item of the version segment in
     * getVersion.
     */
    public static final String VERSION = "$version";
    /**
     * These four item prefixes make up a version segment. generateVLS writes them in the order v_,
     * l_, s_, d_, and getVLSItem cuts each value at the first other prefix it finds, so no value
     * may itself contain any of the four.
     */
    public static final String VERSION_PREFIX = "v_";
    public static final String LANGUAGE_PREFIX = "l_";
    public static final String SKIN_PREFIX = "s_";
    public static final String DEVICE_PREFIX = "d_";
    /**
     * A parameter with this name forces the device type before the "d_" item or the User-Agent is
     * consulted.
     */
    public static final String DEVICE = "device";
    /**
     * A parameter with this name takes precedence over the "s_" item in getSkin.
     */
    public static final String SKIN_PREFIX2 = "$skin";
    /**
     * A parameter with this name takes precedence over the "l_" item in getLanguage.
     */
    public static final String LANGUAGE = "language";
    
    /**
     * generateVLS substitutes this value when the caller passes no skin.
     */
    public static final String DEFAULT_SKIN = "";
    
	/**
	 * 输入vls，判断是否是版本目录
	 * @param vls
	 * @return true：是版本目录
	 */
	public static boolean isVLS(String vls) {
		// A segment qualifies if it starts with "v_" and contains "l_", "s_" and "d_" anywhere, or
		// if it is exactly "v_". For example, "v_42l_en_USs_blued_pc" is true, while "v1" and a
		// null or empty value are false.
		if(SystemUtils.isNotEmptyString(vls)) {
			return ((vls).startsWith(VERSION_PREFIX) && (vls).contains(LANGUAGE_PREFIX) && (vls).contains(SKIN_PREFIX) && (vls).contains(DEVICE_PREFIX)) || vls.equals(VERSION_PREFIX);
		} else {
			return false;
		}
	}
    
    /******************************* URL **************************************/
        
    /**
     * <p>
     * Parse a Date header and return the corresponding time in milliseconds.
     * </p>
     * <p>
     * The method tries the three date formats specified by the HTTP protocol. If all formats fail to match, a ParseException is thrown.
     * </p>
     * 
     * @param dateHeader
     *            date header
     * @return time in milliseconds
     */
    public static long getDateHeader(String dateHeader) throws ParseException {
        // The formats are tried in array order and the first one that parses wins. Each instance
        // is locked while it parses because SimpleDateFormat is not thread-safe and the instances
        // are shared statics. Any exception, including one caused by a null header, moves on to
        // the next format.
        for (int i = 0; i < dateHeaderFormats.length; i++) {
            try {
                Date date;
                synchronized (dateHeaderFormats[i]) {
                    date = dateHeaderFormats[i].parse(dateHeader);
                }
                return date.getTime();
            } catch (Exception e) {
                // Try the next format
            }
        }
        // When all three formats fail, the header text itself becomes the exception message, with
        // error offset 0.
        throw new ParseException(dateHeader, 0);
    }

    /**
     * Generic mechanism to check if If-Modified-Since matches the given lastModified date.
     */
    public static boolean checkIfModifiedSince(HttpServletRequest httpServletRequest, long lastModified) {
        // A result of true means the full content must be sent. Non-GET requests and an unknown
        // lastModified (0 or negative) always get true, so only a GET with a positive timestamp
        // can produce a 304-style false.
        if ("GET".equals(httpServletRequest.getMethod()) && (lastModified > 0)) {

            final String ifModifiedSinceString = httpServletRequest.getHeader("If-Modified-Since");
            if (logger.isDebugEnabled())
                logger.debug("Found If-Modified-Since header");
            try {
                // HTTP dates only have second precision, so one second of slack is allowed. For
                // example, a lastModified of 10,500 ms against a header that parses to 10,000 ms
                // gives 10,500 > 11,000, which is false, so the content counts as not modified.
                if (ifModifiedSinceString == null || (lastModified > getDateHeader(ifModifiedSinceString) + 1000)) {
                    return true;
                } else {
                    // Not modified
                    if (logger.isDebugEnabled())
                        logger.debug("Sending SC_NOT_MODIFIED response");
                    return false;
                }
            } catch (Exception e) {
                // A header that cannot be parsed counts as modified, so the content is sent again
                // rather than answering "not modified".
                return true;
            }
        } else {
            return true;
        }
    }
    
    /**
     * 去掉vls信息
     * @param path
     * @return 返回不带vls的url地址
     */
    public static String removeVersion(String path){
    	// Null and empty input both give "", which means the result is never null.
    	if(path==null||path.equals("")){
    		return "";
    	}
    	StringBuffer u = new StringBuffer();
    	String[] strings = path.split("/");
        String string;
        for(int i=0;i<strings.length;i++){
                    string=strings[i];
                    // Segments that are empty or pass isVLS are dropped. For example,
                    // "/UI/v_42l_en_USs_blued_pc/demo//a.w/" becomes "/UI/demo/a.w", with the
                    // doubled and trailing slashes gone.
                    if(SystemUtils.isNotEmptyString(string) && !(NetUtils.isVLS(string))){
                        u.append("/");
                        u.append(string);
                    }
        }        
    	return u.toString();
    }

    /**
     * Return the Servlet "path info" without the vls segment:
     * 
     * servlet path + path info = request URI - context - query string
     * 
     * Include request attributes are taken into account.
     */
    public static String getRequestPathInfo(final HttpServletRequest httpServletRequest) {
    	// The VLS-free path is what page lookups use; getVLS and the item getters must read the
    	// raw path from getRequestPathInfoHasVersion instead.
    	return removeVersion(getRequestPathInfoHasVersion(httpServletRequest));
    }
    
    /**
     * 获得带vls的的PathInfo，即完整的访问地址
     * @param httpServletRequest
     * @return
     * @see getRequestPathInfo()
     */
    public static String getRequestPathInfoHasVersion(final HttpServletRequest httpServletRequest) {
        // The javax.servlet.include.* attributes are set during a RequestDispatcher include.
        // Reading them first makes an included resource see its own path rather than the outer
        // request's path.
        String servletPath = (String) httpServletRequest.getAttribute("javax.servlet.include.servlet_path");
        if (servletPath == null) {
            servletPath = httpServletRequest.getServletPath();
            if (servletPath == null)
                servletPath = "";
        }

        String pathInfo = (String) httpServletRequest.getAttribute("javax.servlet.include.path_info");
        if (pathInfo == null) {
            pathInfo = httpServletRequest.getPathInfo();
            if (pathInfo == null)
                pathInfo = "";
        }

        // Some servers return only a partial pathInfo, so the servletPath is
        // added to it. A double "//" is avoided when both parts meet on a slash.
        String pathInfoString = (servletPath.endsWith("/") && pathInfo.startsWith("/")) ? servletPath + pathInfo.substring(1) : servletPath + pathInfo;

        // The result always starts with a slash. When both parts are missing it is just "/".
        if (!pathInfoString.startsWith("/"))
            pathInfoString = "/" + pathInfoString;

        return pathInfoString;
    }

    /**
     * Get the last modification date of the content for the given URL. Return null if the last modification date cannot be retrieved.
     */
    public static Long getLastModifiedAsLong(URL url) throws IOException {
        // A value of 0 or less means the date is unknown, and it is mapped to null so that callers
        // can tell "unknown" apart from a real timestamp.
        final long l = getLastModified(url);
        return l <= 0 ? null : new Long(l);
    }
    
    public static long getLastModified(URL url) throws IOException {
        // For HTTP URLs the connection is switched to HEAD before connecting, so only headers are
        // fetched. The finally block opens and closes the connection's input stream after the
        // header has been read.
        final URLConnection urlConnection = url.openConnection();
        if (urlConnection instanceof HttpURLConnection) {
            final HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
            httpURLConnection.setRequestMethod("HEAD");
        }
        try {
            return getLastModified(urlConnection);
        } finally {
            urlConnection.getInputStream().close();
        }
    }

    /**
     * This variant behaves like the URL variant above but works on a connection the caller already
     * opened and does not close it.
     */
    public static Long getLastModifiedAsLong(URLConnection urlConnection) {
        final long l = getLastModified(urlConnection);
        return l <= 0 ? null : new Long(l);
    }

    /**
     * Get the last modification date of the content for the given connection. For file: URLs the file's own timestamp is used as a fallback.
     * 
     * Return 0 if the last modification date is not known.
     */
    public static long getLastModified(URLConnection urlConnection) {
        try {
            // URLConnection reports 0 when the Last-Modified header is absent. For file: URLs the
            // path is URL-decoded first, so "%20" becomes a space before the timestamp is read
            // from the file system.
            long lastModified = urlConnection.getLastModified();
            if (lastModified == 0 && "file".equals(urlConnection.getURL().getProtocol()))
                // Fall back to the lastModified of the file itself
                lastModified = new File(URLDecoder.decode(urlConnection.getURL().getFile(), DEFAULT_URL_ENCODING)).lastModified();

            return lastModified;
        } catch (UnsupportedEncodingException e) {
            // The encoding name is "utf-8", which every Java runtime must support, so this wrapper
            // exists only to satisfy the checked exception.
            throw new UIException("", e);
        }
    }

    /**
     * Return true if the 2nd URL is relative to the first URL, i.e. if it has a common scheme, authority and with a path starting with the same
     * path.
     */
    public static boolean relativeURL(URL url1, URL url2) {
        return (((url1.getProtocol() == null && url2.getProtocol() == null) || url1.getProtocol().equals(url2.getProtocol()))
                && ((url1.getAuthority() == null && url2.getAuthority() == null) || url1.getAuthority().equals(url2.getAuthority()))
        && ((url1.getPath() == null && url2.getPath() == null) || ((url2.getPath()).startsWith(url1.getPath()))));
    }

    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Bytes are copied in 1024-byte chunks until read returns 0 or less. Neither stream is
        // closed or flushed here, so ownership stays with the caller.
        final byte[] buffer = new byte[1024];
        int read;
        while ((read = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, read);
        }
    }

    public static void copyStream(Reader reader, Writer writer) throws IOException {
        // This is the character version of the byte copy above, with the same 1024-unit chunks and
        // the same rule that the caller keeps ownership of both ends.
        final char[] buffer = new char[1024];
        int read;
        while ((read = reader.read(buffer)) > 0) {
            writer.write(buffer, 0, read);
        }
    }

    public static String readStreamAsString(Reader reader) throws IOException {
        // The reader is drained completely but not closed.
        final StringWriter writer = new StringWriter();
        copyStream(reader, writer);
        return writer.toString();
    }

    public static String getContentTypeCharset(String contentType) {
        // For example, "text/html; charset=UTF-8" gives "UTF-8", while "text/html" with no
        // parameters gives null.
        Map contentTypeMap = getContentTypeParameters(contentType);
        return (String) (contentTypeMap == null ? null : contentTypeMap.get("charset"));
    }

    /**
     * Parse a Content-Type header to a Map. Return null if there are no parameters.
     */
    public static Map getContentTypeParameters(String contentType) {
        if (contentType == null)
            return null;

        // Without a ';' there can be no parameters, so the method returns null instead of an empty
        // map.
        if (contentType.indexOf(";") == -1)
            return null;

        StringTokenizer parameters = new StringTokenizer(contentType, ";");
        if (!parameters.hasMoreTokens())
            return null;

        // The first token is the media type itself and is never stored.
        parameters.nextToken(); // skip MIME type
        if (!parameters.hasMoreTokens())
            return null;

        final Map contentTypeMap = new HashMap();

        while (parameters.hasMoreTokens()) {
            // Tokens without '=' are skipped, and a name that appears twice keeps its last value.
            // For example, "a/b; x; c=1; c=2" gives {c=2}.
            final String token = parameters.nextToken().trim();
            final int equalsIndex = token.indexOf('=');
            if (equalsIndex == -1)
                continue;

            contentTypeMap.put(token.substring(0, equalsIndex).trim(), token.substring(equalsIndex + 1).trim());
        }

        return contentTypeMap;
    }

    /**
     * Parse a Charset-Header header to a Map with the list of charsets as keys. Return null if there is no header.
     */
    public static Map getCharsetHeaderCharsets(String charsetHeader) {
        if (charsetHeader == null)
            return null;

        // Only the part before the first ';' is used. For example, "utf-8,iso-8859-1;q=0.5" gives
        // the keys "utf-8" and "iso-8859-1", each with the value "".
        final int semicolonIndex = charsetHeader.indexOf(";");
        final String charsets;
        if (semicolonIndex == -1) {
            charsets = charsetHeader.trim();
        } else {
            // Strip out quality value
            charsets = charsetHeader.substring(0, semicolonIndex).trim();
        }
        final StringTokenizer st = new StringTokenizer(charsets, ",");
        final Map charsetMap = new HashMap();
        while (st.hasMoreTokens()) {
            // Tokens are not trimmed, so "a, b" stores the key " b" with its leading space.
            final String charset = st.nextToken();

            charsetMap.put(charset, "");
        }
        return charsetMap;
    }

    public static String getContentTypeMediaType(String contentType) {
        // "content/unknown" is the type URLConnection reports when it cannot guess one, so it is
        // treated the same as a missing type.
        if (contentType == null || contentType.equalsIgnoreCase("content/unknown"))
            return null;

        int semicolumnIndex = contentType.indexOf(";");
        if (semicolumnIndex == -1)
            return contentType;

        // For example, "text/xml ; charset=x" gives "text/xml". Without a ';' the input is
        // returned untrimmed.
        return contentType.substring(0, semicolumnIndex).trim();
    }

    /**
     * Convert a String enumeration to an array of String.
     *
     * @param e
     *            enumeration of String
     * @return array of String
     */
    public static String[] stringEnumerationToArray(Enumeration e) {
        final List result = new ArrayList();
        while (e.hasMoreElements()) {
            result.add(e.nextElement());
        }
        // Each element is cast to String while the array is filled, so a non-String element fails
        // with ArrayStoreException.
        final String[] resultArray = new String[result.size()];
        result.toArray(resultArray);
        return resultArray;
    }

    /**
     * Each match is a single name=value pair in which neither side may contain '=' or '&',
     * followed by a separator or the end of input. The entity variant also accepts "&amp;" as a
     * separator, for query strings taken from HTML attributes.
     */
    private static final Pattern PATTERN_NO_AMP = Pattern.compile("([^=&]+)=([^=&]+)(?:&|(?<!&)\\z)");
    private static final Pattern PATTERN_AMP = Pattern.compile("([^=&]+)=([^=&]+)(?:&amp;|&|(?<!&amp;|&)\\z)");

    /**
     * Parse a query string into a map of keys and arrays of values.
     */
    public static Map decodeQueryString(CharSequence input, boolean useEntities) {

        // A TreeMap keeps the keys sorted, and each value is a String[] in the order the pairs
        // appeared. For example, "b=2&a=1&a=3" gives {a=[1,3], b=[2]}.
        final TreeMap result = new TreeMap();

        if (input != null) {

            final Matcher matcher = useEntities ? PATTERN_AMP.matcher(input) : PATTERN_NO_AMP.matcher(input);

            // Requiring each match to start where the previous one ended rejects input that the
            // regex would otherwise skip over. For example, in "a=1&&b=2" the match "b=2" starts
            // at 5 while the previous match ended at 4, so the input is rejected.
            int previousMatchEnd = 0; // make sure matches are contiguous

            while (matcher.find()) {

                // Make sure the match started where the last one ended
                if (matcher.start() != previousMatchEnd)
                    throw new UIException("Malformed URL: " + input);
                previousMatchEnd = matcher.end();

                try {
                    // Decoding happens after matching, so an encoded "%26" inside a value stays
                    // part of that value instead of splitting the pair.
                    addValueToStringArrayMap(result, URLDecoder.decode(matcher.group(1), DEFAULT_URL_ENCODING),
                            URLDecoder.decode(matcher.group(2), DEFAULT_URL_ENCODING));
                } catch (UnsupportedEncodingException e) {
                    throw new UIException("", e);
                }
            }

            // Make sure we haven't stopped just short of the input
            if (input.length() != previousMatchEnd)
                throw new UIException("Malformed URL: " + input);
        }
        // A null input gives an empty map rather than null. A pair with an empty value, such as
        // "a=", never matches and is rejected as malformed.
        return result;
    }

    /**
     * Return a normalized query string.
     */
    public static String normalizeQuery(String queryString, boolean useEntities) {
        if (queryString == null)
            return null;

        // The round trip through the sorted map normalises both order and encoding. For example,
        // "b=2&a=%41" becomes "a=A&b=2".
        final Map decoded = decodeQueryString(queryString, useEntities);
        return encodeQueryString(decoded);
    }

    /**
     * Encode a query string from a map of parameters names and arrays of values. The values are assumed not to be URL-encoded.
     */
    public static String encodeQueryString(Map parametersMap) {
        final StringBuffer sb = new StringBuffer();
        boolean firstParam = true;
        try {
            // Every map value must be a String[], otherwise the cast fails. Pairs are written in
            // the map's iteration order, one pair for each array element, with '&' only between
            // pairs.
            for (final Iterator i = parametersMap.keySet().iterator(); i.hasNext();) {
                final String name = (String) i.next();
                final String[] values = (String[]) parametersMap.get(name);
                for (int j = 0; j < values.length; j++) {
                    if (!firstParam)
                        sb.append('&');
                    sb.append(URLEncoder.encode(name, DEFAULT_URL_ENCODING));
                    sb.append('=');
                    sb.append(URLEncoder.encode(values[j], DEFAULT_URL_ENCODING));
                    firstParam = false;
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new UIException("", e);
        }
        return sb.toString();
    }

    /**
     * Add a value to the String array map.
     */
    public static void addValueToStringArrayMap(Map map, String key, String value) {
        // The array is replaced rather than grown in place, so an array obtained earlier from the
        // map does not show the new value.
        String[] existing = (String[]) map.get(key);
        if (existing == null) {
            map.put(key, new String[] { value });
        } else {
            final String[] newValue = new String[existing.length + 1];
            System.arraycopy(existing, 0, newValue, 0, existing.length);
            newValue[existing.length] = value;
            map.put(key, newValue);
        }
    }

    /**
     * Add an array of values to the String array map.
     */
    public static void addValuesToStringArrayMap(Map map, String key, String[] values) {
        String[] existing = (String[]) map.get(key);
        if (existing == null) {
            // When the key is new, the caller's array itself is stored. When the key already
            // exists, a new combined array is built with the existing values first.
            map.put(key, values);
        } else {
            String[] newValue = new String[existing.length + values.length];
            System.arraycopy(existing, 0, newValue, 0, existing.length);
            System.arraycopy(values, 0, newValue, existing.length, values.length);
            map.put(key, newValue);
        }
    }

    /**
     * Given an input path, return a canonicalized absolute or relative path.
     */
    public static String canonicalizePathString(String path) {

        // For example, "/a/./b/../c/" gives "/a/c/" and "a/../b" gives "b". A ".." with nothing
        // left to pop makes Stack.pop throw EmptyStackException, so the input must not climb above
        // its first segment.
        final StringTokenizer st = new StringTokenizer(path, "/");
        final Stack s = new Stack();

        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals("..")) {
                s.pop();
            } else if (token.equals(".")) {
                // "." is skipped
            } else {
                s.push(token);
            }
        }

        final StringBuffer result = new StringBuffer();
        int elem = 0;
        for (final Iterator i = s.iterator(); i.hasNext(); elem++) {
            // A leading slash is added only when the input was absolute. Empty segments never
            // reach the stack because StringTokenizer skips them, so "//" collapses.
            if (elem > 0 || path.startsWith("/"))
                result.append("/");
            result.append((String) i.next());
        }

        // Do not loose the trailing '/' if any
        if (path.endsWith("/"))
            result.append("/");

        return result.toString();
    }

    public static String pathInfoParametersToPathInfoQueryString(String pathInfo, Map params) throws IOException {
        // For example, the path "/p" with {x=[1,2]} gives "/p?x=1&x=2". A null map returns the
        // path unchanged.
        StringBuffer sb = new StringBuffer(pathInfo);
        if (params != null) {
            boolean first = true;
            for (final Iterator i = params.keySet().iterator(); i.hasNext();) {
                final String name = (String) i.next();
                final String[] values = (String[]) params.get(name);
                for (int j = 0; j < values.length; j++) {
                    sb.append(first ? "?" : "&");
                    sb.append(URLEncoder.encode(name, DEFAULT_URL_ENCODING));
                    sb.append("=");
                    sb.append(URLEncoder.encode(values[j], DEFAULT_URL_ENCODING));
                    first = false;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Return true iif the url has a protocol specified. Heuristic based on the presence of a protocol followed by ":".
     */
    public static boolean urlHasProtocol(String url) {
        final int colonIndex = url.indexOf(":");
        if (colonIndex == -1 || colonIndex == 1) {
            // - No ":" or ":" possibly indicating absolute Windows file
            return false;
        } else {
            // Check that protocol uses allowed characters
            boolean ok = true;
            for (int i = 0; i < colonIndex; i++) {
                final char c = url.charAt(i);
                if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                    ok = false;
                    break;
                }
            }
            return ok;
        }
    }

    public static String resolveURI(String uri, String baseURI) {
        final String absoluteURI;
        if (baseURI != null) {
            // Resolve against the base URI
            try {
                absoluteURI = new URI(baseURI).resolve(uri).toString();
            } catch (URISyntaxException e) {
                throw new UIException("", e);
            }
        } else {
            // URI which is left untouched
            absoluteURI = uri;
        }
        return absoluteURI;
    }

    // Date formats accepted in HTTP date headers, all in GMT.

    private static final SimpleDateFormat[] dateHeaderFormats = { new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US),
            new SimpleDateFormat("EEEEEE, dd-MMM-yy HH:mm:ss zzz", Locale.US), new SimpleDateFormat("EEE MMMM d HH:mm:ss yyyy", Locale.US) };

    /**
     * Time zone applied to all three date formats in the static block below.
     */
    private static final TimeZone gmtZone = TimeZone.getTimeZone("GMT");

    static {
        // The third format has no zone field, so without this setting its values would be read in
        // the server's default zone. Setting GMT keeps all three formats consistent with HTTP.
        for (int i = 0; i < dateHeaderFormats.length; i++) {
            dateHeaderFormats[i].setTimeZone(gmtZone);
        }
    }


    /**
     * Return a String with the request headers.
     */
    public static String headersToString(HttpServletRequest request) {
        // Header names are separated by '|' and repeated values by ','. For example, a request
        // with two Accept values and a Host header gives "Accept=a,b|Host=h".
        StringBuffer sb = new StringBuffer();
        for (Enumeration e = request.getHeaderNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            sb.append(name);
            sb.append("=");
            for (Enumeration f = request.getHeaders(name); f.hasMoreElements();) {
                String value = (String) f.nextElement();
                sb.append(value);
                if (f.hasMoreElements())
                    sb.append(",");
            }
            if (e.hasMoreElements())
                sb.append("|");
        }
        return sb.toString();
    }

    private static FileItemFactory fileItemFactory;

    /**
     * Read the content of a URI to a local URI.
     */
    public static String readURIToLocalURI(String uri) throws URISyntaxException, IOException {
        // Open connection
        final URI uriObject = new URI(uri);
        // The stream is passed to inputStreamToAnyURI with scope 0, which is REQUEST_SCOPE, and it
        // is closed in the finally block however that call ends.
        final URL url = uriObject.toURL();
        final URLConnection urlConnection = url.openConnection();

        InputStream inputStream = null;
        try {
            inputStream = urlConnection.getInputStream();

            // Read local copy and return it
            return inputStreamToAnyURI(inputStream, 0);
        } finally {
            if (inputStream != null)
                inputStream.close();
        }
    }

    public static byte[] base64StringToByteArray(String base64String) {
        return Base64.decode(base64String);
    }

    public static String base64BinaryToAnyURI(String base64String, int scope) {
        // The decoded bytes are wrapped in a ByteArrayInputStream and handed to
        // inputStreamToAnyURI with the caller's scope value.
        final byte[] decoded = base64StringToByteArray(base64String);
        return inputStreamToAnyURI(new ByteArrayInputStream(decoded), scope);
    }

    public static byte[] inputStreamToByteArray(InputStream inputStream) {
        try {
            // The input is read to its end but not closed here; closing stays with the caller, as
            // uriToByteArray does. Any failure is rethrown as UIException.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            copyStream(new BufferedInputStream(inputStream), outputStream);
            outputStream.close();
            return outputStream.toByteArray();
        } catch (Exception e) {
            throw new UIException("", e);
        }
    }

    public static byte[] uriToByteArray(String uri) {
        InputStream is = null;
        try {
            // The string must be an absolute URI for toURL to succeed. Every exception, including
            // a syntax error, is wrapped in UIException, and the stream is closed in the finally
            // block.
            URI u = new URI(uri);
            is = u.toURL().openStream();
            return inputStreamToByteArray(is);
        } catch (Exception e) {
            throw new UIException("", e);
        } finally {
        	try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				throw new UIException("", e);
			}
		}
    }

    public static String inputStreamToAnyURI(InputStream inputStream, int scope) {
        throw new UnsupportedOperationException();
    }

    public static void deleteFileOnRequestEnd(FileItem fileItem) {
        throw new UnsupportedOperationException();
    }

    public static void deleteFileOnSessionTermination(FileItem fileItem) {
        throw new UnsupportedOperationException();
    }

    public static void deleteFileOnContextDestroyed(FileItem fileItem) {
        throw new UnsupportedOperationException();
    }

    public static String processUIVar(HttpServletRequest request, String url) {
        if (SystemUtils.isNotEmptyString(url)) {
            // The UI root value for this request's path is passed to SystemUtils.processUIVar, and
            // the result then goes through SystemUtils.removeModelVar. An empty or null URL is
            // returned untouched.
            url = SystemUtils.removeModelVar(SystemUtils.processUIVar(url, CallavelConfig.getUIValue(NetUtils.getRequestPath(request))));
        }
        return url;
    }

    /**
     * The scope only selects the debug label: 0 is "request", 1 is "session", and any other value
     * is "application". The path is logged only for disk-backed items. The item is deleted
     * whatever the scope.
     */
    private static void deleteFileItem(FileItem fileItem, int scope) {
        if (logger.isDebugEnabled()) {
            // Log absolute path
            final File StoreLocation = (fileItem instanceof DiskFileItem) ? ((DiskFileItem) fileItem).getStoreLocation() : null;
            if (StoreLocation != null) {
                String fileName = StoreLocation.getAbsolutePath();

                String scopeLabel = (scope == REQUEST_SCOPE) ? "request" : (scope == SESSION_SCOPE) ? "session" : "application";

                logger.debug("Deleting temporary " + scopeLabel + "-scoped file: " + fileName);
            }
        }
        fileItem.delete();
    }

    public static String anyURIToBase64Binary(String uri) {

        InputStream is = null;
        try {
            URL u = new URL(uri);
            is = u.openStream();
            final StringBuffer sb = new StringBuffer();
            // XMLUtils streams the bytes as base64 characters to this adapter, which appends them
            // in order, so the result is the whole input encoded as base64.
            XMLUtils.inputStreamToBase64Characters(is, new ContentHandlerAdapter() {
                public void characters(char ch[], int start, int length) {
                    sb.append(ch, start, length);
                }
            });
            return sb.toString();
        } catch (IOException e) {
            throw new UIException("", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    throw new UIException("", e);
                }
            }
        }
    }

    /**
     * Read the content at the given URI and write it to the given OutputStream.
     */
    public static void anyURIToOutputStream(String uri, OutputStream outputStream) {
        InputStream inputStream = null;
        try {
            // The stream is copied in 1024-byte chunks. The input is closed here, while the output
            // stays open for the caller.
            inputStream = (new URL(uri)).openStream();

            copyStream(inputStream, outputStream);
        } catch (IOException e) {
            throw new UIException("", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new UIException("", e);
                }
            }
        }
    }

    /**
     * Used for every URLEncoder and URLDecoder call in this class, including query encoding and
     * file: path decoding.
     */
    public static final String DEFAULT_URL_ENCODING = "utf-8";

    /**
     * Default charset for text received via HTTP when no explicit charset parameter is provided.
     */
    public static final String DEFAULT_HTTP_TEXT_READING_ENCODING = "iso-8859-1";

    /**
     * Default charset for XML media types when no explicit charset parameter is provided.
     */
    public static final String DEFAULT_TEXT_XML_READING_ENCODING = "us-ascii";

    /**
     * Return the charset to use for reading a text media type based on a content type.
     */
    public static String getTextCharsetFromContentType(String contentType) {

        // An explicit charset always wins. Otherwise XML types fall back to "us-ascii" and all
        // other types to "iso-8859-1". For example, "text/html" gives "iso-8859-1" and "text/html;
        // charset=UTF-8" gives "UTF-8".
        final String contentTypeCharset = getContentTypeCharset(contentType);

        final String charset;
        if (contentTypeCharset != null) {
            charset = contentTypeCharset;
        } else {
            if (XMLUtils.isXMLMediatype(contentType)) {
                charset = DEFAULT_TEXT_XML_READING_ENCODING;
            } else {
                charset = DEFAULT_HTTP_TEXT_READING_ENCODING;
            }
        }
        return charset;
    }

    /**
     * Indicate whether the given user-agent is Internet Explorer version 6 or earlier.
     */
    public static boolean isRenderingEngineIE6OrEarlier(HttpServletRequest httpServletRequest) {
        // Only the first User-Agent header is examined, and it is lowercased. Opera is excluded
        // because its agent string can contain "msie".
        final String[] headerValue = NetUtils.stringEnumerationToArray(httpServletRequest.getHeaders("user-agent"));
        if (headerValue == null || headerValue.length == 0)
            return false;

        final String[] strings = (String[]) headerValue;
        String userAgent = strings[0].toLowerCase();
        int i = userAgent.indexOf("msie");
        boolean isIE = (i != -1 && userAgent.indexOf("opera") == -1);
        if (!isIE)
            return false;// this is not IE
        // The version is taken between "msie" and the next ';'. For example, "mozilla/4.0
        // (compatible; msie 6.0; windows nt 5.1)" gives "6.0", major version 6, so the result is
        // true.
        String version = userAgent.substring(i + 4, userAgent.indexOf(';', i + 5)).trim();
        int dot = version.indexOf('.');
        int majorVersion = dot == -1 ? (Integer.parseInt(version)) : Integer.parseInt(version.substring(0, dot));
        boolean ie6OrEarlier = majorVersion <= 6;
        return ie6OrEarlier;
    }

    public static Map getHeadersToForward(String headerNames) {
        if (headerNames == null)
            return null;

        final Map headersMap = new HashMap();
        // Commas and spaces both act as delimiters. For example, "Cookie, Authorization" gives
        // {cookie=Cookie, authorization=Authorization}, so lookups can be case-insensitive while
        // the original spelling is kept.
        final StringTokenizer st = new StringTokenizer(headerNames, ", ");
        while (st.hasMoreTokens()) {
            final String headerName = st.nextToken().trim();

            headersMap.put(headerName.toLowerCase(), headerName);
        }
        return headersMap;
    }
    
    /**
     * Log the request body.
     */
    public static void logRequestBody(IndentedLogger indentedLogger, String mediatype, byte[] messageBody) throws UnsupportedEncodingException {

        // Bodies of XML, text or form-urlencoded types are logged as UTF-8 text. Other types log
        // only the media type so that binary data does not reach the log.
        if (XMLUtils.isXMLMediatype(mediatype) || XMLUtils.isTextContentType(mediatype) || (mediatype != null && mediatype.equals("application/x-www-form-urlencoded"))) {
            // Text mediatype
            indentedLogger.logDebug("submission", "setting request body", new String[] { "mediatype", mediatype,
                    "body", new String(messageBody, "UTF-8") });
        } else {
            // Binary mediatype
            indentedLogger.logDebug("submission", "setting binary request body", new String[] { "mediatype", mediatype });
        }
    }
    
    public static String getBSessionID(HttpServletRequest request) {
        // The lookup order is parameter, then cookie, then session attribute. getSession(true)
        // creates a session if none exists, so this call can start a new session. The result may
        // still be null.
        String ret=request.getParameter(BSESSIONID);
        if(SystemUtils.isEmptyString(ret)){
            Cookie[] cookies = request.getCookies();
            if (null != cookies) {
                for (int i=0; i<cookies.length; i++){
                    if(BSESSIONID.equals(cookies[i].getName())){
                        ret=cookies[i].getValue();
                        break;
                    }
                }
            }
        }
        if (SystemUtils.isEmptyString(ret)) {
            HttpSession session=request.getSession(true);
            ret=(String)session.getAttribute(BSESSIONID);
        }
        return ret;
    }
    
    public static String getExecutor(HttpServletRequest request) {
        return request.getParameter(EXECUTOR);
    }
    
    public static String getExecuteContext(HttpServletRequest request) {
        return request.getParameter(EXECUTE_CONTEXT);
    }

	public static String getLanguage(HttpServletRequest request) {
		// A null request gives the default "zh_CN" without touching any other source.
		if (request==null){
			return "zh_CN";
		}
		String ret=request.getParameter(LANGUAGE);
		if(SystemUtils.isEmptyString(ret)){
			// The "l_" item of the version segment is used only when no "language" parameter is
			// present.
			ret=getVLSItem(request, NetUtils.LANGUAGE_PREFIX);
		}
        if(SystemUtils.isEmptyString(ret)){
        	ret="zh_CN";
        }
        // Hyphens become underscores, so "en-US" gives "en_US", matching the form that generateVLS
        // writes.
        return ret.replaceAll("-", "_");
	}
    
    public static String getAccept(HttpServletRequest request){
        return request.getHeader("Accept");
    }
    
    public static String getContentType(HttpServletRequest request){
        return request.getContentType();
    }
    
    /**
     * 去掉vls的地址，对于页面地址，如果访问路径不以/UI打头，则自动在前面加上/UI
     * @param request
     * @return
     */
    public static String getRequestPath(HttpServletRequest request){
        // Paths ending in ".a" or ".A" and paths under a configured UI root are returned
        // unchanged. Anything else gets "/UI" in front; for example, "/demo/x.w" becomes
        // "/UI/demo/x.w" if "demo" is not a root.
        String path=NetUtils.getRequestPathInfo(request);
        if(path.endsWith(".a") || path.endsWith(".A")){
            return path;
        }
        if(startsWithUIRoot(path)){
            return path;
        }
        return "/UI"+path;
    }
    
    public static boolean startsWithUIRoot(String path){
    	if(path != null){
    		java.util.Set<String> uiRoots = CallavelConfig.getUIRoots();
    		// The root must be followed by a slash, so "/UI" alone does not count while "/UI/x"
    		// does.
    		for (String root : uiRoots) {
    			if(path.startsWith("/" + root + "/")){
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    public static String getProcess(HttpServletRequest request){
        String ret=request.getParameter(PROCESS);
        if(ret==null || ret.length()==0){
            // The process name is derived from the VLS-free request path only when the "process"
            // parameter is missing or empty.
            ret=getProcess(NetUtils.getRequestPath(request));
        }
        return ret;
    }
    
    public static String getActivity(HttpServletRequest request){
        String ret=request.getParameter(ACTIVITY);
        if(ret==null || ret.length()==0){
            // The activity name is derived from the request path only when the "activity"
            // parameter is missing or empty.
            ret=getActivity(NetUtils.getRequestPath(request));
        }
    	return ret;
    }
    
    public static String getProcess(String url){
        String p=null;
        if(url!=null){
        	java.util.Set<String> uiRoots = CallavelConfig.getUIRoots();
        	for (String root : uiRoots) {
        		if(url.startsWith("/" + root + "/")){
        			// Only the root name and its leading slash are removed, so the remainder keeps
        			// its own leading slash. For example, "/UI/demo/info/sample.a" becomes
        			// "/demo/info/sample.a".
        			url = url.substring(root.length() + 1);
        			break;
        		}
			}
        	// The file name is dropped and the last directory, with its first letter lowercased
        	// and "Process" appended, is added to the directory path. For example,
        	// "/demo/info/sample.a" gives "/demo/info/infoProcess", and "/a.w" gives null.
        	url=url.substring(0, url.lastIndexOf("/"));
        	String[] usa=url.split("/");
        	if(usa.length>0){
        		String last=usa[usa.length-1];
        		if(!last.equals("")){
        			p=url+"/"+Character.toLowerCase(last.charAt(0))+last.substring(1)+"Process";
        		}
        	}
        }
        return p;
    }

    /**
     * 从url获得activity的名称，如：/UI/demo/info/sample.a，其中sample的名称便为activity的名称
     * @param url
     * @return
     */
    public static String getActivity(String url){
        String ret=null;
        if(url!=null){
            // The name runs from after the last '/' to the first '.' after it. For example,
            // "/UI/demo/info/sample.a" gives "sample", and a name with no dot runs to the end.
            int start=url.lastIndexOf("/")+1;
            int end=url.indexOf(".", start);
            ret=url.substring(start, end==-1?url.length():end);
        }
        return ret;
    }
    
    public static Document getInstance(HttpServletRequest request) {
        try {
            // The body is read as UTF-8 XML with external general and parameter entities switched
            // off. Any failure is rethrown as UIException with the parser's message.
            SAXReader reader=new SAXReader();
            reader.setEncoding("UTF-8");
            // Do not resolve external entities from the request body
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc=reader.read(request.getInputStream());
            return doc;
        } catch (Exception e) {
            throw new UIException(e.getMessage(), e);
        }
    }
    
    public static boolean isRequestMultipart(String requestContentType) {
        // This is a substring test, so "multipart/form-data; boundary=x" counts as multipart.
        return requestContentType != null && -1 < requestContentType.indexOf("multipart/form-data");
    }
    
    public static boolean isRequestMultipart(HttpServletRequest request) {
        return isRequestMultipart(getRequestContentType(request));
    }
    

    public static String getRequestContentType(HttpServletRequest request) {
        return request.getContentType();
    }
    
    public static Part[] generateParts(HttpServletRequest request) throws FileUploadException, IOException{
		// The temporary directory is created if missing because DiskFileItemFactory stores large
		// items there.
		File tmpdir = new File(System.getProperty("java.io.tmpdir"));
		if( !( tmpdir.exists() ) ){
			tmpdir.mkdirs();
		}	        
    	// Items up to 10 MiB are kept in memory and larger ones go to disk. setSizeMax(-1) removes
    	// the overall request size limit.
    	DiskFileItemFactory factory = new DiskFileItemFactory( 1024*1024*10,tmpdir);
    	ServletFileUpload upload = new ServletFileUpload(factory);
    	upload.setSizeMax(-1);
        upload.setHeaderEncoding("UTF-8"); 
    	FileItem item;
    	Iterator it=upload.parseRequest(request).iterator();
    	List list=new ArrayList();
    	while (it.hasNext()) {
            item=(FileItem)it.next();
            if (item.isFormField()) {
            	String name = item.getFieldName(); 
            	String value = item.getString(); 
            	// Form fields whose name starts with "$" are dropped. Other fields become
            	// StringParts, so the resulting Parts can be posted again as a multipart request.
            	if(0!=name.indexOf("$")){
	            	StringPart sp=new StringPart(name, value);
	            	list.add(sp);
            	}
            } else { 
            	// Process uploaded file 
            	String fileName = item.getName(); 
            	// A file item without a client file name is skipped. Otherwise its stream is
            	// wrapped as a FilePart under the same field name.
            	if( fileName != null ) { 
	            	String name = item.getFieldName();
            		InputStreamPartSource ips=new InputStreamPartSource(item.getInputStream(), fileName);
            		FilePart fp=new FilePart(name, ips);  
	            	list.add(fp);
            	} 
            }
        }
    	// The Parts are kept in the order the upload parser returned them.
    	Part[] ret=new Part[list.size()];
    	int i=0;
    	it=list.iterator();
    	while (it.hasNext()) {
			ret[i]=(Part)it.next();
			i++;
		}
    	return ret;
    }
	
    /**
     * Scope codes passed to inputStreamToAnyURI and used by deleteFileItem to label temporary
     * files.
     */
    public static final int REQUEST_SCOPE = 0;
    public static final int SESSION_SCOPE = 1;
    public static final int APPLICATION_SCOPE = 2;

    
    /*
     * Caching headers:
     * (1) Expires: once the specified date is reached, a new document has to be requested.
     * (2) Cache-Control: HTTP 1.1 only; Expires is set as well for HTTP 1.0 caches.
     * (3) Pragma: HTTP 1.0 only.
     * (4) Last-Modified: compared with If-Modified-Since.
     */
    public static void setCaching(HttpServletRequest request, HttpServletResponse response, long lastModified, boolean revalidate, boolean allowOverride) {

        // Only the pairs (true, true) and (false, false) are accepted; any mixed pair throws.
        if (revalidate != allowOverride) {
            // NOTE: We just don't support the other cases.
            throw new UIException("Unsupported flags: revalidate = " + revalidate + ", allowOverride = " + allowOverride);
        }

        // Overriding of flags if allowed
        if (allowOverride) {

            // When a global last-modified property is set, anonymous requests use that timestamp
            // and the configured revalidate flag. Authenticated requests get lastModified 0 and
            // forced revalidation, so they are never cached.
            final java.util.Date forcedLastModified = UIProperties.instance().getDateTime("oxf.http.force-last-modified");
            if (forcedLastModified != null) {
                if (request.getRemoteUser() == null) {
                    // Override last modified with global last modified timestamp
                    lastModified = forcedLastModified.getTime();
                    revalidate = UIProperties.instance().getBoolean("oxf.http.force-must-revalidate", false);
                } else {
                    // Always reset caching
                    lastModified = 0;
                    revalidate = true;
                }
            }
        }

        // A lastModified of 0 or less is replaced by the current time in the Last-Modified header.
        final long now = System.currentTimeMillis();

        // Set Last-Modified. Use current date if lastModified is <= 0.
        response.setDateHeader("Last-Modified", (lastModified > 0) ? lastModified : now);

        if (revalidate) {
            // Force revalidation
            response.setDateHeader("Expires", now);
            response.setHeader("Cache-Control", "max-age=" + 0);
        } else {
            // Cache for one week
            response.setDateHeader("Expires", now + 604800000L);
            // HTTP1.1 cache
            response.setHeader("Cache-Control", "public");
        }
        // HTTP 1.0 cache
        response.setHeader("Pragma", "");
    }
    
    /**
     * Overridden method to check global last modification timestamp.
     */
    public static boolean checkIfModifiedSince(HttpServletRequest httpServletRequest, long lastModified, boolean allowOverride) {
        // With the global override set, authenticated users always get true, so content is always
        // sent. Anonymous users are compared against the global timestamp instead of their own.
        if (allowOverride) {
            final java.util.Date forcedLastModified = UIProperties.instance().getDateTime("oxf.http.force-last-modified");
            if (forcedLastModified != null) {
                if (httpServletRequest.getRemoteUser() != null) {
                    // Assume that when authenticated, we don't cache
                    return true;
                } else {
                    // Override last modified with global last modified timestamp
                    lastModified = forcedLastModified.getTime();
                }
            }
        }
        return checkIfModifiedSince(httpServletRequest, lastModified);
    }
    
    public static UserAgent getUserAgent(HttpServletRequest request) {
		return UserAgent.parseUserAgentString(request.getHeader("User-Agent"));
	}

	public static String getDeviceType(HttpServletRequest request) {
		// A forced value of "pc" or the COMPUTER type name, in any case, gives COMPUTER. Any other
		// non-empty value, for example "phone", gives MOBILE.
		String forceDevType=getDeviceTypeFromParam(request);
		if (SystemUtils.isNotEmptyString(forceDevType)){
			if (forceDevType.equalsIgnoreCase("pc")||forceDevType.equalsIgnoreCase(DeviceType.COMPUTER.getName())){
				forceDevType=DeviceType.COMPUTER.getName();
			}else{
				forceDevType=DeviceType.MOBILE.getName();
			}
			return forceDevType;
		}else{
			// Without a forced value, the User-Agent's operating system decides. Every type other
			// than COMPUTER, such as a tablet or an unknown device, is reported as MOBILE.
			String r = getUserAgent(request).getOperatingSystem().getDeviceType().getName();
			if(!r.equals(DeviceType.COMPUTER.getName())){
				r = DeviceType.MOBILE.getName();
			}
			return r;
		}
	}
	
	public static OperatingSystem getOperatingSystem(HttpServletRequest request){
		return getUserAgent(request).getOperatingSystem();
	}
	
	public static String getContextName(HttpServletRequest request) {
		// Slashes at both ends are stripped, so "/app" gives "app". The root context "" stays "".
		String contextName=request.getContextPath();
		if(SystemUtils.isNotEmptyString(contextName)){
			if(contextName.startsWith("/")){
				contextName=contextName.substring(1);
			}
			if(contextName.endsWith("/")){
				contextName=contextName.substring(0,contextName.length()-1);
			}
		}
        return contextName;
    }

	protected native static String getData(String js);

	public static String setData(String data) {
		// The string is passed straight to the native getData method and its result is returned.
		return getData(data);
	}

	public static boolean mustRedirect(HttpServletRequest request) {
		// Classic UI paths, ".j" and ".a" files, model requests and non-GET requests are never
		// redirected.
		String url = getRequestPath(request);
		if(CallavelConfig.isClassicUI(url) ||  // 经典UI不重定向
				url.endsWith(".j") ||  // j文件不重定向
				url.endsWith(".J") ||  // j文件不重定向
				url.endsWith(".a") ||  // a文件不重定向
				url.endsWith(".A") ||  // a文件不重定向
				WindowServer2.isModel(request) ||  //配置文件不重定向
				!request.getMethod().equalsIgnoreCase("get")  // 不是get请求，不重定向
				){
			return false;
		}else{
			// A missing version always redirects. In debug mode any version is accepted. Otherwise
			// a redirect happens only if the version differs from the application's current
			// resource version for this path.
			String vls = getVersion(request);
			if(SystemUtils.isEmptyString(vls)){
				return true;
			}else if(SystemUtils.isDebug()){
				return false;
			}else{
				return ! vls.equals((CallavelConfig.getApplicationResourceVersion(url)));
			}
		}
	}

	public static String getRedirectUrl(HttpServletRequest request) {
		// The path has no version segment, so the query string is kept and a fresh segment is
		// added. addVLS must run before addContext, because it expects the path to start with the
		// UI root.
		String url = getRequestPath(request);
		url = url +(SystemUtils.isNotEmptyString(request.getQueryString())?("?"+request.getQueryString()):"");
		url=addVLS(request,url);
		url=addContext(request,url);
		
		return url;
	}
	
	public static String getSkin(HttpServletRequest request) {
        // When neither the "$skin" parameter nor the "s_" item is present, the configured default
        // skin for the device type is used.
        String ret = request.getParameter(SKIN_PREFIX2);
        if (SystemUtils.isNull(ret)) {
            ret = getVLSItem(request, NetUtils.SKIN_PREFIX);
        }
		return ret==null?CallavelConfig.getDefaultSkin(getDeviceType(request)):ret;
	}

    private static String getDeviceTypeFromParam(HttpServletRequest request) {
        // A missing device gives "", so getDeviceType falls back to the User-Agent.
        String ret = request.getParameter(DEVICE);
        if (SystemUtils.isEmptyString(ret)) {
            ret = getVLSItem(request, NetUtils.DEVICE_PREFIX);
        }
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

	public static String getVersion(HttpServletRequest request) {
        // A missing version gives "", never null, which mustRedirect treats as a reason to
        // redirect.
        String ret = request.getParameter(VERSION);
        if (SystemUtils.isEmptyString(ret)) {
            ret = getVLSItem(request, NetUtils.VERSION_PREFIX);
        }
        if (ret == null) {
            ret = "";
        }
        return ret;
	}
	
	private static String getVLSItem(HttpServletRequest request,String itemPrefix){
		String ret=null;
		String vls=getVLS(request);
		if(vls!=null){
			// The value is cut at the first of the four prefixes found after it. For example, in
			// "v_42l_en_USs_blued_pc", "l_" gives "en_US", "s_" gives "blue", "d_" gives "pc" and
			// "v_" gives "42". A prefix that is absent gives null.
			int h=vls.indexOf(itemPrefix);
			if(h!=-1){
				String v=vls.substring(h+itemPrefix.length());
				String[] prefs={VERSION_PREFIX,SKIN_PREFIX,DEVICE_PREFIX,LANGUAGE_PREFIX};
				for(int i=0;i<prefs.length;i++){
					h=v.indexOf(prefs[i]);
					if(h!=-1){
						v=v.substring(0, h);
					}
				}
				ret=v;
			}
		}
		return ret;
	}
	
	public static String getVLS(HttpServletRequest request) {
		String ret="";
		// The raw path still carries the segment. The first segment that passes isVLS is returned,
		// or "" if none does.
		String path=NetUtils.getRequestPathInfoHasVersion(request);
		String[] strings = path.split("/");
        for(int i=0;i<strings.length;i++){
            if (NetUtils.isVLS(strings[i])) {
            	ret = strings[i];
            	break;
            }
        }
        return ret;
	}
	
	public static String generateVLS(HttpServletRequest request, String url) {
		// The language, skin and device are resolved from the request's parameters and existing
		// segment before the string is built.
		return generateVLS(url, getLanguage(request), getSkin(request), getDeviceTypeFromParam(request));
	}
	
	public static String generateVLS(String url,String language,String skin,String device) {
		// Whether the application is packaged selects which version source generateVLS uses.
		return generateVLS(url, language, skin, device, WindowCompiler2.isPackage());
	}
	
	public static String generateVLS(String url,String language,String skin,String device, boolean isPackage) {
		// An empty URL is returned as is. An empty language becomes "zh_CN" and an empty skin
		// becomes DEFAULT_SKIN.
		if (SystemUtils.isEmptyString(url)) {
			return url;
		}
		if (SystemUtils.isEmptyString(language)) {
			language = "zh_CN";
		}
		if (SystemUtils.isEmptyString(skin)) {
			skin = DEFAULT_SKIN;
		}
		if (SystemUtils.isEmptyString(device)) {
			device = "";
		}
		String version=null;
		// Packaged and unpackaged applications get their resource version from different
		// CallavelConfig lookups.
		if(isPackage){
			version=CallavelConfig.getApplicationResourceVersion2(url);
		}else{
			version=CallavelConfig.getApplicationResourceVersion(url);
		}
		// For example, version "42", language "en_US", skin "blue" and device "pc" give
		// "v_42l_en_USs_blued_pc", which isVLS accepts and getVLSItem splits back into the same
		// items.
		return VERSION_PREFIX+version+LANGUAGE_PREFIX+language+SKIN_PREFIX+skin+DEVICE_PREFIX+device;
	}

	public static String addContext(HttpServletRequest request, String url) {
		// The context is added as a leading "/name". For example, context "app" and "/UI/x" give
		// "/app/UI/x"; a root context leaves the URL unchanged.
		String cn = getContextName(request);
		if(cn.equals("")){
			return url;
		}else{
			return "/"+cn+url;
		}
	}
	
	public static String addContextVar(String url) {
		// Only absolute paths get the placeholder prefix in front of the SystemUtils.removeUI
		// result. Relative and null URLs give null.
		if(url!=null && url.startsWith("/")){
			return CONTEXT_VAR + SystemUtils.removeUI(url);
		}else{
			return null;
		}
	}
	
	public static String addVLS(HttpServletRequest request, String url) {
		// Nothing changes when VLS is disabled or the URL is empty or relative.
		if (WindowCompiler2.getEnabledVls()&&!SystemUtils.isEmptyString(url)&&url.startsWith("/")){
			String root=CallavelConfig.getUIValue(url);
			String path=SystemUtils.removeUI(url);
			StringBuffer buf=new StringBuffer();
			// A path that already carries a segment as its first element is returned unchanged, so
			// calling this twice does not add a second segment.
			if(path.startsWith("/") && isVLS(path.split("/")[1])){
				return url;
			}
			// The segment is placed between the UI root and the rest of the path. For example,
			// root "UI" and path "/demo/a.w" give "/UI/v_42l_en_USs_blued_pc/demo/a.w".
			buf.append("/");
			buf.append(root);
			buf.append("/");
			buf.append(generateVLS(request, url));
			buf.append(path);	
			return buf.toString();
		}else{
			return url;
		}
	}

	public static String prepareOutputURL(String url) {
		// Empty or null URLs are returned as given; all others go through SystemUtils.removeUI.
		if (SystemUtils.isEmptyString(url)){
			return url;
		}else{
			return SystemUtils.removeUI(url);
		}
	}
	/******************************* URL **************************************/
}
