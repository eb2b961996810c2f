/*
 * Stand-in for the ad service's ticker entry (com.tencent.ads.data.AdTickerInfo); the project only
 * names the type.
 */
package com.tencent.ads.data;

public class AdTickerInfo {
}
