/*
 * Loads the SDK settings once, when the class is initialised, from application.properties or else
 * from application.yml on the classpath, and exposes them as static fields. The engine bootstrap
 * reads the sign and pool values, and the service layer reads the persist type, connection name
 * and directory. The setters change the shared value for every later reader in the JVM.
 */
package com.ai.ipu.bulbasaur.sdk.config;

import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkConstant;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class IpuBalbasaurSdkConfig {
    /**
     * All fields are static and shared JVM-wide; their effective defaults come from the static
     * block, not from these declarations.
     */
    private static String ownSign;
    //是否关闭公用线程池
    private static boolean shutDown;
    //线程池核心线程个数
    private static int corePoolSize;
    //线程池最大线程数
    private static int maximumPoolSize;

    private static String connName;
    //持久类型
    private static String persistType;
    //xml保存目录
    private static String directory;
    //缓存算法
    private static String cacheAlgorithm;
    //缓存大小
    private static int cacheSize;

    static {
        // Runs once per class loader; the yml file is read only when no application.properties
        // resource exists.
        InputStream in = null;
        try {
            //解析properties
            Properties properties = new Properties();
            in = IpuBalbasaurSdkConfig.class
                    .getClassLoader()
                    .getResourceAsStream("application.properties");
            //如果properties文件不存在，使用yml文件
            if (in != null) {
                // If loading throws IOException, the assignments below are skipped and every field
                // keeps its Java default of null, false or 0.
                properties.load(in);
            } else {
                ClassPathResource resource = new ClassPathResource(
                        "application.yml");
                YamlPropertiesFactoryBean yamlFactory = new YamlPropertiesFactoryBean();
                Resource[] resources = new Resource[1];
                resources[0] = resource;
                yamlFactory.setResources(resources);
                // YamlPropertiesFactoryBean flattens nested yml keys into dotted property names,
                // so the same keys below work for both file formats.
                properties = yamlFactory.getObject();
            }

            //解析完成，将值放入对应属性中
            ownSign = properties.getProperty("com.ai.ipu.balbasaur.sdk.own-sign", "default");
            // Each key falls back to a default: with no entries the pool has 10 core and 20
            // maximum threads, persistence uses the in-memory map type, and the cache holds 5
            // entries under FIFO.
            shutDown = Boolean.parseBoolean(properties.getProperty("com.ai.ipu.balbasaur.sdk.shut-down", "false"));
            // Integer.parseInt throws NumberFormatException on a non-numeric value, and only
            // IOException is caught below, so such a value makes class initialisation fail.
            corePoolSize = Integer.parseInt(properties.getProperty("com.ai.ipu.balbasaur.sdk.core-pool-size", "10"));
            maximumPoolSize = Integer.parseInt(properties.getProperty("com.ai.ipu.balbasaur.sdk.maximum-pool-size", "20"));
            connName = properties.getProperty("com.ai.ipu.balbasaur.sdk.conn-name", "data");
            persistType = properties.getProperty("com.ai.ipu.balbasaur.sdk.persist-type", BulbasaurSdkConstant.PersistType.IPU_MAP);
            directory = properties.getProperty("com.ai.ipu.balbasaur.sdk.directory", "/data/xml/");
            cacheSize = Integer.parseInt(properties.getProperty("com.ai.ipu.balbasaur.sdk.cache-size", "5"));
            cacheAlgorithm = properties.getProperty("com.ai.ipu.balbasaur.sdk.cache-algorithm", BulbasaurSdkConstant.CacheAlgorithm.FIFO);
        } catch (IOException e) {
            //忽略异常
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    //忽略异常
                }
            }
        }
    }

    public static String getOwnSign() {
        return ownSign;
    }

    /**
     * Setters overwrite the shared static value. A persist type set after BalbasaurService has
     * first resolved its store no longer changes that store, because the service keeps the store
     * it picked.
     */
    public static void setOwnSign(String ownSign) {
        IpuBalbasaurSdkConfig.ownSign = ownSign;
    }

    public static boolean isShutDown() {
        return shutDown;
    }

    public static void setShutDown(boolean shutDown) {
        IpuBalbasaurSdkConfig.shutDown = shutDown;

    }

    public static int getCorePoolSize() {
        return corePoolSize;
    }

    public static void setCorePoolSize(int corePoolSize) {
        IpuBalbasaurSdkConfig.corePoolSize = corePoolSize;
    }

    public static int getMaximumPoolSize() {
        return maximumPoolSize;
    }

    public static void setMaximumPoolSize(int maximumPoolSize) {
        IpuBalbasaurSdkConfig.maximumPoolSize = maximumPoolSize;
    }

    public static String getConnName() {
        return connName;
    }

    public static void setConnName(String connName) {
        IpuBalbasaurSdkConfig.connName = connName;
    }

    public static String getPersistType() {
        return persistType;
    }

    public static void setPersistType(String persistType) {
        IpuBalbasaurSdkConfig.persistType = persistType;
    }

    public static String getDirectory() {
        return directory;
    }

    public static void setDirectory(String directory) {
        IpuBalbasaurSdkConfig.directory = directory;
    }

    public static String getCacheAlgorithm() {
        return cacheAlgorithm;
    }

    public static void setCacheAlgorithm(String cacheAlgorithm) {
        IpuBalbasaurSdkConfig.cacheAlgorithm = cacheAlgorithm;
    }

    public static int getCacheSize() {
        return cacheSize;
    }

    public static void setCacheSize(int cacheSize) {
        IpuBalbasaurSdkConfig.cacheSize = cacheSize;
    }
}
