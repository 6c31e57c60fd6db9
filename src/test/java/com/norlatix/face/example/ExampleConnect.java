/*
 * Implements the connection hooks for the example. It logs connect, disconnect, and each message's
 * topic before and after handling. It accepts every connection and refuses any message whose data
 * is null. The test spies on this bean to check the order in which the hooks are called.
 */
package com.norlatix.face.example;

import com.norlatix.face.core.websocket.iface.SocketClient;
import com.norlatix.face.core.websocket.iface.SocketConnect;
import com.norlatix.face.core.websocket.model.SocketData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * @description: 记录连接的各个阶段, 拒绝不带data的消息
 */
@Component
public class ExampleConnect implements SocketConnect {

    private static final Logger log = LogManager.getLogger(ExampleConnect.class);

    @Override
    public boolean connect(SocketClient client) {
        log.info("connect session {} address {}", client.getSession(), client.getInetAddress());
        return true;
    }

    @Override
    public void disconnect(SocketClient client) {
        log.info("disconnect session {}", client.getSession());
    }

    @Override
    public boolean valid(SocketData socketData) {
        // A message with no data field, such as {"topic":"echo"}, parses with null data and is
        // refused here, so its handler is not called; the test relies on this.
        return socketData.getData() != null;
    }

    @Override
    public void before(SocketClient client, SocketData socketData) {
        log.info("before {}", socketData.getTopic());
    }

    @Override
    public void after(SocketClient client, SocketData socketData) {
        log.info("after {}", socketData.getTopic());
    }
}
