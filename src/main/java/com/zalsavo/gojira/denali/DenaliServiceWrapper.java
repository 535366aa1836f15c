/*
 * Starts the Denali context engine service and makes the single instance available to other
 * threads. The instance lives in a static field, so all wrappers share it. connectToDenaliService
 * creates it in-process, while connectToDenaliServiceX starts and binds the Android service and
 * DenaliServiceConnection fills the field once the bind succeeds. getDenaliService blocks callers
 * until the field is set, and notifyStartupComplete wakes them and runs the startup listeners
 * queued on this wrapper.
 */
package com.zalsavo.gojira.denali;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DenaliServiceWrapper
{
  private static final int FIVE_SEC_IN_MILLISECONDS = 5000;
  public static final Logger LOG = LoggerFactory.getLogger(DenaliServiceWrapper.class);
  /**
   * Shared by every wrapper and by DenaliServiceConnection. It stays null until a connect path
   * sets it, and it is reset to null on disconnect.
   */
  static DenaliContextEngineService denaliService;
  /**
   * Set by DenaliServiceConnection. It stops connectToDenaliServiceX from binding twice and tells
   * unbindFromDenaliService whether there is a bind to undo.
   */
  boolean boundToService;
  private final ServiceConnection connection;
  private Context context;
  /**
   * Set to null once startup has completed, which is how addStartupListener knows to call a new
   * listener at once instead of queuing it.
   */
  private List<DenaliStartupListener> startupListeners = new ArrayList();
  
  public DenaliServiceWrapper(Context context)
  {
    this.connection = new DenaliServiceConnection(this);
    this.context = context;
  }
  
  public synchronized void addStartupListener(DenaliStartupListener listener)
  {
    if (this.startupListeners == null) {
      listener.startupComplete(this);
    } else {
      this.startupListeners.add(listener);
    }
  }
  
  public synchronized void connectToDenaliService(Context context)
  {
    // If any wrapper has already set the service, this method does not create a second instance.
    if (denaliService != null) {
      return;
    }
    denaliService = new DenaliContextEngineService();
    // startWithoutService runs the engine in-process with no Android binding, so no
    // ServiceConnection callback follows and startup is signalled right here.
    denaliService.startWithoutService(context);
    notifyStartupComplete();
  }
  
  public void connectToDenaliServiceX()
  {
    if (this.boundToService) {
      return;
    }
    Intent intent = new Intent(this.context, DenaliContextEngineService.class);
    intent.setPackage(this.context.getPackageName());
    this.context.startService(intent);
    // Flag 1 is Context.BIND_AUTO_CREATE. On success the service reference arrives later through
    // DenaliServiceConnection.onServiceConnected.
    if (this.context.bindService(intent, this.connection, 1))
    {
      ComponentName componentName = this.context.startService(intent);
      String message = "Denali Service was started by " + componentName.getPackageName() + " application";
    }
  }
  
  public static synchronized DenaliContextEngineService getDenaliService()
    throws InterruptedException
  {
    // Waits up to 5000 ms for the service. Like the service, the monitor is the class's, so the
    // wrapper that starts it wakes every waiting one. wait() releases it, and the loop rechecks
    // after every wake-up. waitTime is kept at least 1 because wait(0) would wait with no limit. A
    // timeout throws.
    long deadline = System.currentTimeMillis() + FIVE_SEC_IN_MILLISECONDS;
    for (;;)
    {
      if (denaliService != null) {
        break;
      }
      if (System.currentTimeMillis() >= deadline) {
        break;
      }
      long waitTime = Math.max(1L, deadline - System.currentTimeMillis());
      Logger logger = LOG;
      Long.valueOf(waitTime);
      DenaliServiceWrapper.class.wait(waitTime);
    }
    if (denaliService == null) {
      throw new RuntimeException("Failed to get DenaliService in time");
    }
    return denaliService;
  }
  
  protected void notifyStartupComplete()
  {
    // Waiters in getDenaliService wait on the class monitor, and notifyAll must be called while
    // holding that same monitor.
    synchronized (DenaliServiceWrapper.class)
    {
      DenaliServiceWrapper.class.notifyAll();
    }
    if (this.startupListeners != null)
    {
      Iterator<DenaliStartupListener> iterator = this.startupListeners.iterator();
      while (iterator.hasNext()) {
        iterator.next().startupComplete(this);
      }
      // Clearing the list makes notification one-shot: a later call skips the listeners, and
      // addStartupListener runs new listeners directly.
      this.startupListeners = null;
    }
  }
  
  public void unbindFromDenaliService()
  {
    if (this.boundToService)
    {
      // Only a bind made by connectToDenaliServiceX is undone here; the shared service field is
      // left as it is.
      this.context.unbindService(this.connection);
      this.boundToService = false;
    }
  }
}
