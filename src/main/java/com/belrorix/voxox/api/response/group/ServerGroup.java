/*
 * Adds nothing to GroupItem; only its class name tells it apart, for example in toString.
 */
package com.belrorix.voxox.api.response.group;

public class ServerGroup extends GroupItem {

}
