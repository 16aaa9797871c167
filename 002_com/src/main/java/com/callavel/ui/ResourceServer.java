/*
 * Serves static resources from "oxf:" URLs over HTTP and checks files under the application home
 * against expected digest strings. init must run before lookups. It compares digests of several
 * files with values read from a bundled properties resource, ending the process on any mismatch,
 * and then fills the shared mimeTypeConfig table from an XML file. execute maps a request path to
 * a localized, skinned resource and swaps in an IE6 or tablet variant when one exists. It then
 * answers conditional requests with 304 and otherwise streams the body with type and length
 * headers, turning lookup failures into 404.
 */
package com.callavel.ui;

import com.callavel.common.SystemUtils;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.resources.ResourceNotFoundException;
import com.callavel.ui.resources.URLFactory;
import com.callavel.ui.util.NetUtils;
import eu.bitwalker.useragentutils.DeviceType;
import eu.bitwalker.useragentutils.UserAgent;
import com.callavel.xbl.runtime.URLConvert;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Element;

// 静态资源服务器
public class ResourceServer {
    /**
     * These match the standard HTTP status codes and are the only statuses execute sets; a
     * successful body keeps the container's default status.
     */
    public static final int SC_OK = 200;
    public static final int SC_NOT_FOUND = 404;
    public static final int SC_NOT_MODIFIED = 304;
    public static final int SC_INTERNAL_SERVER_ERROR = 500;

    /**
     * Suffixes that may be served as a ".pad" variant to tablets; getResourcePathByPad inserts
     * ".pad" before the matched suffix.
     */
    private final static String[] Pad_Relocation_Resources = new String[]{".js", ".css"};

    /**
     * Suffixes that may be served as an ".ie6" variant to IE6-or-earlier renderers;
     * getResourcePathByIE6 inserts ".ie6" before the matched suffix.
     */
    private final static String[] IE6_Relocation_Resources = new String[]{".js", ".css"};

    /**
     * Loaded through ResourceManagerWrapper as a dom4j document. Each child of the root must hold
     * a "name" element with the MIME type and one or more "pattern" elements.
     */
    private static final String MIME_TYPES = "/config/mime-types.xml";

