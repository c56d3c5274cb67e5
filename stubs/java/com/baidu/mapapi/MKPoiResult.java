/*
 * Stand-in for the Baidu map SDK (old v1 API, com.baidu.mapapi): a search result type the project names but never searches for; no members.
 */
package com.baidu.mapapi;

public class MKPoiResult {
}
