/*
 * Single-method callback interface with no parameters.
 */
package com.rennozo.saveandnavigate.lib.listeners;

public interface AdChangedListener {
  public void onShowBanner();
}
