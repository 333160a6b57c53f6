/*
 * 替代实现：Bulbasaur 流程引擎的核心模块（引擎无法从仓库获取），只保存 SDK 交给它的线程池设置。
 */
package com.tmall.pokemon.bulbasaur.core;

public class CoreModule {
	private static final CoreModule instance = new CoreModule();
	private String ownSign;
	private int corePoolSize;
	private int maximumPoolSize;
	private boolean shutDown;

	public static CoreModule getInstance() {
		return instance;
	}

	public void setOwnSign(String ownSign) {
		this.ownSign = ownSign;
	}

	public void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
	}

	public void setMaximumPoolSize(int maximumPoolSize) {
		this.maximumPoolSize = maximumPoolSize;
	}

	public void shutDown() {
		this.shutDown = true;
	}

	public String getOwnSign() {
		return ownSign;
	}

	public int getCorePoolSize() {
		return corePoolSize;
	}

	public int getMaximumPoolSize() {
		return maximumPoolSize;
	}

	public boolean isShutDown() {
		return shutDown;
	}
}
