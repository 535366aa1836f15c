/*
 * Subclasses put the work in doTask; since execute turns failures into null, a task that returns
 * null on success looks the same to callers.
 */
package jp.pp.android.tccm.content2;

import jp.pp.android.tccm.logging.Log;

/**
 * DB処理1件. execute は doTask の例外を記録して null を返す.
 */
public abstract class DbTask {

    public abstract Object doTask() throws Exception;

    public Object execute() {
        try {
            return doTask();
        } catch (Exception e) {
            Log.e("DbTask failed", e);
            return null;
        }
    }
}
