// Stand-in for b.a.b_2, the tree of the obfuscated logging facade b.a.a_2: a tree that a_2 hands
// its messages to.
package b.a;

public abstract class b_2 {

    /** Whether this tree takes messages of the given android.util.Log priority. */
    protected abstract boolean b(int priority);

    /** Logs one message; t is null when no throwable goes with it. */
    protected abstract void a(int priority, String tag, String message, Throwable t);
}
