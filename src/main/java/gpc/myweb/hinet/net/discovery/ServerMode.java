package gpc.myweb.hinet.net.discovery;

/**
 * Which discovery roles this device takes; Server_Only does not send the multicast announcement.
 */
public enum ServerMode {
    Normal,         //一般模式
    Server_Only,    //純分享者
    Client_Only,    //純客戶端
    Server_and_Clent//分享者及客戶端
}
