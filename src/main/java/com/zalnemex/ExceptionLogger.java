package com.zalnemex;

import android.util.Log;

/**
 * Yükleyicinin hata kaydı: hatayı oluştuğu sınıf ve metotla birlikte yazar.
 */
final class ExceptionLogger {
	private ExceptionLogger() {
	}

	static void log(Throwable e, String className, String methodName) {
		Log.e("DexLoader", className + "." + methodName, e);
	}
}
