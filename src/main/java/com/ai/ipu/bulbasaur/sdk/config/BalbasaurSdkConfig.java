/*
 * Spring configuration that extends the engine's Bulbasaur bootstrap bean. It pushes the
 * statically loaded SDK settings into the engine before the parent class finishes its own
 * initialisation.
 */
package com.ai.ipu.bulbasaur.sdk.config;

import com.ai.ipu.utils.log.ILogger;
import com.ai.ipu.utils.log.IpuLoggerFactory;
import com.tmall.pokemon.bulbasaur.core.Bulbasaur;
import com.tmall.pokemon.bulbasaur.core.CoreModule;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BalbasaurSdkConfig extends Bulbasaur {
    private static final transient ILogger logger = IpuLoggerFactory.createLogger(BalbasaurSdkConfig.class);

    @Override
    public void afterPropertiesSet() throws Exception {
        logger.debug("ownSign:" + IpuBalbasaurSdkConfig.getOwnSign());
        logger.debug("shutDown:" + IpuBalbasaurSdkConfig.isShutDown());
        logger.debug("corePoolSize:" + IpuBalbasaurSdkConfig.getCorePoolSize());
        logger.debug("maximumPoolSize:" + IpuBalbasaurSdkConfig.getMaximumPoolSize());
        // The sign and pool sizes are set on this bean and on the CoreModule singleton before
        // super.afterPropertiesSet runs, so the parent starts with these values.
        super.setOwnSign(IpuBalbasaurSdkConfig.getOwnSign());
        CoreModule.getInstance().setOwnSign(IpuBalbasaurSdkConfig.getOwnSign());
        CoreModule.getInstance().setMaximumPoolSize(IpuBalbasaurSdkConfig.getMaximumPoolSize());
        CoreModule.getInstance().setCorePoolSize(IpuBalbasaurSdkConfig.getCorePoolSize());
        // When shut-down is true in configuration, the shared CoreModule pool is shut down here,
        // before the parent's initialisation runs.
        if (IpuBalbasaurSdkConfig.isShutDown()) {
            CoreModule.getInstance().shutDown();
        }

        super.afterPropertiesSet();
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        super.setApplicationContext(applicationContext);
    }

    /**
     * Static accessor that delegates to the context held by the Bulbasaur base class.
     */
    public static ApplicationContext getApplicationContext() {
        return Bulbasaur.getApplicationContext();
    }
}
