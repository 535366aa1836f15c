/*
 * Declares no methods; RequestTask only holds and null-checks a field of this type.
 */
package jp.pp.android.tccm.task2;

public interface TaskCallback {
}
