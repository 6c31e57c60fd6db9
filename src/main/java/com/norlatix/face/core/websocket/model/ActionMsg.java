/*
 * Carries one incoming message to a business handler: the client it came from, its topic, and its
 * data as a JSON object.
 */
package com.norlatix.face.core.websocket.model;

import com.alibaba.fastjson.JSONObject;
import com.norlatix.face.core.websocket.iface.SocketClient;

import lombok.Data;

/**
 * @description: 交给业务处理函数的消息
 */
@Data
public class ActionMsg {

    private SocketClient socketClient;

    private JSONObject data;

    private String topic;

}
