/*
 * Contract for the user's application data as a ResourceService of UserApplication. It covers
 * asynchronous loading through a ResultCallback, deletion listeners, the user context handler, and
 * queries on whether an application exists, its subscription and its ids;
 * UserApplicationServiceImpl and NullUserApplicationService implement it.
 */
package com.zalsavo.faar.service.user.application;

import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.ResourceService;
import com.zalsavo.faar.service.ResultCallback;
import com.dorrizo.usercontext.internal.store.context.handler.UserContextHandler;

import java.util.List;

public abstract interface UserApplicationService
  extends ResourceService<UserApplication>
{
  public abstract void loadApplications(ResultCallback<List<UserApplication>> resultCallback);
  
  public abstract void addListener(UserApplicationListener listener);
  
  public abstract void setUserContextHandler(UserContextHandler userContextHandler);
  
  public abstract boolean hasApplication();
  
  public abstract boolean isSubscribed();
  
  public abstract long getApplicationId();
  
  public abstract long getOrganizationId();
}
