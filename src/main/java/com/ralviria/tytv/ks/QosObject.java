/*
 * Plain holder of two public int fields and a CPU usage string.
 */
package com.ralviria.tytv.ks;

/**
 * QOS对象
 * 
 */
public class QosObject extends Object {
	public int vss;
	public int pss;
	public String cpuUsage;
}
