/*
 * Stand-in for the web-view host's older plug-in base class name (a host program: not rebuilt here).
 */
package com.phonegap.api;

public abstract class Plugin extends org.apache.cordova.api.Plugin {
}
