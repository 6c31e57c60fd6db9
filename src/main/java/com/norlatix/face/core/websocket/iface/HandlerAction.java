/*
 * Business callback looked up by handler name and given an ActionMsg.
 */
package com.norlatix.face.core.websocket.iface;

import com.norlatix.face.core.websocket.model.ActionMsg;

/**
 * @description: ws业务处理函数
 */

public interface HandlerAction {
    public void action(ActionMsg msg);
}
