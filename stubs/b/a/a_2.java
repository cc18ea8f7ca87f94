// Stand-in for b.a.a_2, the obfuscated logging facade: keeps the planted trees and hands each
// message to every tree that takes its priority (a = verbose, b = debug, c = error).
package b.a;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class a_2 {

    private static final List<b_2> trees = new CopyOnWriteArrayList<b_2>();

    private a_2() {
    }

    /** Plants a tree. */
    public static void a(b_2 tree) {
        trees.add(tree);
    }

    public static void a(String message) {
        log(Log.VERBOSE, message);
    }

    public static void b(String message) {
        log(Log.DEBUG, message);
    }

    public static void c(String message) {
        log(Log.ERROR, message);
    }

    private static void log(int priority, String message) {
        String tag = null;
        for (b_2 tree : trees) {
            if (tree.b(priority)) {
                if (tag == null) {
                    tag = callerTag();
                }
                tree.a(priority, tag, message, null);
            }
        }
    }

    /** The simple name of the class that called a, b or c (two frames above log). */
    private static String callerTag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length < 4) {
            return null;
        }
        String className = stack[3].getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);
        int inner = className.indexOf('$');
        return inner > 0 ? className.substring(0, inner) : className;
    }
}
