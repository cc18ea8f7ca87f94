// Stand-in for a.h, the obfuscated continuation of the background task a.i: then(task) runs once
// the task has ended.
package a;

public interface h<TTaskResult, TContinuationResult> {

    TContinuationResult then(i<TTaskResult> task) throws Exception;
}
