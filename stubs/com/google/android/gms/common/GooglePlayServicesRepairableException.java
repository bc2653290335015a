/*
 * Stand-in for Google Play services: thrown when the services need an update. The stand-in never
 * throws it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
