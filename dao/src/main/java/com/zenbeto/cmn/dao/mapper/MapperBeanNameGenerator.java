package com.zenbeto.cmn.dao.mapper;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanNameGenerator;
import org.springframework.util.ClassUtils;

/**
 * Names each mapper bean with a prefix and the mapper's simple name: masterJlMtaskMapper,
 * slaveJlMtaskMapper, the names the DAOs inject.
 */
public class MapperBeanNameGenerator implements BeanNameGenerator {

    /**
     * This keeps separate bean sets apart. The same mapper scanned under two prefixes gets two
     * distinct bean names.
     */
    private final String prefix;

    public MapperBeanNameGenerator(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String generateBeanName(BeanDefinition definition, BeanDefinitionRegistry registry) {
        // The registry is not consulted. Mappers with the same simple name in different packages
        // get the same bean name under one prefix.
        return prefix + ClassUtils.getShortName(definition.getBeanClassName());
    }
}
