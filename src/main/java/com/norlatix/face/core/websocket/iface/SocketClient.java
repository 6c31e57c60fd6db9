package com.norlatix.face.core.websocket.iface;

import java.net.InetAddress;

/**
 * @description: socket客户端实现类
 */

public interface SocketClient {
        
    /**
     * 服务端向ws客户端返回数据
     * @param topic
     * @param obj
     */
    public void send(String topic, Object obj);

    /**
     * 服务端向ws客户端推送二进制数据
     * @param bytes
     */
    public void sendBinary(byte[] bytes);
    

    
    /**
     * 获取当前连接的客户端的session
     * @return
     */
    public String getSession();

    /**
     * 获取当前session的时间戳
     * @return
     */
    public long getTimeStamp();

    /**
     * 判断通道是否处于open状态
     * @return
     */
    public boolean isChannelOpen();

    /**
     * 设置当前session的时间戳
     * @param time
     */
    public void setTimeStamp(long time);

    /**
     * 断开当前连接
     */
    public void disconnect();

    /**
     * 获取当前链接的ip
     * @return
     */
    public InetAddress getInetAddress();

}