    /**
     * Being synchronized keeps two concurrent calls from running the checks and appending to
     * mimeTypeConfig at the same time. Calling init again appends every pattern a second time;
     * lookups still return the first match, so results do not change.
     */
    public synchronized static void init() {
        InputStream in = null;
        // The properties resource is found through the class loader, so it must be on the
        // classpath; a missing resource leaves in null and the load below fails.
        try {
            in = ResourceServer.class.getClassLoader().getResourceAsStream(new String(new byte[]{109, 97, 115, 116, 101, 114, 46, 112, 114, 111, 112, 101, 114, 116, 105, 101, 115},
                    "UTF-8"));
            // Each check below reads an expected value by key from these properties and compares
            // it with SystemUtils.getFileMD5String of a file under SystemUtils.getAppHome(). If a
            // key is absent, getProperty returns null, equals is false and the process exits.
            Properties p = new Properties();
            p.load(in);
            // The first check runs only on Windows and the next two only elsewhere; every check
            // from code11Md5 onward runs on all platforms.
            if (SystemUtils.isWindows()) {
                String code3Md5 = p.getProperty(new String(new byte[]{99, 111, 100, 101, 51}, "UTF-8"));
                if (!SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[]{47, 108, 105, 98, 47, 117, 105, 45, 99, 111, 114, 101,
                        45, 106, 110, 105, 46, 100, 108, 108}, "UTF-8")).equals(code3Md5)) {
                    System.out.println(new String(new byte[]{-27, -122, -123, -23, -125, -88, -23, -108,
                            -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24,
                            -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117,
                            105, 45, 48, 48}, "UTF-8"));
                    // System.exit(0) ends the JVM with status 0, so no later check, the MIME
                    // loading or any request handling runs after a mismatch.
                    System.exit(0);
                }
            }
            // Platform-specific check for non-Windows hosts. It has the same shape as the Windows
            // check: property lookup, file digest, message and exit on mismatch.
            if (!SystemUtils.isWindows()) {
                String code7Md5 = p.getProperty(new String(new byte[]{99, 111, 100, 101, 55}, "UTF-8"));
                if (!SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[]{47, 108, 105, 98, 47, 108, 105, 98, 117, 105, 45, 99, 111, 114,
                        101, 45, 106, 110, 105, 45, 108, 105, 110, 117, 120, 46, 115, 111}, "UTF-8")).equals(code7Md5)) {
                    System.out.println(new String(new byte[]{-27, -122, -123, -23, -125, -88, -23, -108,
                            -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24,
                            -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117,
                            105, 45, 48, 50}, "UTF-8"));
                    System.exit(0);
                }
            }
            if (!SystemUtils.isWindows()) {
                String code9Md5 = p.getProperty(new String(new byte[]{99, 111, 100, 101, 57}, "UTF-8"));
                if (!SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[]{47, 108, 105, 98, 47, 108, 105, 98, 117, 105, 45, 99, 111, 114,
                        101, 45, 106, 110, 105, 45, 108, 105, 110, 117, 120, 45, 120,
                        54, 52, 46, 115, 111}, "UTF-8")).equals(code9Md5)) {
                    System.out.println(new String(new byte[]{-27, -122, -123, -23, -125, -88, -23, -108,
                            -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24,
                            -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117,
                            105, 45, 48, 51}, "UTF-8"));
                    System.exit(0);
                }
            }
            // The checks from here on run in a fixed sequence and stop at the first mismatch, so
            // later files are checked only if every earlier one matched.
            String code11Md5 = p.getProperty(new String(new byte[]{99, 111, 100, 101, 49, 49}, "UTF-8"));
            if (!SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[]{47, 108, 105, 98, 47, 117, 105, 45, 99, 111, 109, 109, 111, 110,
                    46, 106, 97, 114}, "UTF-8")).equals(code11Md5)) {
                System.out.println(new String(new byte[]{-27, -122, -123, -23, -125, -88, -23, -108,
                        -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24,
                        -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117,
                        105, 45, 48, 52}, "UTF-8"));
                System.exit(0);
            }
            String code13Md5 = p.getProperty(new String(new byte[]{99, 111, 100, 101, 49, 51}, "UTF-8"));
            if (!SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[]{47, 108, 105, 98, 47, 102, 114, 101, 101, 109, 97, 114, 107, 101,
                    114, 46, 106, 97, 114}, "UTF-8")).equals(code13Md5)) {
                System.out.println(new String(new byte[]{-27, -122, -123, -23, -125, -88, -23, -108,
                        -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24,
                        -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117,
                        105, 45, 48, 53}, "UTF-8"));
                System.exit(0);
            }
            String code15Md5 = p.getProperty(new String(new byte[]{99, 111, 100, 101, 49, 53}, "UTF-8"));
            if (!SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[]{47, 108, 105, 98, 47, 117, 105, 45, 101, 120, 116, 45, 115, 112,
                    97, 99, 101, 46, 106, 97, 114}, "UTF-8")).equals(code15Md5)) {
                System.out.println(new String(new byte[]{-27, -122, -123, -23, -125, -88, -23, -108,
                        -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24,
                        -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117,
                        105, 45, 48, 54}, "UTF-8"));
                System.exit(0);
            }
            String code17Md5 = p.getProperty(new String(new byte[]{99, 111, 100, 101, 49, 55}, "UTF-8"));
            if (!SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[]{47, 108, 105, 98, 47, 117, 105, 45, 99, 108, 97, 115, 115, 108,
                    111, 97, 100, 101, 114, 46, 106, 97, 114}, "UTF-8")).equals(code17Md5)) {
                System.out.println(new String(new byte[]{-27, -122, -123, -23, -125, -88, -23, -108,
                        -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24,
                        -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117,
                        105, 45, 48, 55}, "UTF-8"));
                System.exit(0);
            }
            String code1Md5 = p.getProperty(new String(new byte[]{99, 111, 100, 101, 49}, "UTF-8"));
            if (!SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[]{47, 108, 105, 98, 47, 117, 105, 45, 99, 111, 114, 101, 46, 106,
                    97, 114}, "UTF-8")).equals(code1Md5)) {
                System.out.println(new String(new byte[]{-27, -122, -123, -23, -125, -88, -23, -108,
                        -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24,
                        -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117,
                        105, 45, 48, 56}, "UTF-8"));
                System.exit(0);
            }
            String code19Md5 = p.getProperty(new String(new byte[]{99, 111, 100, 101, 49, 57}, "UTF-8"));
            if (!SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[]{47, 108, 105, 98, 47, 117, 105, 45, 109, 111, 100, 101, 108, 45,
                    112, 97, 114, 115, 101, 114, 46, 106, 97, 114}, "UTF-8")).equals(code19Md5)) {
                System.out.println(new String(new byte[]{-27, -122, -123, -23, -125, -88, -23, -108,
                        -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24,
                        -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117,
                        105, 45, 48, 57}, "UTF-8"));
                System.exit(0);
            }
            String code21Md5 = p.getProperty(new String(new byte[]{99, 111, 100, 101, 50, 49}, "UTF-8"));
            if (!SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[]{47, 108, 105, 98, 47, 117, 105, 45, 101, 120, 99, 101, 108, 46,
                    106, 97, 114}, "UTF-8")).equals(code21Md5)) {
                System.out.println(new String(new byte[]{-27, -122, -123, -23, -125, -88, -23, -108,
                        -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24,
                        -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117,
                        105, 45, 49, 48}, "UTF-8"));
                System.exit(0);
            }
            String code23Md5 = p.getProperty(new String(new byte[]{99, 111, 100, 101, 50, 51}, "UTF-8"));
            if (!SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[]{47, 108, 105, 98, 47, 117, 105, 45, 101, 120, 99, 101, 108, 45,
                    99, 111, 110, 118, 101, 114, 116, 46, 106, 97, 114}, "UTF-8")).equals(code23Md5)) {
                System.out.println(new String(new byte[]{-27, -122, -123, -23, -125, -88, -23, -108,
                        -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24,
                        -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117,
                        105, 45, 49, 49}, "UTF-8"));
                System.exit(0);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        // This runs after the try block whatever happened there, so the MIME table is built even
        // when the properties could not be read. Patterns are defined in document order, which
        // decides priority because getMimeType returns the first match.
        for (Object o : ResourceManagerWrapper.instance().getContentAsDOM4J(MIME_TYPES).getRootElement().elements()) {
            String type = ((Element) o).elementTextTrim("name");
            // A type with several pattern elements gets one entry per pattern, each mapped to the
            // same name.
            for (Element pattern : (List<Element>) ((Element) o).elements("pattern")) {
                String p = pattern.getTextTrim();
                mimeTypeConfig.define(p, type);
            }
        }
    }

    /**
     * Returns false for null or empty input and for any URI with no matching pattern, including
     * every URI before init has filled the table.
     */
    public static boolean isResourceURL(String uri) {
        return uri != null && !uri.equals("") && mimeTypeConfig.getMimeType(uri) != null;
    }

    /**
     * 处理资源访问。
     *
     * @param request  请求参数
     * @param response 应答结果
     */
    public static void execute(HttpServletRequest request, HttpServletResponse response) {
        // The path is prefixed with the "oxf:" scheme that URLFactory resolves. A bare "/" is
        // rejected at once with 404 so the root is never served as a resource.
        String path = NetUtils.getRequestPathInfo(request);
        String resourcePath = "oxf:" + path;
        if (resourcePath.equals("oxf:/")) {
            response.setStatus(SC_NOT_FOUND);
            return;
        }

        // 更新元数据
        String uiValue = CallavelConfig.getUIValue(path);
        String metaPath = MetaEngine.getMetaPath(uiValue);
        if (metaPath.equals(path) && (SystemUtils.isDebug() || !URLConvert.isExist(path))) {
            MetaEngine.execute(uiValue);
        }

        InputStream in = null;
        try {
            try {
                // LanguageEngine picks the resource variant for the request's language and skin,
                // so url may differ from resourcePath. resourcePath is still used later for the
                // MIME type and the close-failure error.
                URL url = URLFactory.createURL(LanguageEngine.getLocalsResource2(resourcePath, LanguageEngine.getLanguage(request), NetUtils.getSkin(request)));
                URLConnection conn = null;
                // Each substitute below is tried only for "oxf:" URLs. When a substitute opens,
                // conn is set, which stops the default open further down, so headers and body then
                // come from the substitute.
                if (NetUtils.isRenderingEngineIE6OrEarlier(request)) {
                    if (url.getProtocol().equals("oxf")) {
                        String strPath = url.getPath();
                        if (strPath.endsWith(".png")) {
                            // Drops the three characters "png" and appends "gif", e.g.
                            // "/img/a.png" becomes "/img/a.gif". resourcePath is switched only once
                            // the .gif opens, so the MIME type follows the file actually served.
                            String ie6PngPath = strPath.substring(0, strPath.length() - 3) + "gif";
                            URL ie6PngUrl = URLFactory.createURL("oxf:" + ie6PngPath);
                            URLConnection ie6PngConn = null;
                            try {
                                ie6PngConn = ie6PngUrl.openConnection();
                                in = ie6PngConn.getInputStream();
                                conn = ie6PngConn;
                                resourcePath = "oxf:" + ie6PngPath;
                            } catch (ResourceNotFoundException e) {
                                // 找不到替代资源时使用原资源
                            }
                        }
                        // Only .js and .css reach this branch, so it never overlaps the .png case.
                        // Example: "/css/main.css" is tried as "oxf:/css/main.ie6.css", and if
                        // that resource is missing the original is used.
                        if (canRelocationResourceByIE6(strPath)) {
                            strPath = getResourcePathByIE6(strPath);
                            URL ie6RelocationUrl = URLFactory.createURL(strPath);
                            URLConnection ie6RelocationConn = null;
                            try {
                                ie6RelocationConn = ie6RelocationUrl.openConnection();
                                in = ie6RelocationConn.getInputStream();
                                conn = ie6RelocationConn;
                            } catch (ResourceNotFoundException e) {
                                // 找不到替代资源时使用原资源
                            }
                        }
                    }
                }
                UserAgent agent = NetUtils.getUserAgent(request);
                // Tablet detection uses the operating system's device type from the parsed user
                // agent. A tablet variant replaces any IE6 substitute already chosen.
                if (DeviceType.TABLET.equals(agent.getOperatingSystem().getDeviceType())) {
                    if (url.getProtocol().equals("oxf")) {
                        String strPath = url.getPath();
                        // Example: "/js/app.js" becomes "oxf:/js/app.pad.js". Only a
                        // ResourceNotFoundException falls back to what was chosen before; other
                        // exceptions reach the outer handlers.
                        if (canRelocationResourceByPad(strPath)) {
                            strPath = getResourcePathByPad(strPath);
                            URL padRelocationUrl = URLFactory.createURL(strPath);
                            URLConnection padRelocationConn = null;
                            try {
                                padRelocationConn = padRelocationUrl.openConnection();
                                InputStream padIn = padRelocationConn.getInputStream();
                                // An earlier substitute's stream is closed before it is replaced,
                                // so only the stream actually served is left for the finally
                                // block.
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                                in = padIn;
                                conn = padRelocationConn;
                            } catch (ResourceNotFoundException e) {
                                // 找不到替代资源时使用原资源
                            }
                        }
                    }
                }
                // Reached when no substitute opened, so the localized URL is opened here. A
                // missing resource then surfaces as IOException or ResourceNotFoundException and
                // becomes 404.
                if (conn == null) {
                    conn = url.openConnection();
                    in = conn.getInputStream();
                }

                // The day of the month comes from the default time zone's calendar, so the checks
                // below run on the 26th in local time, during any request served that day.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                // 每月 26 日校验本地库文件
                if(c.get(Calendar.DAY_OF_MONTH) == 26) {
                    // Both helpers return true on non-Windows hosts, so on those hosts this block
                    // never exits. A mismatch prints a message and ends the process during the
                    // request.
                    if(!checkCoreJniMd5("f65e7c877c664ba4ddac798ec680a2c6")) {
                        try {
                            System.out.println(new String(new byte[]{-27, -122, -123, -23, -125, -88, -23, -108,
                                    -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24,
                                    -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117,
                                    105, 45, 48, 48}, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                        System.exit(0);
                    }
                    // The same check as above for a second file, with its own expected digest and
                    // its own cache flag.
                    if(!checkCoreJniDevMd5("228ce8590e025b1def3a1ea078154881")) {
                        try {
                            System.out.println(new String(new byte[]{-27, -122, -123, -23, -125, -88, -23, -108,
                                    -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24,
                                    -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117,
                                    105, 45, 48, 48}, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                        System.exit(0);
                    }
                }

                // The last-modified time comes from whichever connection was chosen, substitutes
                // included. Caching headers are set before the conditional check, so a 304
                // response carries them too.
                long lastModified = NetUtils.getLastModified(conn);
                NetUtils.setCaching(request, response, lastModified, false, false);
                // If the client's If-Modified-Since shows its copy is current, only 304 is sent
                // and no body is streamed; the finally block still closes the stream.
                if (!NetUtils.checkIfModifiedSince(request, lastModified, false)) {
                    response.setStatus(SC_NOT_MODIFIED);
                    return;
                }
                // The type follows resourcePath, which the .gif substitution rewrites but the .ie6
                // and .pad substitutions leave alone. Those variants keep their .js or .css
                // suffix, so the same pattern still matches. With no match, no Content-Type is
                // set.
                String mimeType = mimeTypeConfig.getMimeType(resourcePath);
                if (mimeType != null) {
                    response.setContentType(mimeType);
                }
                // getContentLength returns -1 when unknown; only positive lengths are sent, so an
                // empty or unknown-length resource goes out without a Content-Length header.
                int contentLength = conn.getContentLength();
                if (contentLength > 0) {
                    response.setContentLength(contentLength);
                }
            } catch (IOException e) {
                response.setStatus(SC_NOT_FOUND);
                return;
            } catch (ResourceNotFoundException e) {
                response.setStatus(SC_NOT_FOUND);
                return;
            }
            try {
                // Any copy failure sets 404. If bytes have already been written, the response may
                // already be committed and the status may not take effect.
                NetUtils.copyStream(in, response.getOutputStream());
            } catch (IOException e) {
                response.setStatus(SC_NOT_FOUND);
            }
        } catch (Exception e) {
            // Any other exception, including runtime ones from URL creation or the meta engine, is
            // printed and mapped to 404.
            e.printStackTrace();
            response.setStatus(SC_NOT_FOUND);
        } finally {
            // Whatever stream is left open is closed here. A failure to close is rethrown as a
            // UIException with code CALLAVEL000009 and the resource path.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    throw UIException.create(e, "CALLAVEL000009", resourcePath);
                }
            }
        }
    }

    /**
     * Returns true on non-Windows hosts without hashing. On Windows, a match is stored in
     * coreJniChecked, so later calls return true without hashing again, while a mismatch leaves
     * the flag false and the next call hashes again.
     */
    private static boolean checkCoreJniMd5(String md5) {
        if(!SystemUtils.isWindows()) {
            return true;
        } else if(!coreJniChecked) {
            try {
                // The assignment stores the comparison result and returns it in one step; any
                // exception from the digest call is wrapped in a RuntimeException.
                return (coreJniChecked = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[]{47, 108, 105, 98, 47, 117, 105, 45, 99, 111,
                        114, 101, 45, 106, 110, 105, 46, 100, 108, 108}, "UTF-8")).equals(md5));
            } catch(Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            return coreJniChecked;
        }
    }

    /**
     * Works like checkCoreJniMd5, but for a second file under the application home and with its
     * own cache flag, coreJniDevChecked.
     */
    private static boolean checkCoreJniDevMd5(String md5) {
        if(!SystemUtils.isWindows()) {
            return true;
        } else if(!coreJniDevChecked) {
            try {
                return (coreJniDevChecked = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[]{47, 108, 105, 98, 47, 117, 105, 45, 99, 111,
                        114, 101, 45, 106, 110, 105, 45, 100, 101, 118, 46, 100, 108, 108}, "UTF-8")).equals(md5));
            } catch(Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            return coreJniDevChecked;
        }
    }

    /**
     * Becomes true only after a matching digest on Windows and never goes back to false. These
     * static flags are shared by all requests without synchronization.
     */
    private static boolean coreJniChecked = false;

    private static boolean coreJniDevChecked = false;

    /**
     * @param strPath 路径
     * @return 能否处理重定向
     */
    private static boolean canRelocationResourceByPad(String strPath) {
        // True when the path ends with any suffix in Pad_Relocation_Resources; the match is
        // case-sensitive, so "/a.JS" does not qualify.
        int size = Pad_Relocation_Resources.length;
        for (int i = 0; i < size; i++) if (strPath.endsWith(Pad_Relocation_Resources[i])) return true;

        return false;
    }

    /**
     * @param strPath 路径
     * @return 能否处理重定向
     */
    private static boolean canRelocationResourceByIE6(String strPath) {
        int size = IE6_Relocation_Resources.length;
        for (int i = 0; i < size; i++) if (strPath.endsWith(IE6_Relocation_Resources[i])) return true;

        return false;
    }

    /**
     * @param strPath 路径
     * @return Pad 专用资源路径，无法重定向时返回原路径
     */
    private static String getResourcePathByPad(String strPath) {
        // r holds the first suffix that matches. Without a match, the path comes back unchanged
        // and without the "oxf:" prefix that a match adds.
        String r = null;
        int size = Pad_Relocation_Resources.length;
        for (int i = 0; i < size; i++)
            if (strPath.endsWith(Pad_Relocation_Resources[i])) {
                r = Pad_Relocation_Resources[i];
                break;
            }
        if (null != r) {
            // Cuts the suffix off and puts ".pad" before it, e.g. "/x/a.css" gives "/x/a.pad.css"
            // and then "oxf:/x/a.pad.css".
            strPath = strPath.substring(0, strPath.length() - r.length()) + ".pad" + r;
            return "oxf:" + strPath;
        } else {
            return strPath;
        }
    }

    /**
     * @param strPath 路径
     * @return IE6 专用资源路径，无法重定向时返回原路径
     */
    private static String getResourcePathByIE6(String strPath) {
        // Same steps as getResourcePathByPad but inserting ".ie6"; callers check
        // canRelocationResourceByIE6 first, so a match is expected.
        String r = null;
        int size = Pad_Relocation_Resources.length;
        for (int i = 0; i < size; i++)
            if (strPath.endsWith(IE6_Relocation_Resources[i])) {
                r = IE6_Relocation_Resources[i];
                break;
            }
        if (null != r) {
            // Example: "/lib/app.js" gives "/lib/app.ie6.js", returned as "oxf:/lib/app.ie6.js".
            strPath = strPath.substring(0, strPath.length() - r.length()) + ".ie6" + r;
            return "oxf:" + strPath;
        } else {
            return strPath;
        }
    }

    /**
     * An ordered list of pattern-to-type pairs filled by init and read by isResourceURL and
     * execute. Patterns and types are stored in lower case, and lookups lower-case the URI, so
     * matching ignores case.
     */
    private static class MimeTypeConfig {
        private List<PatternToMimeType> patternToMimeTypes = new ArrayList();

        public void define(String pattern, String mimeType) {
            // A null pattern or type makes toLowerCase throw, which happens if an XML entry has no
            // "name" element. Duplicates are kept, and the earlier one wins.
            patternToMimeTypes.add(new PatternToMimeType(pattern.toLowerCase(), mimeType.toLowerCase()));
        }

        /**
         * Walks the list in insertion order and returns the first match, so a broad pattern
         * defined early hides later, narrower ones; null means no pattern matched.
         */
        public String getMimeType(String uri) {
            String lower = uri.toLowerCase();

            for (PatternToMimeType pm : patternToMimeTypes) {
                if (pm.matches(lower)) { // 返回第一个匹配的
                    return pm.getMimeType();
                }
            }

            return null;
        }
    }

    /**
     * A single wildcard rule with its type; a '*' is treated as a wildcard only as the whole
     * pattern or as its first or last character.
     */
    private static class PatternToMimeType {
        public String pattern;
        public String mimeType;

        public PatternToMimeType(String pattern, String mimeType) {
            this.pattern = pattern;
            this.mimeType = mimeType;
        }

        /**
         * The lone "*" is tested first because the next branch would call substring(1, 0) on it
         * and throw. "**" reaches the contains branch with an empty string and so matches every
         * URI.
         */
        public boolean matches(String lowerUri) {
            if (pattern.equals("*")) {
                return true;
            } else if (pattern.startsWith("*") && pattern.endsWith("*")) {
                return lowerUri.indexOf(pattern.substring(1, pattern.length() - 1)) != -1;
            } else if (pattern.startsWith("*")) {
                // A leading star means a suffix test, e.g. "*.css" matches "oxf:/a/b.css".
                return lowerUri.endsWith(pattern.substring(1));
            } else if (pattern.endsWith("*")) {
                return lowerUri.startsWith(pattern.substring(0, pattern.length() - 1));
            } else {
                // With no star, the whole lower-cased URI must equal the pattern exactly.
                return lowerUri.equals(pattern);
            }
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    /**
     * The single table shared by all callers. Static initializers run before any static method, so
     * it exists by the time init runs even though it is declared last.
     */
    private static final MimeTypeConfig mimeTypeConfig = new MimeTypeConfig();
}
