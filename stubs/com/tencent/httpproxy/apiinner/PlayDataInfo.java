/*
 * Stand-in for the download proxy's play data record (outside code, com.tencent.httpproxy); the
 * project only names it as a listener parameter.
 */
package com.tencent.httpproxy.apiinner;

public class PlayDataInfo {
}
