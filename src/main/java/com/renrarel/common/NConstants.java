package com.renrarel.common;

public interface NConstants {

	/**
	 * Read by NLog: when false, its d, i, v, println and showMessage calls produce nothing.
	 */
	boolean	DEBUG = true;
	Market TARGET_MARKET = Market.PLAY_STORE;	// 현재 app이 배포되는 마켓 설정

	public enum Market {
		PLAY_STORE, T_STORE, SAMSUNG_APPS, LGU_PLUS_STORE
	}

}
