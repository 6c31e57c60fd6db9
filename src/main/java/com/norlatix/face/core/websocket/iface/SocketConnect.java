package com.norlatix.face.core.websocket.iface;

import com.norlatix.face.core.websocket.model.SocketData;

/**
 * @description: 上层应用应该重写的方法
 */

public interface SocketConnect {

    /**
     * 当ws客户端第一此连接是触发
     * @param handler
     * @return
     */
    public boolean connect(SocketClient handler);

    /**
     * 当连接断开是触发
     * @param handler
     */
    public void disconnect(SocketClient handler);

    /**
     * 应用逻辑验证，auth， topic等
     * @param socketData
     * @return
     */
    public boolean valid(SocketData socketData);

    /**
     * 在执行业务前需要执行的事情
     * @param handler
     * @param socketData
     */
    public void before(SocketClient handler, SocketData socketData);

    /**
     * 在执行业务后需要执行的事情
     * @param handler
     * @param socketData
     */
    public void after(SocketClient handler, SocketData socketData);

}
