/*
 * Stand-in for the host app's handler of the ad service (com.tencent.tads.main.AdServiceHandler);
 * the project only hands it to an AdView.
 */
package com.tencent.tads.main;

public interface AdServiceHandler {
}
