/*
 * Holds a message the server sends to a client: topic, data and a timestamp.
 */
package com.norlatix.face.core.websocket.model;

import lombok.Data;

/**
 * @description: 服务端发给ws客户端的消息
 */
@Data
public class SocketSendData {

    private String topic;

    private Object data;

    private long timeStamp;

}
