/*
 * Stand-in for the Cauly ad SDK: the banner settings that CaulyAdInfoBuilder builds.
 */
package com.fsn.cauly;

public class CaulyAdInfo {
}
