/*
 * callLogger finds android.util.Log by reflection and calls the method named by its first
 * argument, for example "d" calls Log.d(tag, message), with a prefix built by getTrace in front of
 * the message. getTrace takes the time, the simple class name, the method and the line from one
 * fixed frame of the stack captured in callLogger. The public level methods have empty bodies, so
 * calls to them produce no output.
 */
package com.braroria.drumschool.helpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A log helper class. The public logging methods do nothing;
 * callLogger adds the class, method and line number to a log message.
 */
public class L {
    
    private static final String DEFAULT_TAG = "iReal Pro";
    /**
     * Index into the stack array captured in callLogger; placing another method between the caller
     * and callLogger would shift which frame gets reported.
     */
    private static final int depth = 4;
    
    public static void d() {
    }
  
    public static void d(String msg) {
    }
  
    public static void d(String tag, String msg) {
    }
    
    public static void i() {
    }

    public static void i(String msg) {
    }
  
    public static void i(String tag, String msg) {
    }
    
    public static void v() {
    }

    public static void v(String msg) {
    }
  
    public static void v(String tag, String msg) {
    }
    
    public static void w() {
    }
  
    public static void w(String msg) {
    }

    public static void w(String tag, String msg) {
    }
    
    public static void e() {
    }
    
    public static void e(String msg) {
    }
  
    public static void e(String tag, String msg) {
    }
  
    private static void callLogger(String method, String tag, String msg) {
        // The stack is captured here, so depth is counted from inside callLogger.
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        Class<?> c;
        try {
            c = Class.forName("android.util.Log");
            // The level name must match a static Log method taking (String, String); the null
            // receiver on the next line works because that method is static.
            Method m = c.getMethod(method, String.class, String.class);
            m.invoke(null, tag, getTrace(ste) + msg);
        } catch (ClassNotFoundException | IllegalArgumentException
                | SecurityException | IllegalAccessException
                | InvocationTargetException | NoSuchMethodException e) {
            // Reflection failures are printed and swallowed, so a logging call never throws to its
            // caller.
            e.printStackTrace();
        }
    }

    private static String getTrace(StackTraceElement[] ste) {
        StringBuilder sb = new StringBuilder();
        sb.append(getTime()).append("[").append(getClassName(ste))
                .append("][").append(getMethodName(ste)).append("][")
                .append(getLineNumber(ste)).append("] ");
        return sb.toString();
    }

    public static String getTime() {
        // A new formatter is made on each call because SimpleDateFormat instances are not
        // thread-safe to share; Locale.US keeps the digits ASCII, and the pattern has no year.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM HH:mm:ss.SSS",
                Locale.US);
        return df.format(new Date());
    }

    private static String getClassName(StackTraceElement[] ste) {
        // split takes a regex, so the dot is escaped; a nested class keeps its "$" form, e.g.
        // "Outer$Inner".
        String[] split = ste[depth].getClassName().split("\\.");
        return split[split.length - 1];
    }

    private static String getMethodName(StackTraceElement[] ste) {
        return ste[depth].getMethodName();
    }

    /**
     * StackTraceElement reports a negative number when the line is not known.
     */
    private static int getLineNumber(StackTraceElement[] ste) {
        return ste[depth].getLineNumber();
    }
}
