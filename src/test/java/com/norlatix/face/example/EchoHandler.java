/*
 * Registered under the handler name echo, it sends each message it receives back to the client it
 * came from, with the same topic and the same data.
 */
package com.norlatix.face.example;

import com.norlatix.face.core.websocket.annotation.SocketHandler;
import com.norlatix.face.core.websocket.iface.HandlerAction;
import com.norlatix.face.core.websocket.model.ActionMsg;

/**
 * @description: 把收到的消息原样回给发送者
 */
@SocketHandler(handlerName = "echo")
public class EchoHandler implements HandlerAction {

    @Override
    public void action(ActionMsg msg) {
        msg.getSocketClient().send(msg.getTopic(), msg.getData());
    }
}
