/*
 * Collects unrelated static helpers: dp conversion, multipart part building, TLS setup from the
 * platform default trust manager, reflective fragment checks, style attribute lookups, rounding,
 * date format building and a configurable factory. The class also acts as a BiConsumer that runs a
 * service stub call and then completes a task with null. It is an ObjectConstructor that yields a
 * new ConcurrentSkipListMap. A lazily created singleton sits in the volatile instance field.
 * Several helpers swallow failures and return a default value instead of throwing.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import client.ServiceClient;
import client.ServiceStub;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.internal.ObjectConstructor;

import factory.DefaultFactory;
import factory.Factory;

import features.Features;

import kotlin.jvm.functions.Function1;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import symbols.Symbol;

public class AppUtils implements BiConsumer, ObjectConstructor {
    public static final int zero = 0;
    public static final Symbol resumeToken = new Symbol("RESUME_TOKEN", 2);
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    public static volatile AppUtils instance;
    /**
     * The class that createFactory instantiates. It is set to DefaultFactory on first use if it is
     * still null.
     */
    public static Class factoryClass;
    public static final AppUtils spareInstance1 = new AppUtils();
    public static final AppUtils spareInstance2 = new AppUtils();
    public static final AppUtils spareInstance3 = new AppUtils();
    public static final AppUtils spareInstance4 = new AppUtils();
    public static final AppUtils spareInstance5 = new AppUtils();

    public AppUtils() {
    }

    /**
     * Converts dp to pixels using the view's display density. For example, 8 dp at density 2.0
     * gives 16.0.
     */
    public static final float dpToPx(View view, int dp) {
        Intrinsics.checkNotNullParameter(view, "$this$dp");
        Resources res = view.getResources();
        Intrinsics.checkNotNullExpressionValue(res, "resources");

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
            res.getDisplayMetrics());
    }

    /**
     * Every element must be a Function1, or a ClassCastException is thrown. The functions run
     * in list order.
     */
    public static final void invokeAll(List list, MaterialDialog dialog) {
        Intrinsics.checkNotNullParameter(list, "$this$invokeAll");
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        Iterator<Function1> it = ((List<Function1>) list).iterator();
        while (it.hasNext()) {
            it.next().invoke(dialog);
        }
    }

    /**
     * This builds one multipart/form-data part named deviceInfo, opened by the boundary line and
     * holding body. The blank CRLF line separates the headers from the body. No
     * closing boundary is added.
     */
    public static StringBuilder buildDeviceInfoPart(String body, String boundary) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("--");
        stringBuilder.append(boundary);
        stringBuilder.append("\r\n");
        stringBuilder.append("Content-Disposition: form-data; name=\"");
        stringBuilder.append("deviceInfo");
        stringBuilder.append("\"");
        stringBuilder.append("\r\n");
        stringBuilder.append("Content-Length: ");
        // The length is counted in chars of body, not bytes. For example, a body of "abc" gives 3.
        stringBuilder.append(body.length());
        stringBuilder.append("\r\n");
        stringBuilder.append("\r\n");
        stringBuilder.append(body);
        stringBuilder.append("\r\n");

        return stringBuilder;
    }

    /**
     * The null arguments select the default key managers and the default random source. Server
     * certificates are checked only by the given trust manager. Security failures are rethrown
     * unchecked.
     */
    public static SSLSocketFactory createSocketFactory(X509TrustManager trustManager) {
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);

            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("No System TLS", e);
        }
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Looks up three fragment base classes by name, so it works with whichever of them is present
     * without a compile-time dependency. The lookups are repeated on every call, and a null object
     * gives false.
     */
    public static boolean isFragment(Object o) {
        Class<?> supportFragmentClass = null;
        Class<?> systemFragmentClass = null;
        Class<?> androidxFragmentClass = null;

        if (o == null)
            return false;

        try {
            systemFragmentClass = Class.forName("android.app.Fragment");
        } catch (Exception ignore) {
        }

        try {
            supportFragmentClass = Class.forName("android.support.v4.app.Fragment");
        } catch (Exception ignore) {
        }

        try {
            androidxFragmentClass = Class.forName("androidx.fragment.app.Fragment");
        } catch (Exception ignore) {
        }

        if (supportFragmentClass == null
            && androidxFragmentClass == null
            && systemFragmentClass == null) {
            return false;
        }

        try {
            if ((supportFragmentClass != null
                && supportFragmentClass.isInstance(o))
                || (androidxFragmentClass != null
                && androidxFragmentClass.isInstance(o))
                || (systemFragmentClass != null
                && systemFragmentClass.isInstance(o))) {
                return true;
            }
        } catch (Exception ignore) {
        }

        return false;
    }

    /**
     * A cast truncates toward zero, so negative fractions need one subtracted. For example, -2.5
     * casts to -2, which is above -2.5, so -3 is returned. By contrast, 2.5 casts to 2 and is
     * returned as is.
     */
    public static int floorToInt(double value) {
        int i = (int) value;

        if (i <= value) {
            return i;
        }

        return i - 1;
    }

    /**
     * Initialising with a null KeyStore makes the factory use the platform's default trusted
     * certificates.
     */
    public static X509TrustManager getDefaultTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Exactly one X509 manager is required. This IllegalStateException is not a
            // GeneralSecurityException, so the catch below lets it propagate.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException(
                    "Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (GeneralSecurityException e) {
            // Security failures are logged and turned into a null result.
            Log.e("TT_TOOLS", "", e);
            return null;
        }
    }

    /**
     * Calls isHidden by reflection, so any object with a public no-arg isHidden method returning
     * Boolean works. A missing method, a null fragment or a non-Boolean result all give false.
     */
    public static boolean isHidden(Object fragment) {
        try {
            return ((Boolean) fragment.getClass().getMethod("isHidden").invoke(fragment)).booleanValue();
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * False only for NaN and infinities, whose exponent is reported as MAX_EXPONENT + 1. Zero and
     * subnormal values pass.
     */
    public static boolean isNormalExponent(double value) {
        return Math.getExponent(value) <= Double.MAX_EXPONENT;
    }

    /**
     * Same reflective pattern as isHidden, calling isResumed instead.
     */
    public static boolean isResumed(Object fragment) {
        try {
            return ((Boolean) fragment.getClass().getMethod("isResumed").invoke(fragment)).booleanValue();
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Same reflective pattern as isHidden, calling getUserVisibleHint instead.
     */
    public static boolean isUserVisibleHint(Object fragment) {
        try {
            return ((Boolean) fragment.getClass().getMethod("getUserVisibleHint").invoke(fragment)).booleanValue();
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * kotlinx's asCoroutineDispatcher: an executor made from a dispatcher gives that dispatcher
     * back, any other executor is wrapped in a new dispatcher.
     */
    public static final CoroutineDispatcher toCoroutineDispatcher(Executor executor) {
        return ExecutorsKt.from(executor);
    }

    /**
     * Creates a new instance of factoryClass on every call through its no-arg constructor. If that
     * fails with InstantiationException or IllegalAccessException, the stack trace is printed and
     * null is returned.
     */
    public static Factory createFactory() {
        if (factoryClass == null) {
            factoryClass = DefaultFactory.class;
        }

        try {
            return (Factory) factoryClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * When a transform is given, its result is appended. Otherwise a CharSequence or null is
     * appended directly (null appends "null"), a Character is appended as one char, and anything
     * else goes through String.valueOf.
     */
    public static final void appendFormatted(Appendable appendable, Object element, Function1 transform) {
        try {
            if (transform != null) {
                appendable.append((CharSequence) transform.invoke(element));
            } else if ((element == null) || ((element instanceof CharSequence))) {
                appendable.append((CharSequence) element);
            } else if ((element instanceof Character)) {
                appendable.append(((Character) element).charValue());
            } else {
                appendable.append(String.valueOf(element));
            }
        } catch (IOException e) {
            // sneakyThrow never returns. It rethrows the IOException undeclared, and the throw
            // keyword here only satisfies the compiler.
            throw sneakyThrow(e);
        }
    }

    /**
     * This reads attribute attr from style styleRes. On any failure it falls back to
     * defaultValue.
     */
    public static float getDimensionAttr(Context context, int styleRes, int attr, float defaultValue) {
        int[] attrs = new int[]{attr};
        try {
            TypedArray typedArray = context.obtainStyledAttributes(styleRes, attrs);
            float dimension = typedArray.getDimension(0, defaultValue);
            typedArray.recycle();

            return dimension;
        } catch (Exception e) {
        }

        return defaultValue;
    }

    /**
     * Same lookup as getDimensionAttr, but an absent attribute or any failure gives 0.
     */
    public static int getIntAttr(Context context, int styleRes, int attr) {
        int[] attrs = new int[]{attr};
        try {
            TypedArray typedArray = context.obtainStyledAttributes(styleRes, attrs);
            int value = typedArray.getInt(0, 0);
            typedArray.recycle();

            return value;
        } catch (Exception e) {
        }

        return 0;
    }

    /**
     * Returns null both when the attribute is absent and when the lookup fails.
     */
    public static CharSequence getTextAttr(Context context, int styleRes, int attr) {
        int[] attrs = new int[]{attr};
        try {
            TypedArray typedArray = context.obtainStyledAttributes(styleRes, attrs);
            CharSequence text = typedArray.getText(0);
            typedArray.recycle();

            return text;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * NaN is rejected because Math.round would turn it into 0. Halves round up, so 2.5 gives 3 and
     * -2.5 gives -2. Values beyond int range clamp to the int limits.
     */
    public static final int roundToInt(float value) {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }

        return Math.round(value);
    }

    /**
     * The first check avoids the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from creating two instances.
     */
    public static AppUtils getInstance() {
        if (instance == null) {
            synchronized (AppUtils.class) {
                if (instance == null) {
                    instance = new AppUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a US-locale pattern from the date part, a space and the time part. For example,
     * MEDIUM and SHORT give "MMM d, yyyy h:mm a". FULL and LONG times share one pattern. Any other
     * style throws, with the date style checked first.
     */
    public static DateFormat createDateFormat(int dateStyle, int timeStyle) {
        StringBuilder stringBuilder = new StringBuilder();
        if (dateStyle == DateFormat.FULL) {
            stringBuilder.append("EEEE, MMMM d, yyyy");
        } else if (dateStyle == DateFormat.LONG) {
            stringBuilder.append("MMMM d, yyyy");
        } else if (dateStyle == DateFormat.MEDIUM) {
            stringBuilder.append("MMM d, yyyy");
        } else if (dateStyle == DateFormat.SHORT) {
            stringBuilder.append("M/d/yy");
        } else {
            throw new IllegalArgumentException("Unknown DateFormat style: " + dateStyle);
        }
        stringBuilder.append(" ");
        if ((timeStyle == DateFormat.FULL) || (timeStyle == DateFormat.LONG)) {
            stringBuilder.append("h:mm:ss a z");
        } else if (timeStyle == DateFormat.MEDIUM) {
            stringBuilder.append("h:mm:ss a");
        } else if (timeStyle == DateFormat.SHORT) {
            stringBuilder.append("h:mm a");
        } else {
            throw new IllegalArgumentException("Unknown DateFormat style: " + timeStyle);
        }

        return new SimpleDateFormat(stringBuilder.toString(), Locale.US);
    }

    /**
     * The client cast happens before execute, but the completion-source cast happens after it. If
     * execute throws, the task is left uncompleted.
     */
    @Override
    public void accept(Object client, Object completionSource) {
        Feature feature = Features.DEFAULT;
        ((ServiceStub) ((ServiceClient) client).getService()).execute();
        ((TaskCompletionSource) completionSource).setResult(null);
    }

    /**
     * Each call returns a new empty map that keeps its keys in natural order.
     */
    @Override
    public Object construct() {
        return new ConcurrentSkipListMap();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception passes through unchanged
        // while the compiler treats it as unchecked.
        throw (T) thrown;
    }
}
