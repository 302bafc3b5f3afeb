/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.taltavik.rvs.viewer.bean;

public class RvsMicInfo {
}
