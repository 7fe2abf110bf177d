// Stand-in for DSBridge's DWebView (wendu.dsbridge.DWebView), not served here: an X5 WebView whose
// page can call @JavascriptInterface methods of Java objects registered by namespace. The page calls
// window._dsbridge.call("namespace.method", JSON.stringify({data: arg, _dscbstub: "cbName"})); a
// method without a namespace goes to the base namespace. Methods shaped (Object arg) answer at once
// ({"code":0,"data":value}); methods shaped (Object arg, CompletionHandler handler) run on the main
// thread and answer later by calling window[cbName]({"code":0,"data":value}). dispatchCall is the
// same dispatch for Java callers (tests).
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private static final String TAG = "DWebView";

    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String baseNameSpace = "";

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String argStr) {
                return callFromPage(methodName, argStr);
            }
        }, "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        if (object != null) {
            javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
        }
    }

    /** Namespace of the methods the page calls without one. */
    public void setBaseNameSpace(String baseNameSpace) {
        this.baseNameSpace = baseNameSpace == null ? "" : baseNameSpace;
    }

    /** Drops the objects the page registered; the base namespace's object stays, so a new page can configure again. */
    public void removeAllJavascriptObject() {
        javaScriptNamespaceInterfaces.keySet().retainAll(java.util.Collections.singleton(baseNameSpace));
    }

    /**
     * Calls "namespace.method" (or "method" in the base namespace) with arg. A synchronous method's
     * value is returned; an asynchronous one answers through handler and null is returned.
     *
     * @throws NoSuchMethodException when no registered object has such a @JavascriptInterface method
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object dispatchCall(String methodName, Object arg, CompletionHandler handler) throws NoSuchMethodException {
        Object[] found = find(methodName);
        if (found == null) {
            throw new NoSuchMethodException(methodName);
        }
        Method m = (Method) found[1];
        try {
            if (m.getParameterTypes().length == 2) {
                m.invoke(found[0], arg, handler);
                return null;
            }
            return m.invoke(found[0], arg);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    /** The registered object and its bridge method for "namespace.method", or null. */
    private Object[] find(String methodName) {
        int dot = methodName.lastIndexOf('.');
        Object target = javaScriptNamespaceInterfaces.get(dot < 0 ? baseNameSpace : methodName.substring(0, dot));
        String name = methodName.substring(dot + 1);
        for (Method m : target == null ? new Method[0] : target.getClass().getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (m.getName().equals(name) && m.getAnnotation(JavascriptInterface.class) != null
                    && (types.length == 1 || (types.length == 2 && types[1] == CompletionHandler.class))) {
                return new Object[]{target, m};
            }
        }
        return null;
    }

    private String callFromPage(final String methodName, String argStr) {
        JSONObject ret = new JSONObject();
        try {
            JSONObject args = new JSONObject(argStr == null || argStr.isEmpty() ? "{}" : argStr);
            final Object data = args.isNull("data") ? null : args.opt("data");
            final String callback = args.optString("_dscbstub", "");
            Object[] found = find(methodName);
            if (found == null) {
                ret.put("code", -1);
                return ret.toString();
            }
            if (((Method) found[1]).getParameterTypes().length == 1) {
                ret.put("data", dispatchCall(methodName, data, null));
            } else {
                mainHandler.post(() -> {
                    try {
                        dispatchCall(methodName, data, value -> answerPage(callback, value));
                    } catch (Exception e) {
                        Log.w(TAG, "call " + methodName, e);
                    }
                });
            }
            ret.put("code", 0);
        } catch (Exception e) {
            Log.w(TAG, "call " + methodName, e);
            putQuietly(ret, "code", -1);
        }
        return ret.toString();
    }

    private void answerPage(String callback, Object value) {
        if (callback.isEmpty()) {
            return;
        }
        JSONObject answer = new JSONObject();
        putQuietly(answer, "code", 0);
        putQuietly(answer, "data", value);
        String fn = "window[" + JSONObject.quote(callback) + "]";
        final String script = fn + " && " + fn + "(" + answer + ")";
        mainHandler.post(() -> evaluateJavascript(script, null));
    }

    private static void putQuietly(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException ignored) {
            // key is never null
        }
    }
}
