/*
 * Android ServiceConnection that publishes the bound Denali service into the wrapper's shared
 * static field and sets its bound flag, then wakes waiters through notifyStartupComplete.
 * Disconnection clears both the field and the flag.
 */
package com.zalsavo.gojira.denali;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;

final class DenaliServiceConnection
  implements ServiceConnection
{
  private DenaliServiceWrapper wrapper;
  
  DenaliServiceConnection(DenaliServiceWrapper wrapper)
  {
    this.wrapper = wrapper;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder is cast to the service's LocalBinder, so a binder of any other type throws
    // ClassCastException.
    DenaliServiceWrapper.denaliService = ((DenaliContextEngineService.LocalBinder)binder).getService();
    this.wrapper.boundToService = true;
    synchronized (this)
    {
      // Wakes threads blocked in getDenaliService and runs the wrapper's queued startup listeners.
      this.wrapper.notifyStartupComplete();
      return;
    }
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    DenaliServiceWrapper.denaliService = null;
    this.wrapper.boundToService = false;
  }
}
