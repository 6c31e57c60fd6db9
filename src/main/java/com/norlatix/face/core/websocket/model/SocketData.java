/*
 * Holds a parsed client message: its topic and its untyped data.
 */
package com.norlatix.face.core.websocket.model;

import lombok.Data;

/**
 * @description: ws客户端发来的消息 {"topic": ..., "data": {...}}
 */
@Data
public class SocketData {

    private String topic;

    private Object data;

}
