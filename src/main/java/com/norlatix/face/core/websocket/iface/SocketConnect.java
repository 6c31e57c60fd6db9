package com.norlatix.face.core.websocket.iface;

import com.norlatix.face.core.websocket.model.SocketData;

/**
 * @description: 上层应用应该重写的方法
 */

public interface SocketConnect {

    /**
     * 当ws客户端第一此连接是触发
     * @param client
     * @return
     */
    public boolean connect(SocketClient client);

    /**
     * 当连接断开是触发
     * @param client
     */
    public void disconnect(SocketClient client);

    /**
     * 应用逻辑验证，auth， topic等
     * @param socketData
     * @return
     */
    public boolean valid(SocketData socketData);

    /**
     * 在执行业务前需要执行的事情
     * @param client
     * @param socketData
     */
    public void before(SocketClient client, SocketData socketData);

    /**
     * 在执行业务后需要执行的事情
     * @param client
     * @param socketData
     */
    public void after(SocketClient client, SocketData socketData);

}
