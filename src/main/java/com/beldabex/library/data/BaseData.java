/*
 * Plain data holder with two public fields, unchecked and null until assigned.
 */
package com.beldabex.library.data;

/**
 * One app of the ad server's lists: its ad code and its package name.
 */
public class BaseData {

	public String code;
	public String packageName;
}
