/*
 * Implements UserApplicationService with no application data behind it. The id getters return 0
 * and setUserContextHandler ignores its argument, while loadApplications, addListener,
 * hasApplication and isSubscribed throw UnsupportedOperationException. Code holding this service
 * can read ids but cannot load, listen or query.
 */
package com.zalsavo.faar.service.user.application;

import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.AbstractResourceService;
import com.zalsavo.faar.service.ResultCallback;
import com.dorrizo.usercontext.internal.store.context.handler.UserContextHandler;

import java.util.List;

public final class NullUserApplicationService
  extends AbstractResourceService<UserApplication>
  implements UserApplicationService
{
  @Override
  public final void loadApplications(ResultCallback<List<UserApplication>> resultCallback)
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public final void addListener(UserApplicationListener listener)
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public final void setUserContextHandler(UserContextHandler userContextHandler) {}
  
  @Override
  public final boolean hasApplication()
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public final boolean isSubscribed()
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public final long getApplicationId()
  {
    // Zero is returned here instead of an exception, which is what sets the id getters apart from
    // the query methods above.
    return 0L;
  }
  
  @Override
  public final long getOrganizationId()
  {
    return 0L;
  }
}
