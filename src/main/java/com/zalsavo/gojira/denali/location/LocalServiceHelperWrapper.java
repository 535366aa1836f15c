/*
 * Starts the local user context service through a LocalServiceLauncher. Once the service connects,
 * it passes the service's location tracker to LocationManagerFaarImpl as its fix processor. The
 * intent action is read from UserContextConfig when the wrapper is built, and binding and
 * unbinding are synchronized on the wrapper and keyed on whether a launcher exists.
 */
package com.zalsavo.gojira.denali.location;

import android.content.Context;

import com.zalsavo.faar.service.common.UserContextConfig;
import com.dorrizo.usercontext.analytics.UserContextServices;
import com.dorrizo.usercontext.service.LocalServiceLauncher;
import com.dorrizo.usercontext.service.ServiceConnectionListener;

public class LocalServiceHelperWrapper
  implements ServiceConnectionListener
{
  private final Context context;
  private final String contextServiceIntentAction;
  private final LocationManagerFaarImpl locationManagerFaarImpl;
  private LocalServiceLauncher localServiceHelper;
  
  public LocalServiceHelperWrapper(Context context, LocationManagerFaarImpl locationManagerFaarImpl)
  {
    this.context = context;
    this.contextServiceIntentAction = new UserContextConfig(context).getContextServiceIntentAction();
    this.locationManagerFaarImpl = locationManagerFaarImpl;
  }
  
  public synchronized void bindToLocalService()
  {
    // A launcher exists, so the service was started and not yet stopped, and a second bind does
    // nothing.
    if (this.localServiceHelper != null) {
      return;
    }
    this.localServiceHelper = new LocalServiceLauncher(this.context, this, this.contextServiceIntentAction);
    this.localServiceHelper.startLocalService();
  }
  
  public Context getContext()
  {
    return this.context;
  }
  
  public LocationManagerFaarImpl getLocationManager()
  {
    return this.locationManagerFaarImpl;
  }
  
  @Override
  public void onServiceConnected(UserContextServices services)
  {
    // The launcher was given this object as its listener. Handing over the tracker here lets
    // location fixes reach the location manager.
    this.locationManagerFaarImpl.setFixProcessor(services.getLocationTracker());
  }
  
  public synchronized void unbindFromLocalService()
  {
    if (this.localServiceHelper == null) {
      return;
    }
    this.localServiceHelper.stopLocalService();
    // Dropping the launcher lets a later bindToLocalService start the service again.
    this.localServiceHelper = null;
  }
}
