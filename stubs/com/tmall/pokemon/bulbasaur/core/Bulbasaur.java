/*
 * 替代实现：Bulbasaur 流程引擎的入口（引擎无法从仓库获取），只是让 SDK 能运行的简单替身。
 * 提供引擎的 place、parser、machineFactory 三个bean，并保存spring容器。
 */
package com.tmall.pokemon.bulbasaur.core;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;

public class Bulbasaur implements InitializingBean, ApplicationContextAware {
	private static ApplicationContext applicationContext;
	private String ownSign;

	public void setOwnSign(String ownSign) {
		this.ownSign = ownSign;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// 替身引擎启动时无需额外准备
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		Bulbasaur.applicationContext = applicationContext;
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	@Bean
	public Place place() {
		return new Place();
	}

	@Bean
	public Parser parser() {
		return new Parser();
	}

	@Bean
	public MachineFactory machineFactory() {
		return new MachineFactory(place());
	}
}
