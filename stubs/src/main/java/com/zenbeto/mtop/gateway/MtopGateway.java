/*
 * Stand-in for the mtop gateway, and the program's start: it starts the project's Spring context,
 * calls one method of a service interface with arguments given as a JSON array, and prints the
 * MtopResult as JSON.
 *
 *   MtopGateway <Interface> <method> '<JSON array of arguments>'
 */
package com.zenbeto.mtop.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public final class MtopGateway {

    private static final String[] PACKAGES = {"com.zenbeto.actv.service.", "com.zenbeto.funds.service."};

    private MtopGateway() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: MtopGateway <Interface> <method> '<JSON array of arguments>'");
            System.exit(2);
        }
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml")) {
            Object result = call(context, args[0], args[1], args[2]);
            System.out.println(JSON.toJSONStringWithDateFormat(result, "yyyy-MM-dd HH:mm:ss",
                    SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect));
        }
    }

    /**
     * Calls the named method of the service bean: a JSON object becomes the Map, whole numbers
     * Integer, decimals BigDecimal, each converted to the parameter's type.
     */
    public static Object call(ApplicationContext context, String service, String method, String json)
            throws Exception {
        Class<?> type = serviceType(service);
        JSONArray arguments = JSON.parseArray(json);
        for (Method candidate : type.getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == arguments.size()) {
                Type[] parameters = candidate.getGenericParameterTypes();
                Object[] values = new Object[parameters.length];
                for (int i = 0; i < parameters.length; i++) {
                    values[i] = arguments.getObject(i, parameters[i]);
                }
                try {
                    return candidate.invoke(context.getBean(type), values);
                } catch (InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(service + "." + method + " with " + arguments.size() + " arguments");
    }

    private static Class<?> serviceType(String name) throws ClassNotFoundException {
        for (String prefix : PACKAGES) {
            try {
                return Class.forName(prefix + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }
}
