package com.zalnemex;

/**
 * Yükleyicinin dosya ayarları; {@link BaseLoader} ile birlikte verilir.
 */
public class DexConfig {
}
