/*
 * Builds a static registry from handler names to HandlerAction beans by scanning a package for
 * @SocketHandler classes at startup; getHandlerAction then resolves a name, returning null if none
 * was registered.
 */
package com.norlatix.face.core.websocket.server;

import com.norlatix.face.core.websocket.annotation.SocketHandler;
import com.norlatix.face.core.websocket.iface.HandlerAction;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.reflections.Reflections;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class HandlerManage {

    private static ConcurrentHashMap<String, HandlerAction> handlerMap = new ConcurrentHashMap();

    public static void InitAnnotation(String scanPath, ConfigurableApplicationContext context) throws IllegalAccessException, InstantiationException {
        Reflections reflections = new Reflections(scanPath);
        Set<Class<?>> handlers = reflections.getTypesAnnotatedWith(SocketHandler.class);
        for (Class<?> handler : handlers) {
            // Reflective construction needs a public no-arg constructor; this instance only serves
            // the type test, and the bean from the context is what gets stored.
            Object o = handler.newInstance();
           if (o instanceof HandlerAction) {
                HandlerAction obj = (HandlerAction) context.getBean(handler);
               SocketHandler annotation = handler.getAnnotation(SocketHandler.class);
                String handlerName = annotation.handlerName();
                // A repeated handlerName replaces the earlier entry.
                handlerMap.put(handlerName, obj);
                
           }

        }



    }

    public static HandlerAction getHandlerAction(String handlerName) {
        return handlerMap.get(handlerName);
    }

    
}
