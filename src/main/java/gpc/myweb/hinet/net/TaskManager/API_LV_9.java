/*
 * Class with no members, adding nothing beyond Object.
 */
package gpc.myweb.hinet.net.TaskManager;

public class API_LV_9 {
}
