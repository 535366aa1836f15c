/*
 * Keeps RetryState records in an AbstractCache under a fixed store name, keyed by job name;
 * RetryHandler treats a null lookup as no prior retries.
 */
package com.zalsavo.faar.jobs.retry;

import android.content.Context;

import com.zalsavo.faar.service.cache.privateapi.AbstractCache;

public final class RetryStore extends AbstractCache<RetryState> {
  public RetryStore() { super();}
  public RetryStore(Context context) {
    super(context, "com.zalsavo.faar.jobs.retry.RetryJob", RetryState.class);
  }

  public final RetryState getRetryState(final String jobName) {
    return getCache().get(jobName);
  }

  public final void saveRetryState(final RetryState retryState) {
    // The key comes from the state's name, so setName must be called before saving.
    getCache().put(retryState.getName(), retryState);
  }
}
