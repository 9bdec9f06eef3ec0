/*
 * Turns an action URI into a reflective call on a registered handler object and wraps what that
 * call returns in an ActionResult. invoke has parseUri split the string into scheme, host, path
 * and decoded query parameters. The scheme picks the annotation the target method must carry, the
 * host picks the object from the HandlerRegistry, and the path names the method. Which signature
 * is looked up depends on whether a Context is set and whether an extra was passed, and the chosen
 * method reaches one of two invokers through fields on the request. Every failure ends in an empty
 * ActionResult, never null.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.gingko.plugin.action.Hack;
import com.alibaba.mobileim.gingko.plugin.action.OPENIM;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * parseUri copies the context set here into each new request, so setContext must run before invoke
 * if the Context-taking signatures are to be looked up.
 */
public class ActionBridge {
    private static final String tag = ActionBridge.class.getSimpleName();
    private Context context;
    private HandlerRegistry registry;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public ActionBridge(HandlerRegistry registry) {
        this.registry = registry;
    }

    /**
     * Only the "openim" and "wangwang" schemes reach a handler. Any other scheme, or a null or
     * empty action, yields a default ActionResult whose launchable flag is false, so ActionHandler
     * treats it as failed and tries its next action.
     */
    public ActionResult invoke(String action, Object extra) {
        ActionRequest req = parseUri(action);
        if (req == null) {
            return new ActionResult();
        }
        // A non-null extra is stored on the request, which makes the bridge look up the
        // three-parameter signature below.
        if(extra!=null) {
            req.extra  = extra;
        }
        ActionResult result = null;

        if ("openim".equals(req.scheme)) {
            result = invokeAnnotatedMethod(req, OPENIM.class);
        } else if ("wangwang".equals(req.scheme)) {
            result = invokeAnnotatedMethod(req, WANGWANG.class);
        } else {
            result = new ActionResult();
        }
        return result;
    }

    private <T> ActionResult invokeAnnotatedMethod(ActionRequest req, Class<T> annotation) {
        Object target = registry.getObject(req.host);

        if (null != target) {
            try {
                Hack.HackedClass mHackedClass = Hack.into(target.getClass().getName());
                Hack.HackedMethod mMethod = null;
                // Lookup signature: with a context and an extra, (Context, Map, Object); with a
                // context only, (Context, Map); with no context, (Map) alone, even if an extra was
                // given.
                if(context != null) {
                    if(req.extra != null) {
                        mMethod = mHackedClass.method(req.path, Context.class,Map.class,Object.class);
                    }else {
                        mMethod = mHackedClass.method(req.path, Context.class,Map.class);
                    }
                }else {
                    mMethod = mHackedClass.method(req.path, Map.class);
                }
                Method m = mMethod.getMethod();

                // The method must carry the annotation chosen by the scheme; the raw cast lets a
                // Class<T> be passed where an annotation type is expected.
                if (m.isAnnotationPresent((Class) annotation)) {
                    Class<?>[] classes = m.getParameterTypes();
                    // The actual parameter types pick the invoker: a single Map goes to
                    // invokeWithParams, and a leading Context followed by a Map goes to
                    // invokeWithContext.
                    if (classes.length == 1 && classes[0] == Map.class) {
                        req.target = target;
                        req.method = mMethod;
                        return invokeWithParams(req);
                    } else if (classes.length >= 2 && classes[0] == Context.class && classes[1] == Map.class) {
                        req.target = target;
                        req.method = mMethod;
                        return invokeWithContext(req);
                    } else {
                        Log.w(tag, "callMethod: Method " + req.path + " must has two parameter at least, Object.class and String.class, obj=" + req.host);
                    }
                } else {
                    Log.w(tag, "callMethod: Method " + req.path + " didn't has @WindVaneInterface annotation, obj=" + req.host);
                }
            } catch (Hack.HackDeclaration.HackAssertionException e) {
                Log.e(tag, "callMethod: Object " + req.host + " didn't found, or Method " + req.path + " didn't found.");
            }
        } else {
            Log.w(tag, "callMethod: Object " + req.host + " didn't found, you should call addJsObject().");
        }

        return new ActionResult();
    }

    /**
     * Calls the one-argument method with the parsed query map; a return value that is not an
     * ActionResult, including null, becomes a default one.
     */
    private ActionResult invokeWithParams(ActionRequest req) {
        Object target = req.target;
        Hack.HackedMethod mMethod = req.method;

        // release
        req.target = null;
        req.method = null;

        Object result = mMethod.invoke(target, req.params);

        if (result instanceof ActionResult) {
            return (ActionResult) result;
        } else {
            return new ActionResult();
        }
    }

    /**
     * Passes the context that parseUri copied into the request, the parameter map and, when
     * present, the extra; the two argument counts match the two signatures looked up in
     * invokeAnnotatedMethod.
     */
    private ActionResult invokeWithContext(ActionRequest req) {
        Object target = req.target;
        Hack.HackedMethod mMethod = req.method;
        Object result = null;
        Context context =  req.context;
        // release
        req.context = null;
        req.method = null;
        req.target = null;
        
        if(req.extra != null) {
            result = mMethod.invoke(target,context,req.params,req.extra);
        }else {
            result = mMethod.invoke(target,context,req.params);
        }

        if (result instanceof ActionResult) {
            return (ActionResult) result;
        } else {
            return new ActionResult();
        }
    }

    private ActionRequest parseUri(String action) {
        if (TextUtils.isEmpty(action)) {
            return null;
        }

        ActionRequest req = null;
        
        Uri uri = Uri.parse(action);
        req = new ActionRequest();
        if (getContext() != null) {
            req.context = getContext();
        }
        String scheme = null;
        scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme)) {
            req.scheme = scheme;
        }
        String host = null;
        host = uri.getHost();
        if (!TextUtils.isEmpty(host)) {
            req.host = host;
        }
        String path = null;
        // A path of just "/" is too short and leaves req.path null. A longer path loses its
        // leading slash but keeps inner slashes, so "/a/b" becomes "a/b".
        if (uri.getPath() != null && uri.getPath().length() > 1) {
            path = uri.getPath().substring(1);
            if (!TextUtils.isEmpty(path)) {
                req.path = path;
            }
        }
        // The method name "package" is looked up as "packages".
        if (!TextUtils.isEmpty(path) && "package".equals(path)) {
            req.path = "packages";
        }
        String params = null;
        params = uri.toString();
        int indexQuestion;
        if ((indexQuestion = params.indexOf("?")) > 0 && indexQuestion < params.length()-1) {
            params = params.substring(indexQuestion+1);
        }
        if (!TextUtils.isEmpty(params)) {
            req.params = new HashMap<String, String>();
            String[] split = params.split("&");
            for (String s: split) {
                String[] p = new String[2];
                int index = s.indexOf("=");
                // Pieces with no "=", or with "=" first, are dropped. Only values are URL-decoded,
                // and a repeated key keeps its last value.
                if (index > 0) {
                    p[0] = s.substring(0, index);
                    p[1] = s.substring(index+1);
                    if (p.length > 1) {
                        String decode = Uri.decode(p[1]);

                        req.params.put(p[0], decode);
                    }
                }
            }
        }

        return req;
    }

    /**
     * Carries one call from parsing to invocation; target and method are set only between method
     * lookup and the invoker.
     */
    public class ActionRequest {
        public String scheme;
        public String host;
        public String path;
        public Map<String, String> params;

        Object target;
        Hack.HackedMethod method;
        public Context context;
        public Object extra;
    }
}
