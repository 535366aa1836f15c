/*
 * Callback that UserApplicationServiceImpl runs from userDeleted, after it has cleared its stored
 * applications.
 */
package com.zalsavo.faar.service.user.application;

public abstract interface UserApplicationListener
{
  public abstract void onUserDeleted();
}
