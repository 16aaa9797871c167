/*
 * Stand-in for the native library ui-core-jni (its development build, the one NativeLoaderListener
 * and StudioWindowCompiler load while CallavelConfig.hasLicense() is false). The real library
 * cannot be had. Each function here only hands the call to a static method of a Java class in the
 * stubs module, named after the class that declares the native with "Native" appended and in the
 * same package, which does the work. Instance natives pass the object as the first argument.
 * Exceptions thrown by the Java side stay pending and reach the caller of the native.
 */
#include <jni.h>

static jmethodID find(JNIEnv *env, const char *cls, const char *name, const char *sig, jclass *out)
{
	jclass c = (*env)->FindClass(env, cls);
	if (c == NULL)
		return NULL;
	*out = c;
	return (*env)->GetStaticMethodID(env, c, name, sig);
}

#define STR "Ljava/lang/String;"
#define OBJ "Ljava/lang/Object;"
#define REQ "Ljavax/servlet/http/HttpServletRequest;"
#define RES "Ljavax/servlet/http/HttpServletResponse;"
#define SES "Ljavax/servlet/http/HttpSession;"
#define DOC "Lorg/dom4j/Document;"
#define BIZ "Lcom/callavel/ui/system/component/data/bizdata/BizDataDef;"

#define CALL_VOID(cls, name, sig, ...) \
	jclass c; jmethodID m = find(env, cls, name, sig, &c); \
	if (m != NULL) (*env)->CallStaticVoidMethod(env, c, m, __VA_ARGS__);
#define CALL_OBJECT(cls, name, sig, ...) \
	jclass c; jmethodID m = find(env, cls, name, sig, &c); \
	return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, c, m, __VA_ARGS__);
#define CALL_BOOLEAN(cls, name, sig, ...) \
	jclass c; jmethodID m = find(env, cls, name, sig, &c); \
	return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, c, m, __VA_ARGS__);

/* com.callavel.ui.JavaServer */
JNIEXPORT void JNICALL Java_com_callavel_ui_JavaServer_service(JNIEnv *env, jclass k, jobject req, jobject res)
{ CALL_VOID("com/callavel/ui/JavaServerNative", "service", "(" REQ RES ")V", req, res) }

/* com.callavel.ui.WindowServer */
JNIEXPORT void JNICALL Java_com_callavel_ui_WindowServer_combinData(JNIEnv *env, jclass k, jobject dom, jobject dataDom,
		jobject session, jobject req, jstring xmid, jstring appName, jstring fileName)
{ CALL_VOID("com/callavel/ui/WindowServerNative", "combinData", "(" DOC DOC SES REQ STR STR STR ")V", dom, dataDom, session, req, xmid, appName, fileName) }

JNIEXPORT void JNICALL Java_com_callavel_ui_WindowServer_sessionDestroyed(JNIEnv *env, jclass k, jstring id)
{ CALL_VOID("com/callavel/ui/WindowServerNative", "sessionDestroyed", "(" STR ")V", id) }

JNIEXPORT void JNICALL Java_com_callavel_ui_WindowServer_sessionCreated(JNIEnv *env, jclass k, jobject session)
{ CALL_VOID("com/callavel/ui/WindowServerNative", "sessionCreated", "(" SES ")V", session) }

/* com.callavel.ui.util.UIUtils */
JNIEXPORT jstring JNICALL Java_com_callavel_ui_util_UIUtils_getWindowIdentifier(JNIEnv *env, jclass k, jstring path)
{ CALL_OBJECT("com/callavel/ui/util/UIUtilsNative", "getWindowIdentifier", "(" STR ")" STR, path) }

JNIEXPORT jobject JNICALL Java_com_callavel_ui_util_UIUtils_processWindowContext(JNIEnv *env, jclass k, jobject req,
		jobject session, jstring path, jobject json)
{ CALL_OBJECT("com/callavel/ui/util/UIUtilsNative", "processWindowContext", "(" REQ SES STR OBJ ")" OBJ, req, session, path, json) }

/* com.callavel.ui.util.NetUtils */
JNIEXPORT jstring JNICALL Java_com_callavel_ui_util_NetUtils_getData(JNIEnv *env, jclass k, jstring js)
{ CALL_OBJECT("com/callavel/ui/util/NetUtilsNative", "getData", "(" STR ")" STR, js) }

