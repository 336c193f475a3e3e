package com.garratro.app;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's WebView provider, which Robolectric lacks: a ServiceWorkerController
 * that accepts the client that Capacitor's bridge sets at start.
 */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {
  @Implementation
  protected static ServiceWorkerController getInstance() {
    return new ServiceWorkerController() {
      @Override
      public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
        return null;
      }

      @Override
      public void setServiceWorkerClient(ServiceWorkerClient client) {
      }
    };
  }
}
