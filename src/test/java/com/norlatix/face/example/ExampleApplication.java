/*
 * Starts a Spring Boot context that scans the com.norlatix.face packages. Once the context is up,
 * it starts the socket server on its own thread, named socket-server, so the application's startup
 * does not wait on the server.
 */
package com.norlatix.face.example;

import com.norlatix.face.core.websocket.server.ServerBootStrap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * @description: 使用本库的最小应用: 上下文启动后在独立线程上启动socket服务器
 */
@SpringBootApplication(scanBasePackages = "com.norlatix.face")
public class ExampleApplication implements CommandLineRunner {

    @Autowired
    ServerBootStrap serverBootStrap;

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Spring Boot calls this once the context has started; the application arguments are not used.
     */
    @Override
    public void run(String... args) {
        // ServerBootStrap.run blocks until the server channel closes.
        new Thread(serverBootStrap, "socket-server").start();
    }
}
