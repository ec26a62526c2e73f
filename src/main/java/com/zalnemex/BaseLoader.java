package com.zalnemex;

import android.content.Context;

import dalvik.system.DexFile;

import java.util.HashMap;
import java.util.Map;

/**
 * DexConfig ile oluşturulur ve dosya yüklenir
 * {@link DexConfig} dosya bilgileri.
 */

abstract class BaseLoader extends ClassLoader {
	/**
	 * sınıf önbellek
	 */
	protected final Map<String, Class<?>> classCache = new HashMap<>();
	/**
	 * yüklü olan dosyanın Dalvik dosyasıdır.
	 */
	protected DexFile dexFile = null;
	/**
	 * Context
	 */
	protected final Context context;
	/**
	 * Dosya yapılandırma bilgileri.
	 */
	protected DexConfig config;
	/**yüklü olan dosyanın isimi.*/
	@SuppressWarnings({"WeakerAccess", "CanBeFinal"})
	protected String   dexName;
	/****
	 * dosyanın kullanılabilir olup olmadığını belirler.
	 */
	@SuppressWarnings({"WeakerAccess", "CanBeFinal"})
	volatile boolean   available        = true;
	
	/*****
	 * dosyanın serbest bırakılıp bırakılmadığını belirler.
	 */
	protected volatile boolean released = false;
	/*****
	 * dosyanın şu anda kullanımda olup olmadığını belirler.
	 */
	protected volatile boolean inUse    = false;
	
	/**
	 * Context ve bir {@link DexConfig} geçiş örneği oluşturun.
	 * 
	 * @param context Context
	 * @param config {@link DexConfig}
	 */
	public BaseLoader(Context context, DexConfig config) {
		super(context.getClassLoader());
		this.context = context;
		this.config = config;
	}
	/***
	 * dex dosyasının yüklü olup olmadığını kontrol eder.
	 * 
	 * @return dex yüklüyse true döndürür.
	 */
	
	@SuppressWarnings("unused")
	public final boolean isDexLoaded() {
		return dexFile != null;
	}
	/**
	 * Sınıf önbelleğini temizler; dosya kullanımdaysa bekler, sonra dosyayı kapatır.
	 */
	
	protected final void releaseDexFile() {
		try {
			synchronized (classCache) {
				classCache.clear();
			}
			if (dexFile != null) {
				synchronized (dexFile) {
					while (inUse) {
						dexFile.wait();
					}
				}
				released = true;
				dexFile.close();
				dexFile = null;
			}
		} catch (Throwable e) {
			ExceptionLogger.log(e, "BaseLoader", "releaseDexFile()");
		}
	}
	
}