/* com.callavel.ui.system.component.data.bizdata.BizDataDef (instance methods) */
#define BIZ_NATIVE "com/callavel/ui/system/component/data/bizdata/BizDataDefNative"
JNIEXPORT void JNICALL Java_com_callavel_ui_system_component_data_bizdata_BizDataDef_loadBizActionModel(JNIEnv *env, jobject self)
{ CALL_VOID(BIZ_NATIVE, "loadBizActionModel", "(" BIZ ")V", self) }

JNIEXPORT jstring JNICALL Java_com_callavel_ui_system_component_data_bizdata_BizDataDef_getIdColumnName(JNIEnv *env, jobject self)
{ CALL_OBJECT(BIZ_NATIVE, "getIdColumnName", "(" BIZ ")" STR, self) }

JNIEXPORT jstring JNICALL Java_com_callavel_ui_system_component_data_bizdata_BizDataDef_getDataModel(JNIEnv *env, jobject self)
{ CALL_OBJECT(BIZ_NATIVE, "getDataModel", "(" BIZ ")" STR, self) }

JNIEXPORT jstring JNICALL Java_com_callavel_ui_system_component_data_bizdata_BizDataDef_getRelationDataType(JNIEnv *env, jobject self, jobject relation)
{ CALL_OBJECT(BIZ_NATIVE, "getRelationDataType", "(" BIZ "Lcom/callavel/design/model/kql/QRelation;)" STR, self, relation) }

JNIEXPORT jstring JNICALL Java_com_callavel_ui_system_component_data_bizdata_BizDataDef_getConceptDataType(JNIEnv *env, jobject self, jstring concept)
{ CALL_OBJECT(BIZ_NATIVE, "getConceptDataType", "(" BIZ STR ")" STR, self, concept) }

/* com.callavel.ui.WindowCompiler */
JNIEXPORT void JNICALL Java_com_callavel_ui_WindowCompiler_signCacheFile(JNIEnv *env, jclass k, jstring path)
{ CALL_VOID("com/callavel/ui/WindowCompilerNative", "signCacheFile", "(" STR ")V", path) }

JNIEXPORT jboolean JNICALL Java_com_callavel_ui_WindowCompiler_verifyCacheFile(JNIEnv *env, jclass k, jstring path)
{ CALL_BOOLEAN("com/callavel/ui/WindowCompilerNative", "verifyCacheFile", "(" STR ")Z", path) }

JNIEXPORT void JNICALL Java_com_callavel_ui_WindowCompiler_signMiddleFile(JNIEnv *env, jclass k, jstring path)
{ CALL_VOID("com/callavel/ui/WindowCompilerNative", "signMiddleFile", "(" STR ")V", path) }

JNIEXPORT jboolean JNICALL Java_com_callavel_ui_WindowCompiler_verifyMiddleFile(JNIEnv *env, jclass k, jstring path)
{ CALL_BOOLEAN("com/callavel/ui/WindowCompilerNative", "verifyMiddleFile", "(" STR ")Z", path) }

JNIEXPORT jobject JNICALL Java_com_callavel_ui_WindowCompiler_loadMiddleFileByAppLicense(JNIEnv *env, jclass k, jstring url,
		jstring path, jstring appName, jstring licenseFile)
{ CALL_OBJECT("com/callavel/ui/WindowCompilerNative", "loadMiddleFileByAppLicense", "(" STR STR STR STR ")" OBJ, url, path, appName, licenseFile) }

JNIEXPORT jobject JNICALL Java_com_callavel_ui_WindowCompiler_loadMiddleFile(JNIEnv *env, jclass k, jstring url,
		jstring path, jstring appName, jstring licenseFile)
{ CALL_OBJECT("com/callavel/ui/WindowCompilerNative", "loadMiddleFile", "(" STR STR STR STR ")" OBJ, url, path, appName, licenseFile) }

/* com.callavel.biz.action.ActionBatchEngine */
JNIEXPORT jobject JNICALL Java_com_callavel_biz_action_ActionBatchEngine_end(JNIEnv *env, jclass k, jobject req, jobject callback)
{ CALL_OBJECT("com/callavel/biz/action/ActionBatchEngineNative", "end", "(" REQ "Lcom/callavel/biz/client/Callback;)" OBJ, req, callback) }
