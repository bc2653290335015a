/*
 * Stand-in for the Cauly ad SDK: the builder of a banner's settings. It keeps none of them, as no
 * ad is fetched here.
 */
package com.fsn.cauly;

public class CaulyAdInfoBuilder {

	public CaulyAdInfoBuilder(String appCode) {
	}

	public CaulyAdInfoBuilder effect(String effect) {
		return this;
	}

	public CaulyAdInfoBuilder reloadInterval(int seconds) {
		return this;
	}

	public CaulyAdInfoBuilder bannerHeight(String height) {
		return this;
	}

	public CaulyAdInfo build() {
		return new CaulyAdInfo();
	}
}
