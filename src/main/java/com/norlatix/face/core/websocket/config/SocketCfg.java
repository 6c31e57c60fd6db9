/*
 * Binds norlatix.socket.port and norlatix.socket.scan; the server starts only when port is nonzero
 * and scan is set.
 */
package com.norlatix.face.core.websocket.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@Data
@ConfigurationProperties(prefix = "norlatix.socket")
public class SocketCfg {

    private int port;
    private String scan;

}
