/*
 * Keeps the user's applications in a UserApplicationStore and answers every query from the first
 * stored entry, or from an empty UserApplication when the store is empty. loadApplications fetches
 * the application endpoint over HTTP and hands the array to the caller as a list, without writing
 * it to the store. On user deletion, userDeleted clears the store, notifies the registered
 * UserApplicationListeners, turns the SUBSCRIPTION setting off and resets the current user context
 * handler, in that order.
 */
package com.zalsavo.faar.service.user.application;

import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.AbstractResourceService;
import com.zalsavo.faar.service.ConfigStore;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.common.ListenerRegistry;
import com.zalsavo.faar.service.rest.http.HttpClient;
import com.zalsavo.faar.service.user.UserDeletionListener;
import com.zalsavo.faar.service.user.organization.AppValidListener;
import com.dorrizo.usercontext.client.core.Initializer;
import com.dorrizo.usercontext.internal.store.UserContextSettings;
import com.dorrizo.usercontext.internal.store.context.handler.UserContextHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class UserApplicationServiceImpl
  extends AbstractResourceService<UserApplication>
  implements UserDeletionListener, UserApplicationService
{
  private static final Logger LOG = LoggerFactory.getLogger(UserApplicationServiceImpl.class);
  private final UserApplicationStore applications;
  private final ConfigStore endpoints;
  private final HttpClient<UserApplication[]> httpClient;
  /**
   * Listeners that userDeleted calls; filled only through addListener.
   */
  private final ListenerList listeners;
  private final UserContextSettings settings;
  /**
   * Not final, because setUserContextHandler can swap it; userDeleted resets whichever handler is
   * set at that moment.
   */
  private UserContextHandler userContextHandler;
  
  public UserApplicationServiceImpl(UserApplicationStore applications, ConfigStore endpoints, UserContextHandler userContextHandler, UserContextSettings settings, HttpClient<UserApplication[]> httpClient)
  {
    new AppValidListenerList();
    this.listeners = new ListenerList();
    this.endpoints = endpoints;
    this.httpClient = httpClient;
    new Initializer();
    this.applications = applications;
    this.userContextHandler = userContextHandler;
    this.settings = settings;
  }
  
  /**
   * Never returns null. With an empty store it builds a new UserApplication, so hasApplication
   * decides existence by the id and not by a null check.
   */
  private UserApplication getCurrentApplication()
  {
    if (this.applications.getApplications().size() > 0) {
      return this.applications.getApplications().get(0);
    }
    return new UserApplication();
  }
  
  @Override
  public final void loadApplications(final ResultCallback<List<UserApplication>> resultCallback)
  {
    // The endpoint is looked up under the key "application" on every call, and nothing from the
    // response is kept here.
    this.httpClient.get(this.endpoints.getEndpoint("application"), UserApplication[].class, new ResultCallback<UserApplication[]>()
    {
      @Override
      public void success(UserApplication[] result)
      {
        // Arrays.asList wraps the array without copying it, so the caller gets a fixed-size list
        // backed by the fetched array.
        resultCallback.success(Arrays.asList(result));
      }
      
      @Override
      public void failure(int errorCode, String message)
      {
        resultCallback.failure(errorCode, message);
      }
    });
  }
  
  @Override
  public final void addListener(UserApplicationListener listener)
  {
    this.listeners.addListener(listener);
  }
  
  @Override
  public final void setUserContextHandler(UserContextHandler userContextHandler)
  {
    this.userContextHandler = userContextHandler;
  }
  
  @Override
  public final boolean hasApplication()
  {
    // True only when the id of the store's first entry, or of a new UserApplication when the store
    // is empty, is non-null.
    return getCurrentApplication().getApplicationId() != null;
  }
  
  @Override
  public final boolean isSubscribed()
  {
    // Subscribed means that an application is present and that its subscription permission flag is
    // set. The first entry is read again here in the same way as in getCurrentApplication.
    if (hasApplication())
    {
      UserApplication application;
      if (this.applications.getApplications().size() > 0) {
        application = this.applications.getApplications().get(0);
      } else {
        application = new UserApplication();
      }
      if (application != null && application.isSubscriptionPermission()) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public final long getApplicationId()
  {
    UserApplication application = getCurrentApplication();
    if (application == null) {
      throw new IllegalStateException("No organization yet");
    }
    // The id is an object that can be null, which is what hasApplication tests, and returning it
    // as a long unboxes it.
    return application.getApplicationId();
  }
  
  @Override
  public final long getOrganizationId()
  {
    UserApplication application = getCurrentApplication();
    if (application == null) {
      throw new IllegalStateException("No organization yet");
    }
    return application.getOrganizationId();
  }
  
  @Override
  public final void userDeleted()
  {
    // The store is cleared before listeners run, so a listener that queries this service already
    // sees no application.
    this.applications.clear();
    Iterator<UserApplicationListener> iterator = this.listeners.iterator();
    while (iterator.hasNext())
    {
      UserApplicationListener listener = iterator.next();
      // Each listener is isolated: an exception is logged with the listener's class name and the
      // loop goes on to the next one.
      try
      {
        listener.onUserDeleted();
      }
      catch (Exception exception)
      {
        LOG.warn("Listener failed: {}", listener.getClass().getSimpleName(), exception);
      }
    }
    // Subscription state and the user context are reset only after every listener has run.
    this.settings.setBoolean("SUBSCRIPTION", false);
    this.userContextHandler.reset();
  }
  
  protected final class AppValidListenerList
    extends ListenerRegistry<AppValidListener>
  {}
  
  protected final class ListenerList
    extends ListenerRegistry<UserApplicationListener>
  {}
}
